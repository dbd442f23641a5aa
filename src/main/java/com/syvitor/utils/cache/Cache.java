package com.syvitor.utils.cache;

/**
 * A key-value pair cache with methods to add/remove/query items from
 * the cache.
 *
 * @param <KeyType> the key data type
 * @param <ValueType> the value data type
 *
 * @see CachePolicy
 *
 */

public interface Cache<KeyType,ValueType> {
    /**
     * Adds or replaces an item with a certain key and value.
     *
     * @param key the key that identifies the value
     * @param value the value to be added
     *
     * @return true if the item was added/replaced, false otherwise
     */
    boolean put(KeyType key, ValueType value);

    /**
     * Retrieves an item's value given its key.
     *
     * @param key the key that identifies the value
     *
     * @return the value associated with the key
     */
    ValueType get(KeyType key);

    /**
     * Removes a key-value mapping from the cache.
     *
     * @param key the key that identifies the value
     */
    void remove(KeyType key);

    /**
     * Removes all the key-value mappings from the cache.
     */
    void clear();
}
