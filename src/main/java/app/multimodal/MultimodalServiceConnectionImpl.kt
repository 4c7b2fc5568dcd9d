/*
 * Binds to the multimodal service by intent action and tracks the outcome in a StateSubject that
 * starts at UNKNOWN. bindToService starts the binding. The ServiceConnection callbacks then update
 * the Messenger and the state. A binding that dies triggers at most three rebinds, counted in
 * attemptCount. That counter resets on every bindToService call and every successful connection.
 */
package app.multimodal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.Messenger
import app.group.Logger
import subjects.StateSubject

/**
 * Internal class that maintains connectivity to the multimodal service.
 */
internal class MultimodalServiceConnectionImpl(private val context: Context) :
    MultimodalServiceConnection {
    private var messenger: Messenger? = null
    private var action: String? = null
    /**
     * Number of rebinds made since the last bindToService call or successful connection, capped at
     * MAX_ATTEMPT.
     */
    private var attemptCount = 0
    private val state = StateSubject.createDefault(MultimodalConnectionState.UNKNOWN)

    companion object {
        private const val TAG = "MultimodalServiceConnectionImpl"
        private const val MAX_ATTEMPT = 3
        private const val TIMEOUT = "timeout"
        private const val SDK_VERSION = "1.3.11"
    }

    /**
     * Unbinds, resets the state to UNKNOWN and binds again with the saved action. Once three
     * attempts are used up, it only logs and leaves the state unchanged.
     */
    private fun rebindService() {
        if (attemptCount < MAX_ATTEMPT) {
            Logger.log(TAG, "rebindService trigger")
            attemptCount++
            context.unbindService(this)
            state.value = MultimodalConnectionState.UNKNOWN

            val intent = Intent(action)
            intent.setPackage("com.motorola.multimodal")
            val isRebindSucceed = context.bindService(intent, this, Context.BIND_AUTO_CREATE)
            if (!isRebindSucceed) {
                onBindError()
            }
        } else {
            Logger.log(TAG, "rebindService reach to max attempt")
        }
    }

    override fun getMessenger(): Messenger? {
        return messenger
    }

    override fun bindToService(action: String, instantLoad: Boolean, timeout: Int?) {
        Logger.log(TAG, "SDK - bindToService - $action")
        // The counter resets even when the state is already CONNECTED and the call returns without
        // binding.
        attemptCount = 0
        if (state.value == MultimodalConnectionState.CONNECTED) {
            return
        }
        // Saved so that rebindService can rebuild the intent after the binding dies.
        this.action = action
        val intent = Intent(action)
        intent.setPackage("com.motorola.multimodal")
        intent.putExtra("should_load", instantLoad)
        // The timeout extra is added only when a value is given; with null, the intent carries no
        // timeout key.
        if (timeout != null) {
            intent.putExtra(TIMEOUT, timeout)
        }
        intent.putExtra("sdk_version", SDK_VERSION)

        val isBound = context.bindService(intent, this, Context.BIND_AUTO_CREATE)
        // A false return means the bind request failed, which is reported as ERROR.
        if (!isBound) {
            onBindError()
        }
    }

    fun onBindError() {
        Logger.log(TAG, "SDK - onBindError")
        // Skips the write when the state already holds ERROR.
        if (state.value == MultimodalConnectionState.ERROR) return
        state.value = MultimodalConnectionState.ERROR
    }

    fun setMessenger(messenger: Messenger?) {
        this.messenger = messenger
    }

    override fun getState(): StateSubject<MultimodalConnectionState> {
        return state
    }

    override fun onBindingDied(name: ComponentName?) {
        Logger.log(TAG, "SDK - onBindingDied")
        super.onBindingDied(name)
        rebindService()
    }

    override fun onNullBinding(name: ComponentName?) {
        Logger.log(TAG, "SDK - onNullBinding")
        super.onNullBinding(name)
        // A null binder yields no Messenger, so the binding is released and the state becomes
        // ERROR.
        context.unbindService(this)
        if (state.value == MultimodalConnectionState.ERROR) return
        state.value = MultimodalConnectionState.ERROR
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        Logger.log(TAG, "SDK - onServiceConnected")
        setMessenger(Messenger(service))
        // A successful connection restores the full rebind budget.
        attemptCount = 0
        if (state.value == MultimodalConnectionState.CONNECTED) return
        state.value = MultimodalConnectionState.CONNECTED
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        Logger.log(TAG, "SDK - onServiceDisconnected")
        if (state.value != MultimodalConnectionState.DISCONNECTED) {
            state.value = MultimodalConnectionState.DISCONNECTED
        }
        // Cleared so that getMessenger returns null until the next onServiceConnected.
        setMessenger(null)
    }


}
