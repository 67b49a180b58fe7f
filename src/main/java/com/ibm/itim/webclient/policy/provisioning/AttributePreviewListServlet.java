/*
 * Renders a pop-up page listing each attribute value change that the provisioning policy preview
 * reports for one account, as a row holding the attribute name, old value and new value. service
 * checks for a live session, builds an XML page through createListXML and passes it to toHtml.
 * createListXML writes the page, head, body and list tags in nesting order. It takes the
 * breadcrumb head from createHeader and the preview data from getAttributeList, which asks the
 * manager obtained through previewUtil. If the lookup fails, the failure is logged and the list is
 * empty, so the page still renders with column headers only.
 */
package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.policy.simulation.PPPreviewAccountAttributes;
import com.ibm.itim.apps.ejb.policy.simulation.PPPreviewAttributeValueOperation;
import com.ibm.itim.apps.ejb.policy.simulation.ProvisioningPolicyPreviewMgr;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet is used to generate view of an attribute preview
 */
public class AttributePreviewListServlet extends ListRenderingServlet {
    /**
     * The cached Class field has no initializer, so it is still null when this runs; the class is
     * then loaded by name, stored, and its name is used as the logger key.
     */
    private static final String CLASS_NAME = (AttributePreviewListServlet.attributePreviewListServletClass != null ? AttributePreviewListServlet.attributePreviewListServletClass
            : (AttributePreviewListServlet.attributePreviewListServletClass = classForName("com.ibm.itim.webclient.policy.provisioning.AttributePreviewListServlet")))
            .getName();
    private static final PDLogger trace = JLogUtil.getTraceLogger(CLASS_NAME);

    /**
     * Instance field, so one helper serves every request this servlet instance handles; it
     * supplies the preview manager and the authentication object, and logs failures.
     */
    ProvisioningPolicyPreviewUtil previewUtil = new ProvisioningPolicyPreviewUtil();

    private final static String ATTRIBUTE_LIST = "attribute_list";
    /**
     * Keys into the Labels bundle: VIEW_ACCOUNT gives the page title and the final breadcrumb,
     * while OLD_VALUE and NEW_VALUE give the last two column headers.
     */
    private final static String VIEW_ACCOUNT = "view_account";

    private final static String OLD_VALUE = "old_value";
    private final static String NEW_VALUE = "new_value";

    /**
     * Provides services for a servlet. Receives a request
     * @param req       HTTP Servlet request
     * @param res       HTTP Servlet response
     * @throws          ServletException, IOException
     */

    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // Set before either branch, so both the logon forward and the rendered page carry UTF-8.
        setUTF8ContentType(res);

        // If session expired, forward to logon
        HttpSession session = req.getSession(false);
        // Passing false means no session is created here, so null means the session has expired or
        // never existed.
        if (session == null) {
            Locale locale = getLocale(req);
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");

            req.setAttribute("message", message);
            // Forward to the webapp that handles sessions
            getServletContext().getRequestDispatcher("/logon").forward(req, res);
            // Returning after the forward keeps the rest of the method from writing to a response
            // that has already been forwarded.
            return;
        }

        // May be null; it is passed through unchanged to the manager lookup.
        String accountID = req.getParameter("accountID");

        String xml = createListXML(req, res, accountID).toString();

        // Do not display the menu bar on this page
        req.setAttribute("no_menus_page", "true");
         
