/*
 * Manages lifecycle rules stored on a tenant's object profile or object category, and keeps each
 * rule's scheduled evaluation messages in the scheduler in step with the rule. Each public call
 * picks its target by profile name: a non-blank name selects the profile found by lookup,
 * otherwise the named category from the tenant's category table is used. Schedules are tied to a
 * rule by passing the rule ID as the scheduler reference, so getRule, modifyRule and removeRule
 * reach them through that ID. evaluateRule sends one immediate evaluation message, and
 * executeRuleFilter resolves a rule's filter and runs it through the search class that matches the
 * category. Model and scheduler failures are traced, often logged, and rethrown as
 * LifecycleException with a message key and tokens.
 */
package com.ibm.itim.orchestration.lifecycle;

import com.ibm.itim.dataservices.ldap.filter.FilterExpressionResolver;
import com.ibm.itim.dataservices.ldap.filter.LdapFilterInterpreter;
import com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterRecognitionException;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.dataservices.model.ManagableProfile;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageSender;
import com.ibm.itim.messaging.MessageSenderHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.scheduling.Schedulable;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.scheduling.Scheduler;
import com.ibm.itim.scheduling.SchedulerHome;
import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * This class is responsible for adding, modifying, retrieving, and removing
 * rules associated to an object category or profile.
 */
public class LifecycleRuleEngine {

    /**
     * Lazily created single instance returned by getInstance; the engine holds no per-call state,
     * so every caller shares it.
     */
    private static LifecycleRuleEngine theInstance = null;

    /**
     * Trace logger for exceptions and debug text; each catch block traces at DEBUG_MIN before it
     * translates the exception.
     */
    private static PDLogger TRC =
        JLogUtil.getTraceLogger( LifecycleRuleEngine.class );

    /**
     * System log that records the message ID and tokens of model and scheduling failures, plus the
     * warnings for missing profiles and the informational notes for empty schedules.
     */
    private static final SystemLog SYSLOG = SystemLog.getInstance();

    /**
     * No arg constructor for singleton engine
     */
    private LifecycleRuleEngine() {}

    /**
    * This method returns a singleton Engine
    * @return instance of the singleton Engine
    */
    public static LifecycleRuleEngine getInstance() {
        // The unlocked null check skips synchronization once the instance exists; the second check
        // inside the class lock stops two threads that both saw null from each building an engine.
        if (theInstance == null) {
            synchronized (LifecycleRuleEngine.class) {
                if (theInstance == null) {
                    theInstance = new LifecycleRuleEngine();
                }
            }
        }
        return theInstance;
    }

    /**
     * This method retrieves specified rule in DN in specified category or
     * profile. If a profile name is specified, the rule is retrieved from
     * that profile. Otherwise, rule is retrieved from specified category.
     *
     * @param tenantDN DistinguishedName
     * @param categoryName String
     * @param profileName String
     * @param ruleID long
     * @return LifecycleRuleSpec
     * @exception LifecycleException
     */
    public LifecycleRuleSpec getRule(DistinguishedName tenantDN
    , String categoryName
    , String profileName
    , long ruleID)
    throws LifecycleException {

        LifecycleRule rule = null;
        try {
            // A profile name that is null, empty or only whitespace falls through to the category
            // branch, so for example profileName "  " reads the rule from categoryName.
            if(profileName != null && profileName.trim().length() > 0) {
                ObjectProfileSearch profileSearch = new ObjectProfileSearch();
                ObjectProfileEntity profileEntity = profileSearch.lookup(tenantDN, profileName);
                ObjectProfile objProfile = profileEntity.getProfile();
                // A profile entity whose profile is absent is logged as a warning and reported as
                // LCR_PROFILE_NOT_FOUND, with the profile name as the token.
                if (objProfile == null) {
                    String[] params = {profileName};
                    SYSLOG.logWarning(
                        this
                    , "[getRule()]"
                    ,"com.ibm.itim.orchestration.lifecycle.LCR_PROFILE_NOT_FOUND"
                    , params);
                    throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_PROFILE_NOT_FOUND", params);
                }
                rule = objProfile.getRule(ruleID);
            }
            else {
                // The category table is obtained for the given tenant, and the category is then
                // read by name from that table.
                CategoryTable catTable = CategoryTable.getInstance(tenantDN);
                ObjectProfileCategory category = catTable.retrieveCategory(categoryName);
                //get rule definition
                rule = category.getRule(ruleID);
            }
            // A null rule after either branch means the ID was not found in the chosen target; it
            // becomes LCR_RULE_NOT_FOUND with the ID as the only token.
            if(rule == null) {
                String[] params  = {(new Long (ruleID)).toString()};
                throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_RULE_NOT_FOUND", params);
            }
        }
        catch (ModelCommunicationException e) {
            // A communication failure is reported under the profile-not-found key with profileName
            // as the token, in both the profile and the category branch.
            TRC.exception(Level.DEBUG_MIN, this, "[getRule()]", e);
            SYSLOG.logError(this
            , "[getRule()]"
            , e.getMessageId()
            , e.getTokens());
            String[] params = {profileName};
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_PROFILE_NOT_FOUND", params);
        }
        catch (ObjectNotFoundException e) {
            // Not-found and integrity failures are both reported as LCR_CATEGORY_NOT_FOUND
            // carrying categoryName, even when a profile name selected the profile branch.
            TRC.exception(Level.DEBUG_MIN, this, "[getRule()]", e);
            SYSLOG.logError(this
            , "[getRule()]"
            , e.getMessageId()
            , e.getTokens());
            String[] params = {categoryName};
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_CATEGORY_NOT_FOUND", params);
        }
        catch (ModelIntegrityException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[getRule()]", e);
            SYSLOG.logError(this
            , "[getRule()]"
            , e.getMessageId()
            , e.getTokens());
            String[] params = {categoryName};
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_CATEGORY_NOT_FOUND", params);
        }

        // Schedules are read only after the rule has been found, using the rule ID as the
        // scheduler reference under which scheduleRule submitted them; a rule with no schedules
        // gets an empty collection.
        Collection schedules = getSchedules(ruleID);
        return new LifecycleRuleSpec(rule, schedules);
    }

