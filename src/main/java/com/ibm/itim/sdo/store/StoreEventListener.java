/*
 * Default listener: an event with ERROR_STATUS yields ABORT_EXCEPTION, and every other status
 * yields CONTINUE, so this listener never cancels silently.
 */
package com.ibm.itim.sdo.store;

import java.io.Serializable;

public class StoreEventListener implements Serializable {
    public StoreEventAction handleEvent(StoreEvent e)
    {
        StoreEventAction action = null;
        if (e.getStatus() == StoreEvent.ERROR_STATUS)
        {
            action = StoreEventAction.ABORT_EXCEPTION;
        }
        else 
        {
        	action = StoreEventAction.CONTINUE;
        }
            
        return action;
    }
}
