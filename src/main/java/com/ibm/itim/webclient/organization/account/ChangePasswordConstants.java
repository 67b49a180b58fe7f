package com.ibm.itim.webclient.organization.account;

/**
 * A container for useful keys for the Change Password service.
 * <br>
 */
public interface ChangePasswordConstants
{
	/* message key for the password change result */
	static final String PASSWORD_CHANGE_RESULT
		= "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.PASSWORD_CHANGE_RESULT";

	/* new and confirm password entries are the same */
	static final String NEW_CON_PASSWORD_SAME
		= "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.NEW_CON_PASSWORD_SAME";

	/* new Password is a required field */
	static final String NEW_PASSWORD_REQUIRED
		= "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.NEW_PASSWORD_REQUIRED";

	/* con Password is a required field */
	static final String CON_PASSWORD_REQUIRED
		= "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.CON_PASSWORD_REQUIRED";

	/* blank Password message key */
	static final String BLANK_PASSWORD
		= "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.BLANK_PASSWORD";

    /* javascript for the submit function */
    static final String SUBMIT_LINK = "Javascript:submitLinks(";

    /**
     * Form field name of the account check box. It is a short field name, not a fully qualified
     * message key like those above. Interface fields are implicitly public, static and final.
     */
    static final String ACCOUNT_CHK_BOX = "accountcheckbox";

    /**
     * JNDI name used to look up the Password Manager bean
     */
    static final String PASSWORD_MANAGER_HOME = "enroleejb.PasswordManagerHome";

    /**
     * The key used to look up the associated/parent content
     */
    static final String CHANGE_PASSWORD = "changePassword";

    /**
     * The key used to define button actions
     */
    static final String PASSWORD_ACTION = "pwdAction";

    /**
     * the key for the list of account DNs
     */
    static final String ACCOUNT_DN_LIST = "accountDNList";

    /**
     * the index key from the previous screen
     */
    static final String INDEX_SELECTED = "indexSelected";

    /**
     * the view password rules key from the radio buttons
     */
    static final String VIEW_PWD_RULES="viewPasswordRules";

    /**
     * the index key from the radio buttons
     */
    static final String INDEX = "index";

    /**
     * the accounts password advanced view.
     */
    static final String VIEW_PASSWORD_RULES = "view_password_rules";

    /**
     * the accounts password advanced modify page.
     */
    static final String SHOW_PASSWORD_PAGE = "showPasswordPage";

    /**
     * the accounts password verify flag.
     */
    static final String NEW_VERIFY_PWD = "newpasswordverify";

    /**
     * the old password field name.
     */
    static final String OLD_PASSWORD = "oldPassword";

    /**
     * The MainPassword key name.
     */
    static final String NEW_PASSWORD = "newPassword";

    /**
     * The verify password key name.
     */
    static final String CONFIRM_PASSWORD = "confirmPassword";

    /**
     * A form submitted key for branching between pages.
     */
    static final String FORWARD_URL = "forwardUrl";

    /**
     * the string for the active account status.
     */
    static final String ACTIVE = "active";

    /**
     * the string for the inactive account status.
     */
    static final String INACTIVE = "inactive";

    /**
     * a URL for a resetting a form.
     */
    static final String RESET_URL     = "javascript:resetForm()";

    /**
     * the alternate text located on a Reset button.
     */
    static final String RESET_ALT     = "resetAlt";

    /**
     * an image name for resetting a form.
     */
    static final String RESET_IMAGE   = "buttonreset";

    /**
     * a URL for submitting a form.
     */
    static final String SUBMIT_URL    = "javascript:document.forms['body'].submit()";

    /**
     * the alternate text located on a Submit button.
     */
    static final String SUBMIT_ALT    = "submitAlt";

    /**
     * an image name for submitting a form.
     */
    static final String SUBMIT_IMAGE  = "buttonsubmit";

    /**
     * the field value name for a combined password rules set.
     */
    static final String COMBINED_PWD_RULES = "combinedPasswordRules";

    /**
     * the rule key used for a map collection.
     */
    static final String RULE = "rule";

    /**
     * the service key used for a map collection.
     */
    static final String SERVICE = "service";

    /**
     * the login key used for a map collection.
     */
    static final String LOGIN = "login";

    /**
     * the status key used for a map collection.
     */
    static final String STATUS = "status";

    /**
     * the properties name for the view rules page.
     */
    static final String VIEW_RULES = "viewRules";

    /**
     * calls to view the combined password rules page.
     */
    static final String VIEW_COMBINED_RULES = "viewCombinedRules";
}
