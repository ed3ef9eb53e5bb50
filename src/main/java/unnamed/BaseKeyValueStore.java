/*
 * Declares an empty generic key-value interface with no methods.
 */
package unnamed;

public interface BaseKeyValueStore<K, V> {
}
