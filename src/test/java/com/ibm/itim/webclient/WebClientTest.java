package com.ibm.itim.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.DeltaSynchronizeTest;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.test.TestWebApp;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.webclient.workflow.designer.ErrorObject;
import com.ibm.itim.workflow.definition.WorkflowExtensions;

/**
 * The web client's screens as a browser reaches them: HTTP requests to the running web application
 * ({@link TestWebApp}, which starts the test directory, here put back as loaded; MariaDB is expected
 * running). The administrator is logged on once and the session's cookies kept.
 */
public class WebClientTest {

	static final String ADMIN_DN = "erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=enrole,dc=com";
	static final String PERSON_ADD_DN = "erglobalid=00000000000000000101,ou=workflow,erglobalid=00000000000000000000,ou=enrole,dc=com";

	static String base;
	static Browser loggedOn;

	/** A browser: keeps the cookies the server sets, follows no redirects. */
	public static class Browser {
		final Map cookies = new LinkedHashMap();
		public int status;
		String location;
		byte[] body;

		public String get(String path) throws Exception {
			return request(path, null);
		}

		public String post(String path, String[] params) throws Exception {
			StringBuffer q = new StringBuffer();
			for (int i = 0; i < params.length; i += 2)
				q.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			return request(path, q.toString());
		}

		String request(String path, String form) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
			c.setInstanceFollowRedirects(false);
			StringBuffer cookie = new StringBuffer();
			for (Iterator it = cookies.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				cookie.append(cookie.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
			}
			if (cookie.length() > 0)
				c.setRequestProperty("Cookie", cookie.toString());
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = c.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			status = c.getResponseCode();
			location = c.getHeaderField("Location");
			List set = c.getHeaderFields().get("Set-Cookie");
			for (int i = 0; set != null && i < set.size(); i++) {
				String s = ((String) set.get(i)).split(";")[0];
				cookies.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
			}
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			body = in == null ? new byte[0] : in.readAllBytes();
			return new String(body, "UTF-8");
		}

		/** Opens the logon screen (which sets the test cookie) and posts the credentials. */
		public String logon(String user, String password) throws Exception {
			get("logon");
			return post("logon", new String[] {"logonID", user, "password", password});
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		base = TestWebApp.start();
		TestDirectory.reset();
	}

	/**
	 * The administrator's browser, logged on once. The web client's logon needs the credential type
	 * (enrole.authentication.requiredCredentials): the screens behind the logon are skipped without it.
	 */
	static Browser admin() throws Exception {
		if (loggedOn == null)
			loggedOn = newAdmin();
		return loggedOn;
	}

	/** A browser of its own, the administrator logged on. */
	public static Browser newAdmin() throws Exception {
		Browser b = new Browser();
		b.logon("itim manager", "secret");
		assertEquals(302, b.status);
		return b;
	}

	/**
	 * Sends the page's form "body" as a browser does: its action, the fields that carry a value (hidden ones, the
	 * filled and the checked ones), then the user's entries.
	 */
	static String submitBodyForm(Browser b, String page, String[] entries) throws Exception {
		Matcher form = Pattern.compile("(?s)<form action=\"([^\"]*)\" method=\"post\" name=\"body\">(.*?)</form>").matcher(page);
		assertTrue(page, form.find());
		List fields = new ArrayList();
		Matcher input = Pattern.compile("<input ([^>]*)>").matcher(form.group(2));
		while (input.find()) {
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(input.group(1));
			Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(input.group(1));
			boolean box = input.group(1).matches("(?s).*type=\"(checkbox|radio)\".*");
			if (name.find() && (box ? input.group(1).indexOf("checked") >= 0 : value.find())) {
				fields.add(name.group(1));
				fields.add(box && !value.find() ? "on" : value.group(1).replace("&amp;", "&").replace("&gt;", ">"));
			}
		}
		fields.addAll(Arrays.asList(entries));
		return b.post(form.group(1), (String[]) fields.toArray(new String[0]));
	}

