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
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

/**
 * Adds the "Person" constructor to an isim javascript engine. That constructor
 * takes a single string dn as an argument. 
 * <br><br>
 * Also adds the "PersonSearch" constructor. See the individual documentation for those methods
 * for a description.
 */
public class PersonModelExtension implements JSExtension {
	public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$__TRC;
	private static final String PERSON_SEARCH_PROTOTYPE = "personSearchPrototype";

	private static final String SEARCH_PROPERTY = "searchObject";
	
	private static final String PERSON_CLASS = "Person";

	private static final String PERSON_SEARCH_CLASS = "PersonSearch";

	/**
	 * A trace logging utility object.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(PersonModelExtension.class);

	/**
	 * The name of this class.
	 */
	private static final String CLASSNAME = PersonModelExtension.class.getName();

	/**
	 * Allows the extension to register itself with the given JSGlobalObject.
	 * 
	 * @param go The JSGlobalObject that is the requesting the extension.
	 * 
	 * @exception JSException thrown if the object has problems with its registration.
	 */
	public void initializeExtension(final JSGlobalObject go)
	throws JSException {
		
		registerPersonSearchConstructor(go);
		
		registerPersonConstructor(go);
		
		// The prototype must be stored on the global object before any script calls new
		// PersonSearch, otherwise the cast of a missing member in that constructor has nothing to
		// inherit from.
		final JSObject prototype = createPersonSearchPrototype(go);
		
		go.setMember(PERSON_SEARCH_PROTOTYPE, prototype);
	}

