package com.ibm.itim.sdo.store.itim.model;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * <p>
 * Represents a map of all ITIM SDO cached objects.
 * The key is the URI of the cached object
 * The value is a soft reference to the cached object
 * </p>
 * 
 */
public class ITIMObjectCache implements Serializable {

    /**
     * This is the single process-wide instance. The constructor is private, so no other instance
     * exists.
     */
    private static ITIMObjectCache globalCache = new ITIMObjectCache();

    // the map of cached objects
    // Note the use of WeakHashMap so entries are removed if
    // no other references to the key exist
    private Map objectsMap;

    /**
     * Constructor
     */
    private ITIMObjectCache() {
        // An entry disappears once its URI key string is no longer referenced elsewhere. The soft
        // values may be collected under memory pressure even while the key remains.
        objectsMap = new WeakHashMap();
    }

    /**
     * @return the global cache instance
     */
    public static ITIMObjectCache getInstance() {
        return globalCache;
    }

    /**
     * Puts a new object into the map
     */
    public void putObject(String objectURI, Object object) {
        // An existing entry for the same URI is replaced. Its old soft reference is not cleared.
        objectsMap.put(objectURI, new SoftReference(object));
    }

    /**
     * Retrieves the object corresponding to this objectURI
     */
    public Object getObject(String objectURI) {
        // This returns null both for an unknown URI and for an object the collector has already
        // reclaimed.
        if (objectsMap.containsKey(objectURI)) {
            SoftReference sr = (SoftReference) objectsMap.get(objectURI);
            if (sr != null) {
                return sr.get();
            }
        }
        return null;
    }

    /**
     * removes the specified object from cache
     */
    public void removeObject(String objectURI) {
        if (objectsMap.containsKey(objectURI)) {
            // Clearing the reference drops the object at once, rather than waiting for collection.
            SoftReference ref = (SoftReference) objectsMap.remove(objectURI);
            if (ref != null) {
                ref.clear();
            }
        }
    }

    /**
     * Cleans up the objects cache
     */
    public void clear() {
        // The keys are copied first so that removeObject can change the map while iterating. On an
        // empty map the returned array is {null}, and removeObject(null) then finds nothing.
        String[] keys = (String[]) objectsMap.keySet().toArray(new String[1]);
        for (int i = 0, length = keys.length; i < length; i++) {
            removeObject(keys[i]);
        }
        objectsMap.clear();
        keys = null;
    }
}
