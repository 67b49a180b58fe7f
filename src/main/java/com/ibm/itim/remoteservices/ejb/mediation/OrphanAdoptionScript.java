package com.ibm.itim.remoteservices.ejb.mediation;

import FESI.Data.ESObject;
import FESI.Data.ESWrapper;
import FESI.Data.JSWrapper;
import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicySearch;
import com.ibm.itim.fesiextensions.FESIScriptEvaluator;
import com.ibm.itim.fesiextensions.wrapper.DirectoryObjectWrapper;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.script.ScriptEvaluatorInterface;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Map;

/** 
 * This class handles evaluation of Adoption Polices script.
 * The policy is linked to a certain service instance, service profile or defined as global default.  
 */
public class OrphanAdoptionScript {
    //the exception keys
    private static final String EXCPT_ORPHAN_SCRIPT_RESULT_TYPE =
        "com.ibm.itim.remoteservices.ejb.mediation.OrphanAdoptionScript.ORPHAN_SCRIPT_RESULT_TYPE";
    private static final String EXCPT_ORPHAN_SCRIPT_EVAL =
        "com.ibm.itim.remoteservices.ejb.mediation.OrphanAdoptionScript.ORPHAN_SCRIPT_EVAL";
    private static final String EXCPT_ORPHAN_SCRIPT_INIT =
        "com.ibm.itim.remoteservices.ejb.mediation.OrphanAdoptionScript.EXTENSION_INITIALIZATION_ERROR";

    private static final String FESIEXTENSIONS_PROPERTIES = "fesiextensions.properties";
    private static final String FESI_EXTENSION_PREFIX = "fesi.extension.OrphanAdoption";

    /** system trace logger */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(OrphanAdoptionScript.class);
    private static final String CLASS_NAME = OrphanAdoptionScript.class.getName();

    private DistinguishedName tenantDN = null;
    private DistinguishedName orgDN = null;
    private ServiceEntity serviceEntity = null;
    private Service service = null;
    private String serviceProfileName = null;
    private String scriptStr = null;

    /**
    *  Constructor.
    * 
    * @param tenantDN - the tenant DN
    * @param orgDN - the organization DN
    * @param service - a ServiceEntity
    * @throws RemoteServicesException
    */
    public OrphanAdoptionScript(DistinguishedName tenantDN, DistinguishedName orgDN,
            ServiceEntity service) throws RemoteServicesException {

        this.tenantDN = tenantDN;
        this.orgDN = orgDN;
        this.serviceEntity = service;
        // The service must be non-null and wrap a Service, or construction fails on the cast or
        // the dereference.
        this.service = (Service) serviceEntity.getDirectoryObject();
        this.serviceProfileName = this.service.getServiceProfileName();        
        // The script is looked up once here and reused by every evaluateScript call. A policy
        // changed later is not seen by this instance.
        this.scriptStr = lookupOrphanAdoptionScript();
    }
    

    /** 
     * Does a script exist to further consider whether to adopt an orphan
     */
    public boolean isScript() {
        return scriptStr != null; 
    }


