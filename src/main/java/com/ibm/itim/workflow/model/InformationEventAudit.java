/*
 * Audit record carrying free-form info text, typed INFORMATION by its constructor.
 */
package com.ibm.itim.workflow.model;

public class InformationEventAudit extends EventAudit {

  private String info;

  public InformationEventAudit(String info) {
    this.info = info;
    setEventType(EventAudit.INFORMATION);
  }

  public String getInfo() {
    return info;
  }

  /**
   * Replaces only the text; the event type is unchanged.
   */
  public void setInfo(String string) {
    info = string;
  }

}
