/*
 * Renders a confirmation page for deleting the password policies the user selected in the list.
 * service checks the session and builds the page XML only for the "delete" operation; for anything
 * else it renders an empty string. The XML includes the breadcrumb path and a help icon. It also
 * has a submit button whose JavaScript posts the delete, plus one row per selected policy. Each
 * row carries a hidden policyCB input so the selections travel with the confirmation. The
 * displayed names come from a session map that links each selection value to its policy name.
 */
package com.ibm.itim.webclient.policy;

import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet to perform confirmation before deleting Password policy.
 */
public class PasswordPolicyDeleteServlet extends BaseServlet {

    /**
     * The submit button's link. It calls a page script that submits the "body" form to
     * password_policy_control with the delete command.
     */
    private static final String PASSWORD_POLICY_DELETE_URL = "javascript:submitInProvisioning(document.forms['body'],'password_policy_control','delete')";

    private static final String SUBMIT_IMAGE = "buttonsubmit";

    /**
     * A reqest parameter to check the type of action. If it is not set to
     * <code>delete</code> an empty page should be rendered.
     */
    private static final String OPERATION = "operation";

    /**
     * Value of the request parameter <code>operation</code> upon delete
     * action.
     */
    private static final String DELETE_ACTION = "delete";

    /**
     * Name of the delete confirmation page.
     */
    private static final String PWD_POL_DELETE = "passwordpolicydelete";

    /**
     * The session attribute that holds the current navigation path used to build the breadcrumb.
     */
    private static final String PATH_NAME = "pathName";

    private static final String PASSWORD_POLICY_LIST = "password_policy_list";

    private static final String CHECK_ACTION = "checkaction";

    private static final String ANCHOR = "anchor";

    private static final String POLICY_CB = "policyCB";

    private static final String POLICY_NAME = "policyname";

    /**
     * The session map from each selected checkbox value to the policy name shown in the list.
     */
    private static final String DELETE_MAP = "deleteMap";

    private static final String PWD_POL_DELETE_CON = "pwdpoldeltecon";

    private static final String PWD_POL_DELETE_CUE = "pwdpoldeltecue";

    private static final String PWD_POL_DELETE_ALT = "pwdpoldelteconalt";

    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        setUTF8ContentType(res);

        // Without a session, the request is forwarded to the logon page with a localized timeout
        // message, and no page XML is produced.
        HttpSession session = req.getSession(false);
        if (session == null) {
            Locale locale = getLocale(req);
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage
                    .getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);
            getServletContext().getRequestDispatcher("/logon").forward(req, res);
            return;
        }

        getPersonDN(req);

        String action = req.getParameter(OPERATION);

        String xmlString = "";
        // Any other operation value, or none, renders an empty page.
        if (action != null && action.equals(DELETE_ACTION)) {
            xmlString = createDeletePasswordPolicyScreen(req);
        }
        toHtml(xmlString, req, res);

    }

    /**
     * Builds the XML for the password policy delete confirmation screen.
     */
    private String createDeletePasswordPolicyScreen(HttpServletRequest req)
            throws ServletException, IOException {
        I18NMessage labels = getLabelsBundle(req);
        I18NMessage messages = getMessagesBundle(req);
        String message = ""; //$NON-NLS-1$
        String label = ""; //$NON-NLS-1$
        // A session exists here because service returns early when there is none.
        HttpSession session = req.getSession(false);
        StringBuffer sb = new StringBuffer(""); //$NON-NLS-1$

        Tag page = new Tag("page");
        page.addAttribute("name", PWD_POL_DELETE);

        sb.append(page.open());

        Tag head = new Tag("head");
        sb.append(head.open());
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage
                .getLanguageDirection(labels));
        sb.append(pathInfo.open());

        // The breadcrumb joins the stored path name with the password policy path label. The
        // delete confirmation message becomes its final element.
        String pathText = Path.getPath(labels, (String) session
                .getAttribute(PATH_NAME), messages.getMessage("pwdPolicyPath")); //$NON-NLS-1$
        Tag path = new Tag("path", pathText);
        sb.append(path.toString());
        message = messages.getMessage(PWD_POL_DELETE_CON);
        Tag pathFinal = new Tag("finalPath", message);
        sb.append(pathFinal.toString());

        sb.append(pathInfo.close());
        sb.append(head.close());

        Tag body = new Tag("body");
        sb.append(body.open());
        message = messages.getMessage(PWD_POL_DELETE_CUE);

        Tag cue = new Tag("cue", message);
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig()
                .getServletContext(), req,
                "PROVISIONING_PASSWD_DELETE"));
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "1"); //$NON-NLS-1$
        sb.append(list.open());
        Tag header = new Tag("listHeader");
        sb.append(header.open());

        Tag submitDel = new Tag("button");
        sb.append(submitDel.open());

        Tag url1 = new Tag("url", PASSWORD_POLICY_DELETE_URL);
        sb.append(url1.toString());

        message = messages.getMessage(PWD_POL_DELETE_ALT);
        Tag alt1 = new Tag("alt", message);
        sb.append(alt1.toString());

        Tag image1 = new Tag("image", SUBMIT_IMAGE);
        sb.append(image1.toString());

        Tag command1 = new Tag("command", DELETE_ACTION);
        sb.append(command1.toString());

        sb.append(submitDel.close());

        // The cancel target is set to the password policy list, so aborting returns the user
        // there.
        setAbortURL(req, PASSWORD_POLICY_LIST);
        label = labels.getMessage("passwordpolicyname");
        Tag colHeader2 = new Tag("colHeader", label);
        sb.append(colHeader2.toString());
        sb.append(header.close());

        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        Tag row, column1;
        Input actionHiddenField;
        // The hidden checkaction=delete field tells the submission handler which action this form
        // confirms.
        actionHiddenField = new Input("hidden",
                CHECK_ACTION, DELETE_ACTION);
        sb.append(actionHiddenField.toString());
        Map deleteMap = (Map) session.getAttribute(DELETE_MAP);
        // Collects every selected value of the policyCB checkboxes, and one row is produced for
        // each.
        Object[] selectedPolicies = MultiSelectUtility.getTotalSelection(req,
                POLICY_CB);
        for (int i = 0; i < selectedPolicies.length; i++) {
            row = new Tag("row");
            sb.append(row.open());
            column1 = new Tag("data");
            sb.append(column1.open());

            // Re-emits each selection as a hidden policyCB input, so the confirming submit carries
            // the same values the user picked.
            Tag input = new Tag("input");
            input.addAttribute("type",
                    "hidden");
            input.addAttribute("name", POLICY_CB);
            input.addAttribute("value",
                    (String) selectedPolicies[i]);
            sb.append(input.open(true));

            Tag anchorTag = new Tag("a");
            // The display name is taken from deleteMap using the selection value and escaped
            // before it is written into the XML.
            sb
                    .append(new StringBuffer()
                            .append(anchorTag.open())
                            .append(
                                    TextUtility
                                            .escapeSpecialCharacters((String) deleteMap
                                                    .get((String) selectedPolicies[i])))
                            .append(anchorTag.close()).toString());

            sb.append(column1.close());
            sb.append(row.close());
        }

        // Closing tags mirror the opening order, from list body and list to body and page, which
        // keeps the XML well nested.
        sb.append(listBody.close());
        sb.append(list.close());
        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }

}
