package com.ibm.itim.workflow.model.type;

/**
 * Audit record of a data event: the name and new value of a piece of process
 * or activity data, with the requester that set it.
 */
public class DataEventAuditInfo extends EventAuditInfo {
    /**
     * The new value is kept only as a string. All fields stay null until set.
     */
    private String name;
    private String newData;
    private WorkflowRequester source;

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getNewData() {
        return newData;
    }

    public void setNewData(String aNewData) {
        newData = aNewData;
    }

    public WorkflowRequester getSource() {
        return source;
    }

    public void setSource(WorkflowRequester aSource) {
        source = aSource;
    }
}
