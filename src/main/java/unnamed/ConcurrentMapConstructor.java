/*
 * Gson object factory returning a new, empty ConcurrentHashMap on each call, so the result allows
 * concurrent access; the factory argument is not kept.
 */
package unnamed;

import com.google.gson.internal.ObjectConstructor;
import java.util.concurrent.ConcurrentHashMap;

/** Builds an empty ConcurrentHashMap for a ConcurrentMap type. */
final class ConcurrentMapConstructor<T> implements ObjectConstructor<T> {
    ConcurrentMapConstructor(TypeConstructorFactory factory) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T construct() {
        return (T) new ConcurrentHashMap<Object, Object>();
    }
}
