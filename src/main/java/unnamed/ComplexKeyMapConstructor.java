/*
 * Gson object factory returning a new, empty LinkedHashMap on each call, which keeps entries in
 * insertion order; the factory argument is not kept.
 */
package unnamed;

import com.google.gson.internal.ObjectConstructor;
import java.util.LinkedHashMap;

/** Builds an empty LinkedHashMap for a Map type whose keys are not strings. */
final class ComplexKeyMapConstructor<T> implements ObjectConstructor<T> {
    ComplexKeyMapConstructor(TypeConstructorFactory factory) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T construct() {
        return (T) new LinkedHashMap<Object, Object>();
    }
}
