package com.ibm.itim.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Access-ordered map, so a get moves an entry to the end and eviction removes the least recently
 * used one.
 */
public class LRUHashMap extends LinkedHashMap implements Map {

    public static final int DEFAULT_CACHE_SIZE = 100;

    public static final float DEFAULT_LOAD_FACTOR = .75f;

    // Maximum number of entries kept; the least recently used entry is removed beyond it.
    private int cacheSize = DEFAULT_CACHE_SIZE;

    /**
     * Default constructor. Sets the size to DEFAULT_CACHE_SIZE and load factor
     * to DEFAULT_LOAD_FACTOR.
     */
    public LRUHashMap() {
        // The third argument true selects access order rather than insertion order.
        super(DEFAULT_CACHE_SIZE, DEFAULT_LOAD_FACTOR, true);
        this.cacheSize = DEFAULT_CACHE_SIZE;
    }

    public LRUHashMap(int cacheSize, float loadFactor) {
        super(cacheSize, loadFactor, true);
        // The capacity doubles as the entry limit; the map holds at most cacheSize entries after
        // each insert.
        this.cacheSize = cacheSize;
    }

    public boolean removeEldestEntry(Map.Entry eldest) {
        // Called after each insert; when it returns true the eldest entry is removed, keeping the
        // size at or below cacheSize.
        return size() > cacheSize;
    }

}
