/*
 * Static helpers that build and split dot-separated form field names: the "data." prefix for data
 * fields, custom prefixes such as "display." and "multiple.", and date and address part suffixes.
 * The shared constants keep builders and parsers using the same spellings. Parsing works only from
 * the positions of the first and second dot.
 */
package com.ibm.itim.common.formModel;

/**
 * This class encapsulates form element name parsing.
 */
public class FieldName {
	
    public static final String SEPARATOR = ".";
	public static final String PREFIX = "data.";
	public static final String PHONE = "phone";
	public static final String IPADDRESS = "ipaddress";
	public static final String URL = "url";
	public static final String DATE = "date";
	public static final String ADDRESS = "address";
	public static final String DATE_PREFIX = "date.";
	public static final String DAY = "date.day";
	public static final String MONTH = "date.month";
	public static final String YEAR = "date.year";
	public static final String TIME = "date.time";
	public static final String NEVER_REQUIRED = "date.neverRequired";
	public static final String DOT_DAY = ".day";
	public static final String DOT_MONTH = ".month";
	public static final String DOT_YEAR = ".year";
	public static final String DOT_TIME = ".time";
	public static final String DOT_NEVER_REQUIRED = ".neverRequired";
	public static final String GMT = ".gmt";
	public static final String ADDRESS_PREFIX = "address.";
	public static final String STREET = "address.street";
	public static final String CITY = "address.city";
	public static final String STATE = "address.state";
	public static final String ZIP = "address.zip";
	public static final String MULTIPLE = "multiple";
	public static final String PASSWORD = "password";
////////////////////////////////////////////////////////////////////
//FieldName helper methods
///////////////////////////////////////////////////////////////////
public static String create(String field){
	// Same result as prefix.
	return prefix(field);
}
public static String prefix(String field) {
   // For example, "mail" becomes "data.mail"; no check is made for an existing prefix.
   return new StringBuffer().append(PREFIX).append(field).toString();   
}

protected static String prefix(String fieldname, String fieldPart) {
    // A null or empty base returns the part alone with no leading separator: ("", "day") gives
    // "day", and ("birth", "day") gives "birth.day".
    if (fieldname == null || fieldname.equals("")){
		return fieldPart;
	}
	return new StringBuffer().append(fieldname).append(SEPARATOR).append(fieldPart).toString();
}

public static String unPrefix(String field){
	// When there is no dot, indexOf returns -1, so firstDot is 0 and the whole string is kept.
	int firstDot = field.indexOf(".") + 1; 
	String prefixless = field.substring(firstDot,field.length());
	int secondDot = prefixless.indexOf(".") + 1;
	// This keeps the text after the second dot: "data.birth.day" gives "day", "data.mail" gives
	// "mail", and "a.b.c.d" gives "c.d".
	if(secondDot != 0){
		prefixless = prefixless.substring(secondDot,prefixless.length());	
	}
	return prefixless;
}

// Removes only the first prefix segment
public static String unPrefix(String field, boolean custom){
	// Drops only the text through the first dot, so "multiple.mail.x" gives "mail.x".
	int firstDot = field.indexOf(".") + 1; 
	String prefixless = field.substring(firstDot,field.length());
	return prefixless;
}

public static String postFix(String field, String postfix){
	// No separator is inserted, so the postfix must bring its own dot: ("data.birth", ".day")
	// gives "data.birth.day".
	return new StringBuffer().append(field).append(postfix).toString();
}

public static String customPrefix(String prefix, String name) {
    // ("display", "mail") gives "display.mail", the form used for EditableTextList's input and
    // select names.
    return new StringBuffer().append(prefix).append(".").append(name).toString();
}

public static String postFixGMT(String fieldname) {
   // "data.birth.day" reduces to "birth" and then becomes "data.birth.gmt".
   return new StringBuffer().append(FieldName.PREFIX).append(removeDatePostfix(fieldname)).append(GMT).toString();
}

public static String removeDatePostfix(String field){

	// remove prefix
	// e.g., data.publishedDate.day === prefixless ==> publishedDate.day
	int firstDot = field.indexOf(".") + 1; // (will be 0 if no dot is found)  
	String postfixless = field.substring(firstDot,field.length());
	// This keeps the segment between the first and second dots: "data.birth.day" gives "birth".
	// With no second dot, everything after the first dot is kept, so "data.birth" also gives
	// "birth".
	int secondDot = postfixless.indexOf(".") + 1;

	if(secondDot != 0){
		// remove postfix
		postfixless = postfixless.substring(0,secondDot - 1);	
	}
	return postfixless;
}

public static String removeDatePartPostfix(String fieldname) {
    // "data.birth.day" becomes "data.birth.date".
    return new StringBuffer().append(FieldName.PREFIX).append(removeDatePostfix(fieldname)).append(".").append(FieldName.DATE).toString();
}

public static String removeGMTpostfix(String field){
	// remove prefix
	// e.g., data.publishedDate.gmt === prefixless ==> publishedDate.gmt
	int firstDot = field.indexOf(".") + 1; // (will be 0 if no dot is found)  
	String postfixless = field.substring(firstDot,field.length());
	// This uses the same steps as removeDatePostfix, so "data.birth.gmt" gives "birth".
	int secondDot = postfixless.indexOf(".") + 1;

	if(secondDot != 0){
		// remove postfix
		postfixless = postfixless.substring(0,secondDot - 1);	
	}
	return postfixless;
}

public static boolean isPrefixed(String name){
			
	// The match is case-sensitive, so "Data.mail" is not prefixed.
	if(name.startsWith(PREFIX))
		return true;
	else
		return false;

}

public static boolean isMultiPrefixed(String name){
		
	// The test is against "multiple" with no dot, so any name starting with those letters matches,
	// for example "multipleX".
	if(name.startsWith(MULTIPLE))
		return true;
	else
		return false;
}

public static boolean isGMTpostFixed(String name){
	
	// The test is for ".gmt" with its leading dot, so "datagmt" does not match.
	if(name.endsWith(GMT))
		return true;
	else
		return false;
}

}
