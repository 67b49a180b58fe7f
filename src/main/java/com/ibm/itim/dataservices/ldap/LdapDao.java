package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.result.EnumeratedSearchResults;
import com.ibm.itim.dataservices.result.SortedPagedResults;
import com.ibm.itim.dataservices.result.VirtualListViewResults;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Implements low-level directory services interface for ldap (JNDI) directory
 * providers. Provides high-level methods to read from/write to individual
 * directory objects.
 * <p>
 * Based on JNDI API. Knowledgeable in directory specifics such as DNs.
 */
public class LdapDao {

    // System log file instance
    private SystemLog log = SystemLog.getInstance();

    // Resource bundle key of the message used when the LDAP server is not
    // available
    public static final String SERVER_NOT_AVAILABLE = "com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE";

    // system initial connection
    private static final String INITIAL_CONTEXT_FACTORY =
            "com.ibm.itim.dataservices.ldap.PooledRetryContextFactory";

    // reserved classes and attributes
    public static final String ROOT_CLASS = "top";

    // Root DSE schema references for names and strings

    public static String ORG_ATTR = "o=";
    public static String CLASSDEF_REQUIREDATTR = "MUST";
    public static String CLASSDEF_OPTIONALATTR = "MAY";
    public static String CLASSDEF_STRUCTURE = "STRUCTURAL";
    public static String CLASSDEF_AUXILIARY = "AUXILIARY";
    public static String CLASSDEF_ABSTRACT = "ABSTRACT";
    public static String CLASSDEF_SUPERCLASS = "SUP";
    public static String ATTRDEF_SYNTAX = "SYNTAX";
    public static String ATTRDEF_OID = "NUMERICOID";
    public static String ATTRDEF_OBJCLASS = "objectclass";

    // JNDI context where this DAO represents
    private LdapContext initialContext = null;

    // special characters to handle
    private static final char QUOTE = '"';

    // special character to handle
    private static final char BACKSLASH = '\\';

    // special character to handle
    private static final char SLASH = '/';

    private Attributes rootDSE;

    // Trace logger instance
    private static PDLogger trace = JLogUtil.getTraceLogger(LdapDao.class);

    // If trace level is set to debug max then calling is debug max will return
    // true.
    private boolean isDebugMax = false;

    /**
     * Creates a connection to a directory and provides a direct connection to a
     * directory object, its objectclasses, and attributes.
     * 
     * @throws NamingException
     *             If there is an error setting up the LDAP environment with the
     *             JNDI.
     * @throws LDAPServerException
     *             If the LDAP server is not available.
     */
    public LdapDao() throws NamingException, LDAPServerException {
        try {
            Properties props = new Properties();
            props.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
            this.initialContext = new InitialLdapContext(props, new Control[0]);

            // The trace level is read once at construction, so a later change to the trace level
            // does not affect this instance.
            isDebugMax = trace.isLoggable(Level.DEBUG_MAX);
        } catch (CommunicationException ce) {
            // Only CommunicationException is mapped to LDAPServerException; other NamingExceptions
            // propagate unchanged.
            throw new LDAPServerException(SERVER_NOT_AVAILABLE, ce);
        }
    }

