package com.ibm.itim.dataservices.util;

import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;

/**
 * A static utility class that constructs string filters from the input to one
 * of a number of overloaded create(...) methods. A typical worker method
 * looks at the attribute constraints, the object's class and optionally an
 * implicit org, location or security domain container.
 * This result string is then used as an LDAP search filter.
 *
 */
public class FilterFactory {
    static Class filterFactoryClass;
    /* ==================== Public Methods ======================*/

    /**
     * @param searchBase The 'hierarchical' or non-'hierarchical' CompoundDN
     *                    which may specify an org,location or security domain.
     * @param filter      The attribute constraints, e.g extracted from
     *                    a SearchParameters, "(attr1=value)(attr2=value2)"
     * @param scope       The single or sub-tree scope.
     * @param objectClassName The object class the search is restricted to.
     *
     * @return The search parameter string for the new filter.
     *
     * @throws IllegalArgumentException if the searchBase is null or empty.
     */
    public static String create(CompoundDN searchBase,
            String filter,
            int scope,
            String objectClassName) {
        // A null or empty search base is rejected before any DN is read, so later size checks can
        // assume at least one DN.
        if (searchBase == null || searchBase.getDNs().size() == 0) {
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }
        searchBase.first();
        DistinguishedName parentDN = null;
        DistinguishedName orgDN = null;
        String searchFilter = "";
        String parentFilter = "";
        // With two or more DNs the second is taken as the org; with only one DN no org is known
        // and deleted entries are excluded across all orgs instead.
        if (searchBase != null && searchBase.getDNs().size() > 1) {
            orgDN = searchBase.get(1);
        } else {
			// If org is not specified, filter out all deleted objects within any org
            searchFilter = "(!(erisdeleted=y))";
        }
        // A parent DN is read only when there are exactly three DNs; any other count leaves it
        // null and the org DN serves as erparent.
        if (searchBase.getDNs().size() == 3) {
            parentDN = searchBase.get(2);
        }
		// Determine if one-level search scope is assumed. If so, we filter on erparent attribute.
		// The erparent attribute is constructed as follows:
		// - If the given search base contains a parent DN (in containement DITs), use it
		// - Otherwise, if search in non-null org context, use org DN
		// - Otherwise, don't filter on erparent (return empty parent filter)
        if (scope != SearchParameters.SUBTREE_SCOPE) {
            if (parentDN != null) {
                parentFilter = "(erparent=" + parentDN.getAsString() + ")";
            } else if (orgDN != null) {
                parentFilter = "(erparent=" + orgDN.getAsString() + ")";
            }
        }
		// Append the attribute constraints after any parent filter
        if (filter != null && filter.trim().length() > 0) {
            if (parentFilter.length() > 0) {
                // Parts are concatenated without an operator, e.g. "(!(erisdeleted=y))" + "(a=1)"
                // gives "(!(erisdeleted=y))(a=1)", which is only a valid filter once the class
                // step wraps it in "(&...)".
                searchFilter += parentFilter + filter;
            } else {
                searchFilter += filter;
            }
        } else {
            if (parentFilter.length() > 0) {
                // This assignment replaces rather than appends, so the erisdeleted filter is
                // dropped whenever an erparent filter exists and no attribute constraints are
                // given; the other overloads append here instead.
                searchFilter = parentFilter;
            }
        }
        String classFilter = null;
        // A null or empty class name skips the class filter, and the result may then be a bare
        // list of filters or an empty string.
        if (objectClassName != null && objectClassName.length() > 0) {
            classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(objectClassName);
        }
        if ((classFilter != null) && (classFilter.length() > 0)) {
            if (searchFilter != null && searchFilter.length() > 0) {
                // Wrapping in "(&...)" turns the concatenated parts into a single conjunction,
                // e.g. "(&(erparent=o=x)(a=1)(objectclass=y))".
                searchFilter = "(&" + searchFilter + classFilter + ")";
            } else {
                searchFilter = classFilter;
            }
        }
        return searchFilter;
    }

