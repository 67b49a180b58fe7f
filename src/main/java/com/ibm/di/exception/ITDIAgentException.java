/*
 * Exception with a description that can also carry an Entry, which stays null until setEntry is
 * called.
 */
package com.ibm.di.exception;

import com.ibm.di.entry.Entry;

public class ITDIAgentException extends Exception {

    public ITDIAgentException(String desc) {
        super(desc);
    }
    
	public Entry getEntry() { return this.entry;}
	public void setEntry( Entry entry ) { this.entry = entry; }    
	
    private Entry entry = null;

}
