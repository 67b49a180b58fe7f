package com.ibm.itim.sdo.util;

import com.ibm.directory.AttributeTypeDefinition;
import com.ibm.directory.ClassDefinition;
import com.ibm.directory.Schema;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.SchemaLoaderUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

/**
 * Writes an attribute and object class schema into an LDAP directory through JNDI. Attribute types
 * are written before object classes because the classes reference them in MUST and MAY.
 */
public class SchemaLDAPWriter extends SchemaLoaderUtil {

	private DirContext ctx = null;
	private static final String DESCRIPTION = "description";
	private static final String NUMERICOID = "NUMERICOID";	
	private static final String NAME = "NAME";
	private static final String SUP = "SUP";
	private static final String AUXILIARY = "AUXILIARY";
	private static final String ABSTRACT = "ABSTRACT";
	private static final String MUST = "MUST";
	private static final String MAY = "MAY";
	private static final String TOP = "top";

	private static final String DESC = "desc";
	private static final String OID = "object-identifier";
	private static final String SYNTAX = "syntax";
	private static final String CLASS = "class";
	private static final String ATTRIBUTE = "attribute";
	/** Logging variables */
	private   static PDLogger traceLogger =
		JLogUtil.getTraceLogger(SchemaLDAPWriter.schemaLDAPWriterClass == null ? (schemaLDAPWriterClass = loadClass("com.ibm.itim.sdo.util.SchemaLDAPWriter")) : SchemaLDAPWriter.schemaLDAPWriterClass);

	public SchemaLDAPWriter(Context cntx) {
		super(cntx);
		// The context given must also be a DirContext, or this cast throws ClassCastException.
		ctx = (DirContext) cntx;
	}

	/**
	 * Writes the schema to the directory directly (over the API).
	 * Can throw NamingExceptions from the JNDI API.
	 */
	public void writeSchemaToDirectory(Schema schema) throws NamingException {
		long start = System.currentTimeMillis();

		// The start time is taken once, so the second debug message reports the cumulative time
		// for attributes and object classes, not the object class time alone.
		DirContext schemaContext = ctx.getSchema("");
		DirContext attributeContext =
			(DirContext) schemaContext.lookup("AttributeDefinition");
		// if attributes exist, do not attempt to add as it can throw an exception and skip all the remaining code.
		checkAndAddNewAttributes(attributeContext, schema.getAttributeTypeDefinitions());

		long end = System.currentTimeMillis();
		long time = end - start;
		traceLogger.text(Level.DEBUG_MIN,
			this,
			"writeSchemaToDirectory ",
			"\nTotal time (milliseconds) it takes to update enRole's attributes: "
				+ time);

		addObjectClasses(ctx, schema.getClassDefinitions());

		end = System.currentTimeMillis();
		time = end - start;
		traceLogger.text(Level.DEBUG_MIN,
			this,
			"writeSchemaToDirectory ",
			"\nTotal time (milliseconds) it takes to update enRole's attributes and objectclasses: "
				+ time);

	}

	/* Looks thru the attributes in the schema to check if they
	 * already exist. Tries to add the missing ones; existing attributes
	 * that differ are only logged.
	 */
	private void checkAndAddNewAttributes(DirContext ctx, Collection attrList) throws NamingException {
		traceLogger.text(Level.DEBUG_MIN,
			this,
			"checkAndAddNewAttributes ",
			"Total number of attributes to be added/modified: "
				+ attrList.size());

		Attributes attrs = null;
		AttributeTypeDefinition attrDef = null;
		Iterator e = attrList.iterator();

		String attrName;
		int op;
		while (e.hasNext()) {
			attrDef = (AttributeTypeDefinition) e.next();
			attrName = attrDef.getName();
			attrs = getAttributes(attrDef);
			// The op codes come from checkAttribute: 1 means absent, 2 means present but
			// different, and -1 means present and equal.
			op = checkAttribute(ctx, attrName, attrs);
			traceLogger.text(Level.DEBUG_MIN,
				this,
				"checkAndAddNewAttributes ",
				"checkAttr:" + attrName + " op=" + op);
			if (op == 1) {
				try {
					traceLogger.text(Level.DEBUG_MIN,
						this,
						"checkAndAddNewAttributes ",
						"Creating Attribute " + attrName + " with " + attrs);
					// An existing name or value in use is ignored silently, and any other
					// NamingException is only logged. One failed attribute never stops the loop.
					ctx.createSubcontext(attrName, attrs);
				} catch (NameAlreadyBoundException nex) {
				} catch (AttributeInUseException ne) {
				} catch (NamingException ne2) {
					traceLogger.exception(Level.DEBUG_MIN, this, "checkAndAddNewAttributes", ne2, ne2.getMessage());

				}
			} else if (op == 2) { // attr mismatch, only logged
				// A differing attribute is never modified here, only reported.
				traceLogger.text(Level.DEBUG_MIN,
					this,
					"checkAndAddNewAttributes ",
					"Attribute " + attrName + "already exists with " + attrs);
			} else {
				traceLogger.text(Level.DEBUG_MIN,
					this,
					"checkAndAddNewAttributes ",
					"No need to change attribute " + attrName);
			}
			attrs = null;
		}
	}

