package com.ibm.itim.util;

import com.ibm.directory.Attribute;
import com.ibm.directory.Entry;
import com.ibm.dsml.xml.DSMLSAXParser;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * This class loads the data in DSML streams into the enrole directory.
 * 
 */

public class DataLoaderUtil {

	private DirContext ctx = null;
	private Vector entries = new Vector();

	// private to prevent use of default constructor
	private DataLoaderUtil() {
	}

	/**
	 * Constructor
	 * @param ctx LDAP context
	 * @param col Collection of InputStream objects. 
	 */

	public DataLoaderUtil(Context ctx, Collection col) {

		this.ctx = (DirContext) ctx;
		// Streams are parsed in the constructor, so entries are complete before any write, and
		// a parse error is thrown to the caller as an unchecked exception.
		processInputStreams(col);

	}

	/**
	 * @return List of DSML com.ibm.directory.Entry objects
	 */

	public List getEntries() {
		// The live list is returned; changes by the caller affect what is later written.
		return entries;
	}

	/**
	 * Adds data. Used to initialize or add an entry
	 * @throws NamingException
	 */

	public void addDataToDirectory() throws NamingException {

		long start = System.currentTimeMillis();
		addData();

		long end = System.currentTimeMillis();
		long time = end - start;
		System.out.println("\nTotal time (milliseconds) it takes to update enRole's data: " + time);

	}

	/**
	 * Write data to directory
	 * @param overWrite whether to overwrite entries that already exist
	 * @throws NamingException
	 */

	public void writeDataToDirectory(boolean overWrite) throws NamingException {

		long start = System.currentTimeMillis();
		updateData(overWrite);

		long end = System.currentTimeMillis();
		long time = end - start;
		System.out.println("\nTotal time (milliseconds) it takes to update enRole's data: " + time);

	}
	
	/**
	 * Write data to directory. Overwrites the entry if it already exists
	 * @throws NamingException
	 */
	public void writeDataToDirectory() throws NamingException {
		this.writeDataToDirectory(true);
	}

	/**
	 * Updates the Naming directory by using JNDI
	 * @throws NamingException
	 */

	private void updateData(boolean overWrite) throws NamingException {

		BasicAttributes attrs = null;
		BasicAttribute objclasses = null;
		Iterator ee = null;
		Attribute attr = null;

		Iterator e = entries.iterator();
		while (e.hasNext()) {

			attrs = new BasicAttributes();
			objclasses = new BasicAttribute("objectclass");

			Entry entry = (Entry) e.next();

			System.out.println("DN: " + entry.getDN());

			// add the object class attributes

			ee = entry.getObjectClasses().iterator();
			while (ee.hasNext()) {
				// Object classes are gathered into one objectclass attribute, because attrs.put
				// would replace an earlier attribute with the same ID.
				objclasses.add(ee.next());
			}
			attrs.put(objclasses);

			// add the other attributes
			ee = entry.getAttributes().iterator();
			while (ee.hasNext()) {
				attr = (Attribute) ee.next();
				attrs.put(attr.getAttribute());
			}

			try {
				ctx.createSubcontext(entry.getDN(), attrs);
			} catch (NameAlreadyBoundException nabe) {

				if(overWrite) {
					// With overwrite, every attribute given is replaced with the new values;
					// attributes not in the DSML are left as they are.
					ctx.modifyAttributes(entry.getDN(), DirContext.REPLACE_ATTRIBUTE, attrs);
					System.out.println("Directory entry is overwritten successfully.");
				} else {
					System.out.println("Directory entry already exists, no changes made.");
				}

			}

			attrs = null;
			objclasses = null;

		}

	}

	/**
	 * Adds data to the ldap directory using JNDI
	 * @throws NamingException
	 */

	private void addData() throws NamingException {

		BasicAttributes attrs = null;
		BasicAttribute objclasses = null;
		Iterator ee = null;
		Attribute attr = null;

		Iterator e = entries.iterator();
		while (e.hasNext()) {

			attrs = new BasicAttributes();
			objclasses = new BasicAttribute("objectclass");

			Entry entry = (Entry) e.next();

			System.out.println("DN: " + entry.getDN());

			// add the object class attributes

			ee = entry.getObjectClasses().iterator();
			while (ee.hasNext()) {
				objclasses.add(ee.next());
			}
			attrs.put(objclasses);

			// add the other attributes
			ee = entry.getAttributes().iterator();
			while (ee.hasNext()) {
				attr = (Attribute) ee.next();
				attrs.put(attr.getAttribute());
			}

			try {
				ctx.createSubcontext(entry.getDN(), attrs);
			} catch (NameAlreadyBoundException nabe) {

				// the entry already exists, merge the new values into it
				try {
					// Unlike updateData, existing values are kept and the new ones merged in; a
					// failure for one entry is printed and the loop moves on to the next.
					updateEntry(entry.getDN(), attrs);
				} catch (NamingException nex) {

					System.out.println(nex.getClass().getName() + " : " + nex.getMessage());

				}
			}
			attrs = null;
			objclasses = null;

		}
	}

	/**
	 * Updates an LDAP entry
	 * @param entryDN 
	 * @param newAttributes 
	 * @throws NamingException
	 */
	private void updateEntry(String entryDN, Attributes newAttributes) throws NamingException {

		//
		// Retrieve existing attributes of the entry specified by entryDN
		// Need to call getAttributes to set it up

		Attributes oldAttrs = ctx.getAttributes(entryDN);

		//
		// Construct modification item array

		ModificationItem[] mods = new ModificationItem[newAttributes.size()];

		// Every attribute fills exactly one slot, so the array is full when the loop ends.
		int i = 0;
		NamingEnumeration ne = newAttributes.getAll();

		while (ne.hasMoreElements()) {

			javax.naming.directory.Attribute newAttr = (javax.naming.directory.Attribute) ne.next();
			String newAttrID = newAttr.getID();
			javax.naming.directory.Attribute oldAttr = oldAttrs.get(newAttrID);

			//
			// If attribute not in oldAttrs, add the attribute.
			// Otherwise, merge the attribute from newAttributes into oldAttrs

			if (oldAttr == null) {
				mods[i++] = new ModificationItem(DirContext.ADD_ATTRIBUTE, newAttr);
			} else {
				NamingEnumeration newVals = newAttr.getAll();
				while (newVals.hasMore()) {
					Object obj = newVals.next();
					if (!oldAttr.contains(obj)) {
						// Values already present are not added again, so loading the same data
						// twice changes nothing.
						oldAttr.add(obj);
					}
				}
				newVals.close();

				// The whole merged value set replaces the stored attribute.
				mods[i++] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, oldAttr);
			}

		}
		ne.close();

		//
		// Perform the update

		ctx.modifyAttributes(entryDN, mods);

	}

	/**
	 * Reads the input streams, parses the data in them and stores it locally
	 * @param col Collection of DSML streams.
	 */

	private void processInputStreams(Collection col) {

		try {

			Iterator e = col.iterator();

			while (e.hasNext()) {

				InputStream is = (InputStream) e.next();

				DSMLSAXParser dataParser = new DSMLSAXParser(is);

				dataParser.parse();

				// combine all entries;

				entries.addAll(dataParser.getDirectory().getEntries());

			}

		} catch (NullPointerException npe) {
			npe.printStackTrace();
			// A NullPointerException, such as from a null collection, is rethrown, while any other
			// parse error prints a trace and is rethrown wrapped in a RuntimeException.
			throw npe;
		} catch (Exception e) {

			e.printStackTrace();
			throw new RuntimeException(e);

		}

	}

}
