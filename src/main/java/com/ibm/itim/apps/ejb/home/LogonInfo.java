package com.ibm.itim.apps.ejb.home;

/**
 * The LogonInfo contains the result of the authentication.
 * 
 */
public class LogonInfo extends AuthenticationResponse
{
    // flag indicates the password change required 
    private boolean enforcePasswdChange = false;
    /**
     * Defaults to false, although the constructor always assigns this and enforcePasswdChange
     * explicitly.
     */
    private boolean enforceChallengeResponse = false;
    
    /**
     * May be null if the caller passes none; this class applies no fallback.
     */
    private String homePage;
    
    /**
     * Constructs an instance of LogonInfo that contains the result of the authentication 
     * 
     * @param userID : The ID of the user who is authenticated
     * @param tenantDN : The distinguished name of the tenant
     * @param userDN : The distinguished name of the user who is authenticated
     * @param personDN : The distinguished name of the person
     * @param orgDN : The distinguished name of organization
     * @param buDN	 : The distinguished name of the business unit to which the user belongs
     * @param enforcePasswdChange : an indicator informed whether the password change required
     * @param enforceChallengRsp : an indicator that indicates whether the challenge/response need to be changed by user
     * @param systemRoleCategory : the system role category of the user
     * @param homePage : the home page of the user  
     * 
     */
    public LogonInfo(String userID, String tenantDN, String userDN, String personDN, String orgDN,
            String buDN, boolean enforcePasswdChange, boolean enforceChallengRsp,
            int systemRoleCategory, String homePage)
    {
        // Fills the protected fields inherited from AuthenticationResponse directly, since that
        // class has no constructor that takes them.
        this.userID = userID;
        this.tenantDN = tenantDN;
        this.userDN = userDN;
        this.personDN = personDN;
        this.orgDN = orgDN;
        this.buDN = buDN;
        this.systemRoleCategory = systemRoleCategory;
        this.enforcePasswdChange = enforcePasswdChange;
        this.enforceChallengeResponse = enforceChallengRsp;
        this.homePage = homePage;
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
