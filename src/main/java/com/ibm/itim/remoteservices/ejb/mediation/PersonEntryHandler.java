/*
 * Processes each person entry from a reconciliation by passing it, together with the service's
 * placement rule, organization, tenant DN and service, to a PersonRequestHandler that adds or
 * modifies the person. The constructor resolves the placement rule and reads from the provider's
 * properties whether persons are created through workflow. When reconciliation ends, the request
 * handler's metrics are logged.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Reconciliation entry handler that handles Person entries. It adds or modifies
 * persons on the ITIM server
 * 
 */
class PersonEntryHandler implements ReconEntryHandler {

	// logging & tracing constants
	private final static PDLogger traceLogger = JLogUtil.getTraceLogger(PersonEntryHandler.class);
	private final static String CLASS_NAME = PersonEntryHandler.class.getName();

	/** service processing entries */
	private ServiceEntity service;

	/** tenant DN */
	private DistinguishedName tenantDN;
	
	/** placement rule needed for add person requests */
	private String placementRule;
	
	/** organization needed for creating persons */
	private OrganizationEntity org;
	
	/**
	 * request ID associated with this reconciliation
	 */
	private String requestID;
	
	/**
	 * One request handler serves every processEntry call on this instance, so its metrics cover
	 * the whole reconciliation.
	 */
	private PersonRequestHandler personRequestHandler;

	PersonEntryHandler(ServiceEntity service, OrganizationEntity org,
					   ServiceProviderInformation serviceProviderInfo, DistinguishedName tenantDN, 
					   String requestID, ServiceProviderReconciliationReport report) throws RemoteServicesException {
		this.service = service;
		this.org = org;
		this.tenantDN = tenantDN;
		this.requestID = requestID;
		
		// get the placement rule
		placementRule = PersonRequestHandler.getPlacementRule(service);
		Object createProp = serviceProviderInfo.getProperties().get(
		"com.ibm.itim.remoteservices.ResourceProperties.CREATE_PERSONS_USING_WORKFLOW");
		// A missing property gives false. Otherwise Boolean.valueOf is true only for the text
		// "true" in any letter case, so "TRUE" gives true and "yes" gives false.
		boolean useWorkflowForPeople = createProp != null ? Boolean.valueOf(createProp.toString()) : false;
		this.personRequestHandler = new PersonRequestHandler(useWorkflowForPeople, requestID, report);
	}
	
	/**
	 * Each call returns a new list holding two new empty lists.
	 */
	public List getProcessData() {
		List processData = new ArrayList();
		
		processData.add(new ArrayList());
		processData.add(new ArrayList());
		
		return processData;
	}
	
	public void processEntry(SearchResult searchResult) throws RemoteServicesException,
			ModelCommunicationException {
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processEntry",
						 new StringBuffer("Processing person entry ").append(searchResult.getDN()).toString());
		
		// now add or modify the person
		personRequestHandler.addOrModifyPerson(searchResult, placementRule, org, tenantDN, service);
	}

	/**
	 * Metrics are logged whether or not reconciliation failed, because bReconFailed is not
	 * consulted.
	 */
	public void reconciliationComplete(boolean bReconFailed) {
		personRequestHandler.logMetrics();
	}

}
