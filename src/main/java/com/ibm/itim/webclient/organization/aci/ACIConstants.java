package com.ibm.itim.webclient.organization.aci;

/**
 * Class that contains common constants used by the servlets
 * 
 */
public interface ACIConstants {
    //
    // Name of the URL parameter to signal adding an ACI
    //
    static final String ACI_ADD = "aci_add";

    //
    // Name of the URL parameter to signal modifying an ACI
    //
    static final String ACI_MOD = "aci_mod";

    //
    // Name of the URL parameter to the servlet or JSP
    //
    static final String ACI_ADD_PATH = "aciAddPath";

    //
    // Name of the URL parameter to the servlet or JSP
    //
    static final String ACI_MOD_PATH = "aciModPath";

    //
    // Used to build path when adding
    //
    static final String ACI_ADD_MOD_PATH = "aciAddModPath";

    //
    // Name for the ACI Attribute servlet
    //
    static final String ACI_ATTR_SERVLET = "aci_attr";

    //
    // Name of the URL parameter to the servlet or JSP
    //
    static final String ACI_LIST_PATH_LABEL = "aciListPath";

    //
    // This is the label for the aci name displayed on the form
    //
    static final String ACI_NAME_LABEL = "aciName";

    //
    // This is the constant for the aci attribute detail page
    //
    static final String ACI_ATTRIBUTE_DETAIL_KEY = "aci_attribute_detail";

    //
    // This is the constant for the aci class select page
    //
    static final String ACI_CLASS_SELECT_KEY = "aciClass";

    //
    // This is the constant for the class cue property
    //
    static final String ACI_CLASS_CUE = "aciClassCue";

    //
    // This is the constant for the category selection
    //
    static final String ACI_CATEGORY = "aciCategory";

    // This is the constant for the category cue property
    //
    static final String ACI_CATEGORY_DEFAULT_CUE = "aciCategoryDefaultCue";

    // This is the constant for the category default
    //
    static final String ACI_CATEGORY_DEFAULT = "aciCategoryDefault";

    // This is the constant for the custom class cue property
    //
    static final String ACI_CUSTOM_CLASS_DEFAULT_CUE = "aciCustomClassDefaultCue";

    // This is the constant for the custom class default
    //
    static final String ACI_CUSTOM_CLASS_DEFAULT = "aciCustomClassDefault";

    // This is the constant to indicate no classes in a category was found
    //
    static final String NO_CLASSES_IN_CATEGORY = "aciNoClassesInCategory";

    //
    // This is the name of the control page bean for this page
    //
    static final String ACI_CONTROL = "aci_control";

    //
    //This is the main window
    //
    static final String LIST1 = "List1";

    //
    //This is the indicator for the name field from the form/
    //
    static final String ACI_NAME = "aciName";

    //
    //This is the page key exec the mainAction request
    //
    static final String MAIN_ACTION = "mainAction";

    //
    //This is the page key for the search page
    //
    static final String ACI_SEARCH_GROUP = "aciSearchForGroup";

    //
    //This is the page key for the authorized owners search page
    //
    static final String ACI_AUTH_OWNER_LIST_SEARCH = "aciAuthOwnersSearch";

    //
    //This is the page key for the authorized owners list page
    //
    static final String ACI_AUTH_OWNER_LIST = "aciAuthOwnersList";

    /**
     * The link and display keys below are shared across the ACI servlets by name, so changing a
     * value here changes every page that reads it.
     */
    final static String ALL_OBJECTS_LINK = "allObjects";

    final static String ATTRIBUTE_PERMISSIONS_LINK = "attributePermissions";

    final static String DISPLAY = "DISPLAY";

    static final String DETAILS = "Details";

    static final String VALUES = "Values";

    static final String PRINCIPALS = "principals";

    static final String TARGET_DN = "target_dn";

    static final String ATTR_OPERATION = "attr_operation";

    static final String NEW_ACI = "newACI";

    static final String OLD_ACI = "oldACI";

    /**
     * This session key is read by ACIClassSelectServlet and must match the key that the writer of
     * the session entry uses.
     */
    static final String ENTITY_TYPE = "entity_type";

    static final String FORM_NAME = "aci_add_mod_form";

    static final String PRINCIPALS_LIST = "principalsList";

    /**
     * ACIClassSelectServlet stores the category chosen on the class page under this session key.
     */
    static final String CATEGORY = "category";

    /**
     * This name is used both for the class dropdown and for the hidden field sent when the
     * category has exactly one class, so the handler reads a single parameter name either way.
     */
    static final String CUSTOM_CLASS = "customClass";

    static final String SCOPE_RADIO = "scopeRadio";

    static final String TARGET_FILTER = "targetFilter";

    static final String ATTRIBUTES = "attributes";

    static final String OPERATION = "operation";

    /**
     * Both select elements on the class page share this id.
     */
    static final String STATUS = "status";

    static final String MISSING_NAME_ATTRIBUTE = "MISSING_NAME_ATTRIBUTE";

    /*
    #############################################################
    EACH OF THESE CONSTANTS CORRESPONDS TO A PROPERTY
    THAT NEEDS TO BE LOCALIZED 
    #############################################################
    */
    static final String ENTER_NAME = "enterACIName";

