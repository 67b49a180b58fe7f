/*
 * Identifies a tracked workflow request by its process id alone; two keys with the same id are
 * equal and hash alike, so they match as map or set keys.
 */
package com.ibm.itim.workflow.apphelper;

import java.io.Serializable;

public class RequestKey implements Serializable {
    private long processId;
    
    /**
     * Package-private, so code in other packages gets keys only through this package's helpers.
     */
    RequestKey( long processId ) {
    	this.processId = processId;
    }

    long getProcessId() {
    	return processId;
    }
    
    public int hashCode() {
    	Long lObj = new Long(processId);
        return lObj.hashCode();
    }
    
    public boolean equals( Object obj ) {
    	if ( obj instanceof RequestKey ) {
    		RequestKey alias = (RequestKey)obj;
    		return ( this.processId == alias.processId );
    	} else {
    		return false;
    	}
    }
}
