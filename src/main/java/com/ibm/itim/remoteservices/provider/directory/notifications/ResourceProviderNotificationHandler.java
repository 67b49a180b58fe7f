package com.ibm.itim.remoteservices.provider.directory.notifications;

import com.ibm.daml.model.BindRequest;
import com.ibm.daml.model.BindResponse;
import com.ibm.daml.model.Message;
import com.ibm.daml.model.Response;
import com.ibm.daml.xml.DAMLSAXParser;
import com.ibm.daml.xml.DAMLWriter;
import com.ibm.itim.authentication.AuthenticationException;
import com.ibm.itim.authentication.ConfigurationException;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.ejb.mediation.EventManager;
import com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.InitialPlatformContext;
import com.ibm.itim.remoteservices.provider.ServiceCallbackHandler;
import com.ibm.itim.remoteservices.provider.UnsolicitedEventProcessor;
import com.ibm.itim.util.EJBFactory;
import com.ibm.ldap.util.DN;
import com.ibm.ldap.util.DNParserFactory;
import com.ibm.ldap.util.DNParserInterface;
import com.ibm.ldap.util.RDN;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet handles incoming DAML notifications (HTTP POST).
 */
public abstract class ResourceProviderNotificationHandler
    extends HttpServlet
{
    /**
     * Collection of message resources used by this class.
     */
    private static final String BUNDLE = "com.ibm.itim.remoteservices.provider.directory.notifications.ResourceProviderNotificationHandler";

    /**
     * No operations in the request message.
     * 
     * {0}-pseudo-service DN.
     */
    private static final String EMPTY_MESSAGE = BUNDLE + ".EMPTY_MESSAGE";

    /**
     * Missing BindRequest in DAML header.
     * 
     * {0}-pseudo-service DN.
     */
    private static final String NO_BIND_REQUEST = BUNDLE + ".NO_BIND_REQUEST";

    /**
     * Missing/invalid tenant, default Tenant ID property in enrole property set.
     * 
     * {0}-pseudo-service DN, {1}-Cause.
     */
    private static final String INVALID_TENANT_PROPERTIES = "com.ibm.itim.remoteservices.notifications.ResourceProviderNotificationHandler.INVALID_TENANT_PROPERTIES";

    // ///////////////////////////////////////////////////////////////////////
    protected String msgId = null;

    private static final ThreadLocal<String> currentMsgId = new ThreadLocal<String>();

    private static final String ENROLE_PROPERTY_SET = "enrole";

    private static final String ROOT_DN_PROP = ResourceProviderNotificationHandler.ENROLE_PROPERTY_SET
        + ".ldapserver.root";

    private static final String DEFAULT_TENANT_PROPERTY = ResourceProviderNotificationHandler.ENROLE_PROPERTY_SET
        + ".defaulttenant.id";

    private static final PDLogger traceLogger = JLogUtil
        .getTraceLogger(ResourceProviderNotificationHandler.class);

    private static final String CLASS_NAME = ResourceProviderNotificationHandler.class.getName();

    private static final String DIRECTORY_SYSTEM_ATTR_NAME = "ou";

    // /////////////////////////////////////////////////////////////////////////
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    private static final String UTF8 = "UTF-8";

    private static final int DEBUG_BUFFR_SIZE = 8000;

    private static final String TEXT_XML = "text/xml";

    // --------------------------------------
    private static final String TARGET_DN = "TARGET_DN";

    private static final String LPAREN = "(";

    private static final String RPAREN = ")";

    private static final String EQUALS = "=";

    /**
     * Handles an http post notification.
     */
    public void doPost(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
    {
        // It stays null until the bind has passed validation, so the finally block removes only a
        // bean that was actually created.
        EventManager eventManager = null;
        // Starts empty rather than null so later code and logging have a value even if the
        // parameter lookup never runs.
        String serviceDN = "";

        try
        {
            // Extract service DN from URL
            serviceDN = httpRequest.getParameter(ResourceProviderNotificationHandler.TARGET_DN);

            int bodySize = httpRequest.getContentLength();
            ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MAX,
                ResourceProviderNotificationHandler.CLASS_NAME, "doPost", "Received message from RemoteAddress = "
                    + httpRequest.getRemoteAddr() + "\nTarget DN = \"" + serviceDN
                    + "\"\nHTTP body encoding = " + httpRequest.getCharacterEncoding()
                    + ", ContentLength=" + bodySize);

            // Reject requests without a query string
            String queryString = httpRequest.getQueryString();
            // A missing or empty query string means no TARGET_DN can be present, so the request is
            // rejected before the body is read.
            if ((queryString == null) || (queryString.equals("")))
            {
                ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MIN,
                    ResourceProviderNotificationHandler.CLASS_NAME, "doPost",
                    "No QueryString specified for request, remoteAddress = "
                        + httpRequest.getRemoteAddr());
                throw new ServletException("No QueryString Provided");
            }

            // Get message from reader (message is always char-encoded)
            Reader rdr = httpRequest.getReader();

            // If debugging, dump entire incoming message
            rdr = dumpMessage(rdr, bodySize);

            // Prepare for parsing
            DAMLSAXParser damlParser = new DAMLSAXParser(rdr);

            // Convert messages to DAML from XML
            damlParser.doParse();
            Message message = damlParser.getMessage();
            // Kept for the current thread so the error paths can still echo the request's message
            // ID in their responses.
            this.msgId = message.getId();
            ResourceProviderNotificationHandler.currentMsgId.set(message.getId());
            ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MAX,
                ResourceProviderNotificationHandler.CLASS_NAME, "doPost",
                "Message Parsed: number of operations = "
                    + ((message == null) ? "null message" : ("" + message.getOperations().size())));
            // A message with no operations is rejected, so at least one operation is known to
            // exist below.
            if ((message == null) || (message.getOperations().size() == 0))
            {
                throw new ServletException(
                    ResourceProviderNotificationHandler.EMPTY_MESSAGE);
            }

            // Extract bind (authentication) info
            BindRequest bindRequest = (BindRequest) message.getBindRequest();
            if (bindRequest == null)
            {
                ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MIN,
                    ResourceProviderNotificationHandler.CLASS_NAME, "doPost",
                    "No BindRequest specified in message");
                throw new ServletException(ResourceProviderNotificationHandler.NO_BIND_REQUEST);
            }
            String name = bindRequest.getName();
            // Taken as a char array because that is what the login callback handler accepts.
            char[] password = bindRequest.getPassword().toCharArray();

            // Authenticate the bind credentials
            eventManager = getEventManager();
            final Subject subject = processBindRequest(name, password, serviceDN);

            // Determine the response type.
            // If the incoming message contains only the BindRequest then just return a BindResponse.
            // Otherwise processOperations builds the response message.
            Message respMsg;
            // The BindRequest counts as one operation, so a size of exactly 1 means the message
            // held only the bind and gets a plain success BindResponse.
            if (message.getOperations().size() > 1)
            {
                // The subclass builds the whole reply; any exception it throws falls to the
                // handlers below.
                respMsg = processOperations(subject, message, serviceDN);
                // write response message, including a response
                writeResponse(httpResponse, respMsg);
            }
            else
            {
                final BindResponse br = new BindResponse();
                br.setResultCode("success");
                // write response message, including a bind response
                writeResponse(httpResponse, (Response) br);
            }
        }
        catch (RemoteException e)
        {
            // Each handler logs the error, sends a failure response in the normal DAML format and
            // returns; writeResponse never throws, so the finally block always runs.
            ResourceProviderNotificationHandler.traceLogger.exception(Level.DEBUG_MIN,
                ResourceProviderNotificationHandler.CLASS_NAME, "doPost", e, e.getMessage());

            // Write response with error response
            writeResponse(httpResponse, getErrorResponse(e));
            return;
        }
        catch (RemoteServicesException e)
        {
            ResourceProviderNotificationHandler.traceLogger.exception(Level.DEBUG_MIN,
                ResourceProviderNotificationHandler.CLASS_NAME, "doPost", e, e.getMessage());

            // Write response with error response
            writeResponse(httpResponse, getErrorResponse(e));
            return;
        }
        catch (IOException e)
        {
            ResourceProviderNotificationHandler.traceLogger.exception(Level.DEBUG_MIN,
                ResourceProviderNotificationHandler.CLASS_NAME, "doPost", e, e.getMessage());

            // Write response with error response
            writeResponse(httpResponse, getErrorResponse(e));
            return;
        }
        catch (ConfigurationException e)
        {
            ResourceProviderNotificationHandler.traceLogger.exception(Level.DEBUG_MIN,
                ResourceProviderNotificationHandler.CLASS_NAME, "doPost", e, e.getMessage());

            // Write response with error response
            writeResponse(httpResponse, getErrorResponse(e));
            return;
        }
        catch (AuthenticationException e)
        {
            ResourceProviderNotificationHandler.traceLogger.exception(Level.DEBUG_MIN,
                ResourceProviderNotificationHandler.CLASS_NAME, "doPost", e, e.getMessage());

            // Write response with error response
            writeResponse(httpResponse, getErrorResponse(e));
            return;
        }
        catch (Exception e)
        {
            ResourceProviderNotificationHandler.traceLogger.exception(Level.DEBUG_MIN,
                ResourceProviderNotificationHandler.CLASS_NAME, "doPost", e, e.getMessage());

            // Write response with error response
            writeResponse(httpResponse, getErrorResponse(e));
            return;
        }
        finally
        {
            if (eventManager != null)
            {
                try
                {
                    // A failure to release the bean is only traced, so it cannot replace the
                    // response already written.
                    eventManager.remove();
                }
                catch (Exception e)
                {
                    ResourceProviderNotificationHandler.traceLogger.exception(Level.DEBUG_MIN,
                        ResourceProviderNotificationHandler.CLASS_NAME, "doPost", e,
                        "eventManager remove failed");
                    // IGNORE
                }
            }
            ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MAX,
                ResourceProviderNotificationHandler.CLASS_NAME, "doPost", "Completed");
            ResourceProviderNotificationHandler.currentMsgId.remove();
        }
    }

    /**
     * Returns the original reader unless DEBUG_MAX tracing is on and a positive content length is
     * known. Otherwise it reads the body, logs it, and returns a StringReader over the text it
     * read, because the original reader has been consumed.
     */
    private Reader dumpMessage(Reader rdr, int bodySize) throws IOException
    {
        // If debugging, dump entire incoming message
        if (!ResourceProviderNotificationHandler.traceLogger.isLoggable(Level.DEBUG_MAX))
        {
            return rdr;
        }

        // Without a known length there is no read bound, so the body is not dumped.
        if (bodySize <= 0)
        {

            ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MIN,
                ResourceProviderNotificationHandler.CLASS_NAME, "dumpMessage",
                "bodySize not defined in header, size = " + bodySize);
            return rdr;
        }

        char[] cbuf = new char[ResourceProviderNotificationHandler.DEBUG_BUFFR_SIZE];
        StringBuffer sb = new StringBuffer(bodySize);
        // Reads in chunks of at most 8000 chars. For example, a bodySize of 20000 gives reads of
        // 8000, 8000 and 4000.
        for (int remLen = bodySize; remLen > 0; /**/)
        {
            int rdLen = (remLen <= cbuf.length) ? remLen : cbuf.length;
            int len = rdr.read(cbuf, 0, rdLen);
            // Stops at end of stream. The content length counts bytes, so multi-byte text can end
            // before remLen reaches 0.
            if (len <= 0)
            {
                break;
            }

            sb.append(new String(cbuf, 0, len));
            remLen -= len;
        }
        ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MAX,
            ResourceProviderNotificationHandler.CLASS_NAME, "dumpMessage",
            "Message Received from agent, header bodySize=" + bodySize + ", read length="
                + sb.length() + ":\n" + sb);
        // The parser reads exactly the text that was logged.
        return new StringReader(sb.toString());
    }

    /**
     * @param httpResponse - instance of http servlet response.
     * @param response - instance of daml response.
     */
    private void writeResponse(HttpServletResponse httpResponse, Response response)
    {
        // We'll create a Daml Message that contains the response.
        // This way we don't have to distinguish between a BindRequest
        // and a regular operation request.
        Message responseMsg = new Message();
        final String currentId = ResourceProviderNotificationHandler.currentMsgId.get();
        if ((currentId != null) && (currentId.length() > 0))
        {
            responseMsg.setID(currentId);
        }
        responseMsg.setOperations(response);
        writeResponse(httpResponse, responseMsg);
    }

    /**
     * Serializes the message as text/xml, with the XML declaration and a space placed before the
     * DAML body.
     */
    private void writeResponse(HttpServletResponse httpResponse, Message responseMsg)
    {
        try
        {
            // Set the ContentType headers
            httpResponse.setContentType(ResourceProviderNotificationHandler.TEXT_XML);

            // Write the xml response
            DAMLWriter damlWriter = new DAMLWriter();
            damlWriter.write(responseMsg);

            String responseString = damlWriter.toString();
            // Tack on a header at the beginning of the xml
            responseString = ResourceProviderNotificationHandler.XML_HEADER + " " + responseString;

            // Set content length header
            httpResponse.setContentLength(responseString.length());

            ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MID,
                ResourceProviderNotificationHandler.CLASS_NAME, "writeResponse",
                "Writing response to agent:\n" + responseString);

            httpResponse.getWriter().print(responseString);

            ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MAX,
                ResourceProviderNotificationHandler.CLASS_NAME, "writeResponse",
                "Completed writing response");
        }
        catch (Exception e)
        {
            // ignore: do not rethrow. This could be called from a catch handler already for an
            // exception.
            ResourceProviderNotificationHandler.traceLogger.exception(Level.DEBUG_MIN,
                ResourceProviderNotificationHandler.CLASS_NAME, "writeResponse", e);
        }
    }

    protected abstract Message processOperations(Subject subject, Message message, String key)
        throws RemoteServicesException;

    /**
     * Always typed as a BindResponse with result "failure", using the exception's message as the
     * error text.
     */
    protected Response getErrorResponse(Exception e)
    {
        final Response errorResponse = new Response("BindResponse");
        errorResponse.setResultCode("failure");
        errorResponse.setErrMessage(e.getMessage());
        return errorResponse;
    }

    // ///////////////////////////////////////////////////////////////////////

    /**
     * Fetches an instance of the event manager
     */
    private EventManager getEventManager() throws NamingException, CreateException,
        RemoteException
    {
        // A new EventManager bean is created for each request; doPost is responsible for removing
        // it.
        EventManagerHome eventManagerHome = (EventManagerHome) EJBFactory.getHome(
            "wf_ejb.enroleejb.EventManagerHome", EventManagerHome.class);

        return eventManagerHome.create();
    }

    /**
     * Processes the bind request and returns a Subject if successful
     * 
     * @param name - user name or user naming attribute to authenticate
     * @param password - password to authenticate the user
     * @param pseudoServiceDN - the (fabricated) DN identifying the organization, organizational
     *            unit, and filter-string for searching Accounts.
     * @return a subject to be used later for authorization.
     * @throws IOException, RemoteServicesException, ConfigurationException, AuthenticationException.
     */
    protected Subject processBindRequest(String name, char[] password, String pseudoServiceDN)
        throws IOException, RemoteServicesException, ConfigurationException, AuthenticationException
    {
        // Parses the pseudo-service DN into a tenant ID and a service filter, then logs in through
        // the "serviceLoginContext" JAAS configuration. A LoginException is rethrown as an
        // AuthenticationException carrying the same message.
        ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MID,
            ResourceProviderNotificationHandler.CLASS_NAME, "processBindRequest",
            "Processing bind request");

        // Parse serviceDN identifying tenant id and service id components
        try
        {
            ParseServiceDN serviceDnParser = new ParseServiceDN(pseudoServiceDN);
            String tenantId = serviceDnParser.getTenantID();
            String serviceFilter = serviceDnParser.getServiceFilter();
            ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MAX,
                ResourceProviderNotificationHandler.CLASS_NAME, "processBindRequest",
                "tenantId: " + tenantId + ", serviceFilter: " + serviceFilter);

            // Use JAAS to log in.
            final ServiceCallbackHandler handler = new ServiceCallbackHandler(tenantId, name,
                password, serviceFilter);
            final LoginContext loginContext = new LoginContext("serviceLoginContext", handler);
            loginContext.login();
            return loginContext.getSubject();
        }
        catch (LoginException e)
        {
            ResourceProviderNotificationHandler.traceLogger.exception(Level.DEBUG_MIN,
                ResourceProviderNotificationHandler.CLASS_NAME, "processBindRequest", e,
                e.getMessage());
            // throw AuthenticationException.
            throw new AuthenticationException(e.getMessage());
        }
    }

    protected Service getService(Subject subject, String pseudoServiceDN)
        throws RemoteServicesException
    {
        // Perform a search for the services matching the service search filter
        final InitialPlatformContext context = new InitialPlatformContext(subject);
        final UnsolicitedEventProcessor processor = context.getUnsolicitedEventProcessor();
        // Only the first RDN is used. For example, "erservicename=hr,ou=t1,o=root" gives the
        // filter "(erservicename=hr)". The value is escaped for the search filter.
        final RDN serviceRdn = (RDN) DNParserFactory.getDNParser().createDN(pseudoServiceDN)
            .getRDNList().get(0);
        final String filter = ResourceProviderNotificationHandler.LPAREN
            + serviceRdn.getAttributeType() + ResourceProviderNotificationHandler.EQUALS
            + TextUtility.escapeSpecialCharactersForLDAPSearchFilter(serviceRdn.getAttributeValue())
            + ResourceProviderNotificationHandler.RPAREN;
        return processor.findService(filter);
    }

    // ///////////////////////////////////////////////////////////////
    // InnerClass: Parse serviceDN to extract tenantID and serviceSearchFilter
    public class ParseServiceDN
    {
        private String pseudoServiceDN;

        private String tenantID = null;

        // Pre-parsed search filter that you would want to use for your enterprise lookup
        private String serviceFilter = null;

        @SuppressWarnings("unused")
        private ParseServiceDN()
        {
        };

        public ParseServiceDN(String pseudoServiceDN) throws RemoteServicesException
        {
            this.pseudoServiceDN = pseudoServiceDN;
            doParse();
        }

        public String getTenantID()
        {
            return tenantID;
        }

        public String getServiceFilter()
        {
            return serviceFilter;
        }

        private void doParse() throws RemoteServicesException
        {
            // Parse the serviceDN into RDN components, so we can extract
            // the tenantID and construct a search filter to fetch this service.
            DNParserInterface dnParser = DNParserFactory.getDNParser();
            DN dn = dnParser.createDN(pseudoServiceDN);

            // Extract TenantID (returns index of the tenant RDN boundary)
            int tenantRdnIdx = extractTenantDN(dn);
            // Only RDN 0, the service RDN, becomes the filter. The RDNs between it and the tenant
            // boundary are traced but never searched on.
            int orgBuIdx = 1; // skip service-id RDN at pos. 0.

            // Org and OrgUnit RDNs are not looked up; they are only traced.
            if (tenantRdnIdx > 1 && ResourceProviderNotificationHandler.traceLogger.isLoggable(Level.DEBUG_MAX))
            {
                StringBuffer orgBUfilter = new StringBuffer(80);
                final ArrayList rdns = dn.getRDNList();
                for (int idx = 1; idx < tenantRdnIdx; idx++)
                {
                    if (idx > 1)
                    {
                        orgBUfilter.append(',');
                    }
                    orgBUfilter.append(((RDN) rdns.get(idx)).toString());
                }
                ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MID,
                    ResourceProviderNotificationHandler.CLASS_NAME, "doParse",
                    "Ignoring org,bu RDN components 1:" + (tenantRdnIdx - 1) + " \""
                        + orgBUfilter + "\" in serviceDN \"" + pseudoServiceDN + "\"");
            }

            // Extract Service
            serviceFilter = extractServiceFilter(dn, orgBuIdx);

            ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MAX,
                ResourceProviderNotificationHandler.CLASS_NAME, "doParse", "TenantID \""
                    + getTenantID() + "\", serviceFilter \"" + getServiceFilter() + "\"");

        } // end of method doParse

        // Builds an LDAP search filter from the first endIdx RDNs of the DN,
        // AND-ing them together when there is more than one.
        private String extractServiceFilter(DN dn, int endIdx)
        {
            StringBuffer filter = new StringBuffer(64);
            final ArrayList rdns = dn.getRDNList();
            if (endIdx > 1)
            {
                filter.append("(&");
            }
            for (int idx = 0; idx < endIdx; idx++)
            {
                filter.append('(');
                RDN rdn = (RDN) rdns.get(idx);
                String attrName = rdn.getAttributeType();
                String attrValue = rdn.getAttributeValue();
                String escapedValue = TextUtility
                    .escapeSpecialCharactersForLDAPSearchFilter(attrValue);
                filter.append(attrName + ResourceProviderNotificationHandler.EQUALS + escapedValue);
                filter.append(')');
            }
            if (endIdx > 1)
            {
                filter.append(')');
            }
            return filter.toString();
        }

        // Determines where the tenant portion of the serviceDN begins.
        // If the serviceDN ends with the configured directory root, the index of the root
        // portion is used; an "ou" RDN just above it that names the default tenant is
        // skipped as well. The tenant ID is always set to the default tenant ID
        // (enrole.defaulttenant.id in the enrole property set).
        //
        // @returns index of the first RDN belonging to the tenant/root portion.
        private int extractTenantDN(DN dn) throws RemoteServicesException
        {
            String rootDNStr;
            ArrayList rdns = dn.getRDNList();
            int cbDn = rdns.size();
            DNParserInterface dnParser;
            DN dnRoot;
            int tenantIdx;
            String defaultTenantID = null;
            boolean bRootSpecified;
            RDN tenantRDN;
            try
            {
                PropertiesManager propertiesManager = PropertiesManager.gInstance();
                defaultTenantID = propertiesManager.getProperty(
                    ResourceProviderNotificationHandler.ENROLE_PROPERTY_SET,
                    ResourceProviderNotificationHandler.DEFAULT_TENANT_PROPERTY);
                // The default boundary is past the last RDN, used when the DN does not end with
                // the configured root.
                tenantIdx = cbDn;
                dnRoot = null;
                bRootSpecified = false;
            }
            catch (IOException e)
            {
                // The property set "enrole" could not be read.
                ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MIN,
                    ResourceProviderNotificationHandler.CLASS_NAME, "getTenantID",
                    "Failed to get default TenantID from property set "
                        + ResourceProviderNotificationHandler.ENROLE_PROPERTY_SET);
                throw new RemoteServicesException(
                    ResourceProviderNotificationHandler.INVALID_TENANT_PROPERTIES, new Object[] {
                        pseudoServiceDN, e.getLocalizedMessage() }, null);
            }
            // Check whether the serviceDN ends with the configured directory root.
            try
            {
                rootDNStr = PropertiesManager.gInstance().getProperty(
                    ResourceProviderNotificationHandler.ENROLE_PROPERTY_SET,
                    ResourceProviderNotificationHandler.ROOT_DN_PROP);
                dnParser = DNParserFactory.getDNParser();
                dnRoot = dnParser.createDN(rootDNStr);
                int cbRoot = dnRoot.getRDNList().size();
                // The root can only be a proper suffix when the DN is strictly longer than the
                // root.
                if (cbDn > cbRoot)
                {
                    // The root of the directory/cluster
                    DN rootDN = new DN();
                    // Copies the last cbRoot RDNs so they can be compared with the configured
                    // root. For example, with a root of "o=root" and the DN
                    // "erservicename=s,ou=t1,o=root", index 2 is copied and tenantIdx becomes 2.
                    for (int rootIdx = cbDn - cbRoot; rootIdx < cbDn; rootIdx++)
                    {
                        rootDN = dnParser.addRDNtoDN((RDN) rdns.get(rootIdx), rootDN);
                    }
                    if (dnRoot.equals(rootDN))
                    {
                        // service DN is descendant of directory root
                        // tenantID from ou of entity
                        bRootSpecified = true;
                        tenantIdx = cbDn - cbRoot;
                    }
                }
            }
            catch (IOException e)
            {
                // The property set "enrole" could not be read.
                ResourceProviderNotificationHandler.traceLogger.text(Level.DEBUG_MIN,
                    ResourceProviderNotificationHandler.CLASS_NAME, "getTenantID",
                    "Failed to get root DN from property set "
                        + ResourceProviderNotificationHandler.ENROLE_PROPERTY_SET);

                throw new RemoteServicesException(
                    ResourceProviderNotificationHandler.INVALID_TENANT_PROPERTIES, new Object[] {
                        pseudoServiceDN, e.getLocalizedMessage() }, null);
            }
            // The RDN just above the boundary is examined only if it is an "ou" RDN that is not
            // RDN 0. tenantRDN is assigned inside this condition, so it is read only when that
            // part of the test has run.
            if (    // used tenant RDN. i.e. ou=tenantID,o=rootDN
                   (tenantIdx > 1)
                   && (tenantRDN = (RDN) rdns.get(tenantIdx - 1)).getAttributeType()
                       .equalsIgnoreCase(
                           ResourceProviderNotificationHandler.DIRECTORY_SYSTEM_ATTR_NAME)
                   && // is subordinate to root if root was specified
                   ((!bRootSpecified) || (dnParser.isDescendant(dn, dnRoot)))
               )
            {

                final String tenantID = tenantRDN.getAttributeValue();
                // When that RDN names the default tenant, the boundary moves up one. In the
                // example above, "ou=t1" with t1 as the default tenant moves tenantIdx from 2 to
                // 1.
                if (defaultTenantID.equalsIgnoreCase(tenantID))
                {
                    // i.e. ou=<defaultTenantID>, o=rootDN then we ignore this Tenant level.
                    tenantIdx--;
                }
            }

            // The tenant ID is always the configured default, whatever the "ou" RDN says.
            this.tenantID = defaultTenantID;
            return tenantIdx;
        } // end of method extractTenantDN()

    } // end of inner class ParseServiceDN

    // /////////////////////////////////////////////////////////////////////////

} // end of class ResourceProviderNotificationHandler
