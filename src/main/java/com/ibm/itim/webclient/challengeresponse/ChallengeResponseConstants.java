package com.ibm.itim.webclient.challengeresponse;

/**
 * 
 * Contains all the constants related to the Challenge Response module.
 * 
 *
 */
public interface ChallengeResponseConstants {
    
    //attributes used in the jsp
    
    /**
     * Holds a reference to the challenges and responses of the user in the session
     * as single object rather than objects for both.
     */
    public static final String CHALLENGE_AND_RESPONSE = "challengeAndResponse";
    
    /**
     * Holds the number of challenges that the user has to answer in the session
     */
    public static final String NUM_USER_MUST_ANSWER = 
        "numUserMustAnswer";
    
    /**
     * Holds the challenges in the session
     */
    public static final String CHALLENGES = "challenges";
    
    /**
     * represents the user challenges from the pick list to answer.
     */
    public static final String USER_CHALLENGES = "userChallenges";

    /**
     * Holds a reference to the challenges and corresponding responses of the user in the session
     */
    public static final String USER_CHALLENGES_AND_RESPONSES =
        "userChallengesAndResponses";
    
    /**
    * Specifies whether the hashing is enabled or not on the responses.
    */
    public static final String IS_HASHING_ENABLED =
        "isHashingEnabled";
    
    /**
    * Specifies whether the challenge response is enabled on the system
    */
    public static final String IS_CHALLENGE_RESPONSE_ENABLED =
        "isChallengeResponseEnabled";
    
    /**
     * Specifies whether user is asked to provide the challenges and response
    *   after a force password change. 
     */
    public static final String IS_FORCE_PSWD_CHANGE = "forceChangePswd";
    
    /**
     * Used in the challenge_response page, defines the action the user wants
     * to perform.
     */
    public static final String ACTION = "action";
    
    /**
     * To display the pick list which has all the challenges that the user
     * can respond to.
     */
    public static final String CHALLENGE_PICK_LIST = "challengepicklist";

    /**
     * In the action checks the value of the messageId parameter
     */
    public static final String MESSAGE_ID = "messageId";

    /**
     * To display the Challenge response definition form, after the challenges
     * are picked by the user from the pick list.
     */
    public static final String FROM_PICK_LIST = "fromPickList";
    
    /**
     * Request parameter telling whether the page was reached from the
     * enforced challenge response flow.
     */
    public static final String FROM_ENFORCE = "fromEnforce";
    
    /**
     * constant to tell the user on the page is a yes or no 
     */
    public static final String YES = "y";

    

    /**
     * The key of a message which indicates multiple data move operation
     * to challenge response page. this page will be only enabled for add
     * and modify operation and not for multiple move operation from tree
     * browser.
     */
    public static final String MULTIPLE_DATA_MOVE = "multiple.data.move";
    
    /**
     * The key for message indicating that not all the required challenges have been selected.
     */
    public static final String SELECT_REQUIRED_CHALLENGES = 
        "com.ibm.itim.webclient.challengeresponse.ChallengeResponseServlet.SELECT_REQUIRED_CHALLENGES";
    
    /**
     * The key for message indicating that the required challenges need to be added to the List.
     */
    public static final String ADD_REQUIRED_CHALLENGES = 
        "com.ibm.itim.webclient.challengeresponse.ChallengeResponseServlet.ADD_REQUIRED_CHALLENGES";


    /**
     * The key for message indicating that atleast one challenge needs to be
     * defined.
     */
    public static final String DEFINE_ATLEAST_ONE_CHALLENGE_TO_RESPOND =
        "com.ibm.itim.webclient.challengeresponse.ChallengeResponseServlet.DEFINE_ATLEAST_ONE_CHALLENGE_TO_RESPOND";

   
    /**
     * Suffix to the challenge to get the response from the jsps
     */
    public static final String R_SUFFIX = "r";
    
    /**
     * Suffix to get the value from the jsp to compare with the value
     * of the response provided
     */
    public static final String C_SUFFIX = "c";
    
    /**
     * The hidden password text...
     */
    public static final String HIDDEN_CONSTANT  = "**********";
    
    /**
     * defines the parameter for enforce the lock for the 
     * lock screen behind
     */
    public static final String ENFORCE_CHALLENGE_RESPONSE_L="enforce_challenge_response_l";
    
    /**
     * Defines the parameter for cancel in the locking screen
     * 
     */
    public static final String CHALLENGE_RESPONSE_L="challenge_response_l";
    
    /**
     * Defines the parameter for cancel in the enforced locking screen
     */
    public static final String CANCEL = "cancel";
    
   /**
    * Whether there is any error in the responses provided...
    */
    public static final String IS_RESPONSE_VALID = "isResponseValid";

    
    /**
     * Holds the challenges whose responses are invalid
     */
     public static final String INVALID_RESPONSES = "invalidResponses";
     
    /**
     * Holds the challenges and the confirmation values entered for them
     * as key-value pairs. To be put in jsp
     */
    public static final String QUESTION_CONFIRM = "questionConfirm";
    
    /**
     * Holds the challenges and the response values entered for them in jsp
     */
    public static final String QUESTION_ANSWERS = "questionAnswers";
    
    
   /**
    * This request value informs that user has to define or modify or lock an 
    * activity. Either DefinitionMode or LockMode
    */
    public static final String USER_DEFINITION_MODE = "userDefintionMode";
    
    /**
    *In case of locking activity, the challenge mode states whether it is challenge mode or password mode.
    */
    public static final String CHALLENGE_MODE = "challengeMode";
    
     /**
      * Specifies the text whether the cancel needs to be enabled or not.
      */
     public static final String IS_CANCEL_REQUIRED ="isCancelRequired";
    
}
