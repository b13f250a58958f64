// Stand-in for the outside monitor SDK's trace-log upload: sends each stored trace file (up to its size limit) to the monitor server and deletes it once taken.
package com.bytedance.framwork.core.trace;

import com.bytedance.frameworks.core.monitor.report.MonitorReporter;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;

public class TraceLogUploader {

    public static void start() {
        final TraceLogManager manager = TraceLogManager.getInstance();
        if (manager == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] files = manager.getDir().listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    if (file.isFile() && file.length() <= manager.getFileSizeLimit() && upload(manager, file)) {
                        file.delete();
                    }
                }
            }
        }, "trace-log-upload").start();
    }

    private static boolean upload(TraceLogManager manager, File file) {
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONObject report = new JSONObject();
            report.put("header", manager.getCommonParams());
            report.put("file_name", file.getName());
            report.put("data", new String(data, 0, read, Charset.forName("UTF-8")));
            return MonitorReporter.reportDebugLog(report.toString());
        } catch (Exception e) {
            return false;
        }
    }
}
