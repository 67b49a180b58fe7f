package com.ibm.itim.dataservices.model.system;

import java.io.Serializable;
import java.util.Date;

/**
 * The WorkflowQuery class is a data transfer object for use by the
 * WORKFLOW_SVC to contain the search criteria for searching for
 * workflow activities.
 * <p>
 * 
 */
public class WorkflowQuery implements Serializable
{

    /**
     * Identifies query activities based on time when the request for the activity was submitted. (1) 
     */
    public static final int TIME_INITIATED = 1;
    /**
     * Identifies query activities based on when the activity was completed. (2)
     */
    public static final int TIME_COMPLETED = 2;

    /**
     * Identifies query activities that were submitted today. (1)
     */
    public static final int TODAY = 1;
    /**
     * Identifies query activities that were submitted this week. (2) 
     */
    public static final int THISWEEK = 2;
    /**
     * Identifies query activities that were submitted this month. (3)
     */
    public static final int THISMONTH = 3;
    /**
     * Identifies query activities that were submitted within a date range. (4)
     */
    public static final int RANGE = 4;

    /**
     * Identifies query activities requested by the user for themselves. (1)
     */
    public static final int SUBMIT_BY_SELF = 1;
    /**
     * Identifies query activities requested by all users. (2)
     */
    public static final int ALL_USERS = 2;
    /**
     * Identifies query activities requested by a specific user. (3)
     */
    public static final int SUBMIT_BY = 3;
    /**
     * Identifies query activities requested for a specific user. (4)
     */
    public static final int SUBMIT_FOR = 4;

    /**
     * Defaults describe the query for the caller's own requests started today, with no time range,
     * search strings or request id.
     */
    private int timeStampType = TIME_INITIATED;
    private int timeIntervalType = TODAY;
    private Date timeStart = null;
    private Date timeEnd = null;
    private int submitType = SUBMIT_BY_SELF;
    /**
     * Search strings start empty, not null, because SystemUser calls length() on them when
     * persisting; setting any of them to null breaks that.
     */
    private String submitByUserSearchString = "";
    private String submitForUserSearchString = "";
    private String serviceSearchString = "";
    /**
     * Zero means no particular request id is searched for.
     */
    private long requestId = 0;
    
    /**
     * Empty means the top level enterprise; this field is not part of the value SystemUser
     * persists.
     */
    private String tenantDN = "";


    /**
     * Returns the distinguished name of the tenant for which to view the workflow activities.
     * 
     * @return A String representing the distinguished name (DN) of the tenant. 
     */
    public String getTenantDN()
    {
    	return tenantDN;
    }
    
    /**
     * Sets the distinguished name of the tenant for viewing workflow activities.
     * <p> If this is not set, the workflow activities for the top level enterprise are queried.
     * 
     * @param aString A String representing the distinguished name (DN) of the tenant
     */
    public void setTenantDN(String aString)
    {
    	tenantDN = aString;
    }
    
    /**
     * Returns the search string value for restricting this query to activities for a particular service.
     * 
     * @return A String representing the Service name used to narrow the activity search or an 
     * empty string if it should not be used.
     */
    public String getServiceSearchString()
    {
        return serviceSearchString;
    }

    /**
     * Sets the search string value that can be used to restrict this query to
     * activities for a particular service.
     * 
     * @param aString
     *            A String representing the name of a service to be used in 
     *            narrowing the activity search or an empty string if it should
     *            not be used.
     */
    public void setServiceSearchString(String aString)
    {
        // Any string is accepted; one containing the dollar sign breaks the persisted erworkflow
        // value, and null fails when it is persisted.
        this.serviceSearchString = aString;
    }

    /**
     * Returns the search string value for restricting this query to activities submitted by 
     * a particular person.
     * <p>
     * 
     * @return A String representing the name of the person used in narrowing the activity search,
     * or an empty string if it should not be used.
     */
    public String getSubmitByUserSearchString()
    {
        return submitByUserSearchString;
    }

