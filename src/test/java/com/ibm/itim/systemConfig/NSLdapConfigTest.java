/*
 * Runs NSLdapConfig.addIndex against a private in-memory server with base cn=ldbm, checking the
 * index entries it writes. Before each test, start seeds the parent chain of entries that the
 * index entries are added under and connects NSLdapConfig anonymously over JNDI. Each test writes
 * index lines to a temporary file, passes its path to addIndex, and reads the resulting entries
 * back from the server. After each test, the connection is closed before the server shuts down.
 */
package com.ibm.itim.systemConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Entry;

public class NSLdapConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private InMemoryDirectoryServer server;
	private NSLdapConfig ldap;

	@Before
	public void start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("cn=ldbm");
		// A null schema turns off schema checking, so the nsIndex entries and the bare parent
		// entries need no schema definitions.
		config.setSchema(null);
		server = new InMemoryDirectoryServer(config);
		server.startListening();
		// These three entries must exist before addIndex runs, since each index entry is added as
		// a child of cn=index,cn=config,cn=ldbm.
		server.add("dn: cn=ldbm", "objectClass: top", "cn: ldbm");
		server.add("dn: cn=config,cn=ldbm", "objectClass: top", "cn: config");
		server.add("dn: cn=index,cn=config,cn=ldbm", "objectClass: top", "cn: index");
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://localhost:" + server.getListenPort());
		ldap = new NSLdapConfig();
		assertTrue(ldap.connect(env));
	}

	@After
	public void stop() {
		ldap.disconnect();
		server.shutDown(true);
	}

	private String indexFile(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	/**
	 * Compares multi-valued attributes as sets, so the order in which the server returns values
	 * does not matter.
	 */
	private static HashSet values(Entry e, String attr) {
		return new HashSet(Arrays.asList(e.getAttributeValues(attr)));
	}

	@Test
	public void addIndexBindsOneIndexEntryPerWellFormedLine() throws Exception {
		// Two lines are well formed: the index for CN with types pres and eq, and the index for
		// uid with type eq; the third line has no such shape.
		ldap.addIndex(indexFile("x CN pres,eq\nx uid eq\nnot an index line at all\n"));
		Entry cn = server.getEntry("cn=cn,cn=index,cn=config,cn=ldbm");
		assertEquals(new HashSet(Arrays.asList("top", "nsIndex")), values(cn, "objectClass"));
		assertEquals(new HashSet(Arrays.asList("pres", "eq")), values(cn, "nsIndexType"));
		assertEquals("false", cn.getAttributeValue("nsSystemIndex"));
		assertEquals("eq", server.getEntry("cn=uid,cn=index,cn=config,cn=ldbm").getAttributeValue("nsIndexType"));
		// countEntriesBelow includes the base entry, so 3 means cn=index plus the cn and uid
		// entries, and the malformed line added nothing.
		assertEquals(3, server.countEntriesBelow("cn=index,cn=config,cn=ldbm"));
	}

	@Test
	public void addIndexReplacesAnIndexThatExists() throws Exception {
		ldap.addIndex(indexFile("x cn pres,eq\n"));
		ldap.addIndex(indexFile("x cn sub\n"));
		// The second call leaves only {sub} rather than {pres, eq, sub}, so an existing index's
		// types are replaced, not merged.
		assertEquals(new HashSet(Arrays.asList("sub")), values(server.getEntry("cn=cn,cn=index,cn=config,cn=ldbm"), "nsIndexType"));
	}
}
