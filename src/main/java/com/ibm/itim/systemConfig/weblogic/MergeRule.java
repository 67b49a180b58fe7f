package com.ibm.itim.systemConfig.weblogic;

/**
 * Defines the rules for merging between two runs of system config
 * 
 */
public class MergeRule {

	/**
	 * Element type names are compared with String.equals, so they must match the element tags
	 * exactly, case included.
	 */
	static final String STARTUP_CLASS = "StartupClass"; //$NON-NLS-1$

	static final String APPLICATION_ELEMENT = "Application"; //$NON-NLS-1$

	static final String SERVER_ELEMENT = "Server"; //$NON-NLS-1$
	
	static final String JMS_SERVER_ELEMENT = "JMSServer"; //$NON-NLS-1$
	
	static final String JMS_JDBC_STORE_ELEMENT = "JMSJDBCStore"; //$NON-NLS-1$
	
	static final String EJB_COMPONENT_ELEMENT = "EJBComponent"; //$NON-NLS-1$
	
	/**
	 * Determines if an attribute should be included in <i>add mode</i>, which means it will be added to the 
	 * WebLogic config if it does not already exist.
	 * If add mode is not on the WebLogic config will not change.
	 * 
	 * @param elementType
	 * @param attrName
	 * @return true if the attribute should be added
	 */
	public static boolean isAddAttribute(String elementType,String attrName) {
		// Add mode is off for every attribute, whatever the arguments.
		boolean result = false;
		return result;
	}
	
	/**
	 * Determines if an attribute should be included in <i>merge mode</i>, which means it would be added to 
	 * the WebLogic config regardless.
	 * If merge mode is not on the WebLogic config will not change.  
	 * 
	 * @param elementType
	 * @param attrName
	 * @return true if the attribute should be added
	 */
	public static boolean isMergeAttribute(String elementType,String attrName) {
		// Every attribute merges except JavaCompiler on EJBComponent elements. elementType must be
		// non-null, because equals is called on it.
		boolean result = true;
		
		if( elementType.equals( EJB_COMPONENT_ELEMENT )) {
			if( attrName.equals("JavaCompiler")) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Determines if an attribute should be included in <i>remove mode</i>, which means it would be removed from
	 * the WebLogic Config.
	 * If remove mode is not on the WebLogic config will not change.
	 *  
	 * @param elementType
	 * @param attrName
	 * @return true if the attribute should be removed
	 */
	public static boolean isRemoveAttribute(String elementType,String attrName) {
		// Remove mode is off for every attribute, whatever the arguments.
		boolean result = false;
		return result;
	}
	
	/**
	 * Determines if an element should be included in <i>add mode</i>, which means it will be added to the 
	 * WebLogic config if it does not already exists.
	 * If add mode is not on the WebLogic config will not change.
	 * 
	 * @param elementType
	 * @return true if the element should be added
	 */
	public static boolean isAddElement(String elementType) {
		// Only Application elements are added; every other type returns false. elementType must be
		// non-null.
		boolean result = false;
		
		if( elementType.equals( APPLICATION_ELEMENT )) {
			result = true;
		}
		return result;
		
	}
	
	/**
	 * Determines if an element should be included in <i>merge mode</i>, which means it would be added to 
	 * the WebLogic config regardless.
	 * If merge mode is not on the WebLogic config will not change.
	 * 
	 * @param elementType
	 * @return true if the element should be merged
	 */
	public static boolean isMergeElement(String elementType) {
		// Every element type merges except StartupClass and JMSServer. elementType must be
		// non-null.
		boolean result = true;
		
		if( elementType.equals( STARTUP_CLASS ) || 
			elementType.equals( JMS_SERVER_ELEMENT )) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Determines if an element should be included in <i>remove mode</i>, which means it will be removed from the 
	 * WebLogic config.
	 * If remove mode is not on the WebLogic config will not change.
	 * 
	 * @param elementType
	 * @return true if the element should be removed
	 */
	public static boolean isRemoveElement(String elementType) {
		// Remove mode is off for every element type.
		boolean result = false;
		return result;
	}
}
