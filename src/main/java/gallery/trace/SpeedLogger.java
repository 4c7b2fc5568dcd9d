/*
 * Writes debug timing lines to the Android log for tags matching either a fixed prefix or a prefix
 * read from a system property, gated by a shared enabled flag. One lazily created instance keeps a
 * map from tag to start time in milliseconds, guarded by a read-write lock. start records the time
 * under the tag and under the tag plus "_FLAG", reset and resume restart the tag's clock, and end
 * reports the time since each and clears both. Each line is prefixed with the caller's class,
 * method and line, taken from a stack trace.
 */
package gallery.trace;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SpeedLogger {

    private static SpeedLogger instance;
    private String systemFilter = null;
    private static AtomicBoolean enabled = new AtomicBoolean(false);
    private static String tag = "GallerySpeed";
    HashMap timestamps = new HashMap();
    private ReadWriteLock lock;

    private SpeedLogger() {
        // The property is read once here and not reread later.
        systemFilter = this.readSystemFilter();
        this.lock = new ReentrantReadWriteLock();
        Log.i("GalleryLog", "mFilter:" + tag + ", mSystemFilter:" + this.systemFilter);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SpeedLogger getInstance() {
        if (instance == null) {
            instance = new SpeedLogger();
        }

        return instance;
    }

    private void clearTimestamp(String infoTag) {
        try {
            this.lock.writeLock().lock();
            if (this.timestamps.containsKey(infoTag)) {
                this.timestamps.remove(infoTag);
            }
        } finally {
            this.lock.writeLock().unlock();
        }

    }

    /**
     * Joins the frames with "->", outermost first; with chainLength 2 and offset 0 it gives frame
     * 3->frame 2.
     */
    private String callerChain(int chainLength, int offset) {
        StackTraceElement[] stack = (new Throwable()).getStackTrace();
        String chain = "";
        if (chainLength < 1) {
            chainLength = 1;
        }

        // Frames 0 and 1 are this method and the public logging method; offset skips further wrappers such as end().
        for (int idx = 1 + chainLength + offset; idx > 1 + offset; --idx) {
            String element = this.formatStackElement(stack, idx);
            chain = chain + element;
            if (idx > 2 + offset) {
                chain = chain + "->";
            }
        }

        return chain;
    }

    private String formatStackElement(StackTraceElement[] stack, int idx) {
        // An index outside the trace yields an empty string, so a chain longer than the stack just
        // gets shorter.
        if (idx >= 0 && 1 + idx <= stack.length && stack[idx] != null) {
            StackTraceElement frame = stack[idx];
            String cls = frame.getClassName();
            // Keeps only the part after the last occurrence of that character; an occurrence at
            // index 0 leaves the name unchanged.
            int index = cls.lastIndexOf(46);
            if (index > 0) {
                cls = cls.substring(1 + index);
            }

            String element = cls + "." + frame.getMethodName() + "(" + frame.getLineNumber() + ")";
            return element;
        } else {
            return "";
        }
    }

    private String readSystemFilter() {
        String filter = null;

        try {
            Process process = Runtime.getRuntime().exec("getprop com.syteza.gallery.log.filter");
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            BufferedReader prop = new BufferedReader(reader);
            filter = prop.readLine();
            // An empty first line counts as no filter; if the command fails, the IOException is
            // printed and the filter stays null.
            if (filter == null || filter.length() < 1) {
                filter = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filter;
    }

    private long getTimestamp(String infoTag) {
        try {
            this.lock.readLock().lock();
            Long timestamp = !this.timestamps.containsKey(infoTag) ? 0L : (Long) this.timestamps.get(infoTag);
            return timestamp;
        } finally {
            this.lock.readLock().unlock();
        }
    }

    private boolean isLoggable(String infoTag) {
        if (infoTag == null) {
            return false;
        } else if (!enabled.get()) {
            return false;
        } else if (tag != null && infoTag.startsWith(tag)) {
            return true;
        } else {
            return this.systemFilter != null && infoTag.startsWith(this.systemFilter);
        }
    }

    private void putTimestamp(String infoTag, long timestamp) {
        try {
            this.lock.writeLock().lock();
            this.timestamps.put(infoTag, Long.valueOf(timestamp));
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    public void debug(String infoTag, String message) {
        if (this.isLoggable(infoTag)) {
            String info = this.callerChain(0, 0) + ":" + message;
            Log.d(infoTag, info);
        }
    }

    public void end(String infoTag, String message) {
        // Threshold 0 also makes the logged chain skip one more frame, end itself, so it names
        // end's caller.
        this.endWithThreshold(infoTag, message, 0);
    }

    public void endWithThreshold(String infoTag, String message, long threshold) {
        if (!this.isLoggable(infoTag)) {
            return;
        }
        long start = this.getTimestamp(infoTag);
        long now = System.currentTimeMillis();
        // A tag never started reads as 0, which gives an elapsed time of 0 rather than the time
        // since the epoch.
        long timePassed = now - (start < 1 ? now : start);
        this.clearTimestamp(infoTag);
        // Threshold 0 always logs the cost; a positive threshold logs only when exceeded, so
        // threshold 100 with 250 ms elapsed logs; a negative one never logs it.
        if (threshold == 0 || 0 < threshold && threshold < timePassed) {
            Log.d(infoTag, this.callerChain(0, (threshold == 0 ? 1 : 0)) + ":end <<" + message + ">> cost=" + timePassed);
        }
        // The _FLAG time is set by start and by the resume branch, not by reset, so start at 1000,
        // reset at 1500 and end at 1800 give cost=300 and duration=800; with threshold 0, duration
        // is logged only when it differs from cost.
        long start_flag = this.getTimestamp(infoTag + "_FLAG");
        long timePassed_flag = now - (start_flag < 1 ? now : start_flag);
        this.clearTimestamp(infoTag + "_FLAG");
        if (threshold == 0 && timePassed_flag != timePassed || 0 < threshold && threshold < timePassed) {
            Log.d(infoTag, this.callerChain(0, (threshold == 0 ? 1 : 0)) + ":end <<" + message + ">> duration=" + timePassed_flag);
        }
    }

    public void reset(String infoTag, String message) {
        this.resume(infoTag, message, 0);
    }

    public void resume(String infoTag, String message, long threshold) {
        if (!this.isLoggable(infoTag)) {
            return;
        }
        long now = System.currentTimeMillis();
        long start = this.getTimestamp(infoTag);
        this.putTimestamp(infoTag, now);
        StringBuilder version;
        // A nonzero threshold takes the resume branch when it is negative, not yet exceeded, or
        // nothing was started. For example, after start at 1000 with threshold 100, a call at 1050
        // resumes and sets both times to 1050, and a call at 1200 logs reset cost=150. Threshold 0
        // always logs reset.
        if (threshold != 0 && (0 >= threshold || threshold >= now - start || start <= 0)) {
            this.putTimestamp(infoTag + "_FLAG", now);
            version = new StringBuilder(String.valueOf(this.callerChain(0, (threshold != 0 ? 0 : 1))));
            version.append(":resume <<");
            version.append(message);
            version.append(">>");
        } else {
            version = new StringBuilder(String.valueOf(this.callerChain(0, (threshold != 0 ? 0 : 1))));
            version.append(":reset <<");
            version.append(message);
            version.append(">> cost=");
            version.append(now - start);
        }
        Log.d(infoTag, version.toString());
    }

    public void start(String infoTag, String message) {
        if (this.isLoggable(infoTag)) {
            long now = System.currentTimeMillis();
            this.putTimestamp(infoTag, now);
            this.putTimestamp(infoTag + "_FLAG", now);
            String info = this.callerChain(0, 0) + ":start <<" + message + ">>";
            Log.d(infoTag, info);
        }
    }
}
