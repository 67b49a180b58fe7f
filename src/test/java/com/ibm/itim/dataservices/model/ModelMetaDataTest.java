/*
 * Exercises the shared data model instance through its two lookups: a list of object classes
 * resolves to an entity class or a category name, and an entity class with a relationship name
 * resolves to a relationship class. A class list that matches nothing gives a null category, but
 * getEntity throws ObjectNotFoundException for it, as getRelationship does for an unknown
 * relationship.
 */
package com.ibm.itim.dataservices.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.itim.dataservices.model.domain.BusinessPartnerEntity;
import com.ibm.itim.dataservices.model.domain.BusinessUnitEntity;
import com.ibm.itim.dataservices.model.domain.ContainedEntityParent;
import com.ibm.itim.dataservices.model.domain.DirectoryObjectOrganization;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationParent;
import com.ibm.itim.dataservices.model.domain.PersonEntity;

import java.util.Arrays;

import org.junit.Test;

/** The data model (enRoleModel.xml) as the entities read it: no directory needed. */
public class ModelMetaDataTest {

	/** object classes pick the entity class and category; relationships are inherited, overridden, or missing */
	@Test
	public void entitiesAndRelationships() throws Exception {
		ModelMetaData model = ModelMetaData.getInstance();
		// The list also carries inetOrgPerson and erManagedItem, yet the answer is the business
		// partner entity.
		assertEquals(BusinessPartnerEntity.class, model.getEntity(Arrays.asList(new String[] { "top", "inetOrgPerson", "erbppersonitem", "erManagedItem" })));
		assertEquals("DynamicRole", model.getEntityCategory(Arrays.asList(new String[] { "erDynamicRole", "erRole" })));
		assertEquals("SystemUser", model.getEntityCategory(Arrays.asList(new String[] { "erAccountItem", "erSystemUser" })));
		assertNull(model.getEntityCategory(Arrays.asList(new String[] { "top", "organizationalUnit" })));

		// Business unit and organization both ask for parent yet get different classes.
		assertEquals(ContainedEntityParent.class, model.getRelationship(BusinessUnitEntity.class, "parent"));
		assertEquals(OrganizationParent.class, model.getRelationship(OrganizationEntity.class, "parent"));
		assertEquals(DirectoryObjectOrganization.class, model.getRelationship(BusinessPartnerEntity.class, "organization"));
		assertTrue(model.getSupportedRelationships(BusinessPartnerEntity.class).contains("supervisor"));
		try {
			// The call must throw; reaching fail means the model answered with a class.
			model.getRelationship(PersonEntity.class, "owner");
			fail("a person has no owner");
		} catch (ObjectNotFoundException expected) {
		}
		try {
			model.getEntity(Arrays.asList(new String[] { "top", "organizationalUnit" }));
			fail("no entity for a plain folder");
		} catch (ObjectNotFoundException expected) {
		}
	}
}
