/*
 * Collects the string keys, message resource keys, scope codes and per-object attribute name lists
 * that the search components share. Because it extends SearchAuthorityConstants, any class that
 * implements or names this interface sees both sets of constants. Every field is implicitly
 * public, static and final. The String fields are compile-time constants, which the compiler
 * copies into the classes that read them, so changing a value needs those classes recompiled.
 */
package com.ibm.itim.webclient.search;

import com.ibm.itim.apps.ejb.search.SearchAuthorityConstants;
import com.ibm.itim.dataservices.model.domain.AdminDomain;
import com.ibm.itim.dataservices.model.domain.BusinessPartnerOrg;
import com.ibm.itim.dataservices.model.domain.Location;
import com.ibm.itim.dataservices.model.domain.Organization;
import com.ibm.itim.dataservices.model.domain.OrganizationalUnit;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;

/**
 * Constant definition for the search components. This interface defines the
 * constants that are used by the search components and the client side java
 * script code.
 */
public interface SearchConstants extends SearchAuthorityConstants {
	/*
	 * object type label definitions
	 */

	public static final String CATEGORY = "category";
	/**
	 * The trailing dot lets a category name be appended directly: "ObjectProfileCategory." plus
	 * "Person" gives "ObjectProfileCategory.Person".
	 */
	public static final String CAT_LABEL_PREFIX = "ObjectProfileCategory.";
	public static final String CATEGORY_NAME = "categoryName";
	public static final String CLASS = "class";
	/**
	 * Holds no page number or parentheses, so any link built from it must append the call
	 * arguments itself.
	 */
	public static final String JAVASCRIPT_GO_PAGE = "Javascript:goPageNo";
	/**
	 * Both size-exceeded keys below are built from this prefix, so changing it renames both.
	 */
	public static final String MSG_PREFIX = "com.ibm.itim.webclient.util.ListRenderingServlet.";
	public static final String NEXT = "next";
	public static final String NEW_SEARCH = "new_directory_search";
	public static final String NO_SEARCH_CATEGORY = "noSearchCategory";
	public static final String PAGE_NO = "pageNo";
	public static final String PREVIOUS = "previous";

	public static final String PROFILE_NAME = "profileName";
	public static final String CLASS_NAME = "className";
	public static final String RESORTED = "resorted";

	// for search authority home
	public static final String SEARCH_AUTH = "enroleejb.SearchAuthorityHome";
	public static final String SEARCH_AUTH_BEAN_HANDLE = "searchAuthorityBeanHandle";

	public static final String SEARCH_FILTER = "search_filter";
	/**
	 * Current, previous and main-list searches each get their own request and MO key, so one can
	 * be kept without overwriting another.
	 */
	public static final String SEARCH_REQUEST = "searchRequest";
	public static final String SEARCH_MO = "searchMO";
	public static final String OLD_SEARCH_MO = "oldSearchMO";
	public static final String SEARCH_RESULTS_MO = "searchResultsMO";
	public static final String OLD_SEARCH_REQUEST = "oldSsearchRequest";
	public static final String MAIN_LIST_SEARCH_REQUEST = "mainListSearchRequest";
	public static final String MAIN_LIST_SEARCH_MO = "mainListSearchMO";

	/**
	 * Joining two constants is still a constant expression, so this value,
	 * com.ibm.itim.webclient.util.ListRenderingServlet.SEARCH_MAX_SIZE_EXCEEDED, is fixed at
	 * compile time.
	 */
	public static final String SEARCH_MAX_SIZE_EXCEEDED = MSG_PREFIX
			+ "SEARCH_MAX_SIZE_EXCEEDED";
	/**
	 * Differs from the key above only by the _ORG_TREE suffix, giving the organization tree case a
	 * message of its own.
	 */
	public static final String SEARCH_MAX_SIZE_EXCEEDED_ORG_TREE = MSG_PREFIX
			+ "SEARCH_MAX_SIZE_EXCEEDED_ORG_TREE";

	public static final String UNBINDER = "search_unbinder";
	public static final String SEARCH_CONSTRAINTS = "searchConstraints";
	// for special character search, a delimited string parameter
	public static final String SPECIAL_CHAR_PARAM = "specialChar_param";

	public static final String OPERATION = "oprn";
	public static final String SEARCH_PARAM = "search_param";

