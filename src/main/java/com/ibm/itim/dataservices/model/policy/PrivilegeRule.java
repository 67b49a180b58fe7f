package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Privilege rule of one account attribute: the privilege type (one of PrivilegeRuleConstants)
 * and, for PRECEDENCE, the account profiles in order of precedence.
 */
public class PrivilegeRule extends DirectoryObject implements PrivilegeRuleConstants
{
    public static final String PRIVILEGE_RULE_ATTR_NAME = "erAttributeName";
    public static final String PRIVILEGE_RULE_TYPE = "erPrivilegeType";
    public static final String PRIVILEGE_RULE_PRECEDENCE_SEQUENCE = "erPrecedenceSequence";

    /** Delimiter used in the precedence sequence string */
    private static final String PRECEDENCE_SEQUENCE_DELIMITER = "$";

    /**
     * The default rule of an attribute that has no rule stored.
     */
    public PrivilegeRule( String attributeName )
    {
        // With a null sequence, the stored precedence sequence is the empty string.
        this( attributeName, defaultPrivilegeType, null );
    }

    public PrivilegeRule( String attributeName, int type, Collection precedenceSequence )
    {
        setAttributeName( attributeName );
        setType( type );
        setPrecedenceSequence( precedenceSequence );
    }

    PrivilegeRule( DistinguishedName dn, String name, AttributeValues customAttributes )
    {
        // The setters are not called here, so a missing type attribute falls back to
        // defaultPrivilegeType in getType.
        super( dn, "", name, customAttributes, new HashMap() );
    }

    public String getAttributeName()
    {
        AttributeValue av = getAttribute( PRIVILEGE_RULE_ATTR_NAME );
        // Returns an empty string rather than null when no name is stored.
        return ( av != null ) ? av.getString() : "";
    }

    public void setAttributeName( String name )
    {
        setAttribute( new AttributeValue( PRIVILEGE_RULE_ATTR_NAME, name ) );
    }

    /**
     * Returns the privilege type; defaultPrivilegeType when none is stored.
     */
    public int getType()
    {
        AttributeValue av = getAttribute( PRIVILEGE_RULE_TYPE );
        // An absent type reads as defaultPrivilegeType, the same default the one-argument
        // constructor stores.
        return ( av != null ) ? av.getInt() : defaultPrivilegeType;
    }

    public void setType( int type )
    {
        setAttribute( new AttributeValue( PRIVILEGE_RULE_TYPE, type ) );
    }

    /**
     * Returns the account profile names in order of precedence; an empty list when none is set.
     */
    public Collection getPrecedenceSequence()
    {
        ArrayList al = new ArrayList();
        AttributeValue av = getAttribute( PRIVILEGE_RULE_PRECEDENCE_SEQUENCE );
        if ( av != null )
        {
            // StringTokenizer skips empty tokens, so "a$$b" gives [a, b] and an empty string gives
            // an empty list.
            StringTokenizer st = new StringTokenizer( av.getString(), PRECEDENCE_SEQUENCE_DELIMITER );
            while ( st.hasMoreTokens() )
            {
                al.add( st.nextToken() );
            }
        }
        return al;
    }

    public void setPrecedenceSequence( Collection precedenceList )
    {
        StringBuffer sb = new StringBuffer();
        if ( precedenceList != null )
        {
            Iterator iter = precedenceList.iterator();
            while ( iter.hasNext() )
            {
                // Every element must be a String, or a ClassCastException is thrown. For example,
                // [a, b, c] is stored as "a$b$c".
                sb.append( (String) iter.next() );
                if ( iter.hasNext() )
                {
                    sb.append( PRECEDENCE_SEQUENCE_DELIMITER );
                }
            }
        }
        // The attribute is always written, as the empty string for a null or empty list.
        setAttribute( new AttributeValue( PRIVILEGE_RULE_PRECEDENCE_SEQUENCE, sb.toString() ) );
    }
}
