/*
 * Adds script-side access to services to a FESI global object. It installs a Service constructor
 * that looks up one service by DN, and a ServiceSearch object whose prototype carries
 * searchByFilter, searchByName and searchForClosestToPerson. Each search function sorts out
 * optional scope and profile arguments, falls back to the global svcProfileContext member when no
 * profile is given, and hands off to a private static helper. The helpers take the ServiceSearch
 * stored on the calling object, run the model search, wrap every returned entity as a JS directory
 * object and close the results in a finally block. Model exceptions are traced and rethrown as
 * script exceptions carrying the model message id.
 */
package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSExtension;
import FESI.jslib.JSFunctionAdapter;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.fesiextensions.wrapper.DirectoryObjectWrapper;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

/**
 * Holds no instance state; what calls share is what initializeExtension stores on the global
 * object and on the ServiceSearch script object.
 */
public class ServiceModelExtension implements JSExtension 
{
	public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_ServiceModelExtensionEntryExit$__TRC;

	private static final String SERVICE_CLASS = "Service";
	/**
	 * Global member name under which the prototype is stored; initializeExtension reads it back at
	 * once under the same key to build the ServiceSearch object.
	 */
	private static final String SERVICE_SEARCH_PROTOTYPE = "serviceSearchPrototype";
	/**
	 * Property on the ServiceSearch script object that holds the Java ServiceSearch; all three
	 * search helpers read it from thisObject, and a function called on an object without it fails
	 * with the malformed-object error.
	 */
	private static final String SEARCH_PROPERTY = "searchObject";
	private static final String SERVICE_SEARCH_CLASS = "ServiceSearch";

	private static final PDLogger traceLogger 
		= JLogUtil.getTraceLogger(ServiceModelExtension.class);
	
	/**
	 * Used as the log source by the static helpers, which have no instance to pass to the trace
	 * logger.
	 */
	private static final String CLASSNAME	= ServiceModelExtension.class.getName();

	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * This initializes the JavaScript extension class for dealing with services The following methods are exposed to
	 * the execution environment: Service - ServiceDN (String) Constructor for getting instances of services based on DN
	 * ServiceSearch.searchByName(String commonName, [String profileName, int scope]) ServiceSearch.searchByFilter(String
	 * filter, [int scope, String profileName]) ServiceSearch.searchForClosestToPerson(Person, [String profileName])
	 * 
	 * @param go
	 *            the global object for rhino/FESI
	 * @throws JSException
	 *             thrown if there are any errors thrown by the scripting engine
	 * @see JSExtension#initializeExtension(JSGlobalObject)
	 */
	public void initializeExtension( JSGlobalObject go ) throws JSException {
		// Service is registered on its own; it builds a fresh ServiceSearch on each construction
		// instead of using the one stored below.
		registerServiceConstructor( go );
		// create the prototype (containing the methods) to be assigned to ServiceSearch objects
		JSObject prototype = createServiceSearchPrototype( go );
		// The prototype must be on the global object before the next line, because that line
		// fetches it back by name to use as the new object's prototype.
		go.setMember( SERVICE_SEARCH_PROTOTYPE, prototype );
		JSObject o = go.makeJSObject( (JSObject)go.getMember( SERVICE_SEARCH_PROTOTYPE ) );
		// This one ServiceSearch instance is shared by every call made through the global
		// ServiceSearch object.
		o.setMember( SEARCH_PROPERTY, new ServiceSearch() );
		go.setMember( SERVICE_SEARCH_CLASS, o ); // construct the js wrapper object
	}

	private void registerServiceConstructor(JSGlobalObject go) throws JSException {
		// construct the template for the Service object
		go.makeJSObject();
		go.setMember(SERVICE_CLASS, new JSFunctionAdapter() {
			// Runs when a script evaluates new Service(dn); args[0] is cast to String and parsed
			// as a DN, and calling with no argument raises the invalid-arguments error that names
			// the expected signature.
			public Object doNew(JSObject thisObject, Object[] args)
					throws JSException {
				if (args.length < 1)
					throw new CustomJSException("com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS", new Object[] {
							"Service(String dn)" });

				try {

					DistinguishedName dn = new DistinguishedName((String) args[0]);

					// If the lookup fails, the exception is traced at DEBUG_MIN and reaches the
					// script as a JSException with the model's message id.
					DirectoryObjectEntity entity = new ServiceSearch().lookup(dn);
					return JSDirectoryObjectFactory.createDirectoryObject(thisObject.getGlobalObject(), entity);
				} catch (ObjectNotFoundException oe) {
					traceLogger.exception(Level.DEBUG_MIN, this, "registerServiceConstructor", oe );
					throw new JSException (oe.getMessageId(), oe);
				} catch(ModelCommunicationException me) {
					traceLogger.exception(Level.DEBUG_MIN, this, "registerServiceConstructor", me );
					throw new JSException (me.getMessageId(), me);
				}
			}
		});
	}

