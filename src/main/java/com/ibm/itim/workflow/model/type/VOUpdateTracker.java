package com.ibm.itim.workflow.model.type;

import java.io.Serializable;
import java.util.SortedSet;
import java.util.TreeSet;

/** Wrapper class for the list of modified fields in a VO. 
  *
 */
public class VOUpdateTracker implements Serializable,Cloneable {
    
    /**
     * The sorted list of updated field in the VO ID.
     */
    SortedSet updatedFields = new TreeSet();

    /**
     * Set the updated status of a field ID in the VO.
     *
     * @param fieldId int The ID of the field that is updated.
     */
    public void setFieldUpdated(int fieldId) {
       updatedFields.add(new Integer(fieldId));
    }

    /**
     * Return the list of updated field IDs in the VO.
     *
     * @return the list of updated fields.
     */
    public SortedSet getUpdatedFields() {
        // Returns the live set, so changes made by callers affect this tracker.
        return updatedFields;
    }

    /**
     * Clear all the updated field IDs in the VO.
     */
    public void clearUpdatedFields() {
        updatedFields.clear();
    }

    /**
     * Test if there is any updated field in the VO.
     *
     * @return true if any field update exists.
     */
    public boolean hasUpdates() {
       if (updatedFields.size()>0) {
          return true;
       } else {
          return false;
       }
    }

    /** 
     * Check if the given field was updated in the VO.
     *
     * @param fieldId The given field ID.
     * @return true if the given field ID was updated.
     */
    public boolean wasUpdated(int fieldId) {
       // Autoboxed Integer equality makes lookups match by value.
       return updatedFields.contains(new Integer(fieldId));
    }

    /** 
     * @return A copy of the VOUpdateTracker.
     * @exception CloneNotSupportedException
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        // Copies the set, so the clone and the original track updates independently.
        VOUpdateTracker uTracker = new VOUpdateTracker();
        uTracker.updatedFields = new TreeSet(updatedFields);
        return uTracker;
    }

}
