/*
 * Keeps one navigation-state object per HTTP session, holding the selected person, service,
 * organization, business unit and container type, and offers static accessors that take the
 * request. Every static accessor first calls getInstance, which requires an existing session and
 * creates and stores the object under a session attribute on first use; it then delegates to a
 * private instance accessor of the same name. The business-unit getters and getSelectedContainer
 * work out their answers from both the business-unit and organization fields together. The abort
 * URL is kept as its own session attribute, apart from the stored object.
 */
package com.ibm.itim.webclient.util;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Provide a mechanism to remember navigational split-tree state.
 * Use the session for storing state variables.
 *  
 */
public class NavigationHelper implements Serializable {

	/**
	 * Session attribute name under which the single per-session instance is stored and looked up.
	 */
	private static final String KEY = "NavigationHelper";
	private static final String NO_SESSION = "com.ibm.itim.webclient.util.NavigationHelper.NO_SESSION";

	// the selected user
	private String selectedPerson;
	// the selected service
	private String selectedService;
	// the selected business units
	private String selectedOrganization;
	private String selectedOrganizationName;
	private String selectedBusinessUnit;
	private String selectedBusinessUnitName;

	/**
	 * Default container type, but getContainerType ignores this field and reports ORGANIZATION
	 * whenever no business unit is selected.
	 */
	private String selectedContainerType = ORGANIZATION;

	/**
	 * Sentinel that the business-unit setters turn into a real null, meaning the organization
	 * itself is selected.
	 */
	public static final String NULL = "null";
	
	public static final String ORGANIZATION = "Organization";
	public static final String LOCATION = "location";
	public static final String OU = "ou";
	public static final String BUSINESS_PARTNER = "b";

	/**
	 * Message passed to NavigationException when getSelectedContainer finds no DN for the chosen
	 * container type.
	 */
	private static final String CONTAINER_DN_NOT_SET = "com.ibm.itim.webclient.organization.NavigationHelper.CONTAINER_DN_NOT_SET";

	private static final String PERSON_DN = "personDN";

	private NavigationHelper() {
	}

	/**
	 * Obtain the NavigationHelper instance for this session. If none exists,
	 * create one.
	 * 
	 * @param req the request object
	 * @return the NavigationHelper instance for this session
	 * @throws NavigationException
	 */
	private static NavigationHelper getInstance(HttpServletRequest req)
			throws NavigationException {

		/*
		 * Retrieve the session NavigationHelper instance
		 */
		HttpSession session = req.getSession(false);
		// getSession(false) never creates a session, so every accessor that goes through
		// getInstance fails with NO_SESSION until one exists.
		if (session == null) {
			throw new NavigationException(NO_SESSION);
		}

		// The first call in a session creates and stores the object; later calls return that same
		// stored object, so a setter on one request and a getter on a later request share state.
		NavigationHelper navigationHelper = (NavigationHelper) session
				.getAttribute(KEY);

		if (navigationHelper == null) {
			navigationHelper = new NavigationHelper();
			session.setAttribute(KEY, navigationHelper);
		}

		return navigationHelper;
	}

	/**
	 * Keep track of the selected person.
	 * 
	 * @param selectedPerson the selected person
	 */
	private void setSelectedPerson(String selectedPerson) {
		this.selectedPerson = selectedPerson;
	}

	/**
	 * @return the previously selected person
	 */
	private String getSelectedPerson() {
		return selectedPerson;
	}

	public static void setSelectedPerson(HttpServletRequest req,
			String selectedPerson) throws NavigationException {

		NavigationHelper navigationHelper = getInstance(req);
		navigationHelper.setSelectedPerson(selectedPerson);
	}

	/**
	 * In the "myEnrole" context the stored selection is bypassed and the person DN comes from the
	 * "userAuthInfo" session attribute instead.
	 */
	public static String getSelectedPerson(HttpServletRequest req)
			throws NavigationException {
		if (UIContext.getUIContext(req).equals("myEnrole")) {
			HttpSession session = req.getSession(false);
			UserAuthInfo userAuthInfo = (UserAuthInfo) session.getAttribute("userAuthInfo");
			return userAuthInfo.getPersonDN();
		}

		NavigationHelper navigationHelper = getInstance(req);
		return navigationHelper.getSelectedPerson();
	}

