package com.ibm.itim.dataservices.model.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.test.TestDirectory;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;

/** A person's life in the directory (needs the test directory, which it starts). */
public class PersonTest {
	static final DistinguishedName ROOT_ORG = new DistinguishedName("erglobalid=00000000000000000000,ou=enrole,dc=com");

	BusinessUnitEntity unit;

	@Before
	public void orgUnit() throws Exception {
		TestDirectory.reset();
		AttributeValues attrs = new AttributeValues();
		attrs.put(new AttributeValue("ou", "Sales"));
		unit = new BusinessUnitFactory().create(new OrganizationSearch().lookup(ROOT_ORG), new OrganizationalUnit(attrs));
	}

	static Person person(String cn, String sn) {
		Person p = new Person("Person");
		p.setAttribute(new AttributeValue("cn", cn));
		if (sn != null)
			p.setAttribute(new AttributeValue("sn", sn));
		return p;
	}

	/** a person is created in an org unit, read, found, changed and deleted */
	@Test
	public void createReadSearchChangeDelete() throws Exception {
		PersonEntity created = new PersonFactory().create(unit, person("John Smith", "Smith"));
		DistinguishedName dn = created.getDistinguishedName();

		PersonEntity read = new PersonSearch().lookup(dn);
		Person p = (Person) read.getDirectoryObject();
		assertEquals("John Smith", p.getName());
		assertEquals(unit.getDistinguishedName(), read.getParentDN());

		new PersonFactory().create(unit, person("Ann Brown", "Brown"));
		Collection found = new PersonSearch().searchByFilter(unit, "(sn=Smith)", new SearchParameters()).toCollection();
		assertEquals(1, found.size());
		assertEquals(dn, ((PersonEntity) found.iterator().next()).getDistinguishedName());

		p.setAttribute(new AttributeValue("title", "Manager"));
		read.update();
		assertEquals("Manager", new PersonSearch().lookup(dn).getDirectoryObject().getAttribute("title").getString());

		read.remove();
		try {
			new PersonSearch().lookup(dn);
			fail("removed person still found");
		} catch (ObjectNotFoundException expected) {
		}
	}

	/** reading an entry that is not there, or creating one the schema rejects, fails with the model's exceptions */
	@Test
	public void missingEntryAndSchemaViolation() throws Exception {
		try {
			new PersonSearch().lookup(new DistinguishedName("erglobalid=1,ou=0,ou=people," + ROOT_ORG));
			fail("lookup of a missing person");
		} catch (ObjectNotFoundException expected) {
		}
		try {
			new PersonFactory().create(unit, person("No Surname", null));
			fail("person without the sn that inetOrgPerson requires");
		} catch (ModelCreationException expected) {
		}
		assertEquals(0, new PersonSearch().searchByFilter(unit, "(cn=No Surname)", new SearchParameters()).toCollection().size());
	}
}
