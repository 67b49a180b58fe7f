/*
 * Forwards unsolicited add, delete, modify, restore, suspend and lookup requests for a service,
 * and schema queries, to an EventManager bean. Each public method other than findService builds a
 * PrivilegedExceptionAction and passes it to doAsSystem of the SystemLoginContext returned by
 * SystemLoginContextLookup. Inside the action it obtains the EventManagerHome through EJBFactory,
 * creates an EventManager, makes one call, and removes the bean in a finally block. Restore and
 * suspend reuse the modify path with a prebuilt change that replaces eraccountstatus. The process
 * methods turn failures into an unsuccessful RequestStatus, while lookup and the schema methods
 * report them as exceptions. The Subject given at construction is read only by findService; the
 * other shared state is the lazily cached home interface class.
 */
package com.ibm.itim.remoteservices.provider.itim;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.ejb.mediation.EventManager;
import com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.UnsolicitedEventProcessor;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;

/**
 * This is the provider implementation of the UnsolicitedEventProcessor interface which encapsulates access to the Tivoli Identity Manager
 * event mediation objects.
 */
public class TimUnsolicitedEventProcessor implements UnsolicitedEventProcessor {
    /**
     * All instances share this one static logger. Every trace call in the class passes CLASS_NAME
     * and its own method name along with the message.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(TimUnsolicitedEventProcessor.class);

    /**
     * Set once by the constructor and read only by findService, through getPrincipal. The request
     * and schema methods never consult it and do their work inside doAsSystem instead.
     */
    private Subject subject;
    
    /**
     * Passed as the source class argument to every trace call in this class.
     */
    private static final String CLASS_NAME = TimUnsolicitedEventProcessor.class.getName();
    /**
     * Becomes the message of the RemoteServicesException that getPrincipal throws when the subject
     * holds no principals.
     */
    private static final String NO_PRINCIPAL = "com.ibm.itim.remoteservices.provider.itim.TimUnsolicitedEventProcessor" + ".NO_PRINCIPAL";
    
    // EJB home interface class, resolved on first use
    static Class eventManagerHomeClass;




    /**
     * Package-private, so instances are created only from this package. A null subject is stored
     * without a check. It fails only later, with a NullPointerException, when findService reaches
     * getPrincipal.
     */
    TimUnsolicitedEventProcessor(Subject subject) {
        
        this.subject = subject;
    }
    
    /**
     * The filter is written only to the trace. The returned service comes from the first principal
     * of the stored subject, not from a search that uses the filter. An empty principal set makes
     * this throw RemoteServicesException.
     */
    public Service findService(String filter) throws RemoteServicesException {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findService", "Filter: " + filter);
        ServicePrincipal servicePrincipal = getPrincipal(subject);
        // Whatever getService returns, including null, reaches the caller without a check.
        return servicePrincipal.getService();
    }
    
