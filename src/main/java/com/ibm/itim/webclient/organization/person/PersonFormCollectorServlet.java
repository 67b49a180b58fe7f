/*
 * Applies a bulk action (suspend, restore, delete or transfer) to the people selected in the
 * session at the effective date from the form, then returns to the people list. service reads the
 * subject, the selected DNs and the chosen action from the session, turns the DN strings into
 * DistinguishedName objects, and calls a PersonManager bean created for this request and removed
 * in finally. A ready-to-submit flag on the screen sequence is checked and cleared under its lock,
 * so each prepared submission runs once. A restore that changes accounts can use a password from
 * autoGeneratePassword, which also stores the person's account DNs in the session. An
 * authorization failure shows an exception screen, OPERATION_NOT_ALLOWED returns to the list with
 * a message, and other errors become ServletExceptions.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.PersonManager;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.apps.ejb.organization.account.PasswordManager;
import com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.exception.OrgManagementAuthorizationException;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.provisioning.AccountManager;
import com.ibm.itim.apps.provisioning.PasswordRuleException;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.organization.OrgManagementExceptionScreen;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
  * Collect the data from the scheduling page and schedule the
  * desired action (suspend, restore, remove, or transfer) for
  * the specified date.
  */
public class PersonFormCollectorServlet extends BaseServlet

{