	/**
	 * @param go
	 * @return JSObject the service search prototype
	 * @throws JSException
	 */
	private JSObject createServiceSearchPrototype(JSGlobalObject go) throws JSException {
		// Each register call adds one named function member, so the three calls can run in any
		// order.
		JSObject prototype = go.makeJSObject();
		registerSearchByFilterProperty(prototype);
		registerSearchForClosestToPersonProperty(prototype);
		registerSearchByNameProperty(prototype); 
		return prototype;
	}
	
	private void registerSearchByFilterProperty(JSObject prototype) throws JSException {
		prototype.setMember( "searchByFilter", new JSFunctionAdapter() { 
			// Accepts (filter), (filter, scope), (filter, profile) or (filter, scope, profile);
			// with two arguments a Number is taken as the scope and anything else as the profile,
			// and the scope defaults to one level.
			public Object doCall( JSObject thisObject, Object[] args ) throws JSException { 
				Object returnObj = null;
				final String thisMethod = "registerSearchByFilterProperty";

				if (args.length < 1) 
				{
					throw new CustomJSException (
						"com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS", 
							new Object[] {"ServiceSearch.searchByFilter(String filter, [int scope, String profileName])" });
				}

				traceLogger.text (Level.DEBUG_MAX, 
					ServiceModelExtension.class, 
					thisMethod, 
					"\n\tfilter specified is: " + (String)args[0]);

				String profileName = null;
				int scope = SearchParameters.ONELEVEL_SCOPE;
				int len = args.length;

				if (len == 3)
				{
					traceLogger.text (Level.DEBUG_MAX, 
						ServiceModelExtension.class, 
						thisMethod, 
						"\n\tThree Arguments Found");
					// In the three-argument form the scope comes before the profile, the reverse
					// of searchByName: searchByFilter(f, s, 'P') reads the scope from index 1 and
					// the profile 'P' from index 2.
					scope = ModelExtension.getScopeFromArgs (args, 1);
					profileName = (String)args[2];
				}
				else if (len == 2)
				{
					traceLogger.text (Level.DEBUG_MAX, 
						ServiceModelExtension.class, 
						thisMethod, 
						"\n\tTwo Arguments Found");
					if (args [1] instanceof Number)
					{
						scope = ModelExtension.getScopeFromArgs (args, 1);
					}
					else
					{
						profileName = (String)args[1];
					}
				}

				// The implicit context is built from the calling object and passed to the helper
				// along with the filter, profile and scope.
				CompoundDN logicalContext = ModelExtension.createImplicitContext( thisObject );
				
				// A null, empty or whitespace-only profile such as "  " is replaced by the global
				// svcProfileContext value, cast to String.
				if (profileName == null || profileName.trim().length() == 0)
				{
					traceLogger.text (Level.DEBUG_MAX, 
						ServiceModelExtension.class, 
						thisMethod, 
						"\n\tEmpty or no profile." +
						"Getting from context variable.");
					
					profileName = (String)thisObject.getGlobalObject().getMember("svcProfileContext");
				}

				traceLogger.text (Level.DEBUG_MAX, 
					ServiceModelExtension.class, 
					thisMethod, 
					"\n\tProfile name: " + profileName);

				returnObj = search(thisObject, logicalContext, (String)args[0], profileName, scope);

				return returnObj;
			} 
		} );
	}
	
