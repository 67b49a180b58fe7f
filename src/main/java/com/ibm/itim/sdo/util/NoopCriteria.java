/*
 * Reads each visited property's value from the data object without changing anything; the start
 * and end callbacks do nothing.
 */
package com.ibm.itim.sdo.util;

import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.TraversalCriteria;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

public class NoopCriteria implements TraversalCriteria
{
    public NoopCriteria() {
        super();
    }

    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.TraversalCriteria#visit(commonj.sdo.DataObject, commonj.sdo.Property)
     */
    public Object visit(DataObject dataObject, Property property) throws SDOException {
        Object val = null;
        // Types that TypeMapper reports as primitive are read with get; any other type is read
        // with getDataObject.
        if (TypeMapper.isPrimitive(property.getType()))
            val = dataObject.get(property);
        else
            val = dataObject.getDataObject(property);
        return val;
    }

    public void endDataObject(DataObject dataObject) throws SDOException {
        /* do nothing */
        return;
    }

    public void startDataObject(DataObject dataObject) throws SDOException {
        /* do nothing */
        return;
    }

}
