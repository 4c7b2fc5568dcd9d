package subjects

import app.reactive.Subscription
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds a current value and tells its subscribers each value set; a new subscriber is told the
 * current value at once.
 */
class StateSubject<T> private constructor(initial: T) {

    private val observers = CopyOnWriteArrayList<(T) -> Unit>()

    @Volatile
    var value: T = initial
        set(newValue) {
            // Stored before observers run, so an observer that reads value sees the new one.
            field = newValue
            for (observer in observers) {
                observer(newValue)
            }
        }

    fun subscribe(observer: (T) -> Unit): Subscription {
        // Added before it is told the current value, so a value set in between is not missed.
        observers.add(observer)
        observer(value)
        return object : Subscription {
            override fun unsubscribe() {
                observers.remove(observer)
            }
        }
    }

    companion object {
        fun <T> createDefault(value: T): StateSubject<T> = StateSubject(value)
    }
}
