package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.RelevantDataItem;
import com.ibm.itim.workflow.model.WorkflowProcess;

import java.util.Collection;
import java.util.Map;

/**
 * Class that provide request context for scripting language.
 */
public interface WorkflowScriptingContext
{
    /**
     * Names under which this context, the loop count and the extension object are exposed to
     * workflow scripts.
     */
    public final static String WORKFLOW_CONTEXT = "WorkflowRuntimeContext";
    public final static String WORKFLOW_LOOPCOUNT = "loopcount";
    public final static String WORKFLOW_EXTENSION = "context";
    /**
     * Result codes compared with the activity and process results, with "AA" for approved and "AR"
     * for rejected.
     */
    public final static String APPROVED = "AA";
    public final static String REJECTED = "AR";
    /**
     * Empty result code, used when no result is set.
     */
    public final static String NOTFOUND = "";
    
    /**
     * Returns the current process.
     * @see com.ibm.itim.workflow.model.WorkflowProcess
     * @return the current process as a WorkflowProcess
     */
    public WorkflowProcess getProcess();

    /**
     * Return the parent process of the current process.
     * @see com.ibm.itim.workflow.model.WorkflowProcess
     * @return the parent process as a WorkflowProcess
     */
    public WorkflowProcess getParentProcess();

    /**
     * Returns the indicated activity of the current process.  If there is more
     * than one occurrence of the activity, the most recent occurrence is returned.
     * Returns the specified activity of the current process.
     * @param actDefId the activity ID
     * @return the specified activity
     * @see com.ibm.itim.workflow.model.Activity
     */
    public Activity getActivity (String actDefId);

    /**
     * Returns the indicated relevant data item.
     * @param id the data item ID
     * @return a RelevantDataItem
     * @see com.ibm.itim.workflow.model.RelevantDataItem
     */
    public RelevantDataItem getData (String id);

    /**
     * Returns the value of indicated relevant data item.
     * @param id the data item ID
     * @return the data item value
     * @see com.ibm.itim.workflow.model.RelevantDataItem#getValue
     */
    public Object getDataValue(String id);

    /**
     * Sets the value for indicated relevant data item.
     * @param id the data item ID
     * @param value the new value
     * @see com.ibm.itim.workflow.model.RelevantDataItem#setValue
     */
    public void setDataValue(String id, Object value);

    /**
     * Returns the integer value of indicated relevant data item.
     * @param id the data item ID
     * @return the integer data item value
     * @see com.ibm.itim.workflow.model.RelevantDataItem#getValue
     */
    public int getIntDataValue(String id);

    /**
     * Returns the boolean value of indicated relevant data item.
     * @param id the data item ID
     * @return the boolean data item value
     * @see com.ibm.itim.workflow.model.RelevantDataItem#getValue
     */
    public boolean getBooleanDataValue(String id);

    /**
     * Returns the String value of indicated relevant data item.
     * @param id the data item ID
     * @return the String data item value
     * @see com.ibm.itim.workflow.model.RelevantDataItem#getValue
     */
    public String getStringDataValue(String id);

    /**
     * Returns the Collection value of indicated relevant data item.
     * @param id the data item ID
     * @return the Collection data item value
     * @see com.ibm.itim.workflow.model.RelevantDataItem#getValue
     */
    public Collection getCollectionDataValue(String id);

    /**
     * Returns the Map value of indicated relevant data item.
     * @param id the data item ID
     * @return the Map data item value
     * @see com.ibm.itim.workflow.model.RelevantDataItem#getValue
     */
    public Map getMapDataValue(String id);

    /**
     * Returns the attribute value of the requestee's account.
     * @param attrName the name of a data item
     * @return the value of the named data item
     */
    public String getAccountAttributeValue(String attrName);

    /**
     * If the relevant data item exists, then append the data provided to
     * its array, or set them as its value if it has none.  Otherwise leave it alone.
     *@param id the relevant data item id
     *@param newData an array to be merged with the values in the relevant data.
     */
    void appendData (String id, Collection newData);

