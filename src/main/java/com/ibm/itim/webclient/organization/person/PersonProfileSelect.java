/*
 * Builds the XML for a form where the user picks which person profile to add under the selected
 * business unit or organization. The constructor reads the default profile from the enrole
 * properties and the user's locale. getSelect uses the session subject to create PersonManager and
 * OrganizationManager beans, checks that the container still exists, and asks which profile names
 * the caller may add there. It emits a select of those names with the requested or default profile
 * preselected; a hidden go-back field plus an error message when none are allowed; or only
 * container_exist=false when the container is gone.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.OrganizationManager;
import com.ibm.itim.apps.ejb.organization.OrganizationManagerHome;
import com.ibm.itim.apps.ejb.organization.PersonManager;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Builds the form for selecting the type of person to add.
 */

public class PersonProfileSelect {
	// attributes
	private HttpServletRequest req;

	/**
	 * Supplies the requestor's tenant DN used to look up allowed profiles.
	 */
	private UserAuthInfo info;

	/**
	 * Property key, read from the enrole properties file, naming the profile preselected when the
	 * request names none.
	 */
	private final static String DEFAULT_PERSON_PROFILE = "enrole.personProfile";

	private final static String ENROLE_PROPERTIES = "enrole";

	/**
	 * Stays null if the properties could not be read.
	 */
	private String defaultPersonProfile;

	private Locale locale;

	private static String FORM_NAME = "select_person";

	private static String JAVASCRIPT = "JavaScript:document.forms['body'].submit();";

	/**
	 * onChange handler of the select, so choosing a profile updates the target type in the body
	 * form.
	 */
	private static String JS_SET_TYPE = "JavaScript:setTargetType(document.forms['body']);";

	private static String TYPE_OF_PERSON = "typeOfPerson";

	/**
	 * Used both as the select's name and as the request parameter getSelectedProfile reads, so a
	 * posted choice is preselected on redisplay.
	 */
	public static String PERSON_PROFILE_TYPE = "object_profile";
	
    private static final String PERSON_MANAGER_HOME    = "enroleejb.PersonManagerHome";
    
    /**
     * Hidden field name and value emitted when no profile may be added, signalling a return to the
     * previous screen.
     */
    private static final String GO_TO_PREV = "gotoprev";
    
    private static final String YES = "Y";
    
    /**
     * Attribute indicating if the container exists.
     */
    public static final String CONTAINER_EXIST = "container_exist";	
	
    private static final PDLogger traceLogger = 
        JLogUtil.getTraceLogger(PersonProfileSelect.class);

	/**
	 * Constructor of PersonProfileSelect, sets the HttpServletRequest and
	 * UserAuthInfo and attempts to read the default person profile from the
	 * enrole properties.
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param info
	 *            UserAuthInfo
	 */
	public PersonProfileSelect(HttpServletRequest req, UserAuthInfo info) {

		String methodName = "PersonProfileSelect CONSTRUCTOR";

		this.req = req;
		this.info = info;

		try {
			HttpSession thisSession = req.getSession( false );
			thisSession.setAttribute("toList", "toList" );
			
			PropertiesManager propertiesManager = PropertiesManager
					.gInstance();

			// An IOException leaves defaultPersonProfile null, so nothing is preselected unless
			// the request names a profile.
			this.defaultPersonProfile = propertiesManager.getProperty(
					ENROLE_PROPERTIES, DEFAULT_PERSON_PROFILE);

		} catch (IOException e) {
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
	    }
	  
	    // get the user locale
	    locale = LocaleUtil.getLocale( req );

	}

