/*
 * Reads and extends the list of nsslapd-suffix values on the cn=config,cn=ldbm entry, and adds the
 * erSystemItem object class to a given entry. Each method uses a DirContext that the caller
 * supplies and keeps no connection of its own, so calls can be made in any order.
 */
package com.ibm.itim.systemConfig;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

public class NSLdapSchema
{
    private final String SUFFIX_ATTRIBUTE = "nsslapd-suffix";
    private final String SUFFIX_DN = "cn=config,cn=ldbm";

    /**
     * Fetches only the suffix attribute of the config entry and compares each of its values with
     * the given suffix.
     */
    public boolean suffixExists(DirContext ctx, String suffix) throws NamingException
    {
        // Create attribute array
        String[] attrIDs = {SUFFIX_ATTRIBUTE};
        // Get attributes array
        Attributes attrs = ctx.getAttributes(SUFFIX_DN, attrIDs);
        // Create attributes
        Attribute attr = attrs.get(SUFFIX_ATTRIBUTE);
        // Go through each attribute and find if the suffix matches
        for (NamingEnumeration e = attr.getAll(); e.hasMore();)
            if(suffix.equalsIgnoreCase((String)e.next())) return true;
        // Reached when no value matches, ignoring case.
        return false;
    }

    public void addSuffix(DirContext ctx, String suffix) throws NamingException
    {
        ModificationItem[] mods = new ModificationItem[1];
        // ADD_ATTRIBUTE adds the suffix as one more value and keeps the existing values.
        mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute(SUFFIX_ATTRIBUTE, suffix));
        ctx.modifyAttributes(SUFFIX_DN, mods);
    }

    public void addSystemObjectClass(DirContext ctx, String dn) throws NamingException
    {
        ModificationItem[] mods = new ModificationItem[1];
        // Adds erSystemItem as one more objectclass value on the given entry.
        mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("objectclass", "erSystemItem"));
        ctx.modifyAttributes(dn, mods);
    }
}
