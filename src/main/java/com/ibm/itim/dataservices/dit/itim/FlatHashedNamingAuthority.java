package com.ibm.itim.dataservices.dit.itim;


import com.ibm.log.PDLogger;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.ldap.util.DN;
import com.ibm.ldap.util.DNParserFactory;
import com.ibm.ldap.util.DNParserInterface;
import com.ibm.ldap.util.RDN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FlatHashedNamingAuthority
implements NamingAuthority {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$__TRC;

    private final static char JNDI_ESCAPE = '\\';
    private final static char JNDI_DELIM = '/';
    private static final int defaultRDNSize = 33;
    private static final char rdnDelim = '=';
    private static final char dnDelim = ','; 
    
    private FlatHashedLayout layout;

    FlatHashedNamingAuthority (FlatHashedLayout layout) {
        super();
        this.layout = layout;
    }

    /* (non-Javadoc)
     * @see com.ibm.itim.dataservices.dit.NamingAuthority#createDN(com.ibm.itim.common.AttributeValue, com.ibm.itim.dataservices.model.CompoundDN, java.lang.String)
     */
    public DistinguishedName createDN(AttributeValue rdn, CompoundDN logicalContext, String category) {
        // create the nameComponent from the rdn arg
        AttributeValues nameComponent = new AttributeValues();
        nameComponent.put(rdn);
        
        // hash person entries into "ou=<bucket>" containers
        DistinguishedName basicContext = layout.getPhysicalContext(logicalContext, category);
        DistinguishedName insertionContext = null;
        
        // Category matching is case-sensitive, and category must not be null.
        if ( category.equals("Person") || category.equals("BPPerson")) {
						
            // Person and BPPerson RDN values must be decimal numbers, or parseLong throws
            // NumberFormatException.
            long globalID = Long.parseLong(rdn.getString());
            DistinguishedName tenantDN = getTenantDN (basicContext);
            long bucketID = Long.parseLong(String.valueOf(layout.getBuckets(tenantDN)));
            // Java's remainder keeps the sign of the dividend, so this is only in 0..bucketID-1
            // for non-negative ids. With id 1234 and 10 buckets the entry goes under
            // "ou=4,<basicContext>". Zero buckets throws ArithmeticException.
            int bucket = (int)(globalID % bucketID);
            AttributeValue audit = new AttributeValue("ou", bucket);
            
            insertionContext = new DistinguishedName("ou=" + bucket + "," + basicContext);
        }else
        	insertionContext = basicContext;
        
        // return an absolute DN computed from the nameComponent and the
        // insertionContext
        return this.createDN(nameComponent, insertionContext);
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.dataservices.dit.NamingAuthority#createDN(com.ibm.itim.common.AttributeValues, com.ibm.itim.dataservices.model.CompoundDN, java.lang.String)
     */
    public DistinguishedName createDN(AttributeValues rdn, CompoundDN logicalContext, String category) {
        // return an absolute DN computed from the rdn and the
        // physical context
        return this.createDN(rdn, layout.getPhysicalContext(logicalContext, category));
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.dataservices.dit.NamingAuthority#recycleDN(com.ibm.itim.dataservices.model.DistinguishedName, java.lang.String)
     */
    public DistinguishedName recycleDN(DistinguishedName dn, String category) {
        DistinguishedName tenantDN = getTenantDN(dn);
        // Builds "<ENROLE_RDN>,<tenant>" as the per-tenant context for the recycle bin. dn must
        // lie under a tenant, because getTenantDN returns null otherwise.
        DistinguishedName enRoleDN = new DistinguishedName(new StringBuffer().append(FlatHashedLayout.ENROLE_RDN).append(dnDelim).append(tenantDN.toString()).toString());
        
        return layout.getRecycleBinContext(enRoleDN, category);
    }

    /* (non-Javadoc)
     * @see com.ibm.itim.dataservices.dit.NamingAuthority#createDN(com.ibm.itim.common.AttributeValues, com.ibm.itim.dataservices.model.DistinguishedName)
     */
    public DistinguishedName createDN(AttributeValues rdn, DistinguishedName context) {
        // escape the attribute values of the nameComponent to use later
        // when building the relative DN
        String rdnString = getRelativeDistinguishedName(rdn);
        // return an absolute DN computed from the rdnString generated above
        // and the absolute context DN passed into this method
        return new DistinguishedName (rdnString + "," + context);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.itim.dataservices.dit.NamingAuthority#getTenantDN(com.ibm.itim.dataservices.model.DistinguishedName)
     */
    public DistinguishedName getTenantDN(DistinguishedName entityDN) {
    	DistinguishedName returnValue = null;
    	DNParserInterface dnParser = DNParserFactory.getDNParser();
    	
    	DN dn = dnParser.createDN(entityDN.toString());
    	DN dnRoot = dnParser.createDN(layout.getRawRootDN());
    	
    	int cbRoot = dnRoot.getRDNList().size();
    	ArrayList rdns = dn.getRDNList();
    	
    	int cbDn = rdns.size();
    	// RDN lists run leaf first, so the component just below the root sits at cbDn - cbRoot -
    	// 1. With root "dc=com" (1 RDN) and "uid=7,ou=3,ou=acme,dc=com" (4 RDNs), idx is 2, giving
    	// "ou=acme" and a tenant of "ou=acme,dc=com".
    	int idx = cbDn - cbRoot - 1;
    	
    	RDN enroleRoot = new RDN();
    	enroleRoot.setRDN(FlatHashedLayout.ENROLE_RDN);
    	boolean isDescendant = dnParser.isDescendant(dn, dnRoot);
    	RDN idxRDN = idx >= 0 ? (RDN)rdns.get(idx) : null;
    	// Returns null for the root or anything above it, for entries under the ENROLE_RDN globals
    	// area, and for entries outside the root. The idx test comes first so idxRDN is never
    	// dereferenced when it is null.
    	if (idx < 0 || idxRDN.equals(enroleRoot) || !isDescendant) {
    		return returnValue;
    	}

    	DN returnDN = dnParser.addRDNtoDN(idxRDN, dnRoot);
    	
    	returnValue = new DistinguishedName(returnDN.toString());
    	
    	return returnValue;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.itim.dataservices.dit.NamingAuthority#getOrganizationDN(com.ibm.itim.dataservices.model.DistinguishedName)
     */
    public DistinguishedName getOrganizationDN(DistinguishedName entityDN) {
    	DistinguishedName returnValue = null;
    	DNParserInterface dnParser = DNParserFactory.getDNParser();
    	DN dn = dnParser.createDN(entityDN.toString());
    	DN dnRoot = dnParser.createDN(layout.getRawRootDN());
    	DN dnGlobals = dnParser.createDN(new StringBuffer().append(FlatHashedLayout.ENROLE_RDN).append(dnDelim).append(layout.getRawRootDN()).toString());
    	
    	boolean isGlobalDescendant = dnParser.isDescendant(dn, dnGlobals);
    	boolean isRootDescendant = dnParser.isDescendant(dn, dnRoot);

    	// No organization exists for the root itself, for anything under "<ENROLE_RDN>,<root>", or
    	// for entries outside the root.
    	if (dn.equals(dnRoot) || isGlobalDescendant || !isRootDescendant) {
    		return returnValue;
    	}

    	DN dnOrg = dn;
    	DN dnPrevious = dnOrg;
    	
    	// The checks above make dn a strict descendant of the root, so this walk reaches a child
    	// of the root and ends.
    	while (!dnOrg.getParent().equals(dnRoot))
    	{
    		dnPrevious = dnOrg;
    		dnOrg = dnOrg.getParent();
    	}
    	
    	returnValue = new DistinguishedName(dnPrevious.toString());
    	return returnValue;
    }
    
    /**
     * Escapes an attribute value for use in a relative DN. Special
     * characters, backslashes and quotes are escaped, a leading '#' or
     * space is escaped, and trailing spaces are written as "\20".
     * 
     * @param attrValue  the attribute value to escape
     * @return the escaped value, or an empty string if the value is null or empty
     */
    private String escapeAttributeValue(String attrValue) {
        StringBuffer rstrBuff = new StringBuffer (); // return string buffer
        char escChar; // current character
        int index; // current index in inner loop 
        int startIdx; // index of the first character
        int lastIdx; // index of the last character that is not a trailing space
        int endIdx; // length of the value

        // endIdx is assigned inside the test, so it is only set when attrValue is non-null.
        if ( attrValue == null || (endIdx = attrValue.length()) <= 0)
            return rstrBuff.toString();

        startIdx = 0;
        lastIdx = (endIdx - 1);
        
        // The first character is handled alone because a leading '#' or space also needs escaping,
        // unlike the same character later in the value.
        escChar = attrValue.charAt (startIdx);

        // the first character also needs escaping when it is '#' or a space
        if (escChar == Token.POUND_VALUE || 
            escChar == Token.SPACE_VALUE ||
            Token.isSpecialChar (escChar) ||    
            escChar == Token.ESCAPE_VALUE ||
            escChar == Token.QUOTE_VALUE)
            rstrBuff.append (Token.ESCAPE_VALUE);
        rstrBuff.append (escChar);

        // skip trailing spaces; the first character is already written
        for (;lastIdx > startIdx; --lastIdx) {
            escChar = attrValue.charAt (lastIdx);
            if (escChar != Token.SPACE_VALUE)
                break;
        }

        for (index = startIdx + 1; index <= lastIdx; ++index) {
            escChar = attrValue.charAt (index);
            if (Token.isSpecialChar(escChar) ||
                escChar == Token.ESCAPE_VALUE || 
                escChar == Token.QUOTE_VALUE)
                rstrBuff.append (Token.ESCAPE_VALUE);
            rstrBuff.append (escChar);
        }
        // write each trailing space as an escaped hex value
        if (++lastIdx < endIdx)
            for (; lastIdx < endIdx; ++lastIdx) {
                rstrBuff.append (Token.ESCAPE_VALUE);
                rstrBuff.append (Token.SPACE_HEX_VALUE);
            }
        return rstrBuff.toString();
    }
    
    private String getRelativeDistinguishedName(AttributeValues nameComponent)
    {
        StringBuffer rdnBuffer = new StringBuffer();
        AttributeValueIterator attributeIterator = nameComponent.iterator();

        boolean firstValue = true;

        while(attributeIterator.hasNext()) 
        {
	    	AttributeValue attribute = attributeIterator.next();
            Collection values = attribute.getValues();
            Iterator valueIt = values.iterator();
            
            while (valueIt.hasNext()) 
            {
            	// Every value of every attribute joins one multi-valued RDN, separated by '+',
            	// e.g. "cn=a+sn=b". Attribute names are not escaped.
            	if (firstValue) firstValue = false;
            	else rdnBuffer.append(Token.PLUS_VALUE);

            	// Values must be Strings, or the cast throws ClassCastException.
            	String value = (String)valueIt.next();
            	rdnBuffer.append(attribute.getName() + "=" + escapeAttributeValue(value));
			}
        }
        return rdnBuffer.toString();
    }
    
    /**
     * Method getRDN
     * 
     * Returns a copy of the RDN[index] from the DistinguishedName provided.
     * 
     * In theory the DN that is passed in is one that was returned from an earlier call from 
     * createDN.  For that reason the returned RDN is an AttributeValue.  But since this is not
     * enforced it is possible that a generic DN is passed in to this method.  So there are no
     * assumtions made about if the RDN that is returned is a compisite RDN
     * 
     * 
     * @param entityDN  a DN of the entity that this function will obtain the RDN from 
     * @param index  position of the RDN in the DN
     * @return AttributeValue that consists of the RDN component from the DN, or null
     *         if the DN has no RDN at that index
     */
     AttributeValue getRDN(DistinguishedName entityDN, int index) {
    	 AttributeValue rdnValue = null;
    	 
    	 DNParserInterface dnParser = DNParserFactory.getDNParser();
    	 DN dn = dnParser.createDN(entityDN.toString());
    	 ArrayList rdns = dn.getRDNList();
    	 
    	 // Only the upper bound is checked, so index must not be negative.
    	 if ( rdns.size() > index) {
    		RDN rdn = (RDN)rdns.get(index);
    		rdnValue = new AttributeValue(rdn.getAttributeType(), rdn.getAttributeValue());
    	 }
    	 
    	 return rdnValue;
     }
    /**
     * Method getFirstRDN
     * 
     * Returns a copy of the RDN[0] component from the DistinguishedName provided.
     * 
     * In theory the DN that is passed in is one that was returned from an earlier call from 
     * createDN.  For that reason the returned RDN is an AttributeValue.  But since this is not
     * enforced it is possible that a generic DN is passed in to this method.  So there are no
     * assumtions made about if the RDN that is returned is a compisite RDN
     * 
     * @param entityDN  a DN of the entity that this function will obtain the RDN from
     * @return AttributeValue that consists of the first RDN of the DN, or null if there is none
     */
    AttributeValue getFirstRDN(DistinguishedName entityDN) {
    	return getRDN(entityDN, 0);
    }
    
    private final static class Token {
        final static String COMMA_VALUE = ",";
        private final static String EQUALS_VALUE = "=";
        final static String PLUS_VALUE = "+";
        private final static String LESS_THAN_VALUE = "<";
        private final static String GREATER_THAN_VALUE = ">";
        private final static char POUND_VALUE = '#';
        private final static String SEMICOLON_VALUE = ";";
        final static String SPACE_HEX_VALUE = "20";
        final static char ESCAPE_VALUE = '\\';
        final static char QUOTE_VALUE = '\"';
        final static char SPACE_VALUE = ' ';
        /**
         * Holds one-character Strings, so isSpecialChar converts the char before the lookup.
         */
        private static Set specialChar = new HashSet();
        
        static {
            specialChar.add (COMMA_VALUE);
            specialChar.add (EQUALS_VALUE);
            specialChar.add (PLUS_VALUE);
            specialChar.add (LESS_THAN_VALUE);
            specialChar.add (GREATER_THAN_VALUE);
            specialChar.add (SEMICOLON_VALUE);
        };
        
        static boolean isSpecialChar (char theAttribute) {
            String Attribute = String.valueOf(theAttribute);
            return specialChar.contains (Attribute);
        }   
    }
}
