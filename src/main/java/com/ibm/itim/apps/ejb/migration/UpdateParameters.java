/*
 * Parameters for an UPDATE migration: the operation type is fixed to UPDATE, and the object
 * carries a map of ImportConflict resolutions keyed by string plus an apply-for-all flag that
 * starts false. setConflictResolutions stores the caller's map by reference and discards any
 * entries added earlier with addConflictResolution.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.itim.migration.ImportConflict;

import java.util.HashMap;

/**
 * The migration operation input parameters for UPDATE operation
 * 
 */
public class UpdateParameters extends MigrationOperationParameters
{
    private HashMap importConflicts;
    private boolean applyForAll;

    public UpdateParameters()
    {
        super( MigrationOperationType.UPDATE );
        importConflicts = new HashMap();
        applyForAll = false;
    }

    public void addConflictResolution( String key, ImportConflict ic )
    {
        importConflicts.put( key, ic );
    }

    public void setConflictResolutions( HashMap conflicts )
    {
        importConflicts = conflicts;
    }

    public HashMap getConflictResolutions()
    {
        return importConflicts;
    }

    public void setApplyForAll( boolean flag )
    {
        applyForAll = flag;
    }

    public boolean getApplyForAll()
    {
        return applyForAll;
    }
}
