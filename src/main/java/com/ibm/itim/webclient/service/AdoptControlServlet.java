/*
 * Adopts orphaned accounts for the person whose DN is held in the session, choosing the work from
 * the "operation" request parameter, or from "command" when "operation" is empty. For
 * adoptAccount, each selected account is checked for compliance against that person: compliant
 * accounts are adopted at once, while constraint-violating or unauthorized ones are stored in the
 * session with explanatory text and shown on the conflicts page. A later adopt request reads the
 * conflicted DNs back, looks each account up and adopts them; enforceCompliant adopts the
 * session's selected accounts directly. Session attributes (subject, person DN, selected accounts,
 * conflicted map, call path) carry the state between these requests, and every exception is logged
 * and turned into a localized message forwarded to the orphan list.
 */
package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.recon.ReconManager;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.provisioning.AccountManager;
import com.ibm.itim.apps.provisioning.Compliance;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.SessionBinder;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AdoptControlServlet extends BaseServlet 
{
	//custom message
	public static final String ADOPT_FAIL_MSG    = AdoptControlServlet.class.getName() + ".ADOPTION_FAILED";
  
	private static final String RECON_JNDI = "enroleejb.ReconManagerHome";

	//session  variables 
	public static final String ORPHAN_CONFLICTED_LIST = "orphanConflictedList";
    /** text which explains that session has expired */
    private static final String SESSION_TIME_OUT = "main.jsp.sessionTimeout";
	/**
	 * Values of the operation or command parameter that select a branch in service.
	 */
	public static final String ADOPT_ACCOUNT = "adoptAccount";
	public static final String ADOPT = "adopt";
	
	public static final String ENFORCE_COMPLIANT = "enforceCompliant";
	
	public static final String ACCOUNT_NOT_FOUND = "com.ibm.itim.apps.account.ACCOUNT_NOT_FOUND";
  
	//session variable
	public static final String ADOPTION_CALL_PATH = "adoption_call_path";
	
	public void service(HttpServletRequest req, HttpServletResponse res)  throws ServletException, IOException 
	{
		String methodName = "service";
        setUTF8ContentType(res);
        
		I18NMessage errI18Message = new I18NMessage(getLocale(req), "tmsMessages");

		SystemLog log = SystemLog.getInstance();
    
		try 
		{
			// getSession(false) never creates a session, so a missing session is turned into an
			// exception that the catch block reports as a failed adoption.
			HttpSession session = req.getSession(false);
			if(session == null)
			{
				throw new NullPointerException();
			}

			RequestDispatcher dispatcher = null;
			getUserAuthInfo(req);

			String action = req.getParameter ("operation");
			if (action == null || action.equalsIgnoreCase("")) {
				action = req.getParameter ("command");
			}
			
			String personDN = (String) session.getAttribute ("session_person_dn");
    	
			// Without a person DN in the session, no adoption is attempted, but the forward below
			// still runs.
			if(personDN != null && !personDN.equals("")) {
				boolean noConflictedOrphansFound;

				if (action.equals(ADOPT_ACCOUNT)) 
				{  
					noConflictedOrphansFound = handleAdoption(session, personDN, dispatcher, req, res);
					// false means handleAdoption has already forwarded to the conflicts page, so
					// returning here prevents a second forward on the same response.
					if(!noConflictedOrphansFound)
						return;
				} 
				else if (action.equals(ADOPT)) 
				{
					// The keys are the conflicted DNs stored by an earlier adoptAccount request,
					// so this branch depends on that step having filled the map.
					Map conflictedResp = (Map) session.getAttribute (ORPHAN_CONFLICTED_LIST);
					Set set = conflictedResp.keySet();
					prepareToAdoptOrphanAccounts (session, set, personDN);
				} 
				else if (action.equals(ENFORCE_COMPLIANT)) 
				{
					String serviceDN = (String) session.getAttribute("session_service_dn");
					@SuppressWarnings("unchecked")
					Vector<Account> accountList = (Vector<Account>) session.getAttribute ("selectedAccountsInfo");
					@SuppressWarnings("unused")
					Map conflictResp =  (Map) session.getAttribute (ORPHAN_CONFLICTED_LIST);
					// Adopts whatever selectedAccountsInfo holds, which handleAdoption narrowed to
					// the conflicted accounts, without checking compliance again.
					adoptOrphanAccounts (session, accountList, personDN);
				}
			} 

			String callPath = (String) session.getAttribute(ADOPTION_CALL_PATH);
			// pageNo=0 opens the account list at its first page.
			if(callPath == null || "account_list".equals(callPath)) 
			{
				String url = "/account_list?pageNo=0";
				getServletContext().getRequestDispatcher(url).forward(req, res);
			}
			else
			{
				//come from orphan_list_servlet
				forwardToListServlet (req, res, "/orphan_list_servlet", "");
			}
		} 
		catch (Exception ex) 
		{
			traceException(methodName, ex, null);
			//report any exception back to user.
			//utilize the I18N exception mechanism.
			StandardExceptionParameters seParams = new StandardExceptionParameters (ex);
			log.logError (this, methodName, seParams.getMessageId(), seParams.getTokens());
			
			String message = null;
		    // ApplicationExceptions carry their own message id and tokens, so their text is
		    // localized as is; any other exception gets the generic ADOPT_FAIL_MSG text.
		    if (ex instanceof ApplicationException) 
		    {
		    	message = errI18Message.getMessage (seParams.getMessageId(), seParams.getTokens());
		    }
		    else 
		    {
		    	message = errI18Message.getMessage (ADOPT_FAIL_MSG);
		    }   
			
			// The message reaches the orphan list as its orphanErrorMessage parameter.
			forwardToListServlet (req, res, "/orphan_list_servlet", message);
			return;
		}
	}

	/**
	 * Sorts the session's selected accounts by compliance and returns true only when none
	 * conflicted. For example, with three accounts whose compliance values are COMPLIANT,
	 * CONSTRAINT_VIOLATION and UNAUTHORIZED, the first is adopted through the single-account path,
	 * the other two are stored in the session and the method forwards and returns false. Accounts
	 * with any other compliance value are neither adopted nor listed.
	 */
	private boolean handleAdoption(HttpSession session, String personDN, RequestDispatcher dispatcher, HttpServletRequest req, HttpServletResponse res)  throws ServletException, IOException, ApplicationException 
	{
		String methodName = "handleAdoption";
		
		@SuppressWarnings("unchecked")
		Vector<Account> acc_list = (Vector<Account>) session.getAttribute ("selectedAccountsInfo");

		HashMap<String, String> conflictedList = new HashMap<String, String>();
		Vector<String> conflictedDNList = new Vector<String>();
		Vector<Account> conflictedInfoList = new Vector<Account>();
		
		Collection<Account> compliantAccountList = new Vector<Account>(acc_list.size());
		
		I18NMessage messages = new I18NMessage (getLocale(req), "Messages");
		
		for (int i = 0; i < acc_list.size(); i++) 
		{
			Account accInfo = acc_list.elementAt (i);
			String accountDN = accInfo.getDistinguishedName().toString();
			// One compliance check per account, each made with the session's subject.
			Compliance compliance = checkIsOrphanAccountCompliant (session, accountDN, personDN);
			
			int complianceVal = compliance.getCompliance();
			// 1: compliant
			if (complianceVal == Account.COMPLIANT) 
			{
				//Collect compliant accounts. Adopt them later all at once
				compliantAccountList.add (accInfo);
			} 
			// 3: compliant only after the required changes
			else if (complianceVal == Account.CONSTRAINT_VIOLATION) 
			{
				// For accounts that become compliant only after changes, the conflict text lists
				// the required attribute changes.
				String requiredChangesMsg = requiredChangesToString(req, compliance.getRequiredChanges());
				conflictedList.put(accountDN, requiredChangesMsg);
				conflictedDNList.add(accountDN);
				conflictedInfoList.add (accInfo);
			} 
			// 2: disallowed
			else if (complianceVal == Account.UNAUTHORIZED) 
			{
				conflictedList.put(accountDN, messages.getMessage("disallowed"));
				conflictedDNList.add(accountDN);
				conflictedInfoList.add (accInfo);
			}  
		}

		//adopt all compliant orphaned accounts 
		if(compliantAccountList.size() > 0)
		{
			traceText(methodName, "compliantAccountList.size() > 0.  Adopting accounts.");
			// Compliant accounts are adopted before the conflict forward, so they stay adopted
			// even when other accounts conflict.
			adoptOrphanAccounts (session, compliantAccountList, personDN);
		}

		//pass conflicted accounts list to handle in webclient
		if(conflictedList.size() > 0)
		{		
			traceText (methodName, "conflictedList.size() > 0.");
			// Replaces selectedAccountsInfo with only the conflicted accounts, so a following
			// enforceCompliant request acts on this narrowed list.
			SessionBinder.setAttribute (session, "selectedAccountsInfo", conflictedInfoList);
			SessionBinder.setAttribute (session, "selectedAccountsDN", conflictedDNList);
			SessionBinder.setAttribute (session, ORPHAN_CONFLICTED_LIST, conflictedList);
    	
			dispatcher = getServletContext().getRequestDispatcher("/conflicted_orphan_accounts");
			dispatcher.forward(req, res);	
			return false;
		}
		
		return true;
	}

	@SuppressWarnings("restriction")
	private Compliance checkIsOrphanAccountCompliant (HttpSession session, String accountDNStr, String personDN) throws ServletException, RemoteException
	{
		String methodName = "checkIsOrphanAccountCompliant";
		
		SystemLog log = SystemLog.getInstance();
		@SuppressWarnings("unused")
		
		ReconManager reconManager = null;
		
		try
		{
			PlatformContext platform = ITIMPlatformContext.getInstance();

			Subject subject = (Subject) session.getAttribute("subject");
  	
			@SuppressWarnings("unused")
			AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
  	           
			// Construct our target objects
			AccountManager acctMgr = new AccountManager (platform, subject);
			PersonMO personMO = new PersonMO(platform, subject, new DistinguishedName (personDN));
			AccountMO acctMO = new AccountMO(platform, subject, new DistinguishedName (accountDNStr));
			ServiceMO serviceMO = acctMO.getService();
            AttributeValues attributes = acctMO.getData().getAttributes();

			Compliance compliance = acctMgr.checkAccountCompliance (personMO, serviceMO, attributes);
			
			return compliance;
		}
		catch(ApplicationException e)
		{
			traceException (methodName, e, null);
			log.logError (this, methodName, e.getMessageId(), e.getTokens());		
			throw new ServletException(e.getMessage());
		}
    } 
	  
	/**
	 * Returns "" for null or empty changes. Otherwise each attribute value becomes one localized
	 * sentence from the ca_compliance_action pattern, with tokens value, custom label of the
	 * attribute name and operation word, and the sentences are joined with <br/>. For example, one
	 * ADD change with two values followed by one REMOVE change with one value yields three
	 * sentences separated by two breaks.
	 */
	private String requiredChangesToString (HttpServletRequest req, AttributeChanges requiredChanges)
	{
		if (requiredChanges == null || requiredChanges.size() == 0)
		  return "";
    
		String methodName = "requiredChangesToString"; 
	  
		Locale locale = req.getLocale();
		I18NMessage labels = new I18NMessage (locale, "Labels");
		I18NMessage customLabels = new I18NMessage (locale, "CustomLabels");
		String keyBase = "ca_compliance_action";
		String added = labels.getMessage(locale, "ca_compliance_action_added");
		String removed = labels.getMessage(locale, "ca_compliance_action_removed");
		String replaced = labels.getMessage(locale, "ca_compliance_action_replaced");
	  
		StringBuffer sb = new StringBuffer();
    
		// Build a string representation of the attribute changes combining the attributes names,
	    //   values and operations into sentences.
		AttributeChangeIterator attrChangeI = requiredChanges.iterator();
		while(attrChangeI.hasNext()) 
		{
			AttributeChangeOperation attrChangeOp = attrChangeI.next();
	    	
			int modAction = attrChangeOp.getModificationAction();
			Collection<AttributeValue> attrValCol = attrChangeOp.getChangeData();
			Iterator<AttributeValue> i = attrValCol.iterator();
			while(i.hasNext()) 
			{
				AttributeValue attrVal = i.next();
				String attrName = attrVal.getName();
				String attrValue = attrVal.getString();
				
				// Attribute names are shown through the CustomLabels bundle rather than as raw
				// names.
				attrName = customLabels.getMessage(attrName);
								
				// The value is passed through escapeSpecialCharacters before being placed in text
				// that is joined with HTML breaks.
				attrValue =  TextUtility.escapeSpecialCharacters (attrValue);
				
				// An action other than add, remove or replace leaves the operation word empty.
				String operation = "";
				// 1: add, 3: remove, 2: replace
				if (modAction == AttributeChangeOperation.ADD_ACTION) 
				{
					operation = added;
				} 
				else if (modAction == AttributeChangeOperation.REMOVE_ACTION) 
				{
					operation = removed;
				} 
				else if (modAction == AttributeChangeOperation.REPLACE_ACTION) 
				{
					operation = replaced;
				}

				String[] tokens = { attrValue, attrName, operation };
				sb.append(labels.getMessage(locale, keyBase, tokens));
				
				// Breaks are added only between items, so the result never ends with <br/>.
				if(i.hasNext())	 
				{
					sb.append("<br/>");
				}
			}
			
			if(attrChangeI.hasNext()) 
			{
				sb.append("<br/>");
			}
		}

	    return sb.toString();
	}
  
	/**
	 * Looks up each DN and adopts the accounts that are found; lookups that return null are
	 * skipped. An ApplicationException from a lookup or from adoption is rethrown as an
	 * OrphanedAccountException with its message.
	 */
	private void prepareToAdoptOrphanAccounts (HttpSession session, Collection<String> accountDNs, String personDN) throws OrphanedAccountException
	{
		String methodName = "prepareToAdoptOrphanAccounts";
	  
		Collection<Account> orphanedAccounts = new Vector<Account>(accountDNs.size());
	
		try 
		{
			Iterator<String> it = accountDNs.iterator();
			while (it.hasNext()) 
			{
				DistinguishedName dn = new DistinguishedName(it.next());
				AccountEntity ae = searchAccount(dn);
				if (ae != null) 
				{
					// Convert AccountEntity to classic Account 
					Account orphanedAccount = (Account) ae.getDirectoryObject();
					orphanedAccounts.add (orphanedAccount);
				}
			}
    
			adoptOrphanAccounts (session, orphanedAccounts, personDN);
		} 
		catch (ApplicationException ex) 
		{
			traceException(methodName, ex, null);
			throw new OrphanedAccountException(ex.getMessage());
		}
	}

	/**
	 * Uses AccountMO.adopt when exactly one account is given and AccountManager.adopt with the
	 * whole collection for any other size, including zero. A RemoteException is rethrown as an
	 * OrphanedAccountException, while ApplicationExceptions propagate unchanged.
	 */
	private void adoptOrphanAccounts(HttpSession session, Collection<Account> orphanedAccounts, String personDN) throws OrphanedAccountException, ApplicationException 
	{
		String methodName = "adoptOrphanAccounts";
  
		try
		{	
			Subject subject = (Subject) session.getAttribute("subject");
			PlatformContext platform = ITIMPlatformContext.getInstance();

			if (orphanedAccounts.size() == 1) 
			{
				// Call AccountMO.adopt() for a single account.
				traceText(methodName, "Calling accountMO.adopt() for one account.");
				// toArray()[0] picks the single element whatever the collection type is.
				DistinguishedName firstAccountDN = ((Account) orphanedAccounts.toArray()[0]).getDistinguishedName();
				AccountMO accountMO = new AccountMO(platform, subject, firstAccountDN);
		  
				PersonMO personMO = new PersonMO(platform, subject, new DistinguishedName (personDN));
				accountMO.adopt(personMO);
			} 
			else 
			{
				// Call AccountManager.adopt() for multiple accounts.
				traceText(methodName, "Calling apps.provisioning.AccountManager.adopt()for multiple accounts.");
				AccountManager accountManager = new AccountManager (platform, subject);
				accountManager.adopt (new DistinguishedName (personDN), orphanedAccounts);
			}
        
		} 
		catch (RemoteException ex) 
		{
			traceException(methodName, ex, null);
			throw new OrphanedAccountException(ex.getMessage());
		}
	}

	/**
	 * Search for the account entity
	 */
	private AccountEntity searchAccount (DistinguishedName acctDN) throws ApplicationException
	{
		String methodName ="searchAccount";

		try 
		{
			// A missing account is reported with the ACCOUNT_NOT_FOUND message id, and
			// communication failures are converted through traceAndCreateAppException.
			AccountEntity acctEntity = new AccountSearch().lookup(acctDN);
			return acctEntity;
		} 
		catch (ModelCommunicationException e) 
		{
			throw traceAndCreateAppException(e, methodName);
		} 
		catch (ObjectNotFoundException e)
		{
			//report with the account-not-found message
			throw new ApplicationException (ACCOUNT_NOT_FOUND);
		}
	}

	/*
	 * Traces and creates an ApplicationException from the given exception.
	 */
	private ApplicationException traceAndCreateAppException(Exception e,
          String methodName) 
	{
		// Keeps the original exception as cause except for ObjectNotFoundException, which is
		// rebuilt from its message id and tokens alone.
		StandardExceptionParameters params = new StandardExceptionParameters(e);
    
		traceException(methodName, e, params.getMessage());
     
		// if not found, create an ApplicationException without the cause
		if (e instanceof ObjectNotFoundException) 
		{
			return new ApplicationException(params.getMessageId(), params
				.getTokens());
		}
		// create an ApplicationException
		else 
		{
			return new ApplicationException(params.getMessageId(), params
				.getTokens(), e);
		}
	}
   
	/**
	 * URL-encodes the message as UTF-8 so spaces and reserved characters cannot break the query
	 * string; the success path passes an empty message. Any failure, including one during the
	 * forward, is rethrown as a ServletException.
	 */
	private void forwardToListServlet (HttpServletRequest req, HttpServletResponse res, String url, String err_msg) throws ServletException
	{
		String methodName = "forwardToListServlet";
            
		try 
		{   
			// The message goes to the list servlet as its orphanErrorMessage parameter.
			getServletContext().getRequestDispatcher(url + "?orphanErrorMessage=" + URLEncoder.encode(err_msg, "UTF-8")).forward(req, res);
		} 
		catch (Exception e) 
		{
			traceException(methodName, e, null);
			throw new ServletException(e.getMessage());
		}      
	}
    
    /**
     * Returns the authentication object that AuthenticationObjectExtractor takes from the given
     * Subject.
     */
    private AuthenticationObject getSignedToken(Subject subject) 
        	throws ApplicationException 
    {
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }
  
}
