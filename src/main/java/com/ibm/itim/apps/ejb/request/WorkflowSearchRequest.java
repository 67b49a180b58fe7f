/*
 * Holds the locale, pager flag, sort attribute and order, and workflow query statement of one
 * search, all fixed at construction. It is Serializable so it can cross a remote call, and each
 * getter returns the value the constructor was given.
 */
package com.ibm.itim.apps.ejb.request;

import com.ibm.itim.workflow.query.WorkflowQueryStatement;

import java.io.Serializable;
import java.util.Locale;

/**
 * The parameters of one workflow process search handed to the request search manager.
 */
public class WorkflowSearchRequest implements Serializable {

    private Locale locale;
    private boolean usePager;
    private String sortAttribute;
    /**
     * The sort order is kept as the raw int passed in, and this class does not check its range.
     */
    private int sortOrder;
    private WorkflowQueryStatement statement;

    public WorkflowSearchRequest(Locale locale, boolean usePager, String sortAttribute,
            int sortOrder, WorkflowQueryStatement statement) {
        this.locale = locale;
        this.usePager = usePager;
        this.sortAttribute = sortAttribute;
        this.sortOrder = sortOrder;
        this.statement = statement;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean usePager() {
        return usePager;
    }

    public String getSortAttribute() {
        return sortAttribute;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public WorkflowQueryStatement getWorkflowQueryStatement() {
        return statement;
    }
}
