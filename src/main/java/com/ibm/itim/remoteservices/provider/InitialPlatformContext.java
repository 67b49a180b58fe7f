package com.ibm.itim.remoteservices.provider;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.security.auth.Subject;

/**
 *	Entry point to the platform's implementation of the PlatformContext
 *	constructs. Calls are delegated to a platform specific implementation.
 *
 *	The implementation class is either passed to a constructor or read
 *	from the "context.class" property of the "enrole.serviceprovider.context"
 *	properties:
 *
 *		context.class : <implementation-specific class implementing the PlatformContext>
 *               
 */
public class InitialPlatformContext implements PlatformContext {

        /**
         * Delegate chosen at construction. Every platform call is forwarded to it.
         */
        private PlatformContext context;
        /**
         * Stays null in the constructors without a Subject until setSubject is called.
         */
        private Subject subject;

	/**
	 *	Class constructor specifying the class implementing SPI constructs.
	 *  
	 *  @param subject the <code>Subject</code> instance with which to construct this context.
	 * 
	 * 	@exception RemoteServicesException 
	 */
	public InitialPlatformContext(Subject subject) throws RemoteServicesException {
            this.subject = subject;
	    try {
                //
                // determine the name of the class implementing the SPI constructs from the properties
                //
                String className =
                     PropertiesManager.gInstance().getProperty("enrole.serviceprovider.context", "context.class");

                //
                // get a class instance representing the name of the class provided in the properties
                //
                Class factoryClass = Class.forName(className);

                // newInstance needs an accessible no-argument constructor. A class that is not a
                // PlatformContext fails with ClassCastException, which these catches do not wrap.
                context = (PlatformContext)factoryClass.newInstance();

	    } catch (FileNotFoundException e) {
		// FileNotFoundException is an IOException, so both catches wrap the same way and keep the
		// cause.
		throw new RemoteServicesException(e.getMessage(), e);
	    } catch (IOException e) {
		throw new RemoteServicesException(e.getMessage(), e);
	    } catch (ClassNotFoundException e) {
		throw new RemoteServicesException(e.getMessage(), e);
	    } catch (InstantiationException e) {
		throw new RemoteServicesException(e.getMessage(), e);
	    } catch (IllegalAccessException e) {
		throw new RemoteServicesException(e.getMessage(), e);
	    }
	}

	/**
	 *	Class constructor specifying the class implementing SPI constructs.
	 *  @param subject the <code>Subject</code> instance with which to construct this context.
         *  @param platformClassName the name of the class that provides the platform context implementation.
	 * 
	 * 	@exception RemoteServicesException 
	 */
	public InitialPlatformContext(Subject subject, String platformClassName) throws RemoteServicesException {
            this.subject = subject;
	    try {
                // get a class instance representing the name of the class provided
                Class factoryClass = Class.forName(platformClassName);

                context = (PlatformContext)factoryClass.newInstance();

	    } catch (ClassNotFoundException e) {
		throw new RemoteServicesException(e.getMessage(), e);
	    } catch (InstantiationException e) {
		throw new RemoteServicesException(e.getMessage(), e);
	    } catch (IllegalAccessException e) {
		throw new RemoteServicesException(e.getMessage(), e);
	    }
	}

	/**
	 *	Class constructor specifying the class implementing SPI constructs.
	 * 
	 * 	@exception RemoteServicesException 
	 */
	public InitialPlatformContext() throws RemoteServicesException {
	    try {
                //
                // determine the name of the class implementing the SPI constructs from the properties
                //
                String className =
                     PropertiesManager.gInstance().getProperty("enrole.serviceprovider.context", "context.class");

                //
                // get a class instance representing the name of the class provided in the properties
                //
                Class factoryClass = Class.forName(className);

                // Same lookup as the Subject constructor, but the subject is left null here.
                context = (PlatformContext)factoryClass.newInstance();

	    } catch (FileNotFoundException e) {
		throw new RemoteServicesException(e.getMessage(), e);
	    } catch (IOException e) {
		throw new RemoteServicesException(e.getMessage(), e);
	    } catch (ClassNotFoundException e) {
		throw new RemoteServicesException(e.getMessage(), e);
	    } catch (InstantiationException e) {
		throw new RemoteServicesException(e.getMessage(), e);
	    } catch (IllegalAccessException e) {
		throw new RemoteServicesException(e.getMessage(), e);
	    }
	}

	/**
	 *	Class constructor specifying the class implementing SPI constructs.
         *  @param platformClassName the name of the class that provides the platform context implementation.
	 * 
	 * 	@exception RemoteServicesException 
	 */
	public InitialPlatformContext(String platformClassName) throws RemoteServicesException {
	    try {
                // get a class instance representing the name of the class provided
                Class factoryClass = Class.forName(platformClassName);

                // Unlike the other constructors, every exception is wrapped here, including
                // ClassCastException. The cause is dropped and only its message is kept.
                context = (PlatformContext)factoryClass.newInstance();
            } catch (Exception e) {
		throw new RemoteServicesException(e.getMessage());
	    }
	}

	/* ======================================================
	 *	platform dependent elements
	 */
	/**
	 *	Obtain a handle to a notifier of the platform 
	 * 
	 *	@return Notifier object that can be used to notify the Platform (notify on asynchronous processing completion)
	 */

	public Notifier
	getNotifier()
		throws RemoteServicesException {

                // Pushes the current subject to the delegate before each call, so a setSubject
                // made after construction takes effect. The subject may be null.
                context.setSubject(subject);
		return context.getNotifier();
	}

	/**
	 * Obtain a handle to the platform dependent unsolicited event processor.
	 *	
	 *	@return UnsolicitedEventProcessor object that can be used to process unsolicited events returned by the service provider
	 *
	 *	@see UnsolicitedEventProcessor
	 */
	public UnsolicitedEventProcessor
	getUnsolicitedEventProcessor()
		throws RemoteServicesException {

                context.setSubject(subject);
		return context.getUnsolicitedEventProcessor();
	}

        /**
	 *	Obtain a directory context of the platform 
	 * 
	 *	@return DirContext object that can be used for LDAP operations
	 */

	public DirContext
	getDirectoryContext()
		throws NamingException {

		// The subject is not pushed here, so the delegate uses whatever subject it last received.
		return context.getDirectoryContext();
	}
        
        /**
         * Set the subject on this context.
         *
         * @param subject the subject passed to the platform context
         */
        public void setSubject(Subject subject) {
            // Stored only. It reaches the delegate on the next getNotifier or
            // getUnsolicitedEventProcessor call.
            this.subject = subject;
        }
}
