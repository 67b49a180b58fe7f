/*
 * Runs workflow processes end to end and checks what the engine records. setUp resets the
 * directory, adds two people with their system users, and looks up the ProcessManager bean and the
 * data source through JNDI; manager and dataSource are static and shared, so every helper that
 * uses them needs setUp to have run first. Each test builds a definition from route, transition
 * and link strings and stores it with define, under an id no other test uses, since the directory
 * is reset only once per class. It then creates a process through manager and polls with
 * awaitWorkItem and awaitProcess, completing approvals with completeManualActivity.
 */
package com.ibm.itim.workflow.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.Context;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.InitialContextFactory;
import com.ibm.itim.workflow.definition.MissingProcessDefinition;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.model.type.ActivityInfoOC;
import com.ibm.itim.workflow.model.type.ActivityStore;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

/**
 * Runs workflow processes through the engine as the server does: the definition is a custom process
 * in the directory (started by the test), the process is created through the ProcessManager bean and
 * driven by the workflow queue of the embedded broker; its rows are in MariaDB (expected running).
 */
public class WorkflowEngineTest {
	public static final String TENANT = "ou=enrole,dc=com";
	public static final String WORKFLOWS = "ou=workflow,erglobalid=00000000000000000000," + TENANT;
	public static final String PEOPLE = "ou=0,ou=people,erglobalid=00000000000000000000," + TENANT;
	public static final String USERS = "ou=systemUser,ou=itim," + TENANT;
	/**
	 * The system user owned by the person erglobalid=patapprover, whom APPROVAL_FLOW names as its
	 * participant; work lists are read by this account DN, not by the person DN.
	 */
	public static final String APPROVER = "eruid=patapprover," + USERS;
	public static final String REQUESTER = "eruid=robrequester," + USERS;

	/**
	 * START -> APPROVE (approval by the person who owns APPROVER, with the codes and the account parameter the workflow
	 * designer gives an approval) -> NOTE (script sets the process result) -> END.
	 */
	public static final String APPROVAL_FLOW = "<PROCESSDEFINITION WORKFLOWID=\"WA\" NAME=\"Approval\" SCHEMA_VERSION=\"1.0\">"
		+ "<RELEVANT_DATA RELEVANT_DATA_ID=\"account\" NAME=\"account\" TYPE=\"Account\" CONTEXT=\"Subject\"/>"
		+ route("START", null) + "<ACTIVITY ACTIVITYID=\"APPROVE\" NAME=\"Approve\" TYPE=\"APPROVAL\">"
		+ "<IMPLEMENTATION_TYPE><MANUAL CUE_TEXT=\"Approve it\"><APPROVAL APPROVAL_CODE=\"AA\" REJECTION_CODE=\"AR\"/></MANUAL></IMPLEMENTATION_TYPE>"
		+ "<PARTICIPANT PARTICIPANTID=\"approver\" NAME=\"erglobalid=patapprover," + PEOPLE + "\" TYPE=\"P\"/>"
		+ "<PARAMETERS><IN_PARAMETERS PARAM_ID=\"account\" RELEVANT_DATA_ID=\"account\" TYPE=\"Account\"/></PARAMETERS></ACTIVITY>"
		+ route("NOTE", "var r = process.getActivity(\"APPROVE\").resultSummary;"
			+ " process.setResult(r == process.APPROVED ? process.SUCCESS : process.FAILED, \"approval \" + r);")
		+ route("END", null) + transition("START", "APPROVE") + transition("APPROVE", "NOTE")
		+ transition("NOTE", "END") + "</PROCESSDEFINITION>";

	/**
	 * Null until setUp has run.
	 */
	public static ProcessManager manager;
	public static DataSource dataSource;

	@BeforeClass
	public static void setUp() throws Exception {
		// The reset comes before the adds because adding a DN that already exists fails in the
		// in-memory directory.
		TestDirectory.reset();
		addUser("patapprover", "Pat Approver");
		addUser("robrequester", "Rob Requester");
		Context ctx = InitialContextFactory.getInitialContext();
		manager = ((ProcessManagerHome) ctx.lookup("wf_ejb.enroleejb.ProcessManagerHome")).create();
		dataSource = (DataSource) ctx.lookup("enroleDataSource");
	}

