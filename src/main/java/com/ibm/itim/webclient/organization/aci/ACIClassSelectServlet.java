/*
 * Builds the category and custom-class selection step of adding an ACI as an XML page string, then
 * renders it through the base servlet's toHtml. service checks for a live session, extracts the
 * caller's authentication object from the session Subject, and passes it to the page builder. The
 * builder reads the posted category and asks the ACI manager bean for that category's custom
 * classes. It emits a locale-sorted category select and then, depending on how many classes came
 * back, a second select, a hidden field or nothing. Class labels come from the CustomLabels
 * bundle, falling back to the object profile name fetched from the entity manager bean.
 */
package com.ibm.itim.webclient.organization.aci;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.domain.EntityManager;
import com.ibm.itim.apps.ejb.domain.EntityManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ACIManager;
import com.ibm.itim.apps.ejb.organization.ACIManagerHome;
import com.ibm.itim.apps.util.CategoryClassOperations;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
 * Servlet processes requests for class selection during ACI add. Builds the
 * appropriate XML for the screen and renders it as HTML.
 */
public class ACIClassSelectServlet extends BaseServlet implements ACIConstants {
    // *********************************************************************/
    // Static Initialization
    // ********************************************************************/
    private static final String CLASS_NAME = (ACIClassSelectServlet.serviceManagerBeanClass == null
            ? (ACIClassSelectServlet.serviceManagerBeanClass = classForName("com.ibm.itim.apps.ejb.service.ServiceManagerBean"))
            : ACIClassSelectServlet.serviceManagerBeanClass).getName();

    /**
     * Trace output is keyed by CLASS_NAME, which is the ServiceManagerBean class name resolved in
     * the static initializer above.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    /**
     * Shared system log that receives the message id and tokens of failures, alongside the trace
     * entries.
     */
    private static final SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Holds the Class resolved while CLASS_NAME is initialized. It has no initializer of its own,
     * so the value assigned during that earlier initializer is not reset to null afterwards.
     */
    static Class serviceManagerBeanClass;

    /**
     * Set lazily by getProfileName on its first call and reused on later calls, so the class is
     * looked up by name only once.
     */
    static Class entityManagerHomeClass;

    /**
     * Set lazily by getCustomClass the first time a category is given, and reused on later calls.
     */
    static Class aciManagerHomeClass;

    /**
     * 
     * Handles the request to submit this page
     * 
     * @param req
     * @param res
     * @throws IOException
     * @throws ServletException
     * 
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        final String thisMethod = "service";

        // getSession(false) never creates a session, so a request whose session has expired
        // reaches the logon forward instead of building a page without a Subject.
        HttpSession session = req.getSession(false);
        if (session == null) { // redirect to login if timeout
            forwardToLogonWhenSessionTimedOut(req, res);
        } else { // Get the content for this page

            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = null;

            try {
                // The token extracted here is used only for profile-name lookups; getCustomClass
                // extracts its own token from the same session Subject.
                signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            } catch (ApplicationException ae) {

                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ae);
                // The failure is written to both logs before the request is aborted, and the
                // ServletException carries only the message id.
                messageLogger.logError(CLASS_NAME, thisMethod, ae.getMessageId(), ae.getTokens());

                throw new ServletException(ae.getMessageId());
            }

            // The builder returns the whole page as one string, so nothing reaches the response
            // until the XML is complete.
            String content = createACIClassSelectScreen(req, res, signedToken);

            // transform the XML content to HTML and render the screen
            toHtml(content, req, res);
        }

    }

    // *********************************************************************/
    // Private Methods
    // ********************************************************************/

    /**
     * 
     * Builds the XML document for the page.
     * 
     * @param req
     * @return xml
     * @throws ServletException
     */
    private String createACIClassSelectScreen(HttpServletRequest req, HttpServletResponse res,
            AuthenticationObject signedToken) throws ServletException {

        // Passes the aci_list page key to the base class's abort-URL setting before any XML is
        // built.
        setAbortURL(req, "aci_list");

        // get session specific values
        HttpSession session = req.getSession(false);

        // if the operation is add then set the session
        if ("add" != null)
            session.setAttribute("operation", "add");

        // get all of the values from the session
        String entityType = (String) session.getAttribute(ENTITY_TYPE);
        String entityDN = (String) session.getAttribute("ACIListServlet.ENTITY_DN");
        String entityName = (String) session.getAttribute("entity_name");

        // retreive the locale
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        // determine on submission which category selected
        String selectedCategory = req.getParameter(ACI_CATEGORY);

        StringBuffer xml = new StringBuffer("");

        Tag page = new Tag("page");
        page.addAttribute("name", "aci_class");
        xml.append(page.open());

        Tag head = new Tag("head");
        xml.append(head.open());

        // write out the path in the page header
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());
        // The header path is built in two parts: the trail from ACIPathMaker, and the final
        // segment for the class-select key appended next.
        String pathText = ACIPathMaker.getPath(req);
        Tag path = new Tag("path", pathText);
        xml.append(path.toString());

