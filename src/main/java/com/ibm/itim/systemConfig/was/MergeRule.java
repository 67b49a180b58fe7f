/*
 * Answers whether WasComponent.merge may add, overwrite or remove an element or attribute of a
 * given type; the answers ignore their arguments, always allowing adds and merges and refusing
 * removals.
 */
package com.ibm.itim.systemConfig.was;

/**
 * This class provides the merging rule for WasComponent element and attribute.
 */

public class MergeRule {

	public static boolean isAddAttribute(String elementType, String attrName) {
		return true;
	}
	public static boolean isMergeAttribute(String elementType, String attrName) {
		return true;
	}
	public static boolean isRemoveAttribute(String elementType, String attrName) {
		return false;
	}

	public static boolean isAddElement(String elementType) {
		return true;
	}

	public static boolean isMergeElement(String elementType) {
		return true;
	}

	public static boolean isRemoveElement(String elementType) {
		return false;
	}


}
