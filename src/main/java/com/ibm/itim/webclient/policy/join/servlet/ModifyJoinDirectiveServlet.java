/*
 * Receives a serialized policy bundle from an applet over HTTP, applies its join directive and
 * privilege rule changes through two enterprise beans, and answers with one serialized result
 * object. service reads and closes the request stream first, then checks the session, then calls
 * the join directive manager before the privilege rule manager. Both calls use one token taken
 * from the session's subject. Each outcome that returns normally, success or caught failure, ends
 * as a single ResultObj written to the response, and any bean that was created is removed in a
 * finally block.
 */
package com.ibm.itim.webclient.policy.join.servlet;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.JoinDirectiveManager;
import com.ibm.itim.apps.ejb.policy.JoinDirectiveManagerHome;
import com.ibm.itim.apps.ejb.policy.PrivilegeRuleInfo;
import com.ibm.itim.apps.ejb.policy.PrivilegeRuleManager;
import com.ibm.itim.apps.ejb.policy.PrivilegeRuleManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.applet.ResultObj;
import com.ibm.itim.webclient.policy.join.PassbackPolicyData;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ModifyJoinDirectiveServlet extends BaseServlet
{
  private static final String CLASS_NAME = ModifyJoinDirectiveServlet.class.getName();

  private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

  private static final String OPERATION_SUCCEEDED = "operationSucceeded";


  /**
   * Handle the http request.
   */

  public void service (final HttpServletRequest request, final HttpServletResponse response)
  throws ServletException, IOException
  {

    // Collects either the success message and returned data or an error key; it is the only object
    // written back on every path that returns normally.
    ResultObj resultObj = new ResultObj();

    // Passing false means no session is created here; a missing session is reported only after the
    // body has been read.
    HttpSession session = request.getSession( false );

    // The header is set before the output stream is built, since the ObjectOutputStream
    // constructor writes its stream header to the response body.
    response.setHeader("Content-Type", "application/x-java-serialized-object");
    // Get access to our input stream
    ObjectInputStream in = new ObjectInputStream( request.getInputStream() );
    // Only the policy data the applet sends, with the classes it holds, is read
    in.setObjectInputFilter( ObjectInputFilter.Config.createFilter( "com.ibm.itim.webclient.policy.join.PassbackPolicyData;com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;com.ibm.itim.apps.ejb.policy.PrivilegeRuleInfo;com.ibm.itim.dataservices.model.DistinguishedName;java.base/*;!*" ) );
    ObjectOutputStream out = new ObjectOutputStream( response.getOutputStream() );

    PassbackPolicyData pbPolicyInfo = null;

    // Read in object from client
    try {
      // A class rejected by the stream filter fails here with an InvalidClassException, which is
      // an IOException and so leaves service uncaught once the finally closes the stream; only
      // ClassNotFoundException becomes an error result.
      pbPolicyInfo = (PassbackPolicyData) in.readObject();
    }
    catch (ClassNotFoundException e) {
      traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "service", e);
      StandardExceptionParameters.logException (CLASS_NAME, "service", e);
      resultObj.setError(true, "ClassNotFoundException");
    }
    finally {
      if (in != null) {
        // The input is closed here, before any early return, so no path below leaves it open.
        in.close();
      }
    }

    // Verify that we have a session
    if (session == null) {
      // If the read also failed, this key is set on the same result object after the
      // ClassNotFoundException error.
      resultObj.setError(true, "sessionTimedOut");
      out.writeObject(resultObj);
      out.close();
      return;
    }

    // Nothing usable was read from the client; report the error
    if (pbPolicyInfo == null) {
      // Reached when readObject threw ClassNotFoundException, so resultObj already carries that
      // error; a stream holding a null object also lands here, with no error flag set.
      out.writeObject(resultObj);
      out.close();
      return;
    }

    request.getParameter( "target" );

    // The locale only selects the bundle for the success text; errors go back as fixed keys or
    // exception messages.
    Locale locale = getLocale( request );
    I18NMessage messages = new I18NMessage( locale, "Messages" );

    // We need to get the serialized data passed from the applet
    // and put it into the jdInfo.
      JoinDirectiveInfo jdInfo = null;
      PrivilegeRuleInfo prInfo = null;

      jdInfo = pbPolicyInfo.getJdInfo();
      prInfo = pbPolicyInfo.getPrInfo();

      JoinDirectiveManager jdManager = null;
      PrivilegeRuleManager prManager = null;

      try {

        PassbackPolicyData returnVal = new PassbackPolicyData();

        getUserAuthInfo( request );

        JoinDirectiveManagerHome jdManagerHome = (JoinDirectiveManagerHome)EJBFactory.getHome( "enroleejb.JoinDirectiveManagerHome", JoinDirectiveManagerHome.class );
        jdManager = jdManagerHome.create();

        Subject subject = (Subject)session.getAttribute( "subject" );
        AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject( subject );

        // The join directive is modified first; if anything after this call throws, the client
        // gets only an error and not jdReturnVal, because setReturnValue runs only after both
        // modifications return.
        JoinDirectiveInfo jdReturnVal = jdManager.modify( signedToken, jdInfo );
        returnVal.setJdInfo(jdReturnVal);

        PrivilegeRuleManagerHome prManagerHome = (PrivilegeRuleManagerHome)EJBFactory.getHome( "enroleejb.PrivilegeRuleManagerHome", PrivilegeRuleManagerHome.class );
        prManager = prManagerHome.create();

        PrivilegeRuleInfo prReturnVal = prManager.modifyRule( signedToken, prInfo );
        returnVal.setPrInfo(prReturnVal);

        // OPERATION_SUCCEEDED is a key into the "Messages" bundle for the request's locale.
        String msg = messages.getMessage( OPERATION_SUCCEEDED );
        resultObj.setMessage( msg );
        resultObj.setReturnValue(returnVal);

    }
    catch ( ApplicationException e ) {
      traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "service", e );
      StandardExceptionParameters.logException( CLASS_NAME, "service", e );
      resultObj.setError(true, "ApplicationException");
    }
    catch ( NamingException e ) {
      traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "service", e );
      StandardExceptionParameters.logException( CLASS_NAME, "service", e );
      resultObj.setError(true, "NamingException");
    }
    catch ( CreateException e ) {
      traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "service", e );
      StandardExceptionParameters.logException( CLASS_NAME, "service", e );
      resultObj.setError(true, "CreateException");
    }
    catch ( AppProcessingException e ) { // Catch tim app exceptions here.
      traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "service", e );
      StandardExceptionParameters.logException( CLASS_NAME, "service", e );
      // This handler and the RemoteException one send the exception's own message as error text,
      // unlike the fixed keys in the other handlers.
      resultObj.setError(true, e.getMessage());
    }
    catch ( RemoteException e ) {
      traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "service", e );
      StandardExceptionParameters.logException( CLASS_NAME, "service", e );
      resultObj.setError(true, e.getMessage());
    }
    catch (EnroleAuthorizationException e){
      traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "service", e );
      StandardExceptionParameters.logException( CLASS_NAME, "service", e );
      resultObj.setError(true, "Access Denied");
    }
    finally {
     // Each manager stays null unless its create call returned, so only created beans are removed;
     // Throwable is swallowed so a removal failure cannot replace the result already set.
     if ( jdManager != null ) {

        try {
          jdManager.remove();
        }
        catch ( Throwable t ) {
          // Ignore.
        }

      }
      if ( prManager != null ) {

        try {
          prManager.remove();
        }
        catch ( Throwable t ) {
          // Ignore.
        }

      }

    }

    // Reached after the try completes or one of the listed exceptions is caught; any other
    // exception leaves service before anything is written.
    out.writeObject(resultObj);
    out.close();
  }


  /**
   * Writes msg only when DEBUG_MAX tracing is enabled, so the message string is not built
   * otherwise.
   */
  private void verbose ( final Object msg )
  {
    if ( traceLogger.isLoggable( Level.DEBUG_MAX ) ) {
      traceLogger.text( Level.DEBUG_MAX, this, "verbose()", "msg = " + msg );
    }
  }

  /**
   * Loads a class by name, turning a ClassNotFoundException into a NoClassDefFoundError that
   * carries the same message.
   */
  static Class class$(String className)
  {
      try
      {
          return Class.forName(className);
      }
      catch(ClassNotFoundException classnotfoundexception)
      {
          throw new NoClassDefFoundError(classnotfoundexception.getMessage());
      }
  }

  static Class modifyJoinDirectiveServletClass;
  static Class joinDirectiveManagerHomeClass;
  static Class privilegeRuleManagerHomeClass;

}
