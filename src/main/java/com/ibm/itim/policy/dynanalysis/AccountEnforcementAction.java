package com.ibm.itim.policy.dynanalysis;

/**
 * This class contains the action and description of an account.
 *
 */
public class AccountEnforcementAction {

	private AccountDescription accountDescription = null;	
	private IAccountAction accountAction = null;
	
	/**
	 * Returns this object's account action.
	 * @return this object's account action.
	 */
	public IAccountAction getAccountAction() {
		return accountAction;
	}
	
	/**
	 * Sets this object's account action.
	 */
	public void setAccountAction(IAccountAction accountAction) {
		this.accountAction = accountAction;
	}

	/**
	 * Returns this object's account description.
	 * @return this object's account description.
	 */
	public AccountDescription getAccountDescription() {
		return accountDescription;
	}
	
	/**
	 * Sets this object's account description.
	 */
	public void setAccountDescription(AccountDescription accountDescription) {
		this.accountDescription = accountDescription;
	}
	
	/**
	 * Returns a string representation of this object.
	 * @return a string representation of this object.
	 */
	public String toString() {
		// Null parts are appended as "null" by StringBuffer rather than skipped.
		StringBuffer buff = new StringBuffer();
		
		buff.append("\naccount description: ");
		buff.append(accountDescription);
		buff.append("\naccount action: ");
		buff.append(accountAction);
		
		return buff.toString();
	}
}
