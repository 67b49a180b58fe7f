package com.ibm.itim.remoteservices.provider.dsml2.event;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Base64;

/**
 * DSML2EventServlet receives unsolicited events in DSML2 sent by HTTP POST.
 */
public class DSML2EventServlet extends HttpServlet {

	/**
	 * Encoding of the HTTP request and response bodies
	 */
	private static final String UTF8 = "UTF8"; //$NON-NLS-1$

	/**
	 * Separator both for stripping the leading slash and for splitting the tenant and
	 * naming-context segments.
	 */
	private static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$

	/**
	 * Splits the decoded credentials into user id and password.
	 */
	private static final String COLON = ":"; //$NON-NLS-1$

	/**
	 * Name of HTTP authorization header
	 */
	private static final String AUTHORIZATION = "Authorization"; //$NON-NLS-1$

	/**
	 * Error message indicating that the authentication header from a client
	 * is missing or malformed.
	 */
	private static final String MALFORMED_AUTH_HEADER = "com.ibm.itim.remoteservices.provider.dsml2.event.DSML2EventServlet.MALFORMED_AUTH_HEADER"; //$NON-NLS-1$

	/**
	 * Content Type for DSML2
	 */
	private static final String CONTENT_TYPE = "text/xml"; //$NON-NLS-1$

	/**
	 * Trace Messages written to this log
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(DSML2EventServlet.class);

	/**
	 * Fully qualified class name used in log records
	 */
	private static final String CLASS_NAME = DSML2EventServlet.class.getName();


