package com.ibm.itim.auditing.eventmodel;

/**
 * Authentication events carry the caller's result and message instead of a fixed SUCCESS.
 */
public class AuthenticationEventInfo extends EventInfo { 
	
	/**
	 * The event type for authentication event
	 */
	public static final String EVENT_TYPE = "Authentication";

	/**
	 * The authentication type for challenge response
	 */
	public static final String CHALLENGE_RESPONSE_AUTH = "ChallengeResponse";

	/**
	 * The authentication type for basic authentication
	 */
	public static final String BASIC_AUTH = "Basic";

	public AuthenticationEventInfo() {
		super();
	}
	
 	
 	/**
 	 * Fill in basic information for user authentication event
 	 * @param userID the ID of the user who logon to the system
 	 * @param authType the authentication type	 	 
 	 */
 	public void authenticateEventInfo(String userID, String authType,
									String resultSummary, String errorMsg) {
 		// The authentication type is stored as the entity type; errorMsg goes into the comments
 		// field and may be null on success.
 		setITIMEventCategory(AuthenticationEventInfo.EVENT_TYPE);
 		setEntityName(userID);
 		setEntityType(authType);
 		setAction(AUTHENTICATE);
 		setResultSummary(resultSummary);
 		setComments(errorMsg);
 	}
 	
 

}
