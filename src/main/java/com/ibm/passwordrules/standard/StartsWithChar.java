/*
 * Requires a password's first character to be one of a stored character list. constrain gives that
 * list to the generator's first position, validate checks the first character and throws on
 * failure, and join narrows the list when two such rules meet.
 */
package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGenerator;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

public class StartsWithChar extends LexicalRule {
	private static final long serialVersionUID = -6166450874915374500L;
	public static final String INCOMPATIBLE_STARTS_WITH_RESTRICTIONS = "com.ibm.passwordrules.StartsWithChar.INCOMPATIBLE_STARTS_WITH_RESTRICTIONS";
	public static final String REQUIRED_CHARACTERS_NOT_FOUND = "com.ibm.passwordrules.StartsWithChar.REQUIRED_CHARACTERS_NOT_FOUND";
  /**
   * Holds the array passed in, not a copy; getCharList returns that same array.
   */
  private char[] charList=null;
  
  public StartsWithChar(char[] theList){
  	charList = theList;  		
  }
  
  public StartsWithChar(String theList){
  	charList = theList.toCharArray();
  }
  
  public void constrain(PasswordGenerator generator) {
  	// Replaces the choices for position 0 only, so other positions keep whatever other rules set.
  	generator.setCharListAt(charList,0,0);  	
  }
  
  public boolean validate(String password, ValidationInfo validationInfo) throws InvalidPasswordException
	{
    String testString = new String(charList);    
  	
    // Never returns false: an empty password or a first character outside the list throws. For
    // example, list "ab" accepts "bx" and rejects "xb".
    if(password.length() > 0 && testString.indexOf(password.charAt(0)) != -1)
      return true;
    else
      throw new InvalidPasswordException(this, REQUIRED_CHARACTERS_NOT_FOUND);
      
  }
  
  public char[] getCharList(){
  	return charList;
  }
  
	public void setCharList(char[] cl){
		charList=cl;
  }
  
  /**
	 * @see Rule#join(Rule)
	 */
	public boolean join(Rule rule) throws IncompatibleRulesException
	{
		if (rule instanceof StartsWithChar)
		{
			// Two StartsWithChar rules reduce to one list; an empty or null result throws, since
			// no first character could satisfy both.
			char[] intersectList = intersection(charList, ((StartsWithChar)rule).getCharList());

			if (intersectList == null || intersectList.length == 0)
			{
				throw new IncompatibleRulesException(this,rule,
            INCOMPATIBLE_STARTS_WITH_RESTRICTIONS);
			}
			else
			{
				charList = intersectList;
				return true;
			}
		}
		else
		{
      // Other rule types are left to the caller, which in RuleSet appends them as separate
      // entries.
      return false;
		}
	}
  
  
 
}
