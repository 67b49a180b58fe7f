package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGenerator;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

/**
 * <p>
 * Indicate that the password must contain at least one of the specified characters.
 * When generating passwords, the characters are added to the generator.
 * </p>
 * 
 * @see NotContains
 */
public class MustContain extends LexicalRule
{
	private static final long serialVersionUID = -8020627821513870663L;
	
	/** Exception token for no required character found in digital ID to be validated. */
	public static final String NO_REQUIRED_CHARACTERS_FOUND = "com.ibm.passwordrules.MustContain.NO_REQUIRED_CHARACTERS_FOUND";

	/** Exception token for attempt to combine two MustContain rules with no common characters. */
	public static final String INCOMPATIBLE_CHARACTER_RESTRICTIONS = "com.ibm.passwordrules.MustContain.INCOMPATIBLE_CHARACTER_RESTRICTIONS";
	
	private char[] charList = null;
	
	/**
	 * Constructor.
	 * @param newCharList array of required characters.
	 */
	public MustContain(char[] newCharList)
	{	
		charList = newCharList;
	}
	
	
	/**
	 * Constructor.
	 * @param newCharList String containing required characters.
	 */
	public MustContain(String newCharList)
	{
		charList = newCharList.toCharArray();
	}

	
	/**
	 * Get the array of valid characters.
	 * @return array of characters.
	 */
	public char[] getCharList(){
		return charList;
	}
	
	/**
	 * Set the array of valid characters.
	 * @param newCharList array of required characters.
	 */
	public void setCharList(char[] newCharList){
		charList = newCharList;
	}
	
	
	/* superclass */
	public boolean validate(String password, ValidationInfo validationInfo) throws InvalidPasswordException
	{
		// One match among the listed characters is enough; an empty charList never matches, so
		// every password fails.
		for(int i = 0; i < charList.length; i++)
			if(password.indexOf(charList[i]) != -1)
				return true;
		
		throw new InvalidPasswordException(this, NO_REQUIRED_CHARACTERS_FOUND);	
	}
	
	/* superclass */
	public void constrain(PasswordGenerator generator)
	{
		// The required characters are handed to the generator so that generated passwords can
		// satisfy validate.
		generator.addChars(charList);
	}
	
	/* superclass */
	public boolean join(Rule rule) throws IncompatibleRulesException
	{
		if(rule instanceof MustContain)
		{
			// get intersection
			char[] intersectionList = intersection(charList, ((MustContain) rule).getCharList());
		
			// if intersection list is null or empty, throw incompatible rules
			if((intersectionList == null) || (intersectionList.length == 0))
				throw new IncompatibleRulesException(this, rule,INCOMPATIBLE_CHARACTER_RESTRICTIONS);
					
			// update with intersection list and return true
			charList = intersectionList;
			return true;	
		}
		else
			return false;
	}
}
