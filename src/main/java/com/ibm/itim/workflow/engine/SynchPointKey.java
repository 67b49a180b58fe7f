/*
 * Key identifying a synchronization point by process ID, activity definition ID and index, for use
 * in hashed collections. equals and hashCode use exactly these three fields.
 */
package com.ibm.itim.workflow.engine;

public class SynchPointKey {

	private long processId;
	private String actDefId;
	private int index;
	/**
	 * Caches the hash, with 0 meaning not yet computed, so a key whose hash really is 0 recomputes
	 * it on each call.
	 */
	private int hash = 0;
	
	SynchPointKey(long processId, String actDefId, int index) {
		this.processId = processId;
		this.actDefId = actDefId;
		this.index = index;
	}
	
	/**
	 * Example: processId 5, actDefId "a" (hash 97) and index 2 give h1 = 5, then 97*32-1 = 3103,
	 * plus 5 = 3108, then 3108*32-1 = 99455, plus 2 = 99457.
	 */
	public int hashCode() {
		if (hash == 0) {
			Long lObj = new Long(processId);
			int h1 = lObj.hashCode();
			
			// actDefId must be non-null, because both this method and equals call methods on it.
			int h2 = actDefId.hashCode();
			h2 = (h2<<5) - 1;
			h2 = h2 + h1;
			h2 = (h2<<5) - 1;
			
			hash = h2 + index;
		}
		
		return hash;
	}
	
	public long getProcessId() {
		return processId;
	}
	
	public String getDesignId() {
		return actDefId;
	}
	
	public int getIndex() {
		return index;
	}
	
	public boolean equals(Object obj) {
	
		if (obj instanceof SynchPointKey) {
			
			SynchPointKey src = (SynchPointKey) obj;
			
			return ( ( src.processId == this.processId ) 
					 && (src.index == this.index)
					 && (src.actDefId.equals(this.actDefId)) );
		 }
		else {
			
			return false;
		}  
	}
	
	public String toString() {
		
		StringBuffer result;
		
		result = new StringBuffer();
		result.append("[");
		// The class name is fetched by name through loadClass, so a missing class raises
		// NoClassDefFoundError rather than ClassNotFoundException.
		result.append(SynchPointKey.loadClass("com.ibm.itim.workflow.engine.SynchPointKey").getName());
		result.append(": processId=");
		result.append(processId);
		result.append(", definitionId=");
		result.append(actDefId);
		result.append(", index=");
		result.append(index);
		result.append("]");
		
		return result.toString();
	}

static Class loadClass(String className) {
		try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
