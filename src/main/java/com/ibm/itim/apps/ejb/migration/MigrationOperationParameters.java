/*
 * Holds the operation type fixed at construction plus an EJB handle kept as serialized bytes, so
 * the parameters object can itself be serialized and sent between tiers. setEJBHandle writes the
 * handle into buf and getEJBHandle rebuilds a Handle from buf, so setEJBHandle must run first;
 * until then buf is null.
 */
package com.ibm.itim.apps.ejb.migration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.ejb.Handle;

/**
 * The base class of migration operation input parameters common to all type of operations
 * 
 */
public class MigrationOperationParameters implements Serializable
{


    private MigrationOperationType operation;
    /**
     * Serialized form of the handle set by setEJBHandle; a later call replaces it.
     */
    private byte[] buf;

    protected MigrationOperationParameters( MigrationOperationType operation )
    {
        this.operation = operation;
    }

    public MigrationOperationType getOperation()
    {
        return this.operation;
    }

    public void setEJBHandle( Handle ejbHandle ) throws IOException
    {
        ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
        ObjectOutputStream objectStream = new ObjectOutputStream( bufStream );
        objectStream.writeObject( ejbHandle );
        buf = bufStream.toByteArray();
        objectStream.close();
    }

    public Handle getEJBHandle() throws IOException, ClassNotFoundException
    {
        Handle handle = null;
        // Each call deserializes a new Handle from buf and leaves buf unchanged, so the method can
        // be called repeatedly.
        ObjectInputStream inputStream = new ObjectInputStream( new ByteArrayInputStream( buf ) );
        handle = (Handle)inputStream.readObject();
        inputStream.close();
        return handle;
    }
}
