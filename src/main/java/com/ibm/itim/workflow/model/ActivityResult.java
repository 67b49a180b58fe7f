/*
 * Carries the outcome of running a workflow activity: an int status, a summary code, an optional
 * description and an optional detail list. Every shorter constructor delegates to the
 * four-argument one, which fills in STATUS_COMPLETE when no status is given and leaves description
 * and detail null when they are not passed. Status has no setter, so it is fixed once constructed,
 * while summary, description and detail can be replaced later.
 */
package com.ibm.itim.workflow.model;

import java.io.Serializable;
import java.util.List;

public class ActivityResult implements Serializable {

  // Activity result values
  // Approval activity results
  public static final String APPROVED = "AA";
  public static final String REJECTED = "AR";
  public static final String[] APPROVAL_RESULTS = { APPROVED, REJECTED };

  // Request for Information activity result
  public static final String SUBMITED = "RS";
  public static final String[] RFI_RESULTS = { SUBMITED };

  // Application activity results
  public static final String PARTICIPANT_RESOLVE_FAILED = "PF";
  public static final String SUCCESS = "SS";
  public static final String TIMEOUT = "ST";
  public static final String FAILED = "SF";
  public static final String WARNING = "SW";
  public static final String PENDING = "PE";
  public static final String ESCALATED = "ES";
  public static final String[] APPLICATION_RESULTS = { SUCCESS, TIMEOUT,
      FAILED, WARNING, PENDING, ESCALATED };

  // Status values
  public static final int STATUS_CONTINUE = 0;
  public static final int STATUS_WAIT = 1;
  public static final int STATUS_COMPLETE = 2;
  public static final int STATUS_ABORT = 3;

  private int status;
  private String summary;
  private String description;
  private List detail;

  public ActivityResult() {
    // A default result is status 2 (STATUS_COMPLETE) with summary SUCCESS and no description or
    // detail.
    this(STATUS_COMPLETE, SUCCESS, null, null);
  }

  public ActivityResult(String summary) {
    // new ActivityResult(TIMEOUT) still gets status STATUS_COMPLETE (2); use a constructor that
    // takes a status to record any other state.
    this(STATUS_COMPLETE, summary, null, null);
  }

  public ActivityResult(int status, String summary) {
    this(status, summary, null, null);
  }

  public ActivityResult(String summary, List detail) {
    this(STATUS_COMPLETE, summary, null, detail);
  }

  public ActivityResult(String summary, String description, List detail) {
    this(STATUS_COMPLETE, summary, description, detail);
  }

  /**
   * Arguments are stored as given with no checks, and the detail list reference is kept as is, so
   * later changes the caller makes to that list show through getDetail.
   */
  public ActivityResult(int status, String summary, String description,
      List detail) {
    this.status = status;
    this.summary = summary;
    this.description = description;
    this.detail = detail;
  }

  /**
   * Only readable; the value comes from the constructor.
   */
  public int getStatus() {
    return status;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public String getSummary() {
    return summary;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public void setDetail(List detail) {
    this.detail = detail;
  }

  public List getDetail() {
    return detail;
  }

}
