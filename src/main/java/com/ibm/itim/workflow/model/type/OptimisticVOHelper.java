package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.ObjectCloner;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.apphelper.RequestKey;
import com.ibm.itim.workflow.apphelper.RequestKeyFactory;
import com.ibm.itim.workflow.engine.WorkflowDataMediator;
import com.ibm.itim.workflow.engine.WorkflowRuntimeException;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Helps value objects do optimistic locking.  The helper keeps the field values of its
 * parent value object together with a loaded and a modified flag for every field.
 * Fields that are not loaded are loaded through the WorkflowDataMediator, but only
 * while loading is enabled.
 * <p>
 * Every field has a category (CATEGORY_SET_ONCE, CATEGORY_VARIABLE or CATEGORY_CRITICAL).
 * For critical fields the original value is kept when the field is first modified.
 * <p>
 * Values handed out by getValue are copies, so the caller cannot change the
 * helper's data directly.
 *
 * @see      com.ibm.itim.workflow.engine.WorkflowDataMediator
 */
public class OptimisticVOHelper implements Serializable {
    /**
     * Marker string for a field whose original value has not been set.
     */
    public static final String ORIGINAL_VALUE_NOT_SET = "ORIGINAL_VALUE_NOT_SET";

    // fields will only load once
    public static final int CATEGORY_SET_ONCE = 1;
    // fields can be written and unloaded
    public static final int CATEGORY_VARIABLE = 2;
    // fields whose original value is saved once the field is modified
    public static final int CATEGORY_CRITICAL = 4;

    // indexes into the array returned by getModifiedFieldsWithCategory
    public static final int MOD_FIELDS_ID = 0;   // row containing the field ids
    /**
     * Example: with fields 1 and 3 modified, row MOD_FIELDS_ID is {1, 3} and row MOD_FIELDS_CAT
     * holds their two categories in the same order.
     */
    public static final int MOD_FIELDS_CAT = 1;  // row containing the field categories

    // description of field categorizations
    private final int[] fieldCategories;
    private final String[] fieldNames;

    // value object
    private final Object parent;

    // total number of fields, fastest way to get this information
    private final int numFields;

    // the data by itself
    private final Object[] data;

    // true if field is loaded
    private final boolean[] loaded;

    // true if field is modified
    private final boolean[] modified;

    // map of original values set, key == field id
    private Map originalValues = null;

    // fields are only loaded through the mediator while this is set
    private boolean loadEnabled = false;


    /**
     * Default constructor
     */
    private OptimisticVOHelper () {
        // Every array stays null and the field count is zero. The constructor is private, so no
        // instance can be built this way from outside.
        parent = null;
        fieldCategories = null;
        fieldNames = null;
        numFields = 0;
        data = null;
        loaded = null;
        modified = null;
    }

    /**
     * Full constructor -- used by OptimisticVOHelper.clone
     */
    private OptimisticVOHelper (Object parent, int[] fieldCategories, String[] fieldNames, Object[] data, boolean[] loaded, boolean[] modified, Object[] origValue) {
        // The arrays are kept by reference. clone passes in fresh data, loaded and modified
        // arrays, so the copy shares only the category and name arrays with its source.
        this.parent = parent;
        this.fieldCategories = fieldCategories;
        this.fieldNames = fieldNames;
        numFields = fieldCategories.length;
        this.data = data;
        this.loaded = loaded;
        this.modified = modified;
    }

    /**
     * Constructor used by value objects
     *
     * @param parent        Parent used to callback to its data mediator
     * @param fieldCategories  Field type definitions defined in the application parent value object
     * @param fieldNames  Field names used to describe each field in the application value object
     *
     */
    public OptimisticVOHelper (Object parent, int[] fieldCategories, String[] fieldNames) {
        // Field ids are indexes from 0 to fieldCategories.length - 1. toString and
        // dumpInternalState also index fieldNames with these ids, so it must be at least as long.
        // A new helper has no field loaded or modified.
        this.parent = parent;
        this.fieldCategories = fieldCategories;
        this.fieldNames = fieldNames;
        numFields = this.fieldCategories.length;
        data = new Object [numFields];
        loaded = new boolean [numFields];
        modified = new boolean[numFields];
    }

