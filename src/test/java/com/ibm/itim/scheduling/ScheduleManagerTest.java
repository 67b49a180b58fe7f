package com.ibm.itim.scheduling;

import static com.ibm.itim.workflow.engine.WorkflowEngineTest.*;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.test.TestWebApp;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.itim.workflow.engine.WorkflowEngineTest;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.WorkflowRequester;

/**
 * A process start scheduled by the workflow engine is stored in SCHEDULED_MESSAGE (MariaDB, expected
 * running) with the XML object serializer, picked up by a pass of the server's ScheduleManager thread once due, and
 * sent through the MessageSender bean to the workflow queue, where the engine runs the process (directory
 * started by WorkflowEngineTest.setUp).
 */
public class ScheduleManagerTest {

	/**
	 * This holds the heartbeat found at start, restored after the class.
	 */
	static int heartbeat;

	/**
	 * The web application's start-up service starts the scheduler (this class runs in a JVM of its own, pom.xml). Its thread waits 300 seconds less one heartbeat before its first sleep:
	 * started with a heartbeat of 300 it goes on at once; the sleep it then begins is cut short (an interrupted
	 * sleep is followed by a pass), and the next ones last a heartbeat of one second.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		WorkflowEngineTest.setUp();
		heartbeat = ScheduleManager.getInstance().getHeartbeat();
		// The heartbeat must be 300 before the web application starts the scheduler, so its first
		// wait is zero.
		ScheduleManager.getInstance().setHeartbeat(300);
		TestWebApp.start();
		Thread scheduler = null;
		// The scheduler thread is found by its nested class name, waiting up to 60 seconds for it
		// to start.
		for (long end = System.currentTimeMillis() + 60000; scheduler == null && System.currentTimeMillis() < end; Thread.sleep(200))
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getName().equals(ScheduleManager.class.getName() + "$SchedulerThread"))
					scheduler = t;
		// This half second lets the thread finish its first pass and begin the sleep that the
		// interrupt cuts short.
		Thread.sleep(500);
		// The heartbeat is set to 1 before the interrupt, so the pass that follows and every later
		// sleep use one second.
		ScheduleManager.getInstance().setHeartbeat(1);
		scheduler.interrupt();
	}

	@AfterClass
	public static void restoreHeartbeat() {
		ScheduleManager.getInstance().setHeartbeat(heartbeat);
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
		// the serializer reads the fields of java.util classes and their time zones: the JVM opens those modules to it
		// (surefire argLine, .mvn/jvm.config)
		GregorianCalendar when = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
		// A fixed instant lets the round trip compare exact milliseconds.
		when.setTimeInMillis(1700000000000L);
		GregorianCalendar back = (GregorianCalendar) ObjectSerializer.stringToObject(ObjectSerializer.objectToString(when));
		assertEquals(when.getTimeInMillis(), back.getTimeInMillis());
		assertEquals("America/New_York", back.getTimeZone().getID());

		String def = define("scheduled", "<PROCESSDEFINITION WORKFLOWID=\"WS\" NAME=\"Scheduled\" SCHEMA_VERSION=\"1.0\">"
			+ route("START", null) + route("NOTE", "process.setResult(process.SUCCESS, \"ran as scheduled\");")
			+ route("END", null) + transition("START", "NOTE") + transition("NOTE", "END") + "</PROCESSDEFINITION>");
		ProcessData data = new ProcessData(new DistinguishedName(TENANT), def);
		// The start is due 8 seconds ahead. The 6-second wait below covers several 1-second passes
		// that must leave it alone.
		Date due = new Date(System.currentTimeMillis() + 8000);
		data.setScheduleDate(due);
		long id = manager.createProcess(new WorkflowRequester("U", new DistinguishedName(REQUESTER)), data);

		Thread.sleep(6000); // passes before it is due
		// Counting up to the due time leaves out the timeout message a day later.
		assertEquals(1, scheduledRows(id, due));
		assertEquals("I", awaitProcess(id, "I")[0]);

		String[] row = awaitProcess(id, "CAT");
		assertEquals("C", row[0]);
		// Column 2 holds the result the NOTE node set.
		assertEquals("ran as scheduled", row[2]);
		// The delivered message is removed from the table.
		assertEquals(0, scheduledRows(id, due));
	}
}
