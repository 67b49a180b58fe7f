/*
 * Builds an XML description of a screen that asks the user whether to add a static or a dynamic
 * organization role, and hands it to the inherited toHtml for output. service calls disableCache
 * on the response, builds the XML in getSelectTypeScreen, then passes the XML, request and
 * response to toHtml. The XML has a page element whose head holds the navigation path and whose
 * body holds a cue, a help icon and a form with one select and two buttons. All visible text is
 * looked up through I18NMessage for the request's locale.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SelectRoleTypeServlet extends DynamicRoleBaseServlet
{
    /**
     * Package-visible name of the select element. Whatever reads the user's choice must use this
     * same name and compare against the two values below.
     */
    static final String INPUT_NAME_ORG_ROLE_TYPE = "orgRoleType";

    static final String INPUT_VAL_STATIC  = "staticRole";
    static final String INPUT_VAL_DYNAMIC = "dynamicRole";

    private static final String FINALPATH_ADD_ORG_ROLE = "orgRoleFinalPathAddOrgRole";
    private static final String TYPE_OF_ROLE_TO_ADD = "orgRoleTypeOfRoleToAdd";
    private static final String STATIC_TYPE = "orgRoleStaticType";
    private static final String DYNAMIC_TYPE = "orgRoleDynamicType";

    private static final String CUE_SELECT_TYPE = "orgRoleCueSelectType";

    /**
     * The continue and cancel actions both run JavaScript against the form named 'body'. This fits
     * the form being flagged with submitButton set to false further down.
     */
    private static final String BUTTON_CONTINUE_URL = "javascript:addOrgRole(document.forms['body'],'org_role_mgr')";
    private static final String BUTTON_CONTINUE_ALT = "continueAlt";
    private static final String BUTTON_CONTINUE_IMG = "buttoncontinue";

    private static final String BUTTON_CANCEL_ALT = "abortAlt";
    private static final String BUTTON_CANCEL_IMG = "buttoncancel";
    /**
     * Deliberately left open inside a quoted argument. It must be completed, as at the cancel
     * button below.
     */
    private static final String JS_CANCEL = "javascript:abortProcess(document.forms['body'],'";

    public void service(HttpServletRequest req,
                        HttpServletResponse res)
    throws ServletException, IOException
    {
        disableCache(res);
        String selectTypeScreen = getSelectTypeScreen(req);
        toHtml(selectTypeScreen, req, res);
    }


    private String getSelectTypeScreen(HttpServletRequest req) throws ServletException
    {
        Locale locale = getLocale(req);
        I18NMessage labels   = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        // Tags are appended as open/close pairs in strict nesting order. Moving any append changes
        // the structure of the resulting document.
        StringBuffer xml = new StringBuffer("");
        Tag page = new Tag("page");
        xml.append(page.open());

        // Head
        Tag head = new Tag("head");
        xml.append(head.open());

        // Text labels and path.
        String path      = Path.getPath(labels, UIContext.getPathBase(req), getLastContainerName(req));
        // The final path is a fixed label naming this step. The path before it is built from the
        // request's path base and last container name.
        String finalPath = labels.getMessage(FINALPATH_ADD_ORG_ROLE);

        Tag pathInfoTag   = new Tag("pathInfo");
        // The direction attribute comes from the label locale, so the path also reads correctly
        // for right-to-left languages.
        pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append( pathInfoTag.open() );
        Tag pathTag       = new Tag("path", path);
        Tag finalPathTag  = new Tag("finalPath", finalPath);
        xml.append( pathTag.toString() );
        xml.append( finalPathTag.toString() );
        xml.append( pathInfoTag.close() );

        xml.append( head.close() );

        // Body
        Tag body = new Tag("body");
        xml.append( body.open() );

        Tag cue  = new Tag("cue", messages.getMessage(CUE_SELECT_TYPE));
        xml.append(cue.toString());
        // The help topic key is a fixed string that selects the help entry for this screen.
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "ORG_ORGROLES_SELECT_TYPE_TO_ADD"));

        // Form
        Tag form = new Tag("form");
        form.addAttribute("submitButton","false");
        xml.append(form.open());

        // Form Element
        Tag formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(TYPE_OF_ROLE_TO_ADD));
        xml.append( formElement.open() );

        // Item with the type of roles
        Tag select = new Tag("select");
        select.addAttribute("name", INPUT_NAME_ORG_ROLE_TYPE);
        xml.append( select.open() );

        Tag option = new Tag("option", labels.getMessage(STATIC_TYPE));
        option.addAttribute("value", INPUT_VAL_STATIC);
        // The static option is preselected, so if the user changes nothing the select submits
        // "staticRole".
        option.addAttribute("selected", "true");
        xml.append( option.toString() );

        option = new Tag("option", labels.getMessage(DYNAMIC_TYPE));
        option.addAttribute("value", INPUT_VAL_DYNAMIC);
        xml.append( option.toString() );

        xml.append( select.close() );

        // Form Element close
        xml.append( formElement.close() );

        // End Form information. Add Button
        xml.append(constructButton(BUTTON_CONTINUE_URL,
                                   labels.getMessage(BUTTON_CONTINUE_ALT),
                                   BUTTON_CONTINUE_IMG));

        // Completes JS_CANCEL, giving
        // javascript:abortProcess(document.forms['body'],'org_role_list','').
        String cancelHref = JS_CANCEL + "org_role_list" + "','')";
        xml.append(constructButton(cancelHref,
                                   labels.getMessage(BUTTON_CANCEL_ALT),
                                   BUTTON_CANCEL_IMG));

        // Form and body close
        xml.append( form.close() );
        xml.append( body.close() );


        // Page close!
        xml.append( page.close() );
        // Returns the whole page as one string. Nothing is written to the response in this method.
        return xml.toString();
    }
}
