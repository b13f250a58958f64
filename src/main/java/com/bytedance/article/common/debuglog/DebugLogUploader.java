/*
 * Uploads pending debug log files in the background when a server config allows it. upload checks
 * the config, the network and a ten-minute throttle kept in the static uploadStates map, then
 * queues one task on the shared thread pool. That task gets file paths from the source registered
 * as "debug_log" and calls beginUpload, uploadFile and finishUpload for each path. uploadFile
 * sends a file in line batches through uploadBatch, with a cached common header, and deletes the
 * file after the last batch.
 */
package com.bytedance.article.common.debuglog;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.framwork.core.utils.JsonUtils;
import com.bytedance.framwork.core.monitor.MonitorManager;
import com.bytedance.framwork.core.monitor.MonitorNetUtil;
import com.bytedance.frameworks.core.monitor.report.MonitorReporter;
import com.bytedance.frameworks.core.thread.ThreadPoolManager;
import com.bytedance.frameworks.core.thread.ThreadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogUploader {

    // 10分钟的周期
    private static final long UPLOAD_INTERVAL = 600 * 1000L;


    // 每次处理文件时，读取的行数
    private static final int LINES_BATCH_SIZE = 100;

    // 上传任务状态的存储
    private final static ConcurrentHashMap<String, UploadState> uploadStates = new ConcurrentHashMap<String, UploadState>();

    private Context context;

    // 缓存公共头部参数
    private volatile JSONObject header;

    public DebugLogUploader(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Returns quietly at the first failed check, in this order: non-empty config, a nonzero
     * should_submit_debugreal, Wi-Fi when required, any network, upload_type, then the throttle.
     */
    public void upload(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() <= 0) {
            return;
        }

        if (jsonObject.optInt("should_submit_debugreal", 0) == 0) {
            return;
        }

        // A missing wifi_only key counts as Wi-Fi only, because both defaults are true; false or 0 lifts it.
        if (jsonObject.optBoolean("wifi_only", true)
                && jsonObject.optInt("wifi_only", 1) == 1) {
            if (!MonitorNetUtil.isWifi(context)) {
                return;
            }
        }

        if (!MonitorNetUtil.isNetworkAvailable(context)) {
            return;
        }

        // A null list lets the upload through, but a list that exists must name debug_log.
        List<String> uploadTypeList = JsonUtils.optStringList(jsonObject, "upload_type");
        if (uploadTypeList != null && !uploadTypeList.contains("debug_log")) {
            return;
        }

        long curTime = System.currentTimeMillis();

        // The state lives in a static map, so one throttle is shared by every DebugLogUploader in
        // the process.
        final UploadState state = getUploadState("debug_log");
        if (state == null) {
            return;
        }
        // Example: a start at time T blocks a call at T + 300000 ms, because 300000 < 600000, and
        // lets a call through at T + 600000 ms.
        if (state.uploading || curTime - state.lastUploadTime < UPLOAD_INTERVAL) {
            return;
        }

        // Both fields are set before the task is queued, so calls are refused while the task waits
        // or runs, and the interval counts from the start of the upload.
        state.uploading = true;
        state.lastUploadTime = curTime;
        ThreadPoolManager.getInstance().execute(new ThreadTask() {
            @Override
            public void run() {
                try {
                    DebugLogSource source = DebugLogSourceRegistry
                            .getSource("debug_log");
                    if (source != null) {
                        List<String> fileNames = source.getPendingFiles();
                        if (fileNames != null && !fileNames.isEmpty()) {
                            // 逐个上传文件
                            for (String fileName : fileNames) {
                                // Each file is handled on its own: any Throwable from beginUpload
                                // or uploadFile, including a failed delete, becomes
                                // finishUpload(false), and the loop goes on to the next file.
                                try {
                                    source.beginUpload(fileName);
                                    uploadFile(fileName);
                                    source.finishUpload(fileName, true);
                                } catch (Throwable throwable) {
                                    source.finishUpload(fileName, false);
                                }
                            }
                        }
                    }
                    state.uploading = false;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    // 上传文件
    private void uploadFile(String fileName) throws IOException, JSONException {
        // Empty paths and missing files return without error, so the source still gets
        // finishUpload(true) for them.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }

        // 分批上传文件的每行记录
        uploadFileLines(file);
        // 最后删除文件
        if (file.exists()) {
            // The delete runs only after every batch has gone to uploadBatch. A failed delete
            // throws, so the caller reports failure and the file remains on disk.
            boolean deleteSuccess = file.delete();
            if (!deleteSuccess) {
                throw new RuntimeException("file delete failed");
            }
        }
    }

    /**
     *
     * 读取文件的每一行，并只在以下2种情况下上传： 1、某一次读取的行数大于LINES_BATCH_SIZE；
     * 2、行数结束，无数据可读（readLine()方法）；
     *
     * @param file 要处理的文件
     */
    private void uploadFileLines(File file) throws IOException, JSONException {
        if (file == null || !file.exists()) {
            return;
        }

        InputStream is = null;
        try {
            LinkedList<String> dataBatch = new LinkedList<String>();
            is = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            int count = 0;
            while ((line = br.readLine()) != null) {
                dataBatch.add(line);
                count += 1;
                // A batch goes out once count exceeds 100, so each batch holds 101 lines: a
                // 250-line file is sent as 101, 101 and a final 48.
                if (count > LINES_BATCH_SIZE) {
                    uploadBatch(dataBatch);
                    count = 0;
                }
            }
            // 结束最后一批
            uploadBatch(dataBatch);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Empties the caller's list through poll and drops lines that don't parse as a JSON object. If
     * no line parses, nothing is sent. Errors are printed and never reach uploadFile.
     */
    private void uploadBatch(LinkedList<String> dataBatch) {
        try {
            JSONObject fileObject = new JSONObject();

            JSONArray dataArray = new JSONArray();
            while (!dataBatch.isEmpty()) {
                String dataString = dataBatch.poll();
                // 过滤不合法的数据
                try {
                    JSONObject itemObject = new JSONObject(dataString);
                    dataArray.put(itemObject);
                } catch (Exception e) {

                }
            }
            // 测试数据json格式有效性后放入数据
            if (dataArray.length() > 0) {
                fileObject.put("data", dataArray);
            }
            if (fileObject.length() > 0) {
                // The common params are fetched once for each uploader and reused for every later
                // batch.
                if (header == null) {
                    header = MonitorManager.getInstance().getCommonParamsCopy();
                }
                fileObject.put("header", header);
                MonitorReporter.reportDebugLog(fileObject.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A new type starts with lastUploadTime 0, so its first upload is not held back by the
     * interval.
     */
    private UploadState getUploadState(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        if (uploadStates.containsKey(type)) {
            return uploadStates.get(type);
        } else {
            UploadState uploadState = new UploadState(type, 0);
            uploadStates.put(type, uploadState);
            return uploadState;
        }
    }

    // 记录上传状态
    class UploadState {
        String type;
        long lastUploadTime;
        boolean uploading;

        UploadState(String type, long lastUploadTime) {
            this.type = type;
            this.lastUploadTime = lastUploadTime;
            uploading = false;
        }
    }

}
