package unnamed

/** Marker objects that [StateStream] stores in its state and in its collectors' [Slot]s. */
internal object FlowSymbols {
    /** Stands for a `null` state. */
    @JvmField val NULL_VALUE = Any()

    /** A slot with no waiting collector and no news. */
    @JvmField val PENDING = Any()

    /** A slot for which an update arrived. */
    @JvmField val RESUMED = Any()
}
