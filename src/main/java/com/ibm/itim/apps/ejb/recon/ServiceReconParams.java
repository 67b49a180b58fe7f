/*
 * Serializable, read-only holder for a service's reconciliation policy: whether to check policy,
 * the constraint violation action and the disallowed action. ReconManagerBean copies these values
 * onto the Service. The values are fixed by the constructor, and there are no setters.
 */
package com.ibm.itim.apps.ejb.recon;

import java.io.Serializable;

public class ServiceReconParams implements Serializable{
	
	/**
	 * The initial values are always replaced, because the only constructor assigns all three
	 * fields.
	 */
	private boolean checkPolicy = true;
	private String constraintViolationAction = null;
	private String disallowedAction = null;
	
	public ServiceReconParams(boolean checkPolicy, String constraintViolationAction, String disallowedAction){
		this.checkPolicy=checkPolicy;
		this.constraintViolationAction=constraintViolationAction;
		this.disallowedAction=disallowedAction;
	}
	
	public boolean getCheckPolicy(){	
		return this.checkPolicy;
	}
	
	public String getConstraintViolationAction(){
		return this.constraintViolationAction;
	}
	
	public String getDisallowedAction(){
		return this.disallowedAction;
	}
	
}
