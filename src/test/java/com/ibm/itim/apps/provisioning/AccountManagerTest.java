/*
 * Tests how AccountManager evaluates provisioning policies for a person, and how ServiceMO detects
 * a circular prerequisite, as the administrator. addServices adds the Mail and Files services once
 * per class. JUnit runs it after the inherited login, which resets the directory. grantEveryone
 * stores a subtree policy on the root organization. Entries and policies added by one test stay in
 * the directory for the other test, because the reset happens only around the class.
 */
package com.ibm.itim.apps.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyFactory;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.test.TestDirectory;

/**
 * The provisioning policies as AccountManager evaluates them for a person, and a service's
 * prerequisites, logged in as the administrator. Starts the test directory; needs MariaDB running.
 */
public class AccountManagerTest extends AdministratorSession {

	public static final String ROOT_ORG = "erglobalid=00000000000000000000,ou=enrole,dc=com";
	static final String ADMIN_PERSON = "erglobalid=00000000000000000007,ou=0,ou=people," + ROOT_ORG;
	/**
	 * Mail is the service that the policy grants.
	 */
	static final String MAIL = "erglobalid=00000000000000000301,ou=services," + ROOT_ORG;
	/**
	 * Files is added but granted by no policy, so it must not appear among the authorized
	 * services.
	 */
	static final String FILES = "erglobalid=00000000000000000302,ou=services," + ROOT_ORG;

	@BeforeClass
	public static void addServices() throws Exception {
		TestDirectory.start().add("dn: " + MAIL, "objectClass: top", "objectClass: erServiceItem",
				"objectClass: erManagedItem", "erglobalid: 00000000000000000301", "erparent: " + ROOT_ORG,
				"erservicename: Mail");
		TestDirectory.start().add("dn: " + FILES, "objectClass: top", "objectClass: erServiceItem",
				"objectClass: erManagedItem", "erglobalid: 00000000000000000302", "erparent: " + ROOT_ORG,
				"erservicename: Files");
	}

	/** Stores an enabled policy for everyone of the root organization that entitles to the service. */
	public static DistinguishedName grantEveryone(String name, String serviceDN) throws Exception {
		// Entitles to the service named by its DN, with default provisioning parameters.
		Entitlement entitlement = new Entitlement(0, new ServiceTarget(1, serviceDN),
				new ProvisioningParameters(), null);
		// The policy is enabled and has subtree scope, so it reaches people in organizations below
		// the root as well.
		ProvisioningPolicy policy = new ProvisioningPolicy(name, name, "", "", true,
				ScopedPolicy.SUBTREE_SCOPE, 1, Collections.singletonList(new Membership(2, null)),
				Collections.singletonList(entitlement));
		// Stores the policy under the root organization and returns the DN it was stored at.
		return new ProvisioningPolicyFactory().create(
				new OrganizationalContainerSearch().lookup(new DistinguishedName(ROOT_ORG)), policy).getDistinguishedName();
	}

	@Test
	public void policyForEveryoneAuthorizesItsServiceOnly() throws Exception {
		grantEveryone("Mail for all", MAIL);
		// The administrator's own person entry, which is inside the root organization's subtree.
		PersonMO admin = new PersonMO(platform, subject, new DistinguishedName(ADMIN_PERSON));
		Collection services = new AccountManager(platform, subject).getAuthorizedServices(admin, null);
		Collection dns = new ArrayList();
		// The DNs are compared in lowercase in a set, so neither letter case nor order can fail
		// the match.
		for (java.util.Iterator it = services.iterator(); it.hasNext();)
			dns.add(((ServiceMO) it.next()).getDistinguishedName().toString().toLowerCase());
		// and the ITIM Service of the shipped policy, not Files
		assertEquals(new HashSet(Arrays.asList(new String[] {MAIL.toLowerCase(), "erglobalid=00000000000000000011,ou=services," + ROOT_ORG})),
				new HashSet(dns));
	}

	@Test
	public void prerequisiteChainBackToTheServiceIsCircular() throws Exception {
		// Mail is to require A, which requires B, which requires Mail
		String a = "erglobalid=00000000000000000303,ou=services," + ROOT_ORG, b = "erglobalid=00000000000000000304,ou=services," + ROOT_ORG;
		TestDirectory.start().add("dn: " + a, "objectClass: top", "objectClass: erServiceItem", "objectClass: erManagedItem",
				"erglobalid: 00000000000000000303", "erparent: " + ROOT_ORG, "erservicename: A", "erprerequisite: " + b);
		TestDirectory.start().add("dn: " + b, "objectClass: top", "objectClass: erServiceItem", "objectClass: erManagedItem",
				"erglobalid: 00000000000000000304", "erparent: " + ROOT_ORG, "erservicename: B", "erprerequisite: " + MAIL);
		ServiceMO mail = new ServiceMO(platform, subject, new DistinguishedName(MAIL));
		Service edited = mail.getData();
		// Mail now requires A, which closes the loop Mail, A, B, Mail.
		edited.setAttribute(new AttributeValue("erprerequisite", a));
		// No update is sent; the edited data is passed straight to the check, which must see the
		// loop.
		assertTrue(mail.isCircularDependent(edited));
	}
}
