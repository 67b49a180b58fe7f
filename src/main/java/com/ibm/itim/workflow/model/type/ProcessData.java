package com.ibm.itim.workflow.model.type;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Class to hold the parameters required to start a process.
 */
public class ProcessData implements Serializable
{
    /**
     * NOTIFY_BOTH (3) equals NOTIFY_REQUESTER | NOTIFY_REQUESTED_FOR.
     */
    public static final int NOTIFY_NONE = 0;
    public static final int NOTIFY_REQUESTER = 1;
    public static final int NOTIFY_REQUESTED_FOR = 2;
    public static final int NOTIFY_BOTH = 3;

    /**
     * This is read once when the class loads and applies to every instance created afterwards.
     */
    private static int DEFAULT_NOTIFY_OPTION = 0;

    static {
        try {
            // A missing or non-numeric property ends up in the catch block and falls back to 0.
            DEFAULT_NOTIFY_OPTION = Integer.parseInt(PropertiesManager.gInstance().getProperty("enrole", "enrole.workflow.notifyoption"));
        }
        catch (Exception e) {
            DEFAULT_NOTIFY_OPTION = 0;
        }
    }

    /**
     * Notify option
     */
    private int notify = DEFAULT_NOTIFY_OPTION;

    private Date scheduleDate = null;

    private String description = null;

    private String comment = null;

    private DistinguishedName tenantDN;

    private String processDefID = null;

    private List inputData = null;

    private long parentProcessID = 0;

    private long parentActivityID = 0;

    /**
     * Constructor with tenant and process definition only
     */
    public ProcessData(DistinguishedName tenantDN, String processDefID)
    {
        // Description, comment and schedule date start null, and the input list starts empty.
        this(tenantDN, processDefID, null, null, null, new Vector());
    }

    /**
     * Constructor that allows all parameters to be set
     */
    public ProcessData(DistinguishedName tenantDN, String pDefID, String description, String comment, Date scheduledDate, List inputData)
    {
        super();

        this.tenantDN = tenantDN;
        this.processDefID = pDefID;
        this.description = description;
        this.comment = comment;

        this.scheduleDate = scheduledDate;

        // The list passed in is copied, so later changes by the caller are not seen. A null list
        // gives an empty one, so addInputData always has a list to add to.
        if (inputData != null) {
            this.inputData = new ArrayList(inputData);
        }
        else {
            this.inputData = new ArrayList();
        }
    }

    /**
     * Set when the process should be started
     */
    public void setScheduleDate(Date scheduleDate)
    {
        this.scheduleDate = scheduleDate;
    }

    public Date getScheduleDate()
    {
        return scheduleDate;
    }

    public DistinguishedName getTenantDN()
    {
        return tenantDN;
    }


    /**
     * Set the tenant distinguished name.
     *
     * @param aDN     tenant distinguished name
     */
    public void setTenantDN(DistinguishedName aDN)
    {
        tenantDN = aDN;
    }



    /**
     * Description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Comment
     */
    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getComment()
    {
        return comment;
    }

    /**
     * Get the process input data list.
     */
    public List getInputData()
    {
        // This returns the internal list, so changes made through it do affect this object.
        return inputData;
    }

    /**
     * Set the new input data value.  This list is copied so that it
     * isolates this object from changes made by the client.
     */
    public void setInputData(List inputData)
    {
        // The list is copied, and a null argument throws NullPointerException.
        this.inputData = new ArrayList(inputData);
    }

    /**
     * Add a new value to the input data list.
     */
    public void addInputData(Object data)
    {
        inputData.add(data);
    }

    /**
     * Get the process definition ID.
     *
     * @return The process definition ID.
     */
    public String getProcessDefinitionID()
    {
        return processDefID;
    }

    /**
     * Set the process definition ID.
     *
     * @param pDef The process definition ID.
     */
    public void setProcessDefinitionID(String pDef)
    {
        this.processDefID = pDef;
    }

    /**
     *  Set the notify option
     */
    public void setNotify(int notify)
    {
        this.notify = notify;
    }

    /**
     *  Get the current setting for the notify option
     */
    public int getNotify()
    {
        return notify;
    }

    /**
     * Get the process that generated the associated operation.
     * This value is 0 if the associated operation has no parent
     * workflow.
     *
     * @return The process ID.
     */
    public long getParentProcessID()
    {
        // A value of 0 means there is no parent workflow.
        return parentProcessID;
    }

    /**
     * Set the process ID of the parent (generating) workflow.
     *
     * @param aID The parent process ID.
     */
    public void setParentProcessID(long aID)
    {
        this.parentProcessID = aID;
    }

    /**
     * Get the activity (in a parent process) that started the associated
     * operation.
     *
     * @return The activity ID (not oid).
     */
    public long getParentActivityID()
    {
        return parentActivityID;
    }

    /**
     * Set the parent activity ID.
     *
     * @param aID The parent activity ID.
     */
    public void setParentActivityID(long aID)
    {
        this.parentActivityID = aID;
    }
}
