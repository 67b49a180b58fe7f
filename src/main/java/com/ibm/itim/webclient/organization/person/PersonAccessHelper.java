/*
 * Static helpers check what the logged-in caller may do to a selection of people or system users
 * before an operation runs. checkAuthorization asks a PersonManager bean which selected DNs the
 * caller may not act on, removes them from the caller's collection, stores the pruned collection
 * in the session as "selectedDNs", and returns a localized error naming the refused entries.
 * checkForDelegates and checkSystemUsersForDelegates ask a DelegationManager bean for delegates of
 * the selection and return a localized warning naming them. Each of these three methods builds its
 * signed token from the session's "subject" attribute, creates a fresh bean per call and removes
 * it in a finally block. getSystemUserDNs only filters DN strings and touches no bean.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.PersonManager;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.apps.ejb.user.DelegationManager;
import com.ibm.itim.apps.ejb.user.DelegationManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NameUtilityException;
import com.ibm.itim.webclient.util.UserAuthHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** Helper class that checks authorization and delegates for users.
 */
public class PersonAccessHelper
{
    // I18N messages
    private static final String UNABLE_TO_CHECK_ACCESS =
        "com.ibm.itim.webclient.organization.SuspendRestorePeopleServlet.UNABLE_TO_CHECK_ACCESS"; //$NON-NLS-1$
    /**
     * Message key formatted with one argument: the comma-separated display names of the refused
     * entries.
     */
    private static final String NOT_AUTHORIZED_FOR_OPERATION =
        "com.ibm.itim.webclient.organization.SuspendRestorePeopleServlet.NOT_AUTHORIZED_FOR_OPERATION"; //$NON-NLS-1$
    private static final String DELEGATE_WARNING_MESSAGE = 
        "com.ibm.itim.webclient.organization.SuspendRestorePeopleServlet.DELEGATE_WARNING_MESSAGE"; //$NON-NLS-1$    
    private static final String SYSTEM_USER_DELEGATE_WARNING_MESSAGE = 
        "com.ibm.itim.webclient.organization.SuspendRestorePeopleServlet.SYSTEM_USER_DELEGATE_WARNING_MESSAGE"; //$NON-NLS-1$

    /**
     * Source name passed to SystemLog by both delegate checks.
     */
    private static final String CLASS_NAME = 
        "com.ibm.itim.webclient.organization.person.PersonAccessHelper"; //$NON-NLS-1$
    
    // to prevent instantiation
    private PersonAccessHelper()
    {    	
    }
    
