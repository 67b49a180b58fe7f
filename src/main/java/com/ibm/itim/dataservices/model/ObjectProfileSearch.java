/*
 * Finds object profile entries in the LDAP directory and turns each into an ObjectProfileEntity
 * through ObjectProfileObjectFactory. The DN lookup reads one entry and checks its object classes.
 * The name, category and service-profile queries take the tenant's ObjectProfile and
 * ServiceProfile containers from the DIT layout and build a filter that ANDs an object-class test
 * with an escaped attribute test. The private read and search helpers each open a fresh LdapDao,
 * close it in finally, and turn directory errors into ObjectNotFoundException or
 * ModelCommunicationException. Each public method takes the tenant DN as a parameter, so no call
 * depends on an earlier one.
 */
package com.ibm.itim.dataservices.model;


import com.ibm.log.PDLogger;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

public class ObjectProfileSearch {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$__TRC;
    private DistinguishedName tenantDN;

    /**
     * A missing entry raises ObjectNotFoundException from read. An entry whose object classes lack
     * erObjectProfile, compared case-insensitively, also raises ObjectNotFoundException naming the
     * DN, so the factory only ever receives profile entries.
     */
    public ObjectProfileEntity lookup(final DistinguishedName dn) throws ObjectNotFoundException, ModelCommunicationException {
        final LDAPObject ldapObject = this.read(dn);
        final Collection objCol = ldapObject.getObjectClasses();
        if (!LdapUtil.containsIgnoreCase(objCol, "erObjectProfile")) {
            throw new ObjectNotFoundException(new StringBuffer().append("INVALID OBJECT REQUESTED: ").append(dn).toString());
        }
        final ObjectProfileObjectFactory of=new ObjectProfileObjectFactory();
        return (ObjectProfileEntity) of.createObject(ldapObject);
    }

    /**
     * A null tenant fails with IllegalArgumentException before any directory access. The
     * ObjectProfile container is searched first, and the ServiceProfile container only when that
     * search finds nothing. When both find nothing the method throws ObjectNotFoundException, and
     * with several matches the first in iteration order is returned.
     */
    public ObjectProfileEntity lookup(final DistinguishedName tenantDN, String profileName) throws ObjectNotFoundException, ModelCommunicationException {
        if (tenantDN == null) {
            throw new IllegalArgumentException("Context for Tenant Not Set");
        }
        final DistinguishedName objProfileBase = DITLayoutManager.getInstance().getLayout().getPhysicalContext(new CompoundDN(tenantDN), "ObjectProfile");
        final DistinguishedName servProfileBase = DITLayoutManager.getInstance().getLayout().getPhysicalContext(new CompoundDN(tenantDN), "ServiceProfile");
        final String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter("erObjectProfile");
        // Escape LDAP filter special characters in the profile name
        final StringBuffer escaped = new StringBuffer();
        // A null name counts as length zero, so profileName stays null and StringBuffer writes the
        // text null into the name test.
        final int len = (profileName != null) ? profileName.length() : 0;
        for (int i = 0; i < len; ++i) {
            final char ch = profileName.charAt(i);
            // NUL, '(', ')', '*' and backslash become backslash plus two hex digits, so they match
            // literally instead of acting as wildcard or grouping. For example, a*(b becomes
            // a\2A\28b.
            switch (ch) {
            case 0: {
                escaped.append("\\00");
                break;
            }
            case 40: {
                escaped.append("\\28");
                break;
            }
            case 41: {
                escaped.append("\\29");
                break;
            }
            case 42: {
                escaped.append("\\2A");
                break;
            }
            case 92: {
                escaped.append("\\5C");
                break;
            }
            default: {
                escaped.append(ch);
                break;
            }
            }
        }
        // For an empty name the buffer is empty, and profileName keeps its own value.
        if (len != 0) {
            profileName = escaped.toString();
        }
        final String nameFilter = new StringBuffer().append("(").append(ObjectProfile.OBJ_PROFILE_ATTR_NAME).append("=").append(profileName).append(")").toString();
        // The filter has the shape (&<class filter>(<name attribute>=<escaped name>)).
        final String filter = new StringBuffer().append("(&").append(classFilter).append(nameFilter).append(")").toString();
        final SearchParameters params = new SearchParameters();
        // The same params serve both searches. An ObjectNotFoundException from a missing container
        // is not caught here and reaches the caller, unlike in the category and service-profile
        // queries.
        Collection col = this.search(objProfileBase, filter, params);
        final Iterator it = col.iterator();
        ObjectProfileEntity op = null;
        if (it.hasNext()) {
            op = (ObjectProfileEntity) it.next();
        }
        else {
            col = this.search(servProfileBase, filter, params);
            final Iterator it2 = col.iterator();
            if (it2.hasNext()) {
                op = (ObjectProfileEntity) it2.next();
            }
            else {
                throw new ObjectNotFoundException("");
            }
        }
        return op;
    }

