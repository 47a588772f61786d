package collection;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A lookup table filled once and read from any thread (the snapshot API table).
 */
public class CacheMap<K, V> extends ConcurrentHashMap<K, V> {
}
