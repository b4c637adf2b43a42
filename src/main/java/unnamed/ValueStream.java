package unnamed;

/** Base of a source that yields one value. */
public abstract class ValueStream<T> {
}
