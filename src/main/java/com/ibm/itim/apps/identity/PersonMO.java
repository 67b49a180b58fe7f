/*
 * Wraps one person entry, identified by its distinguished name, and carries out reads and
 * lifecycle requests on it through remote session beans. Every public operation follows the same
 * path: it extracts an authentication object from the caller's subject. It then runs a privileged
 * action under the platform's own subject, and that action looks up an EJB home in the platform
 * cache, creates a bean, makes one call and removes the bean in a finally block. Lifecycle methods
 * hand the long the bean returns to a new Request, while lookups wrap returned names in new
 * PersonMO, RoleMO or OrganizationalContainerMO objects that share this object's platform and
 * subject. Failures unwrapped from PrivilegedActionException are mapped to ApplicationException or
 * AuthorizationException by type and message ID.
 */
package com.ibm.itim.apps.identity;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.apps.ejb.role.OrgRoleManager;
import com.ibm.itim.apps.ejb.role.OrgRoleManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.exception.OrgManagementAuthorizationException;
import com.ibm.itim.apps.exception.RoleChangeNotAllowed;
import com.ibm.itim.apps.impl.ManagedObjectImpl;
import com.ibm.itim.apps.impl.ManagedObjectImplHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Role;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * Holds only three fields, all set once in the constructor, so an instance keeps referring to the
 * same person, caller and platform. Every operation creates and removes its own bean, so no bean
 * outlives a single method call.
 */
public class PersonMO {

    /**
     * Caller's subject. Each operation extracts the authentication object passed to the bean from
     * it, and it is handed on unchanged to every Request and managed object this class creates.
     */
    private Subject subject;
    /**
     * Implementation context looked up by ID. Its subject, not the caller's, is the one each
     * privileged action runs as, and its EJB cache supplies the bean homes.
     */
    private PlatformContextImpl platform;
    /**
     * Name of the person every bean call targets. It is never reassigned after construction.
     */
    private DistinguishedName name;

    public PersonMO( PlatformContext platform, Subject subject, DistinguishedName name  ) {

        this.subject = subject;
        // The passed context is used only for its ID. Every later call uses the implementation
        // that the manager singleton has registered under that ID, not the argument object itself.
        this.platform = PlatformContextImplManager.getInstance().get( platform.getID() );
        this.name = name;
    }

    public DistinguishedName getDistinguishedName() {
        return name;
    }

