package core;

import android.content.Intent;

/**
 * The result a page started for a result hands back to the page under it: the request code it was
 * started with, and the code and data it set before it finished.
 */
public class StateResult {
    /**
     * Set once in the constructor and never changed, so the page under can match the result to its
     * request.
     */
    public final int requestCode;
    public int resultCode;
    public Intent data;

    public StateResult(int requestCode) {
        this.requestCode = requestCode;
        // A page that finishes without setting a result reports cancelled, with null data.
        this.resultCode = android.app.Activity.RESULT_CANCELED;
    }
}
