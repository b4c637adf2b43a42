/*
 * Gson object factory returning a new, empty ConcurrentSkipListMap on each call, which orders keys
 * naturally and allows concurrent access; the factory argument is not kept.
 */
package unnamed;

import com.google.gson.internal.ObjectConstructor;
import java.util.concurrent.ConcurrentSkipListMap;

/** Builds an empty ConcurrentSkipListMap for a ConcurrentNavigableMap type. */
final class ConcurrentNavigableMapConstructor<T> implements ObjectConstructor<T> {
    ConcurrentNavigableMapConstructor(TypeConstructorFactory factory) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T construct() {
        return (T) new ConcurrentSkipListMap<Object, Object>();
    }
}
