package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.fesiextensions.wrapper.AccountWrapper;
import com.ibm.itim.fesiextensions.wrapper.DirectoryObjectWrapper;
import com.ibm.itim.fesiextensions.wrapper.PersonWrapper;
import com.ibm.itim.fesiextensions.wrapper.ProtectedAccountWrapper;
import com.ibm.itim.fesiextensions.wrapper.ProtectedPersonWrapper;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;

public class JSDirectoryObjectFactory
implements JSObjectFactory
{
    public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_JSDirectoryObjectFactoryEntryExit$__TRC;
    // Logging
    private static final PDLogger TRC = JLogUtil.getTraceLogger(JSDirectoryObjectFactory.class);
    private static final String FESI_EXTENSIONS_PROPS = "fesiextensions.properties";
    private static final String PASSWORD_ACCESS_FLAG = "javascript.password.access.enabled";
    private static final String SCRIPT_OBJECT_CREATION_ERROR = "com.ibm.itim.util.ScriptEvaluator.SCRIPT_OBJECT_CREATION_ERROR";
    private static final String CLASS_NAME = JSDirectoryObjectFactory.class.getName();
    /**
     * Read once when the class is initialised, so later changes to the property file are not seen
     * by this class.
     */
    private static final boolean PASSWORD_ACCESS_ENABLED;


    static {
        // Disable password access as default if property fails to load
        boolean tempPasswordEnabled = false;
        try {
            // Check for existence of password access flag
            String strPassAccessEnabled = PropertiesManager.gInstance().getProperty(FESI_EXTENSIONS_PROPS, PASSWORD_ACCESS_FLAG); // Boolean.valueOf yields false for null
            // Only "true", in any letter case, enables access; any other value, or a missing
            // property, leaves it disabled.
            tempPasswordEnabled = Boolean.valueOf(strPassAccessEnabled);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first; both
            // paths leave password access disabled.
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "static<init>", e, "Exception retrieving "+'"'+PASSWORD_ACCESS_FLAG+'"'+" property disabling password access");
            tempPasswordEnabled = false;
        } catch (IOException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "static<init>", e, "Exception retrieving "+'"'+PASSWORD_ACCESS_FLAG+'"'+" property disabling password access");
            tempPasswordEnabled = false;
        }
        // Assign final value of password flag
        PASSWORD_ACCESS_ENABLED = tempPasswordEnabled;

    }  //end static block

    // Methods
    /**
     * Creates JavaScript objects.
     *
     * @param go      the JavaScript global object
     * @param parent  the JavaScript parent object
     * @param name    the name of the object
     * @param item    the item for which a JavaScript object should be created
     * @return                        the JavaScript object
     * @throws JSException  if an error occurs while creating the object
     */
    public JSObject createScriptObject(JSGlobalObject go, JSObject parent, String name, Object item)
    throws JSException {

        // Entities are tested before plain directory objects, so an item that is both takes the
        // entity path.
        if (item instanceof DirectoryObjectEntity) {
            try {
                return createDirectoryObject(go, parent, name, (DirectoryObjectEntity) item);
            }
            catch (JSException e) {// use new JSException so error message is that of this method
                throw new CustomJSException(SCRIPT_OBJECT_CREATION_ERROR, e);
            }   	          
        } else if  (item instanceof DirectoryObject) {
            try {
                return createDirectoryObject(go, parent, name,(DirectoryObject) item);
            }
            catch (JSException e) {// use new JSException so error message is that of this method
                throw new CustomJSException(SCRIPT_OBJECT_CREATION_ERROR, e);
            }
        }
        // Reached for a null item or any type other than the two directory types above.
        throw new JSException(SCRIPT_OBJECT_CREATION_ERROR);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.fesiextensions.JSObjectFactory#createJavaObject(java.lang.String, FESI.jslib.JSObject)
     */
    public Object createJavaObject(String name, JSObject o)
    throws JSException {
        // No method to convert a JS object into a ITIM Java object
        throw new UnsupportedOperationException();
    }

    /*
     * Checks if object is a JS Directory Object Wrapper (in which case it will have an encoded
     * Java object) returning this object.
     */
    static Object checkForJSDirectoryObject(Object object) throws JSException {
        // A wrapper holding an entity yields the entity. Anything else, including a wrapper around
        // a plain DirectoryObject, is returned as given.
        if (object instanceof DirectoryObjectWrapper) {
            DirectoryObjectWrapper directoryObjectWrapper = (DirectoryObjectWrapper) object;
            Object javaObject = directoryObjectWrapper.getJavaObject();
            if (javaObject != null && javaObject instanceof DirectoryObjectEntity) {
                return (DirectoryObjectEntity) javaObject;
            }

        }
        return object;
    }

    /**
     * Create a Directory Object Wrapper setting the wrapper object as a member of the parent object.
     * @param go
     * @param parent
     * @param name
     * @param directoryObjectEntity
     * @return JSObject
     * @throws JSException
     */
    public static JSObject createDirectoryObject(
            JSGlobalObject go, JSObject parent, String name, DirectoryObjectEntity directoryObjectEntity)
    throws JSException {
        JSObject o = createDirectoryObject(go, directoryObjectEntity);
        // The wrapper is bound on the parent under the given name before it is returned, so
        // scripts can reach it by that name.
        parent.setMember(name, o);
        return o;      
    }
    
    /**
     * Create a Directory Object Wrapper setting the wrapper object as a member of the parent object.
     * @param go
     * @param parent
     * @param name
     * @param directoryObject
     * @return JSObject
     * @throws JSException
     */
    public static JSObject createDirectoryObject(
            JSGlobalObject go, JSObject parent, String name, DirectoryObject directoryObject)
    throws JSException {
        JSObject o = createDirectoryObject(go, directoryObject);
        parent.setMember(name, o);
        return o;
    }

    /**
     * Create a Directory Object Wrapper setting none of the member fields
     * @param go
     * @param directoryObjectEntity
     * @return JSObject
     * @throws JSException
     */
    public static JSObject createDirectoryObject(JSGlobalObject go, DirectoryObjectEntity directoryObjectEntity)
    throws JSException {
        // Calling getDirectoryObject on a null entity throws NullPointerException, so callers must
        // pass a non-null entity here.
        return createDirectoryObject(go, directoryObjectEntity, directoryObjectEntity.getDirectoryObject());
    }


    /**
     * Create a Directory Object Wrapper setting none of the member fields
     * @param go
     * @param directoryObject
     * @return JSObject
     * @throws JSException
     */
    public static JSObject createDirectoryObject(JSGlobalObject go, DirectoryObject directoryObject)
    throws JSException {
        // Passing a null entity selects the DirectoryObject branch of the wrapper builder.
        return createDirectoryObject(go, null, directoryObject);
    }

    /**
     * Create a Directory Object Wrapper setting none of the member fields
     * @param go
     * @param directoryObjectEntity
     * @param directoryObject
     * @return JSObject
     * @throws JSException
     */
    private static JSObject createDirectoryObject(JSGlobalObject go, DirectoryObjectEntity directoryObjectEntity, DirectoryObject directoryObject)
    throws JSException {
        JSObject o = null;
        DirectoryObjectWrapper directoryObjectWrapper = createDirectoryObjectWrapper(directoryObjectEntity, directoryObject);
        if (directoryObjectWrapper != null) {
            o = go.makeObjectWrapper(directoryObjectWrapper);
        }
        return o;
    }
    
    /*
     * Create a Directory Object Wrapper (of type DirectoryObjectEntity) setting none of the member fields
     */
    public static DirectoryObjectWrapper createDirectoryObjectWrapper(DirectoryObjectEntity directoryObjectEntity) {
        // A null entity here leads to a generic DirectoryObjectWrapper around a null directory
        // object, not to an error.
        return createDirectoryObjectWrapper(directoryObjectEntity, null);
    }
    
    /*
     * Create a Directory Object Wrapper (of type DirectoryObject) setting none of the member fields
     */
    public static DirectoryObjectWrapper createDirectoryObjectWrapper(DirectoryObject directoryObject) {
        return createDirectoryObjectWrapper(null, directoryObject);
    }


    /*
     * Create a Directory Object Wrapper (of type DirectoryObjectEntity/DirectoryObject) setting none of the member fields 
     */
    private static DirectoryObjectWrapper createDirectoryObjectWrapper(
            DirectoryObjectEntity directoryObjectEntity, DirectoryObject directoryObject) {

        DirectoryObjectWrapper directoryObjectWrapper = null;
        // Check which of the DirectoryObjectEntity/DirectoryObject is null
        if (directoryObjectEntity == null) {
            // A null directoryObject matches neither instanceof test and falls through to a
            // generic DirectoryObjectWrapper holding null.
            if (directoryObject instanceof Person) {
                // Create a person wrapper
                if (PASSWORD_ACCESS_ENABLED) {
                    directoryObjectWrapper = new ProtectedPersonWrapper((Person) directoryObject);
                } else {
                    directoryObjectWrapper = new PersonWrapper(directoryObject);
                }
            } else if (directoryObject instanceof Account) {
                // Create an account wrapper
                if (PASSWORD_ACCESS_ENABLED) {
                    directoryObjectWrapper = new ProtectedAccountWrapper(directoryObject);
                } else {
                    directoryObjectWrapper = new AccountWrapper(directoryObject);
                }
            } else {
                directoryObjectWrapper = new DirectoryObjectWrapper(directoryObject);
            }
        } else {
            if (directoryObjectEntity instanceof PersonEntity) {
                // Create a person wrapper
                if (PASSWORD_ACCESS_ENABLED) {
                    // The protected person wrapper takes the typed PersonEntity, while the plain
                    // PersonWrapper takes the general entity.
                    directoryObjectWrapper = new ProtectedPersonWrapper((PersonEntity) directoryObjectEntity);
                } else {
                    directoryObjectWrapper = new PersonWrapper(directoryObjectEntity);
                }
            } else if (directoryObjectEntity instanceof AccountEntity) {
                // Create an account wrapper
                if (PASSWORD_ACCESS_ENABLED) {
                    directoryObjectWrapper = new ProtectedAccountWrapper(directoryObjectEntity);
                } else {
                    directoryObjectWrapper = new AccountWrapper(directoryObjectEntity);
                }
            } else {
                directoryObjectWrapper = new DirectoryObjectWrapper(directoryObjectEntity);
            }
        }
        return directoryObjectWrapper;
    }


}
