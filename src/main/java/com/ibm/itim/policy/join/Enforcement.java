package com.ibm.itim.policy.join;

import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;

/**
 * Gathers the enforcement levels of the values a join directive merges. The effective level
 * is the strongest one checked (MANDATORY over DEFAULT over ALLOWED over EXCLUDED); with
 * none checked it is DEFAULT.
 */
class Enforcement
{
	/**
	 * -1 marks that nothing has been checked; a check at -1 or below changes nothing.
	 */
	private int level = -1;

	/**
	 * Takes the enforcement level of one more value into account.
	 */
	public void check(int enforcementLevel)
	{
		// Keeping the maximum relies on stronger levels having larger int values.
		if (enforcementLevel > level)
			level = enforcementLevel;
	}

	/**
	 * @return the effective enforcement level of the values checked.
	 */
	public int get()
	{
		return level < 0 ? ServiceAttributeParameter.DEFAULT : level;
	}
}
