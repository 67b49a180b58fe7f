/*
 * Builds the XML screen markup for the targets part of a policy edit page, for both identity and
 * password policies. The map constructor runs init, which copies request values into fields and
 * fetches all service profile names through the EntityManager bean. For the instances screen, init
 * also resolves the DNs of targeted service instances to display names through the ServiceManager
 * bean. toXML then branches on the screen type: "types" renders a service-type pick list,
 * "instances" a service search control, and an empty or missing type a summary list with a check
 * box, two links and hidden fields for the current targets. Each branch ends with the tab content
 * from IdentityPolicyScreenProcessor, and the policyAttributeRights map decides whether targets
 * are drawn read-only, editable or disabled.
 */
package com.ibm.itim.webclient.policy.identity;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.domain.EntityManager;
import com.ibm.itim.apps.ejb.domain.EntityManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.IdentityPolicyManager;
import com.ibm.itim.apps.ejb.policy.IdentityPolicyManagerHome;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.InnerTable;
import com.ibm.itim.common.formModel.SearchControl;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.policy.util.PolicyConstants;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;

/**
 * Identity policy edit targets subtree screen factory
 */
public class IdentityPolicyTargetScreen implements PolicyConstants, IdentityPolicyConstants {

	private static final String CLASS_NAME = IdentityPolicyTargetScreen.class.getName();
	/**
	 * Trace logger that receives every exception caught in this class at DEBUG_MIN, alongside
	 * StandardExceptionParameters.logException.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	/**
	 * Locale for every resource bundle lookup; it comes from the request map, so bundle lookups
	 * need init to have run.
	 */
	private Locale locale;

	/**
	 * Service profile names from the EntityManager bean, or null when that lookup failed; they are
	 * compared case-insensitively with target names to build the type lists.
	 */
	private Collection serviceProfiles;
	/**
	 * Maps a service instance DN to its display name. It stays empty unless the screen type is
	 * "instances", in which case init replaces it with the ServiceManager result.
	 */
	private Map hostNames = new HashMap();
	/**
	 * Screen selector from "screen_type": "types", "instances", or null or empty for the summary
	 * list.
	 */
	private String serviceScreen;
	private String tabIndex;
	private String dn;
	private String searchDestination;
	private IdentityPolicy policy;
	private UserAuthInfo userAuthInfo;
	private String destination;
	private String policyType;
	/**
	 * Field name to access string: exactly "r" means read-only, any value containing "w" means
	 * writeable, and oneAttributeRightIsReadWriteble looks for an exact "rw".
	 */
	private Map attrRights;
	private Subject subject;

	/**
	 * Query parameter name that getSearchDestination appends to the search destination URLs.
	 */
	public static final String REQUEST_TYPE = "request_type";

	/**
	 * Message keys for the summary list column header, chosen by policyType.
	 */
	private static final String PASSWORD_POLICY_TARGETS = "passwordPolicyTargets";
	private static final String IDENTITY_POLICY_TARGETS = "identityPolicyTargets";

	/**
	 * Runs init at once, so every field the render methods read is set before toXML is called.
	 */
	public IdentityPolicyTargetScreen(Map screenRequest) {
		init(screenRequest);
	}

	/**
	 * Leaves all fields but hostNames null; without init, only the public helpers that take the
	 * policy as an argument and do not read policyType have what they need.
	 */
	public IdentityPolicyTargetScreen() {

	}

	/**
	 * Copies request values into fields and performs the remote lookups; the order matters because
	 * the lookups read the subject field.
	 */
	private void init(Map screenRequest) {

		locale = (Locale) screenRequest.get("locale");
		tabIndex = (String) screenRequest.get("tab_index");
		policy = (IdentityPolicy) screenRequest.get("policy_info");
		serviceScreen = (String) screenRequest.get("screen_type");
		userAuthInfo = (UserAuthInfo) screenRequest.get("user_auth");
		destination = (String) screenRequest.get("destination");
		searchDestination = (String) screenRequest.get("search_destination");
		policyType = (String) screenRequest.get("policy_type");

		// used for read only or writeable policy targets
		Map map = (Map) screenRequest.get("policyAttributeRights");
		attrRights = map;
		// The subject must be set before getAllServiceProfiles runs on the next line, since that
		// method extracts the authentication token from this field.
		subject = (Subject) screenRequest.get("subject");

		serviceProfiles = getAllServiceProfiles();

		// Defaults to an empty collection so getServiceHostNames gets no DNs when the request
		// carries no policy.
		Collection targets = new Vector();

		// The field dn falls back to an empty string when the policy or its DN is absent;
		// getServicesListScreenContent computes its own local dn the same way.
		dn = "";
		if (policy != null) {
			if (policy.getDistinguishedName() != null) {
				dn = policy.getDistinguishedName().toString();
			}
			targets = policy.getTargets();
		}

		// get the service names for the DNs of the targeted service instances
		if (serviceScreen != null && serviceScreen.equals("instances")) {
			hostNames = getServiceHostNames(subject, targets);
		}
	}

	/**
	 * Renders the whole targets screen from the state init prepared.
	 */
	public String toXML() {
		return getServicesListScreenContent(policy);
	}

