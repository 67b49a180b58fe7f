/*
 * Accepts a password check or password synchronization message over HTTP and answers with a single
 * XML element. doPost takes the tenant from the request URI and hands the request body to a new
 * MessageParser, which is its own SAX handler. Its startElement callbacks store the credentials
 * and the first REQUEST's attributes in fields, and parse then copies those fields into a map.
 * doPost picks validatePasswords or synchPasswords on a session bean obtained through EJBFactory,
 * based on the op value. Each caught failure becomes a failure response built by generateResponse,
 * and the bean is removed in finally whichever way the call ends.
 */
package com.ibm.itim.webclient.passwordsynch;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.passwordsynch.PasswordSynchManager;
import com.ibm.itim.apps.ejb.passwordsynch.PasswordSynchManagerHome;
import com.ibm.itim.apps.ejb.passwordsynch.SynchException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.ldap.util.DNParserFactory;
import com.ibm.ldap.util.DNParserInterface;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Servlet that receives password synchronization requests as an XML
 * message in the request body. <p>
 *
 * The message carries the caller's credentials (<code>principal</code> and
 * <code>pswd</code>) and one request with the service DN, the user DN, the
 * password to synchronize and the operation, either <code>check</code> or
 * <code>synch</code>. The result is returned as a
 * <code>SYNCH_PSWDS_RESP</code> XML element with a code and a description.
 */
public class PasswordSynchServlet extends HttpServlet {

   /**
    * The tenant is the URI segment right after this one, so the deployed URL must include it.
    */
   private static String SERVLET_WEB_NAME = "synch";

   /**
    * Together these build a response of the form <SYNCH_PSWDS_RESP code="..." desc="..."/>.
    */
   private static final String RESPONSE_ELEMENT = "SYNCH_PSWDS_RESP";
   private static final String CODE_ATTR = "code";
   private static final String DESC_ATTR = "desc";

   /**
    * doPost compares the op value against these exactly and case-sensitively; any other value gets
    * a failure response without a bean call.
    */
   private static final String OP_ATTR_CHECK = "check";
   private static final String OP_ATTR_SYNCH = "synch";

   private static final String SUCCESS_CODE = "success";
   private static final String FAILURE_CODE = "failure";


   // EJB home for the PasswordSynchManager EJB
   private static String SYNCH_MANAGER_HOME =
      "enroleejb.PasswordSynchManagerHome";

   // Keys of the parsed request data
   private static final String USERDN_KEY = "user_dn";
   private static final String SERVICEDN_KEY = "service_dn";
   private static final String SYNCHPSWD_KEY = "synch_pswd";
   private static final String OPERATION_KEY = "operation";

   // Credentialing elements
   private static final String PRINCIPAL_KEY = "principal";
   /**
    * Holds the caller's pswd from CREDENTIALS, not the REQUEST's pswd, which is stored under
    * SYNCHPSWD_KEY.
    */
   private static final String USERPSWD_KEY  = "user_pswd";

   // Basic trace info
   private static final String CLASS_NAME = PasswordSynchServlet.class.getName();
   /**
    * Shared by the servlet and the nested parser, which logs its own exceptions under the method
    * name doPost.
    */
   private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

   public void doGet(HttpServletRequest req, HttpServletResponse res) 
            throws ServletException, IOException {

      // A GET is handled exactly like a POST, so its message is also read from the request body.
      doPost(req, res);
   }


