/*
 * Handles the scheduling step for suspending, removing or restoring people chosen in a list.
 * service branches on the "operation" request parameter. It either builds an XML schedule page
 * with createSchedulePeopleScreen and renders it through toHtml, or forwards to the person
 * collector or the people list. For a single-person restore, ticking the accounts box posts
 * restore_action. The person manager EJB is then asked for the password requirement, and the
 * resulting PwdReqInfo and the person's account DNs are kept in the session. A later "restore"
 * submit checks the typed password against those accounts. The session attributes "selectedDNs",
 * "subject", PWD_REQ_INFO and RESTORE_ACCT_DNS carry state between these requests, so the
 * selection step has to come before restore_action, and restore_action before restore.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.account.AccountManager;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.PersonManager;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.apps.ejb.organization.PwdReqInfo;
import com.ibm.itim.apps.ejb.organization.account.PasswordManager;
import com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.exception.NoAccountToRestoreException;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.provisioning.PasswordRuleException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>
 * This class is a servlet that is called after a user selects a person or list of people and an
 * operation (e.g., remove, restore, suspend). The servlet uses XSL/SBL to display the screen for
 * scheduling the effective date to perform the operation. This servlet actually schedules people -
 * suspend, remove, or restore.
 * </p>
 */
public class SuspendRestorePeopleServlet extends ListRenderingServlet
{

    /**
     * Event attribute name placed on both password inputs; DO_READ_ONLY is the script it runs when
     * either field gains focus.
     */
    private static final String ON_FOCUS = "onFocus";
    private static final String DO_READ_ONLY = "doReadonly(this.form,this.name)";
    /**
     * Label key for the checkbox that asks for a generated password on restore.
     */
    private static final String GENERATE_PASSWORD = "generatePassword";
    /**
     * Script run when the generate-password checkbox is clicked, pointed at the form named "body".
     */
    private static final String JS_TOGGLE_PWD_FIELDS = "togglePasswordFields(document.forms['body'])";
    /**
     * Request parameter name of the generate-password checkbox. At restore submit, its mere
     * presence, combined with isCreatePasswordOptionAllowed, skips validation of the typed
     * password.
     */
    public static final String CHXCREATEPASSWORD = "generatecheckbox";

    private static final String STATUS = "status";

    /**
     * Written as the dataCols attribute of the list tag that holds the selected people.
     */
    private static final String DATACOLS_VAL = "3";

    /**
     * Written as the actionCols attribute of the same list tag.
     */
    private static final String ACTIONCOLS_VAL = "1";
    private static final String CHANGE_ACCOUNTS = "changeaccounts";
    /**
     * Request parameter name of the accounts checkbox. Its value is "true" when ticked, and
     * service compares it with that exact string in both restore branches.
     */
    public static final String CHXCHANGEACCOUNTS = "chxchangeaccounts";

    private static final String SUSPEND_RESTORE_KEY = "restorekey";
    private static final String CUE = "restorepersonCue";
    private static final String SUSPEND_RESTORE_PEOPLE = "restorepersons";
    private static final String SUSPEND_RESTORE_IMAGE = "restore.gif";
    private static final String SUSPEND_RESTORE_ALT = "restoreAlt";
    private static final String SUSPEND_RESTORE_URL = "restoreurl";
    private static final String SUSPEND_RESTORE_VIEW_URL = "restoreviewurl";
    /**
     * Label key for the root segment of the breadcrumb path built in createSchedulePeopleScreen.
     */
    private static final String PEOPLE_MANAGEMENT = "peopleManagement";

    /**
     * Session attribute that receives the latest non-null operation value, apart from
     * "password_rules".
     */
    public static final String SELECTED_ACTION = "selectedAction";

    private static final String[] PEOPLE_LIST_IMAGE = { "buttonadd", "buttondelete", "buttonsuspend",
            "buttonrestore", "buttonassignroles" };

    // XML constants
    private static final String SUSPEND_RESTORE = "People Suspend Restore Servlet";

    // URLS
    private static final String PERSON_COLLECTOR = "person_collector";

    /**
     * Label key for the cancel button text.
     */
    private static final String CANCEL_PEOPLE = "cancelAlt";
    /**
     * Label key for the submit button text, used for every operation.
     */
    private static final String SUSPEND_PEOPLE = "submitAlt";

    /**
     * Combined with "Date" to name the date input "effectiveDate" on the schedule form.
     */
    public static final String DATE_PREFIX = "effective"; //$NON-NLS-1$

    /**
     * Label keys for the accounts checkbox. Delete and suspend use their own key; every other
     * operation gets RESTORE_ACCOUNTS.
     */
    private static final String DELETE_ACCOUNTS = "deleteAccounts";
    private static final String RESTORE_ACCOUNTS = "restoreAccounts";
    private static final String SUSPEND_ACCOUNTS = "suspendAccounts";

    /**
     * Message key for the cue text shown at the top of the page body.
     */
    private static final String SCHEDULE_EFFECTIVE_DATE = "scheduleEffectiveDate";

    /**
     * Cancel resubmits the form to people_list with an empty operation.
     */
    private static final String CANCEL_BUTTON_URL = "javascript:submitFormInProvisioning(document.forms['body'],'people_list','')";

    /**
     * Deliberately unfinished script prefix. createSchedulePeopleScreen appends the quoted
     * operation and the closing parenthesis, so "suspend" yields ...'person_collector','suspend').
     */
    private static final String SUBMIT_BUTTON_URL = "javascript:submitFormInProvisioning(document.forms['body'],'person_collector',";

    /**
     * Operation value posted by ACCT_CHECKBOX_JS. It sends service into the branch that validates
     * the restore accounts of the single selected person.
     */
    private static final String RESTORE_ACCT_ACTION = "restore_action";
    public static final String RESTORE_PERSON_ACTION = "restore_person"; // Used in javascript
    public static final String DELETE_PERSON_ACTION = "remove"; // Used in javascript
    public static final String SUSPEND_PERSON_ACTION = "suspend"; // Used in javascript
    /**
     * Resubmits the page to people_suspend_schedule with operation restore_action whenever the
     * accounts checkbox is clicked on the restore page.
     */
    private static final String ACCT_CHECKBOX_JS = "javascript:submitFormInProvisioning(document.forms['body'],'people_suspend_schedule','restore_action');";
    /**
     * Submit action of the restore page; it reaches service as operation "restore".
     */
    private static final String SUBMIT_RESTORE_SCHEDULE_JS = "javascript:submitRestorePersonSchedule(document.forms['body'],'people_suspend_schedule','restore');";
    /**
     * Link target of the "view password rules" anchor placed beside the confirm-password field.
     */
    private static final String SHOW_PWD_RULE_JS = "javascript:showPasswordRulesPopup(null,'people_suspend_schedule');";

    /**
     * Five non-breaking spaces that separate the rules link from the confirm-password input.
     */
    private static final String NBSP = "&#160;&#160;&#160;&#160;&#160;";

