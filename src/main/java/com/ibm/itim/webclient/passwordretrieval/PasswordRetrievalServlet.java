/*
 * Drives a multi-step web flow in which a user enters a transaction id, answers that transaction's
 * shared secret, sees the decrypted account password and then finishes the transaction. service
 * reads the hidden action field posted by each page. It looks up the transaction through an EJB
 * via getPasswordRetrievalInfo, checks the answer with authenticateUser, and picks one of three
 * XML page builders, whose output toHtml renders through a stylesheet. State between requests
 * lives in the HTTP session: the found info, the entered id, the decrypted credentials, a one-shot
 * error message and the id of the transaction whose secret was answered. Each page writes the next
 * action into a hidden field, usually 0, then 1, then 2, with -1 starting over; a completion is
 * honoured only for the transaction recorded as authenticated.
 */
package com.ibm.itim.webclient.passwordretrieval;

import com.ibm.itim.apps.ejb.passwordretrieval.PasswordRetrievalManager;
import com.ibm.itim.apps.ejb.passwordretrieval.PasswordRetrievalManagerHome;
import com.ibm.itim.apps.type.PasswordRetrievalInfo;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.CustomerLogo;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet is responsible for managing password retrieval transactions
 */
public class PasswordRetrievalServlet extends BaseServlet {

    /**
     * Names shared by requests and the session: ACTION and SHARED_SECRET are read only as request
     * parameters, TRANSACTION_ID is both a parameter and the session key of the last entered id,
     * and RESOURCE_NAME, ACCOUNT_ID and PASSWORD are only session keys, under which
     * getPasswordRetrievalInfo stores the values shown by the display page.
     */
    public static final String    TRANSACTION_ID     = "transactionid";
    public static final String    SHARED_SECRET      = "sharedsecret";
    public static final String    ACTION             = "action";
    public static final String    RESOURCE_NAME      = "resourcename";
    public static final String    ACCOUNT_ID         = "accountid";
    public static final String    PASSWORD           = "password";

    /**
     * Session attribute that contains the passwordretrievalinfo
     */
    public static final String    PASSWORD_INFO      = "passwordinfo";

    /**
     * Session attribute that contains the id of the transaction whose shared secret was answered
     */
    private static final String   AUTHENTICATED_TRANSACTION = "authenticatedtransaction";

    // constants used for parsing and creating xml
    private static final String   INCORRECT_TAG = "incorrectLoginMessage";
    /**
     * Root element wrapping the XML of all three pages; GET_PASSWORD_LINK is the action attribute
     * of every page's form.
     */
    private static final String   PASSWORD_RETRIEVAL_TAG = "passwordretrievalPage";
    private static final String   GET_PASSWORD_LINK = "getpassword";

    // values for enterTransactionID section
    private static final String   TRANSACTION_ID_LABEL = "TRANSACTION_ID_LABEL";
    private static final String   SHARED_SECRET_LABEL = "SHARED_SECRET_LABEL";

    // cancel and submit buttons
    private static final String   CANCEL_ALT       = "CANCEL";
    /**
     * Same path as the form action; following it sends no action and no transaction id, so service
     * falls back to whatever info the session still holds.
     */
    private static final String   CANCEL_URL       = "getpassword";
    private static final String   CANCEL_IMG       = "buttoncancel";
    /**
     * Submits the page's form, named body, through script, so the hidden action field travels with
     * the visible inputs.
     */
    private static final String   SUBMIT_URL       = "javascript:document.forms['body'].submit();";
    
    // these are for the enterSharedSecret page
    private static final String   SUBMIT_IMG       = "buttonsubmit";
    private static final String   SUBMIT_TRANSACTION_ID = "SUBMIT_TRANSACTION_ID";
    private static final String   SUBMIT_SHARED_SECRET_ALT = "SUBMIT_SHARED_SECRET_ALT";
    
    // these are for the display password page
    private static final String   FINISH_URL       = "javascript:document.forms['body'].submit();";
    private static final String   FINISH_IMG       = "buttondone";
    private static final String   FINISH_PASSWORD_RETRIEVAL_ALT = "FINISH_PASSWORD_RETRIEVAL_ALT";
    
    // values for the Action parameter
    public static final String   CLEAR                = "-1";
    public static final String   ENTER_TRANSACTION    = "0";
    public static final String   RETRIEVE_INFO        = "1";
    public static final String   COMPLETE             = "2";

    // values for parsing and creating html tags
    private static final String   RETRIEVE_PASSWORD_TITLE = "RETRIEVE_PASSWORD_TITLE";
    private static final String   DISPLAY_PASSWORD_TITLE = "DISPLAY_PASSWORD_TITLE";
    private static final String   RESOURCE_NAME_IS    = "RESOURCE_NAME_IS";
    private static final String   YOUR_ACCOUNT_IS     = "YOUR_ACCOUNT_IS";
    private static final String   YOUR_PASSWORD_IS    = "YOUR_PASSWORD_IS";
    private static final String   DISPLAY_PASSWORD_CUE = "DISPLAY_PASSWORD_CUE";
    