        toHtml(xml, req, res);
    }

    /**
     *  Creates the XML document for the Attribute list page
     */

    private StringBuffer createListXML(HttpServletRequest req, HttpServletResponse res, String accountID) {
        // Get handle to the ProvisioningPolicyPreviewMgr
        ProvisioningPolicyPreviewMgr previewMgr = previewUtil.getPolicyPreviewMgr(req);

        Locale locale = getLocale(req);
        I18NMessage messages = new I18NMessage(locale, "Messages");
        I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
        I18NMessage customLabels = new I18NMessage(getLocale(req), "CustomLabels");

        // The cancel action closes the window, since this page runs as a pop-up.
        setAbortURL(req, "javascript:window.close()");

        StringBuffer xmlList = new StringBuffer();
        Tag page = new Tag("page");
        // Every tag opened from here on is closed in reverse order at the end of the method, so
        // the document stays well-formed.
        xmlList.append(page.open());

        xmlList.append(createHeader(req, messages));

        Tag body = new Tag("body");
        xmlList.append(body.open());

        // Page title
        String cueMessage = "";
        cueMessage = labels.getMessage(VIEW_ACCOUNT);

        Tag cue = new Tag("cue", cueMessage);
        xmlList.append(cue.toString());

        UIContext.getUIContext(req);
       
        String helpTopic = "PROVISIONING_POLICIES_PREVIEW_ATTRIBUTE"; 
        xmlList.append(HelpUtil.constructHelpIcon(getServletContext(),
            req, helpTopic));
        
        Tag list = new Tag("list");
        xmlList.append(list.open());

        Tag listHeader = new Tag("listHeader");
        xmlList.append(listHeader.open());

        Tag colHeader = new Tag("colHeader");
        // Blank first header, matching the empty first data cell written in each row.
        xmlList.append(colHeader.toString());

        String nameLabel = labels.getMessage("name");
        Tag colHeader2 = new Tag("colHeader", nameLabel);
        xmlList.append(colHeader2.toString());

        String captionLabel = labels.getMessage(OLD_VALUE);
        Tag colHeader3 = new Tag("colHeader", captionLabel);
        xmlList.append(colHeader3.toString());

        String statusLabel = labels.getMessage(NEW_VALUE);
        Tag colHeader4 = new Tag("colHeader", statusLabel);
        xmlList.append(colHeader4.toString());

        xmlList.append(listHeader.close());

        Tag listBody = new Tag("listBody");
        xmlList.append(listBody.open());

        // Contains a list of PPPreviewAccountAttributes objects
        Collection attributePreviews = getAttributeList(req, previewMgr, accountID);

        // A null or empty collection writes no rows, but listBody is still opened and closed, so
        // the table renders empty.
        if (attributePreviews != null && attributePreviews.size() > 0) {
            Iterator it = attributePreviews.iterator();

            while (it.hasNext()) {
                // The cast expects every element to be a PPPreviewAccountAttributes; any other
                // type throws ClassCastException and aborts the page.
                PPPreviewAccountAttributes previewAttribute = (PPPreviewAccountAttributes) it.next();

                if (previewAttribute != null) {
                    // Writes one row per value operation, so an attribute with two operations
                    // yields two rows that repeat the attribute name.
                    for (Iterator itr = previewAttribute.getAttributeValueOperations().iterator(); itr.hasNext();) {
                        PPPreviewAttributeValueOperation op = (PPPreviewAttributeValueOperation) itr.next();

                        Tag rowTag = new Tag("row");
                        xmlList.append(rowTag.open());

                        Tag dataTag = new Tag("data");
                        xmlList.append(dataTag.open() + "" + dataTag.close()); // empty first column
                        // The attribute name is resolved through CustomLabels, and the values on
                        // the next lines through Labels. Each result is escaped before it is
                        // inserted, so markup characters cannot break the XML.
                        xmlList.append(dataTag.open() + TextUtility.escapeSpecialCharacters(customLabels.getMessage(previewAttribute.getAttributeName())) + dataTag.close());
                        xmlList.append(dataTag.open() + TextUtility.escapeSpecialCharacters(labels.getMessage(op.getOldValue())) + dataTag.close());
                        xmlList.append(dataTag.open() + TextUtility.escapeSpecialCharacters(labels.getMessage(op.getNewValue())) + dataTag.close());

                        xmlList.append(rowTag.close());
                    }
                }
            }
        }

        xmlList.append(listBody.close());
        xmlList.append(list.close());
        xmlList.append(body.close());
        xmlList.append(page.close());

        return xmlList;
    }


    /**
     * Method used to construct the header
     */

    protected String createHeader(HttpServletRequest req,
                                  I18NMessage messages) {
        StringBuffer xml = new StringBuffer();
        
        I18NMessage labels = new I18NMessage(getLocale(req), "Labels");

        Tag head = new Tag("head");
        xml.append(head.open());

        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());

        String org = "";

        try {
            // On NavigationException the organization stays an empty string, and the breadcrumb is
            // still built.
            org = NavigationHelper.getSelectedOrganizationName(req);
        } catch (NavigationException ne) {
            previewUtil.logException("createHeader", ne);
        }

        String ppolicies = labels.getMessage("provisioningPol");
        // Calls getSession(false) without a null check, relying on service having confirmed a
        // session; the attribute may still be null if no policy name was stored.
        String policyName = (String)req.getSession(false).getAttribute("policy_name_in_detail"); 

        String pathText = Path.getPath(labels, false, org, ppolicies, policyName);
        Tag path = new Tag("path", pathText);
        xml.append(path.toString());

        String finalPath = labels.getMessage(VIEW_ACCOUNT);
        // The final breadcrumb reuses the VIEW_ACCOUNT label, escaped like the list cells.
        Tag pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(finalPath));
        xml.append(pathFinal.toString());

        xml.append(pathInfo.close());
        xml.append(head.close());

        return xml.toString();
    }

    private Collection getAttributeList(HttpServletRequest req, ProvisioningPolicyPreviewMgr previewMgr, String accountID) {
        try {
            // Authenticates as the requesting user; the manager decides which attributes that user
            // may see.
            return previewMgr.getAttributes(previewUtil.getAuthenticationObject(req), accountID);
        } catch (EnroleAuthorizationException eae) {
            previewUtil.logException("getAttributeList", eae);
        } catch (RemoteException re) {
            previewUtil.logException("getAttributeList", re);
        } catch (ApplicationException ae) {
            previewUtil.logException("getAttributeList", ae);
        }

        // Reached only after one of the three checked exceptions has been logged. Unchecked
        // exceptions are not caught and propagate to service.
        return Collections.EMPTY_LIST;
    }
    static Class attributePreviewListServletClass;
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, so a failed lookup surfaces as an
     * error while the class is being initialized.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());

        }
    }
}