    /**
     * Name of the new-password field; service reads it on the "restore" submit and passes it to
     * validateAccountPassword.
     */
    public static final String RESTORE_ACCT_PWD_FD = "acctPassword";
    public static final String RESTORE_ACCT_PWD_CONFIRM_FD = "confAcctPassword";
    /**
     * Names of hidden inputs that carry localized messages into the page for client-side password
     * checks.
     */
    private static final String NEW_PWD_MSG_FD = "pwdReqMsg";
    private static final String CONF_PWD_MATCH_MSG_FD = "confPwdMatchMsg";

    private static final String NEW_PWD_MSG = "personRestoreAcctPwdReqMsg";
    private static final String CONF_PWD_MATCH_MSG = "personRestoreAcctConfirmPwdMatchMsg";
    private static final String VIEW_PWD_RULE_KEY = "viewPasswordRules";

    /**
     * Message keys for the three reasons the accounts checkbox is replaced by text on the restore
     * page.
     */
    private static final String RESTORE_ACCT_INVALID = "personRestoreAcctNotValidOnMultiple";
    private static final String RESTORE_ACCT_PWD_CONFLICT = "personRestoreAcctPwdConflict";
    /**
     * Also used as a request attribute key. Its presence marks that the validation call threw
     * NoAccountToRestoreException.
     */
    private static final String NO_ACCT_TO_RESTORE = "personHasNoAcctToRestore";

    // new password labels
    private static final String PASSWORD_LABEL = "newPassword";
    /**
     * Label keys for the two password fields.
     */
    private static final String CONFIRM_PASSWORD_LABEL = "confirmPassword";

    // keys for request attribute values
    private static final String NEW_PASSWORD = "acct_restore_new_password";
    /**
     * Session keys whose values, when present, pre-fill the two password inputs.
     */
    private static final String NEW_VERIFY_PWD = "acct_restore_verify_password";
    /**
     * Session key for the collection of the person's account DNs. It is set on restore_action when
     * the requirement is 0, and read by validateAccountPassword and showPasswordRules.
     */
    public static final String RESTORE_ACCT_DNS = "restore_person_acct_dns";
    /**
     * Request attribute key flagging that the validation call threw PasswordRuleException.
     */
    private static final String ACCT_RESTORE_PWD_CONFLICT = "acct_restore_pwd_confict";

    /**
     * Session key for the PwdReqInfo from the last restore_action. Its presence is what
     * createSchedulePeopleScreen treats as a valid account restore.
     */
    private static final String PWD_REQ_INFO = "pwdReqInfo";

    // non-public attributes

    static Class passwordManagerHomeClass = null;

    /**
     * These home-class fields start null and are filled on first use by classForName, then reused
     * for every later EJB home lookup.
     */
    static Class personManagerHomeClass = null;

    static Class accountManagerHomeClass = null;

    static Class tenantPropertiesManagerHomeClass = null;

    // ***************************************************************
    // Methods
    // ***************************************************************

    // ---------------------------
    // Public methods for servlet
    // ---------------------------