    /**
     * Return the value that describes the category of a field.
     *
     * @param fieldId      Application defined field identifier
     * @return integer
     */
    public int getFieldType (int fieldId) {
        // An id outside the range throws ArrayIndexOutOfBoundsException. The same holds for every
        // per-field method.
        return fieldCategories[fieldId];
    }

    /**
     * Is the field critical
     *
     * @param fieldId      Application defined field identifier
     * @return boolean
     */
    public boolean isCritical (int fieldId) {
        // This is an exact match, so a category value combining CATEGORY_CRITICAL with other bits
        // is not treated as critical. unloadByCategory, by contrast, tests single bits.
        return fieldCategories[fieldId] == CATEGORY_CRITICAL;
    }

    /**
     * Is the field modified
     *
     * @param fieldId      Application defined field identifier
     * @return boolean
     */
    public boolean isModified(int fieldId) {
        return modified[fieldId];
    }

    /**
     * Is an original value set
     *
     * @param fieldId      Application defined field identifier
     * @return boolean
     */
    public boolean isOriginalValueSet(int fieldId) {
        // Keys are boxed field ids, and Integer compares by value, so a new Integer finds the
        // stored entry.
        return((originalValues != null) && originalValues.containsKey(new Integer(fieldId)));
    }

    /**
     * Get an original value for a field
     * @param fieldId    Application defined field identifier
     * @return       original value
     */
    public Object getOriginalValue(int fieldId) {
        Integer key = new Integer(fieldId);
        if ((originalValues != null) && (originalValues.containsKey(key))) {
            return(originalValues.get(new Integer(fieldId)));
        }
        return null;
    }

    /**
     * Set an original value for a field
     * @param fieldId    Application defined field identifier
     * @param value      Value
     */
    protected void setOriginalValue(int fieldId, Object value) {
        // The map is created lazily under double-checked locking. Only the creation is
        // synchronized, not the put.
        if (originalValues == null) {
            synchronized(this) {
                if (originalValues == null) {
                    originalValues = new HashMap(5);
                }
            }
        }
        originalValues.put(new Integer(fieldId), value);
    }

    /**
     * Remove an original value for a field
     * @param fieldId    Application defined field identifier
     */
    protected void removeOriginalValue(int fieldId) {
        if (originalValues != null) {
            originalValues.remove(new Integer(fieldId));
        }
    }

    /**
     * Return a copy of the value of a field.
     * Load the field if it has not been loaded.
     *
     * @param fieldId      Application defined field identifier
     * @return value
     * @see WorkflowDataMediator
     */
    public Object getValue (int fieldId) {
        // A load only happens while loading is enabled. If loading is disabled, the field stays
        // unloaded and the slot's null is what gets copied and returned.
        if (! isLoaded(fieldId))
            load (fieldId);

        Object value = data[fieldId];
        // A copy is returned so that changes made by the caller never reach the stored value.
        return copyValue(value);
    }

    /**
     * Is a value for a field loaded?
     *
     * @param fieldId      Application defined field identifier
     * @return boolean loaded
     */
    public boolean isLoaded (int fieldId) {
        return loaded[fieldId];
    }

    /**
     * Set the field value.  For CATEGORY_CRITICAL fields, the original value is saved
     * before the first modification.  The field is then marked loaded and modified.
     *
     * @param fieldId      Application defined field identifier
     * @param value        value to set
     */
    public void setValue (int fieldId, Object value) {
        // The load must run before the original value is captured. Otherwise the null of an
        // unloaded slot would be saved as the original, which is still what happens while loading
        // is disabled.
        if (isCritical(fieldId)) {
            // Force a load for critical fields that are not loaded yet
            if (! isLoaded(fieldId))
                load(fieldId);

            // need to save original value
            if (! isModified(fieldId))
                setOriginalValue(fieldId, data[fieldId]);
        }

        // The value is stored as given, without a copy.
        data[fieldId] = value;
        modified[fieldId] = true;
        loaded[fieldId] = true;
    }

