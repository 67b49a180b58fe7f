package com.ibm.itim.test;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application as the start command runs it: src/main/webapp and the applet archives of the build
 * (target/applets) under /enrole in Jetty, with its JSP engine, over the classes of the build, with the directory of
 * {@link TestDirectory}; MariaDB is expected to run (.ci/db).
 * Started once per JVM.
 */
public final class TestWebApp {
	private static Server server;

	private TestWebApp() {
	}

	/** Starts the web application (once per JVM) and returns its base URL, ending in "/enrole/". */
	public static synchronized String start() throws Exception {
		if (server == null) {
			// The directory is started first because the web application works against it.
			TestDirectory.start();
			Server s = new Server(0);
			WebAppContext webapp = new WebAppContext();
			webapp.setContextPath("/enrole");
			// Both folders are served together as the root of /enrole.
			webapp.setBaseResource(new ResourceCollection(new String[] {"src/main/webapp", "target/applets"}));
			// Classes from the test class path, that is the build's, take precedence over those
			// inside the web application.
			webapp.setParentLoaderPriority(true);
			// Registers the Jasper initializer so the JSPs can be compiled and served.
			webapp.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
			s.setHandler(webapp);
			s.start();
			server = s;
		}
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/enrole/";
	}
}