    /**
     * The servlet checks to see if any persons were selected in the previous page. If the first
     * submit, then selected persons are validated and then displayed on an XML page for scheduling
     * of the operation to be performed on the list of persons (e.g., suspend, remove, restore).
     */
    public void service( HttpServletRequest req, HttpServletResponse res )
    throws ServletException, IOException
    {
        // The request handling is a chain: a password rules popup, the accounts checkbox, the
        // restore submit, a fresh selection, and finally no selection.
        final String methodName = "service"; //$NON-NLS-1$

        // The session is taken with getSession(false), so it and its "selectedDNs" and "subject"
        // attributes must already exist from earlier steps.
        setUTF8ContentType( res );

        getUserAuthInfo( req );

        // Get current session info
        HttpSession thisSession = req.getSession( false );
        thisSession.setAttribute( "toList", "toList" );

        String operation = req.getParameter( "operation" );
        // the password rules of the accounts to restore (the restore page's link, showPasswordRulesPopup)
        if (operation != null && operation.equals( "password_rules" ))
        {
            // Handled before the operation is stored, so opening the popup does not replace
            // selectedAction in the session.
            showPasswordRules( req, res );
            return;
        }
        // A missing operation leaves any earlier selectedAction untouched.
        if (operation != null)
            thisSession.setAttribute( SELECTED_ACTION, operation );

        // Action from the account checkbox
        if (operation != null && operation.equals( RESTORE_ACCT_ACTION ))
        {
            String chxchangeaccounts = req.getParameter( CHXCHANGEACCOUNTS );
            // Reads the selection saved in the session by the earlier selection step rather than
            // any request parameter.
            Collection selectedPersonDNs = (Collection)thisSession.getAttribute( "selectedDNs" );
            boolean acctRestoreIsValid = false;

            String schedScreen = "";
            if (chxchangeaccounts != null
                    && chxchangeaccounts.equals( "true" ))
            // Check for accounts that have pwd sync etc.
            {
                Subject subject = (Subject)thisSession.getAttribute( "subject" );
                AuthenticationObject signedToken = getSignedToken(req); // used later in EJB call

                // Only the first DN is used. The checkbox gets its restore_action onClick only
                // when at most one person is selected, so this branch expects exactly one DN.
                String personDNstr = (String)selectedPersonDNs.iterator()
                        .next();
                DistinguishedName personDN2 = new DistinguishedName( personDNstr );

                PwdReqInfo pwdReqInfo = null;
                // These defaults are replaced below, once the EJB call has either returned or
                // thrown.
                acctRestoreIsValid = true; // default
                boolean isPersonWithAccount = true; // default
                boolean pwdRuleConflicts = false;
                try
                {
                    // Three outcomes are possible. A PwdReqInfo is returned, a flag is set for "no
                    // account" or "password conflict", or any other ApplicationException aborts
                    // the request.
                    pwdReqInfo = getPersonManager()
                            .validateResorePersonWithAccount( signedToken, personDN2 );
                }
                catch (NoAccountToRestoreException nae)
                {
                    // A request attribute, not a session one, so the reason text shows only on
                    // this rendering of the page.
                    req.setAttribute( NO_ACCT_TO_RESTORE, new Boolean( true ) );
                }
                catch (PasswordRuleException pre)
                {
                    req.setAttribute( ACCT_RESTORE_PWD_CONFLICT, new Boolean( true ) );
                }
                catch (ApplicationException ae)
                {
                    traceException( methodName, ae, null );
                    throw new ServletException( ae.getMessage() );
                }

                // Both caught exceptions leave pwdReqInfo null. The session copy is then dropped,
                // which makes createSchedulePeopleScreen treat the restore as invalid.
                if (pwdReqInfo != null)
                {
                    acctRestoreIsValid = true;
                    thisSession.setAttribute( PWD_REQ_INFO, pwdReqInfo );
                }
                else
                {
                    thisSession.removeAttribute( PWD_REQ_INFO );
                    acctRestoreIsValid = false;
                }

                boolean pwdReqD = false; // for showing password fields 
                if (acctRestoreIsValid)
                {
                    // Decides whether the one-time-password checkbox and the password inputs are
                    // rendered.
                    pwdReqD = pwdReqInfo.isPwdRequired();

                    // Only requirement 0 refreshes RESTORE_ACCT_DNS. These DNs drive the later
                    // password validation and the rules popup.
                    if (pwdReqInfo.getRequirement() == 0) // for existing accounts set it
                    {
                        Collection acctDNs = getAcctDNsForPerson( req, personDN2 );
                        if (acctDNs != null && !acctDNs.isEmpty())
                            thisSession.setAttribute( RESTORE_ACCT_DNS, acctDNs );
                        else
                            thisSession.removeAttribute( RESTORE_ACCT_DNS );
                    }
                }

                // acctRestoreIsValid is passed as isPwdEditable, which renders the accounts
                // checkbox as checked.
                schedScreen = createSchedulePeopleScreen( req, res, thisSession, selectedPersonDNs,
                    "restore", acctRestoreIsValid, pwdReqD );
                ScreenSequence mySeq = ScreenSequence.getScreenSequence( req );
                // Every branch that renders the schedule page marks the screen sequence ready to
                // submit before toHtml.
                mySeq.setReadyToSubmit( true );
            }
            else
            {
                // Unticking the box re-renders the restore page with the checkbox unchecked and no
                // password fields.
                schedScreen = createSchedulePeopleScreen( req, res, thisSession, selectedPersonDNs,
                    "restore", false, false );
                ScreenSequence mySeq = ScreenSequence.getScreenSequence( req );
                mySeq.setReadyToSubmit( true );
            }
            toHtml( schedScreen, req, res );
        }
        else
            // Submit of the restore schedule
            if (operation != null && operation.equals( "restore" ))
            {
                // Restore submit: the password is checked only when the accounts box is ticked;
                // otherwise the request goes straight to the collector.
                String chxchangeaccounts = req.getParameter( CHXCHANGEACCOUNTS );
                if (chxchangeaccounts != null
                        && chxchangeaccounts.equals( "true" ))
                // Verify password entered for restoring
                {
                    String errMessage = null;
                    String password = req.getParameter( SuspendRestorePeopleServlet.RESTORE_ACCT_PWD_FD );
                    String[] createPassword = req.getParameterValues( CHXCREATEPASSWORD );
                    // Holds one DN, because the restore_action step allowed the accounts box only
                    // for a single person.
                    Collection selectedPersonDNs = (Collection)thisSession.getAttribute( "selectedDNs" ); // we already validate single person in prv screen.
                    try
                    {
                        // Generation wins only when the box is posted and the option is allowed;
                        // otherwise the typed password must pass validateAccountPassword.
                        boolean generatePwd = createPassword != null && isCreatePasswordOptionAllowed();
                        // validateAccountPassword returns true when no account DNs are stored, so
                        // a person without accounts passes with any password.
                        if (generatePwd || validateAccountPassword( req, password ) ) // no pwd requiements for account
                        {
                            // The stored requirement is cleared only on success, so a failed
                            // attempt can re-render the password section from it.
                            thisSession.removeAttribute( PWD_REQ_INFO );
                            forwardPage( req, res, PERSON_COLLECTOR );

                            return;
                        }
                    }
                    catch (PasswordRuleException e)
                    {
                        traceException( methodName, e, null );
                        StandardExceptionParameters.logException( this, methodName, e );
                        Locale locale = getLocale( req );
                        // The message is localized for the user's locale and travels to the
                        // re-rendered page through the "message" request attribute.
                        errMessage = e.getMessage( locale );
                    }
                    catch (InvalidPasswordException e)
                    {
                        traceException( methodName, e, null );
                        StandardExceptionParameters.logException( this, methodName, e );
                        Locale locale = getLocale( req );
                        errMessage = e.getMessage( locale );
                    }
                    // An EJB failure inside validateAccountPassword returns false without an
                    // exception, so the page re-renders with no message in that case.
                    if (errMessage != null)
                        req.setAttribute( "message", errMessage );

                    // mimic REstore account checkbox checked for back to page;
                    boolean chxchecked = true;
                    // Re-rendering with both flags true keeps the accounts box ticked and the
                    // password fields visible for another attempt.
                    boolean pwdReqd = true; // back to page will show password fields
                    String schedScreen = createSchedulePeopleScreen( req, res, thisSession,
                        selectedPersonDNs, "restore", chxchecked, pwdReqd );
                    ScreenSequence mySeq = ScreenSequence.getScreenSequence( req );
                    mySeq.setReadyToSubmit( true );
                    toHtml( schedScreen, req, res );
                }
                else
                    forwardPage( req, res, PERSON_COLLECTOR ); // simply forward to the person collector
            }
            else
                if (collectSelectedPeople( req, thisSession ))
                // people were selected in the list
                {
                    // Copies the selection into a Vector of DN strings for the authorization and
                    // delegate checks.
                    Object[] selectedPeople = MultiSelectUtility.getTotalSelection( req, "checkedPeople" );
                    Collection selectedPersonDNs = new Vector( selectedPeople.length );

                    for (int x = 0; x < selectedPeople.length; x++)
                    {
                        selectedPersonDNs.add( (String)selectedPeople[x] );
                    }

                    String multiOpsAction = operation;
                    // restore_person is renamed to "restore" for the helper checks only. The page
                    // itself is still built with the original operation.
                    if (operation.equals( RESTORE_PERSON_ACTION ))
                        multiOpsAction = "restore";

                    // A non-empty result is a message for the user about people the operation is
                    // not allowed on.
                    String message = PersonAccessHelper.checkAuthorization( req, selectedPersonDNs,
                        multiOpsAction );

                    boolean showConfirmationDialog = false;
                    // Only remove and suspend check for delegates; a non-empty warning turns on
                    // the confirmation dialog.
                    if (operation.equals( DELETE_PERSON_ACTION ) || operation.equals( SUSPEND_PERSON_ACTION ))
                    {
                        String warningMessage = PersonAccessHelper.checkForDelegates( req,
                            selectedPersonDNs, multiOpsAction );

                        if (warningMessage != null && !warningMessage.equals( "" ))
                        {
                            showConfirmationDialog = true;

                            if (message != null && !message.equals( "" ))
                            {
                                // Both messages are kept, separated by a blank line, for example
                                // "not allowed for X\n\ndelegates exist for Y".
                                message += "\n\n" + warningMessage; //$NON-NLS-1$
                            }
                            else
                            {
                                message = warningMessage;
                            }
                        }
                    }

                    // The page shows the session's selectedDNs from here on, not the local copy
                    // built above.
                    selectedPersonDNs = (Collection)thisSession.getAttribute( "selectedDNs" );

                    //Inform user that the operation is not allowed on the meta person.
                    if (message != null && !message.equals( "" ))
                    {
                        req.setAttribute( "message", message );

                        // When a message exists and nobody is left in the session list, the user
                        // goes back to the people list and no schedule is shown.
                        if (selectedPersonDNs.isEmpty()) //no person left for op. then go back to people list
                        {
                            forwardPage( req, res, "people_list" );
                            return;
                        }
                    }

                    // A fresh schedule page starts with the accounts box unchecked and no password
                    // fields.
                    boolean acctChxState = false;
                    boolean pwdReqd = false;
                    String schedScreen = createSchedulePeopleScreen( req, res, thisSession,
                        selectedPersonDNs, operation, acctChxState, pwdReqd );
                    ScreenSequence mySeq = ScreenSequence.getScreenSequence( req );
                    mySeq.setReadyToSubmit( true );
                    Map params = new HashMap();
                    // Now check if we have the Delegates Exist messages, if so show confirmation dialog before doing anything.
                    if (showConfirmationDialog)
                    {
                        // Passed to toHtml as a page parameter so the browser asks for
                        // confirmation as the page loads.
                        params.put( "onLoadJS", "javascript:confirmOrGoBack(document);" );
                    }
                    toHtml( schedScreen, params, req, res );
                }
                else
                // People were not collected. Forward to people list, with collection picked up on return.
                {
                    // With nothing selected, the people list is included instead, and it picks up
                    // the selection when it returns.
                    forwardToPeopleList( req, res );
                }
    }

