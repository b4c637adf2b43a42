/*
 * Checks how TypeConstructorFactory picks a way to build an instance of a Gson TypeToken's type.
 * Registered InstanceCreators come first, then a no-argument constructor, then default collection
 * or map implementations for interfaces, and finally allocation without any constructor. make()
 * asks the factory for an object constructor and calls construct() once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.InstanceCreator;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;

public class TypeConstructorFactoryTest {
    /**
     * The field initializer only runs if the private constructor does, so x equal to 7 proves it
     * was called.
     */
    static class Point { int x = 7; private Point() {} }
    /**
     * There is no no-argument constructor, so a null a shows the object was allocated without
     * running one.
     */
    static class Pair { final String a; Pair(String a) { this.a = a; } }
    enum Color { RED }

    /**
     * No registered creators, so only the built-in strategies apply.
     */
    private final TypeConstructorFactory plain = new TypeConstructorFactory(Collections.emptyMap());

    private <T> T make(TypeConstructorFactory factory, TypeToken<T> token) {
        return factory.create(token).construct();
    }

    @Test
    public void createBuildsAnObjectThroughItsPrivateNoArgConstructor() {
        assertEquals(7, make(plain, new TypeToken<Point>() {}).x);
    }

    @Test
    public void exactTypeCreatorWinsThenRawTypeCreatorGetsTheFullType() {
        Map<Type, InstanceCreator<?>> creators = new HashMap<>();
        // This creator returns a list holding the Type it was given, so the test can see whether
        // it received the full parameterized type.
        creators.put(ArrayList.class, type -> new ArrayList<>(List.of(type)));
        creators.put(new TypeToken<ArrayList<String>>() {}.getType(), type -> new ArrayList<>(List.of("exact")));
        TypeConstructorFactory factory = new TypeConstructorFactory(creators);
        // The exact ArrayList<String> key beats the raw ArrayList key; ArrayList<Integer> has no
        // exact entry, so it falls back to the raw one.
        assertEquals(List.of("exact"), make(factory, new TypeToken<ArrayList<String>>() {}));
        assertEquals(List.of(new TypeToken<ArrayList<Integer>>() {}.getType()),
                make(factory, new TypeToken<ArrayList<Integer>>() {}));
    }

    @Test
    public void interfacesGetTheCollectionOrMapTheirKindNeeds() {
        assertEquals(TreeSet.class, make(plain, new TypeToken<SortedSet<String>>() {}).getClass());
        assertEquals(LinkedHashSet.class, make(plain, new TypeToken<Set<String>>() {}).getClass());
        assertEquals(ArrayDeque.class, make(plain, new TypeToken<Queue<String>>() {}).getClass());
        assertEquals(ArrayList.class, make(plain, new TypeToken<List<String>>() {}).getClass());
        // The EnumSet is typed for Color from the type argument, which adding RED shows.
        EnumSet<Color> colors = make(plain, new TypeToken<EnumSet<Color>>() {});
        colors.add(Color.RED);
        assertEquals(EnumSet.allOf(Color.class), colors);
        assertEquals(ConcurrentSkipListMap.class,
                make(plain, new TypeToken<ConcurrentNavigableMap<String, String>>() {}).getClass());
        assertEquals(ConcurrentHashMap.class, make(plain, new TypeToken<ConcurrentMap<String, String>>() {}).getClass());
        assertEquals(TreeMap.class, make(plain, new TypeToken<SortedMap<String, String>>() {}).getClass());
        // A map keyed by anything but String gets LinkedHashMap, while String keys get Gson's
        // LinkedTreeMap.
        assertEquals(LinkedHashMap.class, make(plain, new TypeToken<Map<Point, String>>() {}).getClass());
        assertEquals(LinkedTreeMap.class, make(plain, new TypeToken<Map<String, String>>() {}).getClass());
    }

    @Test
    public void otherClassesAreAllocatedWithoutRunningAConstructor() {
        assertNull(make(plain, new TypeToken<Pair>() {}).a);
    }
}
