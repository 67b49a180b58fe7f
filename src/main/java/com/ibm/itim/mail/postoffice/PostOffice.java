/*
 * Keeps a per-tenant cache of post office configuration and its notification template, read from
 * the directory system entities, and keeps each tenant's scheduler entries in step with that
 * configuration. Every reader first calls refreshIfNeeded, which reloads the whole cache through
 * refresh once the interval set by setDefaultRefreshTime has passed. The setters validate their
 * input, write to the directory entity fetched fresh by tenant ID, and then call refresh so that
 * reads see the change at once. Schedules are found, created and cancelled by a reference ID
 * derived from the tenant name, so setPostOfficeConfig, handleStartup and scheduleExists all
 * address the same entry for a tenant. One instance is built when the class is initialised and
 * returned by getInstance.
 */
package com.ibm.itim.mail.postoffice;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelModificationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.POConfiguration;
import com.ibm.itim.dataservices.model.domain.POConfigurationEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.NotificationMessage;
import com.ibm.itim.scheduling.OneTimeDateSchedule;
import com.ibm.itim.scheduling.RecurringIntervalSchedule;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.scheduling.Scheduler;
import com.ibm.itim.scheduling.SchedulerHome;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.xttl.TemplateDocument;
import com.ibm.itim.xttl.TemplateParser;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The Post Office manager.  This class is responsible for keeping the post office 
 * configuration and template up to date.
 */
public class PostOffice {

    /**
     * Class name passed as the log source by getEnroleProperty, where the other methods pass this.
     */
    private static final String CLASS_NAME = PostOffice.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(PostOffice.class);
    private static final SystemLog sysLog = SystemLog.getInstance();

    /**
     * Name of the properties file read through PropertiesManager for the default tenant, the cache
     * timeout and the test message texts.
     */
    private static final String PROPERTY_FILE="enrole";
    /**
     * Property key whose value names the tenant used when a caller passes a null tenant to any of
     * the cache readers.
     */
    private static final String DEFAULT_TENANT = "enrole.defaulttenant.id"; 
    /**
     * Property key for the cache lifetime, given in minutes and converted to milliseconds by
     * setDefaultRefreshTime.
     */
    private static final String CACHE_TIMEOUT_KEY = "enrole.postoffice.timeout";
    /**
     * Fallback lifetime in milliseconds: 10 * 60 * 1000 = 600000. It is kept when the timeout
     * property is missing or is not a number.
     */
    private static final long DEFAULT_REFRESH_TIME = 10 * 60 * 1000; // refresh every ten minutes
    /**
     * Positions inside each two-slot array stored in pohash; refresh writes by these indexes and
     * every getter reads by them, so both sides must stay in step.
     */
    private static final int CONFIGURATION_INDEX = 0;
    private static final int TEMPLATE_INDEX = 1;

    /**
     * Wall-clock time of the last refresh that read the directory without an exception. It starts
     * at 0, so if the first load fails, the first reader finds the interval exceeded and tries
     * again.
     */
    private long ms_lastRefreshTime;
    /**
     * Cache lifetime in milliseconds, set once by setDefaultRefreshTime from the constructor.
     */
    private long ms_refreshInterval;
    /**
     * Maps tenant name to an Object[2] holding that tenant's POConfiguration and
     * NotificationTemplate. refresh replaces the whole map rather than editing it, and a tenant
     * lacking either part has no entry at all.
     */
    private Hashtable pohash = new Hashtable();

    /**
     * Keys of the properties that supply the three subjects, text bodies and XHTML bodies, plus
     * the topic and locale, for the messages built by testPostOfficeTemplate.
     */
    private static final String SUBJECT_1_KEY = "enrole.postoffice.test.subject1";
    private static final String SUBJECT_2_KEY = "enrole.postoffice.test.subject2";
    private static final String SUBJECT_3_KEY = "enrole.postoffice.test.subject3";
    private static final String TEXT_1_KEY = "enrole.postoffice.test.textbody1";
    private static final String TEXT_2_KEY = "enrole.postoffice.test.textbody2";
    private static final String TEXT_3_KEY = "enrole.postoffice.test.textbody3";
    private static final String XHTML_1_KEY = "enrole.postoffice.test.xhtmlbody1";
    private static final String XHTML_2_KEY = "enrole.postoffice.test.xhtmlbody2";
    private static final String XHTML_3_KEY = "enrole.postoffice.test.xhtmlbody3";
    private static final String TOPIC_KEY = "enrole.postoffice.test.topic";
    private static final String LOCALE_KEY = "enrole.postoffice.test.locale";
    /**
     * Static holders written on each testPostOfficeTemplate call from the keys above; they are
     * shared by every caller and hold whatever the last call read.
     */
    private static String subj1=null;
    private static String subj2=null;
    private static String subj3=null;
    private static String txt1=null;
    private static String txt2=null;
    private static String txt3=null;
    private static String xhtml1=null;
    private static String xhtml2=null;
    private static String xhtml3=null;
    private static String test_locale=null;
    private static String test_topic=null;

    /**
     * Assigned once in the static block below, so the cache is loaded during class initialisation
     * rather than on the first getInstance call.
     */
    private static final PostOffice theInstance;

    /**
     * Gets the singleton instance of the PostOffice class.
     * @return The instance of the PostOffice manager.
     */
    public static PostOffice getInstance() {
        return theInstance;
    }

    static {
        // Runs the constructor during class initialisation. The directory exceptions that refresh
        // catches leave an empty cache here instead of failing the class load.
        theInstance =  new PostOffice();
    }

    /**
     * Sets the lifetime before the first load so that refreshIfNeeded has a real interval from the
     * first reader call on.
     */
    private PostOffice() {
        setDefaultRefreshTime();
        refresh();
    }


