/*
 * Carries the outcome of a workflow step: an int status telling the engine how to proceed, plus an
 * optional summary, description and detail list. Every constructor delegates to the four-argument
 * one, and each one that takes no status uses STATUS_COMPLETE. The status is fixed at
 * construction, while summary, description and detail have setters.
 */
package com.ibm.itim.workflow.model.type;

import java.io.Serializable;
import java.util.List;

public class ProcessResult implements Serializable {
    public static final String APPROVED = "AA";

    public static final String REJECTED = "AR";

    public static final String SKIPPED = "SK";

    /**
     * SKIPPED is in all three result groups, so the code "SK" alone does not tell which group it
     * came from.
     */
    public static final String[] APPROVAL_RESULTS = { APPROVED, REJECTED, SKIPPED };

    public static final String SUBMITED = "RS";

    public static final String[] RFI_RESULTS = { SUBMITED, SKIPPED };

    public static final int STATUS_CONTINUE = 0;

    public static final int STATUS_WAIT = 1;

    public static final int STATUS_COMPLETE = 2;

    public static final int STATUS_ABORT = 3;

    public static final int STATUS_WAIT_LOCK = 4;

    public static final int STATUS_WAIT_UNLOCK = 5;

    /**
     * Re-execute the current activity.
     */
    public static final int STATUS_RE_EXECUTE = 6;

    // Application result codes
    public static final String PARTICIPANT_RESOLVE_FAILED = "PF";

    public static final String SUCCESS = "SS";

    public static final String TIMEOUT = "ST";

    public static final String FAILED = "SF";

    public static final String WARNING = "SW";

    public static final String PENDING = "PE";

    public static final String ESCALATED = "ES";

    /**
     * Holds seven codes; PARTICIPANT_RESOLVE_FAILED is defined above but not listed here, so a
     * membership check against this array rejects it.
     */
    public static final String[] APPLICATION_RESULTS = { SUCCESS, TIMEOUT,
            FAILED, WARNING, PENDING, ESCALATED, SKIPPED };

    /**
     * There is no setter, so the status chosen at construction stays for the object's life.
     */
    private int status;

    private String summary;

    private String description;

    /**
     * A raw List stored by the reference the caller gives; serialization succeeds only if its
     * elements are themselves serializable.
     */
    private List detail;

    public ProcessResult() {
        this(STATUS_COMPLETE, null, null, null);
    }

    public ProcessResult(int status) {
        this(status, null, null, null);
    }

    public ProcessResult(String summary) {
        this(STATUS_COMPLETE, summary, null, null);
    }

    public ProcessResult(int status, String summary) {
        this(status, summary, null, null);
    }

    public ProcessResult(String summary, List detail) {
        this(STATUS_COMPLETE, summary, null, detail);
    }

    public ProcessResult(String summary, String description, List detail) {
        this(STATUS_COMPLETE, summary, description, detail);
    }

    public ProcessResult(int status, String summary, String description,
            List detail) {
        this.status = status;
        this.summary = summary;
        this.description = description;
        this.detail = detail;
    }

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
