/*
 * Sends each traversal callback to an ordered list of criteria. Start and end notifications go to
 * every non-null entry. A visit call asks the entries in insertion order until one returns null,
 * and it yields the last value produced.
 */
package com.ibm.itim.sdo.util;

import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.TraversalCriteria;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Supports invoking a list of traversal criteria in turn.  The invocation
 * of each individual criteria stops when it returns indicating that traversal
 * should be stopped.
 */
public class CompositeCriteria implements TraversalCriteria
{
    /**
     * Raw list kept in insertion order; it may hold null entries, which every callback skips.
     */
    private List criteria;
    private boolean depthFirst;
    
    public CompositeCriteria() {
        super();
        criteria = new ArrayList();
    }

    public void addCriteria(TraversalCriteria c) throws SDOException {
        criteria.add(c);
    }

    public Object visit(DataObject dataObject, Property property) throws SDOException {
        Object visitResult = null;
        boolean result = false;
        // The loop ends at the first null result: with A returning "x", B returning null and C
        // after them, C is never called and null is returned. With no criteria at all, visit
        // returns null.
        for (Iterator c = criteria.iterator(); c.hasNext() && !result; ) {
            TraversalCriteria visitor = (TraversalCriteria)c.next();
            if (visitor != null) {
                visitResult = visitor.visit(dataObject, property);
                if (visitResult == null) result=true;
            }
        }
        return visitResult;
    }

    public void endDataObject(DataObject dataObject) throws SDOException {
        for (Iterator c = criteria.iterator(); c.hasNext();) {
            TraversalCriteria visitor = (TraversalCriteria)c.next();
            if (visitor != null)
                visitor.endDataObject(dataObject);
        }
    }

    public void startDataObject(DataObject dataObject) throws SDOException {
        for (Iterator c = criteria.iterator(); c.hasNext();) {
            TraversalCriteria visitor = (TraversalCriteria)c.next();
            if (visitor != null)
                visitor.startDataObject(dataObject);
        }
    }

}
