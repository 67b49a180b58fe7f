package com.ibm.itim.workflow.model;

import com.ibm.itim.util.XMLExceptionUtil;

/**
 * An information event whose text is given as a message key and its token
 * values, so it can be shown in the reader's language.
 */
public class I18NInformationEventAudit extends EventAudit {
  private String messageId;
  private Object[] tokens;

  /**
   * The token array is kept as given, not copied. Every instance is of type INFORMATION.
   */
  public I18NInformationEventAudit(String messageId, Object[] tokens) {
    this.messageId = messageId;
    this.tokens = tokens;
    setEventType(EventAudit.INFORMATION);
  }

  public String getMessageId() {
    return messageId;
  }

  public Object[] getTokens() {
    return tokens;
  }

  /**
   * Returns the message key and tokens in the XML form that is stored as the
   * event's data and localized when it is shown.
   */
  public String toXML() {
    // The XML holds only the key and tokens, so the text is resolved in the language of whoever
    // reads it.
    return XMLExceptionUtil.toXML(messageId, tokens);
  }
}