	/* Go thru the objectclasses in the schema and tries to add it in the
	 * directory. If it is supposed to be derived class, look for the 
	 * super class. If the latter object class does not exist, add the 
	 * super class first.
	 */
	private void addObjectClasses(DirContext ctx, Collection classList)
		throws NamingException {
		traceLogger.text(Level.DEBUG_MIN,
			this,
			"addObjectClasses ",
			"Total number of objectclasses to be added: " + classList.size());
		DirContext schemaContext =
			(DirContext) ctx.getSchema("").lookup("ClassDefinition");
		Attributes attrs = null;
		Iterator e = classList.iterator();
		ClassDefinition classDef = null;
		String ocName, superOcName;
		// Holds the attributes for each class whose superior is not top, keyed by lowercased name.
		// The second pass creates them from here.
		HashMap ldapParentClasses = new HashMap(classList.size());
		int superOcIndex;
		Vector sortedList = new Vector();
		while (e.hasNext()) {
			classDef = (ClassDefinition) e.next();
			attrs = new BasicAttributes(true);
			attrs.put(NUMERICOID, classDef.getOid());
			// Names are lowercased so that the sortedList and map lookups match superior names,
			// which are lowercased too.
			ocName = classDef.getName().toLowerCase();
			attrs.put(NAME, ocName);
			// getSuperior() must not be null or this line throws. processSyntaxInSchema fills in
			// "top" for empty superiors.
			superOcName = classDef.getSuperior().toLowerCase();
			attrs.put(SUP, superOcName);
			traceLogger.text(Level.DEBUG_MIN,
				this,
				"addObjectClasses ",
				"Oid: "
					+ classDef.getOid()
					+ ",Name="
					+ ocName
					+ ",Superior="
					+ superOcName);

			// An existing class is skipped entirely. Its MUST/MAY lists are never compared or
			// updated.
			if (isClassExist(schemaContext, ocName)) {
				// no need to update anymore
				traceLogger.text(Level.DEBUG_MIN,
					this,
					"addObjectClasses ",
					"Object class"
						+ ocName
						+ " already exists with "
						+ attrs);
				continue;
			}

			// type 2 is auxiliary, type 1 is abstract
			if (classDef.getType() == ClassDefinition.AUXILIARY) {
				attrs.put(new BasicAttribute(AUXILIARY));
			} else if (classDef.getType() == ClassDefinition.ABSTRACT) {
				attrs.put(new BasicAttribute(ABSTRACT));
			}

			if (classDef.getRequiredAttributeNames().size() > 0) {
				Attribute must = new BasicAttribute(MUST);
				Iterator ee = classDef.getRequiredAttributeNames().iterator();
				while (ee.hasNext()) {
					must.add(ee.next());
				}
				attrs.put(must);
			}

			if (classDef.getAllowedAttributeNames().size() > 0) {
				Attribute may = new BasicAttribute(MAY);
				Iterator ee =
					classDef.getAllowedAttributeNames().iterator();
				while (ee.hasNext()) {
					may.add(ee.next());
				}
				attrs.put(may);
			}

			try {
				// Only classes whose direct superior is "top" are created in this first pass. All
				// others are deferred so a parent can be created before its children.
				if (superOcName.equals(TOP)) {
					// is the parent class top,
					if (!isClassExist(schemaContext, ocName)) {
						// try to add the input one
						traceLogger.text(Level.DEBUG_MIN,
							this,
							"addObjectClasses ",
							"1. Creating "
								+ ocName
								+ " with "
								+ attrs);
						schemaContext.createSubcontext(ocName, attrs);
						traceLogger.text(Level.DEBUG_MIN,
							this,
							"addObjectClasses ",
							"objectclass "
								+ ocName
								+ " is added successfully.");

					} else {
						// no need
						traceLogger.text(Level.DEBUG_MIN,
							this,
							"addObjectClasses ",
							"objectclass "
								+ ocName
								+ " already exists.");
					}
				} else {
					ldapParentClasses.put(ocName, attrs); // used later
					// Find out the parent class order in the sorted list
					// if it is not found, add to the end and do nothing.
					// If it is found at index x, insert the current object
					// class before it so that it will be created later.
					superOcIndex = sortedList.indexOf(superOcName);
					if (superOcIndex == -1) {
						sortedList.add(ocName);
					} else {
						sortedList.add(superOcIndex, ocName);
					}
				}
			} catch (NamingException ne) {
				// A top-level class that failed to create is queued for a second attempt in the
				// reverse pass.
				traceLogger.exception(Level.DEBUG_MIN,
					this,
					"addObjectClasses",
					ne);
				ldapParentClasses.put(ocName, attrs);
				superOcIndex = sortedList.indexOf(superOcName);
				if (superOcIndex == -1) {
					sortedList.add(ocName);
				} else {
					sortedList.add(superOcIndex, ocName);
				}
			}

			attrs = null;
		}

		traceLogger.text(Level.DEBUG_MIN,
			this,
			"addObjectClasses ",
			"adding dependent objectclasses:" + ldapParentClasses.size());

		// Place every deferred superior after all of its subclasses, however deep the hierarchy.
		Vector orderedList = new Vector(sortedList.size());
		while (!sortedList.isEmpty()) {
			orderBySuperior(sortedList, orderedList, ldapParentClasses, (String) sortedList.get(0));
		}
		sortedList = orderedList;

		String className;
		// Walks backwards so that parents, which sit after their children, are created first.
		for (int i = sortedList.size() - 1; i >= 0; i--) {
			// reverse order
			className = (String) sortedList.get(i);
			try {

				// check if this class exists already
				if (!isClassExist(schemaContext, className)) {
					// create it   
					traceLogger.text(Level.DEBUG_MIN,
						this,
						"addObjectClasses ",
						"2. Creating "
							+ className
							+ " with "
							+ (Attributes) ldapParentClasses.get(
								className));
					// A NamingException other than the two caught below propagates and stops the
					// remaining classes.
					schemaContext.createSubcontext(
						className,
						(Attributes) ldapParentClasses.get(className));
					traceLogger.text(Level.DEBUG_MIN,
						this,
						"addObjectClasses ",
						"2. objectclass "
							+ className
							+ " is added successfully.");
				} else {
					traceLogger.text(Level.DEBUG_MIN,
						this,
						"addObjectClasses ",
						"Class " + className + " already exist");
				}
			} catch (AttributeInUseException nex) {
				traceLogger.text(Level.DEBUG_MIN,
					this,
					"addObjectClasses ",
					"Class " + className + " already exist");
			} catch (OperationNotSupportedException onse) {
				traceLogger.exception(Level.DEBUG_MIN,
					this,
					"addObjectClasses",
					onse);
			}
		}
	}

