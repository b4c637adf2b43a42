/*
 * Chooses how to instantiate a type for Gson. It tries, in order, a registered InstanceCreator for
 * the exact type, one for the raw class, the class's no-arg constructor, and then constructors for
 * specific collection or map kinds. FallbackConstructor covers everything else. Every returned
 * ObjectConstructor defers the actual creation until construct is called.
 */
package unnamed;

import com.google.gson.InstanceCreator;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

public final class TypeConstructorFactory {
    public final ReflectionAccessor reflectionAccessor = ReflectionAccessor.INSTANCE;
    /**
     * Keys may be full generic Types or raw Classes. Both are looked up in create.
     */
    public final Map<Type, InstanceCreator<?>> instanceCreators;

    public TypeConstructorFactory(Map<Type, InstanceCreator<?>> instanceCreators) {
        this.instanceCreators = instanceCreators;
    }

    public <T> ObjectConstructor<T> create(TypeToken<T> typeToken) {
        final Type type = typeToken.getType();
        Class<? super T> rawType = typeToken.getRawType();
    
        // The exact type is checked first, so a creator registered for List<String> wins over one
        // for List.
        final InstanceCreator<?> typeCreator = this.instanceCreators.get(type);
        if (typeCreator != null) {
            return new ObjectConstructor<T>(){@Override public T construct() {return (T) typeCreator.createInstance(type);}};
        }
        final InstanceCreator<?> rawTypeCreator = this.instanceCreators.get(rawType);
        if (rawTypeCreator != null) {
            // Even when matched by raw class, the creator receives the full generic type.
            return new ObjectConstructor<T>(){@Override public T construct() {return (T) rawTypeCreator.createInstance(type);}};
        }
        
        ObjectConstructor<T> defaultConstructor = null;
        try {
            // getDeclaredConstructor also finds non-public constructors, which are then opened.
            // Interfaces such as List declare none, so the NoSuchMethodException falls through to
            // the collection branch.
            final Constructor<? super T> constructor = rawType.getDeclaredConstructor();
            if (!constructor.isAccessible()) {
                this.reflectionAccessor.makeAccessible(constructor);
            }
            defaultConstructor = new NoArgsConstructor(this, constructor);
        } catch (final NoSuchMethodException ignored) {
        }
        if (defaultConstructor != null) return defaultConstructor;
    
        // Example: List is not a SortedSet, EnumSet, Set or Queue, so it ends at
        // CollectionConstructor. SortedSet and EnumSet are tested before Set because both are Sets
        // and would otherwise get SetConstructor.
        if (Collection.class.isAssignableFrom(rawType)) {
            if (SortedSet.class.isAssignableFrom(rawType)) {
                return new SortedSetConstructor(this);
            } else if (EnumSet.class.isAssignableFrom(rawType)) {
                // EnumSetConstructor is the only collection constructor that also receives the
                // full type.
                return new EnumSetConstructor(this, type);
            } else if (Set.class.isAssignableFrom(rawType)) {
                return new SetConstructor(this);
            } else if (Queue.class.isAssignableFrom(rawType)) {
                return new QueueConstructor(this);
            } else {
                return new CollectionConstructor(this);
            }
        }
    
        if (Map.class.isAssignableFrom(rawType)) {
            // A ConcurrentNavigableMap is also a ConcurrentMap and a SortedMap, so it must be
            // tested first.
            if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
                return new ConcurrentNavigableMapConstructor(this);
            } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
                return new ConcurrentMapConstructor(this);
            } else if (SortedMap.class.isAssignableFrom(rawType)) {
                return new SortedMapConstructor(this);
            } else {
                // Raw, non-parameterized maps skip the key check and get DefaultMapConstructor.
                if (type instanceof ParameterizedType) {
                    Type keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (keyType == null) {
                        throw new NullPointerException();
                    }
                    // maps whose keys are not strings
                    if (!String.class.isAssignableFrom($Gson$Types.getRawType($Gson$Types.canonicalize(keyType)))) {
                        return new ComplexKeyMapConstructor(this);
                    }
                }
                return new DefaultMapConstructor(this);
            }
        }
        // Reached only with no creator, no no-arg constructor, and a type that is neither a
        // Collection nor a Map.
        return new FallbackConstructor(this, rawType, type);
    }

    @Override
    public String toString() {
        return this.instanceCreators.toString();
    }
}