	private void registerSearchByNameProperty(JSObject prototype) throws JSException {
		prototype.setMember( "searchByName", new JSFunctionAdapter() { 
			// Accepts (name), (name, profile), (name, scope) or (name, profile, scope);
			// searchByName('x', 'P', s) takes the profile from index 1 and the scope from index 2,
			// unlike searchByFilter.
			public Object doCall( JSObject thisObject, Object[] args ) throws JSException { 
				Object returnObj = null;
				final String thisMethod = "registerSearchByNameProperty";

				if (args.length < 1) 
				{
					throw new CustomJSException (
						"com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS", 
						new Object[] {"ServiceSearch.searchByName(String name, [String profileName, int scope])" });
				}
				
				traceLogger.text (Level.DEBUG_MAX, 
					ServiceModelExtension.class, 
					thisMethod, 
					"\n\tservice name: " + (String)args[0]);

				// The profile starts as the empty string, so the fallback below runs unless an
				// argument gives a non-empty profile.
				String profileName = "";
				int scope = SearchParameters.ONELEVEL_SCOPE;
				int len = args.length;

				if (len == 3)
				{
					profileName = (String)args[1];
					traceLogger.text (Level.DEBUG_MAX, 
						ServiceModelExtension.class, 
						thisMethod, 
						"\n\tThree Arguments Found");
					scope = ModelExtension.getScopeFromArgs (args, 2);
				}
				else if (len == 2)
				{
					traceLogger.text (Level.DEBUG_MAX, 
						ServiceModelExtension.class, 
						thisMethod, 
						"\n\tTwo Arguments Found");
					if (args [1] instanceof Number)
					{
						scope = ModelExtension.getScopeFromArgs (args, 1);
					}
					else
					{
						profileName = (String)args[1];
					}
				}

				CompoundDN logicalContext = ModelExtension.createImplicitContext (thisObject);
				
				// This check does not trim, so a profile of " " goes to the search unchanged
				// instead of being replaced by svcProfileContext, unlike the other two functions.
				if (profileName == null || profileName.length() == 0)
				{
					traceLogger.text (Level.DEBUG_MAX, 
						ServiceModelExtension.class, 
						thisMethod, 
						"\n\tProfile name not in the argument. Getting from context variable");
					profileName = (String)(thisObject.getGlobalObject().getMember("svcProfileContext"));
				}

				traceLogger.text (Level.DEBUG_MAX, 
					ServiceModelExtension.class, 
					thisMethod, 
					"\n\tProfile name: " + profileName);

				String serviceName = (String)args[0];
				returnObj = searchByName(
					thisObject, logicalContext, profileName, serviceName, scope);

				return returnObj;
			} 
		} );
	}
	
	private void registerSearchForClosestToPersonProperty(JSObject prototype) throws JSException {
		prototype.setMember( "searchForClosestToPerson", new JSFunctionAdapter() { 
			// Takes (person) or (person, profile); args[0] must unwrap to a DirectoryObjectWrapper
			// whose Java object is cast to Person. Only a count of exactly two sets the profile,
			// so a third argument is ignored and the profile falls back to svcProfileContext.
			public Object doCall( JSObject thisObject, Object[] args ) throws JSException { 
				Object returnObj = null;
				final String thisMethod = "registerSearchForClosestToPersonProperty";

				if (args.length < 1) 
				{
					throw new CustomJSException (
						"com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS", 
						new Object[] {"ServiceSearch.searchForClosestToPerson(Object person, [String profileName])" });
				}
				// This check guards the Person cast further down; a value that does not unwrap to
				// a DirectoryObjectWrapper raises the invalid-arguments error.
				Object obj = JSDirectoryObjectFactory.checkForJSDirectoryObject(args[0]);
				if (!(obj instanceof DirectoryObjectWrapper)) {
					throw new CustomJSException (
						"com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS", 
						new Object[] {"ServiceSearch.searchForClosestToPerson(Object person)" });

				}

				String profileName = null;
				int len = args.length;
				if (len == 2)
				{
					profileName = (String)args[1];
					traceLogger.text (Level.DEBUG_MAX, 
						ServiceModelExtension.class, 
						thisMethod, 
						"\n\tTwo Arguments Found");
				}

				CompoundDN logicalContext = ModelExtension.createImplicitContext (thisObject);
				if (profileName == null || profileName.trim().length() == 0)
				{
					traceLogger.text (Level.DEBUG_MAX, 
						ServiceModelExtension.class, 
						thisMethod, 
						"\n\tEmpty or no profile." +
						"Getting from context variable");
					
					profileName = (String)thisObject.getGlobalObject().getMember("svcProfileContext");
				}

				traceLogger.text (Level.DEBUG_MAX, 
					ServiceModelExtension.class, 
					thisMethod, 
					"\n\tProfile name: " + profileName);

				Person person = (Person)((DirectoryObjectWrapper)obj).getJavaObject();
				returnObj = searchForClosestToPerson(
					thisObject, logicalContext, profileName, person);

				return returnObj;
			} 
		} );
	}
	
