package com.ibm.itim.dataservices.model.system;

import com.ibm.directory.GeneralizedTime;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.util.DateFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a Tivoli Identity Manager system users.
 * <p>
 * 
 */
public class SystemUser extends Account
{
    /* attribute name for the person's dn to which this account maps */
    final static String SYSTEM_USER_ATTR_PERSON = "owner";
    final static String SYSTEM_USER_ATTR_SERVICE = "erservice";

    /**
     * Name for the Tivoli Identity Manager administrator. (ITIM Manager)
     * 
     * @see <code>SYSTEM_ADMIN</code> for ID
     */
    public static final String ENROLE_MANAGER = "ITIM Manager";

    /**
     * Tivoli Identity Manager system administrator ID.
     * 
     * @see <code>ENROLE_MANAGER</code> for name
     * @see SystemRole.SYSTEMADMIN_CATEGORY
     */
    public static final String SYSTEM_ADMIN = "00000000000000000007";
    
    /**
     * Name of the system user attribute used to designate a system user as a
     * delegate for another system user. (erisdelegated)
     * 
     * @see isDelegated()
     */
    public static final String SYSTEM_USER_ATTR_DELEGATE = "erisdelegated";

    /**
     * Name of the system user attribute used to designate the home page URL for
     * this system user. (erhomepage)
     */
    public static final String SYSTEM_USER_ATTR_HOME_PAGE = "erhomepage";

    /**
     * Name of the system user attribute that identifies the delegate(s) for
     * this system user. (erdelegate)
     */
    public static final String SYSTEM_USER_ATTR_DELEGATE_INFO = "erdelegate";

    /**
     * Name of the system user attribute used to contain persisted default
     * workflow queries for this system user. (erworkflow)
     */
    public static final String SYSTEM_USER_ATTR_WORKFLOW = "erworkflow";

    /**
     * Name of the system user attribute used to identify the system roles to
     * which this system user is assigned. (erroles)
     */
    public static final String SYSTEM_USER_ATTR_ROLES = "erroles";

    /**
     * Name of the system user attribute used to identify the last time this
     * system user's password was changed. (erpswdlastchanged)
     */
    public static final String SYSTEM_USER_ATTR_PASSWORD_LAST_CHANGED = "erpswdlastchanged";

    /**
     * Name of the system user attribute used to identify the number of logon
     * attempts the system user has made. (ernumlogonattempt)
     */
    public static final String SYSTEM_USER_ATTR_NUM_LOGON_ATTEMPT = "ernumlogonattempt";

    /**
     * Name of the system user attribute used to identify whether the system
     * user's password must be changed at the next logon. (erchangepswdrequired)
     */
    public static final String SYSTEM_USER_ATTR_CHANGE_PASSWORD_REQUIRED = "erchangepswdrequired";

    /**
     * Name of the system user attribute used to persist the challenge/response
     * information. (erlostpasswordanswer)
     */
    public static final String SYSTEM_USER_ATTR_CHALLENGE_RESPONSE = "erlostpasswordanswer";

    /**
     * Profile name shared by all SystemUser constructors; it is public and not final, so changing
     * it affects every user built afterwards.
     */
    public static String PROFILE_NAME = "ITIMAccount";

    /**
     * Separator for the erworkflow value; a search string containing it shifts every later field
     * when the value is read back.
     */
    protected final static String DELIMITER = "$";

    private Collection challengesAndResponses = null;

    /**
     * Returns a new SystemUser object for the specified account name, with the
     * given attribute values set.
     * 
     * @param name
     *            The name of this new Account.
     * @param attributes
     *            The set of attribute values for this Account.
     */
    public SystemUser(String name, AttributeValues attributes)
    {
        super(null, PROFILE_NAME, name, attributes, new HashMap());
    }

    /**
     * Returns a new SystemUser object with the specified attribute values set.
     * <p>
     * The <I>eruid</I> attribute is assumed to be set in the AttributeValues
     * object.
     * 
     * @param attributes
     *            The set of attribute values for this Account.
     */
    public SystemUser(AttributeValues attributes)
    {
        super(null, PROFILE_NAME, "", attributes, new HashMap());
    }

    /**
     * Constructor for internal use only.
     */
    SystemUser(DistinguishedName dn, String name, AttributeValues attrs)
    {
        super(dn, PROFILE_NAME, name, attrs, new HashMap());
    }

    /**
     * Gets the name of this object.
     * <p>
     * The name and the <i>eruid</i> attribute value of this object are the same.
     * 
     * @return The value of the <i>eruid</i> attribute.
     */
    public String getName()
    {
        // Throws NullPointerException if eruid is absent, unlike SystemRole.getName which falls
        // back to the DN.
        return getAttribute("eruid").getString();
    }