    /**
     * Message keys resolved through getErrorMessage and stored as the session message that the
     * next built page shows once.
     */
    private static final String   TRANSACTION_NOT_FOUND  = "TRANSACTION_NOT_FOUND";
    private static final String   ENTER_TRANSACTION_ID  = "ENTER_TRANSACTION_ID";
    private static final String   ENTER_SHARED_SECRET  = "ENTER_SHARED_SECRET";
    private static final String   SHARED_SECRET_INCORRECT  = "SHARED_SECRET_INCORRECT";


    // constants to get the properties
    private static final String   UI_PROPERTIES     = "enrole.ui";
    private static final String   BUILD_VERSION     = "enrole.build.version";

    /**
     * Resolves this class by name once and caches it in the static field declared below; because
     * that declaration has no initializer, the value cached here is not reset later during static
     * initialization. The name is used as the class name in every trace entry.
     */
    private static final String CLASS_NAME		= ( PasswordRetrievalServlet.passwordRetrievalServletClass == null ? ( PasswordRetrievalServlet.passwordRetrievalServletClass = loadClass( "com.ibm.itim.webclient.passwordretrieval.PasswordRetrievalServlet" ) ) : PasswordRetrievalServlet.passwordRetrievalServletClass ).getName();
    private static final PDLogger	traceLogger	= JLogUtil.getTraceLogger( CLASS_NAME );
   /**
    * Lazily filled caches for Class objects obtained through loadClass; the second is shared by
    * both EJB lookups, so later lookups reuse the loaded home interface class.
    */
   static Class passwordRetrievalServletClass;
   static Class passwordRetrievalManagerHomeClass;
    
