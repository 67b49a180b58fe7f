package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import java.util.Collections;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.swing.JTextPane;

import org.junit.Before;
import org.junit.Test;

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
import com.ibm.itim.util.I18NMessage;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * The delta synchronizer as DeltaSynchronizeCMD runs it: the administrator logs in, one pass reads
 * the directory's change log past the number kept in CHANGELOG and writes the changed entries into
 * the report tables named by ENTITY_COLUMN. Starts the test directory; needs PostgreSQL running.
 */
public class DeltaSynchronizeTest {

	static final String ROOT_ORG = "erglobalid=00000000000000000000,ou=enrole,dc=com";
	static final String PERSON = "erglobalid=00000000000000000007,ou=0,ou=people," + ROOT_ORG;
	static final String CHANGES = "ou=changes,dc=com";
	static final I18NMessage LABELS = new I18NMessage(Locale.US, "reportingLabels");

	@Before
	public void setUp() throws Exception {
		TestDirectory.reset();
		TestDirectory.start().add("dn: " + CHANGES, "objectClass: organizationalUnit", "ou: changes");
		mapPeople();
	}

	/**
	 * Maps the Person profile for reporting as the schema mapping leaves it: ENTITY_COLUMN names the
	 * table PERSON and its column SN (the attribute sn), with the access tables user_, user_self_ and
	 * user_super_PERSON; PERSON holds the administrator; no change synchronized yet.
	 */
	public static void mapPeople() throws Exception {
		Connection c = DatabaseUtility.createJdbcConnection();
		try {
			Statement s = c.createStatement();
			s.executeUpdate("DELETE FROM ENTITY_COLUMN");
			s.executeUpdate("DELETE FROM CHANGELOG");
			s.executeUpdate("DROP TABLE IF EXISTS PERSON");
			s.executeUpdate("CREATE TABLE PERSON (DN VARCHAR(2000), CONTAINERDN VARCHAR(2000), SUPERVISOR VARCHAR(2000), SN VARCHAR(255))");
			String access = "(USERDN VARCHAR(255) NOT NULL, ENTITYDN VARCHAR(255) NOT NULL, FILTER VARCHAR(255) NOT NULL, SQLFILTER VARCHAR(2192), DN SMALLINT, SN SMALLINT)";
			for (String table : new String[] {"user_PERSON", "user_self_PERSON"}) {
				s.executeUpdate("DROP TABLE IF EXISTS " + table);
				s.executeUpdate("CREATE TABLE " + table + access);
			}
			s.executeUpdate("DROP TABLE IF EXISTS user_super_PERSON");
			s.executeUpdate("CREATE TABLE user_super_PERSON" + access.replace("ENTITYDN VARCHAR(255) NOT NULL,", "ENTITYDN VARCHAR(255) NOT NULL, ISSUPERVISOR VARCHAR(1) NOT NULL,"));
			s.executeUpdate("INSERT INTO ENTITY_COLUMN VALUES ('Person', 'DN', 'DN', 'N', 'N', 'available', 'PERSON')");
			s.executeUpdate("INSERT INTO ENTITY_COLUMN VALUES ('Person', 'SN', 'sn', 'N', 'N', 'available', 'PERSON')");
			s.executeUpdate("INSERT INTO PERSON VALUES ('" + PERSON + "', 'erglobalid=00000000000000000000,ou=enrole,dc=com', '', 'Administrator')");
			s.close();
		} finally {
			c.close();
		}
	}

	/** Changes an entry as the directory does: the entry itself and a change-log entry under ou=changes. */
	static void change(int number, String dn, String ldif) throws Exception {
		InMemoryDirectoryServer dir = TestDirectory.start();
		dir.modify(("dn: " + dn + "\nchangetype: modify\n" + ldif).split("\n"));
		dir.add("dn: changenumber=" + number + "," + CHANGES, "objectClass: changeLogEntry",
				"changeNumber: " + number, "targetDN: " + dn, "changeType: modify", "changes: " + ldif);
	}

	static String query(String sql) throws Exception {
		Connection c = DatabaseUtility.createJdbcConnection();
		try {
			ResultSet rs = c.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}

	/** Runs DeltaSynchronize until its first pass has ended, then stops it; returns what it showed. */
	static String runOnePass() throws Exception {
		assertTrue(DeltaSynchronize.authenticateUser("itim manager", "secret"));
		JTextPane pane = new JTextPane();
		DeltaSynchronize sync = new DeltaSynchronize(pane, Locale.US);
		sync.start("itim manager", "secret", CHANGES, 3600);
		long end = System.currentTimeMillis() + 30000;
		String shown;
		while (!(shown = pane.getText()).contains(LABELS.getMessage("nextSynchronization")) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		sync.exit();
		return shown;
	}

	@Test
	public void changedEntryIsCopiedToItsTable() throws Exception {
		change(1, PERSON, "replace: sn\nsn: O'Hara\n-\n");
		String shown = runOnePass();
		assertTrue(shown, shown.contains(LABELS.getMessage("syncComplete")));
		assertEquals("O'Hara", query("SELECT SN FROM PERSON"));
		assertEquals("1", query("SELECT CHANGE_NUMBER FROM CHANGELOG"));
	}

	@Test
	public void directoryKeepsTheChangeLogThatThePassSearches() throws Exception {
		TestDirectory.start().modify("dn: " + PERSON, "changetype: modify", "replace: sn", "sn: Keyes");
		// the pass's search: its directory connection, the change log named in the README's line, its filter and fields
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		controls.setReturningAttributes(DirectoryUtility.changeLogFields);
		NamingEnumeration found = DirectoryUtility.getDirectoryContext().search("cn=changelog", "changeNumber>=1", controls);
		String changes = null;
		while (found.hasMore()) {
			Attributes a = ((SearchResult) found.next()).getAttributes();
			if (PERSON.equals(a.get("targetDN").get()))
				changes = String.valueOf(a.get("changes").get());
		}
		assertTrue(changes, changes != null && changes.contains("sn: Keyes"));
	}

	@Test
	public void changedOrganizationRebuildsTheEntitlementTable() throws Exception {
		String service = "erglobalid=00000000000000000011,ou=services," + ROOT_ORG;
		ProvisioningPolicy policy = new ProvisioningPolicy("Mail for all", "Mail for all", "", "", true,
				ScopedPolicy.SUBTREE_SCOPE, 1, Collections.singletonList(new Membership(2, null)),
				Collections.singletonList(new Entitlement(0, new ServiceTarget(1, service), new ProvisioningParameters(), null)));
		String dn = new ProvisioningPolicyFactory().create(
				new OrganizationalContainerSearch().lookup(new DistinguishedName(ROOT_ORG)), policy).getDistinguishedName().toString();
		change(1, ROOT_ORG, "replace: description\ndescription: Head office\n-\n");
		String shown = runOnePass();
		assertTrue(shown, shown.contains(LABELS.getMessage("syncComplete")));
		assertEquals(service, query("SELECT SERVICETARGETNAME FROM ENTITLEMENT WHERE DN = '" + dn + "'"));
	}

	@Test
	public void gapInChangeLogStopsThePassAndKeepsTheChangeNumber() throws Exception {
		// change number 1 is missing: nothing is written, the next pass starts over from 1
		change(2, PERSON, "replace: sn\nsn: Later\n-\n");
		String shown = runOnePass();
		assertTrue(shown, shown.contains(LABELS.getMessage("errorCheckLog")));
		assertEquals("Administrator", query("SELECT SN FROM PERSON"));
		assertEquals(null, query("SELECT CHANGE_NUMBER FROM CHANGELOG"));
	}
}
