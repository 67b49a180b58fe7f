package com.ibm.itim.apps.jaas.callback;

import java.util.Map;

import javax.security.auth.callback.Callback;

/**
 * This callback pairs challenges and responses.
 */
public class ChallengeResponseCallback implements Callback
{
	/**
	 * Null until the handler sets it, so readers must allow for a null map (login module then
	 * falls back to password authentication).
	 */
	private Map challengesAndResponses = null;
		
	public ChallengeResponseCallback()
	{
	}
		
	/**
	 * Returns the challenges and their corresponding responses.
	 * The map has the form < challenge, response >
	 */	 
	public Map getChallengesAndResponses()
	{
		return challengesAndResponses;
	}
	
	/**
	 * The callback handler sets the challenges and their corresponding responses.
	 * The map has the form < challenge, response >
	 */	 
	public void setChallengesAndResponses(Map challengesAndResponses)
	{
		this.challengesAndResponses = challengesAndResponses;
	}
}