	/**
	 * Chooses one of three screens from serviceScreen and appends the policy tab content after it
	 * in every case.
	 */
	private String getServicesListScreenContent(IdentityPolicy policy) {

		StringBuffer xmlList = new StringBuffer();

		// A non-empty screen type leads to a detail screen. A value other than "types" or
		// "instances" adds no list, only the buttons.
		if (serviceScreen != null && !serviceScreen.equals("")) // if the getservicesList page needs to be loaded, then load subtree for service types
		{
			if (serviceScreen.equals("types")) {
				xmlList.append(getServiceTypeSelectLists(serviceProfiles, policy));
			}
			else if (serviceScreen.equals("instances")) {
				xmlList.append(getServiceInstanceSelectLists(serviceProfiles, policy));
			}

			// Add button Tag to page
			String dn = "";
			if (policy != null && policy.getDistinguishedName() != null)
				dn = policy.getDistinguishedName().toString();

			// Apply and Cancel appear only when the target right contains "w". For example, "rw"
			// shows them, while "r" or a missing entry does not.
			if (!policyTargetsAreReadOnly() && policyTargetsAreWriteable()) {
				xmlList.append(getServiceListButtons(dn, destination));
			}




		}
		else {
			// Summary list with four data columns and one action column for the "all services"
			// check box.
			Tag list = new Tag("list");
			list.addAttribute("dataCols", "4");
			list.addAttribute("actionCols", "1");
			xmlList.append(list.open());

			Tag listHeader = new Tag("listHeader");
			listHeader.addAttribute("noAbort", "true");
			xmlList.append(listHeader.open());

			Tag colHeader = new Tag("colHeader");
			// A self-closed header cell sits above the check box column, and the next cell holds
			// the title.
			xmlList.append(colHeader.open(true));
			xmlList.append(colHeader.open());
			// The request map must supply policy_type, since it is compared directly. Values other
			// than "Identity" and "Password" leave the title cell empty.
			if (policyType.equals("Identity")) {
				xmlList.append(getMessage(IDENTITY_POLICY_TARGETS));
			}
			else if (policyType.equals("Password")) {
				xmlList.append(getMessage(PASSWORD_POLICY_TARGETS));
			}
			xmlList.append(colHeader.close());

			xmlList.append(listHeader.close());

			Tag listBody = new Tag("listBody");
			xmlList.append(listBody.open());

			// The box is checked when any target has TYPE_ALL. The loop stops at the first match,
			// so later targets are not examined.
			boolean checked = false;
			Collection allTargets = new Vector();
			if (policy != null) {
				allTargets = policy.getTargets();
			}

			if (allTargets != null) {
				Iterator listIt = allTargets.iterator();
				while (listIt.hasNext()) {
					ServiceTarget target = (ServiceTarget) listIt.next();
					long serviceType = target.getTargetType();
					if (serviceType == ServiceTarget.TYPE_ALL) {
						checked = true;
						break;
					}
				}
			}

			String targetDN = "";
			if (policy != null && policy.getDistinguishedName() != null)
				targetDN = policy.getDistinguishedName().toString();

			// Three rows: the "all" row gets a check box, and the type and instance rows get links
			// that switch to the matching detail screen.
			xmlList.append(getListRow(targetDN, "policy.data.targets_all", getMessage("idpAllServiceTypes"), checked));
			xmlList.append(getListRow(targetDN, "multiple.policy.data.targets_type", getMessage("idpServiceTypes"), false));
			xmlList.append(getListRow(targetDN, "data.targets_name", getMessage("idpServiceInstances"), false));

			xmlList.append(listBody.close());

			xmlList.append(list.close());

			// The summary does not show type or instance targets, so they are posted as hidden
			// fields to keep them in the submitted data.
			xmlList.append(this.getPolicyTargetsAsHiddenFields(policy));

		}

		// Appended in every branch, so the tab content follows whichever targets screen was built.
		xmlList.append(this.getPolicyScreenContent(policy, tabIndex));

		return xmlList.toString();

	}

	/**
	 * tab_index must be a decimal string, because Integer.parseInt throws NumberFormatException
	 * otherwise; the parsed number selects the tab for IdentityPolicyScreenProcessor.
	 */
	private String getPolicyScreenContent(IdentityPolicy policy, String tabIndex) {
		StringBuffer buff = new StringBuffer();
		int index = Integer.parseInt(tabIndex);
		IdentityPolicyScreenProcessor sp = new IdentityPolicyScreenProcessor();
		buff.append(sp.getPolicyScreenContent(policy, index));
		return buff.toString();
	}

