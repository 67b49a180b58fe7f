/*
 * Drives the dynamic role bean directly through its EJB home with the administrator's
 * authentication object, adding, modifying and removing one role. Each bean call returns a process
 * ID, which WorkflowEngineTest.awaitProcess is given together with "C"; the test expects "SS" as
 * element 1 of the returned array and then reads the test directory to see the change. Before any
 * test runs, the class setup sets WorkflowEngineTest's static data source from the JNDI name
 * enroleDataSource.
 */
package com.ibm.itim.apps.role;

import static org.junit.Assert.assertEquals;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.role.DynamicRoleManager;
import com.ibm.itim.apps.ejb.role.DynamicRoleManagerHome;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.InitialContextFactory;
import com.ibm.itim.workflow.engine.WorkflowEngineTest;

/**
 * The dynamic role bean as the web client's dynamic role screen calls it, logged in as the administrator: the
 * role add, modify and remove run as the shipped system processes "DA", "DC" and "DD". Starts the test directory; needs MariaDB running.
 */
public class DynamicRoleManagerTest extends AdministratorSession {

	static final DistinguishedName ROOT_ORG = new DistinguishedName("erglobalid=00000000000000000000,ou=enrole,dc=com");

	@BeforeClass
	public static void lookUpDataSource() throws Exception {
		WorkflowEngineTest.dataSource = (DataSource) InitialContextFactory.getInitialContext().lookup("enroleDataSource");
	}

	@Test
	public void roleIsAddedModifiedAndRemovedByItsWorkflows() throws Exception {
		// The bean methods take an AuthenticationObject rather than a Subject, so one is extracted
		// from the session's Subject.
		AuthenticationObject token = AuthenticationObjectExtractor.getAuthenticationObject(subject);
		DynamicRole role = new DynamicRole(new AttributeValues());
		role.setAttribute(new AttributeValue("errolename", "Administrators by name"));
		// The definition is an LDAP filter; the modify step replaces it and checks the stored
		// erjavascript attribute for the new one.
		role.setDefinition("(sn=Administrator)");
		role.setScope(DynamicRole.SUBTREE_SCOPE);
		DynamicRoleManager manager = ((DynamicRoleManagerHome) EJBFactory.getHome("enroleejb.DynamicRoleManagerHome",
				DynamicRoleManagerHome.class)).create();
		// addRole returns the process ID, not the role's DN, so the stored role is found
		// afterwards by searching one level under ou=roles for its name.
		long id = manager.addRole(token, ROOT_ORG, role, null);
		String[] process = WorkflowEngineTest.awaitProcess(id, "C");
		assertEquals("SS", process[1]);
		com.unboundid.ldap.sdk.SearchResultEntry stored = TestDirectory.start().searchForEntry("ou=roles," + ROOT_ORG,
				com.unboundid.ldap.sdk.SearchScope.ONE, "(errolename=Administrators by name)");
		DistinguishedName roleDN = new DistinguishedName(stored.getDN());

		// The role is read back through the bean by its DN, and only its definition is changed
		// before modifyRole.
		DynamicRole changed = manager.getDynamicRole(token, roleDN);
		changed.setDefinition("(sn=Nobody)");
		assertEquals("SS", WorkflowEngineTest.awaitProcess(manager.modifyRole(token, changed, null), "C")[1]);
		assertEquals("(sn=Nobody)", TestDirectory.start().getEntry(stored.getDN()).getAttributeValue("erjavascript"));

		assertEquals("SS", WorkflowEngineTest.awaitProcess(manager.removeRole(token, roleDN, null), "C")[1]);
		// After removal, getEntry returns null for the role's DN.
		assertEquals(null, TestDirectory.start().getEntry(stored.getDN()));
	}
}
