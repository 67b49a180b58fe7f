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
     * Entity and script errors go to their own sets, an error of any other type to the other set.
     */
    public void addError(AnalysisError error) {
        if (error.getErrorType() == AnalysisError.ERROR_TYPE.ENTITY_ERROR) {
            entityErrors.add(error);
        } else if (error.getErrorType() == AnalysisError.ERROR_TYPE.SCRIPT_ERROR) {
            scriptErrors.add(error);
        } else {
            otherErrors.add(error);
        }
    }

    /**
     * Adds the errors of the argument to the sets of this object; the argument is left unchanged.
     */
    public void add(AnalysisErrors errors) {
        scriptErrors.addAll(errors.getScriptErrors());
        entityErrors.addAll(errors.getEntityErrors());
        otherErrors.addAll(errors.getOtherErrors());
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
