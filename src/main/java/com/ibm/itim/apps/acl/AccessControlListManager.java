package com.ibm.itim.apps.acl;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ACIManager;
import com.ibm.itim.apps.ejb.organization.ACIManagerHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.AuthorizationOwner;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Vector;

import javax.security.auth.Subject;

/**
 * The AccessControlListManager allows managing the access control
 * list defined for a particular DN within the ITIM directory.  The
 * ACL contains all of the access rights that can be assigned to the
 * specified DN.  It also contains the list of operations that each
 * of the access rights allow.
 * <P>
 * Each AccessControlListManager operates in the context of a specific DN.
 */
public class AccessControlListManager
{
    /**
     * Identity used to build the signed token passed to each bean call; it is not the subject the
     * calls run as.
     */
    private Subject subject;

    /**
     * Context resolved by ID at construction. It supplies the run-as subject and the EJB cache for
     * every operation.
     */
    private PlatformContextImpl platform;

    /**
     * Entry whose ACL every operation in this instance reads or changes. It is fixed at
     * construction.
     */
    private DistinguishedName containerDN;

    /**
     * Constructs an AccessControlListManager that will perform the
     * management of the features in the specified context of the given
     * distinguished name.
     *
     * @param  platform  the platform context to work in.  This is required.
     *
     * @param  subject a JAAS subject that contains the ITIM user's identity as a PrincipalImpl.  It also indicates to enRole
     * what roles are currently active for this operation.  This is required.
     *
     * @param  containerDN the DN that this instance will use in its operations.  This
     *         should be a valid RDN within the directory.  This is required.
     */
    public
    AccessControlListManager( PlatformContext platform, Subject subject, DistinguishedName containerDN )
    {
        // Only the caller's context ID is used here; every later call goes through the context
        // registered under that ID in PlatformContextImplManager.
        this.platform = PlatformContextImplManager.getInstance().get( platform.getID() );
        this.subject = subject;
        this.containerDN = containerDN;
    }

