/*
 * Contract for a service connection that binds by intent action, exposes the bound Messenger and
 * publishes its connection state.
 */
package app.multimodal

import android.content.ServiceConnection
import android.os.Messenger
import subjects.StateSubject

internal interface MultimodalServiceConnection : ServiceConnection {

    fun getMessenger(): Messenger?

    fun bindToService(action: String, instantLoad: Boolean, timeout: Int?)

    fun getState(): StateSubject<MultimodalConnectionState>

}
