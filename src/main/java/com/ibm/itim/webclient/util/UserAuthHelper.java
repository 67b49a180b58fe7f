package com.ibm.itim.webclient.util;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.webclient.home.CookieManager;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Builds UserAuthInfo from the session and request and reads DNs cached in the session for the
 * logged-on user.
 */
public class UserAuthHelper {
    /**
     * The request param name for a target DN to provide after the user has authenticated.
     */
    public static final String TARGET_DN = "target_dn";

    /**
     * Name used for the User DN.
     */
    public static final String USER_DN = "userDN";

    /** The value of the "logonID" query property for specifying <code>userID</code>. */
    public static final String LOGON_ID = "logonID";

    /** The value of the "password" query property for specifying <code>password</code>. */
    public static final String PASSWORD = "password";

    /** The property for the tenant ID. */
    public static final String TENANT_ID = "tenantID";

    /**
     * The session attribute used to cache Tenant DN between page changes.
     */
    protected static final String TENANT_DN = "tenantDN";

    /** The property used to define the Principle (login) Credentials type. */
    public static final String CREDENTIALS_TYPE = "enrole.authentication.requiredCredentials";

    /** The property file used to hold ITIM Authentication configuration. */
    public static final String AUTH_PROPERTIES = "enrole.authentication";

    /** Authentication with UserID and password (basic auth) */
    private static final String SIMPLE = "simple";

    /** Authentication with client certificates */
    public static final String CERTIFICATE = "certificate";


    /**
     * Credential attribute indicating client authenticated by an https server certificate.
     * 
     * @see java.security.cert.X509Certificate
     */
    private static final String PEER_CERTIFICATES = "javax.net.ssl.peer_certificates";

    // The JNDI name of the EJB Home used to get access to the
    // ejb.
    private static final String HOME_NAME = "enroleejb.HomeHome";

    /**
     * The session attribute used to cache Company DN between page changes.
     */
    public static final String ORGANIZATION_DN = "organizationDN";

    /**
     * The session attribute used to cache Person DN between page changes.
     */
    public static final String PERSON_DN = "personDN";

    /**
     * The session attribute used to cache Business Unit DN between page changes.
     */
    public static final String BU_DN = "buDN";

    /**
     * The page session attribute name indicating the user's system role category
     */
    public static final String SYSTEM_ROLE_CAT = "systemRoleCat";

    /**
     * The user authentication UserAuthInfo object which is stored in the session.
     */
    public static final String USER_AUTH_INFO = "userAuthInfo";

    /**
     * Private constructor.
     */
    private UserAuthHelper() {

    }

