/*
 * Walks a collection as String values, casting each element; ReconciliationAttributes hands one
 * out over its attribute names.
 */
package com.ibm.itim.remoteservices.ejb.reconciliation;

import java.util.Collection;
import java.util.Iterator;

public class ReconciliationAttributeIterator
{
    private Iterator iterator;

    ReconciliationAttributeIterator( Collection attributes )
    {
        iterator = attributes.iterator();
    }

    public String next()
    {
        return (String)iterator.next();
    }

    public boolean hasNext()
    {
        return iterator.hasNext();
    }

}
