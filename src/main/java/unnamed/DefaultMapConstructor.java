/*
 * Gson object factory returning a new, empty LinkedTreeMap on each call, Gson's own map that keeps
 * insertion order; the factory argument is not kept.
 */
package unnamed;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

/** Builds an empty LinkedTreeMap for a raw Map or a Map type with string keys. */
final class DefaultMapConstructor<T> implements ObjectConstructor<T> {
    DefaultMapConstructor(TypeConstructorFactory factory) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T construct() {
        return (T) new LinkedTreeMap<Object, Object>();
    }
}
