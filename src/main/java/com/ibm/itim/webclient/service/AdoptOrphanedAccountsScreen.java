package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.account.AccountManager;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.NameUtility;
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
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Builds the XML for the adopt-orphaned-accounts confirmation page. It lists each selected account
 * that still has no owner next to the chosen owner's name, and drops accounts that gained an owner
 * after they were selected.
 */
public class AdoptOrphanedAccountsScreen {

	private static final String ADOPT_ORPHAN_CUE = "adoptOrphanCue";
    private static final String HEAD_NAME = "userID";
    private static final String HEAD_ORPHAN_OWNER = "accOwner";
    private static final String SUBMIT_BUTTON_ALT = "submitAlt";
    private static final String SUBMIT_BUTTON_URL = "javascript:submitInProvisioning(document.forms['body'],'adopt_control_servlet','adoptAccount')";
    private static final String SEARCH_BUTTON_URL = "javascript:submitInProvisioning(document.forms['body'],'search','')";
    private static final String SEARCH_BUTTON_IMAGE = "buttonsearch";
    private static final String SEARCH_BUTTON_ALT = "searchAlt";
    private static final String NO_ACC_OWNER = "noAccOwner";
    private static final String SUBMIT_BUTTON_IMAGE = "buttonsubmit";
    private static final String DATA_COLS = "dataCols";
    private static final String ACCOUNT_JNDI = "enroleejb.AccountManagerHome";
    private static final String DESTINATION_SERVLET = "destination_servlet";

	// SystemLog  object
    private SystemLog               log                     = SystemLog.getInstance();
    private HttpServletRequest req = null;
    private Collection accountDNCol = null;
    private Vector orphanedAccounts = null;
    private String serviceDN = null;

    private String pathText = null;
    private String finalPathText = null;
    private Locale locale = null;
    private UserAuthInfo userAuthInfo = null;
    private String userDN = null;

    private static final Object CLASS_NAME = (AdoptOrphanedAccountsScreen.class).getName() ;
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    private String helpText = null;

    //session object names for page stmp
    public static final String SESSION_PERSON_DN = "session_person_dn";
    public static final String SESSION_SERVICE_DN = "session_service_dn";

    /**
     * Constructor
     */
    public AdoptOrphanedAccountsScreen(HttpServletRequest req, UserAuthInfo userAuthInfo, String userDN, String pathText, String finalPathText, String helpText) {

        // The request is kept and read again later. The session is fetched with getSession(false),
        // so a session must already exist when getTheXML or getSelectedAccounts runs.
        super();

        this.req = req;

        this.userAuthInfo = userAuthInfo;

        this.userDN = userDN;

        this.pathText = pathText;
        this.finalPathText = finalPathText;

        this.helpText = helpText;

    }

    //constructs the XML
    public String getTheXML()
    throws ServletException{

        try{


            //get the required info for the XML

            I18NMessage messages = new I18NMessage(LocaleUtil.getLocale(req),"Messages");
            I18NMessage labels = new I18NMessage(LocaleUtil.getLocale(req),"Labels");
            // getSession(false) returns null when no session exists. Every later setAttribute call
            // on it would then throw, and the catch below turns that into a ServletException.
            HttpSession session = req.getSession(false);


            // Tags are appended in strict open/close pairs: page, head, pathInfo, body, list,
            // listHeader, listBody. Any early return must still close them all or the XML will be
            // malformed.
            StringBuffer sb = new StringBuffer("");
            Tag page = new Tag("page");
            sb.append(page.open());

            Tag head = new Tag("head");
            sb.append(head.open());

            Tag pathInfo = new Tag("pathInfo");
            // The direction attribute comes from the label bundle, so the path renders
            // right-to-left for locales that need it.
            pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));

            sb.append(pathInfo.open());
            Tag path = new Tag("path", pathText);
            sb.append(path.toString());

            Tag pathFinal = new Tag("finalPath", finalPathText);
            sb.append(pathFinal.toString());
            sb.append(pathInfo.close());

            sb.append(head.close());


            Tag body = new Tag("body");
            sb.append(body.open());


            //cue

            String cueMessage = messages.getMessage(ADOPT_ORPHAN_CUE);

            Tag cue = new Tag("cue", cueMessage);
            sb.append(cue.toString());

            //help icon
            sb.append(helpText);

            //List

            Tag list = new Tag("list");
            // The data column attribute is set to the literal "columns".
            list.addAttribute(DATA_COLS, "columns");