    /**
     * SUBTREE and SUBTREE_LABEL differ only in case, and the two must not be swapped.
     */
    static final String SUBTREE = "subtree";

    static final String SUBTREE_LABEL = "subTree";

    static final String DOMAIN_ADMIN = "aciDomainAdmin";

    static final String DOMAIN_ADMIN_LABEL = "domainAdmin";

    static final String SPONSOR = "aciSponsor";

    static final String SPONSOR_LABEL = "sponsor";

    static final String SINGLE = "single";

    static final String SINGLE_LABEL = "single";

    static final String SUPERVISOR = "aciSupervisor";

    static final String SUPERVISOR_LABEL = "supervisor";

    static final String ROOT = "root";

    static final String SCOPE_LABEL = "scope";

    static final String SELF_LABEL = "self";

    /**
     * OPN_LABEL and OPERATION_LABEL share the value "operation", so the same string is read
     * through either name.
     */
    static final String OPN_LABEL = "operation";

    static final String OBJECT_TYPE_LABEL = "objectType";

    static final String OPERATION_LABEL = "operation";

    static final String FILTER_LABEL = "filter";

    static final String CONTEXT_LABEL = "context";

    static final String DETAILS_LABEL = "details";

    static final String CUSTOM_CLASS_LABEL = "customClass";

    static final String ALLOW_ACCESS_LABEL = "allowAccessFor";

    static final String GRANT_LABEL = "grant";

    static final String YES_LABEL = "yes";

    static final String NO_LABEL = "no";

    static final String NONE_LABEL = "none";

    static final String DENY_LABEL = "deny";

    static final String PRINCIPALS_LABEL = "principals";

    static final String VALUES_LABEL = "values";

    static final String GROUP_DNE = "GROUP_DNE";

    static final String SYSTEM_ROLE_DNE = "SYSTEM_ROLE_DNE";

    static final String CONTINUE_ALT = "aciContinueAlt";

    static final String CONTINUE_FILTER_ALT = "aciFilterContinue";

    static final String CONTINUE_IMAGE = "buttoncontinue";

    /**
     * The add flow continues to aci_add_mod when the continue button on the class page is pressed.
     */
    static final String CONTINUE_URL = "javascript:submitInACI(document.forms['body'],'aci_add_mod','add')";

    static final String URL_READ = "javascript:submitACI(document.forms['body'],'aci_attr')";

    static final String URL_FILTER = "javascript:submitInACI(document.forms['body'],'aci_filter','add')";

    static final String URL_FILTER_SAVE = "javascript:submitInACI(document.forms['body'],'aci_filter','1')";

    static final String URL_FILTER_CANCEL = "javascript:submitInACI(document.forms['body'],'aci_filter','2')";

    static final String DELETE_BUTTON = "buttondelete";

    static final String CONTEXT = "context";

    /**
     * This is used both as a message key and as the option value for the "all of this category"
     * choice, so handlers compare the submitted value against this constant.
     */
    static final String ACI_FOR_CATEGORY = "aciForCategorySelect";

    static final String SUBMIT_URL = "javascript:submitInACI(document.forms['body'],'aci_control','submit_aci')";

    static final String SUBMIT_IMAGE = "buttonsubmit";

    static final String CUE = "aciDetailCue";

    static final String SUBMIT_ALT = "submitACIAlt";

    /**
     * This bundle key supplies the placeholder text for the category dropdown.
     */
    static final String SELECT_CATEGORY = "categorySelectCUE";

    /**
     * This bundle key supplies the placeholder text for the class dropdown.
     */
    static final String CLASS_SELECT_CUE = "classSelectCUE";

    static final String ACI_SELF = "aciSelf";

    // remove principals
    static final String DEL_PRINCIPAL_ALT_TEXT = "removeSystemRoleAlt";

    //
    // Used to communicate request to main servlet
    //
    static final String URL = "aci_attribute_detail";

    static final String ADD_PRINCIPAL_ALT_TEXT = "addSystemRoleAlt";

    static final String ADD_PRINCIPAL_ACTION = "prin_add";

    static final String ADD_FIRST_PRINCIPAL_ACTION = "prin_add_first";

    static final String DEL_PRINCIPAL_ACTION = "prin_del";

    static final String ADD_BUTTON = "buttonadd";

    /**
     * Adding and removing system roles both post to the same page, so the action constants tell
     * the two requests apart.
     */
    static final String ADD_SYSTEMROLE_URL = "ACIDetail.jsp";

    static final String ADD_SYSTEMROLE_ALT = "addSystemRoleAlt";

    static final String ADD_SYSTEMROLE_IMAGE = "buttonaddsystemrole";

    static final String ADD_SYSTEMROLE_BUTTON = "buttonadd";

    static final String REMOVE_SYSTEMROLE_URL = "ACIDetail.jsp";

    static final String REMOVE_SYSTEMROLE_ALT = "removeSystemRoleAlt";

    static final String REMOVE_SYSTEMROLE_IMAGE = "buttonremovesystemrole";

    /**
     * This holds the same image key as DELETE_BUTTON and ADD_BUTTON.
     */
    static final String DEL_SYSTEMROLE_BUTTON = "buttondelete";

    static final String ORGANIZATION = "Organization";

    static final String SEARCH = "search";

}
