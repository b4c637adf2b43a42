/*
 * Gson object factory returning a new, empty LinkedHashSet on each call, keeping insertion order;
 * the factory argument is not kept.
 */
package unnamed;

import com.google.gson.internal.ObjectConstructor;
import java.util.LinkedHashSet;

/** Builds an empty LinkedHashSet for a Set type. */
final class SetConstructor<T> implements ObjectConstructor<T> {
    SetConstructor(TypeConstructorFactory factory) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T construct() {
        return (T) new LinkedHashSet<Object>();
    }
}
