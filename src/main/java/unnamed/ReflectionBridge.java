/*
 * Pairs a test of whether a class is handled with a conversion of a value.
 */
package unnamed;

public interface ReflectionBridge {
    boolean supports(Class<?> cls);
    Object convert(Object value);
}
