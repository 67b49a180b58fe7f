package com.ibm.di.utils;

import com.ibm.di.entry.Attribute;
import com.ibm.di.entry.Entry;

public class LDAPAdapterUtils {

    public final static String USER_OBJECTCLASS_OVERRIDE = "userOClassOverride";
    public final static String GRP_OBJECTCLASS_OVERRIDE = "GroupOClassOverride";
    
    public final static String GRP_OBJECTCLASS = "groupOC";
    public final static String USER_CONTAINER_DN = "userContainerDN";
    public final static String GRP_CONTAINER_DN = "groupsContainerDN";
    public final static String DS_NAME = "DSName";
    public final static String TIM_USER_ACCOUNT = "erLDAPUserAccount";
    public final static String TIM_GROUP_ACCOUNT = "erLdapGroupAccount";
    public final static String USER_DN = "userDN";
    public final static String GROUP_DN = "groupDN"; 

    public final static String DN = "$dn";
    
    public final static String OBJECTCLASS = "objectclass";
    public final static String ER_UID = "eruid";
    public final static String UID = "uid";
    public final static String CN = "cn";
    public final static String USER_PASSWORD = "userpassword";
    public final static String ER_PASSWORD = "erpassword";
    public final static String ER_LDAP_GROUP_NAME = "erLdapGroupName";    
    
    public final static String LDAP_URL = "ldapUrl";
    public final static String LDAP_USERNAME = "ldapUsername";
    public final static String LDAP_PASSWORD = "ldapPassword";
    public final static String LDAP_SEARCH_BASE = "ldapSearchBase";
    public final static String LDAP_SEARCH_FILTER = "ldapSearchFilter";
    public final static String LDAP_SEARCH_SCOPE = "ldapSearchScope";
    
    public final static String ADD = "add";
    public final static String DELETE = "delete";
    public final static String SUSPEND = "suspend";
    public final static String RESTORE = "restore";
    public final static String CHANGE_PASSWORD = "changePassword";
    public final static String VALIDATE_PASSWORD = "validatePassword";
    public final static String TEST = "test";
    public final static String SEARCH = "search";
    public final static String MODIFY = "modify";
    
    public final static String NEW_USER_DN = "newUserDN";
    public final static String ER_UID_NEW = "erUidNew";
    
    public final static int USER = 11;
    public final static int GROUP = 12;

    public final static String ONE_LEVEL = "onelevel";
    public final static String SUBTREE = "subtree";

    public final static String FALSE = "false";
    public final static String TRUE = "true";
    public final static String SUN_ONE = "SunOne";
    public final static String IDS = "IDS";
    public final static String ER_ACCOUNT_STATUS = "erAccountStatus";
    public final static String NS_ACCOUNT_LOCK = "nsaccountlock";
    
	/**
	 * Purpose: Copy the group name attribute from the status entry to the work entry, marked for update. <br>
	 * Return: nothing
	 * 
	 * @param status (Entry)
	 * @param work (Entry) 
	 */    
    public static void copyStatusToWork(Entry status, Entry work) {
        // Throws NullPointerException when the status entry lacks the group name attribute.
        Attribute attr = status.getAttribute( ER_LDAP_GROUP_NAME );
        attr.setOper( 'u' );
        work.setAttribute(attr);
    }

	/**
	 * Purpose: Determine the base DN of a user and group by comparing the corresponding container DNs.<br>
	 * Return: DN (String)
	 * 
	 * @param gUserContainerDN (String)
	 * @param gGrpContainerDN (String)
	 * 
	 */  
    public static String determineBaseDN( String gUserContainerDN, String gGrpContainerDN ) {
       
        String strUserDN = gUserContainerDN;
        String strGroupDN = gGrpContainerDN;
        String gBaseDN = "";
        int indexOfCommaUsers = -1;
        int indexOfCommaGroups = -1;

        //Bring both DNs to the same depth before comparing their suffixes.
        int depthDiff = strUserDN.split( "," ).length - strGroupDN.split( "," ).length;
        for ( ; depthDiff > 0; depthDiff-- )
            strUserDN = strUserDN.substring( strUserDN.indexOf( "," ) + 1 );
        for ( ; depthDiff < 0; depthDiff++ )
            strGroupDN = strGroupDN.substring( strGroupDN.indexOf( "," ) + 1 );
                
        //Strip one RDN at a time from each DN until the remaining suffixes match.
        while (true) {
            
            indexOfCommaUsers = strUserDN.indexOf( "," );
            indexOfCommaGroups = strGroupDN.indexOf( "," );
        
            // With no comma left, indexOf is -1 and substring(0) keeps the whole remaining string.
            strUserDN = strUserDN.substring( indexOfCommaUsers + 1 );
            strGroupDN = strGroupDN.substring( indexOfCommaGroups + 1);

            if ( strUserDN.equalsIgnoreCase( strGroupDN  ) ) {
                gBaseDN = strUserDN;
                break;
            }
            
            // The loop stops only once both DNs have no comma.
            if ( indexOfCommaUsers == -1 && indexOfCommaGroups == -1)
                break;
        }

        return gBaseDN;            
    }

