package com.ibm.itim.test;

import java.io.InputStream;

import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryDirectoryServerSnapshot;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.schema.Schema;
import com.unboundid.ldif.LDIFReader;

/**
 * The directory the tests run against: an in-memory LDAP server on port 1389 (base dc=com, bind cn=root /
 * secret, as in enRoleLDAPConnection.properties) holding ldap/schema.ldif and ldap/entries.ldif from the
 * class path, with a change log under cn=changelog (read by the report data synchronizer). Started once per
 * JVM; {@link #reset()} puts the entries back as loaded.
 */
public final class TestDirectory {
	public static final int PORT = 1389;
	public static final String BASE = "dc=com";
	public static final String BIND_DN = "cn=root";
	public static final String PASSWORD = "secret";
	/** Change-log entries kept under cn=changelog. */
	public static final int CHANGE_LOG_SIZE = 100000;

	private static InMemoryDirectoryServer server;
	private static InMemoryDirectoryServerSnapshot loaded;

	private TestDirectory() {
	}

	/** Starts the server (once per JVM) and returns it. */
	public static synchronized InMemoryDirectoryServer start() throws Exception {
		// One server per JVM: the port is fixed, so a second listener could not bind it.
		if (server == null) {
			InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
			config.addAdditionalBindCredentials(BIND_DN, PASSWORD);
			config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", PORT));
			config.setMaxChangeLogEntries(CHANGE_LOG_SIZE);
			// a bind checks userPassword and erpassword, the password of the accounts that the service providers write
			config.setPasswordAttributes("userPassword", "erpassword");
			InputStream in = resource("ldap/schema.ldif");
			try {
				// the merged schema entry drops its RDN value (cn: schema), without which no schema change is taken
				Entry schema = Schema.mergeSchemas(Schema.getDefaultStandardSchema(), Schema.getSchema(in)).getSchemaEntry().duplicate();
				schema.addAttribute("cn", "schema");
				config.setSchema(new Schema(schema));
			} finally {
				in.close();
			}
			InMemoryDirectoryServer s = new InMemoryDirectoryServer(config);
			// The true flag clears the server before the import. The entries load before the
			// server listens, so no client sees a partial tree.
			s.importFromLDIF(true, new LDIFReader(resource("ldap/entries.ldif")));
			s.startListening();
			// The snapshot taken after the import is what reset restores.
			loaded = s.createSnapshot();
			// The field is assigned last, so a failure part-way leaves it null and the next call
			// tries again.
			server = s;
		}
		return server;
	}

	/** Runs the directory and the mail server for the start command until the process is stopped. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Directory listening on ldap://localhost:" + PORT);
		TestMailServer.start();
		System.out.println("Mail server (SMTP) listening on localhost:" + TestMailServer.PORT);
		// Never returns. The process must be stopped from outside.
		Thread.sleep(Long.MAX_VALUE);
	}

	/**
	 * Puts the entries back as they were loaded from ldap/entries.ldif (starts the server if needed), and has the
	 * tenant's category table, which the data services keep for the JVM, read them anew.
	 */
	public static synchronized void reset() throws Exception {
		start().restoreSnapshot(loaded);
		// Without this refresh, the data services would keep the category table read before the
		// restore.
		CategoryTable.getInstance(new DistinguishedName("ou=enrole," + BASE)).refresh();
	}

	/**
	 * Fails with the resource name instead of failing later on a null stream.
	 */
	private static InputStream resource(String name) {
		InputStream in = TestDirectory.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
			throw new IllegalStateException(name + " not found on the class path");
		return in;
	}
}
