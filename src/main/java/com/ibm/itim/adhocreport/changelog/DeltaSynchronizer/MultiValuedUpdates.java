/*
 * Records the sequence of value steps made to one multi-valued attribute and collapses them into
 * the fewest equivalent operations. newUpdate appends a step, and a REPLACE discards every earlier
 * step, so a REPLACE can only sit first in the list. getAll then folds the list: after a REPLACE
 * it yields one REPLACE, and otherwise it yields at most one DELETE followed by one ADD.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.ArrayList;

class MultiValuedUpdates
    implements ValueUpdates
{

    private static short INITIAL_UPDATE_SIZE = 1;
    private ArrayList m_updates;

    public MultiValuedUpdates()
    {
        m_updates = new ArrayList(INITIAL_UPDATE_SIZE);
    }

    /**
     * When getAll yields both a DELETE and an ADD, the DELETE comes first and is the one returned.
     */
    public ValueUpdate getSingleUpdate()
    {
        ValueUpdate vUpdateArr[] = getAll();
        return vUpdateArr != null && vUpdateArr.length > 0 ? vUpdateArr[0] : null;
    }

    public ValueUpdate[] getAll()
    {
        if(m_updates.size() < 1)
            return null;
        MultiValuedUpdate firstUpdate = (MultiValuedUpdate)m_updates.get(0);
        ValueUpdate effectiveUpdates[];
        // Later ADD values are appended to a fresh copy and DELETE values are removed from it, so
        // the stored steps stay unchanged. For example, REPLACE[a], ADD[b], DELETE[a] yields
        // REPLACE[b]. Other operations are skipped.
        if(firstUpdate.getOperation() == ValueOperation.REPLACE)
        {
            MultiValuedUpdate finalUpdate = new MultiValuedUpdate(ValueOperation.REPLACE);
            finalUpdate.addValuesFrom(firstUpdate);
            effectiveUpdates= new ValueUpdate[1];
            effectiveUpdates[0] = finalUpdate;
            int index;
            MultiValuedUpdate nextUpdate;
            for(index = 1; index < m_updates.size(); index++)
            {
                nextUpdate = (MultiValuedUpdate)m_updates.get(index);
                if(nextUpdate.getOperation() == ValueOperation.ADD)
                {
                    finalUpdate.addValuesFrom(nextUpdate);
                }
                else if(nextUpdate.getOperation() == ValueOperation.DELETE)
                {
                    finalUpdate.deleteValuesFrom(nextUpdate);
                }
            }
        } else
        {
            int index;
            MultiValuedUpdate nextUpdate;
            MultiValuedUpdate addUpdate = new MultiValuedUpdate(ValueOperation.ADD);
            MultiValuedUpdate delUpdate = new MultiValuedUpdate(ValueOperation.DELETE);
            for(index = 0; index < m_updates.size(); index++)
            {
                nextUpdate = (MultiValuedUpdate)m_updates.get(index);
                if(nextUpdate.getOperation() == ValueOperation.ADD)
                {
                    addUpdate.addValuesFrom(nextUpdate);
                }
                else if(nextUpdate.getOperation() == ValueOperation.DELETE)
                {
                    // The delete is copied so that removeIntersection does not alter the stored
                    // step. A value added earlier and now deleted cancels out: ADD[a,b] then
                    // DELETE[b,c] leaves ADD[a] and DELETE[c].
                    MultiValuedUpdate delCopy = new MultiValuedUpdate(ValueOperation.DELETE);
                    delCopy.addValuesFrom(nextUpdate);
                    MultiValuedUpdate.removeIntersection(addUpdate, delCopy);
                    if(delCopy.size() > 0)
                        delUpdate.addValuesFrom(delCopy);
                }
            }
            

            // DELETE is placed before ADD in the result. An ADD does not cancel an earlier DELETE,
            // so DELETE[x], ADD[x] keeps both. The result is null when every add was cancelled and
            // no delete remains.
            if(addUpdate.size() > 0)
            {
                if(delUpdate.size() > 0)
                {
                    effectiveUpdates = new ValueUpdate[2];
                    effectiveUpdates[0] = delUpdate;
                    effectiveUpdates[1] = addUpdate;
                } else
                {
                    effectiveUpdates = new ValueUpdate[1];
                    effectiveUpdates[0] = addUpdate;
                }
            } else
            if(delUpdate.size() > 0)
            {
                effectiveUpdates = new ValueUpdate[1];
                effectiveUpdates[0] = delUpdate;
            } else
            {
                effectiveUpdates = null;
            }
        }
        return effectiveUpdates;
    }

    public void clear()
    {
        m_updates.clear();
    }

    public String toString()
    {
        String val = null;
        if(m_updates.size() < 1)
            val = "NO UPDATES";
        else
            val = m_updates.toString();
        return val;
    }

    public ValueUpdate newUpdate(ValueOperation op)
    {
        MultiValuedUpdate newUpdate;
        if(op == ValueOperation.REPLACE)
        {
            // A replace makes all earlier steps irrelevant, and clearing them keeps REPLACE as the
            // first element, which is the one getAll checks.
            m_updates.clear();
            newUpdate = new MultiValuedUpdate(ValueOperation.REPLACE);
        } else
        {
            newUpdate = new MultiValuedUpdate(op);
        }
        m_updates.add(newUpdate);
        return newUpdate;
    }
}