	/**
	 * This method retrieves services by name
	 * 
	 * @param thisObject
	 *            the js wrapper object for this java object
	 * @param logicalContext
	 *            the current organizational container
	 * @param profileName
	 *            the name of the service's profile used for searching
	 * @param serviceName
	 *            the name of the service to retrieve
	 * @param scope
	 *            the extent of the search
	 * @return JSObject[] an array of JS service objects containing the search results
	 */
	private static Object searchByName(JSObject thisObject, CompoundDN logicalContext, String profileName, String serviceName,
			int scope) throws JSException {
		Object returnObj = null;
		final String thisMethod = "searchByName";

		traceLogger.text(Level.DEBUG_MAX, CLASSNAME, thisMethod, "\n\t context: " + logicalContext.toString());
		traceLogger.text(Level.DEBUG_MAX, CLASSNAME, thisMethod, "\n\t Profile name: " + profileName);
		traceLogger.text(Level.DEBUG_MAX, CLASSNAME, thisMethod, "\n\t service name: " + serviceName);
		traceLogger.text(Level.DEBUG_MAX, CLASSNAME, thisMethod, "\n\t scope: " + scope);
		// The ServiceSearch comes from the calling script object, so this works only on objects
		// that carry the searchObject property, such as the one built by initializeExtension.
		ServiceSearch search = (ServiceSearch) thisObject.getMember(SEARCH_PROPERTY);
		if (search != null) {
			SearchParameters params = new SearchParameters();
			params.setScope(scope);

			SearchResults services = null;

			try {
				services = search.searchByName(logicalContext, profileName, serviceName, params);
				Collection servicesCollection = null;
				JSObject[] jsServices = null;

				// A null result becomes a zero-length array, so on success the script gets an
				// array and never null; otherwise each entity is wrapped in results order, so
				// three matches give a three-element array.
				if (services != null) {
					servicesCollection = services.toCollection();
					jsServices = new JSObject[servicesCollection.size()];

					Iterator iter = servicesCollection.iterator();
					int index = 0;
					while (iter.hasNext()) {
						jsServices[index++] = JSDirectoryObjectFactory.createDirectoryObject(thisObject.getGlobalObject()
								, (DirectoryObjectEntity) iter.next());
					}
				} else {
					jsServices = new JSObject[0];
				}

				returnObj = jsServices;
				
			} catch(ModelCommunicationException me ) {
				traceLogger.exception(Level.DEBUG_MID, CLASSNAME, thisMethod, me );
				throw new CustomJSException(me.getMessageId (), me);
			} catch(PartialResultsException me ) {
				traceLogger.exception(Level.DEBUG_MID, CLASSNAME, thisMethod, me );
				throw new CustomJSException(me.getMessageId (), me);
			} catch(ObjectNotFoundException oe) {
				traceLogger.exception(Level.DEBUG_MID, CLASSNAME, thisMethod, oe );
				throw new CustomJSException(oe.getMessageId (), oe);
			}finally {
				if (services != null) {
					services.close();
				}
				
			}
		} else {
			throw new CustomJSException ("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[] {});
		}

		return returnObj;
	}

	/**
	 * Follows the same steps as searchByName but calls ServiceSearch.searchByFilter with the
	 * filter and profile; failures are traced at DEBUG_MIN, where searchByName uses DEBUG_MID.
	 */
	private static Object search(JSObject thisObject, CompoundDN logicalContext, String filter, String profile, int scope)
			throws JSException {
		Object returnObj = null;
		ServiceSearch search = (ServiceSearch) thisObject.getMember(SEARCH_PROPERTY);

		if (search != null) {
			SearchParameters params = new SearchParameters();
			params.setScope(scope);

			SearchResults services = null;

			try {
				services = search.searchByFilter(logicalContext, profile, filter, true, params);
				Collection servicesCollection = null;
				JSObject[] jsServices = null;
				if (services != null) {
					servicesCollection = services.toCollection();
					jsServices = new JSObject[servicesCollection.size()];

					Iterator iter = servicesCollection.iterator();
					int index = 0;
					while (iter.hasNext()) {
						jsServices[index++] = JSDirectoryObjectFactory.createDirectoryObject(thisObject.getGlobalObject()
								, (DirectoryObjectEntity) iter.next());
					}
				} else {
					jsServices = new JSObject[0];
				}

				returnObj = jsServices;
				
			} catch(ModelCommunicationException me) {
				traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "search", me );
				throw new CustomJSException (me.getMessageId(), me);
			} catch(PartialResultsException me) {
				traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "search", me );
				throw new CustomJSException (me.getMessageId(), me);
			} catch(ObjectNotFoundException oe) {
				traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "search", oe );
				throw new CustomJSException (oe.getMessageId(), oe);
			}finally {

				if (services != null) {
					services.close();
				}
			}
		} else {
			throw new CustomJSException ("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[] {});
		}

		return returnObj;
	}

	/**
	 * This method finds the nearest services in the containers above the given person
	 * 
	 * @param thisObject
	 *            the js wrapper object for this java object
	 * @param dn
	 *            the current organizational container
	 * @param profile
	 *            the name of the service's profile used for searching
	 * @param person
	 *            the person whose parent containers are searched, nearest first
	 * @return JSObject[] an array of JS service objects found in the nearest container that has any
	 * @throws JSException
	 */
	private static Object searchForClosestToPerson(JSObject thisObject, CompoundDN dn, String profile,
			Person person) throws JSException {
		Object returnObj = null;
		final String thisMethod = "searchForClosestToPerson";
		ServiceSearch search = (ServiceSearch) thisObject.getMember(SEARCH_PROPERTY);
		traceLogger.text(Level.DEBUG_MAX, ServiceModelExtension.class, thisMethod, "\n\tsearch object: " + search);
		if (search == null)
			throw new CustomJSException ("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[] {});

		SearchResults services = null;

		try {
			// The search starts from the person's immediate container; the naming authority
			// derives the tenant and organization DNs from it, and these form the fixed front of
			// the compound search context.
			PersonEntity pEntity = new PersonEntity(person);

			new PersonSearch();

			DirectoryObjectEntity parentEntity = pEntity.getParent();

			DistinguishedName parentDN = parentEntity.getDistinguishedName();
			traceLogger.text(Level.DEBUG_MAX, ServiceModelExtension.class, thisMethod, "\n\tpEntity: " + pEntity );
			DITLayout layout = DITLayoutManager.getInstance().getLayout();
			DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(parentDN);
			DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(parentDN);

			// The context is ordered tenant, organization, current container; only the last
			// element changes as the walk moves up.
			CompoundDN searchContext = new CompoundDN(tenantDN);

			searchContext.append(orgDN);
			searchContext.append(parentDN);
			SearchParameters params = new SearchParameters();
			params.setScope(SearchParameters.ONELEVEL_SCOPE); // this is one level, so that we dont get all of the entries from subcontainers 

			// Climbs one container at a time and searches each, with an empty filter, for services
			// of the profile; the first non-empty container ends the loop and its results stay
			// open for wrapping. For a person in ou=A under ou=B under the tenant, ou=A is
			// searched and then ou=B; the tenant itself is never searched, because the test runs
			// before each search.
			while (!parentDN.equals(tenantDN)) {
				services = search.searchByFilter(searchContext, profile, "", params);

				if (services.isEmpty()) {
					// we only get to here if there is not a service, so close the results then move up
					services.close();
					traceLogger.text(Level.DEBUG_MAX, ServiceModelExtension.class, thisMethod, "\n\tparentDN: " + parentDN.toString() );
					parentEntity = parentEntity.getParent();
					parentDN = parentEntity.getDistinguishedName();
					// Replacing the last element keeps the tenant and organization in place:
					// [tenant, org, ou=A] becomes [tenant, org, ou=B].
					searchContext.replace(searchContext.size() - 1, parentDN);
				} else {
					break;
				}

			}

			JSObject[] jsServices = null;

			// If the person's container is the tenant itself the loop never runs, services stays
			// null and an empty array is returned.
			if (services != null) {
				Collection servicesCollection = services.toCollection();
				jsServices = new JSObject[servicesCollection.size()];
				Iterator iter = servicesCollection.iterator();
				int i = 0;
				while (iter.hasNext()) {
					jsServices[i++] = JSDirectoryObjectFactory.createDirectoryObject(thisObject
							.getGlobalObject(), (DirectoryObjectEntity) iter.next());
				}

			} else {
				jsServices = new JSObject[0];
			}
			returnObj = jsServices;
		} catch(ModelCommunicationException me) {
			traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "searchForClosestToPerson", me );
			throw new CustomJSException(me.getMessageId (),me);
		} catch(PartialResultsException me) {
			traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "searchForClosestToPerson", me );
			throw new CustomJSException(me.getMessageId (), me);
		} catch(ModelIntegrityException me ) {
			traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "searchForClosestToPerson", me );
			throw new CustomJSException(me.getMessageId (), me);
		} catch(ObjectNotFoundException oe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "searchForClosestToPerson", oe );
			throw new CustomJSException(oe.getMessageId(), oe);
		} finally {
			// This also closes the non-empty results that the break left open for wrapping.
			if (services != null) {
				services.close();
			}
		}

		return returnObj;
	}
}
