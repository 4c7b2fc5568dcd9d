package app.reactive

/**
 * A subscriber's hold on a subject; after unsubscribe the subscriber gets no more values.
 */
interface Subscription {
    /**
     * After this call, this subscriber receives no more values.
     */
    fun unsubscribe()
}
