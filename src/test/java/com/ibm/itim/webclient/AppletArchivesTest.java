package com.ibm.itim.webclient;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An applet's page names the archives its classes come from; the web application serves them from its
 * root, and the applet loads from them and the JDK alone.
 */
public class AppletArchivesTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	@Test
	public void formDesignerLoadsFromTheArchivesItsPageNames() throws Exception {
		WebClientTest.Browser admin = WebClientTest.admin();
		String page = admin.get("form_designer");
		Matcher archive = Pattern.compile("ARCHIVE=\"([^\"]+)\"").matcher(page);
		assertTrue(page, archive.find());
		String[] jars = archive.group(1).split(",");
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++)
			urls[i] = new URL(WebClientTest.base + jars[i]);
		URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
		Class applet = Class.forName("com.ibm.itim.webclient.formdesigner.applet.FormDesigner", false, loader);
		assertSame(loader, applet.getClassLoader());
		// the classes of its members' signatures come from the archives too
		applet.getDeclaredMethods();
		applet.getDeclaredFields();
		loader.close();
	}
}
