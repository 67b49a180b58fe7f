/*
 * Checks that enforcing a single dynamic role whose DN points outside the tenant makes the import
 * enforcement throw ImportException.
 */
package com.ibm.itim.migration.enforcement;

import java.util.Collections;

import org.junit.Test;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.test.TestDirectory;

/** The membership enforcement of the dynamic roles that an import changed. Starts the test directory. */
public class ImportDynamicRoleEnforcementTest {

	@Test(expected = ImportException.class)
	public void roleWhoseFiltersCannotBeCalculatedFailsTheEnforcement() throws Exception {
		TestDirectory.start();
		// The anonymous subclass fixes the role's DN under ou=gone, and the test expects filter
		// calculation to fail for a role placed there.
		DynamicRole role = new DynamicRole(new AttributeValues()) {
			public DistinguishedName getDistinguishedName() {
				return new DistinguishedName("erglobalid=1,ou=roles,ou=gone,dc=com");
			}
		};
		role.setDefinition("(sn=Nobody)");
		// The exception must escape evaluateDynamicRoles itself; the expected attribute of the
		// test fails the run otherwise.
		new ImportDynamicRoleEnforcement(Collections.singleton(role)).evaluateDynamicRoles();
	}
}
