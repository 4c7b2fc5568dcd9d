package checks;

/**
 * Failures throw AssertionFailure directly, so they fire even when JVM assertions (-ea) are
 * disabled.
 */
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

    /**
     * Always throws. A null message uses the no-argument form.
     */
    public static void fail(String message) {
        if (message == null) {
            throw new AssertionFailure();
        } else {
            throw new AssertionFailure(message);
        }
    }
}
