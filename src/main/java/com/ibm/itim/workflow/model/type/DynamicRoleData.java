package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DynamicRole;

import java.util.Date;

/**
 * represents dynamic role system process data used to represent the input data to Dynamic Role Definition workflow
 * processes.
 */
public class DynamicRoleData extends SystemProcessData {
	public static final String ACTION_ADD = "Add";
	public static final String ACTION_MODIFY = "Modify";
	public static final String ACTION_REMOVE = "Remove";
	/**
	 * 
	 * @param logicalContext
	 *            the container in which the role is located; its first DN determines the tenant.
	 * @param roleInfo
	 *            the Dynamic Role
	 * @param action
	 *            the operation for Dynamic Role Workflow (add, modify, remove)
	 * @param description
	 *            a description for the workflow
	 * @param comment
	 *            a comment for the workflow
	 * @param scheduledDate
	 *            the scheduled date of the workflow
	 */
	public DynamicRoleData(CompoundDN logicalContext, DynamicRole roleInfo, String action, String description,
			String comment, Date scheduledDate) {

		// The tenant and process definition ID are set below instead of being passed to the super
		// constructor.
		super(null, null, null);

		NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();

		// logicalContext must be non-null with at least one DN; the first DN decides the tenant.
		DistinguishedName orgDN = logicalContext.first();
		DistinguishedName tenantDN = namer.getTenantDN(orgDN);
		setTenantDN(tenantDN);

		setDescription(description);
		setComment(comment);
		setScheduleDate(scheduledDate);
		// Compared ignoring case. An action outside the three leaves the process definition ID
		// unset, and a null action throws NullPointerException.
		if (action.equalsIgnoreCase(ACTION_ADD)) {
			setProcessDefinitionID("DA");
		} else if (action.equalsIgnoreCase(ACTION_MODIFY)) {
			setProcessDefinitionID("DC");
		} else if (action.equalsIgnoreCase(ACTION_REMOVE)) {
			setProcessDefinitionID("DD");
		}
		// Input data is positional: context, then role, then for Modify only an extra true flag,
		// and the workflow reads it in that order.
		addInputData(logicalContext);
		addInputData(roleInfo);
		if (action.equalsIgnoreCase(ACTION_MODIFY)) {
			addInputData(new Boolean(true));
		}

	}
}
