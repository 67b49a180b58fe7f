/*
 * Sends the product's logging calls to log4j categories named directly by the given category
 * string. The constructor configures log4j from a properties file, chosen by a system property or
 * a default name, and watches that file for changes; if setup fails, a console appender is added
 * to the root instead. The root category gets the tmsMessages resource bundle, which keyed
 * messages use through l7dlog. SystemLog priority constants map to log4j priorities and back, with
 * INFO used for anything unmatched. The isTrace flags are ignored, so trace and message settings
 * share one category.
 */
package com.ibm.itim.logging;

import com.ibm.itim.common.properties.PropertiesManager;

import java.io.IOException;
import java.util.ResourceBundle;

import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.SimpleLayout;

/**
 * Log4j encapsulation 
 * 
 */
class Log4jProvider implements LogProvider
{
        // This is the name of the configuration file
        static final String PROPERTIES_NAME = "enrole.log4j.logging"; //$NON-NLS-1$
        
        // Bundle file name
        static final String BASE_MESSAGE_FILE = "tmsMessages"; //$NON-NLS-1$

        
        /**
         * Default constructor
         */
        public Log4jProvider()
        {
            /* Initialize Log4J */
            try
            {
                String filePath = null;
                //	Look for a system property pointing to a Log4j properties file name.
                // If there is none, look for the default Log4j properties file name.
                String propName = System.getProperty(PROPERTIES_NAME);                
                if (propName != null)
                    filePath = PropertiesManager.gInstance().getPropertyFilePath(propName);
                else
                    filePath = PropertiesManager.gInstance().getPropertyFilePath(PROPERTIES_NAME);
                
                // configureAndWatch reloads the file on a background watchdog thread when it
                // changes, so edits take effect without a restart.
                PropertyConfigurator.configureAndWatch(filePath);
            } 
            catch ( IOException e )
            {
                // Failure to resolve the file path leaves log4j unconfigured, so a console
                // appender on the root keeps output visible.
                Category root = Category.getRoot();
                root.addAppender( new ConsoleAppender( new SimpleLayout() ) );
            } 
            catch ( RuntimeException e )
            {
                //	Caught RuntimeException.
                Category root = Category.getRoot();
                root.addAppender( new ConsoleAppender( new SimpleLayout() ) );
            }            
            
            /* Establish the default ResourceBundle, which should be used when the category is unspecified */
            Category.getRoot().setResourceBundle( ResourceBundle.getBundle( BASE_MESSAGE_FILE ) );
        }
        
        
        public void logText(int priority, String category, Object src, String srcMethod, Object msg, Throwable e)
        {
            // src and srcMethod are not passed on; only the category, priority, message and
            // throwable reach log4j.
            Category cat = Category.getInstance( category );
            Priority pri = toPriority(priority);

            if ( cat.isEnabledFor( pri ) )              
                cat.log(pri, msg, e);
        }


        public void logMessage(int priority, String category, Object src, String srcMethod, String key, Object[] parms)
        {
            Category cat = Category.getInstance( category );
            Priority pri = toPriority(priority);
            
            // The key is looked up in the category's resource bundle, which is the tmsMessages
            // bundle set on the root unless overridden.
            if ( cat.isEnabledFor( pri ) )
                cat.l7dlog(pri, key, parms, null);
        }


        public int getPriorityLevel(String category, boolean isTrace)
        {
            Category cat = Category.getInstance( category );
            // getChainedPriority walks up to the nearest ancestor with a priority set, so an unset
            // category reports its parent's level.
            return toInt( cat.getChainedPriority() );
        }


        public void setPriorityLevel(String category, int priority, boolean isTrace)
        {
            Category cat = Category.getInstance( category );
            // Sets the one category's priority, for both trace and message use.
            cat.setPriority( toPriority(priority) );
        }


        /**
         * Unlike the JLog provider, returns the full class name with the package kept.
         */
        public String toCategory(Object src)
        {
            if (src instanceof String)
                return (String) src;
            if (src instanceof Class)
                return ((Class) src).getName();
            
            return src.getClass().getName();
        }


        /**
         * Any value other than the five SystemLog constants maps to INFO.
         */
        private Priority toPriority(int priority)
        {
            switch (priority) {
            case SystemLog.FATAL_ERROR:
                return Priority.FATAL;
            case SystemLog.ERROR:
                return Priority.ERROR;
            case SystemLog.WARNING:
                return Priority.WARN;
            case SystemLog.INFO:
                return Priority.INFO;
            case SystemLog.DEBUG_INFO:
                return Priority.DEBUG;
            }

            return Priority.INFO;
        }


        /**
         * Any log4j priority outside these five comes back as SystemLog.INFO.
         */
        private int toInt(Priority priority)
        {
            switch (priority.toInt()) {
            case Priority.DEBUG_INT:
                return SystemLog.DEBUG_INFO;
            case Priority.INFO_INT:
                return SystemLog.INFO;
            case Priority.WARN_INT:
                return SystemLog.WARNING;
            case Priority.ERROR_INT:
                return SystemLog.ERROR;
            case Priority.FATAL_INT:
                return SystemLog.FATAL_ERROR;
            }

            return SystemLog.INFO;
        }
    }
