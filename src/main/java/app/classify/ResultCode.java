/*
 * Outcomes a classification-style task can end with.
 */
package app.classify;

public enum ResultCode {
    Success,
    Interrupted,
    Failed,
}
