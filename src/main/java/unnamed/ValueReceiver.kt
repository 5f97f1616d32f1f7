package unnamed

/** Receives the values a [ForwardingCollector] hands on. */
internal fun interface ValueReceiver {
    suspend fun receive(value: Any?)
}