    /**
     * Set the field value without changing its modification flag.
     * This method is *protected* for use only within the helper.
     *
     * @param fieldId      Application defined field identifier
     * @param value        value to set
     */
    protected void setValueNoMod (int fieldId, Object value) {
        // Neither the modified flag nor any original value is touched, so the value counts as
        // loaded data, not as a change.
        data[fieldId] = value;
        loaded[fieldId] = true;
    }

    /**
     * Load a field via the data mediator.  Nothing is loaded while loading is disabled.
     *
     * @param fieldId      Application defined field identifier
     */
    public void load (int fieldId) {
        // The mediator is given the parent, not this helper. While loading is disabled, the call
        // does nothing.
        if (loadEnabled) {
            final WorkflowDataMediator mediator = WorkflowDataMediator.getInstance();
            mediator.load(fieldId, parent);
        }
    }

    /**
     * Unload all fields whose category matches one of the given category bits.
     *
     * @param categories   bit mask of categories to unload
     * @see WorkflowDataMediator
     */
    public void unloadByCategory (int categories) {
        // categories is a bit mask. Example: passing 6 (CATEGORY_VARIABLE | CATEGORY_CRITICAL)
        // unloads every variable and critical field.
        for (int i = 0; i < numFields; i ++)
            if ((fieldCategories [i] & categories) != 0)
                unload (i);
    }

    /**
     * Unload fields that have or have not been modified.
     *
     * @param isModified   unload modified fields
     * @see WorkflowDataMediator
     */
    public void unloadByModified (boolean isModified)
    {
        // Passing true throws away pending changes and their original values.
        for (int i = 0; i < numFields; i ++)
            if (modified[i] == isModified)
                unload (i);
    }

    /**
     * Unloads non-modified fields only if not equivalent to specified fields.
     *
     * @param         helper fields to compare
     */
    public void unloadNotModifiedNotEqual(OptimisticVOHelper helper) {
        for (int i = 0; i < numFields; i ++) {
            // Modified fields are kept. A field is dropped only when both helpers have it loaded
            // and the values differ, with null equal to null. Because isLoaded is checked first,
            // getValue on the other helper never triggers a load.
            if ((! modified[i]) && loaded[i] && helper.isLoaded(i) && (! fieldEquals(data[i], helper.getValue(i)))) {
                unload(i);
            }
        }
    }

    /**
     * Unloads all fields only if not equivalent to specified fields.
     *
     * @param         helper fields to compare
     */
    public void unloadNotEqual(OptimisticVOHelper helper) {
        for (int i = 0; i < numFields; i ++) {
            // Unlike unloadNotModifiedNotEqual, this also drops modified fields and their original
            // values.
            if (loaded[i] && helper.isLoaded(i) && (! fieldEquals(data[i], helper.getValue(i)))) {
                unload(i);
            }
        }
    }

    /**
     * Enable or disable loading of fields through the data mediator.
     *
     * @param      state allow load
     */
    public void setLoadEnabled(boolean state) {
        loadEnabled = state;
    }

    /**
     * Remove reference to the field data so garbage collection
     * can occur.  The loaded and modified flags and the original
     * value of the field are cleared as well.
     *
     * @param fieldId      Application defined field identifier
     * @see WorkflowDataMediator
     */
    public void unload (int fieldId) {
        // All four pieces of per-field state are reset together, so an unloaded field never
        // reports a change or keeps an original value.
        data[fieldId] = null;
        loaded[fieldId] = false;
        modified[fieldId] = false;
        removeOriginalValue(fieldId);
    }

