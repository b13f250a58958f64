package com.bytedance.common.antifraud.functionlality.detection;

import java.io.File;
import java.io.FileInputStream;

/**
 * Reads the first bytes of a path so they can be matched against an expected value.
 */
public class FileHeadReader {
    public static FileHeadReader instance = null;

    private FileHeadReader() {
    }

    public static FileHeadReader getInstance() {
        if (instance == null) {
            synchronized (FileHeadReader.class) {
                if (instance == null) {
                    instance = new FileHeadReader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns "DIR" for a directory, null if the path is missing, and otherwise a 1024-byte
     * buffer. Bytes the read does not fill stay zero, so a short file is zero-padded.
     */
    public byte[] readFileHead(String filepath) throws Exception {
        byte[] head;
        File file = new File(filepath);
        if (file.exists()) {
            if (file.isDirectory()) {
                head = "DIR".getBytes();
            } else {
                head = new byte[1024];
                FileInputStream fileInputStream = new FileInputStream(file);
                fileInputStream.read(head, 0, 1024);
                fileInputStream.close();
            }
        } else {
            head = null;
        }
        return head;
    }
}
