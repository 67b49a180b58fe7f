package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Tracks one attribute's values and what changed since construction, so the changes can be sent as
 * add, remove or replace operations instead of rewriting every value.
 */
class ValueChange implements Serializable
{
    private Collection originalList;
    private Map removeTable;
    private Map valueTable;
    private Map addTable;
    private boolean isBinaryAttribute;
    private boolean isDataReplaced;

    ValueChange()
    {
    }

    // constructor if attribute is single-valued or multi-valued
    ValueChange( Map valueMap , boolean isBinary )
    {
        // A separate copy of the original keys; it later tells whether a key was there at the
        // start, and it stays unchanged when values are added to or removed from the value map.
        originalList = new Vector( valueMap.keySet() );
        removeTable = new Hashtable();
        addTable = new Hashtable();
        // The caller's map is kept, not copied, so every add, remove or modify also changes the
        // map the caller passed in.
        valueTable = valueMap;
        isBinaryAttribute = isBinary;
    }

    protected Map getData()
    {
        return valueTable;
    }

    protected boolean isBinaryAttribute()
    {
        return isBinaryAttribute;
    }

    protected Object getValue( Object key )
    {
        return valueTable.get( key );
    }

    /**
     * Adds only a key not yet present and returns true; a duplicate key leaves both the value and
     * the add table unchanged and returns false.
     */
    protected boolean addValue( Object key , Object value )
    {
        boolean added = false;
        if ( !valueTable.containsKey( key ) )
        {
            valueTable.put( key , value );
            added = true;
            addTable.put( key , value );
        }
        return added;
    }

    /**
     * Returns false when the key is absent or maps to null; otherwise the old value is kept in the
     * remove table so getChanges can name it for removal.
     */
    protected boolean removeValue( Object key )
    {
        boolean removed = false;
        Object o = valueTable.get( key );
        if ( o != null )
        {
            if ( !removeTable.containsKey( key ) ) // the original value is recorded only once
            {
                removeTable.put( key , o );
            }
            else
            {
                addTable.remove( key );
            }
            valueTable.remove( key );
            removed = true;
        }
        return removed;
    }

    // a modified original value is recorded as removed and its new value as added;
    // the current values always receive the new value
    protected void modifyValue( Object key , Object value )
    {
        // Only keys present at construction are recorded for removal; a key added later takes the
        // new value in the current values and in the add table.
        if ( originalList.contains( key ) )
        {
            if ( !removeTable.containsKey( key ) ) // the original value is recorded only once
            {
                Object o = valueTable.get( key );
                removeTable.put( key , o );
            }
            addTable.put( key , value );
        }
        else if ( addTable.containsKey( key ) )
        {
            addTable.put( key , value );
        }
        valueTable.put( key , value );
    }

    // base method for replacing an attribute's value(s)
    protected void setData( Map newValues )
    {
        // These clears act on the old value map before it is dropped, so a caller still holding
        // that map sees it emptied.
        removeTable.clear();
        valueTable.clear();
        addTable.clear();
        // original attribute values lost, cannot be removed
        valueTable = newValues;
        originalList.clear();
        // getChanges reads this flag as "setData was called", even when the new map is empty.
        isDataReplaced = true;
    }

    // converts added or removed values for an attribute into the collection
    // of AttributeChangeOperations
    protected Collection getChanges( String attributeName )
    {
        Collection atrChanges = new Vector();

        // Example: after setData with two values, one replace with both strings is produced;
        // after setData with no values, one replace with no values clears the attribute.
        if ( isDataReplaced || originalList.isEmpty() && !valueTable.isEmpty() )
        {
            // call to setData occurred; all current values are written
            // with a single replace attribute modification
            Collection values = valueTable.values();
            Collection newValues = new Vector( values.size() );

            Iterator e = values.iterator();
            while ( e.hasNext() )
            {
                Object o = e.next();
                newValues.add( o.toString() );
            }
            AttributeValue av = new AttributeValue( attributeName , newValues );

            AttributeChangeOperation changeAttr = new AttributeChangeOperation();
            // 2 is the replace action code here, the same one the binary branch below uses.
            changeAttr.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);

            Collection col = new Vector( 1 );
            col.add( av );
            changeAttr.setChangeData( col );
            atrChanges.add( changeAttr );
        }           // end-if: call to setData
        else
        {
            // When both tables have entries, the add operation is placed in the result ahead of
            // the remove or replace operation.
            if ( !addTable.isEmpty() )
            {
                // 1 add operation; 1 AttributeValue, all new values
                AttributeChangeOperation addAttr = new AttributeChangeOperation();
                // 1 is the add action code here.
                addAttr.setModificationAction(AttributeChangeOperation.ADD_ACTION);
                // convert Java objects to strings
                Collection values = addTable.values(); // Java objects
                Collection newValues = new Vector( values.size() ); // Strings
                Iterator e = values.iterator();
                while ( e.hasNext() )
                {
                    Object o = e.next();
                    newValues.add( o.toString() );
                }
                AttributeValue av = new AttributeValue( attributeName , newValues );
                Collection col = new Vector( 1 );
                col.add( av );
                addAttr.setChangeData( col );
                atrChanges.add( addAttr );
            }               // end-if: new values exist
            if ( !removeTable.isEmpty() )
            {
                // Binary values are not removed one by one; the remaining current values are
                // written with a single replace instead.
                if ( !isBinaryAttribute )
                {
                    // 1 remove operation; 1 AttributeValue, all values to remove
                    AttributeChangeOperation removeAttr = new AttributeChangeOperation();
                    // 3 is the remove action code here.
                    removeAttr.setModificationAction(AttributeChangeOperation.REMOVE_ACTION);
                    // convert Java objects to strings
                    Collection values = removeTable.values(); // Java objects
                    Collection newValues = new Vector( values.size() ); // Strings
                    Iterator e = values.iterator();
                    while ( e.hasNext() )
                    {
                        Object o = e.next();
                        newValues.add( o.toString() );
                    }
                    AttributeValue av = new AttributeValue( attributeName , newValues );
                    Collection col = new Vector( 1 );
                    col.add( av );
                    removeAttr.setChangeData( col );
                    atrChanges.add( removeAttr );
                }           // end-if: non-binary attribute
                else
                {
                    // binary attribute; 1 replace operation; 1 AttributeValue
                    // with all current values
                    AttributeChangeOperation replaceAttr = new AttributeChangeOperation();
                    // This replace already holds every current value, so when an add operation is
                    // in the result too, its values also appear in this replace.
                    replaceAttr.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);
                    // convert Java objects to strings
                    Collection values = valueTable.values(); // Java objects
                    Collection newValues = new Vector( values.size() ); // Strings
                    Iterator e = values.iterator();
                    while ( e.hasNext() )
                    {
                        Object o = e.next();
                        newValues.add( o.toString() );
                    }
                    AttributeValue av = new AttributeValue( attributeName , newValues );
                    Collection col = new Vector( 1 );
                    col.add( av );
                    replaceAttr.setChangeData( col );
                    atrChanges.add( replaceAttr );
                }               // end-if: binary attribute
            }               // end-if: deleted values exist
        }               // end-if: adds and removes
        return atrChanges;
    }
}