	/** Adds a person and the system user (account) that the person owns. */
	static void addUser(String uid, String name) throws Exception {
		// The uid doubles as erglobalid, so the participant DN "erglobalid=patapprover," + PEOPLE
		// is exactly this person.
		String person = "erglobalid=" + uid + "," + PEOPLE;
		// sn is the text after the first space: "Pat Approver" gives "Approver". A name with no
		// space gives indexOf -1, so substring(0) keeps the whole name.
		TestDirectory.start().add("dn: " + person, "objectClass: top", "objectClass: inetOrgPerson", "objectClass: erPersonItem",
			"objectClass: erManagedItem", "erglobalid: " + uid, "cn: " + name, "sn: " + name.substring(name.indexOf(' ') + 1));
		// The owner attribute ties the account to the person DN that participants are written
		// with.
		TestDirectory.start().add("dn: eruid=" + uid + "," + USERS, "objectClass: top", "objectClass: erAccountItem",
			"objectClass: erSystemUser", "eruid: " + uid, "owner: " + person);
	}

	public static String route(String id, String script) {
		// A script of null adds no SCRIPT element. The script goes in CDATA, so its quotes and
		// operators need no XML escaping.
		return "<ACTIVITY ACTIVITYID=\"" + id + "\" NAME=\"" + id + "\"><IMPLEMENTATION_TYPE><ROUTE/></IMPLEMENTATION_TYPE>"
			+ (script == null ? "" : "<SCRIPT EVENT=\"onComplete\"><![CDATA[" + script + "]]></SCRIPT>") + "</ACTIVITY>";
	}

	public static String transition(String from, String to) {
		// The element ends with "\"/>", which link depends on. transition("START", "APPROVE") gets
		// the id START_APPROVE.
		return "<TRANSITION TRANSITIONID=\"" + from + "_" + to + "\"><TRANSITION_KIND><REGULAR FROM=\"" + from
			+ "\" TO=\"" + to + "\"/></TRANSITION_KIND></TRANSITION>";
	}

	/** Stores the definition as a custom process in the directory and returns its DN. */
	public static String define(String id, String xml) throws Exception {
		String dn = "erglobalid=" + id + "," + WORKFLOWS;
		Entry e = new Entry(dn);
		e.addAttribute("objectClass", "top", "erWorkflowDefinition", "erManagedItem");
		e.addAttribute("erglobalid", id);
		e.addAttribute("erprocessname", id);
		e.addAttribute("erxml", xml);
		TestDirectory.start().add(e);
		return dn;
	}

