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

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.remoteservices.ResourceProperties;
import com.ibm.itim.remoteservices.ServiceProviderUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.SearchCriteria;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.itim.remoteservices.provider.SearchResults;
import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.itim.remoteservices.provider.ServiceProviderLocator;
import com.ibm.itim.test.TestDirectory;

/**
 * The directory service provider against the test directory (started here): a service profile in the
 * tenant names the provider factory, its JNDI settings, the transformer and the protocol mapping of the
 * service's URL; the managed accounts go under the root organization's accounts folder.
 */
public class DirectoryServiceProviderTest {

	private static final String PROFILE = "LdapAccountProfile";
	private static final String PLAIN = "PlainLdapAccountProfile";
	private static final DistinguishedName TENANT = new DistinguishedName("ou=enrole,dc=com");
	private static final String ACCOUNTS = "ou=0,ou=accounts,erglobalid=00000000000000000000,ou=enrole,dc=com";
	private static final String URL = "ldap://localhost:" + TestDirectory.PORT + "/" + ACCOUNTS;

	@Before
	public void setUp() throws Exception {
		TestDirectory.reset();
		addProfile(PROFILE, "erxforms: <EnRoleTransforms/>");
		addProfile(PLAIN, "description: no transforms");
	}

	/** A service profile; it is an erObjectProfile, the class the profile searches look for. */
	private static void addProfile(String name, String last) throws Exception {
		TestDirectory.start().add(
			"dn: erobjectprofilename=" + name + ",ou=serviceProfile,ou=itim,ou=enrole,dc=com",
			"objectClass: top",
			"objectClass: erObjectProfile",
			"objectClass: extensibleObject",
			"erobjectprofilename: " + name,
			"ercategory: Service",
			"ercustomclass: erLdapService",
			"errdnattr: erservicename",
			"eraccountclass: erAccountItem",
			"erserviceproviderfactory: com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProviderFactory",
			"erproperties: java.naming.factory.initial=com.sun.jndi.ldap.LdapCtxFactory",
			"erproperties: java.naming.security.principal=" + TestDirectory.BIND_DN,
			"erproperties: java.naming.security.credentials=" + TestDirectory.PASSWORD,
			"erproperties: " + ResourceProperties.TRANSFORMER
				+ "=com.ibm.itim.remoteservices.transformation.EnroleAgentMessageTransformer",
			"erprotocolmappings: erurl=java.naming.provider.url",
			last);
	}

	/** The provider the locator builds from the service profile's settings and the service's URL. */
	private static ServiceProvider provider(String name, String url) throws Exception {
		ServiceProfile profile = (ServiceProfile) ProfileLocator.getProfileByName(TENANT, name);
		Properties props = new Properties();
		props.putAll(profile.getProperties());
		props.put(ResourceProperties.TENANT_DN, TENANT.toString());
		props.put(Context.PROVIDER_URL, url);
		return ServiceProviderLocator.getInstance().getServiceProvider(
			new ServiceProviderInformation(name, props, profile.getServiceProviderFactory()));
	}

	private static AttributeValues account(String uid) {
		AttributeValues attrs = new AttributeValues();
		attrs.put(new AttributeValue("objectclass", "erAccountItem"));
		attrs.put(new AttributeValue("eruid", uid));
		attrs.put(new AttributeValue("eraccountstatus", "0"));
		return attrs;
	}

	@Test
	public void addsAndFindsAnAccount() throws Exception {
		ServiceProvider provider = provider(PROFILE, URL);
		assertTrue(provider instanceof DirectoryServiceProvider);

		RequestStatus status = provider.add("erAccountItem", account("jdoe"), "req1");
		assertEquals(status.getReasonMessage(), RequestStatus.SUCCESSFUL, status.getStatus());
		assertNotNull(TestDirectory.start().getEntry("eruid=jdoe," + ACCOUNTS));

		SearchCriteria criteria = new SearchCriteria();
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
		assertTrue(ServiceProviderUtil.gInstance().test(TENANT, PROFILE, service));

		service.clear();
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
		assertEquals(RequestStatus.SUCCESSFUL, provider.add("erAccountItem", account("twice"), null).getStatus());
		RequestStatus again = provider.add("erAccountItem", account("twice"), null);
		assertEquals(RequestStatus.UNSUCCESSFUL, again.getStatus());
		assertEquals(RequestStatus.PROCESSING_ERROR, again.getReason());

		SearchCriteria criteria = new SearchCriteria();
		criteria.setBase("ou=nowhere");
		criteria.setFilter("(eruid=*)");
		SearchResults results = provider.search(criteria, null);
		assertEquals(RequestStatus.NAME_NOT_FOUND_ERROR, results.getRequestStatus().getReason());
		assertFalse(results.hasNext());
	}

	/** Without transforms on the profile the requests go as built: the add to the URL's own DN. */
	@Test
	public void worksWithoutTransforms() throws Exception {
		AttributeValues attrs = account("plain");
		assertEquals(RequestStatus.SUCCESSFUL,
			provider(PLAIN, URL.replace("/ou=0", "/eruid=plain,ou=0")).add("erAccountItem", attrs, null).getStatus());
		SearchCriteria criteria = new SearchCriteria();
		criteria.setFilter("(eruid=plain)");
		SearchResults results = provider(PLAIN, URL).search(criteria, null);
		assertEquals(RequestStatus.SUCCESSFUL, results.getRequestStatus().getStatus());
		assertEquals("plain", results.next().getAttributeValues().get("eruid").getString());
	}
}
