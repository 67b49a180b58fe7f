package com.ibm.itim.workflow.model.type;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.workflow.admin.ejb.ListStoreManager;
import com.ibm.itim.workflow.admin.ejb.ListStoreManagerHome;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

/**
 * This is the mapper descriptor for the collection interface which is used for the
 *   multi valued relevant data in workflow.
 */
public class DatabaseList extends AbstractList implements Serializable {

    /**
     * count mirrors the number of rows stored under key; size, get and the bounds checks read it
     * instead of querying the store.
     */
    private int count = 0;
    private long key = 0;

    // Number of tuples per batch
    private static final int BATCH_SIZE = 100;

    static Class databaseListClass;
    static Class listStoreManagerHomeClass;

/**
 * Constructor for <code>DatabaseList</code>.
 *  This object will maintain a database bean
 *    for holding the list data.
 * <BR>If a list is passed in, its content will be copied into the database bean.
 */
    public DatabaseList(List list) {

        if (list != null) {
            // Make a DatabaseList if needed
            if (list instanceof DatabaseList) {
                // Just copy key and count
                DatabaseList dbList = (DatabaseList)list;
                // Sharing the key means both lists address the same stored rows, so changes
                // through one are seen by the other, while each keeps its own count.
                key = dbList.getKey();
                count = dbList.size();
            }
            else {
                // Generate new key, and copy data
                key = GUIDGenerator.gInstance().guid();
                count = 0;
                // count is reset to zero first, so addElements starts writing at index 0 of the
                // fresh key.
                init(list);
            }
        }
        else {
            key = GUIDGenerator.gInstance().guid();
            count = 0;
        }
    }

/**
 * Constructor for <code>DatabaseList</code>
 */
   public DatabaseList() {
        key = GUIDGenerator.gInstance().guid();
        count = 0;
    }

/**
 * Copies the contents of the collection into the database bean
 */
    private void init(Collection collection) {

        int newElements = collection.size();
        // collection.size() returns an int, so this check only catches a size of exactly
        // Integer.MAX_VALUE.
        if (newElements >= Integer.MAX_VALUE) {
            throw new ArrayIndexOutOfBoundsException(count + newElements);
        }

        // Do load from source, i.e. map to existing list store records
        ListStore lStore = new ListStore(key);
        // count becomes the number of elements the store reports as written, which may be fewer
        // than the collection held.
        count = lStore.addElements(count, collection);
    }

/**
 * Return the number of elements in this list.
 */
    public int size() {
        return count;
    }

/**
 * Return key of this list.
 */
    long getKey() {
        return key;
    }

/**
 * Returns true if this list contains no elements.
 */
    public boolean isEmpty() {
        return (count == 0);
    }

/**
 * Removes all elements from the bean.
 */
    public void clear() {

        removeAll();
    }

/**
 * Appends the element to the end of the list.
 */
    public boolean add(Object o) {
        // Keeps count strictly below Integer.MAX_VALUE, so count + 1 never wraps negative.
        if (count + 1 >= Integer.MAX_VALUE) {
            throw new ArrayIndexOutOfBoundsException(count + 1);
        }

        // Insert in list store
        ListStore lStore = new ListStore(key);
        // count only advances when the store reports the insert, but true is returned either way.
        if (lStore.addElement(count, o)) {
            count++;
        }
        return true;
    }

/**
 * Appends all the elements contained in the specified collection
 */
    public boolean addAll(Collection collection) {

        int newElements = collection.size();
        // count + newElements can exceed the int range and wrap negative, which would pass this
        // check; for example 2,000,000,000 + 500,000,000 wraps to a negative sum.
        if (count + newElements >= Integer.MAX_VALUE) {
            throw new ArrayIndexOutOfBoundsException(count + newElements);
        }

        // Do load from source, i.e. map to existing list store records
        ListStore lStore = new ListStore(key);
        int elementsAdded = lStore.addElements(count, collection);
        count += elementsAdded;
        // Returns false when the store wrote fewer elements than offered; count still grows by the
        // number actually written.
        if (newElements == elementsAdded) {
            return true;
        }
        else {
            return false;
        }
    }

/**
 * Returns the element at the specified position in this list
 */
    public Object get(int index) {

        // The index is checked against the cached count, not against the store.
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }

