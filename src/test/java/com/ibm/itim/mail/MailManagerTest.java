package com.ibm.itim.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.ibm.itim.test.TestMailServer;

/** A notification mailed as the settings ship (enRoleMail.properties) reaches the mail server of the start command. */
public class MailManagerTest {

	@Test
	public void notificationReachesTheMailServer() throws Exception {
		GreenMail server = TestMailServer.start();
		// The time in the subject tells this run's message apart from ones the server may still
		// hold from earlier runs. The assert reads only the last message received.
		String subject = "notice " + System.currentTimeMillis();
		MailManager.notify(new NotificationMessage(Collections.singletonList("pat@example.com"), subject, "the text", null));
		assertTrue(server.waitForIncomingEmail(10000, 1));
		MimeMessage[] received = server.getReceivedMessagesForDomain("pat@example.com");
		assertEquals(subject, received[received.length - 1].getSubject());
	}

	/** An address that is not one is left out: the good addresses of the same notification get the mail. */
	@Test
	public void badAddressLeavesTheOthersTheirMail() throws Exception {
		GreenMail server = TestMailServer.start();
		String subject = "notice " + System.currentTimeMillis();
		MailManager.notify(new NotificationMessage(Arrays.asList(new String[] {"ann@example.com", "bad@@example.com", "bob@example.com"}),
				subject, "the text", null));
		for (String to : new String[] {"ann@example.com", "bob@example.com"}) {
			long end = System.currentTimeMillis() + 10000;
			MimeMessage[] received;
			// Delivery may finish after notify returns, so each good address is polled every 100
			// ms for up to 10 seconds before its last message is read.
			while ((received = server.getReceivedMessagesForDomain(to)).length == 0 && System.currentTimeMillis() < end)
				Thread.sleep(100);
			assertEquals(subject, received[received.length - 1].getSubject());
		}
	}
}
