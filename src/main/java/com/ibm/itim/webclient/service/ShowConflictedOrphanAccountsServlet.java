/*
 * Renders a page listing orphan accounts held in the session, each with a conflict message also
 * held in the session. service() sends no-cache headers and builds the XML only when the session
 * holds the selectedAccountsInfo vector; otherwise it writes no body. The page has a breadcrumb of
 * organization, service and orphan management, and a two-column list of user ID and conflict
 * message. It also has one header button whose image and alt text follow the service's
 * non-compliance action. The service is loaded by a DN from the session, or else through the first
 * listed account.
 */
package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ShowConflictedOrphanAccountsServlet extends ListRenderingServlet {

    private static final String CONTINUE_URL = 
            "javascript:submitInProvisioning(document.forms['body'],'orphan_detail_servlet','forward_to_search')";
    private static final String CONTINUE_ALT ="continueAlt";

    private static final String BUTTON_CONTINUE = "buttoncontinue";

    private static final String CONFLICTED_MESSAGE = "conflictedOrphanMessage";
    private static final String CONFLICTED_ORPHAN_ACCOUNTS = "conflictedOrphanAccounts";

    /**
     * Looked up in the tmsMessages bundle rather than Messages, with a single empty token.
     */
    private static final String CONFLICTED_ORPHAN_ACCOUNTS_CUE =
            "com.ibm.itim.webclient.service.ShowConflictedOrphanAccountsServlet." +
            "CONFLICTED_ORPHAN_ACCOUNTS_CUE";

    private static final String DEPROVISION_ALT = "deprovisionAlt";
    private static final String DEPROVISION_IMAGE = "buttondeprovision";
    private static final String DEPROVISION_URL = 
            "javascript:submitInProvisioning(document.forms['body'],'orphan_schedule_servlet','ACCOUNT_DEPROVISION_ACTION')";

    /**
     * Target of the header button: submits the body form to adopt_control_servlet with
     * enforceCompliant.
     */
    private static final String COMPLIANT_URL = 
            "javascript:submitTarget(document.forms['body'],'adopt_control_servlet','enforceCompliant')";

    public void service( HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        this.setUTF8ContentType(res);
        res.setHeader("Cache-Control","no-cache");
        res.setHeader("Pragma","no-cache");
        res.setDateHeader ("Expires", 0);
        SystemLog slog = SystemLog.getInstance();
        HttpSession session = req.getSession(false);   //current session
        
        // getSession(false) never creates a session, and this read assumes one exists; with no
        // selectedAccountsInfo vector the response gets no body.
        Vector conflictedAccounts = (Vector)session.getAttribute("selectedAccountsInfo");
        if (conflictedAccounts != null)
        {
            String xmlfile = prepareXMLForConflictedOrphanAccounts(req,conflictedAccounts);
            toHtml(xmlfile,req,res);
        }

    }



    /**
     * The vector must hold Account objects; when the session has no service DN it must also be
     * non-empty, because its first element supplies the service.
     */
    private String prepareXMLForConflictedOrphanAccounts(HttpServletRequest req, Vector conflictedAccounts)
    {
        String methodName = "prepareXMLForConflictedOrphanAccounts";
        HttpSession session = req.getSession(false);   //current session

        // The abort target is whatever path the session recorded under adoption_call_path.
        setAbortURL(req, (String)session.getAttribute("adoption_call_path"));
        Locale locale = getLocale(req);
        I18NMessage  labels = new I18NMessage(getLocale(req),"Labels");
        I18NMessage  messages = new I18NMessage(getLocale(req),"Messages");
        String label ="";
        String message = "";
        getUserAuthInfo(req);


        StringBuffer xml = new StringBuffer();

        xml.append("");

        Tag page = new Tag("page");
        xml.append(page.open());

        Tag head = new Tag ("head");
        xml.append(head.open());
        Tag title = new Tag ("title");

        // The title holds the constant key text itself; the localized message for the same key
        // appears as finalPath below.
        xml.append(new StringBuffer()
                    .append(title.open())
                    .append(CONFLICTED_ORPHAN_ACCOUNTS)
                    .append(title.close())
                    .toString());


        // pathInfo
        String orgName = req.getParameter("name");

        if (orgName == null || orgName.equalsIgnoreCase("")) {
            orgName = (String)session.getAttribute("name");
        }

        // Reads service_session_name, the key ServiceSubMenuServlet stores under
        // SERVICE_SESSION_NAME; a missing or empty value becomes the fixed text Un-named Service.
        String serviceName = (String)session.getAttribute("service_session_name");

        if (serviceName == null || serviceName.equalsIgnoreCase("")) {
            serviceName = "Un-named Service";
        }

	    // Reads session_service_dn; when it is absent or empty, the service is found through the
	    // DN of the first conflicted account instead.
	    String serviceDN = (String)session.getAttribute("session_service_dn");
	    Service service = null;
	    if (serviceDN != null && serviceDN.length() != 0) {
	        service = getService(req, serviceDN);
        } else {
            Account firstAct = (Account)conflictedAccounts.get(0);
            String actDN = (firstAct.getDistinguishedName()).toString();
            service = getServiceFromAccount(req, actDN);
        }
		
	
        // The non-compliance action chooses the header button's image and alt text below.
        int compliantAction = service.getNonComplianceAction();

        String orphanPath  = labels.getMessage("orphanManagement");

        String pathText = "";
        // Breadcrumb segments in order: path base, organization name, service name,
        // orphanManagement label.
        pathText = Path.getPath(labels, new String[] {UIContext.getPathBase(req), orgName, serviceName, orphanPath });
        Tag pathInfo = new Tag("pathInfo");

        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());

        Tag path    = new Tag("path",pathText);
        xml.append (path.toString());

        message =messages.getMessage(CONFLICTED_ORPHAN_ACCOUNTS);
        Tag pathFinal = new Tag("finalPath",message);
        xml.append(pathFinal.toString());

        xml.append(pathInfo.close());

        xml.append(head.close());

        Tag body = new Tag("body");
        xml.append(body.open());

        Object[] tokenValues = new Object[] { "" };
        // The single empty token is substituted into the cue message from tmsMessages.
        message=I18NMessage.getMessage(locale,"tmsMessages",CONFLICTED_ORPHAN_ACCOUNTS_CUE,tokenValues);
        //<cue> message </cue>
        Tag cue = new Tag("cue", message);
        xml.append(cue.toString());
        
        Tag form = new Tag("form");
        form.addAttribute("submitButton", "false");
        xml.append(form.open());
        
        /********** LIST *********************/

        Tag list= new Tag("list");

        // dataCols is 2 to match the two colHeader entries and the two data cells written per row.
        list.addAttribute("dataCols","2");


        xml.append(list.open());

        /************ LIST HEADER **************/
        Tag listHeader = new Tag("listHeader");
        xml.append(listHeader.open());

        String action_alt  = "";
        String image       = "";
        // SUSPEND_NONCOMPLIANT and CORRECT_NONCOMPLIANT get their own buttons; any other action
        // value falls through to mark, e.g. an unrecognized value shows buttonmark with
        // markNonCompliantAlt.
        switch(compliantAction) {
            case Service.SUSPEND_NONCOMPLIANT:
                image = "buttonsuspend";
                action_alt = labels.getMessage("suspendNonCompliantAlt");
                break;
            case Service.CORRECT_NONCOMPLIANT:
                image = "buttoncorrect";
                action_alt = labels.getMessage("correctNonCompliantAlt");
                break;
            default:
                image = "buttonmark";
                action_alt = labels.getMessage("markNonCompliantAlt");
                break;
        }
        
        // The link is COMPLIANT_URL whatever the action; only the image and alt text change.
        Button compliantActionButton = new Button(COMPLIANT_URL, action_alt, image);
        xml.append(compliantActionButton.toString());
        
        Tag colHeader = new Tag ("colHeader");
        label = labels.getMessage("userID");
        xml.append(new StringBuffer()
                    .append(colHeader.open())
                    .append(label)
                    .append(colHeader.close())
                    .toString());
        
        label = labels.getMessage(CONFLICTED_MESSAGE);
        xml.append(new StringBuffer()
                    .append(colHeader.open())
                    .append(label)
                    .append(colHeader.close())
                    .toString());

        xml.append(listHeader.close());;

        /************ LIST BODY **************/
        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        Tag row = new Tag("row");
        Tag data = new Tag("data");
        
        Iterator resultsIte = conflictedAccounts.iterator();
        // Maps account DN strings to conflict messages. It must be in the session, and each row
        // looks it up with the same toString() form of the account DN.
        Map conflictMsg = (Map)session.getAttribute("orphanConflictedList");

        while (resultsIte.hasNext()){
            Account accountInfo = (Account) resultsIte.next();
            String accountDN = accountInfo.getDistinguishedName().toString();
            xml.append(row.open());
            xml.append(data.open());
            // User IDs are escaped for markup, but the message is appended as stored, and an
            // account with no entry shows the text null.
            xml.append(TextUtility.escapeSpecialCharacters(accountInfo.getUserId()));
            xml.append(data.close());
            xml.append(data.open());
            String reason = (String)conflictMsg.get(accountDN);
            xml.append(reason);
            xml.append(data.close());
            xml.append(row.close());
        }

        xml.append(listBody.close());
        
        xml.append(list.close());
        
        xml.append(form.close());
                
                /*********** close form *************/

        xml.append(body.close());

        xml.append(page.close());
        String xmlfile = xml.toString();
        return xmlfile;
    }

    /**
     * Loads the service as the session subject; remote or application failures are logged as fatal
     * and return null instead of propagating.
     */
    private Service getService(HttpServletRequest req, String serviceDN){
        Service service=null;
        SystemLog log = SystemLog.getInstance();
        try {
            HttpSession session = req.getSession(false);//Already Authenticated
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject)session.getAttribute("subject");
            ServiceMO serviceMO = new ServiceMO(platform, subject, new DistinguishedName(serviceDN));
            service = serviceMO.getData();
            
        } catch (RemoteException re){
            log.logFatal(this, re.getMessage(), re); 
        } catch (ApplicationException ape){
            log.logFatal(this, ape.getMessage(), ape); 
        }
        return service;
    }    
	
	/**
	 * Finds the owning service through the account's managed object and loads its data; failures
	 * are logged as fatal and return null.
	 */
	private Service getServiceFromAccount(HttpServletRequest req, String accountDN){
		SystemLog log = SystemLog.getInstance();
		try {
			HttpSession session = req.getSession(false);//Already Authenticated
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject)session.getAttribute("subject");
			DistinguishedName acctDN = new DistinguishedName(accountDN);
			AccountMO accountMO = new AccountMO(platform, subject, acctDN);
			Service service = accountMO.getService().getData();
			
			return service;
		}
		catch (RemoteException re){
			log.logFatal(this, re.getMessage(), re); 
			return null;
		}
		catch (ApplicationException ape){
			log.logFatal(this, ape.getMessage(), ape); 
			return null;
		}
	}
}
