package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGenerator;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

/**
 * The RestrictedTo class indicates the digital ID associated with this 
 * rule must only contain characters listed in this rule's charList 
 * attribute.
 *
 * @see NotContains
 */
public class RestrictedTo extends LexicalRule
{
	private static final long serialVersionUID = 5920202707143327898L;
	
	/**
	 * Exception token when the rules attempting to be joined have incompatible
	 * restricted-to values.
	 */
    public static final String INCOMPATIBLE_RESTRICTED_TO_RESTRICTIONS = "com.ibm.passwordrules.RestrictedTo.INCOMPATIBLE_RESTRICTED_TO_RESTRICTIONS";
	/**
	 * Exception token when invalid character list discovered in password.
	 */
    public static final String INVALID_CHARACTERS_FOUND = "com.ibm.passwordrules.RestrictedTo.INVALID_CHARACTERS_FOUND";
	
    private char[] charList = null;
	
	
	/**
	 * Constructor.
	 * @param chars character array of valid characters.
	 */
	public RestrictedTo(char[] chars){
		charList = chars;
	}
	
	
	/**
	 * Constructor.
	 * @param chars valid characters in a String.
	 */
	public RestrictedTo(String chars){
		charList = chars.toCharArray();
	}
	
	
	/* superclass */
	public void constrain(PasswordGenerator generator){
		// The allowed set is applied to every position from 0 up to Integer.MAX_VALUE, which
		// covers any length.
		generator.setCharListAt(charList, 0, Integer.MAX_VALUE);
	}
	
	
	/* superclass */
	public boolean validate(String password, ValidationInfo validationInfo) throws InvalidPasswordException
	{
		// Every password character must appear in charList; an empty password always passes.
		String testString = new String(charList);
		for(int i = 0; i < password.length(); i++)
			if(testString.indexOf(password.charAt(i)) == -1)
				throw new InvalidPasswordException(this, INVALID_CHARACTERS_FOUND);
		
		return true;	
	}

	/**
	 * @return array of allowable <code>char</code> values.
	 */
	public char[] getCharList(){
		return charList;
	}
	
	/**
	 * @param chars set the allowable char list
	 */
	public void setCharList(char[] chars){
		charList = chars;
	}
	

	/* superclass */
	public boolean join(Rule rule) throws IncompatibleRulesException
	{
		if(rule instanceof RestrictedTo)
		{
			// get intersection
			char[] intersectList = intersection(charList, ((RestrictedTo) rule).getCharList());
		
			// if intersection list is null or empty, throw incompatible rules
			if((intersectList == null) || (intersectList.length == 0))
				throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_RESTRICTED_TO_RESTRICTIONS);
					
			// update with intersection list and return true
			charList = intersectList;
			return true;	
		}
		else
			return false;
	}
}