	/**
	 * The servlet engine calls this method when a HTTP POST request is
	 * received.
	 *
	 * @param request
	 *            Client request that includes UnsolicitedEvents in DSML2
	 * @param response
	 *            Client response
	 *
	 * @throws javax.servlet.ServletException
	 *             Indicates an unrecoverable error
	 * @throws IOException
	 *             Indicates an IO error writing the response
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException,
	java.io.IOException {
		// Declared outside the try so the finally block can close whichever streams were opened,
		// even when authentication fails.
		Reader reader = null;
		Writer writer = null;
		try {
			String pathInfo = request.getPathInfo();
			// Header dump is built only when DEBUG_MAX is enabled; the Authorization value is
			// masked before it is appended.
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				StringBuffer buf = new StringBuffer(500);
				Enumeration names = request.getHeaderNames();
				// A container may return null here when it does not allow header enumeration, so
				// that case is noted rather than dereferenced.
				if (names == null) {
					buf.append("[getHeaderNames not allowed by container]\n"); //$NON-NLS-1$
				} else {
					buf.append("HTTP headers:\n"); //$NON-NLS-1$
					while (names.hasMoreElements()) {
						String name = (String) names.nextElement();
						Enumeration values = request.getHeaders(name);
						if (values == null) {
							buf.append("[getHeaders not allowed by container]\n"); //$NON-NLS-1$
						} else {
							while (values.hasMoreElements()) {
								String value = (String) values.nextElement();
								// keep the credentials out of the trace
								if (AUTHORIZATION.equalsIgnoreCase(name)) {
									value = "****"; //$NON-NLS-1$
								}
								buf.append(name).append(": ").append(value).append('\n'); //$NON-NLS-1$
							}
						}
					}
				}
				StringBuffer url = request.getRequestURL();
				buf.append("Request URL: ").append(url).append('\n'); //$NON-NLS-1$
				buf.append("PathInfo: ").append(pathInfo).append('\n'); //$NON-NLS-1$
				String query = request.getQueryString();
				buf.append("Query String: ").append(query).append('\n'); //$NON-NLS-1$
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "doPost", buf.toString()); //$NON-NLS-1$
			}

			// if the path info starts with '/' then remove it
			if ((pathInfo != null) && (pathInfo.startsWith(PATH_SEPARATOR))) {
				// Only one leading slash is removed; StringTokenizer later skips any further empty
				// segments anyway.
				pathInfo = pathInfo.substring(1);
			}

			if (pathInfo != null) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "doPost", "pathInfo: '" + pathInfo + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			//example toplevel path info: /<tenantName>/<namingContext>
			//get the tenant path segment
			String tenantId = getTenant(pathInfo);
			//get the naming context path segment
			String namingContext = getNamingContext(pathInfo);
			// Request and response bodies are always decoded and encoded as UTF-8, whatever
			// charset the client declares.
			reader = new BufferedReader(new InputStreamReader(request.getInputStream(), UTF8));
			writer = new BufferedWriter(new OutputStreamWriter(response.getOutputStream(), UTF8));

			// When tracing, the whole body is read into memory to log it, then the reader is
			// replaced by a StringReader so the processor still sees the full content.
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				int contentLength = request.getContentLength();
				if (contentLength == -1) {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "doPost", "content-length not specified"); //$NON-NLS-1$

				} else {
					StringWriter sWrt = new StringWriter(contentLength);
					// Buffer is sized from Content-Length in chars; a multibyte UTF-8 body can
					// have fewer chars than bytes, which ends the loop early and triggers the EOF
					// message.
					char[] buffer = new char[contentLength];// read all in 1 go
					int lenRead = 0;

					int len = reader.read(buffer, 0, buffer.length);
					while (len > 0) {
						sWrt.write(buffer, 0, len);
						lenRead += len;
						// Each read asks only for the space left in the buffer; once lenRead
						// reaches contentLength the request length is zero, read returns 0 and the
						// loop stops.
						len = reader.read(buffer, 0, contentLength - lenRead);
					}

					if (lenRead != contentLength) {
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "doPost",
								"EOF after " + lenRead + " chars, but content-length=" + contentLength); //$NON-NLS-1$ //$NON-NLS-2$
					}
					String reqStr = sWrt.toString();
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "doPost", "Request body:\n" + reqStr); //$NON-NLS-1$ //$NON-NLS-2$
					// The original reader is dropped without closing; the finally block closes
					// only this StringReader.
					reader = new StringReader(reqStr);
				}
			}
			DSML2UnsolicitedEventProcessor processor = new DSML2UnsolicitedEventProcessor();
			//authenticate the user using the Basic HTTP Authorization header scheme
			String credentials = request.getHeader(AUTHORIZATION);
			// A missing Authorization header is rejected with 401 before the body is processed.
			if (credentials == null) {
				throw new LoginException(MALFORMED_AUTH_HEADER);
			}
			//extract the user and password
			String userPass = getUserPass(credentials);
			String userID = getUserID(userPass);
			char[] password = getPassword(userPass);
			// Only the user id is traced; the password stays out of the log.
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "doPost", "userID " + userID);//$NON-NLS-1$ //$NON-NLS-2$
			//set content type and write headers
			response.setContentType(CONTENT_TYPE);
			processor.process(tenantId, userID, password, namingContext, reader, writer);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "doPost", "completed sending response");//$NON-NLS-1$ //$NON-NLS-2$
		} catch (LoginException e) {
			traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "doPost", e, e.getMessage()); //$NON-NLS-1$
			// return Unauthorized status code and reason
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
			return;
		} finally {
			if (reader != null) {
				reader.close();
			}
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Returns the naming context path segment from the URL. The path segment is
	 * the next path after the tenant.
	 * If the pathInfo is null then null is returned.
	 *
	 * @param pathInfo
	 * @return naming context, can be null if there is no path segment following the tenant
	 */
	private String getNamingContext(String pathInfo) {
		// Example: "acme/ou=hr" gives "ou=hr"; "acme" alone gives null.
		if (pathInfo == null) {
			return null;
		}

		//get the segment following the tenant
		StringTokenizer st = new StringTokenizer(pathInfo, PATH_SEPARATOR);
		String namingContext = null;
		if (st.hasMoreTokens()) {
			//the tenant
			st.nextToken();
			if (st.hasMoreTokens()) {
				namingContext = st.nextToken();
			}
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getNamingContext", "namingContext: '" + namingContext + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		return namingContext;
	}

	/**
	 * Gets the password from the userpass string. The format of the string is
	 * {user id}:{password}.
	 *
	 * @param userPass
	 *            the decoded user and password string
	 * @return the password
	 * @throws LoginException
	 *             password cannot be extracted for any reason.
	 */
	private char[] getPassword(String userPass) throws LoginException {
		// Everything after the user id and its colon is taken, so a password may contain ':',
		// and an empty password ("user:") makes this throw.
		StringTokenizer st = new StringTokenizer(userPass, COLON);
		char[] password = null;
		if (st.hasMoreTokens()) {
			String user = st.nextToken();
			if (st.hasMoreTokens()) {
				String passwordStr = userPass.substring(userPass.indexOf(user) + user.length() + 1);
				// Password is returned as a char array copied character by character from the
				// decoded string.
				password = new char[passwordStr.length()];
				for (int i = 0, len = passwordStr.length(); i < len; i++) {
					password[i] = passwordStr.charAt(i);
				}
			}
		}
		if (password == null) {
			throw new LoginException(MALFORMED_AUTH_HEADER);
		}
		return password;

	}

	/**
	 * Returns the tenant name in pathInfo. Tenant name is the first segment in
	 * the path.
	 *
	 * @param pathInfo
	 * @return tenant name or null if the tenant name cannot be determined.
	 */
	private String getTenant(String pathInfo) {
		if (pathInfo == null) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getTenant", "null pathInfo");
			return null;
		}

		String tenant = null;
		// Consecutive or trailing slashes yield no empty tokens; an empty pathInfo gives a null
		// tenant.
		StringTokenizer st = new StringTokenizer(pathInfo, PATH_SEPARATOR);
		if (st.hasMoreTokens()) {
			tenant = st.nextToken();
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getTenant", "tenant = " + tenant);
		return tenant;
	}

	/**
	 * Gets the user id from the userpass string. The format of the string is
	 * {user id}:{password}.
	 *
	 * @param userPass
	 *            the decoded user and password string
	 * @return the user id
	 * @throws LoginException
	 *             user cannot be extracted for any reason.
	 */
	private String getUserID(String userPass) throws LoginException {
		// A string starting with ':' has no empty first token, so the password text would be
		// returned as the user id.
		StringTokenizer st = new StringTokenizer(userPass, COLON);
		String userID = null;
		if (st.hasMoreTokens()) {
			userID = st.nextToken();
		}

		if (userID == null) {
			throw new LoginException(MALFORMED_AUTH_HEADER);
		}

		return userID;
	}

	/**
	 * Returns the decoded user id and password from the HTTP authorization header.
	 *
	 * @param authorizationHeader
	 *            the HTTP authorization header
	 *
	 * @return the {user id}:{password} string
	 * @throws LoginException
	 *             the header cannot be decoded
	 */

	private String getUserPass(String authorizationHeader) throws LoginException {
		// Splits on whitespace; the first token is taken as the scheme without checking that it is
		// Basic.
		StringTokenizer st = new StringTokenizer(authorizationHeader);
		// curr token is scheme, for Basic
		String userPass = null;

		if (st.hasMoreTokens()) {
			st.nextToken(); // get past the Basic
			if (st.hasMoreTokens()) {
				String base64 = st.nextToken();
				try {
					Base64.Decoder decoder = Base64.getMimeDecoder();
					// Decoded bytes are read as UTF-8; a decoding failure (IllegalArgumentException)
					// is only logged, leaving userPass null so the caller gets a LoginException.
					userPass = new String(decoder.decode(base64), "UTF-8");//$NON-NLS-1$
				} catch (IOException | IllegalArgumentException ie) {
					traceLogger.exception(Level.ERROR, CLASS_NAME, "getUserPass", ie);
				}
			}
		}
		if (userPass == null) {
			throw new LoginException(MALFORMED_AUTH_HEADER);
		}

		return userPass;
	}
}
