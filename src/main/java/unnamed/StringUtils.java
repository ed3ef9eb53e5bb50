/*
 * Treats null, empty, or strings of only spaces and control characters as blank.
 */
package unnamed;

public class StringUtils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
