package com.ibm.itim.apps.identity;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.dataservices.model.domain.Person;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * A SelfRegistration object that is used to create new person entities in
 * the enRole directory.
 */
public class SelfRegistrationManager {
  
    /**
     * The internal representation of the platform which this SelfRegistrationManager
     * belongs to.
     */
    private PlatformContextImpl platform;

    /**
     * Initializes a SelfRegistrationManager interface.
     * @param platform The platform that provides local access to 
     * other identity service interfaces.
     */
    public SelfRegistrationManager(PlatformContext platform) 
    {
        // Set the platform...
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
    }
    
    /**
     * Creates a person in the ITIM directory.
     *
     * @param subject The person to be created.
     * @throws RemoteException If networking problems were encountered.
     * @throws SchemaViolationException If information in person does not comply with the system data definitions.
     * @throws ApplicationException If a general error occurs during the processing of the request.
     */
    public void createPerson(Person subject)
            throws RemoteException, SchemaViolationException, ApplicationException {
        // Delegates with a null tenant.
        createPerson(subject, null);
    }
    
    /**
     * Creates a person in the ITIM directory.
     *
     * @param subject The person to be created.
     * @param tenantID The ID of tenant where the person will be created.
     * @throws RemoteException If networking problems were encountered.
     * @throws SchemaViolationException If information in person does not comply with the system data definitions.
     * @throws ApplicationException If a general error occurs during the processing of the request.
     */
    public void createPerson(Person subject, String tenantID)
            throws RemoteException, SchemaViolationException, ApplicationException {
      // Scheduled for the current time, so the registration is requested to take effect
      // immediately.
      final java.util.Date scheduledTime =  new java.util.Date();
      final Person person =  subject;
      final String tenantId = tenantID;
      Long pID = null;

      try {
      // Runs under the platform subject, since a self-registering person has no identity of its
      // own yet.
      pID = (Long) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                    com.ibm.itim.apps.ejb.organization.PersonManager mgr;
                    PersonManagerHome home = (PersonManagerHome)
                            platform.getEJBCache().getHome("enroleejb.PersonManagerHome",
                                                           personManagerHomeClass==null
                                                           ?(personManagerHomeClass=loadClass("com.ibm.itim.apps.ejb.organization.PersonManagerHome"))
                                                           :personManagerHomeClass);
		    // A new PersonManager bean is created for each registration and is not removed here.
		    mgr = home.create();
                    // Calls on the session bean are synchronized on the bean instance.
                    synchronized (mgr) {
                    return new Long(mgr.selfRegisterPerson(person, tenantId, scheduledTime));    
                    }
                }
            }
      );
     }
     catch (PrivilegedActionException pe) {

        Exception e = pe.getException();
        // extract any checked exception...
            if (e instanceof com.ibm.itim.apps.SchemaViolationException) {
            // Schema violations are rethrown as is so callers can report invalid person data.
            throw (SchemaViolationException)e;
        } else if (e instanceof AppProcessingException) {
            String msg = ((AppProcessingException)e).getMessageId();                
            // Only the operation-not-allowed message id becomes an AuthorizationException; any
            // other id becomes an ApplicationException that carries the id but not the original
            // cause.
            if (msg.equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")) {
                throw new AuthorizationException(msg);                
            } else {
                throw new ApplicationException(msg);
            }
        }
        if (e instanceof com.ibm.itim.apps.exception.AppProcessingException) {
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
	    }
	    // Any remaining cause is reduced to its message; the original exception is not attached.
	    throw new ApplicationException(e.getMessage());
        }
    }
    static Class personManagerHomeClass = null;
    /**
     * A missing class becomes NoClassDefFoundError, so it escapes as an Error rather than a
     * checked exception.
     */
    static Class loadClass(String className) {
      try {
          return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
    }
}