	/**
	 * Builds the "all instances of type" form element, choosing between a read-only table, an
	 * editable pick list, or an empty element.
	 */
	private String getServiceTypeSelectLists(Collection serviceProfiles, IdentityPolicy policy) {

		StringBuffer buff = new StringBuffer();
		Tag formElement = new Tag("formElement");
		String label = getMessage("idpAllServiceInstancesOfType");
		formElement.addAttribute("label", label);
		formElement.addAttribute("name", "multiple.policy.data.targets_type");
		buff.append(formElement.open() + "\n");

		Collection services = new Vector();

		// Policy targets are loaded only when profiles exist and a policy is present; otherwise
		// the list is built from an empty collection and shows no entries.
		if (serviceProfiles != null && serviceProfiles.size() > 0 && policy != null) {
			services = policy.getTargets();
		}

		// Read-only takes precedence. With neither right set, only the empty form element is
		// written.
		if (policyTargetsAreReadOnly()) {
			// populate list only with existing service types
			Collection col = getServiceTypeLabels(serviceProfiles, services);

			InnerTable innerTable = new InnerTable(col);
			buff.append(innerTable.toString());
		}
		else if (policyTargetsAreWriteable()) {
			Tag comboBox = new Tag("comboBox");
			buff.append(comboBox.open());
			// populate the list of all available services and the list for selection
			buff.append(getMultipleSelectList("multiple.policy.data.targets_type", "idpAllServiceInstancesOfType", serviceProfiles, services, policy));
			buff.append(comboBox.close());
		}

		buff.append(formElement.close() + "\n");

		// When any attribute right is "rw", the instance targets are carried as hidden fields so
		// that posting the types screen does not drop them.
		if (this.oneAttributeRightIsReadWriteble()) { // add hidden field to force display order and guarantee that post data is present
			buff.append(this.getPolicyInstancesAsHiddenFields(policy));

		}

		return buff.toString();
	}

	/* 
	 * creates the service instance selection of the services list screen
	 */
	private String getServiceInstanceSelectLists(Collection serviceProfiles, IdentityPolicy policy) {

		// Builds the "specific instances" form element: a read-only table of display names, or a
		// multi-valued service search control preloaded with the current instance targets.
		StringBuffer buff = new StringBuffer();

		Tag formElement = new Tag("formElement");
		String label = getMessage("idpSpecificServiceInstances");
		formElement.addAttribute("label", label);
		formElement.addAttribute("name", "data.targets_name");
		buff.append(formElement.open() + "\n");

		// get the targets list from the policy before building the map used in the SearchControl
		Collection instances = new Vector();
		if (policy != null) {
			instances = policy.getTargets();
		}
		// Some policies return null targets, so this guards colToMap and the hidden field helpers
		// against null.
		if (instances == null) {
			instances = new Vector();
		}

		// DN to display name for each instance target; it feeds both the read-only labels and the
		// search control's preset values.
		Map values = colToMap(serviceProfiles, instances);

		if (policyTargetsAreReadOnly()) {
			Collection col = getServiceInstanceLabels(values);
			InnerTable innerTable = new InnerTable(col);
			buff.append(innerTable.toString());
		}
		else if (policyTargetsAreWriteable()) {
			// create a SearchControl object

			String precludedClasses = "HostedService,DSMLInfo,DSML2Service";
			// Multi-valued select of eight rows over the Service category, excluding the listed
			// object classes and not limited by organization level.
			SearchControl sc = new SearchControl();
			sc.setName("data.targets_name");
			sc.setCategory("Service");
			sc.setPrecludedClasses(precludedClasses);
			sc.setMultiValued(true);
			sc.setOrgLevel("false");
			sc.setSize("8");
			sc.setType("select");
			sc.setValues(values);
			buff.append(sc.toString());
		}
		buff.append(formElement.close() + "\n");
		// Mirrors the types screen: type targets become hidden fields so posting this screen keeps
		// them.
		if (this.oneAttributeRightIsReadWriteble()) { // add hidden field to force display order and guarantee that post data is present
			buff.append(this.getPolicyTypesAsHiddenFields(policy));

		}

		return buff.toString();
	}

	/**
	 * Returns the name of each target that equals an available profile name, ignoring case, with
	 * the policy's spelling. For example, profile "ProfileA" and target "profilea" give
	 * "profilea". Target type is not checked, and a profile matched by two targets yields two
	 * labels.
	 */
	private Collection getServiceTypeLabels(Collection selectItems, Collection targets) {

		Collection labels = new Vector();
		// compare the available service types with the service types defined in the policy
		// to be displayed: targets that are in both lists only
		if (selectItems != null && targets != null) {
			Iterator iterator = selectItems.iterator();

			while (iterator.hasNext()) {
				String optionValue = (String) iterator.next();
				Iterator it = targets.iterator();
				while (it.hasNext()) {
					ServiceTarget pt = (ServiceTarget) it.next();
					String targetValue = pt.getTargetName();
					if (optionValue.equalsIgnoreCase(targetValue)) {

						labels.add(targetValue);
					}
				}
			}

		}
		return labels;
	}

	/**
	 * Returns the display names from colToMap's result, in HashMap iteration order rather than
	 * target order.
	 */
	private Collection getServiceInstanceLabels(Map values) {
		Collection labels = new Vector();
		if (values != null) {
			Set keys = values.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String label = (String) values.get(key);
				labels.add(label);
			}
		}