    /**
     * Purpose: Change the object class and naming attribute based on the settings for the DS <br>
     * Return: the transformed filter (String)
     * 
     * @param strFilter
     * @param gObjectClass
     * @param gGrpObjectClass
     * @param gTargetNamingAttribute
     * @param gTargetGroupNamingAttribute
     */    
    public static String transformFilter( String strFilter, String gObjectClass, String gGrpObjectClass, String gTargetNamingAttribute, String gTargetGroupNamingAttribute) {
     
        strFilter = strFilter.toLowerCase();
        // A filter that is exactly the account class test is left alone here; any other mention is
        // replaced.
        if ( strFilter.equalsIgnoreCase( "(objectclass=erLdapAccount)" ) == false ) {
          strFilter = strFilter.replaceAll( "erldapaccount", gObjectClass );
        }
        if ( strFilter.equalsIgnoreCase( "(objectclass=erLdapGroupAccount)" ) == false ) {
          // This runs after the account rename, which also matches inside "erldapgroupaccount".
          strFilter = strFilter.replaceAll( "erldapgroupaccount", gGrpObjectClass );
        }
        strFilter = strFilter.replaceAll( "eruid", gTargetNamingAttribute );
        strFilter = strFilter.replaceAll( "erldapgroupname", gTargetGroupNamingAttribute );

        return strFilter;
    }

	/**
	 * Purpose: Determine the RDN value for the given dn.<br>
	 * Return: String
	 * 
	 * @param strDN (String)
	 */      
    public static String fExtractRDNValue(String strDN) {

        int index;

        int strDNLen = strDN.length();

        /* get location of first "=" */

        int indexOfEqual = -1;
        if ((indexOfEqual = strDN.indexOf("=")) == -1) { return ""; }

        /* skip all leading spaces */
        index = indexOfEqual + 1;
        while (index < strDNLen) {
            while (strDN.charAt(index) == ' ') {
                index++;
            }

            if (strDN.charAt(index) == '\"') {
                /* skip past closing quote */
                index++;
                while (strDN.charAt(index) != '\"')
                    index++;

                /* determine if if there are more RDNs */
                if (strDN.indexOf("=", index) != -1) {
                    index++;
                    while (strDN.charAt(index) != ',')
                        index++;
                } else {
                    return strDN.substring(indexOfEqual + 1);
                }

                /*
                 * we've found the end of the RDN, return value between
                 * indexOfEqual and index
                 */
                return strDN.substring(indexOfEqual + 1, index);
            }

            /*
             * we've found the end of the RDN, return value between
             * indexOfEqual and index
             */
            if ((strDN.charAt(index) == ',')
                    && (strDN.charAt(index - 1) != '\\')) { return strDN
                    .substring(indexOfEqual + 1, index); }
            index++;
        }

        /*
         * we could've found the end of the RDN, return value between
         * indexOfEqual and index
         */
        if (index == strDNLen) { return strDN.substring(indexOfEqual + 1); }

        /* no RDN */
        return "";
    }

	/**
	 * Purpose: Determine the RDN portion of the DN.<br>
	 * Return: String
	 * 
	 * @param strDN (String)
	 */      
    public static String fExtractRDNAttribute(String strDN) {

        int indexOfEqual = -1;
        if ((indexOfEqual = strDN.indexOf("=")) != -1) {
            return strDN.substring(0, indexOfEqual);
        } else {
            return "";
        }
    }
}
