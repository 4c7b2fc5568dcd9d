/*
 * Copies a URL's content into a stream or a file while a ThreadPool job runs, and reports success
 * as a boolean instead of throwing. copyStream links the job's cancel signal to the calling thread
 * so a blocked read can end early.
 */
package album;

import checks.Assertions;
import app.group.Logger;
import app.group.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;

public class Downloader {
    /**
     * Returns true only when the whole body was copied. The input stream is always closed, but the
     * output stream is left open for the caller.
     */
    public static boolean downloadToStream(ThreadPool.JobContext jc, URL url, OutputStream os) {
        boolean sucess;
        InputStream is = null;
        try {
            is = url.openStream();
            copyStream(jc, is, os);
            sucess = true;
        } catch (Throwable th) {
            Logger.w("DownloadService", "fail to download", th);
            sucess = false;
        } finally {
            Assertions.closeQuietly(is);
        }
        return sucess;
    }

    public static void copyStream(final ThreadPool.JobContext jc, InputStream is, OutputStream os) throws IOException {
        byte[] data = new byte[4096];
        int size = is.read(data, 0, data.length);

        final Thread thread = Thread.currentThread();
        // A cancel interrupts the copying thread, which can break a read that is blocked waiting
        // for data.
        jc.setCancelListener(new ThreadPool.CancelListener() {
            @Override
            public void onCancel() {
                thread.interrupt();
            }
        });
        // The loop ends when read returns 0 or -1.
        while (size > 0) {
            // Cancellation is checked once per chunk of up to 4096 bytes and ends the copy with
            // InterruptedIOException, which downloadToStream turns into false.
            if (jc.isCancelled()) {
                throw new InterruptedIOException();
            }
            os.write(data, 0, size);
            size = is.read(data, 0, data.length);
        }

        // After a normal finish, the listener is removed and any interrupt flag set by a late
        // cancel is cleared, so the pooled thread is not left interrupted.
        jc.setCancelListener(null);
        Thread.interrupted();
    }

    /**
     * Opening the stream creates or truncates outFile. If the open fails, the result is false and
     * no download starts.
     */
    public static boolean downloadToFile(ThreadPool.JobContext jc, URL url, File outFile) {
        boolean sucess;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);
            sucess = downloadToStream(jc, url, fos);
        } catch (Throwable th) {
            sucess = false;
        } finally {
            Assertions.closeQuietly(fos);
        }
        return sucess;
    }
}
