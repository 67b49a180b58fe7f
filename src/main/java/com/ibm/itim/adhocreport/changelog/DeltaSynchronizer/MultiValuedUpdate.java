/*
 * Holds the values of one ADD, DELETE or REPLACE step on a multi-valued attribute, in arrival
 * order with duplicates kept. Accessors return null rather than an empty result when the list is
 * empty. The merge helpers read another instance's list directly to add, subtract or cancel
 * values.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.ArrayList;
import java.util.Collection;

class MultiValuedUpdate extends ValueUpdate
{

    private static int INITIAL_SIZE = 1;
    private ArrayList m_values;

    public MultiValuedUpdate(ValueOperation op)
    {
        super(op);
        m_values = new ArrayList(INITIAL_SIZE);
    }

    public void setValue(Object val)
    {
        m_values.add(val);
    }

    public void setValues(Collection values)
    {
        if(values.size() > 0)
            m_values.addAll(values);
    }

    public boolean addValuesFrom(MultiValuedUpdate mvUpdate)
    {
        return m_values.addAll(mvUpdate.m_values);
    }

    public Object getSingleValue()
    {
        return m_values.size() > 0 ? m_values.get(0) : null;
    }

    public Collection getValues()
    {
        // Returns the live internal list, not a copy, so changes a caller makes to it alter this
        // update.
        return m_values.size() > 0 ? ((Collection) (m_values)) : null;
    }

    public boolean deleteValuesFrom(MultiValuedUpdate mvUpdate)
    {
        return m_values.removeAll(mvUpdate.m_values);
    }

    /**
     * Cancels values found in both updates; for example, [a,b] and [b,c] become [a] and [c]. mvu1
     * is copied first because its original values are what get removed from mvu2.
     */
    public static boolean removeIntersection(MultiValuedUpdate mvu1, MultiValuedUpdate mvu2)
    {
        ArrayList list = new ArrayList(mvu1.m_values);
        if(mvu1.m_values.removeAll(mvu2.m_values))
        {
            mvu2.m_values.removeAll(list);
            return true;
        } else
        {
            return false;
        }
    }

    public Object[] getAllValues()
    {
        if(m_values.size() > 0)
            return m_values.toArray();
        else
            return null;
    }

    public int size()
    {
        return m_values.size();
    }

    public Object getValueAtIndex(int index)
    {
        return index < m_values.size() ? m_values.get(index) : null;
    }

    public String toString()
    {
        return m_values.toString();
    }
}
