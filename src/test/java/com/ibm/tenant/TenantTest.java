/*
 * Creates tenants through Tenant against the test directory and checks the directory entries they
 * leave behind. The directory is reset before and after the class, so each run starts from the
 * same state. Within a run, tenants made by one test remain for the next. store leaves the tenant
 * entry with erTenantStatus 0. submit also installs the template's entries and sets the status to
 * 1.
 */
package com.ibm.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.test.TestDirectory;

/**
 * New tenants through Tenant and its entity bean: stored and read back, and submitted, which installs the
 * tenant's entries from the template er-tenant.tmpl of the data directory. Starts the test directory.
 */
public class TenantTest {

	@BeforeClass
	public static void start() throws Exception {
		TestDirectory.reset();
	}

	@AfterClass
	public static void reset() throws Exception {
		TestDirectory.reset();
	}

	@Test
	public void storedTenantLoads() throws Exception {
		Tenant.create("acme", "Acme Inc", "3", "admin@acme.example", "s3cret", null).store();
		Tenant loaded = Tenant.load("acme");
		assertEquals("Acme Inc", loaded.getOrgName());
		assertEquals("admin@acme.example", loaded.getEMail());
		// A stored tenant lives under ou=<id>,dc=com and has not been installed, hence status 0.
		assertEquals("0", TestDirectory.start().getEntry("ou=acme,dc=com").getAttributeValue("erTenantStatus"));
	}

	@Test
	public void submittedTenantGetsItsOrganizationFromTheTemplate() throws Exception {
		Tenant.create("beta", "Beta Inc", "2", "admin@beta.example", "s3cret", null).submit();
		// Template entries are placed under the tenant's own suffix, and the organization entry
		// takes the tenant's organization name.
		assertEquals("Beta Inc", TestDirectory.start().getEntry("erglobalid=00000000000000000000,ou=beta,dc=com").getAttributeValue("o"));
		assertEquals("1", TestDirectory.start().getEntry("ou=beta,dc=com").getAttributeValue("erTenantStatus"));
		// A nested entry from the template must exist too, showing that the whole template was
		// installed, not just its top entry.
		assertNotNull(TestDirectory.start().getEntry("erglobalid=00000000000000000007,ou=1,ou=people,erglobalid=00000000000000000000,ou=beta,dc=com"));
	}

	@Test
	public void installableServicesAreTheShippedTypesWithoutTheCommonProfile() throws Exception {
		Set ids = new TreeSet();
		for (ServiceIterator it = ServiceIterator.getInstance(); it.hasNext();) {
			ids.add(it.next().getId());
		}
		// Exactly these two service types are returned, so the common profile is left out.
		assertEquals(new TreeSet(Arrays.asList(new String[] {"DSML2Profile", "LdapProfile"})), ids);
	}
}
