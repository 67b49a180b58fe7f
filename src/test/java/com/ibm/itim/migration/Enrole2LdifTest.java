/*
 * Creates the tables the migration command reads and fills them with one company, business unit
 * and department and two employees. It runs the command once for the whole class, then checks the
 * LDIF files written into the migration folder of the data directory. The entry and dn helpers
 * pull single entries and their names out of those files as text. One test loads every file into
 * the test directory, and clean deletes the generated .ldif and .log files after the class.
 */
package com.ibm.itim.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldif.LDIFReader;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.test.TestDirectory;

/**
 * The migration command over an earlier release's tables, made with a few rows in the database of
 * enRoleMigration.properties and dropped afterwards: one company, business unit and department, an employee
 * of that department and one of a department that does not exist. Needs MariaDB running.
 */
public class Enrole2LdifTest {

	/**
	 * Set by migrate and read by every test and by clean.
	 */
	static File out;
	/**
	 * Dropping all of these before creating clears leftovers of an earlier run, and dropping them
	 * again in finally leaves none behind even when the command fails.
	 */
	static final String[] TABLES = {"DSECTDBDB", "COMPANYDB", "BUDB", "DEPTHEADERDB", "EMPLOYEEDB", "BPCOMPANYDB", "BPEMPLOYEEDB", "ENTITYDB", "SYSTEMDB"};

	@BeforeClass
	public static void migrate() throws Exception {
		PropertiesManager pm = PropertiesManager.gInstance();
		Properties settings = pm.getProperties("enrole.migration");
		out = new File(pm.findDataDir(), "migration");
		Connection c = DriverManager.getConnection(settings.getProperty("enrole_serverUrl"),
				settings.getProperty("enrole_serverId"), settings.getProperty("enrole_serverPw"));
		try {
			Statement s = c.createStatement();
			for (int i = 0; i < TABLES.length; i++)
				s.executeUpdate("DROP TABLE IF EXISTS " + TABLES[i]);
			s.executeUpdate("CREATE TABLE DSECTDBDB (NAME_TABLE varchar(20), COLUMN_START smallint, STATUS char(1))");
			s.executeUpdate("CREATE TABLE COMPANYDB (COMPANY_CODE varchar(8), COMPANY_CODE_NAME varchar(20), STATUS char(1))");
			s.executeUpdate("CREATE TABLE BUDB (COMPANY_CODE varchar(8), COMPANY_CODE_NAME varchar(20), BU_CODE varchar(8), BU_CODE_NAME varchar(20), STATUS char(1))");
			s.executeUpdate("CREATE TABLE DEPTHEADERDB (COMPANY_CODE varchar(8), COMPANY_CODE_NAME varchar(20), BU_CODE varchar(8), BU_CODE_NAME varchar(20), "
					+ "DEPT_CODE varchar(8), DEPT_CODE_NAME varchar(20), STATUS char(1))");
			s.executeUpdate("CREATE TABLE EMPLOYEEDB (EMPLOYEE_NUMBER varchar(8), NAME varchar(20), COMPANY varchar(8), BUSINESS_UNIT varchar(8), "
					+ "DEPARTMENT varchar(8), LOGIN_PRIMARY varchar(8), STATUS char(1))");
			// These three tables get only a STATUS column and no rows.
			s.executeUpdate("CREATE TABLE BPCOMPANYDB (STATUS char(1))");
			s.executeUpdate("CREATE TABLE BPEMPLOYEEDB (STATUS char(1))");
			s.executeUpdate("CREATE TABLE ENTITYDB (STATUS char(1))");
			s.executeUpdate("CREATE TABLE SYSTEMDB (RECORD_TYPE varchar(12), SERVER_NAME varchar(8), STATUS char(1))");
			s.executeUpdate("INSERT INTO COMPANYDB VALUES ('C1', 'Acme', 'A')");
			s.executeUpdate("INSERT INTO BUDB VALUES ('C1', 'Acme', 'B1', 'Sales', 'A')");
			s.executeUpdate("INSERT INTO DEPTHEADERDB VALUES ('C1', 'Acme', 'B1', 'Sales', 'D1', 'Field', 'A')");
			s.executeUpdate("INSERT INTO EMPLOYEEDB VALUES ('0001', 'Jane Doe', 'C1', 'B1', 'D1', 'jdoe', 'A')");
			// Department D9 has no row in DEPTHEADERDB, so this employee is the unmatched case.
			s.executeUpdate("INSERT INTO EMPLOYEEDB VALUES ('0002', 'John Roe', 'C1', 'B1', 'D9', 'jroe', 'A')");
			Enrole2Ldif.main(new String[0]);
		} finally {
			for (int i = 0; i < TABLES.length; i++)
				c.createStatement().executeUpdate("DROP TABLE IF EXISTS " + TABLES[i]);
			c.close();
		}
	}

