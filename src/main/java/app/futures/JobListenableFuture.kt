/*
 * Bridges a coroutine Job to a ListenableFuture. Callers supply the value with setResult, and all
 * ListenableFuture calls go to the same SettableFuture. The Job's completion handler carries
 * cancellation or failure into that future.
 */
package app.futures

import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

/**
 * [ListenableFuture] that is backed by a [Job]
 */
internal class JobListenableFuture<R>(
    private val job: Job,
    private val underlying: SettableFuture<R> = SettableFuture.create()
) : ListenableFuture<R> by underlying {

    init {
        // A normal completion requires setResult to have run first, or the handler throws. A
        // CancellationException cancels the future. Any other failure is set as its cause when
        // there is one, else as the throwable itself.
        job.invokeOnCompletion {
            if (it == null) {
                if (!underlying.isDone) throw IllegalArgumentException("Failed requirement.")
            } else if (it is CancellationException) {
                underlying.cancel(true)
            } else {
                underlying.setException(it.cause ?: it)
            }
        }
    }

    /**
     * Sets the value of this future.
     */
    fun setResult(result: R) {
        underlying.set(result)
    }

}