    /**
     * @param dns         The 'hierarchical' or non-'hierarchical' CompoundDN
     *                    which may specify an org,location or security domain.
     * @param filter      The attribute constraints, e.g extracted from
     *                    a SearchParameters, "(attr1=value)(attr2=value2)"
     * @param scope       The single or sub-tree scope.
     * @param customClass The custom object class the target container.
     * @param objectClassName The object class the search is restricted to.
     *
     * @return The search parameter string for the new filter.
     *
     * @throws IllegalArgumentException if dns is null or empty.
     */
    public static String create(CompoundDN dns,
            String filter,
            int scope,
            String customClass,
            String objectClassName) {
        // Same validation and DN layout as the searchBase overload: index 1 is the org, index 2 is
        // the parent when exactly three DNs are given.
        if ((dns == null) || (dns.getDNs().size() == 0)) {
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }
        dns.first();
        DistinguishedName parentDN = null;
        DistinguishedName orgDN = null;
        String searchFilter = "";
        String parentFilter = "";
        if (dns != null && dns.getDNs().size() > 1) {
            orgDN = dns.get(1);
        } else {
			// If org is not specified, filter out all deleted objects within any org
            searchFilter = "(!(erisdeleted=y))";
        }
        if (dns.getDNs().size() == 3) {
            parentDN = dns.get(2);
        }
		// Determine if one-level search scope is assumed. If so, we filter on erparent attribute.
		// The erparent attribute is constructed as follows:
		// - If the given search base contains a parent DN (in containement DITs), use it
		// - Otherwise, if search in non-null org context, use org DN
		// - Otherwise, don't filter on erparent (return empty parent filter)
        if (scope != SearchParameters.SUBTREE_SCOPE) {
            if (parentDN != null) {
                parentFilter = "(erparent=" + parentDN.getAsString() + ")";
            } else if (orgDN != null) {
                parentFilter = "(erparent=" + orgDN.getAsString() + ")";
            }
        }
		// Append the attribute constraints after any parent filter
        if (filter != null && filter.trim().length() > 0) {
            if (parentFilter.length() > 0) {
                searchFilter += parentFilter + filter;
            } else {
                searchFilter += filter;
            }
        } else {
            if (parentFilter.length() > 0) {
                // Appends, so without constraints the erisdeleted and erparent filters are both
                // kept when present.
                searchFilter += parentFilter;
            }
        }
		// Custom object class filter: "(objectclass=xyz)" excluding the classes
		// reported by the schema as inherited, appended to the current result.
        if (customClass != null && customClass.trim().length() > 0) {
            // The custom class filter is appended inside the same conjunction, so matches must
            // also carry that class and none of its inherited classes.
            searchFilter += create(customClass);
        }
        // Unlike the searchBase overload, objectClassName goes to the schema helper even when null
        // or empty.
        String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(objectClassName);
        if ((classFilter != null) && (classFilter.length() > 0)) {
            if (searchFilter != null && searchFilter.length() > 0) {
                searchFilter = "(&" + searchFilter + classFilter + ")";
            } else {
                searchFilter = classFilter;
            }
        }
        return searchFilter;
    }

    /**
     * @param dns         The 'hierarchical' or non-'hierarchical' CompoundDN
     *                    which may specify an org,location or security domain.
     * @param filter      The attribute constraints, e.g extracted from
     *                    a SearchParameters, "(attr1=value)(attr2=value2)"
     * @param scope       The single or sub-tree scope.
     * @param objectClasses The collection of object classes.
     *
     * @return The search parameter string for the new filter.
     *
     * @throws IllegalArgumentException if dns is null or empty.
     */
    public static String create(CompoundDN dns,
            String filter,
            int scope,
            Collection objectClasses) {
        if ((dns == null) || (dns.getDNs().size() == 0)) {
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }
        dns.first();
        DistinguishedName parentDN = null;
        DistinguishedName orgDN = null;
        String searchFilter = "";
        String parentFilter = "";
        if (dns != null && dns.getDNs().size() > 1) {
            orgDN = dns.get(1);
        } else {
			// If org is not specified, filter out all deleted objects within any org
            searchFilter = "(!(erisdeleted=y))";
        }
        if (dns.getDNs().size() == 3) {
            parentDN = dns.get(2);
        }
		// Determine if one-level search scope is assumed. If so, we filter on erparent attribute.
		// The erparent attribute is constructed as follows:
		// - If the given search base contains a parent DN (in containement DITs), use it
		// - Otherwise, if search in non-null org context, use org DN
		// - Otherwise, don't filter on erparent (return empty parent filter)
        if (scope != SearchParameters.SUBTREE_SCOPE) {
            if (parentDN != null) {
                parentFilter = "(erparent=" + parentDN.getAsString() + ")";
            } else if (orgDN != null) {
                parentFilter = "(erparent=" + orgDN.getAsString() + ")";
            }
        }
		// Append the attribute constraints after any parent filter
        if (filter != null && filter.trim().length() > 0) {
            if (parentFilter.length() > 0) {
                searchFilter += parentFilter + filter;
            } else {
                searchFilter += filter;
            }
        } else {
            if (parentFilter.length() > 0) {
                searchFilter += parentFilter;
            }
        }
        // The class filter comes from the whole collection; how the classes are combined is
        // decided by the schema helper.
        String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(objectClasses);
        if ((classFilter != null) && (classFilter.length() > 0)) {
            if (searchFilter != null && searchFilter.length() > 0) {
                searchFilter = "(&" + searchFilter + classFilter + ")";
            } else {
                searchFilter = classFilter;
            }
        }
        return searchFilter;
    }