    /**
     * Get a reference to the person data.
     * 
     * @return  Person business object.
     * @exception RemoteException The remote method invocation failed.
     * @exception ApplicationException Application processing failed.
     */
    public Person getData()
    throws RemoteException, ApplicationException {
        try {
            // Extracted before doAs switches identity, so the bean receives an authentication
            // object taken from the caller's subject even though the action itself runs under the
            // platform subject.
            final AuthenticationObject authObj = getAuthenticationObj();
            // Copied into final locals because the anonymous action class can only capture final
            // local variables. className is this object's runtime class name, which is sent to the
            // bean with the request.
            final DistinguishedName personDName = name;
            final String className = this.getClass().getName();

            return (Person)platform.doAs( platform.getSubject(),
    		new PrivilegedExceptionAction() {
    		        public Object run() throws Exception {
    		        	// The home is fetched by name from the platform's EJB cache. The ternary
    		        	// loads the ManagedObjectImplHome class on first use and stores it in the
    		        	// static field, so later calls from any instance skip Class.forName.
    		        	ManagedObjectImplHome implHome = (ManagedObjectImplHome)
    		        		platform.getEJBCache().getHome( "enroleejb.ManagedObjectImplHome", managedObjectImplHomeClass == null ? ( managedObjectImplHomeClass = classForName( "com.ibm.itim.apps.impl.ManagedObjectImplHome" ) ) : managedObjectImplHomeClass );

    		        	// Stays null until create succeeds, so the finally block removes only a
    		        	// bean that was actually created.
    		        	ManagedObjectImpl impl = null;
    		        	try {
    		        		impl = implHome.create();
    		        		// The bean was just created by this frame and is not shared. Its
    		        		// monitor is held only for the single call it serves.
    		        		synchronized ( impl ) {
    		        			return impl.getData( authObj, personDName, className );
    		        		}
    		        	}
    		        	finally {
    		        		// Removal runs whether the call returned or threw. A RemoveException
    		        		// is ignored so it cannot replace the call's result or the original
    		        		// exception.
    		        		try { if ( impl != null ) impl.remove(); } catch ( RemoveException e ) {}
    		        	}
    		        }
    		}
            );
        }
        catch ( PrivilegedActionException pe ) {
            // The exception raised inside run() comes back wrapped in PrivilegedActionException.
            // It is unwrapped here and mapped to the exceptions this method declares.
            Exception e = pe.getException();
            // A failed bean creation gets a fixed message ID and keeps the cause attached. Any
            // other exception is reduced to its message text alone, without the cause.
            if ( e instanceof CreateException ) {
                throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e );
            }

            throw new ApplicationException( e.getMessage() );
        }
    }

    /**
     * Returns a reference to the container of this Person business object.
     * 
     * @return  The organizational container holding this person.
     * @exception RemoteException The remote method invocation failed.
     * @exception ApplicationException An application error has occurred
     * @exception AuthorizationException The user has insufficient authorization to perform this operation
     */
    public OrganizationalContainerMO getContainer()
    throws RemoteException, ApplicationException, AuthorizationException {
        try {
            final AuthenticationObject authObj = getAuthenticationObj();
            final DistinguishedName personDName = name;
            final String className = this.getClass().getName();
            // Relation name passed to resolveRelationship. For this relation the bean returns a
            // collection whose elements are cast to DistinguishedName below.
            final String relation = "parent";

            Collection parents = (Collection)platform.doAs( platform.getSubject(),
    		new PrivilegedExceptionAction() {
    		        public Object run() throws Exception {
    		        	ManagedObjectImplHome implHome = (ManagedObjectImplHome)
    		        		platform.getEJBCache().getHome( "enroleejb.ManagedObjectImplHome", managedObjectImplHomeClass == null ? ( managedObjectImplHomeClass = classForName( "com.ibm.itim.apps.impl.ManagedObjectImplHome" ) ) : managedObjectImplHomeClass );

    		        	ManagedObjectImpl impl = null;
    		        	try {
    		        		impl = implHome.create();
    		        		synchronized ( impl ) {
    		        			return impl.resolveRelationship( authObj, personDName, relation, className );
    		        		}
    		        	}
    		        	finally {
    		        		try { if ( impl != null ) impl.remove(); } catch ( RemoveException e ) {}
    		        	}
    		        }
    		}
            );

            // Only the first element is used. If several come back, which one counts depends on
            // the collection's iteration order. An empty collection makes next() throw
            // NoSuchElementException, which this method does not catch.
            DistinguishedName parentDN = (DistinguishedName)parents.iterator().next();


            // The container object shares this object's platform and subject, so calls made on it
            // run for the same caller.
            return new OrganizationalContainerMO( platform,
    					  subject,
    					  parentDN );
        }
        catch ( PrivilegedActionException pe ) {
            Exception e = pe.getException();
            if ( e instanceof CreateException ) {
                throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e );
            }

            throw new ApplicationException( e.getMessage() );
        }
    }

    /**
     * Remove this Person business object, keeping its accounts.
     * <p>
     * If the user is successful then the person object is removed from
     * the enterprise. The user must be authorized to remove a person
     * from the enterprise.
     * 
     * @param scheduled_date Date scheduled to process this request, or null for immediate processing.
     * @exception RemoteException The remote method invocation failed.
     * @exception ApplicationException An application error has occurred
     * @exception AuthorizationException The user has insufficient authorization to perform this operation
     * @return A request object describing this request.
     */
    public Request unManage( java.util.Date scheduled_date )
        throws RemoteException, ApplicationException, AuthorizationException {
        // Local flag assigned here; the deletePeople call below receives its own literal false
        // argument.
        boolean deleteAccounts = false;

        try {
            final AuthenticationObject authObj = getAuthenticationObj();
            final DistinguishedName personDName = name;
            // deletePeople works on a collection of people, so this one name goes into a
            // one-element collection.
            final Collection persons = new Vector( 1 );
            persons.add( name );
            final Date date = scheduled_date;

            // The action returns the bean's long result boxed, so the cast to Long is what carries
            // it out of doAs.
            final Long pID = (Long)platform.doAs( platform.getSubject(),
    		new PrivilegedExceptionAction() {
    		            public Object run() throws Exception {
    		                PersonManagerHome home = (PersonManagerHome)
    		        		platform.getEJBCache().getHome( "enroleejb.PersonManagerHome", personManagerHomeClass == null ? ( personManagerHomeClass = classForName( "com.ibm.itim.apps.ejb.organization.PersonManagerHome" ) ) : personManagerHomeClass );

    		        	com.ibm.itim.apps.ejb.organization.PersonManager manager = null;;
    		        	try {
    		        		manager = home.create();
    		        		synchronized ( manager ) {
    		        			// The final false is the flag this method passes to deletePeople,
    		        			// where remove passes true. That flag is the only difference in
    		        			// the bean call between the two methods.
    		        			return new Long( manager.deletePeople( authObj, persons, date, false ) );		        	
    		        		}
    		        	}
    		        	finally {
    		        		try { if ( manager != null ) manager.remove(); } catch ( RemoveException e ) {}
    		        	}
    		            }
    		}
            );

            // The long from the bean is unboxed and given to Request together with the requested
            // date, which may be null.
            long pid = pID.longValue();

            return new Request( platform, subject, pid, scheduled_date );
        }
        catch ( PrivilegedActionException pe ) {
            Exception e = pe.getException();

            // Mapping order: an AppProcessingException whose message ID equals the
            // operation-not-allowed ID becomes an AuthorizationException, and any other becomes an
            // ApplicationException with its message ID. Then an
            // OrgManagementAuthorizationException is rethrown unchanged through a cast. Next come
            // bean-creation failures, and last everything else as a message-only
            // ApplicationException.
            if ( e instanceof AppProcessingException ) {
                AppProcessingException ae = (AppProcessingException)e;
                if ( ae.getMessageId().equals( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" ) ) {
                    throw new AuthorizationException( ae.getMessageId(), ae );
                }
                throw new ApplicationException( ae.getMessageId(), e );
            }

            if ( e instanceof OrgManagementAuthorizationException ) {
                throw (AuthorizationException)e;
            }

            if ( e instanceof CreateException ) {
                throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e );
            }

            throw new ApplicationException( e.getMessage() );
        }
    }

    /**
     * Remove this Person business object together with its accounts.
     * 
     * @param scheduled_date Date scheduled to process this request, or null for immediate processing.
     * @return A request object describing this request.
     */
    public Request remove( java.util.Date scheduled_date )
        throws RemoteException, ApplicationException, AuthorizationException {

        // Local flag assigned here; the deletePeople call below receives its own literal true
        // argument.
        boolean deleteAccounts = true;

        try {
            final AuthenticationObject authObj = getAuthenticationObj();
            final DistinguishedName personDName = name;
            final Collection persons = new Vector( 1 );
            persons.add( name );
            final Date date = scheduled_date;

            final Long pID = (Long)platform.doAs( platform.getSubject(),
    		new PrivilegedExceptionAction() {
    		            public Object run() throws Exception {
    		                PersonManagerHome home = (PersonManagerHome)
    		        		platform.getEJBCache().getHome( "enroleejb.PersonManagerHome", personManagerHomeClass == null ? ( personManagerHomeClass = classForName( "com.ibm.itim.apps.ejb.organization.PersonManagerHome" ) ) : personManagerHomeClass );

    		        	com.ibm.itim.apps.ejb.organization.PersonManager manager = null;;
    		        	try {
    		        		manager = home.create();
    		        		synchronized ( manager ) {
    		        			// True is the flag given to deletePeople here. Apart from this
    		        			// flag and the handling of OrgManagementAuthorizationException,
    		        			// this method runs the same steps as unManage.
    		        			return new Long( manager.deletePeople( authObj, persons, date, true ) );		        	
    		        		}
    		        	}
    		        	finally {
    		        		try { if ( manager != null ) manager.remove(); } catch ( RemoveException e ) {}
    		        	}
    		            }
    		}
            );

            long pid = pID.longValue();

            return new Request( platform, subject, pid, scheduled_date );
        }
        catch ( PrivilegedActionException pe ) {
            Exception e = pe.getException();

            if ( e instanceof AppProcessingException ) {
                AppProcessingException ae = (AppProcessingException)e;
                if ( ae.getMessageId().equals( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" ) ) {
                    throw new AuthorizationException( ae.getMessageId(), ae );
                }
                throw new ApplicationException( ae.getMessageId(), ae );
            }

            // unManage rethrows this exception type as an AuthorizationException, but here it is
            // wrapped in an ApplicationException under its own message ID, with the original as
            // cause.
            if ( e instanceof OrgManagementAuthorizationException ) {
                throw new ApplicationException( ((OrgManagementAuthorizationException)e).getMessageId(), e );
            }

            if ( e instanceof CreateException ) {
                throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e );
            }

            throw new ApplicationException( e.getMessage() );
        }
    }

    /**
     * Update information on this person business object.  The
     * person information to be updated must be identifiable to
     * this person object- i.e., the previous and current information
     * must obviously be of the same person.
     * 
     * @param person Object specifying the new information on the person.
     * @param scheduled_date Date scheduled to process this request, or null for immediate processing.
     * @return A request object describing this request.
     * @exception RemoteException The remote method invocation failed.
     * @exception AuthorizationException The user has insufficient authorization to perform this operation
     * @exception SchemaViolationException The data does not match the data requirements
     * @exception ApplicationException An application error has occurred
     */
    public Request update( final Person p, final java.util.Date scheduled_date )
        throws RemoteException, AuthorizationException, SchemaViolationException, ApplicationException {
        try {
            final AuthenticationObject authObj = getAuthenticationObj();
            // The bean receives only the Person and the date. This object's name is not passed, so
            // what gets modified is decided by the Person argument.
            final Person person = p;
            final Date date = scheduled_date;

            final Long pID = (Long)platform.doAs( platform.getSubject(),
    		new PrivilegedExceptionAction() {
    		            public Object run() throws Exception {
    		                PersonManagerHome home = (PersonManagerHome)
    		        		platform.getEJBCache().getHome( "enroleejb.PersonManagerHome", personManagerHomeClass == null ? ( personManagerHomeClass = classForName( "com.ibm.itim.apps.ejb.organization.PersonManagerHome" ) ) : personManagerHomeClass );

    		        	com.ibm.itim.apps.ejb.organization.PersonManager manager = null;;
    		        	try {
    		        		manager = home.create();
    		        		synchronized ( manager ) {
    		        			// modifyPerson returns the long that becomes the Request's ID,
    		        			// just as the delete calls do.
    		        			return new Long( manager.modifyPerson( authObj, person, date ) );
    		        		}
    		        	}
    		        	finally {
    		        		try { if ( manager != null ) manager.remove(); } catch ( RemoveException e ) {}
    		        	}
    		            }
    		}
            );

            long pid = pID.longValue();

            return new Request( platform, subject, pid, scheduled_date );
        }
        catch ( PrivilegedActionException pe ) {
            Exception e = pe.getException();


            if ( e instanceof AppProcessingException ) {
                AppProcessingException ae = (AppProcessingException)e;
                if ( ae.getMessageId().equals( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" ) ) {
                    throw new AuthorizationException( ae.getMessageId(), ae );
                }
                throw new ApplicationException( ae.getMessageId(), ae );
            }

            // Both org-management and role-change refusals are rethrown as the original exception
            // objects through a cast to AuthorizationException, so callers see the bean's
            // exception rather than a new one.
            if ( e instanceof OrgManagementAuthorizationException ) {
                throw (AuthorizationException)e;
            }

            if ( e instanceof RoleChangeNotAllowed ) {
                throw (AuthorizationException)e;
            }

            if ( e instanceof CreateException ) {
                throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e );
            }

            throw new ApplicationException( e.getMessage() );
        }
    }

    /**
     * Suspend this person.
     * 
     * @param scheduled_date Date scheduled to process this request, or null for immediate processing.
     * @exception RemoteException The remote method invocation failed.
     * @exception AuthorizationException The user has insufficient authorization to perform this operation
     * @exception ApplicationException An application error has occurred
     * @return A request object describing this request.
     */
    public Request suspend( final java.util.Date scheduled_date )
        throws RemoteException, AuthorizationException, ApplicationException {
        try {
            final AuthenticationObject authObj = getAuthenticationObj();
            final DistinguishedName personDName = name;
            // Like unManage, the single name is wrapped in a one-element collection because
            // suspendPeople takes a collection.
            final Collection persons = new Vector( 1 );
            persons.add( name );
            final Date date = scheduled_date;

            final Long pID = (Long)platform.doAs( platform.getSubject(),
    		new PrivilegedExceptionAction() {
    		            public Object run() throws Exception {
    		                PersonManagerHome home = (PersonManagerHome)
    		        		platform.getEJBCache().getHome( "enroleejb.PersonManagerHome", personManagerHomeClass == null ? ( personManagerHomeClass = classForName( "com.ibm.itim.apps.ejb.organization.PersonManagerHome" ) ) : personManagerHomeClass );

    		        	com.ibm.itim.apps.ejb.organization.PersonManager manager = null;;
    		        	try {
    		        		manager = home.create();
    		        		synchronized ( manager ) {

    		        			// The flag passed as the last argument of suspendPeople is read
    		        			// from the same bean instance, inside the same synchronized block,
    		        			// just before the suspend call.
    		        			Boolean withAcct = manager.isSuspendRestoreWithAccount( authObj );

    		        			// A null answer defaults to true here, while restore defaults the
    		        			// same null answer to false. A bean that returns null therefore
    		        			// makes the two operations receive different flags.
    		        			if ( withAcct == null ) {
    		        				withAcct = new Boolean( true );
    		        			}

    		        			// The flag is unboxed at the call, which is why a null must be
    		        			// replaced first.
    		        			return new Long( manager.suspendPeople( authObj, persons, date, withAcct.booleanValue() ) );		        	
    		        		}
    		        	}
    		        	finally {
    		        		try { if ( manager != null ) manager.remove(); } catch ( RemoveException e ) {}
    		        	}
    		            }
    		}
            );

            long pid = pID.longValue();

            return new Request( platform, subject, pid, scheduled_date );
        }
        catch ( PrivilegedActionException pe ) {
            Exception e = pe.getException();

            if ( e instanceof AppProcessingException ) {
                AppProcessingException ae = (AppProcessingException)e;
                if ( ae.getMessageId().equals( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" ) ) {
                    throw new AuthorizationException( ae.getMessageId(), ae );
                }
                throw new ApplicationException( ae.getMessageId(), ae );
            }

            if ( e instanceof OrgManagementAuthorizationException ) {
                throw (AuthorizationException)e;
            }

            if ( e instanceof CreateException ) {
                throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e );
            }

            throw new ApplicationException( e.getMessage() );
        }
    }

    /**
     * Restore this person.
     * 
     * @param scheduled_date Date scheduled to process this request, or null for immediate processing.
     * @exception RemoteException The remote method invocation failed.
     * @exception AuthorizationException The user has insufficient authorization to perform this operation
     * @exception ApplicationException An application error has occurred
     * @return A request object describing this request.
     */
    public Request restore( final java.util.Date scheduled_date )
        throws RemoteException, AuthorizationException, ApplicationException {
        try {
            final AuthenticationObject authObj = getAuthenticationObj();
            final DistinguishedName personDName = name;
            final Collection persons = new Vector( 1 );
            persons.add( name );
            final Date date = scheduled_date;

            final Long pID = (Long)platform.doAs( platform.getSubject(),
    		new PrivilegedExceptionAction() {
    		            public Object run() throws Exception {
    		                PersonManagerHome home = (PersonManagerHome)
    		        		platform.getEJBCache().getHome( "enroleejb.PersonManagerHome", personManagerHomeClass == null ? ( personManagerHomeClass = classForName( "com.ibm.itim.apps.ejb.organization.PersonManagerHome" ) ) : personManagerHomeClass );

    		        	com.ibm.itim.apps.ejb.organization.PersonManager manager = null;;
    		        	try {
    		        		manager = home.create();
    		        		synchronized ( manager ) {

    		        			// Same lookup as in suspend, made on this method's own freshly
    		        			// created bean.
    		        			Boolean withAcct = manager.isSuspendRestoreWithAccount( authObj );

    		        			// Default for a null flag; see suspend for the opposite default.
    		        			if ( withAcct == null ) {
    		        				withAcct = new Boolean( false );
    		        			}

    		        			return new Long( manager.restorePeople( authObj, persons, date, withAcct.booleanValue() ) );		        	
    		        		}
    		        	}
    		        	finally {
    		        		try { if ( manager != null ) manager.remove(); } catch ( RemoveException e ) {}
    		        	}
    		            }
    		}
            );

            long pid = pID.longValue();

            return new Request( platform, subject, pid, scheduled_date );
        }
        catch ( PrivilegedActionException pe ) {
            Exception e = pe.getException();

            // Checked before AppProcessingException. It becomes a new AuthorizationException that
            // carries only the operation-not-allowed ID, with neither the original message nor the
            // cause.
            if ( e instanceof OrgManagementAuthorizationException ) {
                throw new AuthorizationException( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
            }

            if ( e instanceof AppProcessingException ) {
                AppProcessingException ae = (AppProcessingException)e;
                if ( ae.getMessageId().equals( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" ) ) {
                    throw new AuthorizationException( ae.getMessageId(), ae );
                }
                // Other processing errors keep only their message text here, not their message ID
                // or cause, whereas suspend passes the message ID and the exception.
                throw new ApplicationException( e.getMessage() );
            }

            if ( e instanceof CreateException ) {
                throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e );
            }

            throw new ApplicationException( e.getMessage() );
        }
    }

    /**
     * Transfer this person to another container.
     * 
     * @param newContainer  The container to move this person to.
     * @param scheduled_date Date scheduled to process this request, or null for immediate processing.
     * @exception RemoteException The remote method invocation failed.
     * @exception AuthorizationException The user has insufficient authorization to perform this operation
     * @exception ApplicationException An application error has occurred
     * @return A request object describing this request.
     */
    public Request transfer( OrganizationalContainerMO newContainer, final java.util.Date scheduled_date )
        throws RemoteException, AuthorizationException, ApplicationException {
        try {
            final AuthenticationObject authObj = getAuthenticationObj();
            final DistinguishedName personDName = name;
            // The target container's name is read before doAs, so a null newContainer throws
            // NullPointerException before any bean is created, and this method's catch does not
            // handle it.
            final DistinguishedName newParentDN = newContainer.getDistinguishedName();
            final Date date = scheduled_date;

            final Long pID = (Long)platform.doAs( platform.getSubject(),
    		new PrivilegedExceptionAction() {
    		            public Object run() throws Exception {
    		                PersonManagerHome home = (PersonManagerHome)
    		        		platform.getEJBCache().getHome( "enroleejb.PersonManagerHome", personManagerHomeClass == null ? ( personManagerHomeClass = classForName( "com.ibm.itim.apps.ejb.organization.PersonManagerHome" ) ) : personManagerHomeClass );

    		        	com.ibm.itim.apps.ejb.organization.PersonManager manager = null;;
    		        	try {
    		        		manager = home.create();
    		        		synchronized ( manager ) {
    		        			// The bean takes the new parent name first and this person's name
    		        			// second, and it moves this single person rather than a
    		        			// collection.
    		        			return new Long( manager.transferPeople( authObj, newParentDN, personDName, date ) );
    		        		}
    		        	}
    		        	finally {
    		        		try { if ( manager != null ) manager.remove(); } catch ( RemoveException e ) {}
    		        	}
    		            }
    		}
            );

            long pid = pID.longValue();

            return new Request( platform, subject, pid, scheduled_date );
        }
        catch ( PrivilegedActionException pe ) {
            Exception e = pe.getException();

            // Same mapping order as restore: this type is checked first and replaced by a bare
            // operation-not-allowed AuthorizationException.
            if ( e instanceof OrgManagementAuthorizationException ) {
                throw new AuthorizationException( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
            }

            if ( e instanceof AppProcessingException ) {
                AppProcessingException ae = (AppProcessingException)e;
                if ( ae.getMessageId().equals( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" ) ) {
                    throw new AuthorizationException( ae.getMessageId(), ae );
                }
                throw new ApplicationException( e.getMessage() );
            }

            if ( e instanceof CreateException ) {
                throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e );
            }

            throw new ApplicationException( e.getMessage() );
        }
    }

    /**
     * Retrieves the roles the person is a member of.
     * 
     * @return A collection of RoleMO objects specifying roles related to this user.
     * @exception RemoteException A remote method error has occurred
     * @exception AuthorizationException The user has insufficient authorization to perform this operation
     * @exception ApplicationException An application error has occurred
     */
    public Collection getRoles()
        throws RemoteException, AuthorizationException, ApplicationException {
        try {
            // fails if the subject carries no platform principal
            getUser();
            // The authentication object is extracted only after the principal check above has
            // passed.
            final AuthenticationObject authObj = getAuthenticationObj();
            final DistinguishedName personDName = name;

                Collection col = (Collection)platform.doAs( platform.getSubject(),
        		new PrivilegedExceptionAction() {
        		            public Object run() throws Exception {
        		                // Uses the OrgRoleManager bean, whose home class has its own cache
        		                // field, so a role lookup never touches the person-manager home.
        		                OrgRoleManagerHome home = (OrgRoleManagerHome)
        		        		platform.getEJBCache().getHome( "enroleejb.OrgRoleManagerHome", orgRoleManagerHomeClass == null ? ( orgRoleManagerHomeClass = classForName( "com.ibm.itim.apps.ejb.role.OrgRoleManagerHome" ) ) : orgRoleManagerHomeClass );

        		        	OrgRoleManager manager = null;;
        		        	try {
        		        		manager = home.create();
        		        		synchronized ( manager ) {
        		     		        return manager.getRoleForPerson( authObj, personDName );
        		        		}
        		        	}
        		        	finally {
        		        		try { if ( manager != null ) manager.remove(); } catch ( RemoveException e ) {}
        		        	}
        		            }
        		}
                );

                // Sized from the bean's result. The caller receives a set with no defined order,
                // holding one RoleMO per role returned.
                Collection poCol = new HashSet( col.size() );
                for ( Iterator it = col.iterator(); it.hasNext(); ) {
                    DistinguishedName dName;
                    
                    // Each element returned by getRoleForPerson is cast to Role. Only its
                    // distinguished name is kept, and the new RoleMO receives this object's
                    // platform and subject.
                    Role role = (Role)it.next();
                    dName = role.getDistinguishedName();

                    poCol.add( new RoleMO( platform,
                                           subject,
                                           dName ) );
                }

                return poCol;
            
            }

            catch ( PrivilegedActionException pe ) {
                Exception e = pe.getException();

                // Same mapping as suspend. Restore and transfer differ because they check
                // OrgManagementAuthorizationException first; this method has no branch for that
                // type.
                if ( e instanceof AppProcessingException ) {
                    AppProcessingException ae = (AppProcessingException)e;
                    if ( ae.getMessageId().equals( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" ) ) {
                        throw new AuthorizationException( ae.getMessageId(), ae );
                    }
                    throw new ApplicationException( ae.getMessageId(), ae );
                }

                if ( e instanceof CreateException ) {
                    throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e );
                }

                throw new ApplicationException( e.getMessage() );
            }
    }

    /**
     * Retrieves the supervisor of the person this object represents.
     * <p>
     * Note that the naming of this method is based on the persons
     * supervisor attribute
     * 
     * @return  The supervisor object, or null if no supervisor is defined
     * @exception RemoteException A remote method error has occurred
     * @exception AuthorizationException The user has insufficient authorization to perform this operation
     * @exception ApplicationException An application error has occurred
     */
    public PersonMO getSupervisor()
        throws RemoteException, AuthorizationException, ApplicationException {

        try {
            final AuthenticationObject authObj = getAuthenticationObj();
            final DistinguishedName personDName = name;

            // Loads the whole person entry through PersonManager rather than ManagedObjectImpl,
            // then reads one attribute from it locally after the bean has been removed.
            Person person = (Person)platform.doAs( platform.getSubject(),
    		new PrivilegedExceptionAction() {
    		            public Object run() throws Exception {
    		                PersonManagerHome home = (PersonManagerHome)
    		        		platform.getEJBCache().getHome( "enroleejb.PersonManagerHome", personManagerHomeClass == null ? ( personManagerHomeClass = classForName( "com.ibm.itim.apps.ejb.organization.PersonManagerHome" ) ) : personManagerHomeClass );

    		        	com.ibm.itim.apps.ejb.organization.PersonManager manager = null;;
    		        	try {
    		        		manager = home.create();
    		        		synchronized ( manager ) {
    		        			return manager.getPerson( authObj, personDName );
    		        		}
    		        	}
    		        	finally {
    		        		try { if ( manager != null ) manager.remove(); } catch ( RemoveException e ) {}
    		        	}
    		            }
    		}
            );

            // A missing supervisor attribute yields null instead of a PersonMO. A present
            // attribute is used even if its string is not checked for being a valid name.
            AttributeValue av = person.getAttribute( Person.PERSON_ATTR_SUPERVISOR );
            if ( av == null ) {
                return null;
            }

            // The attribute's string value is taken as the supervisor's distinguished name.
            String dn = av.getString();

            // The new PersonMO shares this object's platform and subject. Its constructor only
            // stores the name, so nothing about the supervisor is fetched until a method is called
            // on it.
            return new PersonMO( platform, subject, new DistinguishedName( dn ) );
        }
        catch ( PrivilegedActionException pe ) {
            Exception e = pe.getException();

            if ( e instanceof AppProcessingException ) {
                AppProcessingException ae = (AppProcessingException)e;
                if ( ae.getMessageId().equals( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" ) ) {
                    throw new AuthorizationException( ae.getMessageId(), ae );
                }
                throw new ApplicationException( ae.getMessageId(), ae );
            }

            if ( e instanceof CreateException ) {
                throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e );
            }

            throw new ApplicationException( e.getMessage() );
        }


    }

    /**
     * Gets the sponsor of this person, if one is defined.
     * 
     * @return  The sponsor object, or null if no sponsor is defined
     * @exception RemoteException A remote method error has occurred
     * @exception AuthorizationException The user has insufficient authorization to perform this operation
     * @exception ApplicationException An application error has occurred
     */
    public PersonMO getSponsor()
        throws java.rmi.RemoteException, AuthorizationException, ApplicationException {

        try {
            final AuthenticationObject authObj = getAuthenticationObj();
            final DistinguishedName personDName = name;

            // Same bean call as getSupervisor: the whole entry for this person is loaded and only
            // one attribute is used.
            Person person = (Person)platform.doAs( platform.getSubject(),
    		new PrivilegedExceptionAction() {
    		            public Object run() throws Exception {
    		                PersonManagerHome home = (PersonManagerHome)
    		        		platform.getEJBCache().getHome( "enroleejb.PersonManagerHome", personManagerHomeClass == null ? ( personManagerHomeClass = classForName( "com.ibm.itim.apps.ejb.organization.PersonManagerHome" ) ) : personManagerHomeClass );

    		        	com.ibm.itim.apps.ejb.organization.PersonManager manager = null;;
    		        	try {
    		        		manager = home.create();
    		        		synchronized ( manager ) {
    		        			return manager.getPerson( authObj, personDName );
    		        		}
    		        	}
    		        	finally {
    		        		try { if ( manager != null ) manager.remove(); } catch ( RemoveException e ) {}
    		        	}
    		            }
    		}
            );

            // Same steps as getSupervisor, reading the sponsor attribute instead. A missing
            // attribute yields null.
            AttributeValue av = person.getAttribute( Person.PERSON_ATTR_SPONSOR );
            if ( av == null ) {
                return null;
            }

            String dn = av.getString();

            // The sponsor object shares this object's platform and subject and fetches nothing
            // when it is built.
            return new PersonMO( platform, subject, new DistinguishedName( dn ) );
        }
        catch ( PrivilegedActionException pe ) {
            Exception e = pe.getException();

            if ( e instanceof AppProcessingException ) {
                AppProcessingException ae = (AppProcessingException)e;
                if ( ae.getMessageId().equals( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" ) ) {
                    throw new AuthorizationException( ae.getMessageId(), ae );
                }
                throw new ApplicationException( ae.getMessageId(), ae );
            }

            if ( e instanceof CreateException ) {
                throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e );
            }

            throw new ApplicationException( e.getMessage() );
        }
    }

    /**
     * Each bean operation calls this first. Any failure of the extractor surfaces before any
     * privileged action runs or any bean is created.
     */
    private AuthenticationObject getAuthenticationObj()
        throws ApplicationException {

        // Reads the caller's subject field, not the platform subject that the actions later run
        // as.
        return AuthenticationObjectExtractor.getAuthenticationObject( subject );
    }

    /**
     * Throws ApplicationException with the operation-not-allowed ID when the subject has no
     * platform principal. Otherwise it parses the principal's name as a distinguished name;
     * getRoles discards that name.
     */
    private DistinguishedName getUser()
        throws ApplicationException {

        PlatformPrincipal principal = PlatformPrincipal.getPrincipal( subject);
        if ( principal == null ) {
            throw new ApplicationException( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
        }

        return new DistinguishedName( principal.getName() );
    }

    /**
     * Caches for the bean home classes, filled on first use by the ternaries inside the actions.
     * They are static, so every instance shares them. Concurrent first calls may each perform the
     * lookup, and each stores the Class.forName result for the same name.
     */
    static Class managedObjectImplHomeClass;
    static Class personManagerHomeClass;
    static Class orgRoleManagerHomeClass;

    /**
     * Wraps Class.forName so a missing class surfaces as NoClassDefFoundError, an unchecked Error,
     * instead of a checked ClassNotFoundException.
     */
    static Class classForName( String className ) {
	try {
	    return Class.forName( className );
	}
	catch ( ClassNotFoundException e ) {
	    // Only the message of the ClassNotFoundException is carried over; the exception itself is
	    // not attached as a cause.
	    throw new NoClassDefFoundError( e.getMessage() );
	}
    }
}
