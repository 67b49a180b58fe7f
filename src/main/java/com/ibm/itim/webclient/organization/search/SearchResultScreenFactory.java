package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.util.I18NMessage;

/**
 * This class constructs a SearchResultScreen object. The objectProfileCategory
 * is used to determine which SearchResultScreen implementation will be
 * instantiated.
 */
public class SearchResultScreenFactory {

    /**
     * Construct a SearchResultScreen object.
     * 
     * @param labels the labels object for the current plugin.
     * @param messages the messages object for the current plugin.
     * @param lang the locale string for the current user.
     * @param objectProfileCategory the category of the object to search on.
     * @return the SearchResultScreen object constructed.
     */
    public static SearchResultScreen createObject(
        I18NMessage labels,
        I18NMessage messages,
        String lang,
        String objectProfileCategory)
        throws Exception {

        // Matching is exact and case-sensitive, and the first match wins. A null category throws
        // NullPointerException. An unknown one throws a plain Exception naming it.
        if (objectProfileCategory.equals("SystemUser"))
            return new SystemUserScreen(lang, labels, messages);

        if (objectProfileCategory.equals("Account"))
            return new AccountScreen(lang, labels, messages);

        if (objectProfileCategory.equals("BPPerson"))
            return new BPPersonScreen(lang, labels, messages);

        if (objectProfileCategory.equals("Location"))
            return new LocationScreen(lang, labels, messages);

        if (objectProfileCategory
            .equals("BusinessPartnerOrganization"))
            return new BPUnitScreen(lang, labels, messages);

        if (objectProfileCategory
            .equals("SecurityDomain"))
            return new AdminDomainScreen(lang, labels, messages);

        if (objectProfileCategory
            .equals("Organization"))
            return new OrganizationScreen(lang, labels, messages);

        if (objectProfileCategory
            .equals("OrganizationUnit"))
            return new OrganizationUnitScreen(lang, labels, messages);

        if (objectProfileCategory.equals("Person"))
            return new PersonScreen(lang, labels, messages);

        // Each call returns a new instance. RoleScreen keeps request values in fields, so
        // instances must not be shared between requests.
        if (objectProfileCategory.equals("Role"))
            return new RoleScreen(lang, labels, messages);

        if (objectProfileCategory.equals("Service"))
            return new ServiceScreen(lang, labels, messages);

		if (objectProfileCategory.equals("SystemRole"))
			return new SystemRoleScreen(lang, labels, messages);

		if (objectProfileCategory.equals("ProvisioningPolicy"))
			return new ProvisioningPolicyScreen(lang, labels, messages);

		if (objectProfileCategory.equals("PasswordPolicy"))
			return new PasswordPolicyScreen(lang, labels, messages);
            
		if (objectProfileCategory.equals("IdentityPolicy"))
			return new IdentityPolicyScreen(lang, labels, messages);

		if (objectProfileCategory.equals("CustomProcess")) {
			return new CustomProcessScreen(lang, labels, messages);
        }

		// The category name differs from the class it maps to.
		if (objectProfileCategory.equals("HostSelectionPolicy")) {
			return new ServiceSelectionPolicyScreen(lang, labels, messages);
        }

        throw new Exception("Dont have implimentation for " + objectProfileCategory);
    }
}
