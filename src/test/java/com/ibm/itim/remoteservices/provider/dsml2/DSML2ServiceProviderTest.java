package com.ibm.itim.remoteservices.provider.dsml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.dsml2.gateway.DSML2Gateway;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.installation.ServiceProfileLoader;
import com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.SearchCriteria;
import com.ibm.itim.remoteservices.provider.SearchResults;
import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.itim.remoteservices.provider.ServiceProviderLocator;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.test.TestWebApp;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.sdk.LDAPConnection;

/**
 * The DSML v2 provider of the shipped service type DSML2Profile (installed by the profile loader) talking to the
 * web application's own DSML v2 route, the event servlet that web.xml maps to /dsml2_event (path info
 * /&lt;tenant&gt;), in the test web application. The servlet's root DSE comes from Dsml2RootDSE.properties.
 */
public class DSML2ServiceProviderTest {

	private static final String PROFILE = "DSML2Profile";
	private static final DistinguishedName TENANT = new DistinguishedName("ou=enrole,dc=com");

	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		// The path info /enrole names the tenant to the event servlet.
		url = TestWebApp.start() + "dsml2_event/enrole";
		// The directory is reset once for the whole class. Accounts added by one test stay for the
		// others, which is why the search test checks containment.
		TestDirectory.reset();
		ServiceProfileLoaderParams params = new ServiceProfileLoaderParams();
		params.setProfileName(PROFILE);
		new ServiceProfileLoader().loadProfile(params);
	}

	/** The provider the locator builds from the service profile's settings and a service's values as it maps them. */
	private static ServiceProvider provider(String url, String principal, String namingContext) throws Exception {
		ServiceProfile profile = (ServiceProfile) ProfileLocator.getProfileByName(TENANT, PROFILE);
		Properties props = new Properties();
		props.putAll(profile.getProperties());
		// These keys are the ones the profile's mapping gives a service's URL, bind name, password
		// and naming context.
		props.setProperty("url", url);
		// A null principal sends no credentials at all; it is used for the unauthorized case.
		if (principal != null) {
			props.setProperty("principal", principal);
			props.setProperty("credentials", "secret");
		}
		props.setProperty("namingcontexts", namingContext);
		return ServiceProviderLocator.getInstance().getServiceProvider(
			new ServiceProviderInformation(PROFILE, props, profile.getServiceProviderFactory()));
	}

	@Test
	public void testIsAnsweredByTheRootDSE() throws Exception {
		// The test succeeds only when the root DSE the servlet returns lists the naming context
		// given.
		assertTrue(provider(url, "agent", "dc=itim").test());
	}

	@Test
	public void testFailsOnAnotherNamingContext() throws Exception {
		try {
			provider(url, "agent", "dc=other").test();
			fail("dc=other is not served");
		} catch (RemoteServicesException e) {
			assertEquals("com.ibm.itim.remoteservices.provider.dsml2.TestMessage.INVALID_NAMINGCONTEXT", e.getMessageId());
		}
	}

	/** The servlet wants basic authentication: without it the request is refused as a failed login. */
	@Test
	public void requestWithoutCredentialsIsUnauthorized() throws Exception {
		try {
			provider(url, null, "dc=itim").test();
			fail("the servlet wants basic authentication");
		} catch (RemoteServicesException e) {
			// The refusal surfaces as an exception whose message carries the HTTP 401 status.
			assertTrue(e.getMessage(), e.getMessage().indexOf("401") >= 0);
		}
	}

	/** An add of the profile's account class goes out as DSML; the servlet takes no login it cannot check. */
	@Test
	public void addIsRefusedWithoutAcceptedLogin() throws Exception {
		AttributeValues attrs = new AttributeValues();
		attrs.put(new AttributeValue("eruid", "jdoe"));
		attrs.put(new AttributeValue("cn", "John Doe"));
		RequestStatus status = provider(url, "agent", "dc=itim").add("erDSML2Account", attrs, "r1");
		assertEquals(RequestStatus.UNSUCCESSFUL, status.getStatus());
		// The refused login comes back as a status with AUTHENTICATION_ERROR, not as an exception.
		assertEquals(RequestStatus.AUTHENTICATION_ERROR, status.getReason());
	}

	/** An account added on the resource behind the DSML v2 gateway: the password given is the entry's, which a bind checks. */
	@Test
	public void passwordOfAnAddedAccountBindsAtTheResource() throws Exception {
		// Port 0 lets the system pick a free port, read back below with getAddress().getPort(). A
		// backlog of 0 takes the system default.
		HttpServer gateway = HttpServer.create(new InetSocketAddress(0), 0);
		// The gateway turns DSML requests into LDAP operations on the test directory's
		// dsmlresource branch.
		gateway.createContext("/", new DSML2Gateway("ldap://localhost:" + TestDirectory.PORT + "/ou=dsmlresource,dc=com"));
		gateway.start();
		try {
			AttributeValues attrs = new AttributeValues();
			attrs.put(new AttributeValue("eruid", "gw1"));
			// the connector hands the password on decrypted, as bytes
			attrs.put(new AttributeValue("erpassword", "Gate1pw".getBytes("UTF-8")));
			RequestStatus status = provider("http://localhost:" + gateway.getAddress().getPort() + "/", TestDirectory.BIND_DN,
					"ou=dsmlresource,dc=com").add("erDSML2Account", attrs, "r2");
			assertEquals(status.getReasonMessage(), RequestStatus.SUCCESSFUL, status.getStatus());
			// This constructor connects and binds; a wrong password throws and fails the test.
			new LDAPConnection("localhost", TestDirectory.PORT, "eruid=gw1,ou=dsmlresource,dc=com", "Gate1pw").close();
		} finally {
			// The gateway is stopped at once and in finally, so its port is released even when an
			// assert fails.
			gateway.stop(0);
		}
	}

	/** A user ID with a comma names one entry: the add's DN escapes it. */
	@Test
	public void accountWithACommaInItsUserIdIsAdded() throws Exception {
		HttpServer gateway = HttpServer.create(new InetSocketAddress(0), 0);
		gateway.createContext("/", new DSML2Gateway("ldap://localhost:" + TestDirectory.PORT + "/ou=dsmlresource,dc=com"));
		gateway.start();
		try {
			AttributeValues attrs = new AttributeValues();
			attrs.put(new AttributeValue("eruid", "Doe, Jane"));
			attrs.put(new AttributeValue("erpassword", "Jane1pw".getBytes("UTF-8")));
			RequestStatus status = provider("http://localhost:" + gateway.getAddress().getPort() + "/", TestDirectory.BIND_DN,
					"ou=dsmlresource,dc=com").add("erDSML2Account", attrs, "r5");
			assertEquals(status.getReasonMessage(), RequestStatus.SUCCESSFUL, status.getStatus());
			// The comma in the RDN value is escaped as "\," in the DN string.
			new LDAPConnection("localhost", TestDirectory.PORT, "eruid=Doe\\, Jane,ou=dsmlresource,dc=com", "Jane1pw").close();
		} finally {
			gateway.stop(0);
		}
	}

	/** A search's entries end with the search's own status, as the reconciliation reads it: success, or failure for an unknown naming context. */
	@Test
	public void searchEndsWithItsOwnStatus() throws Exception {
		HttpServer gateway = HttpServer.create(new InetSocketAddress(0), 0);
		// the gateway's answer reaches the provider in two parts: the end of the batch some time after the search response
		gateway.createContext("/", new DSML2Gateway("ldap://localhost:" + TestDirectory.PORT + "/ou=dsmlresource,dc=com"))
				.getFilters().add(new Filter() {
			public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
				exchange.setStreams(null, new FilterOutputStream(exchange.getResponseBody()) {
					public void write(byte[] b, int off, int len) throws IOException {
						// ISO-8859-1 maps each byte to one character, so a character index is also
						// a byte offset into b. Adding 1 turns a missing tag (-1) into 0.
						int end = new String(b, off, len, "ISO-8859-1").lastIndexOf("searchResponse>") + 1;
						// If the tag was found at index p, end becomes p + 15, just past
						// "searchResponse>": a tag at 100 gives 115, and bytes 0 to 114 are sent
						// first. If it was not found, the whole chunk goes out in the first write.
						end = end == 0 ? len : end + 14;
						out.write(b, off, end);
						out.flush();
						try {
							// An interrupt only cuts the pause short; the rest of the chunk is
							// still written.
							Thread.sleep(300);
						} catch (InterruptedException e) {
						}
						out.write(b, off + end, len - end);
					}
				});
				chain.doFilter(exchange);
			}

			public String description() {
				return "slow end";
			}
		});
		gateway.start();
		try {
			String gw = "http://localhost:" + gateway.getAddress().getPort() + "/";
			SearchResults results = provider(gw, TestDirectory.BIND_DN, "ou=dsmlresource,dc=com").search(new SearchCriteria(), "r3");
			// the branch may hold other accounts too (an add test's)
			List<String> dns = new ArrayList<String>();
			while (results.hasNext()) {
				dns.add(results.next().getDN());
			}
			assertTrue(dns.toString(), dns.contains("eruid=kjones,ou=dsmlresource,dc=com"));
			// The search's status is read only after the last entry, because it arrives at the end
			// of the batch.
			assertEquals(RequestStatus.SUCCESSFUL, results.getRequestStatus().getStatus());
			results.close();
			// This naming context does not exist on the resource, so the search gives no entries
			// and fails.
			results = provider(gw, TestDirectory.BIND_DN, "ou=none,dc=com").search(new SearchCriteria(), "r4");
			assertFalse(results.hasNext());
			assertEquals(RequestStatus.UNSUCCESSFUL, results.getRequestStatus().getStatus());
			results.close();
		} finally {
			gateway.stop(0);
		}
	}
}
