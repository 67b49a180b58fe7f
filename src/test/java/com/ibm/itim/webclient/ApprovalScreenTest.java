package com.ibm.itim.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.apps.workflow.WorkflowAssignmentMOTest;
import com.ibm.itim.test.TestWebApp;
import com.ibm.itim.workflow.engine.WorkflowEngineTest;

/**
 * A participant who is not the administrator answers his approvals through the web client's screens: the To Do list,
 * the approval form and its buttons. The web application and the directory run in the test; PostgreSQL is expected running.
 */
public class ApprovalScreenTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.base = TestWebApp.start();
		WorkflowAssignmentMOTest.login();
	}

	@AfterClass
	public static void close() throws Exception {
		WorkflowAssignmentMOTest.close();
	}

	static String answer(String id, int button) throws Exception {
		long process = WorkflowAssignmentMOTest.start(id + System.currentTimeMillis());
		WebClientTest.Browser b = new WebClientTest.Browser();
		b.logon("approver", "secret");
		System.out.println("LOGON " + b.status + " " + b.location);
		String todo = b.get("request?UIContext=myEnrole&Tab=ToDo");
		Matcher item = Pattern.compile("ProcessID=" + process + "&[^>]*>[^<]*</a></td><td></td><td><a href=\"javascript:getRequestItem\\(document.forms\\['body'\\],'([^']*)'\\);\">").matcher(todo);
		assertTrue(todo, item.find());
		String form = WebClientTest.submitBodyForm(b, todo.replace("<form action=\"\"", "<form action=\"" + item.group(1).replace("&amp;", "&") + "\""), new String[0]);
		System.out.println("FORM " + b.status + "\n" + form);
		Matcher answer = Pattern.compile("<button formmethod=\"post\" formaction=\"([^\"]*)\" type=\"submit\">").matcher(form);
		for (int i = 0; i <= button; i++)
			assertTrue(form, answer.find());
		String list = WebClientTest.submitBodyForm(b, form.replaceFirst("<form action=\"\"", "<form action=\"" + answer.group(1).replace("&amp;", "&") + "\""), new String[] {"explanation", "seen"});
		System.out.println("LIST " + b.status + "\n" + list);
		return WorkflowEngineTest.awaitProcess(process, "CA")[2];
	}

	@Test
	public void participantApprovesOneRequestAndRejectsAnother() throws Exception {
		assertEquals("approval AA", answer("screenYes", 0));
		assertEquals("approval AR", answer("screenNo", 1));
	}
}
