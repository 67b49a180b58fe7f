/*
 * Gives client code a handle on one service entry in the directory, named by its distinguished
 * name, and forwards reads, updates, removal and relationship queries to server-side session
 * beans. Each bean call follows the same path. A signed token is taken from the caller's Subject,
 * and a new ServiceManager or ManagedObjectImpl bean is created through the platform's EJB home
 * cache. The call then runs inside platform.doAs under the platform's own Subject, with the token
 * passed as an argument. Results that are DNs become new ServiceMO, AccountMO, PersonMO or
 * OrganizationalContainerMO handles that share this instance's platform and Subject. The only
 * instance state that changes is valueObject, which isHosted fills and getHost reads.
 */
package com.ibm.itim.apps.provisioning;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.impl.ManagedObjectImpl;
import com.ibm.itim.apps.impl.ManagedObjectImplHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.Service;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;

/**
 * The ServiceMO is the representation of a Service entity to external requesters. The ServiceMO
 * provides methods for finding operations and direct access to service representation stored
 * in the ldap directory.
 * 
 */
public class ServiceMO {

    /**
     * The caller's identity. No call runs as this Subject; it is the source of the signed token
     * that every bean call passes, and it is handed on to each managed object this class creates.
     */
    private Subject subject;    	 
    /**
     * Looked up in the registry by the given context's ID rather than kept as passed. Its Subject,
     * not the caller's, is the one each doAs call runs under.
     */
    private PlatformContextImpl platform;    
    private DistinguishedName name; // DN of service
    /**
     * Service data that stays null until isHosted loads it through getData. getData never stores
     * here, and update does not refresh it, so isHosted and getHost can answer from data older
     * than the directory.
     */
    private Service valueObject = null;
    
    
    // Static fields caching the home interface classes
    static Class serviceManagerHomeClass;
    /**
     * Both fields start null and are assigned on first use inside the bean-creation helpers
     * through classForName. The check and the assignment are not synchronized, so concurrent first
     * calls may each do the lookup before one assignment wins.
     */
    static Class managedObjectImplHomeClass;
    
    
    
    /**
     * Makes no remote call and checks nothing about the DN, so a name that matches no entry only
     * shows up when a method reads the service. The given platform must be non-null because its ID
     * is read at once.
     */
    public ServiceMO( PlatformContext platform, Subject subject, DistinguishedName name ) { 
        this.subject = subject;
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
        this.name = name;
    }        
    /*
     * @see com.ibm.itim.apps.provisioning.ServiceMO#getDistinguishedName()
     */ 
    public DistinguishedName getDistinguishedName() {        
        return name;
    }
    