	/**
	 * Create the select element for choosing different types of people to add
	 * 
	 * @return String representing the xml of the form
	 * @throws NavigationException
	 */
	public String getSelect() throws NavigationException {
           
	    String methodName = "getSelect";
	    
		StringBuffer xml = new StringBuffer();

		// The form is opened before any lookup and closed at the end, so the result is always a
		// complete form element even when lookups fail.
		Tag form = new Tag("form");
		form.addAttribute("name", FORM_NAME);
		form.addAttribute("no_reset", "true");
		xml.append(form.open());

		I18NMessage labels = new I18NMessage(locale, "Labels");
		// Profile display names come from CustomLabels, keyed by the raw profile name.
		I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");
		
        PersonManager personManager = null;
        OrganizationManager organizationManager = null;

        try {

            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor
                    .getAuthenticationObject(subject);

			PersonManagerHome home = (PersonManagerHome) EJBFactory
				.getHome(PERSON_MANAGER_HOME,
					personManagerHomeClass == null ? (personManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.PersonManagerHome"))
					: personManagerHomeClass);
			personManager = home.create();
			
	        //find out if the container exist.
	        OrganizationManagerHome organizationManagerHome = 
	            (OrganizationManagerHome)EJBFactory.getHome("enroleejb.OrganizationManagerHome", 
	                    organizationManagerHomeClass==null ?(organizationManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.OrganizationManagerHome")):organizationManagerHomeClass);
			organizationManager = organizationManagerHome.create();
			
			
			// Returns selected profile by name
			String selectedPersonProfile = getSelectedProfile(req);
			if (selectedPersonProfile == null) {
				// get default
				selectedPersonProfile = getDefaultPersonProfile();
			}
			
			// The selected business unit is preferred; the organization is used only when no
			// business unit is selected.
			String containerDN = NavigationHelper.getSelectedBusinessUnit( req );
	        if (containerDN == null) {
	            containerDN = NavigationHelper.getSelectedOrganization( req );
	        }
	        DistinguishedName containerDName = new DistinguishedName(containerDN);
	        
	        //Make sure that the container exists. If the container has been deleted
	        //or the user hit the back button, the container is no longer valid.
	        boolean containerExisted = false;
            // Any exception from the existence check is swallowed, and the container is then
            // treated as missing.
            try {
                containerExisted = organizationManager.isContainerExisted (signedToken, containerDName);
            }catch(Exception fe){
               
            }
            // A missing container yields only the empty form plus the container_exist=false
            // request attribute.
            if (!containerExisted) {
                req.setAttribute(CONTAINER_EXIST, "false");   
            }
            else {
	            // Use the requestor's tenant DN.
	            new DistinguishedName(info.getUserDN());
	            DistinguishedName tenantDName = new DistinguishedName(info.getTenantDN());
	
	            // get all the profiles from the tenant
	            Collection personProfileNames = personManager
					.getTypesOfPeopleForAdd(signedToken, tenantDName, containerDName);
	            
	            // An empty list means the caller may add no type of person here: it sets the
	            // localized not-allowed message and a hidden gotoprev=Y field instead of a select.
	            if(personProfileNames.size() == 0){
	                Locale locale = LocaleUtil.getLocale(req);
	                I18NMessage errorMessages = new I18NMessage(locale, "tmsMessages");
	                String message = errorMessages.getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
	                req.setAttribute("message", message);
	                Input goToPrev = new Input("hidden", GO_TO_PREV, YES);
	                xml.append(goToPrev.toString());
	            } else {
	
				Tag formElement = new Tag("formElement");
				String label = labels.getMessage(TYPE_OF_PERSON);
				formElement.addAttribute("label", label);
				xml.append(formElement.open());
	
				Tag select = new Tag("select");
				select.addAttribute("onChange", JS_SET_TYPE);
				select.addAttribute("name", PERSON_PROFILE_TYPE);
				xml.append(select.open());
	
				Iterator it = personProfileNames.iterator();
	
				while (it.hasNext()) {
					// The option value is the escaped profile name, and the escaped CustomLabels
					// text is the visible label.
					String profileName = (String)it.next();
					String escProfileName = TextUtility
							.escapeSpecialCharacters(profileName);
					String profileLabel = customLabels
							.getMessage(profileName);
					Tag option = new Tag("option");
					option.addAttribute("value", escProfileName);
	
					// The match ignores case, so a selected "person" preselects the option
					// "Person"; with no selection, no option is marked.
					if (profileName != null && selectedPersonProfile != null) {
						if (profileName.equalsIgnoreCase(selectedPersonProfile)) {
							option.addAttribute("selected", "true");
						}
					}
					xml.append(option.open());
					xml.append(TextUtility.escapeSpecialCharacters(profileLabel));
					xml.append(option.close());
				}
				xml.append(select.close());
				xml.append(formElement.close());          
	            }
            }
        } catch (ApplicationException e) {
            // Each failure is traced and logged, and the partial XML is still closed and returned
            // instead of rethrown.
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
        } catch (NamingException e) {
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
        } catch (RemoteException e) {
            traceException( methodName, e, null );
            StandardExceptionParameters.logException( this, methodName, e );
		} catch (CreateException e) {
			traceException(methodName, e, null);
			StandardExceptionParameters.logException(this, methodName, e);
        } finally {
            // Both beans are removed here; any failure, including a bean that was never created,
            // is ignored.
            try {
                personManager.remove();
                organizationManager.remove();
            } catch(Throwable t) {
              //ignore              
            }
        }

		xml.append(form.close());

		return xml.toString();
	}


	/**
	 * Returns the defaultPersonProfile as a String. This value is taken from the
	 * enrole properties.
	 * 
	 * @return String representing the default person profile.
	 */
	public String getDefaultPersonProfile() {
		return defaultPersonProfile;
	}

	public static String getSelectedProfile(HttpServletRequest req) {
		return req.getParameter(PERSON_PROFILE_TYPE);
	}
		
    /**
     * Writes the exception at DEBUG_MIN to this class's trace logger, using an empty string when
     * no extra information is given.
     */
    private void traceException( String methodName, Exception e, String additionalInfo ) {
        traceLogger.exception( Level.DEBUG_MIN, 
                this, methodName, e, ( additionalInfo == null ? "" : additionalInfo) );
    }

    /**
     * Class caches for the EJB home interfaces, filled lazily in getSelect.
     */
    static Class personManagerHomeClass;
    static Class organizationManagerHomeClass;


    /**
     * Turns a missing class into the unchecked NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
