/*
 * Builds the XML for a confirmation page that lists the access rights a user ticked for deletion,
 * and saves them in the session for the next step. service checks for a live session, then
 * createACIDeleteScreen reads the ticked row indexes from the "aciCB" parameter and looks each one
 * up in the session's "aci_list" vector. It escapes each name and collects the results into a new
 * vector, stored under ACI_DELETE_LIST. The page's delete button script submits the body form with
 * the arguments 'aci_control' and 'aci_del'. The inherited toHtml turns the finished XML into
 * HTML.
 */
package com.ibm.itim.webclient.organization.aci;

import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Renders the confirmation screen that lists the ACIs selected for deletion
 * (request parameter "aciCB") and stores that list in the session.
 */

public class ACIDeleteServlet extends BaseServlet {

    private static final String NAME = "aciName";

    private static final String ANCHOR = "anchor";

    private static final String DATA_COLS = "1";

    private static final String LISTHEADER = "listheader";

    private static final String ACI_DELETE_PATH = "aciDeletePath";

    private static final String ACI_DELETE_CUE = "aciDeleteListCue";

    private static final String DATA_COL = "1";

    private static final String PAGE = "page";

    private static final String LIST = "list";

    private static final String OPERATION = "operation";

    private static final String DEL_ALT_TEXT = "delACIAlt";

    private static final String DELETE_ALT = "deleteAlt";

    private static final String DELETE_IMAGE = "buttondelete";

    /**
     * Session key for the vector of AccessRight objects chosen for deletion; it is protected, so
     * subclasses and other classes in this package can use the same key.
     */
    protected static final String ACI_DELETE_LIST = "aciDelList";

    /**
     * Script URL for the delete button; it passes document.forms['body'] with 'aci_control' and
     * 'aci_del' to the page's submitInACI function.
     */
    private static final String delURL = "javascript:submitInACI("
            + "document.forms['body'],"
            + "'aci_control',"
            + "'aci_del')";

