/*
 * Collects the string keys, prefixes and message identifiers shared by form-viewer code, so the
 * code that fills the location, clue and result maps and the code that reads them agree on names.
 * FormMessage implements it to read CUE, PATH and FINAL_PATH from a clue map and to name its
 * hidden GOTOPREV and GOTO inputs.
 */
package com.ibm.itim.apps.ejb.formViewer;

public interface FormConstants 
{
	//Location params
    public static final String BASE = "base";
    /**
     * SEARCH_BASE and SEARCH_BASE_LOCATION both hold search_base, so a value stored under either
     * constant is read back under the other.
     */
    public static final String SEARCH_BASE = "search_base";
    /**
     * ORG further down has the same value as ORG_DN and is interchangeable with it as a map key.
     */
    public static final String ORG_DN = "org_dn";
    public static final String TAB_INDEX = "tab_index";
    public static final String DEFAULT_VALUES = "default_values";
    public static final String OBJECT_PROFILE = "object_profile";
    public static final String CUE = "cue";
    public static final String PATH = "path";
    
    
    public static final String SEARCH_BASE_LOCATION = "search_base";
    public static final String TARGET_TYPE = "target_type";
    public static final String TARGET_DN = "target_dn";
    public static final String CONTAINER_TYPE = "container_type";
    public static final String CONTAINER_DN = "container_dn";
    public static final String SEARCH_FILTER = "filter";

    public static final String ATTRIBUTE_NAME = "attributeName";
    public static final String SOURCE_ATTRIBUTE = "sourceAttribute";
    public static final String ORG = "org_dn";
    public static final String IS_READ_ONLY_ON_MODIFY = "isReadOnlyOnModify";
    public static final String IS_HIDDEN_ON_MODIFY = "isHiddenOnModify";
    public static final String XML_FORM = "xmlForm";
    public static final String PERMISSIONS = "permissions";
    public static final String RFI_PERMISSIONS = "rfiPermissions";
	public static final String DIR_OBJECT = "dirObject";
    public static final String INVALID_ATTR_LABELS = "invalidAttributeLabels";
	
    //CUE parameters
    public static final String CUSTOM_FORM_CUE= "customForm.cue.";
    /**
     * Both cue constants end with a dot and the read-only one begins with the plain prefix, so a
     * key starting with CUSTOM_FORM_CUE_RO also passes a startsWith test on CUSTOM_FORM_CUE.
     */
    public static final String CUSTOM_FORM_CUE_RO= "customForm.cue.readOnly.";
    
    //Error messages
    public static final String INVALID_FORM_REQUEST = "invalidFormRequest";
    /**
     * Unlike the neighbouring error keys, this one is qualified with the package name.
     */
    public static final String INVALID_ATTRIBUTES = "com.ibm.itim.apps.ejb.formViewer.INVALID_ATTRIBUTES";
	public static final String INVALID_CONTAINER = "invalidContainer";
	public static final String INVALID_ENTITY = "invalidEntity";
	public static final String INVALID_OBJECT_PROFILE = "invalidObjectProfile";
	
	//Following messages are use by forms
	public static final String FINAL_PATH = "finalPath";
	public static final String CHECK_ACCESS_RIGHTS = "checkAccessRights";
	public static final String ATTRIBUTE_PERMISSIONS = "attributePermissions";
	public static final String REQUIRED_FIELDS = "requiredFields";
	public static final String LINE = "_";
	//for Bu Manager deferred dispatch
	public static final String GOTOPREV = "gotoprev";
	/**
	 * FormMessage.generate writes GOTOPREV as a hidden input with value Y, and GOTO as a hidden
	 * input only when a non-empty back URL is given.
	 */
	public static final String GOTO = "goto";
	public static final String BU_SERV = "bu_mgr";
	public static final String OPERATION = "operation";
	public static final String PARAM = "invalid_add";
	/**
	 * Concatenates to bu_mgr?operation=invalid_add.
	 */
	public static final String BU_DEST = BU_SERV + "?" + OPERATION + "=" + PARAM;
	
	//For RFI form
	public static final String RFI_FORM = "rfi_form";

	//For hiding
	public static final String HIDDEN_ATTRIBS = "enrole.hiddenattributes";
	
	//Error Messages
	public static final String CLASS_OPERATION_DENIED = "classOperationDenied";
	public static final String NO_ATTRIBUTE_RIGHTS_GRANTED = "noAttributeRightsGranted";
}
