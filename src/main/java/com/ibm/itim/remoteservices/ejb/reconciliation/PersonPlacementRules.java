/*
 * Evaluates a person placement rule script against an incoming entry and returns the business unit
 * filter string the script produces. getPlacementBU builds a FESI evaluator and gives the script
 * three things: the entry's attributes as the object "entry", the service as "service", and a flat
 * map of prefixed attribute names as the context item "ATTRIBUTES". filterAttributes prepares
 * attribute collections for the script, and createEnroleAttributeValues reuses it to build that
 * flat map. A FESI programming error, an evaluator failure or a result that is not a String is
 * rethrown as a RemoteServicesException.
 */
package com.ibm.itim.remoteservices.ejb.reconciliation;

import FESI.Exceptions.ProgrammingError;

import com.ibm.directory.Attribute;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.fesiextensions.FESIScriptEvaluator;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.script.ScriptEvaluatorInterface;
import com.ibm.ldap.util.RDN;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/*
 * Class implements the management of Person placement rules. The rule
 * results in a BU DN filter which is used as the container for a person
 * search.
 */

public class PersonPlacementRules 
{
/**
 * Service attributes copied into the ATTRIBUTES map under the "service." prefix; any the service's
 * directory object lacks are skipped.
 */
private static final String[] REQUIRED_SERVICE_ATTRIBUTES = {"erservicename","erglobalid","erparent","eruseworkflow"};

private static final String FESIEXTENSIONS_PROPERTIES = "fesiextensions.properties";
private static final String FESI_EXTENSION_PREFIX = "fesi.extension.PersonPlacementRules";

/**
 * Message id for a script result that is not a String; the result's type name is its single token.
 */
private static final String INVALID_RETURN_TYPE = "com.ibm.itim.remoteservices.ejb.mediation.PersonPlacementRules.INVALID_RETURN_TYPE";

// define the logger and tracing
private static final PDLogger traceLogger = JLogUtil.getTraceLogger( PersonPlacementRules.class );
private static final String CLASS_NAME = PersonPlacementRules.class.getName();

private static PersonPlacementRules gInstance = null;

private PersonPlacementRules() 
{
}

/**
 * Return the singleton instance.
 *
 * @return the singleton instance.
 */
public static PersonPlacementRules gInstance()
{
    // Created on the first call and returned on every later call.
    if ( gInstance == null )
    	gInstance = new PersonPlacementRules();
    
    return gInstance;
}

public String getPlacementBU( String entryDN, AttributeValues personAttributes, 
		ServiceEntity service, String identityRule ) throws RemoteServicesException
{	
	try
	{
        // A fresh evaluator is built on each call, so the objects set on it are not shared between
        // entries.
        ScriptEvaluatorInterface eval = new FESIScriptEvaluator(
                        FESIEXTENSIONS_PROPERTIES,
                        FESI_EXTENSION_PREFIX);
       
        // Keys are lower-cased attribute names with no prefix, e.g. "cn", and array values have
        // already been replaced.
        Map filteredEntryAttrs = filterAttributes( 
        		personAttributes.getMap().values(), "");
        		
		try
		{
            eval.createScriptObject("entry", filteredEntryAttrs);
		}
		catch ( ProgrammingError e )
		{
			// Traces the failure and dumps the attributes that could not be loaded, then rethrows
			// so the outer handler wraps it in a RemoteServicesException.
			traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, "getPlacementBU",
					"FESI fatal error creating script object entry for entry DN \""+entryDN+"\": "+e.getMessage() );
			dumpMap( filteredEntryAttrs );
			throw e;
		}
        
        eval.createScriptObject("service", service);
        // Built from the already filtered map, so these names are prefixed again with "person."
        // instead of coming from the raw values.
        Map enroleAttrVals = createEnroleAttributeValues( entryDN, filteredEntryAttrs, service );
        eval.setContextItem("ATTRIBUTES", enroleAttrVals);

        Object scriptReturnObject = eval.evaluate(identityRule, true);
        
        if (!(scriptReturnObject instanceof String))
        {
        	// A null result is rejected here too; typeName then reads "null", so the message still
        	// gets a token.
        	String typeName = scriptReturnObject == null ? "null" :
        		scriptReturnObject.getClass().getName();
        	
        	traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, "getPlacementBU", 
        			"evaluateScript returned result objectclass which is not String for RDN "+entryDN+
        			": "+typeName );
        	
            // Caught below and rethrown as a RemoteServicesException that carries this id and
            // token.
            throw new ScriptEvaluatorException( INVALID_RETURN_TYPE, new Object[] { typeName });
        }