  /**
   * Label keys for the breadcrumb and final text of the authorization exception screen.
   */
  private static final String PEOPLE_MANAGEMENT = "peopleManagement" ;
  private static final String AUTHORIZATION_PROBLEM = "authorizationProblem" ;
  
  
  /** Handle a request for this servlet */
  public void service(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException

  {
    String methodName = "service";

    setUTF8ContentType(res);
    
    // These are declared outside the try so the OPERATION_NOT_ALLOWED handler can forward with
    // them; they are still null if the failure happens before they are read.
    String org_dn = null;
    String target_dn = null;
    // Held outside the try so finally can remove the bean whichever way service exits.
    PersonManager personManager = null;
    

    try
    {
      UserAuthInfo userAuthInfo = getUserAuthInfo(req);
      HttpSession session = req.getSession( false );
      HttpSession thisSession = req.getSession(false);
      ITIMPlatformContext.getInstance() ;
      // If there is no session, this dereference throws and the generic handler below turns it
      // into a ServletException.
      Subject subject = (Subject)session.getAttribute("subject");
      AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject( subject );

      new DistinguishedName( userAuthInfo.getUserDN() );
      
      // selectedDNs holds DN strings; the conversion collects them into a set, so duplicate DNs
      // are acted on once.
      Collection people = (Collection)thisSession.getAttribute( "selectedDNs" );
      Collection personDNs = getDistinguishedNames( people );

      org_dn = NavigationHelper.getSelectedOrganization(req);
      target_dn = NavigationHelper.getSelectedContainer(req);
      // The suspend, restore and remove actions come from selectedAction and are checked first; a
      // transfer is read from a separate attribute and runs only when none of them matched.
      String action = (String)thisSession.getAttribute("selectedAction");

      ScreenSequence screenSequence = ScreenSequence.getScreenSequence(req);
      synchronized (screenSequence) {
        if(screenSequence.isReadyToSubmit()){

          String actionTransfer = (String)thisSession.getAttribute("person_transfer_schedule");
          String changeAccountsStr = req.getParameter("chxchangeaccounts");
          // Only the literal "true" enables account changes; a missing or any other value means
          // false.
          boolean changeAccounts = (changeAccountsStr != null && changeAccountsStr.equals("true"));
          Date effectiveDate = collectFormDataForDSR( req );
          personManager = getPersonManager();
          if ((action != null) && action.equals("suspend")) {
            personManager.suspendPeople(authObj, personDNs, effectiveDate, changeAccounts);
    
          } else if ((action != null) && action.equals("restore")) {
            // With account changes, restore needs a password: a generated one when the
            // generatecheckbox parameter is present with any value, otherwise the acctPassword
            // parameter as sent. Without account changes, the overload without a password is used.
            if (changeAccounts) {
               String pwd;
               String [] genchkbox = req.getParameterValues("generatecheckbox");
               if (genchkbox != null) {
                  // The generated password is null when generation fails (autoGeneratePassword
                  // logs the error and does not throw); the restore then fails too.
                  pwd = autoGeneratePassword (req);
                  if (pwd == null) {
                     throw new ServletException("Unable to generate a password for restore");
                  }
               } else {
                  pwd = req.getParameter("acctPassword");
	       }
               personManager.restorePeople(authObj, personDNs, effectiveDate, changeAccounts, pwd);
            } else {
               personManager.restorePeople(authObj, personDNs, effectiveDate, changeAccounts);
	    }
          } else if ((action != null) && action.equals("remove")) {
            personManager.deletePeople(authObj, personDNs, effectiveDate, changeAccounts);
 
          } else if ((actionTransfer != null) && actionTransfer.equals("person_transfer_schedule")) {
            // A null bu_dn means the people move to the root organization.
            String newBUDN = (String)thisSession.getAttribute("bu_dn");
            if (newBUDN != null) {
               personManager.transferPeople(authObj, new DistinguishedName(newBUDN), personDNs, effectiveDate);
            } else {
               //Indication that it should be transferred to root org, so the newBUDN == null
               personManager.transferPeopletoRootOrg(authObj, personDNs, effectiveDate); 
              
            }
            // Set only after a transfer, so the people list it forwards to is told to run a new
            // directory search.
            req.setAttribute("new_directory_search","true");
          }
	
         // The flag is cleared only after the action returns; if the action throws, this line is
         // skipped and the sequence stays ready to submit.
         screenSequence.setReadyToSubmit(false);
    
        }else {
          traceText(methodName, "[PersonFormCollector.service] attempt to submit but not ready");
        }
      }

      // Outside the search context, the list is forced back to page 1 and the cache flag for that
      // page is set.
      if( !UIContext.getUIContext( req ).equals( "search" ) ) {
      	req.setAttribute( "pageNo", "1" );
      	req.setAttribute( "get_people_page_1_cache", "true" ); 
      }

      // Clears the people checked on the list so the next list view starts with no selection.
      MultiSelectUtility.removeFromSession(req, "checkedPeople");
      forwardToPeopleList(req, res , org_dn, target_dn);

    } catch (OrgManagementAuthorizationException e) {

      traceException(methodName,e,null);
      createPersonExceptionScreen(e,req,res);

    } catch (AppProcessingException e) {

       traceException(methodName,e,null);
       StandardExceptionParameters.logException(this, methodName, e);
       String errCode = e.getMessageId();
       
       // The message id itself is passed on as the message, and the user goes back to the list
       // instead of an error.
       if (errCode.equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"))
       {
         req.setAttribute("message", errCode);
         forwardToPeopleList(req, res , org_dn, target_dn);         
       }
       else
         throw new ServletException(e.getMessage());
         
    } catch (Exception e) {
      traceException(methodName,e,null);
      StandardExceptionParameters.logException(this, methodName, e);
      throw new ServletException(e.getMessage());

    } finally {
 
      // Errors while removing the bean are swallowed, so they never replace the outcome of the
      // request.
      if(personManager != null) {
        try {
          personManager.remove();
        } catch (Throwable e) {
        }
      }
    }
  }

  private Date collectFormDataForDSR(HttpServletRequest req) 
  {
		    	
                String dsrName = "effectiveDate";
		    	DateCollector dc = new DateCollector(req,dsrName);
                        // The effectiveDate field group is read through DateCollector and returned
                        // as a server date.
                        return dc.getServerDate(req);
    	}

// Description:  This method fowards the request to the people_list servlet.
  private void forwardToPeopleList(HttpServletRequest req, HttpServletResponse res, String org_dn,
                  String target_dn) throws ServletException, IOException

  {

    String url = "/people_list";
    HttpSession session = req.getSession(false);
    // Marks the session with toList, as PersonAddServlet also does, before forwarding.
    session.setAttribute("toList","toList"); 

    getServletContext().getRequestDispatcher(url).forward(req, res);

  }



   /**
    * Looks up the PersonManager home by its JNDI name and creates a new bean on each call; naming,
    * create and remote failures are logged and wrapped. The caller owns the bean and must remove
    * it.
    */
   private PersonManager getPersonManager() throws ServletException
   {
         String methodName = "getPersonManager";
         try
         {
             PersonManagerHome personManagerHome = (PersonManagerHome) EJBFactory.getHome( "enroleejb.PersonManagerHome", PersonManagerHome.class );
             PersonManager personManager = personManagerHome.create();
             return personManager;
         }
         catch ( NamingException e )
         {
             traceException( methodName, e, null );
             StandardExceptionParameters.logException( this, methodName, e );
             throw new ServletException( e.getMessage() );
         }
         catch ( CreateException e )
         {
             traceException( methodName, e, null );
             StandardExceptionParameters.logException( this, methodName, e );
             throw new ServletException( e.getMessage() );
         }
         catch ( RemoteException e )
         {
             traceException( methodName, e, null );
             StandardExceptionParameters.logException( this, methodName, e );
             throw new ServletException( e.getMessage() );
         }
   }

  /**
   * The exception screen's continue link goes to people_list, or to search when the UI context is
   * search; it is rendered with empty parameters.
   */
  public void createPersonExceptionScreen(OrgManagementAuthorizationException e, HttpServletRequest req, HttpServletResponse res) throws ServletException {

  	Locale locale = LocaleUtil.getLocale(req);
	I18NMessage labels = new I18NMessage(locale,"Labels");
        String pathText = Path.getPath( labels, true, UIContext.getPathBase(req), labels.getMessage( PEOPLE_MANAGEMENT ) );
	String pathFinalText = labels.getMessage(AUTHORIZATION_PROBLEM);
	String nextURL = "people_list";
	if( UIContext.getUIContext( req ).equals( "search" ) ) {
		nextURL = "search";
	}
	String xml = OrgManagementExceptionScreen.createExceptionScreen(e,req,pathText,pathFinalText,nextURL);

  	HashMap params = new HashMap();
  	toHtml(xml,params,req,res);

  }

  /**
   * Expects a non-null collection of DN strings; another element type fails the cast. The set is
   * presized to the input size.
   */
  private Collection getDistinguishedNames(Collection coll) {
   

      Collection distinguishedNames = new HashSet(coll.size());

      for (Iterator it = coll.iterator(); it.hasNext();) {

         String dn = (String) it.next();

         distinguishedNames.add(new DistinguishedName(dn));

      }
      return distinguishedNames;

   }

   /*
    * Get the accounts associated with the person selected and generate
    * a password for restoring them.
    */
    private String autoGeneratePassword (HttpServletRequest req) {
  		// Finds the accounts of the first selected person, stores their DNs in the session as
  		// restore_person_acct_dns (removing that attribute when there are none), and asks a
  		// PasswordManager bean for a password suited to restoring them. Each caught failure is
  		// only logged, and the method then returns null.
  		String methodName = "autoGeneratePassword";
                HttpSession session = req.getSession( false );
                String pwd = null;
                PasswordManager pwdManager = null;
                DistinguishedName userDName = new DistinguishedName( getUserAuthInfo(req).getUserDN() );
                Collection personDNs = (Collection) session.getAttribute("selectedDNs");

                try {
  			PlatformContext platformContext = ITIMPlatformContext.getInstance();

  			//Input arguments needed for getAccounts().
  			Subject subject = (Subject) session.getAttribute( "subject" );
  			AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject( subject );
  			
  			Collection acctDNs = new HashSet();
  			//Assume single entry
			Iterator personIt = personDNs.iterator();
			// An empty selection makes next() throw NoSuchElementException, which none of these
			// handlers catch.
			String personDN = (String)personIt.next();

		  
			PersonMO personMO = new PersonMO( platformContext, subject, new DistinguishedName(personDN) );
    			AccountManager acctManager = new AccountManager(platformContext, subject);
    			Collection acctMOs = acctManager.getAccounts( personMO, getLocale(req));
			for (final Iterator it = acctMOs.iterator(); it.hasNext();) {
        			final AccountMO mo = (AccountMO)it.next();
				acctDNs.add(mo.getDistinguishedName());
      			}
                  	// acctDNs is never null here, so the test only decides whether the set is
                  	// empty.
                  	if (acctDNs != null && !acctDNs.isEmpty()) {
                          	session.setAttribute("restore_person_acct_dns", acctDNs );
                       	} else {
                          	session.removeAttribute("restore_person_acct_dns");
                          	traceText(methodName,"====== ACCTDNS is NULL ======");
                     	}

  			final PasswordManagerHome pmHome = (PasswordManagerHome) EJBFactory.getHome( "enroleejb.PasswordManagerHome", PasswordManagerHome.class );
  			pwdManager = pmHome.create();

   			// This is still called with an empty set when the person has no accounts.
   			pwd = pwdManager.generatePasswordForRestore( authObj, acctDNs );

  		}
  		catch( NamingException e ) {
    			traceException( methodName, e, null );
    			StandardExceptionParameters.logException( this, methodName, e );
  		} catch( CreateException e ) {
    			traceException( methodName, e, null );
    			StandardExceptionParameters.logException( this, methodName, e );
  		} catch( RemoteException e ) {
    			traceException( methodName, e, null );
    			StandardExceptionParameters.logException( this, methodName, e );
		} catch( PasswordRuleException e ) {
    			traceException( methodName, e,  " Unable to get combined password rules for all accounts of user: " + userDName );
    			StandardExceptionParameters.logException( this, methodName, e );
		} catch( ApplicationException e ) {
        		     traceException( methodName, e, null );
        		     StandardExceptionParameters.logException( this, methodName, e );
                } finally {
                     try {
                         if(pwdManager != null) {
                               // The bean is removed whether or not generation succeeded; removal
                               // errors are ignored.
                               pwdManager.remove();
                         }
                    } catch (Exception e) {
                    }
                }
              return pwd;
  	}

}
