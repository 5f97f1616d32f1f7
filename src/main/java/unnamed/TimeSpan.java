package unnamed;

/**
 * Equality and hash depend on durationUs alone.
 */
public class TimeSpan {
    public final long durationUs;

    static {
        // A default instance is built while the class initialises.
        ConfigBuilder builder = new ConfigBuilder();
        new TimeSpan(builder);
        PlatformUtil.fieldKey(0);
        PlatformUtil.fieldKey(1);
        PlatformUtil.fieldKey(2);
        PlatformUtil.fieldKey(3);
        PlatformUtil.fieldKey(4);
        PlatformUtil.fieldKey(5);
        PlatformUtil.fieldKey(6);
        PlatformUtil.fieldKey(7);
    }

    public TimeSpan(ConfigBuilder builder) {
        String info = PlatformUtil.INFO;
        this.durationUs = builder.durationUs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof TimeSpan) {
            TimeSpan that = (TimeSpan) other;
            if (this.durationUs == that.durationUs) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long it = this.durationUs;
        // Folds the high 32 bits into the low 32 bits, then scales the result. For example,
        // durationUs 1 hashes to 923521.
        return (int) (it ^ (it >>> 32)) * 923521;
    }
}