        String buFilter = (String) scriptReturnObject;
        
    	traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "getPlacementBU", 
    			"evaluateScript result \""+buFilter+"\" for RDN "+entryDN );
    	
        return buFilter;
	}
	catch ( ProgrammingError e )
	{
		traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, "getPlacementBU",
				"FESI fatal error for entry DN \""+entryDN+"\": "+e.getMessage() );
		throw new RemoteServicesException( e.getMessage(), e );
	}
	catch ( ScriptEvaluatorException e )
	{
		traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, "getPlacementBU",
				"evaluateScript failed for entry DN \""+entryDN+"\": "+e.getMessage(Locale.ENGLISH) );
		// Keeps the evaluator's message id and tokens so the caller can still localize the
		// message.
		throw new RemoteServicesException( e.getMessageId(), e.getTokens(), e );
	}
}

// Create a map of attributes which are suitable for FESI processing, eg,
// attrName -> attrValues. Basic objectclass mapping is done here, array
// values are replaced by Strings.
private Map filterAttributes( Collection attributes, String attPrefix )
{
	// Map sized to the input count; keys are the prefix plus the lower-cased attribute name.
	Map filteredAttrs = new HashMap( attributes.size() );
	
	// Iterate through the attributes.
	Iterator iter = attributes.iterator();

	while ( iter.hasNext() )
	{
		Object nxt = iter.next();
		AttributeValue av = null;
		
		// Directory Attribute objects are converted to AttributeValue and AttributeValue is used
		// as is; any other element ends the loop and returns the entries gathered so far.
		if ( nxt instanceof Attribute )
		{
			Attribute attr = (Attribute)nxt;
			av = new AttributeValue( attr.getName(), attr.getValues() );
		}
		else if ( nxt instanceof AttributeValue )
		{
			av = (AttributeValue)nxt;		
		}
		else
		{
			traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, "filterAttributes",
					"Invalid attribute objectclass: "+nxt.getClass().getName() );
			return filteredAttrs;
		}

		Collection vals = av.getValues();
		
		if ( vals.isEmpty() != true )
		{
			boolean bChanged = false;
			Collection newVals = new Vector();
			Iterator itVals = vals.iterator();
			
			while ( itVals.hasNext() )
			{
				Object val = itVals.next();
				
				if ( val instanceof Object[] )
				{
					traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "filterAttributes",
							"Replacing Object array attribute value with dummy, attrName: "+av.getName() );
					// The script is given the placeholder "[Array]" in place of an Object array
					// value.
					newVals.add( "[Array]" );
					bChanged = true;
				}
				else if ( val instanceof byte[] )
				{
					// binary array type, see if we can convert to a string using UTF-8, 
					// otherwise return a dummy value
					
					String newVal = "[Array]";
					
					try {
						// Binary values are decoded as UTF-8; if that charset is unsupported, the
						// placeholder value stays.
						newVal = new String( (byte[])val, "UTF8");
					} catch (UnsupportedEncodingException uee ) {
						// use the default
					}
					
					newVals.add( newVal );
					bChanged = true;
				}
				else
					newVals.add( val );
			}
			
			if (bChanged)
			{
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "filterAttributes",
						"Replaced attribute array value for: "+av.getName() );
				// Rebuilt only when a value was replaced, so an AttributeValue with no array
				// values is stored as the same object.
				av = new AttributeValue( av.getName(), newVals );
			}
		}
		
		// store all attributes as lower case
		String attName = new StringBuffer( attPrefix ).append( av.getName() ).toString().toLowerCase();
		// Names that differ only in case collide, and the later attribute replaces the earlier;
		// e.g. prefix "service." with "erServiceName" gives "service.erservicename".
		filteredAttrs.put( attName, av );
	}
	
	return filteredAttrs;
}

