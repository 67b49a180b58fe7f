/*
 * Tests of the delta synchronizer against the in-memory test directory and the MariaDB report
 * tables. Before each test, setUp resets the directory, adds the ou=changes container and runs a
 * full synchronization. It then empties CHANGELOG, so the delta pass starts with no change number
 * kept. Each test writes entries and their change-log records with change or
 * TestDirectory.start().add, runs one pass through runOnePass, and reads the tables back with
 * query. The helpers share the running directory and the database, so a test sees only what setUp
 * and its own steps left there.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Locale;

import java.util.Collections;

import javax.swing.JTextPane;

import org.junit.Before;
import org.junit.Test;

import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.synchronization.AdhocSynchronizationUnit;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.PlatformLoginTest;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyFactory;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * The delta synchronizer as DeltaSynchronizeCMD runs it after a full synchronization: the administrator logs in,
 * one pass reads the directory's change log past the number kept in CHANGELOG and writes the changed entries into
 * the report tables named by ENTITY_COLUMN. Starts the test directory; needs MariaDB running.
 */
public class DeltaSynchronizeTest {

	/**
	 * Root organization under which the people, services and policies of these tests hang.
	 */
	static final String ROOT_ORG = "erglobalid=00000000000000000000,ou=enrole,dc=com";
	/**
	 * A person of the loaded data whose sn the full synchronization puts into Person_sn as
	 * Administrator.
	 */
	static final String PERSON = "erglobalid=00000000000000000007,ou=0,ou=people," + ROOT_ORG;
	/**
	 * Change-log container: setUp creates it, change writes under it, and the pass is started on
	 * it.
	 */
	static final String CHANGES = "ou=changes,dc=com";
	/**
	 * US-English reporting labels, used to find the pass's messages in the text it shows.
	 */
	static final I18NMessage LABELS = new I18NMessage(Locale.US, "reportingLabels");

	@Before
	public void setUp() throws Exception {
		// Reset first so that each test starts from the loaded directory data, whatever earlier
		// tests added.
		TestDirectory.reset();
		// The change-log entries written by the tests need this container as their parent.
		TestDirectory.start().add("dn: " + CHANGES, "objectClass: organizationalUnit", "ou: changes");
		// The full pass creates the Person and Person_sn tables that the delta pass writes into,
		// so it must end with Success.
		assertEquals("Success", synchronizePeople());
		Connection c = DatabaseUtility.createJdbcConnection();
		try {
			// no change synchronized yet
			c.createStatement().executeUpdate("DELETE FROM CHANGELOG");
		} finally {
			c.close();
		}
	}

