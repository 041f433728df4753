/*
 * Each thread fetches one byte range into a shared file. It publishes its progress, completion and
 * failure in volatile fields that other threads can poll through the getters.
 */
package com.ml.yx.manager;

import android.util.Log;

import com.bugtags.library.agent.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads block threadNo (counted from 1) of blockSize bytes with a Range request and writes
 * it at its offset in file.
 */
public class FileDownloadThread extends Thread {
    private static final String TAG = "FileDownloadThread";
    private final URL url;
    private final File file;
    private final int blockSize;
    private final int threadNo;
    private volatile int downloadLength;
    private volatile boolean completed;
    private volatile IOException error;

    public FileDownloadThread(URL url, File file, int blockSize, int threadNo) {
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.threadNo = threadNo;
    }

    @Override
    public void run() {
        // Blocks are counted from 1, and the offset is computed in long so large offsets don't
        // overflow int. For example, blockSize 1000 and threadNo 3 give start 2000 and end 2999.
        long start = (long) blockSize * (threadNo - 1);
        // An HTTP range includes its last byte, hence the minus one.
        long end = start + blockSize - 1;
        try {
            URLConnection conn = HttpInstrumentation.openConnection(url.openConnection());
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            InputStream in = conn.getInputStream();
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            // Seeking to the block's own offset lets several threads write one file at once
            // without overlapping.
            raf.seek(start);
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1; ) {
                raf.write(buffer, 0, len);
                // Only this thread writes the count, so no add is lost even though += on a
                // volatile isn't atomic.
                downloadLength += len;
            }
            raf.close();
            in.close();
            // Set only after the stream ends; on an exception it stays false and error holds the
            // cause.
            completed = true;
        } catch (IOException e) {
            Log.e(TAG, "block " + threadNo + ": " + e);
            error = e;
        }
    }

    public int getDownloadLength() {
        return downloadLength;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** The failure that ended this block early, or null. */
    public IOException getError() {
        return error;
    }
}
