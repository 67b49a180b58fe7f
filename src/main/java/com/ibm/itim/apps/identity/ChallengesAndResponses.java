package com.ibm.itim.apps.identity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This class is used by the challenge response manager to get, set, and modify 
 * a user's challenges and their responses.
 */
public class ChallengesAndResponses {
    
    /**
     * This initial map is always replaced by the constructor argument, so a null argument leaves
     * the field null and every method that uses the map throws NullPointerException.
     */
    private Map challengesAndResponses = new HashMap();
    /**
     * Records which challenges were set through this object, so that only those are sent with the
     * map when saving.
     */
    private Collection challengesToHash = new Vector();
    
    
    /**
     * Constructor
     * @param challengesAndResponses map of challenges to their responses.
     */
    public ChallengesAndResponses(Map challengesAndResponses) {
        this.challengesAndResponses = challengesAndResponses;
    }
    
    /**
     * Get the user defined challenges of this Object.
     * @return a collection of challenges defined by the user.
     */
    public Collection getChallenges() {
        return this.challengesAndResponses.keySet();
    }
    
    /**
     * Add a challenge and its response to the ChallengesAndResponses object. 
     * @param challenge a challenge to be added to the map.
     * @param response a response to be added to the map.
     */
    public void addChallengeResponse(String challenge, String response) {
        // A Vector allows duplicates, so adding the same challenge twice puts it in this list
        // twice.
        this.challengesAndResponses.put(challenge, response);
        this.challengesToHash.add(challenge);
    }
    
    /**
     * Modify a challenge (question) and its response in the ChallengesAndResponses object.
     * @param challenge the challenge of the challenge/response pair to be modified.
     * @param response a response to modify the response for that challenge.
     */
    public void modifyChallengeResponse(String challenge, String response) {
        // Same as addChallengeResponse; a challenge not yet in the map is added, not rejected.
        this.challengesAndResponses.put(challenge, response);
        this.challengesToHash.add(challenge);
    }
    
    /**
     * Remove a challenge (question) from the ChallengesAndResponses object.
     * @param challenge the challenge of the challenge/response pair to be removed.
     */
    public void removeChallengeResponse(String challenge) {
        this.challengesAndResponses.remove(challenge);
        // Vector.remove deletes only the first match, so a challenge added twice stays in the list
        // once.
        this.challengesToHash.remove(challenge);
    }
    
    /**
     * Returns the map of challenges and responses.
     * @return Challenges and responses map.
     */
    public Map getChallengesAndResponses() {
        return this.challengesAndResponses;
    }

    /**
     * Returns the collection of challenges to be hashed.
     * @return Collection of challenges.
     */
    protected Collection getChallengesToHash() {
        return this.challengesToHash;
    }
}