	/**
	 * Maps the Person attribute sn alone for reporting as the schema designer's Submit does and runs a full
	 * synchronization as the Sync data screen's Run does (tables Person and Person_sn); returns the
	 * status that the synchronization history shows once it has ended.
	 */
	public static String synchronizePeople() throws Exception {
		// Each call connects and logs in afresh, and the finally block closes the platform even
		// when a step fails.
		PlatformContext platform = PlatformLoginTest.connectPlatform();
		try {
			AuthenticationObject token = AuthenticationObjectExtractor.getAuthenticationObject(
					PlatformLoginTest.login(platform, "itim manager", "secret"));
			AdhocSchemaManager schema = ((AdhocSchemaManagerHome) EJBFactory.getHome(
					"wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class)).create(Locale.US);
			schema.mapColumn(token, "Person", new ColumnWrapper("Person", "sn", "Person", "sn", true));
			// The mapping is saved before scheduling, so the full pass builds Person_sn as well as
			// Person.
			schema.saveColumns(token);
			// Taken before scheduling, so the history row of this run has a STARTED_TIME at or
			// after this instant.
			long started = System.currentTimeMillis();
			((AdhocSynchronizationScheduleManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSynchronizationScheduleManagerHome",
					AdhocSynchronizationScheduleManagerHome.class)).create().scheduleImmediateSynchronization(token, new AdhocSynchronizationUnit());
			String status = null;
			// Polls every 200 ms while no row is found or the row still says Started, for at most
			// 60 s. On time-out it returns the last value read, which may be null or Started.
			for (long end = System.currentTimeMillis() + 60000; (status == null || status.equals("Started")) && System.currentTimeMillis() < end; Thread.sleep(200))
				status = query("SELECT STATUS FROM SYNCHRONIZATION_HISTORY WHERE STARTED_TIME >= ?", started);
			return status;
		} finally {
			platform.close();
		}
	}

	/** Changes an entry as the directory does: the entry itself and a change-log entry under ou=changes. */
	static void change(int number, String dn, String ldif) throws Exception {
		InMemoryDirectoryServer dir = TestDirectory.start();
		// Splitting on newlines turns the text into LDIF modify lines, so callers write ldif with
		// newline-separated lines ending in a lone "-".
		dir.modify(("dn: " + dn + "\nchangetype: modify\n" + ldif).split("\n"));
		// The change-log record carries the same number, target DN and LDIF text as the change
		// just made.
		dir.add("dn: changenumber=" + number + "," + CHANGES, "objectClass: changeLogEntry",
				"changeNumber: " + number, "targetDN: " + dn, "changeType: modify", "changes: " + ldif);
	}

	/**
	 * Returns the first column of the first row as text, or null when no row matches.
	 */
	static String query(String sql, Object... values) throws Exception {
		Connection c = DatabaseUtility.createJdbcConnection();
		// Each query opens its own connection and closes it in finally, so no connection is held
		// between calls.
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}

	/** Runs DeltaSynchronize until its first pass has ended, then stops it; returns what it showed. */
	static String runOnePass() throws Exception {
		// The logon has to succeed before a pass runs.
		assertTrue(DeltaSynchronize.authenticateUser("itim manager", "secret"));
		return runOnePassAsLoggedOn();
	}

	/** The same, under whichever user logged on last. */
	static String runOnePassAsLoggedOn() throws Exception {
		JTextPane pane = new JTextPane();
		DeltaSynchronize sync = new DeltaSynchronize(pane, Locale.US);
		sync.start("itim manager", "secret", CHANGES, 3600);
		long end = System.currentTimeMillis() + 30000;
		String shown;
		// The pass shows the next-synchronization message once it has ended. The loop waits for
		// that message or 30 s, and on time-out the caller's assertion fails with the pane text as
		// its message.
		while (!(shown = pane.getText()).contains(LABELS.getMessage("nextSynchronization")) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		// Stops the synchronizer after the first pass, so no later pass runs into the next test.
		sync.exit();
		return shown;
	}

	@Test
	public void fullSynchronizationKeepsTheDirectorysChangeNumber() throws Exception {
		// the shipped settings: the full pass keeps the last change of the directory's change log (cn=changelog), where
		// the delta synchronizer then goes on
		long before = Long.parseLong(TestDirectory.start().getRootDSE().getAttributeValue("lastChangeNumber"));
		assertEquals("Success", synchronizePeople());
		// setUp emptied CHANGELOG, so any row here was written by the full pass just run.
		String kept = query("SELECT CHANGE_NUMBER FROM CHANGELOG");
		assertTrue(kept, kept != null && Long.parseLong(kept) >= before && before > 0);
	}

	@Test
	public void addedPersonIsCopiedToItsTables() throws Exception {
		String dn = "erglobalid=42,ou=0,ou=people," + ROOT_ORG;
		// The entry is added directly, and the matching change-log record is written by hand in
		// the next statement.
		TestDirectory.start().add("dn: " + dn, "objectClass: top", "objectClass: erPersonItem", "objectClass: erManagedItem",
				"erglobalid: 42", "erparent: " + ROOT_ORG, "cn: Jane Doe", "sn: O'Hara");
		// Number 1 is the first number the pass takes, because CHANGELOG starts empty.
		TestDirectory.start().add("dn: changenumber=1," + CHANGES, "objectClass: changeLogEntry", "changeNumber: 1", "targetDN: " + dn,
				"changeType: add", "changes: objectClass: erPersonItem\nerglobalid: 42\nerparent: " + ROOT_ORG + "\ncn: Jane Doe\nsn: O'Hara\n");
		String shown = runOnePass();
		assertTrue(shown, shown.contains(LABELS.getMessage("syncComplete")));
		// The container DN is taken from the entry's erparent.
		assertEquals(ROOT_ORG, query("SELECT CONTAINERDN FROM Person WHERE DN = ?", dn));
		// The apostrophe in the surname must come back unchanged from Person_sn.
		assertEquals("O'Hara", query("SELECT sn FROM Person_sn WHERE DN = ?", dn));
		// After the pass, CHANGELOG keeps the number of the last change it applied.
		assertEquals("1", query("SELECT CHANGE_NUMBER FROM CHANGELOG"));
	}

	@Test
	public void changedOrganizationRebuildsTheEntitlementTable() throws Exception {
		String service = "erglobalid=00000000000000000011,ou=services," + ROOT_ORG;
		// An enabled subtree policy on the root organization that entitles to the shipped service
		// with global id 11.
		ProvisioningPolicy policy = new ProvisioningPolicy("Mail for all", "Mail for all", "", "", true,
				ScopedPolicy.SUBTREE_SCOPE, 1, Collections.singletonList(new Membership(2, null)),
				Collections.singletonList(new Entitlement(0, new ServiceTarget(1, service), new ProvisioningParameters(), null)));
		String dn = new ProvisioningPolicyFactory().create(
				new OrganizationalContainerSearch().lookup(new DistinguishedName(ROOT_ORG)), policy).getDistinguishedName().toString();
		// The only logged change is to the organization itself, not to the policy.
		change(1, ROOT_ORG, "replace: description\ndescription: Head office\n-\n");
		String shown = runOnePass();
		assertTrue(shown, shown.contains(LABELS.getMessage("syncComplete")));
		// A row for the policy's DN naming its service shows that the ENTITLEMENT table was
		// rebuilt.
		assertEquals(service, query("SELECT SERVICETARGETNAME FROM ENTITLEMENT WHERE DN = ?", dn));
	}

	@Test
	public void refusedLogonLeavesThePassToTheAdministrator() throws Exception {
		TestDirectory.start().add("dn: eruid=clerk,ou=systemUser,ou=itim,ou=enrole,dc=com", "objectClass: top",
				"objectClass: erAccountItem", "objectClass: erSystemUser", "eruid: clerk", "owner: " + PERSON,
				"erpassword: K7rIL0yjg+FK4fKpouKWlk8m3f9xPm91vo/av/Xudys=", "eraccountstatus: 0");
		assertTrue(DeltaSynchronize.authenticateUser("itim manager", "secret"));
		// The clerk's logon with this password is refused, so the last successful logon stays the
		// administrator's.
		assertFalse(DeltaSynchronize.authenticateUser("clerk", "secret"));
		long started = System.currentTimeMillis();
		runOnePassAsLoggedOn();
		// The history row of the pass started after this instant names the administrator as
		// requestor.
		assertEquals("itim manager", query("SELECT REQUESTOR FROM SYNCHRONIZATION_HISTORY WHERE STARTED_TIME >= ?", started));
	}

	@Test
	public void implicitScanTakesOnlyProfilesWithNewImplicitAttributes() throws Exception {
		Connection c = DatabaseUtility.createJdbcConnection();
		try {
			// Each row supplies five values, and the two middle columns are set to fixed values.
			PreparedStatement ps = c.prepareStatement("INSERT INTO ENTITY_COLUMN VALUES (?, ?, ?, 'N', 'Y', ?, ?)");
			// ImplicitDone has all its columns available, while ImplicitNew has a cn column marked
			// new. Only ImplicitNew should be reported by the implicit-only scan.
			String[][] rows = { { "ImplicitDone", "DN", "DN", "available", "ImplicitDone" },
					{ "ImplicitDone", "cn", "cn", "available", "ImplicitDone_cn" },
					{ "ImplicitNew", "DN", "DN", "available", "ImplicitNew" },
					{ "ImplicitNew", "cn", "cn", "new", "ImplicitNew_cn" } };
			for (String[] row : rows) {
				for (int i = 0; i < row.length; i++)
					ps.setString(i + 1, row[i]);
				ps.executeUpdate();
			}
			SchemaAnalyzer analyzer = new SchemaAnalyzer();
			analyzer.setImplicitOnly(true);
			Profiles updates = analyzer.getProfileUpdates();
			assertTrue(updates.contains("ImplicitNew"));
			assertFalse(updates.contains("ImplicitDone"));
		} finally {
			// Runs in finally, so the inserted rows are removed even when an assertion fails.
			c.createStatement().executeUpdate("DELETE FROM ENTITY_COLUMN WHERE ENTITY_NAME LIKE 'Implicit%'");
			c.close();
		}
	}

	@Test
	public void gapInChangeLogStopsThePassAndKeepsTheChangeNumber() throws Exception {
		// change number 1 is missing: nothing is written, the next pass starts over from 1
		change(2, PERSON, "replace: sn\nsn: Later\n-\n");
		String shown = runOnePass();
		// The pass reports an error instead of completing.
		assertTrue(shown, shown.contains(LABELS.getMessage("errorCheckLog")));
		// The surname keeps the value from the full synchronization, so change 2 was not applied.
		assertEquals("Administrator", query("SELECT sn FROM Person_sn WHERE DN = ?", PERSON));
		// No change number is kept, so the next pass starts again from 1.
		assertEquals(null, query("SELECT CHANGE_NUMBER FROM CHANGELOG"));
	}
}
