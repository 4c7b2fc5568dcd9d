/*
 * AssertionError thrown by Assertions; a null message becomes an empty string.
 */
package checks;

public class AssertionFailure extends AssertionError {
    public AssertionFailure() {
        super();
    }

    private static String messageOrEmpty(String s) {
        return (s == null) ? "" : s;
    }

    public AssertionFailure(String message) {
        super(messageOrEmpty(message));
    }
}