    /**
     * Checks authorization for the selected DNs and operation specified.
     * 
     * @param req request
     * @param selectedDNs list of selected DNs
     * @param operation operation for which permission is checked.
     * @return Error message to display if unauthorized. Otherwise, returns null.
     */
    public static String checkAuthorization(HttpServletRequest req, Collection selectedDNs, String operation)
    {        
        final String methodName = "checkAuthorization"; //$NON-NLS-1$
        
        // A null selection returns before the operation check, so a null operation with a null
        // selection does not throw.
        if (selectedDNs == null) {
            return null;
        }

        if (operation == null) {
            throw new IllegalArgumentException();
        }

        // Stays null until the first refused DN is seen, so null after the loop means every
        // selected DN was allowed.
        StringBuffer disallowedDNDisplayChunk = null;
        Locale locale = LocaleUtil.getLocale(req);
        I18NMessage i18nErrors = new I18NMessage(locale, "tmsMessages"); //$NON-NLS-1$
        I18NMessage i18nLabels = new I18NMessage(locale, "Labels"); //$NON-NLS-1$

        PersonManager personManager = null;
        String errorMessage = null;

        try
        {            
            // get an instance of PersonManager                        
            PersonManagerHome personManagerHome = (PersonManagerHome)EJBFactory.getHome("enroleejb.PersonManagerHome", (personManagerHomeClass == null) ? (personManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.organization.PersonManagerHome")) : personManagerHomeClass); //$NON-NLS-1$
            personManager = personManagerHome.create();

            // prepare values needed by the personManager
            UserAuthInfo userAuthInfo = UserAuthHelper.getUserAuthInfo(req);
            DistinguishedName callerDN = new DistinguishedName(userAuthInfo.getUserDN());                        

            // With no current session this is null, and the NullPointerException on the next line
            // is caught below and reported as UNABLE_TO_CHECK_ACCESS.
            HttpSession session = req.getSession(false);
            Subject subject=(Subject)session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // Get back the DNs disallowed for the operation specified.
            Collection disallowedDNs = personManager.checkAuthorization(signedToken, selectedDNs, operation);

            Iterator iter = disallowedDNs.iterator();
            while (iter.hasNext())
            {
                String disallowedDN = (String)iter.next();
                // Mutates the caller's collection, so after a normal return it holds only the
                // allowed DNs, and it is the same object stored in the session below.
                selectedDNs.remove(disallowedDN);
                // If a name cannot be resolved, the loop stops, the catch returns the generic
                // error, and selectedDNs stays partly pruned while the session attribute is not
                // updated.
                String name = NameUtility.getName(req, disallowedDN, "Person"); //$NON-NLS-1$
                if (disallowedDNDisplayChunk == null)
                {
                    disallowedDNDisplayChunk = new StringBuffer(name);
                }
                else
                {
                    // Names are joined with ", ", so refused entries named Ann then Bob give "Ann,
                    // Bob".
                    disallowedDNDisplayChunk.append(new StringBuffer(", ").append(name).toString());                                                     
                }
            }            
            // Only reached once every refused DN was removed and named.
            session.setAttribute("selectedDNs", selectedDNs); //$NON-NLS-1$
        }
        catch (Exception e)
        {
			// The exception's message is itself looked up as a key in tmsMessages, and that text
			// becomes the argument of the generic failure message.
			traceException(methodName, e, null);            
			Object[] args = new Object[] {i18nErrors.getMessage(e.getMessage())};									
			return i18nErrors.getMessage(UNABLE_TO_CHECK_ACCESS, args);			
        }
        finally
        {
            // Runs even after the return in the catch; if the bean was never created,
            // personManager is null and that NullPointerException is swallowed along with any
            // removal failure.
            try {
                personManager.remove();
            } catch (Throwable ignore) { }
        }
        // No refused DNs means the operation may proceed for the whole selection.
        if (disallowedDNDisplayChunk == null)
        {
            return null;
        }
        else
        {
            Object[] args = new Object[] {disallowedDNDisplayChunk.toString()};
            errorMessage = i18nErrors.getMessage(NOT_AUTHORIZED_FOR_OPERATION, args);
            return errorMessage;
        }
    }
    
    /**
     * Logs the exception at DEBUG_MIN under this class, passing an empty string when no message is
     * given.
     */
    private static void traceException(String methodName, Exception e, String msg) {
        final PDLogger logger = JLogUtil.getTraceLogger(ownClass == null ? (ownClass=loadClass("com.ibm.itim.webclient.organization.person.PersonAccessHelper")) : ownClass); //$NON-NLS-1$
        logger.exception(Level.DEBUG_MIN, (ownClass == null ? (ownClass=loadClass("com.ibm.itim.webclient.organization.person.PersonAccessHelper")) : ownClass), methodName, e, (msg == null) ? "" : msg); //$NON-NLS-1$
    }
    
    /**
     * Checks the selected persons for delegates.
     * 
     * @param request HTTP request
     * @param selectedDns a list of DNs to check user delegates for.
     * @param operation operation being performed
     * @return warning message containing a list of delegates to confirm or null if there are no delegates        
     */
    public static String checkForDelegates(HttpServletRequest request, Collection selectedDns, String operation)
    {
    	// The logger is fetched before the argument checks because the catch blocks below and the
    	// name loop both write to it.
    	SystemLog logger = SystemLog.getInstance(); 
        if (selectedDns == null)
        {
            return null;
        }
        if (operation == null)
        {
            throw new IllegalArgumentException();
        }
        Locale locale = LocaleUtil.getLocale(request);
        I18NMessage i18nErrors = new I18NMessage(locale, "tmsMessages"); //$NON-NLS-1$
                
        DelegationManager delegationManager = null;
        // Starts empty, so if any step of the bean call fails, the failure is only logged and the
        // method returns null exactly as if no delegates existed.
        Collection delegates = new Vector();
        UserAuthInfo userAuthInfo = UserAuthHelper.getUserAuthInfo(request);
        DistinguishedName callerDN = new DistinguishedName(userAuthInfo.getUserDN());
        try
        {
            // Cached the same way as the person manager home, through delegationManagerHomeClass.
            final DelegationManagerHome delegationManagerHome = (DelegationManagerHome)EJBFactory.getHome("enroleejb.DelegationManagerHome", (delegationManagerHomeClass == null) ? (delegationManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.user.DelegationManagerHome")) : delegationManagerHomeClass); //$NON-NLS-1$
            delegationManager = delegationManagerHome.create();

            HttpSession session = request.getSession(false);  
            Subject subject=(Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // Returns the delegate DNs as Strings for the selected people.
            delegates = delegationManager.checkForDelegates(signedToken, selectedDns);
        }
        catch (AppProcessingException processingException)
        {
            // All five catch branches log only the exception message under the same source and
            // method label; none stops the method.
            logger.logError(CLASS_NAME, "checkForDelegates() ", processingException.getMessage()); //$NON-NLS-1$
        }
        catch (NamingException namingException)
        {
            logger.logError(CLASS_NAME, "checkForDelegates() ", namingException.getMessage()); //$NON-NLS-1$
        }
        catch (CreateException createException)
        {
            logger.logError(CLASS_NAME, "checkForDelegates() ", createException.getMessage()); //$NON-NLS-1$
        }
        catch (RemoteException remoteException)
        {
            logger.logError(CLASS_NAME, "checkForDelegates() ", remoteException.getMessage());   //$NON-NLS-1$
        }
        catch (Exception anyOtherException)
        {
            logger.logError(CLASS_NAME, "checkForDelegates() ", anyOtherException.getMessage());  //$NON-NLS-1$
        }
        finally
        {
            try
            {
                if (delegationManager != null)
                {
                    delegationManager.remove();
                }
            }
            catch (Exception ignore)
            {
                /* Nothing to be done here. */
            }
        }
        // Null or empty delegates means there is nothing to confirm.
        if (delegates == null || delegates.size() == 0)
        {
            return null;
        }
        else
        {
            // A delegate whose name cannot be resolved is logged and left out, so this list can be
            // shorter than delegates.
            Collection delegatesNames = new Vector();
            for (Iterator iter = delegates.iterator(); iter.hasNext();)
            {
                String element = (String)iter.next();
                try
                {
                    String name = NameUtility.getName(request, element, "Person"); //$NON-NLS-1$
                    delegatesNames.add(name);
                }
                catch (NameUtilityException exception)
                {
                    logger.logError(CLASS_NAME, "checkForDelegates() ", exception.getMessage()); //$NON-NLS-1$
                }
            }

            // The whole collection is passed as a single argument, not a joined string.
            Object[] args = new Object[] {delegatesNames};
            String warningMessage = i18nErrors.getMessage(DELEGATE_WARNING_MESSAGE, args);
            return warningMessage;
        }
    }
    
    /**
     * Checks the selected system users for delegates.
     * 
     * @param request HTTP request
     * @param selectedDns a list of DNs to check user delegates for.
     * @param operation operation being performed
     * @return warning message containing a list of delegates to confirm or null if there are no delegates        
     */
    public static String checkSystemUsersForDelegates(HttpServletRequest request, Collection selectedDns,
            String operation)
    {
        // Same flow as checkForDelegates, but it calls the system-user query on the bean, resolves
        // names as "SystemUser" and formats SYSTEM_USER_DELEGATE_WARNING_MESSAGE.
        SystemLog logger = SystemLog.getInstance(); 
        if (selectedDns == null)
        {
            return null;
        }

        if (operation == null)
        {
            throw new IllegalArgumentException();
        }
        
        Locale locale = LocaleUtil.getLocale(request);
        I18NMessage i18nErrors = new I18NMessage(locale, "tmsMessages"); //$NON-NLS-1$
        DelegationManager delegationManager = null;
        Collection delegates = new Vector();
        UserAuthInfo userAuthInfo = UserAuthHelper.getUserAuthInfo(request);
        DistinguishedName callerDN = new DistinguishedName(userAuthInfo.getUserDN());
        try
        {
            final DelegationManagerHome delegationManagerHome = (DelegationManagerHome)EJBFactory.getHome("enroleejb.DelegationManagerHome", (delegationManagerHomeClass == null) ? (delegationManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.user.DelegationManagerHome")) : delegationManagerHomeClass); //$NON-NLS-1$
            delegationManager = delegationManagerHome.create();

            HttpSession session = request.getSession(false);  
            Subject subject=(Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);


            // Uses the system-user variant of the delegate query.
            delegates = delegationManager.checkSystemUsersForDelegates(signedToken, selectedDns);
        }
        catch (AppProcessingException processingException)
        {
            logger.logError(CLASS_NAME, "checkSystemUsersForDelegates() ", processingException.getMessage());  //$NON-NLS-1$
        }
        catch (NamingException namingException)
        {
            logger.logError(CLASS_NAME, "checkSystemUsersForDelegates() ", namingException.getMessage());  //$NON-NLS-1$
        }
        catch (CreateException createException)
        {
            logger.logError(CLASS_NAME, "checkSystemUsersForDelegates() ", createException.getMessage());  //$NON-NLS-1$
        }
        catch (RemoteException remoteException)
        {
            logger.logError(CLASS_NAME, "checkSystemUsersForDelegates() ", remoteException.getMessage());  //$NON-NLS-1$
        }
        catch (Exception anyOtherException)
        {
            logger.logError(CLASS_NAME, "checkSystemUsersForDelegates() ", anyOtherException.getMessage());  //$NON-NLS-1$
        }
        finally
        {
            try
            {
                if (delegationManager != null)
                {
                    delegationManager.remove();
                }
            }
            catch (Exception ignore)
            {
                /* Nothing to be done here. */
            }
        }
        if (delegates == null || delegates.size() == 0)
        {
            return null;
        }
        else
        {
            Collection delegatesNames = new Vector();
            for (Iterator iter = delegates.iterator(); iter.hasNext();)
            {
                String element = (String)iter.next();
                try
                {
                    // Names are resolved as "SystemUser" entries, not "Person".
                    String name = NameUtility.getName(request, element, "SystemUser"); //$NON-NLS-1$
                    delegatesNames.add(name);
                }
                catch (NameUtilityException exception)
                {
                    logger.logError(CLASS_NAME, "checkSystemUsersForDelegates() ", exception.getMessage());  //$NON-NLS-1$
                }
            }
            Object[] args = new Object[] {delegatesNames};
            String warningMessage = i18nErrors.getMessage(SYSTEM_USER_DELEGATE_WARNING_MESSAGE, args);
            return warningMessage;
        }
    }    

    /**
     * Returns the DNs of system users from the account DNs specified.
     * 
     * @param accountDNs account DNs, as Strings or DistinguishedNames
     * @return a collection of system user DNs.
     * Returns an empty collection if no system users are among the specified DNs.
     * This method will never return null.
     */
    public static Collection getSystemUserDNs(final Collection accountDNs)
    {
        // A new Vector is created on every call, so the result is never null and never the
        // argument itself.
        Collection systemUserDNs = new Vector();

        if (accountDNs != null && accountDNs.size() > 0)
        {
            for (Iterator iter = accountDNs.iterator(); iter.hasNext();)
            {
                final Object dnValue = iter.next();            
                // Elements must be DistinguishedName or String; any other type throws
                // ClassCastException.
                final String accountDN = (dnValue instanceof DistinguishedName) ? ((DistinguishedName)dnValue).getAsString()
                                                                            : (String)dnValue;            
                // Case-sensitive substring match anywhere in the DN:
                // "eruid=a,ou=systemUser,ou=org" is kept, while the same DN written with
                // "OU=SYSTEMUSER" is skipped.
                if (accountDN.indexOf("ou=systemUser") != -1) //$NON-NLS-1$
                {
                    systemUserDNs.add(accountDN);
                }
            }
        }
        return systemUserDNs;
    }


	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
	 * can use it inside expressions.
	 */
	static Class loadClass(String cls)
	{
		try
		{
			return Class.forName(cls);
		} 
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Lazily filled Class caches shared by all calls; each is set the first time its lookup
	 * expression runs.
	 */
	static Class personManagerHomeClass;
	static Class ownClass;
	static Class delegationManagerHomeClass;
}
