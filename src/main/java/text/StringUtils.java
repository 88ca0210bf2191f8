/*
 * Null-safe equality: a null first argument matches only a null second one; otherwise the first
 * argument's equals or equalsIgnoreCase decides.
 */
package text;

public final class StringUtils {
    private StringUtils() {
    }

    /** Null-safe; two nulls are equal. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Null-safe equals. */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