		return labels;
	}

	/**
	 * True when any right value is exactly "rw". A value that is not a String, or is null, throws;
	 * the exception is logged and false is returned, because the loop stops as soon as the result
	 * becomes true.
	 */
	private boolean oneAttributeRightIsReadWriteble() {
		boolean result = false;
		try {
			if (attrRights == null || attrRights.size() == 0) {
				return false;
			}
			Set keySet = attrRights.keySet();
			Iterator it = keySet.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String accessRight = (String) attrRights.get(key);
				if (accessRight.equals("rw")) {
					result = true;
					break;
				}
			}
		}
		catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "oneAttributeRightIsReadWriteble", e);
			StandardExceptionParameters.logException(CLASS_NAME, "oneAttributeRightIsReadWriteble", e);
		}
		return result;
	}

	/**
	 * Looks up the target right under the prefixed name, then under FieldName.unPrefix of it when
	 * absent. Only an exact "r" counts as read-only.
	 */
	private boolean policyTargetsAreReadOnly() {
		String fieldName = "policy.data.erpolicytarget";
		boolean result = false;
		if (attrRights != null) {
			String accessRight = (String) attrRights.get(fieldName);

			// if prefixed field is not present, the unprefixed field name is used
			if (accessRight == null) {
				fieldName = FieldName.unPrefix("policy.data.erpolicytarget");
				accessRight = (String) attrRights.get(fieldName);

			}
			if (accessRight != null) {
				if (accessRight.equals("r")) {
					result = true;
				}
			}
		}
		return result;

	}

	/**
	 * Uses the same two-step lookup as policyTargetsAreReadOnly, but any value containing "w",
	 * such as "w" or "rw", counts as writeable.
	 */
	private boolean policyTargetsAreWriteable() {
		String fieldName = "policy.data.erpolicytarget";
		boolean result = false;
		if (attrRights != null) {
			String accessRight = (String) attrRights.get(fieldName);

			// if prefixed field is not present, the unprefixed field name is used
			if (accessRight == null) {
				fieldName = FieldName.unPrefix("policy.data.erpolicytarget");
				accessRight = (String) attrRights.get(fieldName);

			}
			if (accessRight != null) {
				if (accessRight.indexOf("w") != -1) {
					result = true;
				}
			}
		}
		return result;

	}

	/* 
	 * maps the DNs of the service instance targets to their service names,
	 * or to the DN itself if no service name is known
	 */
	public Map colToMap(Collection serviceProfiles, Collection targets) {
		// Only TYPE_SERVICE_NAME targets are mapped. A DN with a non-empty entry in hostNames maps
		// to that name; a missing or empty entry maps the DN to itself. Duplicate DNs collapse to
		// one key, and a null profile collection yields an empty map.
		Map newMap = new HashMap();
		if (serviceProfiles != null && targets != null) {
			Iterator it = targets.iterator();
			while (it.hasNext()) {
				ServiceTarget pt = (ServiceTarget) it.next();
				long type = pt.getTargetType();
				if (type == ServiceTarget.TYPE_SERVICE_NAME) {
					String targetValue = pt.getTargetName();
					if (hostNames != null) {
						String serviceName = (String) hostNames.get(targetValue);
						if (serviceName != null && !serviceName.equals("")) {
							newMap.put(targetValue, serviceName);
						}
						else {
							newMap.put(targetValue, targetValue);
						}

					}
					else {
						newMap.put(targetValue, targetValue);
					}
				}
			}
		}
		return newMap;
	}


	/** 
	 * generate multiple select list tag
	 */
	private String getMultipleSelectList(String name, String labelKey, Collection selectItems, Collection targets, IdentityPolicy policy) {

		StringBuffer buff = new StringBuffer();

		Tag comboItem = new Tag("comboItem");
		// A null label falls back to the key itself. ResourceBundle.getString throws
		// MissingResourceException for an absent key rather than returning null.
		String label = getMessage(labelKey);
		if (label != null)
			comboItem.addAttribute("label", label);
		else
			comboItem.addAttribute("label", labelKey);
		comboItem.addAttribute("name", name);
		buff.append(comboItem.open()); // starts the comboItem tag

		Tag select = new Tag("select");
		select.addAttribute("size", "8");
		select.addAttribute("class", "picklist");
		select.addAttribute("multiple", "true");
		select.addAttribute("name", name);
		select.addAttribute("id", "multiple");
		buff.append(select.open());

		// With profile names, options are the targets whose names match a profile, ignoring case.
		// Without them, options are the instance targets, labelled with their display names. Both
		// paths iterate targets, so it must not be null.
		if (selectItems != null) {

			// compare the available service types with the service types defined in the policy
			// to be displayed: targets that are in both lists only
			Iterator iterator = selectItems.iterator();
			while (iterator.hasNext()) {
				String optionValue = (String) iterator.next();
				Iterator it = targets.iterator();
				while (it.hasNext()) {
					ServiceTarget pt = (ServiceTarget) it.next();
					String targetValue = pt.getTargetName();
					if (optionValue.equalsIgnoreCase(targetValue)) {
						Tag optionTag = new Tag("option");
						optionTag.addAttribute("value", optionValue);
						buff.append(optionTag.open()); // write it to buffer
						buff.append(targetValue);
						buff.append(optionTag.close()); // write it to buffer
					}
				}
			}
		}
		else { //either service types or service names

			Iterator iterator = targets.iterator();
			while (iterator.hasNext()) {

				ServiceTarget pt = (ServiceTarget) iterator.next();
				long type = pt.getTargetType();
				if (type == ServiceTarget.TYPE_SERVICE_NAME) {
					String instanceDN = pt.getTargetName();
					// Each option's value stays the DN, so the posted data is DNs while the user
					// sees display names when they are known.
					String hostName = (String) hostNames.get(instanceDN);
					Tag optionTag = new Tag("option");
					optionTag.addAttribute("value", instanceDN);
					buff.append(optionTag.open()); // write it to buffer
					if (hostName != null && !hostName.equals("")) {
						buff.append(hostName);
					}
					else {
						buff.append(instanceDN);
					}
					buff.append(optionTag.close()); // write it to buffer
				};
			}
		}

		buff.append(select.close()); // closes the select

		// Organization and business unit DNs are empty, so the search link carries empty org_dn
		// and bu_dn parameters.
		String oDN = "";
		String ouDN = "";
		String policyDN = "";
		if (policy != null && policy.getDistinguishedName() != null) {
			policyDN = policy.getDistinguishedName().toString();
		}

		String serviceLink = createAddServiceLink(oDN, ouDN, policyDN);

		// getComboButton uses the search link only for the instance list's add button; the type
		// list's add button opens a popup script instead.
		buff.append(getComboButton(name, "buttonadd", "post", "add", serviceLink));
		buff.append(getComboButton(name, "buttondelete", "post", "remove", serviceLink));

		buff.append(comboItem.close());

		return buff.toString();

	}

	/* 
	 * creates hyperlinks to the service Target panel
	 */
	private String getListRow(String targetDN, String fieldName, String linkText, boolean checked) {
		// Renders one summary row; the "all" row gets a check box cell, and the other rows get an
		// empty first cell so the columns line up.
		StringBuffer buff = new StringBuffer();

		Tag row = new Tag("row");
		buff.append(row.open());

		if (fieldName.equals("policy.data.targets_all")) {

			Tag action = new Tag("action");
			buff.append(action.open());

			Tag input = new Tag("input");
			input.addAttribute("type", "checkbox");
			input.addAttribute("name", fieldName);

			// Writeable: the box carries a value only when checked. Read-only: the box is disabled
			// and shows its state. No right at all: the box is disabled and unchecked.
			if (policyTargetsAreWriteable()) {
				if (checked) {
					input.addAttribute("checked", "true");
					input.addAttribute("value", fieldName);
				}

			}
			else if (policyTargetsAreReadOnly()) {
				if (checked) {
					input.addAttribute("checked", "true");
					input.addAttribute("disabled", "true");
				}
				else {
					input.addAttribute("disabled", "true");
				}
			}
			else {
				input.addAttribute("disabled", "true");
			}
			buff.append(input.open(true)); // true means closed input-tag here

			buff.append(action.close());

		}
		else {
			Tag data = new Tag("data");
			buff.append(data.open(true)); // true means closed data/action-tag here
		}

		Tag data = new Tag("data");
		buff.append(data.open());

		// sets up the link to the list of service types
		if (fieldName.equals("multiple.policy.data.targets_type")) {

			// Request type 12 opens the types screen and 11 the instances screen; both pass tab
			// index "1" and reuse the request type as the redirect.
			String requestType = stringValueOf(12);

			String redirect = requestType;

			Tag anchor = new Tag("a");

			String url = createLink("", destination, targetDN, requestType, "", "", "", destination, stringValueOf(1), redirect);

			anchor.addAttribute("href", url);
			buff.append(anchor.open());
			buff.append(linkText + "....." + getMessage("idpServiceTypeLink"));
			buff.append(anchor.close());

		}
		else if (fieldName.equals("data.targets_name")) {
			String requestType = stringValueOf(11);
			String redirect = requestType;
			Tag anchor = new Tag("a");
			String url = createLink("", destination, targetDN, requestType, "", "", "", destination, stringValueOf(1), redirect);

			anchor.addAttribute("href", url);
			buff.append(anchor.open());
			buff.append(linkText + "....." + getMessage("idpServiceInstanceLink"));
			buff.append(anchor.close());

		}
		else {
			buff.append(linkText);
		}

		buff.append(data.close());
		buff.append(row.close());

		return buff.toString();
	}

	/**
	 * Renders the request-type and tab numbers as strings for links and for comparisons in
	 * createLink.
	 */
	private static String stringValueOf(int param) {
		return Integer.toString(param);
	}

	/**
	 * Writes an Apply button, whose link posts through addServices, and a Cancel button that calls
	 * goBack.
	 */
	private String getServiceListButtons(String policyDN, String destination) {
		StringBuffer buff = new StringBuffer();
		Tag button = new Tag("button");
		buff.append(button.open());

		Tag url = new Tag("url");
		buff.append(url.open());
		// posts the page as its links do (addServices: the pick list's options chosen), the command
		// as the request type
		String requestType = stringValueOf(serviceScreen.equals("types") ? 9 : 6);
		buff.append(createLink("", destination, policyDN, requestType, "", "", "", destination, stringValueOf(1), requestType));
		buff.append(url.close());

		Tag alt = new Tag("alt");
		buff.append(alt.open());
		buff.append(getMessage("idpApplyChanges"));
		buff.append(alt.close());

		Tag image = new Tag("image");
		buff.append(image.open());
		buff.append("buttonapplychanges");
		buff.append(image.close());

		Tag method = new Tag("method");
		buff.append(method.open());
		buff.append("post");
		buff.append(method.close());

		Tag command = new Tag("command");
		buff.append(command.open());
		// The command is 9 for types and 6 for instances; any other screen value leaves the
		// command tag empty.
		if (serviceScreen.equals("types")) {
			buff.append(9);
		}
		else if (serviceScreen.equals("instances")) {
			buff.append(6);
		}
		buff.append(command.close());

		buff.append(button.close());

		// cancel button:
		button = new Tag("button");
		buff.append(button.open());

		url = new Tag("url");
		buff.append(url.open());
		buff.append("javascript:goBack()");
		buff.append(url.close());

		alt = new Tag("alt");
		buff.append(alt.open());
		buff.append(getMessage("idpQuitWithoutSaving"));
		buff.append(alt.close());

		image = new Tag("image");
		buff.append(image.open());
		buff.append("buttoncancel");
		buff.append(image.close());

		method = new Tag("method");
		buff.append(method.open());
		buff.append("post");
		buff.append(method.close());

		command = new Tag("command");
		buff.append(command.open());
		buff.append("cancel");
		buff.append(command.close());

		buff.append(button.close());

		return buff.toString();
	}

	/**
	 * Writes one add or remove button for a pick list. The link and alt text depend on the list
	 * name and command, and any other name leaves both empty.
	 */
	private String getComboButton(String name, String image, String method, String command, String addServiceLink) {

		StringBuffer buff = new StringBuffer();

		Tag comboButtonTag = new Tag("comboButton");
		buff.append(comboButtonTag.open());

		Tag buttonTag = new Tag("button");
		buff.append(buttonTag.open());

		Tag urlTag = new Tag("url");
		buff.append(urlTag.open());
		if (name.equals("data.targets_name")) {
			if (command.equals("remove")) {
				buff.append("javascript:removeServiceInstances()");
			}
			else if (command.equals("add")) {
				buff.append(addServiceLink);
			}
		}
		else if (name.equals("multiple.policy.data.targets_type")) {
			if (command.equals("remove")) {
				buff.append("javascript:removeServiceTypes()");
			}
			else if (command.equals("add")) {
				buff.append("javascript:showPopupList()");
			}
		}

		buff.append(urlTag.close());

		Tag altTag = new Tag("alt");
		buff.append(altTag.open());

		if (name.equals("data.targets_name")) {

			if (command.equals("remove")) {
				buff.append(getMessage("idpDeleteSelectedServiceInstances"));

			}
			else if (command.equals("add")) {
				buff.append(getMessage("idpAddNewServiceInstances"));
			}
		}
		else if (name.equals("multiple.policy.data.targets_type")) {
			if (command.equals("remove")) {
				buff.append(getMessage("idpDeleteSelectedServiceTypes"));

			}
			else if (command.equals("add")) {
				buff.append(getMessage("idpAddNewServiceTypes"));
			}
		}
		buff.append(altTag.close());

		Tag imageTag = new Tag("image");
		buff.append(imageTag.open());
		buff.append(image);
		buff.append(imageTag.close());

		Tag methodTag = new Tag("method");
		buff.append(methodTag.open());
		buff.append(method);
		buff.append(methodTag.close());

		Tag commandTag = new Tag("command");
		buff.append(commandTag.open());
		buff.append(command);
		buff.append(commandTag.close());

		buff.append(buttonTag.close());
		// closes the comboButton tag
		buff.append(comboButtonTag.close());

		return buff.toString();
	}

	/**
	 * Emits type targets, then instance targets, as hidden fields; TYPE_ALL targets are not
	 * included.
	 */
	public String getPolicyTargetsAsHiddenFields(IdentityPolicy ipo) {

		StringBuffer buff = new StringBuffer();
		buff.append(this.getPolicyTypesAsHiddenFields(ipo));
		buff.append(this.getPolicyInstancesAsHiddenFields(ipo));

		return buff.toString();
	}

	/**
	 * One "all services" hidden field per TYPE_ALL target, so two such targets would produce two
	 * identical fields.
	 */
	public String getAllTargetTypeHiddenField(IdentityPolicy ipo) {

		StringBuffer buff = new StringBuffer();
		Collection services = new Vector();
		if (ipo != null) {
			services = ipo.getTargets();
		}

		if (services != null) {
			Iterator listIt = services.iterator();
			while (listIt.hasNext()) {
				ServiceTarget target = (ServiceTarget) listIt.next();
				long serviceType = target.getTargetType();
				if (serviceType == ServiceTarget.TYPE_ALL) {
					buff.append(createHiddenField("policy.data.targets_all", "policy.data.targets_all"));
				}
			}
		}
		return buff.toString();
	}

	/**
	 * Each TYPE_SERVICE_TYPE target whose name passes serviceNameIsValid becomes a
	 * "multiple.policy.data.targets_type" hidden field.
	 */
	public String getPolicyTypesAsHiddenFields(IdentityPolicy ipo) {

		StringBuffer buff = new StringBuffer();
		Collection services = new Vector();
		if (ipo != null) {
			services = ipo.getTargets();
		}

		if (services != null) {
			Iterator listIt = services.iterator();
			while (listIt.hasNext()) {
				ServiceTarget target = (ServiceTarget) listIt.next();
				long serviceType = target.getTargetType();
				if (serviceType == ServiceTarget.TYPE_SERVICE_TYPE) {
					String serviceName = target.getTargetName();
					if (serviceNameIsValid(serviceName)) {
						buff.append(createHiddenField("multiple.policy.data.targets_type", serviceName));
					}
				}
			}
		}
		return buff.toString();
	}

	/**
	 * Each TYPE_SERVICE_NAME target with a valid name becomes a hidden field named
	 * "multiple.data.targets_name", a different name from the search control's
	 * "data.targets_name".
	 */
	public String getPolicyInstancesAsHiddenFields(IdentityPolicy ipo) {

		StringBuffer buff = new StringBuffer();
		Collection services = new Vector();
		if (ipo != null) {
			services = ipo.getTargets();
		}

		if (services != null) {
			Iterator listIt = services.iterator();
			while (listIt.hasNext()) {
				ServiceTarget target = (ServiceTarget) listIt.next();
				long serviceType = target.getTargetType();
				if (serviceType == ServiceTarget.TYPE_SERVICE_NAME) {
					String serviceName = target.getTargetName();
					if (serviceNameIsValid(serviceName)) {
						buff.append(createHiddenField("multiple.data.targets_name", serviceName));
					}
				}
			}
		}
		return buff.toString();
	}

	/**
	 * Rejects null, empty and a single space; a name of two spaces still passes.
	 */
	private boolean serviceNameIsValid(String serviceName) {
		boolean result = false;
		if (serviceName != null && (!serviceName.equals("")) && (!serviceName.equals(" "))) {
			result = true;
		}
		return result;
	}

	/**
	 * Gathers the non-empty DNs of instance targets and resolves them in one remote call. Null
	 * targets, or any exception (including one from a null manager), leave the result an empty
	 * map.
	 */
	private Map getServiceHostNames(Subject subject, Collection targets) {
		Map hostNames = new HashMap();
		ServiceManager serviceManager = getServiceManager();
		if (targets != null) {
			Collection serviceDNs = new Vector();
			Iterator iterator = targets.iterator();
			while (iterator.hasNext()) {
				ServiceTarget pt = (ServiceTarget) iterator.next();
				long type = pt.getTargetType();
				if (type == ServiceTarget.TYPE_SERVICE_NAME) {
					String dn = pt.getTargetName();
					if (dn != null && !dn.equals("")) {
						serviceDNs.add(dn);
					}
				}
			}
			try {
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				hostNames = serviceManager.getServiceNames(signedToken, serviceDNs); //returns a Map of Service names per dn
			}
			catch (Exception ape) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getServiceHostNames", ape);
				StandardExceptionParameters.logException(CLASS_NAME, "getServiceHostNames", ape);
			}
		}
		return hostNames;
	}


	/** 
	 * Creates a URL for the search servlet.
	 * Used by the target list screen to initiate a search for services to be added 
	 * to the target list in the policy.
	 * param oDN Organization DN.
	 * param ouDN Business unit DN.
	 * param policyDN target policy DN.
	 */
	private String createAddServiceLink(String oDN, String ouDN, String policyDN) {
		// The separators are written as &amp; because the link is embedded in XML markup. For
		// example, with destination D it yields
		// search?category=Service&amp;destination_servlet=D?request_type=13&amp;command=search&amp;org_dn=&amp;bu_dn=.
		String link = "";

		// create search link
		link += "search?";
		link += "category=Service&amp;";
		link += "destination_servlet=" + getSearchDestination() + "&amp;";
		link += "command=search&amp;";
		link += "org_dn=" + oDN + "&amp;";
		link += "bu_dn=" + ouDN;

		return link;
	}

	/**
	 * Identity policies return to destination and password policies to searchDestination, both
	 * with request type 13; other policy types give an empty string.
	 */
	public String getSearchDestination() {
		StringBuffer buff = new StringBuffer();
		if (policyType.equals("Identity")) {
			buff.append(destination + "?" + REQUEST_TYPE + "=" + 13);
		}
		else if (policyType.equals("Password")) {
			buff.append(searchDestination + "?" + REQUEST_TYPE + "=" + 13);
		}

		return buff.toString();
	}

	/**
	 * Builds a JavaScript call on the "body" form with nine quoted arguments. Request type 8
	 * selects testIDPolicyRule, 6 or 9 selects addServices, and any other type selects
	 * switchPolicyTabs.
	 */
	private String createLink(String action, String target, String target_dn, String requestType, String target_type, String path, String pathFinal, String quitURL, String tab_index, String redirect) {
		String comma = "','";
		String form = "document.forms['body']";

		String script = "Javascript:switchPolicyTabs(";
		if (requestType.equals(stringValueOf(8))) {
			script = "Javascript:testIDPolicyRule(";
		}
		else if (requestType.equals(stringValueOf(6)) || requestType.equals(stringValueOf(9))) {
			script = "Javascript:addServices(";

		}

		StringBuffer sb = new StringBuffer(script);
		sb.append(form);
		sb.append(",'");
		sb.append(action);
		sb.append(comma);
		sb.append(target);
		sb.append(comma);
		sb.append(target_dn);
		sb.append(comma);
		sb.append(requestType);
		sb.append(comma);
		sb.append(target_type);
		sb.append(comma);
		sb.append(path);
		sb.append(comma);
		sb.append(pathFinal);
		sb.append(comma);
		sb.append(quitURL);
		sb.append(comma);
		sb.append(tab_index);
		sb.append(comma);
		sb.append(redirect);
		sb.append("'");
		sb.append(");");

		return sb.toString();
	}

	/**
	 * Wraps a hidden input in a form element labelled "$hidden".
	 */
	private String createHiddenField(String name, String value) {
		StringBuffer buff = new StringBuffer();

		Tag formElement = new Tag("formElement");
		formElement.addAttribute("label", "$hidden");
		buff.append(formElement.open()); // starts the formElement tag

		buff.append(getInputField(name, value, "hidden"));

		buff.append(formElement.close()); // closes the formElement

		return buff.toString();
	}

	/**
	 * The value is escaped with TextUtility before it becomes an attribute, so special characters
	 * in names or DNs do not break the markup.
	 */
	private String getInputField(String name, String value, String type) {

		StringBuffer buff = new StringBuffer();

		Tag input = new Tag("input");

		input.addAttribute("name", name);
		input.addAttribute("type", type);
		input.addAttribute("size", "50");

		// escape special characters
		value = TextUtility.escapeSpecialCharacters(value);

		input.addAttribute("value", value);

		//stream for buffer
		buff.append(input.open(true));

		return buff.toString();
	}

	/**
	 * Scans the CustomLabels bundle key by key and returns the value for an equal key, or the key
	 * itself when none matches.
	 */
	private String getLabel(String labelkey) {
		// get the appropriate properties file
		ResourceBundle labels = ResourceBundle.getBundle("CustomLabels", locale);
		Enumeration bundleKeys = labels.getKeys();
		while (bundleKeys.hasMoreElements()) {
			String key = (String) bundleKeys.nextElement();
			String value = labels.getString(key);

			if (labelkey.equals(key))
				return value;
		}
		return labelkey;

	}

	/**
	 * Reads from the Messages bundle for the current locale; an absent key throws
	 * MissingResourceException.
	 */
	private String getMessage(String messageKey) {
		ResourceBundle messages = getMessageBundle(locale);
		String message = messages.getString(messageKey);
		return message;
	}

	/**
	 * Formats a Messages entry with one substituted argument through I18NMessage.
	 */
	private String getMessage(String messageKey, String argument) {
		I18NMessage i18nMessage = new I18NMessage("Messages");
		Object[] values = { argument };
		return i18nMessage.getMessage(locale, messageKey, values);
	}

	/**
	 * This method is internally used to get the ResourceBundle based on the Locale
	 */
	private ResourceBundle getMessageBundle(Locale locale) {
		ResourceBundle messages = ResourceBundle.getBundle("Messages", locale); // get the appropriate properties file
		return messages;
	}

	/**
	 * A null array yields an empty set, and duplicate strings collapse to one entry.
	 */
	private Set convertStringArrayToSet(String[] stringArray) {
		Set set = new HashSet();
		if (stringArray != null) {
			for (int i = 0; i < stringArray.length; i++) {
				set.add(stringArray[i]);
			}
		}
		return set;
	}

	/**
	 * Retrieve a list of all service type profiles.
	 */
	private Collection getAllServiceProfiles(

	) {
		// Returns null when the bean call fails with ApplicationException or RemoteException;
		// callers treat null as having no profiles to match against.
		Collection col = null;
		EntityManager entityManager = getEntityManager();

		try {
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			col = entityManager.getAllServiceProfileNames(signedToken);
		}
		catch (ApplicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllServiceProfiles", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getAllServiceProfiles", e);
		}
		catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllServiceProfiles", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getAllServiceProfiles", e);
		}
		return col;
	}

	/**
	 * Looks up the home under "enroleejb.ServiceManagerHome" and creates a bean; any failure is
	 * logged and null is returned.
	 */
	private ServiceManager getServiceManager() {
		try {
			ServiceManagerHome emh = (ServiceManagerHome) EJBFactory.getHome("enroleejb." + "ServiceManagerHome", ServiceManagerHome.class);
			return emh.create();
		}
		catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getServiceManager", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getServiceManager", e);
		}
		return null;
	}

	/**
	 * Same lookup pattern for the EntityManager home; null after a logged failure.
	 */
	private EntityManager getEntityManager() {
		try {
			EntityManagerHome emh = (EntityManagerHome) EJBFactory.getHome("enroleejb." + "EntityManagerHome", EntityManagerHome.class);
			return emh.create();
		}
		catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntityManager", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getEntityManager", e);
		}
		return null;
	}

	/**
	 * Same lookup pattern for the IdentityPolicyManager home; null after a logged failure.
	 */
	private IdentityPolicyManager getIdentityPolicyManager() {
		try {
			IdentityPolicyManagerHome ipmh = (IdentityPolicyManagerHome) EJBFactory.getHome("enroleejb." + "IdentityPolicyManagerHome", IdentityPolicyManagerHome.class);
			return ipmh.create();
		}
		catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getIdentityPolicyManager", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getIdentityPolicyManager", e);
		}
		return null;
	}

}
