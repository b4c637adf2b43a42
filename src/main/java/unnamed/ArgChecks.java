/*
 * Null-aware equality and two non-null argument checks as static helpers; each check throws
 * NullPointerException at once, one naming the parameter in its message and one with no message.
 */
package unnamed;

/** Argument checks shared by the Java code (Kotlin's Intrinsics and Preconditions.checkNotNull). */
public final class ArgChecks {
    private ArgChecks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void checkNotNull(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
