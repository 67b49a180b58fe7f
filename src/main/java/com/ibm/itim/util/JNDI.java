/*
 * Wraps one LDAP directory context for connecting, searching and disconnecting. connect builds the
 * context from LdapConfig's environment and stores it in the ctx field. search, searchDN and
 * getLdapVendor all use that field, and disconnect closes and clears it. For each result, the
 * searches build a distinguished name from the result's relative name and the search base. search
 * also copies every attribute into a map keyed by its lowercased ID, and passes password attribute
 * values through LdapUtil decryption. Search failures are not thrown, so callers get partial or
 * empty results instead of exceptions.
 */
package com.ibm.itim.util;

import com.ibm.itim.dataservices.ldap.LdapConfig;
import com.ibm.itim.dataservices.ldap.LdapUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * JNDI Utility class to perform LDAP operations
 */

public class JNDI {

    public static String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
    private static final String ENROLE_PROPERTIES = "enrole";
    private static final String LDAP_PASSWORD_ENCRYPT_FLAG = "enrole.password.ldap.encrypted";


    // properties
    public static String MY_HOST = "ldap://203.0.113.146:3000";
    public static String MGR_DN = "cn=Directory Manager";
    public static String MGR_PW = "<password>";

    private static final String NETSCAPE = "NETSCAPE";
    /**
     * These are the labels getLdapVendor returns. A Netscape vendor name is reported as IPLANET,
     * so the private NETSCAPE label is never returned.
     */
    public static final String IBM = "IBM";
    public static final String IPLANET = "IPLANET";
    public static final String SUN = "SUN";
    public static final String NOVELL = "NOVELL";

    /**
     * This is null before connect and after disconnect. In that state search and searchDN return
     * empty results, while getLdapVendor, which catches only NamingException, throws
     * NullPointerException.
     */
    private DirContext ctx = null;

    /**
     * Returns false and prints the message when reading the configuration or opening the context
     * fails.
     */
    public boolean connect() {
        boolean ret = false;
        try {
            Hashtable env = (Hashtable)LdapConfig.getEnvironment();
            ctx = new InitialDirContext(env);
            ret = true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            ret = false;
        }
        return ret;
    }

    public boolean disconnect() {
        boolean ret = true;
        try {
            // ctx is cleared even when close fails, so a later connect starts fresh; a return of
            // false reports only the close failure.
            if (ctx != null) ctx.close();
            ret = true;
        } catch (NamingException e) {
            ret = false;
        }
        ctx = null;
        return ret;
    }

    public Collection search(String searchBase, String filter, boolean subtree) {
        Collection rtnData = new Vector();
        String dn = "";
        try {
            SearchControls con = new SearchControls();
            // The flag selects the whole subtree, which includes the base entry, or only the
            // base's immediate children.
            if (subtree) con.setSearchScope(SearchControls.SUBTREE_SCOPE);
            else con.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            con.setDerefLinkFlag(false);
            NamingEnumeration res = ctx.search(searchBase, filter, con);
            int count=0;
            while (res != null && res.hasMore()){
                Hashtable dataMap = new Hashtable();
                SearchResult sr = (SearchResult)res.next();
                String rdn = sr.getName();
                // Result names are relative to searchBase, and an empty name means the base entry
                // itself. Example: "cn=a" under "o=x" gives "cn=a,o=x".
                if (rdn != null && rdn.length()>0) dn = rdn + "," + searchBase;
                else dn = searchBase;
                Collection dnCol = new Vector();
                dnCol.add(dn);
                // The DN is stored as a one-element collection, so every value in the map is a
                // collection, just like the attribute values.
                dataMap.put("dn", dnCol);
                count++;
                Attributes attrs = sr.getAttributes();
                NamingEnumeration ne = attrs.getAll();
                while (ne.hasMoreElements()){
                    Attribute attr = (Attribute)ne.next();
                    String attrID = attr.getID();
                    Collection dataValue = new Vector();
                    // Each value of a password attribute goes through LdapUtil decryption, and the
                    // attribute ID is printed to standard output for each value.
                    boolean isPassword = LdapUtil.isPasswordAttribute(attrID);
                    Enumeration vals = attr.getAll();
                    while (vals.hasMoreElements()){
                        if (isPassword){
                            System.out.println("JNDI Decrypt Password attribute: " + attrID);
                            dataValue.add(LdapUtil.decryptPasswordAttribute(vals.nextElement()));
                        }else{
                            dataValue.add(vals.nextElement());
                        }
                    }
                    // Keys are lowercased attribute IDs, so callers must look them up in lower
                    // case.
                    dataMap.put(attrID.toLowerCase(), dataValue);
                }
                rtnData.add(dataMap);
            }
        }catch(Exception e){
        }
        // Maps built before any failure are returned; the exception itself is discarded without
        // logging.
        return rtnData;
    }
    
    /**
     * Get DNs only from ldap
     */
    public Map searchDN(String searchBase, String filter, boolean subtree) {
        // Each DN is both key and value, so the map works as a set and duplicate DNs collapse into
        // one entry.
        Hashtable dataMap = new Hashtable();
        String dn = "";
        try {
            SearchControls con = new SearchControls();
            if (subtree) con.setSearchScope(SearchControls.SUBTREE_SCOPE);
            else con.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            con.setDerefLinkFlag(false);
            NamingEnumeration res = ctx.search(searchBase, filter, con);
            int count=0;
            while (res != null && res.hasMore()){
                SearchResult sr = (SearchResult)res.next();
                String rdn = sr.getName();
                if (rdn != null && rdn.length()>0) dn = rdn + "," + searchBase;
                else dn = searchBase;
                dataMap.put(dn, dn);
            }
        }catch(Exception e){
        }
        return dataMap;
    }


    public String getLdapVendor() {
        String vendor = "";
        try {
            SearchControls ctls = new SearchControls();
            ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
            ctls.setDerefLinkFlag(false);

                // get vendor name from RootDSE
            NamingEnumeration result = ctx.search("", "(objectclass=*)", ctls);

            while (result.hasMore()) {
                SearchResult sr = (SearchResult)result.next();

                Attributes attrs = sr.getAttributes();
                Attribute a = attrs.get("vendorname");
                // Results without a vendorname attribute are skipped; the first result that has
                // one decides the vendor.
                if (a == null) continue;
                vendor = ((String)a.get()).trim().toUpperCase();
                // Example: "International Business Machines" becomes IBM. A name that matches no
                // prefix is returned trimmed and uppercased as it is.
                if (vendor.startsWith("INTERNATIONAL")) vendor = IBM;
                else if (vendor.startsWith("NOVELL")) vendor = NOVELL;
                else if (vendor.startsWith("NETSCAPE")) vendor = IPLANET;
                else if (vendor.startsWith("SUN")) vendor = SUN;

                break;
            }
                // if vendor name no found
            if (vendor.length() == 0) {
                // When the root DSE gives no vendor, a cn=monitor version starting with "IPLANET"
                // (in any case) marks iPlanet. Any failure here, including a missing attribute,
                // leaves the vendor empty.
                try {
                        // for SunOne Directory Server, attempt to access cn=monitor
                    Attributes attrs  = ctx.getAttributes("cn=monitor");
                    Attribute a = attrs.get("version");
                    String ver = (String)a.get();
                    if (ver.toUpperCase().startsWith("IPLANET")) vendor = IPLANET;
                } catch(Exception e) {
                }
            }

        }catch(NamingException ne){
        }
        // The result is an empty string when nothing is identified or when the root DSE search
        // throws NamingException.
        return vendor;
    }
}
