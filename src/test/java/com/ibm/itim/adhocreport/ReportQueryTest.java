/*
 * Tests ad hoc reports end to end against the report tables. Before the tests, the person Bob
 * Brown is added, people are fully synchronized, earlier reports titled People are deleted, and a
 * token is taken from the subject that the superclass's login set. Each report test builds
 * definition XML with template, saves it through the report bean, reads it back by id, and runs it
 * as CSV. One test also imports a Crystal template through CrystalConfig in a separate JVM and
 * resynchronizes.
 */
package com.ibm.itim.adhocreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.data.DBField;
import com.crystaldecisions.sdk.occa.report.data.Table;
import com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.DeltaSynchronizeTest;
import com.ibm.itim.adhocreport.util.crystal.CrystalConfig;
import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EJBFactory;

/**
 * A report definition as the report designer saves it, run by the report bean over the report
 * tables that a full synchronization made from the directory: its query becomes SQL on the tables of
 * Person and the rows come back as CSV. Starts the test directory; needs MariaDB running.
 */
public class ReportQueryTest extends AdministratorSession {

	/**
	 * Set once in synchronize and shared by every test's bean calls.
	 */
	static AuthenticationObject token;

	@BeforeClass
	public static void synchronize() throws Exception {
		// Bob Brown's sn of Brown gives the reports a second row besides the administrator.
		TestDirectory.start().add("dn: erglobalid=1,ou=0,ou=people,erglobalid=00000000000000000000,ou=enrole,dc=com",
				"objectClass: top", "objectClass: erPersonItem", "objectClass: erManagedItem", "erglobalid: 1",
				"erparent: erglobalid=00000000000000000000,ou=enrole,dc=com", "cn: Bob Brown", "sn: Brown");
		assertEquals("Success", DeltaSynchronizeTest.synchronizePeople());
		Connection c = DBConnectionManager.getConnection();
		try {
			// Column rows go first because their subquery finds the report ids only while the
			// REPORT rows still exist.
			c.createStatement().executeUpdate("DELETE FROM COLUMN_REPORT WHERE REPORT_ID IN (SELECT ID FROM REPORT WHERE TITLE = 'People')");
			c.createStatement().executeUpdate("DELETE FROM REPORT WHERE TITLE = 'People'");
		} finally {
			DBConnectionManager.safeClose(c);
		}
		// JUnit runs the superclass's login before this method, so subject is already set.
		token = AuthenticationObjectExtractor.getAuthenticationObject(subject);
	}

	static AdhocReportTemplate template(String time, String sort, String filter) throws Exception {
		// Uses "Last name" as the header for tests that don't set their own.
		return template(time, sort, filter, "Last name");
	}

	static AdhocReportTemplate template(String time, String sort, String filter, String header) throws Exception {
		// One fragment serves as both the creation and the last-update time, with a UTC zone and
		// the creator's name.
		time = "<Time>" + time + "</Time><TimeZone>UTC</TimeZone><Name>itim manager</Name>";
		// The report has one column, Person.sn, with the given sort. The filter sits in CDATA, so
		// quotes pass through as written, while the header is inserted raw, which is why callers
		// write & as &amp;.
		String xml = "<AdHocReport Version=\"1.0\"><Created>" + time + "</Created><LastUpdate>" + time + "</LastUpdate>"
				+ "<Style>default</Style><ReportHeader><Title>People</Title></ReportHeader><Page Lines=\"50\">"
				+ "<PageHeader><TimeStamp show=\"NO\" TimeZone=\"UTC\"/><User show=\"NO\"/><Logo show=\"NO\"/></PageHeader>"
				+ "<Body><Query><Columns><Column id=\"1\" Width=\"20\"><Header>" + header + "</Header><Source>Person.sn</Source>"
				+ "<Sort Type=\"" + sort + "\" Order=\"1\"/></Column></Columns><Tables><Table>Person</Table></Tables>"
				+ "<Filter><![CDATA[" + filter + "]]></Filter></Query></Body>"
				+ "<PageFooter><PageNumber show=\"NO\" Format=\"1\"/></PageFooter></Page></AdHocReport>";
		// Building the template reads the XML; an unreadable time makes it throw
		// AdhocReportException, as the last test expects.
		return new AdhocReportTemplate(100, "People", "adhoc", xml, "itim manager", "default", "", "", true);
	}

	static AdhocReportManager manager() throws Exception {
		// Looks up the home and creates a new bean on each call.
		return ((AdhocReportManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocReportManagerHome",
				AdhocReportManagerHome.class)).create();
	}

