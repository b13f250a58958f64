/*
 * Builds the JSON array that describes what this device offers for transfer. buildShareJson may
 * first add an entry for this app's own installed APK. It then adds one entry for each ShareState
 * item whose file exists, and registers every path it emits with ShareRegistry so later releases
 * can be counted. Each entry gets a new random task id plus the device's IMEI, brand, model and IP
 * address, and toJson maps the fields onto the wire keys.
 */
package cn.bralaro.core.server.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import cn.bralaro.core.ap.a.IpAddressUtils;
import cn.bralaro.core.server.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedFileInfo {
    private String taskId;
    private String resName = "";
    private String category = "";
    private String imei;
    private String brand;
    private String model;
    private String filePath = "";
    private long fileSize = 0L;
    private long createTime = 0L;
    private String ipAddress;
    private String spiritName;
    private String packageName;
    /**
     * Filled only by createAppInfo, so file entries keep packageName null and versionCode 0.
     */
    private int versionCode;

    /**
     * Describes the installed APK: the app label plus ".apk" as the name, and sourceDir as the
     * path, with that file's size and modification time. Any exception, such as a failed package
     * lookup, gives null, and the caller then leaves the entry out.
     */
    private static SharedFileInfo createAppInfo(Context c) {
        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
            ApplicationInfo appInfo = pi.applicationInfo;
            SharedFileInfo s = new SharedFileInfo();
            // A UUID string with its four hyphens removed, which leaves 32 hex characters.
            s.taskId = UUID.randomUUID().toString().replace("-", "");
            s.resName = appInfo.loadLabel(pm).toString() + ".apk";
            s.category = "app";
            s.imei = DeviceUtils.getImei(c);
            s.brand = Build.BRAND;
            s.model = Build.MODEL;
            s.filePath = appInfo.sourceDir;
            File file = new File(s.filePath);
            s.fileSize = file.length();
            s.createTime = file.lastModified();
            s.ipAddress = IpAddressUtils.getIpAddress(c);
            s.spiritName = Build.MODEL;
            s.packageName = pi.packageName;
            s.versionCode = pi.versionCode;
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The APK entry is added only when ShareState is ready and one is false. With nothing to add,
     * the result is "[]". For example, ready, one false and one existing shared file give two
     * elements, APK first, and two tracked paths.
     */
    public static String buildShareJson(Context c, boolean one) {
        JSONArray json = new JSONArray();
        if(ShareState.isReady() && !one) {
            SharedFileInfo appInfo = createAppInfo(c);
            if(appInfo != null) {
                json.put(appInfo.toJson());
                // Tracking follows the JSON, so ShareRegistry can tell when every offered path has
                // been released.
                ShareRegistry.trackPath(appInfo.filePath);
            }
        }

        List fileInfos = collectFileInfos(c);
        if(fileInfos != null && !fileInfos.isEmpty()) {
            Iterator infoIterator = fileInfos.iterator();

            while(infoIterator.hasNext()) {
                SharedFileInfo info = (SharedFileInfo)infoIterator.next();
                json.put(info.toJson());
                ShareRegistry.trackPath(info.filePath);
            }
        }

        return json.toString();
    }

    /**
     * Returns null when ShareState has no items. Otherwise it returns a list that skips empty
     * paths and missing files, so the list may itself be empty.
     */
    private static List collectFileInfos(Context c) {
        if(ShareState.getSharedFiles() != null && !ShareState.getSharedFiles().isEmpty()) {
            List list = new ArrayList();
            try {
                List sharedFiles = ShareState.getSharedFiles();
                Iterator itemIterator = sharedFiles.iterator();

                while(itemIterator.hasNext()) {
                    ShareItem item = (ShareItem)itemIterator.next();
                    String path = item.getPath();
                    if(!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if(file.exists()) {
                            SharedFileInfo info = new SharedFileInfo();
                            info.taskId = UUID.randomUUID().toString().replace("-", "");
                            info.resName = file.getName();
                            // getCategory throws for an unknown category, which ends the loop
                            // here, so this item and all later ones are left out.
                            info.category = item.getCategory();
                            info.imei = DeviceUtils.getImei(c);
                            info.brand = Build.BRAND;
                            info.model = Build.MODEL;
                            info.filePath = file.getAbsolutePath();
                            info.fileSize = file.length();
                            info.createTime = file.lastModified();
                            info.ipAddress = IpAddressUtils.getIpAddress(c);
                            info.spiritName = Build.MODEL;
                            list.add(info);
                        }
                    }
                }
            } catch (Exception e) {
                // keep the entries collected so far
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Null fields such as imei or packageName leave their keys out, since org.json's put removes a
     * mapping for a null value. An exception while filling returns the object as built so far.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("taskid", this.taskId);
            object.put("res_name", this.resName);
            object.put("category", this.category);
            object.put("imei", this.imei);
            object.put("brand", this.brand);
            object.put("model", this.model);
            object.put("file_path", this.filePath);
            object.put("file_size", this.fileSize);
            object.put("create_time", this.createTime);
            object.put("ip_addr", this.ipAddress);
            object.put("spirit_name", this.spiritName);
            object.put("package_name", this.packageName);
            object.put("version", this.versionCode);
        } catch (Exception e) {
            ;
        }

        return object;
    }
}
