package unnamed;

public final class ChannelDefaults {
    public static final ChannelDefaults INSTANCE = new ChannelDefaults();
    /**
     * Read from a system property with default 64 and bounds 1 to 2147483646.
     */
    public static final int defaultBufferCapacity = (int) MediaUtil.systemProp("kotlinx.coroutines.channels.defaultBuffer", 64L, 1L, 2147483646L);
}