    /**
     * Build the UserAuthInfo for the request from the session and the request. The configured credentials type must
     * be "simple".
     * 
     * @param request
     * @return the UserAuthInfo, or null if the credentials type is not supported or an error occurs
     */
    public static UserAuthInfo getUserAuthInfo(HttpServletRequest request) {
        SystemLog logger = SystemLog.getInstance();

        try {
            PropertiesManager propsMgr = PropertiesManager.gInstance();
            // Read before anything else, but checked only after the fields are gathered.
            String prop = propsMgr.getProperty(AUTH_PROPERTIES, CREDENTIALS_TYPE);

            HttpSession session = request.getSession(false);



            String userID = null;
            String tenantID = null;
            String password = null;
            String userDN = null;
            String tenantDN = null;
            String orgDN = null;
            String buDN = null;
            String personDN = null;
            // -1 is passed on when no session UserAuthInfo supplies a category.
            int systemRoleCategory = -1;

            if (session != null) {
                UserAuthInfo authInfo = (UserAuthInfo) session.getAttribute(USER_AUTH_INFO);
                if (authInfo != null) {
                    // getting UserAuthInfo from session
                    userID = authInfo.getUserID();
                    // The password is held as its own session attribute, not in the cached
                    // UserAuthInfo.
                    password = (String) session.getAttribute(PASSWORD);
                    tenantID = authInfo.getTenantID();
                    userDN = authInfo.getUserDN();
                    tenantDN = authInfo.getTenantDN();
                    orgDN = authInfo.getOrgDN();
                    buDN = authInfo.getBuDN();
                    personDN = authInfo.getPersonDN();
                    systemRoleCategory = authInfo.getSystemRoleCategory();

                    // if anything is missing, try to get it from the request 
                    if (userID == null) userID = request.getParameter(LOGON_ID);
                    if (password == null) password = request.getParameter(PASSWORD);
                    // extractTenant returns "" rather than null when no tenant segment exists, so
                    // the blank check below is what sends the lookup to the cookie.
                    if (tenantID == null) tenantID = extractTenant(request.getRequestURI());
                    if ((tenantID == null) || (tenantID.trim().length() == 0)) {
                        tenantID = CookieManager.getTenant(request);

                    }

                } else { // user auth info is not in session

                    // if not in the session then the info is provided in the request
                    userID = request.getParameter(LOGON_ID);
                    password = request.getParameter(PASSWORD);
                    // Without a session, DNs and category stay null and -1 and only the ID,
                    // password and tenant come from the request.
                    tenantID = extractTenant(request.getRequestURI());
                    logger.logDebug(UserAuthHelper.class.getName(), "[UserAuthHelper.getUserAuthInfo] tenantID = '"
                            + tenantID + "'");
                    if ((tenantID == null) || (tenantID.trim().length() == 0)) {
                        tenantID = CookieManager.getTenant(request);
                        logger.logDebug(UserAuthHelper.class.getName(), "[UserAuthHelper.getUserAuthInfo] Got tenant from cookie = '" + tenantID
                                + "'");
                    }
                }
            } else { // session is null
                // if not in the session then the info is provided in the request
                userID = request.getParameter(LOGON_ID);
                password = request.getParameter(PASSWORD);
                tenantID = extractTenant(request.getRequestURI());
                logger.logDebug(UserAuthHelper.class.getName(), "[UserAuthHelper.getUserAuthInfo] tenantID = '" + tenantID
                        + "'");
                if ((tenantID == null) || (tenantID.trim().length() == 0)) {
                    tenantID = CookieManager.getTenant(request);
                    logger.logDebug(UserAuthHelper.class.getName(), "[UserAuthHelper.getUserAuthInfo] Got tenant from cookie = '" + tenantID
                            + "'");
                }

            }

            // Any type other than "simple" (case-insensitive) yields null, including certificate.
            if (!SIMPLE.equalsIgnoreCase(prop)) {
                logger.logDebug(UserAuthHelper.class.getName(),
                        "[UserAuthHelper.getUserAuthInfo] Don't understand entry for " + CREDENTIALS_TYPE);
                return null;
            } else {
                try {
                    UserAuthInfo info = new UserAuthInfo(userID, tenantID, password, userDN, tenantDN, orgDN, buDN, personDN, systemRoleCategory);

                    return info;

                } catch (AppProcessingException ape) {
                    logger.logError(UserAuthHelper.class.getName(), "[UserAuthHelper.getUserAuthInfo] unable to construct UserAuthInfo", ape);
                    return null;
                }
            }
        } catch (Exception ex) {
            // Any other failure, such as a properties read or a cast error, is logged and gives
            // null.
            logger.logError(UserAuthHelper.class.getName(), ex.getMessage(), ex);
            return null;
        }
    }


    /**
     * Returns the path segment following "logon", or an empty string if there is none.
     */
    public static String extractTenant(String servletPath) {

        // Example: "/itim/logon/acme/x" gives "acme"; "/itim/logon" gives "".
        String result = "";
        String previousToken = "";
        String currentToken = "";
        StringTokenizer st = new StringTokenizer(servletPath, "/");
        while (st.hasMoreTokens()) {
            previousToken = currentToken;
            currentToken = st.nextToken();
            // The first "logon" segment is the one used; later ones are ignored.
            if (previousToken.equals("logon")) {
                result = currentToken;
                break;
            }
        }

        return result;
    }

    /**
     * Get the company DN from the session.
     * 
     * @param request
     * @return organizationDN
     */
    public static String getOrganizationDN(HttpServletRequest request) {
        // Requires an existing session holding UserAuthInfo; otherwise this throws
        // NullPointerException. The same applies to the two getters below.
        HttpSession session = request.getSession(false);
        UserAuthInfo userAuthInfo = (UserAuthInfo) session.getAttribute(USER_AUTH_INFO);
        return userAuthInfo.getOrgDN();
    }

    /**
     * Get the person DN from the session.
     * 
     * @param request
     * @return personDN
     */
    public static String getPersonDN(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        UserAuthInfo userAuthInfo = (UserAuthInfo) session.getAttribute(USER_AUTH_INFO);
        return userAuthInfo.getPersonDN();
    }

    /**
     * 
     * returns the system role category of the logged on user
     * 
     * @param request
     * @return systemRoleCategory
     */
    public static int getSystemRoleCategory(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        UserAuthInfo userAuthInfo = (UserAuthInfo) session.getAttribute(USER_AUTH_INFO);
        return userAuthInfo.getSystemRoleCategory();
    }
}
