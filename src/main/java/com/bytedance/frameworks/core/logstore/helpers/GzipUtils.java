/*
 * Gzip-compresses one file into another and then deletes the source: the static gzipFile streams
 * the source through a 1024-byte buffer into a GZIPOutputStream wrapped around a FileOutputStream
 * for the target path.
 */
package com.bytedance.frameworks.core.logstore.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {


    /**
     * 压缩文件
     *
     * @param gzipFileName 生成的文件名称
     * @param sourceFile   源文件,压缩后删除
     */
    public static void gzipFile(String gzipFileName, File sourceFile) throws IOException {
        // A missing source returns quietly, and no target file is created.
        if (!sourceFile.exists()) {
            return;
        }
        GZIPOutputStream dataOutputStream = null;
        FileOutputStream targetOut = null;
        FileInputStream sourceInput = null;
        try {
            byte[] buffers = new byte[1024];
            int len;

            sourceInput = new FileInputStream(sourceFile);
            targetOut = new FileOutputStream(new File(gzipFileName));
            dataOutputStream = new GZIPOutputStream(targetOut);
            while ((len = sourceInput.read(buffers)) != -1) {
                dataOutputStream.write(buffers, 0, len);
            }
            // Closing and nulling the input before the delete keeps the finally block from closing
            // it a second time; the delete is reached only when the copy loop ended without an
            // exception.
            sourceInput.close();
            sourceInput = null;
            sourceFile.delete();
        } finally {

            // Closing the gzip stream first writes its remaining compressed data and trailer to
            // the target file.
            if (dataOutputStream != null){
                dataOutputStream.close();
            }

            if (targetOut != null) {
                targetOut.close();
            }

            if (sourceInput != null) {
                sourceInput.close();
            }
        }

    }

}
