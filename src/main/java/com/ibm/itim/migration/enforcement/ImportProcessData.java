package com.ibm.itim.migration.enforcement;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.model.type.SystemProcessData;

import java.util.Date;
import java.util.Set;

class ImportProcessData extends SystemProcessData{
	
	/**
	 * constructor.
	 * <p>
	 * Creates "PE" process data for the tenant, scheduled at the given date,
	 * with the dynamic role and policy changes as input data.
	 * </p>
	 */
	public ImportProcessData(DistinguishedName tenantDN, Set drChanges, Set policyChanges, Date scheduledDate) {
		
		// "PE" sets the kind of system process this data starts.
		super(tenantDN, "PE");
		
		setScheduleDate(scheduledDate);
		
		// Input order is dynamic role changes first, then policy changes, so readers must read
		// them back in that order.
		addInputData(drChanges);
		addInputData(policyChanges);
	}
}
