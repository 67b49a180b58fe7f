/*
 * Client-side facade that adds, modifies, deletes and lists provisioning policies under an
 * organizational container by calling a policy-manager session bean. Each public method gets a
 * fresh bean from getPolicyManagerInterface and takes a signed token from the caller's Subject. It
 * then invokes the bean inside platform.doAs under the platform's own Subject and removes the bean
 * in a finally block, so each bean serves one call. Write operations wrap the returned request id
 * in a Request, while getPolicies returns the bean's collection directly. Failures from the action
 * arrive as PrivilegedActionException, and every method maps them to AuthorizationException or
 * ApplicationException by the same rules.
 */
package com.ibm.itim.apps.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;

public class ProvisioningPolicyManager {
    /**
     * Caller's identity, used as the source of the signed token passed to the bean and as the
     * owner recorded on each returned Request; the bean calls themselves run under
     * platform.getSubject(), not this one.
     */
    private Subject subject;

    /**
     * Resolved once in the constructor by looking up the given context's ID in
     * PlatformContextImplManager, so later calls use that registered implementation rather than
     * the object passed in.
     */
    private PlatformContextImpl platform;
    
    public ProvisioningPolicyManager(PlatformContext platform, Subject subject) {
        this.subject = subject;
        this.platform = PlatformContextImplManager
            .getInstance().get(platform.getID());
    }

    /**
     * Submits a new policy under the container for the given schedule date and returns a Request
     * tracking the resulting request id; the parameter named subject is the policy and shadows the
     * field, which is why the Request is built from this.subject.
     */
    public Request createPolicy(OrganizationalContainerMO container, 
									   ProvisioningPolicy subject, 
									   Date date) 
	throws RemoteException, AuthorizationException, ApplicationException {

	// A fresh bean for this call only; the action's finally block removes it whether addPolicy
	// succeeds or throws.
	com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager manager = getPolicyManagerInterface();
	final AuthenticationObject signedToken = getSignedToken();

	DistinguishedName containerDN = container.getDistinguishedName();
	// Final copies let the anonymous action below read these values.
	final DistinguishedName containerDN2 = containerDN;

	final ProvisioningPolicy obj = subject;
	final Date schedule = date;
	
	try {
	long _pReqId = ((Long) platform.doAs(platform.getSubject(),
					     new PrivilegedExceptionAction() {
		public Object run() throws Exception {
		    Long pReqId = null;
		    try {
			synchronized (manager) {                             
			    pReqId = new Long((manager.addPolicy(signedToken, containerDN2, obj, schedule)));
			}
		    } finally {
			// RemoveException is swallowed so a failed cleanup never replaces the request id or
			// the exception from addPolicy.
			try {
			    if (manager != null) {
				manager.remove();
			    }
			} catch (RemoveException e) {
			}
		    }
		    return pReqId;
		}
            })).longValue();
        return new Request(platform, this.subject, _pReqId,schedule);

	} catch (PrivilegedActionException pe) {
            // Unwraps what run() threw: an AppProcessingException with the operation-not-allowed
            // message id becomes an AuthorizationException, any other AppProcessingException
            // becomes an ApplicationException keyed by its message id, and anything else becomes
            // an ApplicationException carrying its plain message.
            Exception e = pe.getException();
            if (e instanceof AppProcessingException) {
		AppProcessingException ae = (AppProcessingException) e;
                if (ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")) {
                    throw new AuthorizationException(ae.getMessageId(), ae);
                }
                throw new ApplicationException(ae.getMessageId(), e);
            } else {
                throw new ApplicationException(e.getMessage(), e);
            }
        }


    }

