/*
 * Every method forwards straight to the android.util.Log method of its level, passing tag, message
 * and throwable through unchanged; nothing is filtered, formatted or buffered here.
 */
package app.group;

import android.util.Log;

/**
 * The app's log calls, on android.util.Log. Callers use several names for one level: d, debug and
 * log write at DEBUG; i and info at INFO; v and verbose at VERBOSE; w, warn and warning at WARN;
 * e, error, errorTrace, errorWithStack and errorWithCause at ERROR.
 */
public class Logger {

    /**
     * Only static methods are offered; the private constructor keeps the class from being
     * instantiated.
     */
    private Logger() {
    }

    /**
     * The overloads of one name differ only in whether a throwable is passed, and Log then appends
     * its stack trace to the message.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Unlike the other INFO aliases, only info takes a throwable.
     */
    public static void info(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Logs the throwable alone, with no message text, through the two-argument form of Log.w.
     */
    public static void warn(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * errorTrace, errorWithStack and errorWithCause act exactly like e or error with a throwable:
     * each makes one Log.e call, and the stack trace comes from Log.e, not from these methods.
     */
    public static void errorTrace(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void errorWithStack(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void errorWithCause(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