    /**
     * Sets the search string value that can be used to restrict this query to
     * that returns only activities submitted by a particular person.
     * 
     * @param aString
     *            The name of a person to be used in narrowing the activity 
     *            search or an empty string if it should not be used.
     */
    public void setSubmitByUserSearchString(String aString)
    {
        // Null is stored as given but fails later when SystemUser persists the query; use an empty
        // string to turn the filter off.
        this.submitByUserSearchString = aString;
    }

    /**
     * Returns the search string value for restricting this query to those
     * activities submitted for a particular person.
     * 
     * @return A String representing the name of a person used in narrowing the
     *         activity search, or an empty string if it should not be used.
     */
    public String getSubmitForUserSearchString()
    {
        return submitForUserSearchString;
    }

    /**
     * Sets the search string value that can be used to restrict this query to
     * those activities submitted for a particular person.
     * 
     * @param aString
     *            The name of a person to be used in narrowing the activity 
     *            search or an empty string if it should not be used.
     */
    public void setSubmitForUserSearchString(String aString)
    {
        // Same rule as the other search strings: empty to disable, never null if the query is
        // persisted.
        this.submitForUserSearchString = aString;
    }

    /**
     * Returns the numeric value indicating whether this query applies
     * only to those activities submitted by the logged-on user, to all
     * users, or to a specific string.
     * 
     * @return An integer representing one of the valid constants:
     * <code>SUBMIT_BY_SELF</code>, <code>ALL_USERS</code>,
     * <code>SUBMIT_BY</code>, or <code>SUBMIT_FOR</code>.
     * 
     * @see <code>SUBMIT_BY_SELF</code>
     * @see <code>ALL_USERS</code>
     * @see <code>SUBMIT_BY</code>
     * @see <code>SUBMIT_FOR</code>
     */
    public int getSubmitType()
    {
        return submitType;
    }

    /**
     * Sets the numeric value indicating whether this query applies only to those
     * activities submitted by the logged-on user, to all users, or to a
     * specific string.
     * 
     * @param aNumber
     *            An integer representing one of the valid constants:
     *            <code>SUBMIT_BY_SELF</code>, <code>ALL_USERS</code>,
     *            <code>SUBMIT_BY</code>, or <code>SUBMIT_FOR</code>.
     * 
     * @see <code>SUBMIT_BY_SELF</code>
     * @see <code>ALL_USERS</code>
     * @see <code>SUBMIT_BY</code>
     * @see <code>SUBMIT_FOR</code>
     */

    public void setSubmitType(int aNumber)
    {
        // No check: any int is stored, even one matching no SUBMIT constant.
        this.submitType = aNumber;
    }

    /**
     * Returns the Date object used to begin a time range in which 
     * requests for workflow activities are submitted.
     * <p>
     * This value can be null and is only used when the
     * {@link #getTimeIntervalType()} value is set to
     * <code>RANGE</code>. If this is the case, then this value is used
     * in conjunction with {@linkplain #getTimeEnd()} to narrow the search for
     * the activities.
     * 
     * @return The java.util.Date object representing the first date in the range.
     * 
     * @see <code>TIME_INITIATED</code>
     * @see <code>TIME_COMPLETED</code>
     */
    public Date getTimeStart()
    {
        return timeStart;
    }

    /**
     * Sets the Date object used to begin a time range in which
     * requests for workflow activities are submitted.
     * <p>
     * This value can be null and is only used when the
     * {@link #getTimeIntervalType()} value is set to
     * <code>RANGE</code>. If this is the case, then this value is used
     * in conjunction with {@linkplain #getTimeEnd()} to narrow the search for
     * the activities. 
     * 
     * @param aDate
     *            A java.util.Date value representing the first date in the
     *            range. Set to null if it is not being used.
     * 
     * @see <code>TIME_INITIATED</code>
     * @see <code>TIME_COMPLETED</code>
     */
    public void setTimeStart(Date aDate)
    {
        // Null is allowed and is persisted as the null marker.
        this.timeStart = aDate;
    }

