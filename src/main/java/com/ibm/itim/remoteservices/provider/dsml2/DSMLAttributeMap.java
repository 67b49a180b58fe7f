package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;

import javax.naming.ldap.Rdn;

/**
 * This class manages the DSML2 attribute name and value mapping
 * where the DSML2 attribute mapping is encapsulated in an ObjectProfile.
 */
class DSMLAttributeMap
{

    private static final char EQUALS = '=';

    private static final char COMMA = ',';

    /**
     * Return a DSML2 DN for a given entity, built from its naming attribute
     * values and the given naming context.
     * 
     * The naming attribute is the one mapped to eruid by the ObjectProfile.
     * If the ObjectProfile is not available, eruid itself is used.
     * 
     * @param entityDN The DN representation of the entity.
     * @param namingContext The 'ou=XXX' portion of the DN that needs to be added.
     * @return DSML2 compliant DN.
     * @exception ObjectNotFoundException
     * @exception ModelCommunicationException
     */
    String getDSML2EntityDN( String entityDN, String namingContext ) throws ObjectNotFoundException,
            ModelCommunicationException
    {
        // Each call does its own directory lookup, so repeated calls for the same entity repeat
        // the search.
        DirectoryObjectSearch search = new DirectoryObjectSearch();
        DirectoryObjectEntity entity = search.lookup( new DistinguishedName( entityDN ) );
        ObjectProfile objectProfile = entity.getProfile();
        String namingAttributeName = "eruid";

        // Without a profile the name stays eruid and the DN is still built; only a warning is
        // logged.
        if ( objectProfile == null )
        {
            SystemLog.getInstance().logWarning( this,
                "[getDSML2EntityDN] Can't find object profile for " + entityDN );
        }
        else
        {
            namingAttributeName = objectProfile.getMappedAttribute( "eruid" );
        }

        //get the naming attribute value        
        DirectoryObject directoryObject = entity.getDirectoryObject();
        AttributeValues attributes = directoryObject.getAttributes();
        AttributeValue attribute = attributes.get( namingAttributeName );
        StringBuffer dn = new StringBuffer();
        // Every value of the naming attribute becomes its own name=value pair, joined by commas.
        // For example, values a and b give "eruid=a,eruid=b". If the entity has no such attribute,
        // attribute is null and this line fails.
        Collection values = attribute.getValues();
        Iterator valueIterator = values.iterator();
        while ( valueIterator.hasNext() )
        {
            // The comma goes only between pairs, so the DN never starts with a comma.
            if ( dn.length() > 0 )
            {
                dn.append( COMMA );
            }
            dn.append( namingAttributeName + EQUALS + Rdn.escapeValue( String.valueOf( valueIterator.next() ) ) );
        }
        // The naming context is always joined with a comma. With no naming values, the result is
        // "," followed by the context.
        dn.append( COMMA );
        dn.append( namingContext );
        
        return dn.toString();
    }

    /**
     * Provide the mapped naming attribute name for a given entity based on the
     * current ObjectProfile information (if available). 
     * If the profile is unavailable, then the incoming Tivoli Identity Manager
     * attribute name is returned.
     * 
     * @param entityDN The DN representation of the entity.
     * @param timAttributeName Tivoli Identity Manager attribute name to be mapped.
     * @return the DSML attribute name as defined by the profile (may BE the same TIM attr)
     * @exception ObjectNotFoundException
     * @exception ModelCommunicationException
     */
    String getMappedAttributeName( String entityDN, String timAttributeName )
            throws ObjectNotFoundException, ModelCommunicationException
    {
        DirectoryObjectSearch search = new DirectoryObjectSearch();
        DirectoryObjectEntity entity = search.lookup( new DistinguishedName( entityDN ) );
        ObjectProfile objectProfile = entity.getProfile();

        // With no profile the incoming name is returned as is, so callers always get a name back.
        String namingAttributeName = timAttributeName;
        if ( objectProfile == null )
        {
            SystemLog.getInstance().logWarning( this,
                "[getMappedAttributeName] Can't find object profile for " + entityDN );
        }
        else
        {
            namingAttributeName = objectProfile.getMappedAttribute( timAttributeName );
        }
        return namingAttributeName;
    }

}
