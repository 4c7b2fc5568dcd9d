/*
 * Static checks and small helpers: assertions that throw AssertionFailure, null checks, clamping,
 * quiet closing, waiting on a monitor and masking names for logs.
 */
package checks;

import android.util.Log;

import java.io.Closeable;

@Deprecated
public class Assertions {

    /**
     * Asserts that its argument is not null.
     */
    public static void assertNotNull(Object o) {
        assertNotNullWithMessage(null, o);
    }

    public static void assertNotNullWithMessage(String message, Object o) {
        assertTrueWithMessage(message, (o != null));
    }

    public static void assertTrueWithMessage(String message, boolean b) {
        if (!b) fail(message);
    }

    public static void assertTrue(boolean b) {
        assertTrueWithMessage(null, b);
    }

    public static void fail(String message) {
        // A null message uses the no-argument constructor; assertTrue and assertNotNull pass null,
        // so their failures carry no text.
        if (message == null) {
            throw new AssertionFailure();
        } else {
            throw new AssertionFailure(message);
        }
    }

    public static <T> T checkNotNull(T object) {
        // Throws a bare NullPointerException with no message.
        if (object == null) throw new NullPointerException();
        return object;
    }

    /**
     * Returns the string, or "" for null.
     */
    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }

    public static boolean equal(Object a, Object b) {
        // The identity test also covers two nulls, so equal(null, null) is true and equal(null, x)
        // is false.
        return (a == b) || (a != null && a.equals(b));
    }

    public static int clamp(int x, int min, int max) {
        // max is tested first: clamp(5, 0, 3) gives 3 and clamp(-1, 0, 3) gives 0; with min above
        // max, clamp(4, 5, 3) gives 3.
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public static float clamp(float x, float min, float max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        // Any Throwable from close is logged as a warning and swallowed, so the caller continues.
        try {
            c.close();
        } catch (Throwable t) {
            Log.w("Assertions", "close fail", t);
        }
    }

    /**
     * Waits on the object's monitor, which the caller holds; an interrupt ends the wait early.
     */
    public static void waitWithoutInterrupt(Object object) {
        try {
            object.wait();
        } catch (InterruptedException e) {
            Log.w("Assertions", "unexpected interrupt: " + object);
        }
    }

    /**
     * Hides a name (an album's, say) in logs: keeps its length, shows only its first character.
     */
    public static String sanitize(String name) {
        // null gives "null" and "" stays ""; otherwise "Alps" becomes "A***".
        if (name == null || name.isEmpty()) return String.valueOf(name);
        StringBuilder sb = new StringBuilder(name.length());
        sb.append(name.charAt(0));
        for (int i = 1; i < name.length(); i++) sb.append('*');
        return sb.toString();
    }

    public static void warn(String format, Object... args) {
        Log.w("Assertions", String.format(format, args));
    }
}
