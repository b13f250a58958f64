/*
 * Collects JaCoCo execution data from the running agent and uploads it as a multipart POST.
 * covDataUpload builds the file name and calls writeCoverageFile to append the data. If the file
 * exists, it then calls uploadCovFile, which hands it to uploadCov for the HTTP request. No method
 * throws: failures are logged or printed.
 */
package com.ss.android.application.app.core;

import android.util.Log;

import androidx.annotation.Keep;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 收集 Jacoco 覆盖率数据并上传
 */

@Keep
public class
CodeCoverage {
    /**
     * The upload endpoint used by uploadCov.
     */
    static String API = "http://203.0.113.10:8989/upload";

    public void writeCoverageFile(String path) {
        FileOutputStream out = null;
        try {
            // The stream is opened in append mode, so repeated dumps into the same path pile up in
            // one file. The file is created before the agent lookup, so a failed lookup can still
            // leave an empty file that gets uploaded.
            out = new FileOutputStream(path, true);
            // The agent is reached by reflection, so this class loads even when JaCoCo is not on
            // the classpath. If JaCoCo is missing, the exception is caught and only logged.
            Class<?> rtClass = Class.forName("org.jacoco.agent.rt.RT");
            Method getAgentMethod = rtClass.getMethod("getAgent");
            Object agent = getAgentMethod.invoke(null);
            Class<?> iAgentClass = agent.getClass();
            Method getExecutionDataMethod = iAgentClass.getMethod("getExecutionData", boolean.class);
            // The false argument asks the JaCoCo agent not to reset its counters after returning
            // the data.
            byte[] data = (byte[]) getExecutionDataMethod.invoke(agent, false);
            out.write(data);
        } catch (Throwable e) {
            Log.d("writeCoverageFile", "throw exception-->" + e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void covDataUpload(String folderName, String pkgName, String appName, String desc, String vn) {
        // If any argument is null, the method returns silently with nothing written or uploaded.
        if (folderName == null || pkgName == null || appName == null || desc == null || vn == null) {
            return;
        }
        // folderName is concatenated directly, so it must end with a separator. Example:
        // "/sdcard/cov/", "com.x", "Buzz", "a/b", "1.0" gives
        // "/sdcard/cov/com.x___Buzz___a-b___1.0.ec".
        String ecFileName = folderName + pkgName + "___" + appName + "___" + desc.replaceAll("/", "-")
                + "___" + vn + ".ec";
        writeCoverageFile(ecFileName);
        Log.d("CodeCoverage", "covDataUpload, path-->" + ecFileName.toString());
        File f = new File(ecFileName);
        if (f.exists()) {
            Log.d("CodeCoverate", "doUpload");
            uploadCovFile(ecFileName);
        }
    }

    /**
     * @param ecFileName 覆盖率数据文件路径
     */
    public void uploadCovFile(String ecFileName) {
        File ecFile = new File(ecFileName);
        if (ecFile.exists()) {
            try {
                // Any Throwable from the upload is caught here and only printed, so callers never
                // see a failure.
                uploadCov(ecFileName);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * @param ecPath 覆盖率数据文件路径
     * @return 上传结果
     */
    private static String uploadCov(String ecPath) throws Exception {
        // The body is one part: the boundary line, then the disposition and content-type headers,
        // then a blank line, then the raw file bytes. It ends with CRLF followed by "--" +
        // boundary + "--".
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "----123456789";
        File file = new File(ecPath);

        URL url = new URL(API);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // Only a connect timeout of 10 seconds is set on the connection.
        httpURLConnection.setConnectTimeout(10000);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        DataOutputStream ds = new DataOutputStream(httpURLConnection.getOutputStream());
        // write by byte
        StringBuilder sb = new StringBuilder();
        sb.append(twoHyphens + boundary + end);
        sb.append("Content-Disposition: form-data; name=\"uploadfile\"; filename=\""
                + file.getName() + "\"" + end);
        sb.append("Content-Type: icc/octet-stream" + end);
        sb.append(end);
        ds.write(sb.toString().getBytes());
        InputStream is = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            ds.write(buffer, 0, len);
        }
        // write end
        ds.write((end + twoHyphens + boundary + twoHyphens).getBytes());
        // Asking for the input stream sends the request. One read of up to 1024 bytes is then
        // returned as the result.
        InputStream in = httpURLConnection.getInputStream();
        byte[] bb = new byte[1024];
        int blen = in.read(bb);
        return new String(bb, 0, blen);
    }
}
