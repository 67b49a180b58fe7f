package com.ibm.itim.remoteservices.provider.directory;

import com.ibm.daml.model.AddRequest;
import com.ibm.daml.model.BindRequest;
import com.ibm.daml.model.DeleteRequest;
import com.ibm.daml.model.Filter;
import com.ibm.daml.model.FilterException;
import com.ibm.daml.model.Message;
import com.ibm.daml.model.Modification;
import com.ibm.daml.model.ModifyRequest;
import com.ibm.daml.model.Operation;
import com.ibm.daml.model.SearchRequest;
import com.ibm.directory.Attribute;
import com.ibm.directory.Entry;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.itim.remoteservices.transformation.MessageTransformer;
import com.ibm.itim.remoteservices.transformation.MessageTransformerLocator;
import com.ibm.itim.remoteservices.transformation.TransformationException;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StaticMethods;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

/**
 * Performs the backend IO work and returns responses in normalized form
 */
class RequestHandler implements Serializable {
	private static final String NO_JNDI_CONTEXT_DEFINED =
			"com.ibm.itim.remoteservices.provider.directory.RequestHandler.NO_JNDI_CONTEXT_DEFINED";
	
	private static final String ATTRIBUTE_MODIFICATION_EXCEPTION =
			"com.ibm.itim.remoteservices.provider.directory.RequestHandler.ATTRIBUTE_MODIFICATION_EXCEPTION";
	private static final String EXCPT_UTF8_NOT_SUPPORTED =
			"com.ibm.itim.remoteservices.provider.directory.RequestHandler.UTF8_NOT_SUPPORTED";

	private static final String REQ_ID = "java.naming.reqid";
	// Environment flag that enables fetching the return attributes after a modify.
	private static final String DO_FETCH_ON_MODIFY = "DO_FETCH_ON_MODIFY";
	
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(RequestHandler.class);

	// Create the assigned name of the class generating all log records from here.
	private static final String CLASS_NAME = RequestHandler.class.getName();
	private Map properties;
	private MessageTransformer transformer;
	private String profileName;
	private DirContext context = null;
	private ServiceProviderInformation serviceProviderInfo = null;
	/**
	 * Constructor
	 *
	 * @param serviceProviderInfo provider information
	 * @throws RemoteServicesException
	 */
	RequestHandler(ServiceProviderInformation serviceProviderInfo) throws RemoteServicesException {
		properties = serviceProviderInfo.getProperties();
		profileName = serviceProviderInfo.getServiceProfileName();
		this.serviceProviderInfo = serviceProviderInfo;
	}

	/**
	 * Get the properties that were passed when this RequestHander was created.
	 *
	 * @return A Map of name/value-or-values pairs.
	 */
	Map getProperties() {
		return properties;
	}

	/**
	 * Get a JNDI context for the target directory. Create one if necessary.
	 *
	 * @return A JNDI DirContext object
	 * @throws javax.naming.NamingException
	 */
	private DirContext getContext() throws NamingException {
		// The context is created lazily and cached; executeRequestMessage closes it after each
		// message and clears the field, so the next call builds a new one.
		if (context == null) {
	       	traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getContext", "creating new InitialDirContext");
			if ( properties.get(Context.INITIAL_CONTEXT_FACTORY) == null ) {
				throw new NamingException(NO_JNDI_CONTEXT_DEFINED);
			}

			// The environment is a copy of the provider properties, so the log level and ping flag
			// added below never leak back into the shared properties map.
			Hashtable env = new Hashtable(properties);
			setAgentFrameworkLog(env);
			// The ping is suppressed for the working context; only test() sets this flag to FALSE
			// so that creating the context actually contacts the resource.
			env.put("Context.NO_CONNECT_PING", "TRUE");
			context = new InitialDirContext(env);
		}
		return context;
	}

	/**
	 * Tests that a context can be created with the configured properties.
	 *
	 * @return true if log in is successful
	 * @throws javax.naming.NamingException
	 */
	boolean test() throws NamingException {
		DirContext testContext = null;

       		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "test", "entry");

