package com.ibm.itim.dataservices.model.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.test.TestDirectory;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;

public class PersonAndOrgUnitTest {
	static final DistinguishedName ROOT_ORG = new DistinguishedName("erglobalid=00000000000000000000,ou=enrole,dc=com");

	@Before
	public void directory() throws Exception {
		TestDirectory.reset();
	}

	@Test
	public void orgUnitAndPersonLifecycle() throws Exception {
		OrganizationEntity org = new OrganizationSearch().lookup(ROOT_ORG);
		AttributeValues ouAttrs = new AttributeValues();
		ouAttrs.put(new AttributeValue("ou", "Sales"));
		BusinessUnitEntity unit = new BusinessUnitFactory().create(org, new OrganizationalUnit(ouAttrs));
		System.out.println(unit.getDistinguishedName());

		Person p = new Person("Person");
		p.setAttribute(new AttributeValue("cn", "John Smith"));
		p.setAttribute(new AttributeValue("sn", "Smith"));
		PersonEntity person = new PersonFactory().create(unit, p);
		System.out.println(person.getDistinguishedName());

		PersonEntity read = new PersonSearch().lookup(person.getDistinguishedName());
		assertEquals("Smith", read.getDirectoryObject().getAttribute("sn").getString());
		Collection found = new PersonSearch().searchByFilter(org, "(sn=Smith)", new SearchParameters()).toCollection();
		assertEquals(1, found.size());
	}
}
