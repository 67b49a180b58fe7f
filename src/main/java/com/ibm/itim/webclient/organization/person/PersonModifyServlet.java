/*
 * Handles the submit of the person-modify form: it reads the posted attribute values, stores them
 * in the session as formData, and renders a schedule screen for applying the change. service first
 * uses the session's subject and object_profile to find which attribute holds roles and which
 * fields the profile's form shows. Only when roles are on the form, or the field list is unknown,
 * does it call retainDynamicRoles to detect dropped dynamic roles, building a warning message if
 * any were dropped. createScreen then builds the ScheduleScreen, picking a self-service or
 * administrative submit action from the UI context.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formViewer.FormHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.identity.RoleMO;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.DisplayConstants;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.ScheduleScreen;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for the Modify Person screen.
 * 
 */
public class PersonModifyServlet extends BaseServlet implements DisplayConstants {
    

    /**  Names of the context paths */
    private static final String PATH_FINAL         = "scheduleModifyPerson";
    /**
     * Label key for the form path shown in the self-service submit call.
     */
    private static final String PERSONAL_INFORMATION = "personalInfo";
    /**
     * Opening of the self-service JavaScript submit call; createScreen appends the remaining
     * quoted arguments and the closing ");".
     */
    private static final String SUBMIT_MY_ENROLE = "Javascript:submitScheduleForm(document.forms['body'],'submit_modify_person','modify',";
    /**
     * Keys in the Messages bundle; service joins the removal text and the ignore text into one
     * warning, separated by a rule line.
     */
    private static final String INVALIDATE_D_ROLE_REMOVAL_MSG = "personInvalidateDynamicRoleRemoval";
    private static final String INVALIDATE_D_ROLE_IGNORE_MSG = "personInvalidateDynamicRoleIgnore";
    /**
     * Called by the container to allow a servlet to respond to a GET or POST
     * request.
     * 
     * @param req
     *            HttpServletRequest object that contains the request the client
     *            has made of the servlet.
     * @param res
     *            HttpServletResponse object that contains the response the
     *            servlet sends to the client.
     * @exception ServletException
     * @exception IOException
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        
        // getSession(false) never creates a session, so this method needs an existing session that
        // already holds subject and object_profile.
        HttpSession thisSession = req.getSession(false);
        // Sets the same toList session flag that PersonProfileSelect sets.
        thisSession.setAttribute("toList", "toList" );
        
        // Initialize the sequence bean for the schedule sequence.
        ScreenSequence screenSequence = ScreenSequence.getScreenSequence( req );
		screenSequence.setReadyToSubmit( true );
 
        // formFieldNames stays null if the lookup fails; roleAttributeName starts as the standard
        // role attribute and is replaced only by a non-empty mapping from the profile.
        Collection formFieldNames = null;
        String roleAttributeName = Person.PERSON_ATTR_ROLE;
        try {
            String profileName = (String)thisSession.getAttribute("object_profile");
            Subject subject = (Subject) thisSession.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            String attrName = getMappedAttribute(signedToken, profileName, Person.PERSON_ATTR_ROLE);
            if (attrName != null && !attrName.equals("")) {
                roleAttributeName = attrName;
            }
            formFieldNames = getFormFieldNames(signedToken, profileName);
        } catch (ApplicationException e) {            
            // A lookup failure is only printed, leaving formFieldNames null, which the check below
            // treats as if the role field were present.
            e.printStackTrace();
        }
        String message = null;
        Map data = FormData.getAttributeValuesFromRequest(req);
        // Runs the dynamic-role check when the role attribute is on the form or when the field
        // list could not be fetched, so an unknown form is checked rather than skipped.
        if (formFieldNames == null || formFieldNames.contains(roleAttributeName)) {
            // Role values are read under the standard attribute name; a missing value means every
            // role was cleared and is treated as an empty list.
            AttributeValue av = (AttributeValue)data.get(Person.PERSON_ATTR_ROLE);
            Collection dns = null; 
            if (av == null)
                dns = new Vector();
            else
                dns = av.getValues();
            // add back the dynamic roles that were removed
            String personDN = NavigationHelper.getSelectedPerson(req);            
            Collection roleCollection = retainDynamicRoles(req, dns, personDN);
            // retainDynamicRoles only ever appends, so a larger result means a dynamic role was
            // removed. For example, posted roles {A,B} against current roles {A,B,D} with D
            // dynamic gives 3 versus 2 and triggers the warning. On failure it returns dns itself,
            // the sizes match and no warning is shown.
            if (dns.size() != roleCollection.size()) {
                // invalidate the dynamic role removal
                Locale locale = getLocale(req);
                I18NMessage messages = new I18NMessage(locale, "Messages");
                StringBuffer validateBuf = new StringBuffer();
                validateBuf.append(messages.getMessage(INVALIDATE_D_ROLE_REMOVAL_MSG)+"\n");
                validateBuf.append("_______________________________________________________\n");
                validateBuf.append(messages.getMessage(INVALIDATE_D_ROLE_IGNORE_MSG));
                message = validateBuf.toString();
            }
        }
        
        // Put the data in the session.
        SessionBinder.setAttribute( thisSession, "formData", data );

        // Create the screen and send it to the client.
        String xml = createScreen(req, message);
        // Renders the screen XML as the HTTP response.
        toHtml(xml, req, res);
    }

    /**
     * msg is null unless service built a dynamic-role warning, and it is handed to the
     * ScheduleScreen unchanged.
     */
    private String createScreen(HttpServletRequest req, String msg) throws ServletException {

        String methodName = "createScreen";

        // Grab the labels for the page.
        I18NMessage labels = new I18NMessage(getLocale(req), "Labels");

        String pathFinal = labels.getMessage(PATH_FINAL);
        String requestedForDN = null;

        // get the selected person's distinguished name.
        try {
            // If the selected person cannot be found, the failure is traced and logged,
            // requestedForDN stays null, and the screen is still built.
            requestedForDN = NavigationHelper.getSelectedPerson( req );
        }
        catch ( Exception e ) {
            traceException(methodName, e, null);
            StandardExceptionParameters.logException(this, methodName, e);
        }

        String requestedBy = getUserID(req);

        ScheduleScreen screen = null;
        String uiContext = UIContext.getUIContext(req);
		// In the myEnrole context the submit goes through a JavaScript call carrying the path
		// base, the form label, the form id, the person DN and the type Person. Each value sits
		// inside single quotes, hence escapeUnicodeInJS.
		if ("myEnrole".equals(uiContext)) {
            String formPathFinal = escapeUnicodeInJS(labels.getMessage(PERSONAL_INFORMATION));
            String personDN = NavigationHelper.getSelectedPerson(req);
            String modPath = escapeUnicodeInJS(UIContext.getPathBase(req));
            String submitURL = new StringBuffer(SUBMIT_MY_ENROLE)
			.append("'").append(modPath).append("','")
			.append(formPathFinal).append("','").append("modify_person0").append("','")
			.append(escapeUnicodeInJS(personDN)).append("','").append("Person").append("');").toString();

		    screen = new ScheduleScreen(getServletConfig().getServletContext(), req, pathFinal, "submit_modify_person", requestedBy, requestedForDN, null, submitURL, msg, "MYENROLE_PERSONALINFO_SCHEDULE");
		}
		else {
		    // Outside myEnrole the screen simply submits the body form and uses the administrative
		    // schedule screen id.
		    screen = new ScheduleScreen(getServletConfig().getServletContext(), req, pathFinal, 
            "submit_modify_person",requestedBy, requestedForDN, null, 
            "JavaScript:document.forms['body'].submit();", msg, "ORG_PEOPLE_MODIFY_OPTIONS_PERSONALINFO_SCHEDULE");
		}

        return screen.getScreen();
    }

