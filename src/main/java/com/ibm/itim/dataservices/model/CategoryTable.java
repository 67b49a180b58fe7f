package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

public class CategoryTable {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_CategoryTableEntryExit$__TRC;
    private static PDLogger trace;

    private static final String ER_OBJECT_CATEGORY = "erObjectCategory";

    private static final String ER_TYPE = "erType";

    private static final String ER_XML = "erXML";

    private Entry entry = null;

    private static Hashtable instances;

    private Hashtable workspace;

    private DistinguishedName tenantDN;

    private static final long DEFAULT_INTERVAL = 600000L;

    private static long ms_refreshInterval = 0L;

    public static CategoryTable getInstance(final DistinguishedName tenantDN) throws ModelIntegrityException{        
        final long currentTime = System.currentTimeMillis();
        CategoryTable instance = (CategoryTable) instances.get(tenantDN);

        if (instance == null){
            instance = new CategoryTable(tenantDN);
            instances.put(tenantDN, instance);
            instance.setLastRefreshTime(currentTime);
        }
        final long ms_lastRefreshTime = instance.getLastRefreshTime();

        if (currentTime - ms_lastRefreshTime >= ms_refreshInterval){
            instance.refresh();
            instance.setLastRefreshTime(currentTime);
        }

        return instance;
    }

    private CategoryTable(final DistinguishedName tenantDN) {
        workspace = new Hashtable();
        this.tenantDN = tenantDN;
        entry = new Entry(tenantDN);

        try {
            retrieveCategoryObject(tenantDN);
        } catch (ModelException me) {
            SystemLog.getInstance().logWarning(this, "CategoryTable",
                me.getMessageId(), me.getTokens());
        }
    }

    public ObjectProfileCategory getCategory(final String categoryName) throws ObjectNotFoundException {
        final ObjectProfileCategory category = (ObjectProfileCategory) workspace
            .get(categoryName);

        return category;
    }

    public ObjectProfileCategory retrieveCategory(final String categoryName)
        throws ModelIntegrityException, ModelCommunicationException {
        LdapDao ldapDao = null;
        final String thisMethod = "retrieveCategory";

        String base = tenantDN.toString();
        ObjectProfileCategory category;
        base = "ou=category," + LdapMapping.ENROLE_ROOT + "," + base + "";
        final SearchControls ctls = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);