		if (properties.get(Context.INITIAL_CONTEXT_FACTORY) != null) {
			Hashtable env = new Hashtable(properties);

			// The test context is created with the NO_CONNECT_PING property set to FALSE
        		env.put("Context.NO_CONNECT_PING", "FALSE");

			// Creating the context is the whole test: a failure surfaces as a NamingException from
			// this constructor, and the context is closed at once because nothing else uses it.
			testContext = new InitialDirContext(env);
			try {
				testContext.close();
			} catch (Exception closeE) {}
			return true;
		}

		throw new NamingException(NO_JNDI_CONTEXT_DEFINED);
	}

	/**
	 * Verifies a password by searching the entry with an erpassword filter.
	 *
	 * @return compare result
	 * @throws javax.naming.NamingException
	 */
	boolean verifyPasswordRequest(String entityDN, byte[] password) throws NamingException, TransformationException, RemoteServicesException {
			String ava = null;
		//Translate entity dn using the transformer
		if (getMessageTransformer() != null) {
			entityDN = getMessageTransformer().transformCompareDN(entityDN);
		}

		//Take the password and attrs and create a filter
		try {
			// The password is decoded as UTF-8 and escaped before being embedded, so characters
			// such as '*' or ')' in it match literally instead of changing the filter. For example
			// a*b becomes (erpassword=a\2ab).
			ava = new StringBuffer().append("(erpassword=").append(escapeFilterValue(new String(password, "UTF-8"))).append(')').toString();
		} catch ( UnsupportedEncodingException e ) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "verifyPasswordRequest", "UnsupportedEncodingException for UTF-8");
			throw new NamingException(EXCPT_UTF8_NOT_SUPPORTED);
		}

		//Translate the filter using the transformer
		if (getMessageTransformer() != null) {
			// The transformer runs on the already escaped filter, so it receives a complete filter
			// string rather than the raw password.
			ava = getMessageTransformer().transformFilter(ava);
		}

		//Create an InitialDirContext, set its filter and do a search
		DirContext compareContext = null;

		if (properties.get(Context.INITIAL_CONTEXT_FACTORY) != null) {
			// A separate context is used for the check so the cached context and its request id
			// are left untouched; it is closed in the finally block.
			Hashtable<String, String> env = new Hashtable<String, String>(properties);
			compareContext = new InitialDirContext(env);
	
			boolean bVerifyOK = false;
	
			// Set the search controls
			SearchControls ctls = new SearchControls();
			// No attributes required
			ctls.setReturningAttributes(new String[0]);
			// scope is the supplied DN only
			ctls.setSearchScope( SearchControls.OBJECT_SCOPE );
	
			NamingEnumeration searchResult = null;
	
			try
			{
		        // With object scope and no returned attributes, the search only tests whether the
		        // entry at entityDN matches the password filter. Exactly one result means
		        // verified; zero or more than one leave the result false.
		        searchResult = compareContext.search(entityDN, ava, ctls);
		        	if( searchResult.hasMore()) {
		        
						searchResult.next();
		
						if( searchResult.hasMore()) {
						traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "verifyPasswordRequest", "More than one result returned -- error");
					}
					else {
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "verifyPasswordRequest", "returning TRUE - compare result was verify successful");
		            	bVerifyOK =  true;
		        	}
		        }
		        else {
		        	traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "verifyPasswordRequest", "returning FALSE - compare result was verify failed");
		        	bVerifyOK = false;
		    	}
			}
			catch (NamingException e) {
				traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "verifyPasswordRequest", new StringBuffer().append("returning FALSE - got Exception: ").append(e.getMessage()).toString());
				bVerifyOK = false;
			}
			finally {
				if (searchResult != null) {
					try { 
						 searchResult.close();
					} catch (NamingException e) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "verifyPasswordRequest", e, "close search result set failed");
					}
				}
				try {
					compareContext.close();
				} catch (NamingException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "verifyPasswordRequest", e, "close context failed");
				}
			}
			return bVerifyOK;
		}
		throw new NamingException(NO_JNDI_CONTEXT_DEFINED);
	}

	/**
	 * Escapes the characters that have a special meaning in an LDAP filter value.
	 */
	private static String escapeFilterValue(String value) {
		// Backslash, '*', '(', ')' and NUL are replaced by a backslash and their two-digit hex
		// code; every other character is copied unchanged.
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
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
				case '\0':
					escaped.append("\\00");
					break;
				default:
					escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Get the message transformer for this service.
	 *
	 * @return MessageTransformer object
	 * @throws RemoteServicesException
	 */
	MessageTransformer getMessageTransformer() throws RemoteServicesException {
		// The located transformer is never assigned to the field, so this branch only applies if
		// the field is set elsewhere; otherwise a locator is built on every call.
		if (transformer != null) {
			return transformer;
		}

		try {
			MessageTransformerLocator locator = new MessageTransformerLocator(serviceProviderInfo);
			return locator.getMessageTransformer();
		} catch (TransformationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getMessageTransformer", e, "Could not get the request handler");
			throw new RemoteServicesException(e.getMessage(), e);
		}
	}

	/**
	 * Request handler.
	 *
	 * @return RequestStatus object
	 * @throws javax.naming.NamingException
	 */
	RequestStatus executeRequest(Operation operation, String requestID) throws NamingException, TransformationException, RemoteServicesException	{
		Message message = new Message(requestID);
		message.addOperation(operation);

		// just transform the basics for now
		if (getMessageTransformer() == null) {
			// no transforms on the service profile: the message goes as built
		} else if(operation instanceof AddRequest) {
			message = getMessageTransformer().transformAddRequest(message);
		} else if(operation instanceof ModifyRequest) {
			message = getMessageTransformer().transformModifyRequest(message);
		} else if(operation instanceof SearchRequest) {
			message = getMessageTransformer().transformSearchRequest(message);
		}

		return executeRequestMessage(message);
	}

	/**
	 * Request handler.
	 *
	 * @return RequestStatus object
	 * @throws javax.naming.NamingException
	 */
	RequestStatus executeRequestMessage(Message message) throws NamingException	{
		RequestStatus status = null;
		try {
			status = executeRequestOnContext(message);
		} finally {
			// The context is closed even when execution throws; an exception from closing is
			// swallowed so it cannot hide the original one.
			try {
				getContext().close();
			} catch (Exception closeE) {}
			context = null;
		}
		return status;
	}

	private RequestStatus executeRequestOnContext(Message message) throws NamingException
	{
		RequestStatus status = null;

		// Set the LUID into the context
		if (message.getId().length() > 0) {
			getContext().removeFromEnvironment(REQ_ID);
			getContext().addToEnvironment(REQ_ID, message.getId());
		}

        // Status 1 is the default result; it is replaced only when an attribute modification
        // fails.
        status = new RequestStatus(RequestStatus.SUCCESSFUL, "");
        Vector operations = message.getOperations();

        // Messages with no operations returns successful result
        if (message.getOperations() == null)
        {
            return status;
        }

		// JNDI is not good at returning sub-operation status. We'll assume the request is successful.
		for (int i = 0; i < operations.size(); i++)
		{
			Operation op = (Operation) operations.elementAt(i);

			if (op instanceof BindRequest)
			{
				// bind requests are ignored
			}
			else if (op instanceof AddRequest)
			{
				AddRequest addRequest = (AddRequest) op;
				// convert entry to dir attrs
				Entry entry = addRequest.getEntry();
				Collection attrs = entry.getAttributes();
				BasicAttributes dirAttrs = new BasicAttributes();
				for (Iterator itor = attrs.iterator(); itor.hasNext();) {
					Attribute attribute = (Attribute) itor.next();
					BasicAttribute dirAttr = new BasicAttribute(attribute.getName());
					for (Iterator valItor = attribute.getValues().iterator(); valItor.hasNext();) {
						Object val =  valItor.next();
						// the directory takes text or bytes: a value of the model (a DN) goes as its text
						dirAttr.add(val instanceof byte[] ? val : String.valueOf(val));
					}
					dirAttrs.put(dirAttr);
				}
				// the entry's object classes, which it keeps apart from its attributes
				if (!entry.getObjectClasses().isEmpty()) {
					javax.naming.directory.Attribute ocAttr = dirAttrs.get("objectclass");
					if (ocAttr == null) {
						ocAttr = new BasicAttribute("objectclass");
						dirAttrs.put(ocAttr);
					}
					for (Iterator ocItor = entry.getObjectClasses().iterator(); ocItor.hasNext();) {
						Object oc = ocItor.next();
						if (!ocAttr.contains(oc)) {
							ocAttr.add(oc);
						}
					}
				}
				try {

					DirContext newCtx = getContext().createSubcontext(entry.getDN(), dirAttrs);
					try {
						// Attributes read back from the new entry are returned to the caller; a
						// resource without that support throws OperationNotSupportedException,
						// which is only traced.
						Attributes returnAttributes = newCtx.getAttributes("");
						if (returnAttributes.size() > 0) {
							traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "executeRequestOnContext", new StringBuffer().append("AddRequest: returnAttributes received from resource, list size=").append(returnAttributes.size()).toString());
							AgentDataConverter converter = new AgentDataConverter();
							status.setReturnAttributes(converter.createModelAttributes(returnAttributes));
						}
					} catch (OperationNotSupportedException e) {
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "executeRequestOnContext", "AddRequest: resource does not support return attributes");
					}

				} catch (javax.naming.directory.AttributeModificationException e) {
					traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "executeRequestOnContext", new StringBuffer().append("AttributeModificationException: the Add request succeeded, but one or more of the attributes were not set: ").append(e.getMessage()).toString());
					// Each partial failure overwrites the status, so with several operations only
					// the last such failure is reported.
					status = getRequestStatus(e);
				}
			}
			else if (op instanceof ModifyRequest)
			{
				ModifyRequest req = (ModifyRequest) op;
				Collection modifications = req.getModifications();

				Vector dirModItems = new Vector();
				for (Iterator itor = modifications.iterator(); itor.hasNext();) {
					Modification mod = (Modification) itor.next();
					javax.naming.directory.Attribute attr = new BasicAttribute(mod.getAttribute().getName());
					for (Iterator avItor = mod.getAttribute().getValues().iterator(); avItor.hasNext();) {
						attr.add(avItor.next());
					}

					// Operation codes are matched case-sensitively; any other value aborts the
					// whole modify before anything is sent.
					if(mod.getOperation().equals("add")) {
						dirModItems.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, attr));

					} else if(mod.getOperation().equals("replace")) {
						dirModItems.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr));

					} else if(mod.getOperation().equals("delete")) {
						dirModItems.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, attr));

					} else
					{
						traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "executeRequestOnContext", "Invalid operation code in Modification object");

						throw new javax.naming.OperationNotSupportedException();
					}
				}

				String modDN = req.getDN();

				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "executeRequestOnContext", new StringBuffer().append("calling modifyAttributes, DN = ").append(modDN).toString());

				try {

					getContext().modifyAttributes(modDN, (ModificationItem[])dirModItems.toArray(new ModificationItem[0]));

					// Test for the presence of a flag in the environment that tells the agent
					// to do a fetch on modify if the resource supports return attributes.
					if (Boolean.valueOf((String)getContext().getEnvironment().get(DO_FETCH_ON_MODIFY)).booleanValue()) {
						try {
							Attributes returnAttributes = getContext().getAttributes(modDN);
							if (returnAttributes.size() > 0) {
								traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "executeRequestOnContext", new StringBuffer().append("ModifyRequest: returnAttributes received from resource, list size=").append(returnAttributes.size()).toString());
								AgentDataConverter converter = new AgentDataConverter();
								status.setReturnAttributes(converter.createModelAttributes(returnAttributes));
							}
						} catch (OperationNotSupportedException e) {
							traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "executeRequestOnContext", "ModifyRequest: resource does not support return attributes");
						}
					}
				} catch (javax.naming.directory.AttributeModificationException e) {
					traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "executeRequestOnContext", new StringBuffer().append("AttributeModificationException: the Modify request succeeded, but one or more of the attributes were not set: ").append(e.getMessage()).toString());
					status = getRequestStatus(e);
				}
			}
			else if (op instanceof DeleteRequest)
			{
				getContext().destroySubcontext(((DeleteRequest) op).getDn());
			}
		}
		return status;
	}

	/*
	 * Build a RequestStatus object from an AttributeModificationException
	 */
	private RequestStatus getRequestStatus(AttributeModificationException ame) throws NamingException {
		RequestStatus status = null;

		// Build reasonMessage:
		//     * the exception's message or the default resassid
		//     * a list of actual, invalid attribute names
		if (ame.getMessage() == null) {
			// No reason message from exception:
			// Use the default resassid
			status =
				new RequestStatus(
					RequestStatus.SUCCESSFUL_WARNING,
					RequestHandler.ATTRIBUTE_MODIFICATION_EXCEPTION);
		} else {
			// Use the message from the exception
			status = new RequestStatus(RequestStatus.SUCCESSFUL_WARNING);
		}

		StringBuffer unmodifiedAttributeNames = new StringBuffer();

		// Build over all listing of invalid attributes from the exception's list
		javax.naming.directory.ModificationItem[] mods = ame.getUnexecutedModifications();
		if (mods != null) {
			
			HashMap unmodifiedAttributes = new HashMap();

			StringBuffer buf = null;
			boolean bLogAttrs = traceLogger.isLoggable(Level.DEBUG_MID);
			if (bLogAttrs) {
				buf = new StringBuffer(1000);
				buf.append("Attributes with modification errors:\n");
			}

			for (int i = 0; i < mods.length; i++) {
				// Entries with no attribute or an empty id are skipped. Ids such as "mail:1" and
				// "mail:2" are reduced to "mail", and their values are merged below, earlier
				// values first.
				if (mods[i]!=null && mods[i].getAttribute()!=null && mods[i].getAttribute().getID()!=null && !mods[i].getAttribute().getID().equals("")) {
					// Build map of unmodified attribute/values
					// - Should address cases like "attr:1", "attr:2", ... "attr:#"(same as "attr"), etc.
					String attrName = mods[i].getAttribute().getID();

					// Split off the error suffix after ':' if present
					String attrErrorMsg = "";
					int suffixIdx = attrName.indexOf(':');
					if (suffixIdx != -1) {
						attrErrorMsg = ": " + attrName.substring(suffixIdx+1);
						attrName = attrName.substring(0, suffixIdx);
					}

					if (bLogAttrs) {
						buf.append(attrName).append(attrErrorMsg).append('\n');
					}

					NamingEnumeration valueEnum = mods[i].getAttribute().getAll();
					if ( valueEnum!=null && valueEnum.hasMore() ) {
						Vector values = new Vector();
						while ( valueEnum.hasMore() ) {
							Object val = valueEnum.next();
							if (bLogAttrs) {
								buf.append("- Value ");
								// Values of protected attributes are masked in the trace.
								if (StaticMethods.isProtectedAttribute(attrName))
									buf.append("\"*******\"");
								else
									buf.append(val);
								buf.append("\" was not set").append('\n');
							}
							values.add(val);
						}
						// Combine with existing
						if (unmodifiedAttributes.containsKey(attrName)) {
							Vector oldValues = (Vector)unmodifiedAttributes.get(attrName);
							if (oldValues != null)
								values.addAll(0, oldValues);
						}
						// Save
						unmodifiedAttributes.put(attrName, values);
					}
				}
			}

			if (bLogAttrs) {
				// An empty unexecuted-modifications array is traced as a total failure but adds no
				// attribute names.
				if (mods.length == 0) {
					buf.append("- All attributes failed\n");
				}
				traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "getRequestStatus", buf.toString());
			}
			
			Set keys = unmodifiedAttributes.keySet();
			Iterator keyIterator = keys.iterator();
			while (keyIterator.hasNext()) {
				String unchangedAttrName = (String)keyIterator.next();
				Vector unchangedAttrValue = (Vector)unmodifiedAttributes.get(unchangedAttrName);
				AttributeValue unchangedAttribute = new AttributeValue(unchangedAttrName, unchangedAttrValue);
				status.addNotChangedAttributes(unchangedAttribute);
				if (unmodifiedAttributeNames.length() > 0) {
					unmodifiedAttributeNames.append(", ");
				}
				I18NMessage CustomLabels = new I18NMessage(I18NMessage.CUSTOM_LABEL_BUNDLE);
				// Attribute names are shown through their CustomLabels message, so the reason text
				// carries display labels, for example "msg: Label1, Label2".
				unmodifiedAttributeNames.append(CustomLabels.getMessage(unchangedAttrName));
			}
		}

		// Add leading reasonmessage prefix (from ame) to the overall list
		if (ame.getMessage() != null) {
			unmodifiedAttributeNames.insert(0, ame.getMessage() + ": ");
		}

		// Set status object's reason message to be equal to the list
		status.setReasonMessage(unmodifiedAttributeNames.toString());

		return status;
	}

	/*
	 * Search request handler.
	 *
	 * @return SearchRequestStatus object holding the search results
	 * @throws javax.naming.NamingException
	 */
	SearchRequestStatus executeSearchRequest(SearchRequest searchRequest, boolean filteringSupported, String requestID) throws NamingException, FilterException, TransformationException, RemoteServicesException {

		if (requestID != null && requestID.length() > 0) {
			getContext().removeFromEnvironment(REQ_ID);
			getContext().addToEnvironment(REQ_ID, requestID);
		}

		NamingEnumeration searchResults = null;

		String baseDN = searchRequest.getBaseObject();
		if (baseDN == null) baseDN = "";

		if (getMessageTransformer() != null)
			baseDN = getMessageTransformer().transformDN(baseDN);

		if (!filteringSupported) {
			// Without filtering support every attribute of the objects named at baseDN is
			// returned, and no filter or attribute list is applied.
			searchResults = getContext().search(baseDN, null);
		} else {
			// without a filter every entry under the base
			String filterStr = "(objectclass=*)";

			// translate filter
			if (searchRequest.getFilter() != null) {
				filterStr = Filter.genStringFromFilter(searchRequest.getFilter());

				// Do not translate null filters
				if (!filterStr.equals("") && getMessageTransformer() != null) {
					filterStr = getMessageTransformer().transformFilter(filterStr);
				}
			}

			// filter attribute names
			Vector attrName = searchRequest.getAttrName();

			SearchControls controls = new SearchControls();
			// The search is subtree-wide. An empty attribute list leaves the returning attributes
			// unset, so all attributes are returned.
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// don't deref aliases by default
			controls.setDerefLinkFlag(false);

			if (attrName != null && !attrName.isEmpty()) {
				controls.setReturningAttributes((String[])attrName.toArray(new String[0]));
			}

			searchResults = getContext().search(baseDN, filterStr, controls);
		}

		// The enumeration is returned unconsumed; the caller has to iterate and close it.
		return new SearchRequestStatus(searchResults);
	}

	private void setAgentFrameworkLog(Hashtable env) {

		String logLevel = null;

		// The finest enabled trace level sets the framework LOG_LEVEL: max gives DEBUG, mid gives
		// INFO, and anything lower gives ERROR.
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			logLevel = "DEBUG";
		else if (traceLogger.isLoggable(Level.DEBUG_MID))
			logLevel = "INFO";
		else if (traceLogger.isLoggable(Level.DEBUG_MIN))
			logLevel = "ERROR";
		else
			logLevel = "ERROR";

		env.put("LOG_LEVEL", logLevel);

		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setAgentFrameworkLog", new StringBuffer().append("Protocol logLevel = ").append(logLevel).toString());
	}
}
