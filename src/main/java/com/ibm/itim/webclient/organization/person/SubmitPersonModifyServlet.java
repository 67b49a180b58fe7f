/*
 * Applies a submitted person-modify form to an existing person. Under a lock on the screen
 * sequence, while the ready flag is set, it merges the session's form values into the person's
 * directory object through the Form EJB and updates the person with the collected effective date.
 * It then clears the flag, so a repeated post is only traced. Afterwards it includes formviewer in
 * the myEnrole context, adding a localized confirmation, and includes person_submenu otherwise.
 * Authorization and schema errors leave a message ID and still include the page, while any other
 * exception shows an error and returns without including anything.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formViewer.FormHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.DisplayConstants;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet responds to a postback from the person page. It modifies the
 * person in the ITIM directory
 */
public class SubmitPersonModifyServlet extends BaseServlet implements
        DisplayConstants
{

    /**
     * Not used by this class's own code.
     */
    private static final String PERSON_MANAGER_HOME = "enroleejb.PersonManagerHome";
    /**
     * Key in the Messages bundle for the confirmation shown after a successful submit in the
     * myEnrole context.
     */
    private final static String PERSON_SUBMITTED_MSG = "personalinfoSubmittedMessage";

    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        String methodName = "service";

        setUTF8ContentType(res);

        HttpSession session = req.getSession(false);
        boolean roleChangeNotAllowed = false;
        // Read before the try block because it chooses both the confirmation message and the page
        // included at the end.
        String context = UIContext.getUIContext(req);
        try
        {

            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session
                    .getAttribute("subject");

            // check for duplicate clicks
            ScreenSequence screenSequence = ScreenSequence.getScreenSequence(
                    req);
            // Reading and clearing the ready flag under this lock stops two posts that share the
            // sequence object from both applying the update.
            synchronized (screenSequence)
            { // only one submission check routine
                // can be work on it.
                if (screenSequence.isReadyToSubmit() == true)
                { // if this submit
                    // is the first
                    // time submit

                    session.setAttribute("toList", "toList");
                    // get the DN to operate upon
                    String requestedFor = NavigationHelper
                            .getSelectedPerson(req);
                    DistinguishedName requestedForDName = new DistinguishedName(requestedFor);

                    // get data from session
                    Map data = (Map) session
                            .getAttribute("formData");

                    // get the formHome
                    FormHome formHome = (FormHome) EJBFactory.getHome("enroleejb.FormHome",formHomeClass==null ? formHomeClass=classForName("com.ibm.itim.apps.ejb.formViewer.FormHome") : formHomeClass);
                    Form form = formHome.create();

                    // Only the map's values are passed to the Form bean, in the map's iteration
                    // order; the keys are dropped.
                    ArrayList dataValues = new ArrayList(data.values());
                    
                    // use the directory object held in the session
                    DirectoryObject dirObj = getCustomFormDirObjFrSession(req,"Person",requestedForDName);
                    AuthenticationObject signedToken = 
                            AuthenticationObjectExtractor.getAuthenticationObject(subject);
                    Map attributePermissions = (Map) req.getSession(false).getAttribute("permissions");
                    // The returned Person supplies both the DN and the data for the later update,
                    // so the update targets whatever DN this merge produced.
                    Person updatedPerson = (Person) form.updateDirectoryObject(signedToken, requestedForDName,
                            dirObj, dataValues, attributePermissions);
                    try
                    {
                        // Any failure to release the bean, even an Error, is ignored so that the
                        // update still goes ahead.
                        form.remove();
                    }
                    catch (Throwable t)
                    {
                    }

                    // do the modification
                    DateCollector dateCollector = new DateCollector(req,
                            "effectiveDate");
                    Date effectiveDate = dateCollector.getServerDate(req);
                    PersonMO personMO = new PersonMO(platform, subject,
                            updatedPerson.getDistinguishedName());
                    personMO.update(updatedPerson, effectiveDate);

                    // Reached only when every step above succeeds. An exception leaves the flag
                    // set, so the same form can be posted again.
                    screenSequence.setReadyToSubmit(false);

                }// endif
                else
                { // no, this is submit before
                    traceText(methodName,"[SubmitPersonModifyServlet.service] attempt to submit but not ready"); //$NON-NLS-1$
                }// end else
            }
            if ("myEnrole".equals(context))
            {
                I18NMessage messages = new I18NMessage(getLocale(req),
                        "Messages");
                String message = messages
                        .getMessage(PERSON_SUBMITTED_MSG);
                if (!roleChangeNotAllowed)
                    req.setAttribute("message", message);
            }
        } 
        catch (AuthorizationException e){
            traceException(methodName, e, "User does not have authorization to modify. ");
            req.setAttribute("message", e.getMessageId());
        }catch(SchemaViolationException e) {
            traceException(methodName, e, "Schema violation ");
            req.setAttribute("message", e.getMessageId());
        }
        catch (Exception e)
        {
            traceException(methodName, e, null);
            String localizedMessage = (new StandardExceptionParameters(e))
                    .getMessage();
            displayErrorMessage(req, localizedMessage);
            // Returning here skips the include, so the response holds only what
            // displayErrorMessage produced.
            return;

        }
        // The included page is formviewer for the myEnrole context and person_submenu otherwise.
        String url = "/";
        if ("myEnrole".equals(context))
            url += "formviewer";
        else
            url += "person_submenu";
        traceText(methodName, "url = " + url);
        getServletContext().getRequestDispatcher(url).include(req, res);
    }
    /*
     * Cached class reference for the EJB home lookup, resolved on first use.
     */
    static Class formHomeClass;
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so the inline lookup of the Form
     * home class needs no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
