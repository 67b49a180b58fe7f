/*
 * Batches e-mail notifications by topic and recipient and mails them, either merged through a
 * template into one message or one by one. handleAllTopics is the periodic entry point: it reads
 * up to FETCH_SIZE topics of a tenant that no server holds or whose hold has expired, claims them
 * by writing a checkpoint time and this host's lock value into the topic table, and sends one
 * message per claimed topic through a MessageSender. handleTopic then works on one topic: it reads
 * the distinct recipient addresses, pages in each address's notifications, passes them to
 * aggregate or sendIndividually, which delete the sent rows, and finally deletes the topic row or
 * releases it if that delete fails. The lock value and the MessageSenderHome class are cached in
 * static fields shared by all calls. aggregate is public so a template can be run in TEST_MODE,
 * where errors are thrown instead of falling back and no notification rows are deleted.
 */
package com.ibm.itim.mail.postoffice;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;

import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.fesiextensions.FESIScriptEvaluator;
import com.ibm.itim.fesiextensions.PersonModelExtension;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.MailManager;
import com.ibm.itim.mail.NotificationMessage;
import com.ibm.itim.messaging.MessageSender;
import com.ibm.itim.messaging.MessageSenderHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.xttl.TemplateDocument;
import com.ibm.itim.xttl.TemplateParser;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Has no instance state; every method is static, and the only state kept between calls is the
 * cached lock value and the lazily loaded MessageSenderHome class.
 */
public class PostOfficeExecutor {
    /**
     * Mode for aggregate in normal processing: a template failure falls back to sendIndividually,
     * and sent notifications are deleted from the table.
     */
    public static final int RUNTIME_MODE = 0;

    /**
     * Mode for aggregate when trying a template: failures are thrown as PostOfficeConfigException,
     * and the aggregated message is still sent but no notification rows are deleted.
     */
    public static final int TEST_MODE = 1;

    private static final String CLASS_NAME = loadClass( "com.ibm.itim.mail.postoffice.PostOfficeExecutor").getName();

    /**
     * Separator between language, country and variant in the stored recipient locale, as in
     * "en_US"; see stringToLocale.
     */
    private static final String LOCALE_DELIMETER = "_";     
    private static final PDLogger TRC = JLogUtil.getTraceLogger(loadClass( "com.ibm.itim.mail.postoffice.PostOfficeExecutor"));
    private static final SystemLog SYSLOG = SystemLog.getInstance();
    /**
     * JNDI name handed to EJBFactory.getHome in lookupSender.
     */
    private static final String MSG_HOME_NAME = "wf_ejb.enroleejb.MessageSenderHome";
    
    /**
     * Row limit for the topic query and page size for reading notifications; the notification
     * queries fetch one row more than this to tell whether another page follows.
     */
    private static final int FETCH_SIZE = 500;
    /**
     * Age after which a topic lock counts as abandoned. Callers multiply it by 1000 because
     * intervalTime and the checkpoint column hold milliseconds, so a lock older than 600,000 ms
     * can be taken over.
     */
    private static final int TIMEOUT = 600;     //in seconds; 10 minutes
    private static final String PO_TOPIC_TABLE = DBConnectionManager.DBOWNER + ".PO_TOPIC_TABLE";
    private static final String ID_COL = "TOPIC_ID";
    private static final String SERVER_COL = "SERVER";
    private static final String CHECKPOINT_COL = "CHECKPOINT_TIME";
    
    private static final String NOTIFICATION_TABLE = DBConnectionManager.DBOWNER + ".PO_NOTIFICATION_TABLE";
    private static final String NOTIFICATION_HTMLBODY_TABLE = DBConnectionManager.DBOWNER + ".PO_NOTIFICATION_HTMLBODY_TABLE";
    private static final String NOTIFICATION_ID_COL = "NOTIFICATION_ID";
    private static final String TOPIC_ID_COL = "TOPIC_ID";
    private static final String RECIPIENT_EADDR_COL = "RECIPIENT_EADDR";
    private static final String RECIPIENT_LOCALE_COL = "RECIPIENT_LOCALE";
    private static final String RECEIVE_TIME_COL = "RECEIVE_TIME";
    private static final String HTMLBODY_COL = "HTMLBODY";
    private static final String TEXTBODY_COL = "TEXTBODY";
    private static final String SUBJECT_COL = "SUBJECT";    
  
    /**
     * Distinct recipients that have at least one notification in the topic received before the
     * current interval time; a notification received at exactly intervalTime is left for a later
     * run.
     */
    private static final String SQL_SELECT_EMAIL_ADDRESSES = 
    "SELECT DISTINCT " + RECIPIENT_EADDR_COL + 
    " FROM " + NOTIFICATION_TABLE +
    " WHERE " + TOPIC_ID_COL + " = ? " +
    " AND " + RECEIVE_TIME_COL + " < ?";
  
    /**
     * One page of a recipient's notifications received strictly after startTime and before
     * intervalTime, ordered by receive time and then id so the last row of a page marks where the
     * next page begins. The inner join means a notification is read only if it has a row in the
     * HTML body table.
     */
    private static final String SQL_SELECT_NOTIFICATIONS_FOR_EMAIL_ADDRESS =
    "SELECT A." + NOTIFICATION_ID_COL +
    ", A." + SUBJECT_COL +
    ", A." + TEXTBODY_COL +
    ", A." + RECIPIENT_EADDR_COL +    
    ", B." + HTMLBODY_COL + 
    ", A." + RECIPIENT_LOCALE_COL +
    ", A." + RECEIVE_TIME_COL +
    " FROM " + NOTIFICATION_TABLE +
    " A, " + NOTIFICATION_HTMLBODY_TABLE +
    " B" +
    " WHERE A." + TOPIC_ID_COL + " = ? " +
    " AND A." + RECIPIENT_EADDR_COL + " = ? AND A." + RECEIVE_TIME_COL + " > ? AND A." + RECEIVE_TIME_COL + " < ? AND A. " + NOTIFICATION_ID_COL +  " = B." + NOTIFICATION_ID_COL +
    " ORDER BY A." + RECEIVE_TIME_COL + ", A." + NOTIFICATION_ID_COL;

  
    /**
     * Continues a page whose boundary fell inside one receive time: rows with exactly that time
     * and an id above the last one kept, in id order.
     */
    private static final String SQL_SELECT_NOTIFICATIONS_OF_SAME_TIME =
    "SELECT A." + NOTIFICATION_ID_COL +
    ", A." + SUBJECT_COL +
    ", A." + TEXTBODY_COL +
    ", A." + RECIPIENT_EADDR_COL +    
    ", B." + HTMLBODY_COL + 
    ", A." + RECIPIENT_LOCALE_COL +
    ", A." + RECEIVE_TIME_COL +
    " FROM " + NOTIFICATION_TABLE +
    " A, " + NOTIFICATION_HTMLBODY_TABLE +
    " B" +
    " WHERE A." + TOPIC_ID_COL + " = ? " +
    " AND A." + RECIPIENT_EADDR_COL + " = ? AND A." + RECEIVE_TIME_COL + " = ? AND A." + NOTIFICATION_ID_COL + " > ? AND A. " + NOTIFICATION_ID_COL +  " = B." + NOTIFICATION_ID_COL +
    " ORDER BY A." + NOTIFICATION_ID_COL;
    
