/*
 * Registers a global "PostOffice" object in a FESI JavaScript engine so that mail scripts can read
 * the notification messages and topic, and can look up a person by email address. The functions
 * read the globals "jsmessages", "jstopic" and "jstenant" at call time, so those globals must be
 * set before a script calls the functions, but not before this initialization. The person lookup
 * resolves the tenant's DN and runs a subtree directory search under it, using a filter built from
 * the escaped address. Each failure is traced and rethrown to the script as a JSException that
 * carries a message key.
 */
package com.ibm.itim.mail.postoffice.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSExtension;
import FESI.jslib.JSFunctionAdapter;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.fesiextensions.FESIExtensionConstants;
import com.ibm.itim.fesiextensions.JSDirectoryObjectFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.NotificationMessage;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * FESI extension object providing access to the PostOffice system properties
 * and utilities.
 *
 * <dl>
 * The provided functions are:
 * <dt>getEmailAddress()</dt>
 * <dd>Returns the email address of the recipient</dd>
 * <dt>getTopic()</dt>
 * <dd>Retrieves the email topic passed as input to the java scripts</dd>
 * <dt>getAllEmailMessages()</dt>
 * <dd>Returns all messages passed as input to the java scripts</dd>
 * <dt>getPersonByEmailAddress()</dt>
 * <dd>Returns the person with the specified email address</dd>
 * </dl>
 */
