/*
 * Holds the attribute names a reconciliation should return, in insertion order, and renders them
 * as a small XML fragment. An empty list renders as a wildcard. Equality compares those renderings
 * ignoring case, so two instances are equal only when they list the same names in the same order.
 */
package com.ibm.itim.remoteservices.ejb.reconciliation;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

public class ReconciliationAttributes implements Serializable
{
    public static final String ATTRIBUTES_TAG       = "attributes";

    public static final String ATTRIBUTE_TAG        = "attribute";
    public static final String NAME_ATTRIBUTE       = "name";

    // Used in constructing the string representation
    private static final char WILDCARD            = '*';
    private static final char LEFT_ANGLE          = '<';
    private static final String CLOSING_LEFT_ANGLE   = "</";
    private static final char RIGHT_ANGLE         = '>';
    private static final String CLOSING_RIGHT_ANGLE  = "/>";
    private static final char EQUALS              = '=';
    private static final char DQUOTE              = '\"';
    private static final char SPACE               = ' ';


    protected Collection attributes = new Vector();

    public void addReconciliationAttribute( String attribute )
    {
        // Duplicates are kept, and each one is rendered.
        attributes.add( attribute );
    }

    public boolean contains( String attribute )
    {
        return attributes.contains( attribute );
    }

    public boolean equals( Object object )
    {
        if ( (object == null) || !(object instanceof ReconciliationAttributes) )
        {
            return false;
        }

        // E.g. names cn then mail render as <attributes><attribute name="cn"/><attribute
        // name="mail"/></attributes>; the same two names in reverse order are not equal.
        return this.toString().equalsIgnoreCase( object.toString() );
    }

    public boolean isEmpty()
    {
        return attributes.isEmpty();
    }

    public ReconciliationAttributeIterator iterator()
    {
        return new ReconciliationAttributeIterator( attributes );
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer( LEFT_ANGLE+ATTRIBUTES_TAG+RIGHT_ANGLE );

    	// check for all values, empty will imply all
        if ( attributes.isEmpty() )
        {
            sb.append( WILDCARD );
        }
        else
        {
            ReconciliationAttributeIterator iterator = iterator();


            while ( iterator.hasNext() )
            {
               sb.append( LEFT_ANGLE+ATTRIBUTE_TAG+SPACE+NAME_ATTRIBUTE+EQUALS+DQUOTE+iterator.next()+DQUOTE+CLOSING_RIGHT_ANGLE );
            }
        }

    	sb.append( CLOSING_LEFT_ANGLE+ATTRIBUTES_TAG+RIGHT_ANGLE );
        return sb.toString();
    }

    public Collection values()
    {
        // Returns the field itself, so changes made through it show up in toString, contains and
        // equals.
        return attributes;
    }
}
