/*
 * Supplies the per-column metadata behind the ad hoc report input screens and the summary of what
 * a user entered: which widget and default value a column gets, which fixed values a dropdown
 * offers, which columns hold dates, and which localized label names an input. Lookups key on
 * "entity.column" strings, most of them lowercased, with a report ID appended where one report
 * needs its own choices or labels. The static initializer blocks fill the tables once, and this
 * class only reads them afterwards. getSummaryValues ties these together: it picks the widget for
 * an input, asks getColumnsForSummary which display columns to show, and turns each input into
 * label/value rows.
 */
package com.ibm.itim.adhocreport.util;

import com.ibm.itim.adhocreport.Constants;
import com.ibm.itim.adhocreport.crystal.AdhocReportManagerCR;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class UserInputUtil {

	/**
	 * Class name passed to the trace logger as the source of logged exceptions in
	 * getSummaryValues.
	 */
	private static final String CLASS_NAME = "com.ibm.itim.adhocReport.util.UserInputUtil";
	/**
	 * Resolves the Class through loadClass and caches it in userInputUtilClass. This works during
	 * static initialization because that field, declared further down, has no initializer of its
	 * own, so the value assigned here is not reset to null afterwards.
	 */
	private static final PDLogger traceLogger =
		JLogUtil.getTraceLogger(UserInputUtil.userInputUtilClass == null ? (UserInputUtil.userInputUtilClass = loadClass("com.ibm.itim.adhocreport.util.UserInputUtil")) : UserInputUtil.userInputUtilClass);


	/**
	 * Marker value meaning that no filter was chosen. It is the default for most dropdown and
	 * search widgets, and getSummaryValues treats it specially, showing its label instead of
	 * resolving it.
	 */
	public static String ANY = "_ANY_";
	public static String NONE = "_NONE_";

	/**
	 * Widget type names returned by getWidget. getSummaryValues branches on them, and every name
	 * that begins with "search" takes the directory-lookup path unless it is matched first.
	 */
	public static final String WIDGET_DROPDOWN = "dropdown";
	public static final String WIDGET_ACICATEGORYDROPDOWN = "aciCategoryDropdown";
	public static final String WIDGET_ACITARGETDROPDOWN = "aciTargetDropdown";
	public static final String WIDGET_SERVICE = "searchService";
	public static final String WIDGET_ROLE = "searchRole";
	public static final String WIDGET_PERSON = "searchPerson";
	public static final String WIDGET_ACCOUNT = "searchAccount";
	public static final String WIDGET_BUSINESSUNIT = "searchBusinessunit";
	public static final String WIDGET_SERVICETYPE = "searchServicetype";
	public static final String WIDGET_NUMERICTEXT = "numericText";
	public static final String WIDGET_SEARCHIDENTITYMANAGERUSER = "searchIdentitymanageruser";
	public static final String WIDGET_DATE = "date";
	public static final String WIDGET_TEXT = "text";

	/**
	 * Each row is {entity.column, widget type, default value}. getWidget and getDefaultValue scan
	 * the rows in order and compare keys case-insensitively, so the first matching row wins. For
	 * "process.state", for example, both methods return the dropdown row, not the later text row.
	 */
	private static final String widgets[][] = {
		{
			"service.dn", WIDGET_SERVICE, ANY
		}, {
			"person.dn", WIDGET_PERSON, ANY
		}, {
			"service.servicetype", WIDGET_SERVICETYPE, ANY
		}, {
			"role.dn", WIDGET_ROLE, ANY
		},{"account.erLastAccessDate",WIDGET_NUMERICTEXT, "14"},
		{"process.requester", WIDGET_SEARCHIDENTITYMANAGERUSER, ANY},
		{"subprocessview.requester", WIDGET_SEARCHIDENTITYMANAGERUSER, ANY},
		{"process.type", WIDGET_DROPDOWN, ANY},
		{"process.completed", WIDGET_DATE, ""},
		{"process.started", WIDGET_DATE, ""},
		{"workitem.created", WIDGET_DATE, ""},
		{"process.requestee", WIDGET_PERSON, ANY},
		{"account.eraccountstatus", WIDGET_DROPDOWN, ANY},
		{"activity.subject", WIDGET_TEXT, "*"},
		{"pending_approval.result_summary", WIDGET_DROPDOWN, ANY},
		{"process.result_summary", WIDGET_DROPDOWN, ANY},
		{"process.subject", WIDGET_TEXT, "*"},
		{"activity.definitionID", WIDGET_TEXT, "*"},
		{"provisioningpolicy.erpolicyname", WIDGET_TEXT, "*"},
		{"aci.category", WIDGET_ACICATEGORYDROPDOWN, ANY},
		{"aci.scope", WIDGET_DROPDOWN, ANY},
		{"aci.target", WIDGET_ACITARGETDROPDOWN, ANY},
		{"organizationalcontainer.dn", WIDGET_BUSINESSUNIT, ANY},
		{"account.dn", WIDGET_ACCOUNT, ANY},
		{"process.state", WIDGET_DROPDOWN, ANY},
		{"account.eraccountcompliance", WIDGET_DROPDOWN, ANY},
		{"audit_event.itim_event_category", WIDGET_DROPDOWN, ANY},
		{"audit_event.action", WIDGET_DROPDOWN, ANY},
		{"audit_event.initiator_dn", WIDGET_ACCOUNT, ANY},
		{"audit_event.timestamp", WIDGET_DATE, ""},
		{"rootprocessview.type", WIDGET_DROPDOWN, ANY},
		{"subprocessview.type", WIDGET_DROPDOWN, ANY},
		{"subprocessview.completed", WIDGET_DATE, ""},
		{"subprocessview.subject", WIDGET_TEXT, "*"},
		{"subprocessview.result_summary", WIDGET_DROPDOWN, ANY},
		{"process.state", WIDGET_TEXT, ANY}
	};

	/**
	 * Dropdown choices keyed by lowercase "entity.column", or "entity.column.reportID" when one
	 * report needs a narrower list; read through getRangeValues.
	 */
	private static HashMap range = null;

	/**
	 * Lowercase "entity.attribute" of a search input mapped to the attribute names that may be
	 * shown for the chosen object in the summary; getColumnsForSummary filters them against the
	 * report's own columns.
	 */
	private static HashMap columnsToBeSuppressed = null;

	/**
	 * Lowercase "entity.column" keys of date columns, checked by isDateField.
	 */
	private static Set dateFields = null;

	/**
	 * Indexed by report ID. Each map turns a lowercase "entity.column", or
	 * "entity.column.operator" for date bounds, into a label resource key. Slots that no
	 * initializer fills stay null, and getUserInputLabel then falls back to a generic label.
	 */
	private static HashMap[] arrUserInputLabels;

	/**
	 * Lazily filled caches for loadClass results, reused so that Class.forName runs at most once
	 * per class.
	 */
	static Class userInputUtilClass;
	static Class adhocReportManagerHomeClass;

	static {
		// Builds the dropdown choice lists. Most of them start with ANY, so the user can leave the
		// filter open.
		range = new HashMap();

		String eraccountstatus[] =
			{
				ANY, "0", "1"
		};

		String processType[] =
			{
				"AA",
				"AC",
				"AP",
				"DA",
				"PA",
				"SA",
				"LP",
				"AD",
				"PD",
				"SD",
				"UD",
				"MD",
				"DC",
				"PC",
				"SC",
				"UA",
				"RC",
				"DD",
				"AR",
				"LR",
				"UR",
				"MR",
				"AS",
				"LS",
				"US",
				"MS",
				"UO",
				"UC"
		};

		String aciScope[] =
			{
				ANY,
				"single",
				"subtree"
		};

		String processResultSummary[] =
			{
				ANY,
				"SS",
				"SF",
				"PE",
				"SW",
				"AA",
				"AR"
		};

		// Narrower result-summary list registered below for report IDs 6, 7, 31 and 32. The list
		// after it serves report IDs 8 and 33.
		String processResultSummary67And3132[] =
			{
				ANY,
				"SS",
				"SF",
				"PE",
				"SW"
		};

		String processResultSummary8And33[] =
			{
				ANY,
				"AA",
				"AR"
		};

		String pendingApprovalResultSummary[] =
			{
				ANY,
				"PE",
				"ES",
				"LK"
		};

		// Unlike the other lists this one has no ANY entry, so in any report without its own
		// override the compliance dropdown always filters on a concrete value.
		String accountCompliance[] =
			{
				"0","1","2","3"
		};

		String accountComplianceForNonCompRpt[] =
			{
				ANY,"2","3"
            };

		String rootProcessViewType[] =
			{
				ANY,
				"OP",
				"AA",
				"AC",
				"UA",
				"UC",
				"UD",
				"US",
				"UR",
				"UO",
				"SR",
				"OA",
				"OC",
				"AD",
				"AS",
				"AR",
				"AP",
				"LO",
				"AO",
				"LS",
				"LR",
				"LP",
				"MS",
				"MR",
				"MD",
				"DA",
				"DC",
				"DD",
				"PA",
				"PC",
				"PD",
				"SA",
				"SC",
				"SD",
				"PS",
				"EN",
				"RC",
				"PE",
				"LS",
				"CP",
				"EP"
		};

		// Narrower root-process list registered below for report IDs 6, 7, 31 and 32. Every other
		// report gets the full rootProcessViewType list.
		String rootProcessViewTypeForAccountOperRpt[] =
			{
				ANY,
				"UA",
				"UC",
				"UD",
				"PA",
				"PC",
				"PD",
				"DC",
				"AA",
				"AC",
				"AD",
				"AP",
				"AS",
				"AR",
				"PS",
				"US",
				"UR",
				"LP"
		};

		String subProcessViewType[] =
			{
				ANY,
				"OA",
				"OC",
				"AD",
				"AS",
				"AR",
				"AP"
		};

		String subProcessViewResultSummary[] =
			{
				ANY,
				"SS",
				"SF",
				"PE",
				"SW"
		};

		// A single choice, so a dropdown built from this list offers only this one state.
		String processState[] =
			{
				"C"
		};

		String auditITIMEventCategory[] =
			{
				ANY,
				"AccountManagement",
				"ACIManagement",
				"Authentication",
				"ContainerManagement",
				"DelegateAuthority",
				"EntitlementWorkflowManagement",
				"EntityOperationManagement",
				"ITIMConfiguration",
				"ITIMGroupManagement",
				"OrgRoleManagement",
				"PersonManagement",
				"PolicyManagement",
				"Reconciliation",
				"RuntimeEvent",
				"SelfPasswordChange",
				"ServiceManagement",
				"ServicePolicyEnforcement",
				"Migration"
		};

		String action[] =
			{
				ANY,
				"Add",
				"AddAdoptionRule",
				"AddAuthorizationOwner",
				"AddMember",
				"Adopt",
				"Authenticate",
				"ChangePassword",
				"CommitDraft",
				"CorrectNonCompliant",
				"Delete",
				"DeleteAdoptionRule",
				"DeleteAuthorizationOwner",
				"enforce",
				"EnforceEntirePolicy",
				"InstallProfile",
				"MarkNonCompliant",
				"Modify",
				"ModifyAdoptionRule",
				"Orphan",
				"PasswordPickup",
				"RemoveMember",
				"ResetPassword",
				"Restore",
				"Run",
				"SaveAsDraft",
				"SelfRegister",
				"SetReconUnit",
				"SetServiceReconParameters",
				"StartITIM",
				"StopITIM",
				"Suspend",
				"SuspendNonCompliant",
				"Transfer",
				"UninstallProfile",
				"UseGlobalSetting",
				"UseWorkflowForNonCompliant",
				"SynchronizePassword",
				"StartImport",
				"StopImport",
				"StartExport",
				"StopExport",
				"AgentProfileInstall"
		};

		// All keys are stored in lowercase because getRangeValues lowercases the key it builds
		// before the lookup.
		range.put("account.eraccountstatus", eraccountstatus);

		range.put("process.type", processType);
		range.put("aci.scope", aciScope);

		range.put("process.result_summary", processResultSummary);
		// Keys with a report-ID suffix override the plain key only for that report. getRangeValues
		// tries the suffixed key first and falls back to the plain one.
		range.put("process.result_summary." + Integer.toString(6), processResultSummary67And3132);
		range.put("process.result_summary." + Integer.toString(31), processResultSummary67And3132);
		range.put("process.result_summary." + Integer.toString(7), processResultSummary67And3132);
		range.put("process.result_summary." + Integer.toString(32), processResultSummary67And3132);
		range.put("process.result_summary." + Integer.toString(8), processResultSummary8And33);
		range.put("process.result_summary." + Integer.toString(33), processResultSummary8And33);
		range.put("pending_approval.result_summary", pendingApprovalResultSummary);
		// Reports 22 and 44 offer only the non-compliant values in the dropdown
        range.put("account.eraccountcompliance."+Integer.toString(22), accountComplianceForNonCompRpt);
        range.put("account.eraccountcompliance."+Integer.toString(44), accountComplianceForNonCompRpt);
        
		// Plain compliance list, used for every report other than 22 and 44.
		range.put("account.eraccountcompliance", accountCompliance);

		range.put("rootprocessview.type", rootProcessViewType);
		range.put("rootprocessview.type." + Integer.toString(6), rootProcessViewTypeForAccountOperRpt);
		range.put("rootprocessview.type." + Integer.toString(31), rootProcessViewTypeForAccountOperRpt);
		range.put("rootprocessview.type." + Integer.toString(7), rootProcessViewTypeForAccountOperRpt);
		range.put("rootprocessview.type." + Integer.toString(32), rootProcessViewTypeForAccountOperRpt);

		range.put("subprocessview.type", subProcessViewType);
		range.put("subprocessview.result_summary", subProcessViewResultSummary);
		range.put("process.state", processState);
		range.put("audit_event.itim_event_category", auditITIMEventCategory);
		range.put("audit_event.action", action);

	}

	static {
		// The person, account and service arrays are shared between several keys, so the same
		// array instance serves both the ".dn" entry and the requester/requestee entries.
		columnsToBeSuppressed = new HashMap();

		String person[] =
			{
				"cn", "sn", "givenname"
		};

		columnsToBeSuppressed.put("person.dn", person);

		String service[] =
			{
				"erservicename"
		};

		columnsToBeSuppressed.put("service.dn", service);

		String role[] =
			{
				"errolename"
		};

		columnsToBeSuppressed.put("role.dn", role);

		String account[] =
			{
				"eruid"
		};

		columnsToBeSuppressed.put("account.dn", account);

		// Callers receive these requester and requestee entries only through
		// getColumnsToBeSuppressed. getColumnsForSummary answers "process.requestee",
		// "process.requester" and "rootprocessview.requester" itself and never reads them from
		// this map.
		columnsToBeSuppressed.put("process.requestee", person);
		columnsToBeSuppressed.put("process.requester", account);
		columnsToBeSuppressed.put("rootprocessview.requestee", person);
		columnsToBeSuppressed.put("rootprocessview.requester", account);

		String orgContName[] =
			{
				"name"
		};

		columnsToBeSuppressed.put("organizationalcontainer.dn", orgContName);
	}

	static {
		dateFields = null;

		// Entries are lowercase because isDateField lowercases its argument before the lookup.
		dateFields = new HashSet();

		dateFields.add("process.started");
		dateFields.add("process.completed");
		dateFields.add("process.lastmodified");
		dateFields.add("process.submitted");
		dateFields.add("account.erlastaccessdate");
		dateFields.add("audit_event.timestamp");
		dateFields.add("subprocessview.completed");
		dateFields.add("subprocessview.started");
		dateFields.add("subprocessview.submitted");
		dateFields.add("workitem.created");
	}
	static {
		// Fifty slots, so only report IDs 0 to 49 can have dedicated labels. Slot 0, slots 23 to
		// 25 and slots 45 to 49 are never filled and stay null.
		arrUserInputLabels = new HashMap[50];
		arrUserInputLabels[1] = new HashMap();
		arrUserInputLabels[1].put("person.dn", "person");
		arrUserInputLabels[1].put("organizationalcontainer.dn", "businessUnit");

		arrUserInputLabels[2] = new HashMap();
		arrUserInputLabels[2].put("role.dn", "role");
		arrUserInputLabels[2].put("role.errolename", "role");
		arrUserInputLabels[2].put("organizationalcontainer.dn", "businessUnit");

		arrUserInputLabels[3] = new HashMap();
		arrUserInputLabels[3].put("service.dn", "service");
		arrUserInputLabels[3].put("account.eraccountstatus", "accountStatus");

		arrUserInputLabels[4] = new HashMap();
		arrUserInputLabels[4].put("role.dn", "role");
		arrUserInputLabels[4].put("role.errolename", "role");

		arrUserInputLabels[5] = new HashMap();
		arrUserInputLabels[5].put("person.dn", "person");

		arrUserInputLabels[6] = new HashMap();
		arrUserInputLabels[6].put("rootprocessview.type", "rootProcess");
		arrUserInputLabels[6].put("subprocessview.type", "accountOperation");
		// The ".>" and ".<" suffixes match the operator that getUserInputLabel appends for date
		// inputs, so one date column can carry separate start and end labels.
		arrUserInputLabels[6].put("subprocessview.completed.>", "start_date");
		arrUserInputLabels[6].put("subprocessview.completed.<", "end_date");
		arrUserInputLabels[6].put("service.servicetype", "serviceType");
		arrUserInputLabels[6].put("service.dn", "service");
		arrUserInputLabels[6].put("subprocessview.subject", "userId");
		arrUserInputLabels[6].put("subprocessview.result_summary", "status");

		arrUserInputLabels[7] = new HashMap();
		arrUserInputLabels[7].put("person.dn", "submittedBy");
		arrUserInputLabels[7].put("person.cn", "submittedBy");
		arrUserInputLabels[7].put("account.eruid", "submittedBy");
		arrUserInputLabels[7].put("subprocessview.type", "accountOperation");
		arrUserInputLabels[7].put("subprocessview.completed.>", "start_date");
		arrUserInputLabels[7].put("subprocessview.completed.<", "end_date");
		arrUserInputLabels[7].put("service.servicetype", "serviceType");
		arrUserInputLabels[7].put("service.dn", "service");
		arrUserInputLabels[7].put("subprocessview.subject", "userId");
		arrUserInputLabels[7].put("subprocessview.result_summary", "status");

		arrUserInputLabels[8] = new HashMap();
		arrUserInputLabels[8].put("person.dn", "approver");
		arrUserInputLabels[8].put("person.cn", "approver");
		arrUserInputLabels[8].put("process.completed.>", "start_date");
		arrUserInputLabels[8].put("process.completed.<", "end_date");
		arrUserInputLabels[8].put("process.subject", "userId");
		arrUserInputLabels[8].put("process.result_summary", "status");
		arrUserInputLabels[8].put("service.servicetype", "serviceType");
		arrUserInputLabels[8].put("service.dn", "service");
		arrUserInputLabels[8].put("activity.definition_id", "approvalActivity");

		arrUserInputLabels[9] = new HashMap();
		arrUserInputLabels[9].put("person.dn", "approver");
		arrUserInputLabels[9].put("person.cn", "approver");
		arrUserInputLabels[9].put("service.servicetype", "serviceType");
		arrUserInputLabels[9].put("service.dn", "service");
		arrUserInputLabels[9].put("process.started.>", "start_date");
		arrUserInputLabels[9].put("process.started.<", "end_date");
		arrUserInputLabels[9].put("workitem.created.>", "start_date");
		arrUserInputLabels[9].put("workitem.created.<", "end_date");
		arrUserInputLabels[9].put("process.subject", "userId");
		arrUserInputLabels[9].put("activity.definition_id", "approvalActivity");
		arrUserInputLabels[9].put("pending_approval.result_summary", "status");

		arrUserInputLabels[10] = new HashMap();
		arrUserInputLabels[10].put("account.eruid", "userId");
		arrUserInputLabels[10].put("person.dn", "person");
		arrUserInputLabels[10].put("person.cn", "person");
		arrUserInputLabels[10].put("service.dn", "service");
		arrUserInputLabels[10].put("service.servicetype", "serviceType");
		arrUserInputLabels[10].put("process.completed.<", "suspendedBefore");

		arrUserInputLabels[11] = new HashMap();
		arrUserInputLabels[11].put("person.dn", "person");
		arrUserInputLabels[11].put("person.cn", "person");
		arrUserInputLabels[11].put("organizationalcontainer.dn", "businessUnit");
		arrUserInputLabels[11].put("process.completed.<", "suspendedBefore");

		arrUserInputLabels[12] = new HashMap();
		arrUserInputLabels[12].put("service.dn", "service");
		arrUserInputLabels[12].put("service.servicetype", "serviceType");
		arrUserInputLabels[12].put("organizationalcontainer.dn", "businessUnit");
		arrUserInputLabels[12].put("person.dn", "owner");
		arrUserInputLabels[12].put("person.cn", "owner");

		arrUserInputLabels[13] = new HashMap();
		arrUserInputLabels[13].put("provisioningpolicy.erpolicyitemname", "provisioningPolicyName");

		arrUserInputLabels[14] = new HashMap();
		arrUserInputLabels[14].put("aci.category", "CONTEXT");
		arrUserInputLabels[14].put("aci.name", "aciName");
		arrUserInputLabels[14].put("aci.scope", "aciScope");
		arrUserInputLabels[14].put("aci.target", "objectType");
		arrUserInputLabels[14].put("organizationalcontainer.dn", "businessUnit");

		arrUserInputLabels[15] = new HashMap();
		arrUserInputLabels[15].put("process.requester", "submittedBy");
		arrUserInputLabels[15].put("account.eruid", "submittedBy");
		arrUserInputLabels[15].put("process.requestee", "requestee");
		arrUserInputLabels[15].put("person.cn", "requestee");
		arrUserInputLabels[15].put("process.type", "operations");
		arrUserInputLabels[15].put("process.completed.>", "start_date");
		arrUserInputLabels[15].put("process.completed.<", "end_date");

		arrUserInputLabels[16] = new HashMap();
		arrUserInputLabels[16].put("process.requester", "submittedBy");
		arrUserInputLabels[16].put("account.eruid", "submittedBy");
		arrUserInputLabels[16].put("process.requestee", "requestee");
		arrUserInputLabels[16].put("person.cn", "requestee");
		arrUserInputLabels[16].put("process.completed.>", "start_date");
		arrUserInputLabels[16].put("process.completed.<", "end_date");

		arrUserInputLabels[17] = new HashMap();
		arrUserInputLabels[17].put("process.requester", "submittedBy");
		arrUserInputLabels[17].put("account.eruid", "submittedBy");
		arrUserInputLabels[17].put("process.requestee", "requestee");
		arrUserInputLabels[17].put("person.cn", "requestee");
		arrUserInputLabels[17].put("process.completed.>", "start_date");
		arrUserInputLabels[17].put("process.completed.<", "end_date");

		arrUserInputLabels[18] = new HashMap();
		arrUserInputLabels[18].put("service.dn", "service");
		arrUserInputLabels[18].put("organizationalcontainer.dn", "businessUnit");

		arrUserInputLabels[19] = new HashMap();
		arrUserInputLabels[19].put("account.erlastaccessdate", "dormantperiod");
		arrUserInputLabels[19].put("service.dn", "service");

		arrUserInputLabels[20] = new HashMap();
		arrUserInputLabels[20].put("service.dn", "service");

		arrUserInputLabels[22] = new HashMap();
		arrUserInputLabels[22].put("service.dn", "service");
		arrUserInputLabels[22].put("account.eraccountcompliance", "reason");

		arrUserInputLabels[26] = new HashMap();
		arrUserInputLabels[26].put("person.dn", "person");
		arrUserInputLabels[26].put("organizationalcontainer.dn", "businessUnit");

		arrUserInputLabels[27] = new HashMap();
		arrUserInputLabels[27].put("role.dn", "role");
		arrUserInputLabels[27].put("role.errolename", "role");
		arrUserInputLabels[27].put("organizationalcontainer.dn", "businessUnit");

		arrUserInputLabels[28] = new HashMap();
		arrUserInputLabels[28].put("service.dn", "service");
		arrUserInputLabels[28].put("account.eraccountstatus", "accountStatus");

		arrUserInputLabels[29] = new HashMap();
		arrUserInputLabels[29].put("role.dn", "role");
		arrUserInputLabels[29].put("role.errolename", "role");

		arrUserInputLabels[30] = new HashMap();
		arrUserInputLabels[30].put("person.dn", "person");

		arrUserInputLabels[31] = new HashMap();
		arrUserInputLabels[31].put("rootprocessview.type", "rootProcess");
		arrUserInputLabels[31].put("subprocessview.type", "accountOperation");
		arrUserInputLabels[31].put("subprocessview.completed.>", "start_date");
		arrUserInputLabels[31].put("subprocessview.completed.<", "end_date");
		arrUserInputLabels[31].put("service.servicetype", "serviceType");
		arrUserInputLabels[31].put("service.dn", "service");
		arrUserInputLabels[31].put("subprocessview.subject", "userId");
		arrUserInputLabels[31].put("subprocessview.result_summary", "status");

		arrUserInputLabels[32] = new HashMap();
		arrUserInputLabels[32].put("person.cn", "submittedBy");
		arrUserInputLabels[32].put("person.dn", "submittedBy");
		arrUserInputLabels[32].put("account.eruid", "submittedBy");
		arrUserInputLabels[32].put("subprocessview.type", "accountOperation");
		arrUserInputLabels[32].put("subprocessview.completed.>", "start_date");
		arrUserInputLabels[32].put("subprocessview.completed.<", "end_date");
		arrUserInputLabels[32].put("service.servicetype", "serviceType");
		arrUserInputLabels[32].put("service.dn", "service");
		arrUserInputLabels[32].put("subprocessview.subject", "userId");
		arrUserInputLabels[32].put("subprocessview.result_summary", "status");

		arrUserInputLabels[33] = new HashMap();
		arrUserInputLabels[33].put("person.dn", "approver");
		arrUserInputLabels[33].put("person.cn", "approver");
		arrUserInputLabels[33].put("process.completed.>", "start_date");
		arrUserInputLabels[33].put("process.completed.<", "end_date");
		arrUserInputLabels[33].put("process.subject", "userId");
		arrUserInputLabels[33].put("process.result_summary", "status");
		arrUserInputLabels[33].put("service.servicetype", "serviceType");
		arrUserInputLabels[33].put("service.dn", "service");
		arrUserInputLabels[33].put("activity.definition_id", "approvalActivity");

		arrUserInputLabels[34] = new HashMap();
		arrUserInputLabels[34].put("person.dn", "approver");
		arrUserInputLabels[34].put("person.cn", "approver");
		arrUserInputLabels[34].put("service.servicetype", "serviceType");
		arrUserInputLabels[34].put("service.dn", "service");
		arrUserInputLabels[34].put("process.started.>", "start_date");
		arrUserInputLabels[34].put("process.started.<", "end_date");
		arrUserInputLabels[34].put("workitem.created.>", "start_date");
		arrUserInputLabels[34].put("workitem.created.<", "end_date");
		arrUserInputLabels[34].put("process.subject", "userId");
		arrUserInputLabels[34].put("activity.definition_id", "approvalActivity");
		arrUserInputLabels[34].put("pending_approval.result_summary", "status");

		arrUserInputLabels[35] = new HashMap();
		arrUserInputLabels[35].put("account.dn", "account");
		arrUserInputLabels[35].put("person.dn", "person");
		arrUserInputLabels[35].put("person.cn", "person");
		arrUserInputLabels[35].put("service.dn", "service");
		arrUserInputLabels[35].put("service.servicetype", "serviceType");
		arrUserInputLabels[35].put("process.completed.<", "suspendedBefore");

		arrUserInputLabels[36] = new HashMap();
		arrUserInputLabels[36].put("person.dn", "person");
		arrUserInputLabels[36].put("person.cn", "person");
		arrUserInputLabels[36].put("organizationalcontainer.dn", "businessUnit");
		arrUserInputLabels[36].put("process.completed.<", "suspendedBefore");

		arrUserInputLabels[37] = new HashMap();
		arrUserInputLabels[37].put("service.dn", "service");
		arrUserInputLabels[37].put("service.servicetype", "serviceType");
		arrUserInputLabels[37].put("organizationalcontainer.dn", "businessUnit");
		arrUserInputLabels[37].put("person.dn", "owner");
		arrUserInputLabels[37].put("person.cn", "owner");

		arrUserInputLabels[38] = new HashMap();
		arrUserInputLabels[38].put("provisioningpolicy.erpolicyitemname", "provisioningPolicyName");

		arrUserInputLabels[39] = new HashMap();
		arrUserInputLabels[39].put("process.requester", "submittedBy");
		arrUserInputLabels[39].put("account.eruid", "submittedBy");
		arrUserInputLabels[39].put("process.requestee", "requestee");
		arrUserInputLabels[39].put("person.cn", "requestee");
		arrUserInputLabels[39].put("process.type", "operations");
		arrUserInputLabels[39].put("process.completed.>", "start_date");
		arrUserInputLabels[39].put("process.completed.<", "end_date");

		arrUserInputLabels[40] = new HashMap();
		arrUserInputLabels[40].put("process.requester", "submittedBy");
		arrUserInputLabels[40].put("account.eruid", "submittedBy");
		arrUserInputLabels[40].put("process.requestee", "requestee");
		arrUserInputLabels[40].put("person.cn", "requestee");
		arrUserInputLabels[40].put("process.completed.>", "start_date");
		arrUserInputLabels[40].put("process.completed.<", "end_date");

		arrUserInputLabels[41] = new HashMap();
		arrUserInputLabels[41].put("process.requester", "submittedBy");
		arrUserInputLabels[41].put("account.eruid", "submittedBy");
		arrUserInputLabels[41].put("process.requestee", "requestee");
		arrUserInputLabels[41].put("person.cn", "requestee");
		arrUserInputLabels[41].put("process.completed.>", "start_date");
		arrUserInputLabels[41].put("process.completed.<", "end_date");

		arrUserInputLabels[42] = new HashMap();
		arrUserInputLabels[42].put("service.dn", "service");
		arrUserInputLabels[42].put("organizationalcontainer.dn", "businessUnit");

		arrUserInputLabels[43] = new HashMap();
		arrUserInputLabels[43].put("account.erlastaccessdate", "dormantperiod");
		arrUserInputLabels[43].put("service.dn", "service");

		// Filled out of numeric order; only the index matters to getUserInputLabel.
		arrUserInputLabels[21] = new HashMap();
		arrUserInputLabels[21].put("audit_event.itim_event_category", "eventCategory");
		arrUserInputLabels[21].put("audit_event.action", "action");
		arrUserInputLabels[21].put("person.dn", "initiator");
		arrUserInputLabels[21].put("audit_event.timestamp.>", "start_date");
		arrUserInputLabels[21].put("audit_event.timestamp.<", "end_date");

		arrUserInputLabels[44] = new HashMap();
		arrUserInputLabels[44].put("service.dn", "service");
		arrUserInputLabels[44].put("account.eraccountcompliance", "reason");
	}

	/**
	 * Returns false for null or empty input. The match is case-insensitive on the caller's side
	 * only, because the argument is lowercased and every entry is already lowercase. For example,
	 * "Account.erLastAccessDate" becomes "account.erlastaccessdate", which is present.
	 */
	public static boolean isDateField(String strSearchAttribute) {
		if (null == strSearchAttribute || strSearchAttribute.length() == 0) {
			return false;
		}
		if (dateFields.contains(strSearchAttribute.toLowerCase())) {
			return true;
		}

		return false;
	}

	/**
	 * Joins entity and column with a dot and scans the widgets table. It returns an empty string
	 * when no row matches, and getSummaryValues then sends that input to its final, plain-value
	 * branch.
	 */
	public static String getWidget(String entity, String column) {

		String key = entity + "." + column;
		for (int i = 0; i < widgets.length; i++) {
			if (widgets[i][0].equalsIgnoreCase(key)) {
				return widgets[i][1];
			}

		} //end for
		return "";
	} //end getWidget
	/**
	 * Same scan as getWidget, but it returns the third cell of the matching row. It returns null
	 * when no row matches, while a matched date row yields an empty string.
	 */
	public static String getDefaultValue (String entity, String column) {
			
			String key = entity + "." + column;
			
			for (int i=0; i < widgets.length; i++) {
				if (widgets[i][0].equalsIgnoreCase(key)) {
					return widgets[i][2];
				}

			} //end for
			return null;
		} //end getDefaultValue
	/**
	 * Looks up the list without any report-specific override. The array returned is the one stored
	 * in the map, so changes to it would affect later callers. Unknown keys give null.
	 */
	public static String[] getRangeValues(String entity, String column) {
		String key = (entity + "." + column).toLowerCase();
		String rangeValues[] = (String[]) range.get(key);

		return rangeValues;
	}

	/**
	 * Tries the report-specific key first and falls back to the generic one. For example,
	 * ("process", "result_summary", 6) builds "process.result_summary.6" and finds the five-entry
	 * list. With report ID 15 that key is absent, so "process.result_summary" supplies the
	 * seven-entry list. Null comes back only when neither key exists.
	 */
	public static String[] getRangeValues(String entity, String column, int reportID) {
		String key =
			(entity + "." + column + "." + Integer.toString(reportID)).toLowerCase();
		String rangeValues[] = (String[]) range.get(key);

		if (rangeValues == null) {
			key = (entity + "." + column).toLowerCase();
			rangeValues = (String[]) range.get(key);

			return rangeValues;
		}

		return rangeValues;
	}

	/**
	 * Returns the shared map itself, not a copy.
	 */
	public static HashMap getColumnsToBeSuppressed() {
		return columnsToBeSuppressed;
	}


	/**
	 * Works out which "entity.attribute" columns should represent a search input in the summary.
	 * Requestee and requester inputs map to a fixed column. For every other input, the suppressed
	 * columns listed for the input are kept only if the report itself uses them. The report's
	 * columns come from the EJB manager or, when isCrystal is set, from AdhocReportManagerCR.
	 */
	private static Vector getColumnsForSummary(
			int reportID,
			String entity,
			String attribute, 
			AuthenticationObject signedToken, 
			Locale locale, 
			boolean isCrystal) 
		throws RemoteException, NamingException, CreateException, SQLException {

		Vector returnValue = new Vector();

		HashMap columnsUsedInReport = new HashMap();

		Vector columnListFromReportVec = new Vector();

		// The two sources key their maps differently. The EJB result is looked up by the entity
		// exactly as given, while the isCrystal result is looked up by the lowercased entity.
		if(!isCrystal) {

			AdhocReportManagerHome reportManagerHome = null;

			AdhocReportManager reportManager = null;

			// Looks up the EJB home by JNDI name, caching the home interface Class for later
			// calls, and creates a manager bean for this single request.
			reportManagerHome =
				(AdhocReportManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocReportManagerHome", adhocReportManagerHomeClass == null ? (adhocReportManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome")) : adhocReportManagerHomeClass);

			reportManager = reportManagerHome.create();

			
			// If getReportColumns throws ApplicationException, the map keeps its empty initial
			// value. The report then counts as using no columns, and only the requestee/requester
			// cases below can add anything.
			try {
				columnsUsedInReport = reportManager.getReportColumns(signedToken, reportID);
			} catch (ApplicationException e) {
			}

			// The value for an entity is a Vector of the attribute names the report uses; when it
			// is absent, the empty Vector created above is kept.
			if (columnsUsedInReport.get(entity) != null) {
				columnListFromReportVec = (Vector) columnsUsedInReport.get(entity);
			}
		} else {

			columnsUsedInReport = AdhocReportManagerCR.getEntitiesForSummaryCR(signedToken, locale, reportID);
			
			if (columnsUsedInReport.get(entity.toLowerCase()) != null) {
				columnListFromReportVec = (Vector) columnsUsedInReport.get(entity.toLowerCase());
			}
			
		}
		
		// Converted to an array so that isPresent can scan it for each candidate column.
		Object columnListFromReport[] = new Object[0];

		columnListFromReport = columnListFromReportVec.toArray();

		String key = (entity + "." + attribute).toLowerCase();

		String columnListFromSuppressedHashMap[] = null;

		// These keys bypass the report's columns entirely. Requestee always yields "person.cn".
		// Requester yields "account.eruid", or "person.cn" for the two
		// account-operation-by-individual report IDs in Constants.
		if (key.equalsIgnoreCase("process.requestee")) {
			returnValue.add("person.cn");
		} else if (
			key.equalsIgnoreCase("process.requester")
				|| key.equalsIgnoreCase("rootprocessview.requester")) {
			if (reportID != Constants.ACCOUNT_OPERATION_BY_INDIVIDUAL_ID && reportID != Constants.CRYSTAL_ACCOUNT_OPERATION_BY_INDIVIDUAL_ID) {
				returnValue.add("account.eruid");
			} else {
				returnValue.add("person.cn");
			}
		} else {
			// For every other input, a null entry here means that the input contributes no summary
			// columns.
			columnListFromSuppressedHashMap = (String[]) columnsToBeSuppressed.get(key);
		}

		if (columnListFromSuppressedHashMap != null) {

			for (int i = 0; i < columnListFromSuppressedHashMap.length; i++) {
				String columnToBeChecked = columnListFromSuppressedHashMap[i];

				// Keeps a candidate only if the report already shows it. For example, a
				// "person.dn" input on a report that uses cn and sn, but not givenname, yields
				// "person.cn" and "person.sn", in that order.
				if (isPresent(columnListFromReport, columnToBeChecked)) {
					returnValue.add(entity + "." + columnToBeChecked);
				}
			}

		}

		return returnValue;

	}

	/**
	 * Case-insensitive linear search. Every element must be a String or the cast throws, and an
	 * empty array gives false.
	 */
	private static boolean isPresent(Object arr[], String attribute) {

		for (int i = 0; i < arr.length; i++) {
			if (((String) arr[i]).equalsIgnoreCase(attribute)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Resolves the localized caption shown for one input. The key is "entity.column", or
	 * "entity.column.operator" when an operator is given, lowercased and looked up in the report's
	 * label map. If that produces no label, it falls back to the label of dirAttr, and otherwise
	 * to the entity label and the column label joined by a space.
	 */
	public static String getUserInputLabel(
		int reportID,
		String entity,
		String column,
		String operator, 
        String dirAttr,
		Locale locale) {

		String key = "";

		// Only date inputs pass an operator, so that start and end bounds get different labels;
		// every other caller passes null.
		if (operator == null) {
			key = entity + "." + column;
		} else {
			key = entity + "." + column + "." + operator;
		}

		String labelKey = null;

		HashMap userInputsLabels = null;

		// Report IDs of 50 or more skip the table and use the fallback label. A negative ID would
		// index the array out of bounds, so callers must pass a non-negative ID.
		if (reportID < arrUserInputLabels.length) {

			if (arrUserInputLabels[reportID] != null) {
				userInputsLabels = arrUserInputLabels[reportID];
			}

			if (userInputsLabels != null) {
				String strInputLabel = null;
				// Lowercasing lets mixed-case entity names such as "Role" match the lowercase
				// table keys. For example, report 6 with "subprocessview", "completed", ">" gives
				// "subprocessview.completed.>", which maps to the label key "start_date".
				strInputLabel = (String) userInputsLabels.get(key.toLowerCase());
				labelKey = strInputLabel;
			}

		}

        // Starts as an empty string so that a found key with a non-null label skips the fallback
        // below.
        String labelValue="";
        if(labelKey != null){
           labelValue = Helper.getLabel(labelKey, locale);
        }
        // The fallback also runs when the table has a key but Helper.getLabel returns null for it.
        if((null == labelValue)||(null==labelKey)){
            if(null != dirAttr){
                labelValue= Helper.getLabel(dirAttr, locale);
            }else{
                // Generic caption built from two separate lookups, e.g. labels for "service" and
                // "servicetype" joined by a space.
                labelValue = Helper.getLabel(entity, locale) + " " + Helper.getLabel(column, locale);
            }
        }
		return labelValue;

	}

	/**
	 * Builds the summary rows for one user input. Indexes 0 to 3 of userInputValues must hold
	 * entity, column, operator and value, and none may be null because each is converted with
	 * toString. Each row is a two-element String array of {label, displayed value}. Most widgets
	 * give exactly one row, but a search widget holding a DN gives one row per summary column.
	 * Lookup failures are logged and rethrown.
	 */
	public static Vector getSummaryValues(
		int reportID,
		Object userInputValues[],
		Locale locale,
		AuthenticationObject signedToken, 
		boolean isCrystal) throws ObjectNotFoundException, ModelCommunicationException,RemoteException, NamingException, CreateException, SQLException {

		Vector returnValues = new Vector();

		// Resolving the widget first decides the branch below. An unknown column yields "" and
		// lands in the final plain-value branch.
		String widget = getWidget((String) userInputValues[0], (String) userInputValues[1]);

		// The summary columns are fetched for every input, whatever its widget, but only the
		// search branch uses them.
		Vector columnListVector = getColumnsForSummary(reportID, (String) userInputValues[0], (String) userInputValues[1], signedToken, locale, isCrystal);

		Object columnList[] = columnListVector.toArray();

		String entity = userInputValues[0].toString();
		String column = userInputValues[1].toString();
		String operator = userInputValues[2].toString();
		String value = userInputValues[3].toString();
		
		// This test must come before the startsWith("search") test, because "searchServicetype"
		// also starts with "search". The service type value is shown as the label resource of the
		// value itself, not as a DN lookup.
		if (widget.equals(WIDGET_SERVICETYPE)) {
			
			String valueString = "";
			valueString = Helper.getLabel(value, locale);

			String labelValue = getUserInputLabel(reportID, entity, column, null, null,locale);

			String summaryRow[] = { labelValue, valueString };

			returnValues.add(summaryRow);
            
			return returnValues;
            
		}else if(widget.startsWith("search")){
            
			// ANY is shown as its own localized label in a single row instead of being resolved as
			// a DN.
			if (value.equals(ANY)) {
				String valueString = Helper.getLabel(value, locale);
				String labelValue = getUserInputLabel(reportID, entity, column, null, null,locale);
				String summaryRow[] = { labelValue, valueString };
				returnValues.add(summaryRow);
				return returnValues;
			} else {
            	// An empty column list produces an empty Vector here, so the input shows no
            	// summary row at all.
            	if (columnList != null) {
	                // The value is a DN; look the object up and show each summary column's first value
	                for (int i = 0; i < columnList.length; i++) {
						try {
	                    // The same DN is parsed and looked up again for each summary column,
	                    // inside the try so that a missing object is logged before it is rethrown.
	                    DistinguishedName dnObject = new DistinguishedName(value);
	                    DirectoryObjectSearch dirObjSearch = new DirectoryObjectSearch();
	                    DirectoryObjectEntity doEntity = dirObjSearch.lookup(dnObject);
	                    DirectoryObject dobject = doEntity.getDirectoryObject();
	                    AttributeValue av = null;
	
	                    String entityAttrForSummary = (String) columnList[i];
	                    // Takes the attribute part after the first dot, e.g. "person.cn" gives
	                    // "cn".
	                    String attr = entityAttrForSummary.substring(entityAttrForSummary.indexOf(".") + 1);
	                    
	                    // These two entities override the attribute. Organizational containers use
	                    // the name attribute declared in their object profile, and roles always
	                    // use erRoleName, whatever column was listed.
	                    if(entity.equalsIgnoreCase("OrganizationalContainer")){
	                        ObjectProfile oProfile = doEntity.getProfile();
	                        attr = oProfile.getNameAttribute();
	                    }else if(entity.equalsIgnoreCase("Role")){
	                        attr = "erRoleName";
	                    }
	                    
						// Only the first value of a multi-valued attribute is shown, and an
						// attribute that is absent leaves the displayed value as an empty string.
						av = dobject.getAttribute(attr);
						
						String valueStr ="";
						Object objValue = null;
						if(av != null){
							Collection values = av.getValues();

							Iterator itrValues = values.iterator();
						
							if(itrValues.hasNext()){
								objValue = itrValues.next();
								// A null first value skips this column entirely, so no row is
								// added for it.
								if(objValue == null) continue;
						try{
							// Non-String values such as numbers fall back to toString instead of
							// failing the whole summary.
							valueStr = (String)objValue;
						}catch(ClassCastException cce){
							valueStr = objValue.toString();
								
						}
							}
						}

						
						// The label's entity comes from the column name before its dot. attr is
						// passed both as the column and as dirAttr, so a column without a
						// report-specific label gets the directory attribute's own label.
						String summaryRow[] =
							{
								getUserInputLabel(reportID, entityAttrForSummary.substring(0, entityAttrForSummary.indexOf(".")), attr, null, attr,locale),
								valueStr };
							
							returnValues.add(summaryRow);
						} catch (ObjectNotFoundException e) {
							// Logged at debug level and rethrown, so one missing object aborts the
							// summary for this input.
							traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSummaryValues", e, e.getMessage());
							throw e;
						} catch (ModelCommunicationException e) {
							traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSummaryValues", e, e.getMessage());
							throw e;
						}
	                }
				}
                return returnValues;
			}
            
        }else if (widget.equals(WIDGET_DROPDOWN)) {
			
            String valueString = "";
            // Non-ANY dropdown values are shown through a label key built from the column and the
            // value. For example, status "1" on account.eraccountstatus looks up
            // "account.eraccountstatus.1".
            if(value.equals(ANY)){
                valueString = Helper.getLabel(value, locale);
            }else{
                valueString = Helper.getLabel((entity+"."+column+"."+value).toLowerCase(), locale);
            }

			String labelValue = getUserInputLabel(reportID, entity, column, null, null,locale);

			String summaryRow[] = { labelValue, valueString };

			returnValues.add(summaryRow);
            
			return returnValues;
            
		} else if (
			widget.equals(WIDGET_ACICATEGORYDROPDOWN)
				|| widget.equals(WIDGET_ACITARGETDROPDOWN)) {
			
			String valueString = "";
			// ACI category and target values are their own label keys, without the entity.column
			// prefix that plain dropdowns use.
			valueString = Helper.getLabel(value, locale);

			String labelValue = getUserInputLabel(reportID, entity, column, null, null,locale);

			String summaryRow[] = { labelValue, valueString };

			returnValues.add(summaryRow);
            
			return returnValues;
            
		} else {
			
			String labelValue = "";
			
			// Date inputs pass their operator so that the start and end bounds get distinct
			// captions such as start_date and end_date. Other widgets ignore the operator.
			if (widget.equals(WIDGET_DATE)) {
				labelValue = getUserInputLabel(reportID, entity, column, operator, null,locale);
			} else {
				labelValue = getUserInputLabel(reportID, entity, column, null, null,locale);
			}

			// Text, numeric, date and unmatched inputs show the raw value without any
			// localization.
			String summaryRow[] = { labelValue, value };

			returnValues.add(summaryRow);
			return returnValues;
		}

	} //end getSummaryValues

	/**
	 * Backs the lazy Class caches. A missing class is rethrown as NoClassDefFoundError, an Error,
	 * so callers need not declare ClassNotFoundException even when the failure happens during
	 * static initialization.
	 */
	static Class loadClass(String className) {
		try {

			return Class.forName(className);

		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
