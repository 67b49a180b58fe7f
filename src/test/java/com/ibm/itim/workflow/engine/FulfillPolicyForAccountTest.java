/*
 * Starts the system process for policy enforcement on a single account that has been found to
 * break policy and checks that the process completes. The account is added on the ITIM service for
 * an existing person. Its compliance is evaluated only while the shipped policy of that service
 * type is removed, and the policy is put back straight afterwards. The FulfillPolicyForAccount
 * passed to the engine holds that one enforceable account and an empty second list.
 * WorkflowEngineTest.setUp prepares the directory and the engine once for the class.
 */
package com.ibm.itim.workflow.engine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.policy.dynanalysis.AccountAuthority;
import com.ibm.itim.policy.dynanalysis.EnforceableAccount;
import com.ibm.itim.apps.provisioning.AccountRequestTest;
import com.ibm.itim.test.TestDirectory;
import com.unboundid.ldap.sdk.Entry;
import com.ibm.itim.workflow.model.type.FulfillPolicyForAccount;
import com.ibm.itim.workflow.model.type.WorkflowRequester;

/**
 * The shipped system process "EN" (started by reconciliation for accounts that break policy): each account of
 * its lists has its policy enforced. Starts the test directory; needs MariaDB running.
 */
public class FulfillPolicyForAccountTest {

	/**
	 * The added account names this service in erservice, so its compliance is judged against the
	 * policies of this service's type.
	 */
	static final String ITIM_SERVICE = "erglobalid=00000000000000000011,ou=services,erglobalid=00000000000000000000,"
			+ WorkflowEngineTest.TENANT;

	@BeforeClass
	public static void setUp() throws Exception {
		WorkflowEngineTest.setUp();
	}

	@Test
	public void disallowedAccountIsEnforced() throws Exception {
		// The owner is looked up through PersonSearch so that its DN and its Person object can
		// both be used below.
		PersonEntity owner = new PersonSearch().lookup(new DistinguishedName("erglobalid=robrequester," + WorkflowEngineTest.PEOPLE));
		String dn = "eruid=enforcedaccount," + WorkflowEngineTest.USERS;
		TestDirectory.start().add("dn: " + dn, "objectClass: top", "objectClass: erAccountItem", "objectClass: erSystemUser",
				"eruid: enforcedaccount", "owner: " + owner.getDistinguishedName(), "erservice: " + ITIM_SERVICE, "eraccountstatus: 0");
		AccountEntity account = new AccountSearch().lookup(new DistinguishedName(dn));
		EnforceableAccount enforceable = new EnforceableAccount();
		// The enforceable record takes the Account and Person domain objects, which
		// getDirectoryObject unwraps from the entities.
		enforceable.setAccount((Account) account.getDirectoryObject());
		enforceable.setAccountOwner((Person) owner.getDirectoryObject());
		// disallowed once the shipped policy of the ITIM service type is gone
		Entry shipped = TestDirectory.start().getEntry(AccountRequestTest.SHIPPED_POLICY);
		TestDirectory.start().delete(AccountRequestTest.SHIPPED_POLICY);
		// The finally block puts the policy back even if the evaluation throws, so the process
		// later runs with the shipped policy restored.
		try {
			enforceable.setCompliance(AccountAuthority.evaluateCompliance(account.getService(), owner, account));
		} finally {
			TestDirectory.start().add(shipped);
		}
		// Confirms the evaluation gave state 2 before the process starts, so the process is known
		// to act on an account that breaks policy.
		assertEquals(2, enforceable.getCompliance().getComplianceState());
		// The requester is "P" at the tenant DN, and the raw ArrayList copies hand the engine
		// lists it can change.
		long id = WorkflowEngineTest.manager.createSystemProcess(new WorkflowRequester("P", new DistinguishedName(WorkflowEngineTest.TENANT)),
				new FulfillPolicyForAccount(new DistinguishedName(WorkflowEngineTest.TENANT),
						new ArrayList(Collections.singletonList(enforceable)), new ArrayList()));
		// awaitProcess waits for process id to reach state "C" and returns its fields, and the one
		// at index 1 must be "SS".
		String[] process = WorkflowEngineTest.awaitProcess(id, "C");
		assertEquals("SS", process[1]);
	}
}
