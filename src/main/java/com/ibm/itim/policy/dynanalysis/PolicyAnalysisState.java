/*
 * Holds a policy analysis run's status, context and progress ratio. Public getters expose these
 * values while only same-package code can set them, and isAborted groups the states that count as
 * failed or stopped.
 */
package com.ibm.itim.policy.dynanalysis;

public class PolicyAnalysisState {

    /**
     * The value -1 in all three fields means not yet set, and the getters return it unchanged.
     */
    private int state = -1;

    private int analysisContext = -1;

    private float completedRatio = -1;

    public PolicyAnalysisState() {
    }

    public int getAnalysisContext() {
        return analysisContext;
    }

    void setAnalysisContext(int analysisContext) {
        this.analysisContext = analysisContext;
    }

    public float getCompletedRatio() {
        return completedRatio;
    }

    void setCompletedRatio(float percentCompleted) {
        this.completedRatio = percentCompleted;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    /**
     * True for ABORTED, ERROR or INTERRUPTED; COMPLETED is not among them.
     */
    public boolean isAborted() {
        return this.state == IPolicyAnalysisStatus.ABORTED || this.state == IPolicyAnalysisStatus.ERROR || this.state == IPolicyAnalysisStatus.INTERRUPTED;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("\nstate: ");
        buff.append(state);
        buff.append("\nanalysis context: ");

        String strAnalysisContext = null;

        // Context 1 prints ENFORCEMENT and 0 prints SIMULATION. Any other value, including the
        // unset -1, leaves the string null, and StringBuffer appends the text null.
        if (analysisContext == 1) {
            strAnalysisContext = "ENFORCEMENT";

        } else if (analysisContext == 0) {
            strAnalysisContext = "SIMULATION";
        }

        buff.append(strAnalysisContext);

        buff.append("\npecent completed: ");
        // The ratio is a fraction scaled to a rounded percent: 0.375 prints 38, and the unset -1
        // prints -100.
        buff.append(Math.round(completedRatio * 100));

        return buff.toString();

    }
}