    /**
     * Reads account.restore.password.suppress from the "enrole" properties. "true" in any letter
     * case gives true; a missing value, any other text or an IOException gives false.
     */
    private boolean isPwdSuppressFlagTrue()
    {
        boolean pwdSuppressed = false;
        try
        {
            String sSuppress = PropertiesManager.gInstance().getProperty(
                    "enrole", "account.restore.password.suppress" ); //$NON-NLS-1$ //$NON-NLS-2$
            pwdSuppressed = new Boolean( sSuppress ).booleanValue();
        }
        catch (IOException ioe)
        {
            pwdSuppressed = false;
        }
        return pwdSuppressed;
    }

    // ---------------------------
    // Helper methods for servlet
    // ---------------------------

    /**
     * This helper method displays the XSL for scheduling the data and time of the operation to be
     * performed on the list of persons.
     */
    private String createSchedulePeopleScreen( HttpServletRequest req, HttpServletResponse res,
                                               HttpSession thisSession,
                                               Collection selectedPersonDNs, String parameter,
                                               boolean isPwdEditable, boolean pwdReqd )
    throws ServletException, IOException
    {
        // Builds the page XML as one string. parameter is the operation, isPwdEditable pre-checks
        // the accounts box, and pwdReqd adds the password section on the restore page.
        final String methodName = "createSchedulePeopleScreen"; //$NON-NLS-1$

        // Get current locale
        Locale locale = getLocale( req );

        //Retrieve the labels
        I18NMessage labels = new I18NMessage( locale, "Labels" );

        I18NMessage messages = new I18NMessage( locale, "Messages" );
        // Build the page tag.
        StringBuffer xmlString = new StringBuffer( "" );

        // <page> tag
        Tag pageTag = new Tag( "page" );
        // The operation name becomes the page name, for example "suspend" or "restore_person".
        pageTag.addAttribute( "name", parameter );
        xmlString.append( pageTag.open() );

        // <head> tag
        Tag headTag = new Tag( "head" );
        xmlString.append( headTag.open() );

        // Create the path to go into head:
        String pathStart = Path.getPath( labels, true, UIContext.getPathBase( req ), labels
                .getMessage( PEOPLE_MANAGEMENT ) );

        // Now append the action that fired us.
        Tag pathTag_Info = new Tag( "pathInfo" );
        pathTag_Info.addAttribute( "dir", I18NMessage.getLanguageDirection( labels ) ); //$NON-NLS-1$
        xmlString.append( pathTag_Info.open() );

        Tag pathTag = new Tag( "path", pathStart );
        xmlString.append( pathTag.toString() );

        // Remove, suspend and "restore" add "_person" to form the label key, so "remove" looks up
        // "remove_person". restore_person is used unchanged.
        String label = labels.getMessage( parameter.equals( DELETE_PERSON_ACTION )
                || parameter.equals( SUSPEND_PERSON_ACTION ) || parameter.equals( "restore" ) ? parameter + "_person" : parameter );
        Tag finalPath = new Tag( "finalPath", label );
        xmlString.append( finalPath.toString() );

        xmlString.append( pathTag_Info.close() );

        // </head> tag
        xmlString.append( headTag.close() );

        // <body> tag
        Tag bodyTag = new Tag( "body" ); //$NON-NLS-1$
        xmlString.append( bodyTag.open() );

        // cue
        String cueLabel = messages.getMessage( SCHEDULE_EFFECTIVE_DATE );
        Tag cue_tag = new Tag( "cue", cueLabel );
        xmlString.append( cue_tag.toString() );

        /*--- Construct the context sensitive help icon ---*/
        String helpTopic = "";

        // Any other operation leaves helpTopic empty for constructHelpIcon.
        if (parameter.equals( DELETE_PERSON_ACTION ))
            helpTopic = "ORG_PEOPLE_DELETE_SCHEDULE";
        else
            if (parameter.equals( SUSPEND_PERSON_ACTION ))
                helpTopic = "ORG_PEOPLE_SUSPEND_SCHEDULE";
            else
                if (parameter.equals( RESTORE_PERSON_ACTION ) || parameter.equals( "restore" ))
                    helpTopic = "ORG_PEOPLE_RESTORE_SCHEDULE";

        xmlString.append( HelpUtil.constructHelpIcon( getServletConfig()
                .getServletContext(), req, helpTopic ) );

        // Now we are going to create our four main form elements: Suspend Accounts, New Password, Confirm Password and Effective Date

        Tag formTag = new Tag( "form" );
        // Posts to person_collector. The form's own submit button is turned off because the submit
        // and cancel buttons sit in the list header.
        formTag.addAttribute( "action", PERSON_COLLECTOR );
        formTag.addAttribute( "submitButton", "false" );
        formTag.addAttribute( "no_reset", "true" );
        xmlString.append( formTag.open() );

        boolean pwdEditable = isPwdEditAllowed( req );
        boolean isThisForSelf = isThisForSelf( req );

        String accountsLabel = labels.getMessage( CHANGE_ACCOUNTS );

        // Delete and suspend get their own label, and every other operation, including
        // restore_person, gets the restore label.
        if (parameter != null)
            if (parameter.equals( DELETE_PERSON_ACTION ))
                accountsLabel = labels.getMessage( DELETE_ACCOUNTS );
            else
                if (parameter.equals( SUSPEND_PERSON_ACTION ))
                    accountsLabel = labels.getMessage( SUSPEND_ACCOUNTS );
                else
                    accountsLabel = labels.getMessage( RESTORE_ACCOUNTS );

        Tag inputchxchxaccounts = new Tag( "input" );

        inputchxchxaccounts.addAttribute( "type", "checkbox" );
        inputchxchxaccounts.addAttribute( "name", CHXCHANGEACCOUNTS );

        // Checked when service reports a valid account restore or re-renders after a failed
        // password.
        if (isPwdEditable)
            inputchxchxaccounts.addAttribute( "checked", "true" );

        inputchxchxaccounts.addAttribute( "value", "true" );
        // A PwdReqInfo in the session, left by the restore_action step, marks the account restore
        // as valid.
        PwdReqInfo ri = (PwdReqInfo)thisSession.getAttribute( PWD_REQ_INFO );
        boolean acctRestoreValid = (ri != null);

        // Remove and suspend keep the plain checkbox with no onClick, so ticking it does not
        // resubmit the page.
        if (parameter.equals( DELETE_PERSON_ACTION )
                || parameter.equals( SUSPEND_PERSON_ACTION ))
        {

        }
        else
        // restore page
        {
            Boolean pwdConflictDn = (Boolean)req.getAttribute( ACCT_RESTORE_PWD_CONFLICT );
            Boolean noAccountDn = (Boolean)req.getAttribute( NO_ACCT_TO_RESTORE );

            // Checks run in order: several people, then a password conflict, then no account. The
            // first match replaces the checkbox with reason text, and only when none match is the
            // resubmitting checkbox kept.
            if (selectedPersonDNs != null
                    && selectedPersonDNs.size() > 1)
            {
                // Multiple selection
                String reason = messages.getMessage( RESTORE_ACCT_INVALID );
                inputchxchxaccounts = new Tag( "data", reason );
            }
            else
                if (pwdConflictDn != null)
                {
                    // this person has account of password conflict
                    String reason = messages.getMessage( RESTORE_ACCT_PWD_CONFLICT );
                    inputchxchxaccounts = new Tag( "data", reason );
                }
                else
                    if (noAccountDn != null)
                    {
                        // this person has no account to restore
                        String reason = messages.getMessage( NO_ACCT_TO_RESTORE );
                        inputchxchxaccounts = new Tag( "data", reason );
                    }
                    else
                    {
                        // clicking the checkbox resubmits the page to check the accounts
                        inputchxchxaccounts.addAttribute( "onClick",
                            ACCT_CHECKBOX_JS );
                    }
        }

        // Whichever of the checkbox and the reason text remains is wrapped in a labelled
        // formElement.
        Tag formElementAccounts = new Tag( "formElement", inputchxchxaccounts ); // put change accounts check box
        formElementAccounts.addAttribute( "label", accountsLabel );
        xmlString.append( formElementAccounts.toString() );

        // Stays false unless the restore requirement is 1, so the password inputs below are shown
        // whenever pwdReqd is set.
        boolean oneTimePwd = false;

        // pwd fields are visible during restore, don't show these fields if the account has password sync etc.
        if (parameter.equals( "restore" ) && pwdReqd)
        {
            // requirement 1 means a password is generated
            oneTimePwd = (ri.getRequirement() == 1);

            // Built only on the "restore" page when a password is needed; it uses the PwdReqInfo
            // stored in the session.
            Tag inputCreatePwd = new Tag( "input" );
            inputCreatePwd.addAttribute( "type", "checkbox" );
            inputCreatePwd.addAttribute( "name", CHXCREATEPASSWORD );
            inputCreatePwd.addAttribute( "onClick", JS_TOGGLE_PWD_FIELDS );
            // check if one-time-pwd option is allowed.
            boolean pwdlessAllowed = isCreatePasswordOptionAllowed();
            // When the option is not allowed the checkbox is rendered disabled and without a
            // value, so service cannot treat a generated password as allowed.
            if (pwdlessAllowed)
            {
                String[] genForm = req.getParameterValues( CHXCREATEPASSWORD );
                // With requirement 1 the box is pre-checked, and its onClick is replaced so
                // clicking cannot uncheck it.
                if (oneTimePwd)
                {
                    inputCreatePwd.addAttribute( "checked", "true" ); // Need to also disable the check box
                    inputCreatePwd.addAttribute( "onClick", "this.checked = true" );
                }
                else
                if (genForm != null
                        && genForm.equals( "true" ))
                    inputCreatePwd.addAttribute( "checked", "true" );
                // Posting "true" is what service tests for when deciding to skip password
                // validation.
                inputCreatePwd.addAttribute( "value", "true" );
            }
            else
                inputCreatePwd.addAttribute( "disabled", "true" );

            Tag formElementPwdChx = new Tag( "formElement", inputCreatePwd ); // create check box for generating the password
            formElementPwdChx.addAttribute( "label", labels.getMessage( GENERATE_PASSWORD ) );

            xmlString.append( formElementPwdChx.toString() );
        }

        // Password inputs appear only when a password is required and none is generated.
        if (pwdReqd && !oneTimePwd) // hide fields for not having password
        {
            // New Password
            String passwordLabel = labels.getMessage( PASSWORD_LABEL );

            Tag formElementPwd = new Tag( "formElement" );
            formElementPwd.addAttribute( "label", passwordLabel );
            xmlString.append( formElementPwd.open() );

            Tag inputTagPwd = new Tag( "input" );
            inputTagPwd.addAttribute( "type", "password" );
            inputTagPwd.addAttribute( "name", SuspendRestorePeopleServlet.RESTORE_ACCT_PWD_FD );

            // A value stored in the session is escaped before it is written into the value
            // attribute.
            String newPassword = (String)thisSession.getAttribute( NEW_PASSWORD );
            if (newPassword != null)
                inputTagPwd.addAttribute( "value", TextUtility.escapeSpecialCharacters( newPassword ) );

            // Both password inputs run DO_READ_ONLY when they gain focus.
            inputTagPwd.addAttribute( ON_FOCUS, DO_READ_ONLY );
            // open(true) writes the input as a tag with no separate closing tag.
            xmlString.append( inputTagPwd.open( true ) ); // Need to define open with no tagend
            xmlString.append( formElementPwd.close() );

            // Password Confirmation
            formElementPwd = new Tag( "formElement" ); //$NON-NLS-1$
            passwordLabel = labels.getMessage( CONFIRM_PASSWORD_LABEL );

            formElementPwd.addAttribute( "label", passwordLabel );
            xmlString.append( formElementPwd.open() );

            inputTagPwd = new Tag( "input" );
            inputTagPwd.addAttribute( "type", "password" );
            inputTagPwd.addAttribute( "name", RESTORE_ACCT_PWD_CONFIRM_FD );

            String verifyPassword = (String)thisSession.getAttribute( NEW_VERIFY_PWD );
            if (verifyPassword != null)
                inputTagPwd.addAttribute( "value", TextUtility.escapeSpecialCharacters( verifyPassword ) );

            inputTagPwd.addAttribute( ON_FOCUS, DO_READ_ONLY );
            xmlString.append( inputTagPwd.open( true ) ); // Need to define open with no tagend

            // link to the password rules popup
            Tag tdContent = new Tag( "a", NBSP + labels.getMessage( VIEW_PWD_RULE_KEY ) );
            // Clicking the link calls SHOW_PWD_RULE_JS, the password rules popup.
            tdContent.addAttribute( "href", SHOW_PWD_RULE_JS );
            xmlString.append( tdContent );

            xmlString.append( formElementPwd.close() );

            // pwd error messages which are fetched in javascript.
            String pwdReqMsg = messages.getMessage( NEW_PWD_MSG );
            // Hidden inputs carry the localized "password required" and "passwords do not match"
            // texts for the page's scripts.
            Input tmpInput = new Input( "hidden", NEW_PWD_MSG_FD, pwdReqMsg );
            xmlString.append( tmpInput );

            String matchPwdMsg = messages.getMessage( CONF_PWD_MATCH_MSG );
            tmpInput = new Input( "hidden", CONF_PWD_MATCH_MSG_FD, matchPwdMsg );
            xmlString.append( tmpInput );
        }

        traceText( methodName,
            "[SuspendRestorePeopleServlet.createSchedulePeopleScreen  using ClientDateInput" ); //$NON-NLS-1$
        // The date picker is built for the user's locale, with a schedule required before submit.
        ClientDateInput di = new ClientDateInput( locale, req );
        di.setIsScheduleRequired( true );//Specify schedule required as true
        Tag formElement = new Tag( "formElement", di );

        String effLabel = labels.getMessage( "effectivedate" );
        formElement.addAttribute( "label", effLabel );

        // The name is set before formElement.toString() renders the date input, giving the field
        // "effectiveDate".
        di.setName( DATE_PREFIX + "Date" );

        xmlString.append( formElement.toString() );

        // <list> tag including list header and multi select columns
        Tag listTag = new Tag( "list" );
        // Three data columns and one action column for the list of selected people.
        listTag.addAttribute( "dataCols", DATACOLS_VAL );
        listTag.addAttribute( "actionCols", ACTIONCOLS_VAL );
        xmlString.append( listTag.open() );

        Tag listHeaderTag = new Tag( "listHeader" );
        // noAbort is written on the list header, which also holds the submit and cancel buttons.
        listHeaderTag.addAttribute( "noAbort", "true" );
        xmlString.append( listHeaderTag.open() );

        String nameLabel = labels.getMessage( "name" ); //$NON-NLS-1$
        Tag nameHeader = new Tag( "colHeader", nameLabel );
        xmlString.append( nameHeader.toString() );

        String url = null;

        // Remove and suspend submit to person_collector with the operation appended; restore and
        // restore_person use the restore schedule script instead.
        if (parameter.equals( DELETE_PERSON_ACTION )
                || parameter.equals( SUSPEND_PERSON_ACTION ))
            //Do normal action
            url = SUBMIT_BUTTON_URL + "'" + parameter + "')";
        else
            // Restore person action
            url = SUBMIT_RESTORE_SCHEDULE_JS; // schedule and create mutiple accounts

        // submit button
        Button button = new Button( url, labels.getMessage( SUSPEND_PEOPLE ), "buttonsubmit" );

        xmlString.append( button.toString() );

        // cancel button
        Button cancelButton = new Button( CANCEL_BUTTON_URL, labels.getMessage( CANCEL_PEOPLE ),
                "buttoncancel" );
        xmlString.append( cancelButton.toString() );
        xmlString.append( listHeaderTag.close() );

        Tag formCollectionTag = new Tag( "formElement" );
        // An empty formElement whose colHeader attribute names the "selectedPeople" column.
        formCollectionTag.addAttribute( "colHeader", "selectedPeople" );
        xmlString.append( formCollectionTag.toString() );

        // now add a list of people selected
        Tag listBodyTag = new Tag( "listBody" );
        xmlString.append( listBodyTag.open() );

        // The message is removed after reading so it is rendered once. If the person list is also
        // empty, gotoprev=Y is emitted.
        String lastmessage = (String)req.getAttribute( "message" );
        req.removeAttribute( "message" );
        if (lastmessage != null)
        {
            Input tmpInput = new Input( "hidden", "message", lastmessage );
            xmlString.append( tmpInput );

            // If there are no persons to show go previous page
            if (selectedPersonDNs.isEmpty())
            {
                Input gotoprev = new Input( "hidden", "gotoprev", "Y" );
                xmlString.append( gotoprev );
            }
        }

        // One row is added per DN, in the order of the collection passed in.
        Iterator ite = selectedPersonDNs.iterator();

        while (ite.hasNext())
        {
            String personDN = (String)ite.next();
            String name = "";
            try
            {
                // Tries the name as a Person first, wrapped in CDATA. If that throws, BPPerson is
                // tried; if both fail the row shows an empty name.
                name = "<![CDATA[" + NameUtility.getName( req, personDN, "Person" ) + "]]>";
            }
            catch (Exception e)
            {
                // fall back to the Business Partner person name
                try
                {
                    name = NameUtility.getName( req, personDN, "BPPerson" );
                }
                catch (Exception ex)
                {
                    traceException( methodName, e,
                        "Unable to find person's name for: \n" + personDN ); //$NON-NLS-1$
                }
            }

            Tag row = new Tag( "row" );

            xmlString.append( row.open() );

            Tag cell = new Tag( "data", name );

            xmlString.append( cell.toString() );

            xmlString.append( row.close() );
        }

        // form submission
        Tag submission = new Tag( "submitAction" );
        // The submitAction holds an empty url tag.
        xmlString.append( submission.open() );

        Tag urlTag = new Tag( "url" );

        xmlString.append( urlTag.toString() );

        xmlString.append( submission.close() );

        xmlString.append( listBodyTag.close() );

        xmlString.append( listTag.close() );

        xmlString.append( formTag.close() );

        // </body> tag
        xmlString.append( bodyTag.close() );

        // </page> tag
        xmlString.append( pageTag.close() );

        // The caller passes this XML to toHtml.
        return xmlString.toString();
    }

