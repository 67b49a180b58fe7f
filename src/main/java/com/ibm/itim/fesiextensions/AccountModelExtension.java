/*
 * Exposes account lookups to FESI scripts by installing an Account constructor, an AccountSearch
 * constructor and a shared prototype on the script global object. initializeExtension registers
 * both constructors, then stores a prototype carrying searchByUid, searchByUidAndService and
 * searchByOwner under the global member accountSearchPrototype. Each new AccountSearch script
 * object inherits from that prototype and keeps its own Java AccountSearch in its searchObject
 * member, which searchByOwner later reads. The script functions check their receiver and
 * arguments, then hand off to private helpers that query services and account tables and wrap
 * matching directory entities as script objects through JSDirectoryObjectFactory. Model exceptions
 * reach scripts as CustomJSException carrying the original message id.
 */
package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSExtension;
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
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

public class AccountModelExtension implements JSExtension
{
	public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$__TRC;
    
    /**
     * Class name passed to the trace logger so exception traces from the Account constructor are
     * attributed to this class.
     */
    private static final String CLASS_NAME           = AccountModelExtension.class.getName(); 
    private static final PDLogger traceLogger        = JLogUtil.getTraceLogger( AccountModelExtension.class );

    /**
     * Global member names under which the constructors and the shared prototype are installed; the
     * AccountSearch constructor looks the prototype up by the same string at call time, so both
     * sides must use the same constant.
     */
    private static final String ACCOUNT_CLASS = "Account";
    private static final String ACCOUNT_SEARCH_PROTOTYPE = "accountSearchPrototype";
    /**
     * Member holding each script object's private Java AccountSearch; it is written by the
     * AccountSearch constructor and read by searchByOwner.
     */
    private static final String SEARCH_PROPERTY = "searchObject";
    private static final String ACCOUNT_TABLE_PROPERTY = "accountTableObject";
    private static final String ACCOUNT_SEARCH_CLASS = "AccountSearch";
    /**
     * No setup happens here; all registration is done in initializeExtension with the global
     * object it is given.
     */
    public AccountModelExtension()
    {
    }
    
    public void initializeExtension(JSGlobalObject go) throws JSException
    {
            
        // A null global object is rejected before anything is registered, so nothing is left half
        // installed.
        if( go == null ) {
            throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }
        
        // register "Account" FESI function. 
        registerAccountConstructor( go );
    
        // register "AccountSearch" FESI function.
        
        registerAccountSearchConstructor( go );
        
        // create the AccountSearch prototype and register it as a member of the global object
        JSObject prototype = createAccountSearchPrototype( go );
        // The prototype must be stored before any script runs new AccountSearch(), because the
        // constructor fetches it from the global object on every call rather than capturing it
        // here; that is why the constructor can be registered first.
        if( prototype == null ) {
            throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }
        go.setMember( ACCOUNT_SEARCH_PROTOTYPE, prototype );  
        
    }
    