    /**
     * Return 1 dimensional array with an id for every modified field.
     *
     * @return modified fields
     */
    public int[] getModifiedFields () {
        // Example: with 5 fields of which 1 and 3 are modified, this returns {1, 3}. With no
        // modified fields it returns an empty array.
        int[] modFields = new int [numFields];
        int numFieldsMod = 0;
        for (int i = 0; i < numFields; i ++)
            if (modified[i])
                modFields [numFieldsMod ++] = i;

        // If an array exactly as long as the mod field array is allocated,
        // just return it.  Otherwise create a new array and copy the values
        // into it.
        if (numFieldsMod != modFields.length) {
            int[] trimmedModFields = new int [numFieldsMod];
            System.arraycopy(modFields, 0, trimmedModFields, 0, numFieldsMod);
            return trimmedModFields;
        }

        return modFields;
    }

    /**
     * Return 2 dimensional array with an id for every modified field.  The first element in this array contains
     * the field ids of the modified fields.  The second element contains the category id of the modified fields.
     *
     * @return modified fields and their category
     */
    public int[][] getModifiedFieldsWithCategory () {
        // The array is sized for the worst case and trimmed afterwards, as in getModifiedFields.
        int[][] modFields = new int [2][numFields];
        int numFieldsMod = 0;

        // fill the return array
        for (int i = 0; i < numFields; i ++)
            if (modified[i]) {
                modFields[MOD_FIELDS_ID][numFieldsMod] = i;
                modFields[MOD_FIELDS_CAT][numFieldsMod] = fieldCategories[i];
                numFieldsMod ++;
            }

        // If an array exactly as long as the mod field array is allocated,
        // just return it.  Otherwise create a new array and copy the values
        // into it.
        if (numFieldsMod != modFields [MOD_FIELDS_ID].length) {
            int[][] trimmedModFields = new int [2][numFieldsMod];
            System.arraycopy(modFields [MOD_FIELDS_ID], 0, trimmedModFields [MOD_FIELDS_ID], 0, numFieldsMod);
            System.arraycopy(modFields [MOD_FIELDS_CAT], 0, trimmedModFields [MOD_FIELDS_CAT], 0, numFieldsMod);
            return trimmedModFields;
        }

        return modFields;
    }

    /**
     * This returns the internal map itself, not a copy. It is null when no original value has been
     * recorded.
     */
    protected Map getOriginalValues() {
        return originalValues;
    }

     /**
      * Are there any dirties
      *
      * @return boolean there are dirty fields
      */
     public boolean hasUpdates() {
         // The loop stops at the first modified field. With zero fields the result is false.
         boolean hasUpdates = false;
         for (int i = 0; i < numFields && ! hasUpdates; i ++) {
             hasUpdates = modified[i];
         }
         return hasUpdates;
     }

     /**
      * Make a deep copy of this helper for a new parent
      *
      * @param parent  the parent of the copy
      * @return deep copy
      */
     public Object clone(Object parent) {
        // The category and name arrays are shared with the copy. Everything else is copied below.
        OptimisticVOHelper helper = new OptimisticVOHelper(parent, fieldCategories, fieldNames, new Object[numFields],
                                                           new boolean[numFields], new boolean[numFields], new Object[numFields]);
        // update the modified and loaded flags
        System.arraycopy(modified, 0, helper.modified, 0, modified.length);
        System.arraycopy(loaded, 0, helper.loaded, 0, loaded.length);
        // Original values are deep-copied, and a null map stays null.
        helper.originalValues = copyMap(originalValues);
        helper.loadEnabled = loadEnabled;
        // make a deep copy
        for (int i = 0; i < data.length; i++) {
            // Every slot is deep-copied, including unloaded slots, which hold null.
            helper.data[i] = copyValue(data[i]);
        }
        return helper;
     }

