/*
 * Orphans the accounts whose DN strings the session holds under "selectedDNs", then forwards to
 * the first page of the account list. Each DN becomes an AccountMO built from the shared platform
 * context and the session's "subject". The account data from all of them is passed in one batch to
 * AccountManager.orphan, together with a DN taken from the subject's first principal. Remote and
 * application errors go to displayErrorMessage rather than ending the request, so the forward
 * still runs.
 */
package com.ibm.itim.webclient.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.provisioning.AccountManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ITIMPlatformContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ManualOrphanServlet extends BaseServlet {
	
	public void service (HttpServletRequest req, HttpServletResponse res) 
        throws ServletException, IOException {

        setUTF8ContentType(res);
        
        try {
        	
        	HttpSession session = req.getSession(false);
            PlatformContext platform = ITIMPlatformContext
                    .getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            Collection selectedAccountCol = (Collection) session.getAttribute("selectedDNs");
            // When nothing is selected, no account is touched and the request falls straight
            // through to the forward.
            if (selectedAccountCol != null) {
            
            // Convert selected account DNs to account data objects
            Vector accountsToOrphan = new Vector(selectedAccountCol.size());
            DistinguishedName acctDN;
            Iterator i = selectedAccountCol.iterator();
            while (i.hasNext()) {
            	String dnStr = (String)i.next();
            	acctDN = new DistinguishedName(dnStr);
            	AccountMO accountMO = new AccountMO(platform, subject, acctDN);
            	// Only each account's data object, not the AccountMO itself, is collected for the
            	// orphan call.
            	accountsToOrphan.add(accountMO.getData());
            }
            
            // orphan the selected accounts on behalf of the logged-in user
            AccountManager accountManager = new AccountManager(platform,
            		subject);
            
            // The first principal the subject's set yields is treated as the acting user, and its
            // name is used as that user's DN.
            PlatformPrincipal principal = (PlatformPrincipal)subject.getPrincipals().iterator().next();
            String userDN = principal.getName();
    
            accountManager.orphan(new DistinguishedName(userDN), accountsToOrphan);
            
            // The selection is cleared only after orphan returns, so a thrown exception skips this
            // line and leaves the selection in the session.
            session.removeAttribute("selectedDNs");
            }
			
		} catch (RemoteException e) {
			displayErrorMessage(req, e.getMessage());
		} catch (ApplicationException ae) {
			displayErrorMessage(req, ae.getMessage());
		}
		
        
        // Page 0 reopens the account list at its start, whether or not orphaning succeeded.
        String url = "/account_list?pageNo=0";
        ServletContext context = getServletContext();
        RequestDispatcher dispatcher = context.getRequestDispatcher(url);
        dispatcher.forward(req, res);
        return;

	}

}