	/**
	 * Adds the Person constructor to the JavaScript environment.
	 * 
	 * @param go the global object in which the scripting is to be executed.
	 * 
	 * @exception JSException when a problem is encountered during this method execution.
	 */
	private void registerPersonConstructor(JSGlobalObject go)
	throws JSException {
		go.setMember(PERSON_CLASS, new JSFunctionAdapter() {
			/**
			 * The constructor, which is invoked when the new operator is applied
			 * to a instances of the class. 
			 * 
			 * @param thisObject	the object on which the constructor is called
			 * @param args	the list of parameters specified in the constructor invocation
			 */
			public Object doNew(final JSObject thisObject, final Object[] args)
			throws JSException {
				
				// Check number of arguments
				if (args.length < 1) {
		            String errorType = "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS";
		            Object[] errorValues = new Object[] {"Person(String dn)"};
		            throw new CustomJSException(errorType, errorValues);
				}
				
				// A non-string first argument fails this cast with a Java ClassCastException
				// rather than the invalid-arguments error above. Arguments beyond the first are
				// ignored.
				final DistinguishedName dn = new DistinguishedName((String) args[0]);
				 
				try {	
					// Lookup the entity from the data service 
				    final PersonSearch search = new PersonSearch();
					final DirectoryObjectEntity entity = search.lookup(dn);
					
					// Wrap in a JavaScript object
					return JSDirectoryObjectFactory.createDirectoryObject(thisObject.getGlobalObject(), entity);
				} catch (ObjectNotFoundException oe) {
					traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "registerPersonConstructor", oe );
		            // Both lookup failures are logged at debug level and rethrown with the model's
		            // message id, so the script sees a localized error rather than a null Person.
		            throw new CustomJSException(oe.getMessageId(), oe);
				} catch (ModelCommunicationException me) {
					traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "registerPersonConstructor", me );
		            throw new CustomJSException(me.getMessageId(), me);
				}
			}
		});		
		
	}

	/**
	 * Adds the PersonSearch constructor to the JavaScript environment.
	 * 
	 * @param go the global object in which the scripting is to be executed.
	 * 
	 * @exception JSException when a problem is encountered during this method execution.
	 */
	private void registerPersonSearchConstructor(JSGlobalObject go)
	throws JSException {
		go.setMember(PERSON_SEARCH_CLASS, new JSFunctionAdapter() {
			/**
			 * The constructor, which is invoked when the new operator is applied
			 * to a instances of the class. 
			 * 
			 * @param thisObject	the object on which the constructor is called
			 * @param args	the list of parameters specified in the constructor invocation
			 */
			public Object doNew(final JSObject thisObject, final Object[] args)
			throws JSException {
				final PersonSearch search = new PersonSearch();
				
				// Each PersonSearch instance inherits from the shared prototype stored under
				// personSearchPrototype, so searchByFilter is found without copying it onto every
				// object. The prototype is looked up at construction time, not registration time,
				// which is why initializeExtension may store it after this constructor is
				// registered.
				final JSObject object = thisObject.getGlobalObject().makeJSObject((JSObject) thisObject.getGlobalObject().getMember(PERSON_SEARCH_PROTOTYPE));
				
				// search() reads this member back and rejects the call when it is missing, so an
				// object not built through this constructor cannot run searchByFilter.
				object.setMember(SEARCH_PROPERTY, search);
				
				return object;
			}

			
		});
	}

	/**
	 * Creates the prototype shared by all PersonSearch objects.
	 */
	private JSObject createPersonSearchPrototype(final JSGlobalObject go) 
	throws JSException {
		final JSObject prototype = go.makeJSObject();

		registerSearchByFilterProperty(prototype);
		
		return prototype;		
	}

	/**
	 * Adds the searchByFilter function to the given prototype.
	 */
	private void registerSearchByFilterProperty(JSObject prototype)
	throws JSException {
		prototype.setMember("searchByFilter", new JSFunctionAdapter(){
			public Object doCall(JSObject thisObject, Object[] args)
			throws JSException {
				Object returnObj = null;
				// profileName and filter are required; scope is optional and is read from index 2
				// when present, so searchByFilter("Person", "(cn=a*)") uses the default scope.
				if (args.length < 2) {
		            String errorType = "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS";
		            Object[] errorValues = new Object[] {"searchByFilter(String profileName, String filter, [int scope])"};
		            throw new CustomJSException(errorType, errorValues);					
				}else {
					final int scope = ModelExtension.getScopeFromArgs(args, 2);
					// The search context comes from the calling object rather than from the
					// arguments, so scripts cannot pass their own base.
					final CompoundDN logicalContext = ModelExtension.createImplicitContext(thisObject);
					returnObj = search(thisObject, logicalContext, (String)args[0], (String)args[1], scope);
				}
				return returnObj;
			}
		});		
	}

	/**
	 * Searches for people matching the filter and returns them as an array
	 * of JavaScript directory objects.
	 */
	private static Object search(final JSObject thisObject,
			final CompoundDN logicalContext, final String profile, final String filter, final int scope)
	throws JSException {
		Object returnObj = null;
		final PersonSearch search = (PersonSearch) thisObject.getMember(SEARCH_PROPERTY);
		if (search == null) {
			// Raised when searchByFilter is invoked on an object that lacks the searchObject
			// member, such as the bare prototype.
			throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0]);			
		}
		SearchParameters params = new SearchParameters();
		params.setScope(scope);
		
        SearchResults people = null;
		try {
			people = search.searchByFilter(logicalContext, profile, filter, params);
			
			// The whole result set is materialized before conversion so the array can be sized
			// exactly; an empty result yields a zero-length array, never null.
			final Collection peopleCollection = people.toCollection();
			
			final JSObject jsPeople[] = new JSObject[peopleCollection.size()];
			
			final Iterator iter = peopleCollection.iterator();
			int index = 0;
			while (iter.hasNext()) {
				// Each element is cast to DirectoryObjectEntity; the index never exceeds the
				// collection size because the array was sized from it.
				jsPeople[index++] = JSDirectoryObjectFactory.createDirectoryObject(thisObject.getGlobalObject(), (DirectoryObjectEntity) iter.next());
			}
			returnObj = jsPeople;
		} catch (ModelCommunicationException me) {
			traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "search", me);
            throw new CustomJSException(me.getMessageId(), me);
		} catch (PartialResultsException me) {
			traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "search", me);
            throw new CustomJSException(me.getMessageId(), me);
		} catch (ObjectNotFoundException oe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "search", oe);
            throw new CustomJSException(oe.getMessageId(), oe);
		} finally {
			if (people != null) {
				people.close();
			}
		}
		// Stays null only if an exception escaped, in which case this line is not reached.
		return returnObj;
	}
}