    /**
     * Fetches a fresh copy on every call through a newly created ManagedObjectImpl bean, passing
     * the DN, the token and this class's name. The result is returned without being stored in
     * valueObject.
     */
    public Service getData() throws RemoteException, com.ibm.itim.apps.ApplicationException { 
        Service service = null;
		// local variable for inner classes.
		final DistinguishedName objDN = name;
		final String className = this.getClass().getName();
		// Taken from the caller's Subject outside the privileged block and passed explicitly,
		// because inside doAs the current identity is the platform's Subject.
		final AuthenticationObject signedToken = getSignedToken();
		
		try {
		
            // Created before the privileged call, so a failure here reaches the caller as the
            // helper's own exception and bypasses the catch below.
            final ManagedObjectImpl impl = getManagedObjectImpl();
            
            service = (Service)platform.doAs(platform.getSubject(), 
                    new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    return (Service)impl.getData( signedToken, objDN, className );
                }
            });
		
        } catch (PrivilegedActionException pea) {
        	// Unwraps the checked exception the bean call threw, and rethrows it with its own type
        	// when it is an ApplicationException or a RemoteException.
        	Exception root = pea.getException();
            if (root instanceof ApplicationException)
                throw (ApplicationException) root;
            else if (root instanceof RemoteException)
                throw (RemoteException) root;
        }
        return service;
        
    }
    
    /*
     * @see com.ibm.itim.apps.provisioning.ServiceMO#getContainer()
     */ 
    public OrganizationalContainerMO getContainer() throws RemoteException, com.ibm.itim.apps.ApplicationException, AuthorizationException {
        // Get the parents for this service
        try {
            // local variable for inner classes.
        	final DistinguishedName objDN = name;
        	// The class name goes to resolveRelationship with the DN, so the bean resolves the
        	// relationship for this kind of managed object.
        	final String className = this.getClass().getName();
        	final String relation = "parent";
            final ManagedObjectImpl impl = getManagedObjectImpl();
            final AuthenticationObject signedToken = getSignedToken();
            
            Collection parents = (Collection)platform.doAs(platform.getSubject(), 
                    new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                	Collection coll;
                	// Holds the bean stub's monitor for the length of the remote call, so any
                	// other thread that synchronizes on the same stub waits until the call
                	// returns.
                	synchronized (impl) {
                		coll = impl.resolveRelationship( signedToken, objDN, "parent", className );
                	}
                    return coll;
                }
            });    
        
            // Each service should only have one parent
            DistinguishedName parentDN = (DistinguishedName)parents.iterator().next();

            // convert the distinguished name into an organizational container managed object
            return new OrganizationalContainerMO( platform, subject, parentDN );
            
        } catch ( PrivilegedActionException pe ) {
        	// CreateException and NamingException from the bean layer both become the
        	// SESSION_BEAN_CREATION_ERROR key. The other listed types are rethrown unchanged, and
        	// anything else is wrapped with its own message.
        	Exception e = pe.getException();
        	if (e instanceof CreateException)
        		throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        	else if (e instanceof NamingException)
        		throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        	else  if (e instanceof RemoteException)
                throw (RemoteException) e;
        	else if (e instanceof AuthorizationException) {
				throw (AuthorizationException) e;
        	} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			} else
        		throw new ApplicationException(e.getMessage(),e);
          } catch ( Throwable e ) {
        	// Also reached by failures outside the bean call. An empty parent collection makes
        	// iterator().next() throw NoSuchElementException, which ends up here wrapped in
        	// ApplicationException. Exceptions from getManagedObjectImpl and getSignedToken are
        	// rethrown by type.
        	if (e instanceof CreateException)
        		throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        	else if (e instanceof NamingException)
        		throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        	else  if (e instanceof RemoteException)
                throw (RemoteException) e;
        	else if (e instanceof AuthorizationException)
				throw (AuthorizationException) e;
        	else if (e instanceof ApplicationException)
				throw (ApplicationException) e;
        	else
        		throw new ApplicationException(e.getMessage(),e);
        }
    }
        
    /*
     * @see com.ibm.itim.apps.provisioning.ServiceMO#remove()
     */ 
	public void remove() throws RemoteException, ApplicationException, AuthorizationException 
	{
		// Created before the try, so a bean-creation failure reaches the caller as the helper's
		// SESSION_BEAN_CREATION_ERROR and never passes through the mapping below.
		final com.ibm.itim.apps.ejb.service.ServiceManager manager = getServiceManagerInterface();
		final DistinguishedName objDN = name;
		final AuthenticationObject signedToken = getSignedToken();
		
		try {
	          
            // The action returns null because removal has no result; doAs only supplies the
            // platform's Subject for the call.
            platform.doAs(platform.getSubject(), 
                    new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                	synchronized (manager) {
            			manager.removeService( signedToken, objDN );
            		}
                    return null;
                }
            });   
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if(e instanceof RemoteException)
                throw (RemoteException) e;
            else if (e instanceof AuthorizationException) {
				throw (AuthorizationException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			} else
            	throw new ApplicationException(e.getMessage(), e);
        } catch (Throwable e) {
        	// doAs lets unchecked exceptions thrown in run pass through without wrapping them in
        	// PrivilegedActionException. Those exceptions land here, and any of them not listed is
        	// wrapped in ApplicationException.
        	if (e instanceof RemoteException)
        		throw (RemoteException) e;
        	else if (e instanceof AuthorizationException) {
        		throw (AuthorizationException) e;
        	} else if (e instanceof ApplicationException) {
        		throw (ApplicationException) e;
        	} else
        		throw new ApplicationException(e.getMessage(), e);
        }
	}
    
    /*
     * @see com.ibm.itim.apps.provisioning.ServiceMO#update(Service)
     */ 
    public void update( final Service s )
    throws RemoteException, AuthorizationException, com.ibm.itim.apps.SchemaViolationException, com.ibm.itim.apps.ApplicationException {

    final com.ibm.itim.apps.ejb.service.ServiceManager manager = getServiceManagerInterface();
	final AuthenticationObject signedToken = getSignedToken();
	final Service obj = s;
        
	try {
        
        platform.doAs(platform.getSubject(), 
                new PrivilegedExceptionAction() {
            public Object run() throws Exception {
            	synchronized (manager) {
        			// This handle's DN is not passed, so the bean can only tell which entry to
        			// update from the Service object itself.
        			manager.updateService( signedToken, obj );
            	}
                return null;
            }
        });   
    } catch (PrivilegedActionException pe) {
        Exception e = pe.getException();
        if(e instanceof RemoteException)
            throw (RemoteException) e;
        else if (e instanceof AuthorizationException) {
			throw (AuthorizationException) e;
		}
        else if (e instanceof SchemaViolationException) {
			throw (SchemaViolationException) e;
		}
        else if (e instanceof ApplicationException) {
			throw (ApplicationException) e;
		} else
        	throw new ApplicationException(e.getMessage(), e);
    } catch (Throwable e) {
    	// Catches unchecked exceptions that escape doAs directly; the listed types keep their
    	// identity and everything else is wrapped with its message.
    	if (e instanceof RemoteException)
    		throw (RemoteException) e;
    	else if (e instanceof AuthorizationException)
    		throw (AuthorizationException) e;
    	else if (e instanceof SchemaViolationException)
    		throw (SchemaViolationException) e;
    	else if (e instanceof ApplicationException)
    		throw (ApplicationException) e;
    	else
    		throw new ApplicationException(e.getMessage(), e);
    }
        
    }

    /*
     * @see com.ibm.itim.apps.provisioning.ServiceMO#getOwner()
     */ 
	public PersonMO getOwner() throws RemoteException, AuthorizationException, ApplicationException {

		try {
			// Extracted inside the try here, unlike in remove and update, so a token failure goes
			// through the Throwable branch and is rethrown unchanged as ApplicationException.
			final AuthenticationObject signedToken = getSignedToken();
			// local variables for inner classes.
			final DistinguishedName objDN = name;
			final String className = this.getClass().getName();
			final String relation = "owner";
			final ManagedObjectImpl impl = getManagedObjectImpl();

			Collection parents = (Collection)platform.doAs(platform.getSubject(),
					new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					Collection coll;
					synchronized (impl) {
						// Asks for the DNs related through the "owner" relationship. The return
						// inside the synchronized block releases the monitor as it leaves.
						coll =  impl.resolveRelationship( signedToken, objDN, "owner", className );
						return coll;
					}
				}
			});    

			// Each service should only have one owner
			if (parents.isEmpty())
				return null;
			// Only the first DN is used and any further ones are ignored. When there is no owner,
			// the method returns null before reaching this line, whereas getContainer throws in
			// that case.
			DistinguishedName ownerDN = (DistinguishedName)parents.iterator().next();

			// convert the distinguisedName into person managed object
			return new PersonMO( platform, subject, ownerDN );
		} catch ( PrivilegedActionException pe ) {
			Exception e = pe.getException();
			if (e instanceof CreateException)
				throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
			else if (e instanceof NamingException)
				throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
			else  if (e instanceof RemoteException)
				throw (RemoteException) e;
			else if (e instanceof AuthorizationException) {
				throw (AuthorizationException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			} else
				throw new ApplicationException(e.getMessage(),e);
		} catch ( Throwable e ) {
			// Same mapping as the PrivilegedActionException branch, applied to failures raised
			// outside the action, such as bean creation or token extraction.
			if (e instanceof CreateException)
				throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
			else if (e instanceof NamingException)
				throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
			else  if (e instanceof RemoteException)
				throw (RemoteException) e;
			else if (e instanceof AuthorizationException)
				throw (AuthorizationException) e;
			else if (e instanceof ApplicationException)
				throw (ApplicationException) e;
			else 
				throw new ApplicationException(e.getMessage(),e);
		}
	}

    
 	/*
      * @see com.ibm.itim.apps.provisioning.ServiceMO#getPrerequisites()
      */ 
	public Collection getPrerequisites() throws RemoteException, AuthorizationException, ApplicationException 
	{
		final com.ibm.itim.apps.ejb.service.ServiceManager manager = getServiceManagerInterface();
		final AuthenticationObject signedToken = getSignedToken();
		final DistinguishedName objDN = name;

		try {

			// Unlike the account queries, this bean call returns Service objects rather than DNs.
			Collection results = (Collection)platform.doAs(platform.getSubject(), 
					new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					Collection coll;
					synchronized(manager) {
						coll = manager.getServicePrerequisites( signedToken, objDN );
					}
					return coll;
				}
			});   

			// Each Service is reduced to its DN and wrapped in a new ServiceMO, and its fetched
			// data is dropped. Reading a prerequisite's data later therefore costs another remote
			// call. An empty result gives an empty Vector.
			Iterator it = results.iterator();
			Collection rtnCol = new Vector(results.size());
			while (it.hasNext()) {
				Service srv = (Service) it.next();
				rtnCol.add(new ServiceMO( platform, subject, srv.getDistinguishedName() ));
			}

			return rtnCol;

		} catch (PrivilegedActionException pe) {
			final Exception e = pe.getException();
			if (e instanceof RemoteException)
				throw (RemoteException) e;
			else if (e instanceof AuthorizationException) {
				throw (AuthorizationException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			} else
				throw new ApplicationException(e.getMessage(), e);
		} catch (Throwable e) {
			if (e instanceof RemoteException)
				throw (RemoteException) e;
			else if (e instanceof AuthorizationException) {
				throw (AuthorizationException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			} else
				throw new ApplicationException(e.getMessage(), e);
		}
	}
          
      /*
       * @see com.ibm.itim.apps.provisioning.ServiceMO#getHost()
       */
      public ServiceMO getHost()
      throws RemoteException, AuthorizationException, com.ibm.itim.apps.ApplicationException
      {
          // isHosted loads valueObject when it is still null, and the cast below depends on that.
          // For a hosted service the result is a new ServiceMO for the host DN; any other service
          // gives null.
          if ( this.isHosted() ) {
              HostedService hostService = (HostedService) valueObject;
              DistinguishedName hostDN = hostService.getHostDN();
              return new ServiceMO( platform, subject, hostDN );
          }
          
          else {
              return null;
          }
          
      }
      
    /*
     * @see com.ibm.itim.apps.provisioning.ServiceMO#getAccounts()
     */ 
     public Collection getAccounts() throws RemoteException, com.ibm.itim.apps.ApplicationException
      {
		  final com.ibm.itim.apps.ejb.service.ServiceManager manager = getServiceManagerInterface();
		  final AuthenticationObject signedToken = getSignedToken();
		  final DistinguishedName objDN = name;

        
		  try {
           
			  Collection results = (Collection)platform.doAs(platform.getSubject(), 
					  new PrivilegedExceptionAction() {
				  public Object run() throws Exception {
                	Collection coll;
                	synchronized (manager) {
            			// The bean returns DNs only, so no account data is fetched here.
            			coll  = manager.getAllAccountDN( signedToken, objDN );
            		}
                	return coll;
                }
			  });   
                 
			  // Each DN is wrapped in a new AccountMO in the collection's iteration order. Sizing
			  // the Vector to results.size() avoids regrowth.
			  Collection rtnCol = new Vector(results.size());
			  Iterator it = results.iterator();
			  while (it.hasNext() ) {
				  DistinguishedName dn = (DistinguishedName) it.next();
				  rtnCol.add(new AccountMO(  platform, subject, dn ));     
			  }

			  return rtnCol;
        }
        catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // This method does not declare AuthorizationException, so no branch here names it;
            // such a failure reaches the caller through the ApplicationException branches.
            if (e instanceof RemoteException)
                throw (RemoteException) e;
            else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			} else
            	throw new ApplicationException(e.getMessage(), e);
        }
        catch (Throwable e) {
           	if (e instanceof RemoteException)
           		throw (RemoteException) e;
           	else if (e instanceof ApplicationException) {
           		throw (ApplicationException) e;
           	} else
           		throw new ApplicationException(e.getMessage(), e);
        }
    }
    
    
    /*
     * @see com.ibm.itim.apps.provisioning.ServiceMO#getOrphanedAccounts()
     */ 
     public Collection getOrphanedAccounts() 
     throws RemoteException, AuthorizationException, com.ibm.itim.apps.ApplicationException
      {

		    final com.ibm.itim.apps.ejb.service.ServiceManager manager = getServiceManagerInterface();
	        final AuthenticationObject signedToken = getSignedToken();
	        final DistinguishedName objDN = name;
         
        try {
        
            Collection results = (Collection)platform.doAs(platform.getSubject(), 
                    new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                	Collection coll;
                	synchronized (manager) {
               			// Same flow as getAccounts, but asks the bean for the DNs of the service's
               			// orphaned accounts.
               			coll = manager.getOrphanedAccountDN( signedToken, objDN );
            		}
                	return coll;
                }
            });   
                 
            Collection rtnCol = new Vector(results.size());
            Iterator it = results.iterator();
            while (it.hasNext() ) {
                DistinguishedName dn = (DistinguishedName) it.next();
                rtnCol.add(new AccountMO( platform, subject, dn ));     
            }

            return rtnCol;
            
        } catch (PrivilegedActionException pe) {
        	Exception e = pe.getException();
            if (e instanceof RemoteException)
                throw (RemoteException) e;
            else if (e instanceof AuthorizationException) {
				throw (AuthorizationException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			} else
            	throw new ApplicationException(e.getMessage(), e);
        }
        catch (Throwable e) {
        	// Also catches unchecked exceptions that doAs passes through unwrapped, and wraps any
        	// of them not listed in ApplicationException.
        	if (e instanceof RemoteException)
        		throw (RemoteException) e;
        	else if (e instanceof AuthorizationException) {
        		throw (AuthorizationException) e;
        	} else if (e instanceof ApplicationException) {
        		throw (ApplicationException) e;
        	} else
        		throw new ApplicationException(e.getMessage(), e);
        }
    }
     
    /*
     * @see com.ibm.itim.apps.provisioning.ServiceMO#getOwnedAccounts()
     */ 
     public Collection getOwnedAccounts() 
     throws RemoteException, AuthorizationException, com.ibm.itim.apps.ApplicationException
     {

		    final com.ibm.itim.apps.ejb.service.ServiceManager manager = getServiceManagerInterface();
	        final AuthenticationObject signedToken = getSignedToken();
	        final DistinguishedName objDN = name;
         
        try {
        
            Collection results = (Collection)platform.doAs(platform.getSubject(), 
                    new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                	Collection coll;
                	synchronized (manager) {
                		// Same flow again, this time for the DNs of the owned accounts.
                		coll = manager.getOwnedAccountDN( signedToken, objDN );
                	}
                	return coll;
                }
            });   
                 
            Collection rtnCol = new Vector(results.size());
            Iterator it = results.iterator();
            while (it.hasNext() ) {
                DistinguishedName dn = (DistinguishedName) it.next();
                rtnCol.add(new AccountMO( platform, subject, dn ));     
            }

            return rtnCol;
            
        } catch (PrivilegedActionException pe) {
        	Exception e = pe.getException();
            if (e instanceof RemoteException)
                throw (RemoteException) e;
            else if (e instanceof AuthorizationException) {
				throw (AuthorizationException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			} else
            	throw new ApplicationException(e.getMessage(), e);
        }
        catch (Throwable e) {
        	if (e instanceof RemoteException)
        		throw (RemoteException) e;
        	else if (e instanceof AuthorizationException) {
        		throw (AuthorizationException) e;
        	} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			} else
        		throw new ApplicationException(e.getMessage(), e);
        }
    }
         
    /*
     * @see com.ibm.itim.apps.provisioning.ServiceMO#isHosted()
     */
    public boolean isHosted()
    throws RemoteException, AuthorizationException, com.ibm.itim.apps.ApplicationException
    {
        // Only the first call makes a remote read. Later calls answer from the cached object, so a
        // change of service type in the directory is not seen by this instance.
        if (valueObject == null)
            valueObject = getData();
        
        // Any Service whose runtime class is HostedService or a subclass of it counts as hosted.
        if ( valueObject instanceof HostedService )
            return true;
        
        else
            return false;
    }
         
    /*
     * @see com.ibm.itim.apps.provisioning.ServiceMO#isPasswordRequired()
     */
    public boolean isPasswordRequired()
    throws RemoteException, AuthorizationException, ApplicationException
    {

    	final com.ibm.itim.apps.ejb.service.ServiceManager manager = getServiceManagerInterface();
    	final AuthenticationObject signedToken = getSignedToken();
    	final DistinguishedName objDN = name;

    	try {
    		Boolean result = (Boolean)platform.doAs(platform.getSubject(), 
    				new PrivilegedExceptionAction() {
    			public Object run() throws Exception {
    				Boolean b;
    				synchronized (manager) {
    					// The primitive result is boxed because run must return an Object; it is
    					// unboxed again after doAs.
    					b = new Boolean(manager.isPasswordRequired( signedToken, objDN ));
            		}
        			return b;
        		}
    		});   

        
    		return result.booleanValue();
    	}
    	catch (PrivilegedActionException pe) {
    		Exception e = pe.getException();
    		if (e instanceof RemoteException)
    			throw (RemoteException) e;
    		else if (e instanceof AuthorizationException) {
				throw (AuthorizationException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			} else
    			throw new ApplicationException(e.getMessage(), e);
    	}
    	catch (Throwable e) {
    		// Catches failures outside the action, such as unchecked exceptions that doAs passes
    		// through, and maps them the same way.
    		if (e instanceof RemoteException)
    			throw (RemoteException) e;
    		else if (e instanceof AuthorizationException) {
    			throw (AuthorizationException) e;
    		} else if (e instanceof ApplicationException) {
    			throw (ApplicationException) e;
    		} else
    			throw new ApplicationException(e.getMessage(), e);
    	} 
    }
      
    /*
     * @see com.ibm.itim.apps.provisioning.ServiceMO#isCircularDependent(Service)
     */
    public boolean isCircularDependent(Service service)
    throws RemoteException, AuthorizationException, com.ibm.itim.apps.ApplicationException
    {
        // The first level comes from the given Service object as passed, not from the directory.
        // Deeper levels are loaded remotely through loadPrerequisites, one getData call for each
        // DN that is expanded.
        Collection col = service.getPrerequisiteDNs();
        // Collects every DN found below the first level, duplicates included. The second loop
        // appends to it while walking it, so the walk goes level by level.
        ArrayList preReqTree = new ArrayList();
        Iterator it = col.iterator();
        DistinguishedName preReqDN;
        
        while ( it.hasNext() ) {
            preReqDN = (DistinguishedName)it.next();
            
            // First, each direct prerequisite of the given service is compared with this service's
            // DN. Then the prerequisites of those prerequisites are compared, level by level, each
            // service's own prerequisites read once, so for A -> B -> C -> this, C is reached too.
            if ( preReqDN.equals( name ) )
                return true;
            else
                preReqTree.addAll( loadPrerequisites(preReqDN) );
        }
        
        // Empty when no direct prerequisite has prerequisites of its own; then no cycle through
        // this service can exist.
        if (preReqTree.isEmpty() || preReqTree.size() == 0 )
            return false;
        else {
            // The size is read again on every pass, so DNs appended during the loop are visited as
            // well.
            for (int i = 0; i < preReqTree.size(); i++) {
                preReqDN = (DistinguishedName)preReqTree.get(i);
            
                // A DN is expanded only at its first position in the list. For example, if B and C
                // both list D, the tree is [D, D]: i=0 expands D and i=1 sees indexOf(D)=0 and
                // skips it. A loop among other services, such as D -> B -> D, then ends instead of
                // growing the list forever.
                if ( preReqDN.equals( name ) )
                    return true;
                else if ( preReqTree.indexOf( preReqDN ) == i )
                    preReqTree.addAll( loadPrerequisites(preReqDN) );
            }
        }
        
        return false;
    }
    
    /*
     * @see com.ibm.itim.apps.provisioning.ServiceMO#testCommunications()
     */
    public ServiceTestResult testCommunications()
    throws RemoteException, com.ibm.itim.apps.ApplicationException
    {
        // Uses the ServiceManager class of this package, not the session bean interface, built
        // over the same platform and Subject. It receives freshly fetched data rather than
        // valueObject.
        ServiceManager srvMgr = new ServiceManager( platform, subject );
        return srvMgr.testCommunications( null, getData() );               
    }

     
    // HELPER METHODS
     
    // Creates a service manager session bean
    private com.ibm.itim.apps.ejb.service.ServiceManager getServiceManagerInterface() 
    throws ApplicationException, RemoteException
    {
        try {
        			    	
        	// Runs under the platform's Subject. getHome receives the home's lookup name and its
        	// interface class, and the class is resolved only on first use.
        	com.ibm.itim.apps.ejb.service.ServiceManager sManager = (com.ibm.itim.apps.ejb.service.ServiceManager)platform.doAs(platform.getSubject(), 
        			new PrivilegedExceptionAction() {
        		public Object run() throws Exception {
        			// Obtain Service manager home and create an instance of ServiceManager
        			ServiceManagerHome smHome = (ServiceManagerHome)platform.getEJBCache().getHome(
        					"enroleejb.ServiceManagerHome", ServiceMO.serviceManagerHomeClass == null?( ServiceMO.serviceManagerHomeClass = ServiceMO.classForName("com.ibm.itim.apps.ejb.service.ServiceManagerHome")):ServiceMO.serviceManagerHomeClass);
        			// Every call creates a new session bean instance; no bean is kept between
        			// calls or shared across methods.
        			return smHome.create();
        		}
          	});   
           return sManager;
        } catch (PrivilegedActionException pe) {
        	Exception e = pe.getException();
        	// Every failure, whatever its type, becomes SESSION_BEAN_CREATION_ERROR with the cause
        	// attached, so callers cannot tell a naming failure from a creation failure by type.
        	throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
    }  
    
    // Creates a managed object session bean
    private ManagedObjectImpl getManagedObjectImpl() 
    throws RemoteException, com.ibm.itim.apps.ApplicationException
    {
        try {
            
            ManagedObjectImpl impl = (ManagedObjectImpl)platform.doAs(platform.getSubject(), 
                    new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                	// Obtain session bean home and create an instance of ManagedObjectImpl
                	ManagedObjectImplHome implHome = (ManagedObjectImplHome)platform.getEJBCache().getHome( 
                			"enroleejb.ManagedObjectImplHome", ServiceMO.managedObjectImplHomeClass == null?( ServiceMO.managedObjectImplHomeClass = ServiceMO.classForName("com.ibm.itim.apps.impl.ManagedObjectImplHome")):ServiceMO.managedObjectImplHomeClass  );
                	// A new ManagedObjectImpl bean is created on each call, so getData and each
                	// relationship query work with their own instance.
                	return implHome.create();
                }
              });   
        	
			return impl;
		} catch ( PrivilegedActionException pea ) {
			final Exception root = pea.getException(); 		
				// Unlike the service manager helper, this one uses the cause's own message instead
				// of a fixed key.
				throw new com.ibm.itim.apps.ApplicationException(root.getMessage(), root);
		}
    }
    
    // Loads the prerequisite DNs of the given service
    private Collection loadPrerequisites( DistinguishedName preReqDN )
    throws RemoteException, ApplicationException
    {
        // A temporary ServiceMO is built for each DN. Its getData errors propagate unchanged and
        // end the whole cycle check.
        ServiceMO srvMO = new ServiceMO( platform, subject, preReqDN );
        Service srv = srvMO.getData();
        return srv.getPrerequisiteDNs();
    }
    
    private AuthenticationObject getSignedToken() 
        throws ApplicationException {
        
        // Called once per public method, so the token is read again from the Subject on every
        // call. Extraction failures surface as ApplicationException.
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }    
    
    /**
	 * Returns a <code>Class</code> object for given class name.
	 * 
	 * @param className
	 * @return found Class
	 * @exception NoClassDefFoundError
	 */
	static Class classForName(String className) {
		try {
			// ClassNotFoundException is turned into NoClassDefFoundError, an unchecked Error, so
			// the call can sit inside the conditional expressions in the helpers without its own
			// try. Only the message is kept.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
