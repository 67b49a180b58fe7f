/*
 * Calls PersonExtensions.enforcePolicyForPerson directly, outside any workflow execution context,
 * for a new person whose one account on the ITIM service is left with no policy that allows it.
 * The account's entry must then hold eraccountcompliance "2". The test deletes the shipped policy
 * and does not put it back, so the directory is reset once after the class.
 */
package com.ibm.itim.workflowextensions;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.apps.provisioning.AccountRequestTest;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.workflow.engine.WorkflowEngineTest;

/** The person operations of the workflow extensions. Starts the test directory; needs MariaDB running. */
public class PersonExtensionsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		WorkflowEngineTest.setUp();
	}

	@AfterClass
	public static void reset() throws Exception {
		// Undoes the added person, the added account and the deleted shipped policy for the
		// classes that run afterwards.
		TestDirectory.reset();
	}

	/** Without an execution context the account actions still run: the disallowed account is marked as such. */
	@Test
	public void policyIsEnforcedWithoutExecutionContext() throws Exception {
		String owner = "erglobalid=unallowed," + WorkflowEngineTest.PEOPLE;
		TestDirectory.start().add("dn: " + owner, "objectClass: top", "objectClass: inetOrgPerson", "objectClass: erPersonItem", "objectClass: erManagedItem",
				"erglobalid: unallowed", "cn: Una Allowed", "sn: Allowed");
		TestDirectory.start().add("dn: eruid=unallowed," + WorkflowEngineTest.USERS, "objectClass: top", "objectClass: erAccountItem",
				"objectClass: erSystemUser", "eruid: unallowed", "owner: " + owner, "erservice: " + AccountRequestTest.ITIM_SERVICE);
		// With the shipped policy gone, no policy allows the new account, so enforcement has
		// something to mark.
		TestDirectory.start().delete(AccountRequestTest.SHIPPED_POLICY);
		Person person = (Person) new PersonSearch().lookup(new DistinguishedName(owner)).getDirectoryObject();
		// A plain new PersonExtensions is used, so no execution context is set when the account
		// actions run.
		new PersonExtensions().enforcePolicyForPerson(person);
		// The value is read back from the directory entry, which shows that the result was written
		// and not only computed.
		assertEquals("2", TestDirectory.start().getEntry("eruid=unallowed," + WorkflowEngineTest.USERS).getAttributeValue("eraccountcompliance"));
	}
}