    /**
     * This method checks whether any people were selected on the previous screen.
     */
    private boolean collectSelectedPeople( HttpServletRequest req, HttpSession thisSession )
    throws ServletException, IOException
    {
        // A null or empty selection returns false, which sends service to forwardToPeopleList.
        Object[] selectedPeople = MultiSelectUtility.getTotalSelection( req, "checkedPeople" );

        if (selectedPeople != null && selectedPeople.length != 0)
            return true;
        else
            return false;
    }

    /**
     * Shows the combined password rules of the accounts whose password validateAccountPassword checks.
     */
    private void showPasswordRules( HttpServletRequest req, HttpServletResponse res )
    throws ServletException, IOException
    {
        try
        {
            // The home is looked up by JNDI name here without the cached class field, and a new
            // bean is created on each call.
            PasswordManager passwordManager = ((PasswordManagerHome)EJBFactory.getHome(
                "enroleejb.PasswordManagerHome", PasswordManagerHome.class )).create();
            // The rules are combined over the DNs in RESTORE_ACCT_DNS, which the restore_action
            // step stores only for requirement 0.
            req.setAttribute( "passwordRuleInfo", passwordManager.getCombinedPasswordRules( getSignedToken( req ),
                (Collection)req.getSession( false ).getAttribute( RESTORE_ACCT_DNS ), false ) );
        }
        catch (Exception e)
        {
            traceException( "showPasswordRules", e, null );
            throw new ServletException( e.getMessage() );
        }
        // Included, not forwarded, so the rules view renders into this response using the
        // passwordRuleInfo request attribute.
        getServletContext().getRequestDispatcher( "/view_password_rules" ).include( req, res );
    }

