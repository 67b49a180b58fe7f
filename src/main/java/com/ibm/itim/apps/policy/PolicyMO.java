package com.ibm.itim.apps.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ManagedObject;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.impl.ManagedObjectImpl;
import com.ibm.itim.apps.impl.ManagedObjectImplHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;

/**
 * The PolicyMO represents policies in IBM Tivoli Identity
 * Manager.
 */
public class PolicyMO implements ManagedObject {
	
	/**
	 * Each subclass declares its own CLASS_NAME and loggers, so the log calls in this class always
	 * name PolicyMO even when running for a subclass.
	 */
	private static final String		CLASS_NAME			= PolicyMO.class.getName();
	private static final PDLogger	traceLogger			= JLogUtil.getTraceLogger(CLASS_NAME);
	private static final SystemLog	messageLogger		= SystemLog.getInstance();

	private static final String		COMMUNICATION_ERROR			= "com.ibm.itim.apps.COMMUNICATION_ERROR";
	private static final String		SESSION_BEAN_CREATION_ERROR	= "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR";
	/**
	 * The distinguished name. 
	 */
	private DistinguishedName		name;
	/** 
	 * The object subject.
	 */
	private Subject					subject;
	/**
	 * The associated platform.
	 */
	private PlatformContextImpl		platform;
	
	/**
 	* Creates a <code>PolicyMO</code> instance in the context of the
 	* given <code>PlatformContext</code> and <code>Subject</code> objects,
 	* and with the given <code>DN</code>.
 	* 
 	* @param platform
 	* The <code>PlatformContext</code> object in the context of
 	* which the policy management object should operate.
 	* @param auth
 	* The <code>Subject</code> object on behalf of which the
 	* policy management object should operate.
 	* @param dn
 	* The <code>DistinguishedName</code> that identifies the policy
 	* represented by this management object.
 	*/
	
	public PolicyMO(PlatformContext platform, Subject auth, DistinguishedName dn) {
		// The subject is kept as given and is read again on every remote call through getUser, so
		// a principal added or removed later changes what those calls see.
		this.subject = auth;
		// Only the platform ID is used; the matching implementation is fetched from the manager. A
		// null platform throws NullPointerException here.
		this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
		// The DN is stored without checks; a null value is only noticed when a remote call uses
		// it.
		this.name = dn;
	}
	
	/**
 	* Fetches the distinguished name assigned to this policy.
 	*
	* @return A DistinguishedName object representing the distinguished name.
 	*/
	
	public DistinguishedName getDistinguishedName() {
		return name;
	}
	
	/**
	 * Returns a OrganizationalContainerMO object that represents the parent container of the policy.
	 * 
	 * @return OrganizationalContainerMO.
	 * @throws RemoteException	This exception is always wrapped by the AppProcessingException and re-thrown.
	 * @throws ApplicationException	If the subject has no platform principal.
	 * @throws AppProcessingException	If the session bean cannot be looked up, created or reached.
	 */	
	public OrganizationalContainerMO getContainer() throws RemoteException,
	ApplicationException, AppProcessingException {
		try {
			ManagedObjectImplHome moiHome = (ManagedObjectImplHome) EJBFactory.getHome("enroleejb.ManagedObjectImplHome", ManagedObjectImplHome.class);
			ManagedObjectImpl moiBean = moiHome.create();
			// Uses the runtime class name, so a subclass instance asks for the parent of its own
			// policy type.
			Collection parents = moiBean.resolveRelationship(getUser(), name , "parent", getClass().getName());
			// Only the first element is used. An empty result throws
			// ArrayIndexOutOfBoundsException, which none of the catch blocks below handle. If
			// there are several results, the one chosen depends on the collection's order.
			DistinguishedName parentDN = (DistinguishedName)parents.toArray()[0];
			// The new container object gets this object's platform and subject, so it acts for the
			// same user.
			return new OrganizationalContainerMO(platform, subject, parentDN);
		} catch (RemoteException re) {   
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getContainer", re);
			StandardExceptionParameters.logException(CLASS_NAME, "getContainer", re);  
			// RemoteException never leaves this method as itself despite the throws clause; it is
			// always wrapped here.
			throw new AppProcessingException(COMMUNICATION_ERROR, re);
        } catch (CreateException ce) {  
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getContainer", ce);
			StandardExceptionParameters.logException(CLASS_NAME, "getContainer", ce);
			throw new AppProcessingException(SESSION_BEAN_CREATION_ERROR, ce);
        } catch (NamingException ne) {              
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getContainer", ne);
			StandardExceptionParameters.logException(CLASS_NAME, "getContainer", ne);
			throw new AppProcessingException(SESSION_BEAN_CREATION_ERROR, ne);
        }
	}
	
	/**
	 * Returns a OrganizationalContainerMO object that represents the organization in which this policy is located.
	 * 
	 * @return OrganizationalContainerMO.
	 * @throws RemoteException	This exception is always wrapped by the AppProcessingException and re-thrown.
	 * @throws ApplicationException	If the subject has no platform principal.
	 * @throws AppProcessingException	If the session bean cannot be looked up, created or reached.
	 */
	public OrganizationalContainerMO getOrganization() throws RemoteException,
	ApplicationException, AppProcessingException {
		try {
			ManagedObjectImplHome moiHome = (ManagedObjectImplHome) EJBFactory.getHome("enroleejb.ManagedObjectImplHome", ManagedObjectImplHome.class);
			ManagedObjectImpl moiBean = moiHome.create();
			// Same lookup as getContainer but with the "organization" relationship; the two may
			// resolve to different containers.
			Collection organizations = moiBean.resolveRelationship(getUser(), name, "organization", getClass().getName());
			// An empty result throws ArrayIndexOutOfBoundsException, which is not caught below; if
			// there are several results, only the first is used.
			DistinguishedName organizationDN = (DistinguishedName)organizations.toArray()[0];
			return new OrganizationalContainerMO(platform, subject, organizationDN);
		} catch (RemoteException re) {   
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOrganization", re);
			StandardExceptionParameters.logException(CLASS_NAME, "getOrganization", re);  
			throw new AppProcessingException(COMMUNICATION_ERROR, re);
        } catch (CreateException ce) {  
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOrganization", ce);
			StandardExceptionParameters.logException(CLASS_NAME, "getOrganization", ce);
			throw new AppProcessingException(SESSION_BEAN_CREATION_ERROR, ce);
        } catch (NamingException ne) {              
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOrganization", ne);
			StandardExceptionParameters.logException(CLASS_NAME, "getOrganization", ne);
			throw new AppProcessingException(SESSION_BEAN_CREATION_ERROR, ne);
        }
	}
	
	/**
	 * Returns the authentication object for the subject.
	 * 
	 * @return AuthenticationObject authObj
	 * @throws ApplicationException
	 */
	private AuthenticationObject getAuthenticationObj() throws ApplicationException {
		return AuthenticationObjectExtractor.getAuthenticationObject(subject);		
	}	

	/**
	 * Returns the user of the subject.
	 * 
	 * @return DistinguishedName cn
	 * @throws ApplicationException If the subject has no platform principal.
	 */
	
	protected DistinguishedName getUser() throws ApplicationException {
		// The DN of the platform principal, not of the subject, identifies the caller to the
		// session bean.
		PlatformPrincipal principal = PlatformPrincipal.getPrincipal(subject);
		if (principal == null) {
			// With no principal the call is refused before any remote work is done.
			throw new ApplicationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		}
		return new DistinguishedName(principal.getName());	
	}	

}
