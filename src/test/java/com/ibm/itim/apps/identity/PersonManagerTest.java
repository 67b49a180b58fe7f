/*
 * Tests PersonManager and PersonMO through the application API as the administrator logged in by
 * AdministratorSession. Most tests create people in the root organization and wait on the returned
 * Request with waitFor, then read the result back with getPeople or getData. The directory is
 * reset only before and after the class, so people from one test remain for the next; each test
 * therefore uses its own names. The rights test adds the plain user joe and removes him in
 * finally.
 */
package com.ibm.itim.apps.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collection;

import javax.security.auth.Subject;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformLoginTest;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Person;

/**
 * PersonManager as an API client calls it, logged in as the administrator `itim manager`.
 * Starts the test directory; needs MariaDB running.
 */
public class PersonManagerTest extends AdministratorSession {

	/**
	 * Root organization that every test creates and searches people in.
	 */
	static final DistinguishedName ROOT_ORG = new DistinguishedName("erglobalid=00000000000000000000,ou=enrole,dc=com");

	/**
	 * A Person of the profile Person with a cn; a null sn leaves the surname out, which the
	 * rejection test relies on.
	 */
	static Person person(String cn, String sn) {
		Person p = new Person("Person");
		p.setAttribute(new AttributeValue("cn", cn));
		if (sn != null)
			p.setAttribute(new AttributeValue("sn", sn));
		return p;
	}

	/** modify, suspend, restore and delete run as the Person category's operations of the shipped directory data */
	@Test
	public void modifySuspendRestoreAndDeleteAPerson() throws Exception {
		PersonManager manager = new PersonManager(platform, subject);
		OrganizationalContainerMO root = new OrganizationalContainerMO(platform, subject, ROOT_ORG);
		// createPerson returns a Request, and waitFor polls it for up to 30 s until it is no
		// longer not started or in process.
		assertEquals(Request.SUCCEEDED, waitFor(manager.createPerson(root, person("Sam Smith", "Smith"), null)));
		Collection found = manager.getPeople(root, "Person", "Sam Smith");
		// Exactly one match shows that the create took effect and that no earlier run left a
		// person with this name.
		assertEquals(1, found.size());
		PersonMO mo = (PersonMO) found.iterator().next();
		Person p = mo.getData();
		p.setAttribute(new AttributeValue("sn", "Smythe"));
		// The update is sent with the changed sn, and the next assertion reads the data back.
		assertEquals(Request.SUCCEEDED, waitFor(mo.update(p, null)));
		assertEquals("Smythe", mo.getData().getAttribute("sn").getString());
		assertEquals(Request.SUCCEEDED, waitFor(mo.suspend(null)));
		// After the suspend the person's status reads 1, and after the restore it reads 0.
		assertEquals(1, mo.getData().getStatus());
		assertEquals(Request.SUCCEEDED, waitFor(mo.restore(null)));
		assertEquals(0, mo.getData().getStatus());
		assertEquals(Request.SUCCEEDED, waitFor(mo.remove(null)));
		// After the removal, a search by the same name finds no one.
		assertEquals(0, manager.getPeople(root, "Person", "Sam Smith").size());
	}

	/** several people suspended at once: the Global operation's loop runs the Person category's suspend on each */
	@Test
	public void severalPeopleAreSuspendedAtOnce() throws Exception {
		PersonManager manager = new PersonManager(platform, subject);
		OrganizationalContainerMO root = new OrganizationalContainerMO(platform, subject, ROOT_ORG);
		assertEquals(Request.SUCCEEDED, waitFor(manager.createPerson(root, person("Ann One", "One"), null)));
		assertEquals(Request.SUCCEEDED, waitFor(manager.createPerson(root, person("Bob Two", "Two"), null)));
		PersonMO ann = (PersonMO) manager.getPeople(root, "Person", "Ann One").iterator().next();
		PersonMO bob = (PersonMO) manager.getPeople(root, "Person", "Bob Two").iterator().next();
		// One request suspends both people.
		assertEquals(Request.SUCCEEDED, waitFor(manager.suspend(java.util.Arrays.asList(new PersonMO[] {ann, bob}), null)));
		long end = System.currentTimeMillis() + 20000;
		// The request's end is not taken as proof, so each person's own status is polled for up to
		// 20 s more.
		while ((ann.getData().getStatus() != 1 || bob.getData().getStatus() != 1) && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertEquals(1, ann.getData().getStatus());
		assertEquals(1, bob.getData().getStatus());
	}

	/** self-registration names no container: the Person category's selfRegister puts the person into the tenant's organization */
	@Test
	public void aPersonRegistersThemselves() throws Exception {
		// The person is registered without a logged-in subject, so the test polls the search for
		// up to 20 s for the person to appear.
		new SelfRegistrationManager(platform).createPerson(person("Sue Self", "Self"));
		PersonManager manager = new PersonManager(platform, subject);
		OrganizationalContainerMO root = new OrganizationalContainerMO(platform, subject, ROOT_ORG);
		long end = System.currentTimeMillis() + 20000;
		while (manager.getPeople(root, "Person", "Sue Self").isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertEquals(1, manager.getPeople(root, "Person", "Sue Self").size());
	}

	@Test
	public void personWithoutRequiredSurnameIsRejected() throws Exception {
		PersonManager manager = new PersonManager(platform, subject);
		OrganizationalContainerMO root = new OrganizationalContainerMO(platform, subject, ROOT_ORG);
		try {
			// The missing sn is rejected by createPerson itself, before any request to wait on.
			manager.createPerson(root, person("No Surname", null), null);
			fail("a person without sn was accepted");
		} catch (SchemaViolationException e) {
			assertEquals("com.ibm.itim.apps.identity.SCHEMA_VIOLATION", e.getMessageId());
		}
	}

	@Test
	public void userWithoutAccessRightsMayNotCreatePeople() throws Exception {
		addPlainUser();
		try {
			Subject joe = PlatformLoginTest.login(platform, "joe", "joepass");
			OrganizationalContainerMO root = new OrganizationalContainerMO(platform, joe, ROOT_ORG);
			// joe has no rights, so createPerson throws AuthorizationException before any request.
			new PersonManager(platform, joe).createPerson(root, person("Not Allowed", "Allowed"), null);
			fail("a user without rights created a person");
		} catch (AuthorizationException e) {
			assertEquals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", e.getMessageId());
		} finally {
			// Removes joe whether or not the create was refused, so later tests see the directory
			// without him.
			removePlainUser();
		}
	}
}
