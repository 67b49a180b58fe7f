/*
 * A lazily created single instance that hands out new ids from GUIDGenerator; getInstance checks
 * the field, then locks on the KeyManager Class object and checks again before creating it.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.util.GUIDGenerator;

public class KeyManager {
    
    private static KeyManager instance = null;
    static Class keyManagerClass;
    
    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private KeyManager() {}
    
    public long getNewId() {
        return GUIDGenerator.gInstance().guid();
    }
    
    public static KeyManager getInstance() {
        
        if (instance == null) {
            Class c = keyManagerClass == null ?
            		keyManagerClass = classForName("com.ibm.itim.workflow.model.type.KeyManager") :
            			keyManagerClass;
            		
            synchronized (c) {
                if (instance == null) {
                    instance = new KeyManager();
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Turns a missing class into a NoClassDefFoundError with the same message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError(e.getMessage());
            throw error;
        }
    }
}
