/*
 * Callback for reporting how many of a task's items are done out of the total.
 */
package app.classify;

public interface ProgressListener {

    void onProgress(TaskType taskType, int done, int total);
}
