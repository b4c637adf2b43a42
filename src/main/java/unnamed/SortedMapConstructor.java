/*
 * Gson object factory returning a new, empty TreeMap on each call, which orders keys naturally;
 * the factory argument is not kept.
 */
package unnamed;

import com.google.gson.internal.ObjectConstructor;
import java.util.TreeMap;

/** Builds an empty TreeMap for a SortedMap type. */
final class SortedMapConstructor<T> implements ObjectConstructor<T> {
    SortedMapConstructor(TypeConstructorFactory factory) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T construct() {
        return (T) new TreeMap<Object, Object>();
    }
}
