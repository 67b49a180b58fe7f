// Stand-in for the agent toolkit's com.ibm.itimagent.ItimAgentException: a naming error reported
// by an agent, carrying a message id and the values for its tokens.
package com.ibm.itimagent;

import javax.naming.NamingException;

public class ItimAgentException extends NamingException {

    private final String messageId;

    private final Object[] tokens;

    public ItimAgentException(String messageId, Object[] tokens) {
        super(messageId);
        this.messageId = messageId;
        this.tokens = tokens;
    }

    public String getMessageId() {
        return messageId;
    }

    public Object[] getTokens() {
        return tokens;
    }
}
