/*
 * Loads install material into the shared test directory through the JNDI loaders, then checks the
 * result through the UnboundID server itself. Each test first calls openDirectory, which puts the
 * loaded entries back and binds a JNDI context. The test writes through that context, closes it in
 * a finally block, and only then reads entries through TestDirectory.start(). The class-level
 * reset afterwards restores the loaded entries, so the entries added here do not reach later test
 * classes.
 */
package com.ibm.itim.systemConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.junit.AfterClass;
import org.junit.Test;

import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.DSML2JNDI;
import com.ibm.itim.util.DataLoaderUtil;
import com.ibm.itim.util.SchemaLoaderUtil;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

/**
 * The configuration tool's directory step (JPanelLdapConfig: loadSchema, loadDataAndConstraints) on the install
 * files of config/ldap: the schema, the shared entries and a tenant written to the directory. Starts the test directory.
 */
public class LdapInstallTest {

	/**
	 * This is a relative path, so the File objects built from it resolve against the JVM's working
	 * directory.
	 */
	static final String CONFIG = "src/main/config/ldap";

	@AfterClass
	public static void reset() throws Exception {
		// Puts back the entries as loaded, removing ou=upgrade and the tenant entries written by
		// these tests.
		TestDirectory.reset();
	}

	/**
	 * DataLoaderUtil takes a Vector of streams, so the single document is wrapped as a one-element
	 * Vector of its UTF-8 bytes.
	 */
	static void write(DirContext ctx, String document) throws Exception {
		Vector streams = new Vector();
		streams.add(new ByteArrayInputStream(document.getBytes("UTF-8")));
		new DataLoaderUtil(ctx, streams).writeDataToDirectory(true);
	}

	/** The test directory anew, and a context bound to it as the install programs bind. */
	static DirContext openDirectory() throws Exception {
		// The reset comes before the bind, so each test starts from the loaded entries whatever an
		// earlier test wrote.
		TestDirectory.reset();
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://localhost:" + TestDirectory.PORT);
		// This is a simple bind with the DN and password that TestDirectory registers as
		// additional bind credentials.
		env.put(Context.SECURITY_PRINCIPAL, TestDirectory.BIND_DN);
		env.put(Context.SECURITY_CREDENTIALS, TestDirectory.PASSWORD);
		return new InitialDirContext(env);
	}

	@Test
	public void upgradeFileDeletesAnAttribute() throws Exception {
		DirContext ctx = openDirectory();
		try {
			// The batch adds the entry and then deletes its description with no value given, which
			// removes the whole attribute; the modify depends on the add that comes before it.
			new DSML2JNDI(ctx, new Vector()).parseAndProcessDSML(new ByteArrayInputStream(("<batchRequest>"
					+ "<addRequest dn=\"ou=upgrade,dc=com\"><attr name=\"objectclass\"><value>organizationalUnit</value></attr>"
					+ "<attr name=\"description\"><value>old</value></attr></addRequest>"
					+ "<modifyRequest dn=\"ou=upgrade,dc=com\"><modification name=\"description\" operation=\"delete\"/>"
					+ "</modifyRequest></batchRequest>").getBytes("UTF-8")));
		} finally {
			ctx.close();
		}
		// UnboundID's getAttributeValue returns null when the entry has no such attribute, so null
		// shows the delete took effect.
		assertNull(TestDirectory.start().getEntry("ou=upgrade,dc=com").getAttributeValue("description"));
	}

	@Test
	public void schemaSharedEntriesAndTenantLoad() throws Exception {
		DirContext ctx = openDirectory();
		try {
			Vector schema = new Vector();
			schema.add(new FileInputStream(new File(CONFIG, "er-schema.dsml")));
			SchemaLoaderUtil schemaLoader = new SchemaLoaderUtil(ctx, schema);
			// Confirms the parser read all 42 object class definitions of er-schema.dsml before
			// anything is written.
			assertEquals(42, schemaLoader.getSchema().getClassDefinitions().size());
			// The schema is written before any data, because the entries written next use its
			// classes.
			schemaLoader.writeSchemaToDirectory(schemaLoader.getSchema());

			// The shared entries under dc=com are written first, then the tenant "gamma" under the
			// same suffix.
			write(ctx, LdapInstallUtil.createEnroleData(new File(CONFIG, "er-enrole.tmpl"), "dc=com", null));
			write(ctx, LdapInstallUtil.createTenantData(new File(CONFIG, "er-tenant.tmpl"), "dc=com", "gamma", "Gamma Ltd",
					true, true, true, "2", null));
		} finally {
			ctx.close();
		}
		assertNotNull(TestDirectory.start().getEntry("erDictionaryName=password,ou=itim,dc=com"));
		// The "2" passed to createTenantData ends up as the tenant's erbucketcount.
		assertEquals("2", TestDirectory.start().getEntry("ou=gamma,dc=com").getAttributeValue("erbucketcount"));
		assertEquals("Gamma Ltd", TestDirectory.start().getEntry("erglobalid=00000000000000000000,ou=gamma,dc=com").getAttributeValue("o"));
		assertNotNull(TestDirectory.start().getEntry("eruid=itim manager,ou=systemUser,ou=itim,ou=gamma,dc=com"));
		// the tenant takes the global enforce policy (Configuration > Properties > Enforce policy)
		TestDirectory.start().modify("ou=gamma,dc=com", new Modification(ModificationType.REPLACE, "ernoncomplianceaction", "1"));
	}
}
