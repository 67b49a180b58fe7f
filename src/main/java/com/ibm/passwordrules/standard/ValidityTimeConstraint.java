package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.Rule;

/**
 * This class implements a requirement that a password (or phrase, etc.) be no
 * longer than the specified number of valid days or no shorter than the
 * specified number of valid days on an account.
 * 
 */
public class ValidityTimeConstraint extends BehavioralRule
{

	private static final long serialVersionUID = -265604815165161760L;

	public static final String INCOMPATIBLE_MAX_MIN = "com.ibm.passwordrules.ValidityTimeConstraint.INCOMPATIBLE_MAX_MIN";

	/**
	 * Defaults of 0 and 100 apply only when the no-argument constructor is used.
	 */
	private long minTime = 0L;

	private long maxTime = 100L;

	public ValidityTimeConstraint()
	{
	}

	public ValidityTimeConstraint(long minTime, long maxTime)
	{
		this.minTime = minTime;
		this.maxTime = maxTime;
	}
	
	/**
	 * @return Returns the max valid days.
	 */
	public long getMaxTime()
	{
		return maxTime;
	}

	/**
	 * @return Returns the min valid days.
	 */
	public long getMinTime()
	{
		return minTime;
	}

	/**
	 * @see Rule#join(Rule)
	 */
	public boolean join(Rule rule) throws IncompatibleRulesException
	{
		// Merges to the overlap of the two ranges. For example, [10,90] joined with [30,120] gives
		// [30,90].
		if (rule instanceof ValidityTimeConstraint)
		{
			long newMaxTime = ((ValidityTimeConstraint) rule).getMaxTime();
			long newMinTime = ((ValidityTimeConstraint) rule).getMinTime();
			//the two ranges must overlap
			if (newMaxTime < minTime || newMinTime > maxTime)
				throw new IncompatibleRulesException(this, rule,
						INCOMPATIBLE_MAX_MIN);
			else
			{
				minTime = Math.max(minTime, newMinTime);
				maxTime = Math.min(maxTime, newMaxTime);
				return true;
			}
		}
		else
		{
			return false;
		}
	}
	
	

}
