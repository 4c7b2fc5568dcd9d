package app.service

/**
 * The services of the multimodal app that a client binds to, with the intent action of each.
 */
enum class ServiceKind(val key: String) {
    /**
     * key is the intent action a client binds with. It must match the action the service declares.
     */
    MULTI_MODAL_SEARCH("com.motorola.multimodal.action.MULTI_MODAL_SEARCH")
}