        // write out the path in the page header
        String finalPath = ACIPathMaker.getFinalPath(req, ACI_CLASS_SELECT_KEY);
        Tag pathFinal = new Tag("finalPath", finalPath);
        xml.append(pathFinal.toString());
        xml.append(pathInfo.close());

        // retrieve and write out the title
        String titleContent = labels.getMessage("aciClass");
        Tag title = new Tag("title", titleContent);
        xml.append(title.open());
        xml.append(title.close());

        xml.append(head.close());

        // start body
        Tag body = new Tag("body");
        xml.append(body.open());

        // instructions
        String classCue = messages.getMessage(ACI_CLASS_CUE);
        Tag cue = new Tag("cue", classCue);
        xml.append(cue.toString());

        // context help link
        String uiContext = UIContext.getUIContext(req);
        String helpTopic = "";
        // Any other UI context leaves the help topic as the empty string, which is still passed to
        // the help icon builder.
        if (uiContext.equals("myOrganization")) {
            // myOrganization ACI help
            helpTopic = "ORG_ACI_LISTTAB_ADD_selectCategory";
        } else if (uiContext.equals("provisioning")) {
            // provisioning ACI help
            helpTopic = "PROVISIONING_ACI_LISTTAB_ADD_selectCategory";
        }

        xml.append(HelpUtil.constructHelpIcon(getServletContext(), req, helpTopic));