    /**
     * Register an Account constructor function that looks up an account by its DN.
     */
    @SuppressWarnings("serial")
    private void registerAccountConstructor( JSGlobalObject go ) throws JSException
    {
        // The Account function supports only construction: doNew resolves the first argument as an
        // account DN and returns a script wrapper for the entity found, so new Account(dn) yields
        // a directory object rather than a plain object, and any extra arguments are ignored.
        go.setMember( ACCOUNT_CLASS, new FESI.jslib.JSFunctionAdapter()
                {
                    public Object doNew(JSObject thisObject, Object[] args) throws JSException
                    {
                        // Only a missing argument is rejected here; the first argument is then
                        // used as the DN string.
                        if( args.length < 1 )
                        {
                            throw new CustomJSException( "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS", new Object[] { "Account(String dn)" } );
                        }
                        
                        try
                        {
                            // look up the account through an AccountSearch object
                            DistinguishedName dn = new DistinguishedName( (String)args[0] );
                            AccountSearch as = new AccountSearch( );
                            // A fresh AccountSearch is created on each call to perform the lookup.
                            DirectoryObjectEntity entity = as.lookup( dn );
                            
                            // The wrapper is built against the global object of the object the
                            // constructor was invoked on.
                            return JSDirectoryObjectFactory.createDirectoryObject( thisObject.getGlobalObject(),
                                                                                   entity );   
                        }                   
                        catch (ObjectNotFoundException oe) {
                            // Both lookup failures are traced at DEBUG_MIN under this method name
                            // and rethrown to the script as a CustomJSException keyed by the model
                            // exception's message id.
                            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "registerAccountConstructor", oe ); 
                            throw new CustomJSException(oe.getMessageId(), oe);
                        } catch (ModelCommunicationException me) {
                            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "registerAccountConstructor", me ); 
                            throw new CustomJSException(me.getMessageId(), me);
                        }
                    }  
                }
        );
    }

    /**
     * Register a constructor function for AccountSearch objects. New objects are created from the
     * AccountSearch prototype stored in the global object.
     */
    @SuppressWarnings("serial")
    private void registerAccountSearchConstructor( JSGlobalObject go ) throws JSException
    {
        if( go == null ) {
            throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }       

        // register "AccountSearch" FESI function. 
        go.setMember( ACCOUNT_SEARCH_CLASS, new FESI.jslib.JSFunctionAdapter()
        { 
            
            // Takes no arguments; each call builds a new script object whose prototype is the
            // stored AccountSearch prototype, so all instances share the three search functions.
            public Object doNew( JSObject thisObject, Object[] args ) throws JSException
            {
                
                if( thisObject == null) {
                    throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
                }
                
                // check for arguments
                if( args != null && args.length > 0 ) 
                {
                    throw new CustomJSException( "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS",
                                                 new Object[] { "new AccountSearch()" } );
                }
                
                JSGlobalObject go = thisObject.getGlobalObject();
                if( go == null ) {
                    throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
                }
                // The prototype is read from the global object at construction time; if
                // initializeExtension has not stored it yet, construction fails with
                // MALFORMED_JS_DIRECTORY_OBJECT.
                JSObject prototype = (JSObject)go.getMember( ACCOUNT_SEARCH_PROTOTYPE );
                if( prototype == null ) {
                    throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
                }
                
                // Passing the prototype links the new object to it, so it inherits searchByUid,
                // searchByUidAndService and searchByOwner without copying them.
                JSObject result = go.makeJSObject( prototype );
                if( result == null ) {
                    throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
                }
        
                // store a private AccountSearch on the new object.
                AccountSearch adSearch = new AccountSearch(  );
                // Each instance gets its own Java AccountSearch; searchByOwner depends on this
                // member and fails on any object lacking it, such as the prototype itself.
                result.setMember( SEARCH_PROPERTY, adSearch );
                return result;
            }
        });
        
    }

    /**
     * Create an Account Search prototype,
     * 
     * This prototype will be stored as a member of the global object, so that it can be used as the
     * prototype of new AccountSearch objects.
     */
    private JSObject createAccountSearchPrototype( JSGlobalObject go ) throws JSException
    {
        
        if( go == null ) {
            throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }
        
        // Plain object that carries only the search functions registered below and then serves as
        // the shared prototype.
        JSObject prototype = go.makeJSObject();
        if( prototype == null ) {
            throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }
        
        // register our search methods to this prototype
        registerSearchByUidProperty( prototype );
        // All three functions go on this one object, so every AccountSearch instance sees the same
        // function objects.
        registerSearchByUidAndServiceProperty( prototype );
        registerSearchByOwnerProperty( prototype );
        
        return prototype;
    }

    @SuppressWarnings("serial")
    private void registerSearchByUidProperty( JSObject prototype ) throws JSException
    {

        if( prototype == null ) {
            throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }
        

        // register "searchByUid" FESI function 
        prototype.setMember( "searchByUid", new FESI.jslib.JSFunctionAdapter()
                {
           
            // Requires exactly two String arguments, a user id and a service DN; any other count
            // or type raises the invalid-arguments error naming the expected signature.
            public Object doCall(JSObject thisObject, Object[] args) throws JSException
            {
                if( thisObject == null) {
                    throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
                }
                
                JSGlobalObject go = thisObject.getGlobalObject(); 
                if( go == null ) {
                    throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
                }
                
                // check for arguments
                if( args == null || args.length < 2 || 
                        args.length > 2 || !( args[0] instanceof String ) || !( args[1] instanceof String ) ) 
                {
                    throw new CustomJSException( "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS",
                                                 new Object[] { "searchByUid(String uid, String serviceDN)" } );
                }
                
                String uid  = (String)args[0];
                
                DistinguishedName serviceDN = new DistinguishedName( (String)args[1] );
                CompoundDN context = ModelExtension.createImplicitContext(thisObject);
                
                // The search context depends on the global logicalContext member: when it is
                // present, the global rootDN, which must be set, becomes the context; otherwise
                // the implicit context derived from this object is used, and a null one is
                // rejected as INVALID_CONTEXT.
                if (go.getMember("logicalContext") != null) {
                	DistinguishedName rootDN = (DistinguishedName)go.getMember("rootDN");
		                
                    if (rootDN == null)
                        throw new CustomJSException( "com.ibm.itim.script.INVALID_CONTEXT", new Object[0] );
                    
                    context = new CompoundDN(rootDN);
                    
                } else {
                
	                context = ModelExtension.createImplicitContext(thisObject);

	                if (context == null)
	                    throw new CustomJSException( "com.ibm.itim.script.INVALID_CONTEXT", new Object[0] );
                }       

                // The helper returns a one-element array when exactly one account matches, and
                // null otherwise.
                return AccountModelExtension.this.searcyByUid(thisObject, context, uid, serviceDN);
            }
            
                }
        );

    }
    
    @SuppressWarnings("serial")
    private void registerSearchByUidAndServiceProperty( JSObject prototype ) throws JSException
    {

        if( prototype == null ) {
            throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }
        

        // register "searchByUidAndService" FESI function 
        prototype.setMember( "searchByUidAndService", new FESI.jslib.JSFunctionAdapter()
                                {
           
            // The first two arguments, user id and service name, are required; a third names the
            // service profile.
            public Object doCall(JSObject thisObject, Object[] args) throws JSException
            {
                Object returnObj = null;
                
                if( thisObject == null) {
                    throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
                }
                JSGlobalObject go = thisObject.getGlobalObject(); 
                if( go == null ) {
                    throw new CustomJSException("com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
                }
                
                // check for arguments
                if( args == null || args.length < 2 ) 
                {
                    throw new CustomJSException( "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS",
                                                 new Object[] { "searchByUidAndService(String uid, String serviceName [String serviceProfileName])" } );
                }
                
                String serviceProfileName = "";
                
                // get the context
                CompoundDN context = ModelExtension.createImplicitContext(thisObject);
                // Unlike searchByUid, this function always uses the implicit context and does not
                // consult logicalContext or rootDN.
                if (context == null)
                    throw new CustomJSException( "com.ibm.itim.script.INVALID_CONTEXT", new Object[0] );
                // get passed-in arguments UserUid and ServiceName, and Service Profile, if available 
                String uid          = (String)args[0];
                String serviceName  = (String)args[1];
                
                // The profile name is read only when exactly three arguments are given; with two,
                // or with four or more, it stays empty and the fallback below applies.
                if (args.length == 3) {
                    serviceProfileName  = (String)args[2];
                }
 
                // If the svcProfileContext global name space exists, use it as the default profile 
                // name if the service profile name is missing or empty.   
 
                if( serviceProfileName == null || serviceProfileName.length() == 0 ) {
                    // Fallback to the global svcProfileContext member; if that member is absent as
                    // well, the profile name passed on ends up null. Example:
                    // searchByUidAndService("jdoe", "HR") with svcProfileContext set searches for
                    // services named HR under that profile.
                    serviceProfileName = (String)thisObject.getGlobalObject().getMember( "svcProfileContext" ) ;
                }

                returnObj = AccountModelExtension.this.searchByUidAndService(thisObject, context, uid, serviceProfileName, serviceName); 
                
                return returnObj;
                
            }
                        
                    } 
          );

    }

        
    
    /**
     * Register a "searchByOwner" function that searches accounts by the person DN that _owns_ them.
     * 
     * The search is delegated to the <code>AccountSearch</code> object stored on the
     * <code>AccountSearch</code> script object.
     * 
     * The function is registered on the prototype object for <code>AccountSearch</code> objects.
     */
    @SuppressWarnings("serial")
    private void registerSearchByOwnerProperty( JSObject prototype ) throws JSException
    {
        
        if( prototype == null ) {
            throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }
        prototype.setMember( "searchByOwner", new FESI.jslib.JSFunctionAdapter()
                                {
            // Requires exactly one String argument, the owner's person DN, which is converted to a
            // DistinguishedName before the helper runs.
            public Object doCall( JSObject thisObject, Object[] args ) throws JSException
            {
                       
                if( thisObject == null ) {
                    throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
                }
            
                JSGlobalObject go = thisObject.getGlobalObject(); 
                if( go == null ) {
                    throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
                }
            
                if( args == null || args.length != 1 || !( args[0] instanceof String ) )
                {
                    throw new CustomJSException( "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS",
                             new Object[] { "searchByOwner(String personDN)" } );
                }
                DistinguishedName dn = new DistinguishedName( (String)args[0] );
                
                return AccountModelExtension.this.searchByOwner( thisObject, dn );
            }
        });
    }
    
                   
    
    
    /**
     * Resolves the service by DN, builds an AccountTable for it and looks up accounts with the
     * given user id. The result is a JSObject array only when exactly one account matches; zero or
     * several matches leave it null, so the return value alone does not separate those two cases.
     */
    private Object searcyByUid( final JSObject 				thisObject, 
                                final CompoundDN 			context, 
                                final String 				uid, 
                                final DistinguishedName 	serviceDN
    ) throws JSException {
        Object results = null;

        if( thisObject == null ) {
            throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }
    
        final JSGlobalObject go = thisObject.getGlobalObject( );
        if( go == null ) {
            throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }
        
        SearchResults svcSearchResults = null;
        ServiceEntity svcEntity = null;
        AccountTable actTable = null;
        
        try {
            ServiceSearch ss = new ServiceSearch();
            // A service DN that does not resolve raises ObjectNotFoundException, which reaches the
            // script as a CustomJSException.
            svcEntity = ss.lookup(serviceDN);


            actTable = new AccountTable( svcEntity);
            svcSearchResults = actTable.getByUserID( uid );

            if( svcSearchResults != null ) {
		
                // The results are gathered into a collection so the count can be checked before
                // any wrapper is built.
                Collection c = svcSearchResults.toCollection();
    
                int size = c.size();
                // Example: getByUserID returning one entity yields an array of length 1 holding
                // its wrapper; returning two entities yields null.
                if( size == 1 ) {
                    // only 1 Account found

                    results = new JSObject[size];

                    Iterator it = c.iterator();
                    if( it != null ) {
                        int idx = 0;
                        while( it.hasNext() ) {
                            final DirectoryObjectEntity doe = (DirectoryObjectEntity)it.next();
                
                            // build the JavaScript object
                            if( doe != null ) {
                                ((JSObject[])results)[idx] = JSDirectoryObjectFactory.createDirectoryObject( go, doe );
                            }
                
                            // The index advances even for a null entity, leaving that slot null
                            // rather than shifting later entries.
                            idx++;
                        }
                    }
                }

            }
            
        } catch (ModelCommunicationException e) {
            throw new CustomJSException( e.getMessageId(),e );
        } catch (PartialResultsException pre ) {
            throw new CustomJSException( pre.getMessageId(),pre );
        } catch (ObjectNotFoundException onf) {
            throw new CustomJSException( onf.getMessageId(),onf );
        } finally {
            // Closed in finally so the search results are released on both normal return and
            // exception.
            if( svcSearchResults != null ) {
                svcSearchResults.close();
            }
        }
        
        return results;
    }

    
    /**
     * Searches the context subtree for services matching the profile and service name, and
     * searches accounts only when exactly one service matches; otherwise the result stays null.
     */
    private Object searchByUidAndService (final JSObject 		thisObject, 
                                          final CompoundDN 		context, 
                                          final String 			uid, 
                                          final String			serviceProfileName,
                                          final String 			serviceName			
    ) throws JSException {
        Object results = null;

        if( thisObject == null ) {
            throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }
    
        final JSGlobalObject go = thisObject.getGlobalObject( );
        if( go == null ) {
            throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }
        
        ServiceSearch ss = new ServiceSearch();
        SearchParameters sp = new SearchParameters();
		// Subtree scope lets searchByName match services anywhere beneath the context entry.
		sp.setScope(SearchParameters.SUBTREE_SCOPE);
		String filter = "";
        SearchResults actSearchResults = null;
        SearchResults svcSearchResults = null;
        
        try {
            
        	// The profile name here may be the svcProfileContext fallback chosen by the script
        	// function.
        	svcSearchResults = ss.searchByName(context, serviceProfileName, serviceName, sp);
        	if (svcSearchResults != null){
        		int svcCounter = 0;
        		SearchResultsIterator itr = svcSearchResults.iterator();
        		ServiceEntity service = null;
        		while (itr.hasNext()){
        			// service keeps the last entity read; when the count ends at 1 it is the sole
        			// match used below.
        			service = (ServiceEntity) itr.next();
        			svcCounter ++;
        			// Counting stops once a third service is seen, since only one match versus
        			// more matters. Example: two matches end with svcCounter 2, five end with
        			// svcCounter 3; both skip the account search and return null.
        			if (svcCounter > 2){
        				// don't need to go through the rest of data
        				break;
        			}
        		}
        		// only search accounts when exactly one service matches
        		if (svcCounter == 1){
        	           // The account lookup mirrors searcyByUid: a one-element array when exactly
        	           // one account has the user id, null otherwise.
        	           AccountTable actTable = new AccountTable(service);
        	           actSearchResults = actTable.getByUserID(uid);

        	           Collection c = actSearchResults.toCollection();

        	           int size = c.size();
        	           if( size == 1 ) {
        	               // only 1 Account found

        	               results = new JSObject[size];

        	               Iterator it = c.iterator();
        	               if( it != null ) {
        	                   int idx = 0;
        	                   while( it.hasNext() ) {
        	                       final DirectoryObjectEntity doe = (DirectoryObjectEntity)it.next();
        	           
        	                       // build the JavaScript object
        	                       if( doe != null ) {
        	                           ((JSObject[])results)[idx] = JSDirectoryObjectFactory.createDirectoryObject( go, doe );
        	                       }
        	           
        	                       idx++;
        	                   }
        	               }
        	           }
                }
            }
            
        } catch (ModelCommunicationException e) {
            throw new CustomJSException( e.getMessageId(),e );
        } catch (PartialResultsException pre ) {
            throw new CustomJSException( pre.getMessageId(),pre );
        } catch (ObjectNotFoundException onf) {
            throw new CustomJSException( onf.getMessageId(),onf );
        } finally {
            // Both result sets are closed, account results first, whether the searches succeeded
            // or threw.
            if( actSearchResults != null ) {
                actSearchResults.close();
            }
            if( svcSearchResults != null ) {
                svcSearchResults.close();
            }
        }
        
        return results;
    }

    /**
     * This method gets called when <code>searchByOwner( String dn )</code> is invoked
     * on an AccountSearch object. It invokes the function of the same name on the
     * AccountSearch stored in the object's search property.
     */
    private Object searchByOwner( JSObject thisObject, DistinguishedName personDN ) throws JSException 
    {
                
        Object results = null;

        if( thisObject == null ) {
            throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }
    
        final JSGlobalObject go = thisObject.getGlobalObject( );
        if( go == null ) {
            throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );
        }

        // The Java AccountSearch stored by the AccountSearch constructor; a missing member means
        // the receiver was not created through new AccountSearch() and yields
        // MALFORMED_JS_DIRECTORY_OBJECT.
        AccountSearch as = (AccountSearch)thisObject.getMember( SEARCH_PROPERTY );
        if ( as == null ) {
            throw new CustomJSException( "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT", new Object[0] );            
        }
        
        Collection coll = null;
        try {   
            coll = as.searchByOwner( personDN );
            // Unlike the uid searches, every owned account is returned: the array is sized to the
            // collection, so three owned accounts give a three-element array, while an empty or
            // null collection leaves the result null.
            if( coll != null && coll.size() > 0 ) {
                results = new JSObject[ coll.size() ];
                Iterator iter = coll.iterator();
                int idx = 0;
                while( iter.hasNext() ) {
                    final DirectoryObjectEntity doe = (DirectoryObjectEntity)iter.next();
                    // build the JavaScript object
                    if( doe != null ) {
                        ((JSObject[])results)[ idx ] = JSDirectoryObjectFactory.createDirectoryObject( go, doe );
                    }
                    // Advancing past null entities keeps array positions aligned with the
                    // collection's iteration order; such slots stay null.
                    idx++;
                }
            }
        } catch (ModelCommunicationException e) {       
            throw new CustomJSException( e.getMessageId(), e );
        } catch (ObjectNotFoundException onf) {
            throw new CustomJSException( onf.getMessageId(), onf );
        }
        
        return results;
    }

}