   /**
    * Same flow as createPolicy but calls modifyPolicy on the bean; the Request carries the new
    * request id and the schedule, and failures map by the same rules.
    */
   public Request modifyPolicy(OrganizationalContainerMO container, ProvisioningPolicy subject,Date date) 
       throws RemoteException, AuthorizationException, ApplicationException {

	com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager manager = getPolicyManagerInterface();
	final AuthenticationObject signedToken = getSignedToken();

	DistinguishedName containerDN = container.getDistinguishedName();
	final DistinguishedName containerDN2 = containerDN;

	final ProvisioningPolicy obj = subject;
	final Date schedule=date;
	
	try {
	long _pReqId = ((Long) platform.doAs(platform.getSubject(),
					     new PrivilegedExceptionAction() {
		public Object run() throws Exception {
		    Long pReqId = null;
		    try {
			synchronized (manager) {
			    pReqId = new Long(manager.modifyPolicy(signedToken, containerDN2, obj,schedule));
			}
		    } finally {
			try {
			    if (manager != null) {
				manager.remove();
			    }
			} catch (RemoveException e) {
			}
		    }
		    return pReqId;
		}
                })).longValue();
        return new Request(platform, this.subject, _pReqId,schedule);

	}  catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof AppProcessingException) {
		AppProcessingException ae = (AppProcessingException) e;
                if (ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")) {
                    throw new AuthorizationException(ae.getMessageId(), ae);
                }
                throw new ApplicationException(ae.getMessageId(), e);
            } else {
                throw new ApplicationException(e.getMessage(), e);
            }
        }

    }

    /**
     * Deletes the single policy named by subjectDN; the bean call takes a collection of DNs, so
     * the one DN is wrapped in a one-element Vector.
     */
    public Request deletePolicy(OrganizationalContainerMO container,DistinguishedName subjectDN, Date date) 
	throws RemoteException, AuthorizationException, ApplicationException  {

	com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager manager = getPolicyManagerInterface();
	final AuthenticationObject signedToken = getSignedToken();

	DistinguishedName containerDN = container.getDistinguishedName();
	final DistinguishedName containerDN2 = containerDN;
	Collection objDNs = new Vector(1);
	objDNs.add(subjectDN);
	final Collection objDNs2 = objDNs;
	final Date schedule = date;
	try{
	    long _pReqId = ((Long) platform.doAs(platform.getSubject(),
						 new PrivilegedExceptionAction() {
		    public Object run() throws Exception {
			Long pReqId = null;
			try {
			    synchronized (manager) {
				pReqId = new Long(manager.deletePolicy(signedToken, containerDN2, objDNs2,schedule,true));  
				  
			    }
			} finally {
			    try {
				if (manager != null) {
				    manager.remove();
				}
			    } catch (RemoveException e) {
			    }
			}
			return pReqId;
		    }
                }
                                           )).longValue();
	    
	    // No parameter here is named subject, so this name refers to the caller's Subject field.
	    return new Request(platform, subject, _pReqId,schedule);
	    
	} catch (PrivilegedActionException pe) {
	    Exception e = pe.getException();
	    if (e instanceof AppProcessingException) {
		AppProcessingException ae = (AppProcessingException) e;
		if (ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")) {
		    throw new AuthorizationException(ae.getMessageId(), ae);
		}
		throw new ApplicationException(ae.getMessageId(), e);
	    } else {
		throw new ApplicationException(e.getMessage(), e);
	    }
	}
	
    }
   
    /**
     * Returns the bean's provisioning policies in the container that match name, passing the
     * bean's collection through unchanged; unlike the write methods, no Request is built.
     */
    public Collection getPolicies(OrganizationalContainerMO container, String name) 
	throws RemoteException, ApplicationException {

	com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager manager = getPolicyManagerInterface();
	final AuthenticationObject signedToken = getSignedToken();
	DistinguishedName containerDN = container.getDistinguishedName();
	final DistinguishedName containerDN2 = containerDN;
	final String policyName=name;
	
	try{
	    Collection col =(Collection)platform.doAs(platform.getSubject(),
						      new PrivilegedExceptionAction() {
		    public Object run() throws Exception {
			Collection col = null;
			try {
			    synchronized (manager) {
				col = manager.getProvisioningPolicies(signedToken, containerDN2, policyName);
			    }
			} finally {
			    try {
				if (manager != null) {
				    manager.remove();
				}
                                            } catch (RemoveException e) {
                                            }
                                        }        
			return col;
                                    }
                                }
                            );
	    return col;
	    
	} catch (PrivilegedActionException pe) {
	    Exception e = pe.getException();
	    if (e instanceof AppProcessingException) {
		AppProcessingException ae = (AppProcessingException) e;
		if (ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")) {
		    throw new AuthorizationException(ae.getMessageId(), ae);
		}
		throw new ApplicationException(ae.getMessageId(), e);
	    } else {
		throw new ApplicationException(e.getMessage(), e);
	    }
	}
	
    }
    /**
     * Creates a new bean under the platform Subject from the home object fetched through the
     * platform's EJB cache; any failure, including one from create(), is reported as a
     * session-bean-creation ApplicationException wrapping the cause.
     */
    private com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager getPolicyManagerInterface() 
	throws ApplicationException, RemoteException {

        try {
            return (com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager)
                platform.doAs(platform.getSubject(),
                                  new PrivilegedExceptionAction() {
                                      public Object run() throws Exception {
                                          // the home interface class is resolved once and cached
                                          ProvisioningPolicyManagerHome smHome = (ProvisioningPolicyManagerHome)
                                              platform.getEJBCache().getHome(
													      "enroleejb.ProvisioningPolicyManagerHome", 
													      providerManagerHomeClass != null ? providerManagerHomeClass
																	       : (providerManagerHomeClass = classForName("com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome")));
                                          return smHome.create();
					}
				    }
			    );
	    
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
    }
    /**
     * Builds a parenthesised attribute filter; for example ("cn", "abc") yields "(cn=abc)".
     */
    private String getSearchFilter(String attrName, String value) {
        StringBuffer sb = new StringBuffer("(");
        sb.append(attrName);
        sb.append("=");
        sb.append(value);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Derives the authentication object from the caller's Subject held in the field, not from the
     * platform Subject used for doAs.
     */
    private AuthenticationObject getSignedToken() throws ApplicationException {
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }

    /**
     * Home interface class, resolved on first use in getPolicyManagerInterface and reused by later
     * calls.
     */
    static Class providerManagerHomeClass;


    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the call can
     * sit inside an expression without a checked-exception handler.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
