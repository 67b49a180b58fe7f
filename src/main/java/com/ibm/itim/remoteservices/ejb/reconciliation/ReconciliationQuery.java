package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.daml.model.Filter;
import com.ibm.daml.model.FilterException;
import com.ibm.itim.dataservices.ldap.LdapUtil;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Defines a reconciliation query consisting of filter, base and attribute search
 * and retrieval criteria. Requests a default limit of 10,000 entries or ten
 * hours and returns all fields.
 */
public class ReconciliationQuery implements Serializable
{
    private static final String INVALID_DN =
        "com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationQuery.INVALID_DN";
        
    private static final String INVALID_FILTER =
         "com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationQuery.INVALID_FILTER";

    private String filter = "";
    private String base = "";
    private ReconciliationAttributes attributes = new ReconciliationAttributes();
    /**
     * 36,000,000 ms = 10 hours.
     */
    private long maxDuration = 36000000; // 10 hours
    private long maxEntries = 10000; // 10k entries by default
    
    public String getFilter()
    {
        return filter;
    }

    /**
     * Make sure the filter is parsable. 
     * 
     * @param filter
     */
    public void setFilter(String filter)
    {
        // A null or empty filter is stored without parsing. Any other filter that Filter cannot
        // parse is rejected and the old value is kept.
        if (filter != null && filter.length() > 0) {
            
            try
            {
                // just try to construct it, and see if nothing explodes
                Filter.genFilterFromString(filter);
            }
            catch ( FilterException fe )
            {
                throw new IllegalArgumentException( INVALID_FILTER );
            }
        }
        
        this.filter = filter;
    }

    public String getBase()
    {
        return base;
    }

    /**
     * Validate the syntax of a DN. It must be in the proper format and contain
     * all of the RDN elements.
     * 
     * @param base The base (DN) to check. 
     */
    public void setBase(String base)
    {
        // A null or empty base is stored without checking.
        if (base != null && base.length() > 0) {
            
            try
            {
                // basically explode the DN, should break out if there is a problem
                String[] avas = LdapUtil.explodeDN( base, false );
        
                if (avas == null || avas.length == 0) {
                    throw new IllegalArgumentException( INVALID_DN );
                }
    
                for (int i = 0; i < avas.length; i++)
                {
                    // verify proper attr=value format
        
                    StringTokenizer st = new StringTokenizer(avas[i], "=" );
    
                    String name = "";
                    String value = "";
    
                    if (!st.hasMoreTokens()) {
                        throw new IllegalArgumentException( INVALID_DN );
                    }
    
                    name = st.nextToken();
    
                    // We should not have an empty value here
                    if (name.length() == 0) {
                        throw new IllegalArgumentException( INVALID_DN );
                    }
    
                    if (!st.hasMoreTokens()) {
                        throw new IllegalArgumentException( INVALID_DN );
                    }
    
                    value = st.nextToken();
    
                    // We should not have an empty value here
                    if (value.length() == 0) {
                        throw new IllegalArgumentException( INVALID_DN );
                    }
                }
            }
            catch ( IllegalArgumentException iae )
            {
                // Rethrown as is, so the general catch below does not wrap it again.
                throw iae;
            }
            catch ( Exception e )
            {
                // Any other exception while exploding the DN is reported as the same INVALID_DN
                // error.
                throw new IllegalArgumentException( INVALID_DN );
            }
        }

        this.base = base;
    }

    public ReconciliationAttributes getAttributes()
    {
        return attributes;
    }

    /**
     * null is accepted, and toString would then print "null".
     */
    public void setAttributes(ReconciliationAttributes attributes)
    {
        this.attributes = attributes;
    }
    
    public long getMaxDuration()
    {
    	return maxDuration;
    }

    public void setMaxDuration( long duration ) 
    {
    	maxDuration = duration;
    }
    
    public long getMaxEntries()
    {
    	return maxEntries;
    }

    public void setMaxEntries( long entries ) 
    {
    	maxEntries = entries;
    }

    public String toString()
    {
        // Output useful information which is contained in this class.
        
       StringBuffer s = new StringBuffer();

       s.append("Filter: " + getFilter() + '\n');
       s.append("Base: " + getBase() + '\n');
       s.append("Attributes: " + getAttributes() + '\n');
    
       return s.toString();
    }
}
