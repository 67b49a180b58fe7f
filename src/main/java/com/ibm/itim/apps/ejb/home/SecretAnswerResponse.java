package com.ibm.itim.apps.ejb.home;

/**
 * The SecretAnswerResponse is derived from the AuthenticationResponse, 
 * it contains the result of secret answer for forgotten password
 * 
 */
public class SecretAnswerResponse extends AuthenticationResponse
{
    // result code of the secret answer check
    private int response;
    /**
     * These three fields duplicate the ones in LogonInfo because this class extends
     * AuthenticationResponse directly, not LogonInfo.
     */
    private boolean enforcePasswdChange = false;
    private boolean enforceChallengeResponse = false;

    private String homePage;
    
    // result codes for a correctly answered secret question
    public static final int ANSWER_CORRECT_DIRECT_ENTRY = 1;
    /**
     * Both codes mean the answer was right; they differ only in how the result is delivered. Any
     * other value of response is not a correct-answer code defined here.
     */
    public static final int ANSWER_CORRECT_EMAIL = 2;
    
    /**
     * Constructs an instance of SecretAnswerResponse that contains the result of the authentication 
     * 
     * @param userID The ID of the user who is authenticated
     * @param tenantDN The distinguished name of the tenant
     * @param userDN The distinguished name of the user who is authenticated
     * @param personDN The distinguished name of the person
     * @param orgDN	The distinguished name of organization
     * @param buDN	The distinguished name of the business unit to which the user belongs
     * @param enforcePasswdChange an indicator informed whether the password change required
     * @param enforceChallengeRsp an indicator that indicates whether the challenge/response need to be changed by user
     * @param systemRoleCategory the system role category of the user
     * @param homePage the home page of the user  
     * @param response the result code of the secret answer check
     */
    public SecretAnswerResponse(String userID, String tenantDN, String userDN, String personDN, String orgDN,
            String buDN, boolean enforcePasswdChange, boolean enforceChallengeRsp,
            int systemRoleCategory, String homePage, int response)
    {
        // Like LogonInfo, this writes the inherited protected fields directly, and it also stores
        // the result code.
        this.userID = userID;
        this.tenantDN = tenantDN;
        this.userDN = userDN;
        this.personDN = personDN;
        this.orgDN = orgDN;
        this.buDN = buDN;
        this.systemRoleCategory = systemRoleCategory;
        this.enforcePasswdChange = enforcePasswdChange;
        this.enforceChallengeResponse = enforceChallengeRsp;
        this.homePage = homePage;
        // Not checked against ANSWER_CORRECT_DIRECT_ENTRY or ANSWER_CORRECT_EMAIL, so any int
        // passes through to getResponse unchanged.
        this.response = response;
    }

    /**
     * Return the result code of the secret answer check.
     * @return the result code of the secret answer check
     */
    public int getResponse()
    {
        return this.response;
    }
    /**
     * Return true if the user needs to change its password
     * 
     * @return true if the user's password needs to change
     */
    public boolean isEnforcePasswordChange()
    {
        return this.enforcePasswdChange;
    }

    /**
     * Return true if the user needs to change its challenge/response
     * 
     * @return true if user's challenge/response need to change
     */
    public boolean isEnforceChallengeResponse()
    {
    	return this.enforceChallengeResponse;
    }
    
    /**
     * Return the home page of the user.
     * 
     * @return the home page of the user.
     */
    public String getHomePage()
    {
    	return this.homePage;
    }
}
