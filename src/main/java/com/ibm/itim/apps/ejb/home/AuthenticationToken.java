/*
 * Holds a login's tenant, user, person, organization and flag values in a string-keyed map that
 * the constructor fills once, with typed getters that cast entries back. AuthenticationObject
 * reads it out of a SignedObject and passes its own getter and getProperty calls through to it, so
 * the keys here must match the names callers use there.
 */
package com.ibm.itim.apps.ejb.home;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The AuthenticationToken holds the tenant and user information wrapped by an AuthenticationObject.
 * 
 */
final class AuthenticationToken implements Serializable
{
    /**
     * Set when the token is built and kept outside the map, so getProperty cannot reach it.
     */
    private final Date loginTime = new java.util.Date();

    Map properties = new HashMap();

    /**
     * These key strings equal AuthenticationObject's public constants; changing one here breaks
     * lookups made with that constant.
     */
    static final String USER_DN = "user_dn";

    static final String TENANT_DN = "tenant_dn";

    static final String USER_ID = "user_id";

    static final String TENANT_ID = "tenant_id";

    static final String IS_RESET_PASSWORD = "is_reset_password";

    static final String PERSON_DN = "person_dn";

    static final String ORG_DN = "org_dn";

    static final String BU_DN = "bu_dn";
    
    static final String ENFORCE_CHALLENGE_RESPONSE = "enforce_challenge_response";
    
    static final String SYSTEM_ROLE_CATEGORY = "system_role_category"; 
    
    static final String HOME_PAGE = "home_page";
    
    /**
     * A repeated key overwrites the earlier value.
     */
    void setProperty(String propertyKey, Object propertyValue){
        properties.put(propertyKey, propertyValue);
    }
    
    Object getProperty(String propertyKey){
        return properties.get(propertyKey);
    }
    
    AuthenticationToken(String tenantId, DistinguishedName tenantDN,
            String userId, DistinguishedName userDN,
            DistinguishedName personDN, DistinguishedName orgDN,
            DistinguishedName buDN, boolean isResetPassword, boolean enforceChallengeRsp,
            int systemRoleCategory, String homePage)
    {
       setProperty(TENANT_ID, tenantId);
       setProperty(TENANT_DN, tenantDN);
       setProperty(USER_ID, userId);
       setProperty(USER_DN, userDN);
       setProperty(PERSON_DN, personDN);
       setProperty(ORG_DN, orgDN);
       setProperty(BU_DN, buDN);
       // Flags and the role category are boxed because the map holds objects; getters unbox them.
       setProperty(IS_RESET_PASSWORD, new Boolean(isResetPassword));
       setProperty(ENFORCE_CHALLENGE_RESPONSE, new Boolean(enforceChallengeRsp));
       setProperty(SYSTEM_ROLE_CATEGORY, new Integer(systemRoleCategory));
       setProperty(HOME_PAGE, homePage);
    }

    DistinguishedName getTenantDN()
    {
        // Throws ClassCastException if setProperty later stored a different type under this key.
        return(DistinguishedName)getProperty(TENANT_DN);
    }

    DistinguishedName getUserDN()
    {
        return(DistinguishedName)getProperty(USER_DN);
    }

    String getTenantId()
    {
        return(String)getProperty(TENANT_ID);
    }

    String getUserId()
    {
        return(String)getProperty(USER_ID);
    }

    Date getLoginTime()
    {
        return loginTime;
    }

    boolean isResetPassword()
    {
        // Safe only while the constructor's Boolean stays in the map; a null here throws
        // NullPointerException.
        return((Boolean)getProperty(IS_RESET_PASSWORD)).booleanValue();
    }
}
