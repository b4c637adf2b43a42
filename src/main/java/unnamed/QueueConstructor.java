/*
 * Gson object factory returning a new, empty ArrayDeque on each call; the factory argument is not
 * kept.
 */
package unnamed;

import com.google.gson.internal.ObjectConstructor;
import java.util.ArrayDeque;

/** Builds an empty ArrayDeque for a Queue type. */
final class QueueConstructor<T> implements ObjectConstructor<T> {
    QueueConstructor(TypeConstructorFactory factory) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T construct() {
        return (T) new ArrayDeque<Object>();
    }
}
