package com.ibm.itim.dataservices.model.system;

/**
 * Provides XML tag names for use in XML representations of the information in a
 * {@link com.ibm.itim.dataservices.model.system.SystemUser SystemUser} object.
 * <p>
 */
interface ChallengeResponseXMLTags
{

    /**
     * The tag name to enclose the set of challenge/response pairs
     */
    public static final String CHALLENGE_RESPONSE_SET = "ChallengeResponseSet";

    /**
     * The tag name to enclose a single challenge/response pair
     */
    public static final String CHALLENGE_RESPONSE = "ChallengeResponse";

    /**
     * The tag name to denote the challenge part of a single challenge/response
     * pair
     */
    public static final String CHALLENGE = "Challenge";

    /**
     * The tag to denote the response part of a single challenge/response pair
     */
    public static final String RESPONSE = "Response";
}
