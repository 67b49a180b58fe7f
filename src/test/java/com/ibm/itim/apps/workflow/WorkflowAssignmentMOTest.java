package com.ibm.itim.apps.workflow;

import static org.junit.Assert.assertEquals;

import javax.security.auth.Subject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.PlatformLoginTest;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.workflow.engine.WorkflowEngineTest;
import com.ibm.itim.workflow.model.ActivityResult;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;

/**
 * A participant who is not the administrator answers the approvals given to him through the
 * application API, as the web client's approval screen does. Starts the test directory; needs PostgreSQL running.
 */
public class WorkflowAssignmentMOTest {

	static final String APPROVER = "eruid=approver," + WorkflowEngineTest.USERS;

	static PlatformContext platform;
	static Subject subject;

	@BeforeClass
	public static void login() throws Exception {
		WorkflowEngineTest.setUp();
		String person = "erglobalid=approver," + WorkflowEngineTest.PEOPLE;
		TestDirectory.start().add("dn: " + person, "objectClass: top", "objectClass: inetOrgPerson",
				"objectClass: erPersonItem", "objectClass: erManagedItem", "erglobalid: approver", "cn: Ann Approver", "sn: Approver",
				"erparent: erglobalid=00000000000000000000," + WorkflowEngineTest.TENANT);
		// the password "secret", encrypted as the administrator's in ldap/entries.ldif
		TestDirectory.start().add("dn: " + APPROVER, "objectClass: top", "objectClass: erAccountItem",
				"objectClass: erSystemUser", "eruid: approver", "owner: " + person, "eraccountstatus: 0",
				"erpassword: K7gNU3sdo+OL0wNhqoVWhr3g6s1xYv72ol/pe/Unols=");
		platform = PlatformLoginTest.connectPlatform();
		subject = PlatformLoginTest.login(platform, "approver", "secret");
	}

	@AfterClass
	public static void close() throws Exception {
		platform.close();
		TestDirectory.reset();
	}

	/** Starts the approval process of the participant and returns its id. */
	public static long start(String id) throws Exception {
		String def = WorkflowEngineTest.define(id, WorkflowEngineTest.APPROVAL_FLOW.replace("patapprover", "approver"));
		WorkflowRequester requester = new WorkflowRequester("U", new DistinguishedName(WorkflowEngineTest.REQUESTER));
		long process = WorkflowEngineTest.manager.createProcess(requester,
				new ProcessData(new DistinguishedName(WorkflowEngineTest.TENANT), def));
		WorkflowEngineTest.awaitProcess(process, "R");
		workItem(process);
		return process;
	}

	/** The id of the process's work item, once it stands in the participant's work list. */
	static long workItem(long process) throws Exception {
		long item = -1;
		for (long end = System.currentTimeMillis() + 20000; item < 0 && System.currentTimeMillis() < end; Thread.sleep(200))
			for (Object o : WorkflowEngineTest.manager.getWorkList(APPROVER))
				if (((WorkItemInfo) o).getProcessID() == process)
					item = ((WorkItemInfo) o).getId();
		return item;
	}

	/** Starts the approval process and has the participant complete its unlocked work item with the answer. */
	static String[] answer(String id, String summary) throws Exception {
		long process = start(id);
		WorkflowAssignmentMO assignment = new WorkflowAssignmentMO(platform, subject, workItem(process));
		assignment.lock();
		assignment.complete(new ActivityResult(summary));
		return WorkflowEngineTest.awaitProcess(process, "CA");
	}

	@Test
	public void participantApprovesOneRequestAndRejectsAnother() throws Exception {
		assertEquals("approval AA", answer("approverYes", ActivityResult.APPROVED)[2]);
		assertEquals("approval AR", answer("approverNo", ActivityResult.REJECTED)[2]);
	}
}
