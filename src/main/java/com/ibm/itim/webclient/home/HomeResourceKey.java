package com.ibm.itim.webclient.home;

public class HomeResourceKey {
    public static final String LOGON_FRAME_TITLE = "logonFrameTitle";

    public static final String USER_NAME = "userName";

    public static final String PASSWORD = "password";

    public static final String LOGON_ALT = "logonAlt";
    
    public static final String FORGOT_PASSWORD = "forgotPassword";

    public static final String DETAILED_COPYRIGHT = "detailedCopyright";

    public static final String COPYRIGHT = "copyright";

    public static final String ANSWER = "answer";

    public static final String QUESTION = "question";

    public static final String SUBMIT_ANSWER_ALT = "submitAnswerAlt";    
    
    public static final String HELP = "help";
    
    public static final String LOGON_BACK = "logonBack";

    /**
     * Holds only constants, so it cannot be instantiated.
     */
    private HomeResourceKey() {
    } // no instances of this class are allowed.

}
