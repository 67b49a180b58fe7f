package com.ibm.itim.dataservices.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.test.TestDirectory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

/** The directory schema as the data layer reads it (needs the test directory, which it starts). */
public class LDAPSchemaTest {

	@BeforeClass
	public static void directory() throws Exception {
		// Started once for the class, since LDAPSchema reads the schema from the running
		// directory.
		TestDirectory.start();
	}

	/** a class carries the attributes of its superior classes; an attribute's syntax may come from its superior */
	@Test
	public void classesAndAttributes() throws Exception {
		LDAPSchema schema = new LDAPSchema();
		SchemaClass person = schema.getClassSchema("erPersonItem");
		assertTrue(person.getRequiredAttributes().contains("sn"));
		assertTrue(person.getOptionalAttributes().contains("ersupervisor"));
		assertTrue(person.getOptionalAttributes().contains("mail"));
		// The class itself comes first among its parent classes.
		assertEquals("erPersonItem", schema.getParentClasses("erPersonItem").iterator().next());
		assertTrue(schema.getParentClasses("erPersonItem").contains("inetOrgPerson"));

		SchemaAttribute sup = schema.getAttributeSchema("ersupervisor");
		// ersupervisor's syntax is expected even where the attribute's own definition may leave it
		// to its superior.
		assertEquals("1.3.6.1.4.1.1466.115.121.1.12", sup.getSyntax());
		// ersupervisor takes many values, while erglobalid takes one.
		assertFalse(sup.isSingleValued());
		assertTrue(schema.getAttributeSchema("erglobalid").isSingleValued());
		assertEquals("1.3.6.1.4.1.1466.115.121.1.15", schema.getAttributeSchema("sn").getSyntax());

		try {
			schema.getClassSchema("erNoSuchClass");
			fail("unknown class");
		} catch (SchemaEntryNotFoundException expected) {
		}
	}

	/** an object profile's schema joins the classes of its category and its own class */
	@Test
	public void profileAttributes() throws Exception {
		Collection attrs = new ModelSchema().getObjectSchemaAttributes(new DistinguishedName("ou=enrole,dc=com"), "Person");
		Collection names = new ArrayList();
		for (Iterator it = attrs.iterator(); it.hasNext();)
			names.add(((SchemaAttribute) it.next()).getName().toLowerCase());
		assertTrue(names.contains("cn"));
		assertTrue(names.contains("ersupervisor"));
		assertFalse(names.contains("erroleName"));
	}
}
