package com.ibm.itim.policy.dynanalysis;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Groups analysis errors into three sets. The sets use HashSet, and AnalysisError does not
 * override equals, so entries are compared by identity.
 */
public class AnalysisErrors implements Serializable {

    private Set scriptErrors = null;
    private Set entityErrors = null;
    private Set otherErrors = null;

    public AnalysisErrors() {
        scriptErrors = new HashSet();
        entityErrors = new HashSet();
        otherErrors  = new HashSet();
    }


    /**
     * The entity and other sets therefore stay empty unless a caller adds to them through the
     * returned Set.
     */
    public void addError(AnalysisError error) {
        // every error is kept with the script errors, whatever its type
        scriptErrors.add(error);
    }

    /**
     * The argument is ignored, so calling this leaves both objects unchanged.
     */
    public void add(AnalysisErrors errors) {
        // merging is not implemented
    }

    /**
     * The getters return the live sets, so changes made by callers show up in this object.
     */
    public Set getEntityErrors() { return entityErrors; }
    public Set getOtherErrors()  { return otherErrors; }
    public Set getScriptErrors() { return scriptErrors; }


    public String toString() {
            StringBuffer buff = new StringBuffer();

            // Only a heading is printed, and only when script errors exist. The errors themselves
            // are not listed.
            if (scriptErrors.size() > 0) {
                buff.append("\nScript errors");
            }

            return buff.toString();
        }
    
}
