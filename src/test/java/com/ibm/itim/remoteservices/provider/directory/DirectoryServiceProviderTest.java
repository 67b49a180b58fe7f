/*
 * Each test starts from a reset directory with the LdapProfile service type loaded. It builds a
 * provider through the locator from the profile's properties plus the URL and bind credentials,
 * then checks results through the provider's add and search and by reading the directory directly.
 * Connection tests go through the service provider utility, which maps service attributes onto the
 * same settings. The last test reloads the shipped service types and checks their forms and
 * labels.
 */
package com.ibm.itim.remoteservices.provider.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import javax.naming.Context;

import org.junit.Before;
import org.junit.Test;

import com.ibm.itim.bundles.CustomLabels_en;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.remoteservices.ResourceProperties;
import com.ibm.itim.remoteservices.ServiceProviderUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.installation.ServiceProfileLoader;
import com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.SearchCriteria;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.itim.remoteservices.provider.SearchResults;
import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.itim.remoteservices.provider.ServiceProviderLocator;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.I18NDatabaseUpdater;

/**
 * The directory service provider against the test directory (started here), through the shipped service type
 * LdapProfile (remote_resources), installed as the profile loader installs it: the service profile names the
 * provider factory, its JNDI settings, the transformer and the protocol mapping of the service's URL, bind name
 * and password; the managed accounts go under the shipped resource branch ou=ldapresource.
 */
public class DirectoryServiceProviderTest {

	private static final String PROFILE = "LdapProfile";
	private static final DistinguishedName TENANT = new DistinguishedName("ou=enrole,dc=com");
	/**
	 * Added accounts are expected directly beneath this branch, which is also the path of the URL
	 * below.
	 */
	private static final String ACCOUNTS = "ou=ldapresource,dc=com";
	/**
	 * Built from the test directory's port, so the URL follows whatever port TestDirectory uses.
	 */
	private static final String URL = "ldap://localhost:" + TestDirectory.PORT + "/" + ACCOUNTS;

	/**
	 * Runs before every test, so an account added by one test, such as 'twice', never meets the
	 * next; the profile is loaded again after the reset.
	 */
	@Before
	public void setUp() throws Exception {
		TestDirectory.reset();
		ServiceProfileLoaderParams params = new ServiceProfileLoaderParams();
		params.setProfileName(PROFILE);
		new ServiceProfileLoader().loadProfile(params);
	}

	/** The provider the locator builds from the service profile's settings and the service's URL. */
	private static ServiceProvider provider(String name, String url) throws Exception {
		ServiceProfile profile = (ServiceProfile) ProfileLocator.getProfileByName(TENANT, name);
		Properties props = new Properties();
		// The profile's settings go in first, so the puts below replace any keys of the same name
		// with the test's tenant, URL and credentials.
		props.putAll(profile.getProperties());
		props.put(ResourceProperties.TENANT_DN, TENANT.toString());
		props.put(Context.PROVIDER_URL, url);
		props.put(Context.SECURITY_PRINCIPAL, TestDirectory.BIND_DN);
		props.put(Context.SECURITY_CREDENTIALS, TestDirectory.PASSWORD);
		// The factory named by the profile decides which provider class the locator makes; the
		// first test checks that it is the directory provider.
		return ServiceProviderLocator.getInstance().getServiceProvider(
			new ServiceProviderInformation(name, props, profile.getServiceProviderFactory()));
	}

	private static AttributeValues account(String uid) {
		AttributeValues attrs = new AttributeValues();
		attrs.put(new AttributeValue("eruid", uid));
		attrs.put(new AttributeValue("eraccountstatus", "0"));
		return attrs;
	}

	@Test
	public void addsAndFindsAnAccount() throws Exception {
		ServiceProvider provider = provider(PROFILE, URL);
		assertTrue(provider instanceof DirectoryServiceProvider);

		RequestStatus status = provider.add("erLdapUserAccount", account("jdoe"), "req1");
		// The reason message is the assertion text, so a failed add reports the directory's
		// reason.
		assertEquals(status.getReasonMessage(), RequestStatus.SUCCESSFUL, status.getStatus());
		// Reads the entry straight from the directory, named by eruid under the accounts branch.
		assertNotNull(TestDirectory.start().getEntry("eruid=jdoe," + ACCOUNTS));

		SearchCriteria criteria = new SearchCriteria();
		// The test expects an empty base to search from the branch the URL names, where the
		// account was added.
		criteria.setBase("");
		criteria.setFilter("(eruid=jdoe)");
		SearchResults results = provider.search(criteria, "req2");
		assertEquals(RequestStatus.SUCCESSFUL, results.getRequestStatus().getStatus());
		assertTrue(results.hasNext());
		SearchResult result = results.next();
		assertEquals("jdoe", result.getAttributeValues().get("eruid").getString());
		assertEquals("0", result.getAttributeValues().get("eraccountstatus").getString());
		assertFalse(results.hasNext());
		results.close();
	}