    /**
     * Adds a new object to the directory.
     * 
     * @param dn
     *            The distinguished name of the new object.
     * @param customAttributes
     *            The <code>AttributeValue</code> attributes of the new
     *            object.
     * @throws NamingException
     *             When a <code>NamingException</code> is thrown from the
     *             attributes method call.
     * @throws NameAlreadyBoundException
     *             When a <code>NameAlreadyBoundException</code> is thrown from
     *             the createSubcontext method call.
     * @throws InvalidAttributesException
     *             When a <code>InvalidAttributeException</code> is thrown from
     *             the createSubcontext method call.
     * @throws LDAPServerException
     *             If the LDAP server is not available.
     */
    public void insert(String dn, Collection customAttributes) throws NamingException,
            NameAlreadyBoundException, InvalidAttributesException, LDAPServerException {

        if (isDebugMax)
            trace.text(Level.DEBUG_MAX, this, "insert()", "DN: " + dn); //$NON-NLS-1$ //$NON-NLS-2$

        BasicAttributes newAttrs = null;
        try {
            Iterator e = customAttributes.iterator();
            newAttrs = new BasicAttributes();

            while (e.hasNext()) {
                AttributeValue attr = (AttributeValue) e.next();

                // don't include empty attributes?
                if (!attr.isValueEmpty()) {
                    if (isDebugMax)
                        trace.text(Level.DEBUG_MAX, this, "insert()", "Attribute Name: " //$NON-NLS-1$ //$NON-NLS-2$
                                + attr.getName() + " [ " + attr.getValues() + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                    BasicAttribute newAttr = new BasicAttribute(attr.getName());

                    Collection values = attr.getValues();

                    Iterator ee = values.iterator();

                    // Password attributes have each value encrypted before it is stored; all other
                    // values are added as given.
                    boolean isPassword = LdapUtil.isPasswordAttribute(attr.getName());
                    while (ee.hasNext()) {
                        if (isPassword) {
                            newAttr.add(LdapUtil.encryptPasswordAttribute(ee.next()));
                        } else {
                            newAttr.add(ee.next());
                        }
                    }
                    newAttrs.put(newAttr);
                }
            }

            // Escaping is applied only to the DN passed to JNDI; the unescaped dn is what appears
            // in the trace above.
            String escapedDN = LdapUtil.escapeJNDIChars(dn);
            if (isDebugMax)
                trace.text(Level.DEBUG_MAX, this, "insert()", "escapedDN: " //$NON-NLS-1$ //$NON-NLS-2$
                        + escapedDN);
            initialContext.createSubcontext(escapedDN, newAttrs);
        } catch (CommunicationException e) {
            throw new LDAPServerException(SERVER_NOT_AVAILABLE, e);
        }
    }

    /**
     * Reads an entry from the directory.
     * 
     * @param dn
     *            distinguished name of the object to be read
     * @return the <code>LDAPObject</code> read from the directory
     * @throws NamingException
     *             if there is an error reading the directory
     * @throws NameNotFoundException
     *             if the entry is not found in the directory
     * @throws LDAPServerException
     *             If the LDAP server is not available.
     */

    public LDAPObject read(String dn) throws NamingException, NameNotFoundException,
            LDAPServerException {

        if (isDebugMax)
            trace.text(Level.DEBUG_MAX, this, "read()", "DN: " + dn); //$NON-NLS-1$ //$NON-NLS-2$

        // A null or empty DN is rejected before any directory call is made.
        if ((dn == null) || (dn.length() == 0)) {
            throw new IllegalArgumentException("Distinguished Name is Empty"); //$NON-NLS-1$
        }

        LDAPObject dirObj = null;
        // The RDN and suffix are taken from the unescaped DN, while the lookup uses the escaped
        // form.
        String rdn = LdapUtil.getRDN(dn);
        String suffix = LdapUtil.getSuffix(dn);
        try {
            Attributes attrs = initialContext.getAttributes(LdapUtil.escapeJNDIChars(dn));
            Collection erAttributes = LdapUtil.getObjectAttributes(attrs);
            dirObj = new LDAPObject(suffix, rdn, erAttributes);
        } catch (CommunicationException e) {
            throw new LDAPServerException(SERVER_NOT_AVAILABLE, e);
        }
        return dirObj;
    }

    /**
     * Reads the specified attributes of an entry from the directory. If
     * attributes are <code>null</code>, all attributes are returned.
     * 
     * @param dn
     *            distinguished name of the object to be read
     * @param attrIds
     *            an array that lists the attributes to be returned from the
     *            directory
     * @return the <code>LDAPObject</code> read from the directory
     * @throws NamingException
     *             if there is an error reading the directory
     * @throws NameNotFoundException
     *             if the entry is not found in the directory
     * @throws LDAPServerException
     *             If the LDAP server is not available.
     */
    public LDAPObject read(String dn, String[] attrIds) throws NamingException,
            NameNotFoundException, LDAPServerException {

        if ((dn == null) || (dn.length() == 0)) {
            throw new IllegalArgumentException("Distinguished Name is Empty"); //$NON-NLS-1$
        }
        LDAPObject dirObj = null;
        String rdn = LdapUtil.getRDN(dn);
        String suffix = LdapUtil.getSuffix(dn);
        try {
            // Passing null for attrIds requests all attributes, per the JNDI getAttributes
            // contract.
            Attributes attrs = initialContext.getAttributes(LdapUtil.escapeJNDIChars(dn), attrIds);
            Collection erAttributes = LdapUtil.getObjectAttributes(attrs);
            dirObj = new LDAPObject(suffix, rdn, erAttributes);
        } catch (CommunicationException e) {
            throw new LDAPServerException(LdapDao.SERVER_NOT_AVAILABLE, e);
        }
        return dirObj;
    }

    /**
     * Searches an LDAP directory tree and returns object attributes that match
     * the specified filter.
     * 
     * @param name
     *            the LDAP suffix on which to search (e.g., "o=xyz, c=us")
     * @param filter
     *            an LDAP-compliant filter to be applied to the directory objects
     * @param cons
     *            <code>SearchControls</code> object configured for the search
     *            in the directory
     * @return
     *         <code>Collection</code> of <code>LDAPObject</code> objects that were "hit" or "found
     *         in" the directory
     * @throws NamingException
     *             if there is an error reading the directory
     * @throws NameNotFoundException
     *             if the entry is not found in the directory
     * @throws LDAPServerException
     *             If the LDAP server is not available.
     */
    public Collection search(String name, String filter, SearchControls cons)
            throws NamingException, NameNotFoundException, LDAPServerException {

        if (isDebugMax) {
            StringBuffer sb = new StringBuffer("Name: "); //$NON-NLS-1$
            sb.append(name);
            sb.append("\n"); //$NON-NLS-1$
            sb.append("Filter: "); //$NON-NLS-1$
            sb.append(filter);
            trace.text(Level.DEBUG_MAX, this, "search(String,String,SearchControls)", sb.toString()); //$NON-NLS-1$
        }
        Collection col;
        try {
            NamingEnumeration sr = initialContext.search(LdapUtil.escapeJNDIChars(name), filter,
                    cons);
            col = getObjects(name, sr, null);
        } catch (CommunicationException e) {
            throw new LDAPServerException(SERVER_NOT_AVAILABLE, e);
        }
        return col;
    }

    /**
     * Searches an LDAP directory tree and returns object attributes that match
     * the specified filter.
     * 
     * @param name
     *            the LDAP suffix on which to search (e.g., "o=xyz, c=us")
     * @param filter
     *            an LDAP-compliant filter to be applied to the directory objects
     * @param cons
     *            <code>SearchControls</code> object configured for the search
     *            in the directory
     * @param errors
     *            object which will receive the reason and the
     *            <code>SizeLimitExceededException</code>, if the result of the
     *            search is partially complete
     * @return
     *         <code>Collection</code> of <code>LDAPObject</code> objects that were "hit" or "found
     *         in" the directory
     * @throws NamingException
     *             if there is an error reading the directory
     * @throws NameNotFoundException
     *             if the entry is not found in the directory
     * @throws LDAPServerException
     *             If the LDAP server is not available.
     */

    public Collection search(String name, String filter, SearchControls cons, SearchReason errors)
            throws NamingException, NameNotFoundException, LDAPServerException {

        if (isDebugMax) {
            StringBuffer sb = new StringBuffer("Name: "); //$NON-NLS-1$
            sb.append(name);
            sb.append("\n"); //$NON-NLS-1$
            sb.append("Filter: "); //$NON-NLS-1$
            sb.append(filter);
            trace.text(Level.DEBUG_MAX, this, "search(String,String,SearchControls,SearchReason)", //$NON-NLS-1$
                    sb.toString());
        }

        Collection col;
        try {
            NamingEnumeration sr = initialContext.search(LdapUtil.escapeJNDIChars(name), filter,
                    cons);
            col = getObjects(name, sr, errors);
        } catch (CommunicationException e) {
            throw new LDAPServerException(SERVER_NOT_AVAILABLE, e);
        }

        return col;
    }

    /**
     * Searches an LDAP directory tree and returns the distinguished names of
     * the entries that match the specified filter.
     */
    public Collection searchPK(String name, String filter, SearchControls cons)
            throws NamingException, NameNotFoundException, LDAPServerException {

        if (isDebugMax) {
            StringBuffer sb = new StringBuffer("Name: "); //$NON-NLS-1$
            sb.append(name);
            sb.append("\n"); //$NON-NLS-1$
            sb.append("Filter: "); //$NON-NLS-1$
            sb.append(filter);
            trace.text(Level.DEBUG_MAX, this, "searchPK(String,String,SearchControls)", sb //$NON-NLS-1$
                    .toString());
        }

        Collection col;
        try {
            // The caller's SearchControls are changed in place: no objects and no attributes are
            // requested, because only entry names are needed.
            cons.setReturningObjFlag(false);
            String[] returningAttributes = {};
            cons.setReturningAttributes(returningAttributes);
            String eName = LdapUtil.escapeJNDIChars(name);
            NamingEnumeration sr = initialContext.search(eName, filter, cons);
            // The unescaped base is passed as the suffix, so the DNs returned here are built from
            // name as given.
            col = getNamePKs(name, sr);
        } catch (CommunicationException e) {
            throw new LDAPServerException(SERVER_NOT_AVAILABLE, e);
        }

        return col;
    }

    /**
     * Changes attributes of an existing LDAP object.
     * 
     * @param dn
     *            The distinguished name of the directory object
     * @param attrUpdate
     *            A Collection containing the changes to be made to the directory
     *            object. The Collection's content must consist solely of
     *            <code>AttributeChangeOperation</code>s or the
     *            result is undefined, including possibly a
     *            <code>ClassCastException</code>.
     * @throws NamingException
     *             When a <code>NamingException</code> is thrown from the
     *             attributes method call.
     * @throws AttributeModificationException
     *             When a <code>AttributeModificationException</code> is
     *             thrown from the modifyAttributes method call.
     * @throws NameNotFoundException
     *             When a <code>NameNotFoundException</code> is thrown from the
     *             modifyAttributes method call.
     * @throws LDAPServerException
     *             If the LDAP server is not available.
     */

    public void changeAttributes(String dn, Collection attrUpdate) throws NamingException,
            AttributeModificationException, NameNotFoundException, LDAPServerException {

        if (isDebugMax)
            trace.text(Level.DEBUG_MAX, this, "changeAttributes(String,Collection)", "DN: " + dn); //$NON-NLS-1$  //$NON-NLS-2$
        int ndx = 0;
        int finalSize = 0;
        int optMode = DirContext.REPLACE_ATTRIBUTE;
        ModificationItem mItem = null;

        Iterator it = attrUpdate.iterator();

        while (it.hasNext()) {
            AttributeChangeOperation attOper = (AttributeChangeOperation) it.next();
            finalSize += attOper.getChangeDataSize();
        }

        // The array is sized by adding up getChangeDataSize() over all operations before it is
        // filled. The second pass writes one ModificationItem per AttributeValue, so the two
        // counts must agree. For example, operations with 2 and 1 values give an array of 3 items.
        ModificationItem[] mItems = new ModificationItem[finalSize];

        it = attrUpdate.iterator();

        while (it.hasNext()) {
            AttributeChangeOperation attOper = (AttributeChangeOperation) it.next();

            Vector changeData = (Vector) attOper.getChangeData();
            // Every attribute in this operation's change data uses the operation's own action,
            // such as add, replace or remove. The initial REPLACE_ATTRIBUTE value is always
            // overwritten before it is used.
            optMode = attOper.getModificationAction();

            Iterator attributes = changeData.iterator();

            while (attributes.hasNext()) {
                AttributeValue attr = (AttributeValue) attributes.next();

                if (isDebugMax) {
                    trace.text(Level.DEBUG_MAX, this, "changeAttributes()", "Action: " //$NON-NLS-1$  //$NON-NLS-2$
                            + String.valueOf(optMode));
                    trace.text(Level.DEBUG_MAX, this, "changeAttributes()", "Attribute Name: " //$NON-NLS-1$ //$NON-NLS-2$
                            + attr.getName() + " [ " + attr.getValues() + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                BasicAttribute newAttr = new BasicAttribute(attr.getName());

                Collection values = attr.getValues();

                Iterator valueIterator = values.iterator();

                // Password values are encrypted here, before being sent to the server, in the same
                // way as in insert and replaceAttributes.
                boolean isPassword = LdapUtil.isPasswordAttribute(attr.getName());
                while (valueIterator.hasNext()) {
                    if (isPassword) {
                        newAttr.add(LdapUtil.encryptPasswordAttribute(valueIterator.next()));
                    } else {
                        newAttr.add(valueIterator.next());
                    }
                }

                mItem = new ModificationItem(optMode, newAttr);
                mItems[ndx++] = mItem;
            }
        }

        try {

            // All items go to the server in a single modifyAttributes call, in the order the
            // operations were iterated.
            initialContext.modifyAttributes(LdapUtil.escapeJNDIChars(dn), mItems);
        } catch (CommunicationException e) {
            throw new LDAPServerException(SERVER_NOT_AVAILABLE, e);
        }

    }

    /**
     * Updates a directory entry with attributes contained within an
     * <code>LDAPObject</code>
     * object.
     * 
     * @param dirObj
     *            LDAPObject instance that represents the object to be modified
     *            in the directory
     * @throws NamingException
     *             if there is an error reading the directory
     * @throws InvalidAttributesException
     *             if subcontext creation failed because a required
     *             attribute is missing
     * @throws LDAPServerException
     *             If the LDAP server is not available.
     */
    public void update(LDAPObject dirObj) throws NamingException, InvalidAttributesException,
            LDAPServerException {

        if (isDebugMax)
            trace.text(Level.DEBUG_MAX, this, "update()", "Updating object: dn = " //$NON-NLS-1$ //$NON-NLS-2$
                    + dirObj.getDN());

        // Replaces the entry's attributes with those held by the object. Attributes not present in
        // the object are not part of the request.
        replaceAttributes(dirObj.getDN(), dirObj.getAttributes().values());
    }

    /**
     * Removes an entry from the directory.
     * 
     * @param dn
     *            distinguished name of the object to be removed
     * @throws NamingException
     *             if there is an error reading the directory
     * @throws NotContextException
     *             if <code>dn</code> does not represent a context
     * @throws ContextNotEmptyException
     *             if an attempt is made to delete a non-empty context (i.e.,
     *             one which has children). If obj represents a leaf node (i.e.,
     *             has no children), LDAPController removes the object from its
     *             parent.
     * @throws LDAPServerException
     *             If the LDAP server is not available.
     */
    public void remove(String dn) throws NamingException, NameNotFoundException,
            NotContextException, ContextNotEmptyException, LDAPServerException {

        if (isDebugMax)
            trace.text(Level.DEBUG_MAX, this, "remove()", "DN: " + dn); //$NON-NLS-1$ //$NON-NLS-2$

        try {
            initialContext.destroySubcontext(LdapUtil.escapeJNDIChars(dn));
        } catch (CommunicationException e) {
            throw new LDAPServerException(SERVER_NOT_AVAILABLE, e);
        }
    }

    /**
     * Removes all entries under (and including) the specified entry in the
     * directory tree.
     * 
     * @param dn
     *            distinguished name of the target object's subtree to be removed
     * @throws NamingException
     *             if there is an error reading the directory
     * @throws LDAPServerException
     *             If the LDAP server is not available.
     */

    public void removeAll(String dn) throws NamingException, LDAPServerException {

        if (isDebugMax)
            trace.text(Level.DEBUG_MAX, this, "removeAll()", "DN: " + dn); //$NON-NLS-1$ //$NON-NLS-2$

        Vector<String> entries = new Vector<String>();
        String newdn;

        // Subtree scope includes the base entry, so the base DN ends up in the list and is deleted
        // along with its descendants.
        SearchControls cons = SearchControlFactory.create(SearchControls.SUBTREE_SCOPE);

        NamingEnumeration results = initialContext.search(dn, "(objectclass=*)", //$NON-NLS-1$
                new String[] { "objectclass" }, cons); //$NON-NLS-1$

        while ((results != null) && results.hasMoreElements()) {
            SearchResult sr = (SearchResult) results.next();
            // Subtree search names are relative to the base, and the base entry itself comes back
            // with an empty name. For example, "cn=a" under base "ou=x,o=y" becomes "cn=a,
            // ou=x,o=y", while an empty name maps to the base DN unchanged.
            String rdn = sr.getName().trim();
            if (rdn != null && (rdn == null || rdn.length() != 0)) {
                newdn = rdn + ", " + dn; //$NON-NLS-1$
            } else {
                newdn = dn;
            }
            entries.addElement(newdn);
        }

        for (int i = entries.size() - 1; i >= 0; i--) {
            // Entries are deleted in the reverse of the order the search returned them, so an
            // entry listed after its parent is removed before that parent. Deleting a parent that
            // still has children makes destroySubcontext fail with ContextNotEmptyException, and
            // the loop stops at the first failure, leaving earlier entries in place.
            newdn = entries.elementAt(i);

            try {
                initialContext.destroySubcontext(newdn);
            } catch (CommunicationException e) {
                throw new LDAPServerException(SERVER_NOT_AVAILABLE, e);
            }
        }
    }

    /**
     * Retrieves the names of all inherited object classes.
     * 
     * @param className
     *            The starting object.
     * @throws NamingException
     *             if there is an error reading the directory
     * @throws LDAPServerException
     *             If the LDAP server is not available.
     */
    public Collection getInheritedClasses(String className) throws NamingException,
            LDAPServerException {

        DirContext schema = null;
        try {
            // The schema is read from the root of the context's namespace.
            schema = initialContext.getSchema(""); //$NON-NLS-1$
        } catch (CommunicationException e) {
            throw new LDAPServerException(SERVER_NOT_AVAILABLE, e);
        }
        // The filter matches schema classes whose SUP is className, and from each match only the
        // NAME values are collected.
        String filter = "(SUP=" + className + ")"; //$NON-NLS-1$ //$NON-NLS-2$

        String[] attrs = new String[1];
        attrs[0] = "NAME"; //$NON-NLS-1$

        SearchControls control = SearchControlFactory.create(SearchControls.SUBTREE_SCOPE);

        control.setReturningAttributes(attrs);

        NamingEnumeration schemaResults = schema.search("", filter, control); //$NON-NLS-1$

        Collection classCol = new Vector();
        while ((schemaResults != null) && schemaResults.hasMore()) {

            SearchResult searchResult = (SearchResult) schemaResults.next();
            Attributes attributes = searchResult.getAttributes();

            for (NamingEnumeration attributeEnum = attributes.getAll(); attributeEnum
                    .hasMore();) {
                Attribute attribute = (Attribute) attributeEnum.next();
                String attName = attribute.getID();
                for (NamingEnumeration valueEnum = attribute.getAll(); valueEnum.hasMore();) {
                    Object obj = valueEnum.next();
                    // Only NAME values are kept, even if the server returns other attributes.
                    if (attName.equalsIgnoreCase("NAME")) //$NON-NLS-1$
                        classCol.add(obj);
                }
            }
        }
        return classCol;
    }

    /**
     * Closes the naming context.
     * 
     * @throws NamingException
     *             If the naming context cannot be closed.
     */
    public void close() throws NamingException {
        // The context is set to null after closing, so calling close a second time does nothing;
        // any other method used after close will fail on the null context.
        if (initialContext != null) {
            initialContext.close();
            initialContext = null;
        }
    }

    // convert enumeration of search results into a list of dir objects
    private Collection<LDAPObject> getObjects(String suffix, NamingEnumeration e, SearchReason errors)
            throws NamingException {
        Vector<LDAPObject> objects = new Vector<LDAPObject>();

        try {
            while (e.hasMore()) {
                // Each result name is relative to the search base, so every object is built from
                // the unescaped RDN plus the caller's unescaped base name as its suffix.
                SearchResult sr = (SearchResult) e.next();
                String rdn = sr.getName();
                rdn = LdapUtil.unescapeJNDIChars(rdn);
                Attributes attributes = sr.getAttributes();
                Collection erAttributes = LdapUtil.getObjectAttributes(attributes);
                objects.add(new LDAPObject(suffix, rdn, erAttributes));
            }
        } catch (SizeLimitExceededException ex) {
            // keep the partial result and report the size limit to the caller
            if (errors != null) {
                errors.setReason(2);
                errors.setException(ex);
            }
        }
        return objects;
    }

    // convert enumeration of search results into a list of DN PKs
    private Collection getNamePKs(String suffix, NamingEnumeration e) throws NamingException {
        Vector<String> names = new Vector<String>();
        while (e.hasMore()) {
            SearchResult sr = (SearchResult) e.next();
            String rdn = sr.getName();
            // An empty name means the base entry itself; it is skipped, so the base never appears
            // among the returned DNs.
            if (rdn != null && rdn.length() > 0) {

                rdn = LdapUtil.unescapeJNDIChars(rdn);

                StringBuffer dn = new StringBuffer(rdn);

                // The result is the RDN, a comma with no space, then the suffix. For example,
                // "cn=a" under "o=y" gives "cn=a,o=y".
                dn.append(',');
                dn.append(suffix);

                names.add(dn.toString());
            }
        }
        return names;
    }

    /**
     * Updates a directory entry's the attributes.
     * 
     * @param dn
     *            distinguished name of the object to be modified
     * @param attrs
     *            collection of attribute values to be filled in the directory
     *            attributes
     * @throws NamingException
     *             if there is an error reading the directory
     * @throws AttributeModificationException
     *             if subcontext creation failed because a required
     *             attribute is missing
     * @throws NameNotFoundException
     *             if the entry is not found in the directory
     * @throws LDAPServerException
     *             If the LDAP server is not available.
     */
    private void replaceAttributes(String dn, Collection attrs) throws NamingException,
            AttributeModificationException, NameNotFoundException, LDAPServerException {

        if (isDebugMax)
            trace.text(Level.DEBUG_MAX, this, "replaceAttributes()", "DN: " + dn); //$NON-NLS-1$ //$NON-NLS-2$
        Iterator attributes = attrs.iterator();
        BasicAttributes newAttrs = new BasicAttributes();

        while (attributes.hasNext()) {
            AttributeValue attr = (AttributeValue) attributes.next();

            // don't include empty attributes?
            if (!attr.isValueEmpty()) {

                if (isDebugMax)
                    trace.text(Level.DEBUG_MAX, this, "replaceAttributes()", "Attribute Name: " //$NON-NLS-1$  //$NON-NLS-2$
                            + attr.getName() + " [ " + attr.getValues() + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                BasicAttribute newAttr = new BasicAttribute(attr.getName());

                Collection values = attr.getValues();

                Iterator valueIterator = values.iterator();

                boolean isPassword = LdapUtil.isPasswordAttribute(attr.getName());
                while (valueIterator.hasNext()) {
                    if (isPassword) {
                        newAttr.add(LdapUtil.encryptPasswordAttribute(valueIterator.next()));
                    } else {
                        newAttr.add(valueIterator.next());
                    }
                }
                newAttrs.put(newAttr);
            }

        }

        try {
            // REPLACE_ATTRIBUTE makes each sent attribute hold exactly the listed values,
            // discarding any previous values.
            initialContext.modifyAttributes(LdapUtil.escapeJNDIChars(dn),
                    DirContext.REPLACE_ATTRIBUTE, newAttrs);
        } catch (CommunicationException e) {
            throw new LDAPServerException(SERVER_NOT_AVAILABLE, e);
        }
    }

    /**
     * Use this method to perform a sorted search
     */
    public SearchResults sortedLazySearch(String name, String filter, SearchParameters params)
            throws NamingException, NameNotFoundException, LDAPServerException {

        SearchResults results;
        if (isDebugMax) {
            StringBuffer sb = new StringBuffer("Name: " + name); //$NON-NLS-1$
            sb.append("\n Filter: " + filter); //$NON-NLS-1$
            sb.append("\n Sort Attributes: " + params.getSortAttribute()); //$NON-NLS-1$
            sb.append("\n Search base: " + name); //$NON-NLS-1$
            trace.text(Level.DEBUG_MAX, this, "sortedLazySearch()", sb.toString()); //$NON-NLS-1$
        }

        // determine if paged and sorted search can be used
        LdapRootDSE ctrls = new LdapRootDSE(initialContext);
        // Server-side sorting is used only when all of these hold: a non-empty sort attribute is
        // given, it is enabled in the configuration, and the root DSE reports support for it.
        // Otherwise a plain unsorted search is run.
        boolean sortingEnabled = (params.getSortAttribute() != null)
                && (params.getSortAttribute().length() > 0) && LdapConfig.isServerSideSortingEnabled()
                && ctrls.supportsServerSideSort();

        if (sortingEnabled) {
            // Check if sort attribute is "name_attribute"
            String sortAttribute = params.getSortAttribute();
            // The placeholder "name_attribute" is replaced with the name attribute of the Person
            // profile for the tenant that owns the search base. This changes the caller's params
            // object in place.
            if (sortAttribute != null && sortAttribute.equals("name_attribute")) { //$NON-NLS-1$
                NamingAuthority namer = DITLayoutManager.getInstance().getLayout()
                        .getNamingAuthority();
                DistinguishedName tenantDN;
                tenantDN = namer.getTenantDN(new DistinguishedName(name));
                // Get the person object profile of the current search base DN
                ObjectProfile objProfile = ProfileLocator.getProfileByName(tenantDN, "Person"); //$NON-NLS-1$
                String nameAttribute = objProfile.getNameAttribute();
                params.setSortAttribute(nameAttribute);
            }
            // A virtual list view is preferred when both the server and the configuration allow
            // it; otherwise sorted paged results are used.
            if (ctrls.supportsVirtualListView() && LdapConfig.isVirtualListViewEnabled()) {
                // create a VirtualListView control and delegate search
                results = new VirtualListViewResults(name, params, filter, initialContext);
            } else {
                // create a LazyNamingEnumeration and delegate search
                results = new SortedPagedResults(name, params, filter, initialContext);
            }
        } else // drop through to normal search
        {
            if (isDebugMax)
                trace.text(Level.DEBUG_MAX, this, "sortedLazySearch()", //$NON-NLS-1$
                        "sortedLazySearch, performing normal search"); //$NON-NLS-1$
            // On this path the scope comes from params, not from a caller-supplied SearchControls.
            SearchControls controls = SearchControlFactory.create(params, params.getScope());

            try {
                NamingEnumeration searchEnum = initialContext.search(LdapUtil
                        .escapeJNDIChars(name), filter, controls);
                results = new EnumeratedSearchResults(new DistinguishedName(name),
                        params, searchEnum);
            } catch (CommunicationException e) {
                throw new LDAPServerException(SERVER_NOT_AVAILABLE);
            }
        }
        return results;
    }

    /**
     * Returns the raw enumeration without reading it. Server errors that occur while iterating
     * surface to the caller and are not turned into LDAPServerException here.
     */
    public NamingEnumeration lazySearch(String name, String filter, SearchControls cons)
            throws NamingException, NameNotFoundException, LDAPServerException {

        if (isDebugMax) {
            StringBuffer sb = new StringBuffer("Name: " + name); //$NON-NLS-1$
            sb.append("\n Filter: " + filter); //$NON-NLS-1$
            trace.text(Level.DEBUG_MAX, this, "lazySearch()", sb.toString()); //$NON-NLS-1$
        }

        NamingEnumeration results;
        try {
            results = initialContext.search(LdapUtil.escapeJNDIChars(name), filter, cons);
        } catch (CommunicationException e) {
            throw new LDAPServerException(SERVER_NOT_AVAILABLE, e);
        }

        return results;
    }

    /**
     * Renames a LDAP object.
     */
    public void rename(String oldDN, String newDN) throws NamingException,
            NameAlreadyBoundException, LDAPServerException {
        try {
            // Both DNs are escaped; a CommunicationException is reported as LDAPServerException.
            initialContext.rename(LdapUtil.escapeJNDIChars(oldDN), LdapUtil.escapeJNDIChars(newDN));
        } catch (CommunicationException ce1) {
            throw new LDAPServerException(SERVER_NOT_AVAILABLE);
        }
    }

}
