/*
 * Gson object factory for EnumSet types: it reads the element class from the declared generic type
 * and returns an empty set of that enum.
 */
package unnamed;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

/** Builds an empty EnumSet of the type's enum element class. */
final class EnumSetConstructor<T> implements ObjectConstructor<T> {
    private final Type type;

    EnumSetConstructor(TypeConstructorFactory factory, Type type) {
        this.type = type;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public T construct() {
        // EnumSet<Color> yields EnumSet.noneOf(Color.class); a raw EnumSet carries no type
        // argument and falls through to the exception.
        if (type instanceof ParameterizedType) {
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (elementType instanceof Class) {
                return (T) EnumSet.noneOf((Class) elementType);
            }
        }
        throw new JsonIOException("Invalid EnumSet type: " + type);
    }
}
