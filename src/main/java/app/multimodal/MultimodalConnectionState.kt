/*
 * Connection states published by the multimodal service connection.
 */
package app.multimodal

enum class MultimodalConnectionState {
    UNKNOWN,
    CONNECTED,
    DISCONNECTED,
    ERROR
}
