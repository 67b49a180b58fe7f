/*
 * Presents one directory index definition as a read-only DirContext whose only real answer is the
 * attribute set for the empty name. The constructor keeps an attribute name and a collection of
 * index types, and getAttributes builds a fresh BasicAttributes from them on each call. Because
 * the collection is held by reference, later changes to it show up in the next result. Every
 * naming, search, schema and modify operation throws OperationNotSupportedException.
 * getEnvironment, close and getNameInNamespace return values instead of throwing.
 */
package com.ibm.itim.systemConfig;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

/**
 * One attribute index of the directory server, as read from an index file by NSLdapConfig, which
 * binds it under its RDN below an index container. The LDAP provider stores the attributes that a
 * bound DirContext gives for the empty name as the new entry, so that is all this context answers:
 * an nsIndex entry with its attribute name and index types.
 */
public class NSIndex implements DirContext
{
    /**
     * Attribute name being indexed. It becomes the cn value and, prefixed with cn=, the RDN: for
     * name uid the RDN is cn=uid.
     */
    private String name;
    /**
     * Index type values, copied one by one into nsIndexType on every getAttributes call. It is
     * stored as given, not copied, and must not be null because getAttributes iterates it. An
     * empty collection gives an nsIndexType attribute with no values.
     */
    private Collection indexType;

    public NSIndex(String name, Collection indexType)
    {
        this.name = name;
        this.indexType = indexType;
    }

    /**
     * The same string is returned by getNameInNamespace, so the context reports only its relative
     * name and never a full DN with its parent.
     */
    public String getRDN() {return "cn=" + name;}

    /**
     * Only the empty name, meaning the entry itself, is answered. Any other name is refused with
     * that name as the exception message. A null String throws NullPointerException from length().
     */
    public Attributes getAttributes(String entry) throws NamingException
    {
        if(entry.length() != 0) throw new OperationNotSupportedException(entry);
        // Passing true makes attribute IDs case-insensitive, so a lookup of objectClass or CN
        // finds these attributes.
        Attributes attrs = new BasicAttributes(true);
        Attribute oc = new BasicAttribute("objectclass");
        oc.add("top");
        oc.add("nsIndex");
        attrs.put(oc);
        attrs.put("cn", name);
        attrs.put("nsSystemIndex", "false");
        Attribute types = new BasicAttribute("nsIndexType");
        // Each element becomes a separate value. An unordered BasicAttribute ignores a value it
        // already holds, so duplicate types in the collection collapse into one; for types eq and
        // pres the attribute holds two values.
        for(Iterator it = indexType.iterator(); it.hasNext(); ) types.add(it.next());
        attrs.put(types);
        return attrs;
    }

    /**
     * The Name is turned into its string form so the same empty-name check applies; an empty
     * CompositeName gives the empty string.
     */
    public Attributes getAttributes(Name entry) throws NamingException {return getAttributes(entry.toString());}

    /**
     * Each call builds a new exception, so every throw carries the stack trace of its own caller.
     */
    private static NamingException notSupported() {return new OperationNotSupportedException("an index entry has no children");}

