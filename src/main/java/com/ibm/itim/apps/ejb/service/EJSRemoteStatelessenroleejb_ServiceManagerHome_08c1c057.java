/*
 * Exposes the ServiceManager remote interface by forwarding each call to a ServiceManagerBean
 * instance that the EJB container hands out through the container field inherited from EJSWrapper.
 * Each business method follows the same sequence. It borrows an EJSDeployedSupport through
 * getDeployedSupport, calls container.preInvoke with a fixed method index to get the bean, and
 * invokes the matching bean method. It then calls container.postInvoke with the same index and
 * returns the support object through putDeployedSupport. The indices run from 0 to 29, one per
 * business method. Declared checked exceptions are recorded on the support object as checked and
 * rethrown, and any other Throwable is recorded as unchecked and rethrown inside a
 * RemoteException.
 */
package com.ibm.itim.apps.ejb.service;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;

//--------------------------------------------------------------------
// Implementation of remote interface: com.ibm.itim.apps.ejb.service.ServiceManager
//--------------------------------------------------------------------

public class EJSRemoteStatelessenroleejb_ServiceManagerHome_08c1c057
                extends EJSWrapper
                implements ServiceManager
{

    /**
     * Asks the container for the per-call support object. Each business method calls this before
     * its try block and pairs it with putDeployedSupport in its finally block, so every object
     * borrowed here is handed back.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
                return container.getEJSDeployedSupport(this);
            }

        /**
         * Gives a support object back to the container. The business methods call this from an
         * inner finally, so it still runs when postInvoke throws.
         */
        public void putDeployedSupport(EJSDeployedSupport deployedSupport)
{
                container.putEJSDeployedSupport(deployedSupport);
           }

    /**
     * Only delegates to the EJSWrapper constructor. The container field used by every business
     * method is not assigned anywhere in this class.
     */
    public EJSRemoteStatelessenroleejb_ServiceManagerHome_08c1c057()
                    throws java.rmi.RemoteException
    {
        super();
    }

    /**
     * Index 0. Returns the bean's answer on whether anOperation is allowed on aClassName for the
     * given authentication object. ApplicationException is the only checked type recorded and
     * rethrown.
     */
    public boolean isClassOperationAllowed(AuthenticationObject authenticationObject, java.lang.String aClassName, java.lang.String anOperation)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                // The support object is fetched outside the try so that the finally block below
                // can always refer to it and return it, whatever preInvoke or the bean does.
                EJSDeployedSupport s = getDeployedSupport();
            // Initialised to false because Java requires a definite assignment before the return
            // at the end, and the assignment inside the try is skipped whenever preInvoke or the
            // bean throws.
            boolean returnValue = false;
            try{
                // preInvoke receives this wrapper, the method index 0 and the support object, and
                // returns the bean instance the call runs on. The cast to ServiceManagerBean is
                // what gives access to the bean's own isClassOperationAllowed.
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 0, s)).isClassOperationAllowed(authenticationObject, aClassName, anOperation);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            // A throwable not matched by the earlier catches, such as a
                            // RuntimeException or an Error raised inside the bean, is recorded on
                            // s as unchecked before postInvoke receives s in the finally block.
                            s.setUncheckedException(ex);
                            // Wrapping keeps the remote signature intact: callers see either
                            // RemoteException or one of the declared checked types. The original
                            // throwable is kept as the cause for diagnosis.
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                // postInvoke gets the same index 0 that preInvoke used, keeping the two container
                // calls paired. The nested finally guarantees putDeployedSupport runs even if
                // postInvoke itself throws.
                try{container.postInvoke(this,0, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 1. Forwards the password-required check for dn and returns the bean's boolean.
     * AuthorizationException and ApplicationException each have their own catch clause, and both
     * are recorded as checked and rethrown unchanged.
     */
    public boolean isPasswordRequired(AuthenticationObject authenticationObject, DistinguishedName dn)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            // Starts at false for the same definite-assignment reason as in index 0, since the
            // bean call below may not complete.
            boolean returnValue = false;
            try{
                // Uses index 1 in preInvoke. The postInvoke call in the finally block must carry
                // the same number.
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 1, s)).isPasswordRequired(authenticationObject, dn);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            // Anything other than the two declared checked types or
                            // RemoteException ends up here and is marked unchecked on s.
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,1, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 2. Passes attribute and service to the bean's test method and returns its boolean.
     * Besides ApplicationException, the remote-services exception is also treated as a declared
     * checked failure, so it is recorded as checked and rethrown as is.
     */
    public boolean test(AuthenticationObject authenticationObject, java.lang.String attribute, Service service)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.remoteservices.exception.RemoteServicesException
        {
                EJSDeployedSupport s = getDeployedSupport();
            boolean returnValue = false;
            try{
                // The three arguments reach the bean in the same order they were received. The
                // wrapper does no validation of its own, so null arguments are left for the bean
                // to handle.
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 2, s)).test(authenticationObject, attribute, service);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.remoteservices.exception.RemoteServicesException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                // Index 2 again, matching the preInvoke call above.
                try{container.postInvoke(this,2, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 3. One-argument getCAProcess: returns the ComplianceAlertWorkflow produced by the
     * bean. returnValue starts as null to satisfy definite assignment when the try does not
     * complete.
     */
    public ComplianceAlertWorkflow getCAProcess(AuthenticationObject authenticationObject)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            ComplianceAlertWorkflow returnValue = null;
            try{
                // preInvoke with index 3 selects this overload. The two-argument overload below
                // uses index 4, so the container can tell the two calls apart even though they
                // share a name.
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 3, s)).getCAProcess(authenticationObject);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,3, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 4. Overload of getCAProcess that also passes dn to the bean. Its distinct index 4 in
     * both container calls is what separates it from the one-argument form.
     */
    public ComplianceAlertWorkflow getCAProcess(AuthenticationObject authenticationObject, DistinguishedName dn)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            ComplianceAlertWorkflow returnValue = null;
            try{
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 4, s)).getCAProcess(authenticationObject, dn);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                // Pairs with preInvoke index 4. Reusing index 3 here would mismatch the two
                // container calls for this overload.
                try{container.postInvoke(this,4, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 5. Passes operationalDN and serviceInstance to the bean and returns the
     * DistinguishedName it reports. Three checked types are recorded and rethrown, in this catch
     * order: AuthorizationException, SchemaViolationException, then ApplicationException.
     */
    public DistinguishedName addService(AuthenticationObject authenticationObject, DistinguishedName operationalDN, Service serviceInstance)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.SchemaViolationException
        {
                // Borrowed before the try so the finally can always release it, including on each
                // of the three checked-exception paths.
                EJSDeployedSupport s = getDeployedSupport();
            DistinguishedName returnValue = null;
            try{
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 5, s)).addService(authenticationObject, operationalDN, serviceInstance);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.SchemaViolationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            // Reached for any throwable outside the declared set and
                            // RemoteException. It is marked unchecked before being wrapped.
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,5, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 6. Returns the DistinguishedName the bean resolves for accountDN. Only
     * ApplicationException is rethrown as checked; apart from RemoteException, every other
     * throwable reaches the Throwable catch.
     */
    public DistinguishedName getHostedServiceDN(AuthenticationObject authenticationObject, DistinguishedName accountDN)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            DistinguishedName returnValue = null;
            try{
                // The accountDN here is a DistinguishedName, while index 8 takes an account DN as
                // a String.
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 6, s)).getHostedServiceDN(authenticationObject, accountDN);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,6, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 7. The AuthorizationException catch is listed before the RemoteException catch here,
     * unlike most methods, but it records and rethrows the same way as elsewhere.
     */
    public DistinguishedName getServiceParent(AuthenticationObject authenticationObject, java.lang.String name)
            throws com.ibm.itim.apps.AuthorizationException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            DistinguishedName returnValue = null;
            try{
                // The name String is forwarded unchanged, and the parent DN computed by the bean
                // is returned to the caller.
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 7, s)).getServiceParent(authenticationObject, name);}
            catch (com.ibm.itim.apps.AuthorizationException ex)
            {s.setCheckedException(ex);throw ex;}
                        catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,7, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 8. The parameter named accountDN is a String here, unlike the DistinguishedName of
     * index 6. It is handed to the bean unchanged, and the resulting ServiceProfile is returned.
     */
    public ServiceProfile getHostedServiceProfile(AuthenticationObject authenticationObject, java.lang.String accountDN)
            throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            ServiceProfile returnValue = null;
            try{
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 8, s)).getHostedServiceProfile(authenticationObject, accountDN);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                // Index 8 matches the preInvoke call in this method.
                try{container.postInvoke(this,8, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 9. namePattern goes to the bean as given, and the bean's ServiceProfile is returned.
     * Authorization and application failures are recorded as checked and rethrown, and everything
     * else except RemoteException is wrapped.
     */
    public ServiceProfile getServiceProfile(AuthenticationObject authenticationObject, java.lang.String namePattern)
            throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            ServiceProfile returnValue = null;
            try{
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 9, s)).getServiceProfile(authenticationObject, namePattern);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,9, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 10. Same forwarding as index 9, but the bean returns a Service rather than a
     * ServiceProfile.
     */
    public Service getService(AuthenticationObject authenticationObject, java.lang.String namePattern)
            throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            Service returnValue = null;
            try{
                // The cast result is used only for this single call. The wrapper keeps no
                // reference to the bean after the method ends.
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 10, s)).getService(authenticationObject, namePattern);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,10, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 11. Looks up an adoption policy by orgContainerDN and a service DistinguishedName.
     * Index 12 is the overload that takes a service type String instead.
     */
    public AdoptionPolicy getAdoptionRule(AuthenticationObject authenticationObject, CompoundDN orgContainerDN, DistinguishedName serviceDN)
            throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            AdoptionPolicy returnValue = null;
            try{
                // Java overload resolution picks this DistinguishedName form at compile time. The
                // container sees only index 11.
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 11, s)).getAdoptionRule(authenticationObject, orgContainerDN, serviceDN);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,11, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 12. String-keyed overload of getAdoptionRule. It is chosen when the third argument's
     * static type is String, and its own index keeps its container calls separate from index 11.
     */
    public AdoptionPolicy getAdoptionRule(AuthenticationObject authenticationObject, CompoundDN orgContainerDN, java.lang.String serviceType)
            throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            AdoptionPolicy returnValue = null;
            try{
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 12, s)).getAdoptionRule(authenticationObject, orgContainerDN, serviceType);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                // Uses index 12, not 11, so pre- and post-invocation stay matched for this
                // overload.
                try{container.postInvoke(this,12, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 13. Passes only orgContainerDN to getSystemAdoptionRule and returns the AdoptionPolicy
     * the bean produces. The exception handling matches the other adoption-rule lookups.
     */
    public AdoptionPolicy getSystemAdoptionRule(AuthenticationObject authenticationObject, CompoundDN orgContainerDN)
            throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            AdoptionPolicy returnValue = null;
            try{
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 13, s)).getSystemAdoptionRule(authenticationObject, orgContainerDN);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,13, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 14. Returns the untyped Collection produced by the bean for personDN. The wrapper
     * passes the reference on without inspecting its elements.
     */
    public java.util.Collection getAllAccountDN(AuthenticationObject authenticationObject, DistinguishedName personDN)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            java.util.Collection returnValue = null;
            try{
                // Raw java.util.Collection types are used throughout, so callers must cast the
                // elements themselves.
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 14, s)).getAllAccountDN(authenticationObject, personDN);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,14, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 15. Same shape as index 14, but calls the bean's orphaned-account lookup. Only
     * ApplicationException is treated as checked.
     */
    public java.util.Collection getOrphanedAccountDN(AuthenticationObject authenticationObject, DistinguishedName personDN)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            java.util.Collection returnValue = null;
            try{
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 15, s)).getOrphanedAccountDN(authenticationObject, personDN);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,15, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 16. Takes parentDN rather than a person DN and returns the bean's Collection as is.
     */
    public java.util.Collection getOwnedAccountDN(AuthenticationObject authenticationObject, DistinguishedName parentDN)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            java.util.Collection returnValue = null;
            try{
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 16, s)).getOwnedAccountDN(authenticationObject, parentDN);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,16, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 17. serviceType is a primitive int, so unlike the object arguments it can never be
     * null. All four arguments reach the bean in their declared order.
     */
    public java.util.Collection getServiceInstances(AuthenticationObject authenticationObject, CompoundDN orgContainerDN, java.lang.String profileName, int serviceType)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            java.util.Collection returnValue = null;
            try{
                // profileName and orgContainerDN are not checked here, so any constraint on them
                // is enforced inside the bean.
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 17, s)).getServiceInstances(authenticationObject, orgContainerDN, profileName, serviceType);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,17, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 18. Forwards parentDN and returns the bean's Collection of prerequisites. Only
     * ApplicationException is declared as checked.
     */
    public java.util.Collection getServicePrerequisites(AuthenticationObject authenticationObject, DistinguishedName parentDN)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            java.util.Collection returnValue = null;
            try{
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 18, s)).getServicePrerequisites(authenticationObject, parentDN);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,18, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 19. Only the authentication object is passed, and the Collection built by the bean is
     * returned.
     */
    public java.util.Collection getServiceProfiles(AuthenticationObject authenticationObject)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            java.util.Collection returnValue = null;
            try{
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 19, s)).getServiceProfiles(authenticationObject);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,19, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 20. One-argument overload. Index 21 below adds a parentDN and has its own index for
     * the container.
     */
    public java.util.Collection getServiceProfilesThatHaveAccountProfiles(AuthenticationObject authenticationObject)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            java.util.Collection returnValue = null;
            try{
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 20, s)).getServiceProfilesThatHaveAccountProfiles(authenticationObject);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,20, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 21. Two-argument overload of getServiceProfilesThatHaveAccountProfiles that also
     * passes parentDN to the bean.
     */
    public java.util.Collection getServiceProfilesThatHaveAccountProfiles(AuthenticationObject authenticationObject, DistinguishedName parentDN)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            java.util.Collection returnValue = null;
            try{
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 21, s)).getServiceProfilesThatHaveAccountProfiles(authenticationObject, parentDN);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,21, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 22. Takes a Collection of profile names and returns the bean's Map. As in index 7,
     * AuthorizationException is caught first and is recorded as checked before being rethrown.
     */
    public java.util.Map getServiceNames(AuthenticationObject authenticationObject, java.util.Collection profileNames)
            throws com.ibm.itim.apps.AuthorizationException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            java.util.Map returnValue = null;
            try{
                // The profileNames collection is forwarded by reference, and the Map result is
                // passed back without conversion.
                returnValue = ((ServiceManagerBean)container.preInvoke(this, 22, s)).getServiceNames(authenticationObject, profileNames);}
            catch (com.ibm.itim.apps.AuthorizationException ex)
            {s.setCheckedException(ex);throw ex;}
                        catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,22, s);}
                finally{putDeployedSupport(s);}
            }
                return returnValue;
            }//method

    /**
     * Index 23. This is the first of the void methods, which continue through index 29. There is
     * no returnValue, so once the bean call and the finally block finish, the method simply ends.
     */
    public void addAdoptionRule(AuthenticationObject authenticationObject, CompoundDN orgContainerDN, AdoptionPolicy adoptionRule)
            throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
        {
                // The support object is still required for void methods because preInvoke and
                // postInvoke need it for the call.
                EJSDeployedSupport s = getDeployedSupport();
            try{
                ((ServiceManagerBean)container.preInvoke(this, 23, s)).addAdoptionRule(authenticationObject, orgContainerDN, adoptionRule);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                // Index 23 is passed here to match the preInvoke call above.
                try{container.postInvoke(this,23, s);}
                finally{putDeployedSupport(s);}
            }
                }//method

    /**
     * Index 24. Forwards the admin context, execution date, business-unit collection and workflow
     * to the bean's global enforcement, and returns nothing. Authorization and application
     * failures are rethrown as checked.
     */
    public void enforcePolicyGlobal(AuthenticationObject authenticationObject, DistinguishedName adminctx, java.util.Date executionDate, java.util.Collection businessUnits, ComplianceAlertWorkflow enforcePolicy)
            throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            try{
                ((ServiceManagerBean)container.preInvoke(this, 24, s)).enforcePolicyGlobal(authenticationObject, adminctx, executionDate, businessUnits, enforcePolicy);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,24, s);}
                finally{putDeployedSupport(s);}
            }
                }//method

    /**
     * Index 25. Same forwarding as index 24, but with a collection of services in place of
     * business units. Because the two methods have separate indices, the container handles them as
     * different operations.
     */
    public void enforcePolicyService(AuthenticationObject authenticationObject, DistinguishedName adminctx, java.util.Date executionDate, java.util.Collection services, ComplianceAlertWorkflow enforcePolicy)
            throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            try{
                ((ServiceManagerBean)container.preInvoke(this, 25, s)).enforcePolicyService(authenticationObject, adminctx, executionDate, services, enforcePolicy);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,25, s);}
                finally{putDeployedSupport(s);}
            }
                }//method

    /**
     * Index 26. Passes dn to the bean's removeAdoptionRule. Since there is no result, the caller
     * learns of failure only through the exceptions below.
     */
    public void removeAdoptionRule(AuthenticationObject authenticationObject, DistinguishedName dn)
            throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            try{
                ((ServiceManagerBean)container.preInvoke(this, 26, s)).removeAdoptionRule(authenticationObject, dn);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,26, s);}
                finally{putDeployedSupport(s);}
            }
                }//method

    /**
     * Index 27. The throws clause lists ApplicationException before AuthorizationException, but
     * the catch clauses still handle AuthorizationException first. Each is recorded as checked and
     * rethrown.
     */
    public void removeService(AuthenticationObject authenticationObject, DistinguishedName dn)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            try{
                ((ServiceManagerBean)container.preInvoke(this, 27, s)).removeService(authenticationObject, dn);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            // Any other failure while removing is marked unchecked and reaches the
                            // caller as a RemoteException that carries the cause.
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,27, s);}
                finally{putDeployedSupport(s);}
            }
                }//method

    /**
     * Index 28. Passes the parameter DN and the replacement adoptionRule to the bean. Nothing is
     * returned.
     */
    public void updateAdoptionRule(AuthenticationObject authenticationObject, DistinguishedName DN, AdoptionPolicy adoptionRule)
            throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            try{
                ((ServiceManagerBean)container.preInvoke(this, 28, s)).updateAdoptionRule(authenticationObject, DN, adoptionRule);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                try{container.postInvoke(this,28, s);}
                finally{putDeployedSupport(s);}
            }
                }//method

    /**
     * Index 29, the last business method. Passes serviceInstance to the bean's updateService and
     * follows the same borrow, preInvoke, call, postInvoke and release sequence as every other
     * method.
     */
    public void updateService(AuthenticationObject authenticationObject, Service serviceInstance)
            throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException
        {
                EJSDeployedSupport s = getDeployedSupport();
            try{
                ((ServiceManagerBean)container.preInvoke(this, 29, s)).updateService(authenticationObject, serviceInstance);}
            catch(java.rmi.RemoteException ex)
            {s.setUncheckedException(ex);}
                        catch (com.ibm.itim.apps.AuthorizationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch (com.ibm.itim.apps.ApplicationException ex)
                        {s.setCheckedException(ex);throw ex;}
                        catch(Throwable ex)
                        {
                            s.setUncheckedException(ex);
                            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
                        }
            finally{
                // Index 29 closes the pairing begun by preInvoke. The inner finally still returns
                // the support object if postInvoke fails.
                try{container.postInvoke(this,29, s);}
                finally{putDeployedSupport(s);}
            }
                }//method

}// end of class
