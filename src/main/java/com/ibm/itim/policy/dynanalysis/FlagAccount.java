/*
 * Describes a flag action on an account. getActionType reports FLAG, and the object carries an
 * optional ModifyAccount of changes and an int reason that toString turns into readable text.
 */
package com.ibm.itim.policy.dynanalysis;

import java.io.Serializable;

public class FlagAccount implements IAccountAction, IEnforcementViolationReason,
		Serializable{

	private ModifyAccount changes = null;
	/**
	 * Starts at -1, meaning no reason has been set yet.
	 */
	private int reason = -1;
	
	public FlagAccount() {
		super();
	}

	public int getActionType() {
		return FLAG;
	}

	public int getReasonForFlag()
	{
		return reason;
	}
	
	public void setReasonForFlag(int reason)
	{
		this.reason = reason;
	}
	
	
    public ModifyAccount getChanges() {
        return changes;
    }


    public void setChanges(ModifyAccount changes) {
        this.changes = changes;
    }	
	
	public String toString() 
	{
		StringBuffer buff = new StringBuffer();
		
		buff.append("\nFlag account action:");
		
		if(changes != null)
		{
			buff.append("\ngranting changes: ");
			buff.append(changes);
		}
		
		String strReason = null;
		
		// Any reason other than DISALLOWED or NONCOMPLIANT, including the initial -1, leaves
		// strReason null, so the output ends with "reason: null".
		switch(reason)
		{
		case IEnforcementViolationReason.DISALLOWED:
			strReason = "DISALLOWED";
			break;
		case IEnforcementViolationReason.NONCOMPLIANT:
			strReason = "NONCOMPLIANT";
			break;
		}
		
		buff.append("\nreason: ");
		buff.append(strReason);
				
		return buff.toString();
	}
}