	@Test
	public void testReachesTheServiceThroughTheProfileMapping() throws Exception {
		Collection service = new ArrayList();
		service.add(new AttributeValue("erurl", URL));
		service.add(new AttributeValue("erserviceuid", TestDirectory.BIND_DN));
		service.add(new AttributeValue("erservicepassword", TestDirectory.PASSWORD));
		// The erurl, erserviceuid and erservicepassword attributes reach the provider through the
		// profile's protocol mapping as URL, bind name and password.
		assertTrue(ServiceProviderUtil.gInstance().test(TENANT, PROFILE, service));

		// a bind password that ends in '$' and a digit is not read as a tag
		TestDirectory.start().add("dn: cn=binder," + ACCOUNTS, "objectClass: person", "cn: binder", "sn: binder", "userPassword: Gate$1");
		// Clearing drops the administrator's bind name and password, so only the binder entry's
		// credentials are tried.
		service.clear();
		service.add(new AttributeValue("erurl", URL));
		service.add(new AttributeValue("erserviceuid", "cn=binder," + ACCOUNTS));
		service.add(new AttributeValue("erservicepassword", "Gate$1"));
		assertTrue(ServiceProviderUtil.gInstance().test(TENANT, PROFILE, service));

		service.clear();
		// Only a URL this time, at port 1 where no server listens; the failure must come as a
		// RemoteServicesException carrying the provider's communication error id, not as a false
		// result.
		service.add(new AttributeValue("erurl", "ldap://localhost:1/" + ACCOUNTS));
		try {
			ServiceProviderUtil.gInstance().test(TENANT, PROFILE, service);
			fail("no server on port 1");
		} catch (RemoteServicesException e) {
			assertEquals("com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.COMMUNICATION_ERROR",
				e.getMessageId());
		}
	}

	/** Failures of the directory come back as statuses with the reason of the naming exception. */
	@Test
	public void directoryErrorsBecomeStatuses() throws Exception {
		ServiceProvider provider = provider(PROFILE, URL);
		// A null request id is accepted here; the first add of 'twice' must succeed, so that the
		// second fails only because the entry now exists.
		assertEquals(RequestStatus.SUCCESSFUL, provider.add("erLdapUserAccount", account("twice"), null).getStatus());
		RequestStatus again = provider.add("erLdapUserAccount", account("twice"), null);
		assertEquals(RequestStatus.UNSUCCESSFUL, again.getStatus());
		assertEquals(RequestStatus.PROCESSING_ERROR, again.getReason());

		SearchCriteria criteria = new SearchCriteria();
		// A base that does not exist must yield a status with the name-not-found reason and an
		// empty result set, not an exception.
		criteria.setBase("ou=nowhere");
		criteria.setFilter("(eruid=*)");
		SearchResults results = provider.search(criteria, null);
		assertEquals(RequestStatus.NAME_NOT_FOUND_ERROR, results.getRequestStatus().getReason());
		assertFalse(results.hasNext());
	}

	/**
	 * Each shipped service type brings the forms of its service and account classes, which the form viewer looks up
	 * by the class, and the labels of their attributes, which it reads from the database.
	 */
	@Test
	public void serviceTypesBringTheirFormsAndLabels() throws Exception {
		// Triples of profile name, service class and account class; the loop steps by three, so it
		// runs once per service type.
		String[] types = {"LdapProfile", "erLdapService", "erLdapUserAccount", "DSML2Profile", "erDSML2Service", "erDSML2Account"};
		for (int i = 0; i < types.length; i += 3) {
			// Both profiles' labels are deleted before every load, so the label checked below can
			// only come from the profile just loaded.
			new I18NDatabaseUpdater("CustomLabels").deleteProfileFromDB("LdapProfile");
			new I18NDatabaseUpdater("CustomLabels").deleteProfileFromDB("DSML2Profile");
			ServiceProfileLoaderParams params = new ServiceProfileLoaderParams();
			params.setProfileName(types[i]);
			new ServiceProfileLoader().loadProfile(params);
			String form = "erformname=%s,ou=formTemplates,ou=itim,ou=enrole,dc=com";
			// Form entries are named by their class in erformname; the service form must label
			// erurl and the account form eruid, at a position past the start of the XML.
			assertTrue(TestDirectory.start().getEntry(String.format(form, types[i + 1])).getAttributeValue("erxml").indexOf("label=\"$erurl\"") > 0);
			assertTrue(TestDirectory.start().getEntry(String.format(form, types[i + 2])).getAttributeValue("erxml").indexOf("label=\"$eruid\"") > 0);
			// Read through the English label bundle, which the test expects to reflect the labels
			// the load put into the database.
			assertEquals("Service user ID", new CustomLabels_en().getString("erserviceuid"));
		}
	}
}