    /**
     * Looks up the entry with the given DN through a new EventManager, inside doAsSystem. A
     * missing entry reaches the caller as ObjectNotFoundException, unwrapped if necessary. Runtime
     * exceptions pass through unchanged. Other checked failures are wrapped in
     * RemoteServicesException with the original kept as cause.
     */
    public DirectoryObject lookup(final Service service, final String entryDN) throws
        RemoteServicesException, ObjectNotFoundException{
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "lookup", "filter: " + entryDN);
        try {
            // The login context is fetched on every call rather than kept in a field. Every
            // request and schema method below repeats this step.
            final SystemLoginContext systemLoginContext = 
                SystemLoginContextLookup.getSystemLoginContext();
            
            // doAsSystem can end with PrivilegedActionException. The catch below inspects it to
            // tell a missing entry apart from other failures.
            final DirectoryObject entry = (DirectoryObject) systemLoginContext.doAsSystem(new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    // On the first call from any instance, loadClass loads the home interface
                    // class and the result is cached in the static field. Later calls reuse the
                    // cached class. The object returned by EJBFactory.getHome is cast to
                    // EventManagerHome, so any other type fails with ClassCastException.
                    EventManagerHome eventManagerHome = (EventManagerHome) EJBFactory.getHome(
                        "wf_ejb.enroleejb.EventManagerHome", eventManagerHomeClass == null ? eventManagerHomeClass = loadClass("com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome") : eventManagerHomeClass);
                                        
                    // Each call works with its own EventManager instance, which the finally block
                    // below removes again.
                    EventManager eventManager = eventManagerHome.create();
                    try {
                        return eventManager.lookup(service, entryDN);
                    }
                    finally {
                        // The finally block runs whether lookup returns or throws, so the bean is
                        // removed in both cases. Any Throwable from remove is swallowed so that it
                        // cannot replace the lookup result or an exception already propagating.
                        if (eventManager != null) {
                            try {
                                eventManager.remove();
                            }
                            catch (Throwable t) {
                                // ignored.
                            }
                        }
                    }
                }
            });
            
            return entry;
        } catch(ObjectNotFoundException e) {
            // Traced as plain text at DEBUG_MID, without the stack trace that the other branches
            // record at DEBUG_MIN, and then rethrown unchanged.
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "lookup", "filter: " + entryDN + ": " + e.getMessage());
            throw e;
        } catch(RemoteServicesException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "lookup", e, e.getMessage());
            throw e;
        } catch(PrivilegedActionException e) {
            // PrivilegedActionException carries the action's checked exception as its cause. An
            // ObjectNotFoundException cause is unwrapped and rethrown, so callers get the same
            // type as for a direct not-found. Any other cause is converted to
            // RemoteServicesException below.
            if (e.getException() instanceof ObjectNotFoundException) {
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "lookup", "filter: " + entryDN + ": " + e.getException().getMessage());
                throw (ObjectNotFoundException) e.getException();
            }
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "lookup", e, e.getMessage());
            // The whole PrivilegedActionException is kept as the cause, so the original exception
            // is one level further down the cause chain.
            throw new RemoteServicesException(e.getMessage(), e);
        } catch(RuntimeException e) {
            // This clause comes before the generic Exception clause, so runtime exceptions are
            // traced and rethrown as they are instead of being wrapped.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "lookup", e, e.getMessage());
            throw e;
        } catch(Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "lookup", e, e.getMessage());
            // Any remaining checked exception is wrapped, keeping both its message and the
            // exception itself as cause.
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }
    
    /**
     * Processes an add request through the event manager and returns a {@link RequestStatus}.
     */
    public RequestStatus processAddRequest(final Service service, final String entryDN,
        final Collection objectClassNames, final AttributeValues attributeValues) {
        // This method and the other process methods never pass an Exception to the caller. Every
        // caught exception becomes a RequestStatus with UNSUCCESSFUL and the exception's message,
        // which may be null. Errors are not Exceptions, so no catch clause here handles them.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processAddRequest", "service: " + service + ", entryDN: " + entryDN);
        try {
            final SystemLoginContext systemLoginContext = 
                SystemLoginContextLookup.getSystemLoginContext();
            
            final RequestStatus status = (RequestStatus) systemLoginContext.doAsSystem(new PrivilegedExceptionAction() {
                public Object run() throws Exception {                    
                    EventManagerHome eventManagerHome = (EventManagerHome) EJBFactory.getHome(
                        "wf_ejb.enroleejb.EventManagerHome", eventManagerHomeClass == null ? eventManagerHomeClass = loadClass("com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome") : eventManagerHomeClass);
                    
                    // Whatever processAddMessage returns, including null, is the status the caller
                    // receives; no default status is substituted.
                    RequestStatus returnStatus = null;
                    
                    EventManager eventManager = eventManagerHome.create();
                    try {
                        // objectClassNames and attributeValues are passed on as given. This class
                        // makes no null or empty checks on them.
                        returnStatus = eventManager.processAddMessage(service, entryDN,
                            objectClassNames, attributeValues);
                    }
                    finally {
                        // Same cleanup as in lookup: the bean is removed whether or not the add
                        // succeeded, and a failing remove never changes the returned status.
                        if (eventManager != null) {
                            try {
                                eventManager.remove();
                            }
                            catch (Throwable t) {
                                // ignored.
                            }
                        }
                    }
                    
                    return returnStatus;
                }
            });
            
            return status;
        } catch(PrivilegedActionException e) {
            // The status carries the message of the PrivilegedActionException wrapper itself, not
            // that of its wrapped cause.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processAddRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(RemoteServicesException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processAddRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processAddRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processAddRequest", e, e.getMessage());
            // All four clauses trace at DEBUG_MIN and build the same UNSUCCESSFUL status. Callers
            // can tell the kind of failure apart only by the message text.
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        }
    }
    
    /**
     * Processes a delete request through the event manager and returns a {@link RequestStatus}.
     */
    public RequestStatus processDeleteRequest(final Service service, final String entryDN) {
        // Follows the same flow as processAddRequest, but only the service and DN reach the event
        // manager.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processDeleteRequest", "service: " + service + ", entryDN: " + entryDN);
        
        try {
            final SystemLoginContext systemLoginContext = 
                SystemLoginContextLookup.getSystemLoginContext();
            final RequestStatus status = (RequestStatus) systemLoginContext.doAsSystem(new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    EventManagerHome eventManagerHome = (EventManagerHome) EJBFactory.getHome(
                        "wf_ejb.enroleejb.EventManagerHome", eventManagerHomeClass == null ? eventManagerHomeClass = loadClass("com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome") : eventManagerHomeClass);
                    
                    RequestStatus returnStatus = null;
                    
                    EventManager eventManager = eventManagerHome.create();
                    try {
                        // Both the success status and the failure status come back to the caller
                        // in the same shape as for an add.
                        returnStatus = eventManager.processDeleteMessage(service, entryDN);
                    }
                    finally {
                        if (eventManager != null) {
                            try {
                                eventManager.remove();
                            }
                            catch (Throwable t) {
                                // ignored.
                            }
                        }
                    }
                    
                    return returnStatus;
                }
            });
            
            return status;
        } catch(PrivilegedActionException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest", e, e.getMessage());
            // As in processAddRequest, every caught exception becomes an UNSUCCESSFUL status
            // instead of propagating.
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(RemoteServicesException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        }
    }
    
    /**
     * Processes a modify request through the event manager and returns a {@link RequestStatus}.
     * The {@link AttributeChanges} describe which attributes to add, modify, or delete on the entry.
     */
    public RequestStatus processModifyRequest(final Service service, final String entryDN,
        final AttributeChanges changes) {
        
        // The string form of changes is built for this trace text even when DEBUG_MAX tracing is
        // off, because the arguments are concatenated before the call.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processModifyRequest", "service: " + service + ", entryDN: " + entryDN + " : " + changes);
    
        try {
            final SystemLoginContext systemLoginContext = 
                SystemLoginContextLookup.getSystemLoginContext();
            final RequestStatus status = (RequestStatus) systemLoginContext.doAsSystem(new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    EventManagerHome eventManagerHome = (EventManagerHome) EJBFactory.getHome(
                        "wf_ejb.enroleejb.EventManagerHome", eventManagerHomeClass == null ? eventManagerHomeClass = loadClass("com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome") : eventManagerHomeClass);
                    
                    RequestStatus returnStatus = null;
                    
                    EventManager eventManager = eventManagerHome.create();
                    try {
                        // changes is passed as received. processRestoreRequest and
                        // processSuspendRequest reach this same processModifyMessage call with a
                        // change they build themselves.
                        returnStatus = eventManager.processModifyMessage(service, entryDN, changes);
                    }
                    finally {
                        if (eventManager != null) {
                            try {
                                eventManager.remove();
                            }
                            catch (Throwable t) {
                                // ignored.
                            }
                        }
                    }
                    
                    return returnStatus;
                }
            });
            
            return status;
        } catch(PrivilegedActionException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processModifyRequest", e, e.getMessage());
            // The failure handling is identical to the add and delete methods.
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(RemoteServicesException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processModifyRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processModifyRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processModifyRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        }
    }
    
    /**
     * Processes a restore request through the event manager and returns a {@link RequestStatus}.
     */
    public RequestStatus processRestoreRequest(final Service service, final String entryDN) {
        // Restore is expressed as a modify. It builds an AttributeChanges with one operation,
        // REPLACE_ACTION, whose change data is the single value eraccountstatus = 0.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processRestoreRequest", "service: " + service + ", entryDN: " + entryDN);
        
        // create an AttributeChanges wrapper which is what we use in the modify API
        final AttributeChanges changes = new AttributeChanges();
        // The value 0 here, versus 1 in processSuspendRequest, is the only difference between the
        // two methods.
        final AttributeValue attribute = new AttributeValue("eraccountstatus", 0);
        final Collection changeData = new ArrayList();
        changeData.add(attribute);
        final AttributeChangeOperation op = new AttributeChangeOperation();
        op.setChangeData(changeData);
        op.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);
        // The change is built before the try block. Any exception thrown while building it
        // therefore reaches the caller directly instead of becoming an UNSUCCESSFUL status. It is
        // final so the anonymous action can capture it.
        changes.add(op);
        
        try {
            final SystemLoginContext systemLoginContext = 
                SystemLoginContextLookup.getSystemLoginContext();
            final RequestStatus status = (RequestStatus) systemLoginContext.doAsSystem(new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    EventManagerHome eventManagerHome = (EventManagerHome) EJBFactory.getHome(
                        "wf_ejb.enroleejb.EventManagerHome", eventManagerHomeClass == null ? eventManagerHomeClass = loadClass("com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome") : eventManagerHomeClass);
                    
                    RequestStatus returnStatus = null;
                    
                    EventManager eventManager = eventManagerHome.create();
                    try {
                        // Sent through the same modify message as processModifyRequest. No
                        // separate event manager operation is used for restore here.
                        returnStatus = eventManager.processModifyMessage(service, entryDN, changes);
                    }
                    finally {
                        if (eventManager != null) {
                            try {
                                eventManager.remove();
                            }
                            catch (Throwable t) {
                                // ignored.
                            }
                        }
                    }
                    
                    return returnStatus;
                }
            });
            
            return status;
        } catch(PrivilegedActionException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processRestoreRequest", e, e.getMessage());
            // The failure handling matches the other process methods.
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(RemoteServicesException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processRestoreRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processRestoreRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processRestoreRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        }
    }
    
    /**
     * Processes a suspend request through the event manager and returns a {@link RequestStatus}.
     */
    public RequestStatus processSuspendRequest(final Service service, final String entryDN) {
        // Suspend is a modify whose single REPLACE_ACTION operation sets eraccountstatus to 1.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processSuspendRequest", "service: " + service + ", entryDN: " + entryDN);
        
        // create an AttributeChanges wrapper which is what we use in the modify API
        final AttributeChanges changes = new AttributeChanges();
        final AttributeValue attribute = new AttributeValue("eraccountstatus", 1);
        final Collection changeData = new ArrayList();
        changeData.add(attribute);
        final AttributeChangeOperation op = new AttributeChangeOperation();
        op.setChangeData(changeData);
        op.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);
        // As in processRestoreRequest, an exception while building the change escapes before the
        // try block.
        changes.add(op);
        
        try {
            final SystemLoginContext systemLoginContext = 
                SystemLoginContextLookup.getSystemLoginContext();
            final RequestStatus status = (RequestStatus) systemLoginContext.doAsSystem(new PrivilegedExceptionAction() {
                public Object run() throws Exception {                    
                    EventManagerHome eventManagerHome = (EventManagerHome) EJBFactory.getHome(
                        "wf_ejb.enroleejb.EventManagerHome", eventManagerHomeClass == null ? eventManagerHomeClass = loadClass("com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome") : eventManagerHomeClass);
                    
                    RequestStatus returnStatus = null;
                    
                    EventManager eventManager = eventManagerHome.create();
                    try {
                        // The same processModifyMessage path as restore and modify, differing only
                        // in the prebuilt value.
                        returnStatus = eventManager.processModifyMessage(service, entryDN, changes);
                    }
                    finally {
                        if (eventManager != null) {
                            try {
                                eventManager.remove();
                            }
                            catch (Throwable t) {
                                // ignored.
                            }
                        }
                    }
                    
                    return returnStatus;
                }
            });
            
            return status;
        } catch(PrivilegedActionException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processSuspendRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(RemoteServicesException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processSuspendRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processSuspendRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch(Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processSuspendRequest", e, e.getMessage());
            return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        }
    }
    
    /**
     * Gets the schema of the requested object classes.
     * 
     * @param classNames
     *            the names of the object classes for which the schema is returned.
     * @return the class schema returned by the event manager
     * @throws RemoteServicesException
     *             if the lookup fails
     */
    public Collection getClassSchema(final Collection classNames) throws RemoteServicesException {
        // Only "Entry" is traced here. getAttributeSchema, by contrast, logs the requested names.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getClassSchema", "Entry");
        try {
            final SystemLoginContext systemLoginContext = 
                SystemLoginContextLookup.getSystemLoginContext();
            final Collection result = (Collection) systemLoginContext.doAsSystem(new PrivilegedExceptionAction() {
                // This action declares its checked exceptions narrowly, where the request actions
                // declare Exception. The method-level catches still convert every outcome.
                public Object run() throws NamingException, CreateException, RemoteException,
                    com.ibm.itim.remoteservices.exception.RemoteServicesException {
                    EventManagerHome eventManagerHome = (EventManagerHome) EJBFactory.getHome(
                        "wf_ejb.enroleejb.EventManagerHome", eventManagerHomeClass == null ? eventManagerHomeClass = loadClass("com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome") : eventManagerHomeClass);
                    EventManager eventManager = eventManagerHome.create();
                    Collection classSchema;
                    try {
                        // classNames goes to the event manager as received, and its result is
                        // returned without being copied or checked.
                        classSchema = eventManager.getClassSchema(classNames);
                    }
                    finally {
                        if (eventManager != null) {
                            try {
                                eventManager.remove();
                            }
                            catch (Throwable t) {
                                // ignored.
                            }
                        }
                    }
                    return classSchema;
                }
            });
            return result;
        } catch(PrivilegedActionException e) {
            // The PrivilegedActionException itself becomes the cause, so the underlying failure
            // sits one level deeper in the chain.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getClassSchema", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch(NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getClassSchema", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch(CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getClassSchema", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch(RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getClassSchema", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch(Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getClassSchema", e, e.getMessage());
            // Runtime exceptions also land in this clause, so here every failure becomes
            // RemoteServicesException. lookup, by contrast, rethrows runtime exceptions unchanged.
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }
    
   /**
    * Gets the schema of the requested attributes.
    * 
    * @param attributeNames the names of the attributes for which the schema is returned.
    * @return the attribute schema returned by the event manager
    * @throws RemoteServicesException if the lookup fails
    */
    public Collection getAttributeSchema(final Collection attributeNames) throws com.ibm.itim.remoteservices.exception.RemoteServicesException {
        // The isLoggable check avoids turning the collection into a string when DEBUG_MAX tracing
        // is off.
        if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getAttributeSchema", "Attr Names: " + attributeNames);
        }
        try {
            final SystemLoginContext systemLoginContext = 
                SystemLoginContextLookup.getSystemLoginContext();
            final Collection result = (Collection) systemLoginContext.doAsSystem(new PrivilegedExceptionAction() {
                public Object run() throws NamingException, CreateException, RemoteException,
                    com.ibm.itim.remoteservices.exception.RemoteServicesException {
                    EventManagerHome eventManagerHome = (EventManagerHome) EJBFactory.getHome(
                        "wf_ejb.enroleejb.EventManagerHome", eventManagerHomeClass == null ? eventManagerHomeClass = loadClass("com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome") : eventManagerHomeClass);
                    EventManager eventManager = eventManagerHome.create();
                    Collection attributeSchema;
                    try {
                        // attributeNames is passed as received, and the event manager's collection
                        // is returned as is.
                        attributeSchema = eventManager.getAttributeSchema(attributeNames);
                    }
                    finally {
                        if (eventManager != null) {
                            try {
                                eventManager.remove();
                            }
                            catch (Throwable t) {
                                // ignored.
                            }
                        }
                    }
                    return attributeSchema;
                }
            });
            return result;
        } catch(PrivilegedActionException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAttributeSchema", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch(NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAttributeSchema", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch(CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAttributeSchema", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch(RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAttributeSchema", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch(Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAttributeSchema", e, e.getMessage());
            // As in getClassSchema, runtime exceptions are wrapped here too, not rethrown
            // unchanged.
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }
    
    /**
     * Returns the first principal produced by the iterator of the subject's principal set. With
     * several principals, which one is chosen follows that set's iteration order. A principal that
     * is not a ServicePrincipal causes ClassCastException. An empty set is traced and reported as
     * RemoteServicesException.
     */
    private ServicePrincipal getPrincipal(Subject subject) throws RemoteServicesException {
        // The set is read on each call, so principals added to the subject after construction
        // affect later calls.
        Set principals = subject.getPrincipals();
        final Iterator it = principals.iterator();
        if(it.hasNext()) {
            return (ServicePrincipal) it.next();
        } else {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getPrincipal", "No Principal is logged in");
            throw new RemoteServicesException(NO_PRINCIPAL);
        }
    }

    /* resolves a class by name, failing with NoClassDefFoundError if it is missing */
    static Class loadClass(String className) {
        try {
            // Class.forName with one argument resolves the name through the class loader that
            // loaded this class.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked. Converting it to NoClassDefFoundError lets
            // loadClass be called inside the ternary expressions of the actions. As an Error it
            // bypasses every catch (Exception) clause in this class. Only the message is kept, not
            // the original exception as cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
