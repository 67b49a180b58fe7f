package com.ibm.itim.apps.ejb.home;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.IOException;
import java.io.Serializable;
import java.security.SignedObject;

/**
 * The AuthenticationObject encapsulates the tenant and user information.
 * 
 */
public final class AuthenticationObject implements Serializable
{
    /**
     * The only state this class holds. Every accessor unwraps the token from this signed wrapper
     * on each call, so the values come from the signed copy and are never cached in plain fields.
     */
    private final SignedObject signedObject;
    
    /**
     * These public keys are the names to pass to getProperty. They must match the package-private
     * keys in AuthenticationToken character for character, or lookups return null.
     */
    public static final String USER_DN = "user_dn";

    public static final String TENANT_DN = "tenant_dn";

    public static final String USER_ID = "user_id";

    public static final String TENANT_ID = "tenant_id";

    public static final String IS_RESET_PASSWORD = "is_reset_password";

    public static final String PERSON_DN = "person_dn";

    public static final String ORG_DN = "org_dn";

    public static final String BU_DN = "bu_dn";
    
    public static final String ENFORCE_CHALLENGE_RESPONSE = "enforce_challenge_response";
    
    public static final String SYSTEM_ROLE_CATEGORY = "system_role_category";
    
    public static final String HOME_PAGE = "home_page";
    
    /**
     * Package-private so that only code in this package can wrap a signed token. Callers elsewhere
     * receive instances from Home.authenticate rather than building them.
     */
    AuthenticationObject(SignedObject signedObject){
        this.signedObject = signedObject;
    }

    /**
     * 
     * @param name
     * @return a object stored with <code>name</code> as the key.
     * 
     * @throws IllegalStateException if the signed token cannot be read
     */
    public Object getProperty(String name)
    {
        // getObject deserializes a fresh token on every call, so repeated property reads each pay
        // that cost. Changes made to the returned token never reach the signed copy.
        try {
            AuthenticationToken token = (AuthenticationToken) signedObject.getObject();
            // Returns null for a key that was never set. The constructor of AuthenticationToken
            // does store a value for every key constant, although that value may itself be null.
            return token.getProperty(name);
        }
        catch (IOException e) {
            // Both checked exceptions are turned into an unchecked one, so callers of these
            // getters do not declare them. Only the message is carried over and the original cause
            // is dropped.
            throw new IllegalStateException(e.getMessage());
        }
        catch (ClassNotFoundException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Return the tenantDN setting of this AuthenticationObject.
     * 
     * @return A DistinguishedName instance with the tenantDN setting
     */
    public DistinguishedName getTenantDN()
    {
        // Same unwrap-and-read pattern as getProperty; the tenant DN is whatever was stored under
        // TENANT_DN and may be null.
        try {
            AuthenticationToken token = (AuthenticationToken) signedObject.getObject();
            return token.getTenantDN();
        }
        catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
        catch (ClassNotFoundException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Return the userDN setting of this authentication object.
     * 
     * @return The the userDN setting of this authentication object as a DistinguishedName
     */
    public DistinguishedName getUserDN()
    {
        // Same unwrap pattern; the user DN is read from the signed token under USER_DN.
        try {
            AuthenticationToken token = (AuthenticationToken) signedObject.getObject();
            return token.getUserDN();
        }
        catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
        catch (ClassNotFoundException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Return the tenantId setting of this authentication object.
     * 
     * @return The tenantId setting of this authentication object as a String
     */
    public String getTenantId()
    {
        // Same unwrap pattern; returns the tenant id stored under TENANT_ID.
        try {
            AuthenticationToken token = (AuthenticationToken) signedObject.getObject();
            return token.getTenantId();
        }
        catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
        catch (ClassNotFoundException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Return the userId setting of this authentication object.
     * 
     * @return The the userID setting of this authentication object as a String
     */
    public String getUserId()
    {
        // Same unwrap pattern; returns the user id stored under USER_ID.
        try {
            AuthenticationToken token = (AuthenticationToken) signedObject.getObject();
            return token.getUserId();
        }
        catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
        catch (ClassNotFoundException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
    
    /**
     * Package-private access to the signed wrapper, for code in this package that needs the
     * signature itself rather than the properties.
     */
    SignedObject getSignedObject(){
        return signedObject;
    }
    

}