public class PostOfficeExtension
	implements JSExtension, FESIExtensionConstants
{
	/**
	 * Fills a prototype object with four function adapters, then creates an instance from that
	 * prototype and sets it on the global object as "PostOffice".
	 */
	public void initializeExtension( final JSGlobalObject go)
			throws JSException
	{
		// The anonymous adapters use this reference to wrap search results as script objects bound
		// to the same global object.
		final JSGlobalObject finalGo = go;
		// The prototype holds all four functions; the object exposed to scripts is made from it
		// only after every function has been added.
		final JSObject prototype = go.makeJSObject();

		/** Returns the email address of the primary recipient
	    *   @return String - the email address
	    */
		prototype.setMember("getEmailAddress", new JSFunctionAdapter()
			{
				// Returns the first address of the first message in "jsmessages". For example,
				// with messages [m1 (a@x, b@x), m2 (c@x)], the result is a@x and the other
				// addresses are ignored.
				public Object doCall(JSObject thisObject, Object[] args) throws JSException
				{
					NotificationMessage nm = null;
					Iterator itAddr = null;
					Collection msgs = (Collection)thisObject.getGlobalObject().getMember("jsmessages");
					Iterator itMsgs = msgs.iterator();
					String emailAddr = null;
					Collection emailAddrs = null;

					// The first element is whatever the collection's iterator yields first, so for
					// an unordered collection the chosen message is not fixed.
					if (itMsgs.hasNext())
			    	{
						nm = (NotificationMessage)itMsgs.next();
						emailAddrs = nm.getEmailAddresses();
						itAddr = emailAddrs.iterator();
						emailAddr = (String)itAddr.next();

						return emailAddr;
			    	}
					else // empty collection of messages
			    	{
			    		PostOfficeExtension.TRC.text(
			    								 	 Level.DEBUG_MIN,
			    								 	 this,
			    								 	 "[getEmailAddress]",
			    								 	 "Input notification collection is empty");

						// The exception carries a message key instead of readable text.
						throw new JSException("com.ibm.itim.mail.postoffice.PO_EXT_NO_MSGS_PASSED");
			    	}
				}

			});

		/** Returns the person by email address specified
	    *   @return Object - the person
	    */
		prototype.setMember("getPersonByEmailAddress", new JSFunctionAdapter()
			{
				// Searches for the person whose email attribute equals args[0] and returns the
				// first match as a script directory object.
				public Object doCall(JSObject thisObject, Object[] args) throws JSException
				{
					// Only the first argument is used and any extra arguments are ignored; with
					// zero arguments, control falls through to the exception at the end.
					if (args.length > 0)
					{
						// build filter to search for person
						StringBuffer filterBuf = new StringBuffer("(");
						filterBuf.append(Person.PERSON_ATTR_EMAIL);
						filterBuf.append("=");
						// Escaping makes the address match literally. For example, "a*b@x" becomes
						// "a\2ab@x", so the asterisk is not treated as a wildcard.
						filterBuf.append(PostOfficeExtension.escapeFilterValue((String)args[0])); // email address
						filterBuf.append(")");

						String filter = filterBuf.toString();

						PostOfficeExtension.TRC.text(
								 	 				 Level.DEBUG_MID,
								 	 				 "PostOfficeExtension",
								 	 				 "[initializeExtension]",
								 	 				 "Person search filter is: " + filter);

						// create a PersonSearch object
						PersonSearch search = new PersonSearch();

						// create search parameters
						SearchParameters params = new SearchParameters();
						// Subtree scope finds a person at any depth below the tenant entry, not
						// just its direct children.
						params.setScope(SearchParameters.SUBTREE_SCOPE);
						// The tenant id is read from the script's global object on each call, so
						// the search base follows whatever tenant is currently set.
						final String tenant = (String)thisObject.getGlobalObject().getMember("jstenant");
						DirectorySystemSearch dss = new DirectorySystemSearch();
						SearchResults results = null;
	
						try
						{
							DirectorySystemEntity dse = dss.searchById(tenant);

							final String tenantDN = dse.getDistinguishedName().toString();
							// The tenant's DN string is rebuilt as a CompoundDN because that is
							// the base type that searchByFilter takes.
							final CompoundDN orgDN = new CompoundDN(new DistinguishedName(tenantDN));
						
							// do the search: base, filter, params
							results = search.searchByFilter(orgDN, filter, params);

							SearchResultsIterator itSearch = results.iterator();
	
							// If several people share the address, only the first result from the
							// iterator is returned.
							if (itSearch.hasNext())
							{
								PostOfficeExtension.TRC.text(
	                				  						 Level.DEBUG_MID,
	                				  						 this,
	                				  						 "[getPersonByEmailAddress]",
	                				  						 "Person search succeeded for email address: " + (String)args[0]);
	
								// return first person found
								return JSDirectoryObjectFactory.createDirectoryObject(finalGo, (PersonEntity)itSearch.next());
							}
							else
							{
								PostOfficeExtension.TRC.text(
	                				  						 Level.DEBUG_MID,
	                				  						 this,
	                				  						 "[getPersonByEmailAddress]",
	                				  						 "Person search failed for email address: " + (String)args[0]);
	
								// This JSException matches none of the catch clauses below, so it
								// propagates to the script directly, and the finally block still
								// closes the results.
								throw new JSException("com.ibm.itim.mail.postoffice.PO_EXT_PERSON_SEARCH_FAILED");
							}
						}
						catch (ModelCommunicationException e)
						{
	                    	PostOfficeExtension.TRC.text(
	                                                 		 Level.DEBUG_MIN,
	                                                 		 this,
	                                                 		 "[getPersonByEmailAddress]",
	                                                 		 "Person search failed for email address: " + (String)args[0]);

	                    	// The original exception is attached as the cause, so the directory
	                    	// error stays visible behind the generic message key.
	                    	throw new JSException("com.ibm.itim.mail.postoffice.PO_EXT_PERSON_SEARCH_FAILED", e);
						}
						catch (ObjectNotFoundException e)
						{
	                    	PostOfficeExtension.TRC.text(
	                                                 		 Level.DEBUG_MIN,
	                                                  		 this,
	                                                  		 "[getPersonByEmailAddress]",
	                                                  		 "Person search failed for email address: " + (String)args[0]);

	                    	throw new JSException("com.ibm.itim.mail.postoffice.PO_EXT_PERSON_SEARCH_FAILED", e);
						}
						catch (PartialResultsException e)
						{
	                    	PostOfficeExtension.TRC.text(
	                                                 		 Level.DEBUG_MIN,
	                                                  		 this,
	                                                  		 "[getPersonByEmailAddress]",
	                                                  		 "Person search failed for email address: " + (String)args[0]);

	                    	throw new JSException("com.ibm.itim.mail.postoffice.PO_EXT_PERSON_SEARCH_FAILED", e);
						}
						finally
						{
							// Results stay null when the tenant lookup or the search throws before
							// assignment, so the close happens only after a search has returned.
							if (results != null)
							{
								results.close();
							}
						}
					}

					// no email address was passed as input parm
		    		PostOfficeExtension.TRC.text(
		    								 	 Level.DEBUG_MIN,
		    								 	 this,
		    								 	 "[getPersonByEmailAddress]",
		    								 	 "No input email address");

					throw new JSException("com.ibm.itim.mail.postoffice.PO_EXT_NO_EMAIL_ADDR_PASSED");
				}

			});

		/** Returns the email topic specified
	    *   @return String - the email topic; an exception is thrown if there is none
	    */
		prototype.setMember("getTopic", new JSFunctionAdapter()
			{
				// Returns the "jstopic" global as is, including an empty string; only a null topic
				// is treated as missing.
				public Object doCall(JSObject thisObject, Object[] args) throws JSException
				{
					String emailTopic = (String)thisObject.getGlobalObject().getMember("jstopic");

					if (emailTopic != null)
			    	{
						return emailTopic;
			    	}
					else // input topic is null
			    	{
			    		PostOfficeExtension.TRC.text(
			    								 	 Level.DEBUG_MIN,
			    								 	 this,
			    								 	 "[getTopic]",
			    								 	 "Input env topic is null");

						throw new JSException("com.ibm.itim.mail.postoffice.PO_EXT_NO_TOPIC_PASSED");
			    	}
				}

			});

		/** Returns all messages specified
	    *   @return Collection - collection of NotificationMessages; an exception is thrown if there are none
		  */
		prototype.setMember("getAllEmailMessages", new JSFunctionAdapter()
			{
				// Returns a new ArrayList holding the messages from "jsmessages", so a script that
				// adds or removes entries does not change the shared input collection.
				public Object doCall(JSObject thisObject, Object[] args) throws JSException
				{
					Collection msgs = (Collection)thisObject.getGlobalObject().getMember("jsmessages");
					Iterator itMsgs = msgs.iterator();
					Collection emailMsgs = null;

					// An iterator with no next element stands in for an emptiness check; an empty
					// collection causes an exception rather than an empty result.
					if (itMsgs.hasNext())
			    	{
						emailMsgs = new ArrayList<NotificationMessage>(msgs);

						return emailMsgs;
			    	}
					else
					{
						PostOfficeExtension.TRC.text(
								 	 				 Level.DEBUG_MIN,
								 	 				 this,
								 	 				 "[getAllEmailMessages]",
								 	 				 "Input env notification collection is empty");

						throw new JSException("com.ibm.itim.mail.postoffice.PO_EXT_NO_MSGS_PASSED");
					}
				}

			});

	    // Create a JavaScript object instance from the prototype JSObject.
	    final JSObject obj = finalGo.makeJSObject(prototype);
	    // Call back to the system object
	    go.setMember("PostOffice", obj);
	}

	/**
	 * Escapes the characters that have a special meaning in an LDAP search
	 * filter value, so the value is matched literally.
	 */
	private static String escapeFilterValue( String value )
	{
		// A null value is returned unchanged rather than escaped.
		if (value == null)
		{
			return null;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// Each of the five filter-special characters is replaced by a backslash and two hex
			// digits. For example, "a(b)" becomes "a\28b\29" and a backslash becomes "\5c".
			// Because the loop works one input character at a time, the backslashes it adds are
			// never escaped again.
			switch (c)
			{
				case '\\':
					buf.append("\\5c");
					break;
				case '*':
					buf.append("\\2a");
					break;
				case '(':
					buf.append("\\28");
					break;
				case ')':
					buf.append("\\29");
					break;
				case '\0':
					buf.append("\\00");
					break;
				default:
					buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * A static trace logger shared by every function adapter; it is created when the class is
	 * initialized, through loadClass.
	 */
	private static PDLogger TRC = JLogUtil.getTraceLogger( 
		loadClass( "com.ibm.itim.mail.postoffice.fesiextensions.PostOfficeExtension") ); 

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the method can be
	 * called from a static field initializer, where checked exceptions cannot be thrown.
	 */
	static Class loadClass( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch ( ClassNotFoundException exc )
		{
			throw new NoClassDefFoundError( exc.getMessage() );
		}
 	}
}
