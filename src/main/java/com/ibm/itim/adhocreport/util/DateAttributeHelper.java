/*
 * Chooses which account attribute serves as the last access date for an account profile. It reads
 * a per-profile property and accepts the configured name only if the profile schema has that
 * attribute with one of two accepted syntaxes; otherwise it falls back to erlastaccessdate. Each
 * answer is cached in a static map under the class lock. modifySearchRequestForLastAccessAttr uses
 * this lookup to add the mapped attribute to a search request that asks for erlastaccessdate.
 */
package com.ibm.itim.adhocreport.util;

import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * DateAttributeHelper maps the last access date attribute to the attribute
 * configured for an account profile and caches the mapping per profile.
 * The cached mapping can be reset at run time.
 */
public class DateAttributeHelper {

	private static final String LAST_ACCESS_DATE_PROPERTIES = "enrole.lastaccessdate";
	private static final String LAST_ACCESS_DATE_ATTRIBUTE = "erlastaccessdate";
	private static final String CLASS_NAME = DateAttributeHelper.class.getName();
    static Class dateAttributeHelperClass;
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(dateAttributeHelperClass == null ? (dateAttributeHelperClass = classForName("com.ibm.itim.adhocreport.util.DateAttributeHelper")) : dateAttributeHelperClass );
	/**
	 * Keys are lower-cased profile names; the map is shared by all callers, is accessed only
	 * under the class lock and is not bounded apart from resetAttributeMap.
	 */
	private static HashMap attrMap = new HashMap();;
	
	/**
	 * Clears every cached profile, so the next lookup reads the properties and schema again.
	 */
	public static synchronized void resetAttributeMap(){
		attrMap.clear();		
	}
	
	/**
	 * Results for a null profile and for the system user profile are returned without caching;
	 * every other profile's first result is cached, fallbacks included.
	 */
	public static synchronized String getMappedAttributeForLastaccessdate(DistinguishedName tenantDN1,String accountProfile){
		if(accountProfile == null)
			return LAST_ACCESS_DATE_ATTRIBUTE;
		
		if(accountProfile.equalsIgnoreCase(SystemUser.PROFILE_NAME))
			return LAST_ACCESS_DATE_ATTRIBUTE;
				
		// The cache is keyed in lower case, so Foo and foo share one entry.
		if(attrMap.keySet().contains(accountProfile.toLowerCase()))
			return (String)attrMap.get(accountProfile.toLowerCase());
		
		try{
			String mappedAttribute =  null;
			ModelSchema modelSchema = null;
			Collection attrs = null;
			Properties properties =  PropertiesManager.gInstance().getProperties(LAST_ACCESS_DATE_PROPERTIES);
			if(properties != null)
					mappedAttribute =  properties.getProperty(accountProfile);
			if(mappedAttribute == null){// not available in properties file, then fallback to "erlastaccessdate"
					attrMap.put(accountProfile.toLowerCase(),LAST_ACCESS_DATE_ATTRIBUTE);
					return LAST_ACCESS_DATE_ATTRIBUTE;
			}
			
			// mappedAttribute not null then check the schema for datatype
				modelSchema = new ModelSchema();
				attrs = modelSchema.getObjectSchemaAttributes(tenantDN1,accountProfile);
				Iterator itr = attrs.iterator();
				while(itr.hasNext()){
					SchemaAttribute schemaAttr = (SchemaAttribute)itr.next();
					if(schemaAttr.getName().equalsIgnoreCase(mappedAttribute)){
						// A name match with any other syntax is not accepted, and the search goes
						// on to the remaining attributes.
						if(schemaAttr.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.24") || schemaAttr.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.15")){
							attrMap.put(accountProfile.toLowerCase(), mappedAttribute.toLowerCase());
							return mappedAttribute.toLowerCase();
						}
					}
					// Each examined attribute that is not accepted is removed from the returned
					// collection through the iterator.
					itr.remove();
				}
				attrs = null;
				// No accepted attribute was found, so the default is cached for this profile.
				attrMap.put(accountProfile.toLowerCase(),LAST_ACCESS_DATE_ATTRIBUTE);
				return LAST_ACCESS_DATE_ATTRIBUTE;
				
		}catch(IOException io){
			// IO and schema failures also cache the default, so they are not retried until
			// resetAttributeMap; other exceptions leave no entry.
			attrMap.put(accountProfile.toLowerCase(),LAST_ACCESS_DATE_ATTRIBUTE);
			return LAST_ACCESS_DATE_ATTRIBUTE;
		}catch(SchemaException se){
			attrMap.put(accountProfile.toLowerCase(),LAST_ACCESS_DATE_ATTRIBUTE);
			return LAST_ACCESS_DATE_ATTRIBUTE;
		}
	}
	
	/**
	 * Changes the request's attribute collection in place and leaves erlastaccessdate in it; it
	 * does nothing when there are no parameters or no attributes.
	 */
	public static void modifySearchRequestForLastAccessAttr(DistinguishedName tenantDN1,SearchRequest sr){
		
		SearchParameters sp = null;
		Collection attrs = null;
		Iterator itr = null;
		boolean found = false;
		sp = sr.getSearchParameters();
		if(sp == null)
			return;
		attrs = sp.getAttributes();
		if(attrs == null || attrs.isEmpty())
			return;
		itr = attrs.iterator();
		while(itr.hasNext()){
			String attrName = (String)itr.next();
			// Matched ignoring case, so ERLASTACCESSDATE also triggers the mapping.
			if(attrName.equalsIgnoreCase(LAST_ACCESS_DATE_ATTRIBUTE)){
				found = true;
				break;
			}
		}
		
		itr = null;
		String mappedAttr = null;
		if(found){
			// The request's object profile name is the profile key; a null profile yields
			// erlastaccessdate, which is already present and so not added again.
			mappedAttr = DateAttributeHelper.getMappedAttributeForLastaccessdate(tenantDN1,sr.getObjectProfileName());
			itr = attrs.iterator();
			boolean mappedFound = false;
			while(itr.hasNext()){
				String attrName = (String)itr.next();
				if(attrName.equalsIgnoreCase(mappedAttr)){
					mappedFound = true; // found
					break;
				}
			}
			
			itr = null;
			// Adding only when no case-insensitive match exists keeps the attribute from appearing
			// twice.
			if(!mappedFound)
				attrs.add(mappedAttr); // add the mapped attribute in this case
		}		
	}
		
	static Class classForName( String className )
	{
	  try
	  { 
		  return Class.forName( className ); 
	  }
	  catch( ClassNotFoundException notFound )
	  { 
		  throw new NoClassDefFoundError( notFound.getMessage() ); 
	  }	    	  
	}

}
