/*
 * Gives one shared audit entry point whose constructor picks an AuditProvider class from the
 * auditing properties. auditEvent hands that provider and the event to an audit manager bean,
 * choosing a remote or local bean by event type. The static isEventAuditable overloads read the
 * global switch and a per-event-type switch from the same property set; callers can check them
 * before building an event.
 */
package com.ibm.itim.auditing;

import com.ibm.itim.auditing.ejb.AuditManager;
import com.ibm.itim.auditing.ejb.AuditManagerHome;
import com.ibm.itim.auditing.ejb.AuditManagerLocal;
import com.ibm.itim.auditing.ejb.AuditManagerLocalHome;
import com.ibm.itim.auditing.eventmodel.EventInfo;
import com.ibm.itim.auditing.eventmodel.RuntimeEventInfo;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;

public class AuditLog {
   /**
    * Volatile so the double-checked locking in getInstance publishes a fully built instance to
    * other threads.
    */
   private static volatile AuditLog theInstance = null;
   /**
    * Set in the constructor and never null afterwards, because every failure there falls back to
    * the default provider.
    */
   private         AuditProvider auditProvider = null;
   private static  final String CLASS_NAME = AuditLog.class.getName();
   private static  final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
   private static  final String AUDITING_PROPERTY = "enrole.auditing";
   private static  final String TRUE = "true";

   public static final String AUDITING_FAILURE_WITH_ENTITY_MSG = "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR";
   public static final String AUDITING_FAILURE_WITHOUT_ENTITY_MSG = "com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR";

   private AuditLog() {
      try {

         String providerClass = PropertiesManager.gInstance().getProperty(AUDITING_PROPERTY,
               "enrole.auditing.provider");

         if ((providerClass == null) || (providerClass.length() == 0)) {
            providerClass = "com.ibm.itim.auditing.ITIMDBAuditProvider";
         }

         // The named class must have a public no-argument constructor and implement AuditProvider;
         // otherwise the cast or instantiation throws, which the catch below handles.
         auditProvider = (AuditProvider)Class.forName(providerClass).newInstance();
      }
      catch (Exception e) {
         // Any failure (properties unreadable, class missing, wrong type) is logged and replaced
         // by ITIMDBAuditProvider, so construction itself never fails.
         traceLogger.exception(Level.DEBUG_MIN, this,
               "AuditLog", e);
         e.printStackTrace();
         auditProvider = new ITIMDBAuditProvider();
      }

   }

   public static AuditLog getInstance() {
      // The unlocked check skips synchronization once the instance exists; the second check inside
      // the lock stops two threads that both saw null from each building one.
      if (theInstance == null) {
         synchronized(AuditLog.class) {
            if (theInstance == null) {
               theInstance = new AuditLog();
            }
         }
      }

      return theInstance;
   }

   public void auditEvent(EventInfo eventInfo) throws AuditingException {
      try {
         AuditManagerLocal auditLocalMgr = null;
         AuditManager auditRemoteMgr = null;
         boolean bRemote = false;

         // RuntimeEventInfo events go to the remote home; all others go to the local home in the
         // component environment.
         if (eventInfo instanceof RuntimeEventInfo) {
            bRemote = true;
            AuditManagerHome auditManagerHome =
               (AuditManagerHome)EJBFactory.getHome("enroleejb.AuditManagerHome",
                     AuditManagerHome.class);
            auditRemoteMgr = auditManagerHome.create();
         }
         else {
            AuditManagerLocalHome auditManagerHome =
               (AuditManagerLocalHome)EJBFactory.getLocalHome("java:comp/env/ejb/AuditManagerLocalHome");
            auditLocalMgr = auditManagerHome.create();
         }

         // Exactly one of the two managers is set, matching the branch above.
         if (bRemote) {
            auditRemoteMgr.auditEvent(auditProvider, eventInfo);
         }
         else {
            auditLocalMgr.auditEvent(auditProvider, eventInfo);
         }

      }
      catch (Exception e) {
         // Any lookup, create or audit failure is rethrown wrapped without a retry flag, so
         // retryAuditing on it returns false.
         traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
               "auditEvent", e);
         throw AuditingException.wrapAuditingException(e);
      }

   }

   /**
    * The action argument is ignored; true only when "itim.auditing" and "Audit." plus eventType
    * both equal "true" exactly, so eventType "Person" reads key "Audit.Person", and "TRUE" counts
    * as off.
    */
   public static boolean isEventAuditable(String eventType, String action) {
      try {
         String auditing = PropertiesManager.gInstance().getProperty(AUDITING_PROPERTY,
         "itim.auditing");
         if ((auditing == null) || !auditing.equals(TRUE)) return false;

         String isAuditable = PropertiesManager.gInstance().getProperty(AUDITING_PROPERTY, new StringBuffer("Audit.").append(eventType).toString());

         if ((isAuditable == null) || !isAuditable.equals(TRUE)) return false;
      }
      catch (IOException e) {
         // nothing is audited when the properties cannot be read
         return false;
      }

      return true;
   }

   /**
    * Gives the same result as the two-argument overload for the same eventType; action is also
    * ignored.
    */
   public static boolean isEventAuditable(String eventType, String entityType, String action) {
      // entityType is not taken into account
      try {
         String auditing = PropertiesManager.gInstance().getProperty(AUDITING_PROPERTY,
         "itim.auditing");
         if ((auditing == null) || !auditing.equals(TRUE)) return false;

         String isAuditable = PropertiesManager.gInstance().getProperty(AUDITING_PROPERTY, new StringBuffer("Audit.").append(eventType).toString());

         if ((isAuditable == null) || !isAuditable.equals(TRUE)) return false;
      }
      catch (IOException e) {
         // nothing is audited when the properties cannot be read
         return false;
      }

      return true;
   }
}
