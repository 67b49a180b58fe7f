/*
 * Named status values for a migration process, from SUBMITTED through PROCESSING to the completed,
 * aborted and cancelled states. The constructor is protected so the status bean can rebuild a
 * status from the string it reads from the database. equals compares that string, so a rebuilt
 * object equals the constant with the same label.
 */
package com.ibm.itim.apps.ejb.migration;

import java.io.Serializable;

/**
 * Migration process status
 * 
 */
public class MigrationProcessStatus implements Serializable
{


    public static final MigrationProcessStatus IDLE = new MigrationProcessStatus( "IDLE" );
    public static final MigrationProcessStatus COMPLETED_SUCCESS = new MigrationProcessStatus( "COMPLETED_SUCCESS" );
    public static final MigrationProcessStatus COMPLETED_ERROR = new MigrationProcessStatus( "COMPLETED_ERROR" );
    public static final MigrationProcessStatus ABORTED = new MigrationProcessStatus( "ABORTED" );
    public static final MigrationProcessStatus CANCELLING = new MigrationProcessStatus( "CANCELLING" );
    public static final MigrationProcessStatus CANCELLED = new MigrationProcessStatus( "CANCELLED" );
    public static final MigrationProcessStatus PROCESSING = new MigrationProcessStatus( "PROCESSING" );
    public static final MigrationProcessStatus SUBMITTED = new MigrationProcessStatus( "SUBMITTED" );

    /**
     * Status label; the bean reads it from and matches it against the PROCESSSTATUS column.
     */
    private String value;

    protected MigrationProcessStatus( String value )
    {
        this.value = value;
    }

    protected String getProcessStatus()
    {
        return this.value;
    }

    public boolean equals( Object obj )
    {
        if ( ( obj instanceof MigrationProcessStatus ) )
        {
            // Comparing strings rather than references is what lets a rebuilt status match a
            // constant; for example, new
            // MigrationProcessStatus("COMPLETED_SUCCESS").equals(COMPLETED_SUCCESS) is true.
            return ( (MigrationProcessStatus)obj ).value.equals( this.value );
        }
        else
        {
            return false;
        }
    }

}
