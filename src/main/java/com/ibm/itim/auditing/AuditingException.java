package com.ibm.itim.auditing;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.StandardExceptionParameters;

/**
 * This exception is thrown when any currently unspecified error has occured
 * while auditing an event.
 */
public class AuditingException extends ITIMException
{
   /**
    * Passing this as the retry flag asks callers to retry the audit operation.
    */
   public static final boolean RETRY_OPERATION = true;

   /**
    * Stays false unless a constructor or wrap call taking a retry flag sets it.
    */
   private boolean bRetry = false;

   /**
    * Constructs an AuditingException instance with a specified resource bundle message identifier,
    * properties and wrapped exception.
    *
    * @param msg       a resource bundle message identifier
    * @param tokenValues a list of tokens and their values used to construct
    *             a localized message
    * @param throwable  the cause of this exception
    * @param retry  if true, the same operation will be retried
    */
   public AuditingException(String msg, Object[] tokenValues,
         Throwable throwable, boolean retry)
   {
      super(msg, tokenValues, throwable);
      bRetry = retry;
   }

   /**
    * Constructs an AuditingException instance with a specified resource bundle message identifier,
    * properties and wrapped exception.
    *
    * @param msg       a resource bundle message identifier
    * @param tokenValues a list of tokens and their values used to construct
    *             a localized message
    * @param throwable  the cause of this exception
    */
   public AuditingException(String msg, Object[] tokenValues,
         Throwable throwable)
   {
      super(msg, tokenValues, throwable);
   }

   /**
    * Constructs an AuditingException instance with a specified resource bundle message identifier and properties,
    * when the AuditingException was not caused by another exception.
    *
    * @param msg       a resource bundle message identifier
    * @param tokenValues a list of tokens and their values used to construct
    *             a localized message
    */
   public AuditingException(String msg, Object[] tokenValues)
   {
      // Delegates with a null cause, so the retry flag remains false.
      this(msg, tokenValues, null);
   }

   /**
    * Constructs an AuditingException instance with the specified message id as the detailed message.
    *
    * @param msg       a resource bundle message identifier
    */
   public AuditingException(String msg)
   {
      super(msg, null);
   }

   /**
    * Wrap the specified exception as an AuditingException so it can be thrown to the caller.
    *
    * @param e the exception to wrap
    *
    * @return AuditingException
    */
   public static AuditingException wrapAuditingException(Exception e)
   {
      // The message id and tokens come from the wrapped exception, which is also kept as the
      // cause.
      StandardExceptionParameters standardParms = new StandardExceptionParameters(e);
      return new AuditingException(standardParms.getMessageId(), standardParms.getTokens(),
            e);
   }

   /**
    * Wrap the specified exception as an AuditingException so it can be thrown to the caller.
    *
    * @param e the exception to wrap
    *
    * @param retry flag to indicate whether operation to be retried
    *
    * @return AuditingException
    */
   public static AuditingException wrapAuditingException(Exception e, boolean retry)
   {
      StandardExceptionParameters standardParms = new StandardExceptionParameters(e);
      // Same as the single-argument wrap, but the given retry flag is recorded for retryAuditing.
      return new AuditingException(standardParms.getMessageId(), standardParms.getTokens(),
            e, retry);
   }

   /**
    * Check if the failed auditing operation should be retried
    *
    * @return boolean the retry flag
    */
   public boolean retryAuditing() { return bRetry; }
}
