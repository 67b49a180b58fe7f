/*
 * Collects the DNs of the business partner organizations, locations, organizational units and
 * security domains below the container named by a three-DN search context. getAllContainer opens
 * one LdapDao, asks only for objectclass, and hands both to subTreeSearch, which recurses depth
 * first. On each level it calls oneLevelSearch, matching children by erparent and the four
 * container object classes, then searches again below each child found. The result is one flat
 * Vector, parents ahead of their descendants, and the DAO is closed once the whole walk is done.
 */
package com.ibm.itim.dataservices.util;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * This factory returns the DNs of all business partner organizations,
 * locations, organizational units and security domains below a specified
 * container, searching recursively level by level. The result set itself is
 * returned as a flat Collection of DNs only and does not preserve the DIT
 * relationship.
 */
public class RecurseOrgContainerFactory {
    /* ==================== Public Methods ======================*/

    /**
	 * Recursively search for all sub containers within the target search container.
	 * The search is rooted at the container named by the given search context.
	 *
	 * @param searchContext Search context; must contain three DNs, otherwise
	 * an empty collection is returned.
	 * @return Collection of selected DNs.
	 * @throws ModelCommunicationException if the LDAP service is not available.
	 * @throws ObjectNotFoundException if the search fails on a naming error.
	 */
    public Collection getAllContainer(CompoundDN searchContext) throws
            ModelCommunicationException, ObjectNotFoundException {

        // Any other size returns an empty result without searching; the third DN names the
        // container whose children are searched first.
        if (searchContext.size() != 3) {
            return new Vector(0);
        }
        LdapDao ldapDao = null;

        try {
            ldapDao = new LdapDao();

            SearchParameters params = new SearchParameters();
            Collection rtnAtrs = new Vector(1);

            // add objectClass info
            rtnAtrs.add("objectclass");
            params.setAttributes(rtnAtrs);
            // A null root keeps the starting container out of the result; only what lies below it
            // is returned.
            return subTreeSearch(ldapDao, searchContext, null, params);
        } catch (NamingException ne) {
            throw new ObjectNotFoundException(
                    "com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
        } catch (LDAPServerException le) {
            throw new ModelCommunicationException(
                    "com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE",
                    le);
        } finally {
            // Runs on success and on failure; a close error is only logged, so it never hides the
            // result or the original exception.
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            } catch (NamingException ex) {
                SystemLog.getInstance().logWarning(this, ex.getMessage());
            }
        }
    }

    private Collection subTreeSearch(LdapDao ldapCtx,
            CompoundDN searchContext,
            DistinguishedName subTreeRoot,
            SearchParameters params) throws
        ModelCommunicationException,
            ObjectNotFoundException {

        Vector result = new Vector();

        // Each child is added before its own descendants, so the final order is depth first.
        if (subTreeRoot != null) {
            result.add(subTreeRoot);
        }

        SearchParameters oneLevelParams = new SearchParameters(params);

        oneLevelParams.setScope(SearchParameters.ONELEVEL_SCOPE);
        Collection children = oneLevelSearch(ldapCtx, searchContext, oneLevelParams);

        if (children != null && children.size() > 0) {

            // The new context keeps the first two DNs of the current one, and its third slot is
            // overwritten for each child in turn.
            CompoundDN newSearchContext = new CompoundDN(searchContext.first());

            newSearchContext.append(searchContext.get(1));
            if (searchContext.size() > 2) {
                newSearchContext.append(searchContext.get(2));
            }

            Iterator ite = children.iterator();

            while (ite.hasNext()) {
                DistinguishedName childBuDN = (DistinguishedName) ite.next();

                // Overwriting one shared context per sibling works because each recursive call
                // builds its own context from it before returning.
                if (newSearchContext.size() > 2) {
                    newSearchContext.replace(2, childBuDN);
                } else {
                    newSearchContext.append(childBuDN);
                }

                // Recursion depth equals the depth of the container tree, and the params size
                // limit applies to each one-level search, not to the total.
                result.addAll(subTreeSearch(ldapCtx, newSearchContext, childBuDN, params));
            }

        }

        return result;
    }

    private Collection oneLevelSearch(LdapDao ldapCtx,
            CompoundDN searchContext,
            SearchParameters params) throws ModelCommunicationException,
            ObjectNotFoundException {

        // The last DN of the context is the parent whose direct children are wanted.
        DistinguishedName parentDN = searchContext.last();
        int jndiScope = SearchControls.ONELEVEL_SCOPE;
        String cat = "Location";
        DITLayout layout = DITLayoutManager.getInstance().getLayout();
        // The physical base comes from the DIT layout for the Location category, and the erparent
        // filter narrows it down to one parent.
        DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);
        Collection objClasses = new Vector(4);

        objClasses.add("erBPOrgItem");
        objClasses.add("erLocationItem");
        objClasses.add("erOrgUnitItem");
        objClasses.add("erSecurityDomainItem");

        String classFilter = getObjectClassFilter(objClasses);
        String parentFilter = FilterFactory.create("erparent", parentDN.toString());
        // For parent ou=a,o=b this gives
        // (&(erparent=ou=a,o=b)(|(objectclass=erBPOrgItem)...(objectclass=erSecurityDomainItem))),
        // with backslash, parentheses and asterisk in the DN escaped.
        String searchFilter = "(&" + parentFilter + classFilter + ")";

        try {
            // The scope comes from jndiScope; from params only the size limit and attributes are
            // used, with objectclass always returned.
            SearchControls cons = SearchControlFactory.create(params, jndiScope);
            Collection ldapCol = ldapCtx.search(searchBase.toString(), searchFilter, cons);
            Collection rtnCol = new Vector(ldapCol.size());
            Iterator it = ldapCol.iterator();

            while (it.hasNext()) {
                LDAPObject ldapObj = (LDAPObject) it.next();
                DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());

                rtnCol.add(newDN);
            }
            return rtnCol;
        } catch (NameNotFoundException nef) {
            throw new ObjectNotFoundException(
                    "com.ibm.itim.dataservices.INVALID_DN", nef);
        } catch (LDAPServerException se) {
            throw new ModelCommunicationException(
                    "com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE",
                    se);
        } catch (NamingException ne) {
            throw new ObjectNotFoundException(
                    "com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
        }

    }

    /**
     * Joins one escaped equality clause per class name inside an OR; a blank name adds nothing,
     * and an empty collection gives (|).
     */
    private String getObjectClassFilter(Collection col) {
        Iterator it = col.iterator();
        String classFilter = "";

        while (it.hasNext()) {
            String className = (String) it.next();

            classFilter += FilterFactory.create("objectclass", className);
        }

        return "(|" + classFilter + ")";
    }
}
