package com.ibm.itim.apps.util;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ACIManager;
import com.ibm.itim.apps.ejb.organization.ACIManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * The Object to store list of Category, Class objects.
 */
public class CategoryClassOperations {
   /**
    * Category names map to auxiliary class names one to one; getCategoryFromAuxiliaryClass relies
    * on the values being distinct.
    */
   private static Map categoryToAuxClassMap = new HashMap(4);
   
   static {
      categoryToAuxClassMap.put("Account", "erAccountItem");
      categoryToAuxClassMap.put("Person", "erPersonItem");
      categoryToAuxClassMap.put("BPPerson", "erBPPersonItem");
      categoryToAuxClassMap.put("Service", "erServiceItem");
   }
   
    /**
     * Provide the list of categoryes, which bear
     * the ability to include custom classes within them.
     *
     * @return String[] the list of categories.
     */
    public static String[] getProvisioningCategories() {
        // A new array is returned on each call, so callers may change it without affecting later
        // calls.
        String[] categories = {"SystemRole", "IdentityPolicy", 
                "PasswordPolicy", "ProvisioningPolicy", 
                "SecurityDomain", "Service", 
                "HostSelectionPolicy", "CustomProcess"};
        return categories;
    }

    /**
     * Provides the list of Custom Classes allowed for Provisioning
     * 
     * @param signedToken the session token.
     * @return Collection of custom classes allowed for Provisioning
     * @throws AppProcessingException application error has occurred
     * @throws ApplicationException System error has occurred
     */
    public static java.util.Collection getProvisioningCustomClasses(com.ibm.itim.apps.ejb.home.AuthenticationObject signedToken)
            throws java.rmi.RemoteException, AppProcessingException, ApplicationException {
        String[] categories = getProvisioningCategories();
        Collection cClassesTotal = new java.util.Vector();
        // getACIManager throws an ApplicationException when the lookup fails.
        ACIManager aciManager = getACIManager();      
        for (int i=0; i < categories.length; i++) {
            String cat = categories[i];
            Collection cClasses = aciManager.getCustomClasses(signedToken, cat);
            if (cClasses != null && !cClasses.isEmpty()) {
                cClassesTotal.addAll(cClasses);
            }
        }
        // erServiceItem is always appended, even if a category lookup already returned it, so the
        // result may contain duplicates.
        cClassesTotal.add("erServiceItem");
        
        return cClassesTotal;
    }


    /** Looks up the ACIManager bean; throws an ApplicationException if that fails. **/
    private static ACIManager getACIManager() throws ApplicationException {
        // Creation, naming and remote failures are logged and thrown as an ApplicationException.
        ACIManagerHome aciManagerHome = null;
        ACIManager aciManager = null;
        try {
            aciManagerHome = (ACIManagerHome)
                    EJBFactory.getHome("enroleejb.ACIManagerHome", ACIManagerHome.class);
            aciManager = aciManagerHome.create();
        }
        catch (CreateException e) {
            SystemLog log = SystemLog.getInstance();
			log.logError(CategoryClassOperations.class, e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
        catch (NamingException e) {
            SystemLog log = SystemLog.getInstance();
			log.logError(CategoryClassOperations.class, e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
        catch (java.rmi.RemoteException e) {
            SystemLog log = SystemLog.getInstance();
			log.logError(CategoryClassOperations.class, e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
        
        return aciManager;        
    }

    
    /** Organization */
	
    /**
     * Provides the list of Custom classes allowed for My Organiznation
     * 
     * @param signedToken the session token.
	 * @return Collection of custom classes allowed for My Organization
     * @throws AppProcessingException application error has occurred
     * @throws ApplicationException System error has occurred
     */


	public static java.util.Collection getMyOrganizationCustomClasses(com.ibm.itim.apps.ejb.home.AuthenticationObject signedToken)
        throws java.rmi.RemoteException, AppProcessingException, ApplicationException {
        String[] categories = getMyOrganizationCategories();
        Collection cClassesTotal = new java.util.Vector();

        ACIManager aciManager = getACIManager();
        
        for (int i=0; i < categories.length; i++) {
            String cat = categories[i];
            Collection cClasses = aciManager.getCustomClasses(signedToken, cat);
            if (cClasses != null && !cClasses.isEmpty()) {
                cClassesTotal.addAll(cClasses);
            }
        }
        // The three auxiliary classes are always appended after the lookups and may repeat values
        // already returned.
        cClassesTotal.add("erAccountItem");
        cClassesTotal.add("erPersonItem");
        cClassesTotal.add("erBPPersonItem");
        return cClassesTotal;
    }

    /**
     * Provide the list of categoryes, which bear
     * the ability to include custom classes within them.
     *
     * @return String[] the list of categories.
     */

   public static String[] getMyOrganizationCategories() {
       String[] categories = {"Account", "BusinessPartnerOrganization",
               "BPPerson", "SystemUser", "DynamicRole",
               "Location", "OrganizationUnit", "Role", "Person"};
       return categories;
   }
   
       	
   /**
	 * Return auxiliary class name for the provided object category
	 *
	 * @return String auxiliary class name of the object category.
	 */
    public static String getAuxiliaryClassName(String category) {
        final String auxClass = (String) categoryToAuxClassMap.get(category);
        
        // An unknown category gives an empty string rather than null.
        return auxClass != null ? auxClass : "";
    }

    
    /**
	 * Return an entity category from provided auxiliary class name
	 *
	 * @return String the entity category.
	 */
    public static String getCategoryFromAuxiliaryClass(String auxiliaryClass) {
        // Matching ignores case; no match gives an empty string, and a null argument throws
        // NullPointerException.
        String category = "";
        for (final Iterator it = categoryToAuxClassMap.keySet().iterator(); it.hasNext();) {
        	final String key = (String) it.next();
			final String auxClass = (String) categoryToAuxClassMap.get(key);
        	if (auxiliaryClass.equalsIgnoreCase(auxClass)) {
        		category = key;
        		break;
        	}
        }
        
        return category;
    }
    
    /**
     * Returns the class operations that apply to the given category:
     * add, modify, search and remove for all categories, plus
     * category specific ones; ServiceProfile only allows search.
     *
     * @param objectProfileCategory the category that each operation is performed on.
     * @return the list of operations
     */
   public static Collection getClassOperationsAllowedOnCategory(String objectProfileCategory) {
       // A set keeps duplicates out, because Person and Account both add suspend and restore. For
       // example, "Person" gives add, modify, search, remove, suspend, restore and transfer.
       Collection c = new HashSet();
       c.add("add");
       c.add("modify");
       c.add("search");
       c.add("remove");
       if (objectProfileCategory.equals("Person") || objectProfileCategory.equals("BPPerson")) {
           c.add("suspend");
           c.add("restore");
           c.add("transfer");        
       }
       if (objectProfileCategory.equals("Service")) {
           c.add("reconcile");
       }
       if (objectProfileCategory.equals("Account") || objectProfileCategory.equals("SystemUser")) {
           c.add("suspend");
           c.add("restore");
       }
       // This runs last so that ServiceProfile ends with only search.
       if (objectProfileCategory.equals("ServiceProfile")) {
           c.remove("add");
           c.remove("modify");
           c.remove("remove");
       }

       return c;
   }
}