    /**
     * This method adds a rule to specified category or profile. If the
     * specified profileName is not null, adds the rule to that profile.
     * If not, adds the rule to the specified category.
     *
     * @param tenantDN DistinguishedName
     * @param categoryName String
     * @param profileName String
     * @param ruleSpec LifecycleRuleSpec
     * @return  LifecycleRuleSpec
     * @exception LifecycleException
     */
    public LifecycleRuleSpec addRule(DistinguishedName tenantDN
    , String categoryName
    , String profileName
    , LifecycleRuleSpec ruleSpec)
    throws LifecycleException {

        // Retrieve LifecycleRule from Spec
        LifecycleRule rule = ruleSpec.getLifecycleRule();
        // A spec without a rule is rejected before any lookup, with no tokens.
        if (rule == null) {
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_RULE_NOT_FOUND", null);
        }
        // verify filter
        String filter = rule.getFilter();
        // Only a non-blank filter is checked; a null or whitespace filter passes and is stored as
        // it is, and executeRuleFilter later treats it as an empty filter.
        if(filter != null && filter.trim().length() > 0 ) {
            if (!LdapFilterInterpreter.isValid(filter)) {
                // invalid filter, throw exception
                throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_FILTER_INVALID", null);
            }
        }

        // These are declared outside the try so the rollback below can tell which target received
        // the rule: a non-null category means the category branch ran, otherwise the profile
        // fields are used.
        CategoryTable catTable = null;
        ObjectProfile objProfile = null;
        ObjectProfileEntity profileEntity = null;
        ObjectProfileCategory category = null;
        // Stays -1 unless the rule is stored; it is read from the rule after the add and update,
        // so scheduling and rollback use the ID the rule carries at that point.
        long ruleID = -1;

        // Add rule to correct profile
        try {
            if(profileName != null && profileName.trim().length() > 0) {
                ObjectProfileSearch profileSearch = new ObjectProfileSearch();
                profileEntity = profileSearch.lookup(tenantDN, profileName);
                objProfile = profileEntity.getProfile();
                if (objProfile == null) {
                    String[] params = {profileName};
                    SYSLOG.logWarning(
                        this
                    , "[getRule()]"
                    ,"com.ibm.itim.orchestration.lifecycle.LCR_PROFILE_NOT_FOUND"
                    , params);
                    throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_PROFILE_NOT_FOUND", params);
                }
                // The profile change is committed through profileEntity.update, the counterpart of
                // updateCategory in the category branch, and the rule ID is read only after that
                // call.
                objProfile.addRule(rule);
                profileEntity.update();
                ruleID = rule.getID();
            }
            else {
                // The rule is added to the retrieved category and the category is then written
                // back through updateCategory on the same table.
                catTable = CategoryTable.getInstance(tenantDN);
                category = catTable.retrieveCategory(categoryName);
                category.addRule(rule);

                catTable.updateCategory(category);
                ruleID = rule.getID();
            }
        }
        catch(ObjectNotFoundException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[addRule()]", e);
            SYSLOG.logError(this
            , "[addRule()]"
            , e.getMessageId()
            , e.getTokens());
            String[] params = {categoryName};
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_CATEGORY_NOT_FOUND", params);
        }
        catch(ModelIntegrityException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[addRule()]", e);
            SYSLOG.logError(this
            , "[addRule()]"
            , e.getMessageId()
            , e.getTokens());
            String[] params = {categoryName};
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_CATEGORY_NOT_FOUND", params);
        }
        catch (ModelCommunicationException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[addRule()]", e);
            SYSLOG.logError(this
            , "[addRule()]"
            , e.getMessageId()
            , e.getTokens());
            // Communication failures report LCR_ADD_ERROR with the rule name, while lookup and
            // integrity failures report the category name.
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_ADD_ERROR", new String[] {rule.getName()});
        }

        // Schedule rule if schedule is not null
        Collection schedules = ruleSpec.getSchedules();
        // Schedules are submitted only after the rule is stored, so a scheduling failure must undo
        // the add; a null or empty collection leaves the rule unscheduled and only logs
        // LCR_SCHEDULE_EMPTY.
        if (schedules != null && !schedules.isEmpty() ) {
            try {
                // The inner catch turns a SchedulingException into a LifecycleException, so the
                // outer catch handles it together with the EJB lookup and creation failures that
                // scheduleRule already reports as LifecycleException.
                try {
                    scheduleRule(tenantDN, categoryName, profileName, schedules, ruleID);
                } catch (SchedulingException e) {
                    TRC.exception(Level.DEBUG_MIN, this, "[scheduleRule()]", e, "ERROR submitting ScheduleMessages");
                    SYSLOG.logError(this
                    , "[addRule()]"
                    , e.getMessageId()
                    , e.getTokens());

                    // The rule name becomes the token of LCR_SCHEDULE_SUBMIT_ERROR, which is the
                    // exception the caller finally receives after the rollback.
                    throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_SCHEDULE_SUBMIT_ERROR"
                    , new String[] {rule.getName()});
                }
            } catch (LifecycleException e) {
                //schedule the rule failed, need to remove the rule
                try {
                    // Rollback removes the rule from whichever target received it and writes that
                    // removal back; a failure here is only traced, and the original scheduling
                    // exception is rethrown afterwards either way.
                    if(category != null){
                        category.removeRule(ruleID);
                        catTable.updateCategory(category);
                    }
                    else{
                        objProfile.removeRule(ruleID);
                        profileEntity.update();
                    }
                }
                catch (ITIMException ie) {
                    TRC.exception(Level.DEBUG_MIN, this, "[scheduleRule()]", ie, "RULE_ADD-->scheduling ERROR lead to RollBack then Rollback add rule ERROR");
                }
                throw e;
            }
        } else {
            // log schedule not found
            SYSLOG.logInformation(
                    this
                , "[addRule()]"
                ,"com.ibm.itim.orchestration.lifecycle.LCR_SCHEDULE_EMPTY"
                , new String[] {rule.getName()});
        }

