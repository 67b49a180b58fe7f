/*
 * Carries one synchronization request, made up of the user DN, the tenant DN and the schedule
 * unit, to AdhocSyncDataMessageReceiver, which reads it back through the three getters.
 */
package com.ibm.itim.adhocreport.synchronization;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.messaging.MessageObject;

/**
 * <p>
 * A message object for ad hoc data synchronization 
 */
public class AdhocSyncDataObject extends MessageObject {

    private AdhocSynchronizationUnit m_syncUnit = null;
    private DistinguishedName m_userDN = null;
    private DistinguishedName m_tenantDN = null;
    /**
     * Constructs a new instance of the message.
     */
    public AdhocSyncDataObject() {
        // Leaves all three fields null and gives the superclass no destination.
        super();
    }

    public AdhocSyncDataObject(DistinguishedName userDN, DistinguishedName tenantDN, AdhocSynchronizationUnit syncUnit) {
        // Targets the default AdhocSyncDataDestination, whose no-argument constructor names the
        // "adhocSyncQueue" queue.
        super( new com.ibm.itim.adhocreport.synchronization.AdhocSyncDataDestination());
        m_userDN = userDN;
        m_tenantDN = tenantDN;
        m_syncUnit = syncUnit;
    }

    public DistinguishedName getUserDN()
    {
        return m_userDN;
    }
    public DistinguishedName getTenantDN()
    {
        return m_tenantDN;
    }
    public AdhocSynchronizationUnit getSynchronizationUnit()
    {
        return m_syncUnit;
    }
}
