package com.ibm.itim.common;

import com.ibm.itim.common.formModel.TextUtility;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The AttributeValue class represents a set of values for a single attribute.
 * 
 */

public class AttributeValue extends ValueObject {

	private static final String MAPPED_KEY = "=";

	/**
	 * Names are always lower-cased by the setters and constructors; a null name throws
	 * NullPointerException.
	 */
	private String name = "";
	private Vector values;

	/**
	 * Constructs an AttributeValue with no attribute name and a ZERO-length list of values.
	 */
	public AttributeValue() {
		values =  new Vector(0);
	}
	
	/**
	 * Constructs an AttributeValue with a set of values as specified on the <i>values</i> parameter. 
	 */
	public AttributeValue(String name, Collection values) {
		this.name = name.toLowerCase();
		// Copies the given collection, so later changes to it are not seen here.
		if(values != null) this.values    = new Vector(values);
		else this.values = new Vector(0);
	}
	
	/**
	 * Constructs an AttributeValue with a single value. 
	 */
	public AttributeValue(String name, Object value) {
		this.name = name.toLowerCase();
		
		// A Collection argument becomes the value list itself, not a single value holding the
		// collection.
		if (value instanceof Collection){
			values = new Vector((Collection) value);
		}
		else{
			values = new Vector(1);
			values.add(value);
		}	
	}
	
	/**
	 * Constructs an AttributeValue with a single integer value.
	 * The value is stored internally as a string.
	 */
	public AttributeValue(String name, int value) {
		this.name = name.toLowerCase();
		
		values = new Vector(1);
		values.add(Integer.toString(value));
	}
	
	/**
	 * Constructs an AttributeValue with a single long value.
	 * 
	 * The value is stored internally as a string.
	 */
	public AttributeValue(String name, long value){
		this.name = name.toLowerCase();
		
		values =  new Vector(1);
		values.add(Long.toString(value));
	}
		
	/**
	 * Constructs an AttributeValue with a single boolean value.
	 * 
	 * The value is stored internally as a string.
	 */
	public AttributeValue(String name, boolean value){
		this.name = name.toLowerCase();
		
		values = new Vector(1);
		Boolean boolObj = new Boolean(value); 
		values.add(boolObj.toString());
	}

	/**
	 * Constructs an AttributeValue with a single Binary (byte[]) value.  
	 * On any access methods of type String, it is presented as a String,
	 * decoded as UTF-8.
	 */
	public AttributeValue(String name, byte[] value) {
		
		this.name = name.toLowerCase();
		
		values = new Vector(1);
		// The array is stored by reference, not copied, so later changes to it show through.
		values.add(value);
	}

	/**
	 * Constructs an AttributeValue with a single date value.
	 * Dates are serialized in Generalized Time (GMT) format:
	 * 
	 * YYYYMMDDHHmmZ
	 * - Z refers to GMT
	 * 
	 * A null date leaves the list of values empty.
	 * 
	 * @param name the name of the dateTime attribute.
	 * @param value a java.util.Date instance.
	 */
	public AttributeValue(String name, Date value) {
		this.name = name.toLowerCase();
		
		values = new Vector(1);
		if (value != null) {
			AttributeDateValue date = new AttributeDateValue(value);
			// Stored as the minute-level GMT string, for example "202403150930Z", so seconds are
			// lost.
			values.add(date.toString());
		}
	}

	/**
	 * Constructs an AttributeValue with a map value.
	 * The keys and values of the map must be Strings; each entry is stored as "key=value".
	 */
	public AttributeValue(String name, Map mapValue){
		this.name = name.toLowerCase();
		setMapValue(mapValue);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name.toLowerCase();
	}
	public void setValue(Collection values) {
		this.values = new Vector(values);
	}

	/**
	 * Returns the first value in the sequential list of values on this AttributeValue.
	 * If this attribute is a "multi" element, the entire set of values may be retrieved using the
	 * getValues() method, instead.
	 * 
	 * @return the first element in the ordered values list.
	 */
	public Object getSingleValue() {
		// An empty list throws ArrayIndexOutOfBoundsException, which getString relies on.
		return values.get(0);
	}

