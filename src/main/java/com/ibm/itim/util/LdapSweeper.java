/*
 * Command-line tool that deletes the entries directly under a base DN whose erlastmodifiedtime is
 * at or before a given value. main builds the filter and updates the SSL system properties.
 * processCleanup then connects, searches one level down, prints each DN found, deletes them and
 * disconnects. The count it prints is the number of entries found, whether or not every delete
 * succeeded.
 */
package com.ibm.itim.util;

import com.ibm.itim.dataservices.ldap.LdapConfig;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * LdapSweeper removes entries in ldap that were last modified on or before a given date.
 */

public class LdapSweeper {
    private static final String ENROLE_PROPERTIES = "enrole";
    private static final String LDAP_PASSWORD_ENCRYPT_FLAG = "enrole.password.ldap.encrypted";

    public static void main(String args[]){
        // A wrong argument count prints usage and exits the JVM, so the code below always has both
        // arguments.
        if (args.length != 2){
            showUsage();
        }
        String base = args[0];
        String dateStr = args[1];
        // The second argument goes into the filter exactly as typed, with no check of its format.
        String filter = "(erlastmodifiedtime<=" + dateStr + ")";
        try {
            // A failure here is only printed, and the cleanup still runs.
            SSLHelper.updateSystemSSLProperties();
        }catch(Exception e){
            e.printStackTrace();
        }
        processCleanup( base, filter );
        System.out.println("Execution Completed");
    }

    private DirContext ctx = null;
    private Hashtable env = new Hashtable();

    public static void processCleanup( String suffix, String filter){
        try{
            LdapSweeper cleaner = new LdapSweeper();
            if (cleaner.connect()){
                // false requests a one-level search, so entries nested deeper than the base's
                // children are never matched.
                Collection col = cleaner.search(suffix, filter, false);
                for (Iterator it = col.iterator(); it.hasNext(); )
                    System.out.println(it.next());
                if (!col.isEmpty()) cleaner.remove(col);
                // col.size() counts the matches, not confirmed deletions; the return value of
                // remove is ignored.
                System.out.println("Number of entries deleted from Directory Server: " + col.size());
            }
            // disconnect runs even when connect failed, and with ctx still null nothing is closed.
            cleaner.disconnect();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private static void showUsage(){
        System.out.println("LdapSweeper deletes old entries in recycle bin");
        System.out.println("Usage: ");
        System.out.println("java LdapSweeper base date(yyyymmdd)");
        System.exit(-1);
    }

    /**
     * Creates a sweeper using the configured LDAP environment.
     */
    private LdapSweeper() {
        try {
            // A configuration failure becomes IllegalArgumentException, which the catch in
            // processCleanup prints.
            env = (Hashtable)LdapConfig.getEnvironment();
        } catch(Exception e){
            e.printStackTrace();
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private boolean connect() {
        boolean ret = false;
        try {
            ctx = new InitialDirContext(env);
            ret = true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            ret = false;
        }
        return ret;
    }

    private boolean disconnect() {
        boolean ret = true;
        try {
            if (ctx != null) ctx.close();
            ret = true;
        } catch (NamingException e) {
            ret = false;
        }
        ctx = null;
        return ret;
    }

    private boolean remove(Collection dn){
        Vector entries = new Vector(dn);
        try {
            // Entries are deleted in reverse result order. The first failure stops the loop, so
            // every entry listed before the failing one stays in place.
            for (int i=entries.size()-1; i>=0; i--){
                String newdn = (String)entries.elementAt(i);
                ctx.destroySubcontext(newdn);
            }
            return true;
        }catch(Exception e){
            System.out.println(e);
            return false;
        }
    }

    /**
     * Retrieve entries dn matching the specified filter and return as collection
     * @param searchBase search base to search
     * @param filter search query
     * @param subtree true if subtree search is to be performed, else one level search
     * @return Collection entries dn matching the specified filter
     */
    private Collection search(String searchBase, String filter, boolean subtree){
        Vector entries = new Vector();
        try{
            SearchControls cons = new SearchControls();
            if (subtree) cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
            else cons.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            cons.setDerefLinkFlag(false);
            // Only objectclass is requested, because the results are used just for their names.
            NamingEnumeration results = ctx.search(searchBase, filter, new String[]{"objectclass"}, cons) ;

            while (results!=null && results.hasMoreElements() ){
                SearchResult sr = (SearchResult)results.next();
                // The DN is joined with ", "; an empty relative name means the base entry itself.
                String rdn = sr.getName().trim();
                String newdn = null;
                if (rdn != null && (rdn == null || rdn.length() != 0)){
                    newdn = rdn + ", " + searchBase;
                }
                else newdn = searchBase;
                entries.addElement(newdn);
            }
        }catch (NamingException e){
            e.printStackTrace();
        }
        return entries;
    }
}
