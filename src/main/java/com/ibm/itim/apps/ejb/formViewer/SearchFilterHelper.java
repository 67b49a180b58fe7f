package com.ibm.itim.apps.ejb.formViewer;

import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.util.DirectoryObjectEntityFactory;
import com.ibm.itim.common.formModel.IFilter;
import com.ibm.itim.common.formModel.SearchFilter;
import com.ibm.itim.dataservices.ldap.LdapConnectionPoolManager;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.LdapFilterHelper;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class SearchFilterHelper {

	private static final String DN_ATTRIB = "dn";

	private static final String GLOBAL_SEARCH_FAILED = "GLOBAL_SEARCH_FAILED";
	private static final String CONTEXTUAL_SEARCH_FAILED = "CONTEXTUAL_SEARCH_FAILED";

	private static final String CLASS_NAME = "SearchFilterHelper";
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(SearchFilterHelper.class);


	/**
	 * @param sf the IFilter containing information about the values needed for search filter 
	 * @param orgDN, the org to which the request belongs to
	 * @param target_dn, the dn of the parent container of target, for which the request is being made.
	 * @param targetType, the object class of the target defined in service type.
	 * @param container_dn, current container selected
	 * @param search_base, current base for contextual search
	 * @param subtree, whether to search the whole subtree or only one level below the base
	 * @return the map normalized attribute values as key and their corresponding displayed values as value to the client.  The client then 
	 * simply iterates through each value and sets them as the option # attributes.
	 * 
	 * For a contextual filter the search base is the search_base, or the container_dn when
	 * search_base is empty.
	 */
	public static Map executeSearchFilter(IFilter sf, String orgDN, String target_dn,
		String targetType, String container_dn, String search_base, boolean subtree) throws AppProcessingException
		{
		// With no selected values there is nothing to resolve, so no directory search is made.
		if(sf.getValues().size()==0){
			return new HashMap(0); //return an empty hashmap
		}
		
		String base = sf.getBase();
		String filter = sf.getFilter();
		String attribute = sf.getAttribute();
		String sourceAttribute = sf.getSourceAttribute();
		String objectClass = new String("");
		Set values = sf.getValues().keySet();
		Map results = new HashMap();
		//Determine the base to be used for search: 
		String searchBase = getSearchBaseDN(base, target_dn, targetType, container_dn, orgDN, search_base);
		// An unresolved base (unknown base type, missing org or container) yields an empty result
		// instead of a search from the root.
		if(searchBase == null|| searchBase.equals("")){//search base can not be empty
			return results;
		}
		
		LdapContext ctx = null;
		
		logInfo(CLASS_NAME, "entered executeSearchFilter()");
		logInfo("base", base);
		logInfo("attribute", attribute);
		logInfo("sourceAttribute", sourceAttribute);
		logInfo("orgDN", orgDN);		
		logInfo("target_dn", target_dn);
		logInfo("targetType", targetType);
		logInfo("container_dn", container_dn);
		logInfo("search_base", search_base);
		logInfo("subtree", new Boolean(subtree).toString());
		logInfo("searchBase", searchBase);
		logInfo("Base filter in form template: ", filter);
	
		// An empty source attribute means values and labels come from the same attribute.
		if (sourceAttribute == null || sourceAttribute.trim().equals("")) {
			
			/* We allow source attribute to be empty. The implicit source attribute would now be the 
			 * same as attribute. */
			
			sourceAttribute = attribute;
		}
		
		// construct the search filter based on input value
		filter = composeFilter(filter, values, sourceAttribute);
		
		// If the filter is empty, set it to objectclass filter
		if(filter != null && filter.equals("")){
			// When composeFilter yields nothing, fall back to a filter on the object class; any
			// failure leaves the filter empty.
			try{
				if(sf instanceof SearchFilter){
					SearchFilter searchFilter = (SearchFilter)sf;
					objectClass = searchFilter.getObjectClass();		
					if(objectClass != null && !objectClass.equals("")){
						filter = FilterFactory.create(objectClass);			
					}				
				}
			}catch(Exception e){
				filter = new String("");
				traceLogger.exception(Level.DEBUG_MAX, "executeSearchFilter", e.getMessage(), e);
			}
		}
		
		logInfo("Expanded filter ", filter);
			
		// Perform search
	     try {

			ctx = LdapConnectionPoolManager.getInstance().getConnection();
			SearchControls con = new SearchControls();

			// Set the scope to subtree (globalFilter) or one-level (ContexualFilter)
			if(subtree){
				con.setSearchScope(SearchControls.SUBTREE_SCOPE);
			}
			else{
				con.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			}
			con.setDerefLinkFlag(false); // disable dereferencing
			// Only the display and source attributes are requested; when both are equal the same
			// name appears twice.
			String[] retattrs = new String[2];
			retattrs[0] = attribute;
			retattrs[1] = sourceAttribute;
			con.setReturningAttributes(retattrs);
			NamingEnumeration res = ctx.search(searchBase, filter, con);
			// The connection goes back to the pool once, in the finally block, after the results
			// are read.
			
			String dn = "";
			
			while (res!= null && res.hasMore()) {
				Hashtable dataMap = new Hashtable(); 
				SearchResult sr = (SearchResult)res.next();
				
				String rdn = sr.getName();
				if (rdn != null && rdn.length() > 0) {
					// getName() is relative to the search base, so the full DN is rebuilt by
					// appending the base; an empty name means the hit is the base entry itself.
					dn = rdn + "," + searchBase;
				} else {
					dn = searchBase;
				}

				// create a new collection to hold dn value returned from JNDI search.
				Collection dnCol = new Vector();
				dnCol.add(dn);
				dataMap.put(DN_ATTRIB, dnCol);

				Attributes attrs = sr.getAttributes();
				NamingEnumeration ne = attrs.getAll();
            
				while (ne.hasMoreElements()) {
					Attribute attr = (Attribute)ne.next();
					String attrID = attr.getID();
					boolean isPassword = LdapUtil.isPasswordAttribute(attrID);
	                
					// create a new collection to hold returned JNDI values.
					Collection dataValue = new Vector();
						
					// pick up all the values and store in the hashtable
					Enumeration vals = attr.getAll();
					while (vals.hasMoreElements()) {
						if ( isPassword ) {
							traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "executeSearchFilter", "JNDI Decrypt Password attribute: " + attrID);
							dataValue.add(LdapUtil.decryptPasswordAttribute(vals.nextElement()));
						} else {
							dataValue.add(vals.nextElement());
						}
					}
	                
					// Attribute IDs are lowercased so later lookups by "dn" or attribute name do
					// not depend on the server's casing.
					dataMap.put(attrID.toLowerCase(), dataValue);
				}
				
				Map result = getRelevantAttributeValues(dataMap, attribute, sourceAttribute, targetType);
				Set resultKeys = result.keySet();
				Iterator it = resultKeys.iterator();
				while(it.hasNext()){
					String key = (String)it.next();
					String val = (String)result.get(key);
					// Keys are lowercased so repopulate can match them against the filter values
					// case-insensitively; a later hit with the same key overwrites an earlier one.
					results.put(key.toLowerCase(), val);
				}
			}

		}
		catch (Exception e) {
			// Search errors are only traced; the caller gets whatever results were collected
			// before the failure, possibly an empty map.
			traceLogger.exception(Level.DEBUG_MAX, "executeSearchFilter", e.getMessage(), e);
		} finally {
		   try {
				if (ctx != null) {
					LdapConnectionPoolManager.getInstance().returnConnection(ctx);
				}
			}catch (NamingException ne) {
			   traceLogger.exception(Level.DEBUG_MAX, "executeSearchFilter", ne.getMessage(), ne);
			}
		}
			
		return results;
	}
	
	/**
	 * Builds the search filter. For a dn source the template filter is used alone, since values
	 * cannot be matched on dn here. Example: filter "(a=b)", values {x, y}, source "uid" gives
	 * "(&(a=b)(|(uid=x)(uid=y)))"; with one value "(&(a=b)(uid=x))". Values are escaped; the
	 * template filter is not.
	 */
	private static String composeFilter(String filter, Set values, String sourceAttribute) {
		StringBuffer buff = new StringBuffer();
		
		//if source attribute is dn
		if (DN_ATTRIB.equalsIgnoreCase(sourceAttribute)) {
			if (filter != null && !filter.trim().equals("")) {
				return filter.trim();	
			} else {
				return buff.toString();
			}
		}
		
		// if the source attribute is binary, filter to get only the entries with the 
		// attribute value set
		if (isBinaryAttribute(sourceAttribute)){
			if (filter != null && !filter.trim().equals("")) {
				buff.append("(&").append(filter.trim());
				buff.append("(").append(sourceAttribute);
				buff.append("=*))");
				
			} else {
				buff.append("(").append(sourceAttribute).append("=*)");
			}
			return buff.toString();
		}
		
		// With an empty value set no branch applies and the template filter is dropped, so the
		// result is an empty string.
		if (values.size() > 1) {
			if (filter != null && !filter.equals("")) {
				buff.append("(&" + filter);
				buff.append("(|");
				Iterator it = values.iterator();
				while(it.hasNext()) {
					String val = (String)it.next(); 
					buff.append("(" + sourceAttribute + "=" + LdapFilterHelper.escapeSpecialCharactersForLDAPSearchFilter(val) + ")");
				}
				buff.append("))");
			} else {
				buff.append("(|");
				Iterator it = values.iterator();
				while(it.hasNext()) {
					String val = (String)it.next(); 
					buff.append("(" + sourceAttribute + "=" + LdapFilterHelper.escapeSpecialCharactersForLDAPSearchFilter(val) + ")");
				}
				buff.append(")");				
			}
		} else if (values.size() == 1){
			if (filter != null && !filter.equals("")) {
				buff.append("(&" + filter);
				buff.append("(" + sourceAttribute + "=" + LdapFilterHelper.escapeSpecialCharactersForLDAPSearchFilter((String)values.iterator().next()) + ")");
				buff.append(")");
			} else {
				buff.append("(" + sourceAttribute + "=" + LdapFilterHelper.escapeSpecialCharactersForLDAPSearchFilter((String)values.iterator().next()) + ")");	
			}
		} 
		return buff.toString();
	}
	
	/**
	 * Turns one search hit into value-to-label pairs. Without a display attribute the entry DN
	 * maps to its directory label, or to the DN itself when no label is found.
	 */
	private static Map getRelevantAttributeValues(Map attributeValues, String attribute, String sourceAttribute, String targetType)  {
		
		Map results = new HashMap();
        String value = "";
        String displayValue = "";
        
        // Every hit carries a "dn" entry added by the caller, so this lookup has a value.
        String dn = getAttributeFromMap(attributeValues, DN_ATTRIB);
		
        if (attribute == null|| attribute.equals("")) {
			
			value = getLabelFromDirectoryObject(dn, targetType);
			if (value.equals("")) {
				value = dn;
			}
			results.put(dn, value);
			
		} else {
			Set keySet = attributeValues.keySet();
			Iterator keySetIterator = keySet.iterator();
			
			if (areValidAndNotEqual(sourceAttribute, attribute)) {
				while (keySetIterator.hasNext()) {
					String attrName = (String)keySetIterator.next();
					
					if(attrName.equalsIgnoreCase(sourceAttribute)) {
						Collection col = (Collection)attributeValues.get(attrName);
						Iterator valueIterator = col.iterator();
						// Only the first value of a multi-valued attribute is used.
						value = (String)valueIterator.next();
					}
					
					if(attrName.equalsIgnoreCase(attribute)) {
						Collection col = (Collection)attributeValues.get(attrName);
						Iterator valueIterator = col.iterator();
						displayValue = (String)valueIterator.next();
					}
					
					// The pair is added once both values have been seen, which may take several
					// key iterations since map order is not fixed.
					if (isValid(value) && isValid(displayValue)) {
						results.put(value, displayValue);
					}
				}
			} else {
				while(keySetIterator.hasNext()) {
					String attrName = (String) keySetIterator.next();
					if (attrName.equalsIgnoreCase(attribute)) {
						Collection col = (Collection)attributeValues.get(attrName);
						Iterator valueIterator = col.iterator();
						value = (String)valueIterator.next();
						results.put(value, value);
					}
				}
			}
		}
		
		return results;
	}
	
	/**
	 * Resolves the search base. "global" uses the tenant of the first object that can be found,
	 * trying target, then container, then organization; only failure of all three is reported.
	 * "org" uses the org DN; "contextual" uses search_base or else container_dn. Any other base
	 * gives an empty string.
	 */
	private static String getSearchBaseDN(String base, String target_dn, String targetType, String container_dn,
			String orgDN,String search_base) throws AppProcessingException {
		
		String baseDN = "";
		try{
			if(base.equals("global")){
				
				DirectoryObjectEntity dirObj = null;
				// 1. Use target dn
				try{
					dirObj = DirectoryObjectEntityFactory.findObject(new DistinguishedName(target_dn),targetType);
					baseDN = dirObj.getDirectoryObject().getTenantDN().getAsString();
				}catch(Exception e1){
					// ignore
					// 2. Use container dn
					try{
						
						dirObj = DirectoryObjectEntityFactory.findObject(new DistinguishedName(container_dn),"OrganizationalContainer");
						baseDN = dirObj.getDirectoryObject().getTenantDN().getAsString();
					}catch(Exception e2){
						// ignore
						// 3. Use orgDN
						try{
							
							dirObj = DirectoryObjectEntityFactory.findObject(new DistinguishedName(orgDN),"Organization");
							baseDN = dirObj.getDirectoryObject().getTenantDN().getAsString();
						}catch(Exception e3){
							SystemLog.getInstance().logWarning("Info about global search base is empty or not resolve", e3.getMessage());
							throw new AppProcessingException(GLOBAL_SEARCH_FAILED);
						}
					}
				}
				
			}else if (base.equals("org")){
				
				baseDN = orgDN;	
				
			}else if(base.equals("contextual")){
				
				baseDN = search_base;
				if(baseDN == null|| baseDN.equals("")){
					baseDN = container_dn;
				}
			}
		}catch(Exception e){
			
			// No exception is passed on; the base resolved so far is returned and
			// an empty base is treated as no hit.
		}
		
		return baseDN;	
	}

	// Maps each value of the filter to the label found by the search, falling back to the value itself.
	@SuppressWarnings("unchecked")
	public static Map repopulate(IFilter sf, String orgDN, String target_dn,
			String targetType, String container_dn,
			String search_base) throws AppProcessingException {
		
		Map repopulatedValues = new HashMap();
		Map results = new HashMap(10);
		
		// The search always runs with subtree scope here, whatever the base type.
		results = executeSearchFilter(sf, orgDN, target_dn, targetType,
				container_dn, search_base, true);
		
		Map values = sf.getValues();
		
		Set keySet = values.keySet();
		// Get all the keys from the search filter value collection and keep 
		// the original order
		Iterator it = keySet.iterator();

		while(it.hasNext()){
			String key = (String)it.next();
			// Lookup uses the lowercased key because executeSearchFilter lowercases result keys;
			// values not found by the search keep themselves as label.
			String label = (String)results.get(key.toLowerCase());
			if(label == null){
				label = key;
			}
			repopulatedValues.put(key, label);
		}
				
		return repopulatedValues;
	}
	
	public static String getLabelFromDirectoryObject(String dn, String targetType) {
		DirectoryObjectEntity dirObj = null;
		String label = "";
		try{
			dirObj = DirectoryObjectEntityFactory.findObject(new DistinguishedName(dn),targetType);
			if(dirObj != null){
				label = dirObj.getDirectoryObject().getName();
			}
		}catch(Exception e){
			// Do nothing
		}
		return label;
	}
	
	/**
	 * Throws if the attribute is absent or has no values; callers pass only "dn", which is always
	 * present.
	 */
	private static String getAttributeFromMap(Map attributeMap, String attrName) {
		Collection col = (Collection)attributeMap.get(attrName);
		Iterator it = col.iterator();
		return (String)it.next();
	}
	
	private static boolean areValidAndNotEqual(String sourceAttribute, String attribute) {
		return isValid(sourceAttribute) && isValid(attribute) && !sourceAttribute.equalsIgnoreCase(attribute);
	}
	
	private static boolean isValid(String value) {
		return value != null && !value.equals("");
	}
	
	/**
	 * Add debugging statement to log.
	 */
	public static void logInfo(String param, String message) {
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "logInfo", param + "=" + message);
	}
    
    /**
     * Returns <code>true</code> if the attribute syntax is binary,
     * <code>false</code> otherwise.
     * 
     * @param attributeName
     * @return <code>true</code> if the attribute syntax is binary,
     *         <code>false</code> otherwise
     */
    private static boolean isBinaryAttribute(String attributeName) {
        boolean isBinary = false;
        try {
            LDAPSchema ldapSchema = new LDAPSchema();
            SchemaAttribute attrSchema = ldapSchema.getAttributeSchema(attributeName);
            
            // The OID is the LDAP Binary syntax; such attributes get a presence test instead of
            // value matches, so selected values are not put into the filter.
            if ("1.3.6.1.4.1.1466.115.121.1.5".equals(attrSchema.getSyntax())) {
                isBinary = true;
            }    
        } catch (SchemaException ex) {
            SystemLog.getInstance().logError(SearchFilterHelper.class, ex.getMessage(), ex);
            // A schema lookup failure is treated as binary, which falls back to the broadest
            // presence filter rather than matching on values.
            isBinary = true;    
        }
        
        return isBinary;
    }
	
}
