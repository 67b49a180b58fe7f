package com.ibm.itim.apps.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collection;
import java.util.Hashtable;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.apps.InitialPlatformContext;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.jaas.callback.PlatformCallbackHandler;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.test.TestDirectory;

/**
 * PersonManager as an API client calls it, logged in as the administrator `itim manager`.
 * Starts the test directory; needs PostgreSQL running.
 */
public class PersonManagerTest {

	static final DistinguishedName ROOT_ORG = new DistinguishedName("erglobalid=00000000000000000000,ou=enrole,dc=com");

	static PlatformContext platform;
	static Subject subject;

	@BeforeClass
	public static void login() throws Exception {
		TestDirectory.reset();
		System.setProperty("java.security.auth.login.config",
				PersonManagerTest.class.getClassLoader().getResource("jaas.config").toString());
		Configuration.getConfiguration().refresh();
		Hashtable env = new Hashtable();
		env.put(InitialPlatformContext.CONTEXT_FACTORY, "com.ibm.itim.apps.impl.PlatformContextFactoryImpl");
		platform = new InitialPlatformContext(env);
		PlatformCallbackHandler handler = new PlatformCallbackHandler("itim manager", "secret");
		handler.setPlatformContext(platform);
		LoginContext lc = new LoginContext("ITIM", handler);
		lc.login();
		subject = lc.getSubject();
	}

	@AfterClass
	public static void close() {
		platform.close();
	}

	static Person person(String cn, String sn) {
		Person p = new Person("Person");
		p.setAttribute(new AttributeValue("cn", cn));
		if (sn != null)
			p.setAttribute(new AttributeValue("sn", sn));
		return p;
	}

	@Test
	public void createAndFindPerson() throws Exception {
		PersonManager manager = new PersonManager(platform, subject);
		OrganizationalContainerMO root = new OrganizationalContainerMO(platform, subject, ROOT_ORG);
		Request request = manager.createPerson(root, person("Jane Doe", "Doe"), null);
		long end = System.currentTimeMillis() + 20000;
		while (request.getStatus() != Request.SUCCEEDED && System.currentTimeMillis() < end)
			Thread.sleep(200);
		Collection found = manager.getPeople(root, "Person", "Jane Doe");
		assertEquals(1, found.size());
	}

	@Test
	public void personWithoutRequiredSurnameIsRejected() throws Exception {
		PersonManager manager = new PersonManager(platform, subject);
		OrganizationalContainerMO root = new OrganizationalContainerMO(platform, subject, ROOT_ORG);
		try {
			manager.createPerson(root, person("No Surname", null), null);
			fail("a person without sn was accepted");
		} catch (SchemaViolationException e) {
			assertTrue(e.getMessage(), String.valueOf(e.getMessageId()).indexOf("SCHEMA_VIOLATION") >= 0
					|| String.valueOf(e.getMessageId()).indexOf("schemaviolation") >= 0);
		}
	}
}