    /**
     * Search for a script in an Adoption Policy.  
     * Search first for one defined on the service, then if not found,
     * search for one defined for the service profile,
     * and if not found, finally search for a default in the organization container  
     * @return String script or null if none found
     * @throws RemoteServicesException
     */
    private String lookupOrphanAdoptionScript() throws RemoteServicesException {

        String script = null;

        try {

            AdoptionPolicySearch aps = new AdoptionPolicySearch();

            //search for a service instance-level script
            CompoundDN serviceBase = new CompoundDN(tenantDN);
            serviceBase.append(orgDN);
            serviceBase.append(serviceEntity.getParentDN()); //Service Container
            // Precedence is service instance, then service profile, then the organization default.
            // A level counts as found only if its rule is non-blank.
            AdoptionPolicyEntity ape = aps.lookupByService(serviceBase, service.getDistinguishedName());

            if (isScriptNullOrEmpty(ape)) {

                // The profile and default searches use tenant plus organization as base, without
                // the service container used for the instance search.
                CompoundDN serviceProfileBase = new CompoundDN(tenantDN);
                serviceProfileBase.append(orgDN);
                ape = aps.lookupByServiceProfile(serviceProfileBase,
                        serviceEntity.getProfile().getName());
                if (isScriptNullOrEmpty(ape)) {

                    ape = aps.lookupDefault(serviceProfileBase);
                    if (isScriptNullOrEmpty(ape)) {
                        traceLogger.text(Level.DEBUG_MIN, this, "lookupOrphanAdoptionScript",
                                "global Orphan Adoption Script not found or blank; tenantDN=" +
                                tenantDN + ", orgDN=" + orgDN);
                    } else {
                        traceLogger.text(Level.DEBUG_MIN, this, "lookupOrphanAdoptionScript",
                                "using global Orphan Adoption Script");
                    }
                } else {
                    traceLogger.text(Level.DEBUG_MIN, this, "lookupOrphanAdoptionScript",
                            "using Orphan Adoption Script for service profile");
                }
            } else {
                traceLogger.text(Level.DEBUG_MIN, this, "lookupOrphanAdoptionScript",
                    "using Orphan Adoption Script for service instance");
            }

            //If found, get the script
            if (! isScriptNullOrEmpty(ape) ) {
                // This reaches here only when isScriptNullOrEmpty is false, so the policy and its
                // rule are non-null.
                script = ((AdoptionPolicy) ape.getDirectoryObject()).getRule();
            }

            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(Level.DEBUG_MAX, this, "lookupOrphanAdoptionScript",
                        "Orphan Adoption Script: " + script);
            }

        } catch (ObjectNotFoundException onfe) {
            traceLogger.text(Level.DEBUG_MIN, this, "lookupOrphanAdoptionScript", 
                    "No adoption script found");
        } catch(ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, this, "lookupOrphanAdoptionScript", mce);
            throw new RemoteServicesException(mce);
        } catch(ModelIntegrityException mie) {
            traceLogger.exception(Level.DEBUG_MIN, this, "lookupOrphanAdoptionScript", mie);
            throw new RemoteServicesException(mie);
        }

        return script;

    }
    
    /**
     * Return true if scripts is null or empty or white space
     * @param ape
     * @return true if no script exists
     */
    private boolean isScriptNullOrEmpty(AdoptionPolicyEntity ape) {
        
        String script = null;
        if ( ape != null ) {
            script = ((AdoptionPolicy) ape.getDirectoryObject()).getRule();
        }
        // A whitespace-only rule such as "   " counts as no script, so it never overrides a
        // lower-precedence policy.
        return script == null || script.trim().length() == 0; 
    }
    

    /**
     * Evaluate the Orphan Adoption Policy script and then
     * Return Person Directory Object or null
     * The expected script syntax is:
     * list(<target manager>)
     *      <target manager> must be kindof(Person) directory object
     * If this syntax changes, then evaluateScript function must change as well
     * 
     */
    public Object evaluateScript(Map entryAttrs) throws RemoteServicesException {

        // With no script nothing is evaluated and no adoption is made; this is not an error.
        if ( scriptStr == null ) {
            traceLogger.text(Level.DEBUG_MID, this, "evaluateScript", "No adoption script found");
            return null;
        }


        long startTime = System.currentTimeMillis();
        ScriptEvaluatorInterface evaluator = null;
        JSGlobalObject go = null;
        boolean bInitialized = false;

        try {

            // get a FESIScriptEvaluator
            evaluator = new FESIScriptEvaluator(FESIEXTENSIONS_PROPERTIES, FESI_EXTENSION_PREFIX);
            //
            // all of these variables can be used in the script statement
            //
            
            final String ROOT_DN = "rootDN";
            final String LOGICAL_CONTEXT = "logicalContext";
            final String SVC_PROFILE_CONTEXT = "svcProfileContext";
            final String SVC_INSTANCE = "service";
            final String ENTRY_ATTRS = "subject";
            
            // These five names are the variables the adoption script can refer to; renaming one
            // breaks existing scripts.
            evaluator.setContextItem(ROOT_DN, tenantDN); 
            evaluator.setContextItem(LOGICAL_CONTEXT, serviceEntity.getOrganization());
            evaluator.setContextItem(SVC_PROFILE_CONTEXT, serviceProfileName);
            evaluator.createScriptObject(SVC_INSTANCE, serviceEntity);
            evaluator.createScriptObject(ENTRY_ATTRS, entryAttrs);

            // The cast holds because the evaluator was just built as a FESIScriptEvaluator; the
            // global object is kept for unwrapping results.
            go = ((FESIScriptEvaluator) evaluator).getGlobalObject();
            bInitialized = true;
         } catch (ModelException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "evaluateScript",e,
                    "Failed to get Organization");
            throw new RemoteServicesException( EXCPT_ORPHAN_SCRIPT_INIT,
                                               new String[] {e.getMessage()}, e);
        } catch (ScriptEvaluatorException e) {
            traceLogger.text(Level.DEBUG_MIN, this, "evaluateScript",
                    "initialize script evaluator failed: " + e.getMessage());
            throw new RemoteServicesException( EXCPT_ORPHAN_SCRIPT_INIT,
                                               new String[] {e.getMessage()}, e);
        } finally {
            // Timing is logged here only on a failed setup; after a successful setup the second
            // finally logs the total time.
            if (!bInitialized) {
                traceLogger.text(Level.DEBUG_MAX, this, "evaluateScript",
                        "failed script elapsed time (ms) = " + (System.currentTimeMillis() - startTime));
            }
        }

        //
        // Evaluate the Adoption script and get the result
        //
        try {
            
            Object[] rs = null;
            Object scriptResult = evaluator.evaluate(scriptStr, true);
           
            Object result = null;
            // A null script result yields null, meaning no adoption, not an exception.
            if (scriptResult == null) {
                //Log a message here and return null
                traceLogger.text(Level.DEBUG_MIN, this, "evaluateScript",
                        "script returned null");
                
            } else {
                // The script has evaluated to something and we need to analyze it
                if (scriptResult instanceof JSObject) {
                    // We expect this to be a list() and therefore this will have generated
                    // an array.  But, if the first element is a DirectoryObject then
                    // we only received one element and the list build didn't happen
                    rs = new Object[1];
                    rs[0] = scriptResult;
                    scriptResult = rs;
                }
                
                if (scriptResult instanceof Object[] ) {
                    //This is a list()
                    rs = (Object[])scriptResult;
                    //validate result; JS lists can be empty (length = 0) or contain
                    //more than one element (length >1)but are not supported by Orphan adoption function. 
                    if (rs.length == 0) {
                        traceLogger.text(Level.DEBUG_MID, this, "evaluateScript",
                                        "script returned empty list");
                    } else if (rs.length > 1) {
                        traceLogger.text(Level.DEBUG_MID, this, "evaluateScript",
                                "script returned multiple results (" + rs.length + ")");
                    } else {
                        //the first element is the one we want
                        //and make sure it's kindof(Person)
                        result = checkForJSDirectoryObject(rs[0],go);
                        if (! (result instanceof Person)) {
                            traceLogger.text(Level.DEBUG_MIN, this, "evaluateScript",
                                "script returned incorrect result object type = []" + result.getClass().getName());
                            throw new RemoteServicesException(EXCPT_ORPHAN_SCRIPT_RESULT_TYPE,
                                    new String[] {result.getClass().getName()}, null);
                        }
                    }
                } else {
                    // It's not a list(); check to see if it's a Person DirectoryObject
                    if (scriptResult instanceof Person) {
                    	result = scriptResult; //might be directory object
                    } else {
                        traceLogger.text(Level.DEBUG_MIN, this, "evaluateScript",
                                "script returned incorrect object type: " +
                                        scriptResult.getClass().getName());
                        throw new RemoteServicesException(EXCPT_ORPHAN_SCRIPT_RESULT_TYPE,
                                new String[] {scriptResult.getClass().getName()}, null);
                    }
                }
            }
            return result;

            
        } catch (ScriptEvaluatorException e) {
            // Evaluator failures and JS failures are reported under the same evaluation error key.
            throw new RemoteServicesException(EXCPT_ORPHAN_SCRIPT_EVAL, new String[] {e.getMessage()}, e );
        } catch (JSException e) {
            throw new RemoteServicesException(EXCPT_ORPHAN_SCRIPT_EVAL, new String[] {e.getMessage()}, e );
        } finally  {
            traceLogger.text(Level.DEBUG_MAX, this, "evaluateScript", 
                    "script elapsed time (ms) = " + (System.currentTimeMillis() - startTime));
        }
        
    }
    