    /**
     * Reads with an ID filter, modifications and binds are refused even for the empty name. Only
     * the two unfiltered getAttributes methods return data.
     */
    public Attributes getAttributes(Name n, String[] ids) throws NamingException {throw notSupported();}
    public Attributes getAttributes(String n, String[] ids) throws NamingException {throw notSupported();}
    public void modifyAttributes(Name n, int op, Attributes a) throws NamingException {throw notSupported();}
    public void modifyAttributes(String n, int op, Attributes a) throws NamingException {throw notSupported();}
    public void modifyAttributes(Name n, ModificationItem[] m) throws NamingException {throw notSupported();}
    public void modifyAttributes(String n, ModificationItem[] m) throws NamingException {throw notSupported();}
    public void bind(Name n, Object o, Attributes a) throws NamingException {throw notSupported();}
    public void bind(String n, Object o, Attributes a) throws NamingException {throw notSupported();}
    public void rebind(Name n, Object o, Attributes a) throws NamingException {throw notSupported();}
    public void rebind(String n, Object o, Attributes a) throws NamingException {throw notSupported();}
    public DirContext createSubcontext(Name n, Attributes a) throws NamingException {throw notSupported();}
    public DirContext createSubcontext(String n, Attributes a) throws NamingException {throw notSupported();}
    /**
     * Schema lookups and searches are refused as well, so the entry can be read only through
     * unfiltered getAttributes.
     */
    public DirContext getSchema(Name n) throws NamingException {throw notSupported();}
    public DirContext getSchema(String n) throws NamingException {throw notSupported();}
    public DirContext getSchemaClassDefinition(Name n) throws NamingException {throw notSupported();}
    public DirContext getSchemaClassDefinition(String n) throws NamingException {throw notSupported();}
    public NamingEnumeration search(Name n, Attributes a, String[] r) throws NamingException {throw notSupported();}
    public NamingEnumeration search(String n, Attributes a, String[] r) throws NamingException {throw notSupported();}
    public NamingEnumeration search(Name n, Attributes a) throws NamingException {throw notSupported();}
    public NamingEnumeration search(String n, Attributes a) throws NamingException {throw notSupported();}
    public NamingEnumeration search(Name n, String f, SearchControls c) throws NamingException {throw notSupported();}
    public NamingEnumeration search(String n, String f, SearchControls c) throws NamingException {throw notSupported();}
    public NamingEnumeration search(Name n, String f, Object[] a, SearchControls c) throws NamingException {throw notSupported();}
    public NamingEnumeration search(String n, String f, Object[] a, SearchControls c) throws NamingException {throw notSupported();}
    /**
     * The plain Context operations all throw the same exception: lookup, bind, rebind, unbind,
     * rename, list, subcontexts, name parsing and name composition.
     */
    public Object lookup(Name n) throws NamingException {throw notSupported();}
    public Object lookup(String n) throws NamingException {throw notSupported();}
    public void bind(Name n, Object o) throws NamingException {throw notSupported();}
    public void bind(String n, Object o) throws NamingException {throw notSupported();}
    public void rebind(Name n, Object o) throws NamingException {throw notSupported();}
    public void rebind(String n, Object o) throws NamingException {throw notSupported();}
    public void unbind(Name n) throws NamingException {throw notSupported();}
    public void unbind(String n) throws NamingException {throw notSupported();}
    public void rename(Name o, Name n) throws NamingException {throw notSupported();}
    public void rename(String o, String n) throws NamingException {throw notSupported();}
    public NamingEnumeration list(Name n) throws NamingException {throw notSupported();}
    public NamingEnumeration list(String n) throws NamingException {throw notSupported();}
    public NamingEnumeration listBindings(Name n) throws NamingException {throw notSupported();}
    public NamingEnumeration listBindings(String n) throws NamingException {throw notSupported();}
    public void destroySubcontext(Name n) throws NamingException {throw notSupported();}
    public void destroySubcontext(String n) throws NamingException {throw notSupported();}
    public Context createSubcontext(Name n) throws NamingException {throw notSupported();}
    public Context createSubcontext(String n) throws NamingException {throw notSupported();}
    public Object lookupLink(Name n) throws NamingException {throw notSupported();}
    public Object lookupLink(String n) throws NamingException {throw notSupported();}
    public NameParser getNameParser(Name n) throws NamingException {throw notSupported();}
    public NameParser getNameParser(String n) throws NamingException {throw notSupported();}
    public Name composeName(Name n, Name p) throws NamingException {throw notSupported();}
    public String composeName(String n, String p) throws NamingException {throw notSupported();}
    /**
     * Environment changes are refused. getEnvironment returns a new empty table on each call, so
     * edits to the returned table never reach the context.
     */
    public Object addToEnvironment(String p, Object v) throws NamingException {throw notSupported();}
    public Object removeFromEnvironment(String p) throws NamingException {throw notSupported();}
    public Hashtable getEnvironment() throws NamingException {return new Hashtable();}
    /**
     * Nothing to release, since the context holds only the name and the type collection.
     */
    public void close() {}
    public String getNameInNamespace() throws NamingException {return getRDN();}
}
