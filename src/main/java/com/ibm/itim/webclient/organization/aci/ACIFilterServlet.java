/*
 * Drives the page for editing the LDAP target filter of the ACI being added or modified, which is
 * held in the session as "newACI". service reads an operation code, first from a request attribute
 * and then from the "operation" parameter, and defaults to DISPLAY. DISPLAY first runs
 * ACIControlServlet.updateACINameScope and the ACIUpdateHelper updates on the request, then
 * renders the form. SAVE checks the typed filter with LdapFilterInterpreter; a valid filter is
 * stored on the ACI and the request is forwarded to "/aci_add_mod". An invalid one is forwarded
 * back to "/aci_filter" with code 3, so the form is redrawn with an error message. CANCEL forwards
 * to "/aci_add_mod" without changes.
 */
package com.ibm.itim.webclient.organization.aci;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.ldap.filter.LdapFilterInterpreter;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ACIUpdateHelper;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <li>OPTIONS:
 * <li>	0 - DISPLAY
 * <li>	1 - SAVE
 * <li> 2 - CANCEL
 * <li> 3 - INVALID_SYNTAX
 * <p>
 * DISPLAY will populate the aci_filter page with no error message
 * SAVE will attempt to save the changes made by the user.
 * 	A) If the filter is valid it will save and return to main screen
 * 		the filter is displayed.
 * 	B) If the filter in invalid it will redisplay the filter page
 * 		with an informative message displayed to the user.
 * 	C) If filter is empty then it will clear the current filter and
 * 		remove it from the ACI.
 * CANCEL will return to main screen with no changes being made.
 * <p>
 * INVALID_SYNTAX not a true option but High level definition of possible
 * 		return from saveChanges() to display.
 */