/**
 * 
 * Get a JSDirectoryObject Wrapper and unwrap it to get underlying DirectoryObject
 * SCRIPT SYNTAX CAUTION:
 *  Scripts evaluating to a single JS object (as opposed to a String) return a wrapped object.
 *  Scripts returning a list() of object(s) return an array of wrapped objects.
 * 
 */
Object checkForJSDirectoryObject(Object object,JSGlobalObject global) throws JSException {

      // The JS wrapper is removed first, so the following check sees the DirectoryObjectWrapper
      // inside it.
      if(object instanceof JSWrapper) object = getWrappedObject((JSObject)object);

      if(object instanceof DirectoryObjectWrapper) {
         DirectoryObjectWrapper directoryObjectWrapper = (DirectoryObjectWrapper)object;
         // If the underlying object is a DirectoryObjectEntity, then just return it.
         Object javaObject = directoryObjectWrapper.getJavaObject();
         // Every branch returns the unwrapped Java object; the subclass checks only decide whether
         // to log. The caller does the Person check.
         if (javaObject instanceof DirectoryObjectEntity) {
        	 return javaObject;
         } else if (javaObject instanceof DirectoryObject) {
        	 return javaObject;
         } else {
        	 traceLogger.text(Level.DEBUG_MIN, this, "checkForJSDirectoryObject",
                     "Unexpected Directory Object sub-class: " + javaObject.getClass().getName());
        	 return javaObject;
        }
      } else { //not a directory object
    	  traceLogger.text(Level.DEBUG_MIN, this, "checkForJSDirectoryObject",
                  "Unexpected object class: " + object.getClass().getName());
             return object;
      }
}

/**
 *
 * Return the Java object embedded in a JSWrapper
 * 
 * Return the java object this argument wrapped; fail if there are
 * problems
 *
 * @param object Object to unwrap.
 * @return the Java object wrapped by the underlying ESWrapper.
 */
public Object getWrappedObject(JSObject object) throws JSException {
    // A null argument fails with NullPointerException instead of the JSException used for a wrong
    // kind of object.
    if (object == null) {
        throw new NullPointerException("getWrappedObject(null)");
    }
    if (object instanceof JSWrapper) {
        JSWrapper jswrapper = (JSWrapper) object;
        ESObject esobject = jswrapper.getESObject();
        // Only an ESWrapper carries a Java object; any other ES object falls through to the
        // exception below.
        if (esobject != null && esobject instanceof ESWrapper) {
            ESWrapper eswrapper = (ESWrapper) esobject;
            return eswrapper.getJavaObject();
        }
    }
    throw new JSException("getWrappedObject call on an object not created by makeWrappedObject");
}
}
