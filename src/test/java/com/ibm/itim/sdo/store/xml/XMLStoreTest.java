/*
 * Reads an export document into an SDO data graph through the XML store, then writes the graph
 * into an in-memory jar and reads that jar back. A store is built either over an input stream, for
 * read, or over an output stream and a name prefix, for create. The last test checks that each
 * store refuses the operation whose stream it lacks.
 */
package com.ibm.itim.sdo.store.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.junit.Test;

import com.ibm.itim.sdo.ConfigurationException;
import com.ibm.itim.sdo.SDOException;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;

/**
 * A data graph read from an export document (root object id.0, references by sdo:ref) and written back
 * as an export jar by the XML store, without the server.
 */
public class XMLStoreTest {

	/**
	 * The root object id.0 points to id.1 through sdo:ref="#id.1", so reading resolves child to
	 * the Sales object.
	 */
	private static final String EXPORT = "<datagraph xmlns:sdo=\"commonj.sdo\"><itim>"
		+ "<DataObject id=\"id.0\"><name>Acme</name><type>Organization</type><child sdo:ref=\"#id.1\"/></DataObject>"
		+ "<DataObject id=\"id.1\"><name>Sales</name><type>OrganizationalUnit</type></DataObject>"
		+ "</itim></datagraph>";

	private static DataGraph read(InputStream in) throws SDOException {
		return new XMLStore(in).read("itim");
	}

	@Test
	public void readsAGraphAndWritesItAsAnExportJar() throws Exception {
		DataGraph graph = read(new ByteArrayInputStream(EXPORT.getBytes("UTF-8")));
		DataObject root = graph.getRootObject();
		assertEquals("Acme", root.getString("name"));
		assertEquals("Sales", root.getDataObject("child").getString("name"));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes);
		// The test opens the entry here and the store writes its XML into whatever entry is
		// current; the reads below show that it then adds an index.properties entry.
		jar.putNextEntry(new JarEntry("EXPORT0.xml"));
		new XMLStore(jar, "EXPORT").create("itim", graph);
		jar.close();

		JarInputStream in = new JarInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals("EXPORT0.xml", in.getNextJarEntry().getName());
		// readAllBytes stops at the end of the current entry, so written holds only the XML, which
		// is parsed again as a graph.
		byte[] written = in.readAllBytes();
		assertEquals("Acme", read(new ByteArrayInputStream(written)).getRootObject().getString("name"));
		assertTrue(new String(written, "UTF-8").indexOf("Sales") > 0);
		assertEquals("index.properties", in.getNextJarEntry().getName());
		Properties index = new Properties();
		index.load(in);
		// The index maps the root object's id to 0, matching the 0 in the entry name EXPORT0.xml.
		assertEquals("0", index.getProperty("id.0"));
	}

	@Test
	public void readsAnExportWithLineBreaksBetweenItsObjects() throws Exception {
		// Line breaks between the DataObject elements must not stop the sdo:ref from resolving.
		DataGraph graph = read(new ByteArrayInputStream(EXPORT.replace("</DataObject><", "</DataObject>\n<").getBytes("UTF-8")));
		assertEquals("Sales", graph.getRootObject().getDataObject("child").getString("name"));
	}

	@Test
	public void aStoreNeedsTheStreamItUses() throws Exception {
		try {
			// Each store gets only one stream, so create on a reading store and read on a writing
			// store must both fail with a configuration error.
			new XMLStore(new ByteArrayInputStream(new byte[0])).create("itim", null);
			fail("no output stream");
		} catch (ConfigurationException e) {
			assertEquals("No output stream configured", e.getMessage());
		}
		try {
			new XMLStore(new ByteArrayOutputStream(), "EXPORT").read("itim");
			fail("no input stream");
		} catch (ConfigurationException e) {
			assertEquals("No inputstream available", e.getMessage());
		}
	}
}
