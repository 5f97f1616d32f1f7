package unnamed;

/** A mutable slot that the native export's threads share; holds whatever the pipeline puts there. */
public final class Holder {
    public Object value;
}
