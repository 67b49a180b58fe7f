package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSExtension;
import FESI.jslib.JSFunctionAdapter;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

/**
 * Provides extension functions for the ITIM Role model.
 * 
 */
public class RoleModelExtension implements JSExtension {
	public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$__TRC;

	/**
	 * The global object property holding the role search prototype.
	 */
	private static final String ROLE_SEARCH_PROTOTYPE = "roleSearchPrototype";
	
	/**
	 * The JavaScript role class name.
	 */
	private static final String ROLE_CLASS = "Role";
	
	/**
	 * The JavaScript role search property for the role search object to delegate search operations to.
	 */
	private static final String SEARCH_PROPERTY = "searchObject";
	
	/**
	 * The JavaScript role search class name.
	 */
	private static final String ROLE_SEARCH_CLASS = "RoleSearch";

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(RoleModelExtension.class);

	private static final String CLASSNAME = RoleModelExtension.class.getName();

	/**
	 * Initialize the extensions supported by the Role model.
	 */
	public void initializeExtension(final JSGlobalObject go)
			throws JSException {
		if (go == null) {
			throw new CustomJSException(
					"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}
		registerRoleConstructor(go);
		registerRoleSearchConstructor(go);
		
		// create the role search prototype and expose on the global object
		JSObject roleSearchPrototype = createRoleSearchPrototype(go);
		if (roleSearchPrototype == null) {
			throw new CustomJSException(
			"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}
		go.setMember(ROLE_SEARCH_PROTOTYPE, roleSearchPrototype);
	}

	/**
	 * Register the Role JSFunction constructor on the JSGlobalObject
	 * @param go
	 */
	private void registerRoleConstructor(final JSGlobalObject go)
			throws JSException {

		// Register the Role constructor
		go.setMember(ROLE_CLASS, new JSFunctionAdapter() {
			public Object doNew(JSObject thisObject, Object[] args)
					throws JSException {

				// ensure we have arguments
				if (args.length < 1) {
					final String errorType = "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS";
					final Object[] errorValues = { ROLE_CLASS + "(String dn)" };
					throw new CustomJSException(errorType, errorValues);
				}
				
				try {
					// create the distinguished name
					final DistinguishedName dn = new DistinguishedName(
							(String) args[0]);
					// look up the role entry
					final DirectoryObjectEntity dope = new RoleSearch()
							.lookup(dn);
					// return the role			
					return JSDirectoryObjectFactory.createDirectoryObject(thisObject.getGlobalObject(), dope);
				} catch (final ObjectNotFoundException oe) {
					traceLogger.exception(
							Level.DEBUG_MIN, 
							CLASSNAME, "registerRoleConstructor", oe);
					throw new CustomJSException(oe.getMessageId(), oe);
				} catch (final ModelCommunicationException me) {
					traceLogger.exception(
							Level.DEBUG_MIN, 
							CLASSNAME, "registerRoleConstructor", me);
					throw new CustomJSException(me.getMessageId(), me);
				}
			}
		});
	}

	/**
	 * Register the RoleSearch JSFunction constructor on the global object.
	 * @param go
	 * @throws JSException
	 */
	private void registerRoleSearchConstructor(final JSGlobalObject go)
			throws JSException {

		if (go == null) {
			throw new CustomJSException(
					"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}

		go.setMember(ROLE_SEARCH_CLASS, new JSFunctionAdapter() {
			public Object doNew(JSObject thisObject, Object[] args)
					throws JSException {

				// verify the new operator was called 
				if (thisObject == null) {
					throw new CustomJSException(
							"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);					
				}
				
				if (args != null && args.length > 0) {
					throw new CustomJSException(
						"com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS",
						new Object[] { "new " + ROLE_SEARCH_CLASS + "()" });
				}
				
				// ensure the global object is not null
				JSGlobalObject go = thisObject.getGlobalObject();
				if (go == null) {
					throw new CustomJSException(
							"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
				}
				
				// get the role search prototype
				JSObject roleSearchPrototype = (JSObject) go.getMember(ROLE_SEARCH_PROTOTYPE);				
				if (roleSearchPrototype == null) {
					throw new CustomJSException(
							"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
				}
				
				// create a role search object instance from the prototype
				JSObject roleSearch = go.makeJSObject(roleSearchPrototype);
				if (roleSearch == null) {
					throw new CustomJSException(
							"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
				}
				
				// back the role search object with a RoleSearch java object
				RoleSearch rs = new RoleSearch();
				roleSearch.setMember(SEARCH_PROPERTY, rs);				
				return roleSearch;				
			}
		});
	}

	/**
	 * Creates the role search prototype property.
	 * @param go
	 * @return the role search prototype
	 * @throws JSException
	 */
	private JSObject createRoleSearchPrototype(final JSGlobalObject go) throws JSException {

		if (go == null) {
			throw new CustomJSException(
					"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}
		
		// create a JSObject to serve as the prototype for the role search class
		JSObject prototypeObject = go.makeJSObject();
		if (prototypeObject == null) {
			throw new CustomJSException(
					"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}		
		
		// add searchByName member
		registerSearchByNameProperty(prototypeObject);
	
		return prototypeObject;
	}
	
	/**
	 * Adds the searchByName property to the role search prototype.
	 * @param prototypeObject
	 */
	private void registerSearchByNameProperty(JSObject prototypeObject)
	throws JSException {
		
		if (prototypeObject == null) {
			throw new CustomJSException(
					"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}		
		
		prototypeObject.setMember("searchByName", new JSFunctionAdapter() {
			
			public Object doCall(JSObject thisObject, Object[] args) throws JSException {

				if (thisObject == null) {
					throw new CustomJSException(
							"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);					
				}
				
				JSGlobalObject go = thisObject.getGlobalObject();
				
				if (go == null) {
					throw new CustomJSException(
							"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
				}
				
				if (args == null || args.length != 1 || (!(args[0] instanceof String))) {
					throw new CustomJSException(
							"com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS",
							new Object[] { "searchByName(String roleName)" });					
				}
				
				// obtain the implicit context
				CompoundDN logicalContext = ModelExtension.createImplicitContext(thisObject);				
				if (logicalContext == null) {
					throw new CustomJSException(
							"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
				}
				
				// obtain the role name
				String roleName = (String) args[0];
				
				Object result = searchByName(thisObject, logicalContext, roleName);
				return result;
			}
		});
	}
	
	/**
	 * Executes the role search by name given the implicit context and the role name.
	 * 
	 * @param thisObject the containing object of this function
	 * @param logicalContext the context in which to search
	 * @param roleName the role name to search for
	 * @return An array of roles, or null if none were found
	 * @throws JSException
	 */
	private Object searchByName(JSObject thisObject, CompoundDN logicalContext, String roleName)
	throws JSException {

		// return value
		JSObject[] roles = null;
		
		if (thisObject == null) {
			throw new CustomJSException(
					"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);			
		}
		
		JSGlobalObject go = thisObject.getGlobalObject();
		if (go == null) {
			throw new CustomJSException(
					"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}
		
		RoleSearch roleSearch = (RoleSearch) thisObject.getMember("searchObject");
		if (roleSearch == null) {
			throw new CustomJSException(
					"com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}

		// SearchParameter object
		final SearchParameters searchParameters = new SearchParameters();
		
		// SearchResults object
		SearchResults results = null;
		
		// LDAP filter for the search operation		
		StringBuffer filter = new StringBuffer("(");
		filter.append(Role.ROLE_ATTR_NAME);
		filter.append("=");
		filter.append(escapeFilterValue(roleName));			
		filter.append(")");
		
		try {
			// search for the object in the logical context
			results = roleSearch.searchByFilter(logicalContext,
					filter.toString(), searchParameters);
			
			if (results != null) {
				Collection c = results.toCollection();			
				int size = c.size();			
				if (size > 0) {
					roles = new JSObject[size];				
					Iterator i = c.iterator();
					int j = 0;				
					while (i.hasNext()) {
						DirectoryObjectEntity roleObject = (DirectoryObjectEntity) i.next();
						if (roleObject != null) {
							roles[j] = JSDirectoryObjectFactory.createDirectoryObject(go,
									roleObject);							
						}
						j++;
					}
				}							
			}
		} catch (final ModelCommunicationException ex) {
			traceLogger.exception(
					Level.DEBUG_MIN, 
					CLASSNAME, "searchByName", ex);
			throw new CustomJSException(ex.getMessageId(), ex);
		} catch (final PartialResultsException ex) {
			traceLogger.exception(
					Level.DEBUG_MIN, 
					CLASSNAME, "searchByName", ex);
			throw new CustomJSException(ex.getMessageId(), ex);
		} catch (final ObjectNotFoundException ex) {
			traceLogger.exception(
					Level.DEBUG_MIN, 
					CLASSNAME, "searchByName", ex);
			throw new CustomJSException(ex.getMessageId(), ex);
		} finally {
			if (results != null)
				results.close();
		}													
		
		return roles;
	}

	/**
	 * Escapes the LDAP filter special characters in an assertion value.
	 * @param value the raw value
	 * @return the escaped value
	 */
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return value;
		}
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '\\':
				escaped.append("\\5c");
				break;
			case '*':
				escaped.append("\\2a");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\u0000':
				escaped.append("\\00");
				break;
			default:
				escaped.append(ch);
			}
		}
		return escaped.toString();
	}
}