    /**
     * Returns the list of {@link SystemRole SystemRole} objects currently
     * assigned to this system user.
     * <p>
     * The set of returned roles is represented by a Collection containing the
     * DistinguishedName objects for these SystemRole objects.
     * 
     * 
     * @return A Collection containing DistinguishedName objects for
     *         SystemRole objects assigned to this system user.
     */
    public Collection getRoles()
    {
        AttributeValue av = getAttribute(SYSTEM_USER_ATTR_ROLES);
        // A missing erroles attribute yields a new empty Vector, never null.
        if (av == null)
            return new java.util.Vector(0);

        Collection roleStrs = av.getValues();
        Iterator iter = roleStrs.iterator();
        Vector roleDNs = new Vector(roleStrs.size());
        while (iter.hasNext())
            roleDNs.add(new DistinguishedName((String) iter.next()));
        return roleDNs;
    }

    /**
     * Sets the system roles for this system user.
     * <p>
     * The set of roles is represented by a Collection containing the
     * DistinguishedName objects for these SystemRole objects. This list
     * <b>replaces</b> (overwrites) any existing list of roles assigned to the
     * person.
     * 
     * 
     * @param roles
     *            An Collection containing DistinguishedName objects for
     *            SystemRole objects that are to be assigned to this person.
     */
    public void setRoles(Collection roles)
    {
        // Every element must be a DistinguishedName; the whole list replaces erroles, so an empty
        // collection clears all roles.
        Iterator it = roles.iterator();
        Collection dns = new java.util.Vector(roles.size());
        while (it.hasNext())
        {
            DistinguishedName roleDN = (DistinguishedName) it.next();
            dns.add(roleDN.toString());
        }

        setAttribute(new AttributeValue(SYSTEM_USER_ATTR_ROLES, dns));
    }

    /**
     * Adds a system role to this systems user's list of roles.
     * 
     * @param roleDN
     *            The DistinguishedName of a system role for this system user.
     */
    public void addRole(DistinguishedName roleDN)
    {
        addAttribute(new AttributeValue(SYSTEM_USER_ATTR_ROLES, roleDN
            .toString()));
    }

    /**
     * Removes the specified SystemRole object from this system user.
     * 
     * @param roleDN
     *            The distinguished name of the SystemRole object to be removed
     *            from this system user
     */
    public void removeRole(DistinguishedName roleDN)
    {
        AttributeValue attr = getAttribute(SYSTEM_USER_ATTR_ROLES);
        if (attr != null)
        {
            Collection col = attr.getValues();
            // Removal compares DN strings exactly, so a DN written in a different form or case is
            // not removed.
            col.remove(roleDN.toString());
            // The edited collection is wrapped in a new attribute and set again so the change is
            // recorded through setAttribute.
            attr = new AttributeValue(SYSTEM_USER_ATTR_ROLES, col);
            setAttribute(attr);
        }
    }

    /**
     * Returns the URL to the home page for this system user.
     * 
     * @return The URL to the home page of this system user.
     */
    public String getHomePage()
    {
        AttributeValue attr = getAttribute(SYSTEM_USER_ATTR_HOME_PAGE);
        if (attr == null)
            return null;
        return attr.getString();
    }

    /**
     * Sets the URL of the home page for this system user.
     * 
     * @param homepage
     *            The URL to be assigned to the home page for this system user.
     */
    public void setHomePage(String homepage)
    {
        setAttribute(new AttributeValue(SYSTEM_USER_ATTR_HOME_PAGE, homepage));
    }

    /**
     * Returns the default persisted WorkFlowQuery object for this system user.
     * 
     * @return The default WorkFlowQuery object.
     */
    public WorkflowQuery getDefaultWorkflowQuery()
    {
        AttributeValue av = getAttribute(SYSTEM_USER_ATTR_WORKFLOW);
        return (av == null) ? null : getWorkflowQueryFromAttributeValue(av);
    }

    /**
     * Sets the default persisted WorkflowQuery object for this system user.
     * 
     * @param query
     *            The WorkflowQuery object to be persisted.
     */
    public void setDefaultWorkflowQuery(WorkflowQuery query)
    {
        AttributeValue wfAv = getAttributeValueFromWorkflowQuery(
            SYSTEM_USER_ATTR_WORKFLOW, query);
        setAttribute(wfAv);
    }

    /**
     * Sets the number of consecutive logon attempts made with incorrect
     * passwords for a system user.
     * 
     * @param logonAttempts
     */
    public void setNumberOfLogonAttempts(int logonAttempts)
    {
        setAttribute(new AttributeValue(SYSTEM_USER_ATTR_NUM_LOGON_ATTEMPT,
            logonAttempts));
    }