	/**
	 * Retain the dynamic roles that were not modified
     * @param req
     * @param modifiedRoles
     * @param personDN
     * @return the modified roles plus the person's dynamic roles missing from them
	 */
	private Collection retainDynamicRoles(HttpServletRequest req, Collection modifiedRoles, String personDN) {
	    String methodName = "retainDynamicRoles";
        HttpSession session = req.getSession(false);
        try {
            PlatformContext platform = ITIMPlatformContext.getInstance();
    	    Subject subject = (Subject) session.getAttribute("subject");
    	    AuthenticationObjectExtractor.getAuthenticationObject(subject);
    	    String targetType = req.getParameter("target_type");
    	    //get person's current roles
    	    Person person = (Person)getCustomFormDirObjFrSession(req, targetType, new DistinguishedName(personDN));
            Collection originalRoles = person.getRoles();
            // Works on a copy so modifiedRoles stays unchanged, because the caller compares the
            // two sizes.
            Vector resultRoles = new Vector(modifiedRoles);
            Iterator i = originalRoles.iterator();
            while (i.hasNext()) {
                DistinguishedName roleDN = (DistinguishedName)i.next();
                String roleDNStr = roleDN.getAsString();
                // Form values are compared as DN strings. Only roles missing from the form are
                // loaded through RoleMO, so the remote lookups grow with the number of removed
                // roles.
                if (!modifiedRoles.contains(roleDNStr)) {
                    RoleMO roleMO = new RoleMO(platform, subject, roleDN);
                    Role role = roleMO.getData();
                    if (role instanceof DynamicRole) {
                        resultRoles.add(roleDNStr);
                    }
                }
            }
            return resultRoles;
        } catch (RemoteException e) {
            traceException(methodName, e, null);
        } catch (ApplicationException e) {
            traceException(methodName, e, null);
            StandardExceptionParameters.logException(this, methodName, e);
        }
        // Reached only after a RemoteException or ApplicationException; returning the input
        // unchanged makes the caller see equal sizes.
        return modifiedRoles;
	}
	