    /**
     * Merge values from the input map into the Map value of the indicated
     * relevant data item.
     * @param id the data item ID
     * @param newData the Map values to be merged into the current value
     * @see com.ibm.itim.workflow.model.RelevantDataItem#getValue
     */
    void mergeData (String id, Map newData);

    /**
     * Returns the result of the current activity.
     * @return returns the current activity result: approved or rejected.
     */
    public String getActivityResult();

    /**
     * Set the result of the current activity.
     * @param result the result of the activity: approved or rejected.
     */
    public void     setActivityResult(String result);

    /**
     * Get the result of a given activity.  If there is more
     * than one occurrence of the activity, the most recent is returned.
     * @param actDefId the name of an activity
     * @return the result of the indicated activity
     */
    public String getActivityResult(String actDefId);
    /**
     * Sets the result of the named activity at index 0.
     */
    public void setActivityResult(String actDefId, String result);

    /**
     * @return the detailed result information of the current activity.
     */
    public String getActivityResultDetail();
    /**
     * Sets the detail text of the current activity's result.
     */
    public void setActivityResultDetail(String msg);

    /**
     * @return the detailed result information of an activity.  If there is more
     * than one occurrence of the activity, the most recent is returned.
     */
    public String getActivityResultDetail(String actDefId);
    /**
     * Sets the detail text of the named activity at index 0.
     */
    public void   setActivityResultDetail(String actDefId, String msg);

    /**
     * @return the Nth instance of the named activity.  The instances are numbered
     *         from 0 to n-1.
     */
    public String getActivityResult(String actDefId, int index);
    /**
     * Sets the result of the Nth instance of the named activity, counted from 0.
     */
    public void   setActivityResult(String actDefId, int index, String result);

    /**
     * @return the detailed result information of the Nth instance of the named activity.
     *         The activity instances are numbered from 0 to n-1.
     */
    public String getActivityResultDetail(String actDefId, int index);
    /**
     * Sets the detail text of the Nth instance of the named activity, counted from 0.
     */
    public void setActivityResultDetail(String actDefId, int index, String msg);

    /**
     * @return the ID of the current process's result behavior.  ID can be APPROVED,
     * REJECTED, or undefined.
     */
    public String getProcessResult();
    /**
     * Sets the ID of the current process's result, such as APPROVED or REJECTED.
     */
    public void setProcessResult(String id);

    /**
     * @return the textual detailed information of the current process's
     *         result behavior.
     */
    public String getProcessResultDetail();
    /**
     * Replaces the detail text of the current process's result.
     */
    public void setProcessResultDetail(String msg);
    /**
     * Adds the message to the existing process result detail on a new line instead of replacing
     * it.
     */
    public void appendProcessResultDetail(String msg);

    /**
     * log relevent data to an activity's audit entry
     * @param dataId the id of the relvent data to log
     * @param isIndexed flag to store the data to an indexed column in the audit
     * entry.
     */
    public void logActivityData(String dataId, boolean isIndexed);
    /**
     * Audits data for the named activity at index 0.
     */
    public void logActivityData(String actDefId, String dataId, boolean isIndexed);
    /**
     * Audits data for the Nth instance of the named activity.
     */
    public void logActivityData(String actDefId, int index, String dataId, boolean isIndexed);

    /**
     * @return the current loop count--number of times the current or a given activity
     * has started.
     */
    public int getLoopCount();
    /**
     * Loop count of the named activity; implementations may return 0 when that activity is not
     * found.
     */
    public int getLoopCount(String actDefId);

    /**
     * Sets the requestee's data in the activity's subject of participation.
     * @param requesteeData requestee value
     */
    public void setRequesteeData(Object requesteeData);

    /**
     * Sets the subject data in the activity's subject of participation.
     * @param subjectData subject value
     */
    public void setSubjectData(Object subjectData);
    
    /**
     * Returns the process definition
     * @return the process definition
     */
    public ProcessDefinition getProcessDef();
   
    /**
     * Returns the service of the current process.
     * @return the service
     */
    public ServiceEntity getService();
    
    /**
     * Returns the account of the current process.
     * @return the account
     */
    public Account getAccount();
}
