/*
 * Carries the progress of one migration process across the remote boundary: an ID that selects the
 * status row, processed and remaining counts, a status, and a map of import conflicts keyed by
 * string. A new instance starts as IDLE with an empty conflict map.
 * MigrationStatusManagerBean.getStatus fills in the processed count and the status from the row
 * whose ID matches. setResolutionForAll applies one resolution choice to every stored conflict.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.itim.migration.ImportConflict;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Migration Process Information
 * 
 */
public class MigrationProcessInfo implements Serializable
{

    /**
     * Raw map from a caller-chosen key to ImportConflict; addConflict overwrites any entry with
     * the same key.
     */
    private HashMap conflicts = new HashMap();
    private int processed;
    private int remaining;
    private MigrationProcessStatus status;
    private long processID;

    public MigrationProcessInfo()
    {
        status = MigrationProcessStatus.IDLE;
    }

    /**
     * Protected, so only code in this package or a subclass sets the ID the bean uses as the table
     * key.
     */
    protected void setProcessID( long processID )
    {
        this.processID = processID;
    }

    protected long getProcessID()
    {
        return this.processID;
    }

    public MigrationProcessStatus getStatus()
    {
        return status;
    }

    public HashMap getConflicts()
    {
        return conflicts;
    }

    public int getProcessedCount()
    {
        return this.processed;
    }

    public int getRemainingCount()
    {
        return this.remaining;
    }

    public void setProcessCount( int processCount )
    {
        this.processed = processCount;
    }

    public void setRemainingCount( int remainingCount )
    {
        this.remaining = remainingCount;
    }

    public void addConflict( String key, ImportConflict conflict )
    {
        this.conflicts.put( key, conflict );
    }

    public void setConflicts( HashMap importconflicts )
    {
        // Stores the caller's map by reference, so later changes the caller makes to it show here.
        this.conflicts = importconflicts;
    }

    public void setStatus( MigrationProcessStatus stat )
    {
        status = stat;
    }

    public void setResolutionForAll( boolean keepExisting, boolean keepNew )
    {
        // An empty map is left untouched. Only the values are visited and the keys are ignored.
        // Each value is cast to ImportConflict, so a map passed to setConflicts that holds other
        // types fails here.
        if ( conflicts.size() > 0 )
        {
            Iterator it = conflicts.values().iterator();
            while ( it.hasNext() )
            {
                ImportConflict ic = ( ImportConflict )it.next();
                ic.setResolution( keepExisting, keepNew );
            }
        }
    }
}