    /**
     * Returns the number of consecutive invalid logon attempts for a system
     * user.
     */
    public int getNumberOfLogonAttempts()
    {
        AttributeValue av = getAttribute(SYSTEM_USER_ATTR_NUM_LOGON_ATTEMPT);
        return av != null ? av.getInt() : 0;
    }

    /**
     * Returns a WorkfloeQury object generated for use by the Workflow Services
     * activity search functions using the string in the specified AttributeValue
     * object.
     * 
     * @param av
     *            AttributeValue object that contains the form values from the
     *            WORKFLOW_QUERY form submission.
     * @return A WorkflowQuery object that can be used to find activities by the
     *         WORKFLOW_SVC.
     */
    private WorkflowQuery getWorkflowQueryFromAttributeValue(AttributeValue av)
    {
        // Absent fields are written as the literal text null, and on read any case of it counts as
        // absent.
        final String NULL = "null";
        try
        {
            // Fields are read positionally in the order the writer joins them: stamp type,
            // interval type, submit type, start, end, service, submitted by, submitted for,
            // request id.
            StringTokenizer tokens = new StringTokenizer(av.getString(),
                SystemUser.DELIMITER);
            WorkflowQuery query = new WorkflowQuery();

            // Fewer than nine tokens throws NoSuchElementException, which is not caught here and
            // escapes.
            query.setTimeStampType(Integer.parseInt(tokens.nextToken()));
            query.setTimeIntervalType(Integer.parseInt(tokens.nextToken()));
            query.setSubmitType(Integer.parseInt(tokens.nextToken()));

            String strTimeStart = tokens.nextToken();
            if (!strTimeStart.equalsIgnoreCase(NULL))
            {
                GeneralizedTime timeStart = new GeneralizedTime(strTimeStart);
                query.setTimeStart(new Date(timeStart.getTime()));
            }

            String strTimeEnd = tokens.nextToken();
            if (!strTimeEnd.equalsIgnoreCase(NULL))
            {
                GeneralizedTime timeEnd = new GeneralizedTime(strTimeEnd);
                query.setTimeEnd(new Date(timeEnd.getTime()));
            }

            String strServiceSearchString = tokens.nextToken();
            if (!strServiceSearchString.equalsIgnoreCase(NULL))
                query.setServiceSearchString(strServiceSearchString);

            String strSubmitByUserSearchString = tokens.nextToken();
            if (!strSubmitByUserSearchString.equalsIgnoreCase(NULL))
                query.setSubmitByUserSearchString(strSubmitByUserSearchString);

            String strSubmitForUserSearchString = tokens.nextToken();
            if (!strSubmitForUserSearchString.equalsIgnoreCase(NULL))
                query.setSubmitForUserSearchString(strSubmitForUserSearchString);

            query.setRequestId(Long.parseLong(tokens.nextToken()));

            return query;
        }
        catch (IllegalArgumentException iae)
        {
            throw new IllegalArgumentException("Invalid generalized time string!");
        }
    }

    /**
     * Builds the single erworkflow value, for example 1$1$1$null$null$null$null$null$0 for a
     * default query; a null query gives an attribute with no value.
     */
    private AttributeValue getAttributeValueFromWorkflowQuery(String name,
        WorkflowQuery value)
    {
        GeneralizedTime timeStart = null;
        GeneralizedTime timeEnd = null;
        
        AttributeValue attribute = new AttributeValue();
        attribute.setName(name.toLowerCase());
        if (value != null)
        {
            Date dtTimeStart = value.getTimeStart();
            if (dtTimeStart != null)
            {
                timeStart = new GeneralizedTime(dtTimeStart);
            }
            Date dtTimeEnd = value.getTimeEnd();
            if (dtTimeEnd != null)
            {
                timeEnd = new GeneralizedTime(dtTimeEnd);
            }

            String serviceSearchString = value.getServiceSearchString();
            // Empty search strings are turned into null so they are written as the null marker; a
            // null getter result throws NullPointerException here.
            if (serviceSearchString.length() == 0)
            {
                serviceSearchString = null;
            }

            String submitByUserSearchString = value
                .getSubmitByUserSearchString();
            if (submitByUserSearchString.length() == 0)
            {
                submitByUserSearchString = null;
            }

            String submitForUserSearchString = value
                .getSubmitForUserSearchString();
            if (submitForUserSearchString.length() == 0)
            {
                submitForUserSearchString = null;
            }

            // String concatenation renders a null time or string as null, matching the marker the
            // reader checks; the tenant DN is not stored.
            String encodedQuery = value.getTimeStampType() + DELIMITER +
                value.getTimeIntervalType() + DELIMITER + value.getSubmitType() +
                DELIMITER + timeStart + DELIMITER + timeEnd
                + DELIMITER + serviceSearchString + DELIMITER +
                submitByUserSearchString + DELIMITER + submitForUserSearchString +
                DELIMITER + value.getRequestId();
            attribute.addValue(encodedQuery);
        }
        return attribute;
    }

