package com.ibm.itim.apps.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyFactory;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.remoteservices.installation.ServiceProfileLoader;
import com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.InitialContextFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.engine.WorkflowEngineTest;
import com.ibm.itim.workflowextensions.ComplianceAlertStore;
import com.ibm.itim.workflowextensions.ComplianceIssueManager;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;

/**
 * Account requests through AccountManager as an API client makes them, logged in as the administrator,
 * on the tenant's "ITIM Service" of ldap/entries.ldif. Starts the test directory; needs MariaDB running.
 */
public class AccountRequestTest extends AdministratorSession {

	public static final String SHIPPED_POLICY = "erglobalid=00000000000000000012,ou=policies," + AccountManagerTest.ROOT_ORG;
	public static final String ITIM_SERVICE = "erglobalid=00000000000000000011,ou=services," + AccountManagerTest.ROOT_ORG;

	@BeforeClass
	public static void grantEveryone() throws Exception {
		AccountManagerTest.grantEveryone("ITIM for all", ITIM_SERVICE);
	}

	/**
	 * The policy of AccountManagerTest grants everyone the ITIM Service: the workflow has its provider add the account;
	 * modify (Global modifyAccount), suspend, restore and remove (the Account category's) run as operations of the shipped directory data
	 */
	@Test
	public void accountIsSuspendedRestoredAndRemoved() throws Exception {
		PersonMO admin = new PersonMO(platform, subject, new DistinguishedName(AccountManagerTest.ADMIN_PERSON));
		ServiceMO service = new ServiceMO(platform, subject, new DistinguishedName(ITIM_SERVICE));
		AccountManager manager = new AccountManager(platform, subject);
		Account account = new Account("ITIMAccount");
		account.setAttribute(new AttributeValue("eruid", "lifecycle"));
		assertEquals(Request.SUCCEEDED, waitFor(manager.createAccount(admin, service, account, null)));
		Collection found = manager.getAccounts(service, "lifecycle");
		assertEquals(1, found.size());
		AccountMO mo = (AccountMO) found.iterator().next();
		Account changed = mo.getData();
		changed.setAttribute(new AttributeValue("erhomepage", "home"));
		assertEquals(Request.SUCCEEDED, waitFor(mo.update(changed, null)));
		assertEquals("home", mo.getData().getAttribute("erhomepage").getString());
		Request suspend = mo.suspend(null);
		assertEquals(Request.SUCCEEDED, waitFor(suspend));
		assertTrue(mo.getData().isSuspended());
		// the shipped Account suspend workflow names the account's owner as its requestee (Requested for)
		ProcessManager processes = ((ProcessManagerHome) InitialContextFactory.getInitialContext()
				.lookup("wf_ejb.enroleejb.ProcessManagerHome")).create();
		assertEquals(AccountManagerTest.ADMIN_PERSON, processes.getProcessInfo(suspend.getID()).getRequesteeDN().toString());
		assertEquals(Request.SUCCEEDED, waitFor(mo.restore("secret1", null)));
		assertTrue(!mo.getData().isSuspended());
		assertEquals(Request.SUCCEEDED, waitFor(mo.remove(null)));
		assertEquals(0, manager.getAccounts(service, "lifecycle").size());
	}

	/** the shipped ITIM Service names no owner: it has none */
	@Test
	public void serviceWithoutOwnerHasNone() throws Exception {
		assertNull(new ServiceMO(platform, subject, new DistinguishedName(ITIM_SERVICE)).getOwner());
	}

