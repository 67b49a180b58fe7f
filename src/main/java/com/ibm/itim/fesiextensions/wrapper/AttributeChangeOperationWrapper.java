/*
 * Holds a flattened view of an AttributeChangeOperation: one attribute name, that attribute's
 * values as an array, and the modification action code. All three are copied from the operation
 * once, at construction.
 */
package com.ibm.itim.fesiextensions.wrapper;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeValue;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

public class AttributeChangeOperationWrapper extends ObjectWrapper {
	
	/**
	 * Stays null when the change data has no non-null AttributeValue with a non-null name.
	 */
	public String attr; 
	public int op = 0;
	 
	/**
	 * Stays null when no entry was found or when that entry's value collection is null.
	 */
	public Object []values = null; 
	
    AttributeChangeOperationWrapper() {
        super();
        attr = null;
        op = 0;
        values = null;
    }

    /**
     * Takes the name and values of the first non-null attribute value in the
     * change data, and the modification action of the operation.
     */
    AttributeChangeOperationWrapper(AttributeChangeOperation object) {
        super(object);
        attr = null;
        op = 0;
        values = null;
        if (object != null) {
            Collection<?> changeData = object.getChangeData();
            if (changeData != null)
            {
                Iterator<?> iter = changeData.iterator();
                if (iter != null)
                {
                    // Stops at the first entry that yields a name. For change data [null, A, B],
                    // A's name and values are kept and B is ignored. If A's name is null the loop
                    // goes on, and B can overwrite values.
                    while (iter.hasNext() && (attr == null)) {
                        // The cast throws ClassCastException if the change data holds anything
                        // other than AttributeValue.
                        AttributeValue attrValue = (AttributeValue) iter.next();
                        if (attrValue != null) {
                            attr = attrValue.getName();
                            Collection<?> col = attrValue.getValues();
                            if (col != null)
                            	values = col.toArray();
                        }
                    }
                }
            }
            // Read even when the change data is null or empty, so op can be set while attr stays
            // null.
            op = object.getModificationAction();
        }
    }
    
	static {
		// Fills the static trace logger field below when the class is loaded.
		AttributeChangeOperationWrapperEntryExit.ajc$interFieldInit$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapper$__TRC();
	}
	
	public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$__TRC;

}