        ListStore lStore = new ListStore(key);
        Object element = lStore.getElement(index);
        return element;
    }

/**
 * Efficiently clear the <code>DatabaseList</code>.
 */
    public void removeAll() {
        ListStore lStore = new ListStore(key);
        lStore.removeAll();
        // After the rows are removed a new key is taken, so this list no longer shares storage
        // with any list that copied the old key.
        key = GUIDGenerator.gInstance().guid();
        count = 0;
    }

/**
  * This method is called to remove the entries from the list store in batches of BATCH_SIZE (100) tuples.
  * This method removes all elements from the bean.
  */
    public void removeInBatches() throws EntityFailure   {

    	// The Class object is looked up once and kept in a static field, so later calls reuse it.
    	PDLogger log = JLogUtil.getTraceLogger( databaseListClass  == null ?
    			databaseListClass = classForName("com.ibm.itim.workflow.model.type.DatabaseList") :
    			databaseListClass);
    	final String CLASS_NAME = ( databaseListClass  == null ?
    			databaseListClass = classForName("com.ibm.itim.workflow.model.type.DatabaseList") :
    			databaseListClass).getName();

        ListStoreManager dbListManager = null;

        try {
        	ListStoreManagerHome dbListManagerHome = (ListStoreManagerHome)EJBFactory.getHome("wf_ejb.enroleejb.ListStoreManagerHome",
        			listStoreManagerHomeClass == null ?
    				listStoreManagerHomeClass = classForName("com.ibm.itim.workflow.admin.ejb.ListStoreManagerHome") :
    				listStoreManagerHomeClass);
        	// The manager bean is bound to this list's key; the finally block removes it whether
        	// or not deletion succeeded.
        	dbListManager = dbListManagerHome.create(key);

            int numDeleted = 1;
            int indexId = 0;
            log.text( Level.DEBUG_MAX, CLASS_NAME, "removeInBatches", "Created instance of ListStoreManager." );
            // indexId grows by BATCH_SIZE before each call, so the bound passed is 100, 200, ...
            // until it reaches count; count 250 gives calls with 100, 200 and 300.
            while (indexId < count)	{
                indexId += BATCH_SIZE;
                numDeleted = dbListManager.removeFromListStore(indexId);
                log.text( Level.DEBUG_MAX, CLASS_NAME, "removeInBatches",
                		"Number of records deleted with indexId <" + indexId + " is : " + numDeleted);
                // A result of -1 stops the loop early and is turned into EntityFailure below.
                if(numDeleted == -1)	{
                	break;
                }
            }

            if(numDeleted == -1)	{
                throw new EntityFailure("DatabaseList could not be cleared", null);
            }
            count = 0;
        }	catch (Exception e)	{
        	log.text( Level.DEBUG_MAX, CLASS_NAME, "removeInBatches", "Exception caught while executing." );
        	throw new EntityFailure("DatabaseList could not be cleared", null);
		}	finally	{
			// A failure to remove the bean is only logged, so it never hides the outcome of the
			// deletion.
			if(dbListManager != null)	{
				try {
					dbListManager.remove();
				}	catch(Exception e)	{
					log.text( Level.DEBUG_MAX, CLASS_NAME, "removeInBatches",
							"Failed to remove instance of ListStoreManager." );
				}
			}
		}
    }

/**
 * Replaces the element at the specified position in this list with the specified
 *   element, and return the old element.
 */
    public Object set(int index, Object obj) {

        // Get old object
        Object objOld = get(index);

        ListStore lStore = new ListStore(key);
        lStore.updateElement(index, obj);

        return objOld;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Database list key=" + key);
        buf.append(" size=" + count);
        return buf.toString();
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers need no
     * throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError(e.getMessage());
            throw error;
        }
    }
}
