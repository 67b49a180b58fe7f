/*
 * Execution request that also carries a result-set size, defaulting to 0. It reports its own type
 * tag through a private constant, which is reachable only via getRequestType.
 */
package com.ibm.di.dispatcher.remote;

import com.ibm.di.server.TaskCallBlock;

public class RMISearchRequest extends RMIExecRequest {
	private static final String RMI_SEARCH_REQUEST = "com.ibm.di.dispatcher.RMISearchRequest";
	private int resultSetSize = 0;

	public RMISearchRequest(TaskCallBlock t, String alName) {
		super(t, alName);

	}
	
	public String getRequestType() {
		return RMI_SEARCH_REQUEST;
	}
	
	public int getResultSetSize(){
		return resultSetSize;
	}
	
	public void setResultSetSize(int resultSetSize){
		this.resultSetSize = resultSetSize;
	}
}