	/* Looks thru the passed attributes and the existing ones. Returns 1 if
	 * the attribute does not exist yet, 2 if it exists but differs, and -1
	 * if no change is needed.
	 */
	private int checkAttribute(DirContext ctx, String attrName, Attributes newAttrs) {
		try {
			// A null result means the lookup failed, which is treated as "attribute not defined
			// yet".
			Attributes currentAttrs = getAttribute(ctx, attrName);
			if (currentAttrs != null) {
				String currentVal, newVal;
				NamingEnumeration all = newAttrs.getAll();
				// First see if the new attributes are in the current directory
				while (all.hasMore()) {
					// newAttr is the input attribute
					Attribute newAttr = (Attribute) all.next();
					Attribute currentAttr =
						currentAttrs.get(newAttr.getID());
					if (currentAttr == null) {
						return 2;
					}
					// check if the values are different
					currentVal = (String) currentAttr.get();
					newVal = (String) newAttr.get();
					if (currentVal == null && newVal == null) {
						// most likely same values
					} else if (
						currentVal != null
							&& newVal != null
							&& currentVal.equalsIgnoreCase(newVal)) {
						// good same value, check the next attribute
					} else {
						// means that we need to modify the attributes
						return 2;
					}
				}
				// If the directory has more attributes than the new definition, the extras may
				// still hold data that makes the definitions differ.
				int nCurrentAttrs = currentAttrs.size();
				if (nCurrentAttrs > newAttrs.size()) {
					Attribute currentAttr, newAttr;
					NamingEnumeration currEnum = currentAttrs.getAll();
					while (currEnum.hasMore()) {
						currentAttr = (Attribute) currEnum.next();
						String currentName = currentAttr.getID().toLowerCase();
						if (currentName.startsWith("x-")) {
							// these must be schema attributes which start with x- ?
							if (--nCurrentAttrs == newAttrs.size()) {
								// the extra current attributes were all x- ones
								return -1;
							}
						} else {
							// Any non-x- extra that is missing from the new definition and has a
							// non-empty value marks a mismatch.
							newAttr = newAttrs.get(currentName);
							currentVal = (String) currentAttr.get();
							if (newAttr == null
								&& currentVal != null
								&& currentVal.length() != 0) {
								return 2;
							}
						}
					}
					return -1;
				} else {
					return -1;
				}
			} else {
				return 1;
			}
		} catch (NamingException ne) {
			// if we fail to perform a getAttributes, it is most likely
			// that the attribute does not exist at all
			return 1;
		}
	}

