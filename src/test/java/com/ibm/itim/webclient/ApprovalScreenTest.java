package com.ibm.itim.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.test.TestWebApp;
import com.ibm.itim.workflow.engine.WorkflowEngineTest;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;

/**
 * A participant who is not the administrator answers his approvals through the web client's screens: he logs on,
 * opens the item of his To Do list and presses a button of the approval form. Runs the web application and the test
 * directory; needs MariaDB running.
 */
public class ApprovalScreenTest {

	/**
	 * This account replaces the flow's participant in startApproval. The person it belongs to is
	 * added in start.
	 */
	static final String APPROVER = "eruid=approver," + WorkflowEngineTest.USERS;

	@BeforeClass
	public static void start() throws Exception {
		// This class sets WebClientTest.base from its own start of the web application instead of
		// calling WebClientTest.start.
		WebClientTest.base = TestWebApp.start();
		WorkflowEngineTest.setUp();
		String person = "erglobalid=approver," + WorkflowEngineTest.PEOPLE;
		// The person who owns the approver's account. The account's owner attribute names this DN.
		TestDirectory.start().add("dn: " + person, "objectClass: top", "objectClass: inetOrgPerson",
				"objectClass: erPersonItem", "objectClass: erManagedItem", "erglobalid: approver", "cn: Ann Approver", "sn: Approver",
				"erparent: erglobalid=00000000000000000000," + WorkflowEngineTest.TENANT);
		// the password "secret", encrypted as the administrator's in ldap/entries.ldif
		TestDirectory.start().add("dn: " + APPROVER, "objectClass: top", "objectClass: erAccountItem",
				"objectClass: erSystemUser", "eruid: approver", "owner: " + person, "eraccountstatus: 0",
				"erpassword: K7rIL0yjg+FK4fKpouKWlk8m3f9xPm91vo/av/Xudys=");
	}

	@AfterClass
	public static void close() throws Exception {
		// Puts the test directory back after the class, since start added entries to it.
		TestDirectory.reset();
	}

	/** Starts the approval process of the participant and returns its id, once its work item stands in his work list. */
	static long startApproval(String id) throws Exception {
		// The shared approval flow, with its participant replaced by this class's approver.
		String def = WorkflowEngineTest.define(id, WorkflowEngineTest.APPROVAL_FLOW.replace("patapprover", "approver"));
		WorkflowRequester requester = new WorkflowRequester("U", new DistinguishedName(WorkflowEngineTest.REQUESTER));
		long process = WorkflowEngineTest.manager.createProcess(requester,
				new ProcessData(new DistinguishedName(WorkflowEngineTest.TENANT), def));
		// Waits for the process to reach state R before polling the work list.
		WorkflowEngineTest.awaitProcess(process, "R");
		// Polls every 200 ms for up to 20 s. If the item never shows, the id is still returned,
		// and the screen assertions that follow fail instead.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200))
			for (Object o : WorkflowEngineTest.manager.getWorkList(APPROVER))
				if (((WorkItemInfo) o).getProcessID() == process)
					return process;
		return process;
	}

	/** Starts an approval process, answers it with the given button of its approval form, returns the process result. */
	static String answer(String id, int button) throws Exception {
		// The time suffix gives each call its own definition id, so repeated runs don't meet
		// earlier definitions.
		long process = startApproval(id + System.currentTimeMillis());
		WebClientTest.Browser b = new WebClientTest.Browser();
		b.logon("approver", "secret");
		// The approver's logon lands on his To Do tab.
		assertTrue(b.location, b.location.endsWith("request?UIContext=myEnrole&Tab=ToDo"));
		// the item's link posts the list's form to the approval form (getRequestItem of script_library.js)
		String todo = b.get("request?UIContext=myEnrole&Tab=ToDo");
		Matcher item = Pattern.compile("ProcessID=" + process
				+ "&[^>]*>[^<]*</a></td><td></td><td><a href=\"javascript:getRequestItem\\(document.forms\\['body'\\],'([^']*)'\\);\">").matcher(todo);
		assertTrue(todo, item.find());
		// The list's form has an empty action, which the link's script would fill. The item's
		// address goes in its place, with &amp; turned back into & as a browser reads it.
		String form = WebClientTest.submitBodyForm(b, todo.replace("<form action=\"\"", "<form action=\"" + item.group(1).replace("&amp;", "&") + "\""), new String[0]);
		// the buttons approve, reject and cancel submit the form to their addresses
		Matcher answer = Pattern.compile("<button formmethod=\"post\" formaction=\"([^\"]*)\" type=\"submit\">").matcher(form);
		// button counts from 0 in page order. find runs button + 1 times, so group(1) holds that
		// button's address.
		for (int i = 0; i <= button; i++)
			assertTrue(form, answer.find());
		// Posts the approval form to the chosen button's address, with the explanation field set
		// to "seen".
		String list = WebClientTest.submitBodyForm(b, form.replace("<form action=\"\"", "<form action=\"" + answer.group(1).replace("&amp;", "&") + "\""),
				new String[] {"explanation", "seen"});
		assertEquals(200, b.status);
		// Back on the list, the answered item no longer appears.
		assertTrue(list, list.indexOf("ProcessID=" + process + "&") < 0);
		// Waits for state CA and returns the third field of the result, such as "approval AA".
		return WorkflowEngineTest.awaitProcess(process, "CA")[2];
	}

	@Test
	public void participantApprovesOneRequestAndRejectsAnother() throws Exception {
		// Button 0 approves and gives "approval AA"; button 1 rejects and gives "approval AR".
		assertEquals("approval AA", answer("screenYes", 0));
		assertEquals("approval AR", answer("screenNo", 1));
	}

	@Test
	public void lockedItemShowsItsLockInTheToDoList() throws Exception {
		long process = startApproval("screenLock" + System.currentTimeMillis());
		WebClientTest.Browser b = new WebClientTest.Browser();
		b.logon("approver", "secret");
		String todo = b.get("request?UIContext=myEnrole&Tab=ToDo");
		// The row's checkbox value is what the Lock command posts to name the item.
		Matcher box = Pattern.compile("name=\"abortProcessCB\" type=\"checkbox\" value=\"([^\"]*)\"></td><td><a href=\"[^\"]*ProcessID=" + process + "&").matcher(todo);
		assertTrue(todo, box.find());
		// the list's Lock (submitRequestAction): the item's lock column then shows the text of its image (lock_16)
		todo = b.post("request_lock_unlock_delegate?Page=1", new String[] {"command", "lock", "multiSelectPageNo", "1",
				"abortProcessCB", box.group(1)});
		assertEquals(200, b.status);
		assertTrue(todo, todo.matches("(?s).*ProcessID=" + process + "&[^>]*>[^<]*</a></td><td><a href=\"javascript:alert\\([^\"]*\">Locked</a></td>.*"));
		// the approver's answer ends the process
		for (Object o : WorkflowEngineTest.manager.getWorkList(APPROVER))
			if (((WorkItemInfo) o).getProcessID() == process)
				WorkflowEngineTest.manager.completeManualActivity(new WorkflowRequester("U", new DistinguishedName(APPROVER)),
						(WorkItemInfo) o, new ProcessResult(ProcessResult.APPROVED));
		// Completing the locked item through the workflow manager still ends the process as
		// approved.
		assertEquals("approval AA", WorkflowEngineTest.awaitProcess(process, "CA")[2]);
	}
}
