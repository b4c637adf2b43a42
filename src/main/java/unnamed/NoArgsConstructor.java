/*
 * Gson object factory that calls the given no-argument constructor on each construct call.
 */
package unnamed;

import com.google.gson.internal.ObjectConstructor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/** Builds an instance through the type's no-argument constructor. */
final class NoArgsConstructor<T> implements ObjectConstructor<T> {
    private final Constructor<? super T> constructor;

    NoArgsConstructor(TypeConstructorFactory factory, Constructor<? super T> constructor) {
        this.constructor = constructor;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T construct() {
        try {
            return (T) constructor.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
        } catch (InvocationTargetException e) {
            // Unwraps InvocationTargetException, so the cause is the exception the constructor
            // itself threw.
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e.getTargetException());
        } catch (IllegalAccessException e) {
            // An access failure becomes an AssertionError rather than the RuntimeException used
            // for the other two cases.
            throw new AssertionError(e);
        }
    }
}
