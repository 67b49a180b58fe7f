/*
 * Reads and changes a directory server's configuration tree over JNDI. It adds attribute indexes
 * read from a text file, adds referential-integrity plugin arguments read from another file, and
 * looks up backend databases, the server version and tenant entries. A DirContext is either passed
 * in or opened by connect. Most lookup and update methods throw a NamingException while it is
 * null. disconnect closes the context and clears it. addIntegrity first searches the plugin entry
 * and records its existing argument values in existRef, and formAttributes reads that list to skip
 * duplicates, so formAttributes depends on that search running first.
 */
package com.ibm.itim.systemConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class NSLdapConfig
{
    /**
     * Shared connection used by every directory call; null means not connected.
     */
    private DirContext ctx = null;
    /**
     * Matched as a substring of attribute IDs in addIntegrity, not as a full ID.
     */
    private final String FIND_ATTR = "pluginarg";
    /**
     * Prefix for new argument attributes; formAttributes appends a running number to it.
     */
    private final String REF_ATTR = "nsslapd-pluginarg";
    private final String NS_ENABLE_ATTR = "nsslapd-pluginenabled";
    /**
     * Static, so it is shared by every instance. addIntegrity clears it when it finds the plugin
     * disabled.
     */
    private static boolean isEnabled = true;
    /**
     * Search filter for the plugin entry under REF_SUFFIX; getTenantID declares its own local
     * filter that hides this field.
     */
    private static String filter = "cn=referential integrity postoperation";
    /**
     * Parent DN under which addIndex binds each index entry.
     */
    private final String INDEX_SUFFIX = "cn=index,cn=config,cn=ldbm";
    private final String REF_SUFFIX = "cn=plugins,cn=config";
    private final String MONITOR_SUFFIX = "cn=monitor";
    private final String VERSION = "version";
    /**
     * Searched one level down for backend instance entries by getLdapDatabases and
     * getIP5DBInstance.
     */
    private final String DATABASE_SUFFIX = "cn=ldbm database,cn=plugins,cn=config";
    /**
     * Filled by addIntegrity and read by formAttributes; it stays null until addIntegrity runs.
     */
    private Collection existRef = null;

    // Default constructor
    public NSLdapConfig(){}

    // Constructor with context
    public NSLdapConfig(DirContext ctx) {this.ctx = ctx;}

    // Method to connect to the directory server
    public boolean connect(Hashtable env)
    {
        boolean ret = false;

        try
        {
            // A new context is created only when none exists, so with a preset context this
            // returns true and env is unused.
            if(ctx == null) {ctx = new InitialDirContext(env); }
            ret = true;
        }catch(Exception e){ret = false; }

        return ret;
    }

    // Method to disconnect from the directory server
    public boolean disconnect()
    {
        boolean ret = true;

        try
        {
            if(ctx != null) ctx.close();
            ret = true;
        }
        catch(NamingException e){ ret = false; }

        // Cleared even when close fails, so a later connect always opens a fresh context.
        ctx = null;
        return ret;
    }

    // Set context
    public void setContext(DirContext ctx) {this.ctx = ctx; }

    // Get context
	public DirContext getContext() {return this.ctx; }

    // Add referential integrity attribute
    public void addIntegrity(String integrityFileName) throws IOException, NamingException
    {
        if(ctx == null) throw new NamingException("MUST CONNECT TO DIRECTORY SERVER FIRST");
        // The file is parsed before any directory call, so a missing file fails with an
        // IOException and nothing is changed.
        Object[] entries = this.getIntegrityArray(integrityFileName);

        // Reset on each call so that only values from this search count as existing.
        existRef = new Vector();

        SearchControls cons = new SearchControls();
        cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
        cons.setDerefLinkFlag(false);
        // Number of argument attributes already present; formAttributes numbers new attributes
        // from here.
        int count = 0;
        // Ends up as the DN of the last search result, and both modifications below target it.
        String dn = "";

        for (NamingEnumeration results = ctx.search(REF_SUFFIX, filter, cons);
            results != null && results.hasMoreElements(); )
        {
            SearchResult sr = (SearchResult)results.next();
            String rdn = sr.getName().trim();
            // Search result names are relative to the search base, so the full DN is rebuilt by
            // appending REF_SUFFIX.
            dn = new StringBuffer().append(rdn).append(",").append(REF_SUFFIX).toString();

            Attributes attributes = sr.getAttributes();
            NamingEnumeration attributeEnum = attributes.getAll();
            while(attributeEnum.hasMoreElements())
            {
                Attribute attribute = (Attribute)attributeEnum.next();
                String attStr = attribute.getID();
                // indexOf > 0 requires the text after the first character, e.g. nsslapd-pluginarg0
                // and nsslapd-pluginarg1 both match. Only the first value of each matching
                // attribute is recorded.
                if(attStr.indexOf(this.FIND_ATTR) > 0)
                {
                    count++; // Get the current number of arguments
                    //Get value
                    NamingEnumeration valueEnum = attribute.getAll();
                    String refValue = (String)valueEnum.nextElement();
                    existRef.add(refValue);
                }
                if(attStr.equalsIgnoreCase(this.NS_ENABLE_ATTR))
                {
                    NamingEnumeration enableEnum = attribute.getAll();
                    String enable = (String)enableEnum.nextElement();
                    // Any value other than "on", in any case, marks the plugin as disabled.
                    if(!enable.equalsIgnoreCase("on")) isEnabled = false;
                }
            }
        }
        if(!isEnabled)
        {
            Attributes enableAttr = this.enableIntegrity();
            System.out.println("addIntegrity: Ref integrity is being enabled");
            // Replaces the enable flag with "on" before the new arguments are added.
            ctx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, enableAttr);
        }
        // Numbering continues after the existing arguments, e.g. arguments 0 to 2 give count 3, so
        // new values become nsslapd-pluginarg3, nsslapd-pluginarg4 and so on.
        Attributes attrs = this.formAttributes(count, entries);
        System.out.println(new StringBuffer().append("addIntegrity: Following attrs are being added:").append(attrs).toString());
        ctx.modifyAttributes(dn, DirContext.ADD_ATTRIBUTE, attrs);
    }
    /*return an object with Map<db_name. context_DN >*/
    public Map getLdapDatabases() throws NamingException
    {
        if(ctx == null) throw new NamingException("MUST CONNECT TO DIRECTORY SERVER FIRST");
        // Keyed by the backend's cn, so two backends with the same cn leave only the later one.
        Map rtDB = new HashMap();

        SearchControls con = new SearchControls();
        con.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        con.setDerefLinkFlag(false);
        String db_filter = "(objectclass=nsBackendInstance)";

        for (NamingEnumeration res = ctx.search(DATABASE_SUFFIX, db_filter, con);
            res != null && res.hasMore();)
        {
            SearchResult sr = (SearchResult)res.next();
            String rdn = sr.getName();
            String dn = new StringBuffer().append(rdn).append(",").append(DATABASE_SUFFIX).toString();

            Attributes attrs = sr.getAttributes();
            Attribute db = attrs.get("cn");
            String db_name = (String)db.get();
            // Maps the backend name to the full DN of its instance entry.
            rtDB.put(db_name,dn);
        }

        return rtDB;

    }
    /*return a String with just one entry for the specific root_suffix <DB entry_dn>*/
    public String getIP5DBInstance(String rootDN) throws NamingException
    {
        if(ctx == null) throw new NamingException("MUST CONNECT TO DIRECTORY SERVER FIRST");
        Map tmpDB = new HashMap();
        // Stays empty when no backend matches; addIndexSunOne5 treats an empty result as not
        // found.
        String dbDN = "";

        SearchControls con = new SearchControls();
        con.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        con.setDerefLinkFlag(false);
        String db_filter = "(objectclass=nsBackendInstance)";

        for (NamingEnumeration res = ctx.search(DATABASE_SUFFIX, db_filter, con);
            res != null && res.hasMore();)
        {
            SearchResult sr = (SearchResult)res.next();
            String rdn = sr.getName();
            String dn = new StringBuffer().append(rdn).append(",").append(DATABASE_SUFFIX).toString();

            Attributes attrs = sr.getAttributes();
            Attribute db = attrs.get("nsslapd-suffix");
            String root_suffix = (String)db.get();
            boolean matches = rootDN.equals(root_suffix);
            int index = rootDN.indexOf(root_suffix);
            // Matches an exact suffix, or a suffix that appears past the second character of
            // rootDN, e.g. rootDN "ou=people,o=org" with suffix "o=org" gives index 10 and
            // matches, while a suffix found at index 0 or 1 without being equal does not.
            if(matches || (index > 1))
            {
                dbDN = dn;
                // The first matching backend in search order wins.
                break;
            }
        }
        return dbDN;
    }
    /*return a String with the LDAP current version entry*/
    public String getLdapVersion() throws NamingException
    {
        // Reads the monitor entry and returns the first value of its version attribute.
        Attributes oldAttrs = ctx.getAttributes(MONITOR_SUFFIX);
        String ver = "";
        Attribute verAttr = oldAttrs.get(VERSION);
        ver = (String)verAttr.get();
        return ver;
    }

    /**
      * Looks one level below the root DN for the tenant with the given ou.
      *
      * @param rootDN dn to search under
      * @param tenantID ou of the tenant
      * @return String, the tenant name or null if not exist.
      * @exception NamingException (error)
      */
    public String getTenantID(String rootDN, String tenantID) throws NamingException
    {
         if (ctx == null) throw new NamingException("MUST CONNECT TO DIRECTORY SERVER FIRST");

         SearchControls con = new SearchControls();
         con.setSearchScope(SearchControls.ONELEVEL_SCOPE);
         con.setDerefLinkFlag(false);
         // The tenant ID is passed as a filter argument so that it is escaped
         String filter = "(&(objectclass=ertenant)(ou={0}))";

         // The tenant ID is substituted into {0} as a filter argument rather than concatenated
         // into the filter.
         for (NamingEnumeration res = ctx.search(rootDN, filter, new Object[] {tenantID}, con); res != null && res.hasMore(); )
         {
             SearchResult sr = (SearchResult) res.next();
             Attributes attrs = sr.getAttributes();
             Attribute tenant = attrs.get("ou");
             // Returns on the first result, so only one tenant is reported even if several entries
             // match.
             return  (String) tenant.get();
         }

        return null;
    }

    /**
     * Collects the ou of every direct child of rootDN with object class ertenant; the collection
     * is empty when there are none.
     */
    public Collection getTenantIDs(String rootDN) throws NamingException
    {
        if (ctx == null) throw new NamingException("MUST CONNECT TO DIRECTORY SERVER FIRST");

        Collection ids = new Vector();

        SearchControls con = new SearchControls();
        con.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        con.setDerefLinkFlag(false);
        String filter = "(objectclass=ertenant)";

        for (NamingEnumeration res = ctx.search(rootDN, filter, con); res != null && res.hasMore(); )
        {
            SearchResult sr = (SearchResult) res.next();
            Attributes attrs = sr.getAttributes();
            Attribute tenant = attrs.get("ou");
            // Only the first ou value of each tenant is taken.
            String tenantID = (String) tenant.get();
            ids.add(tenantID);
        }

        return ids;
    }

    // Add index
    public void addIndex(String indexFileName) throws IOException, NamingException
    {
        // Check to see if a connection is active
        if(ctx == null) throw new NamingException("MUST CONNECT TO DIRECTORY SERVER FIRST");
        // Every element is an NSIndex built by getIndexArray.
        Object[] entries = this.getIndexArray(indexFileName);

        // Add each index to the directory
        for(int i = 0; i < entries.length; i++)
        {
            NSIndex newIndex = (NSIndex)entries[i];
            // Each index entry is named by its own RDN under the fixed INDEX_SUFFIX container.
            String suffix = new StringBuffer().append(newIndex.getRDN()).append(",").append(INDEX_SUFFIX).toString();
            try{ctx.bind(suffix, newIndex);}
            catch(NameAlreadyBoundException ne)
            {
                try
                {
                    ctx.destroySubcontext(suffix);
                    // An existing entry is replaced by deleting it and binding again. Failures are
                    // only logged, and the loop moves on to the next index.
                    ctx.bind(suffix, newIndex);
                }
                catch(Exception ex){System.out.println(new StringBuffer().append("Fail to update index: ").append(suffix).toString());}
            }
        }
    }
    //New method for support Indexes in IP5 Server
    public void addIndexIP5(String dbDN, String indexFileName) throws IOException, NamingException
    {
        // Check to see if a connection is active
        if(ctx == null) throw new NamingException("MUST CONNECT TO DIRECTORY SERVER FIRST");
        // The index container sits directly under the backend entry the caller passes, e.g. one
        // returned by getLdapDatabases.
        String index_suffix = new StringBuffer().append("cn=index,").append(dbDN).toString();
        Object[] entries = this.getIndexArray(indexFileName);

        // Add each index to the directory
        for(int i = 0; i < entries.length; i++)
        {
            NSIndex newIndex = (NSIndex)entries[i];
            String suffix = new StringBuffer().append(newIndex.getRDN()).append(",").append(index_suffix).toString();
            try{
                System.out.println(new StringBuffer().append("addIndexIP5: suffix=").append(suffix).toString());
                ctx.bind(suffix, newIndex);
            }
            catch(NameAlreadyBoundException ne)
            {
                try
                {
                    ctx.destroySubcontext(suffix);
                    // Same delete-and-rebind replacement as addIndex; failures are logged and the
                    // loop continues.
                    ctx.bind(suffix, newIndex);
                }
                catch(Exception ex){System.out.println(new StringBuffer().append("Fail to update index: ").append(suffix).toString());}
            }
        }
    }

    //New method for support Indexes in Sunone5 Server where each DB has it's own indexes
    public void addIndexSunOne5(String rootDN, String indexFileName) throws IOException, NamingException
    {
        // Check to see if a connection is active
        if(ctx == null) throw new NamingException("MUST CONNECT TO DIRECTORY SERVER FIRST");
        System.out.println("Processing addIndexSunOne5()...");
        // Resolves the backend that holds rootDN, so indexes go under that backend's own index
        // container.
        String dbDN = this.getIP5DBInstance(rootDN);
        // getIP5DBInstance returns an empty string when nothing matches, which sends control to
        // the throw below.
        if(dbDN != null && dbDN.length() != 0)
        {
            String index_suffix = new StringBuffer().append("cn=index,").append(dbDN).toString();
            Object[] entries = this.getIndexArray(indexFileName);

            // Add each index to the directory
            for(int i = 0; i < entries.length; i++)
            {
                NSIndex newIndex = (NSIndex)entries[i];
                String suffix = new StringBuffer().append(newIndex.getRDN()).append(",").append(index_suffix).toString();
                try{
                    System.out.println(new StringBuffer().append("addIndexSunOne5: suffix=").append(suffix).toString());
                    ctx.bind(suffix, newIndex);
                }
                catch(NameAlreadyBoundException ne)
                {
                    try
                    {
                        ctx.destroySubcontext(suffix);
                        // Same delete-and-rebind replacement as addIndex; failures are logged and
                        // the loop continues.
                        ctx.bind(suffix, newIndex);
                    }
                    catch(Exception ex){System.out.println(new StringBuffer().append("Fail to update index: ").append(suffix).toString());}
                }
            }
        }
        else
        {
            System.out.println("The Database for the specified DN is NOT FOUND");
            // Thrown after the message is printed, so the caller learns that no index was added.
            throw new NamingException("DATABASE FOR SPECIFIED DN NOT FOUND");
        }
    }

    // Reads indexes from a text file and returns an array of indexes
    private Object[] getIndexArray(String fileName) throws IOException
    {
        Collection list = new Vector();
        BufferedReader reader = new BufferedReader(new FileReader(fileName), 1024);
        String line = null;
        // Read each line and tokenize
        while((line = reader.readLine()) != null)
        {
            // Create a tokenizer
            StringTokenizer st = new StringTokenizer(line);
            // Only lines with exactly three whitespace-separated tokens are used; blank lines and
            // lines with other token counts are ignored. For example, "x UID eq,sub" gives an
            // index named "uid" with types eq and sub.
            if(st.countTokens() == 3)
            {
                // The first token is skipped
                st.nextToken();
                String nameToken = st.nextToken();
                String typeToken = st.nextToken();
                // The third token lists index types separated by commas.
                StringTokenizer typeTokenizer = new StringTokenizer(typeToken, ",");
                Collection indexType = new Vector();
                while(typeTokenizer.hasMoreTokens()) indexType.add(typeTokenizer.nextToken());
                // Create a new index object
                NSIndex index = new NSIndex(nameToken.toLowerCase(), indexType);
                list.add(index);
            }
        }
        return list.toArray();
    }

    // Reads referential integrity file from a text file and returns an array
    private Object[] getIntegrityArray(String fileName) throws IOException
    {
        Collection list = new Vector();
        String line = null;
        BufferedReader reader = new BufferedReader(new FileReader(fileName), 1024);
        // Every whitespace-separated token on every line becomes one value, e.g. the line "owner
        // member" gives two values.
        while((line = reader.readLine()) != null)
        {
        //Create tokenizer
        StringTokenizer st = new StringTokenizer(line);
        // Tokenize and add all strings to the collection
          while(st.hasMoreTokens()) list.add(st.nextToken());
        }
        return list.toArray();
    }

    // Forms the attributes form for SunOne
    private Attributes formAttributes(int num, Object[] obj)
    {
        // true makes attribute IDs case-insensitive in this set.
        BasicAttributes bas = new BasicAttributes(true);
        for(int i = 0; i < obj.length; i++)
        {
            String value = (String)obj[i];
            // Values are compared only against those already on the server, so a value repeated in
            // the file gets two numbered attributes.
            if(!this.containsIgnoreCase(existRef, value))
            {
                // Post-increment means the first new attribute uses num itself and each later one
                // uses the next number.
                String attr = new StringBuffer().append(this.REF_ATTR).append(String.valueOf(num++)).toString();
                BasicAttribute attribute = new BasicAttribute(attr, value);
                bas.put(attribute);
            }
        }
        return bas;
    }

    // Changes the referential attribute
    private Attributes enableIntegrity()
    {
        BasicAttributes bas = new BasicAttributes(true);
        // Used with REPLACE_ATTRIBUTE, so the flag ends up with the single value "on".
        BasicAttribute attribute = new BasicAttribute(this.NS_ENABLE_ATTR, "on");
        bas.put(attribute);
        return bas;
    }

    /**
     * Linear case-insensitive scan; it returns false for an empty collection, and every element
     * must be a String.
     */
    private boolean containsIgnoreCase(Collection col, String obj)
    {
        boolean ret = false;
        for(Iterator it = col.iterator(); it.hasNext();)
        {
            String colObj = (String)it.next();
            if(colObj.equalsIgnoreCase(obj))
            {
                ret = true;
                break;
            }
        }
        return ret;
    }

}