    /**
     * Builds a filter for className that excludes every class the schema reports as inherited from
     * it; on a schema error it logs and falls back to the plain class filter.
     */
    public static String create(String className) {
        try {
            Collection col = new LDAPSchema().getInheritedClasses(className);
            if (col == null) {
                return getObjectClassSearchFilter(className, null);
            } else {
                return getObjectClassSearchFilter(className, col);
            }
        } catch (SchemaException se) {
            SystemLog.getInstance().logError(
                    FilterFactory.filterFactoryClass == null ? FilterFactory.filterFactoryClass = loadClass("com.ibm.itim.dataservices.util.FilterFactory")
                            : FilterFactory.filterFactoryClass,
                    se.getMessage());
            return getObjectClassSearchFilter(className, null);
        }

    }

    /**
     * E.g. className "a" with values ["b","c"] gives
     * "(&(objectclass=a)(!(objectclass=b))(!(objectclass=c)))"; null or empty values give
     * "(objectclass=a)".
     */
    private static String getObjectClassSearchFilter(String className, Collection values) {
        String filterA = "(objectclass=" + className + ")";
        if ((values == null) || values.isEmpty()) {
            return filterA;
        } else {
            Iterator e = values.iterator();
            String filter = "";
            while (e.hasNext()) {
                String tmpFilter = "(!(objectclass=" + (String) e.next() + "))";
                filter += tmpFilter;
            }
            String classFilter = "(&" + filterA + filter + ")";
            return classFilter;
        }
    }

    /*  Builds the equality filter "(attributeName=value)" for the given attribute.
	 * The value is escaped for LDAP unless it is "*"; a null or blank value gives an empty string.
	 *@param attributeName name of the attribute we wish to create the filter sub-string for.
	 *@param attributeValue value to be added as part of the filter.
	 */

    public static String create(String attributeName, String attributeValue) {
        String filter;
        filter = "";
        // A null or blank value yields "", so callers that concatenate get no clause at all rather
        // than an empty match.
        if (attributeValue == null || attributeValue.trim().equals("")) {
        } else if (attributeValue.equals("*")) {
            // A lone "*" is left unescaped so it remains a presence test, e.g. "(cn=*)".
            filter = "(" + attributeName + "=" + attributeValue + ")";
        } else {
            String escapedValue = LdapFilterHelper.escapeSpecialCharactersForLDAPSearchFilter(attributeValue);
            filter = "(" + attributeName + "=" + escapedValue + ")";
        }
        return filter;
    }

    public static String create(String attributeName, String attributeValue, boolean isNegtive) {
        if (!isNegtive) {
            return create(attributeName, attributeValue);
        }
        // With a blank value the inner clause is empty, so an empty string is returned.
        String inner = create(attributeName, attributeValue);
        if (inner.length() == 0) {
            return inner;
        }
        return "(!" + inner + ")";
    }

	// Loads a class by name, failing with NoClassDefFoundError if it is missing.
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
