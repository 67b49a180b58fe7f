/*
 * Holds a workflow process's attributes as indexed slots in one OptimisticVOHelper instead of in
 * fields of its own. Each getter and setter reads or writes the slot named by a
 * ProcessInfoOCFields index, and the helper is built from that interface's parallel category and
 * name arrays. The constructor fills default values before any setter runs. Getters that return
 * primitives turn a null slot into 0. equals, hashCode, toString and clone all defer to the
 * helper, so two instances compare by slot contents alone.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.model.ProcessParticipant;

import java.util.Date;

public class ProcessInfoOC extends ProcessInfo implements ProcessInfoOCFields,
        OptimisticVO {

    /**
     * This initialiser runs before the constructor body, so the defaults below have a helper to go
     * into. The helper receives this object and the two arrays, and the index constants address
     * positions in those arrays, from ID (0) to ROOT_PROCESS_ID (27).
     */
    private OptimisticVOHelper helper = new OptimisticVOHelper(this,
            ProcessInfoOCFields.FIELD_CATEGORIES, ProcessInfoOCFields.FIELD_NAMES);

    public ProcessInfoOC() {
        // set default values
        helper.setValueNoMod(ProcessInfoOCFields.ID, new Long(0));
        helper.setValueNoMod(ProcessInfoOCFields.ROOT_PROCESS_ID, new Long(0));
        // PRIORITY starts at 1. getPriority falls back to 0 only when the slot holds null, not to
        // this default.
        helper.setValueNoMod(ProcessInfoOCFields.PRIORITY, new Short(
                (short) 1));
        helper.setValueNoMod(ProcessInfoOCFields.NAME, "");
        helper.setValueNoMod(ProcessInfoOCFields.DESCRIPTION, "");
        helper.setValueNoMod(ProcessInfoOCFields.STATE, "I");
        helper.setValueNoMod(ProcessInfoOCFields.RESULT, "");
        helper.setValueNoMod(ProcessInfoOCFields.DETAIL, "");
        helper.setValueNoMod(ProcessInfoOCFields.PARENT_ACTIVITY_INDEX, new Integer(0));
        helper.setValueNoMod(ProcessInfoOCFields.PARENT_PROCESS_ID, new Long(0));
        helper.setValueNoMod(ProcessInfoOCFields.NOTIFY, new Integer(0));
    }
    
    public boolean isAbortAllowed() 
    {
    	// Reads nothing from the helper; the answer comes wholly from ProcessInfo.
    	return super.isAbortAllowed();
    }

    public String getSubjectProfile() {
        return (String) helper.getValue(SUBJECT_PROFILE);
    }

    public String getSubjectService() {
        return (String) helper.getValue(SUBJECT_SERVICE);
    }

    public void setSubjectProfile(String subjectProfile) {
        helper.setValue(SUBJECT_PROFILE, subjectProfile);
    }

    public void setSubjectService(String subjectService) {
        helper.setValue(SUBJECT_SERVICE, subjectService);
    }

    public void setParentActivityId(long ParentActivityId) {
        helper.setValue(PARENT_ACTIVITY_ID, new Long(ParentActivityId));
    }

    @Override
	public long getParentActivityId() {
        Long parentActivityId = (Long) helper
                .getValue(ProcessInfoOCFields.PARENT_ACTIVITY_ID);

        // A null slot gives 0, so to callers an unset parent activity looks the same as an
        // explicit 0.
        return parentActivityId != null ? parentActivityId.longValue() : 0;
    }
    
    public long getRootProcessID()
    {
    	Long rootProcessID
    		= (Long) helper.getValue(ProcessInfoOCFields.ROOT_PROCESS_ID);
    	
    	return (rootProcessID != null) ? rootProcessID.longValue() : 0;
    }

    public void setParentActivityIndex(int parentActivityIndex) {
        helper.setValue(ProcessInfoOCFields.PARENT_ACTIVITY_INDEX, new Integer(
                parentActivityIndex));
    }

    public int getParentActivityIndex() {
        Integer parentActivityIndex = (Integer) helper
                .getValue(ProcessInfoOCFields.PARENT_ACTIVITY_INDEX);

        return parentActivityIndex != null ? parentActivityIndex.intValue() : 0;
    }

    public void setProcessDefID(String ProcessDefID) {
        helper.setValue(ProcessInfoOCFields.PROCESS_DEF_ID, ProcessDefID);
    }

    public String getProcessDefID() {
        return (String) helper.getValue(ProcessInfoOCFields.PROCESS_DEF_ID);
    }

    public String getComment() {
        return (String) helper.getValue(ProcessInfoOCFields.COMMENT);
    }

    @Override
	public int getNotificationInstructions() {
        // Reads the same NOTIFY slot with the same null-to-0 fallback as getNotify, so the two
        // methods always return the same value.
        Integer notify = (Integer) helper.getValue(ProcessInfoOCFields.NOTIFY);

        return notify != null ? notify.intValue() : 0;
    }

    @Override
	public long getParentProcessId() {
        Long parentProcessId = (Long) helper
                .getValue(ProcessInfoOCFields.PARENT_PROCESS_ID);

        return parentProcessId != null ? parentProcessId.longValue() : 0;
    }

    @Override
	public String getProcessType() {
        return (String) helper.getValue(ProcessInfoOCFields.PROCESS_TYPE);
    }

    @Override
	public ProcessParticipant getRequester() {
        return (ProcessParticipant) helper
                .getValue(ProcessInfoOCFields.REQUESTER);
    }

    public String getRequesterName() {
        return (String) helper.getValue(ProcessInfoOCFields.REQUESTER_NAME);
    }

    public String getRequesteeName() {
        return (String) helper.getValue(ProcessInfoOCFields.REQUESTEE_NAME);
    }

    public String getSubject() {
        return (String) helper.getValue(ProcessInfoOCFields.SUBJECT);
    }

    @Override
	public DistinguishedName getTenantDN() {
        return (DistinguishedName) helper.getValue(ProcessInfoOCFields.TENANT);
    }

	public DistinguishedName getRequesterDN() {
        // getRequester() is called twice, and both calls read the REQUESTER slot. A null requester
        // therefore yields a null DN instead of a NullPointerException.
        if (getRequester() == null)
            return null;
        return getRequester().getDistinguishedName();
    }

    @Override
	public Date getTimeScheduled() {
        return (Date) helper.getValue(ProcessInfoOCFields.TIME_SCHEDULED);
    }

    public Date getTimeSubmitted() {
        return (Date) helper.getValue(ProcessInfoOCFields.TIME_SUBMITTED);
    }

    public DistinguishedName getRequesteeDN() {
        // REQUESTEE_DN is a separate slot from the REQUESTEE_NAME behind getRequestee, so setting
        // one leaves the other unchanged.
        return (DistinguishedName) helper.getValue(REQUESTEE_DN);
    }

    public void setRequestee(String requestee) {
        // setRequestee and setRequesteeName both write REQUESTEE_NAME, so the later call wins.
        // getRequestee and getRequesteeName return that same value.
        helper.setValue(ProcessInfoOCFields.REQUESTEE_NAME, requestee);
    }

    @Override
	public String getRequestee() {
        return (String) helper.getValue(ProcessInfoOCFields.REQUESTEE_NAME);
    }

    /**
     * Sets the notify status of the process for the 
     * purpose of email notification. See {@link #NOTIFY_NONE},
     * {@link #NOTIFY_BUSINESS}, {@link #NOTIFY_TECHNICAL} and {@link #NOTIFY_BOTH}.
     * 
     * @param notify Notify status
     */
    public void setNotify(int notify) {
        // Shares the NOTIFY slot with setNotificationInstructions. There is no range check, so any
        // int is stored as given.
        helper.setValue(ProcessInfoOCFields.NOTIFY, new Integer(notify));
    }

    /**
     * Gets the notify status
     * @return Notify status. See {@link #NOTIFY_NONE},
     * {@link #NOTIFY_BUSINESS}, {@link #NOTIFY_TECHNICAL} and {@link #NOTIFY_BOTH}.
     */
    public int getNotify() {
        Integer notify = (Integer) helper.getValue(ProcessInfoOCFields.NOTIFY);

        return notify != null ? notify.intValue() : 0;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
	public String toString() {
        StringBuffer result = new StringBuffer();

        synchronized (result) {
            result.append("[");

            // The class is resolved once through loadClass and cached in the static field. For all
            // instances the output is "[com.ibm.itim.workflow.model.type.ProcessInfoOC: " followed
            // by helper.toString() and "]".
            if (processInfoOCClass == null)
                processInfoOCClass = loadClass("com.ibm.itim.workflow.model.type.ProcessInfoOC");

            result.append(processInfoOCClass.getName()).append(": ").append(
                    helper.toString()).append("]");
        }

        return result.toString();
    }

    @Override
	public void setId(long id) {
        helper.setValue(ProcessInfoOCFields.ID, new Long(id));
    }

    public void setPriority(short priority) {
        // Boxed as Short to match the cast in getPriority; a value of another type in this slot
        // would make that cast throw ClassCastException.
        helper.setValue(ProcessInfoOCFields.PRIORITY, new Short(priority));
    }

    public void setName(String name) {
        helper.setValue(ProcessInfoOCFields.NAME, name);
    }

    public void setDescription(String description) {
        helper.setValue(ProcessInfoOCFields.DESCRIPTION, description);
    }

    @Override
	public void setState(String state) {

        helper.setValue(ProcessInfoOCFields.STATE, state);
    }

    @Override
	public void setTimeStarted(Date timeStarted) {
        helper.setValue(ProcessInfoOCFields.TIME_STARTED, timeStarted);
    }

    @Override
	public void setTimeCompleted(Date timeCompleted) {
        helper.setValue(ProcessInfoOCFields.TIME_COMPLETED, timeCompleted);
    }

    @Override
	public void setResult(String result) {
        helper.setValue(ProcessInfoOCFields.RESULT, result);
    }

    @Override
	public void setResultDetail(String detail) {
        helper.setValue(ProcessInfoOCFields.DETAIL, detail);
    }

    @Override
	public void setLastModified(Date lastModified) {
        helper.setValue(ProcessInfoOCFields.LAST_MODIFIED, lastModified);
    }

    public void setComment(String comment) {
        helper.setValue(ProcessInfoOCFields.COMMENT, comment);
    }

    @Override
	public void setNotificationInstructions(int instructions) {
        // Writes the same NOTIFY slot as setNotify.
        helper.setValue(ProcessInfoOCFields.NOTIFY, new Integer(instructions));
    }

    public void setProcessType(String processType) {
        helper.setValue(ProcessInfoOCFields.PROCESS_TYPE, processType);
    }

    public void setRequesteeName(String name) {
        helper.setValue(ProcessInfoOCFields.REQUESTEE_NAME, name);
    }

    public void setRequester(ProcessParticipant requester) {
        helper.setValue(ProcessInfoOCFields.REQUESTER, requester);
    }

    public void setRequesterName(String name) {
        helper.setValue(ProcessInfoOCFields.REQUESTER_NAME, name);
    }

    public void setSubject(String subject) {
        helper.setValue(ProcessInfoOCFields.SUBJECT, subject);
    }

    @Override
	public void setTenantDN(DistinguishedName tenantDN) {
        helper.setValue(ProcessInfoOCFields.TENANT, tenantDN);
    }

    public void setTimeSubmitted(Date timeSubmitted) {
        helper.setValue(ProcessInfoOCFields.TIME_SUBMITTED, timeSubmitted);
    }

    public void setTimeScheduled(Date timeScheduled) {
        helper.setValue(ProcessInfoOCFields.TIME_SCHEDULED, timeScheduled);
    }

    public void setParentProcessId(long id) {
        helper.setValue(ProcessInfoOCFields.PARENT_PROCESS_ID, new Long(id));
    }
    
    public void setRootProcessID(long rootProcessID)
    {
    	helper.setValue(ProcessInfoOCFields.ROOT_PROCESS_ID, new Long(rootProcessID));
    }

    public void setRequesteeDN(DistinguishedName requesteeDN) {
        helper.setValue(ProcessInfoOCFields.REQUESTEE_DN, requesteeDN);
    }

    public OptimisticVOHelper getVOHelper() {
        // Returns the live helper rather than a copy. Changes made through it show up in this
        // object's getters, and equals reads the other object's helper through this method.
        return helper;
    }

    @Override
	public Object clone() {
        ProcessInfoOC pInfo = (ProcessInfoOC) (super.clone());
        // Right after super.clone(), the helper field is replaced with helper.clone(pInfo), which
        // is given the new object. The copy's getters and setters then use that helper instead of
        // this object's helper field value.
        pInfo.helper = (OptimisticVOHelper) helper.clone(pInfo);

        return pInfo;
    }

    /**
     * Any argument that is not a ProcessInfoOC, including null, gives false. Equality depends
     * only on the helper's contents.
     */
    public boolean equals(Object compObj) {
        if (!(compObj instanceof ProcessInfoOC))
            return false;
        ProcessInfoOC processInfo = (ProcessInfoOC) compObj;

        // hashCode also comes from the helper alone, which keeps equals and hashCode consistent.
        return helper.equals(processInfo.getVOHelper());
    }

    @Override
	public int hashCode() {
        return helper.hashCode();
    }

    @Override
	public long getId() {
        Long id = (Long) helper.getValue(ProcessInfoOCFields.ID);

        // A null ID slot reads as 0, the same value the constructor stores.
        return id != null ? id.longValue() : 0;
    }
    
    @Override
	public short getPriority() {
        Short priority = (Short) helper.getValue(ProcessInfoOCFields.PRIORITY);

        return priority != null ? priority.shortValue() : 0;
    }

    @Override
	public String getName() {
        return (String) helper.getValue(ProcessInfoOCFields.NAME);
    }

    @Override
	public String getDescription() {
        return (String) helper.getValue(ProcessInfoOCFields.DESCRIPTION);
    }

    @Override
	public Date getLastModified() {
        return (Date) helper.getValue(ProcessInfoOCFields.LAST_MODIFIED);
    }

    @Override
	public String getState() {
        return (String) helper.getValue(ProcessInfoOCFields.STATE);
    }

    @Override
	public Date getTimeStarted() {
        return (Date) helper.getValue(ProcessInfoOCFields.TIME_STARTED);
    }

    @Override
	public Date getTimeCompleted() {
        return (Date) helper.getValue(ProcessInfoOCFields.TIME_COMPLETED);
    }

    @Override
	public String getResult() {
        return (String) helper.getValue(ProcessInfoOCFields.RESULT);
    }

    @Override
	public String getResultDetail() {
        return (String) helper.getValue(ProcessInfoOCFields.DETAIL);
    }

    /**
     * A static cache shared by all instances, filled the first time toString runs.
     */
    static Class processInfoOCClass;
    static Class loadClass(String className) {
        try {
            // A ClassNotFoundException becomes a NoClassDefFoundError carrying the same message,
            // so toString needs no checked-exception handling.
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
