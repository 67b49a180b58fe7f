/*
 * Checks that LdapFilterInterpreter, evaluated through a TIMEvaluationContext wrapping one entity,
 * resolves ${relationship.attribute} operands against related directory entries. The test builds a
 * business unit under the root organization and two people in it, one supervising the other. It
 * then matches filters on the person's parent unit and supervisor, on the unit's organization, and
 * on the ITIM service's owner once an owner has been added. TestDirectory.reset runs at the start
 * of the test and again after the class.
 */
package com.ibm.itim.dataservices.ldap.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.BusinessUnitEntity;
import com.ibm.itim.dataservices.model.domain.BusinessUnitFactory;
import com.ibm.itim.dataservices.model.domain.OrganizationSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalUnit;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonFactory;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.test.TestDirectory;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * A filter evaluated against a directory entity, as access rights do: relationship operands
 * (relationship.attribute=value) follow the relationships of the data model (enRoleModel.xml)
 * into the directory; a service's owner is read through the model's owner relationship. Needs the test directory,
 * which it starts.
 */
public class EntityFilterTest {
	static final String ROOT_ORG = "erglobalid=00000000000000000000,ou=enrole,dc=com";
	static final String ADMIN_PERSON = "erglobalid=00000000000000000007,ou=0,ou=people," + ROOT_ORG;
	static final String ITIM_SERVICE = "erglobalid=00000000000000000011,ou=services," + ROOT_ORG;

	@AfterClass
	public static void reset() throws Exception {
		TestDirectory.reset();
	}

	/**
	 * Parses the filter anew on each call and matches it against a context around the given
	 * entity, which needs the TIMComparableFactory set before match is called.
	 */
	static boolean matches(String filter, DirectoryObjectEntity entity) throws Exception {
		TIMEvaluationContext context = new TIMEvaluationContext(entity);
		context.setComparableFactory(new TIMComparableFactory());
		return new LdapFilterInterpreter(filter).match(context);
	}

	@Test
	public void relationshipOperandsFollowTheModel() throws Exception {
		// Resets first, so the entries created below are added to the reset directory.
		TestDirectory.reset();
		AttributeValues attrs = new AttributeValues();
		attrs.put(new AttributeValue("ou", "Sales"));
		// The unit carries only ou=Sales; John's parent.ou operand resolves to it.
		BusinessUnitEntity unit = new BusinessUnitFactory().create(
				new OrganizationSearch().lookup(new DistinguishedName(ROOT_ORG)),
				new OrganizationalUnit(attrs));
		Person p = new Person("Person");
		p.setAttribute(new AttributeValue("cn", "Ann Brown"));
		p.setAttribute(new AttributeValue("sn", "Brown"));
		PersonEntity boss = new PersonFactory().create(unit, p);
		p = new Person("Person");
		p.setAttribute(new AttributeValue("cn", "John Smith"));
		p.setAttribute(new AttributeValue("sn", "Smith"));
		// ersupervisor holds the boss's DN, so supervisor.cn follows it to "Ann Brown".
		p.setAttribute(new AttributeValue("ersupervisor", boss.getDistinguishedName().toString()));
		PersonEntity john = new PersonFactory().create(unit, p);

		// The & mixes a plain attribute with a relationship operand, and both must match.
		assertTrue(matches("(&(sn=Smith)(${parent.ou}=Sales))", john));
		// Negative cases: John's unit is Sales, not Support, and his supervisor's cn is not his
		// own.
		assertFalse(matches("(${parent.ou}=Support)", john));
		assertTrue(matches("(${supervisor.cn}=Ann Brown)", john));
		assertFalse(matches("(${supervisor.cn}=John Smith)", john));
		// From the unit, the organization relationship leads to the root organization, whose o
		// value must be "Organization".
		assertTrue(matches("(${organization.o}=Organization)", unit));

		// The shipped ITIM service has no owner, so one is added with an LDIF modify before the
		// service is looked up.
		TestDirectory.start().modify("dn: " + ITIM_SERVICE, "changetype: modify", "add: owner", "owner: " + ADMIN_PERSON);
		ServiceEntity service = new ServiceSearch().lookup(new DistinguishedName(ITIM_SERVICE));
		assertEquals(new DistinguishedName(ADMIN_PERSON), service.getOwner().getDistinguishedName());
		// owner.sn reaches the administrator person's sn through the service's owner relationship.
		assertTrue(matches("(${owner.sn}=Administrator)", service));
	}
}
