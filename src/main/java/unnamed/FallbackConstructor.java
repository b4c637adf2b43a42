/*
 * Gson object factory that allocates instances of the raw type through Gson's UnsafeAllocator, so
 * no constructor code runs and fields keep their default values.
 */
package unnamed;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import java.lang.reflect.Type;

/** Allocates an instance without running any constructor, for types none of the others fit. */
final class FallbackConstructor<T> implements ObjectConstructor<T> {
    private final Class<? super T> rawType;
    private final Type type;

    FallbackConstructor(TypeConstructorFactory factory, Class<? super T> rawType, Type type) {
        this.rawType = rawType;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T construct() {
        try {
            return (T) UnsafeAllocator.INSTANCE.newInstance(rawType);
        } catch (Exception e) {
            throw new RuntimeException("Unable to invoke no-args constructor for " + type
                    + ". Registering an InstanceCreator for this type may fix this problem.", e);
        }
    }
}
