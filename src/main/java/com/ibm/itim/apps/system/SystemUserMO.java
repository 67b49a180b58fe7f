package com.ibm.itim.apps.system;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.impl.ManagedObjectImpl;
import com.ibm.itim.apps.impl.ManagedObjectImplHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;

/**
  * This represents a SystemUser's ManagedObject.  Unless otherwise 
  * specified in a method, the Subject used is the same one used to create
  * the managed object of the workflow resource.   Thus, if for example 
  * you obtain a system user managed object using an account managed 
  * object, all authorization decisions will go off that same account 
  * managed object.
  *
  * @see com.ibm.itim.dataservices.model.system.SystemUser
  *
  */


public class SystemUserMO
{
    private Subject subject;
    private PlatformContextImpl platform;

    private DistinguishedName name;

    /**
     * Constructor
     *
     * @param platform the PlatformContext
     * @param subject the Subject
     * @param name the DistinguishedName
     */
    public SystemUserMO(PlatformContext platform, Subject subject, DistinguishedName name) {
        this.subject = subject;
        // Only the platform's ID is used; the instance registered under that ID is used instead of
        // the argument, and the cast assumes that instance is a PlatformContextImpl.
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
        this.name = name;
    }

    /**
     * This is the distinguishedName of this system user.
     *
     * @return DistinguishedName
     */
    public DistinguishedName getDistinguishedName()
    {
        return name;
    }

