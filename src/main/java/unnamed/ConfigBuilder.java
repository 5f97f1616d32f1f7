package unnamed;

/** Builder holding the values a TimeSpan is made from. */
public final class ConfigBuilder {
    public long durationUs;
}
