/*
 * Keeps one provisioning policy preview bean per HTTP session. getPolicyPreviewMgr reuses the bean
 * whose handle is stored in the session, probing it with getStatus first. When no handle is
 * stored, or the bean is gone, it calls createNewBean, which saves the new handle, and then
 * setUnbinder. Errors are logged at debug level instead of thrown, so callers can get null. Every
 * method expects the request to already have a session, because getSession(false) is never
 * null-checked.
 */
package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.simulation.ProvisioningPolicyPreviewMgr;
import com.ibm.itim.apps.ejb.policy.simulation.ProvisioningPolicyPreviewMgrHome;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.webclient.util.EJBHttpSessionUnbinder;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ProvisioningPolicyPreviewUtil {
	
	private static final String CLASS_NAME = ProvisioningPolicyPreviewUtil.class.getName();

	private static final PDLogger trace = JLogUtil
			.getTraceLogger(CLASS_NAME);

	public static final String POLICY_PREVIEW_HANDLE = "policyPreviewMgrHandle";
	public static final String UNBINDER = "policy_preview_unbinder";

	
	/**
	 * Converts the JAAS Subject stored under "subject" in the session into an authentication
	 * object, or returns null after logging an ApplicationException.
	 */
	public AuthenticationObject getAuthenticationObject(
			HttpServletRequest req) {

		AuthenticationObject authObj = null;

		try {
			HttpSession session = req.getSession(false);
			Subject subject = (Subject) session.getAttribute("subject");
			authObj = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);
		} catch (ApplicationException ae) {
			trace.exception(Level.DEBUG_MIN, this, "getAuthenticationObject", ae, "");
		}
		

		return authObj;
	}
	
	
	public ProvisioningPolicyPreviewMgr  getPolicyPreviewMgr(HttpServletRequest req) {

		HttpSession session = req.getSession(false);

		ProvisioningPolicyPreviewMgr previewMgr = null;
		
		try {
			Handle handle = (Handle) session.getAttribute(POLICY_PREVIEW_HANDLE);
			// No stored handle means this is the first use in this session, so a bean is created,
			// its handle is saved, and an unbinder is registered.
			if (handle == null) {
				previewMgr = createNewBean(session);
				setUnbinder(req, previewMgr);
				return previewMgr;
			}
			previewMgr = (ProvisioningPolicyPreviewMgr) EJBFactory
					.getBeanFromHandle(handle);
			try {
				AuthenticationObject authObj = getAuthenticationObject(req);
				// getStatus serves only as a liveness probe: a removed or unreachable bean raises
				// one of the remote exceptions below and is replaced.
				previewMgr.getStatus(authObj);
			
			} catch (NoSuchObjectException e) {
				previewMgr = createNewBean(session);
				setUnbinder(req, previewMgr);
				
			} catch (RemoteException e) {
				previewMgr = createNewBean(session);
				setUnbinder(req, previewMgr);
			} catch (EnroleAuthorizationException e) {
				logException("getPolicyPreviewMgr", e);
			} catch (ApplicationException e) {
				logException("getPolicyPreviewMgr", e);
			}

		} catch (RemoteException re) {
			logException("getPolicyPreviewMgr", re);
		}

		return previewMgr;

	}

	
	
	public ProvisioningPolicyPreviewMgr createNewBean(HttpSession session) {
		
		ProvisioningPolicyPreviewMgr previewMgr = null;
		try {
			
			ProvisioningPolicyPreviewMgrHome policyPreviewHome = (ProvisioningPolicyPreviewMgrHome) EJBFactory
				.getHome("enroleejb.ProvisioningPolicyPreviewMgrHome",
						ProvisioningPolicyPreviewMgrHome.class);

			previewMgr = policyPreviewHome.create();
			
			// The handle, not the bean, is stored so later requests can reconnect through
			// getBeanFromHandle; any older handle is overwritten.
			session.setAttribute(POLICY_PREVIEW_HANDLE, previewMgr.getHandle());
			
		} catch (NamingException ne) {
			logException("createNewBean", ne);
		} catch (CreateException ce) {
			logException("createNewBean", ce);
		} catch (RemoteException re) {
			logException("createNewBean", re);
		}
		
		return previewMgr;
	}
	
	
	public void setUnbinder(HttpServletRequest req, EJBObject ejbObject) {

		HttpSession session = req.getSession(false);

		Object unbinder = session.getAttribute(UNBINDER);
		// An unbinder that is already present is kept, so it stays tied to the object it was first
		// built with.
		if (unbinder == null) {
			try {
				session.setAttribute(UNBINDER, new EJBHttpSessionUnbinder(
						ejbObject));
			} catch (RemoteException ex) {
				logException("setUnbinder", ex);
			}
		}
	}
	
	public void logException(String methodName, Exception e) {
		trace.exception(Level.DEBUG_MIN, this, methodName, e);
	}

}
