/*
 * Declares an empty generic class with no fields or methods.
 */
package unnamed;

public class AdResult<T> {
}
