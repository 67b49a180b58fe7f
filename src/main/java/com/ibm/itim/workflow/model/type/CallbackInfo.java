/*
 * Serializable holder that pairs a callback message with the id of the process that registered it
 * and the name of the event that triggers it. It only stores values and checks none of them.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.workflow.engine.CallbackMessage;

import java.io.Serializable;

/**
 * A callback registered by a process: the message to send when the process
 * reaches the event it waits for.
 */
public class CallbackInfo implements Serializable {
    private long id;
    private long processId;
    private CallbackMessage callbackMessage;
    /**
     * Kept as a plain string; nothing here checks it against a known set of events.
     */
    private String eventTrigger;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public CallbackMessage getCallbackMessage() {
        return callbackMessage;
    }

    public void setCallbackMessage(CallbackMessage callbackMessage) {
        this.callbackMessage = callbackMessage;
    }

    public String getEventTrigger() {
        return eventTrigger;
    }

    public void setEventTrigger(String eventTrigger) {
        this.eventTrigger = eventTrigger;
    }
}
