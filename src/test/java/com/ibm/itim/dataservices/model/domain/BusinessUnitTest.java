package com.ibm.itim.dataservices.model.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.test.TestDirectory;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;

/** An organizational unit's life in the directory (needs the test directory, which it starts). */
public class BusinessUnitTest {
	static final DistinguishedName ROOT_ORG = new DistinguishedName("erglobalid=00000000000000000000,ou=enrole,dc=com");

	@Before
	public void directory() throws Exception {
		TestDirectory.reset();
	}

	static OrganizationalUnit unit(String ou) {
		AttributeValues attrs = new AttributeValues();
		attrs.put(new AttributeValue("ou", ou));
		return new OrganizationalUnit(attrs);
	}

	/** an org unit is created under the organization, read, found, changed and deleted */
	@Test
	public void createReadSearchChangeDelete() throws Exception {
		OrganizationEntity org = new OrganizationSearch().lookup(ROOT_ORG);
		BusinessUnitEntity created = new BusinessUnitFactory().create(org, unit("Sales"));
		new BusinessUnitFactory().create(org, unit("Support"));
		DistinguishedName dn = created.getDistinguishedName();

		BusinessUnitEntity read = new BusinessUnitSearch().lookup(dn);
		assertEquals("Sales", read.getDirectoryObject().getName());
		assertEquals(ROOT_ORG, read.getParentDN());

		Collection found = new BusinessUnitSearch().searchByFilter(org, OrganizationalUnit.PROFILE_NAME, "(ou=Sales)", new SearchParameters()).toCollection();
		assertEquals(1, found.size());
		assertEquals(dn, ((BusinessUnitEntity) found.iterator().next()).getDistinguishedName());

		read.getDirectoryObject().setAttribute(new AttributeValue("description", "EMEA sales"));
		read.update();
		assertEquals("EMEA sales", new BusinessUnitSearch().lookup(dn).getDirectoryObject().getAttribute("description").getString());

		read.remove();
		try {
			new BusinessUnitSearch().lookup(dn);
			fail("removed org unit still found");
		} catch (ObjectNotFoundException expected) {
		}
	}
}