	/**
	 * Decides from the UI context and the "category" session attribute alone; the stored
	 * selectedPerson is never consulted and no NavigationException can arise.
	 */
	public static boolean isPersonSelected(HttpServletRequest req) {
		String uiContext = UIContext.getUIContext(req);
		if (uiContext.equals("myOrganization")
				|| uiContext.equals("myEnrole"))
			return true;
		if (uiContext.equals("search")) {
			HttpSession session = req.getSession(false);
			String category = (String) session.getAttribute("category");
			if (category.equals("Person") || category.equals("BPPerson"))
				return true;
		}
		return false;
	}

	public static void setSelectedService(HttpServletRequest req,
			String selectedService) throws NavigationException {

		NavigationHelper navigationHelper = getInstance(req);
		navigationHelper.setSelectedService(selectedService);
	}

	private void setSelectedService(String selectedService) {
		this.selectedService = selectedService;
	}

	public static String getSelectedService(HttpServletRequest req)
			throws NavigationException {
		NavigationHelper navigationHelper = getInstance(req);
		return navigationHelper.getSelectedService();
	}

	private String getSelectedService() {
		return selectedService;
	}

	public static void setSelectedBusinessUnit(HttpServletRequest req,
			String selectedBusinessUnit) throws NavigationException {

		NavigationHelper navigationHelper = getInstance(req);
		navigationHelper.setSelectedBusinessUnit(selectedBusinessUnit);
	}

	/**
	 * Example: "null" is stored as null, a null argument stays null, and "ou=sales,o=acme" is
	 * stored verbatim.
	 */
	private void setSelectedBusinessUnit(String selectedBusinessUnit) {
		/*
		 * The string "null" means that the selected business unit is the
		 * organization. We translate this into a null string.
		 */
		if (selectedBusinessUnit != null && selectedBusinessUnit.equals(NULL))
			this.selectedBusinessUnit = null;
		else
			this.selectedBusinessUnit = selectedBusinessUnit;
	}

	public static void setSelectedBusinessUnitName(HttpServletRequest req,
			String selectedBusinessUnitName) throws NavigationException {

		NavigationHelper navigationHelper = getInstance(req);
		navigationHelper.setSelectedBusinessUnitName(selectedBusinessUnitName);
	}

	private void setSelectedBusinessUnitName(String selectedBusinessUnitName) {
		/*
		 * The string "null" means that the selected business unit is the
		 * organization. We translate this into a null string.
		 */
		if (selectedBusinessUnitName != null
				&& selectedBusinessUnitName.equals(NULL))
			this.selectedBusinessUnitName = null;
		else
			this.selectedBusinessUnitName = selectedBusinessUnitName;
	}

	/**
	 * Returns null both when no business unit is set and when the business-unit DN matches the
	 * organization DN, so callers see null whenever the organization itself is the selection.
	 */
	public static String getSelectedBusinessUnit(HttpServletRequest req)
			throws NavigationException {
		NavigationHelper navigationHelper = getInstance(req);
		String bu_dn = navigationHelper.getSelectedBusinessUnit();
		String org_dn = navigationHelper.getSelectedOrganization();

		if (bu_dn == null)
			return null;

		if (org_dn == null)
			return bu_dn;

		// The DNs are compared as DistinguishedName objects, not as strings; e.g. org "o=acme" and
		// bu "o=acme" yields null.
		if ((new DistinguishedName(org_dn)).equals(new DistinguishedName(bu_dn)))
			return null;
		return bu_dn;
	}

	private String getSelectedBusinessUnit() {
		return selectedBusinessUnit;
	}

	/**
	 * Uses the same DN rules as getSelectedBusinessUnit to decide whether to answer null; the
	 * stored name itself never affects that decision.
	 */
	public static String getSelectedBusinessUnitName(HttpServletRequest req)
			throws NavigationException {
		NavigationHelper navigationHelper = getInstance(req);
		String bu_dn = navigationHelper.getSelectedBusinessUnit();
		String org_dn = navigationHelper.getSelectedOrganization();

		if (bu_dn == null)
			return null;

		if (org_dn == null)
			return navigationHelper.getSelectedBusinessUnitName();

		if ((new DistinguishedName(org_dn)).equals(new DistinguishedName(bu_dn)))
			return null;

		return navigationHelper.getSelectedBusinessUnitName();
	}

	private String getSelectedBusinessUnitName() {
		return selectedBusinessUnitName;
	}

