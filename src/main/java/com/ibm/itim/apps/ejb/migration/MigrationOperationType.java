/*
 * A fixed set of four named migration operations: difference, update, export and agent profile
 * install. The constructor is private, so code can only use these constants. equals compares the
 * string value rather than identity, so a copy rebuilt by deserialization still equals the
 * constant with the same label.
 */
package com.ibm.itim.apps.ejb.migration;

import java.io.Serializable;

/**
 * MigrationOperationType defines the types of operations that can be performed on a master or replica
 * system
 */
public class MigrationOperationType implements Serializable 
{
    public static final MigrationOperationType DIFFERENCE = new MigrationOperationType( "DIFFERENCE" );
    public static final MigrationOperationType UPDATE = new MigrationOperationType( "UPDATE" );
    public static final MigrationOperationType EXPORT = new MigrationOperationType( "EXPORT" );
    public static final MigrationOperationType AGENTPROFILEINSTALL = new MigrationOperationType( "AGENTPROFILEINSTALL" );

    /**
     * Label that equals compares; it is identical to the constant's field name.
     */
    private String value;

    private MigrationOperationType( String value )
    {   	
        this.value = value;
    }

    public boolean equals( Object obj )
    {
        if ( ( obj instanceof MigrationOperationType ) )
        {
            return ( (MigrationOperationType)obj ).value.equals( this.value );
        }
        else
        {
            return false;
        }
    }
}
