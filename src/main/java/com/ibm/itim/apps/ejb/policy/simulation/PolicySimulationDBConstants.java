/*
 * Inherits every constant of PolicyAnalysisDBConstants and declares none of its own.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDBConstants;

public interface PolicySimulationDBConstants extends PolicyAnalysisDBConstants {

}
