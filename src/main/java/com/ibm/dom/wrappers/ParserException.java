package com.ibm.dom.wrappers;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception thrown if a parsing error occurs.
 *
 */
public class ParserException extends Exception {
    //
    // Instance data members
    //
    private Throwable throwable;

   /**
    * Constructs an instance of the exception.
    */
   public ParserException()
   {
      // The casts pick the two-argument constructor, leaving both fields null.
      this(null, null);
   }
   
   /**
    * Constructs an instance of the exception.
    *
    * @param message  message explaining the problem
    */
   public ParserException(String message)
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
   public ParserException(String message, Throwable throwable)
   {
      super(message);
      // Stored outside the standard cause, so getCause returns null; callers need getThrowable.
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
    * Prints the stack trace for this exception.
    */   
   public void printStackTrace()
   {
      // The nested trace prints first, then a separator, then this exception's own trace.
      if (throwable != null)
      {
         throwable.printStackTrace();
         System.err.println("------- Nested Within -------");
      }
      super.printStackTrace();
   }
   
   /**
    * Prints the stack trace for this exception.
    *
    * @param s  the print stream used to write the stack trace
    */   
   public void printStackTrace(PrintStream s)
   {
      if (throwable != null)
      {
         // Same order as the no-argument form, written to the given stream.
         throwable.printStackTrace(s);
         s.println("------- Nested Within -------");
      }
      super.printStackTrace(s);
   }
   
   /**
    * Prints the stack trace for this exception.
    *
    * @param s  the print writer used to write the stack trace
    */   
   public void printStackTrace(PrintWriter s)
   {
      if (throwable != null)
      {
         // Same order as the no-argument form, written to the given writer.
         throwable.printStackTrace(s);
         s.println("------- Nested Within -------");
      }
      super.printStackTrace(s);
   }

}
