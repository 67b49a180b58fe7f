package com.ibm.itim.webclient.util;

/**
 * The core classes in this module are as follows:
 * <b>SearchFilterUtil</b> is responsible for creating a String
 * representation of the search condition.
 * 
 */

public class SearchFilterUtil
{
 // Filter operation values
    public static final int CONTAINS = 1;
    public static final int NOT_CONTAINS = 2;
    public static final int EQUALS = 3;
    public static final int LESS_THAN = 4;
    public static final int GREATER_THAN = 5;
    
    public static String createFilter(String selectedAttr, int operation, String value)
    {
        String filterString = "(objectclass=*)";
        if(selectedAttr == null) 
            return filterString;
        value = escapeFilterValue(value);
        switch(operation)
        {
	        case CONTAINS:
			    if(value.equals("*"))
	                filterString = "(" + selectedAttr + "=*)";
	            else
	                filterString = "(" + selectedAttr + "=*" + value + "*)";
				break;
			case NOT_CONTAINS:
			    if(value.equals("*"))
	                filterString = "(!(" + selectedAttr + "=*))";
	            else
	                filterString = "(!(" + selectedAttr + "=*" + value + "*))";
                break;
			case EQUALS :
			    filterString = "(" + selectedAttr + "=" + value + ")";
                break;
	        case LESS_THAN :
                // less but not equal
	            filterString = "(&("+selectedAttr+"<="+value+")"+
	            "(!("+selectedAttr+"="+value+")))";
	            break;
	        case GREATER_THAN :
	            // greater but not equal
	            filterString = "(&("+selectedAttr+">="+value+")"+
	            "(!("+selectedAttr+"="+value+")))";
                break;
        }
        return filterString;
    }                      

    /**
     * Escapes the characters that delimit or quote an LDAP filter value,
     * leaving the '*' wildcard as it is.
     */
    private static String escapeFilterValue(String value)
    {
        if(value == null)
            return null;
        StringBuffer sb = new StringBuffer(value.length());
        for(int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch(c)
            {
                case '\\': sb.append("\\5c"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\u0000': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
