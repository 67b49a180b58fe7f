package com.ibm.itim.apps.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.impl.ManagedObjectImpl;
import com.ibm.itim.apps.impl.ManagedObjectImplHome;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;

/**
 * The IdentityPolicyMO represents identity policies in IBM Tivoli Identity
 * Manager.
 */
public class IdentityPolicyMO extends PolicyMO {
	/**
	 * Used both as the logger name and as the class argument in every trace and exception log
	 * call, so log entries for this class carry its full name.
	 */
	private static final String		CLASS_NAME			= IdentityPolicyMO.class.getName();
	private static final PDLogger	traceLogger			= JLogUtil.getTraceLogger(CLASS_NAME);
	private static final SystemLog	messageLogger		= SystemLog.getInstance();

	/**
	 * Message key for a failure reaching the session bean; callers see it inside the
	 * AppProcessingException.
	 */
	private static final String		COMMUNICATION_ERROR			= "com.ibm.itim.apps.COMMUNICATION_ERROR";
	/**
	 * Message key shared by bean lookup and bean creation failures, so both surface to callers the
	 * same way.
	 */
	private static final String		SESSION_BEAN_CREATION_ERROR	= "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR";

	/**
	 * Creates an <code>IdentityPolicyMO</code> instance in the context of the
	 * given <code>PlatformContext</code> and <code>Subject</code> objects,
	 * and with the given <code>DN</code>.
	 * 
	 * @param platform
	 *            The <code>PlatformContext</code> object in the context of
	 *            which the identity policy management object should operate.
	 * @param auth
	 *            The <code>Subject</code> object on behalf of which the
	 *            identity policy management object should operate.
	 * @param dn
	 *            The <code>DN</code> that identifies the identity policy
	 *            represented by this management object.
	 */

	public IdentityPolicyMO(PlatformContext platform, Subject auth,
			DistinguishedName dn) {
		super(platform, auth, dn);
		return;
	}

	/**
	 * Fetches the values for an identity policy represented by this IdentityPolicyMO from the directory.
	 * 
	 * @return An IdentityPolicy object, containing all the attributes of the identity
	 *         policy.
	 * 
	 * @throws RemoteException	This exception is always wrapped by the AppProcessingException and re-thrown.
	 * @throws ApplicationException	If the subject has no platform principal.
	 * @throws AppProcessingException	If the session bean cannot be looked up, created or reached.
	 */
	
	public IdentityPolicy getData() throws RemoteException,
 ApplicationException, AppProcessingException {
		try {
			// A fresh home lookup and bean are obtained on every call; nothing is cached between
			// calls in this class.
			ManagedObjectImplHome moiHome = (ManagedObjectImplHome) EJBFactory.getHome("enroleejb.ManagedObjectImplHome", ManagedObjectImplHome.class);
			ManagedObjectImpl moiBean = moiHome.create();
			// The runtime class name tells the bean which kind of object to load, so a subclass of
			// this class passes its own name, not this one. getUser runs before the bean call and
			// throws ApplicationException if the subject has no platform principal. The cast fails
			// with ClassCastException if the bean returns another type.
			return (IdentityPolicy)moiBean.getData(getUser(), getDistinguishedName(), getClass().getName());
		} catch (RemoteException re) { 
			// Each failure is written both to the trace log and to the standard exception log
			// before being wrapped.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getData", re);
			StandardExceptionParameters.logException(CLASS_NAME, "getData", re); 
			// RemoteException never leaves this method as itself despite the throws clause; it is
			// always wrapped here.
			throw new AppProcessingException(COMMUNICATION_ERROR, re);
		} catch (CreateException ce) { 
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getData", ce);
			StandardExceptionParameters.logException(CLASS_NAME, "getData", ce);
			throw new AppProcessingException(SESSION_BEAN_CREATION_ERROR, ce);
		} catch (NamingException ne) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getData", ne);
			StandardExceptionParameters.logException(CLASS_NAME, "getData", ne);
			// A naming failure means the home could not be found, so it is reported with the same
			// key as a creation failure.
			throw new AppProcessingException(SESSION_BEAN_CREATION_ERROR, ne);
		}
	}

}