     /**
      * Returns a deep copy of value.
      *
      * @param value   value to copy
      * @return        deep copy
      */
     private Object copyValue(Object value) {
         // Immutable values and null are returned unchanged.
         if ((value == null) || (value instanceof String) || (value instanceof Integer) || (value instanceof Boolean)
              || (value instanceof Long) || (value instanceof Short) || (value instanceof Float)
              || (value instanceof Double) || (value instanceof Character)) {
             return value;
         } else if (value instanceof Date) {   // copied as a plain Date
            // A Date subclass comes back as a plain Date carrying the same time.
            return new Date(((Date)value).getTime());
         } else if (value instanceof DistinguishedName) {  // only clone the String part of the DN
            DistinguishedName oldDN = (DistinguishedName)value;
            // Only the string form of the DN is carried into the copy.
            return(new DistinguishedName(oldDN.getAsString()));
         } else if (value instanceof WorkflowRequester) {  // clone the requester with a copy of its DN
             WorkflowRequester origRequester = (WorkflowRequester)value;
             DistinguishedName oldDN = origRequester.getDistinguishedName();
             DistinguishedName newDN = null;
             if (oldDN != null) {
                 newDN = new DistinguishedName(oldDN.getAsString());
             }
             // The type and id are passed through unchanged, and only the DN is rebuilt.
             return new WorkflowRequester(origRequester.getType(), origRequester.getId(), newDN);
         } else if (RequestKey.class.isInstance(value)) {
             return RequestKeyFactory.deepCopy((RequestKey)value);
         } else {
             // Any other type goes through the object cloner. Checked failures are rethrown as
             // WorkflowRuntimeException, so getValue and clone can throw that runtime exception.
             try {
                 // Deep copy through the workflow object cloner.
                 return(ObjectCloner.deepCopyForWorkflow(value));
             } catch (NotSerializableException e) {
                 final StandardExceptionParameters sep = new StandardExceptionParameters(e);
                 throw new WorkflowRuntimeException(null, sep.getMessageId(), sep.getTokens(), e);
             } catch (IOException e) {
                 final StandardExceptionParameters sep = new StandardExceptionParameters(e);
                 throw new WorkflowRuntimeException(null, sep.getMessageId(), sep.getTokens(), e);
             } catch (ClassNotFoundException e) {
                 final StandardExceptionParameters sep = new StandardExceptionParameters(e);
                 throw new WorkflowRuntimeException(null, sep.getMessageId(), sep.getTokens(), e);
             }
         }
     }


    /**
     * Returns a deep copy of value.
     *
     * @param value   map to copy
     * @return        deep copy
     */
    private Map copyMap(Map value) {
        // A null map is returned as null. Keys are shared and values are deep-copied.
        Map outputMap = value;
        if (value != null) {
            outputMap = new HashMap(value.size());
            Set mapEntrySet = value.entrySet();
            Iterator mapEntryIt = mapEntrySet.iterator();
            while (mapEntryIt.hasNext()) {
                Map.Entry item = (Map.Entry)mapEntryIt.next();
                outputMap.put(item.getKey(), copyValue(item.getValue()));
            }
        }
        return(outputMap);
    }

    /**
     * Clear the modified field
     */
    public void clearModifiedFields() {
        // Values and loaded flags are kept, so the current data becomes the new baseline and all
        // original values are dropped.
        for (int i = 0; i < numFields; i ++) {
            modified[i] = false;
        }
        originalValues = null;
    }

    /**
     * Set all fields to be loaded.  This is to be used when a
     * VO is known to be complete (not missing any values).
     */
    public void setAllLoaded() {
        // No data changes here. Slots that were never filled will now read as null without a load.
        for (int i = 0; i < numFields; i ++) {
            loaded[i] = true;
        }
    }

    /**
     * Update the unmodified fields in the object without touching
     * the modified fields.  This will also mark unloaded fields as loaded.
     *
     * @param helper         helper to pick values from
     */
    public void updateUnmodifiedFields(OptimisticVOHelper helper) {
        for (int i = 0; i < numFields; i ++) {
            if (! modified[i]) {
                // References are taken from the other helper without a copy. A source field that
                // is not loaded hands over its null and still becomes loaded here.
                setValueNoMod(i, helper.data[i]);
            }
        }
    }