	/** Saves the definition as the report designer does and reads it back under the id it was given. */
	static AdhocReportTemplate save(AdhocReportTemplate template) throws Exception {
		// The column list for the US locale is what the bean uses to check the saved definition.
		AdhocSchemaManager schema = ((AdhocSchemaManagerHome) EJBFactory.getHome(
				"wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class)).create(Locale.US);
		manager().saveReportTemplate(token, template, schema.getColumns(token, true));
		Connection c = DBConnectionManager.getConnection();
		try {
			// Takes the highest id among reports with this title, which the test treats as the
			// save just made.
			PreparedStatement s = c.prepareStatement("SELECT MAX(ID) FROM REPORT WHERE TITLE = ?");
			s.setString(1, template.getTitle());
			ResultSet rs = s.executeQuery();
			// MAX always returns one row, so next() always has a row to position on.
			rs.next();
			return manager().getReportTemplate(token, rs.getInt(1));
		} finally {
			DBConnectionManager.safeClose(c);
		}
	}

	static String run(AdhocReportTemplate template) throws Exception {
		// The data starts after the first double line break plus one more character, so
		// "People\n\n\n\"Last name\"..." yields "\"Last name\"...".
		String csv = manager().generateCSVReport(token, template.getId(), template, Locale.US, new Vector(),
				new Vector(), new Vector(), new Double(0));
		// the title line, a blank line, then the data, which opens with a line break
		return csv.substring(csv.indexOf("\n\n") + 3);
	}

	@Test
	public void savedReportListsRowsOfItsTableSortedAndFiltered() throws Exception {
		// A fixed, readable time keeps the definition's parsing the same on every run.
		String now = "2026-01-01 00:00:00.0";
		// With no filter both people come back, Brown before Administrator in descending order.
		// The LIKE 'B%' filter then leaves only Brown.
		assertEquals("\"Last name\"\n\n\"Brown\"\n\"Administrator\"\n", run(save(template(now, "DESC", ""))));
		assertEquals("\"Last name\"\n\n\"Brown\"\n", run(save(template(now, "ASC", "Person.sn LIKE 'B%'"))));
	}

	/** A header with an ampersand is stored escaped and read back whole. */
	@Test
	public void savedReportKeepsHeaderWithAmpersand() throws Exception {
		// The escaped &amp; is stored and comes back in the CSV header as a single &.
		assertEquals("\"Last & first name\"\n\n\"Brown\"\n",
				run(save(template("2026-01-01 00:00:00.0", "ASC", "Person.sn LIKE 'B%'", "Last &amp; first name"))));
	}

	/**
	 * CrystalConfig, run as the README's line runs it, imports a report template whose Person column is not mapped
	 * yet; the next full synchronization stages it with the columns the schema designer mapped.
	 */
	@Test
	public void importedTemplateColumnIsSynchronized() throws Exception {
		// The directory layout is the one CrystalConfig reads its templates from under the home it
		// is given.
		File home = Files.createTempDirectory("itim").toFile(), dir = new File(home, "extensions/examples/reports/crystal");
		dir.mkdirs();
		// The template's Person table names a mail field that no column of the report tables maps
		// yet.
		Table table = new Table();
		table.setName("Person");
		table.setAlias("Person");
		DBField field = new DBField();
		field.setName("mail");
		table.getDataFields().add(field);
		ReportClientDocument template = new ReportClientDocument();
		template.getDatabaseController().getDatabase().getTables().add(table);
		Files.write(new File(dir, "mail.rpt").toPath(), template.toBytes());
		// The registry line lists mail.rpt as report 1.
		Files.write(new File(dir, "reports.txt").toPath(), "1=Mail,mail.rpt,customReports\n".getBytes());
		// Runs CrystalConfig in a new JVM with this test's class path, with stderr merged into
		// stdout.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), CrystalConfig.class.getName(), home.getPath()).redirectErrorStream(true).start();
		// Reading all output before waitFor stops the child from blocking on a full pipe, and the
		// output becomes the failure message.
		String shown = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(shown, 0, p.waitFor());
		// The synchronization must still succeed with the imported column staged.
		assertEquals("Success", DeltaSynchronizeTest.synchronizePeople());
	}

	@Test
	public void definitionWithUnreadableTimeIsRefused() throws Exception {
		try {
			// The constructor throws on the unreadable time, so fail is only reached if it accepts
			// the time.
			template("1 January 2026", "ASC", "");
			fail("a definition with an unreadable creation time was read");
		} catch (AdhocReportException e) {
			assertEquals("com.ibm.itim.adhocreport.ERROR_GETTING_TEMPLATE", e.getMessageId());
		}
	}
}