    /**
     * Returns a Collection of {@link ChallengeAndResponse ChallengeAndResponse}
     * objects for this system user.
     * 
     * @return Collection of ChallengeAndResponse objects.
     */
    public Collection getChallengesAndResponses()
    {
        AttributeValue value = getAttribute(SYSTEM_USER_ATTR_CHALLENGE_RESPONSE);
        if (value == null)
            return new java.util.Vector(0);
        String xmlString = value.getString();
        // An empty stored value is treated like a missing one and gives an empty collection.
        if (xmlString.length() > 0)
        {
            try
            {
                // Encodes with UTF-8 to match the encoding named in the header written by
                // ChallengeResponseWriter.
                byte[] bArray = xmlString.getBytes("UTF-8");
                ByteArrayInputStream bArrI = new ByteArrayInputStream(bArray);

                ChallengeResponseSAXParser parser = new ChallengeResponseSAXParser(
                    bArrI);
                Collection challengesAndResponses = parser
                    .getChallengeResponse();
                // This local hides the field of the same name; the field is never assigned.
                return challengesAndResponses;
            }
            // unreadable data yields an empty collection
            catch (Exception e)
            {}
        }
        return new java.util.Vector(0);
    }

    /**
     * Sets the challenge/response information for this system user.
     * 
     * @param responses
     *            Collection of
     *            {@link ChallengeAndResponse ChallengeAndResponse} objects
     *            containing the challenge/response pairs to be assigned to this
     *            system user.
     */
    public void setChallengesAndResponse(Collection responses)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try
        {
            // A null collection makes printXML throw NullPointerException, which none of these
            // catches handles.
            ChallengeResponseWriter writer = new ChallengeResponseWriter(os);
            writer.printXML(responses);
            // Closing flushes the writer so os holds the whole document before it is read back.
            writer.close();
            // Decoding with UTF-8 undoes the writer's encoding; any failure leaves the attribute
            // unchanged.
            String xmlString = os.toString("UTF-8");
            AttributeValue value = new AttributeValue(
                SYSTEM_USER_ATTR_CHALLENGE_RESPONSE, xmlString);
            setAttribute(value);
        }
        // we should never get this exception
        catch (UnsupportedEncodingException cex)
        {}
        // this is a non-recoverable error, so don't throw an exception,
        // just ignore it.
        catch (IOException ioex)
        {}
    }

    /**
     * Returns a boolean value indicating whether this system user must change
     * their password at the next logon.
     */
    public boolean isChangePasswordRequired()
    {
        AttributeValue av = getAttribute(SYSTEM_USER_ATTR_CHANGE_PASSWORD_REQUIRED);
        if (av == null)
            return false;
        return av.getBoolean();
    }

    /**
     * Specifies whether the user associated with this system user must change
     * the associated account password at the next logon.
     * 
     * @param toggle
     *            True if the password for this account must be changed at the
     *            next logon.
     */
    public void setIsChangePasswordRequired(boolean toggle)
    {
        AttributeValue av = new AttributeValue(
            SYSTEM_USER_ATTR_CHANGE_PASSWORD_REQUIRED, toggle);
        setAttribute(av);
    }

    /**
     * Determines whether this systems user has delegation authority.
     * 
     * @return <code>true</code> if the system user is a delegate;
     *         <code>false</code> if the person is not a delegate.
     */
    public boolean isDelegated()
    {
        AttributeValue av = getAttribute(SYSTEM_USER_ATTR_DELEGATE);
        if (av == null)
            return false;
        return av.getBoolean();
    }
    
    /**
     * Returns the last change time for responses associated with this system user.
     * <p></p>
     * This time is reset whenever response information is modified.
     * This time is used to check reset questions for a user are older than
     * a configured threshold <p>
     * @return Date response last change date. <code>null</code> if not set.
     */
    public Date getResponseLastChange()
    {
        // Missing attribute gives null, so callers must handle a user whose responses never had a
        // timestamp.
        AttributeValue av = getAttribute(RESP_LAST_MODIFIED);
        if (av == null)
            return null;
        return av.getDate();
    }
    
    /**
     * Updates the response last modified date for this system user to the current time. 
     */
    public void updateResponseLastChange()
    {
        // Stores the time from DateFactory.getDateAdjustedForGMT rather than a plain new Date.
        setAttribute(new AttributeValue(RESP_LAST_MODIFIED, DateFactory.getDateAdjustedForGMT()));
    }

    static final String RESP_LAST_MODIFIED = "erRespLastChange";
}