    /**
     * Returns the Date object used to end a time range in which
     * requests for workflow activities are submitted.
     * <p>
     * This value is used in conjunction with {@linkplain #getTimeStart()} and can be null.
     * If {@linkplain #getTimeStart()} is null, then the query uses only 
     * the date returned by this method.
     * 
     * @return The java.util.Date object representing the last date, or null if it is not used.
     */
    public Date getTimeEnd()
    {
        return timeEnd;
    }

    /**
     * Sets the Date object used to end a time range in which
     * requests for workflow activities are submitted.
     * <p>
     * This value is used in conjunction with {@linkplain #getTimeStart()} and can be null.
     * If {@linkplain #getTimeStart()} is null, then the query uses only the date
     * returned by this method.
     * 
     * @param aDate
     *            A java.util.Date value representing the last date, or null if
     *            it is not being used.
     */
    public void setTimeEnd(Date aDate)
    {
        this.timeEnd = aDate;
    }

    /**
     * Returns the numeric value indicating whether the search for activities
     * should be for activities submitted: today, this week, this month, or
     * within a specific time range.
     * 
     * @return An integer representing one of the valid constants:
     * <code>TODAY</code>, <code>THISWEEK</code>, 
     * <code>THISMONTH</code>, and <code>RANGE</code>.
     * 
     * @see <code>TODAY</code>
     * @see <code>THISWEEK</code>
     * @see <code>THISMONTH</code>
     * @see <code>RANGE</code>
     * 
     */
    public int getTimeIntervalType()
    {
        return timeIntervalType;
    }

    /**
     * Sets the numeric value indicating whether the search for activities
     * should be for activities submitted: today, this week,
     * this month, or within a specific time range.
     * 
     * @param aNumber
     *            An integer representing one of the valid constants:
     *            <code>TODAY</code>, <code>THISWEEK</code>,
     *            <code>THISMONTH</code>, or <code>RANGE</code>.
     * 
     * @see <code>TODAY</code>
     * @see <code>THISWEEK</code>
     * @see <code>THISMONTH</code>
     * @see <code>RANGE</code>
     */

    public void setTimeIntervalType(int aNumber)
    {
        // No check: values outside TODAY through RANGE are stored as given.
        this.timeIntervalType = aNumber;
    }

    /**
     * Returns the numeric value indicating whether the search for activities
     * should be based on the time the activity was performed or completed.
     * 
     * @return An integer containing one of the valid constants:
     * <code>TIME_COMPLETED</code> or <code>TIME_INITIATED</code>.
     * 
     * @see <code>TIME_INITIATED</code>
     * @see <code>TIME_COMPLETED</code>
     * 
     */
    public int getTimeStampType()
    {
        return timeStampType;
    }

    /**
     * Sets the numeric value indicating whether the search for activities
     * should be based on the time the activity was performed or completed.
     * 
     * @param aNumber
     *            An integer containing one of the valid constants:
     *            <code>TIME_COMPLETED</code> or <code>TIME_INITIATED</code>.
     * 
     * @see <code>
     * TIME_INITIATED</code>
     * @see <code>TIME_COMPLETED</code>
     */

    public void setTimeStampType(int aNumber)
    {
        // No check that the value is TIME_INITIATED or TIME_COMPLETED.
        this.timeStampType = aNumber;
    }

    /**
     * Returns a long containing a unique value that can be used to narrow the
     * search to a particular requestId.
     * 
     * @return A long containing a unique requestId or 0 if this search should
     *         not be for a particular requestId.
     * 
     */
    public long getRequestId()
    {
        return requestId;
    }

    /**
     * Sets a long containing a unique value that can be used to narrow the
     * search to a particular requestId.
     * 
     * @param aNumber
     *            A long containing a unique requestId or 0 if this search
     *            should not be for a particular requestId.
     */

    public void setRequestId(long aNumber)
    {
        // Persisted as the last field and parsed with Long.parseLong, so any long round trips.
        this.requestId = aNumber;
    }
}
