package com.ibm.itim.test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The mail server of the start command and the tests: a GreenMail SMTP server on localhost, port 3025, as
 * enRoleMail.properties names it; it accepts mail for any address and keeps it. Started once per JVM.
 */
public final class TestMailServer {
	public static final int PORT = 3025;

	private static GreenMail server;

	private TestMailServer() {
	}

	/** Starts the server (once per JVM) and returns it. */
	public static synchronized GreenMail start() {
		// One server per JVM, since the port is fixed.
		if (server == null) {
			GreenMail s = new GreenMail(new ServerSetup(PORT, "localhost", ServerSetup.PROTOCOL_SMTP));
			s.start();
			// The field is set only after start returns, so a failed start is tried again on the
			// next call.
			server = s;
		}
		return server;
	}
}
