package com.ibm.itim.webclient.adhocreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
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
 * PostgreSQL is expected running), logged on as the administrator.
 */
public class AdhocSyncRunTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	static int runs() throws Exception {
		DataSource ds = (DataSource) InitialContextFactory.getInitialContext().lookup("enroleDataSource");
		Connection c = ds.getConnection();
		try {
			ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM enrole.SYNCHRONIZATION_HISTORY");
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	/** The Run button of the confirmation posts to the servlet that runs it, and a synchronization starts. */
	@Test
	public void runButtonStartsASynchronization() throws Exception {
		Browser b = WebClientTest.newAdmin();
		String page = b.get("adhoc_syncsch_display?operation=runsync");
		assertEquals(200, b.status);
		String run = "submitInProvisioning(document.forms['body'],'";
		int at = page.indexOf(run) + run.length();
		String target = page.substring(at, page.indexOf('\'', at));
		assertTrue(page, page.startsWith("','runsync')", page.indexOf('\'', at)));

		int before = runs();
		b.post(target, new String[] {"operation", "runsync"});
		assertEquals(200, b.status);
		for (long end = System.currentTimeMillis() + 20000; runs() == before && System.currentTimeMillis() < end;)
			Thread.sleep(200);
		assertEquals(before + 1, runs());
	}
}
