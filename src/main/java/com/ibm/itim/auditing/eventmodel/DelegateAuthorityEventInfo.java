/*
 * Builds audit records for delegation of authority: each fill method records the delegated account
 * as the entity, the fixed type SystemUser, the initiator, and the delegate account with its start
 * and end times, under category DelegateAuthority with result SUCCESS. The delegate fields live in
 * the shared EventInfo map under private keys set only through private setters, so the three fill
 * methods are the only way to set them and the getters return null until one has run. No container
 * fields are set.
 */
package com.ibm.itim.auditing.eventmodel;

public class DelegateAuthorityEventInfo extends EventInfo {

	/**
	 * The event type for delegate authority event
	 */
	public static final String EVENT_TYPE = "DelegateAuthority";

	private static final String DELEGATE_ACCT_NAME = "delegate_acct_name";
	private static final String DELEGATE_ACCT_DN = "delegate_acct_dn";
	private static final String DELEGATE_START_TIME = "delegate_starttime";
	private static final String DELEGATE_END_TIME = "delegate_endtime";
	private static final String SYSTEM_USER = "SystemUser";


	public DelegateAuthorityEventInfo() {
		super();
	}
	
	/**
	 * Start and end times are stored as given, as strings, with no parsing or ordering check, so
	 * an end before the start is recorded unchanged.
	 */
	public void addDelegateEventInfo(
					String delegatedAcctName,
					String delegatedAcctDN,
					String initiatorName,
					String initiatorDN,
					String delegateAcctName,
					String delegateAcctDN,
					String delegateStartTime,
					String delegateEndTime) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(delegatedAcctName);
		setEntityDN(delegatedAcctDN);
		setEntityType(SYSTEM_USER);
		setAction(ADD);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setDelegateAcctName(delegateAcctName);
		setDelegateAcctDN(delegateAcctDN);
		setDelegateStartTime(delegateStartTime);
		setDelegateEndTime(delegateEndTime);
		setResultSummary(SUCCESS);
	}

	public void modifyDelegateEventInfo(
					String delegatedAcctName,
					String delegatedAcctDN,
					String initiatorName,
					String initiatorDN,
					String delegateAcctName,
					String delegateAcctDN,
					String delegateStartTime,
					String delegateEndTime) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(delegatedAcctName);
		setEntityDN(delegatedAcctDN);
		setEntityType(SYSTEM_USER);
		setAction(MODIFY);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setDelegateAcctName(delegateAcctName);
		setDelegateAcctDN(delegateAcctDN);
		setDelegateStartTime(delegateStartTime);
		setDelegateEndTime(delegateEndTime);
		setResultSummary(SUCCESS);
	}

	public void deleteDelegateEventInfo(
					String delegatedAcctName,
					String delegatedAcctDN,
					String initiatorName,
					String initiatorDN,
					String delegateAcctName,
					String delegateAcctDN,
					String delegateStartTime,
					String delegateEndTime) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(delegatedAcctName);
		setEntityDN(delegatedAcctDN);
		setEntityType(SYSTEM_USER);
		setAction(DELETE);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setDelegateAcctName(delegateAcctName);
		setDelegateAcctDN(delegateAcctDN);
		setDelegateStartTime(delegateStartTime);
		setDelegateEndTime(delegateEndTime);
		setResultSummary(SUCCESS);
	}
		
	/**
	 * Casts the map value to String; the matching private setter stores only Strings under this
	 * key, so the cast holds.
	 */
	public String getDelegateAcctName() {
			return (String) attrValue.get(DELEGATE_ACCT_NAME);
	}

	public String getDelegateAcctDN() {
		return (String) attrValue.get(DELEGATE_ACCT_DN);
	}
	
	public String getDelegateStartTime() {
		return (String) attrValue.get(DELEGATE_START_TIME);
	}
	
	public String getDelegateEndTime() {
		return (String) attrValue.get(DELEGATE_END_TIME);
	}
	
	/**
	 * Overwrites any earlier value, so calling modify after add on one object keeps only the
	 * newest delegate.
	 */
	private void setDelegateAcctName(String delegateAcctName) {
		attrValue.put(DELEGATE_ACCT_NAME, delegateAcctName);
	}
	
	private void setDelegateAcctDN(String delegateAcctDN) {
		attrValue.put(DELEGATE_ACCT_DN, delegateAcctDN);
	}
	
	private void setDelegateStartTime(String delegateStartTime) {
		attrValue.put(DELEGATE_START_TIME, delegateStartTime);
	}
	
	private void setDelegateEndTime(String delegateEndTime) {
		attrValue.put(DELEGATE_END_TIME, delegateEndTime);
	}
	
}
