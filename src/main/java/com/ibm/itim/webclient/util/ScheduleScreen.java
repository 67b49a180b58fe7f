package com.ibm.itim.webclient.util;

import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Builds the XML for the page that schedules a request. The whole document is built once in the
 * constructor and returned as-is by getScreen().
 */
public class ScheduleScreen {

    private String screen;

    /**
     * Key in the "Labels" bundle. It is not read by the shown code.
     */
    private static final String REQUESTED_BY = "requestedBy";

    private static final String REQUESTED_FOR = "requestedFor";

    /**
     * Used both as the name of the date input and as its label key, so the submitted parameter is
     * "effectiveDate".
     */
    public static final String EFFECTIVE_DATE = "effectiveDate";

    private static final String PAGE_NAME = "schedule_activity";

    //messages
    private static final String SCHEDULE_CUE = "scheduleCue";

    //buttons: submit, back, cancel
    public static final String SUBMIT_URL = "JavaScript:document.forms['body'].submit();";

    /**
     * The alt texts are keys in the "Labels" bundle, not literal text.
     */
    private static final String SUBMIT_ALT = "submitCurrentProcess";

    private static final String SUBMIT_IMG = "buttonsubmit";

    private static final String BACK_URL = "javascript:window.history.back();";

    private static final String BACK_ALT = "backAlt";

    private static final String BACK_IMG = "buttonback";

    /**
     * Always returns to the people list, whatever the target.
     */
    private static final String CANCEL_URL = "javascript:submitFormInProvisioning(document.forms['body'], 'people_list', '');";

    private static final String CANCEL_ALT = "cancelAlt";

    private static final String CANCEL_IMG = "buttoncancel";

    // request attribute holding the name shown when requestedFor is an empty string
    public static final String DISPLAY_NAME = "name_to_display";

    /**
     * This constructor uses the default value for the submit button.
     * @param servletContext
     * @param req
     * @param pathFinal
     * @param target
     * @param requestedBy
     * @param requestedFor
     * @param data
     * @param helpTopic
     */
    public ScheduleScreen(ServletContext servletContext, HttpServletRequest req, String pathFinal, String target,
            String requestedBy, String requestedFor, Map data, String helpTopic) {
        // No selected users and no message. requestedFor alone decides the single row shown.
        this(servletContext, req, pathFinal, target, requestedBy, requestedFor, null, data, SUBMIT_URL, null,
                helpTopic);
    }


    /**
     * This constructor uses the given URL for the submit button.
     * @param servletContext
     * @param req
     * @param pathFinal
     * @param target
     * @param requestedBy
     * @param requestedFor
     * @param data
     * @param submitURL
     * @param helpTopic
     */
    public ScheduleScreen(ServletContext servletContext, HttpServletRequest req, String pathFinal, String target,
            String requestedBy, String requestedFor, Map data, String submitURL, String helpTopic) {
        this(servletContext, req, pathFinal, target, requestedBy, requestedFor, null, data, submitURL, null,
                helpTopic);
    }

    /**
     * This constructor uses the given URL for the submit button and shows a message.
     * @param servletContext
     * @param req
     * @param pathFinal
     * @param target
     * @param requestedBy
     * @param requestedFor
     * @param data
     * @param submitURL
     * @param msg
     * @param helpTopic
     */
    public ScheduleScreen(ServletContext servletContext, HttpServletRequest req, String pathFinal, String target,
            String requestedBy, String requestedFor, Map data, String submitURL, String msg, String helpTopic) {
        this(servletContext, req, pathFinal, target, requestedBy, requestedFor, null, data, submitURL, msg,
                helpTopic);
    }

    /**
     * This constructor uses the default value for the submit button 
     * and an empty string for requestedFor.
     * 
     * @param servletContext
     * @param req
     * @param pathFinal
     * @param target
     * @param requestedBy
     * @param data
     * @param selectedUsers A collection of String DNs.
     * @param helpTopic
     */
    public ScheduleScreen(ServletContext servletContext, HttpServletRequest req, String pathFinal, String target,
            String requestedBy, Map data, Collection selectedUsers, String helpTopic) {
        // The empty requestedFor only matters when selectedUsers is null or empty. The row name
        // then comes from the DISPLAY_NAME request attribute.
        this(servletContext, req, pathFinal, target, requestedBy, "", selectedUsers, data, SUBMIT_URL, null, helpTopic);
    }