	/**
	 * Sets a value (any Object type) into the first value position.<br>
	 * For identifying entries that are "multiple", use addValue() or addValues().
	 * 
	 * 
	 * @param value an Object value
	 */
	public void setSingleValue(Object value) {
		// Replaces only the first value and keeps the rest of the list.
		if (values.size() > 0) {
			values.set(0, value);						
		} else {
			values.add(0, value);
		}
	}
	
	/**
	 * Replaces one value with another, effectively making this a "single" attribute. 
	 * If this is really intended to be "multi" consider so instead: add a new value, or use setValues().
	 * 
	 * @param value the only value to keep
	 */
	public void replaceSingleValue(Object value) {
		values.clear();
		values.add(value);
	}

	/**
	 * Returns the first value in the list of values for this attribute, as an integer.
	 * If the value cannot be converted to an int, 0 is returned.
	 * 
	 * @return the first value in the list of values for this attribute, as an integer, or 0.
	 */
	public int getInt() {
		// The cast and lookup happen before the try, so an empty list or a non-String first value
		// throws; a null value fails to parse and gives 0.
		String str = (String)getSingleValue();
		try {
			return Integer.parseInt(str);
		}catch(Exception e) {
			return 0;
		}
	}
	
	/**
	 * Sets the single value for this attribute, as an integer, in place of any existing value.
	 * 
	 * @param intValue an integer to set (stored as a String)
	 */
	public void setInt(int intValue) {
		setSingleValue(Integer.toString(intValue));
	}

	/**
	 * Returns the first value in the list of values for this attribute, as a long.
	 * If the value cannot be converted to a long, 0 is returned.
	 * 
	 * @return the first value in the list of values for this attribute, as a long, or 0.
	 */
	public long getLong(){
		String value = (String)getSingleValue();
		try {
			return Long.parseLong(value);
		}catch(Exception e) {
			return 0;
		}
	}

	/**
	 * Sets the single value for this attribute, as a long, in place of any existing value.
	 * 
	 * @param longValue a long to set (stored as a String)
	 */
	public void setLong(long longValue) {
		setSingleValue(Long.toString(longValue));
	}

	/**
	 * Returns the first value in the list of values for this attribute, as a boolean.
	 * The result is true only if the value is (ignoring case) exactly "true";
	 * any other value returns false.
	 * 
	 * @return the first value in the list of values for this attribute, as a boolean.
	 */
	public boolean getBoolean() {
		String str = (String)getSingleValue();
		// A null or any string other than "true", ignoring case, gives false.
		Boolean b = new Boolean(str);
		return b;
	}

	/**
	 * Sets the single value for this attribute, as a boolean, in place of any existing value.
	 * 
	 * @param boolValue a boolean to set (stored as a String)
	 */
	public void setBoolean(boolean boolValue) {
		Boolean boolObj = new Boolean(boolValue); 
		setSingleValue(boolObj.toString());
	}

    /**
     * Returns the first value in the list of values(row BLOB data) for this attribute, as a byte[] array.
     *
     * @return the first value in the list of values for this attribute, as a byte[] array.
     */
    public byte[] getBytes(){
		// The first value must be a byte[], or the cast throws ClassCastException.
		return (byte[])values.get(0);
	}

    /**
     * Sets the single value for this attribute, as a byte[] array, in place of any existing value.
     * @param byteValue an byte[] array to set.
     */
    public void setBytes(byte[] byteValue) {
        setSingleValue(byteValue);
    }


