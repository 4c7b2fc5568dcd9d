/*
 * Logging entry points with empty bodies, so calls to them output nothing.
 */
package app.group;

public class LogUtils {

    public static void logWithTag(String tag, String message) {
    }

    public static void logMessage(String message) {
    }

}
