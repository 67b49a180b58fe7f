package com.ibm.itim.remoteservices.provider.dsml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.itim.remoteservices.provider.ServiceProviderLocator;
import com.ibm.itim.remoteservices.provider.dsml2.event.DSML2EventServlet;
import com.ibm.itim.test.TestDirectory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The DSML v2 provider talking to the project's own DSML v2 event servlet, which a small JDK HTTP server
 * serves under /dsml2 (path info /&lt;tenant&gt;). The servlet's root DSE comes from Dsml2RootDSE.properties.
 */
public class DSML2ServiceProviderTest {

	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void startServer() throws IOException {
		final DSML2EventServlet servlet = new DSML2EventServlet();
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/dsml2", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					servlet.doPost(request(exchange), response(exchange));
				} catch (ServletException e) {
					throw new IOException(e);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort() + "/dsml2/enrole";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static ServiceProvider provider(String principal, String namingContext) throws Exception {
		Properties props = new Properties();
		props.setProperty("url", url);
		if (principal != null) {
			props.setProperty("principal", principal);
			props.setProperty("credentials", "secret");
		}
		props.setProperty("namingcontexts", namingContext);
		return ServiceProviderLocator.getInstance().getServiceProvider(new ServiceProviderInformation("DSML2Profile",
			props, "com.ibm.itim.remoteservices.provider.dsml2.DSML2ServiceProviderFactory"));
	}

	@Test
	public void testIsAnsweredByTheRootDSE() throws Exception {
		assertTrue(provider("agent", "dc=itim").test());
	}

	@Test
	public void testFailsOnAnotherNamingContextOrWithoutCredentials() throws Exception {
		try {
			provider("agent", "dc=other").test();
			fail("dc=other is not served");
		} catch (RemoteServicesException e) {
			assertEquals("com.ibm.itim.remoteservices.provider.dsml2.TestMessage.INVALID_NAMINGCONTEXT", e.getMessageId());
		}
		try {
			provider(null, "dc=itim").test();
			fail("the servlet wants basic authentication");
		} catch (RemoteServicesException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("401") >= 0);
		}
	}

	/** An Authorization header whose credentials are not base64 is refused as a failed login. */
	@Test
	public void malformedAuthorizationIsAFailedLogin() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Authorization", "Basic a");
		conn.setDoOutput(true);
		conn.getOutputStream().close();
		assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, conn.getResponseCode());
	}

	/** An add goes out as DSML; the servlet takes no login it cannot check and answers invalid credentials. */
	@Test
	public void addIsRefusedWithoutAcceptedLogin() throws Exception {
		TestDirectory.reset();
		TestDirectory.start().add(
			"dn: erobjectprofilename=DsmlAccount,ou=objectProfile,ou=itim,ou=enrole,dc=com",
			"objectClass: top",
			"objectClass: erObjectProfile",
			"erobjectprofilename: DsmlAccount",
			"ercategory: Account",
			"ercustomclass: erDsmlAccount",
			"errdnattr: eruid",
			"erattrmap: eruid=uid");
		AttributeValues attrs = new AttributeValues();
		attrs.put(new AttributeValue("uid", "jdoe"));
		attrs.put(new AttributeValue("cn", "John Doe"));
		RequestStatus status = provider("agent", "dc=itim").add("erDsmlAccount", attrs, "r1");
		assertEquals(RequestStatus.UNSUCCESSFUL, status.getStatus());
		assertEquals(RequestStatus.AUTHENTICATION_ERROR, status.getReason());
	}

	/** The servlet's request: path info, headers and body of the exchange. */
	static HttpServletRequest request(final HttpExchange exchange) {
		return (HttpServletRequest) Proxy.newProxyInstance(DSML2ServiceProviderTest.class.getClassLoader(),
			new Class[] { HttpServletRequest.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					String name = method.getName();
					if (name.equals("getPathInfo"))
						return exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
					if (name.equals("getHeader"))
						return exchange.getRequestHeaders().getFirst((String) args[0]);
					if (name.equals("getContentLength"))
						return Integer.valueOf(-1);
					if (name.equals("getInputStream")) {
						final InputStream in = exchange.getRequestBody();
						return new ServletInputStream() {
							public int read() throws IOException {
								return in.read();
							}
						};
					}
					return null;
				}
			});
	}

	/** The servlet's response: status 200 on the first byte written, or the error code sent. */
	static HttpServletResponse response(final HttpExchange exchange) {
		return (HttpServletResponse) Proxy.newProxyInstance(DSML2ServiceProviderTest.class.getClassLoader(),
			new Class[] { HttpServletResponse.class }, new InvocationHandler() {
				boolean sent;

				void send(int code, long length) throws IOException {
					if (!sent)
						exchange.sendResponseHeaders(code, length);
					sent = true;
				}

				public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
					String name = method.getName();
					if (name.equals("setContentType"))
						exchange.getResponseHeaders().set("Content-Type", (String) args[0]);
					else if (name.equals("sendError"))
						send(((Integer) args[0]).intValue(), -1);
					else if (name.equals("getOutputStream")) {
						final OutputStream out = exchange.getResponseBody();
						return new ServletOutputStream() {
							public void write(int b) throws IOException {
								send(200, 0);
								out.write(b);
							}

							public void close() throws IOException {
								send(200, 0);
								out.close();
							}
						};
					}
					return null;
				}
			});
	}
}
