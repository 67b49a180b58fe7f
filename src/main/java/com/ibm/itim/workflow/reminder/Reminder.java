package com.ibm.itim.workflow.reminder;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.WorkflowConfiguration;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.scheduling.OneTimeDateSchedule;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.scheduling.Scheduler;
import com.ibm.itim.scheduling.SchedulerHome;
import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Reminder is a singleton class that manages reminder notifications
 */
public class Reminder {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_reminder_ReminderEntryExit$__TRC;

    // this singleton class instance
    private static Reminder _instance = null;

    // hashtables keyed by tenantDNs (strings)
    private Hashtable _enabled = null;
    private Hashtable _interval = null;
    private Hashtable _defaultTemplate = null;

    // lastRefreshTime is the last time the local data was updated from ldap.
    // refreshInterval is the maximum time the local data is trusted to be valid.
    private long _lastRefreshTime = 0;
    private long _refreshInterval = 0;

    private static final String PROPERTY_FILE = "enrole";
    private static final String CACHE_TIMEOUT_KEY = "enrole.reminder.timeout";
    private static final String CLASS_NAME =
        Reminder.class.getName();
    private static final PDLogger TRC =
        JLogUtil.getTraceLogger(Reminder.class);
    private static final SystemLog MSG =
        SystemLog.getInstance();

    /**
     * 10 * 60 * 1000 = 600000 ms.
     */
    private static final long DEFAULT_REFRESH_TIME = 10 * 60 * 1000; // 10 minutes
	
    // prefix for scheduler token. 
    public static final String REMINDER_PREFIX = "REMINDER";

    /**
     * The constructor is protected so that instances are obtained through getInstance, while
     * subclasses can still call it.
     */
    protected Reminder() throws ReminderException {

        // initialize refresh interval to default, will be overwritten from property file.
        _refreshInterval = DEFAULT_REFRESH_TIME;

        // Get the refreshInterval value (in minutes) from prop file, convert to milliseconds
        try {
            // read in the properties
            PropertiesManager prop = PropertiesManager.gInstance();
            String strTimeout = prop.getProperty(PROPERTY_FILE, CACHE_TIMEOUT_KEY);
            if (strTimeout != null && strTimeout.length() > 0) {
                // The property is in minutes. For example, "15" gives 15 * 1000 * 60 = 900000 ms.
                // A value of 0 makes every lookup reload from LDAP.
                _refreshInterval = Long.parseLong(strTimeout.trim()) * 1000 * 60;
            } else {		// default to 10 minutes
                MSG.logInformation(
                    this,
                    "Reminder",
                    "com.ibm.itim.workflow.reminder.FAIL_READ_PROPERTY_FILE",
                    new Object[] { CACHE_TIMEOUT_KEY }
                );
                _refreshInterval = DEFAULT_REFRESH_TIME;
            }
        } catch (IOException ioe) {
            traceException("Reminder", "Couldn't get refresh Interval from the properties file because " + ioe.getMessage() + ".  Setting to 10 min default ", ioe);
            MSG.logInformation(
                this,
                "Reminder",
                "com.ibm.itim.workflow.reminder.FAIL_READ_PROPERTY_FILE",
                new Object[] { CACHE_TIMEOUT_KEY }
            );

            _refreshInterval = DEFAULT_REFRESH_TIME;
        }
		
        _enabled = new Hashtable();
        _interval = new Hashtable();
        _defaultTemplate = new Hashtable();
        // The cache is filled before the instance is returned, so a failed LDAP read makes the
        // constructor throw, and getInstance hands out no instance.
        refresh();
    }


    /**
     * Get the singleton instance of Reminder.
     * A lazy way to provide this.
     */
    public static final synchronized Reminder getInstance() throws ReminderException {

        if (_instance == null) {
            // The field is assigned only after the constructor returns, so if construction throws,
            // _instance stays null and the next call tries again.
            _instance = new Reminder();
        }

        return _instance;
    }


