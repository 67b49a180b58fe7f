/*
 * A serializable pair holding one account's description and the analysis error recorded for it,
 * with a two-line labelled text form.
 */
package com.ibm.itim.policy.dynanalysis;

import java.io.Serializable;

public class AccountAnalysisError implements Serializable {

	private AccountDescription accountDescription = null;
	private AnalysisError accountError = null;
	
	public AnalysisError getAccountError() {
		return accountError;
	}


	public void setAccountError(AnalysisError accountError) {
		this.accountError = accountError;
	}


	public AccountDescription getAccountDescription() {
		return accountDescription;
	}


	public void setAccountDescription(AccountDescription accountDescription) {
		this.accountDescription = accountDescription;
	}


	public String toString() {
    	
    	
    	// StringBuffer.append prints a null field as "null", so toString works before either
    	// setter has been called.
    	StringBuffer buff = new StringBuffer();
		buff.append("\naccount description: ");
		buff.append(accountDescription );
		buff.append("\nanalysis error: ");
		buff.append( accountError);
    	
    	return buff.toString();
    }
    
}
