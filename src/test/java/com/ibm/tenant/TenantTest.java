package com.ibm.tenant;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.test.TestDirectory;

/**
 * A new tenant stored through Tenant and its entity bean, read back. Starts the test directory.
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
		assertEquals("0", TestDirectory.start().getEntry("ou=acme,dc=com").getAttributeValue("erTenantStatus"));
	}
}