            sb.append(list.open());

            Tag header = new Tag("listHeader");
            sb.append(header.open());


            //***  Screen button (second to the right)

            String altSubmit = labels.getMessage(SUBMIT_BUTTON_ALT);

            // The submit button posts to the adopt control servlet with the adoptAccount action.
            // That servlet reads the account list from the session attribute set below, not from
            // form fields.
            Button submitButton = new Button(SUBMIT_BUTTON_URL, altSubmit, SUBMIT_BUTTON_IMAGE);

            sb.append(submitButton.toString());


            //***  Header column (center)

            Tag colHeader1 = new Tag("colHeader");
            sb.append(colHeader1.open());

            String head_name = labels.getMessage(HEAD_NAME);
            // The label text is appended without escaping, so labels holding XML special
            // characters would break the page.
            sb.append(head_name + colHeader1.close());

       //     Header column (center)

            Tag colHeader2 = new Tag("colHeader");
            sb.append(colHeader2.open());

            //  ACCOUNT_OWNER
            String head_owner = labels.getMessage(HEAD_ORPHAN_OWNER);
            sb.append(head_owner + colHeader2.close());

            sb.append(header.close());

            Tag listBody = new Tag("listBody");
            sb.append(listBody.open());


        //Get a list of the account(s) the admin has selected

        String accSearchDN = req.getParameter("personDN");
                // The personDN parameter is stored before it is checked. A null or empty value
                // therefore still overwrites any earlier owner DN in the session.
                session.setAttribute(SESSION_PERSON_DN,accSearchDN);

        // Every row shows the same owner name, because one person adopts every selected account.
        String accOwner = "";
	        if ((accSearchDN != null) && (!accSearchDN.equals("") )) {
	            //get the account owners name
	            accOwner = NameUtility.getName(req, accSearchDN, "Person");
	            //store the account owners dn
	            session.setAttribute(SESSION_PERSON_DN,accSearchDN);
	        }else{
	            // With no owner selected, each row shows the "no owner" label instead of a name.
	            accOwner = labels.getMessage( NO_ACC_OWNER );
	        }


        //Fetch array of orphaned Account directory objects
        orphanedAccounts = getSelectedAccounts();
        // Set when a selected account turns out to already have an owner. This happens when
        // another admin adopted it after this admin built the selection.
        boolean attemptedKidnapping = false;//true if admin tries to adopt an orphan
                                       //which has just been adopted by some other admin
        Vector kidnappingVictims = new Vector(); //Let's not adopt the infants, ok?

        // A null or empty result produces a list with no rows. In that case the session attribute
        // is not updated.
        if (( orphanedAccounts != null ) && ( !orphanedAccounts.isEmpty() ))
        {
            //set a session object for the list so that the adopt servlet can get
            //the info it needs without relying on the hidden fields from the jsp
             session.setAttribute("selectedAccountsInfo",orphanedAccounts);

            // The size is read on every pass because owned entries are removed during the loop.
            for ( int i = 0; i < orphanedAccounts.size(); i++ ) {

             // Each element is cast to Account, so getSelectedAccounts must return only Account
             // objects.
             Account accInfo = (Account) orphanedAccounts.elementAt(i);

             //If an owner exists for this account, this indicates that it has been
             //taken care of by one or more admins. This orphan won't be displayed
             //partly to avoid adoption problems and partly because the owner field
             //has priority over the orphan status of an account. An owner field
             //indicates that someone is taking care of business

             if ( accInfo.getOwnerDN() != null ) {

                 attemptedKidnapping = true;
                 kidnappingVictims.add( accInfo.getUserId() );

                 //Victim removed
                 orphanedAccounts.remove( i );
                 // Removing element i shifts the next element into slot i. Stepping back keeps it
                 // from being skipped; for example, with [a, b] and a removed, b is then checked
                 // at index 0.
                 i--;
             }
             else{
                 Tag row = new Tag("row");
                 sb.append(row.open());

                 // User ids and owner names are escaped because they come from the directory and
                 // go into XML text.
                 Tag column1 = new Tag("data", TextUtility.escapeSpecialCharacters(accInfo.getUserId()));
                 sb.append(column1.toString());

                 Tag column2 = new Tag("data", TextUtility.escapeSpecialCharacters(accOwner));
                 sb.append(column2.toString());
                 sb.append(row.close());
             }
            }

           /* If the admin attempted to take ownership of accounts which they have
            * seen as orphans in the list but in fact have just been adopted by
            * some other admin. Log a message indicating which accounts have
            * been left alone.
            */
           if ( attemptedKidnapping )
               removeOwnedSelectedAccounts(orphanedAccounts, kidnappingVictims );
         }