    /**
     * getSession(false) keeps an expired session from being replaced by a new empty one; without a
     * session the user is forwarded to logon and no page is built.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        HttpSession session = req.getSession(false);

        if ( session == null ) {
            forwardToLogonWhenSessionTimedOut(req, res);
        } else {
            // Get the language from the request
            getLanguage(req);

            // Get the xml content back from processing the form.
            String content = createACIDeleteScreen(req);

            // Render the xml into html using the parent class toHtml method.
            toHtml(content, req, res);
        }
    }

    /**
     * Builds the page XML in a fixed nesting: the head with path info, then the body with a cue
     * and a help icon, then a one-column list. The list header holds the delete button and the
     * name column, and the list body has one row per selected ACI. As side effects it records
     * "mainAction" and the selected ACIs in the session.
     */
    private String createACIDeleteScreen(HttpServletRequest req)
        throws ServletException, IOException {
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        setAbortURL(req, "aci_list");

        // Get the required objects from the session.
        String action = req.getParameter(OPERATION);
        HttpSession session = req.getSession(false);
        String entityName = (String) session.getAttribute("entity_name");

        // Each missing value is logged and reported through displayErrorMessage, but page building
        // carries on after these checks.
        if ( action == null ) {
            log("Action is null", null);
            displayErrorMessage(req, "ACI_PROCESSING_ERROR");
        }

        if ( session == null ) {
            log("Session is null", null);
            displayErrorMessage(req, "ACI_PROCESSING_ERROR");
        }

        if ( entityName == null ) {
            log("entityName is null", null);
            displayErrorMessage(req, "ACI_PROCESSING_ERROR");
        }

        if ( action != null ) {
            // Stored as "mainAction"; ACIPathMaker.getFinalPath reads this key to choose the add
            // or modify path label.
            session.setAttribute("mainAction", action);
        }

        StringBuffer sb = new StringBuffer("");

        Tag page = new Tag(PAGE);

        sb.append(page.open());

        Tag head = new Tag("head");

        sb.append(head.open());

        // Retrieve and write path information to the XML
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels) );

        sb.append(pathInfo.open());

        String pathText = UIContext.getPathBase(req);
        Tag path = new Tag("path", pathText);

        sb.append(path.toString());

        // The last path segment is the entity name followed by the localized "aciDeletePath"
        // label, joined by Path.getPath.
        String delPath = Path.getPath(labels, entityName, labels
            .getMessage(ACI_DELETE_PATH));
        Tag pathFinal = new Tag("finalPath", delPath);

        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        sb.append(head.close());

        // Build the body
        Tag body = new Tag("body");

        // The delete button's script submits document.forms['body'], so the
        // "body" tag carries that name.
        body.addAttribute("name", "body");
        sb.append(body.open());

        Tag cue = new Tag("cue", messages.getMessage(ACI_DELETE_CUE));
        sb.append(cue.toString());

		String uiContext = UIContext.getUIContext( req);
		String helpTopic = "";
		// Any UI context other than "myOrganization" or "provisioning" leaves the help topic
		// empty.
		if( uiContext.equals( "myOrganization" ) ) { 
			helpTopic = "ORG_ACI_LISTTAB_DELETE";
		} else if( uiContext.equals( "provisioning" ) ) {
			helpTopic = "PROVISIONING_ACI_LISTTAB_DELETE";
		}
				
		sb.append(  HelpUtil.constructHelpIcon( getServletContext(), req, helpTopic) );
		
        Tag list = new Tag(LIST);
        list.addAttribute("dataCols", DATA_COLS);
        sb.append(list.open());

        Tag header = new Tag("listHeader", LISTHEADER);
        sb.append(header.open());

        // Display the list of aci names
        String[] selected = req.getParameterValues("aciCB");

        // The delete button is added only when at least one checkbox was ticked; with none, the
        // list is empty and there is nothing to confirm.
        if ( selected != null ) {
            Tag delButton = new Tag("button");
            sb.append(delButton.open());

            // Delete button
            Tag urldel = new Tag("url", delURL);
            sb.append(urldel.toString());

            String delAltText = labels.getMessage(DELETE_ALT);
            Tag delAlt = new Tag("alt", delAltText);
            sb.append(delAlt.toString());

            Tag delImage = new Tag("image", DELETE_IMAGE);
            sb.append(delImage.toString());
            sb.append(delButton.close());
        }

        String nameLabel = labels.getMessage(NAME);
        Tag nameColHeader = new Tag("colHeader", nameLabel);
        nameColHeader.addAttribute(ANCHOR, "anchor");
        sb.append(nameColHeader.toString());

        sb.append(header.close());

        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        Vector aciList = (Vector) session.getAttribute("aci_list");
        Vector aciDelList = new Vector();

        if ( selected != null ) {
            for ( int i = 0; i < selected.length; i++ ) {
                // Each "aciCB" value is an index into the session's "aci_list" vector, so the
                // values "0" and "2" pick its first and third entries; a non-numeric or
                // out-of-range value throws.
                AccessRight ar = (AccessRight) aciList.elementAt(Integer
                    .parseInt(selected[i]));
                // The name is escaped on the same AccessRight object that "aci_list" holds, so
                // that entry also carries the escaped name afterwards.
                ar.setName( TextUtility.escapeSpecialCharacters(ar.getName()) );
                aciDelList.add(ar);
            }
        }

        if ( aciDelList != null ) {
            // The list is stored even when it is empty, replacing any list left from an earlier
            // visit.
            session.setAttribute(ACI_DELETE_LIST, aciDelList);
        }

        if ( aciDelList != null ) {
            Iterator iterator = aciDelList.iterator();

            while ( iterator.hasNext() ) {
                AccessRight ar = (AccessRight) iterator.next();
                Tag row = new Tag("row");
                sb.append(row.open());
                Tag dataColumn = new Tag("data");
                sb.append(dataColumn.open());

                Tag anchorTag = new Tag("a");

                // The name was escaped above, so it is inserted as raw text between the anchor
                // tags.
                sb.append(anchorTag.open() + ar.getName() + anchorTag.close());

                sb.append(dataColumn.close());
                sb.append(row.close());
            }
        }

        sb.append(listBody.close());

        sb.append(list.close());

        sb.append(body.close());

        sb.append(page.close());

        return sb.toString();
    }

    /**
     * Logs the specified message at debug level.
     */
    private void log(String message, Exception e) {
        SystemLog.getInstance().logDebug(this, message, e);
    }

}
