package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Utility used to lookup EventProcessorFactory implementation used to process
 * events.
 *
 */
public class EventProcessorFactoryLookup {
	public static PDLogger ajc$interField$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$__TRC;
    /** Name of the properties file holding the factory class names */
    private static final String ENROLE_PROP = "enrole";
    /**
     * Appended to the lower-cased category, so a category of "Example" reads the key
     * "example.EventProcessorFactory".
     */
    private static final String FACTORY_SUFFIX = ".EventProcessorFactory";
    private static final String CATEGORY_ATTR = "ercategory";
    private static final String EVENT_PROCESSSOR_CONFIG_ERROR =
            "com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessorFactoryLookup.EVENT_PROCESSSOR_CONFIG_ERROR";
    /**
     * Profile names are compared ignoring case, so "dsmlinfo" also counts as an HR feed.
     */
    private static final String DSML_INFO_SERVICE_PROFILE = "DSMLInfo";
    private static final String DSML2_INFO_SERVICE_PROFILE = "DSML2Service";
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(EventProcessorFactoryLookup.class);
    private static final String CLASS_NAME = EventProcessorFactoryLookup.class.getName();

    /**
     * Returns a EventProcessorFactory that will be used to construct a
     * EventProcessor.  AccountEventProcessorFactory and PersonEventProcessorFactory
     * are the default implementations.
     * <p/>
     * For a service with the ercategory attribute, the factory class name is
     * read from the enrole properties under the key made of the lower-cased
     * ercategory value + ".EventProcessorFactory".
     * <p>
     * For example: if the service's category attribute is set to
     * example the value for the key "example.EventProcessorFactory"
     * defined in enrole.properties will be used to construct the
     * EventProcessorFactory.
     *
     * @param service The service resource.
     * @return The EventProcessorFactory
     * @throws RemoteServicesException
     */
    public EventProcessorFactory getEventProcessorFactory(Service service)
    throws RemoteServicesException {
        // Stays null only if every branch below fails to assign, which the final check turns into
        // a configuration error.
        EventProcessorFactory factory = null;

        try {
            // get the service's category, if it has one...
            AttributeValue attr = service.getAttribute(CATEGORY_ATTR);

            // A service with a category always uses the configured factory class, even when its
            // profile would also mark it as an HR feed.
            if (attr != null) {
                String category = attr.getString();

                // lookup the EventProcessorFactory entry for the category
                String propName = category.toLowerCase() + FACTORY_SUFFIX;
                // If the key is missing this may return null, and Class.forName then fails before
                // any factory is built.
                String factoryName = PropertiesManager.gInstance().getProperty(ENROLE_PROP, propName);

                // Logged before instantiation so a bad class name is visible in the trace when the
                // reflective call below throws.
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getEventProcessorFactory", "propName: " + propName + ", factoryName: " + factoryName);

                // create the factory
                factory = (EventProcessorFactory)Class.forName(factoryName).newInstance();
            }

            // this service didn't have an category...
            else {
            	//If this is the DSMLInfo or DSML2Service service profile then its a HR feed
            	if (isHRFeed(service)) {
            		// HR feed profiles create person objects rather than accounts.
            		factory = new PersonEventProcessorFactory();
            	}
            	else {
            		factory = new AccountEventProcessorFactory();
            	}
            }
        }
        catch (FileNotFoundException e) {
            // Each checked failure is traced and then rethrown wrapped, keeping the original as
            // the cause.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEventProcessorFactory", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (IOException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEventProcessorFactory", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (InstantiationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEventProcessorFactory", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (IllegalAccessException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEventProcessorFactory", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (ClassNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEventProcessorFactory", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        }

        // shouldn't happen
        if (factory == null) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getEventProcessorFactory", "Failed to create factory");
            // The message is a resource key, not display text.
            throw new RemoteServicesException(EVENT_PROCESSSOR_CONFIG_ERROR);
        }

        return factory;
    }
    
    /**
     * If the service profile name of this service is DSMLInfo or DSML2Service
     * then it's a HR feed
     * 
     * @param service
     * @return true if the service is a HR feed
     */
    private boolean isHRFeed(Service service) {
    	String serviceProfile = service.getServiceProfileName();
    	// A null profile name yields false here rather than an exception, so the service falls
    	// back to the account factory.
    	boolean bIsHrFeed = DSML_INFO_SERVICE_PROFILE.equalsIgnoreCase(serviceProfile) ||
    		DSML2_INFO_SERVICE_PROFILE.equalsIgnoreCase(serviceProfile);
    	traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "isHRFeed", "serviceProfile = " + serviceProfile + ", isHRFeed = " + bIsHrFeed);
    	return bIsHrFeed;
    }
}
