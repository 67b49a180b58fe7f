package com.ibm.itim.orchestration.lifecycle;

import com.ibm.itim.dataservices.model.LifecycleRule;

import java.io.Serializable;
import java.util.Collection;

/**
 * Serializable object that is a wrapper for a Lifecycle
 * Rule and its schedules. An object of this type
 * can be transferred to the Scheduling Service to create
 * schedules.
 */
public class LifecycleRuleSpec implements Serializable {
	
	private LifecycleRule rule;
	private Collection schedules;
	/**
	 * -1 marks a spec created without a rule.
	 */
	private long ruleID = -1;

	public LifecycleRuleSpec(LifecycleRule rule, Collection schedules) {
		this.rule = rule;
		this.schedules = schedules;
		// ruleID is copied from the rule so it stays available even if rule is later replaced by
		// null.
		if (rule != null)
			this.ruleID = rule.getID();
	}
	
	public LifecycleRule getLifecycleRule() {
		return rule;
	}
	
	public Collection getSchedules() {
		return schedules;
	}
	
	public long getRuleID() {
		return ruleID;
	}
	
	public void setLifecycleRule(LifecycleRule rule) {
		this.rule = rule;
		// Setting a null rule keeps the previous ruleID instead of resetting it to -1.
		if (rule != null)
			this.ruleID = rule.getID();
	}
	
	public void setSchedules(Collection schedules) {
		this.schedules = schedules;
	}
}
