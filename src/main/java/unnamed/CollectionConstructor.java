/*
 * Gson object factory that answers every construct call with a fresh, empty ArrayList; the factory
 * argument is not kept.
 */
package unnamed;

import com.google.gson.internal.ObjectConstructor;
import java.util.ArrayList;

/** Builds an empty ArrayList for a Collection type. */
final class CollectionConstructor<T> implements ObjectConstructor<T> {
    CollectionConstructor(TypeConstructorFactory factory) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T construct() {
        return (T) new ArrayList<Object>();
    }
}
