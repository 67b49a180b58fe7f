package com.ibm.passwordrules.standard;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.passwordrules.PasswordGenerator;

import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

/**
 * GeneratorFactory is a factory that Rule's CAN use to instantiate the PasswordGenerator class.  It 
 * looks up the class name from the "passwordrules" properties.
 */


class GeneratorFactory {
	private static GeneratorFactory m_inst = null;
	private static final String PROPERTIES_NAME = "passwordrules";
	private static final String GENERATOR_NAME_KEY_PREFIX = "generator.";
	private static final int PREFIX_LENGTH = GENERATOR_NAME_KEY_PREFIX.length();

	private GeneratorFactory() {
	}
	
	/**
	 * get an instance of itself.
	 * @return the shared GeneratorFactory
	 */
	public static GeneratorFactory getInstance() {
		if( m_inst == null ) {
			m_inst = new GeneratorFactory();
		}
		
		return m_inst;
	}
	
	/**
	 * Generates a PasswordGenerator that is set up by the properties that were defined
	 * for the rules in properties file.
	 * @return PasswordGenerator
	 */
	public PasswordGenerator createGenerator() {
		/*
		 * The first key of the form "generator.<class name>" names the
		 * generator class; its value is passed to initialize(...).
		 */
		Properties props = null;
		try {
			props = PropertiesManager.gInstance().getProperties(PROPERTIES_NAME);
		} catch (IOException ioe) {
			throw new RuntimeException(ioe.toString());
		}
		
		// Properties is hash-based, so if several "generator." keys exist, which one wins is
		// unspecified.
		Iterator iter = props.keySet().iterator();
		String generatorClassName = null;
		String generatorParameter = null;
		while (iter.hasNext()) {
			String key = (String) iter.next();
			// The prefix must start the key; a key merely containing "generator." elsewhere is
			// skipped.
			if (key.indexOf(GENERATOR_NAME_KEY_PREFIX) == 0) {
				generatorParameter = props.getProperty(key);
				// For example, "generator.com.acme.Gen" gives the class name "com.acme.Gen".
				generatorClassName = key.substring(PREFIX_LENGTH);
				break;
			}
		}
		PasswordGenerator generator = null;
		if (generatorClassName != null) {
			try {
				// The class needs a public no-arg constructor, or newInstance() fails and is
				// rethrown as RuntimeException.
				Class genClass = Class.forName(generatorClassName);
				generator = (PasswordGenerator) genClass.newInstance();
			} catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
				throw new RuntimeException(cnfe.toString());
			} catch (InstantiationException ie) {
				ie.printStackTrace();
				throw new RuntimeException(ie.toString());
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
				throw new RuntimeException(iae.toString());
			}
		} else {
			// With no generator key, generatorParameter stays null and initialize(null) is called
			// on the default.
			generator = new StandardGenerator();
		}
		// initialize runs exactly once, before any rule constrains the returned generator.
		generator.initialize(generatorParameter);
		return generator;
	}

}  // End of class definition for com.ibm.passwordrules.standard.GeneratorFactory.
