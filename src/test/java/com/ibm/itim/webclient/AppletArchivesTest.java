package com.ibm.itim.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import plugin.AppletViewer;

/**
 * An applet's page names the archives its classes come from; the web application serves them from its
 * root, and the plug-in's example loads the applet from them and the JDK alone, with the page's parameters.
 */
public class AppletArchivesTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	@Test
	public void formDesignerLoadsFromTheArchivesItsPageNames() throws Exception {
		// The viewer's logon can replace the JVM-wide default cookie handler, so it is put back
		// for the tests that follow.
		CookieHandler before = CookieHandler.getDefault();
		try {
			AppletViewer viewer = AppletViewer.open(new URL(WebClientTest.base), "itim manager", "secret", new String[] {"form_designer"});
			Class applet = viewer.getAppletClass();
			assertEquals("com.ibm.itim.webclient.formdesigner.applet.FormDesigner", applet.getName());
			// A loader other than the test's shows that the class came from the served archives
			// and not from the test class path.
			assertNotSame(getClass().getClassLoader(), applet.getClassLoader());
			assertTrue(applet.getClassLoader().getResource("com/ibm/itim/webclient/formdesigner/applet/Widgets.xml").toString()
					.startsWith("jar:" + WebClientTest.base + "formdesigner.jar"));
			// the classes of its members' signatures come from the archives too
			applet.getDeclaredMethods();
			applet.getDeclaredFields();
		} finally {
			CookieHandler.setDefault(before);
		}
	}
}