    /**
     * Adds a new access right to the ACL for this DN.
     *
     * @param  aRight  the access right to add.
     *
     * @throws  AuthorizationException  Thrown if the caller is not authorized
     *          to perform this action.
     *
     *          @throws  ApplicationException  Thrown if an unknown error
     *          occurred.
     *
     * @throws  java.rmi.RemoteException If the bean throws this or a
     *          communication error occurs.
     *
     */
    public void
    addAccessRight( final AccessRight aRight )
                   throws RemoteException, AuthorizationException, ApplicationException
    {
        // This runs before the try block, so if bean creation fails there is nothing to release
        // and the finally block is skipped.
        final ACIManager aciManager = getACIManager();
        try
        {
            final AccessRight right = aRight;
            try
            {
                // The bean call runs as the platform's own subject. The caller's identity reaches
                // the bean only through the signed token built from this.subject, so the two
                // subjects must not be confused.
                platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {
                        // The token is extracted inside the action, so an ApplicationException
                        // from an invalid subject arrives wrapped and is rethrown by the handler
                        // below.
                        aciManager.addAccessRight( getSignedToken(),
                                                   containerDN, right );
                        return null;
                    }
                });

            }
            catch( final PrivilegedActionException pea )
            {
                // Only ApplicationException, AuthorizationException and RemoteException are
                // rethrown unwrapped, so callers see the bean's own exception types.
                final Exception root = pea.getException();

                if( root instanceof ApplicationException )
                {
                    throw (ApplicationException)root;
                }
                else if( root instanceof AuthorizationException )
                {
                    throw (AuthorizationException)root;
                }
                else if( root instanceof RemoteException )
                {
                    throw (RemoteException)root;
                }
            }
        }
        finally
        {
            // Each method gets a new bean from getACIManager, and that bean serves exactly one
            // operation. It is released here whether the operation succeeded or threw. The release
            // also runs as the platform subject.
            try
            {
                platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {
                        aciManager.remove();
                        return null;
                    }
                });
            }
            catch( final Throwable t )
            {
            }
        }

    }

    /**
     * Lists all the access rights that are defined in the ACL for this DN.
     *
     * @return  a Collection of AccessRight objects.
     *
     * @throws  AuthorizationException  Thrown if the caller is not authorized
     *          to perform this action.
     *
     *          @throws  ApplicationException  Thrown if an unknown error
     *          occurred.
     *
     * @throws  java.rmi.RemoteException If the bean throws this or a
     *          communication error occurs.
     */
    public Collection
    listAccessRights()
                     throws RemoteException, AuthorizationException, ApplicationException
    {
        // Fallback value that is replaced by the bean's collection on success. It is returned as
        // an empty Vector only when the action does not complete.
        Collection acl = new Vector<AccessRight>(15);
        final ACIManager aciManager = getACIManager();

        try
        {
            try
            {
                // The bean's result is returned to the caller as is, with no filtering or copying
                // here.
                acl = (Collection) platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {
                        return aciManager.getAccessRightList( getSignedToken(),
                                                              containerDN );
                    }
                });

            }
            catch( final PrivilegedActionException pea )
            {
                final Exception root = pea.getException();

                if( root instanceof ApplicationException )
                {
                    throw (ApplicationException)root;
                }
                else if( root instanceof AuthorizationException )
                {
                    throw (AuthorizationException)root;
                }
                else if( root instanceof RemoteException )
                {
                    throw (RemoteException)root;
                }
            }
        }
        finally
        {
            try
            {
                platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {
                        aciManager.remove();
                        return null;
                    }
                });
            }
            catch( final Throwable t )
            {
            }
        }
        return acl;
    }

    /**
     * Modifies the specified access right.
     *
     * @param  name  the name of the access right to modify.
     *
     * @param  newAccessRight  the modified access right.
     *
     * @throws  AuthorizationException  Thrown if the caller is not authorized
     *          to perform this action.
     *
     *          @throws  ApplicationException  Thrown if an unknown error
     *          occurred.
     *
     * @throws  java.rmi.RemoteException If the bean throws this or a
     *          communication error occurs.
     */
    public void
    modifyAccessRight( final String name, final AccessRight newAccessRight )
                      throws RemoteException, AuthorizationException, ApplicationException
    {
        final ACIManager aciManager = getACIManager();

        try
        {
            final AccessRight newRight = newAccessRight;
            // The existing right is identified by name alone. No other field of oldRight is set,
            // so the bean must match on the name.
            final AccessRight oldRight = new AccessRight();
            oldRight.setName( name );

            try
            {
                platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {
                        aciManager.modifyAccessRight( getSignedToken(),
                                                      containerDN, oldRight, newRight );
                        return null;
                    }
                });

            }
            catch( final PrivilegedActionException pea )
            {
                final Exception root = pea.getException();

                if( root instanceof ApplicationException )
                {
                    throw (ApplicationException)root;
                }
                else if( root instanceof AuthorizationException )
                {
                    throw (AuthorizationException)root;
                }
                else if( root instanceof RemoteException )
                {
                    throw (RemoteException)root;
                }
            }
        }
        finally
        {
            try
            {
                platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {

                    @Override
                    public Object run() throws Exception
                    {
                        aciManager.remove();
                        return null;
                    }
                });
            }
            catch( final Throwable t )
            {
            }
        }
    }

    /**
     * Deletes the specified access right.
     *
     * @param  name  the name of the access right to delete.
     *
     * @throws  AuthorizationException  Thrown if the caller is not authorized
     *          to perform this action.
     *
     *          @throws  ApplicationException  Thrown if an unknown error
     *          occurred.
     *
     * @throws  java.rmi.RemoteException If the bean throws this or a
     *          communication error occurs.
     */
    public void
    deleteAccessRight( final String name )
                      throws RemoteException, AuthorizationException, ApplicationException
    {
        final ACIManager aciManager = getACIManager();

        try
        {
            try
            {
                // The bean removes rights given as a collection, so a single name-only AccessRight
                // is wrapped in a one-element Vector.
                final AccessRight aRight = new AccessRight();
                aRight.setName( name );
                final Collection toDelete = new Vector<AccessRight>(1);
                toDelete.add( aRight );

                platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {
                        aciManager.removeAccessRight( getSignedToken(),
                                                      containerDN, toDelete );
                        return null;
                    }
                });

            }
            catch( final PrivilegedActionException pea )
            {
                final Exception root = pea.getException();

                if( root instanceof ApplicationException )
                {
                    throw (ApplicationException)root;
                }
                else if( root instanceof AuthorizationException )
                {
                    throw (AuthorizationException)root;
                }
                else if( root instanceof RemoteException )
                {
                    throw (RemoteException)root;
                }
            }
        }
        finally
        {
            try
            {
                platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {
                        aciManager.remove();
                        return null;
                    }
                });
            }
            catch( final Throwable t )
            {
            }
        }
    }

    /**
     * Grants the specified AuthorizationOwner the ownership of the DN
     * being managed by this instance of AccessControlListManager.
     *
     * @param  authOwner  the AuthorizationOwner to become the ACI Item
     *         for this dn. This should be a filter or group.
     *
     * @throws  AuthorizationException  Thrown if the caller is not authorized
     *          to perform this action.
     *
     *          @throws  ApplicationException  Thrown if an unknown error
     *          occurred.
     *
     * @throws  java.rmi.RemoteException If the bean throws this or a
     *          communication error occurs.
     */
    public void
    addAuthorizationOwner( final AuthorizationOwner authOwner )
                          throws RemoteException, AuthorizationException, ApplicationException
    {
        final ACIManager aciManager = getACIManager();
        try
        {
            try
            {
                // addAuthorizationOwner on the bean takes a collection; the single owner is
                // wrapped in a one-element Vector.
                final Collection toAdd = new Vector<AuthorizationOwner>(1);
                toAdd.add( authOwner );

                platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {
                        aciManager.addAuthorizationOwner( getSignedToken(),
                                                          containerDN, toAdd );
                        return null;
                    }
                });

            }
            catch( final PrivilegedActionException pea )
            {
                final Exception root = pea.getException();

                if( root instanceof ApplicationException )
                {
                    throw (ApplicationException)root;
                }
                else if( root instanceof AuthorizationException )
                {
                    throw (AuthorizationException)root;
                }
                else if( root instanceof RemoteException )
                {
                    throw (RemoteException)root;
                }
            }
        }
        finally
        {
            try
            {
                platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {
                        aciManager.remove();
                        return null;
                    }
                });
            }
            catch( final Throwable t )
            {
            }
        }
    }

    /**
     * Lists all of the AuthorizationOwners that have been
     * added to the ACI for this DN.
     *
     * @return a Collection of AuthorizationOwner objects.
     *
     * @throws  AuthorizationException  Thrown if the caller is not authorized
     *          to perform this action.
     *
     *          @throws  ApplicationException  Thrown if an unknown error
     *          occurred.
     *
     * @throws  java.rmi.RemoteException If the bean throws this or a
     *          communication error occurs.
     */
    public Collection
    listAuthorizationOwners()
                            throws RemoteException, AuthorizationException, ApplicationException
    {
        // Fallback value that is replaced by the bean's collection on success.
        Collection authOwners = new Vector<AuthorizationOwner>(15);
        final ACIManager aciManager = getACIManager();
        try
        {
            try
            {

                authOwners = (Collection) platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {
                        return aciManager.getAuthorizationOwners( getSignedToken(),
                                                                  containerDN );
                    }
                });

            }
            catch( final PrivilegedActionException pea )
            {
                final Exception root = pea.getException();

                if( root instanceof ApplicationException )
                {
                    throw (ApplicationException)root;
                }
                else if( root instanceof AuthorizationException )
                {
                    throw (AuthorizationException)root;
                }
                else if( root instanceof RemoteException )
                {
                    throw (RemoteException)root;
                }
            }
        }
        finally
        {
            try
            {
                platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {
                        aciManager.remove();
                        return null;
                    }
                });
            }
            catch( final Throwable t )
            {
            }
        }
        return authOwners;
    }

    /**
     * Remove the specified AuthorizationOwner from the list of
     * AuthorizationOwners that are currently set for this DN.
     *
     * @param authOwner  the {@link AuthorizationOwner} to delete.
     *
     * @throws  AuthorizationException  Thrown if the caller is not authorized
     *          to perform this action.
     *
     *          @throws  ApplicationException  Thrown if an unknown error
     *          occurred.
     *
     * @throws  java.rmi.RemoteException If the bean throws this or a
     *          communication error occurs.
     */
    public void
    deleteAuthorizationOwner( final AuthorizationOwner authOwner )
                             throws RemoteException, AuthorizationException, ApplicationException
    {
        final ACIManager aciManager = getACIManager();

        try
        {
            try
            {
                // Removal is requested as a one-element collection, matching the bean's
                // collection-based signature.
                final Collection toRemove = new Vector<AuthorizationOwner>(1);
                toRemove.add( authOwner );

                platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {
                        aciManager.removeAuthorizationOwner( getSignedToken(),
                                                             containerDN, toRemove );
                        return null;
                    }
                });

            }
            catch( final PrivilegedActionException pea )
            {
                final Exception root = pea.getException();

                if( root instanceof ApplicationException )
                {
                    throw (ApplicationException)root;
                }
                else if( root instanceof AuthorizationException )
                {
                    throw (AuthorizationException)root;
                }
                else if( root instanceof RemoteException )
                {
                    throw (RemoteException)root;
                }
            }
        }
        finally
        {
            try
            {
                platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {
                        aciManager.remove();
                        return null;
                    }
                });
            }
            catch( final Throwable t )
            {
            }
        }
    }

    /**
     * Get an instance of the ACIManager bean.
     *
     * @return An instance of ACIManager.
     *
     * @throws ApplicationException Thrown if an error occurs creating the session bean.
     * @throws RemoteException If a communication error occurs.
     */
    protected ACIManager
    getACIManager() throws ApplicationException, RemoteException
    {
        try
        {
            // The lookup and create() run as the platform subject, the same identity used for
            // every bean call and release in this class.
            final ACIManager aciMgr = (ACIManager) platform.doAs( platform.getSubject(), new PrivilegedExceptionAction()
            {
                @Override
                public Object run() throws Exception
                {
                    // The home is fetched from the platform's EJB cache under a fixed name and the
                    // resolved ACIManagerHome class. The class is resolved on first use and kept
                    // in a static field. Two threads racing here both store the same Class,
                    // because Class.forName returns one class per name and loader.
                    final ACIManagerHome aciMgrHome = (ACIManagerHome)platform.getEJBCache().getHome( "enroleejb.ACIManagerHome",
                                                                                                      aciManagerHomeClass == null ? (aciManagerHomeClass = AccessControlListManager.classForName("com.ibm.itim.apps.ejb.organization.ACIManagerHome"))
                                                                                                                                  : aciManagerHomeClass );
                    return aciMgrHome.create();
                }

            } );
            return aciMgr;
        }
        catch( final PrivilegedActionException pe )
        {
            final Exception e = pe.getException();
            // Every checked failure inside the action, including a RemoteException from create(),
            // is reported as an ApplicationException under the session bean creation message key.
            // The original exception is attached as the cause.
            throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR",
                                            e );
        }
    }

    /**
     * Extracts the authentication token from the JAAS subject.
     *
     * @return an AuthenticationObject containing the token associated with the
     *         JAAS subject for this AccessControlListManager instance.
     *
     * @throws ApplicationException thrown if the subject is invalid.
     */
    private AuthenticationObject
    getSignedToken() throws ApplicationException
    {
        // A token is extracted on every call, so the subject given to the constructor is read anew
        // each time.
        return AuthenticationObjectExtractor.getAuthenticationObject( subject );

    }
    /**
     * Cache for the ACIManagerHome class, filled lazily by getACIManager. A null value means not
     * yet resolved.
     */
    static Class aciManagerHomeClass;

    /**
     * Resolves a class by name, turning a missing class into an Error rather than a checked
     * exception.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // NoClassDefFoundError is an Error, so it is not wrapped by doAs as a checked
            // exception. It passes through getACIManager without becoming an ApplicationException.
            // Only the message of the ClassNotFoundException is kept; its cause is not attached.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