    /**
     * This method returns the signed token of the session subject.
     * <p>
     * 
     * @return AuthenticationObject - the signed token
     * @param req HttpServletRequest
     */
    private AuthenticationObject getSignedToken( HttpServletRequest req )
    throws ServletException
    {
        final String methodName = "getSignedToken"; //$NON-NLS-1$

        try
        {
            HttpSession thisSession = req.getSession( false );

            Subject subject = (Subject)thisSession.getAttribute( "subject" );

            // The token is extracted from the JAAS Subject in the session; a failure becomes a
            // ServletException carrying the original message.
            AuthenticationObject signedToken = AuthenticationObjectExtractor
                    .getAuthenticationObject( subject );

            return signedToken;
        }
        catch (ApplicationException e)
        {
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
            throw new ServletException( e.getMessage() );
        }
    }

    /*
     * validate the password by combining all the password rules for all the accounts of this user and testing it against the specified password.
     * 
     * @param req the http request
     * 
     * @param pwd the specified password
     * 
     * @return true if specified password is OK
     */
    private boolean validateAccountPassword( HttpServletRequest req, String pwd )
    throws PasswordRuleException, InvalidPasswordException
    {
        final String methodName = "validateAccountPassword";

        //Fetch from session                        
        HttpSession thisSession = req.getSession( false );

        // Naming, create, remote and application errors are logged and leave valid false. Password
        // rule and invalid password errors are rethrown to service.
        boolean valid = false;
        UserAuthInfo userAuthInfo = getUserAuthInfo( req );
        // The user DN is used only in the trace text of the password rule failure.
        DistinguishedName userDName = new DistinguishedName( userAuthInfo.getUserDN() );
        //      retrieve password policy manager
        PasswordManager passwordManager = null;
        try
        {
            PlatformContext ctx = ITIMPlatformContext.getInstance();
            Subject subject = (Subject)thisSession.getAttribute( "subject" );
            Collection accountDNs = (Collection)thisSession.getAttribute( RESTORE_ACCT_DNS );
            /*
             * If the suppress flag is set, only the accounts which require a password on restore are collected.
             */
            Collection acctDnstoCheck = accountDNs;
            // With no stored accounts there is nothing to check, so any password passes.
            if (accountDNs == null || accountDNs.isEmpty())
            {
                //no account exists, no password required.
                return true;
            }

            // With the suppress flag on, only accounts that need a password on restore are
            // checked. For example, 3 accounts with 1 needing one means only that 1 is checked.
            if (isPwdSuppressFlagTrue())
            {
                acctDnstoCheck = getAcctWithPwdRequiredOnRestore( thisSession, accountDNs );
            }

            // The home class is loaded once and cached in passwordManagerHomeClass for later
            // calls.
            PasswordManagerHome pwdMgrHome = (PasswordManagerHome)EJBFactory.getHome(
                "enroleejb.PasswordManagerHome",
                (passwordManagerHomeClass == null)
                ? (passwordManagerHomeClass = classForName( PasswordManagerHome.class.getName() ))
                : passwordManagerHomeClass );

            passwordManager = pwdMgrHome.create();
            AuthenticationObject signedToken = AuthenticationObjectExtractor
                    .getAuthenticationObject( subject );
            // Checks the password against the combined rules of acctDnstoCheck; a rule breach
            // comes back as an exception, not false.
            valid = passwordManager.validatePassword( signedToken, acctDnstoCheck, pwd, false );
        }
        catch (javax.ejb.CreateException e)
        {
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
        }
        catch (javax.naming.NamingException e)
        {
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
        }
        catch (java.rmi.RemoteException e)
        {
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
        }
        catch (PasswordRuleException pre)
        {
            traceException( methodName, pre,
                " Unable to get combined password rules for all accounts of user: " + userDName );
            valid = false;
            // Rethrown so service can show the localized reason.
            throw pre;
        }
        catch (InvalidPasswordException e)
        {
            traceException( methodName, e, null );
            valid = false;
            throw e;
        }
        catch (ApplicationException e)
        {
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
        }
        finally
        {
            try
            {
                // The bean is removed whether validation passed, failed or threw, and errors
                // during removal are ignored.
                if (passwordManager != null)
                    passwordManager.remove();
            }
            catch (Exception e1)
            {
                // Ignore
            }
        }

        return valid;
    }