    private static final String SQL_DELETE_NOTIFICATION =
	    "DELETE FROM " + NOTIFICATION_TABLE + 
        " WHERE " + NOTIFICATION_ID_COL + " = ?";
    
    /**
     * Topics of the tenant that no server holds or whose checkpoint is older than the bound passed
     * in, which handleAllTopics sets to intervalTime minus the timeout.
     */
    private static final String SQL_SELECT_TOPIC = 
    "SELECT " + ID_COL + ",TOPIC FROM " + PO_TOPIC_TABLE + 
    " WHERE TENANT = ? AND (" + SERVER_COL + " IS NULL OR " + CHECKPOINT_COL + " < ?) ";
         
    /**
     * Claims one topic; the WHERE repeats the free-or-expired test, so the update count tells
     * whether this call won the row.
     */
    private static final String SQL_LOCK_TOPIC =
        "UPDATE " + PO_TOPIC_TABLE + " SET " + CHECKPOINT_COL + " = ?, " + 
        SERVER_COL + " = ?" + " WHERE " + 
        ID_COL + " = ?" + " AND (" + SERVER_COL + " IS NULL OR " + CHECKPOINT_COL + " < ?)";
        
    /**
     * Releases a topic by clearing both the checkpoint and the server, so the next selection sees
     * it as free.
     */
    private static final String SQL_UNLOCK_TOPIC = 
        "UPDATE " + PO_TOPIC_TABLE + " SET " 
        + CHECKPOINT_COL + " = NULL, " +
        SERVER_COL + " = NULL" + " WHERE " 
        + ID_COL + " = ?";
            
    private static final String SQL_DELETE_TOPIC = 
        "DELETE FROM " + PO_TOPIC_TABLE +  
        " WHERE " + ID_COL + " = ?";
         
    //properties file to get fesi extension
    private static final String POSTOFFICE_PROPNAME = "fesiextensions.properties";
    /**
     * Key in the properties file above under which the FESI evaluator finds the post office
     * extension.
     */
    private static final String POSTOFFICE_FESIEXTENSION = "fesi.extension.PostOffice";
    
     //cache lock_value
    private static String _lockValue = null;
   
    /**
     * Constructor
     */

    public PostOfficeExecutor() {
        super();
    }
    
    // -----------------------------------------------------------------------
    // Static Methods
    // -----------------------------------------------------------------------
    
    /**
     * Handle all topics
     * 
     * @param tenant tenantid
     */