    /**
     * Handles every step of the flow in one method: it first tries to look up a newly posted
     * transaction id, falls back to the info saved in the session, then branches on the action
     * value. Every path except a successful completion sets no-cache headers and renders an XML
     * page through passwordretrieval.xsl; completion instead writes a small page that closes the
     * window and returns early.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
    throws ServletException {

          String transactionID = req.getParameter(TRANSACTION_ID);
          String action = req.getParameter( ACTION );
          String secretAnswer = null;
          String content = null;
          PasswordRetrievalInfo info = null;
          
          // Creates the session when absent; the page builders and getPasswordRetrievalInfo call
          // getSession(false) and so rely on it existing by the time they run.
          HttpSession session = req.getSession();
                   
          // Clear removes the stored info, id and pending message and builds the empty entry page;
          // the fallback to the secret page sits inside the else branch and is not reached for
          // this action.
          if ((action != null) && (action.equalsIgnoreCase( CLEAR )))
          {
                      session.removeAttribute( PASSWORD_INFO );
                      session.removeAttribute( "message" );
                      session.removeAttribute( TRANSACTION_ID );
                      content = generateDefaultEnterSharedSecretPage( req );
          }   
          else 
          {
                  // retrieve transactionID from form
                  if (transactionID != null && transactionID.length()>0)
                  {
                       // go to lookup the info corresponding to the tran
                       info = getPasswordRetrievalInfo(transactionID, req);
                       // The id is remembered even when the lookup fails, so the secret page shows
                       // it prefilled; for example posting 99 that matches nothing stores 99
                       // together with a not-found message.
                       session.setAttribute( TRANSACTION_ID, transactionID );
                  
                    // set a message if the transaction was not found
                       if (info == null) 
                       {    
                   	     // Any message stored by getPasswordRetrievalInfo after an application
                   	     // error is replaced here by the not-found text.
                   	     session.setAttribute( "message", getErrorMessage( req, TRANSACTION_NOT_FOUND ));
                	}
                  
               }

               // A null result here includes a failed lookup of a newly posted id, in which case
               // info from an earlier successful lookup in this session is used.
               if (info == null)
               {
                  // if a tran has previously been found, then the tran from the session
                  info = (PasswordRetrievalInfo) session.getAttribute( PASSWORD_INFO );
               }
               
               // No transaction at all: any posted action other than 2 gets a not-found message;
               // with no id the empty entry page is built, otherwise content stays null and the
               // secret page built at the end shows the entered id.
               if (info == null)
               {
                  // if we have no previous tran and no new tran then check if the
                  // action is other than a completion, in which case show and error.
                  if ((action != null)&&(!action.equalsIgnoreCase( COMPLETE )))
                  {
                      session.setAttribute( "message", getErrorMessage( req, TRANSACTION_NOT_FOUND ));
                  } 
                  
                  // we have no info for the current tran or the pevious so lets start from scratch
                  if (transactionID == null || transactionID.length()==0)
                  {
                     content = generateDefaultEnterSharedSecretPage( req );                     
                  }
                  
               }
               else 
               {
                  // save the tran info for next selects
                  session.setAttribute( PASSWORD_INFO, info );
                  
                  // our action should be set to something we can handle
                  if (action != null)
                  {
          		       // Action 0 only flags a missing id; a found transaction leaves content
          		       // null, so the secret page is built with its shared secret field and a
          		       // hidden next action of 1.
          		       if   (action.equalsIgnoreCase( ENTER_TRANSACTION ))
          	            {
                             if (transactionID == null || transactionID.length()==0)
                             {              
          	                   session.setAttribute( "message", getErrorMessage( req, ENTER_TRANSACTION_ID ) );
                             }
                             
          	            } else if   (action.equalsIgnoreCase( RETRIEVE_INFO ))
          	            {
                             // Checking the secret needs the id posted again alongside the answer;
                             // without it the user is asked for the id.
                             if (transactionID != null && transactionID.length()!=0)
                             {                       	      	              	       
          	                    secretAnswer = req.getParameter( SHARED_SECRET );
          	              
          	                    // A missing parameter differs from an empty one: an empty answer
          	                    // reaches authenticateUser, which accepts it only when the stored
          	                    // secret is also blank.
          	                    if (secretAnswer == null)
          	                    {
          	                       session.setAttribute( "message", getErrorMessage(req,ENTER_SHARED_SECRET) );
          	                    } else if (! authenticateUser( secretAnswer, info ))           	        	      
          	                    {
                                    session.setAttribute( "message", getErrorMessage( req, SHARED_SECRET_INCORRECT));
                                } else {
          	                     // Records, as a String, which transaction passed the secret check
          	                     // so that a later action 2 can be matched against it; the
          	                     // credentials on the display page come from the session values
          	                     // stored during the lookup.
          	                     session.setAttribute( AUTHENTICATED_TRANSACTION, String.valueOf( info.getTransId() ) );
          	                     content = generateDisplayPasswordPage( req );
          	                    }

                             } else {                             			      	
                        	      session.setAttribute( "message", getErrorMessage( req, ENTER_TRANSACTION_ID ) ); 
                              }
          


          	            } else if   (action.equalsIgnoreCase( COMPLETE ))
                            if (info != null && String.valueOf( info.getTransId() ).equals( session.getAttribute( AUTHENTICATED_TRANSACTION ) ))
                            {                    
            	              // Reached only when the session's authenticated id equals this
            	              // info's id as text, for example 42 stored at step 1 and an info id
            	              // of 42; otherwise the secret page is rebuilt. Failures inside
            	              // completeTransaction are only traced, so the session is cleared and
            	              // the window closed either way.
            	              completeTransaction( info );
            	              session.removeAttribute( PASSWORD_INFO );
            	              session.removeAttribute( AUTHENTICATED_TRANSACTION );
                              // Writes a bare page whose onload closes the browser window, then
                              // returns before the no-cache headers and stylesheet rendering
                              // below; a failure to obtain the writer is only traced.
                              PrintWriter out = null;
        	                 try {                                                       
                                out = res.getWriter();
                                out.println("<html><body onload=\"javascript:window.close();\"></html>");
                              }
                              catch (IOException ioe) 
                              {
                                traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "service", ioe );
                              }
    
                              return;
                            }
                  }
          	   
             } // if session had transaction info

          // Every remaining case, such as an error after a found transaction or a not-found id,
          // shows the secret page, which picks its next action from the posted one and the pending
          // message.
          if (content == null)
          {
      	    // unless we have better content at this point
            content = generateEnterSharedSecretPage( req );

          }
      }
      
      // dont want to cache the requests, or the response
      res.setHeader("Cache-Control", "no-cache");
      // These headers, with an Expires date of 0, which is the epoch and therefore already past,
      // ask browsers and proxies not to reuse a page that may carry a password.
      res.setHeader("Pragma", "no-cache");
      res.setDateHeader("Expires", 0);
      
      UIContext.setUIContext(req, "");
    
      // content is non-null on every path that reaches here, set either by a branch above or by
      // the fallback.
      toHtml( content, null, "passwordretrieval.xsl", req, res );     
      
    }
    
     /**
      * Looks up the password retrieval information for a given
      * transaction id and stores the decrypted credentials in the session.
      * 
      * @param transactionID
      * @param req
      * @return the password retrieval information, or null if none was found
      */
     public PasswordRetrievalInfo getPasswordRetrievalInfo( String transactionID, HttpServletRequest req ) {
         
    	// Precondition: the request already has a session, which service ensures before calling.
    	HttpSession session = req.getSession(false);
         
     	// Each call looks up the home interface by its naming name, loading the home class once
     	// into the static cache, and creates a fresh manager bean.
     	try {
            // look up the home interface for PasswordRetrievalManager
            PasswordRetrievalManagerHome myHome = (PasswordRetrievalManagerHome) 
         	EJBFactory.getHome(
               		"enroleejb.PasswordRetrievalManagerHome",
               		passwordRetrievalManagerHomeClass == null ? ( passwordRetrievalManagerHomeClass = loadClass( "com.ibm.itim.apps.ejb.passwordretrieval.PasswordRetrievalManagerHome" ) ) : passwordRetrievalManagerHomeClass );

            // invoke the EJB - this will contact the server
            PasswordRetrievalManager manager =  myHome.create();
            
        // The id must parse as a long; text such as 12a or an id with spaces throws
        // NumberFormatException, which is traced and yields null just like an unknown transaction.
        PasswordRetrievalInfo info = manager.getPasswordRetrievalInfo( Long.parseLong( transactionID ));

            // Only a found transaction writes anything to the session.
            if (info != null)
                {
            		// decrypt the password so that we can display it
            		byte[] pwdByte = info.getAccountPwd().getBytes();
            		// The stored password text is turned into bytes with the platform default
            		// charset, decrypted, and the result decoded as UTF-8; this decoding is the
            		// step that can raise UnsupportedEncodingException.
            		String password = new String(EncryptionManager.getInstance().decrypt(pwdByte), "UTF-8");
            		
            		// Stored for generateDisplayPasswordPage, the only reader of these three keys.
            		session.setAttribute( RESOURCE_NAME, info.getServiceName() );
            		session.setAttribute( PASSWORD, password );
            		session.setAttribute( ACCOUNT_ID, info.getAccountLogin() );

                }
         
         return info;

         }
         catch (java.io.UnsupportedEncodingException uee) 
         {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getPasswordRetrievalInfo", uee );
         }
         catch (NumberFormatException nfe) 
         {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getPasswordRetrievalInfo", nfe );
         }
         catch (javax.ejb.CreateException ce) 
         {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getPasswordRetrievalInfo", ce );
         }
         catch (javax.naming.NamingException ne) 
         {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getPasswordRetrievalInfo", ne );
         }
         catch (java.rmi.RemoteException re) 
         {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getPasswordRetrievalInfo", re );
         }
         catch (com.ibm.itim.apps.exception.AppProcessingException ape) 
         {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getPasswordRetrievalInfo", ape );
            // Only application errors leave a message in the session; the other failures are
            // traced and return null like an unknown id.
            session.setAttribute( "message", ape.getMessage() );
         }
         
         return null;

     }