	// for org sub-tree search
	public static final String ORG_SUBTREE_SEARCH = "orgSubTreeSearch";
	public static final String CATEGORY_SEARCH = "categorySearch";
	public static final String SCOPE = "scope";

	/**
	 * SINGLE further down has the same value, "single", so an equals test cannot tell which of the
	 * two constants produced a value.
	 */
	public static final String SINGLE_SCOPE = "single";
	/**
	 * SUBTREE further down is "subTree", with a capital T, so a case-sensitive equals between the
	 * two is false and they cannot be swapped.
	 */
	public static final String SUBTREE_SCOPE = "subtree";
	/**
	 * These scope codes are strings ("1" for single, "2" for subtree); "1".equals(RUN_SEARCH) is
	 * false, because RUN_SEARCH is the int 1 and boxes to an Integer.
	 */
	public static final String SINGLE_SCOPE_VALUE = "1";
	public static final String SUBTREE_SCOPE_VALUE = "2";
	/**
	 * The only int field in the interface; every other field is a String or a String array.
	 */
	public static final int RUN_SEARCH = 1;
	public static final String REQ_TYPE = "request_type";
	public static final String TYPE_NAME = "typename";
	public static final String EXPRESSION = "expression";
	public static final String SCOPE_PARAM = "scope_param";
	/**
	 * Not the same key as SEARCH_BASE_LOCATION, whose value is "search_base".
	 */
	public static final String SEARCH_BASE = "base";

	public static final String ATTRIBUTE = "attribute";

	public static final String ATTRIBUTE_NAME = "attributeName";

	public static final String SOURCE_ATTRIBUTE = "sourceAttribute";
	/**
	 * Holds the key name "delimiter", not a delimiter character; the tilde in DEL is the separator
	 * itself.
	 */
	public static final String DELIMITER = "delimiter";

	// for quick search,
	public static final String SEARCH = "search";
	public static final String FILTER_SEARCH = "filterSearch";
	/**
	 * FILTER, FILTER_SEARCH and SEARCH_FILTER are three distinct keys, "filter", "filterSearch"
	 * and "search_filter", and are not interchangeable.
	 */
	public static final String FILTER = "filter";

	// Transient UI Functionality support for Category Selectors
	public static final String SEARCH_CUE = "searchCue";
	public static final String WHERE = "where";
	public static final String IN = "in";

	/**
	 * Each of the five SELECTED_ONLY keys names one domain object kind: business partner
	 * organization, location, organization, org unit and security domain.
	 */
	public static final String SELECTED_ONLY_BPORG = "selectedOnlyBusinessPartnerOrg";

	public static final String SELECTED_ONLY_LOC = "selectedOnlyLocation";

	public static final String SELECTED_ONLY_ORG = "selectedOnlyOrganization";

	public static final String SELECTED_ONLY_ORGUNIT = "selectedOnlyOrgUnit";

	public static final String SELECTED_ONLY_SECURITY_DOMAIN = "selectedOnlySecurityDomain";
	
	// delimiter for passing search related info from frontend to backend
	public static final String DEL = "~";

	public static final String MESSAGE = "message";
	public static final String ENTRY = "entry";
	public static final String ENTRIES = "entries";
	public static final String PRECLUDED_CLASSES = "precludedClasses";
	public static final String SINGLE = "single";
	public static final String SUBTREE = "subTree";
	public static final String SEARCH_BASE_LOCATION = "search_base";

	// status messages in search pop up results
	public static final String NO_ITEM_FOUND = "com.ibm.itim.webclient.search.SearchPopup.NO_ITEM_FOUND";

	/*
	 * error messages
	 */
	public static final String NO_CATEGORY = "noCategory";
	/**
	 * Like NO_CATEGORY, these keys are short plain names without MSG_PREFIX, unlike the
	 * size-exceeded keys above.
	 */
	public static final String NO_CLASS = "noClass";
	public static final String NO_ATTRIBUTE = "noAttribute";
	public static final String NO_EXPRESSION = "noExpression";
	public static final String NO_SEARCH_PARAM = "noSearchParam";
	public static final String NO_SEARCH_FILTER = "noSearchFilter";
	public static final String FROM_SEARCHBYFILTER = "fromSearchByFilter";