    /**
     * A null tenant fails with IllegalArgumentException. Results from both containers are joined,
     * with object-container entries first. A null category passes through escapeFilterValue as
     * null.
     */
    public Collection getProfilesInCategory(final DistinguishedName tenantDN, final String category) throws ModelCommunicationException {
        if (tenantDN == null) {
            throw new IllegalArgumentException("Context for Tenant Not Set");
        }
            DITLayout layout = DITLayoutManager.getInstance().getLayout();
            DistinguishedName objProfileBase = layout.getPhysicalContext(new CompoundDN(tenantDN), "ObjectProfile");
            DistinguishedName srvProfileBase = layout.getPhysicalContext(new CompoundDN(tenantDN), "ServiceProfile");
            Collection rtnCol = null;
            String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter("erObjectProfile");
            // The category value goes through the same escaping as the profile name, so special
            // characters in it match literally.
            String categoryFilter = new StringBuffer().append("(").append(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY).append("=").append(escapeFilterValue(category)).append(")").toString();
            String filter = new StringBuffer().append("(&").append(classFilter).append(categoryFilter).append(")").toString();
            SearchParameters params = new SearchParameters();
            // The second search runs only after the first succeeds. If either container is
            // missing, the logged ObjectNotFoundException drops every match, including those
            // already found, and an empty Vector is returned.
            try {
                Collection col = this.search(objProfileBase, filter, params);
                Collection col2 = this.search(srvProfileBase, filter, params);
                // The capacity is the combined size of both result sets, so the two addAll calls
                // never need to grow it.
                rtnCol = new Vector(col.size() + col2.size());
                rtnCol.addAll(col);
                rtnCol.addAll(col2);
            } catch (ObjectNotFoundException e) {
                SystemLog.getInstance().logFatal(this, "Unable to locate profile root.", e);
            }
            return (rtnCol == null) ? new Vector(0) : rtnCol;
    }
    
    /**
     * Searches only the ServiceProfile container, using the erServiceProfile class filter alone. A
     * missing container is logged and yields an empty Vector instead of an exception.
     */
    public Collection getAllServiceProfiles(final DistinguishedName tenantDN) throws ModelCommunicationException {
        if (tenantDN == null) {
            throw new IllegalArgumentException("Context for Tenant Not Set");
        }
            final DistinguishedName searchBase = DITLayoutManager.getInstance().getLayout().getPhysicalContext(new CompoundDN(tenantDN), "ServiceProfile");
            Collection rtnCol = null;
            final String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter("erServiceProfile");
            final SearchParameters params = new SearchParameters();
            try {
                rtnCol = this.search(searchBase, classFilter, params);
            }
            catch (ObjectNotFoundException e) {
                SystemLog.getInstance().logFatal(this, "Unable to locate profile root.", e);
            }
            return (rtnCol == null) ? new Vector(0) : rtnCol;
    }       
    
    /**
     * Uses the same mapping as the loop inside the name lookup: a null value returns null and an
     * empty one returns an empty string.
     */
    private static String escapeFilterValue(final String value) {
        if (value == null) {
            return null;
        }
        final StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); ++i) {
            final char ch = value.charAt(i);
            switch (ch) {
            case 0: escaped.append("\\00"); break;
            case 40: escaped.append("\\28"); break;
            case 41: escaped.append("\\29"); break;
            case 42: escaped.append("\\2A"); break;
            case 92: escaped.append("\\5C"); break;
            default: escaped.append(ch); break;
            }
        }
        return escaped.toString();
    }

    /**
     * NameNotFoundException extends NamingException in JNDI, so it must be caught before the
     * general NamingException to keep its own message key. Other naming failures are also reported
     * as ObjectNotFoundException, while LDAPServerException becomes ModelCommunicationException.
     */
    private LDAPObject read(final DistinguishedName dn) throws ObjectNotFoundException, ModelCommunicationException {
        LdapDao ldapDao = null;
        try {
            ldapDao = new LdapDao();
            return ldapDao.read(dn.getAsString());
        }
        catch (NameNotFoundException nef) {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", nef);
        }
        catch (LDAPServerException se) {
            throw new ModelCommunicationException("com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE", se);
        }
        catch (NamingException ne) {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
        }
        finally {
            // A failure on close is only logged, so it never hides the returned object or the
            // exception already being thrown.
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            }
            catch (Exception fex) {
                SystemLog.getInstance().logError(this, fex.getMessage(), fex);
            }
        }
    }
    
    /**
     * Every entry returned by the DAO goes through ObjectProfileObjectFactory, and the results
     * keep the DAO's order. The error mapping and the close handling match read.
     */
    private Collection search(final DistinguishedName base, final String filter, final SearchParameters params) throws ModelCommunicationException, ObjectNotFoundException {
        LdapDao ldapDao = null;
        Collection dirObjects = null;
        try {
            ldapDao = new LdapDao();
            // Subtree scope returns matching entries at any depth below the base, using the limits
            // carried in params.
            final SearchControls cons = SearchControlFactory.create(params, SearchControls.SUBTREE_SCOPE);
            final Collection ldapObjs = ldapDao.search(base.getAsString(), filter, cons);
            dirObjects = new Vector(ldapObjs.size());
            final Iterator it = ldapObjs.iterator();
            final ObjectProfileObjectFactory of=new ObjectProfileObjectFactory();
            while (it.hasNext()) {
                final LDAPObject ldapObj = (LDAPObject) it.next();
                dirObjects.add((ObjectProfileEntity)of.createObject(ldapObj));
            }
            return (dirObjects == null) ? new Vector(0) : dirObjects;
        }
        catch (NameNotFoundException nef) {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", nef);
        }
        catch (LDAPServerException se) {
            throw new ModelCommunicationException("com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE", se);
        }
        catch (NamingException ne) {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
        }
        finally {
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            }
            catch (Exception fex) {
                SystemLog.getInstance().logError(this, fex.getMessage(), fex);
            }
        }
    }
    
}
