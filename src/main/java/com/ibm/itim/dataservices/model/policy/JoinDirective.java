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
 * Represents join directive information for policy.
 * <p>
 * A join directive names an attribute, a directive type telling how values of that
 * attribute are joined, an optional precedence sequence of account profiles and
 * optional custom data.
 * <p>
 * This class is used for both defining and retrieving join directives.
 */
public class JoinDirective extends DirectoryObject
{
    // Attribute names of the join directive directory object
    public static final String JOIN_DIRECTIVE_DESCRIPTION = "description";

    public static final String JOIN_DIRECTIVE_ATTR_NAME = "erAttributeName";

    public static final String JOIN_DIRECTIVE_DIRECTIVE_TYPE = "erDirectiveType";

    public static final String JOIN_DIRECTIVE_CUSTOM_DATA = "erCustomData";

    public static final String JOIN_DIRECTIVE_PRECEDENCE_SEQUENCE = "erPrecedenceSequence";


    public static final String JOIN_DIRECTIVE_OBJECTCLASS = "erJoinDirective";

    /**
     * Directive type codes stored as an int in erDirectiveType. getDirectiveType returns 0 when
     * the attribute is absent, so an unset type reads as PRIORITY.
     */
    public static final int PRIORITY = 0;

    public static final int OR = 1;

    public static final int AND = 2;

    public static final int UNION = 3;

    public static final int INTERSECTION = 4;

    public static final int HIGHEST = 5;

    public static final int LOWEST = 6;

    public static final int AVERAGE = 7;

    public static final int PRECEDENCE_SEQUENCE = 8;

    public static final int BITWISE_OR = 9;

    public static final int BITWISE_AND = 10;

    public static final int APPEND = 11;

    public static final int CUSTOM = 12;

    public static String PREFIX_JAVA = "java$";

    public static String PREFIX_JAVASCRIPT = "javascript$";


    /** Delimiter used in the precedence sequence string (value of {@link #JOIN_DIRECTIVE_PRECEDENCE_SEQUENCE} attribute ) */
    private static final String PRECEDENCE_SEQUENCE_DELIMITER = "$";



    public JoinDirective()
    {
    }

    /**
     * Package-private, so only code in this package can build a directive from a DN and attribute
     * values.
     */
    JoinDirective( DistinguishedName dn, String desc, AttributeValues customAttributes )
    {
        super( dn, "", desc, customAttributes, new HashMap() );
    }

    /**
     * All five attributes are always written. A null precedence collection is stored as an empty
     * string, which reads back as an empty list.
     */
    public JoinDirective( String attributeName, String description, int directiveType, Collection precedenceSequence, String customCodeFunction )
    {
        setAttributeName( attributeName );
        setDirectiveType( directiveType );
        setDescription( description );
        setPrecedenceSequence( precedenceSequence );
        setCustomData( customCodeFunction );
    }

    /**
     * Get the attribute name that this join directive corresponds to
     */
    public String getAttributeName()
    {
        String attrName = "";
        AttributeValue av = getAttribute( JOIN_DIRECTIVE_ATTR_NAME );

        if ( av != null )
        {
            attrName = av.getString();
        }

        return attrName;
    }

    /**
     * Set the attribute name that will be associated with this join directive.
     */
    public void setAttributeName( String name )
    {
        setAttribute( new AttributeValue( JOIN_DIRECTIVE_ATTR_NAME, name ) );
    }

    /**
     * Returns the directive type
     */
    public int getDirectiveType()
    {
        // With no attribute the result is 0, which is the same value as PRIORITY.
        int directiveType = 0;
        AttributeValue av = getAttribute( JOIN_DIRECTIVE_DIRECTIVE_TYPE );

        if ( av != null )
        {
            directiveType = av.getInt();
        }

        return directiveType;
    }

    /**
     * Sets the directive type. 
     * Values are defined as static integers on the JoinDirective class:
     *
     * <br>
     * {@link #AND}
     * <br>
     * {@link #APPEND}
     * <br>
     * {@link #AVERAGE}
     * <br>
     * {@link #BITWISE_AND}
     * <br>
     * {@link #BITWISE_OR}
     * <br>
     * {@link #CUSTOM}
     * <br>
     * {@link #HIGHEST}
     * <br>
     * {@link #INTERSECTION}
     * <br>
     * {@link #LOWEST}
     * <br>
     * {@link #OR}
     * <br>
     * {@link #PRECEDENCE_SEQUENCE}
     * <br>
     * {@link #PRIORITY}
     * <br>
     * {@link #UNION}
     * <br>
     *
     * @param directiveType
     */
    public void setDirectiveType( int directiveType )
    {
        // No range check is made, so values outside 0 to 12 are stored as given.
        setAttribute( new AttributeValue( JOIN_DIRECTIVE_DIRECTIVE_TYPE, directiveType ) );
    }

