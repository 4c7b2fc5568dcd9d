/*
 * Declares a continuation that exposes its coroutine context and resumes with a result object.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<T> {
    /**
     * 该延续对应的{@link CoroutineContext}
     */
    CoroutineContext getContext();

    /**
     * 以给定结果恢复执行
     */
    void resumeWith(Object result);
}
