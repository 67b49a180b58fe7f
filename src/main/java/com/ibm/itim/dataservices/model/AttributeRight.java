package com.ibm.itim.dataservices.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 *
 * This class represents a set of AttributeRights in <code>ACIItem</code>.
 *
 * @see ACIItem
 */

public class AttributeRight implements Serializable{

    /**
     * specify that this operation is used to grant read operation on an object's attribute(s)
     */
    public static final String R = "r";
    /**
     * specify that this operation is used to grant write operation on an object's attribute(s)
     */
	public static final String W = "w";
    /**
     * specify that this operation is used to grant read and write operation on an object's attribute(s)
     */
	public static final String RW = "rw";
	

	/**
	 * Expected values are R, W or RW, but any string is accepted and written as is.
	 */
	private String operations;
	private static final int INIT_ATTRIBUTES_SIZE   = 100;
	private boolean all;
	private  Collection attributes = new ArrayList(INIT_ATTRIBUTES_SIZE);

	/**
	 * Indicates whether this attribute right is for all attributes.
	 *
	 * @return a boolean object indicating whether this attribute right is for all attributes.
	 */
	public boolean isForAllAttributes() {
		return all;
	}

	public void setForAllAttributes(boolean isForAllAttributes) {
		this.all = isForAllAttributes;
	}

	/**
	 * A string representation of "allowed" operations. For example, a value of
	 * rw means read and write.
	 * @return a String object representing the string representation of "allowed" operations.
	 */
	public String getOperations() {
		return operations;
	}
	public void setOperations(String operations) {
		this.operations = operations;
	}
	/**
	 * The collection of attributes in this attribute right.
	 * @return the collection of attributes.
	 */
	public  Collection getAttributes() {
		// Returns the live list. Callers add attributes here, since there is no setter.
		return attributes;
	}

	/**
	 * Gets this object's XML form.
	 * 
	 * @return a String object representing the XML form.
	 */
	String toXML() {
		StringBuffer xmlsb = new StringBuffer();
		Collection attributes = getAttributes();
		Iterator it = attributes.iterator();
		// A null operations value is written as ops="null", and attribute names are not escaped.
		xmlsb.append(
				new StringBuffer().append("<attributeRight ops=\"").append(
						getOperations()).append('"').append(">")
						.toString());
		while (it.hasNext()) {
			xmlsb.append(new StringBuffer()
			.append("<attribute>").append((String) it.next())
			.append("</attribute>").toString());

		}
		// <all/> always follows the listed attributes, and both may appear together.
		if (isForAllAttributes()) {
			xmlsb.append("<all/>");
		}

		xmlsb.append("</attributeRight>");
		String s = xmlsb.toString();
		return s;
	}
}