	/* Look thru existing object classes to see if the given one exists or
	 * not. Returns true if a match is found, otherwise false.
	 */
	private boolean isClassExist(DirContext schema, String objClassName) {
		try {
			// Existence is inferred from whether reading the entry succeeds. Any NamingException,
			// not just "not found", counts as absent.
			schema.getAttributes(objClassName);
		} catch (NamingException nef) {
			return false;
		}
		return true;
	}

	/* Moves className from pending to the front of ordered, after first doing the same for
	 * its superior, so that a superior always sits after its subclasses.
	 */
	private void orderBySuperior(Vector pending, Vector ordered, HashMap classes, String className)
		throws NamingException {
		if (!pending.remove(className)) {
			return;
		}
		Attribute sup = ((Attributes) classes.get(className)).get(SUP);
		orderBySuperior(pending, ordered, classes, (String) sup.get());
		ordered.add(0, className);
	}

	private Attributes getAttribute(DirContext ctx, String dn) {
		Attributes attrs = null;
		try {
			attrs = ctx.getAttributes(dn);
		} catch (NamingException ne) {
			return null;
		}
		return attrs;
	}

	/**  Re-maps syntax to something compatible with OpenLDAP
	 * 
	 */
	public Schema processSyntaxInSchema(Schema schm) {

		Vector attDefList = new Vector();
		Vector clssDefList = new Vector();
		//process Attributes 
		Iterator attrItor = schm.getAttributeTypeDefinitions().iterator();
		while (attrItor.hasNext()) {
			//process atributes - change syntax to OpenLDAP stype if necessary
			AttributeTypeDefinition atd =
				(AttributeTypeDefinition) attrItor.next();

			// Attributes whose syntax OID is outside these six are rewritten in place to the first
			// OID below. The Schema's own definition objects are mutated, not copies.
			if ((!(atd
				.getSyntax()
				.equals("1.3.6.1.4.1.1466.115.121.1.15")))
				&& (!(atd
					.getSyntax()
					.equals("1.3.6.1.4.1.1466.115.121.1.5")))
				&& (!(atd
					.getSyntax()
					.equals("1.3.6.1.4.1.1466.115.121.1.50")))
				&& (!(atd
					.getSyntax()
					.equals("1.3.6.1.4.1.1466.115.121.1.26")))
				&& (!(atd
					.getSyntax()
					.equals("1.3.6.1.4.1.1466.115.121.1.27")))
				&& (!(atd
					.getSyntax()
					.equals("1.3.6.1.4.1.1466.115.121.1.12")))) {
				// re-map any other syntax to the directory string syntax
				String newSyn = "1.3.6.1.4.1.1466.115.121.1.15";
				atd.setSyntax(newSyn);
				attDefList.add(atd);
			} else {
				//keep the attribute unchanged
				attDefList.add(atd);
			}
		}
		schm.setAttributeTypeDefinitions(attDefList);

		//process object classes. Make sure they all have a superior
		Iterator classItor = schm.getClassDefinitions().iterator();
		while (classItor.hasNext()) {
			ClassDefinition clssDes = (ClassDefinition) classItor.next();
			String str = clssDes.getSuperior();
			// Every class leaves this method with a superior, so addObjectClasses can call
			// toLowerCase on it.
			if (str == null || str.length() < 1)
				clssDes.setSuperior("top");
			clssDefList.add(clssDes);
		}

		schm.setAttributeTypeDefinitions(attDefList);
		schm.setClassDefinitions(clssDefList);

		return schm;
	}
	static Class schemaLDAPWriterClass;
	/**
	 * Wraps Class.forName for the logger initialiser, turning a missing class into a
	 * NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

}