	public static void setSelectedOrganization(HttpServletRequest req,
			String selectedOrganization) throws NavigationException {

		NavigationHelper navigationHelper = getInstance(req);
		navigationHelper.setSelectedOrganization(selectedOrganization);
	}

	/**
	 * Unlike the business-unit setters, the "null" sentinel is not translated here, so the string
	 * is stored as given.
	 */
	private void setSelectedOrganization(String selectedOrganization) {
		this.selectedOrganization = selectedOrganization;
	}

	public static void setSelectedOrganizationName(HttpServletRequest req,
			String selectedOrganizationName) throws NavigationException {

		NavigationHelper navigationHelper = getInstance(req);
		navigationHelper.setSelectedOrganizationName(selectedOrganizationName);
	}

	private void setSelectedOrganizationName(String selectedOrganizationName) {
		this.selectedOrganizationName = selectedOrganizationName;
	}

	public static String getSelectedOrganization(HttpServletRequest req)
			throws NavigationException {
		NavigationHelper navigationHelper = getInstance(req);
		return navigationHelper.getSelectedOrganization();
	}

	private String getSelectedOrganization() {
		return selectedOrganization;
	}

	public static String getSelectedOrganizationName(HttpServletRequest req)
			throws NavigationException {
		NavigationHelper navigationHelper = getInstance(req);
		return navigationHelper.getSelectedOrganizationName();
	}

	private String getSelectedOrganizationName() {
		return selectedOrganizationName;
	}

	public static void setContainerType(HttpServletRequest req,
			String selectedContainerType) throws NavigationException {

		NavigationHelper navigationHelper = getInstance(req);
		navigationHelper.setContainerType(selectedContainerType);
	}

	/**
	 * The value is kept even while no business unit is set, and takes effect again once one is.
	 */
	private void setContainerType(String selectedContainerType) {
		this.selectedContainerType = selectedContainerType;
	}

	public static String getContainerType(HttpServletRequest req)
			throws NavigationException {
		NavigationHelper navigationHelper = getInstance(req);
		return navigationHelper.getContainerType();
	}

	/**
	 * Example: with selectedBusinessUnit null and selectedContainerType "ou", this returns
	 * "Organization"; after a business unit is set, it returns "ou".
	 */
	private String getContainerType() {

		if (selectedBusinessUnit == null) {
			return ORGANIZATION;
		}
		return selectedContainerType;
	}

	/**
	 * Get the DN of the container (either organization or business unit) which
	 * the user has selected
	 * 
	 * @param req the servlet request object
	 * @throws NavigationException
	 */
	public static String getSelectedContainer(HttpServletRequest req)
			throws NavigationException {

		// Only a null context or "myOrganization" takes the container-type route; any other
		// context returns the organization DN directly, which may be null and does not throw.
		String context = UIContext.getUIContext(req);
		if (context == null || context.equals("myOrganization")) {
			NavigationHelper navigationHelper = getInstance(req);
			// The private getContainerType is used, so a missing business unit always lands in
			// this organization branch.
			if (navigationHelper.getContainerType().equals(ORGANIZATION)) {
				String orgDN = navigationHelper.getSelectedOrganization();
				if (orgDN == null) {
					throw new NavigationException(CONTAINER_DN_NOT_SET);
				}
				return orgDN;
			}

			// The raw field is read here, not the static getter, so a business unit whose DN
			// equals the organization DN is still returned.
			String busUnitDN = navigationHelper.getSelectedBusinessUnit();
			if (busUnitDN == null) {
				throw new NavigationException(CONTAINER_DN_NOT_SET);
			}

			return busUnitDN;
		}
		return getSelectedOrganization(req);
	}

	/**
	 * When a session exists, only its attribute is read and a null there is returned as-is; the
	 * request parameter is consulted only when there is no session.
	 */
	public static String getAbortURL(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session != null) {
			return (String) session.getAttribute("quitURL");
		}
		return request.getParameter("quitURL");
	}

	/**
	 * A null URL removes the attribute; without a session the call does nothing and nothing is
	 * stored.
	 */
	public static void setAbortURL(HttpServletRequest request, String abortURL) {
		HttpSession session = request.getSession(false);
		if (session != null) {
			if (abortURL != null) {
				session.setAttribute("quitURL", abortURL);
			} else
				session.removeAttribute("quitURL");
		}
	}	

}