    /**
     * Returns true when the answer matches the info's stored shared secret, comparing plain text
     * or, when a configuration flag says secrets are stored hashed, the hash of the answer; a null
     * info always gives false.
     */
    public boolean authenticateUser( String secretAnswer, PasswordRetrievalInfo info )
    {
       boolean isHashed = false;
       
       // retrieve property in order to determine
       // whether the shared secret is stored hashed
       try 
       {
         // The flag is read on every call; an absent value or a failed read leaves secrets treated
         // as plain text.
         String hashSecret = PropertiesManager.gInstance().getProperty( "enrole" , "enrole.sharedsecret.hashed" );

         if (hashSecret!=null) 
         {
	        // Boolean parsing is case-insensitive for true and false for anything else, so TRUE or
	        // True enable hashing while yes or 1 do not.
	        Boolean parsed = new Boolean(hashSecret); 
        	isHashed = parsed.booleanValue();             
        }
        
       } catch (Exception e) {
       		traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "authenticateUser", e );
       }                          

       if (info != null)
       {
       		
		   String secret = info.getSharedSecretAttrValue();
		   
		   // check for a blank shared secret
		   if (((secret==null)||(secret.length()==0))&&((secretAnswer == null)||(secretAnswer.length()==0)))
		   {           		           	
           		// A blank stored secret accepts a blank answer, where blank means null or empty on
           		// either side; for example a stored empty secret and an empty answer pass.
           		return true;
           		
           } else if ((secret!=null)&&(secretAnswer!=null)) {
           
           		// Reaching here needs both values non-null, so a null stored secret with a
           		// non-empty answer, or a null answer with a non-empty secret, ends in false below.
           		// The plain comparison is exact and case-sensitive: stored blue accepts blue but
           		// not Blue.
           		if (!isHashed )
           		{
			   		return secret.equals(secretAnswer);

           		} else { 
					  
					// hash the entered shared secret, to compare with the saved shared secret
					String hashAnswer = (new String(EncryptionManager.getInstance().hash(secretAnswer)));

			   		// The answer's hash is turned into a String and compared with the stored
			   		// value, so the stored value must equal that String form of the hash.
			   		return secret.equals(hashAnswer);
				}
           }

       }
       
