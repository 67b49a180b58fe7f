package com.ibm.itim.remoteservices.provider.directory;

import com.ibm.daml.model.Modification;
import com.ibm.directory.Attribute;
import com.ibm.directory.Entry;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * Conversion services between various Directory and Provisioning Agent SPI data types
 * and the Identity Manager Remote Resource data types.
 *
 */
public class AgentDataConverter {

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AgentDataConverter.class);

	// Class in which the method resides
	private static final String CLASS_NAME = AgentDataConverter.class.getName();

    /**
     * Create a single common AttributeValue object from an Attribute object.
     */
    public AttributeValue createModelAttribute(Attribute attr)
    {
    	if (null == attr)
    		return null;

      // The values are copied into a new Vector, so later changes to the Attribute do not affect
      // the result.
      return new AttributeValue(attr.getName(), new Vector(attr.getValues()));
    }

    /**
     * Create a set of common AttributeValue objects from an existing set of
     * Attribute objects for a single entry.
     */
    public AttributeValues createModelAttributes(Attributes allAttrs) throws NamingException
    {
    	if (null == allAttrs)
    		return null;

    	AttributeValues allAttrValues = new AttributeValues();

    	NamingEnumeration allEnums = allAttrs.getAll();
    	// Each JNDI attribute becomes a single AttributeValue that holds all of its values.
    	while (allEnums.hasMore())
    	{
    		javax.naming.directory.Attribute attr = (javax.naming.directory.Attribute) allEnums.next();
    		AttributeValue attrVal = new AttributeValue();
    		attrVal.setName(attr.getID());

    		NamingEnumeration valEnums = attr.getAll();
    		while (valEnums.hasMore()) {
    			// Every value is cast to String; a binary attribute value such as a byte[] throws
    			// ClassCastException here, which this method does not catch.
    			attrVal.addValue((String) valEnums.next());
    		}

    		allAttrValues.put(attrVal);
    	}

    	return allAttrValues;
    }

	/**
	 * Returns a set of common AttributeValue objects from an existing Collection
	 * of Remote Resource Attribute objects (e.g., for a single entry).
	 * Returns an empty set if the collection is null.
	 *
	 * @param attrs	The Collection of (Remote Resource) Attribute objects
	 * @return	The set of AttributeValue objects
	 */
	@SuppressWarnings("unchecked")
	public AttributeValues createModelAttributes(Collection attrs) throws RemoteServicesException {
		AttributeValues rc = new AttributeValues();
		// Null input gives an empty set, unlike the other overloads, which return null.
		if (null == attrs)
			return rc;

		try {
			Iterator itAttr = attrs.iterator();
			while (itAttr.hasNext()) {
				AttributeValue cur = createModelAttribute((Attribute) itAttr.next());
				// A null element in the collection is skipped instead of being added.
				if (null != cur)
					rc.put(cur);
			}
		}
		catch (ClassCastException cce) {
			// A non-Attribute element in the collection ends the whole conversion with a
			// RemoteServicesException.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createModelAttributes", cce);
			throw new RemoteServicesException(cce.getMessage(), cce);
		}

		return rc;
	}

	/**
	 * Populate a SearchResult object from the contents of an Entry object.
	 *
	 * @param entry	The Directory Agent Entry to be converted
	 * @return	The converted SearchResult
	 */
	public SearchResult createSearchResult(Entry entry) throws RemoteServicesException {
		if (null == entry)
			return null;

		AttributeValues attrib = createModelAttributes(entry.getAttributes());
		return new SearchResult(entry.getDN(), entry.getObjectClasses(), attrib);
	}

	/**
	 * Create an AttributeChanges Collection from an existing Collection of Modification objects.
	 */

	@SuppressWarnings("unchecked")
	public AttributeChanges createAttributeChanges(Collection mods)
	{
		AttributeChanges attrMods = new AttributeChanges();

		if (mods == null)
			return attrMods;

		Collection changes = new Vector();
		Collection additions = new Vector();
		Collection removals = new Vector();

		Modification mod;
		Attribute attr;
		AttributeValue thisAttr;

		Iterator iterator = mods.iterator();

		while (iterator.hasNext())
		{
			// Elements must be Modification objects with a non-null attribute and operation, or
			// this loop throws.
			mod = (Modification) iterator.next();
			attr = mod.getAttribute();
			thisAttr = new AttributeValue(attr.getName(), attr.getValues());

			// Operation names must match exactly and case-sensitively; any other operation, such
			// as "ADD", is silently dropped.
			if (mod.getOperation().equals("add"))
				additions.add(thisAttr);
			else if (mod.getOperation().equals("replace"))
				changes.add(thisAttr);
			else if (mod.getOperation().equals("delete"))
				removals.add(thisAttr);
		}

		// modification actions: 1 = add, 2 = replace, 3 = delete
		AttributeChangeOperation addAttr = new AttributeChangeOperation();
		addAttr.setModificationAction(AttributeChangeOperation.ADD_ACTION);
		addAttr.setChangeData(additions);

		AttributeChangeOperation changeAttr = new AttributeChangeOperation();
		changeAttr.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);
		changeAttr.setChangeData(changes);

		AttributeChangeOperation deletAttr = new AttributeChangeOperation();
		deletAttr.setModificationAction(AttributeChangeOperation.REMOVE_ACTION);
		deletAttr.setChangeData(removals);

		// All three operations are always added, even when empty, in the order add, replace,
		// delete; callers get exactly three entries.
		attrMods.add(addAttr);
		attrMods.add(changeAttr);
		attrMods.add(deletAttr);

		return attrMods;
	}

}
