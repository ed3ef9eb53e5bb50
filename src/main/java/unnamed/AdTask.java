/*
 * Declares an empty generic class that has no members.
 */
package unnamed;

public class AdTask<T> {
}
