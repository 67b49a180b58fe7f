/*
 * Adds a ContainerSearch constructor and a shared prototype to a FESI script's global object, so
 * scripts can run filtered searches over organizational containers. initializeExtension registers
 * the constructor, then builds the prototype that carries searchByFilter and stores it as a global
 * member. The constructor reads that global back each time it runs, so both steps must be done
 * before a script calls new ContainerSearch(). Each constructed object holds its own
 * OrganizationalContainerSearch, which search reads when searchByFilter runs, and the model's
 * results come back to the script as directory objects.
 */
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
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

public class OrganizationModelExtension implements JSExtension {
	
	/**
	 * Global member key for the prototype; initializeExtension writes it and doNew reads it, so
	 * both must use this same key.
	 */
	private static final String ORGANIZATIONAL_CONTAINER_SEARCH_PROTOTYPE = "organizationalContainerSearchPrototype";
	
	/**
	 * Member on each constructed object that holds its OrganizationalContainerSearch; search fails
	 * with an error if it is missing.
	 */
	private static final String SEARCH_PROPERTY = "searchObject";
	
	/**
	 * Global name under which scripts find the constructor.
	 */
	private static final String CONTAINER_SEARCH_CLASS = "ContainerSearch";
	
	/*
	 * Logger
	 */
	private static final PDLogger traceLogger;
	private static final String CLASSNAME = OrganizationModelExtension.class.getName();
	
	static { 
		// Trace logger for this class; search uses it when a model exception is caught.
		traceLogger = JLogUtil.getTraceLogger(
			  OrganizationModelExtension.class);
	}
	
	/**
	 * The constructor is registered before the prototype exists, which works because doNew looks
	 * up the prototype only when a script constructs an object, not at registration.
	 */
	public void initializeExtension(JSGlobalObject go) throws JSException {
		if (go == null) {
			throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}

		// define the OrganizationalContainerSearch constructor
		registerOrganizationalContainerSearchConstructor(go);
		JSObject organizationalContainerSearchPrototype = createOrganizationalContainerSearchPrototype(go);
		if (organizationalContainerSearchPrototype == null) {
			throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}		
		go.setMember(ORGANIZATIONAL_CONTAINER_SEARCH_PROTOTYPE, organizationalContainerSearchPrototype);
	}
	
	private void registerOrganizationalContainerSearchConstructor(JSGlobalObject go)
			throws JSException {
		if (go == null) {
			throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}
		go.setMember(CONTAINER_SEARCH_CLASS, new JSFunctionAdapter() {
			
			// Runs for a script's new ContainerSearch(): it rejects any argument, builds an object
			// whose prototype is the stored global and attaches a fresh search instance to it.
			public Object doNew(JSObject thisObject, Object[] args)
					throws JSException {
				if (thisObject == null) {
					throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
				}
				if (args != null && args.length > 0) {
					throw new CustomJSException("com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS",
				    new Object[] { "new OrganizationalContainerSearch()" });
				}
				JSGlobalObject go = thisObject.getGlobalObject();
				if (go == null) {
					throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
				}
				// Null here means initializeExtension has not yet stored the prototype under this
				// key.
				JSObject organizationalContainerPrototype = (JSObject) go.getMember(ORGANIZATIONAL_CONTAINER_SEARCH_PROTOTYPE);
				if (organizationalContainerPrototype == null) {
					throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
				}
				JSObject result = go.makeJSObject(organizationalContainerPrototype);
				if (result == null) {
					throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
				}
				// Each object gets its own search instance, so objects share searchByFilter
				// through the prototype but never share search state.
				OrganizationalContainerSearch searchObject = new OrganizationalContainerSearch();
				result.setMember(SEARCH_PROPERTY, searchObject);
				return result;
			}
		});
	}
	
	private JSObject createOrganizationalContainerSearchPrototype(JSGlobalObject go) throws JSException {
		if (go == null) {
			throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}
		JSObject organizationalContainerPrototype = go.makeJSObject();
		if (organizationalContainerPrototype == null) {
			throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}
		
		registerSearchByFilterProperty(organizationalContainerPrototype);
		return organizationalContainerPrototype;
	}
	