	@AfterClass
	public static void clean() {
		File[] files = out.listFiles();
		for (int i = 0; i < files.length; i++)
			if (files[i].getName().endsWith(".ldif") || files[i].getName().endsWith(".log"))
				files[i].delete();
	}

	/** The entry of an LDIF file that holds the given line, its dn line first. */
	static String entry(String file, String line) throws Exception {
		// Entries are split at each run of two or more newlines; padding both sides with newlines
		// lets only a whole line match, so "o: Acme" would not match "o: Acme Corp".
		String[] entries = new String(Files.readAllBytes(new File(out, file).toPath()), "UTF-8").split("\n\n+");
		for (int i = 0; i < entries.length; i++)
			if (("\n" + entries[i] + "\n").indexOf("\n" + line + "\n") >= 0)
				return entries[i].trim();
		return null;
	}

	static String dn(String entry) {
		// Skips the four characters of "dn: " up to the first newline: "dn: erglobalid=5,
		// dc=com\nobjectclass: top" gives "erglobalid=5, dc=com".
		return entry.substring(4, entry.indexOf('\n'));
	}

	/** The company becomes an organization, and the employee a person under its people bucket, child of the department. */
	@Test
	public void companyAndEmployee() throws Exception {
		String company = entry("company.ldif", "o: Acme");
		// The global id is generated, so the pattern allows any digits; everything else must match
		// exactly.
		assertTrue(company, company.matches("dn: erglobalid=\\d+, dc=com\nobjectclass: top\nobjectclass: organization\nobjectclass: erOrganizationItem\n"
				+ "objectclass: erManagedItem\no: Acme\nerParent: dc=com"));
		// This DN is the expected erParent of the employee entry below.
		String dept = dn(entry("depth.ldif", "ou: Field"));
		assertTrue(dept, dept.matches("erglobalid=\\d+, ou=orgChart, " + dn(company)));
		String person = entry("employee.ldif", "cn: Jane Doe");
		assertTrue(person, person.matches("dn: erglobalid=\\d+, ou=0, ou=people, " + dn(company) + "\n"
				+ "objectclass: top\nobjectclass: person\nobjectclass: organizationalPerson\nobjectclass: inetOrgPerson\nobjectclass: erPersonItem\n"
				+ "objectclass: erManagedItem\n"
				+ "cn: Jane Doe\nsn: Jane Doe\nemployeeNumber: 0001\nuid: jdoe\nerParent: " + dept));
	}

	/** The LDIF files load into the directory under its suffix, in the order the entries depend on each other. */
	@Test
	public void ldifLoads() throws Exception {
		InMemoryDirectoryServer ds = TestDirectory.start();
		// Each entry's parent must already exist, so the company comes before units and
		// departments, and unmatchOrg.ldif, which makes the extra people bucket, comes before
		// unmatchEmp.ldif.
		String[] files = { "company.ldif", "budb.ldif", "depth.ldif", "employee.ldif", "unmatchOrg.ldif", "unmatchEmp.ldif" };
		try {
			for (int i = 0; i < files.length; i++) {
				LDIFReader reader = new LDIFReader(new File(out, files[i]));
				for (Entry e = reader.readEntry(); e != null; e = reader.readEntry())
					ds.add(e);
				reader.close();
			}
			assertTrue(ds.getEntry(dn(entry("employee.ldif", "cn: Jane Doe"))) != null);
		} finally {
			// The reset in finally removes the loaded entries even when an add fails.
			TestDirectory.reset();
		}
	}

	/** An employee of an unknown department goes to unmatchEmp.ldif, in the extra bucket that unmatchOrg.ldif makes. */
	@Test
	public void unmatchedEmployee() throws Exception {
		assertEquals(null, entry("employee.ldif", "cn: John Roe"));
		String company = dn(entry("company.ldif", "o: Acme"));
		String person = entry("unmatchEmp.ldif", "cn: John Roe");
		assertTrue(person, dn(person).matches("erglobalid=\\d+, ou=1, ou=people, " + company));
		assertTrue(entry("unmatchOrg.ldif", "dn: ou=1, ou=people, " + company) != null);
	}
}
