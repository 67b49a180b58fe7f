package com.ibm.itim.dataservices.ldap.filter;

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
import com.ibm.itim.test.TestDirectory;

import org.junit.Test;

/**
 * A filter evaluated against a directory entity, as access rights do: relationship operands
 * (relationship.attribute=value) follow the relationships of the data model (enRoleModel.xml)
 * into the directory. Needs the test directory, which it starts.
 */
public class EntityFilterTest {

	static boolean matches(String filter, DirectoryObjectEntity entity) throws Exception {
		TIMEvaluationContext context = new TIMEvaluationContext(entity);
		context.setComparableFactory(new TIMComparableFactory());
		return new LdapFilterInterpreter(filter).match(context);
	}

	@Test
	public void relationshipOperandsFollowTheModel() throws Exception {
		TestDirectory.reset();
		AttributeValues attrs = new AttributeValues();
		attrs.put(new AttributeValue("ou", "Sales"));
		BusinessUnitEntity unit = new BusinessUnitFactory().create(
				new OrganizationSearch().lookup(new DistinguishedName("erglobalid=00000000000000000000,ou=enrole,dc=com")),
				new OrganizationalUnit(attrs));
		Person p = new Person("Person");
		p.setAttribute(new AttributeValue("cn", "Ann Brown"));
		p.setAttribute(new AttributeValue("sn", "Brown"));
		PersonEntity boss = new PersonFactory().create(unit, p);
		p = new Person("Person");
		p.setAttribute(new AttributeValue("cn", "John Smith"));
		p.setAttribute(new AttributeValue("sn", "Smith"));
		p.setAttribute(new AttributeValue("ersupervisor", boss.getDistinguishedName().toString()));
		PersonEntity john = new PersonFactory().create(unit, p);

		assertTrue(matches("(&(sn=Smith)(${parent.ou}=Sales))", john));
		assertFalse(matches("(${parent.ou}=Support)", john));
		assertTrue(matches("(${supervisor.cn}=Ann Brown)", john));
		assertFalse(matches("(${supervisor.cn}=John Smith)", john));
		assertTrue(matches("(${organization.o}=Organization)", unit));
	}
}
