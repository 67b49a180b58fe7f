/*
 * Shows a confirmation list before the checked accounts are orphaned and records which accounts
 * were chosen. service() reads the DNs checked in the "accountCB" multi-select and loads each
 * account through AccountMO to list its user ID. validateAccounts loads each account again to stop
 * at the first one that is an ITIM account or has no owner. A failure key becomes a localized
 * message on the screen. Whether or not validation passes, the DNs are stored as strings in the
 * session attribute "selectedDNs" for the later "submit_manual_orphan" request, and then the page
 * is rendered.
 */
package com.ibm.itim.webclient.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ConfirmListScreen;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ManualOrphanConfirmServlet extends BaseServlet {
	
    private static final String CUE_KEY = "confirmOrphanCue";
    private static final String PATH_KEY = "serviceManagement"; 
    private static final String PATH_FINAL_KEY = "serviceManagement";
    private static final String HELP_TOPIC  = "helptopic";
    private static final String NOT_ALL_HAVE_OWNERS = "com.ibm.itim.webclient.organization.account.ManualOrphanConfirmServlet.NOT_ALL_HAVE_OWNERS"; 
	private static final String ITIM_ACCOUNT_CANNOT_BE_ORPHANED = "com.ibm.itim.apps.account.ITIM_ACCOUNT_CANNOT_BE_ORPHANED";
	private static final String CAN_NOT_ORPHAN_LAST_REQUIRED_ACCOUNT = 
		"com.ibm.itim.webclient.organization.account.CAN_NOT_ORPHAN_LAST_REQUIRED_ACCOUNT";
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    	    
		// DNs are gathered first because both the name lookup and the validation iterate over this
		// same collection.
		Collection selectedDNs = getSelectedDNs(request);
		
		// If loading an account fails, this holds only the names collected before the failure.
		Collection selectedAccountNames = getSelectedAccountNames(request, selectedDNs);  
    
		// The screen is given the two action names "submit_manual_orphan" and "account_list", and
		// the user IDs to list.
		ConfirmListScreen screen = new ConfirmListScreen(
				getServletConfig().getServletContext(), request, 
				CUE_KEY, PATH_KEY, 
				PATH_FINAL_KEY,
				getHelpTopic(request), 
				"submit_manual_orphan",	
				"account_list",
				selectedAccountNames);
		
        HttpSession session = request.getSession(false);
        
        boolean authorized=false;
	    String messageKey = null;
	    // Only index 0 is ever filled, with the account name for the ITIM-account message; the
	    // other nine entries stay null.
	    String[] messageToken = new String[10];
	    
	    // The result is null when every account passed or the check itself failed; otherwise its
	    // first element is the message key and an optional second element is the account name.
	    List result = validateAccounts(request, selectedDNs);
	    if (result != null)
	    {
	        Iterator rslts = result.iterator();
	    	if (rslts.hasNext())
	    	{
	    	  messageKey = rslts.next().toString();
	    	}
	         
	        if (rslts.hasNext())
	        {
	          messageToken[0] = rslts.next().toString();
	        }
	    } 
	      if (messageKey != null)
	      {
	          I18NMessage errorMessages 
	          = new I18NMessage(getLocale(request), "tmsMessages");
	          // Comparing by identity works because validateAccounts adds this same constant
	          // reference. Only this key gets the account name as a message token.
	          if(messageKey==ITIM_ACCOUNT_CANNOT_BE_ORPHANED)
	          {
	              screen.setMessage(errorMessages.getMessage(messageKey, messageToken));
	          }
	          else
	          {
	              screen.setMessage(errorMessages.getMessage(messageKey));	              
	          }
	      }
	      else
	      {
	          String errorMsg = "";
	            // Check for errors.
	            if (errorMsg == null || errorMsg.equals("")) {
	                // Do nothing.
	            }
	            else {
	                // Set the error message.
	                screen.setMessage(errorMsg);
	            }
	      }
//	        save the selected DNs in the session
	        SessionBinder.setAttribute(session, "selectedDNs", 
	                dnColToStrCol(selectedDNs));
	      
		// The DN strings are already in the session at this point, including when a validation
		// message is shown.
		toHtml(screen.getXML(), request, response);
	}
	
	/**
	 * Keeps the input order; every element must be a DistinguishedName, and getAsString supplies
	 * each string.
	 */
	private Collection dnColToStrCol(Collection dnCol){
	    Vector strDNCol = new Vector(dnCol.size());
	    Iterator i = dnCol.iterator();
	    while (i.hasNext()){
	        DistinguishedName dn = (DistinguishedName)i.next();
	        strDNCol.add(dn.getAsString());
	    }
	    return strDNCol;
	}
	
	
	private Collection getSelectedDNs(HttpServletRequest req) {
	    
	    // An empty Vector is returned when nothing is checked.
	    Object[] checkedDNs = MultiSelectUtility.getTotalSelection (req, "accountCB");
       
	    
	    Collection selectedDNs = new Vector();
	    if (checkedDNs != null && checkedDNs.length != 0) {
			for (int i = 0; i < checkedDNs.length; i++) {				
				selectedDNs.add(stringToDN( (String) checkedDNs[i]));
			}
		}
	    return selectedDNs;
	}
	


		/**
		 * Each DN is resolved with the session's Subject, and the account's user ID is added.
		 * Remote, application, null-pointer and cast failures are logged and end the loop early.
		 */
		private Collection getSelectedAccountNames(HttpServletRequest req, Collection accountDNs) {
	        
	        final String methodName = "getSelectedAccountNames";
	        final HttpSession session = req.getSession(false);
	        Collection accountNames = new Vector(0);
	        
	        try {
	        	PlatformContext platform = ITIMPlatformContext.getInstance(); 
	        	Subject subject = (Subject)session.getAttribute("subject");
	        	Account account;
	        	Iterator it = accountDNs.iterator();
	        	AccountMO accountMO; 
	        	DistinguishedName dn;
	        	while (it.hasNext())
	        	{
	        		dn = (DistinguishedName)it.next();
	        		accountMO = new AccountMO(platform, subject, dn);
	        	    
	        	    account = accountMO.getData();
	        		accountNames.add(account.getUserId());
	        	} //end while  	
	        } catch (RemoteException e)
	        {
	        	traceException(methodName, e, null);
	        } catch (ApplicationException e)
	        {
	        	traceException(methodName, e, null);
	        } catch (NullPointerException e)
	        {
	        	traceException(methodName, e, null);
	        } catch (ClassCastException e)
	        {
	        	traceException(methodName, e, null);
	        }
	        return accountNames;
	    }	
	
	//Returns the message key (and an optional message token) when one of the
	//selected accounts can not be orphaned, otherwise null.
	private List validateAccounts(HttpServletRequest req, Collection selectedDNs) {
	    
	    // The trace name differs from the method name, so log entries appear under
	    // "checkAccountsHaveOwners".
	    final String methodName = "checkAccountsHaveOwners";
	    final HttpSession session = req.getSession(false);
	    List result = new Vector();
	    try 
	    {
	    	PlatformContext platform = ITIMPlatformContext.getInstance(); 
	        	Subject subject = (Subject)session.getAttribute("subject");
	        	Account account;
	        	Iterator it = selectedDNs.iterator();
	        	AccountMO accountMO; 
	        	DistinguishedName dn;
	        	// Stops at the first account that fails. The ITIM-account test runs before the
	        	// owner test, so an ITIM account without an owner reports the ITIM message.
	        	// Example: for A (owned) then B (an ITIM account named "x"), the result is
	        	// [ITIM_ACCOUNT_CANNOT_BE_ORPHANED, "x"].
	        	while (it.hasNext())
	        	{
	        		dn = (DistinguishedName)it.next();
	        		 accountMO = new AccountMO(platform, subject, dn);	        	
	        	    
	        	    account = accountMO.getData();
	        	    if(account.isEnroleAccount() )
	        	     {
	        	     	result.add(0,ITIM_ACCOUNT_CANNOT_BE_ORPHANED);	        	     	
	        	     	result.add(account.getName());
	        	     	return result;
	        	     }
	        	    if (account.getOwnerDN()==null)
	        	       { 
	        	        result.add(0,NOT_ALL_HAVE_OWNERS);
	        	        return result;
	        	       }	        	  
	        	} //end while
	       
	    } catch (RemoteException e){
	        traceException(methodName, e, "Accounts do not have owners: " + e.getMessage());
	    } catch (ApplicationException e){
	        traceException(methodName, e, "Accounts do not have owners: " + e.getMessage());
	    }
	    
	    // Remote and application exceptions also fall through to null, so a failed check shows no
	    // message, just as a passing one does.
	    return null;
	}
	
	private DistinguishedName stringToDN(String dnStr) {
		return new DistinguishedName(dnStr);
	}
	
	private AuthenticationObject getSignedToken(Subject subject) throws ApplicationException  {
		
		return AuthenticationObjectExtractor.getAuthenticationObject(subject);				
	}

	/**
	 * Only the "provisioning" and "search" contexts have a topic; any other context gets an empty
	 * string.
	 */
	private String getHelpTopic(HttpServletRequest req) {
		
	    String methodName = "getHelpTopic";
	    String uiContext = UIContext.getUIContext(req);
        String helpTopic = "";
        if (uiContext.equals("provisioning")) {
            helpTopic = "PROVISIONING_SERVICES_MODIFY_SUBMENU_ACCOUNTS_CONFIRMORPHAN";
        } else if (uiContext.equals("search")) {
            helpTopic = "SEARCH_ACCOUNTS_CONFIRMORPHAN";            
        }
        return helpTopic;
	}
	
}