    /**
     * Refreshes cache from the LDAP.
     */
    private synchronized void refresh() throws ReminderException {

        try {
            // get all the directory systems keys by ldap search
            Collection dsc = new DirectorySystemSearch().getAll();

            // for each dir sys, we need to get certain attributes
            Iterator i = dsc.iterator();
            while (i.hasNext()) {
                DirectorySystemEntity dse = (DirectorySystemEntity) i.next();

                // get the tenant DN of the directory system
                String tenantDN = dse.getDirectoryObject().getTenantDN().getAsString();

				// get workflow configuration
                WorkflowConfiguration conf = dse.getWorkflowConfigurationEntity().getConfiguration();

                // get the reminder interval
                Long interval = new Long(conf.getReminderInterval());

                // get the templates
                Collection templates = dse.getWorkflowConfigurationEntity().getNotificationTemplates();
				
                // initialize enabled to the configuration enabled flag
                Boolean enabled = new Boolean(conf.isEnabled());
				
                // go through the templates
                Iterator tmplIter = templates.iterator();
                while (tmplIter.hasNext()) {

                    NotificationTemplate template = (NotificationTemplate)tmplIter.next();

                    // store the templates
                    _defaultTemplate.put(NotificationKey.getInstance(template.getName(), tenantDN), template);

                    // A template named "Reminder" overrides the configuration's enabled flag for
                    // its tenant. If there is none, the configuration flag stands.
                    if ("Reminder".equals(template.getName())) {
                        enabled = new Boolean(template.isEnabled());
                    }
                }

                // Each tenant's values are replaced on every refresh. This discards anything set
                // through setInterval or setEnabled since the last refresh.
                _interval.put(tenantDN, interval);
                _enabled.put(tenantDN, enabled);
            }
        } catch (ObjectNotFoundException onfe) {
            traceException("refresh", "Could not find Reminder Config or Template info in LDAP because " + onfe.getMessage(), onfe);
            throw new ReminderException("com.ibm.itim.workflow.reminder.FAIL_LDAP_NOT_FOUND", onfe.getCause());
        } catch (ModelCommunicationException mce) {
            traceException("refresh", "Could not find Reminder Config or Template info because: " + mce.getMessage(), mce);
            throw new ReminderException("com.ibm.itim.workflow.reminder.FAIL_LDAP_COMMUNICATION", mce.getCause());
        }

        // The timestamp moves only after a full successful pass, so a failed refresh is retried on
        // the very next lookup instead of waiting out the interval.
        _lastRefreshTime = System.currentTimeMillis();
    }


    /**
     * Refresh the flags, interval and templates from LDAP if the refresh Interval has expired. 
     */
    private void isRefreshNeeded() throws ReminderException {

        // only refresh if timeout has expired...
        if (System.currentTimeMillis() - _lastRefreshTime >= _refreshInterval ) {
            // This method is not synchronized, so two threads can both see the timeout as expired.
            // Because refresh is synchronized, they then reload one after the other.
            refresh();
        }
    }


    /**
     * Returns the notification template with the given name.
     * May refresh cache from LDAP if refresh interval expired.
     */
    public NotificationTemplate getTemplate(String templateName, String tenantDNKey) throws ReminderException {

        isRefreshNeeded();
        NotificationTemplate template = (NotificationTemplate)_defaultTemplate.get(NotificationKey.getInstance(templateName, tenantDNKey));

        return template;
    }


    /**
     * Returns the Reminder template.
     * May refresh cache from LDAP if refresh interval expired.
     */
    public NotificationTemplate getReminderTemplate(String tenantDNKey) throws ReminderException {

        isRefreshNeeded();
        // getTemplate checks the timeout again. Right after a refresh this is a cheap comparison,
        // unless the refresh interval is 0.
        NotificationTemplate template = getTemplate("Reminder", tenantDNKey);
        return template;
    }


    /**
     * Sets the notification template with the given name.
     * Updates the in-memory cache, but not the template in LDAP.
     */
    public void setTemplate(String templateName, String tenantDNKey, NotificationTemplate reminderTemplate) {

        // Like the other setters, this change lasts only until the next refresh rebuilds the cache
        // from LDAP.
        _defaultTemplate.put(NotificationKey.getInstance(templateName, tenantDNKey), reminderTemplate);
    }


    /**
     * Sets the Reminder template
     * Updates the in-memory cache, but not the template in LDAP.
     */
    public void setReminderTemplate(String tenantDNKey, NotificationTemplate reminderTemplate) {
        setTemplate("Reminder", tenantDNKey, reminderTemplate);
    }