   /**
    * Main entry point for the servlet. Parses the XML message in the
    * request body, then validates or synchronizes the passwords through the
    * PasswordSynchManager EJB and writes an XML response with the result.
    * Errors are reported as a failure response.
    * @param req the incoming request to the servlet
    * @param res the outgoing response to the client
    */
   public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
   {
      // Determine what tenant I'm in.
      String tenant = getTenantFromRequest(req);

      // The response has XML type
      res.setContentType("text/xml");

      // Taken after setContentType, because in servlets the content type must be set before
      // getWriter for it to affect the writer's encoding.
      PrintWriter out = res.getWriter();

      // Reference to PasswordSynch Manager EJB
      PasswordSynchManager synchManager = null;

      try
      {
         InputStream messageStream = req.getInputStream();
         // A new parser per request is needed because it keeps the message's values and error
         // flags in its own fields.
         MessageParser parser = new MessageParser(this);
         HashMap synchInfo = parser.parse(messageStream);

         // Any of these values can be null, for example principal and password when the message
         // had no CREDENTIALS element, and they reach the bean as they are.
         String principal = (String) synchInfo.get(PasswordSynchServlet.PRINCIPAL_KEY);

         String password = (String) synchInfo.get(PasswordSynchServlet.USERPSWD_KEY);

         final String serviceDN = (String) synchInfo.get(PasswordSynchServlet.SERVICEDN_KEY);

         final String userDN = (String) synchInfo.get(PasswordSynchServlet.USERDN_KEY);

         final String synchPassword = (String) synchInfo.get(PasswordSynchServlet.SYNCHPSWD_KEY);

         final String operation = (String) synchInfo.get(PasswordSynchServlet.OPERATION_KEY);

         // The guard keeps the string building to DEBUG_MAX only, and both passwords are masked in
         // the trace.
         if(traceLogger.isLoggable(Level.DEBUG_MAX))
         {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "doPost", 
               "[operation:" + operation + "]\n[principal:" + principal + "]\n[password: <not shown>" + "]\n[tenant:" + tenant + "]\n[serviceDN:" + serviceDN + "]\n[userDN:" + userDN + "]\n[synchPassword: <not shown>]");
         }

         // The lookup can throw NamingException and create can throw CreateException or
         // RemoteException; each is caught below and reported as a failure response.
         PasswordSynchManagerHome synchManagerHome =
            (PasswordSynchManagerHome)EJBFactory.getHome(SYNCH_MANAGER_HOME,
               PasswordSynchManagerHome.class);

         synchManager = synchManagerHome.create();

         // The null check comes first so that equals is never called on a missing op value.
         if(operation != null && operation.equals(PasswordSynchServlet.OP_ATTR_CHECK))
         {
            synchManager.validatePasswords(principal, password,
               tenant, serviceDN, userDN, synchPassword);
         }
         else if(operation != null && operation.equals(PasswordSynchServlet.OP_ATTR_SYNCH))
         {
            synchManager.synchPasswords(principal, password,
               tenant, serviceDN, userDN, synchPassword);
         }
         else
         {
            // The bean was already created at this point; the return still runs the finally block,
            // so the bean is removed.
            out.print(generateResponse(res, PasswordSynchServlet.FAILURE_CODE,
               "Operation \"check|synch\" not specified"));

            return;
         }

         // The success code doubles as the description, giving code="success" desc="success".
         out.print(generateResponse(res, PasswordSynchServlet.SUCCESS_CODE, 
            PasswordSynchServlet.SUCCESS_CODE));
      }
      catch(ApplicationException e)
      {
         // Each catch logs at DEBUG_MIN and returns the exception text as desc, escaped by
         // generateResponse.
         traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doPost", e);
         out.print(generateResponse(res, PasswordSynchServlet.FAILURE_CODE,
            e.getMessage()));
      }
      catch(PasswordSynchServlet.ParserException e)
      {
         traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doPost", e);
         out.print(generateResponse(res, PasswordSynchServlet.FAILURE_CODE,
            e.getMessage()));
      }
      catch(RemoteException e)
      {
         traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doPost", e);
         out.print(generateResponse(res, PasswordSynchServlet.FAILURE_CODE,
            e.getMessage()));
      }
      catch(SynchException e)
      {
         traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doPost", e);
         out.print(generateResponse(res, PasswordSynchServlet.FAILURE_CODE,
            e.getMessage()));
      }
      catch(NamingException e)
      {
         traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doPost", e);
         out.print(generateResponse(res, PasswordSynchServlet.FAILURE_CODE,
            e.getMessage()));
      }
      catch(CreateException e)
      {
         traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doPost", e);
         out.print(generateResponse(res, PasswordSynchServlet.FAILURE_CODE,
            e.getMessage()));
      }
      finally
      {
         // The bean is null when the failure came before create, such as a parse error. Removal
         // errors are swallowed because the response has already been written.
         if(synchManager != null)
         {
            try
            {
               synchManager.remove();
            }
            catch(RemoteException e) { }
            catch(RemoveException e) { }
         }
      }