    /**
     * This gets the complete SystemUser data for this system user.
     *
     * @return SystemUser
     * @throws RemoteException
     * @throws ApplicationException
     */
    public com.ibm.itim.dataservices.model.system.SystemUser getData() throws RemoteException, ApplicationException   {
        com.ibm.itim.dataservices.model.system.SystemUser obj;
        try   {
            // get ManagedObjectImpl session bean
            final ManagedObjectImpl impl = getManagedObjectImpl();

            // get the authN_object
            final AuthenticationObject signedToken = getSignedToken();

            // System user's DN
            final DistinguishedName objDN = name;
            final String className = getClass().getName();

            // The bean call runs as the platform's own subject, while the caller's identity
            // travels separately in the signed token taken from this object's subject.
            obj = (com.ibm.itim.dataservices.model.system.SystemUser) platform.doAs(platform.getSubject(),
            new PrivilegedExceptionAction() {
                public Object run() throws Exception     {

                    // call a session bean method
                    synchronized(impl) {
                        try {
                            // The class name passed here is this managed-object class, not the
                            // SystemUser data class.
                            DirectoryObject data = impl.getData(signedToken, objDN, className);
                            return data;
                        }
                        finally {
                            // release the session bean
                            try {
                            // The bean is removed whether getData succeeds or throws, so every
                            // call must create a fresh bean. A failed remove is ignored so that it
                            // does not hide the result or the original exception.
                            impl.remove();
                            } catch (RemoveException ex){}
                        }
                    }
                }
            });
        }
        catch (PrivilegedActionException pe)  {
            // The wrapped exception is unpacked and sorted: bean creation or lookup failures
            // become SESSION_BEAN_CREATION_ERROR, remote and authorization exceptions pass through
            // unchanged, and anything else is wrapped with its own message.
            Exception e = pe.getException();
            if (e instanceof CreateException) {
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e); // required exception
            } else if (e instanceof NamingException) {
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e); // required exception
            } else if (e instanceof RemoteException) {
                throw (RemoteException) e; // allowed exception
            }
            else if (e instanceof AuthorizationException) {
                throw (AuthorizationException) e;
            }
            else {
                throw new ApplicationException(e.getMessage(), e);  // other exceptions
            }
        }
        catch (Throwable err) {
            // This handles failures raised outside the privileged action, such as the
            // ApplicationException from getManagedObjectImpl, and applies the same mapping. An
            // ApplicationException reaching this branch is wrapped again inside a new one.
            if (err instanceof CreateException) {
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", err); // required exception
            } else if (err instanceof NamingException) {
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", err); // required exception
            } else if (err instanceof RemoteException) {
                throw (RemoteException) err; // allowed exception
            } 
            else if (err instanceof AuthorizationException) {
                throw (AuthorizationException) err;
            }
             else {
                throw new ApplicationException(err.getMessage(), err);  // other exceptions
            }
        }
        return obj;
    }
    
    /**
     * This gets the PersonMO for the owner of this system user
     *
     * @return PersonMO
     * @throws RemoteException
     * @throws ApplicationException
     */
    public PersonMO getOwner()  throws RemoteException, ApplicationException    {
        try   {
            // get ManagedObjectImpl session bean
            final ManagedObjectImpl impl = getManagedObjectImpl();
            // get the authN_object
            final AuthenticationObject signedToken = getSignedToken();

            final DistinguishedName objDN = name;
            final String className = getClass().getName();
            // This local is not used; the call below passes the same literal directly.
            final String relation = "owner";

            Collection parents = (Collection) platform.doAs(platform.getSubject(),
            new PrivilegedExceptionAction () {
                public Object run() throws Exception    {

                    // call a session bean method
                    synchronized(impl)  {
                        try {
                            // This resolves the "owner" relationship of this system user and
                            // returns a collection of parent DNs.
                            Collection parents = impl.resolveRelationship (signedToken, objDN, "owner", className);
                            return parents;
                        }
                        finally {
                            // release the session bean
                            try {
                            impl.remove();
                            } catch (RemoveException ex){}
                        }
                    }
                }
            });

            // Only the first owner is used. An empty collection throws NoSuchElementException,
            // which the Throwable handler turns into an ApplicationException.
            DistinguishedName ownerDN = (DistinguishedName)parents.iterator().next();
            // The owner PersonMO keeps the caller's subject, so later authorization decisions
            // still use the same identity.
            return new PersonMO(platform, subject, ownerDN);
        }
        catch (PrivilegedActionException pe)  {
            Exception e = pe.getException();
            if (e instanceof CreateException) {
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e); // required exception
            } else if (e instanceof NamingException) {
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e); // required exception
            } else if (e instanceof RemoteException) {
                throw (RemoteException) e; // allowed exception
            }
            else if (e instanceof AuthorizationException) {
                throw (AuthorizationException) e;
            }
            else {
                throw new ApplicationException(e.getMessage(), e);  // other exceptions
            }
        }
        catch (Throwable err) {
            if (err instanceof CreateException) {
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", err); // required exception
            } else if (err instanceof NamingException) {
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", err); // required exception
            } else if (err instanceof RemoteException) {
                throw (RemoteException) err; // allowed exception
            } 
            else if (err instanceof AuthorizationException) {
                throw (AuthorizationException) err;
            }
             else {
                throw new ApplicationException(err.getMessage(), err);  // other exceptions
            }
        }
    }

    /**
     * This creates a ManagedObjectImpl session bean.
     *
     * @return ManagedObjectImpl
     * @throws RemoteException
     * @throws ApplicationException
     */
    private ManagedObjectImpl getManagedObjectImpl() throws RemoteException, ApplicationException {
        ManagedObjectImpl impl;
        try {
            // A new stateful bean is created on every call, and callers release it with remove()
            // once they finish.
            impl = (ManagedObjectImpl) platform.doAs(platform.getSubject(),
            new PrivilegedExceptionAction () {
                public Object run() throws Exception
                {

                    ManagedObjectImplHome implHome = (ManagedObjectImplHome) platform.getEJBCache().getHome("enroleejb.ManagedObjectImplHome",
                        classManagedObjectImplHome == null ? (classManagedObjectImplHome = classForName("com.ibm.itim.apps.impl.ManagedObjectImplHome")) : classManagedObjectImplHome); // Required

                    return implHome.create();
                }
            });
        }
        catch(PrivilegedActionException pea)     {
            Exception root = pea.getException();
            // Any failure during lookup or create is wrapped with its root cause's message. This
            // method never maps such failures to SESSION_BEAN_CREATION_ERROR itself; the callers'
            // Throwable handlers pass the ApplicationException into a new wrapper.
            throw new ApplicationException(root.getMessage(), root);           
        }
  	return impl;
        
    }

    /**
     * This gets the SignedToken.
     *
     * @return AuthenticationObject
     * @throws ApplicationException
     */
    private AuthenticationObject getSignedToken() throws ApplicationException    {
        // The token is taken from the subject given at construction, not from the platform subject
        // that runs the bean calls.
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }

    /* Loads a class by name; a missing class is reported as NoClassDefFoundError. */
    static Class classForName(String className) {
		// This turns the checked ClassNotFoundException into an Error, so it can be called inside
		// expressions without a throws clause.
		try {
			return Class.forName(className);
	    } 
	    catch (ClassNotFoundException e) {
	    	throw new NoClassDefFoundError(e.getMessage());
	    }
    }

    /**
     * This is a lazily filled cache for classForName; it stays null until the first bean lookup.
     */
    static Class classManagedObjectImplHome;
}