    /**
     * Returns the reminder interval in milliseconds.
     * May refresh cache from LDAP if refresh interval expired.
     */
    public long getInterval(String tenantDNKey) throws ReminderException {

        isRefreshNeeded();
        Long l = (Long)_interval.get(tenantDNKey);
        // The tenant must be one found by the last refresh or set through setInterval. Any other
        // key gets null here and throws NullPointerException on unboxing.
        return l.longValue();
    }


    /**
     * Sets the reminder interval.
     * Updates the in-memory cache, but not the time in LDAP.
     */
    public void setInterval(String tenantDNKey, long interval) {

        _interval.put(tenantDNKey, new Long(interval));
    }


    /**
     * Returns true if reminder notifications are enabled
     */
    public boolean isEnabled(String tenantDNKey) throws ReminderException {

        isRefreshNeeded();		
        // As with getInterval, an unknown tenant key yields null and throws NullPointerException
        // on unboxing.
        Boolean b = (Boolean)_enabled.get(tenantDNKey);
        return b.booleanValue();
    }


    /**
     * Set notifications on/off
     * Updates the in-memory cache, but not the flag in LDAP.
     */
    public void setEnabled(String tenantDNKey, boolean enabledValue) {

        _enabled.put(tenantDNKey, new Boolean(enabledValue));
    }

    /** schedule the REMINDER notification
     */
    public void scheduleReminder(ReminderInfo reminderInfo, String tenantDN, WorkItemInfo workItem) throws ReminderException {

        // When reminders are disabled for the tenant, nothing is scheduled and no error is raised.
        if (isEnabled(tenantDN)) {
            //  Create one time schedule for interval milliseconds from now
            long wakeUpTime = System.currentTimeMillis() + getInterval(tenantDN);

            // Create Date object of wakeup time
            Date notificationTime = new Date(wakeUpTime);
            // The wake-up time is fixed from the cached interval at submit time. Later interval
            // changes do not move reminders that are already scheduled.
            OneTimeDateSchedule notificationSchedule = new OneTimeDateSchedule(notificationTime);

            // Create a MessageObject with the necessary content
            MessageObject reminderMO = new ReminderMessageObject(tenantDN, reminderInfo);

            // Create the ScheduledMessage
            ScheduledMessage reminderMsg = new ScheduledMessage(notificationSchedule, reminderMO);

            try {
                // get an instance of the scheduler
                SchedulerHome wfshome = (SchedulerHome) EJBFactory.getHome("wf_ejb.enroleejb.SchedulerHome", SchedulerHome.class);
                // The message is tied to the work item's process, with the token REMINDER_PREFIX
                // followed by the work item id, so each work item gets its own reminder token.
                Scheduler wfs = wfshome.create();

                // send reminder message object
                wfs.submit(reminderMsg, workItem.getProcessId(), Reminder.REMINDER_PREFIX + reminderInfo.getWorkItemId());
			
            } catch (NamingException ne) {
                traceException("scheduleReminder", "Scheduling error because " + ne.getMessage(), ne);
                throw new ReminderException("com.ibm.itim.workflow.reminder.NO_REMINDER_SENT", ne.getCause());
            } catch (RemoteException rme) {
                traceException("scheduleReminder","Scheduling error because " + rme.getMessage(), rme);
                throw new ReminderException("com.ibm.itim.workflow.reminder.NO_REMINDER_SENT", rme.getCause());
            } catch (CreateException ce) {
                traceException("scheduleReminder", "Scheduling error because " + ce.getMessage(), ce);
                throw new ReminderException("com.ibm.itim.workflow.reminder.NO_REMINDER_SENT", ce.getCause());
            } catch (SchedulingException se) {
                traceException("scheduleReminder", "Scheduling error because " + se.getMessage(), se);
                // Only SchedulingException carries message tokens into the ReminderException. The
                // other failures pass along just the cause.
                throw new ReminderException("com.ibm.itim.workflow.reminder.NO_REMINDER_SENT", se.getTokens(), se.getCause());
            }
        }
    }

    private static final void traceException(String methodName, String message, Exception ex) {
        // The exception is traced only at DEBUG_MIN, but callers have already built the message
        // string before this check.
        if (TRC.isLoggable(Level.DEBUG_MIN)) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, ex, message);
        }
    }
}
