package com.ibm.itim.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * The AttributeChangeOperation class represents change operation on set of attributes.
 * 
 */

public class AttributeChangeOperation extends ValueObject {

	private String action;
    /**
     * Kept in step with action by the two setters; it is zero until either setter is called.
     */
    private int modificationAction;
	
	/**
	 * Add an attribute. 
	 * 
	 * @see AttributeChangeOperation#setModificationAction(int)
	 */
	public static final int ADD_ACTION = 1;
	/**
	 * Remove an attribute. 
	 * 
	 * @see AttributeChangeOperation#setModificationAction(int)
	 */
	public static final int REMOVE_ACTION=3;
	/**
	 * Replace an attribute's values. 
	 * 
	 * @see AttributeChangeOperation#setModificationAction(int)
	 */
	public static final int REPLACE_ACTION = 2;
	
	/**
	 * Old constant for add an attribute.
	 * 
	 * @deprecated use <code>AttributeChangeOperation.ADD_ACTION</code>
	 */
	public static final int ACTION_ADD_ENUM = ADD_ACTION;
	/**
	 * Old constant for remove an attribute.
	 * 
	 * @deprecated use <code>AttributeChangeOperation.REMOVE_ACTION</code>
	 */
	public static final int ACTION_REMOVE_ENUM=REMOVE_ACTION;
	/**
	 * Old constant for replace an attribute's values.
	 * 
	 * @deprecated use <code>AttributeChangeOperation.REPLACE_ACTION</code>
	 */
	public static final int ACTION_CHANGE_ENUM = REPLACE_ACTION;

	/**
	 * @deprecated use <code>AttributeChangeOperation.ADD_ACTION</code>
	 */
	public static final String ACTION_ADD = "A";
	/**
	 * @deprecated use <code>AttributeChangeOperation.REPLACE_ACTION</code>
	 */
	public static final String ACTION_CHANGE = "C";
	/** 
	 * @deprecated use <code>AttributeChangeOperation.REMOVE_ACTION</code>
	 */
	public static final String ACTION_REMOVE = "D";
	/**
	 * Stays null until setChangeData is called; toString, toXML, getChangeDataSize and
	 * AttributeChanges lookups need it set.
	 */
	private Vector changeData = null;
	
	/**
	 * Gets the string representing the modification action.
	 * @return One of the ACTION_ADD, ACTION_CHANGE, or ACTION_REMOVE strings.
	 */
	public String getAction() {
		return action;
	}
	/**
	 * Sets the string representing the modification action.
	 * @param action One of the ACTION_ADD, ACTION_CHANGE, or ACTION_REMOVE strings.
	 */
	public void setAction(String action) {
		this.action = action;
		
		// A null action throws NullPointerException after the field is set. Any string other than
		// A, D or C is stored but leaves modificationAction unchanged.
		if (action.equals(ACTION_ADD))
			setModificationAction(ADD_ACTION);
		else if (action.equals(ACTION_REMOVE))
			setModificationAction(REMOVE_ACTION);
		else if (action.equals(ACTION_CHANGE))
			setModificationAction(REPLACE_ACTION);
			
	}

	/**
	 * Gets the value representing the modification action.
	 * @return An integer value.
	 * 
	 * @see #ADD_ACTION
	 * @see #REMOVE_ACTION
	 * @see #REPLACE_ACTION
	 */
    public int getModificationAction() {
        return modificationAction;
    }
    /**
     * Sets the value representing the modification action.
     * @param action Value of this parameter should be <code>ADD_ACTION, REMOVE_ACTION or REPLACE_ACTION<code>.
     * 
     * @see #ADD_ACTION
     * @see #REMOVE_ACTION
     * @see #REPLACE_ACTION
     */
    
    public void setModificationAction(int action) {
    
        modificationAction = action;
        
        // A value other than the three constants is stored but leaves the action string unchanged.
        if (action == ADD_ACTION) {
        	this.action = ACTION_ADD;
        } else if (action == REMOVE_ACTION) {
        	this.action = ACTION_REMOVE;
        } else if (action == REPLACE_ACTION) {
        	this.action = ACTION_CHANGE;
        }
    }
	
	/**
	 * Gets the attribute values for this AttributeChangeOperation object.
	 * The elements are AttributeValue objects.
	 * @returns The collection of attribute value changes. 
	 */
	public Collection getChangeData() {
		return changeData;
	}
	/**
	 * Sets the collection of attribute value changes for this AttributeChangeOperation.
	 * A copy of the collection is created and stored in this AttributeChangeOperation.
	 * The copied collection contains the attribute value operation changes.
	 * @param subjectData The collection of attribute value changes. 
	 */
	public void setChangeData(Collection subjectData) {
		// The caller's collection is copied, so later changes to it are not seen here; a null
		// argument throws NullPointerException.
		this.changeData = new Vector(subjectData);
	}
	
	/**
	 * Gets the number of elements in the change list. 
	 * @return The number of values in the collection.
	 */
	public int getChangeDataSize() {
		return changeData.size();
	}

	/**
	 * Creates a String representation of this object. 
	 * @return The String representation of this object.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();

		buff.append("\nattribute change operation: ");
		buff.append(action);
		
		// Elements must be AttributeValue objects, or the cast throws ClassCastException.
		Iterator iter = changeData.iterator();
		
		while (iter.hasNext()) {
			AttributeValue av = (AttributeValue)iter.next();
			buff.append (av);
		}
			
		return buff.toString();
	}

	/**
	 * Produces a String representation of this AttributeChangeOperation in XML format.
	 * @return The XML segment describing this object. 
	 */
	public String toXML() {

		final String sClassPrefix ="attributechangeoperation";
		StringBuffer buff = new StringBuffer("<Object name = \"" + sClassPrefix + "\">");
		
		try {

				//generate the <Attribute> element with type set to int 
				buff.append("<Attribute name = \"" + sClassPrefix + ".operation\" " + "type = \"int\">");
				
				//ADD_ACTION
				if (this.modificationAction == ADD_ACTION) {
					buff.append("<Scalar>" + sClassPrefix + "." + "add</Scalar></Attribute>");
				}
				//REMOVE_ACTION
				else if (this.modificationAction == REMOVE_ACTION) {
					buff.append("<Scalar>" + sClassPrefix + "." + "remove</Scalar></Attribute>");
				}
				//REPLACE_ACTION
				else if (this.modificationAction == REPLACE_ACTION) {
					buff.append("<Scalar>" + sClassPrefix + "." + "replace</Scalar></Attribute>");
				}
				
				Iterator iter = this.changeData.iterator(); 
				
				// The attributes element is written only when there is at least one change value.
				if (iter.hasNext()) {
					
					//generate the <Attribute> element with type set to Object
					buff.append("<Attribute name = \"" + sClassPrefix + ".attributes\">");
					buff.append("<Object>");
						
					while (iter.hasNext()) {
							
						AttributeValue attVal = (AttributeValue) iter.next();
						buff.append(attVal.toString());
					}
						
					buff.append("</Object></Attribute>");	
						
				}
									
			buff.append("</Object>");

		} catch (Exception e) {
			// Any exception, such as a null changeData, clears the buffer, so the method returns
			// an empty string rather than a partial document.
			buff.delete(0, buff.length());
		}  

		return buff.toString(); 

	}
}
