package com.ibm.itim.apps.util;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.search.SearchObjectLookupTable;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is a factory utility that uses reflection to find the data service model object
 *
 */
public class DirectoryObjectEntityFactory {
    public static final String METHOD_NAME = "lookup";

    /**
     * This method uses reflection to find the directory object based on the specified dn and class category
     * @param dn        -- the distinguished name used to find the entry
     * @param category  -- the category used to look up the search object
     * @return DirectoryObjectEntity  -- a data service model object
     * @exception ApplicationException
     */
    public static DirectoryObjectEntity findObject(DistinguishedName dn, String category) throws ApplicationException {

        // The DN is checked before any lookup so that a malformed name fails with an
        // ApplicationException instead of reaching the search object.
        if (!DistinguishedName.isDN(dn.toString()))
            throw new ApplicationException("Invalid DN [ " + dn.toString() + " ]");

        DirectoryObjectEntity result = null;
        Object[] params = { dn };
        Object searchObj = SearchObjectLookupTable.getSearchObject(category);
        if (searchObj != null) {
            try {
                // The search method is chosen by the name "lookup" and the argument array, so the
                // target class must expose a lookup method that accepts a DistinguishedName.
                Method searchMethod = SearchObjectLookupTable.getSearchMethod(searchObj, params, METHOD_NAME);
                result = (DirectoryObjectEntity)searchMethod.invoke(searchObj, params);
            } catch (InvocationTargetException ite) {
                // Failures inside the invoked method come wrapped, so the underlying cause is
                // logged.
                Throwable targetException = ite.getTargetException();
                SystemLog.getInstance().logError(DirectoryObjectEntityFactory.class, ite.getMessage(), targetException);
            } catch (IllegalAccessException iae) {
                SystemLog.getInstance().logError(DirectoryObjectEntityFactory.class, iae.getMessage(), iae);
            } catch (IllegalArgumentException iaex) {
                SystemLog.getInstance().logError(DirectoryObjectEntityFactory.class, iaex.getMessage(), iaex);
            } catch (ApplicationException ae) {
                SystemLog.getInstance().logError(DirectoryObjectEntityFactory.class, ae.getMessage(), ae);
            }
        }

        // Null is returned both when the category has no search object and when any reflection or
        // lookup failure was logged above; callers cannot tell these apart.
        return result;
    }

}