    /**
     * @param servletContext
     * @param req
     * @param pathFinal
     * @param target
     * @param requestedBy
     * @param requestedFor
     * @param selectedUsers A collection of String DNs.
     * @param data
     * @param submitURL
     * @param msg
     * @param helpTopic
     */
    public ScheduleScreen(ServletContext servletContext, HttpServletRequest req, String pathFinal, String target,
            String requestedBy, String requestedFor, Collection selectedUsers, Map data, String submitURL,
            String msg, String helpTopic) {

        // Tags are appended in open/close pairs. Every open() below needs its close() in reverse
        // order, or the XML is malformed.
        StringBuffer xml = new StringBuffer("");
        Tag tag;

        // open page 
        Tag page = new Tag("page");
        page.addAttribute("name", PAGE_NAME);
        xml.append(page.open());

        // open head
        Tag head = new Tag("head");
        xml.append(head.open());

        Locale locale = LocaleUtil.getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        //pathInfo
        String path = new StringBuffer().append("<![CDATA[").append(UIContext.getPathBase(req)).append("]]>")
                .toString();
        //open
        Tag pathInfo = new Tag("pathInfo");
        // Text direction comes from the locale's label bundle, so the page follows the locale's
        // writing direction.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());
        // path 
        tag = new Tag("path", path);
        xml.append(tag.toString());
        // pathFinal
        tag = new Tag("finalPath", pathFinal);
        xml.append(tag.toString());
        //close
        xml.append(pathInfo.close());

        // close head
        xml.append(head.close());

        Tag body = new Tag("body");
        body.addAttribute("action", target);
        xml.append(body.open());

        //cue
        String cue = messages.getMessage(SCHEDULE_CUE);
        Tag cueTag = new Tag("cue", cue);
        xml.append(cueTag.toString());

        // help icon
        xml.append(HelpUtil.constructHelpIcon(servletContext, req, helpTopic));

        //open form tag
        Tag form = new Tag("form");
        // The form's own submit button is turned off. Submission goes through the submit button
        // added at the end.
        form.addAttribute("submitButton", "false");
        xml.append(form.open());


        // With a null msg, no message element is written at all.
        if (msg != null) {
            Tag msgTag = new Tag("message", msg);
            xml.append(msgTag.toString());
        }

        // carry the data over as hidden inputs
        addData(xml, data, "data.");

        // effectiveDate
        ClientDateInput effectiveDateInput = new ClientDateInput(locale, req);
        // Marks the date as required on this screen.
        effectiveDateInput.setIsScheduleRequired(true);
        effectiveDateInput.setName(EFFECTIVE_DATE);

        tag = new Tag("formElement", effectiveDateInput);
        String effDateLabel = labels.getMessage(ScheduleScreen.EFFECTIVE_DATE);
        tag.addAttribute("label", effDateLabel);
        xml.append(tag.toString());

        //requested for 
        String requestForLabel = labels.getMessage(ScheduleScreen.REQUESTED_FOR);
        Tag label = new Tag("formElement");
        label.addAttribute("label", requestForLabel);
        xml.append(label.open(true));

        String submittedForName;
        //add a list to the screen 
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "3");
        xml.append(list.open());

        //list header 
        tag = new Tag("listHeader");
        tag.addAttribute("noAbort", "true");
        xml.append(tag.open());

        //add headers
        String nameLabel = labels.getMessage("name");
        Tag colHeader = new Tag("colHeader", nameLabel);
        xml.append(colHeader.toString());
        xml.append(tag.close());

        // headers are closed
        //open list body
        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        //rows
        if ((selectedUsers != null) && (!selectedUsers.isEmpty())) {
            Iterator it = selectedUsers.iterator();

            while (it.hasNext()) {
                String requestForDN = (String) it.next();
                // Falls back to the DN itself when no name is found.
                String requestForName = getName(req, requestForDN);
                submittedForName = new StringBuffer().append("<![CDATA[").append(requestForName).append("]]>")
                        .toString();

                Tag row = new Tag("row");
                xml.append(row.open());

                //open data
                Tag dataTag = new Tag("data");
                xml.append(dataTag.open());
                // add the <a> tag
                tag = new Tag("a");
                xml.append(new StringBuffer().append(tag.open()).append(submittedForName).append(tag.close())
                    .toString());
                xml.append(dataTag.close()); // close the <data> tag
                xml.append(row.close()); // close the <row> tag
            }
        } else {
            // With no selected users and a null requestedFor, the list body stays empty and only
            // the header is shown.
            if (requestedFor != null) {
                submittedForName = "";

                // An empty requestedFor shows the DISPLAY_NAME request attribute. If that
                // attribute is absent, the row is written with an empty name.
                if (requestedFor.equals("")) {
                    String displayName = (String) (req.getAttribute(ScheduleScreen.DISPLAY_NAME));
                    if (displayName != null)
                        submittedForName = new StringBuffer().append("<![CDATA[").append(displayName).append("]]>")
                                .toString();
                } else {
                    submittedForName = new StringBuffer().append("<![CDATA[").append(getName(req, requestedFor))
                            .append("]]>").toString();
                }
                Tag row = new Tag("row");
                xml.append(row.open());

                //open data
                Tag dataTag = new Tag("data");
                xml.append(dataTag.open());
                // add the <a> tag
                tag = new Tag("a");
                xml.append(new StringBuffer().append(tag.open()).append(submittedForName).append(tag.close())
                    .toString());
                xml.append(dataTag.close()); // close the <data> tag
                xml.append(row.close()); // close the <row> tag
            }
        }

