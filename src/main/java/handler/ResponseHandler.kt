package handler

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Receives the multimodal service's reply to one request on the main thread: the reply's data
 * goes to onSuccess; a reply without data, or an exception while reading it, goes to onFailure.
 */
abstract class ResponseHandler : Handler(Looper.getMainLooper()) {

    abstract fun onSuccess(data: Bundle)

    abstract fun onFailure(e: Exception?)

    override fun handleMessage(msg: Message) {
        // peekData gives null when the reply has no data, where getData would make an empty
        // Bundle.
        val data = msg.peekData()
        if (data == null) {
            onFailure(IllegalStateException("reply ${msg.what} carries no data"))
            return
        }
        try {
            onSuccess(data)
        } catch (e: Exception) {
            onFailure(e)
        }
    }
}