	@Test
	public void logonScreenAnswersWithItsForm() throws Exception {
		Browser b = new Browser();
		String page = b.get("logon");
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("<form action=\"/enrole/logon\" method=\"post\" name=\"body\">") >= 0);
		assertTrue(page, page.indexOf("name=\"logonID\"") >= 0);
		assertTrue(page, page.indexOf("name=\"password\"") >= 0);
		assertTrue(page, page.indexOf("type=\"submit\"") >= 0);
		assertTrue(page, page.indexOf("User ID") >= 0);
		assertTrue(b.cookies.containsKey("test_cookie"));
	}

	@Test
	public void logonFormOfThePageLogsOn() throws Exception {
		Browser b = new Browser();
		String page = b.get("logon");
		// the form as the browser sends it: its fields with their values, the user's entries, to its action
		Matcher form = Pattern.compile("<form action=\"/enrole/([^\"]*)\" method=\"post\"").matcher(page);
		assertTrue(page, form.find());
		List fields = new ArrayList();
		Matcher input = Pattern.compile("<input ([^>]*)>").matcher(page);
		while (input.find()) {
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(input.group(1));
			Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(input.group(1));
			if (name.find() && value.find()) {
				fields.add(name.group(1));
				fields.add(value.group(1));
			}
		}
		fields.addAll(Arrays.asList(new String[] {"logonID", "itim manager", "password", "secret"}));
		b.post(form.group(1), (String[]) fields.toArray(new String[0]));
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.endsWith("/enrole/change_password"));
		assertTrue(b.cookies.containsKey("JSESSIONID"));
		// the session now holds the administrator: the home page shows its logon id
		assertTrue(b.get("main_menu").indexOf(" itim manager</body>") >= 0);
	}

	@Test
	public void wrongPasswordShowsTheLogonScreenAgain() throws Exception {
		Browser b = new Browser();
		String page = b.logon("itim manager", "wrong");
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("<p class=\"message\">") >= 0);
		assertTrue(page, page.indexOf("The user ID or the password is not correct.") >= 0);
		assertTrue(page, page.indexOf("name=\"logonID\"") >= 0);
	}

	@Test
	public void homePageAndItsMenus() throws Exception {
		Browser admin = admin();
		String menu = admin.get("main_menu?UIContext=myEnrole");
		assertEquals(200, admin.status);
		assertTrue(menu, menu.indexOf("href=\"search?UIContext=search") >= 0);
		assertTrue(menu, menu.indexOf("href=\"report_submenu_servlet?UIContext=report") >= 0);

		// the home page the logon leads to: the password change form
		String home = admin.get("change_password");
		assertEquals(200, admin.status);
		assertTrue(home, home.indexOf("name=\"newPassword\"") >= 0);
		// its shortcut to the administrator's own data names its person
		assertTrue(home, home.indexOf("<input value=\"" + ADMIN_DN + "\" name=\"target_dn\" type=\"hidden\">") >= 0);
	}

	@Test
	public void personSearchListsThePersonAndItsMenu() throws Exception {
		Browser admin = admin();
		String form = admin.get("search?UIContext=search");
		assertEquals(200, admin.status);
		assertTrue(form, form.indexOf("<option value=\"Person\"") >= 0);

		String list = admin.post("search", new String[] {"UIContext", "search", "command", "runSearch",
				"category", "Person", "attribute", "cn", "oprn", "1", "search_param", "Admin"});
		assertEquals(200, admin.status);
		assertTrue(list, list.indexOf("'person_submenu','" + ADMIN_DN + "')\">System Administrator</a>") >= 0);

		// the person's menu leads to its form (the personal information) and its accounts
		String menu = admin.get("person_submenu?UIContext=search&target_dn=" + URLEncoder.encode(ADMIN_DN, "UTF-8"));
		assertEquals(200, admin.status);
		assertTrue(menu, menu.indexOf("<input value=\"modify_person0\" name=\"destination\" type=\"hidden\">") >= 0);
		assertTrue(menu, menu.indexOf("action=\"account_list\"") >= 0);
	}

	@Test
	public void searchPageOfOneCategoryOffersTheFilterSearch() throws Exception {
		Browser admin = admin();
		// a destination's search page for one category: its filter search link keeps the category, and that page the path
		String page = admin.get("search?UIContext=search&command=search&destination_servlet=org_role_mod&categories=Person&path=R%26D");
		assertEquals(200, admin.status);
		assertTrue(page, page.indexOf("categories=Person") >= 0);
		page = admin.get("searchbyfilter?command=search&categories=Person");
		assertTrue(page, page.indexOf("R&amp;D") >= 0);
	}

	@Test
	public void accountRequestOffersTheServicesOfThePerson() throws Exception {
		Browser admin = admin();
		admin.get("person_submenu?UIContext=search&target_dn=" + URLEncoder.encode(ADMIN_DN, "UTF-8"));
		String accounts = admin.get("account_list?UIContext=search");
		// the account and its service
		assertTrue(accounts, accounts.matches("(?s).*>itim manager</a>\\s*</td>\\s*<td>ITIM Service</td>.*"));

		String page = admin.get("account_provision?UIContext=search");
		assertEquals(200, admin.status);
		// the page is whole: its head is closed and the body lists the services (the ITIM Service of the shipped policy)
		assertTrue(page, page.indexOf("</head>") >= 0);
		assertTrue(page, page.indexOf("<p class=\"cue\">") >= 0);
		assertTrue(page, page.indexOf("<td>ITIM Service</td>") >= 0);
		assertTrue(page, page.indexOf("'account_form_manager','ACCOUNT_PROVISION_ACTION'") >= 0);
	}

	@Test
	public void passwordResetNamesTheAccountsWithTheirServices() throws Exception {
		Browser admin = admin();
		String page = admin.get("reset_password");
		assertEquals(200, admin.status);
		assertTrue(page, page.indexOf("The password is reset on these accounts: itim manager[ITIM Service]") > 0);
	}

	@Test
	public void workflowDesignerGetsTheDefinition() throws Exception {
		Browser admin = admin();
		admin.get("workflow_communicator?target=getXML&customProcessDN=" + URLEncoder.encode(PERSON_ADD_DN, "UTF-8"));
		assertEquals(200, admin.status);
		Object xml = new ObjectInputStream(new ByteArrayInputStream(admin.body)).readObject();
		assertTrue(String.valueOf(xml), xml instanceof String
				&& ((String) xml).startsWith("<PROCESSDEFINITION ") && ((String) xml).indexOf("NAME=\"Person add\"") > 0);
	}

	@Test
	public void workflowDesignerIsToldWhenASaveFails() throws Exception {
		Browser admin = admin();
		// a save whose body holds the name but no definition: the designer gets an error, not an empty answer
		admin.request("workflow_communicator?target=saveXML", "Unsaved");
		Object reply = new ObjectInputStream(new ByteArrayInputStream(admin.body)).readObject();
		assertTrue(String.valueOf(reply), reply instanceof ErrorObject);
	}

	@Test
	public void errorPageShowsInASessionBeforeLogonForALanguageWithoutCountry() throws Exception {
		Browser b = new Browser();
		// the password pick-up page, reached without logon, opens a session
		b.get("getpassword");
		String page = b.get("error?language=en");
		assertEquals(200, b.status);
		assertTrue(page, page.indexOf("<h3>") >= 0);
	}

	@Test
	public void workflowListOfTheOrganizationOpensAShippedWorkflowByName() throws Exception {
		// Provisioning > Manage workflow design, the organization chosen in the tree: its workflows, the shipped ones among them
		Browser admin = ScriptActionsTest.open("provisioning", "workflowDesign", "workflow_list");
		String page = admin.get("my_orgtree?actionContext=Data_Content&target=workflow_list&target_type=Organization&name=Organization&target_dn="
				+ ScriptActionsTest.ORG_DN + "&org_dn=" + ScriptActionsTest.ORG_DN);
		assertTrue(page, page.indexOf("'workflow_modify','add','" + PERSON_ADD_DN + "'") > 0);
		// the designer gets the name of the workflow that the list showed
		page = admin.get("workflow_modify?processname=add&processtype=&processDN=" + URLEncoder.encode(PERSON_ADD_DN, "UTF-8"));
		assertTrue(page, page.indexOf("<PARAM NAME=\"processDefID\" VALUE=\"add\">") > 0);
	}

	@Test
	public void workflowDesignerListsItsExtensions() throws Exception {
		Browser admin = admin();
		admin.get("workflow_communicator?target=getWfExtensions");
		assertEquals(200, admin.status);
		Object catalog = new ObjectInputStream(new ByteArrayInputStream(admin.body)).readObject();
		assertTrue(String.valueOf(catalog), ((WorkflowExtensions) catalog).getExtensionNames()
				.contains("createAccount(Person owner, Service service, Account account)"));
	}

	@Test
	public void reportDesignerPreviewsAndSavesAReport() throws Exception {
		assertEquals("Success", DeltaSynchronizeTest.synchronizePeople());
		Browser admin = newAdmin();
		admin.get("adhoc_report_list");
		String page = admin.post("adhoc_report_designer", new String[] {"pageAction", "addField", "reportTitle", "Surnames",
				"entity", "Person", "field", "sn", "function", "-1", "reportColWidth", "20"});
		assertEquals(200, admin.status);
		assertTrue(page, page.indexOf("<option value=\"1\">Person.Last name</option>") > 0);
		// the designer's Continue (takeAction('showFilter')): the filter page offers the shipped report stylesheet
		page = admin.post("adhoc_report_designer", new String[] {"pageAction", "showFilter", "reportTitle", "Surnames"});
		assertTrue(page, page.matches("(?s).*<option [^>]*value=\"standard\".*"));
		admin.post("adhoc_report_designer", new String[] {"pageAction", "preview", "styles", "standard"});
		assertEquals("%PDF-", new String(admin.body, 0, 5, "UTF-8"));
		// the binary marker line after the header comes through byte for byte, whatever the default charset
		assertEquals("%\u00aa\u00ab\u00ac\u00ad\n", new String(admin.body, 9, 6, "ISO-8859-1"));
		admin.post("adhoc_report_designer", new String[] {"pageAction", "saveReport", "styles", "standard"});
		assertEquals(302, admin.status);
		page = admin.get("adhoc_report_list");
		assertTrue(page, page.indexOf(">Surnames</a>") > 0);
	}

	@Test
	public void reportListImportsAReportTemplate() throws Exception {
		Browser admin = newAdmin();
		// the list's Import report (importReport): the upload page, its form a file upload to the save
		String page = admin.post("upload_crystal_template", new String[] {"pageAction", "uploadNewReport"});
		assertTrue(page, page.indexOf("<form action=\"save_crystal_template\" method=\"post\" name=\"body\">") >= 0);
		assertTrue(page, page.indexOf("type=\"file\"") > 0);
		// its Submit (uploadReport): title, category and template file as multipart/form-data
		page = upload(admin, "save_crystal_template", "");
		Matcher report = Pattern.compile("<a href=\"javascript:modifyCrystalReport\\((\\d+)\\);\">Imported</a>").matcher(page);
		assertTrue(page, report.find());
		// a modified report's Submit replaces its template and title (update_crystal_template)
		page = upload(admin, "update_crystal_template", "--XyZ\r\nContent-Disposition: form-data; name=\"modifyReportId\"\r\n\r\n" + report.group(1) + "\r\n");
		assertTrue(page, page.indexOf("modifyCrystalReport(" + report.group(1) + ");\">Renamed</a>") > 0);
	}

	static String upload(Browser admin, String path, String modifyReportId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestProperty("Cookie", "JSESSIONID=" + admin.cookies.get("JSESSIONID"));
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write((modifyReportId + "--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\n" + (modifyReportId.length() > 0 ? "Renamed" : "Imported")
				+ "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"categories\"\r\n\r\ncustomReports\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"template\"; filename=\"t.rpt\"\r\n\r\ntemplate\r\n--XyZ--\r\n").getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** A report whose title holds '&' is offered by the report access control item's Add page under its title. */
	@Test
	public void reportAciAddPageOffersAReportTitledWithAnAmpersand() throws Exception {
		Connection c = DBConnectionManager.getConnection();
		try {
			PreparedStatement s = c.prepareStatement("INSERT INTO REPORT (ID, TITLE, TYPE, EDITABLE) VALUES (?, ?, ?, ?)");
			s.setInt(1, 9072);
			s.setString(2, "R&D report");
			s.setString(3, "Designer");
			s.setString(4, "Y");
			s.executeUpdate();
			String page = admin().get("report_aci_addmod?operation=add");
			assertTrue(page, page.indexOf(">R&amp;D report</option>") > 0);
		} finally {
			PreparedStatement s = c.prepareStatement("DELETE FROM REPORT WHERE ID = ?");
			s.setInt(1, 9072);
			s.executeUpdate();
			DBConnectionManager.safeClose(c);
		}
	}

	@Test
	public void personIsModifiedThroughItsFormAndConfirmation() throws Exception {
		Browser admin = newAdmin();
		// the personal information item of the person's menu: the form of the person's profile, read from the person
		String form = admin.get("formviewer?UIContext=search&operation=modify&target_type=Person&destination=modify_person0&target_dn="
				+ URLEncoder.encode(ADMIN_DN, "UTF-8"));
		assertEquals(200, admin.status);
		assertTrue(form, form.indexOf("<form action=\"formvalidator0\" method=\"post\" name=\"body\">") >= 0);
		assertTrue(form, form.indexOf("Change the details of the person and submit them.") >= 0);
		assertTrue(form, form.indexOf("<input name=\"object_profile\" type=\"hidden\" value=\"Person\">") >= 0);
		// its Help link names the topic: the link's separator escaped once
		assertTrue(form, form.indexOf("wwhelp.htm?context=ITIM_Help&amp;topic=") >= 0);
		// its fields hold the person's data: the full name in the field of cn
		assertTrue(form, form.matches("(?s).*<input [^>]*name=\"data.cn\"[^>]*value=\"System Administrator\".*"));
		String confirm = submitBodyForm(admin, form, new String[] {"data.title", "Engineer"});
		assertTrue(confirm, confirm.indexOf("action=\"submit_modify_person\"") >= 0);
		submitBodyForm(admin, confirm, new String[0]);
		assertEquals(200, admin.status);
		// the person's modify operation runs its workflow: the form shows the new title
		for (int i = 0; i < 40 && form.indexOf("value=\"Engineer\"") < 0; i++) {
			Thread.sleep(250);
			form = admin.get("formviewer?UIContext=search&operation=modify&target_type=Person&target_dn="
					+ URLEncoder.encode(ADMIN_DN, "UTF-8"));
		}
		assertTrue(form, form.matches("(?s).*<input [^>]*name=\"data.title\"[^>]*value=\"Engineer\".*"));
	}

	@Test
	public void peopleListComesBackAfterAPersonIsAdded() throws Exception {
		Browser admin = newAdmin();
		// My organization > Manage people, its Add people (submitLinkInProvisioning), the Person profile, the form, the schedule
		admin.get("my_orgtree?UIContext=myOrganization&shortcutContext=managePeople&target=request");
		String page = admin.post("add_person", new String[] {"operation", "add", "target_type", "Person",
				"object_profile", "PersonProfile", "quitURL", "people_list", "destination", "submit_add_person0"});
		page = submitBodyForm(admin, page, new String[] {"object_profile", "Person"});
		page = submitBodyForm(admin, page, new String[] {"data.cn", "Ann Listed", "data.sn", "Listed"});
		page = submitBodyForm(admin, page, new String[0]);
		// the list comes back with its first page as it was shown (sorted by name, ascending)
		assertTrue(page, page.indexOf("'person_submenu','" + ADMIN_DN + "')\">System Administrator</a>") > 0);
	}

	@Test
	public void personAddOutsideTheOrganizationViewNamesTheChosenOrganization() throws Exception {
		Browser admin = newAdmin();
		// the organization chosen in the tree, then add_person asked in the Search context: the form's container is that organization
		admin.get("my_orgtree?UIContext=myOrganization&shortcutContext=managePeople&target=request");
		String page = admin.post("add_person", new String[] {"UIContext", "search", "operation", "add", "target_type", "Person",
				"object_profile", "PersonProfile", "quitURL", "people_list", "destination", "submit_add_person0"});
		assertTrue(page, page.indexOf("<input value=\"erglobalid=00000000000000000000,ou=enrole,dc=com\" name=\"container_dn\"") > 0);
	}

	@Test
	public void lifecycleRuleRunsTheOperationItsPageOffers() throws Exception {
		Browser admin = newAdmin();
		String list = commitRule(admin, "Each admin", "(cn=System Administrator)");
		Matcher id = Pattern.compile("name=\"rule_cb\" type=\"checkbox\" value=\"([^\"]*)\"").matcher(list);
		assertTrue(list, id.find());
		Connection c = DBConnectionManager.getConnection();
		try {
			ResultSet rs = c.createStatement().executeQuery("SELECT MAX(ID) FROM PROCESS");
			long last = rs.next() ? rs.getLong(1) : 0;
			admin.post("rule_mgr", new String[] {"category", "Person", "profileName", "", "operation", "evaluate",
					"multiSelectPageNo", "1", "rule_cb", id.group(1)});
			// the rule's process hands each person its filter selects to the operation: one that asks for more fails it
			PreparedStatement ps = c.prepareStatement("SELECT STATE, RESULT_SUMMARY FROM PROCESS WHERE TYPE = 'LC' AND ID > ?");
			ps.setLong(1, last);
			String state = "";
			for (int i = 0; i < 80 && !state.startsWith("C") && !state.startsWith("T"); i++, Thread.sleep(250)) {
				rs = ps.executeQuery();
				state = rs.next() ? rs.getString(1) + " " + rs.getString(2) : "";
			}
			assertEquals("C SS", state);
		} finally {
			DBConnectionManager.safeClose(c);
		}
	}

	@Test
	public void lifecycleRuleWithoutAFilterIsRefused() throws Exception {
		String page = commitRule(newAdmin(), "No filter", "");
		// the rule page comes back asking for the filter
		assertTrue(page, page.indexOf("Enter a filter.") >= 0);
	}

	/** Adds a Person lifecycle rule by its page (its first operation, no schedule) and commits it: the page that follows. */
	private static String commitRule(Browser admin, String name, String filter) throws Exception {
		admin.get("main.jsp?target=rule_list&UIContext=configuration&category=Person");
		String page = admin.post("rule", new String[] {"category", "Person", "profileName", "", "operation", "add"});
		Matcher op = Pattern.compile("<option value=\"([^\"]*)\"").matcher(page);
		assertTrue(page, op.find());
		admin.post("rule", new String[] {"category", "Person", "operation", "switch_tab", "current_tab", "generalTab",
				"tabselected", "eventTab", "rule_name", name, "rule_operation", op.group(1)});
		return admin.post("rule", new String[] {"category", "Person", "profileName", "", "operation", "commit",
				"current_tab", "eventTab", "rule_filter", filter});
	}

	@Test
	public void passwordIsChangedThroughTheHomePage() throws Exception {
		Browser admin = newAdmin();
		String page = submitBodyForm(admin, admin.get("change_password"),
				new String[] {"newPassword", "secret", "newpasswordverify", "secret"});
		assertEquals(200, admin.status);
		// the page comes back with the result of the change of the checked account
		assertTrue(page, page.indexOf("<input name=\"message\" type=\"hidden\" value=\"The password change was submitted.\">") >= 0);
	}

	@Test
	public void organizationOpenedFromTheTreeNamesThePath() throws Exception {
		Browser admin = newAdmin();
		String page = admin.get("my_orgtree?UIContext=provisioning&shortcutContext=manageService&target=my_orgtree");
		Matcher node = Pattern.compile("href=\"(my_orgtree\\?actionContext=Data_Content[^\"]*)\">\\s*(<b>)?Organization<").matcher(page);
		assertTrue(page, node.find());
		page = admin.get(node.group(1).replace("&amp;", "&"));
		assertTrue(page, page.indexOf("Provisioning &gt; Organization &gt; Service management") >= 0);
	}

	@Test
	public void organizationTreeTwistieClosesTheNode() throws Exception {
		Browser admin = newAdmin();
		admin.get("my_orgtree?UIContext=provisioning&shortcutContext=manageService&target=my_orgtree");
		String twistie = "<a href=\"my_orgtree?actionContext=Org_Tree&amp;target_dn=ou=enrole,dc=com\">";
		// the root's twistie opens it with its organization, and its [-] then closes it
		String page = admin.get("my_orgtree?actionContext=Org_Tree&target_dn=ou=enrole,dc=com");
		assertTrue(page, page.indexOf(twistie + "[-]</a>") > 0 && page.indexOf(">Organization<") > 0);
		page = admin.get("my_orgtree?actionContext=Org_Tree&target_dn=ou=enrole,dc=com");
		assertTrue(page, page.indexOf(twistie + "[+]</a>") > 0 && page.indexOf(">Organization<") < 0);
	}

	@Test
	public void provisioningPolicyPreviewIsDoneBackOnThePolicy() throws Exception {
		Browser admin = newAdmin();
		admin.get("my_orgtree?UIContext=provisioning&shortcutContext=manageService&target=my_orgtree");
		admin.get("my_orgtree?UIContext=provisioning&actionContext=Shortcut_Content&shortcutContext=provisioningPolicy&destination=provisioning_policy_list");
		admin.post("provisioning_policy_add", new String[] {"command", "POLICY_ADD_ACTION", "path", "Organization", "finalPath", "Provisioning policy"});
		admin.post("provisioning_policy_mgr", new String[] {"command", "", "operation", "", "current_tab", "policyInfo", "tabselected", "userList", "formPresent", "true",
				"pol_name", "Previewed", "pol_scope", "single_scope", "pol_enabled", "true", "pol_priority", "1"});
		admin.post("add_member", new String[] {"command", "add", "category", "Role", "destination_servlet", "provisioning_policy_mgr",
				"destination_servlet_operation", "add", "tabselected", "userList", "member_type", "All Person", "operation", "search"});
		admin.post("add_entitlement", new String[] {"command", "", "operation", "add_entitlement", "role_dn", "0", "current_tab", "userList"});
		// the provisioning parameters' Details: its Submit returns to the entitlement, which keeps the value given
		String[] details = {"command", "get_access_info", "operation", "get_access_info", "role_dn", "0", "tabselected", "userList", "destination", "prov_pol_adv_attr",
				"ent_type", "type_authorized", "ent_target_type", "Service Profile", "ent_service_profile", "ITIMService"};
		String page = submitBodyForm(admin, admin.post("add_entitlement", details), new String[] {"data.eruid", "jdoe72"});
		assertTrue(page, page.indexOf("Enter the details of the entitlement.") >= 0);
		assertTrue(admin.post("add_entitlement", details).indexOf("jdoe72") >= 0);
		admin.post("add_entitlement", new String[] {"command", "", "operation", "commit_add_ent_operation", "ent_type", "type_authorized",
				"ent_target_type", "Service Profile", "ent_service_profile", "ITIMService", "role_dn", "", "tabselected", "entitlements"});
		admin.post("provisioning_policy_mgr", new String[] {"command", "", "current_tab", "entitlements", "operation", "preview_add_policy", "path", "Organization", "finalPath", "Provisioning policy"});
		assertEquals(302, admin.status);
		page = admin.get(admin.location.substring(admin.location.indexOf("prov_pol_preview")));
		// its Done (submitTarget): the page's form to the preview with operation 7, which returns to the policy's page
		page = submitBodyForm(admin, page.replace("<form action=\"\"", "<form action=\"prov_pol_preview\""), new String[] {"operation", "7"});
		assertTrue(page, page.indexOf("Organization &gt; Provisioning policy &gt; <b>New provisioning policy</b>") >= 0);
	}

	@Test
	public void serviceSelectionPolicyScheduleNamesThePolicy() throws Exception {
		Browser admin = newAdmin();
		admin.get("my_orgtree?UIContext=provisioning&shortcutContext=manageService&target=my_orgtree");
		admin.get("my_orgtree?UIContext=provisioning&actionContext=Shortcut_Content&shortcutContext=hostSelectionPolicy&destination=srv_sel_list");
		admin.post("srv_sel_detail", new String[] {"command", "add_srv_policy", "path", "Organization", "finalPath", "Service selection policies"});
		admin.post("srv_sel_detail", new String[] {"command", "", "operation", "", "path", "Organization", "finalPath", "Service selection policies", "tabselected", "definition",
				"current_tab", "policyInfo", "formPresent", "true", "pol_name", "Selected", "pol_scope", "single_scope", "pol_enabled", "true"});
		String page = admin.post("srv_sel_detail", new String[] {"path", "Organization", "finalPath", "Service selection policies",
				"current_tab", "definition", "formPresent", "true", "pol_serviceType", "ITIMService", "selectionScript", "return null;", "operation", "schedule"});
		assertTrue(page, page.indexOf("Organization&gt;Service selection policies&gt;Selected &gt; <b>") >= 0);
	}

	@Test
	public void systemRoleIsAddedThroughItsForm() throws Exception {
		Browser admin = newAdmin();
		admin.get("my_orgtree?UIContext=provisioning&shortcutContext=manageService&target=my_orgtree");
		admin.get("my_orgtree?UIContext=provisioning&shortcutContext=manageSysRole&actionContext=Shortcut_Content&destination=system_role_list");
		String form = admin.post("system_role_disp", new String[] {"UIContext", "provisioning", "operation", "add"});
		assertEquals(200, admin.status);
		assertTrue(form, form.indexOf("name=\"System Role\"") >= 0);
		String list = admin.post("system_role_control", new String[] {"UIContext", "provisioning", "operation", "addSystemRole",
				"System Role", "Helpdesk", "Description", "", "systemMessage", "x"});
		assertEquals(200, admin.status);
		assertTrue(list, list.indexOf(">Helpdesk</a>") >= 0);
		// its Add users (the group opened from the list): the schedule page's Add posts the operation that schedules the
		// add, not its label, and adds the account to the group under the shipped policy of the ITIM Service
		String[] open = {"UIContext", "provisioning", "operation", "modify",
				"modify_dn", list.replaceAll("(?s).*submitLinkModify\\('system_role_disp','([^']*)','modify'\\)\">Helpdesk<.*", "$1")};
		admin.post("system_role_disp", open);
		String schedule = admin.post("system_role_control", new String[] {"UIContext", "provisioning", "operation", "add",
				"multiSelectPageNo", "1", "system_user_dn", "eruid=itim manager,ou=systemUser,ou=itim,ou=enrole,dc=com"});
		assertTrue(schedule, schedule.indexOf("submitSystemRole(document.forms['body'],'system_role_control','schedAddUserToGroup'") >= 0);
		admin.post("system_role_control", new String[] {"UIContext", "provisioning", "operation", "schedAddUserToGroup", "scheduleImmediately", "0"});
		assertEquals(200, admin.status);
		String group = "";
		for (int i = 0; i < 50 && group.indexOf(">System Administrator<") < 0; i++, Thread.sleep(200)) {
			group = admin.post("system_role_disp", open);
		}
		assertTrue(group, group.indexOf(">System Administrator<") > 0);
	}

	@Test
	public void requestFilterKeepsItsChoicesForTheRequestList() throws Exception {
		Browser admin = newAdmin();
		admin.post("filter_preprocess_servlet?command=applychanges&Tab=Completed", new String[] {"submitTime", "Completed",
				"RequestDate", "ThisMonth", "workflow_operation", "submittedfor", "submittedForDN", ADMIN_DN, "AllServices", "true"});
		assertEquals(302, admin.status);
		assertTrue(admin.location, admin.location.endsWith("request?Tab=Completed"));
		// the list's search is the filter's: the requests submitted for the person chosen
		String list = admin.get("request?Tab=Completed");
		assertTrue(list, list.indexOf(": System Administrator") >= 0);
		// the filter's defaults back (the user's query as the directory had it)
		admin.post("filter_preprocess_servlet?command=applychanges&Tab=Completed", new String[] {"submitTime", "Initiated",
				"RequestDate", "today", "workflow_operation", "CurrentUser", "AllServices", "true"});
	}

	/** The service the filter's service search brings back is shown on the filter screen as its name reads. */
	@Test
	public void requestFilterShowsTheChosenServiceName() throws Exception {
		Browser admin = newAdmin();
		String page = admin.post("filter_preprocess_servlet?command=filterbyservice&Tab=Completed", new String[] {"serviceDN", "Payroll & HR"});
		assertEquals(200, admin.status);
		assertTrue(page, page.indexOf("Payroll &amp; HR") >= 0);
		admin.post("filter_preprocess_servlet?command=applychanges&Tab=Completed", new String[] {"submitTime", "Initiated",
				"RequestDate", "today", "workflow_operation", "CurrentUser", "AllServices", "true"});
	}
}