        //list body close
        xml.append(listBody.close());

        // list ends
        xml.append(list.close());

        // buttons are next
        String buttons;

        // Buttons are written in the order submit, back, cancel. Only the submit URL can be
        // changed by the caller.
        buttons = getButton(labels, submitURL, SUBMIT_ALT, SUBMIT_IMG);
        xml.append(buttons.toString());
        buttons = getButton(labels, BACK_URL, BACK_ALT, BACK_IMG);
        xml.append(buttons);
        buttons = getButton(labels, CANCEL_URL, CANCEL_ALT, CANCEL_IMG);
        xml.append(buttons);

        // form is closed
        xml.append(form.close());

        // body is closed
        xml.append(body.close());

        //page is closed
        xml.append(page.close());

        screen = xml.toString();

    }

    // add the data entries as hidden inputs
    private void addData(StringBuffer xml, Map data, String prefix) {
        // A null map writes no inputs.
        if (data == null)
            return; // no data to add
        Set keys = data.keySet();
        Iterator it = keys.iterator();

        while (it.hasNext()) {
            String name = (String) (it.next());
            Object value = data.get(name);
            // For example, key "x" with prefix "data." gives "data.x".
            if (prefix != null)
                name = new StringBuffer().append(prefix).append(name).toString();
            // An array value becomes "multiple." + name, so "x" gives "multiple.data.x". One
            // hidden input is written per element, and an empty array writes none.
            if (value instanceof String[]) {
                String[] multi = (String[]) value;
                name = new StringBuffer().append("multiple.").append(name).toString();
                for (int i = 0; i < multi.length; i++) {
                    Input input = new Input("hidden", name, multi[i]);
                    xml.append(input.toString()); // one hidden input per value
                }
            } else {
                Input input = new Input("hidden", name, value.toString());
                xml.append(input.toString()); // single value
            }
        }
    }


    public String getScreen() {
        return screen;
    }

    /**
     * Get the name of a person based on a DN.
     * @param req
     * @param DN The person's DN
     * @return The person's name or DN, or an empty string if the DN is empty.
     */
    private String getName(HttpServletRequest req, String DN) {

        // Tries a Person entry first, then a BPPerson entry. It returns the DN itself when neither
        // gives a non-empty name or the lookup throws.
        String requestedFor = "";

        try {
            // A null or blank DN returns "" before any lookup.
            if ((DN == null) || (DN.trim().length() == 0))
                return "";
            requestedFor = NameUtility.getName(req, DN, "Person");
            if (requestedFor == null)
                requestedFor = NameUtility.getName(req, DN, "BPPerson");
        } catch (Exception e) {
        }

        if ((requestedFor == null) || (requestedFor.equals("")))
            return DN;
        else
            return requestedFor;
    }

    /**
     * Construct the XML representing the buttons on the page.
     * @param labels
     * @param url
     * @param altKey i18n key for alt text
     * @param image
     * @return The button XML.
     */
    private String getButton(I18NMessage labels, String url, String altKey, String image) {
        // Returns one button element containing url, alt and image children. The alt text is
        // looked up with altKey, and url and image are written unchanged.
        StringBuffer sb = new StringBuffer();

        Tag button = new Tag("button");
        sb.append(button.open());
        Tag tag = new Tag("url", url);
        sb.append(tag.toString());
        tag = new Tag("alt", labels.getMessage(altKey));
        sb.append(tag.toString());
        tag = new Tag("image", image);
        sb.append(tag.toString());
        sb.append(button.close());

        return sb.toString();
    }
}