    /**
     * Update the unmodified fields in the object from the loaded fields
     * of the given helper without touching the modified fields.  This will not load.
     * @param helper         helper to pick values from
     */
    public void replaceUnmodifiedFields(OptimisticVOHelper helper) {
        for (int i = 0; i < numFields; i ++) {
            // Only fields loaded in the source are taken, so unloaded source fields leave this
            // helper's state as it is.
            if (! modified[i] && helper.loaded[i]) {
                setValueNoMod(i, helper.data[i]);
            }
        }
    }

    /**
     * Returns the number of fields in the VO
     * @return         the number of fields in the VO
     */
    public int getNumFields() {
        return(numFields);
    }

    /**
     * make a human readable string with the VO and names on fields
     * @return         a human readable string
     */
    public String toString() {
        // Example output: "a: x, b: <NOT_LOADED>". There is no trailing separator after the last
        // field.
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < numFields; i ++) {
            result.append(fieldNames[i]);
            result.append(": ");
            if (isLoaded(i)) {
                result.append(data[i]);
            } else {
                result.append("<NOT_LOADED>");
            }
            if (i != numFields - 1) {
                result.append(", ");
            }
        }
        return result.toString();
    }

    /**
     * make a developer readable string with the VO details
     * @return         a developer readable string
     */
    public String dumpInternalState() {
        StringBuffer buffer = new StringBuffer();
        // The first entry is a header naming the columns of each following bracketed entry.
        buffer.append("[<fieldName>,<loaded>,<modified>,<value>,<originalValue>]");
        for (int i = 0; i < numFields; i ++) {
            buffer.append(", [");
            buffer.append(fieldNames[i]);
            buffer.append(", ");
            buffer.append(loaded[i]);
            buffer.append(", ");
            buffer.append(modified[i]);
            buffer.append(", ");
            if (loaded[i]) {
                buffer.append(data[i]);
            } else {
                buffer.append("-");
            }
            buffer.append(", ");
            if (isOriginalValueSet(i)) {
                buffer.append(getOriginalValue(i));
            } else {
                buffer.append("-");
            }
            buffer.append("]");
        }
        return buffer.toString();
    }

    /**
     * compare style of equals method for VOs, understands load states on fields
     * @param compObj         the object to compare to
     * @return         true if all fields loaded in both helpers are equal
     */
    public boolean equals(Object compObj) {
        // Only fields loaded on both sides are compared. Two helpers with equal field counts and
        // no field loaded in common compare equal. compObj is cast without a type check.
        boolean isEqual = true;
        OptimisticVOHelper compHelper = (OptimisticVOHelper)compObj;
        if (numFields == compHelper.numFields) {
            for (int i = 0; i < numFields && isEqual; i++) {
                if (loaded[i] && compHelper.loaded[i]) {
                    if (data[i] != null) {
                        isEqual = data[i].equals(compHelper.data[i]);
                    } else {
                        isEqual = (compHelper.data[i] == null);
                    }
                }
            }
        } else {
            isEqual = false;
        }
        return isEqual;
    }

    /**
     * equals compares only the fields loaded on both sides, so the field count is all that
     * equal helpers are sure to share.
     */
    public int hashCode() {
        return numFields;
    }

    /**
     * checks equality of two object fields
     * @param field1         first object for assessment
     * @param field2         second object for assessment
     * @return         field1.equals(field2)
     */
    private boolean fieldEquals(Object field1, Object field2) {
        // Two nulls are equal. A null against a non-null value is never equal.
        if ((field1 == null) || (field2 == null)) {
            return((field1 == null) && (field2 == null));
        } else {
            return(field1.equals(field2));
        }
    }
}