public class ACIFilterServlet
    extends ListRenderingServlet
    implements ACIConstants {

    /**
     * Key for the operation code, read both as a request attribute, set when saveChanges forwards
     * back here, and as a form parameter.
     */
    private static final String OPERATION = "operation";

    /**
     * Name of the filter textarea, and also the request attribute that carries a rejected filter
     * back to the redrawn page.
     */
    private static final String ACI_FILTER = "aciFilter";

    /**
     * Request attribute set to "true" so that createTable adds the syntax error message.
     */
    private static final String ERROR_MSG = "errorMsg";

    /**
     * Codes posted by the page buttons: continue sends '1' (SAVE) and cancel sends '2' (CANCEL).
     */
    private static final int DISPLAY = 0;

    private static final int SAVE = 1;

    private static final int CANCEL = 2;

    /**
     * No button posts this code; saveChanges sets it as a request attribute before forwarding back
     * to this page.
     */
    private static final int INVALID_SYNTAX = 3;

    /**
     * Key looked up in the "tmsMessages" bundle for the invalid-filter message.
     */
    private static final String SYNTAX_ERROR = "com.ibm.itim.apps.organization.aci.INVALID_FILTER_SYNTAX";

    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

        // Set before any output is written, so the response is sent as UTF-8.
        BaseServlet.setUTF8ContentType(res);

        HttpSession session = req.getSession(false);

        if ( session == null ) {
            forwardToLogonWhenSessionTimedOut(req, res);
        } else {

            // Codes outside 0 to 3 fall to the default branch, which renders the page like DISPLAY
            // but without running updateACI first.
            int requestType = getRequestType(req);
            String xml = "";

            try {
                switch ( requestType ) {
                case DISPLAY:
                    updateACI(req);
                    xml = createScreen(req, res);
                    break;
                case SAVE:
                    // SAVE and CANCEL end in a forward to another path and leave xml empty, so
                    // nothing is rendered here afterwards.
                    saveChanges(req, res);
                    break;
                case CANCEL:
                    forwardToMain(req, res);
                    break;
                case INVALID_SYNTAX:
                    // Reached when saveChanges forwards back to "/aci_filter"; the flag makes
                    // createTable add the error message, and updateACI is not run on this path.
                    req.setAttribute(ERROR_MSG, "true");
                    xml = createScreen(req, res);
                    break;
                default:
                    xml = createScreen(req, res);
                }
            } catch ( ServletException se ) {
                // Each caught exception is handed to logException and then rethrown, so the
                // container still receives the failure.
                logException("",se);
                throw se;
            } catch ( NullPointerException npe ) {
                logException("",npe);
                throw npe;
            } catch ( IOException ioe ) {
                logException("",ioe);
                throw ioe;
            }

            // Empty xml means the request was already forwarded, so toHtml is skipped.
            if ( !xml.equals("") ) {
                toHtml(xml, req, res);
            }

        }
    }

    private void logException(String messageKey, Exception e) {
        // Exceptions are ignored.
    }

    /**
     * Failures in the update helpers are passed to logException and dropped, so the filter page
     * still renders from whatever "newACI" holds.
     */
    private void updateACI(HttpServletRequest req) {
        try {
            ACIControlServlet.updateACINameScope(req);
            ACIUpdateHelper.updateACIClassRight(req);
            ACIUpdateHelper.setBooleanPrincipals(req);
        } catch ( ServletException se ) {
            logException("",se);
        } catch ( IOException ioe ) {
            logException("",ioe);
        }
    }

    private int getRequestType(HttpServletRequest req) {
        int requestType = DISPLAY;
        String reqType = null;

        try {
            // The attribute is checked before the parameter because, after saveChanges forwards
            // here, the parameter still holds the '1' from the original post. Reading the
            // parameter first would run SAVE again instead of INVALID_SYNTAX.
            reqType = (String) req.getAttribute(OPERATION);

            if ( reqType == null || reqType.equals("") ) {
                reqType = req.getParameter(OPERATION);
            }

            if ( reqType != null && !reqType.equals("") ) {
                // A non-numeric value fails to parse and leaves the default DISPLAY.
                requestType = Integer.parseInt(reqType);
            }
        } catch ( NumberFormatException nfe ) {
            // Do nothing, rely on initialized requestType
        } catch ( NullPointerException npe ) {
            // Do nothing, rely on initialized requestType
        }

        return requestType;
    }

    private void saveChanges(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

        // Three outcomes: an empty filter clears the ACI's filter, an invalid one redraws this
        // page, and a valid one is stored; the first and last both return to "/aci_add_mod".
        String filter = req.getParameter(ACI_FILTER);

        if ( filter == null || filter.equals("") ) {
            // A missing parameter is treated the same as an empty one, so updateFilter stores null
            // on the ACI.
            filter = "";
            updateFilter(req, filter);
            forwardToMain(req, res);

        } else {

            if ( !LdapFilterInterpreter.isValid(filter) ) {
                // Code 3 is stored as a request attribute so the forwarded request is handled as
                // INVALID_SYNTAX rather than as the SAVE in its parameters.
                req.setAttribute(OPERATION, new Integer(INVALID_SYNTAX)
                    .toString());

                // The rejected text travels as an attribute, so getFilter shows it again instead
                // of the filter already saved on the ACI.
                req.setAttribute(ACI_FILTER, filter);

                String url = "/aci_filter";
                RequestDispatcher dispatcher = req.getRequestDispatcher(url);
                dispatcher.forward(req, res);

            } else {

                updateFilter(req, filter);
                // Return to the main ACI screen
                forwardToMain(req, res);
            }
        }

    }

    private void forwardToMain(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

        HttpSession session = req.getSession(false);
        // Before forwarding, the session "operation" key is set to "DISPLAY" for the
        // "/aci_add_mod" page.
        session.setAttribute(OPERATION, "DISPLAY");
        String url = "/aci_add_mod";

        RequestDispatcher dispatcher = req.getRequestDispatcher(url);
        dispatcher.forward(req, res);

    }

    /**
     * Requires "newACI" in the session; the same object gets the new filter and is set back under
     * the same key.
     */
    private void updateFilter(HttpServletRequest req, String filter) {
        HttpSession session = req.getSession(false);
        AccessRight newACI = (AccessRight) session.getAttribute("newACI");
        if ( filter != null && !filter.equals("") ) {
            newACI.setFilter(filter);
        } else {
            newACI.setFilter(null);
        }
        session.setAttribute("newACI", newACI);
    }

    /**
     * Assembles the page from the head built by createHeader, then a body holding the cue, the
     * help icon and the table from createTable.
     */
    private String createScreen(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        StringBuffer xml = new StringBuffer();
        Tag page = new Tag("page");
        page.addAttribute("name", "aci_attribute_detail");
        xml.append(page.open());

        xml.append(createHeader(req, labels));

        // Assemble the data for the body of the page
        Tag body = new Tag("body");
        xml.append(body.open());

        String cueMessage = messages.getMessage("aciDetailCue");
        Tag cue = new Tag("cue", cueMessage);
        xml.append(cue.toString());

        // Get the action from session
        HttpSession session = req.getSession(false);
        String mainAction = (String) session.getAttribute("mainAction");
        xml.append(HelpUtil.constructHelpIcon( getServletContext(), req, 
        		"PROVISIONING_ACI_FILTER " ));
        xml.append(createTable(req, labels));

        xml.append(body.close());

        xml.append(page.close());

        return xml.toString();
    }

    private String createHeader(HttpServletRequest req, I18NMessage labels) {
        StringBuffer xml = new StringBuffer();
        Tag head = new Tag("head");
        xml.append(head.open());

        // Add Path Information
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels) );
        xml.append(pathInfo.open());

        // The path uses the selected business unit name, or the organization name when no business
        // unit is set.
        String pathText = ACIPathMaker.getPath(req);
        Tag path = new Tag("path", pathText);
        xml.append(path.toString());

        String finalPath = ACIPathMaker.getFinalPath(req, "");
        Tag pathFinal = new Tag("finalPath", finalPath);
        xml.append(pathFinal.toString());
        xml.append(pathInfo.close());
        xml.append(head.close());

        return xml.toString();
    }

    /**
     * Builds a header with continue and cancel buttons; each posts the body form to 'aci_filter'
     * with '1' or '2', matching SAVE and CANCEL. It then adds the details and values column
     * headers.
     */
    private String createListHeader(I18NMessage labels) {
        StringBuffer xml = new StringBuffer();

        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        listHeader.addAttribute("name", "List1");

        xml.append(listHeader.open());

        Tag button = new Tag("button");
        xml.append(button.open());
        Tag url = new Tag("url", "javascript:submitInACI("
            + "document.forms['body'],"
            + "'aci_filter',"
            + "'1')");
        xml.append(url.toString());
        String continueAltText = labels.getMessage("aciFilterContinue");
        Tag alt = new Tag("alt", continueAltText);
        xml.append(alt.toString());
        Tag image = new Tag("image", "buttoncontinue");
        xml.append(image.toString());
        xml.append(button.close());

        // Add the cancel button to the header
        Tag cancelButton = new Tag("button");
        xml.append(cancelButton.open());
        Tag cancelUrl = new Tag("url", "javascript:submitInACI("
            + "document.forms['body'],"
            + "'aci_filter',"
            + "'2')");
        xml.append(cancelUrl.toString());
        String cancelAltText = labels.getMessage("abortAlt");
        Tag cancelAlt = new Tag("alt", cancelAltText);
        xml.append(cancelAlt.toString());
        Tag cancelImage = new Tag("image", Button.BUTTON_CANCEL);
        xml.append(cancelImage.toString());
        xml.append(cancelButton.close());

        String detailsLabel = labels.getMessage("details");
        Tag detailsHeader = new Tag("colHeader", detailsLabel);
        xml.append(detailsHeader.toString());

        String valuesLabel = labels.getMessage("values");
        Tag valuesHeader = new Tag("colHeader", valuesLabel);
        xml.append(valuesHeader.toString());

        xml.append(listHeader.close());
        return xml.toString();
    }

    /**
     * Builds read-only rows for the name, context, scope and class, then an editable filter
     * textarea. The values come from the session's "newACI" and "category".
     */
    private String createTable(HttpServletRequest req, I18NMessage labels)
        throws ServletException, IOException {
        Locale locale = getLocale(req);
        I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");
        I18NMessage errorMessages = new I18NMessage(locale, "tmsMessages");

        StringBuffer xml = new StringBuffer();
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "1");
        list.addAttribute("style", "colorHeader");
        xml.append(list.open());

        xml.append(createListHeader(labels));
        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        // create hidden formPresent variable
        Input formPresentField = new Input("hidden", "formPresent", "true");
        xml.append(formPresentField.toString());

        AccessRight newACI = (AccessRight) req.getSession(false).getAttribute("newACI");
        String name = newACI.getName();
        // Escaped because the name is appended as raw text inside the data cell.
        name = TextUtility.escapeSpecialCharacters(name);
        String target = newACI.getTarget();
        String scope = newACI.getScope();
        String category = (String) req.getSession(false).getAttribute("category");

        Tag contextInput = new Tag("input");
        contextInput.addAttribute("type", "hidden");
        contextInput.addAttribute("name", "context");
        // The context row shows the localized label for "ObjectProfileCategory." plus the
        // category, while the hidden "context" input posts the raw category value.
        String UICategoryLabel = labels.getMessage("ObjectProfileCategory."
            + category);
        contextInput.addAttribute("value", category);
        xml.append(contextInput.toString());

        Tag nameRow = new Tag("row");
        xml.append(nameRow.open());
        String aciNameLabel = labels.getMessage("aciName");
        Tag nameLabelCell = new Tag("data", aciNameLabel);
        xml.append(nameLabelCell.toString());
        Tag nameValueCell = new Tag("data");
        xml.append(nameValueCell.open());
        xml.append(name);
        xml.append(nameValueCell.close());
        xml.append(nameRow.close());

        Tag contextRow = new Tag("row");
        xml.append(contextRow.open());
        String contextLabel = labels.getMessage("context");
        Tag contextLabelCell = new Tag("data", contextLabel);
        xml.append(contextLabelCell.toString());
        Tag contextValueCell = new Tag("data", UICategoryLabel);
        xml.append(contextValueCell.toString());
        xml.append(contextRow.close());

        Tag scopeRow = new Tag("row");
        xml.append(scopeRow.open());
        String scopeLabel = labels.getMessage("scope");
        Tag scopeLabelCell = new Tag("data", scopeLabel);
        xml.append(scopeLabelCell.toString());
        Tag scopeValueCell = new Tag("data");
        xml.append(scopeValueCell.open());
        // A scope other than "single" or "subtree" leaves the value cell empty.
        if ( scope.equals("single") ) {
            String single = labels.getMessage("single");
            xml.append(single);
        } else if ( scope.equals("subtree") ) {
            String subtree = labels.getMessage("subTree");
            xml.append(subtree);
        }
        xml.append(scopeValueCell.close());
        xml.append(scopeRow.close());

        Tag classRow = new Tag("row");
        xml.append(classRow.open());
        String classLabel = labels.getMessage("customClass");
        Tag classLabelCell = new Tag("data", classLabel);
        xml.append(classLabelCell.toString());
        // The target class is shown as its translation from the CustomLabels bundle.
        String displayTarget = customLabels.getMessage(
        		locale,
        		target);
        Tag classValueCell = new Tag("data", displayTarget);
        xml.append(classValueCell.toString());
        xml.append(classRow.close());

        Tag filterRow = new Tag("row");
        xml.append(filterRow.open());
        String filterLabel = labels.getMessage(locale, "targetFilter");
        Tag filterLabelCell = new Tag("data", filterLabel);
        xml.append(filterLabelCell.toString());
        Tag filterValueCell = new Tag("data");
        xml.append(filterValueCell.open());
        Tag textareaTag = new Tag("textarea");
        textareaTag.addAttribute("cols", "50");
        textareaTag.addAttribute("rows", "4");
        textareaTag.addAttribute("name", ACI_FILTER);
        xml.append(textareaTag.open());
        // getFilter chooses which filter to show; it is escaped because it is appended as raw text
        // inside the textarea.
        String filter = getFilter(req);
        filter = TextUtility.escapeSpecialCharacters(filter);
        xml.append(filter);
        xml.append(textareaTag.close());
        xml.append(filterValueCell.close());
        xml.append(filterRow.close());

        String error = (String) req.getAttribute(ERROR_MSG);
        // Only the exact value "true" adds the message, and it is sent as a hidden "message"
        // input, not as visible cell text.
        if ( error != null && !error.equals("") && error.equals("true") ) {
            String errorMsg = errorMessages.getMessage(
            		locale,
            		SYNTAX_ERROR);
            Input errorMsgField = new Input("hidden", "message", errorMsg);
            xml.append(errorMsgField.toString());
        }

        xml.append(listBody.close());
        xml.append(list.close());

        return xml.toString();
    }

    /**
     * Works in order of precedence: a rejected filter in the request attribute, then the submitted
     * parameter, then the filter saved on the session's "newACI". If none has text, it returns an
     * empty string, never null. After a rejected save, for example, the attribute holds the typed
     * text, so the user sees it again.
     */
    private String getFilter(HttpServletRequest req) {
        String filter = (String) req.getAttribute(ACI_FILTER);
        if ( filter == null || filter.equals("") ) {
            filter = req.getParameter(ACI_FILTER);
        }
        if ( filter == null || filter.equals("") ) {
            AccessRight aci = (AccessRight) req.getSession(false).getAttribute("newACI");
            filter = aci.getFilter();
        }
        if ( filter == null ) {
            filter = "";
        }
        return filter;
    }

}
