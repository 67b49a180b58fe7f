package com.ibm.itim.scheduling;

import static com.ibm.itim.workflow.engine.WorkflowEngineTest.*;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.engine.WorkflowEngineTest;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.WorkflowRequester;

/**
 * A process start scheduled by the workflow engine is stored in SCHEDULED_MESSAGE (PostgreSQL, expected
 * running), picked up by a pass of the ScheduleManager's thread once due, and sent through the MessageSender
 * bean to the workflow queue, where the engine runs the process (directory started by WorkflowEngineTest.setUp).
 */
public class ScheduleManagerTest {
	@BeforeClass
	public static void setUp() throws Exception {
		WorkflowEngineTest.setUp();
	}

	/** One pass of the scheduler thread, as its run loop makes it after each heartbeat (bounded here). */
	static void schedulerPass() throws Exception {
		Field f = ScheduleManager.class.getDeclaredField("thread");
		f.setAccessible(true);
		Object thread = f.get(ScheduleManager.getInstance());
		Method check = method(thread, "checkMessage"), marked = method(thread, "markedMessagesExist");
		Method process = method(thread, "retrieveAndProcessMessages");
		for (int i = 0; i < 10 && (((Boolean) check.invoke(thread)).booleanValue()
			|| ((Boolean) marked.invoke(thread)).booleanValue()); i++)
			process.invoke(thread);
	}

	static Method method(Object o, String name) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		return m;
	}

	/** Messages of the process scheduled up to the time (the running process adds its timeout, a day later). */
	static int scheduledRows(long processId, Date until) throws Exception {
		Connection c = dataSource.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(
				"SELECT COUNT(*) FROM enrole.SCHEDULED_MESSAGE WHERE REFERENCE_ID = ? AND SCHEDULED_TIME <= ?");
			ps.setLong(1, processId);
			ps.setLong(2, until.getTime());
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	@Test
	public void scheduledProcessStartIsDeliveredWhenDue() throws Exception {
		String def = define("scheduled", "<PROCESSDEFINITION WORKFLOWID=\"WS\" NAME=\"Scheduled\" SCHEMA_VERSION=\"1.0\">"
			+ route("START", null) + route("NOTE", "process.setResult(process.SUCCESS, \"ran as scheduled\");")
			+ route("END", null) + transition("START", "NOTE") + transition("NOTE", "END") + "</PROCESSDEFINITION>");
		ProcessData data = new ProcessData(new DistinguishedName(TENANT), def);
		Date due = new Date(System.currentTimeMillis() + 3000);
		data.setScheduleDate(due);
		long id = manager.createProcess(new WorkflowRequester("U", new DistinguishedName(REQUESTER)), data);

		schedulerPass(); // not due yet
		assertEquals(1, scheduledRows(id, due));
		assertEquals("I", awaitProcess(id, "I")[0]);

		Thread.sleep(Math.max(0, due.getTime() - System.currentTimeMillis() + 50));
		schedulerPass();
		String[] row = awaitProcess(id, "CAT");
		assertEquals("C", row[0]);
		assertEquals("ran as scheduled", row[2]);
		assertEquals(0, scheduledRows(id, due));
	}
}
