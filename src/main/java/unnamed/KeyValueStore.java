/*
 * Generic key-value store type that inherits everything from BaseKeyValueStore.
 */
package unnamed;

public interface KeyValueStore<K,V> extends BaseKeyValueStore<K,V> {
}
