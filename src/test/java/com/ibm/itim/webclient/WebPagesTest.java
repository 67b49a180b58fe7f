package com.ibm.itim.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.test.TestWebApp;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.webclient.WebClientTest.Browser;

/**
 * The pages of the web client that the servlets name (main.jsp, migrationStatus.jsp) as a browser reaches them
 * in the running web application ({@link TestWebApp}), logged on as the administrator.
 */
public class WebPagesTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	@Test
	public void containerPageShowsItsTargetAfterLogon() throws Exception {
		Browser b = WebClientTest.newAdmin();
		b.get("main.jsp");
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.endsWith("/enrole/change_password"));
		String menu = b.get("main.jsp?target=main_menu&UIContext=myEnrole");
		assertEquals(200, b.status);
		// the menu, with its logout link
		assertTrue(menu, menu.indexOf("logon?action=logout") >= 0);
	}

	@Test
	public void exportedDataImportsThroughTheApplyStep() throws Exception {
		Browser b = WebClientTest.newAdmin();
		String page = b.post("main.jsp", new String[] {"target", "export_data", "command", "exportAll"});
		assertTrue(page, page.indexOf("value=\"cmd_cancel\"") >= 0);
		page = untilRunEnds(b, "export");
		assertTrue(page, page.indexOf("value=\"cmd_finish\"") >= 0);
		b.post("main.jsp", new String[] {"target", "export_data", "command", "cmd_finish"});

		Matcher id = Pattern.compile("exportdataid=([^'\"&]+)").matcher(b.get("main.jsp?target=export_data&command=PREVIOUS_EXPORTS"));
		assertTrue(id.find());
		b.get("export_data?command=downloadJar&exportdataid=" + id.group(1));
		upload(b, "import_data?command=cmd_upload&fileName=webpages-test.jar", b.body);
		// the difference run's end leads to the conflict list
		page = untilRunEnds(b, "Import");
		assertTrue(page, page.indexOf("value=\"cmd_conflict\"") >= 0);
		page = b.post("main.jsp", new String[] {"target", "import_data", "command", "cmd_conflict"});
		assertTrue(page, page.indexOf("migrationStatus.jsp") >= 0);

		// the apply step starts the update: the import card shows its run, whose end leads back to the start
		page = b.post("migrationStatus.jsp?command=cmd_update", new String[] {"applyforall", "on"});
		assertTrue(page, page.indexOf("value=\"cmd_cancel\"") >= 0);
		page = untilRunEnds(b, "Import");
		assertTrue(page, page.indexOf("value=\"cmd_finish\"") >= 0);
		// the update's status row (the newest run): completed, the imported objects applied
		Connection c = DBConnectionManager.getConnection();
		try {
			ResultSet rs = c.createStatement().executeQuery("SELECT PROCESSSTATUS FROM MIGRATION_STATUS ORDER BY ID DESC");
			assertTrue(rs.next());
			assertEquals("COMPLETED_SUCCESS", rs.getString(1));
		} finally {
			DBConnectionManager.safeClose(c);
		}
	}

	@Test
	public void exportSearchWithoutASessionGoesToTheLogon() throws Exception {
		String page = new Browser().get("export_search");
		assertTrue(page, page.indexOf("Your session has timed out. Log on again.") >= 0);
	}

	@Test
	public void adoptOrphanPageWithoutASessionGoesToTheLogon() throws Exception {
		Browser b = new Browser();
		String page = b.get("adopt_orphan_servlet");
		assertEquals(page, 200, b.status);
		assertTrue(page, page.indexOf("Your session has timed out. Log on again.") >= 0);
	}

	@Test
	public void workflowDesignerWithoutASessionGoesToTheLogon() throws Exception {
		String page = new Browser().get("workflow_modify?operation=add&processname=New&processtype=Not+defined");
		assertTrue(page, page.indexOf("Your session has timed out. Log on again.") >= 0);
	}

	/** Polls the status (as the status page's frame does) until the page of the tab's card offers the next step. */
	private static String untilRunEnds(Browser b, String tab) throws Exception {
		String target = tab.equals("export") ? "export_data" : "import_data";
		String page = "";
		for (int i = 0; i < 60; i++) {
			Thread.sleep(500);
			b.get("import_export_status_servlet?tab=" + tab);
			page = b.get("main.jsp?target=" + target + "&tab=" + tab);
			if (page.indexOf("value=\"cmd_cancel\"") < 0) {
				break;
			}
		}
		return page;
	}

	/** Posts a file as the import card's upload form does. */
	private static void upload(Browser b, String path, byte[] file) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WebClientTest.base + path).openConnection();
		StringBuffer cookie = new StringBuffer();
		for (Iterator it = b.cookies.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			cookie.append(cookie.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
		}
		c.setRequestProperty("Cookie", cookie.toString());
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write("--XyZ\r\nContent-Disposition: form-data; name=\"jarFile\"; filename=\"webpages-test.jar\"\r\nContent-Type: application/java-archive\r\n\r\n".getBytes("UTF-8"));
		out.write(file);
		out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		c.getInputStream().readAllBytes();
	}
}
