/*
 * Holds one policy change to analyze: the changes, the policy and the DNs of the affected persons.
 * It also gives a shortened text form for logging.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;

/**
 * Analysis unit for a policy change: holds the changed policy, its changes and the
 * persons to analyze.
 */
class PolicyChangeAnalysisUnit extends AnalysisUnit {
	private PolicyChanges changes = null;
	private ProvisioningPolicy policy = null;
	private DistinguishedName[] persons = null;

	PolicyChanges getChanges() {
		return changes;
	}

	void setChanges(PolicyChanges changes) {
		this.changes = changes;
	}
	
    DistinguishedName[] getPersons() {
        return persons;
    }

    void setPersons(DistinguishedName[] persons) {
    	this.persons = persons;
    }
    
    /**
     * Requires changes and persons to be set, or the first dereference fails. It lists at most ten
     * person DNs. For example, 25 persons print "count:25", the first ten DNs, then two "..."
     * lines, while 3 persons print all three with no ellipsis.
     */
    public String toString() {
    	StringBuffer buff = new StringBuffer();
    	
    	buff.append("\npolicy DN: ");
    	buff.append(changes.getPolicyDN());
    	int maxPrintLength = 10;
    	int personsLength = persons.length;
    	
    	if (personsLength < maxPrintLength)
    		maxPrintLength = personsLength;
    	
    	buff.append(new StringBuffer().append("\npersons [count:").append(personsLength).append("]: ").toString());
    	
    	for (int i = 0; i < maxPrintLength; i++) {
        	DistinguishedName person = persons[i];
    		buff.append(new StringBuffer().append("\n\t").append(person).toString());
    	}
    	
    	// This only holds when the list was cut at ten.
    	if (personsLength > maxPrintLength) {
    		buff.append("\n\t...");
    		buff.append("\n\t...");
    	}
    		
    	return buff.toString();
    }

    public ProvisioningPolicy getPolicy() {
		return policy;
	}

	public void setPolicy(ProvisioningPolicy policy) {
		this.policy = policy;
	}

}