    /**
     * Filters accountDNs down to those whose restore needs a password. Each account is asked on
     * its own, so one failure affects only that account.
     */
    private Collection getAcctWithPwdRequiredOnRestore( HttpSession thisSession, Collection accountDNs )
    {
        final String methodName = "getAcctWithPwdRequiredOnRestore";
        // A HashSet, so duplicate DNs in the input appear once in the result.
        Collection acctDnstoCheck = new HashSet( accountDNs.size() );
        Iterator it = accountDNs.iterator();
        try
        {
            AccountManager aManager = getAccountManager();
            while (it.hasNext())
            {
                Object acctDN = it.next();
                Collection acctDn = new HashSet( 1 );
                acctDn.add( acctDN );
                try
                {
                    // The token is extracted inside the loop, so an extraction failure, an
                    // ApplicationException, also adds just that account.
                    Subject subject = (Subject)thisSession.getAttribute( "subject" );
                    AuthenticationObject signedToken = AuthenticationObjectExtractor
                            .getAuthenticationObject( subject );
                    // Passes a one-element collection, so the answer belongs to exactly this
                    // account.
                    boolean pwdReq = aManager.isPwdRequiredOnRestore( signedToken, acctDn );
                    if (pwdReq) //only password required.
                        acctDnstoCheck.add( acctDN );
                }
                catch (ApplicationException ae)
                {
                    traceException( methodName, ae, null );
                    // An account whose check fails is kept, so its password rules still apply.
                    acctDnstoCheck.add( acctDN ); //when in doubt, add acct
                }
                catch (java.rmi.RemoteException e)
                {
                    traceException( methodName, e, null );
                    acctDnstoCheck.add( acctDN );
                }
            }
        }
        catch (ServletException se)
        {
            traceException( methodName, se, null );
            // If the account manager cannot be created, every account is checked.
            acctDnstoCheck = accountDNs;
        }
        return acctDnstoCheck;
    }

    private Collection getAccountDNs( Collection acctMOs )
    {
        // Turns AccountMO objects into a set of their distinguished names; duplicates collapse.
        Collection np = new HashSet( acctMOs.size() );
        Iterator it = acctMOs.iterator();
        while (it.hasNext())
        {
            AccountMO acctMO = (AccountMO)it.next();
            np.add( acctMO.getDistinguishedName() );
        }
        return np;
    }