         // These closes match the opens above in reverse order.
         sb.append(listBody.close());
         sb.append(list.close());
         sb.append(body.close());
         sb.append(page.close());

         return sb.toString();
        } catch (Exception ex) {
                log.logFatal(this, ex.getMessage(), ex);
                throw new ServletException(ex.getMessage());
        }
    }

        /* If the admin attempted to take ownership of accounts which they have
         * seen as orphans in the list but in fact have just been adopted by
         * some other admin. Log a message indicating which accounts have
         * been left alone.
         */
        private void removeOwnedSelectedAccounts(Vector cleanOrphanedAccounts, Vector targetedVictims ) {
            // Stores the pruned list under "selectedAccountsDN", the same attribute
            // getSelectedAccounts reads. It then records the skipped user ids at debug trace
            // level.
            HttpSession session = req.getSession(false);

            Vector cleanDNs = new Vector( cleanOrphanedAccounts.size() );
            for ( Iterator i = cleanOrphanedAccounts.iterator(); i.hasNext(); )
                cleanDNs.add( ((Account) i.next()).getDistinguishedName().getAsString() );
            session.setAttribute("selectedAccountsDN",cleanDNs);
            traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, "removeOwnedSelectedAccounts", "An attempt was made to adopt one or more account(s) which were already owned. These accounts were left unchanged: " + targetedVictims );
            return;
        }

    /*
     * Return a selected list of account objects.
     */
    public Vector getSelectedAccounts()
    throws ServletException {

        AccountManager accountManager = null;
        AccountManagerHome accountManagerHome = null;
        Collection accInfos = null;
        // A session must exist here. With no session, the getAttribute call below throws.
        HttpSession session = req.getSession(false);

        // The attribute must hold DN strings, because dnStrColToDnCol casts each element to
        // String.
        Collection accountDNCol = (Collection) session.getAttribute("selectedAccountsDN");
        if (accountDNCol != null) {

            try {
                accountManagerHome = (AccountManagerHome) EJBFactory.getHome(ACCOUNT_JNDI, AccountManagerHome.class);
                accountManager = accountManagerHome.create();

                Subject subject = (Subject) session.getAttribute(
                        "subject");

                    // The server returns only the accounts the signed-in subject is authorized to
                    // see. The result can hold fewer entries than were requested.
                    accInfos = accountManager.getAuthorizedAccountDirectoryObjects(getSignedToken (subject),
                                                                                dnStrColToDnCol(accountDNCol) );
            } catch (NamingException ex) {
                    log.logFatal(this, ex.getMessage(), ex);
                    throw new ServletException(ex.getMessage());
            } catch (CreateException ex) {
                    log.logFatal(this, ex.getMessage(), ex);
                    throw new ServletException(ex.getMessage());
            } catch (RemoteException ex) {
                    log.logError(this, ex.getMessage(), ex);
                    throw new ServletException(ex.getMessage());
            } catch (ApplicationException ex) {
                    log.logError(this, ex.getMessage(), ex);
                    throw new ServletException(ex.getMessage());
            }
        finally {
                // The session bean is always released, whether the lookup succeeded or failed.
                // Errors from remove() are ignored so they cannot hide the original exception.
                if (accountManager != null) {
                    try {
                        accountManager.remove();
                    } catch (Exception ex) {
                    }
                }
         }

        }
       // nothing selected: empty list
       if ( accInfos == null )
           return new Vector();
       // The result is copied into a new Vector, so the caller can remove entries without changing
       // the collection the server returned.
       return new Vector( accInfos );
    }

    /**
     * Converts each DN string to a DistinguishedName and keeps the original order. A non-String
     * element causes a ClassCastException.
     */
    private Collection dnStrColToDnCol( Collection dnStrCol ) {
        Vector dnCol = new Vector( dnStrCol.size() );

        for( Iterator i = dnStrCol.iterator(); i.hasNext(); )
            dnCol.add( new DistinguishedName( (String) i.next() ) );

        return dnCol;
    }

    // Create the AuthenticationObject
    private AuthenticationObject getSignedToken( Subject subject )
    throws ApplicationException {

        // Builds the authentication token passed to the account manager from the session's
        // Subject.
        return AuthenticationObjectExtractor.getAuthenticationObject( subject );

    }


}