	/**
	 * final fixes only the array reference, so writing to an element of any of these arrays
	 * changes it for every user of the constant.
	 */
	public static final String[] ADMIN_DOMAIN_ATTRIBUTES = new String[] {
			AdminDomain.DOMAIN_ATTR_NAME, AdminDomain.DOMAIN_ATTR_ADMINISTRATOR };

	/*
	 * managed resource types
	 */

	public static final String[] ACCOUNT_ATTRIBUTES = new String[] { "eruid",
			"eraccountcompliance", "erservice", "owner", "eraccountstatus" };

	/**
	 * Matches PERSON_ATTRIBUTES in its first three positions; only the last name differs, sponsor
	 * here and supervisor there.
	 */
	public static final String[] BPPERSON_ATTRIBUTES = new String[] {
			Person.PERSON_ATTR_NAME, Person.PERSON_ATTR_STATUS,
			Person.PERSON_ATTR_DISPLAY, Person.PERSON_ATTR_SPONSOR };

	public static final String[] PERSON_ATTRIBUTES = new String[] {
			Person.PERSON_ATTR_NAME, Person.PERSON_ATTR_STATUS,
			Person.PERSON_ATTR_DISPLAY, Person.PERSON_ATTR_SUPERVISOR };

	public static final String[] BPUNIT_ATTRIBUTES = new String[] {
			BusinessPartnerOrg.BPORG_ATTR_NAME, "ersponsor" };

	public static final String[] SYSTEM_ROLE_ATTRIBUTES = new String[] {
			"errolename", "description" };

	/**
	 * Same five names in the same order as ACCOUNT_ATTRIBUTES, but a separate array, so editing
	 * one leaves the other unchanged.
	 */
	public static final String[] SYSTEM_USER_ATTRIBUTES = new String[] {
			"eruid", "eraccountcompliance", "erservice", "owner",
			"eraccountstatus" };

	/*
	 * Policy types
	 */

	public static final String[] IDENTITY_POLICY_ATTRIBUTES = new String[] {
			"erpolicyitemname", "erlabel", "erenabled" };

	/**
	 * Pairs a name constant from the model class with the literal "ersupervisor", as
	 * ORGANIZATIONAL_UNIT_ATTRIBUTES does.
	 */
	public static final String[] LOCATION_ATTRIBUTES = new String[] {
			Location.BU_ATTR_LOCATION_NAME, "ersupervisor" };

	public static final String[] ORGANIZATION_ATTRIBUTES = new String[] {
			Organization.ORG_ATTR_NAME, "erorgstatus" };

	public static final String[] ROLE_ATTRIBUTES = new String[] {
			Role.ROLE_ATTR_NAME, Role.ROLE_ATTR_DESCRIPTION };

	public static final String[] ORGANIZATIONAL_UNIT_ATTRIBUTES = new String[] {
			OrganizationalUnit.BU_ATTR_ORGUNIT_NAME, "ersupervisor" };

	/**
	 * Same three names as IDENTITY_POLICY_ATTRIBUTES, held in a separate array.
	 */
	public static final String[] PASSWORD_POLICY_ATTRIBUTES = new String[] {
			"erpolicyitemname", "erlabel", "erenabled" };

	/**
	 * The three common policy names plus erdraft and erpriority, appended at indexes 3 and 4.
	 */
	public static final String[] PROVISIONING_POLICY_ATTRIBUTES = new String[] {
			"erpolicyitemname", "erlabel", "erenabled", "erdraft", "erpriority" };

	public static final String[] SERVICE_ATTRIBUTES = new String[] { "erservicename" };

	/**
	 * erobjectprofilename sits before erenabled, so erenabled is at index 3 here but at index 2 in
	 * the identity and password policy arrays.
	 */
	public static final String[] SERVICE_POLICY_ATTRIBUTES = new String[] {
			"erpolicyitemname", "erlabel", "erobjectprofilename", "erenabled" };

	/**
	 * Both elements are constants from CustomProcess, so this list follows any change to that
	 * class's values.
	 */
	public static final String[] CUSTOM_PROCESS_ATTRIBUTES = new String[] {
			CustomProcess.CUSTOM_PROCESS_ATTR_NAME,
			CustomProcess.CUSTOM_PROCESS_ATTR_SERVICE_PROFILE };
}
