package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.ITIMPlatformContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Runs deprovision, suspend or restore on each orphaned account kept in the session, then forwards
 * to the orphan list. On any error it forwards with a failure message instead.
 */
public class DeprovisionControlServlet extends BaseServlet
{
    public static final String DEPROV_FAIL_MSG = "com.ibm.itim.webclient.service.AdoptControlServlet.DEPROVISION_FAILED";
    private static final String ORPHAN_DISPLAY_INFOS = "orphanDisplayInfos";

    /**
     * {@inheritDoc}
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
                throws ServletException, IOException
    {
        setUTF8ContentType(res);
        I18NMessage errI18Message = new I18NMessage( getLocale(req), "tmsMessages" );

        SystemLog log = SystemLog.getInstance();
        HttpSession session = req.getSession(false);
        RequestDispatcher dispatcher = null;
        // Remote server's context information
        getUserAuthInfo(req);
        //get UserDN of logged in person
        String userDN = getUserDN(req);

        // An operation parameter that is missing leaves action null. The equals calls below then
        // throw, and the catch shows the failure message.
        String action = req.getParameter("operation");

        try {

        	// Every selected account uses the same effective date; the current time is used when
        	// the form gave none.
        	Date effectiveDate = getScheduledDate( req );

        	// The attribute must be a Vector of Account objects. If it is missing, the iterator
        	// call throws and the request ends on the failure path.
        	Collection selectedAccountDNsInfos = (Vector)session.getAttribute(ORPHAN_DISPLAY_INFOS);

            // Process each Selected Account individually
            Iterator ite = selectedAccountDNsInfos.iterator();
            while ( ite.hasNext() )
            {
            	// Requests are sent one account at a time. If one fails, the loop stops, but
            	// requests already sent for earlier accounts stay submitted.
            	Account accountInfo = (Account)ite.next();
            	
	            String selectedAccountDN = accountInfo.getDistinguishedName().toString();
	            // The service DN is read but never used. This still requires each account to have
	            // a service DN, or the loop throws.
	            String selectedServiceDN = accountInfo.getServiceDN().toString();
	
	            if (action.equals("ACCOUNT_DEPROVISION_ACTION"))
	            {
	              submitRemoveAccount(req, userDN, selectedAccountDN, effectiveDate);
	            }
	            else if (action.equals("ACCOUNT_SUSPEND_ACTION"))
	            {
	              submitSuspendAccount(req, userDN, selectedAccountDN, effectiveDate);
	            }
	            else if (action.equals("ACCOUNT_RESTORE_ACTION"))
	            {
	              submitRestoreAccount(req, userDN, selectedAccountDN, effectiveDate);
	            }
            }

        // On success an empty error message is passed, so the list page shows no error.
        forwardToListServlet( req , res , "orphan_list_servlet" , "" );

       } catch (Exception e) {
             log.logError(this, e.getMessage(), e);
             String message = errI18Message.getMessage(DEPROV_FAIL_MSG);
             // forwardToListServlet forwards, so nothing may have been written to the response
             // before this point.
             forwardToListServlet(req, res, "orphan_list_servlet", message);

       }
    }

    /**
     * Submits the remove account request to the server.
     *
     * @param req  the current request
     * @param userDN  the DN of the logged in person
     * @param accountDN   the DN of the Account to which this action will be applied.
     * @param effectiveDate the parameter giving the date when the action will be applied
     * @throws javax.servlet.ServletException
     */
    private void submitRemoveAccount(HttpServletRequest req, String userDN, String accountDN, Date effectiveDate)
                 throws ServletException
    {
        SystemLog log = SystemLog.getInstance();

        try
        {
            HttpSession session = req.getSession( false );

            // Each call builds its own account object from the session subject, so the request
            // runs with the signed-in user's authority.
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute( "subject" );

            AccountMO accountMO = new AccountMO( platform, subject, new DistinguishedName( accountDN ) );
            // Removal is scheduled for the effective date, not necessarily carried out at once.
            accountMO.remove(effectiveDate);
        }
        catch( RemoteException ex )
        {
            log.logFatal(this, ex.getMessage(), ex);
            throw new ServletException( ex.getMessage() );
        }
        catch( ApplicationException ex )
        {
        	log.logError(this, ex.getMessage(), ex);
            throw new ServletException( ex.getMessage() );
        }
    }

