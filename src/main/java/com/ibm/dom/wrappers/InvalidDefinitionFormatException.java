package com.ibm.dom.wrappers;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception thrown if an invalid XML definition is detected.
 *
 */
public class InvalidDefinitionFormatException extends Exception {
    //
    // Instance data members
    //
    private Throwable throwable;

   /**
    * Constructs an instance of the exception.
    */
   public InvalidDefinitionFormatException()
   {
      // The casts pick the two-argument constructor, leaving both message and nested throwable
      // null.
      this(null, null);
   }
   
   /**
    * Constructs an instance of the exception.
    *
    * @param message  message explaining the problem
    */
   public InvalidDefinitionFormatException(String message)
   {
      this(message, null);
   }
   
   /**
    * Constructs an instance of the exception.
    *
    * @param message  message explaining the problem
    * @param throwable the throwable exception that caused
    *                     the problem.
    */
   public InvalidDefinitionFormatException(String message, Throwable throwable)
   {
      super(message);
      // Kept apart from the standard cause, so getCause returns null; use getThrowable.
      this.throwable = throwable;
   }

   /**
    * Returns the throwable that caused this exception to occur.
    *
    * @return the throwable that caused this exception to occur
    */   
   public Throwable getThrowable()
   {
      return throwable;
   }

   /**
    * Prints stack trace to standard error.
    */   
   public void printStackTrace()
   {
      // Prints the nested trace, a separator and then this trace, so the wrapping exception comes
      // last.
      if (throwable != null)
      {
         throwable.printStackTrace();
         System.err.println("------- Nested Within -------");
      }
      super.printStackTrace();
   }
   
   /**
    * Prints stack trace to the given print stream.
    *
    * @param s  the print stream to use when writing the stack trace
    */   
   public void printStackTrace(PrintStream s)
   {
      // Same order as the no-argument form, written to the given stream.
      if (throwable != null)
      {
         throwable.printStackTrace(s);
         s.println("------- Nested Within -------");
      }
      super.printStackTrace(s);
   }
   
   /**
    * Prints stack trace to the given print writer.
    *
    * @param s  the print writer to use when writing the stack trace
    */   
   public void printStackTrace(PrintWriter s)
   {
      // Same order as the no-argument form, written to the given writer.
      if (throwable != null)
      {
         throwable.printStackTrace(s);
         s.println("------- Nested Within -------");
      }
      super.printStackTrace(s);
   }

}
