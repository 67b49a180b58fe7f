/*
 * Caches LDAP attribute schema definitions per instance, keyed by lowercase attribute name, so
 * repeat lookups skip building a new LDAPSchema. getAttributeDefinition checks the cache first. On
 * a miss it loads the definition, stores it and traces its single-valued flag and syntax. Lookup
 * failures are traced and turned into a null result instead of an exception.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaEntryNotFoundException;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.HashMap;
import java.util.Map;

class SchemaUtil {

	private final static PDLogger traceLogger = JLogUtil
			.getTraceLogger((SchemaUtil.schemaUtilClass == null) ? (SchemaUtil.schemaUtilClass = loadClass("com.ibm.itim.remoteservices.ejb.mediation.SchemaUtil")) : SchemaUtil.schemaUtilClass);

	private final static String CLASS_NAME = ((SchemaUtil.schemaUtilClass == null) ? (SchemaUtil.schemaUtilClass = loadClass("com.ibm.itim.remoteservices.ejb.mediation.SchemaUtil")) : SchemaUtil.schemaUtilClass).getName();

	/**
	 * Keys are lowercased names, so "CN" and "cn" share one entry.
	 */
	private Map schemaAttributeCache;

	public SchemaUtil() {
		// Initial capacity 300.
		schemaAttributeCache = new HashMap(300);
	}

	/**
	 * Get LDAP SchemaAttribute based on LDAP attribute name.
	 * 
	 * NOTE: Attribute Name lookups are case-insensitive
	 * 
	 * @param attributeName
	 * @return SchemaAttribute object which contains attribute definition
	 */
	public SchemaAttribute getAttributeDefinition(String attributeName) {

		try {
			// attributeName must be non-null, or toLowerCase throws NullPointerException, which
			// neither catch clause handles.
			SchemaAttribute schemaAttribute = (SchemaAttribute) schemaAttributeCache
					.get(attributeName.toLowerCase());

			if (schemaAttribute == null) {
				final LDAPSchema schema = new LDAPSchema();
				// The schema is queried with the name in its original case; only the cache key is
				// lowercased.
				schemaAttribute = schema.getAttributeSchema(attributeName);

				// Reached only when getAttributeSchema returns, so failed lookups are never cached
				// and are retried on the next call.
				schemaAttributeCache.put(attributeName.toLowerCase(),
						schemaAttribute);

				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
						"getAttributeDefinition", new StringBuffer(
								"Schema loaded for attribute ").append(
								attributeName).append("; Single-Valued=")
								.append(schemaAttribute.isSingleValued())
								.append(", Syntax=").append(
										schemaAttribute.getSyntax())
								.toString());
			}

			return schemaAttribute;

		} catch (SchemaEntryNotFoundException e) {
			// If attribute not found then return null
			traceLogger
					.text(Level.DEBUG_MIN, CLASS_NAME,
							"getAttributeDefinition", new StringBuffer(
									"Invalid LDAP Attribute Name \"").append(
									attributeName).append("\"").toString());
			// Callers must treat null as an unknown attribute name.
			return null;

		} catch (SchemaException e) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
					"getAttributeDefinition", new StringBuffer(
							"Error loading LDAP schema for attribute name \"")
							.append(attributeName).append("\": ").append(
									e.getMessage()).toString());
			// Other schema errors also yield null, so callers cannot tell them apart from an
			// unknown name.
			return null;
		}

	}

	/**
	 * Holds the resolved class for the logger and CLASS_NAME initialisers; it has no initialiser,
	 * so the value set during their evaluation is kept.
	 */
	static Class schemaUtilClass;

	/**
	 * A missing class becomes NoClassDefFoundError, an unchecked error, so the static initialisers
	 * need no throws clause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
