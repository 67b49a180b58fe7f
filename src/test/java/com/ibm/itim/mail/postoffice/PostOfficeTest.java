/*
 * Sends topic notifications through the mail manager and counts their rows in the topic and
 * notification tables with plain SQL. It then starts a collection run for the tenant and polls
 * until the topic is gone, and reads the schedule table back after configuration changes. Every
 * query goes through the one data source looked up before the tests, and each helper opens and
 * closes its own connection.
 */
package com.ibm.itim.mail.postoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.dataservices.model.domain.POConfiguration;
import com.ibm.itim.mail.MailManager;
import com.ibm.itim.mail.NotificationMessage;
import com.ibm.itim.scheduling.RecurringIntervalSchedule;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.InitialContextFactory;

/**
 * The post office of the tenant (cn=postOffice with the template of its digests, as entries.ldif ships it: on, 5 minutes)
 * keeps the notifications of a topic in its MariaDB tables (expected running) until an interval collects them
 * into one message per recipient.
 */
public class PostOfficeTest {
	/**
	 * Looked up once in setUp and shared by every test; the tests never hold a connection between
	 * queries.
	 */
	static DataSource dataSource;

	@BeforeClass
	public static void setUp() throws Exception {
		// The reset comes before start and the post office refresh, so the post office begins from
		// the shipped configuration rather than from what an earlier run left behind.
		TestDirectory.reset();
		TestDirectory.start();
		PostOffice.getInstance().refresh();
		dataSource = (DataSource) InitialContextFactory.getInitialContext().lookup("enroleDataSource");
	}

	/**
	 * Runs a query with one string parameter whose first column is a number; COUNT(*) always
	 * returns exactly one row, so a single unchecked next() is enough.
	 */
	static int count(String sql, String topic) throws Exception {
		Connection c = dataSource.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			ps.setString(1, topic);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	/**
	 * Joins notifications to their topic through TOPIC_ID, so notifications are counted by the
	 * topic's text rather than its id.
	 */
	static int notifications(String topic) throws Exception {
		return count("SELECT COUNT(*) FROM enrole.PO_NOTIFICATION_TABLE n, enrole.PO_TOPIC_TABLE t"
			+ " WHERE n.TOPIC_ID = t.TOPIC_ID AND t.TOPIC = ?", topic);
	}

	@Test
	public void notificationsOfATopicAreStoredThenCollected() throws Exception {
		// The time suffix gives each run its own topic, so rows that an earlier run left are never
		// counted here.
		String topic = "digest" + System.currentTimeMillis();
		for (int i = 1; i <= 2; i++) {
			NotificationMessage m = new NotificationMessage(Collections.singletonList("pat@example.com"), "subject " + i,
				"text " + i, null);
			m.setTopic(topic);
			MailManager.notify(m);
		}
		// Two notifications under one topic must make two notification rows but only one topic
		// row.
		assertEquals(2, notifications(topic));
		assertEquals(1, count("SELECT COUNT(*) FROM enrole.PO_TOPIC_TABLE WHERE TOPIC = ?", topic));

		// The loop polls every 200 ms for up to 20 seconds until the topic row disappears, because
		// the test does not count on collection being finished when handleAllTopics returns; once
		// the topic is gone, none of its notifications may remain.
		PostOfficeExecutor.handleAllTopics("enrole", System.currentTimeMillis());
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			if (count("SELECT COUNT(*) FROM enrole.PO_TOPIC_TABLE WHERE TOPIC = ?", topic) == 0) {
				assertEquals(0, notifications(topic));
				return;
			}
		}
		fail("topic " + topic + " not collected");
	}

	/** A notification that the table cannot store (an address longer than its column) is tried twice, then mailed. */
	@Test(timeout = 30000)
	public void notificationThatCannotBeStoredEndsTheRetries() throws Exception {
		String topic = "toolong" + System.currentTimeMillis();
		// The 300 'a' characters plus "@example.com" give a 312-character address.
		char[] name = new char[300];
		Arrays.fill(name, 'a');
		NotificationMessage m = new NotificationMessage(Collections.singletonList(new String(name) + "@example.com"), "s", "t", null);
		m.setTopic(topic);
		// The 30-second timeout bounds the retries, and afterwards nothing of this topic may
		// remain stored.
		MailManager.notify(m);
		assertEquals(0, notifications(topic));
	}

	/** A post office that is off gets no delivery schedule when only its interval changes. */
	@Test
	public void disabledPostOfficeStaysUnscheduledWhenItsIntervalChanges() throws Exception {
		PostOffice po = PostOffice.getInstance();
		try {
			// The first call turns the post office off; the second changes only the interval,
			// which is the case under test.
			po.setPostOfficeConfig("enrole", new POConfiguration(5, false));
			po.setPostOfficeConfig("enrole", new POConfiguration(10, false));
			int recurring = 0;
			Connection c = dataSource.getConnection();
			try {
				PreparedStatement ps = c.prepareStatement("SELECT MESSAGE FROM enrole.SCHEDULED_MESSAGE WHERE REFERENCE_ID = ?");
				// Scheduled messages are keyed by the tenant name's hashCode widened to long, so
				// this reads the scheduled messages of the enrole post office.
				ps.setLong(1, "enrole".hashCode());
				// Each MESSAGE holds a serialized ScheduledMessage; only those with a recurring
				// interval schedule count as delivery schedules.
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					if (((ScheduledMessage) ObjectSerializer.stringToObject(rs.getString(1))).getSchedule() instanceof RecurringIntervalSchedule)
						recurring++;
			} finally {
				c.close();
			}
			assertEquals(0, recurring);
		} finally {
			// Restores the shipped setting (on, 5 minutes) even when the assertion fails, so later
			// tests see the post office enabled.
			po.setPostOfficeConfig("enrole", new POConfiguration(5, true));
		}
	}
}
