/*
 * Sends status text to a Swing text pane when one is given, and otherwise to the trace logger, so
 * callers can run with or without a UI by passing null. The logger and class name are set once in
 * the static initializer, which resolves this class through loadClass and caches it in
 * messagerClass.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

public class Messager
{

    static java.lang.Class messagerClass;

    private static final String CLASS_NAME;


    
    private static final PDLogger traceLogger;

    static 
    {
        CLASS_NAME = (messagerClass != null ? messagerClass : (messagerClass = loadClass("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.Messager"))).getName();
        traceLogger = JLogUtil.getTraceLogger(messagerClass != null ? messagerClass : (messagerClass = loadClass("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.Messager")));
    }

    public Messager()
    {
    }

    public static void displayMessage(Object writer, String message)
    {
        String thisMethod = "displayMessage";
        // With no pane, the text goes to the trace log at the most detailed debug level.
        if(writer == null)
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, (new StringBuffer()).append("Message = ").append(message).toString());
        } else
        {
            // A non-null writer must be a JTextPane or the cast throws ClassCastException;
            // inserting at the document's current length appends after earlier messages.
            try
            {
                ((JTextPane)writer).getDocument().insertString(((JTextPane)writer).getDocument().getLength(), message, null);
            }
            catch(BadLocationException e)
            {
                // The failure is logged and swallowed, so this message is lost but the caller
                // carries on.
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, (new StringBuffer()).append(e.getMessage()).append(" - Ignoring exception").toString());
                StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
            }
        }
    }

    static java.lang.Class loadClass(java.lang.String className)
    {
        try
        {
            return java.lang.Class.forName(className);
        }
        catch(java.lang.ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
