/*
 * Manages plain files on disk: writing and reading whole byte arrays, deleting and measuring
 * recursively, and trimming a directory tree by file count or by total bytes. Both trim methods
 * collect every regular file under the root, sort the files from oldest to newest modification
 * time, and delete from the front of that list, so the least recently written files go first.
 * Directories are never counted or trimmed as entries; only the files inside them are.
 */
package com.ss.android.i18n.cache;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 缓存类
 *
 */
@SuppressLint("NewApi")
public class FileCache {

    /**
     * Deletes the oldest files until at most maxCount are left.
     */
    public void trimToCount(File file, int maxCount) {

        // Counts regular files at any depth, not directory entries.
        int count = countFiles(file);
        if (count <= maxCount) {
            return;
        }
        List<File> fileList = listFiles(file);
        sortByModified(fileList);

        // Example: 1005 files with maxCount 1000 deletes the 5 oldest.
        int trimSize = count - maxCount;

        while (trimSize > 0 && fileList.size() > 0) {
            delete(fileList.remove(0));
            --trimSize;

        }
    }

    public void trimToSize(File file, long maxSize) {

        long size = sizeOf(file);
        if (size <= maxSize) {
            return;
        }

        List<File> fileList = listFiles(file);
        sortByModified(fileList);

        // Deletes the oldest files until the excess is covered.
        long trimSize = size - maxSize;
        // Example: 120 bytes against a limit of 100 leaves 20 to trim; oldest files of 15 and 10
        // bytes are both deleted, ending 5 bytes below the limit, because a file is removed whole.
        while (trimSize > 0 && fileList.size() > 0) {
            File oldest = fileList.remove(0);
            long itemSize = oldest.length();
            delete(oldest);
            trimSize -= itemSize;
        }

    }

    //按文件修改时间顺序排列
    private void sortByModified(List<File> files) {
        // A list with fewer than two files is already in order.
        if (files == null || files.size() < 2) {
            return;
        }

        Collections.sort(files, new Comparator() {
            public int compareByModified(File f1, File f2) {
                long m1 = f1.lastModified();
                long m2 = f2.lastModified();
                // The order is ascending lastModified, so index 0 is the oldest file.
                return m1 < m2 ? -1 : (m1 == m2 ? 0 : 1);
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareByModified((File) o1, (File) o2);
            }
        });
    }

    /**
     * 写
     *
     * @param file
     * @param buf
     */
    public void write(File file, byte[] buf) {

        Preconditions.checkNotNull(file);
        Preconditions.checkNotNull(buf);

        // FileOutputStream truncates an existing file, so buf replaces its previous content; an
        // IOException is only printed and the caller gets no signal.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            ByteBuffer bb = ByteBuffer.allocate(buf.length);
            FileChannel fc = fos.getChannel();
            bb.put(buf);
            // flip sets position 0 and limit buf.length, so the channel writes exactly the bytes
            // just put.
            bb.flip();
            fc.write(bb);
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * 从文件中读取数据
     *
     * @param file
     */
    public byte[] read(File file) {

        Preconditions.checkNotNull(file);

        // A missing file yields null, as does an IOException below.
        if (!file.exists()) {
            return null;

        }

        try (FileInputStream fis = new FileInputStream(file)) {
            FileChannel fc = fis.getChannel();
            ByteBuffer bb = ByteBuffer.allocate(1024);
            // The array is sized from available() at open time, and chunks of up to 1024 bytes are
            // copied into it in order.
            byte[] buf = new byte[fis.available()];
            int idx = 0;
            while (fc.read(bb) > 0) {
                bb.flip();
                for (int i = 0; i < bb.limit(); i++) {
                    buf[idx++] = bb.get();
                }
                // clear resets position and limit so the next read fills the buffer from the
                // start.
                bb.clear();
            }
            return buf;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除
     *
     * @param file
     */
    public void delete(File file) {
        Preconditions.checkNotNull(file);

        if (file.isDirectory()) {
            // Children are deleted first because File.delete does not remove a non-empty
            // directory.
            for (File child : file.listFiles()) {
                delete(child);
            }
        }
        file.delete();
    }

    //获取文件大小
    public long sizeOf(File file) {
        long ret = 0L;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                // Sums the lengths of regular files at every depth; a plain file root returns its
                // own length.
                ret += f.isFile() ? f.length() : sizeOf(f);
            }
        } else {
            ret = file.length();
        }
        return ret;
    }

    // 计算文件个数
    public int countFiles(File file) {
        return listFiles(file).size();
    }


    private void collectFiles(File file, List<File> coll) {
        // Only non-directories are added, so an empty directory contributes nothing and a file
        // root yields a one-element list.
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                collectFiles(f, coll);
            }
        } else {
            coll.add(file);
        }
    }

    // 遍历所有文件
    public ArrayList<File> listFiles(File root) {

        ArrayList<File> greenList = new ArrayList<File>();
        collectFiles(root, greenList);
        return greenList;
    }


}
