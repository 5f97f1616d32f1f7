/*
 * Value type that copies a duration in microseconds from a ConfigBuilder; equality and hashing use
 * only that duration.
 */
package unnamed;

public class TimeSpan {
    public final long durationUs;

    static {
        // Class loading builds one instance from a fresh builder and discards it.
        ConfigBuilder builder = new ConfigBuilder();
        new TimeSpan(builder);
    }

    public TimeSpan(ConfigBuilder builder) {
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
        // Folds the high 32 bits of the duration into the low 32, as Long.hashCode does, and
        // multiplies by a constant, wrapping on overflow.
        return (int) (it ^ (it >>> 32)) * 923521;
    }
}