	private void registerSearchByFilterProperty(JSObject prototype) throws JSException {
		if (prototype == null) {
			throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}
		JSFunctionAdapter searchFunction =  new JSFunctionAdapter() 
		{
			// Accepts two strings plus an optional number: ("Profile", "(ou=*)") and ("Profile",
			// "(ou=*)", 1) pass, while ("Profile", 5) or a single argument falls to the
			// invalid-arguments error.
			public Object doCall(JSObject jsObject, Object[] args)
					throws JSException {
				if (jsObject == null) {
					throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
				}
				JSGlobalObject go = jsObject.getGlobalObject();
				if (go == null) {
					throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
				}
				// make sure that args[0] is a String, args[1] is a String, and
				// args[2], if given, is a Number
				if (args != null 
						&& args.length >= 2 && args.length <= 3
						&& args[0] instanceof String 
						&& args[1] instanceof String
						&& (args.length != 3 || args[2] instanceof Number)) {
					// Takes the scope from the optional third argument at index 2 and leaves its
					// handling to ModelExtension.
					int scope = ModelExtension.getScopeFromArgs(args, 2);
					CompoundDN logicalContext = null;
					// Only the presence of a logicalContext global matters, not its value: if it
					// is absent, the context comes from the calling object; if it is present, the
					// context is built from the rootDN global instead.
					if (null == go.getMember("logicalContext")) {
						logicalContext = ModelExtension.createImplicitContext(jsObject);
						if (logicalContext == null) {
							throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
						}
					}
					else {
						DistinguishedName tenantDN = (DistinguishedName) go.getMember("rootDN");
						if (tenantDN == null) {
							throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
						}
						logicalContext = new CompoundDN(tenantDN);
					}	
					return search(jsObject, logicalContext, (String)args[0], (String)args[1], scope);
				}
				else {
					throw new CustomJSException("com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS",
							new Object[] { "searchByFilter(String profileName, String filter, [int scope])" });					
				}				
			}
		};
		prototype.setMember("searchByFilter", searchFunction);
	}
	
	
	/**
	 * Runs the model search with the given scope, converts each returned entity to a script
	 * directory object and returns them as an array.
	 */
	static private Object search(JSObject jsObject, CompoundDN logicalContext, String profileName, String filter, int scope) throws JSException {
		JSObject[] result = null;
		if (jsObject == null) {
			throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}
		JSGlobalObject go = jsObject.getGlobalObject();
		if (go == null) {
			throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}
		OrganizationalContainerSearch searchObj = (OrganizationalContainerSearch) jsObject.getMember(SEARCH_PROPERTY);
		if (searchObj == null) {
			throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);
		}
		SearchParameters searchParams = new SearchParameters();
		searchParams.setScope(scope);
		SearchResults searchResults = null;
		try {
			searchResults = searchObj.searchByFilter(logicalContext, profileName, filter, searchParams);
			if (searchResults != null) {
				// convert list of DirectoryObjectEntity objects to list of JSDirectoryObjects
				Collection resultCollection = searchResults.toCollection();
				// The array is sized to the whole collection and index advances even for null
				// entries, so the slots stay aligned with the collection order; three results with
				// a null second entry give [obj, null, obj].
				result = new JSObject[resultCollection.size()];
				Iterator searchResultsIterator = resultCollection.iterator();
				if (searchResultsIterator != null) {
					int index = 0;
					while (searchResultsIterator.hasNext()) {
						DirectoryObjectEntity currentObj = (DirectoryObjectEntity) searchResultsIterator.next();
						if (currentObj != null) {
							result[index] = JSDirectoryObjectFactory.createDirectoryObject(go, currentObj);
						}
						index++;
					}
				}
			}
		} catch (ModelCommunicationException e) {
			// Each of the three model exceptions is logged at debug level and rethrown as a
			// CustomJSException that carries its message id and the original exception.
			traceLogger.entry(Level.DEBUG_MIN, CLASSNAME, "search", e);
			throw new CustomJSException(e.getMessageId(), e);
		} catch (PartialResultsException e) {
			traceLogger.entry(Level.DEBUG_MIN, CLASSNAME, "search", e);
			throw new CustomJSException(e.getMessageId(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.entry(Level.DEBUG_MIN, CLASSNAME, "search", e);
			throw new CustomJSException(e.getMessageId(), e);
		}  finally {
			// Closes the result set on both success and failure, but only if searchByFilter
			// returned one.
			if (searchResults != null) {
				searchResults.close();
			}
		}
		
		// Null if searchByFilter returned no result set; otherwise an array, which is empty when
		// nothing matched.
		return result;
	}
}
