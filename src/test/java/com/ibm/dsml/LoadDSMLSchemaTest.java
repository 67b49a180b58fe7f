/*
 * Starts the test directory, writes a DSML file defining one attribute type, loads it with
 * LoadDSMLSchema.main, and checks that the directory's schema now contains that attribute.
 */
package com.ibm.dsml;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.itim.test.TestDirectory;

/** The schema loader as its README line runs it: a DSML schema file written into the directory's schema. */
public class LoadDSMLSchemaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void attributeOfTheFileJoinsTheDirectorySchema() throws Exception {
		// The directory must be running before the loader connects to it.
		TestDirectory.start();
		File dsml = tmp.newFile("schema.dsml");
		// The file defines one attribute with a name, an object identifier and a syntax, inside
		// the DSML namespace.
		Files.write(dsml.toPath(), ("<dsml:dsml xmlns:dsml=\"http://www.dsml.org/DSML\"><dsml:directory-schema>"
				+ "<dsml:attribute-type id=\"erLoadTestAttr\"><dsml:name>erLoadTestAttr</dsml:name>"
				+ "<dsml:object-identifier>1.3.6.1.4.1.99999.1.7</dsml:object-identifier>"
				+ "<dsml:syntax>1.3.6.1.4.1.1466.115.121.1.15</dsml:syntax></dsml:attribute-type>"
				+ "</dsml:directory-schema></dsml:dsml>").getBytes());
		// The arguments are the file path, an LDAP URL on the test port, the bind DN and the
		// password, in that order.
		LoadDSMLSchema.main(new String[] {dsml.getPath(), "ldap://localhost:" + TestDirectory.PORT, TestDirectory.BIND_DN,
				TestDirectory.PASSWORD});
		// Reads the schema back through TestDirectory.start() and looks the attribute up by its
		// name.
		assertTrue(TestDirectory.start().getSchema().getAttributeType("erLoadTestAttr") != null);
	}
}