	/** STATE, RESULT_SUMMARY and RESULT_DETAIL of the process row, once its state is one of the given ones. */
	public static String[] awaitProcess(long id, String states) throws Exception {
		String[] row = null;
		// Polls every 200 ms for up to 20 seconds, opening a fresh connection each pass and
		// closing it in finally, even when the row is found and returned.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			Connection c = dataSource.getConnection();
			try {
				PreparedStatement ps = c.prepareStatement(
					"SELECT STATE, RESULT_SUMMARY, RESULT_DETAIL FROM enrole.PROCESS WHERE ID = ?");
				ps.setLong(1, id);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					row = new String[] {rs.getString(1), rs.getString(2), rs.getString(3)};
					// states is a string of one-letter codes tested with indexOf. For example,
					// "CAT" accepts C, A or T, and "CA" returns as soon as the state is C. A
					// missing row just keeps the loop waiting.
					if (states.indexOf(row[0]) >= 0)
						return row;
				}
			} finally {
				c.close();
			}
		}
		// fail throws, so the return below only satisfies the compiler.
		fail("process " + id + " not in state " + states + ": " + (row == null ? "no row" : row[0]));
		return null;
	}

	/** The approver's work item of the process, or null. */
	static WorkItemInfo workItem(long processId) throws Exception {
		return workItem(APPROVER, processId);
	}

	static WorkItemInfo workItem(String owner, long processId) throws Exception {
		// Linear search of the owner's whole work list by process id. It returns the first match,
		// or null when there is none.
		for (Object o : manager.getWorkList(owner)) {
			if (((WorkItemInfo) o).getProcessID() == processId)
				return (WorkItemInfo) o;
		}
		return null;
	}

	static WorkItemInfo awaitWorkItem(long processId) throws Exception {
		return awaitWorkItem(APPROVER, processId);
	}

	static WorkItemInfo awaitWorkItem(String owner, long processId) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			// Looks the item up again instead of reusing the first result, so a second list call
			// is made once the item appears.
			if (workItem(owner, processId) != null)
				return workItem(owner, processId);
		}
		fail("no work item for process " + processId);
		return null;
	}

	@Test
	public void approvedProcessRunsItsScriptAndCompletes() throws Exception {
		String def = define("approval", APPROVAL_FLOW);
		WorkflowRequester requester = new WorkflowRequester("U", new DistinguishedName(REQUESTER));
		long id = manager.createProcess(requester, new ProcessData(new DistinguishedName(TENANT), def));

		WorkItemInfo item = awaitWorkItem(id);
		// While the approval waits, the process row is in state R.
		assertEquals("R", awaitProcess(id, "R")[0]);
		// The script of NOTE reads APPROVE's result summary, AA here, which equals
		// process.APPROVED. It therefore sets SUCCESS, stored as SS, with the detail "approval " +
		// r, which gives "approval AA".
		manager.completeManualActivity(requester, item, new ProcessResult(ProcessResult.APPROVED));

		String[] row = awaitProcess(id, "CA");
		assertEquals("C", row[0]);
		assertEquals("SS", row[1]);
		assertEquals("approval AA", row[2]);
		assertNull(workItem(id));
	}

	/** The approver who requested the process himself is not asked: the approval is given at once. */
	@Test
	public void requesterIsNotAskedForApproval() throws Exception {
		String def = define("selfApproval", APPROVAL_FLOW);
		WorkflowRequester approver = new WorkflowRequester("U", new DistinguishedName(APPROVER));
		long id = manager.createProcess(approver, new ProcessData(new DistinguishedName(TENANT), def));

		// No work item is awaited or completed here: the process must reach a final state by
		// itself.
		String[] row = awaitProcess(id, "CAT");
		assertEquals("C", row[0]);
		assertEquals("approval AA", row[2]);
		assertNull(workItem(id));
	}

	/** The links as the workflow designer writes them, expressions without return: the answer picks the path. */
	@Test
	public void designerLinkConditionsFollowTheAnswer() throws Exception {
		// Cuts the APPROVE activity out of APPROVAL_FLOW, from its own start up to the start of
		// NOTE, so it can be reused unchanged.
		String approve = APPROVAL_FLOW.substring(APPROVAL_FLOW.indexOf("<ACTIVITY ACTIVITYID=\"APPROVE\""),
			APPROVAL_FLOW.indexOf("<ACTIVITY ACTIVITYID=\"NOTE\""));
		// END gets an XOR join because only one of YES and NO reaches it. The link conditions are
		// bare expressions without return.
		String def = define("designed", "<PROCESSDEFINITION WORKFLOWID=\"WD\" NAME=\"Designed\" SCHEMA_VERSION=\"1.0\">"
			+ "<RELEVANT_DATA RELEVANT_DATA_ID=\"account\" NAME=\"account\" TYPE=\"Account\" CONTEXT=\"Subject\"/>" + route("START", null) + approve
			+ route("YES", "process.setResult(process.SUCCESS, \"approved\");") + route("NO", "process.setResult(process.FAILED, \"rejected\");")
			+ route("END", null).replace("</ACTIVITY>", "<TRANSITION_RESTRICTION JOIN=\"XOR\"/></ACTIVITY>")
			+ link("START", "APPROVE", "true") + link("APPROVE", "YES", "activity.resultSummary==activity.APPROVED")
			+ link("APPROVE", "NO", "activity.resultSummary==activity.REJECTED") + link("YES", "END", "true") + link("NO", "END", "true")
			+ "</PROCESSDEFINITION>");
		WorkflowRequester requester = new WorkflowRequester("U", new DistinguishedName(REQUESTER));
		String[] answers = {ProcessResult.APPROVED, ProcessResult.REJECTED};
		String[] details = {"approved", "rejected"};
		// Both answers run against the same stored definition, each in a process of its own.
		// APPROVED must lead through YES to "approved", and REJECTED through NO to "rejected".
		for (int i = 0; i < answers.length; i++) {
			long id = manager.createProcess(requester, new ProcessData(new DistinguishedName(TENANT), def));
			manager.completeManualActivity(requester, awaitWorkItem(id), new ProcessResult(answers[i]));
			assertEquals(details[i], awaitProcess(id, "CAT")[2]);
		}
	}

	/** The tenant's active processes hold a process that waits for its approval. */
	@Test
	public void activeProcessesOfTheTenant() throws Exception {
		String def = define("active", APPROVAL_FLOW);
		WorkflowRequester requester = new WorkflowRequester("U", new DistinguishedName(REQUESTER));
		long id = manager.createProcess(requester, new ProcessData(new DistinguishedName(TENANT), def));
		WorkItemInfo item = awaitWorkItem(id);
		boolean listed = false;
		// The active list is read before the approval is completed, while the process still waits.
		for (Object o : manager.getActiveProcesses(new DistinguishedName(TENANT)))
			listed |= ((ProcessInfo) o).getId() == id;
		manager.completeManualActivity(requester, item, new ProcessResult(ProcessResult.APPROVED));
		assertTrue(listed);
	}

	/** An approver whose current delegate's account is gone keeps the work item. */
	@Test
	public void missingDelegateLeavesTheWorkWithTheApprover() throws Exception {
		String user = "eruid=danadelegator," + USERS;
		addUser("danadelegator", "Dana Delegator");
		// An erdelegate value is the delegate's DN with a start and an end time, separated by $.
		// The account eruid=gone is never added, so the delegate does not exist.
		TestDirectory.start().modify(user, new Modification(ModificationType.ADD, "erisdelegated", "TRUE"),
			new Modification(ModificationType.ADD, "erdelegate", "eruid=gone," + USERS + "$20000101000000Z$20991231000000Z"));
		// Only the participant changes: the person is now the one owning danadelegator.
		String def = define("delegated", APPROVAL_FLOW.replace("erglobalid=patapprover,", "erglobalid=danadelegator,"));
		WorkflowRequester requester = new WorkflowRequester("U", new DistinguishedName(REQUESTER));
		long id = manager.createProcess(requester, new ProcessData(new DistinguishedName(TENANT), def));
		// The test passes only if the item appears on the delegator's own work list within 20
		// seconds and completing it throws nothing.
		manager.completeManualActivity(requester, awaitWorkItem(user, id), new ProcessResult(ProcessResult.APPROVED));
	}

	static String link(String from, String to, String condition) {
		// Swaps the self-closing end of REGULAR for a body that holds the condition script. For
		// example, link("YES", "END", "true") gives a REGULAR FROM YES TO END whose SCRIPT is
		// true. Only REGULAR ends with "\"/>" in transition's output.
		return transition(from, to).replace("\"/>", "\"><SCRIPT><![CDATA[" + condition + "]]></SCRIPT></REGULAR>");
	}

	/** A definition that is not in the directory is refused; a script that fails ends its process as failed. */
	@Test
	public void missingDefinitionAndFailingScript() throws Exception {
		WorkflowRequester requester = new WorkflowRequester("U", new DistinguishedName(REQUESTER));
		DistinguishedName tenant = new DistinguishedName(TENANT);
		try {
			// A DN for which define was never called must be refused with
			// MissingProcessDefinition.
			manager.createProcess(requester, new ProcessData(tenant, "erglobalid=noSuchProcess," + WORKFLOWS));
			fail("process of a missing definition created");
		} catch (MissingProcessDefinition expected) {
		}

		String def = define("failing", "<PROCESSDEFINITION WORKFLOWID=\"WF\" NAME=\"Failing\" SCHEMA_VERSION=\"1.0\">"
			+ route("START", null) + route("BAD", "process.noSuchFunction();") + route("END", null)
			+ transition("START", "BAD") + transition("BAD", "END") + "</PROCESSDEFINITION>");
		long id = manager.createProcess(requester, new ProcessData(tenant, def));
		// Calling an undefined function in BAD's onComplete script must end the process in state T
		// with summary SF.
		String[] row = awaitProcess(id, "CAT");
		assertEquals("T", row[0]);
		assertEquals("SF", row[1]);
	}

	/** An activity whose row is gone (another server deleted the process) is reported missing when it is updated. */
	@Test
	public void updateOfAnActivityWhoseRowIsGone() throws Exception {
		ActivityInfoOC activity = new ActivityInfoOC();
		// The clock gives an id unlikely to match an existing activity row.
		activity.setId(System.currentTimeMillis());
		ActivityStore.getInstance().create(activity);
		Connection c = dataSource.getConnection();
		try {
			// The row is deleted with plain SQL, behind the store's back, so the store still holds
			// the activity object.
			PreparedStatement ps = c.prepareStatement("DELETE FROM enrole.ACTIVITY WHERE ID = ?");
			ps.setLong(1, activity.getId());
			ps.executeUpdate();
		} finally {
			c.close();
		}
		activity.setResultDetail("done");
		try {
			// The update must find no row and report it as MissingEntity.
			ActivityStore.getInstance().update(activity);
			fail("update of a missing activity");
		} catch (MissingEntity expected) {
		}
	}
}