        // write out the continue button
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "4");
        list.addAttribute("actionCols", "ACTION_COLS_VAL");
        xml.append(list.open());

        Tag listHeader = new Tag("listHeader");
        xml.append(listHeader.open());

        // Fetched before the list header is written, because the continue button depends on
        // whether any classes exist.
        Collection customClasses = getCustomClass(req, selectedCategory);

        // With no category chosen getCustomClass returns an empty Vector, so the continue button
        // appears only after a category that has classes is selected.
        if (customClasses != null && customClasses.size() > 0) {
            Tag continueButton = new Tag("button");
            xml.append(continueButton.open());

            // write out the button requirements
            Tag urlcontinue = new Tag("url", CONTINUE_URL);
            xml.append(urlcontinue.toString());

            String altText = labels.getMessage(CONTINUE_ALT);
            Tag alt = new Tag("alt", altText);
            xml.append(alt.toString());

            Tag continueImage = new Tag("image", CONTINUE_IMAGE);
            xml.append(continueImage.toString());

            xml.append(continueButton.close());
        }

        xml.append(listHeader.close());

        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        // used to pass I18N strings for javascript
        Tag checkbBoxMsg = new Tag("input");
        // Both hidden inputs carry localized cue text under fixed names, so client script can read
        // the messages without the page embedding them in script.
        checkbBoxMsg.addAttribute("type", "hidden");
        checkbBoxMsg.addAttribute("name", ACI_CATEGORY_DEFAULT);
        checkbBoxMsg.addAttribute("value", messages.getMessage(ACI_CATEGORY_DEFAULT_CUE));
        xml.append(checkbBoxMsg.close());

        // used to pass I18N strings for javascript
        checkbBoxMsg = new Tag("input");
        checkbBoxMsg.addAttribute("type", "hidden");
        checkbBoxMsg.addAttribute("name", ACI_CUSTOM_CLASS_DEFAULT);
        checkbBoxMsg.addAttribute("value", messages.getMessage(ACI_CUSTOM_CLASS_DEFAULT_CUE));
        xml.append(checkbBoxMsg.close());

        Tag row = new Tag("row");
        xml.append(row.open());

        Tag c1r1 = new Tag("data");
        xml.append(c1r1.open());

        Tag cell11 = new Tag("select");
        cell11.addAttribute("id", STATUS);
        cell11.addAttribute("name", ACI_CATEGORY);
        // Changing the category calls aciClassAction with 'aci_class', the same name given to the
        // page element, so the choice comes back to this servlet as the ACI_CATEGORY parameter.
        cell11.addAttribute("onChange", "javascript:aciClassAction(document.forms['body'],'aci_class')");
        xml.append(cell11.open());

        // Retrieve category label strings from Labels bundle
        final I18NMessage categoryLabels = new I18NMessage(locale, "Labels");

        String[] categories = null;
        // Only the provisioning and myOrganization contexts are matched here, and each supplies
        // its own list of category keys.
        if (uiContext.equals("provisioning")) {
            categories = CategoryClassOperations.getProvisioningCategories();
        } else if (uiContext.equals("myOrganization")) {
            categories = CategoryClassOperations.getMyOrganizationCategories();
        }

        // add default category select
        Tag option0 = new Tag("option", categoryLabels.getMessage(locale, SELECT_CATEGORY));
        // The empty value marks the leading prompt option; submitting it yields a blank category,
        // which the later trim check treats as no selection.
        option0.addAttribute("value", "");
        xml.append(option0.toString());

        String cat;
        String catLabel;
        Collection sortedLabels = new Vector();
        Map values = new HashMap();

        // Each category key is turned into a label from the Labels bundle, and the map links the
        // label back to its key. A repeated label maps to the last key put.
        for (int i = 0; i < categories.length; i++) {
            cat = categories[i];
            catLabel = labels.getMessage("ObjectProfileCategory." + cat);
            sortedLabels.add(catLabel);
            values.put(catLabel, cat);
        }
        // sort the category labels using the locale's collation rules
        RuleBasedCollator localeCollator = (RuleBasedCollator) Collator.getInstance(getLocale(req));
        Collections.sort((List) sortedLabels, localeCollator);
        Iterator it = sortedLabels.iterator();
        while (it.hasNext()) {
            catLabel = (String) it.next();
            cat = (String) values.get(catLabel);

            option0 = new Tag("option", catLabel);
            option0.addAttribute("value", cat);

            // The option whose value equals the posted category is marked selected, so the page
            // redisplays the user's choice after the resubmit.
            if (selectedCategory != null && selectedCategory.equals(cat)) {
                option0.addAttribute("selected", "selected");
            }
            xml.append(option0.toString());
        }

        xml.append(cell11.close());
        xml.append(c1r1.close());

        // put up the choice if there are more than one choice
        if (selectedCategory != null && selectedCategory.trim().length() != 0) {
            session.setAttribute(CATEGORY, selectedCategory);

            // For example, the category Person with three classes yields a select holding the cue
            // option, three sorted class options and the extra for-category option. One class
            // becomes a hidden field, and zero classes add nothing.
            if (customClasses.size() > 1) {
                Tag c2r1 = new Tag("data");
                xml.append(c2r1.open());

                Tag cell12 = new Tag("select");
                cell12.addAttribute("id", STATUS);
                cell12.addAttribute("name", CUSTOM_CLASS);
                xml.append(cell12.open());

                // add default category select
                Tag option3 = new Tag("option", categoryLabels.getMessage(locale, CLASS_SELECT_CUE));
                option3.addAttribute("value", "");
                xml.append(option3.toString());

                String cClass1;
                final I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");
                Collection sorted = new Vector();
                Map vals = new HashMap();

                final Iterator iClasses = customClasses.iterator();
                while (iClasses.hasNext()) {
                    cClass1 = (String) iClasses.next();
                    String cClass = customLabels.getMessage(locale, cClass1);
                    // The custom label lookup returns the key itself when no label exists, and in
                    // that case the label of the object profile name is shown instead.
                    if (cClass1.equals(cClass))
                        cClass = customLabels.getMessage(locale, getProfileName(signedToken, cClass1));
                    sorted.add(cClass);
                    // Like the category map, this map is keyed by display label, so sorting the
                    // labels and looking each one up here restores its class name as the option
                    // value.
                    vals.put(cClass, cClass1);
                }

                Collections.sort((List) sorted, localeCollator);
                Iterator it1 = sorted.iterator();
                while (it1.hasNext()) {
                    String cClass = (String) it1.next();
                    // Only the displayed label is escaped; the option value keeps the raw class
                    // name that the form submits.
                    String esccClass = TextUtility.escapeSpecialCharacters(cClass);
                    cClass1 = (String) vals.get(cClass);

                    Tag option2 = new Tag("option", esccClass);
                    option2.addAttribute("value", cClass1);
                    xml.append(option2.toString());
                }

                // add extra custom classes for supported categories
                if (selectedCategory.equals("Service")
                        || selectedCategory.equals("Person")
                        || selectedCategory.equals("Account")) {
                    final Object[] args = { selectedCategory };
                    String allCategoryOpt = categoryLabels.getMessage(locale, ACI_FOR_CATEGORY, args);
                    Tag option4 = new Tag("option", allCategoryOpt);
                    option4.addAttribute("value", ACI_FOR_CATEGORY);
                    xml.append(option4.toString());
                }
                xml.append(cell12.close());
                xml.append(c2r1.close());
            } else if (customClasses.size() == 1) {
                // With exactly one class there is nothing to choose, so the class is sent as a
                // hidden CUSTOM_CLASS input and still reaches the next step on submit.
                Iterator iClasses = customClasses.iterator();
                while (iClasses.hasNext()) {
                    Tag readLink = new Tag("text");
                    String cClass1 = (String) iClasses.next();
                    readLink = new Tag("input");
                    readLink.addAttribute("type", "hidden");
                    readLink.addAttribute("name", CUSTOM_CLASS);
                    readLink.addAttribute("value", cClass1);
                    xml.append(readLink.toString());
                }
            }
        }

        xml.append(row.close());

        xml.append(listBody.close());
        xml.append(list.close());
        xml.append(body.close());
        xml.append(page.close());

        return xml.toString();
    }

    /**
     * Resolves the object profile name for a custom class through the entity manager bean. Any
     * naming, creation, remote or application failure is logged and not thrown, and the method
     * then returns the class name it was given. This means the caller's second label lookup uses
     * the class name again.
     */
    private String getProfileName(AuthenticationObject signedToken, String customClassName) {
        final String thisMethod = "getProfileName";
        String objectProfileName = null;

        try {
            EntityManagerHome home = (EntityManagerHome) EJBFactory.getHome("enroleejb.EntityManagerHome",
                    entityManagerHomeClass == null
                            ? (entityManagerHomeClass = classForName("com.ibm.itim.apps.ejb.domain.EntityManagerHome"))
                            : entityManagerHomeClass);
            // A new manager bean is created on each call, and this method is called once for every
            // custom class that has no label of its own.
            EntityManager manager = home.create();

            // A null profile leaves the name null, so the class name is used below.
            ObjectProfile objectProfile = manager.getObjectProfileByCustomClass(signedToken, customClassName);
            if (objectProfile != null)
                objectProfileName = objectProfile.getName();
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);

            messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);

            messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);

            messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
        } catch (ApplicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);

            messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
        }

        // Null here covers both a missing profile and any caught failure, and either way the
        // caller gets a non-null name.
        if (objectProfileName == null)
            return customClassName;

        return objectProfileName;
    }

    /**
     * Retrieves the custom classes of the given category.
     * 
     * @param req
     * @param entityType
     * @return the custom classes, empty if no category is given
     */
    private Collection getCustomClass(HttpServletRequest req, String entityType) throws ServletException {
        // Starts as an empty Vector so that a null category returns an empty, non-null collection
        // without contacting the bean.
        Collection customClasses = new Vector();

        try {

            // An empty string is not null, so a blank category is still sent to the ACI manager.
            if (entityType != null) {
                ACIManagerHome aciManagerHome = (ACIManagerHome) EJBFactory.getHome("enroleejb.ACIManagerHome",
                        aciManagerHomeClass == null
                                ? (aciManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.ACIManagerHome"))
                                : aciManagerHomeClass);
                ACIManager aciManager = aciManagerHome.create();

                // Get signed token
                HttpSession session = req.getSession();
                Subject subject = (Subject) session.getAttribute("subject");
                AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
                // The result replaces the empty Vector unchanged, so the caller's null check at
                // the continue button is what guards a null returned by the bean.
                customClasses = aciManager.getCustomClasses(authObj, entityType);
            }
            return customClasses;
        } catch (NamingException ne) {
            // Each checked failure is rethrown as a ServletException that keeps only the original
            // message, not the cause.
            throw new ServletException(ne.getMessage());
        } catch (CreateException ce) {
            throw new ServletException(ce.getMessage());
        } catch (ApplicationException ape) {
            throw new ServletException(ape.getMessage());
        } catch (RemoteException re) {
            throw new ServletException(re.getMessage());
        }
    }

    /**
     * 
     * 
     * @param message
     * @param e
     */
    private void log(String message, Exception e) {
        SystemLog.getInstance().logDebug(this, message, e);
    }

    /**
     * Loads a class by name for the lazy static fields. A missing class is turned into a
     * NoClassDefFoundError with the same message, so callers need no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} /* Ends ACIClassSelectServlet class */