/**
 * Traces each value's type and text at DEBUG_MAX; it expects String keys and AttributeValue
 * values, as filterAttributes produces.
 */
private void dumpMap( Map attrMap )
{
	Iterator iter = attrMap.keySet().iterator();

	while ( iter.hasNext() )
	{
		String nxt = (String)iter.next();
		AttributeValue av = (AttributeValue)attrMap.get( nxt );
		Collection vals = av.getValues();
		
		if ( vals.isEmpty() != true )
		{
			Iterator itVals = vals.iterator();
	
			while ( itVals.hasNext() )
			{
				Object val = itVals.next();
		
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "dumpMap",
						"attrName: "+av.getName()+", value type "+val.getClass().getName()+" = "+val );
			}
		}
		else
		{
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "dumpMap",
							"attrName: "+av.getName()+", value null/empty" );
		}
	}		
}

/**
 * Builds the ATTRIBUTES map from four groups: "person." entry attributes, "service." attributes,
 * one "entry.dn." key per RDN, and "entry." keys for the full DN and the organization name and DN.
 */
private Map createEnroleAttributeValues( String entryDN, Map entryAttrs, ServiceEntity service )
{
	
	Map enroleAttrVals = new HashMap( entryAttrs.size() + 10);
	
	enroleAttrVals.putAll( filterAttributes( entryAttrs.values(), "person.") );
	
	Collection attrs = new Vector(20);
	
	if ( service != null )
	{
    	// Get the target service information.
    	
        DirectoryObject svcDO = service.getDirectoryObject();
      
        for ( int i = 0; i < REQUIRED_SERVICE_ATTRIBUTES.length; i++ )
        {
        	AttributeValue av = svcDO.getAttribute( REQUIRED_SERVICE_ATTRIBUTES[i] );
        	
        	if ( av != null )
        		attrs.add( av );
        }
        
        if ( attrs.isEmpty() != true )
        {
        	enroleAttrVals.putAll( filterAttributes( attrs, "service.") );
        	attrs.clear();
        }
	}
	
	// Get the target entry DN information
	
	String[] avas = LdapUtil.explodeDN( entryDN, false );
	
	// E.g. "uid=jdoe,ou=people,o=acme" yields entry.dn.uid=jdoe, entry.dn.ou=people and
	// entry.dn.o=acme; if two RDNs share a type, the later one in the array overwrites the
	// earlier.
	for ( int idx = 0; idx < avas.length; idx++ )
	{
		// Make this RDN explode in a structure we can process - RDN attr value
		// may contain an escaped comma or plus.
		
		RDN rdn = new RDN();
		rdn.setRDN( avas[idx] );
	
	    attrs.add( new AttributeValue( rdn.getAttributeType(), rdn.getAttributeValue() ) );
	}
	
	if ( attrs.isEmpty() != true )
	{
    	enroleAttrVals.putAll( filterAttributes( attrs, "entry.dn.") );
    	// Cleared so the next group does not pick up these values under its own prefix.
    	attrs.clear();
	}

	// Provide this entry's DN as well.
	
	attrs.add( new AttributeValue( "dn", entryDN ) );
	
	// also get the organization name and DN
	
	if ( service != null )
	{
		// Failures looking up the organization are only traced; the map is still returned, without
		// the organization keys.
		try
		{
			OrganizationEntity org = service.getOrganization();
			attrs.add( new AttributeValue( "organizationName", org.getDirectoryObject().getName() ) );
			attrs.add( new AttributeValue( "organizationDN", org.getDistinguishedName().getAsString() ) );
		}
		catch (ModelCommunicationException e)	{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "createEnroleAttributeValues", e );
		}
		catch (ModelIntegrityException e)	{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "createEnroleAttributeValues", e );
		}
	}
	
	// Keys come out as "entry.dn", "entry.organizationname" and "entry.organizationdn",
	// lower-cased by filterAttributes.
	enroleAttrVals.putAll( filterAttributes( attrs, "entry.") );	
	return enroleAttrVals;
}
}