    private Collection getAcctDNsForPerson( HttpServletRequest req, DistinguishedName personDN )
    throws ServletException
    {
        final String methodName = "getAcctDNs";
        HttpSession thisSession = req.getSession( false );
        try
        {
            // Uses the provisioning API AccountManager built on the platform context and Subject,
            // not the EJB AccountManager used elsewhere.
            PlatformContext ctx = ITIMPlatformContext.getInstance();
            Subject subject = (Subject)thisSession.getAttribute( "subject" );
            PersonMO person = new PersonMO( ctx, subject, personDN );
            com.ibm.itim.apps.provisioning.AccountManager aManager = new com.ibm.itim.apps.provisioning.AccountManager( ctx, subject );
            // Fetches every account of the person for the user's locale. Remote and application
            // errors become ServletExceptions.
            Collection accts = aManager.getAccounts( person, getLocale( req ) );
            Collection np = getAccountDNs( accts );
            return np;
        }
        catch (java.rmi.RemoteException e)
        {
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
            throw new ServletException( e.getMessage() );
        }
        catch (ApplicationException e)
        {
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
            throw new ServletException( e.getMessage() );
        }
    }

    /**
     * Forward request to a page within the webclient
     * 
     * @exception ServletException
     */
    private void forwardPage( HttpServletRequest req, HttpServletResponse res, String page )
    throws ServletException
    {
        final String methodName = "forwardPage";
        try
        {
            // Builds "/" + page, for example "/person_collector". Any failure is traced and
            // replaced by a ServletException with no message.
            getServletContext().getRequestDispatcher( new StringBuffer().append( "/" ).append( page )

            .toString() ).forward( req, res );
        }
        catch (Exception e)
        {
            traceException( methodName, e, null );

            throw new ServletException();
        }
    }

    private PersonManager getPersonManager()
    throws ServletException
    {
        String methodName = "getPersonManager()"; //$NON-NLS-1$
        PersonManagerHome personManagerHome;
        PersonManager personManager = null;

        try
        {
            // The home class is cached in personManagerHomeClass on first lookup; a new bean is
            // created on each call.
            personManagerHome = (PersonManagerHome)EJBFactory.getHome(
                "enroleejb.PersonManagerHome",
                (personManagerHomeClass == null)
                ? (personManagerHomeClass = classForName( PersonManagerHome.class.getName() ))
                : personManagerHomeClass );

            personManager = personManagerHome.create();
        }
        catch (NamingException e)
        {
            traceException( methodName, e, null );
            throw new ServletException( e.getMessage() );
        }
        catch (CreateException e)
        {
            traceException( methodName, e, null );
            throw new ServletException( e.getMessage() );
        }
        catch (RemoteException e)
        {
            traceException( methodName, e, null );
            throw new ServletException( e.getMessage() );
        }

        return personManager;
    }

    private AccountManager getAccountManager()
    throws ServletException
    {
        String methodName = "getAccountManager()";
        AccountManagerHome acctManagerHome;
        AccountManager acctManager = null;

        try
        {
            // Same lazy cache pattern, using accountManagerHomeClass.
            acctManagerHome = (AccountManagerHome)EJBFactory.getHome(
                "enroleejb.AccountManagerHome",
                (accountManagerHomeClass == null)
                ? (accountManagerHomeClass = classForName( AccountManagerHome.class.getName() ))
                : accountManagerHomeClass );
            acctManager = acctManagerHome.create();
        }
        catch (NamingException e)
        {
            traceException( methodName, e, null );
            throw new ServletException( e.getMessage() );
        }
        catch (CreateException e)
        {
            traceException( methodName, e, null );
            throw new ServletException( e.getMessage() );
        }
        catch (RemoteException e)
        {
            traceException( methodName, e, null );
            throw new ServletException( e.getMessage() );
        }
        return acctManager;
    }

    /**
     * This method turns control over to the people_list web client page It is here because this
     * servlet is not meant to handle the null case. It will only handle items passed to it.
     */
    private void forwardToPeopleList( HttpServletRequest req, HttpServletResponse res )
    throws ServletException, IOException
    {
        String url = "/people_list";

        // The list is included at page 1.
        req.setAttribute( "pageNo", "1" );

        getServletContext().getRequestDispatcher( url ).include( req, res );
    }

    /**
     * Returns the tenant directory system's password-edit flag. A token failure or any EJB error
     * gives false.
     */
    private boolean isPwdEditAllowed( HttpServletRequest req )
    {
        String methodName = "isPwdEditAllowed";

        // Fetch from session                        
        HttpSession thisSession = req.getSession( false );
        Subject subject = (Subject)thisSession.getAttribute( "subject" );
        AuthenticationObject signedToken = null;

        try
        {
            signedToken = AuthenticationObjectExtractor.getAuthenticationObject( subject );
        }
        catch (ApplicationException e)
        {
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
            return false;
        }

        // The tenant comes from the signed-in user's auth info, not from the selected people.
        String tenantDN = getUserAuthInfo( req ).getTenantDN();
        TenantPropertiesManager tenantPropsManager = null;

        try
        {
            TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome)EJBFactory
                    .getHome(
                        "enroleejb.TenantPropertiesManagerHome",
                        (tenantPropertiesManagerHomeClass == null)
                        ? (tenantPropertiesManagerHomeClass = classForName( TenantPropertiesManagerHome.class
                                .getName() ))
                        : tenantPropertiesManagerHomeClass );
            tenantPropsManager = tenantPropsManagerHome.create();

            // we retrieve the directory system for this tenant
            DirectorySystem dirSystem = tenantPropsManager.getDirectorySystem( signedToken, tenantDN );

            return dirSystem.isPwdEditAllowed();
        }
        catch (Exception e)
        {
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
        }
        finally
        {
            //remove the bean
            try
            {
                // The bean is removed in finally, and any Throwable during removal is ignored.
                tenantPropsManager.remove();
            }
            catch (Throwable t)
            {
                // ignore
            }
        }
        return false;
    }

    /**
     * True only when exactly one DN is selected and it equals getPersonDN(req). Several DNs, a
     * mismatch or any exception give false.
     */
    private boolean isThisForSelf( HttpServletRequest req )
    {
        String methodName = "isThisForSelf";
        boolean b = false;
        boolean multiple = false;

        HttpSession thisSession = req.getSession( false );

        try
        {
            Collection selectedPersonDNs = (Collection)thisSession.getAttribute( "selectedDNs" );
            if (selectedPersonDNs.size() > 1)
                multiple = true;

            String pDN = new String();

            if (!multiple)
            {
                // Reached only when the collection holds at most one DN; an empty one throws and
                // ends in the catch, giving false.
                pDN = (String)selectedPersonDNs.iterator().next();
                if (pDN.equals( getPersonDN( req ) ))
                    b = true;
            }
        }
        catch (Exception e)
        {
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
        }
        return b;
    }

    /*
     * a copy of java.lang.Class.forName( className ) which can be used as a callback method for Class.forName
     */
    static Class classForName( String className )
    {
        try
        {
            // Wraps the checked ClassNotFoundException as a NoClassDefFoundError so it can be
            // called inside the conditional expressions that fill the home-class caches.
            return Class.forName( className );
        }
        catch (ClassNotFoundException e)
        {
            // if the class is not found, throw an error
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