     public static void handleAllTopics(String tenant, long intervalTime) {
        
        // Get a connection to the DB
        Connection conn = null;
        
        PreparedStatement selectTopic = null;
        PreparedStatement lockTopic = null;
        ResultSet rs = null;
        String newSelect = null;
        
        try {
             
            conn = DBConnectionManager.getConnection();
          
            // The row limit caps one call at FETCH_SIZE topics; topics beyond it stay unselected
            // in the table for a later call.
            newSelect = DBConnectionManager.addRowLimitToSQLSelectString(SQL_SELECT_TOPIC, FETCH_SIZE);

            if (TRC.isLoggable(Level.DEBUG_MID)) {
                        TRC.text(Level.DEBUG_MID, CLASS_NAME, "[handleAllTopics]", 
                            "Executing selectTopic SQL:  " + newSelect);
            }
            selectTopic = conn.prepareStatement(newSelect);
            selectTopic.setString(1,tenant);
            // Cutoff for expired locks: with intervalTime 5,000,000 the bound is 4,400,000, so a
            // topic checkpointed at 4,000,000 by another server is selected while one checkpointed
            // at 4,500,000 is not.
            selectTopic.setLong(2, intervalTime - TIMEOUT * 1000);
            rs = selectTopic.executeQuery();

            // Maps topic id to topic name; the ids feed the lock batch and the names are copied
            // into the messages sent later.
            HashMap idMap = new HashMap(FETCH_SIZE);
                    
            while(rs.next()){
                idMap.put(new Long(rs.getLong(1)),rs.getString(2));
            }
            // The result set is closed as soon as it is read and set to null, so the finally block
            // does not close it again.
            DBConnectionManager.safeClose(rs);
            rs = null;
            
            if (idMap.isEmpty()) {
            
                if (TRC.isLoggable(Level.DEBUG_MID)) {
                    TRC.text(Level.DEBUG_MID, CLASS_NAME, "[handleAllTopics]", "No topics found for tenant " 
                                                          + tenant + ".  Interval processing exiting - success.");   
                }                              
            }            
            else {
                // One entry per batched lock update, in the order the updates were added.
                int[] update_counts;

                if (TRC.isLoggable(Level.DEBUG_MID)) {
                    TRC.text(Level.DEBUG_MID, CLASS_NAME, "[handleAllTopics]", Integer.toString(idMap.size()) +
                                                          " topic(s) found for tenant " + tenant);   
                }

                if (TRC.isLoggable(Level.DEBUG_MID)) {
                    TRC.text(Level.DEBUG_MID, CLASS_NAME, "[handleAllTopics]", "Executing lockTopic SQL:  " +
                             SQL_LOCK_TOPIC);
                }
                lockTopic = conn.prepareStatement(SQL_LOCK_TOPIC);
                
                //get the "lock_value" which is the ip address or guid string of the host
                String lockValue=getLockValue();
                
                // idMap is not changed after this point, so each new iterator over s visits the
                // ids in the same order as this batch, which lets update_counts[i] be matched with
                // the i-th id in both loops below.
                Set s=idMap.keySet();
                Iterator idMapIterator=s.iterator();

                // One lock update is batched per topic. Each update takes its row only while the
                // row is unlocked or its lock has expired, so of two servers only one locks it.
                while (idMapIterator.hasNext()) {

                    // Parameter 1 becomes the new checkpoint, and parameter 4 repeats the expiry
                    // cutoff used in the select.
                    lockTopic.setLong(1, intervalTime);
                    lockTopic.setString(2, lockValue);
                    lockTopic.setLong(3, ((Long)idMapIterator.next()).longValue());
                    lockTopic.setLong(4, intervalTime - TIMEOUT * 1000);
                    lockTopic.addBatch();
   
                }

                // If the batch as a whole fails, the SQLException catch below logs it and returns
                // before any message is sent.
                update_counts = lockTopic.executeBatch();
                
                if ( TRC.isLoggable(Level.DEBUG_MAX) ) {
                	StringBuffer sb = new StringBuffer("Batch Topic Locking update counts array [");
                	for ( int i=0; i < update_counts.length; i++ ) {
                		sb.append(update_counts[i]+",");
                	}
                	// Drops the trailing comma the loop leaves after the last count.
                	sb.deleteCharAt(sb.length()-1);
                	sb.append("]");
                	TRC.text(Level.DEBUG_MAX, CLASS_NAME, "[handleAllTopics]", sb.toString());
                }
                
                // lookupSender returns null when it fails; the topics locked above are then
                // released so that a later interval can pick them up.
                
                // create the message sender
                MessageSender sender = lookupSender();
                if (sender == null) {
                    Iterator unlockIt = s.iterator();
                    for (int i = 0; unlockIt.hasNext(); i++) {
                        Long unlockId = (Long)unlockIt.next();
                        // Only topics this call actually locked are released; a count of 0 means
                        // another server won the row, and its lock must be left alone.
                        if ((update_counts[i] == 1) || (update_counts[i] == Statement.SUCCESS_NO_INFO)) {
                            unlockTopic(unlockId.longValue());
                        }
                    }
                    return;
                }
                
                // Restarts the walk over s so index i again lines up with update_counts.
                idMapIterator=s.iterator();
                    
               for (int i=0;idMapIterator.hasNext(); i++) {

                    Long topicId = (Long)idMapIterator.next();

                    /* A topic is locked if one row was updated or the count is SUCCESS_NO_INFO */
                    if ( (update_counts[i] == 1) ||
                         (update_counts[i] == Statement.SUCCESS_NO_INFO) ) {
                 
                        // The message carries the same tenant, topic id and topic name that
                        // handleTopic takes as arguments, marked with the topic-processing
                        // priority.
                        PostOfficeMessageObject poMsgObject=new PostOfficeMessageObject(tenant);
                        poMsgObject.setPriority(IPostOfficeMessagePriorities.PO_TOPIC_PROCESSING_PRIORITY);
                        poMsgObject.setTopicID(topicId.longValue());
                        // Reads the name back from idMap by the id just set on the message.
                        poMsgObject.setTopic((String)idMap.get(new Long(poMsgObject.getTopicID())));

                        if (TRC.isLoggable(Level.DEBUG_MID)) {
                             TRC.text(Level.DEBUG_MID, CLASS_NAME, "[handleAllTopics]",
                             "Sending Thread B Jr. message for topic: " + poMsgObject.getTopic());
                        }           
                        
                        // A MessagingException or RemoteException from send ends the loop; topics
                        // locked but not yet sent keep their checkpoint and become selectable
                        // again once it is older than the timeout.
                        sender.send(poMsgObject);
                    }
                }         
            }


        } catch(SQLException e) {
            // Each failure is logged with its own message key and the method returns; the finally
            // block closes the statements and connection in every case.
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[handleAllTopics]", e);
            SYSLOG.logError(CLASS_NAME,"[handleAllTopics]","com.ibm.itim.mail.postoffice.PO_DB_ACCESS");
            return;
        } catch(MessagingException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[handleAllTopics]", e);
            SYSLOG.logError(CLASS_NAME,"[handleAllTopics]","com.ibm.itim.mail.postoffice.PO_SENDER_SEND");
            return;
        } catch(RemoteException e){
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[handleAllTopics]", e);
            SYSLOG.logError(CLASS_NAME,"[handleAllTopics]","com.ibm.itim.mail.postoffice.PO_SENDER_FIND");
            return ;
        } catch(NamingException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[handleAllTopics]", e);
            SYSLOG.logError(CLASS_NAME,"[handleAllTopics]","com.ibm.itim.mail.postoffice.PO_DB_NAMING");
            return;
        } finally {
            // The connection is passed to only one of the two calls, after the select statement
            // and its result set are handled.
            DBConnectionManager.safeClose(null, selectTopic, rs);
            DBConnectionManager.safeClose(conn, lockTopic, null);
        }
        
    }
      
    
    /**
     * Processes one claimed topic. A failure to read the template does not stop processing; it
     * only forces every address onto sendIndividually. The topic row is deleted after all
     * addresses are handled, unless deleteNotifications throws a RuntimeException, which leaves
     * this method before deleteTopic runs.
     */
    public static void handleTopic(String tenant, long topicID, String topicName, long intervalTime) {
        Vector emailVector = null;
        boolean templateFailure = false;
        NotificationTemplate poTemplate = null;

        try {
            PostOffice po = PostOffice.getInstance();
            poTemplate = po.getPostOfficeTemplate(tenant);
        } catch (PostOfficeConfigException e) {
            templateFailure = true;
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[handleTopic]", e, "couldn\'t get post office configuration template -- sending individually");
            SYSLOG.logError(CLASS_NAME,"[handleTopic]","com.ibm.itim.mail.postoffice.PO_CFG_FAIL_READ_LDAP");
        }
    
        //get email addresses associated with this topic
        emailVector = (Vector)getEmailAddresses(topicID, intervalTime);
        
        // getEmailAddresses returns an empty Vector rather than null on database errors, so in
        // that case this loop does nothing and only the topic delete runs.
        Iterator emailIt = emailVector.iterator();
        HashMap notificationMap = null;
        
        //for each email address get notifications, aggregate, send, and delete
        while (emailIt.hasNext()) {
            String address = (String)emailIt.next();
            // Addresses are used exactly as selected, including a null entry if the DISTINCT
            // select returned one.
            notificationMap = getNotificationsForEmailAddresses(tenant, topicID, topicName, address, intervalTime);
            
            // If there were no notifications for this e-mail address, move on to next one.
            int numNotifications = notificationMap.size();
            // An empty map can come from a database error as well as from there being no rows.
            if (numNotifications == 0) {
            	continue;
            }
            //there were notifications so we have to send
            //send individually if there was a problem retrieving the template
            else if (templateFailure) {
                // templateFailure is checked before the count, so without a template even an
                // address with many notifications is sent one by one.
                SYSLOG.logError(CLASS_NAME, "[sendIndividually]", "com.ibm.itim.mail.postoffice.PO_SEND_INDIVIDUALLY_TEMPLATE_RETRIEVAL");
                sendIndividually(notificationMap);
            }
            //no need to aggregate if there's only one notification: send individually
            else if (numNotifications == 1) {
            	// A single notification is sent as it is instead of being wrapped in the aggregate
            	// template.
            	SYSLOG.logInformation(CLASS_NAME, "[sendIndividually]", "com.ibm.itim.mail.postoffice.PO_SEND_INDIVIDUALLY_ONLY_ONE_EMAIL", new Object[] {address, topicName});
                sendIndividually(notificationMap);
            }
            else {
                try {
                	// aggregate deletes the notifications itself after sending; if it throws
                	// instead, the exception is logged with its own message id and tokens and the
                	// loop moves on to the next address.
                	aggregate(notificationMap, poTemplate, topicName, tenant, PostOfficeExecutor.RUNTIME_MODE);
                }
                catch (PostOfficeConfigException e) {
                	TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[handleTopic]", e);
                	SYSLOG.logError(CLASS_NAME, "[handleTopic]", e.getMessageId(), e.getTokens());
                }
            }
        }
   
        //delete topic now processing is complete
        deleteTopic(topicID);
    }
   
    
    /**
     * Clears the lock of one topic on its own connection. Errors are only logged, so a topic that
     * fails to unlock stays held until its checkpoint is older than the timeout.
     */
    private static void unlockTopic(long topicid) {

    	// Get a connection to the DB
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
    		conn = DBConnectionManager.getConnection();
    		pstmt = conn.prepareStatement(SQL_UNLOCK_TOPIC); 
            pstmt.setLong(1, topicid);
            pstmt.executeUpdate();
    	}catch(SQLException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[unlockTopic]", e);
            SYSLOG.logError(CLASS_NAME,"[unlockTopic]","com.ibm.itim.mail.postoffice.PO_DB_ACCESS");
            return;
        }catch(NamingException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[unlockTopic]", e);
            SYSLOG.logError(CLASS_NAME,"[unlockTopic]","com.ibm.itim.mail.postoffice.PO_DB_NAMING");
            return;
        } finally {
            DBConnectionManager.safeClose(conn, pstmt, null);
        }

    }
   
    /**
     * Returns the value written to the SERVER column to mark which host holds a topic. It is
     * computed once and cached in _lockValue. It prefers a bind-address system property, then the
     * local host's IP address, and uses a generated GUID string when that address is a loopback
     * address or cannot be resolved, because a loopback address is the same on every host.
     */
    private static String getLockValue() {
       
        if (null == _lockValue) {
           InetAddress ip_address=null;
           try {
              // System.getProperty returns null when the property is unset, which sends control to
              // the InetAddress lookup below.
              _lockValue = System.getProperty("weblogic.system.bindAddr");
           } catch (Exception e) {
              TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[getLockValue]", e);
           }
           
           // If we couldn't find it, try InetAddress.getLocalHost
           if (null == _lockValue) {
              try {
                 ip_address = InetAddress.getLocalHost();
                 if (ip_address.isLoopbackAddress()) {
                    _lockValue = GUIDGenerator.gInstance().guidString();
                 } else {
                    _lockValue = ip_address.getHostAddress();
                 }
              } catch (UnknownHostException e) {
                 _lockValue = GUIDGenerator.gInstance().guidString();
              }
           }
        }
        return _lockValue;
    }
  
   /**
    * Looks up the MessageSenderHome by its JNDI name and creates a sender from it. Naming, create
    * and remote failures are each logged under their own key and turned into a null return.
    */
   private static MessageSender lookupSender() {
     MessageSenderHome msgSenderHome;
     try {
        // The MessageSenderHome class is loaded on first use and kept in messageSenderHomeClass
        // for later calls.
        msgSenderHome = (MessageSenderHome)EJBFactory.getHome(MSG_HOME_NAME, messageSenderHomeClass == null ? (messageSenderHomeClass = loadClass( "com.ibm.itim.messaging.MessageSenderHome")) : messageSenderHomeClass);
        return msgSenderHome.create();
     }catch(NamingException e) {
        TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[lookupSender]", e);
        SYSLOG.logError(CLASS_NAME,"[lookupSender]","com.ibm.itim.mail.postoffice.PO_DB_NAMING");
     }catch(CreateException e){
        TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[lookupSender]", e);
        SYSLOG.logError(CLASS_NAME,"[lookupSender]","com.ibm.itim.mail.postoffice.PO_SENDER_CREATE");
     }catch(RemoteException e){
        TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[lookupSender]", e);
        SYSLOG.logError(CLASS_NAME,"[lookupSender]","com.ibm.itim.mail.postoffice.PO_SENDER_FIND");
     }
     return null;
   }
   
   /**
    * Make a post office FESI Script Evaluator that uses the post office FESI extension Object
    * 
    * @return FESIScriptEvaluator containing the post office FESI extension object
    */
   private static FESIScriptEvaluator makePOFESIEvaluator(Collection msgs, String topic, String tenant) throws CreatePOFESIScriptEvaluatorException {
      FESIScriptEvaluator POFESIEvaluator = null;
      if (TRC.isLoggable(Level.DEBUG_MID)) TRC.text(Level.DEBUG_MID, "PostOfficeMessageReceiver", "[makePOFESIEvaluator]", "making PO FESI script evaluator... ");
      try {
         // The evaluator reads its extension list from the post office properties file under the
         // PostOffice key.
         POFESIEvaluator = new FESIScriptEvaluator(POSTOFFICE_PROPNAME, POSTOFFICE_FESIEXTENSION);
         JSGlobalObject go = POFESIEvaluator.getGlobalObject();
         // A failure to add the Person model is reported under its own message key, separate from
         // the general creation failure caught below.
         try {
            // add model extension to global object
            PersonModelExtension pme = new PersonModelExtension();
            pme.initializeExtension(go);  // adds the Person object
         } catch (JSException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[makePOFESIEvaluator]", e,
            "failed to initialize Post Office FESI Script Evaluator");
            SYSLOG.logError(CLASS_NAME, "[makePOFESIEvaluator]", "com.ibm.itim.mail.postoffice.PO_EXT_FAILED_TO_ADD_MODEL_EXTENSION");
            throw new CreatePOFESIScriptEvaluatorException("com.ibm.itim.mail.postoffice.PO_EXT_FAILED_TO_ADD_MODEL_EXTENSION");
         }
         
         if (TRC.isLoggable(Level.DEBUG_MID)) TRC.text(Level.DEBUG_MID, "PostOfficeMessageReceiver", "[makePOFESIEvaluator]", "evaluator created, storing env data ");
         
         // add properties to global object: topic, tenant, list of notification messages
         go.setMember("jstenant", tenant);
         go.setMember("jstopic", topic);
         // This is the same collection of NotificationMessage objects that aggregate puts into the
         // template environment, so scripts see the batch as jsmessages.
         go.setMember("jsmessages", msgs);
         
      } catch (JSException e) {
         TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[makePOFESIEvaluator]", e,
         "failed to initialize Post Office FESI Script Evaluator");
         SYSLOG.logError(CLASS_NAME, "[makePOFESIEvaluator]", "com.ibm.itim.mail.postoffice.PO_EXT_FAILED_TO_CREATE_EXTENSION");
         throw new CreatePOFESIScriptEvaluatorException("com.ibm.itim.mail.postoffice.PO_EXT_FAILED_TO_CREATE_EXTENSION", null, e);
      } catch (ScriptEvaluatorException e) {
         TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[makePOFESIEvaluator]", e,
         "failed to initialize Post Office FESI Script Evaluator");
         SYSLOG.logError(CLASS_NAME, "[makePOFESIEvaluator]", "com.ibm.itim.mail.postoffice.PO_EXT_FAILED_TO_CREATE_EXTENSION");
         throw new CreatePOFESIScriptEvaluatorException("com.ibm.itim.mail.postoffice.PO_EXT_FAILED_TO_CREATE_EXTENSION", null, e);
      }
      if (TRC.isLoggable(Level.DEBUG_MID)) TRC.text(Level.DEBUG_MID, "PostOfficeMessageReceiver", "[makePOFESIEvaluator]", "returning PO FESI evaluator:  " + POFESIEvaluator.toString());
      return POFESIEvaluator;
   }
   
   /**
    * Convert a String to a Locale
    * 
    * @return Locale created from the string parameter
    */
   private static Locale stringToLocale(String localeString) {

       // Null, empty or whitespace-only input yields the JVM default locale.
       if (localeString == null || localeString.trim().length() == 0) {
           
           return Locale.getDefault();
           
       }
       
       String lang, country, variant;
       
       // StringTokenizer skips empty tokens, so "en_US" gives language en and country US, "fr"
       // gives fr with an empty country and variant, and "_US" gives US as the language.
       StringTokenizer tokens = new StringTokenizer(localeString, LOCALE_DELIMETER);
       
       // Reached by strings made only of delimiters, such as "__", which yield no token at all.
       if (!tokens.hasMoreElements()) {
           
           return Locale.getDefault();
           
       }
       
       lang = tokens.hasMoreElements() ? tokens.nextToken() : "";
       country = tokens.hasMoreElements() ? tokens.nextToken() : "";
       variant = tokens.hasMoreElements() ? tokens.nextToken() : "";
       
       return new Locale(lang, country, variant);
   }
       
   /**
    * Get all email addresses for a given topic
    * 
    * @return Collection of email addresses
    */
   private static Collection getEmailAddresses(long topicID, long intervalTime) {
        Connection conn = null;
        ResultSet rs = null;
        // Created before the try, so a database error still returns an empty or partly filled
        // Vector, never null.
        Vector emailVector = new Vector();
        PreparedStatement selectEmailAddrs = null;
        try {
            conn = DBConnectionManager.getConnection();
            selectEmailAddrs = conn.prepareStatement(SQL_SELECT_EMAIL_ADDRESSES);
            selectEmailAddrs.setLong(1, topicID);
            // intervalTime bounds the receive time from above, matching the upper bound used when
            // the notifications themselves are read.
            selectEmailAddrs.setLong(2, intervalTime);
            rs = selectEmailAddrs.executeQuery();
            while (rs.next()) {
                String email = rs.getString(RECIPIENT_EADDR_COL);
                if (TRC.isLoggable(Level.DEBUG_MAX)) {
                     TRC.text(Level.DEBUG_MAX, CLASS_NAME, "[getEmailAddresses]",
                              "Got an Email address: " + email);
                }                 
                emailVector.add(email); //may contain nulls
            }
        }catch(SQLException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[getEmailAddresses]", e);
            SYSLOG.logError(CLASS_NAME,"[getEmailAddresses]","com.ibm.itim.mail.postoffice.PO_DB_ACCESS");
        }catch(NamingException e){
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[getEmailAddresses]", e);
            SYSLOG.logError(CLASS_NAME,"[getEmailAddresses]","com.ibm.itim.mail.postoffice.PO_DB_NAMING");
        } finally {
            DBConnectionManager.safeClose(conn, selectEmailAddrs, rs);
        }
        if (TRC.isLoggable(Level.DEBUG_MID)) {
                TRC.text(Level.DEBUG_MID, CLASS_NAME, "[getEmailAddresses]",
                          "Number of unique email address: " + emailVector.size());
        }                 
        return emailVector;
   }                        
   
   /**
    * Gets the notifications of a topic for one email address, reading them in pages
    * 
    * @return map of notification id to NotificationMessage
    */
   private static HashMap getNotificationsForEmailAddresses(String tenant, long topicID, String topicName, String address, long intervalTime) {

       
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement selectNotifications = null;
        PreparedStatement selectNotificationsWithSameTime = null;
        // Id and receive time of the last row kept on the previous page; together they mark where
        // the next page starts.
        long lastNotificationID=0;   
        // Lower bound for receive time. It is 0 on the first pass, so the first query takes every
        // row with a positive receive time.
        long startTime=0;        
        boolean workToDo = true;
        // True when the next query must continue within a single receive time, using
        // SQL_SELECT_NOTIFICATIONS_OF_SAME_TIME.
        boolean receiveTimesTheSame = false;
        // Receive time of the last row read from the result set, which on a full page is the extra
        // row past FETCH_SIZE.
        long receivetime = 1;
        long lastReceivetime = 0;
        int count = 0;
        int iterationCount = 0;


        String txtbody, htmlbody, localeStr, email, subject;
        long notificationid; 

        HashMap notificationMap = new HashMap();
      try {
            conn = DBConnectionManager.getConnection();

            // Both queries are limited to FETCH_SIZE + 1 = 501 rows. The 501st row is never
            // stored; it only shows whether more rows follow and what its receive time is.
            selectNotifications = 
                conn.prepareStatement(DBConnectionManager.addRowLimitToSQLSelectString(SQL_SELECT_NOTIFICATIONS_FOR_EMAIL_ADDRESS, FETCH_SIZE + 1));

            selectNotificationsWithSameTime =
                conn.prepareStatement(DBConnectionManager.addRowLimitToSQLSelectString(SQL_SELECT_NOTIFICATIONS_OF_SAME_TIME, FETCH_SIZE + 1));
         
            while (workToDo) { 
                // Same-time query: startTime holds the shared receive time and lastNotificationID
                // the last id kept, so the page resumes inside that time.
                if (receiveTimesTheSame) {
                    selectNotificationsWithSameTime.setLong(1, topicID);
                    selectNotificationsWithSameTime.setString(2, address);
                    selectNotificationsWithSameTime.setLong(3, startTime);
                    selectNotificationsWithSameTime.setLong(4, lastNotificationID);

                    if (TRC.isLoggable(Level.DEBUG_MAX)) {
                         TRC.text(Level.DEBUG_MAX, CLASS_NAME, "[getNotificationsForEmailAddresses]",
                                  "ready to execute SQL_SELECT_NOTIFICATIONS_OF_SAME_TIME: " + topicID +
                                   " " + address + " " + startTime+lastNotificationID);
                    }                 

                    rs = selectNotificationsWithSameTime.executeQuery();

                } else {
                    // Normal query: rows after startTime and before the interval time.
                    selectNotifications.setLong(1, topicID);
                    selectNotifications.setString(2, address);
                    selectNotifications.setLong(3, startTime);
                    selectNotifications.setLong(4, intervalTime);
    
                    if (TRC.isLoggable(Level.DEBUG_MAX)) {
                         TRC.text(Level.DEBUG_MAX, CLASS_NAME, "[getNotificationsForEmailAddresses]",
                                  "ready to execute SQL_SELECT_NOTIFICATIONS_FOR_EMAIL_ADDRESS: " + topicID +
                                   " " + address + " " + startTime + " " + intervalTime);
                    }                 
                    rs = selectNotifications.executeQuery();
                }

                if (TRC.isLoggable(Level.DEBUG_MAX)) {
                         TRC.text(Level.DEBUG_MAX, CLASS_NAME, "[getNotificationsForEmailAddresses]",
                                  "select of notifications executed");
                }
                // count includes the extra row, so a count of 501 means the page was full.
                count = 0;

                while(rs.next()){  
                    count++;
                    notificationid = rs.getLong(NOTIFICATION_ID_COL);
                    subject = rs.getString(SUBJECT_COL);
                    htmlbody = txtbody = null;
                    txtbody = rs.getString(TEXTBODY_COL);  
                    htmlbody = rs.getString(HTMLBODY_COL);
                    receivetime = rs.getLong(RECEIVE_TIME_COL);
                    email = rs.getString(RECIPIENT_EADDR_COL);
                    localeStr = rs.getString(RECIPIENT_LOCALE_COL);
                    // Each message gets its own one-element address list, which sendIndividually
                    // and aggregate later read with iterator().next().
                    Vector emailCollection = new Vector();
                    emailCollection.add(email);       
                    // Only the first FETCH_SIZE rows are stored and move the resume point; the
                    // extra row only updates receivetime.
                    if (count <= FETCH_SIZE){             
                        notificationMap.put(new Long(notificationid), new NotificationMessage(emailCollection, subject,txtbody,htmlbody,tenant, topicName, localeStr));
                        lastNotificationID = notificationid;        
                        lastReceivetime = receivetime;
                    }
                }
    
                iterationCount++;
                if (TRC.isLoggable(Level.DEBUG_MID)) {
                         TRC.text(Level.DEBUG_MID, CLASS_NAME, "[getNotificationsForEmailAddresses]",
                                  "Iteration number: " + iterationCount + " for topic daemon that started at " +
                                   intervalTime + " selected " + count + " rows");
                }                 
                // With 501 rows another page follows. If the 500th and 501st rows share a receive
                // time, the next page must continue at that time by id. Otherwise it can start
                // strictly after the 500th row's time, because ordering by time puts every row of
                // that time before the 501st.
                workToDo = false;
                if (count > FETCH_SIZE ) {
                    workToDo = true;
                    // Example: the 500th row has time 1000 and id 7 and the 501st also has time
                    // 1000, so the next query reads rows at time 1000 with id above 7.
                    if (lastReceivetime == receivetime){
                        receiveTimesTheSame = true;
                    } else{
                        receiveTimesTheSame = false;
                    }
                } else if (count > 0 && receiveTimesTheSame ) {
                    receiveTimesTheSame = false;
                    workToDo = true;
                }        
                // Example with 1200 rows at distinct times: the pages keep 500, 500 and 200 rows,
                // each starting after the last kept time, and the third page, with count 200, ends
                // the loop.
                startTime = lastReceivetime;
                DBConnectionManager.safeClose(rs);
                rs = null;
            }
        
        } catch(SQLException e) {
                // On a database error the map read so far is returned, and handleTopic then sends
                // and deletes whatever it holds.
                TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[getNotificationsForEmailAddresses]", e);
                SYSLOG.logError(CLASS_NAME,"[getNotificationsForEmailAddresses]","com.ibm.itim.mail.postoffice.PO_DB_ACCESS");
        } catch(NamingException e) {
                TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[getNotificationsForEmailAddresses]", e);
                SYSLOG.logError(CLASS_NAME,"[getNotificationsForEmailAddresses]", "com.ibm.itim.mail.postoffice.PO_DB_NAMING");
        } finally {
            DBConnectionManager.safeClose(conn, selectNotifications, rs);
            DBConnectionManager.safeClose(selectNotificationsWithSameTime);
        }
        if (TRC.isLoggable(Level.DEBUG_MID)) {
                TRC.text(Level.DEBUG_MID, CLASS_NAME, "[getNotificationsForEmailAddresses]",
                          "Now we have a hashmap with " + notificationMap.size() + " notifications for email address: " + address);
        }                 
        return notificationMap;
   }
   
   /**
    * Send messages individually
    * 
    * @param notificationMap notifications to send, keyed by notification id
    */
   private static void sendIndividually(HashMap notificationMap) {
         
         Long notificationId = null;
         NotificationMessage origMessage = null;
         NotificationMessage singleMessage = null;
         Iterator notificationIt = null;
         String email = null;
            
         if (TRC.isLoggable(Level.DEBUG_MID)) {
                    TRC.text(Level.DEBUG_MID, CLASS_NAME, "[sendIndividually]",
                             "number of individual emails to send: " + notificationMap.size());
         }                 
           
         //iterate through notifications (already filtered by email address)
         notificationIt = notificationMap.keySet().iterator();
            
         // Iteration follows HashMap key order, not receive time, so notifications are not
         // necessarily sent in the order they arrived.
         while (notificationIt.hasNext()) {
             
             notificationId = (Long)notificationIt.next();
             
             origMessage = (NotificationMessage)notificationMap.get(notificationId);
             
             // When the map was built by getNotificationsForEmailAddresses, each message carries
             // exactly one address, so the first element is its recipient.
             email = (String)origMessage.getEmailAddresses().iterator().next();
             if (TRC.isLoggable(Level.DEBUG_MAX)) {
                    TRC.text(Level.DEBUG_MAX, CLASS_NAME, "[sendIndividually]",
                             "email address: " + email + " sending this notification individually");
             }                 
                   
             //create a single message corresponding to the email address
             singleMessage = new NotificationMessage(origMessage.getEmailAddresses(),origMessage.getSubject(),origMessage.getMessage(), origMessage.getHtmlMessage());
             
             // The copy keeps the addresses, subject, text and HTML body but not the tenant, topic
             // or locale, and is handed to MailManager for asynchronous sending.
             MailManager.notifyAsync(singleMessage);
         }
         // All ids are deleted in one batch after the loop; a database error there becomes a
         // RuntimeException that reaches the caller after every message has already been queued.
         deleteNotifications (notificationMap.keySet());  
   }
   
   /**
    * Aggregate the notifications and send the aggregated message
    * 
    * @param notificationMap messages which should be aggregated
    * @param poTemplate xttl template
    * @param topicName topic name
    * @param tenant tenant
    * @param mode runtime/testing mode
    */
   public static void aggregate(HashMap notificationMap, NotificationTemplate poTemplate, String topicName, String tenant, int mode)
   	throws PostOfficeConfigException {

      // Nothing to do for an empty map
      Iterator notificationIt = notificationMap.keySet().iterator();
      
      if (!notificationIt.hasNext()) {
         return;
      }
      
      // Build up the initial parameters...
      
      Long notificationid = (Long)notificationIt.next();
      // The message under the first key supplies the locale and recipient for the whole batch;
      // handleTopic passes maps that hold one recipient's notifications.
      String aggregateSubject = null;
      String aggregateTxtBody = null; 
      String aggregateHTMLBody = null;   
      String templateSubject = null;
      String templateTxtBody = null;
      String templateHTMLBody = null;

      // create the XTTL parser
      TemplateParser xttlParser = TemplateParser.newInstance(new PostOfficeSegmentFactory());
      
      // Environment handed to every template run: the notifications, the recipient locale, the
      // script evaluator, and template.type, which is set before each run to 0 for the text parts
      // and 1 for the HTML part.
      HashMap env = new HashMap();
      
      // add the collection of notifications
      env.put("notificationCollection",notificationMap.values());
      
      // add the localestring
      String loc = ((NotificationMessage) notificationMap.get(notificationid)).getLocale();
      env.put("locale",stringToLocale(loc));
      String emailAddress = (String)((NotificationMessage) notificationMap.get(notificationid)).getEmailAddresses().iterator().next();
      
      // add the Post Office FESI script evaluator
      try {
         // A failing evaluator stops aggregation before any template is read: RUNTIME_MODE falls
         // back to sending one by one, and TEST_MODE rethrows with the same message id and tokens.
         env.put("script.evaluator", makePOFESIEvaluator(notificationMap.values(), topicName, tenant));
      } catch (CreatePOFESIScriptEvaluatorException e){
      	TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[aggregate]", e, "Creation of Post Office FESI Script Evaluator failed.");
      	if (mode == PostOfficeExecutor.RUNTIME_MODE) {
      		SYSLOG.logError(CLASS_NAME, "[aggregate]", "com.ibm.itim.mail.postoffice.PO_SEND_INDIVIDUALLY_TEMPLATE_EXECUTION", new Object[] {emailAddress,topicName});
      		sendIndividually(notificationMap);
      		return;
      	}
      	else {
      		throw new PostOfficeConfigException(e.getMessageId(), e.getTokens());
      	}
      }
      
      //get the post office template
      //create the aggregate objects
  	
      templateSubject = poTemplate.getSubject();
      templateTxtBody = poTemplate.getTextBody(); 
      templateHTMLBody = poTemplate.getHTMLBody();
      
      // At least one body template is needed; a subject alone does not make an aggregate message.
      if(templateHTMLBody==null && templateTxtBody==null){

            if (TRC.isLoggable(Level.DEBUG_MID)) TRC.text(Level.DEBUG_MID, CLASS_NAME, "handleTopic",
                                  "both html and text bodies of the template are null -- sending individually");
            SYSLOG.logError(CLASS_NAME,"[aggregate]","com.ibm.itim.mail.postoffice.PO_BOTH_TEMPLATES_NULL");
            if (mode == PostOfficeExecutor.RUNTIME_MODE) {
            	SYSLOG.logError(CLASS_NAME, "[aggregate]", "com.ibm.itim.mail.postoffice.PO_SEND_INDIVIDUALLY_TEMPLATE_EXECUTION", new Object[] {emailAddress,topicName});
            	sendIndividually(notificationMap);
            	return;
            }
            else {
            	throw new PostOfficeConfigException("com.ibm.itim.mail.postoffice.PO_BOTH_TEMPLATES_NULL");
            }
      }
  
      //parse the subject template only if it is present
      if(templateSubject!=null && templateSubject.length()>0)
      {
         // A null or empty subject template is not run and leaves aggregateSubject null in the
         // final message.
         try {
            env.put("template.type", new Integer(0));
            aggregateSubject = xttlParser.parseAndExecuteTemplate(new TemplateDocument(templateSubject, TemplateDocument.TEXT_TEMPLATE_TYPE), env, false);
         } catch (TemplateParseException tpe) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[aggregate]", tpe, "XTTL Parsing failed for aggregate subject field");
            // Parse errors carry the line and column, which are logged as tokens so the position
            // in the template can be found.
            Object[] toks = {new Integer(tpe.getLineNumber()), new Integer(tpe.getColumnNumber())};
            SYSLOG.logError(CLASS_NAME,"[aggregate]","com.ibm.itim.mail.postoffice.PO_XTTL_PARSE_SUBJ",toks);
            if (mode == PostOfficeExecutor.RUNTIME_MODE) {
            	SYSLOG.logError(CLASS_NAME, "[aggregate]", "com.ibm.itim.mail.postoffice.PO_SEND_INDIVIDUALLY_TEMPLATE_EXECUTION", new Object[] {emailAddress,topicName});
            	sendIndividually(notificationMap);
            	return;
            }
            else {
            	throw new PostOfficeConfigException(tpe.getMessageId(), tpe.getTokens());
            }
         } catch (TemplateExecuteException tpe) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[aggregate]", tpe, "XTTL Execution failed for aggregate subject field");
            SYSLOG.logError(CLASS_NAME,"[aggregate]","com.ibm.itim.mail.postoffice.PO_XTTL_EXEC_SUBJ");
            if (mode == PostOfficeExecutor.RUNTIME_MODE) {
            	SYSLOG.logError(CLASS_NAME, "[aggregate]", "com.ibm.itim.mail.postoffice.PO_SEND_INDIVIDUALLY_TEMPLATE_EXECUTION", new Object[] {emailAddress,topicName});
            	sendIndividually(notificationMap);
            	return;
            }
            else {
            	throw new PostOfficeConfigException(tpe.getMessageId(), tpe.getTokens());
            }
         }
      }
  
      // Same pattern as the subject. In RUNTIME_MODE any part that fails throws away the parts
      // already built and falls back to sendIndividually for the whole map.
      if(templateTxtBody!=null && templateTxtBody.length()>0)
      {
         try {
            env.put("template.type", new Integer(0));
            aggregateTxtBody = xttlParser.parseAndExecuteTemplate(new TemplateDocument(templateTxtBody, TemplateDocument.TEXT_TEMPLATE_TYPE), env, false);
         } catch (TemplateParseException tpe) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[aggregate]", tpe, "XTTL Parsing failed for aggregate text body field");
            Object[] toks = {new Integer(tpe.getLineNumber()), new Integer(tpe.getColumnNumber())};
            SYSLOG.logError(CLASS_NAME,"[aggregate]","com.ibm.itim.mail.postoffice.PO_XTTL_PARSE_TXT",toks);
            if (mode == PostOfficeExecutor.RUNTIME_MODE) {
            	SYSLOG.logError(CLASS_NAME, "[aggregate]", "com.ibm.itim.mail.postoffice.PO_SEND_INDIVIDUALLY_TEMPLATE_EXECUTION", new Object[] {emailAddress,topicName});
            	sendIndividually(notificationMap);
            	return;
            }
            else {
            	throw new PostOfficeConfigException(tpe.getMessageId(), tpe.getTokens());
            }
         } catch (TemplateExecuteException tpe) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[aggregate]", tpe, "XTTL Execution failed for aggregate text body field");
            SYSLOG.logError(CLASS_NAME,"[aggregate]","com.ibm.itim.mail.postoffice.PO_XTTL_EXEC_TXT");
            if (mode == PostOfficeExecutor.RUNTIME_MODE) {
            	SYSLOG.logError(CLASS_NAME, "[aggregate]", "com.ibm.itim.mail.postoffice.PO_SEND_INDIVIDUALLY_TEMPLATE_EXECUTION", new Object[] {emailAddress,topicName});
            	sendIndividually(notificationMap);
            	return;
            }
            else {
            	throw new PostOfficeConfigException(tpe.getMessageId(), tpe.getTokens());
            }
         }
      }  

      // The HTML body is parsed as XHTML with template.type 1; an empty string body is skipped
      // here just like a null one, which leaves aggregateHTMLBody null.
      if(templateHTMLBody!=null && templateHTMLBody.length()>0)
      {
         try {
            env.put("template.type", new Integer(1));
            aggregateHTMLBody = xttlParser.parseAndExecuteTemplate(new TemplateDocument(templateHTMLBody, TemplateDocument.XHTML_TEMPLATE_TYPE), env, false);
         } catch (TemplateParseException tpe) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[aggregate]", tpe, "XTTL Parsing failed for aggregate html body field");
            Object[] toks = {new Integer(tpe.getLineNumber()), new Integer(tpe.getColumnNumber())};
            SYSLOG.logError(CLASS_NAME,"[aggregate]","com.ibm.itim.mail.postoffice.PO_XTTL_PARSE_HTML",toks);
            if (mode == PostOfficeExecutor.RUNTIME_MODE) {
            	SYSLOG.logError(CLASS_NAME, "[aggregate]", "com.ibm.itim.mail.postoffice.PO_SEND_INDIVIDUALLY_TEMPLATE_EXECUTION", new Object[] {emailAddress,topicName});
            	sendIndividually(notificationMap);
            	return;
            }
            else {
            	throw new PostOfficeConfigException(tpe.getMessageId(), tpe.getTokens());
            }
         } catch (TemplateExecuteException tpe) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[aggregate]", tpe, "XTTL Execution failed for aggregate html body field");
            SYSLOG.logError(CLASS_NAME,"[aggregate]","com.ibm.itim.mail.postoffice.PO_XTTL_EXEC_HTML");
            if (mode == PostOfficeExecutor.RUNTIME_MODE) {
            	SYSLOG.logError(CLASS_NAME, "[aggregate]", "com.ibm.itim.mail.postoffice.PO_SEND_INDIVIDUALLY_TEMPLATE_EXECUTION", new Object[] {emailAddress,topicName});
            	sendIndividually(notificationMap);
            	return;
            }
            else {
            	throw new PostOfficeConfigException(tpe.getMessageId(), tpe.getTokens());
            }
         }
      }  
  
      //create an aggregate message from the aggregate template body and send it
      NotificationMessage aggregateMessage = new NotificationMessage(((NotificationMessage)notificationMap.get(notificationid)).getEmailAddresses(), aggregateSubject, aggregateTxtBody, aggregateHTMLBody);
      if (TRC.isLoggable(Level.DEBUG_MID)) {
             TRC.text(Level.DEBUG_MID, CLASS_NAME, "[aggregate]",
                       "Here's the aggregate message: " + aggregateMessage);
      }
      // Sent in both modes; only RUNTIME_MODE then removes the notification rows, so in TEST_MODE
      // they stay in the table.
      MailManager.notifyAsync(aggregateMessage);
      if (mode == PostOfficeExecutor.RUNTIME_MODE) {
      	//delete the notifications using the keys of the notificationMap
      	deleteNotifications (notificationMap.keySet());
      }
   }
   
   /**
    * Delete the notifications from the notification table
    * 
    * @param notificationCollection ids of the notifications to delete
    */
   private static void deleteNotifications(Collection notificationCollection ) {
	       Long notificationId = null;
	       Iterator notificationIt = null;
	       PreparedStatement deleteNotifications = null;
	       Connection conn = null;
	       
	       // An empty collection opens no connection and deletes nothing.
	       if (!notificationCollection.isEmpty()) {
               try {
                   conn = DBConnectionManager.getConnection();
                   deleteNotifications =
                       conn.prepareStatement(SQL_DELETE_NOTIFICATION);
                   
                   notificationIt = notificationCollection.iterator();
			           while (notificationIt.hasNext()){
			               notificationId = (Long)notificationIt.next();
	                       if (TRC.isLoggable(Level.DEBUG_MAX)) {
	                           TRC.text(Level.DEBUG_MAX, CLASS_NAME, "[deleteNotifications]", 
	                               "deleting notificationid: " + notificationId);
	                       }                 
	                       deleteNotifications.setLong(1,notificationId.longValue());
	                       // One DELETE per id goes into a single batch on one statement.
	                       deleteNotifications.addBatch();
			           }
	        
	                   // res holds one entry per batched statement, so the logged number is the
	                   // batch size rather than a count of rows removed.
	                   int[] res = deleteNotifications.executeBatch();
            
                       if (TRC.isLoggable(Level.DEBUG_MID)) {
                            TRC.text(Level.DEBUG_MID, CLASS_NAME, "[deleteNotifications]", 
                            "Number of notifications deleted: " + res.length);
                       }                 
	        
		        	} catch (SQLException e) {
			            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[deleteNotifications]", e);
			            SYSLOG.logError(CLASS_NAME, "[deleteNotifications]","com.ibm.itim.mail.postoffice.PO_DB_ACCESS");
			            // Errors are rethrown unchecked after logging, so callers such as
			            // handleTopic stop instead of carrying on as though the rows were gone.
			            throw new RuntimeException();
			        } catch (NamingException e) {
			            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[deleteNotifications]", e);
			            SYSLOG.logError(CLASS_NAME, "[deleteNotifications]","com.ibm.itim.mail.postoffice.PO_DB_NAMING");
			            throw new RuntimeException();
			    	} finally {
			    		DBConnectionManager.safeClose(conn, deleteNotifications, null);
			        }
               }
   } 
            
   /**
    * Delete the topic from the topic table
    *
    * @param topicID topic which should be deleted
    */
   private static void deleteTopic(long topicID) {
	   // Get a connection to the DB
	   Connection conn = null;
	   PreparedStatement deleteTopic = null;
	        
	    try {
	        conn = DBConnectionManager.getConnection();
	        
	        deleteTopic= conn.prepareStatement(SQL_DELETE_TOPIC);
	        deleteTopic.setLong(1,topicID);
	        deleteTopic.addBatch();
	        // A one-statement batch; a failure lands in the SQLException catch below.
	        deleteTopic.executeBatch();
	        
	    }catch(SQLException e) {
	        TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[deleteTopic]", e, "couldn\'t delete topic -- probably topic is in use");
	        // When the delete fails, the topic is unlocked instead, so a later handleAllTopics
	        // call can select it again.
	        PostOfficeExecutor.unlockTopic(topicID);
	    } catch (NamingException e) {
	        TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "[deleteTopic]", e);
	        // A naming error is only logged; the topic row then keeps its lock until its
	        // checkpoint is older than the timeout.
	        SYSLOG.logError(CLASS_NAME,"[deleteTopic]","com.ibm.itim.mail.postoffice.PO_DB_NAMING");
	    } finally {
            DBConnectionManager.safeClose(conn, deleteTopic, null);
        }
   }

    /*
     * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
     */
    static Class loadClass(String className)
    {
        try
        {
            return(Class.forName(className));
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class postOfficeExecutorClass;
    /**
     * Cache for the MessageSenderHome class, filled on first use by lookupSender.
     */
    static Class messageSenderHomeClass;
}
