/*
 * A serializable event that exposes an integer type code and inherits the analysis reason
 * constants.
 */
package com.ibm.itim.policy.dynanalysis;

import java.io.Serializable;

public interface ISystemChangeEvent extends Serializable, IPolicyAnalysisReason {
	
	public int getEventType ();

}
