package com.ibm.itim.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.webclient.WebClientTest.Browser;
import com.unboundid.ldap.sdk.SearchScope;

/**
 * Jobs that the page scripts (script_library.js) start, as a browser runs them: each post carries the fields
 * that the page's function sets, in the running web application, logged on as the administrator.
 */
public class ScriptActionsTest {

	static final String ORG_DN = "erglobalid=00000000000000000000,ou=enrole,dc=com";

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	@After
	public void restore() throws Exception {
		TestDirectory.reset();
	}

	/** The administrator's browser on a list of the organization, reached as its menu, short cut and tree lead there. */
	static Browser open(String uiContext, String shortcut, String list) throws Exception {
		Browser b = WebClientTest.newAdmin();
		b.get("my_orgtree?UIContext=" + uiContext + "&shortcutContext=" + shortcut + "&target=" + list);
		b.post("my_orgtree", new String[] {"UIContext", uiContext, "actionContext", "Shortcut_Content", "shortcutContext", shortcut,
				"destination", list});
		b.get("my_orgtree?actionContext=Data_Content&target_dn=ou=enrole,dc=com&target=" + list);
		return b;
	}

	@Test
	public void organizationalUnitAddGoesToTheListsDestination() throws Exception {
		// addUnit: the unit's form with the list's servlet (bu_mgr) as the destination of the validated form
		Browser b = open("myOrganization", "manageOrgUnit", "orgunit_list");
		String form = b.post("formviewer", new String[] {"operation", "add", "object_profile", "OrganizationalUnit",
				"target", "bu_mgr", "destination", "bu_mgr", "target_dn", "ou=enrole,dc=com", "target_type", "OrganizationUnit",
				"container_dn", ORG_DN, "container_type", "Organization", "path", "myOrganization", "finalPath", "Add"});
		assertEquals(200, b.status);
		String page = WebClientTest.submitBodyForm(b, form, new String[] {"data.ou", "Sales"});
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("Organizational units") > 0);
		assertTrue(page, page.indexOf(">Sales<") > 0);
	}

	@Test
	public void staticRoleAddedAndOpenedFromItsLink() throws Exception {
		// addOrgRole: the chosen type with the add operation; getRoleDetail: the role's DN, operation and name
		Browser b = open("myOrganization", "manageOrgRole", "org_role_list");
		String page = b.post("org_role_mgr", new String[] {"operation", "add", "orgRoleType", "staticRole"});
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("name=\"role_name\"") > 0);
		page = b.post("org_role_mgr", new String[] {"operation", "to_add", "role_name", "Auditors", "role_description", "first"});
		Matcher link = Pattern.compile("getRoleDetail\\('org_role_mod','([^']*)','modify','Auditors'").matcher(page);
		assertTrue(page, link.find());
		page = b.post("org_role_mod", new String[] {"role_dn", link.group(1), "operation", "modify", "role_name", "Auditors",
				"path", "", "finalPath", ""});
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("Auditors") > 0 && page.indexOf("switchToSelectedTabs('org_role_mod','roleDetail')") > 0);
	}

	@Test
	public void staticRoleWithoutNameShowsItsFormAgainWithTheNamesMessage() throws Exception {
		// submitToModify(...,'to_add') with the name left empty: no role, the form again with the role's message
		Browser b = open("myOrganization", "manageOrgRole", "org_role_list");
		b.post("org_role_mgr", new String[] {"operation", "add", "orgRoleType", "staticRole"});
		String page = b.post("org_role_mgr", new String[] {"operation", "to_add", "role_name", "", "role_description", "nameless"});
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("name=\"role_name\"") > 0);
		assertTrue(page, page.matches("(?s).*<p [^>]*id=\"message\"[^>]*>\\s*<b>Enter the name of the role.</b>.*"));
		assertEquals(0, TestDirectory.start().search(ORG_DN, SearchScope.SUB, "(description=nameless)").getEntryCount());
	}

	@Test
	public void identityPolicyIsSavedWithTheRequestTypeOfItsForm() throws Exception {
		// the Add opens the form (request type 1), whose Submit posts the request type the form carries (4)
		Browser b = open("provisioning", "identityPolicy", "id_policy_list");
		String page = b.post("id_policy_main?request_type=1", new String[] {"command", "add"});
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("<input name=\"request_type\" type=\"hidden\" value=\"4\">") > 0);
		page = b.post("id_policy_main", new String[] {"command", "", "formPresent", "true", "request_type", "4", "tab_index", "0",
				"policy.data.erpolicyitemname", "Logon ids", "policy.data.erscope", "2", "policy.data.erenabled", "true",
				"policy.data.eruserclass", "Person", "policy.data.targets_all", "policy.data.targets_all",
				"policy.data.erjavascript", "return subject.getProperty(\"sn\")[0];"});
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf(">Logon ids") > 0);
	}

	@Test
	public void passwordPolicyTabPostsARequestType() throws Exception {
		// switchToSelectedTabs: the tab, with -1 as the request type of a page that has none
		Browser b = open("provisioning", "PasswordPolicy", "password_policy_list");
		String page = b.post("password_policy_add", new String[] {"operation", "add", "from_list", "y"});
		assertEquals(page, 200, b.status);
		page = b.post("password_policy_add", new String[] {"formPresent", "true", "checkaction", "add", "polname", "Strong",
				"tabselected", "passwordRules", "tab_index", "passwordRules", "operation", "", "request_type", "-1"});
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("name=\"minLength\"") > 0);
	}

	@Test
	public void passwordPolicyServiceTypesApplyPostsItsRequestType() throws Exception {
		// the types screen's Apply (addServices): the pick list's types with its request type, back on the services tab
		Browser b = open("provisioning", "PasswordPolicy", "password_policy_list");
		b.post("password_policy_add", new String[] {"operation", "add", "from_list", "y"});
		String page = b.post("password_policy_add", new String[] {"formPresent", "true", "checkaction", "add", "polname", "Typed",
				"request_type", "12", "tab_index", "1", "command", "", "operation", ""});
		Matcher apply = Pattern.compile("addServices\\(document.forms\\['body'\\],'','password_policy_add','','(\\d+)'").matcher(page);
		assertTrue(page, apply.find());
		page = b.post("password_policy_add", new String[] {"formPresent", "true", "checkaction", "add", "fromservicetypes", "",
				"multiple.policy.data.targets_type", "ITIMService", "request_type", apply.group(1), "tab_index", "1", "command", "",
				"operation", ""});
		assertEquals(page, 200, b.status);
		assertTrue(page, page.indexOf("name=\"fromservicelist\"") > 0);
	}

	@Test
	public void tabSwitchKeepsTheChoiceOfASinglePickList() throws Exception {
		// selectPicklists (switchPolicyTabs): a multiple pick list posts all its options, a single one (the user type) its choice
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			cx.evaluateReader(scope, new FileReader("src/main/webapp/script_library.js"), "script_library.js", 1, null);
			Object chosen = cx.evaluateString(scope, "var single = {className: 'picklist', multiple: false, options: [{selected: true}, {selected: false}]};"
					+ " var targets = {className: 'picklist', multiple: true, options: [{selected: false}, {selected: false}]};"
					+ " selectPicklists({getElementsByTagName: function () { return [single, targets]; }});"
					+ " [single.options[0].selected, single.options[1].selected, targets.options[0].selected, targets.options[1].selected].join()",
					"test", 1, null);
			assertEquals("true,false,true,true", chosen);
		} finally {
			Context.exit();
		}
	}

	@Test
	public void accountListHeaderBoxChecksEveryAccount() throws Exception {
		// the header's box, named selectAll: its handler (which finds the form's fields before the script's functions) checks the rows
		Browser b = WebClientTest.newAdmin();
		b.get("person_submenu?UIContext=search&target_dn=" + java.net.URLEncoder.encode(WebClientTest.ADMIN_DN, "UTF-8"));
		String page = b.get("account_list?UIContext=search");
		Matcher box = Pattern.compile("onclick=\"([^\"]*)\" name=\"selectAll\"").matcher(page);
		assertTrue(page, box.find());
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			cx.evaluateReader(scope, new FileReader("src/main/webapp/script_library.js"), "script_library.js", 1, null);
			Object checked = cx.evaluateString(scope, "var rows = [{checked: false}, {checked: false}]; var box = {checked: true};"
					+ " box.form = {elements: {accountCB: rows}, selectAll: box};"
					+ " with (box.form) { with (box) { (function () { " + box.group(1) + " }).call(box); } } rows[0].checked && rows[1].checked",
					"test", 1, null);
			assertEquals(Boolean.TRUE, checked);
		} finally {
			Context.exit();
		}
	}

	@Test
	public void provisioningPolicyAddOfTheListPostsOnlyItsCommand() throws Exception {
		Browser b = open("provisioning", "provisioningPolicy", "provisioning_policy_list");
		String page = b.post("provisioning_policy_add", new String[] {"command", "POLICY_ADD_ACTION"});
		assertEquals(page, 200, b.status);
	}

	@Test
	public void accessControlItemCategoryOfOneClassCarriesTheClassInItsForm() throws Exception {
		// aciClassAction: the chosen category posted back; its one class is a field of the form, which the Continue posts
		Browser b = open("myOrganization", "defineAccessControl", "aci_list");
		b.post("aci_class", new String[] {"operation", "add"});
		String page = b.post("aci_class", new String[] {"aciCategory", "Person"});
		assertEquals(200, b.status);
		int form = page.indexOf("<form action=\"\" method=\"post\" name=\"body\">");
		int field = page.indexOf("<input name=\"customClass\" type=\"hidden\" value=\"erPersonItem\">");
		assertTrue(page, form > 0 && field > form && field < page.indexOf("</form>", form));
	}

	@Test
	public void accessControlItemDenyAllSetsEveryWriteSelect() throws Exception {
		// the attribute permissions' Deny all of the write column: selectAll(form,'wd') gives every write select (id w) deny
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			cx.evaluateReader(scope, new FileReader("src/main/webapp/script_library.js"), "script_library.js", 1, null);
			Object chosen = cx.evaluateString(scope, "var form = {elements: [{id: 'r', value: 'grant'}, {id: 'w', value: 'none'}, {id: 'w', value: 'grant'}]};"
					+ " selectAll(form, 'wd'); [form.elements[0].value, form.elements[1].value, form.elements[2].value].join()", "test", 1, null);
			assertEquals("grant,deny,deny", chosen);
		} finally {
			Context.exit();
		}
	}

	@Test
	public void postOfficeAggregateMessageTabIsShownForItsTabIndex() throws Exception {
		// switchToSelectedTabs('postoffice_properties','aggregate_message'): the tab as tab_index
		Browser b = WebClientTest.newAdmin();
		b.get("main.jsp?UIContext=configuration&target=system_properties");
		String page = b.post("postoffice_properties", new String[] {"tabselected", "aggregate_message", "tab_index",
				"aggregate_message", "request_type", "-1"});
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("name=\"textBody\"") > 0);
	}

	@Test
	public void postOfficeOpensAgainInTheSameSession() throws Exception {
		// its link from the system properties a second time: the settings kept in the session, no tab posted
		Browser b = WebClientTest.newAdmin();
		b.get("main.jsp?UIContext=configuration&target=system_properties");
		b.get("postoffice_properties");
		String page = b.get("postoffice_properties");
		assertEquals(page, 200, b.status);
	}

	@Test
	public void notificationTemplateOpensInItsWindowWithItsCueAndSettings() throws Exception {
		// createNotificationTemplateScreen: the template's page posted to a window of its own (its Cancel closes it), which
		// shows the template's cue and its shipped settings (NewAccount showed its raw cue key, and its settings unread)
		Context cx = Context.enter();
		String[] opened;
		try {
			Scriptable scope = cx.initStandardObjects();
			cx.evaluateReader(scope, new FileReader("src/main/webapp/script_library.js"), "script_library.js", 1, null);
			opened = cx.evaluateString(scope, "var opened, window = {open: function (url, name) { opened = name; }};"
					+ " var document = {body: {appendChild: function () {}}, createElement: function () { return {elements: {},"
					+ " appendChild: function (f) { this.elements[f.name] = f; }, submit: function () { opened += ' ' + this.target"
					+ " + ' ' + this.action + ' operation ' + this.elements.operation.value + ' quitURL ' + this.elements.quitURL.value; }}; }};"
					+ " createNotificationTemplateScreen({}, 'notification_properties', 'notification_properties', 'templateDisplay',"
					+ " 'NewAccount', 'notification_properties'); opened", "test", 1, null).toString().split(" ");
		} finally {
			Context.exit();
		}
		assertEquals(opened[0], opened[1]);
		Browser b = WebClientTest.newAdmin();
		b.get("main.jsp?UIContext=configuration&target=system_properties");
		String page = b.post(opened[2], new String[] {opened[3], opened[4], opened[5], opened[6]});
		assertTrue(page, page.indexOf("Change the notification sent when an account is created.") > 0);
		assertTrue(page, page.indexOf(">New account</textarea>") > 0);
	}

	@Test
	public void userDefinedChallengeQuestionsLeadToTheirAnswers() throws Exception {
		// the administrator lets users define their questions; continueWithSelectedList posts the list written
		Browser a = WebClientTest.newAdmin();
		a.get("main.jsp?UIContext=configuration&target=challenge_response_config");
		a.post("challenge_response_config", new String[] {"operation", "applyChanges", "eChallengeResponse", "0",
				"challengeDefinitionMode", "1", "nUserMustDefine", "2", "rGenerationNumber", "2", "nUserMustAnswer", "0",
				"nRandom", "0", "all_locales", "no_locale~", "questionlistno_locale", ""});
		Browser b = new Browser();
		b.logon("itim manager", "secret");
		assertTrue(b.location, b.location.endsWith("enforce_challenge_response?action=challengepicklist"));
		String page = b.get("enforce_challenge_response?action=challengepicklist");
		assertTrue(page, page.indexOf("continueWithSelectedList()") > 0 && page.indexOf("name=\"multiple.data.move\"") > 0);
		page = b.post("enforce_challenge_response", new String[] {"fromPickList", "y", "multiple.data.move", "First pet",
				"multiple.data.move", "Town of birth"});
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("name=\"First petr\"") > 0 && page.indexOf("name=\"Town of birthc\"") > 0);
	}

	@Test
	public void entitlementWorkflowListCancelShowsTheEntitlementAgain() throws Exception {
		// abort from the entitlement's workflow list: its form, with an operation the entitlement's servlet has no step for
		Browser b = open("provisioning", "provisioningPolicy", "provisioning_policy_list");
		b.post("provisioning_policy_add", new String[] {"command", "POLICY_ADD_ACTION"});
		b.post("add_entitlement", new String[] {"operation", "add_entitlement", "command", ""});
		String[] entitlement = {"ent_type", "type_authorized", "ent_target_type", "Service Profile", "ent_service_profile",
				"ITIMService", "command", ""};
		String page = b.post("provisioning_policy_wfdef_list", entitlement);
		assertTrue(page, page.indexOf("abort(this.form,'add_entitlement')") > 0);
		String[] cancel = new String[entitlement.length + 2];
		System.arraycopy(entitlement, 0, cancel, 0, entitlement.length);
		cancel[entitlement.length] = "operation";
		cancel[entitlement.length + 1] = "cancel_add_entitlement";
		page = b.post("add_entitlement", cancel);
		assertEquals(page, 200, b.status);
		assertTrue(page, page.indexOf("getWorkflowList(document.forms['body'],'provisioning_policy_wfdef_list')") > 0);
	}

	@Test
	public void storedEntitlementParametersCancelPostsTheirForm() throws Exception {
		// abort from the parameters' pages of a stored policy's entitlement: their form to the entitlement's servlet with an
		// operation it has no step for (a plain visit, without operation, ended in a NullPointerException)
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			cx.evaluateReader(scope, new FileReader("src/main/webapp/script_library.js"), "script_library.js", 1, null);
			Object posted = cx.evaluateString(scope, "var form = {elements: {operation: {value: ''}, command: {value: ''}},"
					+ " submit: function () { this.posted = this.action + ' ' + this.elements.operation.value; }};"
					+ " abort(form, 'provisioning_policy_entitlement'); form.posted", "test", 1, null);
			assertEquals("provisioning_policy_entitlement cancel_add_entitlement", posted);
			// and from the confirmation of a role's members to add or remove: to the role's servlet with operation cancel,
			// which shows the role's page
			posted = cx.evaluateString(scope, "abort(form, 'org_role_mod'); form.posted", "test", 1, null);
			assertEquals("org_role_mod cancel", posted);
		} finally {
			Context.exit();
		}
	}

	@Test
	public void serviceSearchPopupOffersTheServicesByTheirDN() throws Exception {
		// showSearchFilterPopup: the field's search settings (the hosted service's form) to the search pop-up
		Browser b = open("provisioning", "manageService", "service_list");
		String form = b.post("formviewer?testAgent=true", new String[] {"operation", "add", "object_profile", "HostedService",
				"target_dn", ORG_DN, "target_type", "Service", "container_dn", ORG_DN, "container_type", "Organization"});
		assertTrue(form, form.indexOf("showSearchFilterPopup('data.erservice')") > 0
				&& form.indexOf("<input name=\"sourceAttribute.data.erservice\" type=\"hidden\" value=\"dn\">") > 0);
		String page = b.post("searchfilter", new String[] {"request_type", "0", "fieldname", "data.erservice", "typename", "input",
				"search_filter", "(objectclass=erServiceItem)", "base", "global", "attributeName", "erservicename",
				"sourceAttribute", "dn", "objectClass", "", "showQueryUI", "false", "paginateResults", "false"});
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("value=\"erglobalid=00000000000000000011,ou=services," + ORG_DN + "~ITIM Service\"") > 0);
		assertTrue(page, page.indexOf("getDNandName(document.forms['widget'],'data.erservice','input')") > 0);
	}

	@Test
	public void servicesSearchWindowShowsWhyItDidNotSearch() throws Exception {
		// submitSearchPopup with no search value: the search screen again, with the servlet's message
		Browser b = WebClientTest.newAdmin();
		String page = b.post("searchpopup", new String[] {"request_type", "1", "fieldname", "data.targets_name", "typename", "select",
				"category", "Service", "className", "ITIMService", "attributeName", "erservicename", "expression", "1", "search_param", ""});
		assertEquals(200, b.status);
		assertTrue(page, page.matches("(?s).*<p id=\"message\">\\s*<b>No search value is given.</b>.*"));
	}

	@Test
	public void postOfficeTestMailsTheAggregateMessage() throws Exception {
		// testPostOffice: the aggregate message's form to the test's window; submitPostOfficeTest: the address
		Browser b = WebClientTest.newAdmin();
		b.get("main.jsp?UIContext=configuration&target=system_properties");
		b.post("postoffice_properties", new String[] {"tabselected", "aggregate_message", "tab_index", "aggregate_message",
				"request_type", "-1"});
		String page = b.post("postoffice_test", new String[] {"tab_name", "aggregate_message", "subject", "Your requests"});
		assertEquals(page, 200, b.status);
		assertTrue(page, page.indexOf("submitPostOfficeTest()") > 0);
		page = b.post("postoffice_test", new String[] {"operation", "submitTest", "email", "manager@example.com"});
		assertEquals(page, 200, b.status);
	}

	@Test
	public void passwordRulesOfAnAccountsServiceAreShown() throws Exception {
		// showPasswordRulesPopup: the account's service as service_dn
		Browser b = WebClientTest.newAdmin();
		String page = b.get("view_password_rules?service_dn=" + java.net.URLEncoder.encode(
				"erglobalid=00000000000000000011,ou=services," + ORG_DN, "UTF-8"));
		assertEquals(page, 200, b.status);
		assertTrue(page, page.indexOf("View rules") > 0 && page.indexOf("Not set") > 0);
	}

	@Test
	public void identityPolicyServiceTypesArePickedFromTheirList() throws Exception {
		// showPopupList: the service types' pick list of the policy's list, whose Add (getDNandName) fills it
		Browser b = open("provisioning", "identityPolicy", "id_policy_list");
		String page = b.get("service_profiles_servlet?fieldname=policy.data.targets_type");
		assertEquals(page, 200, b.status);
		assertTrue(page, page.indexOf("value=\"ITIMService~ITIMService\"") > 0
				&& page.indexOf("getDNandName(document.forms['body'],'policy.data.targets_type','select')") > 0);
	}

	@Test
	public void passwordRulesOfThePersonsAccountsToRestoreAreShown() throws Exception {
		// showPasswordRulesPopup(null,'people_suspend_schedule'): the rules of the accounts the restore page restores
		Browser b = open("myOrganization", "managePeople", "people_list");
		String person = "erglobalid=00000000000000000007,ou=0,ou=people," + ORG_DN;
		b.post("people_suspend_schedule", new String[] {"operation", "restore_person", "multiSelectPageNo", "1",
				"checkedPeople", person});
		String page = b.post("people_suspend_schedule", new String[] {"operation", "restore_action", "chxchangeaccounts", "true"});
		assertTrue(page, page.indexOf("showPasswordRulesPopup(null,'people_suspend_schedule')") > 0);
		page = b.get("people_suspend_schedule?operation=password_rules");
		assertEquals(page, 200, b.status);
		assertTrue(page, page.indexOf("View rules") > 0 && page.indexOf("Not set") > 0);
	}
}