        // Returns the same spec object the caller passed in, not one read back from the store.
        return ruleSpec;

    }

    /**
     * This method modifies specified rule in specified category or profile.
     * If a profile name is specified, the rule is modified in that profile.
     * Otherwise, the rule is modified in the specified category.
     *
     * @param tenantDN DistinguishedName
     * @param categoryName String
     * @param profileName String
     * @param ruleSpec LifecycleRuleSpec
     * @return LifecycleRuleSpec
     * @exception LifecycleException
     */

    public LifecycleRuleSpec modifyRule(DistinguishedName tenantDN
    , String categoryName
    , String profileName
    , LifecycleRuleSpec ruleSpec)
    throws LifecycleException {

        // Retrieve LifecycleRule from Spec
        LifecycleRule rule = ruleSpec.getLifecycleRule();
        if (rule == null) {
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_RULE_NOT_FOUND", null);
        }
        // The ID comes from the incoming rule, so the spec must carry the ID of an existing rule;
        // it is the scheduler reference whose messages are cancelled and resubmitted below.
        long ruleID = rule.getID();
        // verify filter
        String filter = rule.getFilter();
        if(filter != null && filter.trim().length() > 0 ) {
            if (!LdapFilterInterpreter.isValid(filter)) {
                // invalid filter, throw exception
                throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_FILTER_INVALID", null);
            }
        }

        //alter/delete schedule here
        Collection schedules = ruleSpec.getSchedules();
        
        // Schedules are replaced, not merged: the messages under the rule ID are cancelled first,
        // then each schedule in the spec is submitted anew. A null or empty collection still
        // cancels them, leaving the rule unscheduled.
        if (schedules != null && !schedules.isEmpty() ) {
            try {             
               // deleteSchedule reports its own failures as LifecycleException, which passes
               // straight out of this method instead of through the SchedulingException catch
               // below.
               deleteSchedule(ruleID);
               scheduleRule(tenantDN, categoryName, profileName, schedules, ruleID);
            } catch (SchedulingException e) {
                TRC.exception(Level.DEBUG_MIN, this, "[ModifyRule()]", e, "ERROR submitting ScheduleMessages");
                SYSLOG.logError(this
                , "[ModifyRule()]"
                , e.getMessageId()
                , e.getTokens());
                throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_SCHEDULE_MOD_ERROR"
                , new String[] {rule.getName()});
            }
        } else {
            // log schedule not found
            SYSLOG.logInformation(
                this
            , "[modifyRule()]"
            ,"com.ibm.itim.orchestration.lifecycle.LCR_SCHEDULE_EMPTY"
            , new String[] {rule.getName()});
             
            // Cancelling here also runs when the spec has no schedules, so an empty schedule list
            // clears any schedules the rule had.
            deleteSchedule(ruleID);
        }

        //set correct profile
        CategoryTable catTable = null;
        // Schedule changes happen before the stored rule is updated, so if the lookup or update
        // below fails, the new schedules stay in place.
        ObjectProfile objProfile = null;
        ObjectProfileCategory category = null;
        // Modify rule in correct profile
        try {
            if(profileName != null && profileName.trim().length() > 0) {
                ObjectProfileSearch profileSearch = new ObjectProfileSearch();
                ObjectProfileEntity profileEntity = profileSearch.lookup(tenantDN, profileName);
                objProfile = profileEntity.getProfile();
                if (objProfile == null) {
                    String[] params = {profileName};
                    SYSLOG.logWarning(
                        this
                    , "[ModifyRule()]"
                    ,"com.ibm.itim.orchestration.lifecycle.LCR_PROFILE_NOT_FOUND"
                    , params);
                    throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_PROFILE_NOT_FOUND", params);
                }
                // setRule replaces the rule in the target profile, and the profile branch again
                // commits through profileEntity.update.
                objProfile.setRule(rule);
                profileEntity.update();
            }
            else {
                catTable = CategoryTable.getInstance(tenantDN);
                category = catTable.retrieveCategory(categoryName);
                category.setRule(rule);
                catTable.updateCategory(category);
            }
        }
        catch (ObjectNotFoundException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[ModifyRule()]", e);
            SYSLOG.logError(this
            , "[ModifyRule()]"
            , e.getMessageId()
            , e.getTokens());
            String[] params = {categoryName};
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_CATEGORY_NOT_FOUND", params);

        }
        catch (ModelIntegrityException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[ModifyRule()]", e);
            SYSLOG.logError(this
            , "[ModifyRule()]"
            , e.getMessageId()
            , e.getTokens());
            String[] params = {categoryName};
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_CATEGORY_NOT_FOUND", params);
        }
        catch (ModelCommunicationException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[ModifyRule()]", e);
            SYSLOG.logError(this
            , "[ModifyRule()]"
            , e.getMessageId()
            , e.getTokens());
            // Communication failures report LCR_MOD_ERROR with the rule name; not-found and
            // integrity failures report the category name.
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_MOD_ERROR", new String[] {rule.getName()});
        }
        return ruleSpec;
    }

    /**
     * This method creates a lifecycle rule message for the specified rule and
     * sends it through the messaging service, which will handle its evaluation.
     *
     * @param tenantDN DistinguishedName
     * @param categoryName String
     * @param profileName String
     * @param ruleID long
     * @exception LifecycleException
     */

    public void evaluateRule(DistinguishedName tenantDN, String categoryName
    , String profileName, long ruleID)
    throws LifecycleException {

        // Declared outside the try so the finally block can release the session bean whether or
        // not the send succeeded.
        MessageSender msgSender = null;
        try {
            // The sender is obtained from its EJB home on each call instead of being kept on the
            // singleton.
            MessageSenderHome home = (MessageSenderHome)EJBFactory.getHome(
                                "wf_ejb.enroleejb.MessageSenderHome"
                            , MessageSenderHome.class);
            msgSender = home.create();
            // The message carries the same tenant, category, profile name and rule ID that
            // scheduleRule puts into its scheduled messages, but with the evaluation priority
            // instead of the scheduling one.
            LifecycleRuleMessageObject lcMsgObj =
                new LifecycleRuleMessageObject(tenantDN, categoryName, profileName, ruleID);
            // LIFECYCLERULE_SHARED_MESSAGE_MANAGER is the primary destination and
            // LIFECYCLERULE_MESSAGE_MANAGER the backup, the same pair scheduleRule sets.
            lcMsgObj.setDestination(
                new LifecycleRuleMessageDestination(
                    LifecycleRuleMessageDestination.LIFECYCLERULE_SHARED_MESSAGE_MANAGER));
    
            lcMsgObj.setBackupDestination(
                new LifecycleRuleMessageDestination(
                    LifecycleRuleMessageDestination.LIFECYCLERULE_MESSAGE_MANAGER));
            lcMsgObj.setPriority(LifecycleRuleConstants.LIFECYCLERULE_EVAL_PROCESSING_PRIORITY);
            msgSender.send(lcMsgObj);
        }
        catch (NamingException e) {
            // Lookup, creation and remote failures are only traced, not written to the system log,
            // and each maps to LCR_EJB_CREATION_ERROR naming the component involved; only a send
            // failure is logged and reported as LCR_EVAL_ERROR with the rule ID.
            TRC.exception(Level.DEBUG_MIN, this, "[evaluateRule()]", e, "ERROR looking up enroleejb.MessageSenderHome");
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[] {"enroleejb.MessageSenderHome"});
        }
        catch (CreateException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[evaluateRule()]", e, "ERROR creating enroleejb.MessageSender");
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[] {"MessageSenderHome"});
        }
        catch (RemoteException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[evaluateRule()]", e, "ERROR RemoteException MessageSender_Bean");
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[] {"MessageSender_Bean"});
        } catch (MessagingException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[evaluateRule()]", e, "ERROR sending message via MessageSender_Bean");
            SYSLOG.logError(this
            , "[evaluateRule()]"
            , e.getMessageId()
            , e.getTokens());
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_EVAL_ERROR", new String[] {String.valueOf(ruleID)});
        } finally {
            // Errors from remove are swallowed so they cannot replace an exception already thrown
            // from the try block.
            try {
                if (msgSender != null)
                    msgSender.remove();
            }
            catch (Exception ignore) {};
        }
    }

    /**
     * This method removes specified rule from specified category or profile.
     * If a profile name is specified, the rule is removed from that profile.
     * Otherwise, the rule is removed from the specified category.
     *
     * @param tenantDN DistinguishedName
     * @param categoryName String
     * @param profileName String
     * @param ruleID long
     * @exception LifecycleException This occurs
     *                when unable to locate rule
     */
    public void removeRule(DistinguishedName tenantDN
    , String categoryName
    , String profileName
    , long ruleID)
    throws LifecycleException {
        // Schedules are cancelled before the rule is removed, so a failed lookup or update below
        // leaves the rule stored without schedules; a scheduler failure instead stops the call
        // before the rule is touched.
        try {
            //delete this rule's schedule
            deleteSchedule(ruleID);           
            // Same profile-or-category choice as getRule: a blank profileName selects the
            // category.
            if(profileName != null && profileName.trim().length() > 0) {
                ObjectProfileSearch profileSearch = new ObjectProfileSearch();
                ObjectProfileEntity profileEntity = profileSearch.lookup(tenantDN, profileName);
                ObjectProfile objProfile = profileEntity.getProfile();
                if (objProfile == null) {
                    String[] params = {profileName};
                    SYSLOG.logWarning(
                        this
                    , "[deleteRule()]"
                    ,"com.ibm.itim.orchestration.lifecycle.LCR_PROFILE_NOT_FOUND"
                    , params);
                    throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_PROFILE_NOT_FOUND", params);
                }
                objProfile.removeRule(ruleID);
                profileEntity.update();
            }
            else {
                CategoryTable catTable = CategoryTable.getInstance(tenantDN);
                ObjectProfileCategory category = catTable.retrieveCategory(categoryName);
                category.removeRule(ruleID);
                catTable.updateCategory(category);
            }
        }
        catch (ObjectNotFoundException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[removeRule()]", e);
            SYSLOG.logError(this
            , "[removeRule()]"
            , e.getMessageId()
            , e.getTokens());
            String[] params = {categoryName};
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_CATEGORY_NOT_FOUND", params);

        }
        catch (ModelIntegrityException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[removeRule()]", e);
            SYSLOG.logError(this
            , "[removeRule()]"
            , e.getMessageId()
            , e.getTokens());
            // This path passes both names as tokens, while the not-found path above passes only
            // categoryName.
            String[] params = {categoryName, profileName};
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_CATEGORY_NOT_FOUND", params);
        }
        catch (ModelCommunicationException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[removeRule()]", e);
            SYSLOG.logError(this
            , "[removeRule()]"
            , e.getMessageId()
            , e.getTokens());
            // Communication failures report LCR_DEL_ERROR with the rule ID as the token.
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_DEL_ERROR"
            , new String[] {String.valueOf(ruleID)});
        }
    }

    /**
     * This method retrieves the list of users satisfying the rule filter
     *
     * @param  tenantDN DistinguishedName
     * @param  managedProfile ManagableProfile
     * @param  rule LifecycleRule
     * @return  SearchResults
     * @exception LifecycleException
     *
     */
    public SearchResults executeRuleFilter(DistinguishedName tenantDN,
            ManagableProfile managedProfile,LifecycleRule rule) throws LifecycleException {

        // The stored filter may hold expressions that are resolved for the tenant before
        // searching; filter stays empty when the rule has none, and that empty filter is then
        // passed to the search.
        String pseudoFilter = rule.getFilter();
        String filter = "";
        SearchResults results = null;
        String category = "";
        String profile = "";

        // A category argument supplies the category name and leaves profile empty; any other
        // ManagableProfile is cast to ObjectProfile, supplying its own name and its category, with
        // a null name turned into an empty string so the trim checks below work on it.
        if (managedProfile instanceof ObjectProfileCategory) {
            category = managedProfile.getName();
        } else {
            ObjectProfile objProfile = (ObjectProfile)managedProfile;
            profile = objProfile.getName();
            if (profile == null)
                profile = "";
            category = objProfile.getCategory();
        }
        TRC.text(Level.DEBUG_MIN, this, "[executeRuleFilter()] - ", " Category = " + category
                + " | Profile = " + profile);
        TRC.text(Level.DEBUG_MIN, this, "[executeRuleFilter()] - ", " Pseudo filter = " + pseudoFilter);

        //transform pseudo filter to real LDAP filter
        if (pseudoFilter != null && pseudoFilter.trim().length() > 0) {
            FilterExpressionResolver interpreter;
            try {
                interpreter = new FilterExpressionResolver();
                // Resolution failures of all three kinds become LCR_FILTER_EXECUTE_ERROR with the
                // unresolved filter and the rule name; the traced text uses filter, which is still
                // empty at that point.
                filter = interpreter.resolveExpressions(tenantDN, pseudoFilter);
                TRC.text(Level.DEBUG_MIN, this, "[executeRuleFilter()] - ", " Resolved filter = " + filter);
            } catch (LdapFilterRecognitionException e) {
                TRC.exception(Level.DEBUG_MIN, this, "[executeRuleFilter()] - " + filter, e);
                throw new LifecycleException(
                    "com.ibm.itim.orchestration.lifecycle.LCR_FILTER_EXECUTE_ERROR"
                    , new String[] { pseudoFilter, rule.getName()});
            }catch (ObjectNotFoundException e) {
                TRC.exception(Level.DEBUG_MIN, this, "[executeRuleFilter()] - " + filter, e);
                throw new LifecycleException(
                    "com.ibm.itim.orchestration.lifecycle.LCR_FILTER_EXECUTE_ERROR"
                    , new String[] { pseudoFilter, rule.getName()});
            }catch (ModelCommunicationException e) {
                TRC.exception(Level.DEBUG_MIN, this, "[executeRuleFilter()] - " + filter, e);
                throw new LifecycleException(
                    "com.ibm.itim.orchestration.lifecycle.LCR_FILTER_EXECUTE_ERROR"
                    , new String[] { pseudoFilter, rule.getName()});
            }
        } //end if (pseudoFilter != null && pseudoFilter.trim().length() > 0)

        //search the correct category
        CompoundDN compDN = new CompoundDN(tenantDN);
        // Searches cover the whole subtree under the tenant DN, which is wrapped as a compound DN.
        SearchParameters params = new SearchParameters();
        params.setScope(SearchParameters.SUBTREE_SCOPE);

        try {

            // Person and BPPerson search by profile name when one is set, otherwise by category
            // name; for example an ObjectProfile named X in category Person calls
            // searchByFilter(compDN, "X", filter, params), while the Person category itself calls
            // searchByFilter(compDN, params, filter, "Person").
            if (category != null && category.equals("Person")) {
                PersonSearch search = new PersonSearch();
                if (profile.trim().length()>0)
                    results = search.searchByFilter(compDN, profile, filter, params);
                else
                results = search.searchByFilter(compDN, params, filter, category);
            } else if (category.equals("BPPerson")) {
                PersonSearch search = new PersonSearch();
                if (profile.trim().length()>0)
                    results = search.searchByFilter(compDN, profile, filter, params);
                else
                results = search.searchByFilter(compDN, params, filter, category);
            } else if (category.equals("Account")) {
                // Account searches always pass the profile, which is an empty string when a
                // category was given.
                AccountSearch search = new AccountSearch();
                results = search.searchByFilter(compDN, profile, filter, params);
            } else if (category.equals("SystemUser")) {
                // SystemUser searches take neither a profile nor a category argument.
                SystemUserSearch search = new SystemUserSearch();
                results = search.searchByFilter(compDN, filter, params);
            }

        } catch (ObjectNotFoundException e) {
            // Search failures report LCR_FILTER_EXECUTE_ERROR with the resolved filter, while
            // resolution failures report the pseudo filter.
            TRC.exception(Level.DEBUG_MIN, this, "[executeRuleFilter()]", e);
            throw new LifecycleException(
                "com.ibm.itim.orchestration.lifecycle.LCR_FILTER_EXECUTE_ERROR"
                , new String[] { filter, rule.getName()});
        } catch (ModelCommunicationException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[executeRuleFilter()]", e);
            throw new LifecycleException(
                "com.ibm.itim.orchestration.lifecycle.LCR_FILTER_EXECUTE_ERROR"
                , new String[] { filter, rule.getName()});
        }
        // Null when the category matches none of Person, BPPerson, Account or SystemUser, because
        // no search runs then.
        return results;

    }

    /**
     * Cancels the scheduled messages registered under refID through a scheduler session bean
     * created for this call and removed in finally. Lookup, creation and remote failures map to
     * LCR_EJB_CREATION_ERROR; a scheduling failure is also written to the system log and maps to
     * LCR_SCHEDULE_DEL_ERROR with refID as the token.
     */
    private void deleteSchedule(long refID) throws LifecycleException {
        Scheduler scheduler = null;

        try {

            // Grab the server's scheduler
            SchedulerHome home = (SchedulerHome)EJBFactory.getHome("wf_ejb.enroleejb.SchedulerHome"
                                                                , SchedulerHome.class);
            scheduler = home.create();

            scheduler.cancelByRef(refID);
        }  catch (NamingException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[deleteSchedules()]", e, "ERROR looking up enroleejb.SchedulerHome");
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[] {"enroleejb.SchedulerHome"});
        }
        catch (CreateException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[deleteSchedules()]", e, "ERROR creating Scheduler_Bean");
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[] {"Scheduler_Bean"});
        }
        catch (RemoteException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[deleteSchedules()]", e, "ERROR communication of Scheduler_Bean");
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[] {"Scheduler_Bean"});
        }
        catch (SchedulingException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[deleteSchedules()]", e, "ERROR deleting ScheduleMessages with refID " + String.valueOf(refID));
            SYSLOG.logError(this
            , "[deleteSchedules()]"
            , e.getMessageId()
            , e.getTokens());
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_SCHEDULE_DEL_ERROR", new String[] {String.valueOf(refID)});
        } finally {
            try {
                if (scheduler != null)
                    scheduler.remove();
            }
            catch (Exception ignore) {};
        }
    }

    /**
     * Reads back the messages filed under refID and returns only the Schedulable of each
     * ScheduledMessage, dropping the message it wraps; when there are no messages the result is an
     * empty list. The scheduler bean is created per call and removed in finally.
     */
    private Collection getSchedules(long refID) throws LifecycleException {

        Scheduler scheduler = null;
        try {
            // Grab the server's scheduler
            SchedulerHome home = (SchedulerHome)EJBFactory.getHome("wf_ejb.enroleejb.SchedulerHome"
                                                                , SchedulerHome.class);
            scheduler = home.create();
            Collection scheduleMsgs = scheduler.getAllMsgByRef(refID);

            // Collect the schedule of each scheduled message
            Collection schedules = new ArrayList(scheduleMsgs.size());
            Iterator it = scheduleMsgs.iterator();
            while (it.hasNext()) {
                ScheduledMessage schMsg = (ScheduledMessage)it.next();
                Schedulable sched = schMsg.getSchedule();
                schedules.add(sched);
            }
            return schedules;
        } catch (NamingException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[getSchedules()]", e, "ERROR looking up enroleejb.SchedulerHome");
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[] {"enroleejb.SchedulerHome"});
        }
        catch (CreateException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[getSchedules()]", e, "ERROR creating Scheduler_Bean");
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[] {"Scheduler_Bean"});
        }
        catch (RemoteException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[getSchedules()]", e, "ERROR communication of Scheduler_Bean");
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[] {"Scheduler_Bean"});
        }
        catch (SchedulingException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[getSchedules()]", e, "ERROR looking up ScheduleMessages with refID " + String.valueOf(refID));
            // Scheduling failures keep the scheduler's own message ID and tokens instead of a
            // lifecycle key, and are traced but not written to the system log.
            throw new LifecycleException(e.getMessageId(), e.getTokens());
        } finally {
            try {
                if (scheduler != null)
                    scheduler.remove();
            }
            catch (Exception ignore) {};
        }

    }

    /**
     * Submits one ScheduledMessage per Schedulable in schedules, all filed under refID so
     * getSchedules and deleteSchedule find them later. SchedulingException from submit is not
     * caught here, which lets addRule and modifyRule choose their own message key, while EJB
     * failures already arrive as LifecycleException.
     */
    private void scheduleRule(DistinguishedName tenantDN, String categoryName, String profileName, Collection schedules, long refID) throws LifecycleException, SchedulingException {
        Scheduler scheduler = null;
        try {
            // Grab the server's scheduler
            SchedulerHome home = (SchedulerHome)EJBFactory.getHome("wf_ejb.enroleejb.SchedulerHome"
                                                                , SchedulerHome.class);
            scheduler = home.create();

            LifecycleRuleMessageObject lcMsgObj =
                new LifecycleRuleMessageObject(tenantDN
                                               , categoryName
                                               , profileName, refID);

            lcMsgObj.setDestination(
                            new LifecycleRuleMessageDestination(
                                LifecycleRuleMessageDestination.LIFECYCLERULE_SHARED_MESSAGE_MANAGER));

            lcMsgObj.setBackupDestination(
                new LifecycleRuleMessageDestination(
                    LifecycleRuleMessageDestination.LIFECYCLERULE_MESSAGE_MANAGER));
            // Uses the scheduling priority, not the evaluation priority that evaluateRule sets for
            // an immediate run.
            lcMsgObj.setPriority(LifecycleRuleConstants.LIFECYCLERULE_SCHED_PROCESSING_PRIORITY);
            // Every ScheduledMessage wraps the same message object; for two schedules, two
            // messages are submitted under the same refID.
            ScheduledMessage schMsg = null;
            Iterator it = schedules.iterator();
            while (it.hasNext()) {
                Schedulable sched = (Schedulable)it.next();
                schMsg = new ScheduledMessage(sched, lcMsgObj);
                scheduler.submit(schMsg, refID);
            } //end while loop
        } catch (NamingException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[scheduleRule()]", e, "ERROR looking up [enroleejb.SchedulerHome]");
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[] {"[enroleejb.SchedulerHome]"});
        }
        catch (CreateException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[scheduleRule()]", e, "ERROR creating Scheduler_Bean");
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[] {"Scheduler_Bean"});
        }
        catch (RemoteException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[scheduleRule()]", e, "ERROR communicating Scheduler_Bean");
            throw new LifecycleException("com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[] {"Scheduler_Bean"});
        } finally {
            try {
                // The session bean is removed on every exit path, and errors from remove are
                // ignored.
                if (scheduler != null)
                    scheduler.remove();
            }
            catch (Exception ignore) {};
        }
    }
}
