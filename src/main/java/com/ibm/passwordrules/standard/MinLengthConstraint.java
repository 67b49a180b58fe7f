package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGenerator;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

/**
 * 
 * <p>
 * Set a minimum length password.
 * </p>
 */
public class MinLengthConstraint extends LexicalRule
{
	private static final long serialVersionUID = 3726081452620594176L;
	
	/** Error token returned in the InvalidPasswordException if password is too short. */
	public static final String TOO_SHORT = "com.ibm.passwordrules.LengthConstraint.TOO_SHORT";
	
	private int min = 0;

	/**
	 * Default constructor, sets the min length to zero.
	 */
	public MinLengthConstraint()
	{
		super();
		min = 0;
	}
	
	/**
	 * Constructor.
	 * @param newMin minimum length of password.
	 */
	public MinLengthConstraint(int newMin)
	{
		min = newMin;
	}

	
	/**
	 * Gets the minimum length the password can be.
	 * @return minimum length for the password.
	 */
	public int getMin(){
		return min;
	}
	
	/* superclass */
	public void constrain(PasswordGenerator generator)
	{	
		// Any min of zero or more is passed to the generator; only a negative min leaves the
		// generator length untouched.
		if(min > -1)
			generator.setLength(min);
	}

	/* superclass */
	public boolean validate(String password, ValidationInfo validationInfo)
	  throws InvalidPasswordException {
		// An empty password passes only when min is zero or less.
		boolean minOK = (password.length() >= min);
		if(!minOK) {
			throw new InvalidPasswordException(this,TOO_SHORT);
		} else {
			return minOK;
		}
	}
	
	/* superclass */
	public boolean join(Rule rule) throws IncompatibleRulesException
	{
		if(rule instanceof MinLengthConstraint)
		{
			int newMin = ((MinLengthConstraint) rule).getMin();
			// The larger minimum wins, so joining 8 and 12 leaves 12 whichever rule is joined into
			// the other.
			this.min = Math.max(this.min, newMin);				
			return true;
		}		
		else
			return false;
	}
}
