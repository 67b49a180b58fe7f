package com.ibm.itim.dataservices.util;

import com.ibm.itim.dataservices.model.SearchParameters;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.directory.SearchControls;

/**
 * This class is a static class that provides a method to convert the search
 * parameters which are stored in a common object, SearchParameter, to a JNDI
 * specific format, SearchControls (javax.naming.directory.SearchControls).
 *
 */
public class SearchControlFactory {
    /**
     * This static method creates the Searchcontrols for the JNDI Interface
     * with only the given scope set.
     * @param scope Search scope.
     * @return Search controls.
     */
    public static SearchControls create(int scope) {
        SearchControls ctl = new SearchControls();

        ctl.setSearchScope(scope);
        // Aliases and links are never dereferenced by these controls.
        ctl.setDerefLinkFlag(false);
        return ctl;
    }

    /**
     * This static method takes an instance of the SearchParamters object and
     * creates the Searchcontrols for the JNDI Interface.
     * @param params Search parameters.
     * @param scope Search scope.
     * @return Search controls.
     */
    public static SearchControls create(SearchParameters params,
            int scope) {
        SearchControls ctl = new SearchControls();

        ctl.setSearchScope(scope);
        ctl.setDerefLinkFlag(false);

        // A size limit of zero or below leaves the JNDI default, meaning no count limit.
        if (params.getSizeLimit() > 0) {
            ctl.setCountLimit(params.getSizeLimit());
        }

        Collection col = params.getAttributes();

        // Always returns the object class attribute.
        if (col != null && !col.isEmpty()) {

            // One extra slot holds "objectclass"; e.g. ["cn","objectClass"] first fills
            // ["cn",null,null], then becomes ["cn","objectclass"] after trimming.
            String[] str = new String[col.size() + 1];
            Iterator it = col.iterator();
            int i = 0;

            while (it.hasNext()) {

                String item = (String) it.next();

                if (!item.equalsIgnoreCase("objectclass")) {
                    str[i++] = item;
                }
            }

            str[i++] = "objectclass";
            // The array is shrunk when caller-supplied objectclass entries were skipped, so no
            // null slot is passed to JNDI.
            if (i < str.length) {
                String[] trimmed = new String[i];
                System.arraycopy(str, 0, trimmed, 0, i);
                str = trimmed;
            }
            ctl.setReturningAttributes(str);
        }

        return ctl;
    }

    /*
     * Like create(params, scope), but a requested attribute that appears in one
     * of the attribute maps is replaced by the name it is mapped to.
     */
    public static SearchControls create(SearchParameters params,
            Collection mapAttributesList,
            int scope) {
        SearchControls ctl = new SearchControls();

        ctl.setSearchScope(scope);
        ctl.setDerefLinkFlag(false);

        if (params.getSizeLimit() > 0) {
            ctl.setCountLimit(params.getSizeLimit());
        }

        Collection col = params.getAttributes();
        Map rtnAttributes = new Hashtable();

        if (col != null && !col.isEmpty()) {

            if (mapAttributesList == null || mapAttributesList.isEmpty()) {
                Iterator it = col.iterator();
                int i = 0;

                while (it.hasNext()) {
                    String item = (String) it.next();

                    // Keys in a map remove duplicates, so an attribute requested twice is returned
                    // once.
                    rtnAttributes.put(item, item);
                }
            } else {
                Iterator it = col.iterator();

                while (it.hasNext()) {
                    String item = (String) it.next();

                    rtnAttributes.put(item, item);

                    for (Iterator e = mapAttributesList.iterator(); e.hasNext();) {
                        Map mapAttr = (Map) e.next();
                        // Map lookups use the lower-cased name, matching MapAttributeParser's
                        // lower-cased keys; if several maps match, the last one wins.
                        String mapAttrName = (String) mapAttr.get(item.toLowerCase());

                        if (mapAttrName != null) {
                            rtnAttributes.remove(item);
                            rtnAttributes.put(mapAttrName, mapAttrName);
                        }
                    }
                }
            }

            // objectclass is always requested, even if a mapping removed it; exact-case duplicates
            // collapse, but "objectClass" and "objectclass" can both remain.
            rtnAttributes.put("objectclass", "objectclass");
            col = rtnAttributes.keySet();

            Iterator e = col.iterator();
            // Hashtable key order is unspecified, so the returned attribute order does not follow
            // the request order.
            String[] stringArray = new String[col.size()];
            int i = 0;

            while (e.hasNext()) {
                String s = (String) e.next();

                stringArray[i++] = s;
            }

            ctl.setReturningAttributes(stringArray);
        }

        return ctl;
    }
}
