/*
 * Carries an AnalysisUnit as the payload of a MessageObject; the unit stays null until
 * setAnalysisUnit is called.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.messaging.MessageObject;

class AnalysisUnitMessage extends MessageObject {

    private AnalysisUnit unitOfAnalysisWork = null;

    public AnalysisUnitMessage() {}

    public AnalysisUnit getAnalysisUnit() {
        return unitOfAnalysisWork;
    }

    public void setAnalysisUnit(AnalysisUnit unitOfAnalysisWork) {
        this.unitOfAnalysisWork = unitOfAnalysisWork;
    }
}
