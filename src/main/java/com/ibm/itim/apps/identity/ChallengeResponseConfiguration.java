package com.ibm.itim.apps.identity;

import java.io.Serializable;
import java.util.Collection;

/**
 * This class is used by the ChallengeResponseManager to provide access to
 * challenge and response setup and configuration.
 */
public class ChallengeResponseConfiguration implements Serializable {
    
    /**
     * Holds the values exactly as passed to the constructor; no field is checked or changed after
     * construction.
     */
    private boolean challengeResponseEnabled;
    private boolean userDefined;
    private int numRequired;
    /**
     * Kept by reference, so the getter returns the same collection object that was passed in, and
     * null stays null.
     */
    private Collection adminDefinedChallenges;
    
    /**
     * Constructor
     * @param challengeResponseEnabled Indicates whether challenge/response feature is enabled.
     * @param userDefined Indicates if a user can specify their challenge questions.
     * @param numRequired is the number of challenges required for each user.
     * @param adminDefinedChallenges is a collection of admin defined challenge questions.
     */
    public ChallengeResponseConfiguration(boolean challengeResponseEnabled, boolean userDefined, int numRequired, 
                                          Collection adminDefinedChallenges) {
        this.challengeResponseEnabled = challengeResponseEnabled;
        this.userDefined = userDefined;
        this.numRequired = numRequired;
        // No check on numRequired, so zero or a negative count is stored as given.
        this.adminDefinedChallenges = adminDefinedChallenges;
    }
    
    /**
     * Determine whether challenge response feature is enabled.
     * @return a boolean value, true if challenge response feature is enabled, false otherwise.
     */
    public boolean isChallengeResponseEnabled() {
        return this.challengeResponseEnabled;
    }
    
    /**
     * Determine whether challenge questions are defined by the user.
     * @return a boolean value, true if challenge questions are defined by the user, false otherwise.
     */
    public boolean areChallengesUserDefined() {
        return this.userDefined;
    }
    
    /**
     * Returns the number of challenge questions required.
     * @return The number of challenge questions.
     */
    public int getNumRequiredChallenges() {
        return this.numRequired;
    }
    
    /**
     * Returns a collection of challenges defined by the administrator.
     * @return A list of challenges defined by the administrator.
     */
    public Collection getAdminDefinedChallenges() {
        // Returns the stored collection itself, so changes a caller makes to it show up in this
        // configuration too.
        return this.adminDefinedChallenges;
    }
}
