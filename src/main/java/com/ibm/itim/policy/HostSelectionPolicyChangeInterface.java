package com.ibm.itim.policy;

import java.util.Set;

/**
* Interface for Host Selection Policy
*/

public interface HostSelectionPolicyChangeInterface
{
	/**
	 * Calculates the recommended service moves.
	 * @return A set of moves
	 * @exception com.ibm.itim.policy.PolicyAuthorityException
	 */
	public Set calculateServiceMoves() throws PolicyAuthorityException;
}