      return;
   }

   /**
    * Given a request, find the <code>tenant</code> in the request.
    *
    * @param req The servlet request
    * @return The name of the tenant in req or an empty string, if none is found
    */
   private String getTenantFromRequest(HttpServletRequest req)
   {
      // Stays empty when no segment follows the servlet name, and that empty string is passed to
      // the bean as the tenant.
      String tenantID = "";
      String prevToken = "";
      String currentToken = "";

      // For example "/app/synch/acme/x" gives the tokens app, synch, acme and x. When currentToken
      // is acme, prevToken is synch, so "acme" is returned.
      StringTokenizer st = new StringTokenizer(req.getRequestURI(), "/");

      // The tenant is the token that follows the servlet web name token;
      // if there is none, the tenant stays empty.
      while(st.hasMoreTokens())
      {
         // prevToken starts as "", so the first token can match only as prevToken on the next
         // pass.
         prevToken = currentToken;
         currentToken = st.nextToken();

         if(prevToken.equals(PasswordSynchServlet.SERVLET_WEB_NAME))
         {
            tenantID = currentToken;
            break;
         }
      }

      return tenantID;
   }


   /**
    * Generates the XML response element and sets the content length.
    */
    private String generateResponse(HttpServletResponse res, String code, String description)
   {

      // code is written unescaped; only the two code constants reach it here. A null description
      // stays null through escapeXml and appears as the text "null".
      String responseStr =
         "<" + PasswordSynchServlet.RESPONSE_ELEMENT + " " +
             PasswordSynchServlet.CODE_ATTR + "=\"" + code + "\" " +
             PasswordSynchServlet.DESC_ATTR + "=\"" + escapeXml(description) + "\"/>";

      // The length is the string's character count.
      res.setContentLength(responseStr.length());

      return responseStr;
   }

   /**
    * Escapes the characters that are special in an XML attribute value.
    */
   private static String escapeXml(String value)
   {
      // A null value is returned unchanged, and the caller's string concatenation renders it as
      // "null".
      if(value == null)
      {
         return null;
      }

      // The buffer starts at the input length. It grows when entities are added, for example "a&b"
      // becomes "a&amp;b", which is 7 characters.
      StringBuffer sb = new StringBuffer(value.length());
      for(int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);
         // Each of the five markup characters becomes its entity, and every other character is
         // copied as it is.
         switch(c)
         {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }


   /**
    * SAX handler that also runs its own parse. startElement fills the fields while parser.parse
    * reads the stream, and parse reads them only after the whole document has been processed.
    */
   private static class MessageParser extends DefaultHandler {

      /**
       * Loaded by name through reflection; if the class is missing or cannot be created, parse
       * throws ParserException with a matching message.
       */
      private static final String DEFAULT_PARSER_NAME="org.apache.xerces.parsers.SAXParser";

      private static final String PSWD_REQ_MSG_ELEMENT = "PSWD_REQ_MSG";
      private static final String CREDENTIALS_ELEMENT = "CREDENTIALS";
      private static final String PRINCIPAL_ATTR = "principal";
      private static final String PSWD_ATTR = "pswd";
      private static final String REQUEST_ELEMENT = "REQUEST";
      private static final String SYNCH_ELEMENT = "SYNCH_PSWDS";
      private static final String SOURCE_DN_ATTR = "srcDN";
      private static final String USER_DN_ATTR = "userDN";
      private static final String PSSWD_ATTR = "pswd";
      private static final String OP_ATTR = "op";

      /**
       * Counts REQUEST elements; a count of zero after parsing marks the message malformed.
       */
      private int numSynchElements;
      /**
       * Set by startElement but acted on only after parsing ends. errorMessage holds the last
       * problem recorded, because a later one overwrites an earlier one.
       */
      private boolean isMalformed;
      private boolean isFailed;
      private String errorMessage;
      private String userDN;
      private String serviceDN;
      private String synchPassword;
      private String operation;
      private String principal;
      private String password;

      private final PasswordSynchServlet servlet;

      /**
       * numSynchElements starts at its default of 0.
       */
      private MessageParser(PasswordSynchServlet servlet) {
         this.servlet = servlet;
         isMalformed = false;
         isFailed = false;
      }

      public HashMap parse(InputStream messageStream) 
         throws PasswordSynchServlet.ParserException {

         // Sized for the six keys put below.
         HashMap synchInfo = new HashMap(6);

         try {
            XMLReader parser = (XMLReader)Class.forName(MessageParser.DEFAULT_PARSER_NAME).newInstance();

            // Do not resolve external entities or DTDs from the message
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            // Registered as the error handler too. DefaultHandler ignores warnings and recoverable
            // errors but throws on fatal ones, so badly formed XML ends in the SAXException catch.
            parser.setContentHandler(this);
            parser.setErrorHandler(this);
            parser.parse(new InputSource(messageStream));

            // Fields no callback set are stored as null rather than left out of the map.
            synchInfo.put(PasswordSynchServlet.PRINCIPAL_KEY, this.principal);
            synchInfo.put(PasswordSynchServlet.USERPSWD_KEY, this.password);
            synchInfo.put(PasswordSynchServlet.SERVICEDN_KEY, this.serviceDN);
            synchInfo.put(PasswordSynchServlet.USERDN_KEY, this.userDN);
            synchInfo.put(PasswordSynchServlet.SYNCHPSWD_KEY, this.synchPassword);
            synchInfo.put(PasswordSynchServlet.OPERATION_KEY, this.operation);

            // Checked after parsing because the REQUEST element may appear anywhere in the
            // document.
            if(this.numSynchElements == 0) {
               this.isMalformed = true;
               this.errorMessage = "No REQUEST element found";
            }

            // Any problem recorded during parsing surfaces here, prefixed with "Malformed message:
            // ".
            if(this.isMalformed) {
               throw new PasswordSynchServlet.ParserException(this.servlet, "Malformed message: " + this.errorMessage);
            }

            return synchInfo;
         }
         catch(IOException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doPost", e);
            throw new PasswordSynchServlet.ParserException(this.servlet, "Cannot read message ");
         }
         catch(ClassNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doPost", e);
            throw new PasswordSynchServlet.ParserException(this.servlet, "Cannot find XML parser class " + MessageParser.DEFAULT_PARSER_NAME);
         }
         catch(InstantiationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doPost", e);
            throw new PasswordSynchServlet.ParserException(this.servlet, "Cannot instantiate XML parser class " + MessageParser.DEFAULT_PARSER_NAME);
         }
         catch(IllegalAccessException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doPost", e);
            throw new PasswordSynchServlet.ParserException(this.servlet, "Cannot instantiate XML parser class " + MessageParser.DEFAULT_PARSER_NAME +
                                              " due to access violation");
         }
         catch(SAXException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doPost", e);
            // The SAX error text becomes the desc of the failure response.
            throw new PasswordSynchServlet.ParserException(this.servlet, e.getMessage());
         }
      }

      public void startDocument() {
      }

      /**
       * Element names are matched on the local name, ignoring case, so "credentials" also matches;
       * attribute names are looked up exactly.
       */
      public void startElement(String uri, String local, String raw, final Attributes attrs) {

         // principal is checked before pswd. A missing principal returns early, so password stays
         // null even if pswd was present.
         if(local.compareToIgnoreCase(MessageParser.CREDENTIALS_ELEMENT) == 0) {
            String userID = attrs.getValue(MessageParser.PRINCIPAL_ATTR);
            if(userID == null || userID.length() == 0) {
               this.isMalformed = true;
               this.errorMessage = MessageParser.PRINCIPAL_ATTR + " attribute missing.";
               return;
            }
            else {
               this.principal = userID;
            }

            String userPswd = attrs.getValue(MessageParser.PSWD_ATTR);
            if(userPswd == null || userPswd.length() == 0) {
               this.isMalformed = true;
               this.errorMessage = MessageParser.PSWD_ATTR + " attribute missing.";
               return;
            }
            else {
               this.password = userPswd;
            }
         }

         if(local.compareToIgnoreCase(MessageParser.REQUEST_ELEMENT) == 0) {
            // Post-increment: the first REQUEST sees 0 and is read; a second sees 1 and marks the
            // message malformed without changing the stored values.
            if(this.numSynchElements++ > 0) {
               this.isMalformed = true;
               this.errorMessage = "More than one request in message. Only first will be processed.";
               return;
            }
            else {
               // The checks run in the order srcDN, userDN, op. The first missing attribute
               // returns and leaves the later fields null.
               String srcDN = attrs.getValue(MessageParser.SOURCE_DN_ATTR);
               if(srcDN == null || srcDN.length() == 0) {
                  this.isMalformed = true;
                  this.errorMessage = MessageParser.SOURCE_DN_ATTR + " attribute missing.";
                  return;
               }
               else {
                  DNParserInterface dnParser = DNParserFactory.getDNParser();
                  // A value that is not a DN marks the message malformed but is still stored, and
                  // the later checks still run.
                  if(!dnParser.isDN(srcDN)) {
                     this.isMalformed = true;
                     this.errorMessage = "Invalid value for " + MessageParser.SOURCE_DN_ATTR + " attribute: " +
                        srcDN;
                  }
                  this.serviceDN = srcDN;
               }

               String usrDN = attrs.getValue(MessageParser.USER_DN_ATTR);
               if(usrDN == null || usrDN.length() == 0) {
                  this.isMalformed = true;
                  this.errorMessage = MessageParser.USER_DN_ATTR + " attribute missing";
                  return;
               }
               else {
                  this.userDN = usrDN;
               }

               String op = attrs.getValue(MessageParser.OP_ATTR);
               if(op == null || op.length() == 0) {
                  this.isMalformed = true;
                  this.errorMessage = MessageParser.OP_ATTR + " attribute missing.";
                  return;
               }
               else {
                  this.operation = op;
               }

               // Optional: no check is made, so this may be null or empty.
               this.synchPassword = attrs.getValue(MessageParser.PSSWD_ATTR);
            }
         }
      }

      public void endElement(String uri, String local, String raw) {
      }
   }
   
   /**
    * Its message becomes the desc of the failure response that doPost writes.
    */
   private static class ParserException extends Exception {

      private final PasswordSynchServlet servlet;

      public ParserException(PasswordSynchServlet servlet, String s) {
         super(s);
         this.servlet = servlet;
      }
   }
}
