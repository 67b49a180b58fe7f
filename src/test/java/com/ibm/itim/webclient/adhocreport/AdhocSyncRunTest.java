package com.ibm.itim.webclient.adhocreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.test.TestWebApp;
import com.ibm.itim.util.InitialContextFactory;
import com.ibm.itim.webclient.WebClientTest;
import com.ibm.itim.webclient.WebClientTest.Browser;

/**
 * The report data synchronization run from its screens in the running web application ({@link TestWebApp};
 * MariaDB is expected running), logged on as the administrator.
 */
public class AdhocSyncRunTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	/**
	 * Returns the first column of the first row, or null when there is no row. Only one parameter
	 * is bound. The connection is closed in finally.
	 */
	static String query(String sql, Object value) throws Exception {
		DataSource ds = (DataSource) InitialContextFactory.getInitialContext().lookup("enroleDataSource");
		Connection c = ds.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			ps.setObject(1, value);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * The schema designer's Submit maps Person's sn alone; the Run button of the synchronization's confirmation
	 * posts to the servlet that runs it, and the full synchronization ends in Success with the directory's people
	 * in the report tables.
	 */
	@Test
	public void runButtonSynchronizesTheMappedEntities() throws Exception {
		Browser b = WebClientTest.newAdmin();
		b.get("adhoc_schema_designer");
		b.post("adhoc_schema_designer", new String[] {"Entity", "Person", "module", "SchemaSaver", "mapped", "sn",
				"mappedmv", "true", "unmapped", "", "unmappedmv", "", "cancel", "", "oldEntity", "Person"});
		String page = b.get("adhoc_syncsch_display?operation=runsync");
		assertEquals(200, b.status);
		// The Run button's script names the servlet as the first argument. The target is the text
		// between this prefix and the next quote.
		String run = "submitInProvisioning(document.forms['body'],'";
		int at = page.indexOf(run) + run.length();
		String target = page.substring(at, page.indexOf('\'', at));
		// The cut must be followed by "','runsync')", which proves the whole first argument was
		// taken.
		assertTrue(page, page.startsWith("','runsync')", page.indexOf('\'', at)));

		// Taken before the post, so the run's history row has STARTED_TIME at or after it.
		long started = System.currentTimeMillis();
		b.post(target, new String[] {"operation", "runsync"});
		assertEquals(200, b.status);
		String status = null;
		// Polls every 200 ms for at most 60 s while there is no row or the status is still
		// "Started". Any other status ends the loop, and the assertion below checks it.
		for (long end = System.currentTimeMillis() + 60000; (status == null || status.equals("Started")) && System.currentTimeMillis() < end; Thread.sleep(200))
			status = query("SELECT STATUS FROM enrole.SYNCHRONIZATION_HISTORY WHERE STARTED_TIME >= ?", started);
		assertEquals("Success", status);
		// The person's mapped sn is in the report table, keyed by the person's DN.
		assertEquals("Administrator", query("SELECT sn FROM enrole.Person_sn WHERE DN = ?",
				"erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=enrole,dc=com"));
	}
}