       return false;
	         
    }   
    
    //****************************************************************************************************
    //
    // METHODS TO CREATE THE VIEW
    //
    //****************************************************************************************************

  /**
   * Generate a string representation of the XML data for the enter shared secret page
   */
    public String generateDefaultEnterSharedSecretPage( HttpServletRequest req ) {

        Locale locale = getLocale( req );
        I18NMessage i18nMessages = new I18NMessage( locale, "Labels" );
        I18NMessage messages = new I18NMessage( locale, "Messages" );
        HttpSession session = req.getSession(false);
        
    	StringBuffer xmlData = new StringBuffer();

        // create the page tag 
        Tag passwordRetrievalTag = new Tag( PASSWORD_RETRIEVAL_TAG );
        xmlData.append( passwordRetrievalTag.open() );
        
    	// create the title tag for the page
        Tag titleTag= new Tag( "title" );
        xmlData.append( titleTag.open() );
        xmlData.append( i18nMessages.getMessage( RETRIEVE_PASSWORD_TITLE ) );
        xmlData.append( titleTag.close() );

    	// append the customer logo
        CustomerLogo customerLogo = new CustomerLogo();
        xmlData.append( customerLogo.toString() );
        
   		// append the help icon
    	xmlData.append( HelpUtil.constructHelpIcon( getServletConfig().getServletContext(), req, "PASSWD_RETRIEVAL" ) );
    		
        // create the form tag 
        Tag formTag = new Tag( "form" );
        formTag.addAttribute( ACTION, GET_PASSWORD_LINK );
        xmlData.append( formTag.open() );
        
        // declare a hidden field action and set it to 0
	    Tag actionTag = new Tag( "input" );
	    actionTag.addAttribute( "type", "hidden" );
	    actionTag.addAttribute( "name", ACTION );
	    actionTag.addAttribute( "value", ENTER_TRANSACTION );
	    xmlData.append(  actionTag.toString() );
        
        // append an error message
        String tempMessage = ( String ) session.getAttribute( "message" );
        // The pending message is emitted as a hidden input and removed from the session, so it is
        // shown once.
        if (tempMessage != null && tempMessage.length()>0)
        {
		    Tag messageTag = new Tag( "input" );
		    messageTag.addAttribute( "name", "message" );

		    messageTag.addAttribute( "type", "hidden" );
		    messageTag.addAttribute( "value", tempMessage);
		    xmlData.append(  messageTag.toString() );            
		    session.removeAttribute( "message" );
        } 

    	// create a form element for the transactionid
        Tag actionFormElement = new Tag( "formElement" );
        actionFormElement.addAttribute( "label", i18nMessages.getMessage( TRANSACTION_ID_LABEL ) );
        xmlData.append( actionFormElement.open() );  
    	
        // input field for the transactionid
        Input transactionInput = new Input();
        transactionInput.setName( TRANSACTION_ID );
       
        xmlData.append( transactionInput.toString() );
        
	    xmlData.append( actionFormElement.close() );

        Tag buttonBarTag = new Tag( "buttonBar" );
        xmlData.append( buttonBarTag.open() );

        // The SUBMIT button

	    Tag buttonSubmit = new Tag( "button" );
        xmlData.append( buttonSubmit.open() );

        Tag urlTag = new Tag( "url", SUBMIT_URL );
        xmlData.append( urlTag.toString() );

        Tag altTag1 = new Tag( "alt", i18nMessages.getMessage( SUBMIT_TRANSACTION_ID ) );
        xmlData.append( altTag1.toString() );
        Tag imageTag1 = new Tag( "image", SUBMIT_IMG );
        xmlData.append( imageTag1.toString() );
        Tag commandTag = new Tag( "command", "action" );
        xmlData.append( commandTag.toString() );

        xmlData.append( buttonSubmit.close() );
        
        Tag buttonCancel = new Tag( "button" );
        xmlData.append( buttonCancel.open() );

        Tag urlTag1 = new Tag( "url", CANCEL_URL );
        xmlData.append( urlTag1.toString() );

        Tag altTag2 = new Tag( "alt", i18nMessages.getMessage( CANCEL_ALT ) );
        xmlData.append( altTag2.toString() );
        Tag imageTag2 = new Tag( "image", CANCEL_IMG );
        xmlData.append( imageTag2.toString() );
        
        xmlData.append( buttonCancel.close() );
        xmlData.append( buttonBarTag.close() );
        xmlData.append( formTag.close() );
        
        // Get the build version from the UI properties
        String version = "0000";
        try
        {
        	version = PropertiesManager.gInstance().getProperty( UI_PROPERTIES, BUILD_VERSION );
        }
        catch (IOException ioe)
        {
        	// ignore
        }

        // Copyright Line
        // append the customer information as a block
        String theCopyright = messages.getMessage( "copyright", new String [] {version});
        Tag copyrightTag = new Tag( "copyright", theCopyright );
        xmlData.append( copyrightTag.toString());
        
	    // create closing tag
        xmlData.append( passwordRetrievalTag.close() );
    	// return string data
        
        return xmlData.toString();
       
    }

  /**
   * Generate a string representation of the XML data for the enter shared secret page
   */
    public String generateEnterSharedSecretPage( HttpServletRequest req ) {

        // Builds the page used for both the id prompt and the secret prompt: it shows the
        // remembered id locked when the session has one, adds a secret field when the session
        // holds transaction info, and writes a hidden next action derived from the posted action
        // and any pending message.
        Locale locale = getLocale( req );
        I18NMessage i18nMessages = new I18NMessage( locale, "Labels" );
        I18NMessage messages = new I18NMessage( locale, "Messages" );
        HttpSession session = req.getSession(false);
        
        String transactionID = ( String ) session.getAttribute( TRANSACTION_ID );
        PasswordRetrievalInfo info = (PasswordRetrievalInfo) session.getAttribute( PASSWORD_INFO );
        // The message is read before it is consumed below, because the next action depends on
        // whether one is pending.
        String tempMessage = ( String ) session.getAttribute( "message" );
        String action = req.getParameter( ACTION );
        
        // Next action: posted 0 becomes 1; posted 1 becomes 2 when no message is pending, or stays
        // 1 so the user can retry after an error; anything else, such as 2 after a refused
        // completion, returns to 0. With no action posted, the session id decides: none gives 0,
        // one gives 1.
        if (action != null)
        {
            if (action.equals(ENTER_TRANSACTION) )
            {
                action = RETRIEVE_INFO;
            } else if ((action.equals( RETRIEVE_INFO )) && tempMessage == null)
            {
            	action = COMPLETE;
            } else if (action.equals( RETRIEVE_INFO ))
            {
                action = RETRIEVE_INFO;
            } else 
            {
            	action = ENTER_TRANSACTION;
            }
        } else if (transactionID == null || transactionID.length()==0)
        {
            action = ENTER_TRANSACTION;
        } else {
            action = RETRIEVE_INFO;
        }

        // used for accessing external attribute and object name from CustomLabels 
		I18NMessage i18nCustomMessages = new I18NMessage( getLocale(req), "CustomLabels" );
                
    	StringBuffer xmlData = new StringBuffer();

        // create the page tag 
        Tag enterSharedSecretFormTag = new Tag( PASSWORD_RETRIEVAL_TAG );
        xmlData.append( enterSharedSecretFormTag.open() );
        
    	// create the title tag for the page
        Tag titleTag= new Tag( "title" );
        xmlData.append( titleTag.open() );
        xmlData.append( i18nMessages.getMessage( RETRIEVE_PASSWORD_TITLE ) );
        xmlData.append( titleTag.close() );

    	// append the customer logo
        CustomerLogo customerLogo = new CustomerLogo();
        xmlData.append( customerLogo.toString() );
        
   		// append the help icon
    	xmlData.append( HelpUtil.constructHelpIcon( getServletConfig().getServletContext(), req, "PASSWD_RETRIEVAL" ) );
    		
        // create the form tag 
        Tag formTag = new Tag( "form" );
        formTag.addAttribute( ACTION, GET_PASSWORD_LINK );
        xmlData.append( formTag.open() );
        
        // declare a hidden field action and set it to the next step
	    Tag actionTag = new Tag( "input" );
	    actionTag.addAttribute( "type", "hidden" );
	    actionTag.addAttribute( "name", ACTION );
	    actionTag.addAttribute( "value", action );
	    xmlData.append(  actionTag.toString() );
        
        // append an error message
        if (tempMessage != null && tempMessage.length()>0)
        {
		    Tag messageTag = new Tag( "input" );
		    messageTag.addAttribute( "name", "message" );

		    messageTag.addAttribute( "type", "hidden" );
		    messageTag.addAttribute( "value", tempMessage);
		    xmlData.append(  messageTag.toString() );            
		    session.removeAttribute( "message" );
        } 

    	// create a form element for the transactionid
        Tag actionFormElement = new Tag( "formElement" );
        actionFormElement.addAttribute( "label", i18nMessages.getMessage( TRANSACTION_ID_LABEL ) );
        xmlData.append( actionFormElement.open() );  
    	
        // input field for the transactionid
        Input transactionInput = new Input();
        transactionInput.setName( TRANSACTION_ID );
       
        // A remembered id is prefilled and locked; with no id the field is empty and editable, as
        // on the default page.
        if ((transactionID != null)&&(transactionID.length()>0))
        {
            transactionInput.setValue( transactionID );
            transactionInput.lock( true );        
        }
        
        xmlData.append( transactionInput.toString() );
        
	    xmlData.append( actionFormElement.close() );

        // The secret field appears only once a transaction has been found and saved in the
        // session; its label is looked up in CustomLabels by the transaction's shared-secret
        // attribute name, and the input is given the password type.
        if (info != null)
        {
            // allow entry of shared secret
			Tag sharedSecretFormElement = new Tag( "formElement" );
			
			sharedSecretFormElement.addAttribute( "label", i18nCustomMessages.getMessage( info.getSharedSecretAttrName() ) );
			
			xmlData.append( sharedSecretFormElement.open() );  			

			Input sharedSecretInput = new Input();
       
       		sharedSecretInput.setName( SHARED_SECRET );
       		sharedSecretInput.setType( "password");
			
			xmlData.append( sharedSecretInput.toString() );
			
			xmlData.append( sharedSecretFormElement.close() );
       	
        }

        Tag buttonBarTag = new Tag( "buttonBar" );
        xmlData.append( buttonBarTag.open() );

        // The SUBMIT button

	    Tag buttonSubmit = new Tag( "button" );
        xmlData.append( buttonSubmit.open() );

        Tag urlTag = new Tag( "url", SUBMIT_URL );
        xmlData.append( urlTag.toString() );

        // Same button bar as the default page, except that the submit alt text refers to the
        // shared secret.
        Tag altTag1 = new Tag( "alt", i18nMessages.getMessage( SUBMIT_SHARED_SECRET_ALT ) );
        xmlData.append( altTag1.toString() );
        Tag imageTag1 = new Tag( "image", SUBMIT_IMG );
        xmlData.append( imageTag1.toString() );
        Tag commandTag = new Tag( "command", "action" );
        xmlData.append( commandTag.toString() );

        xmlData.append( buttonSubmit.close() );
        
        Tag buttonCancel = new Tag( "button" );
        xmlData.append( buttonCancel.open() );

        Tag urlTag1 = new Tag( "url", CANCEL_URL );
        xmlData.append( urlTag1.toString() );

        Tag altTag2 = new Tag( "alt", i18nMessages.getMessage( CANCEL_ALT ) );
        xmlData.append( altTag2.toString() );
        Tag imageTag2 = new Tag( "image", CANCEL_IMG );
        xmlData.append( imageTag2.toString() );
        
        xmlData.append( buttonCancel.close() );
        xmlData.append( buttonBarTag.close() );
        xmlData.append( formTag.close() );
       
        // Get the build version from the UI properties
        String version = "0000";
        try
        {
        	// Same version fallback as the other pages: 0000 when the property read throws
        	// IOException.
        	version = PropertiesManager.gInstance().getProperty( UI_PROPERTIES, BUILD_VERSION );
        }
        catch (IOException ioe)
        {
        	// ignore
        }

        // Copyright Line
        // append the customer information as a block
        String theCopyright = messages.getMessage( "copyright", new String [] {version});
        Tag copyrightTag = new Tag( "copyright", theCopyright );
        xmlData.append( copyrightTag.toString());
        
	    // create closing tag
        xmlData.append( enterSharedSecretFormTag.close() );
    	// return string data
        
        return xmlData.toString();
       
    }

  /**
   * Generate a string representation of the XML data for the display password page
   */
    public String generateDisplayPasswordPage( HttpServletRequest req )
    {
        // Shows the service name, account login and decrypted password that
        // getPasswordRetrievalInfo stored in the session; service calls it only right after the
        // shared secret has been accepted.
        Locale locale = getLocale( req );
        I18NMessage i18nMessages = new I18NMessage( locale, "Labels" );
        I18NMessage messages = new I18NMessage( locale, "Messages" );
    	HttpSession session = req.getSession(false);
                        
        String resourceName = (String) session.getAttribute( RESOURCE_NAME );
        String accountID = (String) session.getAttribute( ACCOUNT_ID );
        String password = (String) session.getAttribute( PASSWORD );
        
        // if the tran info was processed successfully then list the credentials
        
		// return our results
		StringBuffer xmlData = new StringBuffer();

		Tag passwordRetrievalFormTag = new Tag( PASSWORD_RETRIEVAL_TAG );
        xmlData.append( passwordRetrievalFormTag.open() );

    	// create the title tag for the page
        Tag titleTag= new Tag( "title" );
        xmlData.append( titleTag.open() );
        xmlData.append( i18nMessages.getMessage( DISPLAY_PASSWORD_TITLE ) );
        xmlData.append( titleTag.close() );

    	// append the customer logo
        CustomerLogo customerLogo = new CustomerLogo();
        xmlData.append( customerLogo.toString() );
    	
   		// append the help icon
    	xmlData.append( HelpUtil.constructHelpIcon( getServletConfig().getServletContext(), req, "PASSWD_RETRIEVAL" ) );

        // create the form tag 
        Tag formTag1 = new Tag( "form" );
        formTag1.addAttribute( ACTION, GET_PASSWORD_LINK );
        xmlData.append( formTag1.open() );

        // The cue text is carried in the INCORRECT_TAG element rather than as a form field.
        Tag cueTag = new Tag( INCORRECT_TAG, messages.getMessage( DISPLAY_PASSWORD_CUE ) );
        xmlData.append( cueTag.toString() );

        // declare a hidden field action and set it to 2
        Tag actionTag = new Tag( "input" );
        actionTag.addAttribute( "type", "hidden" );
        actionTag.addAttribute( "name", ACTION );
        // Action 2 makes the Finish button post a completion, which service honours only for the
        // transaction recorded as authenticated.
        actionTag.addAttribute( "value", COMPLETE );
        xmlData.append(  actionTag.toString() );

        // append the resource type
        Tag resourceTag = new Tag( "formElement" );
        resourceTag.addAttribute( "label", i18nMessages.getMessage( RESOURCE_NAME_IS ));
        xmlData.append( resourceTag.open() );        
        // The resource, account and password go into the XML as element text after passing through
        // TextUtility.escapeSpecialCharacters, since xmlData is built by plain string appending.
        xmlData.append( TextUtility.escapeSpecialCharacters( resourceName ) );
        xmlData.append( resourceTag.close() );
                
        // append the account type
        Tag accountTag = new Tag( "formElement" );
        accountTag.addAttribute( "label", i18nMessages.getMessage( YOUR_ACCOUNT_IS ));
        xmlData.append( accountTag.open() );        
        xmlData.append( TextUtility.escapeSpecialCharacters( accountID ) );
        xmlData.append( accountTag.close() );
        
        // append the password that was retrieved
        Tag passwordTag = new Tag( "formElement" );
        passwordTag.addAttribute( "label", i18nMessages.getMessage( YOUR_PASSWORD_IS));
        xmlData.append( passwordTag.open() );        
        xmlData.append( TextUtility.escapeSpecialCharacters( password) );
        xmlData.append( passwordTag.close() );
        
		// Only a Finish button is offered; this page has no cancel button.
		Tag buttonBarTag = new Tag( "buttonBar" );
        xmlData.append( buttonBarTag.open() );        

        // The FINISH button
	    Tag buttonSubmit = new Tag( "button" );
        xmlData.append( buttonSubmit.open() );

        Tag urlTag = new Tag( "url", FINISH_URL );
        xmlData.append( urlTag.toString() );

        Tag altTag1 = new Tag( "alt", i18nMessages.getMessage( FINISH_PASSWORD_RETRIEVAL_ALT ) );
        xmlData.append( altTag1.toString() );
        Tag imageTag1 = new Tag( "image", FINISH_IMG );
        xmlData.append( imageTag1.toString() );
        Tag commandTag = new Tag( "command", "action" );
        xmlData.append( commandTag.toString() );

        xmlData.append( buttonSubmit.close() );
        
        xmlData.append( buttonBarTag.close() );
        xmlData.append( formTag1.close() );

        // Get the build version from the UI properties
        String version = "0000";
        try
        {
        	// The version stays 0000 when reading the property throws IOException.
        	version = PropertiesManager.gInstance().getProperty( UI_PROPERTIES, BUILD_VERSION );
        }
        catch (IOException ioe)
        {
        	// ignore
        }

        // Copyright Line
        // append the customer information as a block
        String theCopyright = messages.getMessage( "copyright", new String [] {version});
        Tag copyrightTag = new Tag( "copyright", theCopyright );
        xmlData.append( copyrightTag.toString());

        // end the page
        xmlData.append( passwordRetrievalFormTag.close() );
        
        return xmlData.toString();
	
     }
     
     /**
     * Completes the password retrieval transaction described by the given info.
     * 
     * @param info
     */
     public void completeTransaction( PasswordRetrievalInfo info ) {
         
     	// Tells a fresh manager bean to finish the transaction, passing the info's id, owner name,
     	// process id and activity id; a null info does nothing, and every caught failure is only
     	// traced, so callers cannot tell whether completion succeeded.
     	try {

        if ( info != null )
        {
		 // look up the home interface for PasswordRetrievalManager
		 PasswordRetrievalManagerHome myHome = (PasswordRetrievalManagerHome) 
		 EJBFactory.getHome(
		         "enroleejb.PasswordRetrievalManagerHome",
		         passwordRetrievalManagerHomeClass == null ? ( passwordRetrievalManagerHomeClass = loadClass( "com.ibm.itim.apps.ejb.passwordretrieval.PasswordRetrievalManagerHome" ) ) : passwordRetrievalManagerHomeClass );

		 // invoke the EJB - this will contact the server
		 PasswordRetrievalManager manager =  myHome.create();
		
		 manager.completeTransaction( info.getTransId(), info.getOwnerName(), info.getProcessID(), info.getActivityID());

        }

		}
		catch (javax.ejb.CreateException ce) 
		{
		   traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "completeTransaction", ce );
		}
		catch (javax.naming.NamingException ne) 
		{
		   traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "completeTransaction", ne );
		}
		catch (java.rmi.RemoteException re) 
		{
		   traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "completeTransaction", re );
		}
		catch (com.ibm.itim.apps.exception.AppProcessingException ape) 
		{
		   traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "completeTransaction", ape );
		}
		        
	}
	
	
	/**
	 * Loads a class by name for the static Class caches, turning the checked
	 * ClassNotFoundException into an unchecked NoClassDefFoundError with the same message, so it
	 * can be used inside field initializers and conditional expressions.
	 */
	static Class loadClass( String className )  
	{
		try 
		{
			return Class.forName( className );
		} 
		catch ( ClassNotFoundException exc )    
		{
			throw new NoClassDefFoundError( exc.getMessage() );
		}
	}

}
