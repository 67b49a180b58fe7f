package com.ibm.itim.sdo.util;

import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.TraversalCriteria;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.HashSet;
import java.util.Set;

/**
 * Visits each data object only once.
 *
 */
public class SpanningCriteria implements TraversalCriteria {

    /**
     * Uses equals/hashCode of the data objects. The set grows for the life of this criteria, so
     * each instance suits one traversal.
     */
    private Set visited = new HashSet();

    /**
     * Returns primitive values and data objects not visited yet;
     * already visited data objects yield null.
     *
     */
    public Object visit(final DataObject obj, final Property property)
    throws SDOException {

    	Object result = null;

    	Object value = obj.get(property);
    	Type type = property.getType();

    	if(TypeMapper.isPrimitive(type)) {
    		result = value;
    	} else {
    		// Non-primitive values are re-read as data objects. A null value is recorded once like
    		// any object, so only its first visit returns it.
    		value = obj.getDataObject(property);

    		// Returning null for repeats prevents cycles from being followed forever.
    		if(!visited.contains(value)) {
    			visited.add(value);
    			result = value;
    		}
    	}

    	return result;
    }

    /**
     * Implements no-op.
     *       
     */
    public void endDataObject(final DataObject obj) throws SDOException {
    }

    /**
     * Implements no-op.
     *       
     */
    public void startDataObject(final DataObject obj) throws SDOException {
    }

}