    /**
     * Submits the suspend account request to the server.
     *
     * @param req  the current request
     * @param userDN  the DN of the logged in person
     * @param accountDN   the DN of the Account to which this action will be applied.
     * @param effectiveDate the parameter giving the date when the action will be applied
     * @throws javax.servlet.ServletException
     */
    private void submitSuspendAccount(HttpServletRequest req, String userDN, String accountDN, Date effectiveDate)
                 throws ServletException
    {
        SystemLog log = SystemLog.getInstance();

        try
        {
            HttpSession session = req.getSession( false );

            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute( "subject" );

            AccountMO accountMO = new AccountMO( platform, subject, new DistinguishedName( accountDN ) );
            accountMO.suspend(effectiveDate);
        }
        catch( RemoteException ex )
        {
            log.logFatal(this, ex.getMessage(), ex);
            throw new ServletException( ex.getMessage() );
        }
        catch( ApplicationException ex )
        {
        	log.logError(this, ex.getMessage(), ex);
            throw new ServletException( ex.getMessage() );
        }
    }

    /**
     * Submits the restore account request to the server.
     *
     * @param req  the current request
     * @param userDN  the DN of the logged in person
     * @param accountDN   the DN of the Account to which this action will be applied.
     * @param effectiveDate the parameter giving the date when the action will be applied
     * @throws javax.servlet.ServletException
     */
    private void submitRestoreAccount(HttpServletRequest req, String userDN, String accountDN, Date effectiveDate)
                 throws ServletException
    {
        SystemLog log = SystemLog.getInstance();

        try
        {
            HttpSession session = req.getSession( false );

            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute( "subject" );

            AccountMO accountMO = new AccountMO( platform, subject, new DistinguishedName( accountDN ) );
            // Restore is called with an empty string as its first argument.
            accountMO.restore("", effectiveDate);
        }
        catch( RemoteException ex )
        {
            log.logFatal(this, ex.getMessage(), ex);
            throw new ServletException( ex.getMessage() );
        }
        catch( ApplicationException ex )
        {
        	log.logError(this, ex.getMessage(), ex);
            throw new ServletException( ex.getMessage() );
        }
    }

    /**
     * Gets the user defined time from the HTTP parameters, and constructs a Date from it.
     *
     * @param req  the HttpServletRequest.
     * @return  The user defined date if defined, otherwise, the current time
     */
    private Date getScheduledDate (HttpServletRequest req)
                throws ServletException, IOException{

        // Seed the scheduled run date with null
        Date effectiveDate = null;

        // Start
        DateCollector dc = new DateCollector(req, "effectivedate");
        // DateCollector reads the date fields that share the "effectivedate" prefix. It returns
        // null when none were given.
        effectiveDate = dc.effectiveDate();
        if( effectiveDate!=null )  {
            return effectiveDate;
        }
        else {
            return new Date();
        }

    }

    /**
     * Forwards back to list servlet
     */
    private void forwardToListServlet(HttpServletRequest req, HttpServletResponse res, String url, String err_msg) throws ServletException, IOException
    {

       try {
           // forward, unlike the adopt servlet's include, needs a response that has not been
           // committed. The message is not URL-encoded.
           getServletContext().getRequestDispatcher(new StringBuffer()
           .append("/")
           .append( url )
           .append( "?" )
           .append( "orphanErrorMessage" )
           .append( "=" )
           .append( err_msg )
           .toString()).forward(req, res);
       } catch (Exception e) {

           SystemLog.getInstance().logFatal( this , e.getMessage() , e );
           throw new ServletException(e.getMessage());
       }


    }

    /**
     * private method to construct a DistinguishedName object off of a String
     *
     * @param dnStr
     * @return DistinguishedName
     */

    private DistinguishedName stringToDN(String dnStr) {

        // Wraps the string as a DistinguishedName; no parsing or validation takes place here.
        DistinguishedName dn = new DistinguishedName(dnStr);
        return dn;
    }

}
