package com.ibm.itim.webclient.workflow.designer.applet;

import java.net.URL;

import org.junit.Test;

/**
 * The workflow designer's calls of its servlet.
 */
public class WfDesignerCommunicatorTest {

	/** A servlet that cannot be reached is reported as an error, not read as an answer. */
	@Test(expected = WfAppletException.class)
	public void unreachableServletIsAnError() throws Exception {
		AppletUtil.setCodeBase(new URL("http://localhost:1/"));
		AppletUtil.setSessionID("session");
		try {
			new WfDesignerCommunicator().isNewOperation("erglobalid=00000000000000000000,ou=enrole,dc=com", "changePassword", "Person", null);
		} finally {
			AppletUtil.setCodeBase(null);
			AppletUtil.setSessionID(null);
		}
	}
}
