/*
 * Serializable holder of one challenge text and its response, both plain strings stored without
 * checks.
 */
package com.ibm.itim.dataservices.model.system;

import java.io.Serializable;

/**
 * One challenge question of a system user with the user's response.
 */
public class ChallengeAndResponse implements Serializable
{
    private String challenge;

    private String response;

    /**
     * Leaves both values null until the setters fill them.
     */
    public ChallengeAndResponse()
    {
    }

    public ChallengeAndResponse(String challenge, String response)
    {
        this.challenge = challenge;
        this.response = response;
    }

    public String getChallenge()
    {
        return challenge;
    }

    public void setChallenge(String challenge)
    {
        this.challenge = challenge;
    }

    public String getResponse()
    {
        return response;
    }

    public void setResponse(String response)
    {
        this.response = response;
    }
}