	/**
	 * Returns the first value in the list of values for this attribute, as a String.
	 * If the value is not present or cannot be converted to a String, a String
	 * indicating "null" or other status is returned.  In particular, for any encoding exception
	 * for a byte[] data, the first value is returned as the String "EncodingException".
	 * 
	 * @return a String (including "null" for no value) for the first value in the list of values for this attribute.
	 */
	public String  getString() {
		Object value = null;
		try {
			value = getSingleValue();
		} catch (ArrayIndexOutOfBoundsException e) {
			value = "null";
		    return value.toString();
		}
		if (value instanceof byte[]) {
			try {
				return new String((byte[])value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				value = "EncodingException";
			}
		} else if (value == null) {
			value = "null";
		}
		return value.toString();
	}

	/**
	 * Returns the first value in the list of values for this attribute, as a java.util.Date.
	 * If the value is not present, or cannot be converted to a Date, a null reference is returned.
	 * 
	 * The value is assumed to represent a GenerlizedTime value.
	 * 
	 * @return the first value in the list of values for this attribute, as a java.util.Date, or null.
	 */
	public Date getDate() {
		try {
			// The cast is inside the try, so a non-String value also returns null; seconds in the
			// stored string are ignored.
			String str = (String) getSingleValue();
			if (str == null || str.length() <= 0) { return null; }
				AttributeDateValue date = new AttributeDateValue(str);
				return date;
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Supports Binary data. When dealing with Strings for Binary data
	 * the String representation of the bytes is their UTF-8 decoding.
	 * 
	 * @return a String (including "null" for no value) for the first value in the list of values for this attribute.
	 */
	public String getBinaryString() {
		return getString();
	}

	/**
	 * Returns whether the list of values for this attribute contains a specified value.
	 * 
	 * @return true if the specified value is one of the values.
	 */
	
	
	public boolean isValueExist(Object value) {
		return  values.contains(value);		
	}


	/**
	 * Returns if the list of values for this attribute is empty.
	 * 
	 * @return true if there are no values, or the only value is null or blank.
	 */
	public boolean isValueEmpty() {
		// empty vector means empty value.
		if (values.isEmpty()) {
			return true;
		}
		// vector with one element, which is either null or empty string. means empty value.
		if (values.size() == 1) { 			
			Iterator it = this.values.iterator();
			if (it.hasNext()) {
				Object obj = it.next();
				if (obj == null) { return true; }
				String s = obj.toString();
				if (s.trim().length() < 1) { return true; }
			}	
		}
		return false;
	}	
	
	/**
	 * Adds values to the end of the list of values for this attribute, a value (any object type) at a time.
	 * Values already present are not added again.
	 * 
	 * @param value the value to add to the list.
	 */
	public void addValue(Object value) {
		// Duplicates are found with equals, so byte[] values with equal content but different
		// arrays are both kept.
		if(!values.contains(value)) 	values.add(value);
	}

	
	/**
	 * Adds a collection of values, each an Object, to the list of values for this attribute.
	 * 
	 * @param morevalues a collection of Objects to add as values.
	 */
	public void addValues(Collection morevalues) {
		Iterator iter = morevalues.iterator();
		while(iter.hasNext()) {
			Object value = iter.next();
			if(!values.contains(value)) 	values.add(value);
		}
	}

	/**
	 * Removes a specific value from the list of values for this attribute.
	 * 
	 * @param value the value to remove from the list.
	 */
	public void removeValue(Object value) {
		// Removes the first occurrence only.
		values.remove(value);
	}
	

	/**
	 * Removes values from the list using a collection of Objects.
	 * 
	 * @param morevalues the values (as contained in another collection) to be removed.
	 */
	public void removeValues(Collection morevalues) {
		Iterator iter = morevalues.iterator();
		while(iter.hasNext()) {
			Object value = iter.next();
			if(values.contains(value)) 	values.remove(value);
		}
	}
	
	/**
	 * Returns a copy of the complete set of values as a Collection of Objects.
	 * 
	 * 
	 * @return a collection of the Objects that are the set of values for this attribute
	 */
	public Collection getValues() { return  (Collection) values.clone(); }

	public void setValues(Collection newValues)
	{
		if(this.values != null)
			this.values = new Vector(newValues);
	}

	/**
	 * Use this method to get a Map value.
	 * 
	 * Decodes the values from (key=value) format.
	 * 
	 * @return a Map
	 */
	public Map getMapValue(){
		Hashtable ht = new Hashtable(values.size()*2);
		for(int i=0;i<values.size();i++){
			String strValue = (String)values.elementAt(i);
			// Each value must be a String holding "="; otherwise substring throws
			// StringIndexOutOfBoundsException. Splitting is at the first "=", so "a=b=c" gives key
			// "a", value "b=c".
			int index = strValue.indexOf(MAPPED_KEY);
			String key = strValue.substring(0, index).trim().toLowerCase();
			String htValue = strValue.substring(index+1).trim().toLowerCase();
			// Keys are trimmed and lower-cased, so "A=x" and " a =y" collide and the later one
			// wins.
			ht.put(key,htValue);
		}
		return ht;
	}
	/**
	 * Use this method to set the Map value.
	 * 
	 * Serializes into key=value format.
	 */
	public void setMapValue(Map map){
		// Copying into a Hashtable throws NullPointerException on null keys or values, and a null
		// map also throws. Order follows the Hashtable, not the given map.
		Hashtable ht= new Hashtable(map);
		Vector newVector = new Vector(map.size());
		String vectorValue, htKey, htValue;
		Enumeration en = ht.keys();
		while (en.hasMoreElements()){
			htKey = (String) en.nextElement();
			htValue = (String)ht.get(htKey);
			// Both sides are lower-cased, so mixed-case map data does not survive a round trip.
			vectorValue = htKey.toLowerCase() + MAPPED_KEY + htValue.toLowerCase();
			newVector.add(vectorValue);
		}
		this.values = newVector;
	}

	/**
	 * Converts the entire value list to String format, in a comma-separated form. 
	 * Null values are shown as the String "null"; byte[] values are decoded as UTF-8.
	 * 
	 * @return a comma-separated ordered list of the values of this attribute, each in String form
	 */
	public String getValueString() {
		Object v = null;
		String vStr ="";
		Iterator e = values.iterator();
		boolean isFirst=true;
		// Example: values "a", null and "b" give "a,null,b"; commas inside a value are not
		// escaped.
		while (e.hasNext()){
			v = e.next();
			if (v instanceof byte[]) {
				try {
					v = new String((byte[])v, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					v = "EncodingException";
				}
			}
			if (v !=null){
				if (isFirst){
					isFirst = false;
					vStr = vStr +v.toString();
				}else{
					vStr =vStr + ",";
					vStr = vStr + v.toString();
				}
			} else {
				if (isFirst){
					isFirst = false;
					vStr = vStr + "null";
				}else{
					vStr =vStr + ",";
					vStr = vStr + "null";
				}
			}
		}
		return vStr;
	}

	/*
	 * Lists the attribute name and its values; binary values are not shown.
	 */
	public String toString(){
		StringBuffer buff = new StringBuffer(255);
		buff.append("\n\tattribute name: ");
		buff.append(name);

		Iterator iter = values.iterator();
		buff.append("\n\t\tattribute values: ");
		while(iter.hasNext()){
			Object obj = iter.next();
			String strObj = null;
			if (obj != null) {
			  if (obj instanceof byte[]){
				// Binary content is replaced by a placeholder, so it does not appear in toString
				// and plays no part in equals or hashCode.
				strObj = "[Binary data]";
			  } else {
				strObj = obj.toString();
			  }
			} else {
				strObj = "null";
			}
			buff.append("\n\t\t\t" + TextUtility.escapeSpecialCharacters(strObj));
		}
		return buff.toString();
	}

	public String toXML() {
		StringBuffer xml = new StringBuffer(255);
		xml.append("<Attribute name=\"" );
		xml.append(TextUtility.escapeSpecialCharacters(name));
		xml.append( "\" type=\"String\">" );
		Iterator i = values.iterator();
		while(i.hasNext()) {
			Object obj = i.next();
			String value = null;
			if (obj == null){
				value = "null";
			} else {
				value = obj.toString();
			}
			xml.append("<Scalar>");

			// the attribute type is not known here, so every value is passed through the converter
			value = EnhancedStringValueConverter.convert(value);

			xml.append(TextUtility.escapeSpecialCharacters(value));
			xml.append("</Scalar>");
		}
		xml.append("</Attribute>");
		return xml.toString();
	}

	public Object clone() {
		AttributeValue av = new AttributeValue();
		// The name is already lower-cased, so it is copied as is; the value list is new but its
		// elements are shared.
		av.name = name;
		if(values != null) av.values = new Vector(values);
		return av;
	}

	public int hashCode(){
            // Matches equals: both rely on toString, which depends on the name and the values in
            // order.
            return this.toString().hashCode();
        }

        public boolean equals(Object obj)
        {
            if((obj != null) && (obj instanceof AttributeValue)) {
                return this.toString().equals(obj.toString());
            } else {
                return false;
            }
        }

}
