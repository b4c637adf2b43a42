/*
 * Shared instance whose makeAccessible calls setAccessible(true) on the given constructor, field
 * or method.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;

/** Opens constructors and fields that are not public for reflective use. */
public class ReflectionAccessor {
    public static final ReflectionAccessor INSTANCE = new ReflectionAccessor();

    public void makeAccessible(AccessibleObject object) {
        object.setAccessible(true);
    }
}
