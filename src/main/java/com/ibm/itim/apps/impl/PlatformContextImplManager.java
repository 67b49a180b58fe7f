package com.ibm.itim.apps.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the platform contexts that are open in this process, by their ID, so that the
 * business objects created from a PlatformContext reach its implementation.
 */
public class PlatformContextImplManager {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static PlatformContextImplManager instance = new PlatformContextImplManager();

    private Map contexts = new HashMap();

    private PlatformContextImplManager() {
    }

    public static PlatformContextImplManager getInstance() {
        return instance;
    }

    public synchronized void add(Long id, PlatformContextImpl context) {
        // A second add with the same ID replaces the earlier context.
        contexts.put(id, context);
    }

    /**
     * Returns the open platform context with the given ID, or null if there is none.
     */
    public synchronized PlatformContextImpl get(Long id) {
        return (PlatformContextImpl) contexts.get(id);
    }

    public synchronized void remove(Long id) {
        // Removing an unknown ID does nothing.
        contexts.remove(id);
    }
}
