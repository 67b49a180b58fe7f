/*
 * Decides whether a change to a service's non-compliance enforcement level needs policy
 * re-analysis, and packages that change into work units for the service's accounts. A caller
 * builds it from a change event and a context, then calls initialize, which looks up the service
 * and records its tenant and both levels. isChangeSignificant replaces any level of 4 with the
 * tenant-wide setting and compares old with new. getAffectedAccounts and createAnalysisUnit then
 * feed the accounts into units. The resolved levels are written back into the fields, so later
 * calls see the tenant value instead of 4.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.util.Collection;

public class ServiceEnforcementChangeAnalysis implements IPolicyAnalysisReason, Serializable {
    /** Trace logger used by ServiceEnforcementChangeAnalysisEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$__TRC = JLogUtil.getTraceLogger(ServiceEnforcementChangeAnalysis.class);


    private static final String CLASS_NAME = ServiceEnforcementChangeAnalysis.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    private DistinguishedName m_tenantDn = null;
    private DistinguishedName m_serviceDn = null;
    private ServiceEnforcementChangeEvent m_serviceEnforcementChangeEvent = null;
    private int m_context = -1;
    private int m_newEnforcementLevel = -1;
    private int m_oldEnforcementLevel = -1;

    /**
     * Only stores the event and context; the DN and level fields keep their null and -1 defaults
     * until initialize runs.
     */
    public ServiceEnforcementChangeAnalysis(ServiceEnforcementChangeEvent serviceEnforcementChangeEvent, int context) {
        m_serviceEnforcementChangeEvent = serviceEnforcementChangeEvent;
        m_context = context;
    }

    /**
     * The old level comes from the event, but the new level is read from the service entry as it
     * currently stands. A missing service becomes a PolicyAnalysisException carrying the service
     * DN, and a communication failure becomes one carrying the failure's message.
     */
    public void initialize()
            throws PolicyAnalysisException {
        m_serviceDn = m_serviceEnforcementChangeEvent.getServiceDN();
        ServiceEntity serviceEntity = null;
        try {
            ServiceSearch search = new ServiceSearch();
            serviceEntity = search.lookup(m_serviceDn);
        } catch (ObjectNotFoundException onfe) {
            traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "execute", onfe);
            throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.SERVICE_NOT_FOUND_ERROR", new Object[] {
                m_serviceDn
            }, onfe);
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "execute", mce);
            throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR", new Object[] {
                mce.getLocalizedMessage()
            });
        }
        // The tenant DN is derived from the service DN through the directory layout's naming
        // authority; it drives both the account iterator and the tenant-wide level lookup.
        NamingAuthority na = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        DistinguishedName organizationDn = na.getOrganizationDN(m_serviceDn);
        m_tenantDn = na.getTenantDN(m_serviceDn);
        Service service = (Service) serviceEntity.getDirectoryObject();
        m_oldEnforcementLevel = m_serviceEnforcementChangeEvent.getOldEnforcement();
        m_newEnforcementLevel = service.getNonComplianceAction();
        organizationDn = service.getTenantDN();
    }

    /**
     * Depends on initialize having run; before that, both DNs passed to the iterator are null.
     */
    public IPartitionDataProvider getAffectedAccounts()
            throws PolicyAnalysisException {
        return new ServiceInstanceAccountIterator(m_serviceDn, m_tenantDn);
    }

    /**
     * Every unit built by one instance carries the same old/new pair; if isChangeSignificant ran
     * first, a 4 in that pair has already been replaced by the tenant value.
     */
    public ServiceEnforcementChangeAnalysisUnit createAnalysisUnit(DistinguishedName accounts[])
            throws PolicyAnalysisException {
        ServiceEnforcementChangeAnalysisUnit unit = new ServiceEnforcementChangeAnalysisUnit();
        ServiceEnforcementChange serviceChange = new ServiceEnforcementChange(m_oldEnforcementLevel, m_newEnforcementLevel);
        unit.setAccounts(accounts);
        unit.setServiceEnforcementChange(serviceChange);
        unit.setContext(m_context);
        unit.setServiceDN(m_serviceDn);
        unit.setReason(ENFORCEMENT_TYPE_CHANGE);
        return unit;
    }

    /**
     * Overwrites the fields, so a repeat call skips the directory lookup unless the tenant value
     * is itself 4.
     */
    public boolean isChangeSignificant()
            throws PolicyAnalysisException {
        // Level 4 defers to the tenant-wide non-compliance action
        if (m_oldEnforcementLevel == 4) {
            m_oldEnforcementLevel = getGlobalNonCompliantAction(m_tenantDn);
        }
        if (m_newEnforcementLevel == 4) {
            m_newEnforcementLevel = getGlobalNonCompliantAction(m_tenantDn);
        }
        return isChangeSignificant(m_oldEnforcementLevel, m_newEnforcementLevel);
    }

    /**
     * Checks run in order: equal levels are never significant, an old level of 2 never is, and an
     * old level of 3 always is once the levels differ.
     */
    public boolean isChangeSignificant(int oldLevel, int newLevel) {
        boolean changeSignificant = true;
        if (oldLevel == newLevel) {
            changeSignificant = false;
        } else if (oldLevel == 2) {
            changeSignificant = false;
        } else if (oldLevel == 3) {
            changeSignificant = true;
        } else if (oldLevel < newLevel || newLevel == 2 || newLevel == 1) {
            changeSignificant = true;
        } else {
            changeSignificant = false;
        }
        return changeSignificant;
    }

    /**
     * True only when the stored old level is 3; if isChangeSignificant already ran, a 4 that
     * resolved to 3 here also gives true.
     */
    public boolean deleteComplianceIssue() {
        boolean deleteCompliance = true;
        if (m_oldEnforcementLevel == 3) {
            deleteCompliance = true;
        } else {
            deleteCompliance = false;
        }
        return deleteCompliance;
    }

    public static Collection processAnalysisUnit(ServiceEnforcementChangeAnalysisUnit unitOfWork)
            throws PolicyAnalysisException {
        return null;
    }

    /**
     * Reads the non-compliance action from the tenant's directory system entry; both lookup
     * failures are rethrown as PolicyAnalysisException with the original exception attached as the
     * cause.
     */
    private static int getGlobalNonCompliantAction(DistinguishedName tenantDn)
            throws PolicyAnalysisException {
        DirectorySystemSearch dirSearch = new DirectorySystemSearch();
        int globalEnforcement = -1;
        try {
            DirectorySystemEntity dirSystemEntity = dirSearch.lookup(tenantDn);
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
            globalEnforcement = dirSystem.getNonComplianceAction();
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "getGlobalNonCompliantAction", mce);
            throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR", new Object[] {
                mce.getLocalizedMessage()
            }, mce);
        } catch (ObjectNotFoundException onfe) {
            traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "getGlobalNonCompliantAction", onfe);
            throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", new Object[] {
                onfe.getLocalizedMessage()
            }, onfe);
        }
        return globalEnforcement;
    }

}