    /**
     * Returns a list of account profiles that make up the precedence sequence
     */
    public Collection getPrecedenceSequence()
    {
        // Builds a new list on each call, so changing the result does not change the stored
        // attribute.
        Collection precedenceSequence = null;
        AttributeValue av = getAttribute( JOIN_DIRECTIVE_PRECEDENCE_SEQUENCE );

        if ( av != null )
        {
            precedenceSequence = parsePrecedenceSequenceString( av.getString() );
        }
        else 
        {
            
            //Empty list when the attribute is not set
            precedenceSequence = new ArrayList( 1 );
        }

        return precedenceSequence;
    }

    /**
     * Sets the account profiles that make up the precedence sequence, in order of precedence.
     *
     * @param precedenceList is a list of String type objectclass names.
     * 			Example: erNDReader, erADProfile, erTADProfile, etc.
     */
    public void setPrecedenceSequence( Collection precedenceList )
    {
        // The round trip is not exact. For example, ["a$b", "c"] is stored as "a$b$c" and reads
        // back as ["a", "b", "c"]. Likewise ["a", "", "b"] is stored as "a$$b" and reads back as
        // ["a", "b"].
        setAttribute( new AttributeValue( JOIN_DIRECTIVE_PRECEDENCE_SEQUENCE, parsePrecedenceSequenceArray( precedenceList )) );
    }

    /**
     * Returns custom data
     */
    public String getCustomData()
    {
        String data = "";
        AttributeValue av = getAttribute( JOIN_DIRECTIVE_CUSTOM_DATA );

        if ( av != null )
        {
            data = av.getString();
        }

        return data;

    }
    /**
     * Sets custom data
     */
    public void setCustomData( String customData )
    {
        setAttribute( new AttributeValue( JOIN_DIRECTIVE_CUSTOM_DATA, customData ) );

    }
    
    /**
     * Get description for the corresponding join directive.
     */
    public String getDescription()
    {
        String desc = "";
        AttributeValue av = getAttribute( JOIN_DIRECTIVE_DESCRIPTION );

        if ( av != null )
        {
            desc = av.getString();
        }

        return desc;

    }
    /**
     * Set description for the corresponding join directive.
     */
    public void setDescription( String description )
    {
        setAttribute( new AttributeValue( JOIN_DIRECTIVE_DESCRIPTION, description ) );
    }

    /**
     * Converts the precedence sequence string used by "erPrecedenceSequence" attribute to a list.
     * The returned list contains account profile names split by {@link #PRECEDENCE_SEQUENCE_DELIMITER}
     * @param sequence precedence sequence string
     * @return a list of account profile names.
     */
    private ArrayList parsePrecedenceSequenceString( final String sequence )
    {
        ArrayList al = new ArrayList();
        // A null sequence yields an empty list rather than null.
        if ( sequence == null )
        {
            return al;
        }

        // StringTokenizer treats runs of "$" as one delimiter and ignores leading and trailing
        // ones, so empty entries are never returned.
        StringTokenizer st = new StringTokenizer( sequence, PRECEDENCE_SEQUENCE_DELIMITER );
        String token;

        while ( st.hasMoreTokens() )
        {
            token = st.nextToken();
            al.add( token );
        }

        return al;
    }
    
    /**
     * Converts a list of account profiles to a precedence sequence string delimited by {@link #PRECEDENCE_SEQUENCE_DELIMITER}.
     * 
     * @param list list of account profile names
     * @return the delimited string 
     */
    private String parsePrecedenceSequenceArray( final Collection list )
    {
        if ( list == null )
        {
            return "";
        }
        
        StringBuffer sb = new StringBuffer();
        String token;
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            // An element that is not a String throws ClassCastException. A null element is
            // appended as the text "null".
            token = (String) iter.next();
            sb.append(token);
            // The delimiter goes only between entries, so ["erADProfile", "erNDReader"] becomes
            // "erADProfile$erNDReader" with no trailing "$".
            if (iter.hasNext()) {
                sb.append(PRECEDENCE_SEQUENCE_DELIMITER);
            }
        }
        
        return sb.toString();
    }
}