        try {
            ldapDao = new LdapDao();
            final String filter = "(&(objectclass=" + ER_OBJECT_CATEGORY + ")(" + ER_TYPE + "="
                + escapeFilterValue(categoryName) + "))";
            final Collection col = ldapDao.search(base, filter, ctls);
            final Iterator e = col.iterator();
            if (!e.hasNext()) {
                final Object[] tokens = { base, filter };
                throw new ModelIntegrityException(
                    "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null);
            }
            Collection operations = new Vector();
            Collection rules = new Vector();
            com.ibm.itim.dataservices.ldap.LDAPObject dirObj = (com.ibm.itim.dataservices.ldap.LDAPObject) e
                .next();
            final String dn = dirObj.getDN();
            AttributeValue av = dirObj.getAttribute(ER_XML);

            if (av != null) {
                final Collection opList = av.getValues();
                Iterator it = opList.iterator();

                while (it.hasNext()) {
                    final String xml = (String) it.next();
                    final ObjectProfileOperation operation = ObjectProfileOperationFactory
                        .create(xml);
                    operations.add(operation);
                }
            }

            av = dirObj.getAttribute("erlifecyclerule");

            if (av != null) {
                final Collection list = av.getValues();
                Iterator it = list.iterator();

                while (it.hasNext()) {
                    final String xml = (String) it.next();
                    final LifecycleRule rule = LifecycleRuleFactory.create(xml);
                    rules.add(rule);
                }
            }

            final ObjectProfileCategory categoryObj = new ObjectProfileCategory(new DistinguishedName(
                dn), categoryName, operations, rules);
            categoryObj.setTenantDN(tenantDN);
            category = categoryObj;
        } catch (NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);

            final Object[] tokens = { base, nef.getExplanation() };
            throw new ModelIntegrityException(
                "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null);
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);

            final StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep
                    .getTokens());
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);

            final StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelIntegrityException(sep.getMessageId(), sep
                    .getTokens(), null);
        } finally {
            if (ldapDao != null) {
                try {
                    ldapDao.close();
                } catch (NamingException e) {
                    trace.exception(
                        Level.DEBUG_MIN, this, thisMethod, e);
                }
            }
        }

        return category;
    }

    public void updateCategory(final ObjectProfileCategory cat)
        throws ModelIntegrityException, ModelCommunicationException {
        workspace.put(cat.getName(), cat);
        storeCategory(tenantDN, cat);
    }

    public void refresh() {
        synchronized (entry) {
            entry.refresh();
        }
    }


    public long getLastRefreshTime()
    {
        return entry.getLastRefreshTime();
    }
    
    public void setLastRefreshTime(final long time)
    {
        entry.setLastRefreshTime(time);
    }

    private class Entry {
        private long ms_lastRefreshTime = 0L;

        private DistinguishedName tenantDN;

        Entry(final DistinguishedName tenantDN) {
            this.tenantDN = tenantDN;
        }

        public void refresh() {
            try {
                retrieveCategoryObject(tenantDN);
            } catch (ModelException me) {
                trace.exception(Level.DEBUG_MIN, this, "refresh", me);
                SystemLog.getInstance().logWarning(this, "refresh",
                    me.getMessageId());
            }
        }

        public long getLastRefreshTime()
        {
            return ms_lastRefreshTime;
        }
        
        public void setLastRefreshTime(final long time)
        {
            ms_lastRefreshTime = time;
        }
    }

    private void retrieveCategoryObject(final DistinguishedName tenantDN)
    throws ModelIntegrityException, ModelCommunicationException {
        LdapDao ldapDao = null;
        final String thisMethod = "retrieveCategoryObject";

        String base = tenantDN.toString();

        base = "ou=category," + LdapMapping.ENROLE_ROOT + "," + base;

        final SearchControls ctls = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);

        try {
            ldapDao = new LdapDao();

            final String filter = "(objectclass=" + ER_OBJECT_CATEGORY + ")";
            final Collection col = ldapDao.search(base, filter, ctls);
            final Iterator e = col.iterator();
            while(e.hasNext())
            {
                Collection operations = new Vector();
                Collection rules = new Vector();
                
                com.ibm.itim.dataservices.ldap.LDAPObject dirObj = (com.ibm.itim.dataservices.ldap.LDAPObject) e
                    .next();
                final String dn = dirObj.getDN();
                final String name = dirObj.getAttribute(ER_TYPE).getString();
    
                AttributeValue av = dirObj.getAttribute(ER_XML);
    
                if (av != null) {
                    final Collection opList = av.getValues();
                    Iterator it = opList.iterator();
    
                    while (it.hasNext()) {
                        final String xml = (String) it.next();
                        final ObjectProfileOperation operation = ObjectProfileOperationFactory
                            .create(xml);
                        operations.add(operation);
                    }
                }
    
                av = dirObj.getAttribute("erlifecyclerule");
    
                if (av != null) {
                    final Collection list = av.getValues();
                    Iterator it = list.iterator();
    
                    while (it.hasNext()) {
                        final String xml = (String) it.next();
                        final LifecycleRule rule = LifecycleRuleFactory.create(xml);
                        rules.add(rule);
                    }
                }
    
                final ObjectProfileCategory categoryObj = new ObjectProfileCategory(new DistinguishedName(
                    dn), name, operations, rules);
                categoryObj.setTenantDN(tenantDN);
                workspace.put(categoryObj.getName(), categoryObj);
            }
        } catch (NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);

            final Object[] tokens = { base, nef.getExplanation() };
            throw new ModelIntegrityException(
                "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null);
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);

            final StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep
                    .getTokens());
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);

            final StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelIntegrityException(sep.getMessageId(), sep
                    .getTokens(), null);
        } finally {
            if (ldapDao != null) {
                try {
                    ldapDao.close();
                } catch (NamingException e) {
                    trace.exception(
                        Level.DEBUG_MIN, this, thisMethod, e);
                }
            }
        }
    }

    private void storeCategory(final DistinguishedName tenantDN, final ObjectProfileCategory cat)
    throws ModelIntegrityException, ModelCommunicationException {
        LdapDao ldapDao = null;
        final String thisMethod = "storeCategory";

        final String entryDN = "erType=" + cat.getName() + "," + "ou=category,"
            + LdapMapping.ENROLE_ROOT + "," + tenantDN.toString();

        try {
            ldapDao = new LdapDao();
            final Collection changes = cat.getChanges().values();
            ldapDao.changeAttributes(entryDN, changes);
        } catch (NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);

            final Object[] tokens = { entryDN, nef.getExplanation() };
            throw new ModelIntegrityException(
                "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null);
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);

            final StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep
                    .getTokens());
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);

            final StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelIntegrityException(sep.getMessageId(), sep
                    .getTokens(), null);
        } finally {
            if (ldapDao != null) {
                try {
                    ldapDao.close();
                } catch (NamingException e) {
                    trace.exception(
                        Level.DEBUG_MIN, this, thisMethod, e);
                }
            }
        }
    }

    // Escapes LDAP filter special characters (RFC 4515) in an assertion value
    private static String escapeFilterValue(final String value) {
        if (value == null) {
            return null;
        }
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\u0000': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static final String CACHE_TIMEOUT_KEY = "enrole.profile.timeout";
    private static final String CLASS_NAME = "com.ibm.itim.dataservices.profile.ProfileTable";

    static {
        instances = new Hashtable(5);

        trace = JLogUtil.getTraceLogger(CLASS_NAME);

        ms_refreshInterval = DEFAULT_INTERVAL;
        
        SystemLog log = SystemLog.getInstance();       
        StandardExceptionParameters ep;
        try {
            PropertiesManager propertiesManager = PropertiesManager.gInstance();
            // Read property
            String strTimeout = propertiesManager.getProperty("enrole",
                    CACHE_TIMEOUT_KEY);
            ms_refreshInterval = Long.parseLong(strTimeout.trim());

            ms_refreshInterval = ms_refreshInterval * 1000 * 60;
        } catch (IOException e) {
            trace.exception(Level.DEBUG_MIN, CLASS_NAME, "static", e,
                    "Error reading property file (Default of 10 minutes being used)");
            ep = new StandardExceptionParameters(e);
            log.logWarning(CLASS_NAME, "static", ep.getMessageId(), ep.getTokens());
        } catch (NumberFormatException nfe) {
            trace.exception(Level.DEBUG_MIN, CLASS_NAME, "static", nfe,
                    "Error parsing the timeout value (Default of 10 minutes being used)");
            ep = new StandardExceptionParameters(nfe);
            log.logWarning(CLASS_NAME, "static", ep.getMessageId(), ep.getTokens());
        }
    }
}
