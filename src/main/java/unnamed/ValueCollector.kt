package unnamed

/** Takes the values a [ValueStream] emits. */
internal interface ValueCollector {
    suspend fun emit(value: Any?)
}
