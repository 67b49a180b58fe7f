/*
 * Abstract serializable base for one unit of policy analysis work, holding its id, reason code,
 * handler and context code. The reason and context stay -1 until they are set, and the id and
 * handler stay null.
 */
package com.ibm.itim.policy.dynanalysis;

import java.io.Serializable;

abstract class AnalysisUnit implements IPolicyAnalysisReason, Serializable {

    private String analysisId = null;
    /**
     * -1 means no reason has been set.
     */
    private int reason = -1;
    private IPolicyAnalysisHandler analysisHandler = null;
    private int context = -1;

    public AnalysisUnit() {}

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public IPolicyAnalysisHandler getAnalysisHandler() {
        return analysisHandler;
    }

    public void setAnalysisHandler(IPolicyAnalysisHandler analysisHandler) {
        this.analysisHandler = analysisHandler;
    }

    public String getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(String analysisId) {
        this.analysisId = analysisId;
    }

    public int getContext() {
        return context;
    }

    public void setContext(int context) {
        this.context = context;
    }
}