	/**
	 * Returns null when the token or profile name is missing, or when no profile of that name
	 * exists in the caller's tenant; otherwise returns the profile's mapping for attributeName,
	 * which may itself be null or empty.
	 */
	private String getMappedAttribute(AuthenticationObject signedToken, String profileName, String attributeName) {
        String attrName = null;
        if (signedToken == null || profileName == null) {
            return attrName;
        }
        // get the profile
        ObjectProfile objectProfile = null;
        // get the tenant DN
        String tenantDN = null;
        tenantDN = signedToken.getTenantDN().getAsString();
        
        if (tenantDN != null) {
            objectProfile = ProfileLocator.getProfileByName(new DistinguishedName(tenantDN), profileName);
            if (objectProfile != null) {
                attrName = objectProfile.getMappedAttribute(attributeName);
            }
        }
        
        return attrName;
	}

	/**
	 * Creates a Form session bean, asks it for the profile's field names and removes the bean in
	 * finally, whether or not the call succeeded. Any exception is logged and gives null, which
	 * service treats as "role field may be present".
	 */
	private Collection getFormFieldNames(AuthenticationObject signedToken, String profileName) {
        FormHome formHome = null;
        Form formBean = null;
        Collection formFieldNames = null;
        if (signedToken == null || profileName == null) {
            return formFieldNames;
        }
        try {
            formHome = (FormHome)EJBFactory.getHome(
                    "enroleejb.FormHome", 
                    formHomeClass == null ? (formHomeClass = classForName("com.ibm.itim.apps.ejb.formViewer.FormHome")) : formHomeClass);

            // create the FormBean
            formBean = formHome.create();

            // get list of fields on form
            formFieldNames = formBean.getFormFieldNames(signedToken, profileName);

        } catch (Exception e) {
            // log and error
            SystemLog.getInstance().logError("[Exception in class: " + getClass().toString() + " Method: " + "getFormFieldNames()]", e.getMessage());
        } finally {
            try {
                if (formBean != null) formBean.remove();
            } catch (RemoveException e) {
                SystemLog.getInstance().logWarning("[RemoveException in class: " + getClass().toString() + " Method: " + "getFormFieldNames()]", e.getMessage());
            } catch (RemoteException e) {
                SystemLog.getInstance().logWarning("[RemoteException in class: " + getClass().toString() + " Method: " + "getFormFieldNames()]", e.getMessage());
            }
        }
        return formFieldNames;
    }
	
    /**
     * Cache for the FormHome class, filled lazily by getFormFieldNames.
     */
    static Class formHomeClass;

    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so callers need not handle
     * ClassNotFoundException.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