    /**
     * Refresh the Post Office configuration and template cache.
     */
    public synchronized void refresh() {

        // New entries collect in rehash and replace pohash only after every directory entity has
        // been read, so an exception part-way through keeps the previous cache intact.
        DirectorySystemSearch dirSysSearch = new DirectorySystemSearch();
        Hashtable rehash = new Hashtable();

        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(
                    Level.DEBUG_MAX,
                    this,
                    "[refresh]",
                    "number of config objects in cache before refresh: " + pohash.size()
                    + "\n \tcontents: " + pohash);
        }

        try {
            // Each directory system entity is one tenant, and its directory object's name becomes
            // the cache key.
            Collection entities = dirSysSearch.getAll();
            Iterator it = entities.iterator();
            DirectorySystemEntity dirSysEntity = null;

            while (it.hasNext()) {
                dirSysEntity = (DirectorySystemEntity) it.next();
                String currTenant = dirSysEntity.getDirectoryObject().getName();
                POConfigurationEntity poEntity = dirSysEntity.getPOConfigurationEntity();

                POConfiguration myPO = poEntity.getConfiguration();
                NotificationTemplate myTemplate = null;
                Collection notificationTemplates = poEntity.getNotificationTemplates();
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(
                            Level.DEBUG_MAX,
                            this,
                            "[refresh]",
                            "number of notification templates: " + notificationTemplates.size());
                }
                // Only the first template the collection's iterator returns is cached. An empty
                // collection leaves myTemplate null and the tenant is skipped below.
                if (notificationTemplates.size() > 0)
                    myTemplate = (NotificationTemplate) notificationTemplates.iterator().next();

                // can't configure the Post Office if it isn't in the config cache
                if (myPO != null && myTemplate != null) {

                    if (traceLogger.isLoggable(Level.DEBUG_MID)) {
                        traceLogger.text(
                                Level.DEBUG_MID,
                                this,
                                "[refresh]",
                                "adding the following to the config cache: tenant: " + currTenant
                                + " " + myPO + " " + myTemplate);
                    }
                    // The slot layout must match CONFIGURATION_INDEX and TEMPLATE_INDEX, because
                    // every getter casts the entry by those positions.
                    Object[] values = new Object[2];
                    values[CONFIGURATION_INDEX] = myPO;
                    values[TEMPLATE_INDEX] = myTemplate;
                    rehash.put(currTenant, values);

                } else {
                    if (traceLogger.isLoggable(Level.DEBUG_MID)) {
                        traceLogger.text(
                                Level.DEBUG_MID,
                                this,
                                "[refresh]",
                                "tenant: " + currTenant
                                + " has a null post office configuration or template in LDAP -- not adding to cache");
                    }
                    // A missing part is logged as a warning only. The loop goes on with the other
                    // tenants, and this tenant's getters throw PO_CFG_FAIL_READ_LDAP until a later
                    // refresh finds both parts.
                    sysLog.logWarning(this, "[refresh]", "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_READ_LDAP");
                }
            }
            // The timestamp moves only after a full pass. After a caught failure it keeps its old
            // value, so the next refreshIfNeeded call retries once the interval, counted from the
            // last success, has passed.
            ms_lastRefreshTime = System.currentTimeMillis();
            // Copies rehash into a fresh Hashtable and swaps the reference, so the cache changes
            // in one assignment rather than entry by entry. If the directory returns no entities,
            // the cache becomes empty.
            pohash = new Hashtable(rehash);
        }
        catch (ModelCommunicationException e) {
            // Directory read failures are logged and swallowed. Callers of refresh get no
            // exception and keep using the previous cache contents.
            traceLogger.exception(Level.DEBUG_MIN, this, "[refresh]", e, "unable to talk to LDAP.");
            sysLog.logError(this, "[refresh]", "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_READ_LDAP");
        } catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "[refresh]", e, "unable to find config in LDAP.");
            sysLog.logError(this, "[refresh]", "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_READ_LDAP");
        }

        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(
                    Level.DEBUG_MAX,
                    this,
                    "[refresh]",
                    "number of config objects in cache after refresh: " + pohash.size()
                    + "\n" + " contents: " + pohash);
        }

    }

    /**
     * Refresh the Post Office configuration and template if the cache interval has been exceeded.
     */
    private void refreshIfNeeded() {
        // Example: with the 600000 ms default and a last refresh at time T, a call at T+599999
        // reads the cache as is, and a call at T+600000 reloads. An interval of 0 reloads on every
        // call.
        if (System.currentTimeMillis() - ms_lastRefreshTime >= ms_refreshInterval) {
            if (traceLogger.isLoggable(Level.DEBUG_MID)) { 
                traceLogger.text(
                        Level.DEBUG_MID,
                        this,
                        "[refreshIfNeeded]",
                        "the config cache needs to be refreshed -- cache timeout exceeded");
            }        
            // refresh is synchronized, so concurrent callers that both see the expired time reload
            // one after the other.
            refresh();
        }
    }

    /**
     * <p>Set up the post office configuration in LDAP and create/remove/update the Scheduler as needed.</p>
     * <p>A throttle rate must be between the values of 5 and 10,080 (7 days) inclusive for this to be
     * a valid operation.</p>
     * <p>This method will not create a default configuration entry in the DirectorySystemEntity 
     * if that tenant does not have one.</p>
     * @param tenant The tenant name 
     * @param newConfig The updated configuration.
     * @throws PostOfficeConfigException If there are issues creating, deleting or changing the configuration.
     */
    public void setPostOfficeConfig(String tenant, POConfiguration newConfig) throws PostOfficeConfigException {

        // Compare the current POConfigurationEntry to this copy to see if the PO is being enabled/disabled, 
        //    see if the throttle is changing.
        boolean scheduled;

        // The interval is checked before anything is read or changed, so an out-of-range value
        // leaves the schedules and the directory untouched. Both bounds are accepted, since only
        // values below MIN or above MAX fail.
        if (newConfig.getPODeliveryInterval() < PostOfficeConstants.PO_CFG_INTERVAL_MIN || newConfig.getPODeliveryInterval() > PostOfficeConstants.PO_CFG_INTERVAL_MAX ) {
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(
                        Level.DEBUG_MAX,
                        this,
                        "[setPostOfficeConfig]",
                        "Invalid value for Delivery Interval: " + newConfig.getPODeliveryInterval() );
            }
            // Both bounds go into the message tokens so that the error text can show the allowed
            // range.
            Object[] toks = {new Integer(PostOfficeConstants.PO_CFG_INTERVAL_MIN), new Integer(PostOfficeConstants.PO_CFG_INTERVAL_MAX) };
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_INVALID_INTERVAL", toks);
        }

        // The current values come from the cache, not the directory. A tenant missing from the
        // cache makes this throw before any schedule is changed.
        POConfiguration currentConfig = getPostOfficeConfig(tenant);

        if (traceLogger.isLoggable(Level.DEBUG_MAX)) 
            traceLogger.text(
                    Level.DEBUG_MAX, this, "[setPostOfficeConfig]",
                    "got existing configuration for tenant: " + tenant);

        // did the enabled status of the PO change?
        scheduled = scheduleExists(tenant);
        // Four cases follow: on to off, off to on, still on with a new interval, and anything
        // else, which changes no schedule. Turning off with no schedule present also does nothing
        // to the scheduler. Example: current enabled at 15 and new enabled at 30 takes the third
        // branch, which replaces the recurring schedule with one at 30.
        if (currentConfig.isPOEnabled() && !newConfig.isPOEnabled()) {

            if (traceLogger.isLoggable(Level.DEBUG_MID)) { 
                traceLogger.text(
                        Level.DEBUG_MID, this, "[setPostOfficeConfig]",
                "po was on now turn off");
            }

            // if po was on, delete the recurring schedule
            if (scheduled) {
                // we need to kill the recurring schedule to ensure the postoffice is turned off
                removeSchedule(tenant);
                // start up a onetime schedule to flush everything that is in there
                createOneTimeSchedule(tenant);
            }
            // po was off now turn on
        } else if (!currentConfig.isPOEnabled() && newConfig.isPOEnabled()) {
            if (traceLogger.isLoggable(Level.DEBUG_MID)) { 
                traceLogger.text(
                        Level.DEBUG_MID, this, "[setPostOfficeConfig]",
                "po was off now turn on");
            }

            // if the po was off, make sure that the old schedule is not still stick around
            if (scheduled) {
                // A schedule left over while the post office was off is cancelled first, since the
                // new recurring one is submitted under the same reference ID.
                removeSchedule(tenant);
            }
            // create a new recurring schedule
            createRecurringSchedule(tenant, newConfig.getPODeliveryInterval());

            // the enable status didn't change, did the interval change?    
        } else if (newConfig.isPOEnabled() && currentConfig.getPODeliveryInterval() != newConfig.getPODeliveryInterval() ) {
            if (traceLogger.isLoggable(Level.DEBUG_MID)) { 
                traceLogger.text(
                        Level.DEBUG_MID, this, "[setPostOfficeConfig]",
                "new interval different than previous interval");
            }
            // scheduled was read before any change, so it still reflects the schedule that existed
            // on entry.
            if (scheduled) {
                // stop the old one
                removeSchedule(tenant);
            }
            // create a new one with the new interval
            createRecurringSchedule(tenant, newConfig.getPODeliveryInterval());

        }


        // update the configuration information in LDAP
        try {
            // The entity is fetched by tenant ID straight from the directory, not from the cache.
            // The scheduler changes above are already made when this write runs, so if it fails
            // the schedules follow newConfig while the stored configuration keeps its old values.
            POConfigurationEntity poEntity = 
                getDirectorySystemEntity(tenant).getPOConfigurationEntity();
            // Only the interval and the enabled flag are copied onto the stored configuration; any
            // other field of newConfig is not written.
            POConfiguration config = poEntity.getConfiguration();
            // overwrite the old throttle value with the new one
            config.setPODeliveryInterval(newConfig.getPODeliveryInterval());
            // overwrite the old enabled value with the new one
            config.setPOEnabled(newConfig.isPOEnabled());
            poEntity.setConfiguration(config);
        }
        catch (ModelModificationException e) {
            traceLogger.exception(
                    Level.DEBUG_MIN, this, "[setPostOfficeConfig]", e,
                    "Model Modification Exception trying to set config for tenant: " + tenant);
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_FAIL_STORE_LDAP", e);
        }
        catch (ModelCommunicationException e) {
            traceLogger.exception(
                    Level.DEBUG_MIN, this, "[setPostOfficeConfig]", e,
                    "Model Communication Exception trying to set config for tenant: " + tenant);
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_FAIL_STORE_LDAP", e);
        }
        catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "[setPostOfficeConfig]", e, 
                    "Ojbect Not Found Exception trying to get config to set config for tenant: " + tenant);
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_FAIL_READ_LDAP", e);
        }

        if (traceLogger.isLoggable(Level.DEBUG_MID)) {
            traceLogger.text(Level.DEBUG_MID, this, "[setPostOfficeConfig]", 
                    "updated POConfiguration for tenant: " + tenant +
                    " value: " + newConfig);
        }

        // Reloads the cache at once so that the next read sees the new values without waiting for
        // the interval.
        refresh();

    }


    /**
     * Get the Post Office config 
     * @param tenant The tenant.
     * @return The Post Office Configuration
     */
    public POConfiguration getPostOfficeConfig(String tenant) throws PostOfficeConfigException {
        POConfiguration config=null;
        // Each of the four readers follows the same steps: refresh if expired, map a null tenant
        // to the configured default, look up the tenant's slot, and throw PO_CFG_FAIL_READ_LDAP
        // when no entry exists.
        refreshIfNeeded();
        // The substitution comes after refreshIfNeeded, and the default tenant property is read
        // from the file on every call that passes null.
        if (tenant == null) tenant = getDefaultTenant();

        if (pohash.containsKey(tenant)) {
            config = (POConfiguration) (((Object[]) pohash.get(tenant))[CONFIGURATION_INDEX]);
        }
        if (config != null) {
            return config;
        } else {
            if (traceLogger.isLoggable(Level.DEBUG_MID)) { 
                traceLogger.text(
                        Level.DEBUG_MID, this, "[getPostOfficeConfig]",
                        "Couldn't get the configuration for tenant: " + tenant);
            }
        }
        // Reached only when the tenant has no cached entry, for example one that refresh skipped
        // because it had no template.
        throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_FAIL_READ_LDAP");
    }



    /**
     * Check if the Post Office is enabled
     * @param tenant The tenant.
     * @return True, if the Post Office is enabled.
     */
    public boolean isEnabled(String tenant) throws PostOfficeConfigException {
        POConfiguration config = null;
        refreshIfNeeded();
        if (tenant == null) tenant = getDefaultTenant();

        if (pohash.containsKey(tenant)) {
            config = (POConfiguration) (((Object[])pohash.get(tenant))[CONFIGURATION_INDEX]);
        }
        if (config != null) {
            // Returns the cached flag, which can lag the directory by up to the refresh interval
            // unless a setter has just called refresh.
            return config.isPOEnabled();
        } else {
            if (traceLogger.isLoggable(Level.DEBUG_MID)) {  
                traceLogger.text(
                        Level.DEBUG_MID, this, "[isEnabled]",
                        "Couldn't get the configuration for tenant: " + tenant);
            }
        }
        throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_FAIL_READ_LDAP");
    }

    /**
     * Get the interval setting used by the Post Office.
     * @param tenant The tenant.
     * @return The interval for this tenant.
     */
    public int getInterval(String tenant) throws PostOfficeConfigException {
        POConfiguration config = null;
        refreshIfNeeded();
        if (tenant == null) tenant = getDefaultTenant();

        if (pohash.containsKey(tenant)) {
            config = (POConfiguration) (((Object[])pohash.get(tenant))[CONFIGURATION_INDEX]);
        }
        if (config != null) {
            // handleStartup uses this cached interval when it creates a missing recurring
            // schedule.
            return config.getPODeliveryInterval();
        } else {
            if (traceLogger.isLoggable(Level.DEBUG_MID)) {  
                traceLogger.text(
                        Level.DEBUG_MID, this, "[getInterval]",
                        "Couldn't get the configuration for tenant: " + tenant);
            }
        }
        throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_FAIL_READ_LDAP");
    }


    /** 
     * Get the Post Office template to be used when a message is delivered. 
     * @param tenant The tenant.
     * @return The Post Office template.
     * @throws PostOfficeConfigException If unable to return a post office template.
     */
    public NotificationTemplate getPostOfficeTemplate(String tenant) throws PostOfficeConfigException {

        NotificationTemplate template = null;
        refreshIfNeeded();
        if (tenant == null) tenant = getDefaultTenant();

        if (pohash.containsKey(tenant)) {
            // The object returned is the one stored in the cache slot, not a fresh read from the
            // directory.
            template = (NotificationTemplate) (((Object[])pohash.get(tenant))[TEMPLATE_INDEX]);
        }
        if (template != null) {
            return template;
        } else {
            if (traceLogger.isLoggable(Level.DEBUG_MID)) { 
                traceLogger.text(
                        Level.DEBUG_MID, this, "[getTemplate]",
                        "Couldn't get post office template for tenant: " + tenant);
            }
        }
        throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_FAIL_READ_LDAP");
    }

    /**
     * <p>Sets the template used when  a message is aggregated for a particular tenant. 
     * XTTL variables are acceptable for all fields and must be properly formatted.</p>
     * <p>An invalid XTTL segment in the template will result in a PostOfficeConfigException.</p>
     * 
     * @param tenant The tenant.
     * @param template The template to be used.
     * @throws PostOfficeConfigException If saving the template fails or the template contains invalid content.
     */
    public void setPostOfficeTemplate(String tenant, NotificationTemplate template) 
    throws PostOfficeConfigException {

        // Validation runs first, so a template that is too long or fails XTTL parsing never
        // reaches the directory.
        validateTemplate(template);
        String templateSubject = template.getSubject();
        String templateText = template.getTextBody();
        String templateHTML = template.getHTMLBody(); 

        NotificationTemplate currTemplate;
        try {
            POConfigurationEntity poEntity = 
                getDirectorySystemEntity(tenant).getPOConfigurationEntity();

            // Read from the directory, not the cache, so the choice below between updating and
            // adding reflects what is stored now.
            Collection notificationTemplates = poEntity.getNotificationTemplates();



            // the collection should not be empty since the template was in memory
            if (notificationTemplates.size() > 0) {
                // The first stored template is updated in place with the new subject and bodies
                // and keeps its existing name.
                currTemplate = (NotificationTemplate) notificationTemplates.iterator().next(); 
                currTemplate.setSubject("post office default");
                currTemplate.setSubject(templateSubject);
                currTemplate.setTextBody(templateText);
                currTemplate.setHTMLBody(templateHTML);
                poEntity.setNotificationTemplate(currTemplate);
            } else {
                if (traceLogger.isLoggable(Level.DEBUG_MID)) { 
                    traceLogger.text(
                            Level.DEBUG_MID, this, "[setPostOfficeTemplate]",
                    "Post Office Template did not exist, adding a new one");
                }
                // When none is stored, the caller's template object itself is named and added, so
                // the caller sees the name change on the object it passed in.
                template.setName("post office default");
                poEntity.addNotificationTemplate(template);
            }
        }
        catch (ModelModificationException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "[setPostOfficeTemplate]", e,
                    "Model Modification Exception trying to set template for tenant: " + tenant);
            throw new PostOfficeConfigException(
                    "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_STORE_LDAP", e);
        }
        catch (ModelCreationException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "[setPostOfficeTemplate]", e,
                    "Model Modification Exception trying to set template for tenant: " + tenant);
            throw new PostOfficeConfigException(
                    "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_STORE_LDAP", e);
        }
        catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "[setPostOfficeTemplate]", e, 
                    "Model Communication Exception trying to set template for tenant: " + tenant);
            throw new PostOfficeConfigException(
                    "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_STORE_LDAP", e);
        }
        catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "[setPostOfficeTemplate]", e, 
                    "Ojbect Not Found Exception trying to get config to set template for tenant: " + tenant);
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_FAIL_READ_LDAP", e);
        }
        // Reloads the cache so that getPostOfficeTemplate returns the saved template right away.
        refresh();
    }




    /**
     * Send test messages to a specific e-mail address and tenant.  This method will NOT actually use 
     * the currently stored template but takes one as a parameter.  The persisted template will not 
     * be updated.  Three test messages built from the enrole properties are aggregated with the 
     * given template.
     * @param tenant Name of tenant
     * @param template Post Office message template
     * @param emailAddr The email address in string format to which to send the test message.
     * @throws PostOfficeConfigException if the template is invalid or the test properties cannot be read
     */
    public void testPostOfficeTemplate(String tenant, NotificationTemplate template, String emailAddr) 
    throws PostOfficeConfigException 
    {

        // The same length and XTTL checks as in setPostOfficeTemplate apply, although nothing here
        // is saved.
        validateTemplate(template);

        // The single address is wrapped in a Vector because each NotificationMessage is built with
        // a collection of recipients.
        Vector emailCollection = new Vector();
        emailCollection.add(emailAddr);
        // Each read throws PO_TEST_PROPERTY_FILE_ERROR naming its key if the properties file
        // cannot be read, so a failure on any key stops the test before any message is built.
        subj1 = getEnroleProperty(SUBJECT_1_KEY);
        subj2 = getEnroleProperty(SUBJECT_2_KEY);
        subj3 = getEnroleProperty(SUBJECT_3_KEY);
        txt1 = getEnroleProperty(TEXT_1_KEY);
        txt2 = getEnroleProperty(TEXT_2_KEY);
        txt3 = getEnroleProperty(TEXT_3_KEY);
        xhtml1 = getEnroleProperty(XHTML_1_KEY);
        xhtml2 = getEnroleProperty(XHTML_2_KEY);
        xhtml3 = getEnroleProperty(XHTML_3_KEY);
        test_locale = getEnroleProperty(LOCALE_KEY);
        test_topic = getEnroleProperty(TOPIC_KEY);

        // All three messages share the recipient, tenant, topic and locale, and differ only in
        // subject and bodies.
        NotificationMessage msg1 = new NotificationMessage (emailCollection, subj1, txt1, 
                xhtml1, tenant, test_topic , test_locale);
        NotificationMessage msg2 = new NotificationMessage (emailCollection, subj2, txt2,
                xhtml2, tenant, test_topic , test_locale);
        NotificationMessage msg3 = new NotificationMessage (emailCollection, subj3, txt3,
                xhtml3, tenant, test_topic , test_locale);

        // Keys 1, 2 and 3 identify the three messages in the map handed to aggregate.
        HashMap notificationMap = new HashMap();
        notificationMap.put(new Long(1), msg1);
        notificationMap.put(new Long(2), msg2);
        notificationMap.put(new Long(3), msg3);

        // The supplied template, not the stored one, is passed with TEST_MODE; neither the cache
        // nor the directory is changed by this method.
        PostOfficeExecutor.aggregate(notificationMap, template, test_topic , tenant, PostOfficeExecutor.TEST_MODE);

    }


    /** 
     * If configured, start a recurring schedule. 
     *   <p>An exception will be thrown if a recurring schedule cannot be created.
     *   @throws PostOfficeConfigException if unable to get tenant configuration or unable to create recurring schedule
     */
    public void handleStartup() throws PostOfficeConfigException {


        // Reconciles each tenant's scheduler state with its cached enabled flag: create a schedule
        // when enabled without one, cancel when disabled with one, otherwise leave it.
        String currTenant;
        boolean poEnabled = true;
        boolean recurringSchedExists = false;  

        // Tenants come from the directory directly, while isEnabled and getInterval read the
        // cache. A tenant without a cached entry therefore throws and ends the loop, and tenants
        // after it are not reconciled in that call.
        Iterator tenants = getTenants().iterator();
        while (tenants.hasNext()) {
            currTenant = (String) tenants.next();
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(
                        Level.DEBUG_MAX,
                        this,
                        "[handleStartup]",
                        "got a tenant: " + currTenant);
            }

            // get the configuration information for the tenant
            poEnabled = isEnabled(currTenant);

            // check to see if a recurring schedule has been created
            recurringSchedExists = scheduleExists(currTenant);

            // if PO is enabled and we don't have a scheduling object create one
            if (poEnabled && !recurringSchedExists) {
                if (traceLogger.isLoggable(Level.DEBUG_MID)) {
                    traceLogger.text(
                            Level.DEBUG_MID,
                            this,
                            "[handleStartup]",
                            "schedule did not exist for tenant " + currTenant + ", creating one now");
                }
                // Uses the cached interval, the same value setPostOfficeConfig would have
                // scheduled.
                createRecurringSchedule(currTenant, getInterval(currTenant));
                // if we have a scheduling object but po shouldn't be enabled, remove the schedule.
            } else if (!poEnabled && recurringSchedExists) {
                if (traceLogger.isLoggable(Level.DEBUG_MID)) {
                    traceLogger.text(
                            Level.DEBUG_MID,
                            this,
                            "[handleStartup]",
                            "schedule exists for tenant " + currTenant +
                    ", but should be disabled, removing schedule now");
                }
                // Only cancels; unlike turning the post office off in setPostOfficeConfig, no
                // one-time flush is queued here.
                removeSchedule(currTenant);
            }

        }// while(tenants.hasNext())


    }

    /**
     * Helper function to return the directory system entity based on the id passed in.
     * @param tenantID
     * @return DirectorySystemEntity object
     * @throws PostOfficeConfigException on ldap errors
     */

    private DirectorySystemEntity getDirectorySystemEntity(String tenantID) 
    throws PostOfficeConfigException {
        // Both directory failures become PO_CFG_FAIL_READ_LDAP with the cause attached, so callers
        // handle a single exception type. Each call searches the directory anew.
        DirectorySystemEntity dirSystemEntity = null;
        try {
            DirectorySystemSearch dirSystemSearch = new DirectorySystemSearch();
            dirSystemEntity = dirSystemSearch.searchById(tenantID);

        } catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "[getDirectorySystemEntity]", e,
                    "unable to find configuration in ldap for tenant: " + tenantID + ".");
            throw new PostOfficeConfigException(
                    "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_READ_LDAP", e);
        } catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "[getDirectorySystemEntity]", e,
            "\tunable to talk to LDAP.");
            throw new PostOfficeConfigException(
                    "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_READ_LDAP", e);
        }
        return dirSystemEntity;
    }

    /**
     * Submits a recurring message for the tenant under the tenant's reference ID. Any failure in
     * the home lookup, bean creation or submit is wrapped as PO_CFG_FAIL_RECUR_SCHED.
     */
    private void createRecurringSchedule(String tenant, int interval) 
    throws PostOfficeConfigException {
        long refID;
        refID = getScheduleID(tenant);

        RecurringIntervalSchedule timeSchedule = new RecurringIntervalSchedule(interval);

        Scheduler scheduler = null;
        try {
            SchedulerHome schedulerHome = 
                (SchedulerHome) EJBFactory.getHome("wf_ejb.enroleejb.SchedulerHome", SchedulerHome.class);
            scheduler = schedulerHome.create();

            // The message object carries the tenant and the interval-processing priority.
            PostOfficeMessageObject msgObject = new PostOfficeMessageObject(tenant); 
            msgObject.setPriority(IPostOfficeMessagePriorities.PO_TOPIC_INTERVAL_PROCESSING_PRIORITY);
            ScheduledMessage scheduledMsg = new ScheduledMessage(timeSchedule, msgObject);
            scheduler.submit(scheduledMsg,refID);
            if (traceLogger.isLoggable(Level.DEBUG_MAX))
                traceLogger.text(
                        Level.DEBUG_MAX, this, 
                        "[createRecurringSchedule]",
                        "recurring schedule created for tenant: " + tenant +
                        " interval: " + interval);

        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, this, 
                    "[createRecurringSchedule]", e,
                    "problem creating schedule for tenant: " + tenant + " interval " + interval);
            throw new PostOfficeConfigException(
                    "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_RECUR_SCHED", e);
        }

    }

    /**
     * Queues a single message for the tenant, dated now, under the same reference ID.
     * setPostOfficeConfig calls it right after cancelling the recurring schedule. Failures become
     * PO_CFG_FAIL_ONETIME_SCHED.
     */
    private void createOneTimeSchedule(String tenant) throws PostOfficeConfigException {
        long refID;
        refID = getScheduleID(tenant);

        // Create a timeSchedule for NOW
        // The schedule is dated now, so the flush runs as soon as the scheduler picks it up.
        OneTimeDateSchedule timeSchedule = new OneTimeDateSchedule(new Date());

        Scheduler scheduler = null;
        try {
            SchedulerHome schedulerHome = (SchedulerHome) EJBFactory.getHome("wf_ejb.enroleejb.SchedulerHome", SchedulerHome.class);
            scheduler = schedulerHome.create();
            PostOfficeMessageObject msgObject = new PostOfficeMessageObject(tenant); 
            // The one-time message gets a null topic and its own priority constant, unlike the
            // recurring message.
            msgObject.setTopic(null);
            msgObject.setPriority(IPostOfficeMessagePriorities.PO_TOPIC_ONETIME_INTERVAL_PROCESSING_PRIORITY);
            ScheduledMessage scheduledMsg = new ScheduledMessage(timeSchedule, msgObject);
            scheduler.submit(scheduledMsg,refID);
            if (traceLogger.isLoggable(Level.DEBUG_MAX))
                traceLogger.text(
                        Level.DEBUG_MAX, this, "[createOneTimeSchedule]",
                        "one time schedule schedule created for tenant: " + tenant);
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "[createOneTimeSchedule]", e,
                    "problem creating one time schedule for tenant: " + tenant);
            throw new PostOfficeConfigException(
                    "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_ONETIME_SCHED", e);
        }

    }

    /**
     * Cancels whatever was submitted under the tenant's reference ID. Failures become
     * PO_CFG_FAIL_CANCEL_SCHED.
     */
    private void removeSchedule(String tenant) throws PostOfficeConfigException {
        long refID = getScheduleID(tenant);
        Scheduler scheduler = null;
        try {
            SchedulerHome schedulerHome = (SchedulerHome) EJBFactory.getHome("wf_ejb.enroleejb.SchedulerHome", SchedulerHome.class);
            scheduler = schedulerHome.create();
            scheduler.cancelByRef(refID);
            if (traceLogger.isLoggable(Level.DEBUG_MAX))
                traceLogger.text(
                        Level.DEBUG_MAX, this, "removeSchedule",
                        "schedule removed for tenant: " + tenant);
        } catch (Exception e) {
            traceLogger.exception(
                    Level.DEBUG_MIN, this, "removeSchedule", e,
                    "problem removing schedule for tenant: " + tenant);
            throw new PostOfficeConfigException(
                    "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_CANCEL_SCHED", e);
        }
    }


    /**
     * Asks the scheduler whether anything is registered under the tenant's reference ID. A null
     * tenant returns false without contacting the scheduler, and any scheduler failure becomes
     * PO_CFG_FAIL_FIND_SCHED.
     */
    private boolean scheduleExists(String tenant) throws PostOfficeConfigException {

        if (tenant == null)
            return false;

        long refID = getScheduleID(tenant);
        boolean exists = false;
        Scheduler scheduler = null;

        if (traceLogger.isLoggable(Level.DEBUG_MAX))
            traceLogger.text(
                    Level.DEBUG_MAX, this, "[doesScheduleExists]",
                    "tenant =" + tenant + " refID = " + refID);
        try {
            SchedulerHome schedulerHome = (SchedulerHome) EJBFactory.getHome("wf_ejb.enroleejb.SchedulerHome", SchedulerHome.class);
            scheduler = schedulerHome.create();
            traceLogger.text(
                    Level.DEBUG_MAX, this, "[scheduleExists]",
                    "got a schedulerBean");
            exists = scheduler.existsByRef(refID);

            if (traceLogger.isLoggable(Level.DEBUG_MAX))
                traceLogger.text(
                        Level.DEBUG_MAX, this, "[scheduleExists]",
                        "does schedule exist for " + tenant + "?  " + exists);
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "[scheduleExists]", e,
                    "Serious problem in doesScheduleExist: " + e);
            throw new PostOfficeConfigException(
                    "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_FIND_SCHED", e);
        }



        return exists;

    }

    /**
     * The ID is the tenant name's String hash widened to long, so it depends only on the name and
     * is the same on every call and across restarts. For example the name a gives 97, and a
     * negative hash stays negative after widening.
     */
    private long getScheduleID(String tenant) {
        long value = tenant.hashCode();

        if (traceLogger.isLoggable(Level.DEBUG_MID))
            traceLogger.text(
                    Level.DEBUG_MAX, this, "[getScheduleID]",
                    "Tenant ID: " + tenant + " corresponds to refID: " + value);
        return value;
    }

    /**
     * Reads the default tenant key from the properties file on every call. File errors become
     * PO_CFG_FAIL_DEFAULT_TENANT without the cause attached.
     */
    private String getDefaultTenant () throws PostOfficeConfigException {
        PropertiesManager propertiesManager;
        String tenantID = null;
        try {
            propertiesManager = PropertiesManager.gInstance();
            tenantID = propertiesManager.getProperty(PROPERTY_FILE, DEFAULT_TENANT);
        }
        catch (FileNotFoundException e) 
        { 
            traceLogger.exception(Level.DEBUG_MIN, this, "getDefaultTenant", e, 
            "Couldn't find properties file");
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_FAIL_DEFAULT_TENANT");
        }
        catch (IOException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getDefaultTenant", e, 
            "Problem while reading properties file");
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_FAIL_DEFAULT_TENANT");
        }

        return tenantID;
    }

    /**
     * Collects every directory system entity's name into a HashSet, so a duplicate name appears
     * once. Directory failures are reported as PO_CFG_FAIL_DEFAULT_TENANT.
     */
    private Collection getTenants()
    throws PostOfficeConfigException {
        DirectorySystemEntity dirSysEntity = null;
        DirectorySystemSearch dirSysSearch = new DirectorySystemSearch();
        Collection tenants = new HashSet();

        try {
            Collection entities = dirSysSearch.getAll();
            Iterator it = entities.iterator();

            while (it.hasNext()) {
                dirSysEntity = (DirectorySystemEntity) it.next();
                String currTenant = dirSysEntity.getDirectoryObject().getName();

                tenants.add(currTenant);
                if (traceLogger.isLoggable(Level.DEBUG_MID)) {
                    traceLogger.text(
                            Level.DEBUG_MID,
                            this,
                            "[getTenants]",
                            "adding the following to tenant to the list: " + currTenant);
                }
            }
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(
                        Level.DEBUG_MAX,
                        this,
                        "[getTenants]",
                        "number of tenants: " + tenants.size());
            }
            // An empty result is thrown as an error rather than returned, so handleStartup fails
            // instead of finishing with no tenants processed.
            if (tenants.size() <= 0)  {
                traceLogger.text(
                        Level.DEBUG_MIN,
                        this,
                        "[getTenants]",
                "no tenants were returned");
                throw new PostOfficeConfigException(
                        "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_DEFAULT_TENANT");
            }

        }
        catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "[getTenants]", e, "unable to talk to LDAP.");
            throw new PostOfficeConfigException(
                    "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_DEFAULT_TENANT", e);
        } catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "[getTenants]", e, "unable to find config in LDAP.");
            throw new PostOfficeConfigException(
                    "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_DEFAULT_TENANT", e);
        }

        return tenants;


    }

    /**
     * Set the default refresh time for the PostOffice cache.  This method will 
     * look for the enrole:enrole.postoffice.timeout property (in minutes) in the enrole 
     * properties file.  The default value is used if the property cannot 
     * be read.
     */
    private void setDefaultRefreshTime() {
        // The default is assigned first, and the parsed value replaces it only after parsing
        // succeeds, so every failure path below leaves 600000 ms.
        ms_refreshInterval = DEFAULT_REFRESH_TIME;

        try {
            PropertiesManager propertiesManager = PropertiesManager.gInstance();
            String strTimeout = propertiesManager.getProperty(PROPERTY_FILE, CACHE_TIMEOUT_KEY);
            // Example: a property of 15 with surrounding spaces trims to 15 and becomes 15 * 1000
            // * 60 = 900000 ms. A non-numeric value throws NumberFormatException, and if the
            // property comes back null the trim call throws and the general catch keeps the
            // default.
            ms_refreshInterval = Long.parseLong(strTimeout.trim()) * 1000 * 60; // minutes to milliseconds
        }catch (NumberFormatException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "[setDefaultRefreshTime]", e, 
            "Error parsing value for post office cache timeout (Default of 600000 minutes being used): ");
        }
        catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MID, this, "[setDefaultRefreshTime]", e,
            "Error reading property file (Default of 10 minutes being used)");
        }

        // The log converts back for display: 600000 / 60 / 1000 = 10 minutes.
        if (traceLogger.isLoggable(Level.DEBUG_MID)) { 
            traceLogger.text(
                    Level.DEBUG_MID, this, "[setDefaultRefreshTime]",
                    "Using post office config cache refresh time of " + 
                    ms_refreshInterval/60/1000 + " minutes");
        }
    }

    /**
     * Any exception from the properties manager becomes PO_TEST_PROPERTY_FILE_ERROR with the key
     * as its token, so the message says which test property failed.
     */
    private String getEnroleProperty(String key) throws PostOfficeConfigException {
        String result = null;

        try {
            PropertiesManager propertiesManager = PropertiesManager.gInstance();
            result = propertiesManager.getProperty(PROPERTY_FILE, key);

        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "[getEnroleProperty]", e, 
                    "Error reading enrole property file for key: " + key);
            Object[] toks = { key };
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_TEST_PROPERTY_FILE_ERROR", toks);
        }


        return result;
    }

    /** 
     * Validate template and ensure that the length is small enough to send in an email
     * @param template The template to validate
     * @throws PostOfficeConfigException The template does not pass validation
     */
    private void validateTemplate(NotificationTemplate template) 
    throws PostOfficeConfigException {
        // A new parser, built with PostOfficeSegmentFactory, is made on each call and shared by
        // the three parse checks below.
        TemplateParser xttlParser = TemplateParser.newInstance(new PostOfficeSegmentFactory());
        String templateSubject = template.getSubject();
        String templateText = template.getTextBody();
        String templateHTML = template.getHTMLBody(); 

        // Length limits are checked for the subject, then the text body, then the HTML body, all
        // before any parsing; the first field over its limit throws and the later ones are not
        // checked. A null field skips both its length check and its parse.
        if (templateSubject != null && templateSubject.length() > PostOfficeConstants.PO_CFG_TMPL_SUBJECT_MAX) {
            traceLogger.text(
                    Level.DEBUG_MIN, this, "[setPostOfficeTemplate]", 
            "Template Subject parameter too large");
            // The token carries the limit so that the message can state it.
            Object[] toks = { new Integer(PostOfficeConstants.PO_CFG_TMPL_SUBJECT_MAX) };
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_INVALID_SUBJ_SIZE", toks);
        } 

        if (templateText != null && templateText.length() > PostOfficeConstants.PO_CFG_TMPL_TXTBODY_MAX) {
            traceLogger.text(
                    Level.DEBUG_MIN, this, "[setPostOfficeTemplate]", 
            "Template Text Body parameter too large");
            Object[] toks = { new Integer(PostOfficeConstants.PO_CFG_TMPL_TXTBODY_MAX) };
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_INVALID_TXT_SIZE", toks);
        } 

        if (templateHTML != null && templateHTML.length() > PostOfficeConstants.PO_CFG_TMPL_HTMLBODY_MAX) {
            traceLogger.text(
                    Level.DEBUG_MIN, this, "[setPostOfficeTemplate]", 
            "Template HTML Body parameter too large");
            Object[] toks = { new Integer(PostOfficeConstants.PO_CFG_TMPL_HTMLBODY_MAX) };
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_CFG_INVALID_HTML_SIZE", toks);
        }


        try {
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) { 
                traceLogger.text(
                        Level.DEBUG_MAX,
                        this,
                        "[setPostOfficeTemplate]",
                        "templateSubject: " + templateSubject);
            }
            // The subject and text body are parsed as text templates and the HTML body as XHTML,
            // each in its own try so that the error key names the failing field.
            if (templateSubject != null) {
                xttlParser.validate(new TemplateDocument(templateSubject, TemplateDocument.TEXT_TEMPLATE_TYPE));
            }
        } catch (TemplateParseException e) {
            traceLogger.exception(
                    Level.DEBUG_MIN, this, "[setPostOfficeTemplate]", e, 
            "XTTL Parsing failed for aggregate subject field");
            // The parser's line and column become the message tokens, pointing to the spot in that
            // field where parsing failed.
            Object[] toks = {new Integer(e.getLineNumber()), new Integer(e.getColumnNumber())};
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_XTTL_PARSE_SUBJ", toks , e);
        }

        try {
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) { 
                traceLogger.text(
                        Level.DEBUG_MAX,
                        this,
                        "[setPostOfficeTemplate]",
                        "templateText: " + templateText);
            }
            if (templateText != null) {
                xttlParser.validate(new TemplateDocument(templateText, TemplateDocument.TEXT_TEMPLATE_TYPE));
            }
        } catch (TemplateParseException e) {
            traceLogger.exception(
                    Level.DEBUG_MIN, this, "[setPostOfficeTemplate]", e, 
            "XTTL parsing failed for aggregate txt body field");
            Object[] toks = {new Integer(e.getLineNumber()), new Integer(e.getColumnNumber())};
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_XTTL_PARSE_TXT", toks, e);
        }

        try {
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) { 
                traceLogger.text(
                        Level.DEBUG_MAX,
                        this,
                        "[setPostOfficeTemplate]",
                        "templateHTML: " + templateHTML);
            }
            if (templateHTML != null) {
                xttlParser.validate(new TemplateDocument(templateHTML, TemplateDocument.XHTML_TEMPLATE_TYPE));
            }
        } catch (TemplateParseException e) {
            traceLogger.exception(
                    Level.DEBUG_MIN, this, "[setPostOfficeTemplate]", e, 
            "XTTL parsing failed for aggregate html body field");
            Object[] toks = {new Integer(e.getLineNumber()), new Integer(e.getColumnNumber())};
            throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_XTTL_PARSE_HTML", toks, e);
        }
    }

}
