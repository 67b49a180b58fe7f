package com.ibm.itim.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import com.ibm.itim.test.TestWebApp;

public class StartupTest {

	/** True once the service manager has started every service and waits for the shutdown trigger. */
	private static boolean waitingForShutdown(Thread t) {
		// The manager thread is judged only by a method name on its current stack.
		StackTraceElement[] stack = t.getStackTrace();
		for (int i = 0; i < stack.length; i++)
			if (stack[i].getMethodName().equals("waitForShutdown"))
				return true;
		return false;
	}

	@Test
	public void serverStartsItsServicesAndAnswers() throws Exception {
		String base = TestWebApp.start();
		Thread manager = StartupServlet._serviceManagerThread;
		// Polls every 100 ms for up to 60 s. The loop stops early if the manager thread ends.
		long end = System.currentTimeMillis() + 60000;
		while (manager.isAlive() && !waitingForShutdown(manager) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		// a service that fails to start ends the manager before it waits for the trigger
		assertTrue("services started", waitingForShutdown(manager));

		// Only once the services have started is the logon page expected to answer 200.
		HttpURLConnection c = (HttpURLConnection) new URL(base + "logon").openConnection();
		assertEquals(200, c.getResponseCode());
	}
}
