package com.ibm.itim.webclient.taglibs.access;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.role.SystemRoleManager;
import com.ibm.itim.apps.ejb.role.SystemRoleManagerHome;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.util.EJBFactory;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Wraps page content that is printed only if the signed-in user passes the GRANT/DENY rules
 * collected from nested PrincipalTags.
 */
public class ControlTag extends BodyTagSupport {
	public static final String ACIMANAGER_JNDI = "enroleejb.ACIManagerHome";
	public static final String SYSROLEMANAGER_JNDI = "enroleejb.SystemRoleManagerHome";

	private String content = null;
	private Hashtable principals = null;
	private UserAuthInfo userAuthInfo = null;
	private AuthenticationObject signedToken = null;

	/** The start tag.
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		// Fresh map per use, so rules from a previous rendering of a pooled tag instance do not
		// carry over.
		principals = new Hashtable();
		content = null;

		HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
		HttpSession session = req.getSession(false);
		// Assumes a session exists; getSession(false) returns null without one, and this line
		// would then throw.
		Subject subject = (Subject)session.getAttribute("subject");

		// Get security information.
		
		try {
			signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
		} catch (ApplicationException ex) {
			throw new JspException(ex.getMessage());
		}
			
		// Without an authentication object the body is skipped, so nested tags never register
		// rules or content.
		if (signedToken != null)
			return EVAL_BODY_BUFFERED;
		else
			return SKIP_BODY;
	}

	/**
	 * Set a Principal and Access Right.
	 * @param principal The principal and access right to be set.
	 */
	public void setPrincipal(Principal principal) {
		// Only GRANT or DENY rules are kept; any other access type is dropped. A repeated name
		// keeps the last value put.
		if (principal.isGrant() || principal.isDeny()) {
			principals.put(principal.getName(), principal.getAccessType());
		}
	}

	/**
	 * Set the Content to be displayed if access allowed.
	 * @param content The Content to be displayed in case the access is allowed.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/** The End tag.
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		if (signedToken != null) {
			// Check permissions.
			if (principals != null) {
				// With no token, this check is skipped and any content set is printed; that case
				// only arises when the body was skipped, so content is normally still null.
				if (!hasAccess(signedToken, signedToken.getUserDN().toString()))
				    // if access not allowed, then skip body content
					return EVAL_PAGE;
			}
		}

		// Reached when access is allowed or no token was obtained.
		try {
			if (( content != null ) && ( content.length() > 0)) {
				pageContext.getOut().println(content);
			}
		} catch (IOException ioe) {
			throw new JspException(ioe.getMessage());
		}
		return EVAL_PAGE;
	}

	/** Clean the variables.
	 * @see javax.servlet.jsp.tagext.Tag#release()
	 */
	public void release() {
		content = null;
		principals = null;
		userAuthInfo = null;
		signedToken = null;
	}
	
	/** Determines access for a given user */
	public boolean hasAccess(AuthenticationObject signedToken, String userDN) throws JspException {
		// Quick exit if there is a super * access rule defined.
		if (principals.containsKey("*")) {
			// Get accessType
			String superAccessType = (String)principals.get("*");
			// A "*" rule decides for everyone before any role lookup; an unrecognised value there
			// falls through to the role check.
			if (superAccessType.equalsIgnoreCase(Principal.GRANT)) {
				return true;
			} else if (superAccessType.equalsIgnoreCase(Principal.DENY)) {
				return false;
			}
		}
		// Get EJB
		try {
			SystemRoleManagerHome systemRoleManagerHome = (SystemRoleManagerHome) EJBFactory.getHome
					(SYSROLEMANAGER_JNDI, SystemRoleManagerHome.class);
			SystemRoleManager systemRoleManager = systemRoleManagerHome.create();

			// Roles are checked in the order the manager returns them; the first role with a rule
			// decides, so GRANT and DENY on different roles depend on that order.
			Collection result = systemRoleManager.getSystemRoleList(signedToken, new DistinguishedName(userDN));

			Iterator itr = result.iterator();
			while (itr.hasNext()) {
				SystemRole roleInfo = (SystemRole)itr.next();
				String accessType = (String)principals.get(roleInfo.getName());
				
				if (accessType != null) {
					// Quicker access for first match.
					if (accessType.equalsIgnoreCase(Principal.GRANT)) {
						return true;
					} else if (accessType.equalsIgnoreCase(Principal.DENY)) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			// Any lookup or EJB failure becomes a JspException carrying only the message, so page
			// rendering fails rather than silently denying.
			throw new JspException(e.getMessage());
		}
		// No matching rule means deny.
		return false;
	}
}
