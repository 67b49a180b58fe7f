package com.ibm.itim.webclient.util;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.OrganizationManager;
import com.ibm.itim.apps.ejb.organization.OrganizationManagerHome;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Name Utility class
 */
public class NameUtility {

    private final static String NAME_CACHE = "nameCache";
    private final static String NO_SESSION = "com.ibm.itim.webclient.util.NO_SESSION";
    private final static String DN_NULL = "com.ibm.itim.webclient.util.NameUtility.DN_NULL";
    private final static String NAME_NOT_FOUND = "com.ibm.itim.webclient.util.NameUtility.NAME_NOT_FOUND";
    private final static String ORG_MANAGER_JNDI = "enroleejb.OrganizationManagerHome";
    private final static String COLLECTION_NOT_FOUND = "com.ibm.itim.webclient.util.NameUtility.COLLECTION_NOT_FOUND";

    /**
     * This method binds a Collection of DirectoryObjects to an HTTP Session
     * so that callers can use the getName(HttpServletRequest, String) method
     * to retrieve the name property of the Directory Objects
     *
     * This method will add any new entries to any previously set name cache.
     * An entry with an already cached distinguished name replaces the
     * cached name with the latest one.
     *
     * @param req the request object
     * @param infoObjects Collection of Directory Objects to cache
     */
    public static void bindToSession(HttpServletRequest req, Collection infoObjects) {

        HttpSession session = req.getSession(false);
        if (session != null) {
            // One cache is shared across the whole session and keyed by DistinguishedName objects,
            // not strings. Lookups rely on equals and hashCode on that type.
            HashMap dnName_Map = (HashMap) session.getAttribute(NAME_CACHE);
            if (dnName_Map == null) {
                dnName_Map = new HashMap();
            }
            if (infoObjects != null) {
                Iterator it = infoObjects.iterator();
                while (it.hasNext()) {
                    DirectoryObject dirObj = (DirectoryObject) it.next();
                    DistinguishedName dName = dirObj.getDistinguishedName();
                    String name = dirObj.getName();
                    // A later object with the same distinguished name overwrites the earlier name.
                    dnName_Map.put(dName, name);
                }
            }
            // Stored back even when the map already existed or infoObjects is null. This also
            // creates an empty cache when none was present.
            session.setAttribute(NAME_CACHE, dnName_Map);
        }
    }

    /**
     * Retrieves the name of the Directory Object by first checking
     * the name cache in the HTTP Session.
     * In the event that this method is unsuccessful in retrieving the name from
     * the cache, the organization manager will be used to read
     * and retrieve the name property.
     * <p>
     * If the name cannot be retrieved, this will throw an exception.
     * @param req the servlet request
     * @param dnStr the DN String
     * @param category the category of the object
     *
     * @return name
     */
    public static String getName(HttpServletRequest req,
            String dnStr,
            String category)
            throws NameUtilityException {

        if (dnStr == null) {
            throw new NameUtilityException(DN_NULL);
        }

        // The session cache is tried first. Any failure there, including a missing session or
        // cache, falls through to a remote lookup.
        try {
            return getName(req, dnStr);
        } catch (Exception e) {
            try {
                OrganizationManagerHome home = (OrganizationManagerHome) EJBFactory.getHome(ORG_MANAGER_JNDI, classForName("com.ibm.itim.apps.ejb.organization.OrganizationManagerHome"));
                OrganizationManager organizationManager = home.create();
                HttpSession session = req.getSession(false);
                // Assumes a session with a "subject" attribute. If either is missing, the inner
                // catch reports it as NAME_NOT_FOUND.
                Subject subject = (Subject) session.getAttribute("subject");
                AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
                return organizationManager.getName(signedToken, dnStr, category);
            } catch (Exception ex) {
                SystemLog.getInstance().logError(classForName("com.ibm.itim.webclient.util.NameUtility"), ex.getMessage(), ex);
                // The underlying cause is logged, and the caller only sees the message key.
                throw new NameUtilityException(NAME_NOT_FOUND);
            }
        }
    }

    /**
     * Same cache-first order as getName, but the fallback returns the name of the person who owns
     * the system user, not the system user's own name.
     */
    public static String getSystemUserName(HttpServletRequest req,
            String dnStr)
            throws NameUtilityException {

        if (dnStr == null) {
            throw new NameUtilityException(DN_NULL);
        }

        try {
            return getName(req, dnStr);
        } catch (Exception e) {
            try {
                SystemUserSearch sUserSearch = new SystemUserSearch();
                // Each failure on this path, such as no entity or no owner, ends as
                // NAME_NOT_FOUND.
                SystemUserEntity sUserEntity = sUserSearch.lookup(new DistinguishedName(dnStr));
                PersonEntity pEntity = sUserEntity.getOwner();
                Person person = (Person) pEntity.getDirectoryObject();
                return person.getName();
            } catch (Exception e2) {
                SystemLog.getInstance().logError(classForName("com.ibm.itim.webclient.util.NameUtility"), e2.getMessage(), e2);
                throw new NameUtilityException(NAME_NOT_FOUND);
            }

        }
    }

    /**
     * Locates the name property of the directory object where the distinguished
     * name is as specified by the input distinguished name string.
     * <p>
     * The location is done based on the assumption that the name is present 
     * within the name cache of the authenticated users' HTTP Session. 
     * (cf. bindToSession(HttpServletRequest, Collection) method) 
     *
     * This method requires the user to interpret the exception result in 
     * case the method cannot retrieve the name property. It may be the result
     * of the unavailability of the collection or the unavailability of the 
     * name.
     *
     * @param req the authenticated users' request object
     * @param dnStr distinguished name string of the object
     *
     * @return Name of the object
     */
    public static String getName(HttpServletRequest req,
            String dnStr)
            throws NameUtilityException {

        if (req == null) {
            throw new NameUtilityException(NO_SESSION);
        }
        HttpSession session = req.getSession(false);
        if (session == null) {
            throw new NameUtilityException(NO_SESSION);
        }
        if (dnStr == null) {
            throw new NameUtilityException(DN_NULL);
        }

        HashMap dnName_Map = (HashMap) session.getAttribute(NAME_CACHE);
        if (dnName_Map == null) {
            // COLLECTION_NOT_FOUND tells the caller that no names were ever bound, as distinct
            // from this one name being absent.
            throw new NameUtilityException(COLLECTION_NOT_FOUND);
        }
        if (dnName_Map != null) {
            DistinguishedName dn = new DistinguishedName(dnStr);
            String name = (String) dnName_Map.get(dn);
            // A blank or whitespace-only cached name counts as not found.
            if (name != null && name.trim().length() > 0) {
                return name;
            }
        }
        throw new NameUtilityException(NAME_NOT_FOUND);
    }

    /* Loads a class by name, rethrowing a missing class
     * as NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException notFound) {
            // A missing class becomes an unchecked error, so callers do not need to handle
            // ClassNotFoundException.
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }
}
