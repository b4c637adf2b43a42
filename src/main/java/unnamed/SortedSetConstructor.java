/*
 * Gson object factory returning a new, empty TreeSet on each call, which orders elements
 * naturally; the factory argument is not kept.
 */
package unnamed;

import com.google.gson.internal.ObjectConstructor;
import java.util.TreeSet;

/** Builds an empty TreeSet for a SortedSet type. */
final class SortedSetConstructor<T> implements ObjectConstructor<T> {
    SortedSetConstructor(TypeConstructorFactory factory) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T construct() {
        return (T) new TreeSet<Object>();
    }
}
