package com.ibm.itim.dataservices.ldap;


import com.ibm.log.PDLogger;
import com.ibm.itim.logging.SystemLog;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

/**
 * contains methods to communicate with LDAP root DSE as well as information
 * about what the root DSE supports.
 *
 */
public class LdapRootDSE {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$__TRC;

    /**
     * Paged-search LDAP control oid.
     */
    public final static String PAGED_SEARCH_CONTROL_OID = "1.2.840.113556.1.4.319";

    /**
     * Sort-search LDAP control oid.
     */
    public final static String SORT_SEARCH_CONTROL_OID = "1.2.840.113556.1.4.473";

    /**
     * VLV LDAP control oid.
     */
    public final static String VLV_SEARCH_CONTROL_OID = "2.16.840.1.113730.3.4.9";

    /**
     * System Logger
     */
    static private SystemLog log = SystemLog.getInstance();

    /**
     * LDAP context
     */
    private LdapContext context;

    /**
     * The handle to attributes on LDAP root DSE.
     */
    private Attributes rootDSE;

    /**
     * Constructor
     * @param ctx LDAP context
     */
    public LdapRootDSE(LdapContext ctx) {
        // The root DSE is not read here. It is fetched lazily on the first control check, so
        // building this object does no I/O.
        context = ctx;
    }
    

    /**
     * Monitors all invocations of public methods in this class.
     * Refer to LdapRootDSEEntryExit.aj
     */
    public boolean supportsControl(String oid) throws NamingException,
            LDAPServerException {
        // Defaults to false, so a missing root DSE or a missing supportedcontrol attribute both
        // report the control as unsupported.
        boolean retybli = false;
        // Caches the root DSE after the first successful read. Later calls reuse it and never see
        // changes on the server. Concurrent first calls may each fetch it.
        if (this.rootDSE == null) {
            try {
                // An empty name addresses the root DSE of the connected server.
                this.rootDSE = this.context.getAttributes("");
            } catch (CommunicationException e) {
                // Only a lost connection is turned into LDAPServerException. Any other
                // NamingException from the read passes to the caller, and the cache stays null, so
                // the next call retries.
                log.logFatal(this, "SERVER NOT AVAILABLE", e);
                throw new LDAPServerException(
                        "com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE");
            }
        }
        if (this.rootDSE != null) {
            Attribute supportedControls = this.rootDSE
                    .get("supportedcontrol");
            if (supportedControls != null) {
                // Attribute.contains compares values by equals, so the OID must match the server's
                // string exactly.
                retybli = supportedControls.contains(oid);
            }
        }
        return retybli;
    }

    /**
     * Monitors all invocations of public methods in this class.
     * Refer to LdapRootDSEEntryExit.aj
     */
    public boolean supportsPagedSearch() throws NamingException,
            LDAPServerException {
        boolean retybli = supportsControl(PAGED_SEARCH_CONTROL_OID);
        log.logDebug(this, "supportsPagedSearch:" + retybli);
        return retybli;
    }

    /**
     * Monitors all invocations of public methods in this class.
     * Refer to LdapRootDSEEntryExit.aj
     */
    public boolean supportsServerSideSort() throws NamingException,
            LDAPServerException {
        boolean retybli = supportsControl(SORT_SEARCH_CONTROL_OID);
        log.logDebug(this, "supportsServerSideSort:" + retybli);
        return retybli;
    }

    /**
     * Monitors all invocations of public methods in this class.
     * Refer to LdapRootDSEEntryExit.aj
     */
    public boolean supportsVirtualListView() throws NamingException,
            LDAPServerException {
        boolean retybli = supportsControl(VLV_SEARCH_CONTROL_OID);
        log.logDebug(this, "supportsVirtualListView:" + retybli);
        return retybli;
    }
}