	/** an ordered group of accounts (as AccountExtensions passes it to the Global category): each account in turn */
	@Test
	public void orderedAccountsAreSuspendedInTurn() throws Exception {
		PersonMO admin = new PersonMO(platform, subject, new DistinguishedName(AccountManagerTest.ADMIN_PERSON));
		ServiceMO service = new ServiceMO(platform, subject, new DistinguishedName(ITIM_SERVICE));
		AccountManager manager = new AccountManager(platform, subject);
		Account account = new Account("ITIMAccount");
		account.setAttribute(new AttributeValue("eruid", "ordered"));
		assertEquals(Request.SUCCEEDED, waitFor(manager.createAccount(admin, service, account, null)));
		AccountMO mo = (AccountMO) manager.getAccounts(service, "ordered").iterator().next();
		new Orchestrator(CategoryTable.getInstance(new DistinguishedName("ou=enrole,dc=com")).getCategory("Global"))
				.executeOperation("orderedsuspend", new Object[] {new ArrayList(Collections.singletonList(mo.getData()))},
						new UserOrchestrationContext(new DistinguishedName("eruid=itim manager,ou=systemUser,ou=itim,ou=enrole,dc=com")));
		long end = System.currentTimeMillis() + 20000;
		while (!mo.getData().isSuspended() && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertTrue(mo.getData().isSuspended());
	}

	/** a compliance issue of an account, alerted as the policy enforcement does it: the Service category's ComplianceAlert gives it to a participant */
	@Test
	public void complianceAlertOfAnAccountWaitsForItsParticipant() throws Exception {
		PersonMO admin = new PersonMO(platform, subject, new DistinguishedName(AccountManagerTest.ADMIN_PERSON));
		ServiceMO service = new ServiceMO(platform, subject, new DistinguishedName(ITIM_SERVICE));
		AccountManager manager = new AccountManager(platform, subject);
		Account account = new Account("ITIMAccount");
		account.setAttribute(new AttributeValue("eruid", "alerted"));
		assertEquals(Request.SUCCEEDED, waitFor(manager.createAccount(admin, service, account, null)));
		account = ((AccountMO) manager.getAccounts(service, "alerted").iterator().next()).getData();
		String caID = GUIDGenerator.gInstance().guidString();
		Collection issues = ComplianceIssueManager.getInstance().createComplianceIssues(account, null, Long.parseLong(caID));
		long process = new Orchestrator(new ServiceSearch().lookup(new DistinguishedName(ITIM_SERVICE))).executeOperation("ComplianceAlert",
				new Object[] {account, issues, service.getData(), admin.getData(), caID},
				new UserOrchestrationContext(new DistinguishedName("eruid=itim manager,ou=systemUser,ou=itim,ou=enrole,dc=com"))).getHandle();
		DistinguishedName issue = (DistinguishedName) issues.iterator().next();
		long end = System.currentTimeMillis() + 20000;
		while (ComplianceAlertStore.getInstance().getActivityByIssueDn(issue) <= 0 && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertTrue(ComplianceAlertStore.getInstance().getActivityByIssueDn(issue) > 0);
		// the alert waits on the administrators' to-do list: taken away again for the tests that follow
		new Request(platform, subject, process).abort();
	}

	/** The entitlement names its approval process: the provision workflow runs it first, then adds the approved account. */
	@Test
	public void accountIsCreatedAfterTheEntitlementsProcessApproves() throws Exception {
		String other = "erglobalid=00000000000000000304,ou=services," + AccountManagerTest.ROOT_ORG;
		TestDirectory.start().add("dn: " + other, "objectClass: top", "objectClass: erServiceItem",
				"objectClass: erManagedItem", "objectClass: erITIMService", "erglobalid: 00000000000000000304",
				"erparent: " + AccountManagerTest.ROOT_ORG, "erservicename: Approved ITIM");
		String approval = WorkflowEngineTest.define("approveall", "<PROCESSDEFINITION WORKFLOWID=\"EP\" NAME=\"approve all\">"
				+ "<PARAMETERS><IN_PARAMETERS PARAM_ID=\"entity\" RELEVANT_DATA_ID=\"entity\" TYPE=\"Account\"/>"
				+ "<OUT_PARAMETERS PARAM_ID=\"entity\" RELEVANT_DATA_ID=\"entity\" TYPE=\"Account\"/></PARAMETERS>"
				+ "<RELEVANT_DATA RELEVANT_DATA_ID=\"entity\" NAME=\"entity\" TYPE=\"Account\"/>"
				+ WorkflowEngineTest.route("START", "WorkflowRuntimeContext.setProcessResult(\"AA\");")
				+ WorkflowEngineTest.route("END", null) + WorkflowEngineTest.transition("START", "END") + "</PROCESSDEFINITION>");
		Entitlement entitlement = new Entitlement(0, new ServiceTarget(1, other), new ProvisioningParameters(),
				new DistinguishedName(approval));
		new ProvisioningPolicyFactory().create(
				new OrganizationalContainerSearch().lookup(new DistinguishedName(AccountManagerTest.ROOT_ORG)),
				new ProvisioningPolicy("Approved", "Approved", "", "", true, ScopedPolicy.SUBTREE_SCOPE, 1,
						Collections.singletonList(new Membership(2, null)), Collections.singletonList(entitlement)));
		PersonMO admin = new PersonMO(platform, subject, new DistinguishedName(AccountManagerTest.ADMIN_PERSON));
		ServiceMO service = new ServiceMO(platform, subject, new DistinguishedName(other));
		AccountManager manager = new AccountManager(platform, subject);
		Account account = new Account("ITIMAccount");
		account.setAttribute(new AttributeValue("eruid", "approved"));
		assertEquals(Request.SUCCEEDED, waitFor(manager.createAccount(admin, service, account, null)));
		assertEquals(1, manager.getAccounts(service, "approved").size());
	}

	/** No provisioning policy entitles the person to the service: the request is refused before any workflow. */
	@Test
	public void accountOnServiceNoPolicyGrantsIsRefused() throws Exception {
		String other = "erglobalid=00000000000000000303,ou=services," + AccountManagerTest.ROOT_ORG;
		TestDirectory.start().add("dn: " + other, "objectClass: top", "objectClass: erServiceItem",
				"objectClass: erManagedItem", "objectClass: erITIMService", "erglobalid: 00000000000000000303",
				"erparent: " + AccountManagerTest.ROOT_ORG, "erservicename: Other ITIM");
		PersonMO admin = new PersonMO(platform, subject, new DistinguishedName(AccountManagerTest.ADMIN_PERSON));
		Account account = new Account("ITIMAccount");
		account.setAttribute(new AttributeValue("eruid", "nopolicy"));
		// without the shipped policy of the ITIM service type
		Entry shipped = TestDirectory.start().getEntry(SHIPPED_POLICY);
		TestDirectory.start().delete(SHIPPED_POLICY);
		try {
			new AccountManager(platform, subject).createAccount(admin,
					new ServiceMO(platform, subject, new DistinguishedName(other)), account, null);
			fail("an account was requested without any policy");
		} catch (ApplicationException e) {
			// the client re-wraps the bean's exception by its message: its code, and its text with its tokens
			assertEquals("com.ibm.itim.policy.ProvisioningPolicyAuthority.ENTITLEMENT_NOT_FOUND", e.getErrorCode());
			assertTrue(e.getLocalizedMessage(), e.getLocalizedMessage().startsWith("No provisioning policy entitles ")
					&& e.getLocalizedMessage().endsWith(" to an account on Other ITIM."));
		} finally {
			TestDirectory.start().add(shipped);
		}
	}

	/**
	 * An account on a service of the shipped directory type (LdapProfile, installed as the import installs it): the
	 * password of the request, then the changed one, is the resource entry's, which a bind checks.
	 */
	@Test
	public void passwordOfADirectoryAccountReachesTheResource() throws Exception {
		PersonMO admin = new PersonMO(platform, subject, new DistinguishedName(AccountManagerTest.ADMIN_PERSON));
		ServiceMO service = directoryService("00000000000000000305", TestDirectory.PASSWORD);
		AccountManager manager = new AccountManager(platform, subject);
		Account account = new Account("LdapAccount");
		account.setAttribute(new AttributeValue("eruid", "bound"));
		account.setAttribute(new AttributeValue("erpassword", "Bound1pw"));
		assertEquals(Request.SUCCEEDED, waitFor(manager.createAccount(admin, service, account, null)));
		new LDAPConnection("localhost", TestDirectory.PORT, "eruid=bound,ou=ldapresource,dc=com", "Bound1pw").close();
		// Change password lists it among the person's accounts that have a password
		String bound = ((AccountMO) manager.getAccounts(service, "bound").iterator().next()).getDistinguishedName().toString();
		PasswordManager passwords = new PasswordManager(platform, subject);
		Collection accounts = new ArrayList();
		for (Iterator it = passwords.getPasswordAccounts(admin).iterator(); it.hasNext();) {
			AccountMO mo = (AccountMO) it.next();
			if (mo.getDistinguishedName().toString().equals(bound))
				accounts.add(mo);
		}
		assertEquals(1, accounts.size());
		assertEquals(Request.SUCCEEDED, waitFor(passwords.changePassword(accounts, "Bound2pw", null, false)));
		new LDAPConnection("localhost", TestDirectory.PORT, "eruid=bound,ou=ldapresource,dc=com", "Bound2pw").close();
	}

	/**
	 * The directory service's stored bind password is wrong: the provider's authentication error, a retryable reason,
	 * passes the extension's catch of ITIMException and the engine schedules the add again, instead of failing it at once.
	 */
	@Test
	public void addWithAWrongBindPasswordIsRetried() throws Exception {
		PersonMO admin = new PersonMO(platform, subject, new DistinguishedName(AccountManagerTest.ADMIN_PERSON));
		Account account = new Account("LdapAccount");
		account.setAttribute(new AttributeValue("eruid", "retried"));
		Request request = new AccountManager(platform, subject).createAccount(admin,
				directoryService("00000000000000000306", "wrong"), account, null);
		DataSource db = (DataSource) InitialContextFactory.getInitialContext().lookup("enroleDataSource");
		int retries = 0;
		for (long end = System.currentTimeMillis() + 20000; retries == 0 && System.currentTimeMillis() < end; Thread.sleep(200)) {
			Connection c = db.getConnection();
			try {
				PreparedStatement ps = c.prepareStatement("SELECT MAX(RETRY_COUNT) FROM ACTIVITY WHERE PROCESS_ID = ?");
				ps.setLong(1, request.getID());
				ResultSet rs = ps.executeQuery();
				retries = rs.next() ? rs.getInt(1) : 0;
			} finally {
				c.close();
			}
		}
		assertEquals(Request.IN_PROCESS, request.getStatus());
		assertEquals(1, retries);
		// the next try is a minute away: taken away for the tests that follow
		request.abort();
	}

	/** A service of the shipped directory type (LdapProfile, installed as the import installs it), bound with the given password, granted to everyone. */
	static ServiceMO directoryService(String id, String password) throws Exception {
		ServiceProfileLoaderParams params = new ServiceProfileLoaderParams();
		params.setProfileName("LdapProfile");
		new ServiceProfileLoader().loadProfile(params);
		String ldap = "erglobalid=" + id + ",ou=services," + AccountManagerTest.ROOT_ORG;
		TestDirectory.start().add("dn: " + ldap, "objectClass: top", "objectClass: erServiceItem", "objectClass: erManagedItem",
				"objectClass: erLdapService", "erglobalid: " + id, "erparent: " + AccountManagerTest.ROOT_ORG,
				"erservicename: Directory " + id, "erurl: ldap://localhost:" + TestDirectory.PORT + "/ou=ldapresource,dc=com",
				"erserviceuid: " + TestDirectory.BIND_DN, "erservicepassword: " + password);
		AccountManagerTest.grantEveryone("Directory " + id + " for all", ldap);
		return new ServiceMO(platform, subject, new DistinguishedName(ldap));
	}
}
