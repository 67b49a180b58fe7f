/*
 * Answers DSML search requests for the provider in four ways: a root DSE entry built from the
 * Dsml2RootDSE properties, a full schema entry of LDAP-style attribute type and object class
 * descriptions, a quick schema listing with one sample entry per class, and a regular search that
 * looks up one entry through the platform's unsolicited event processor. The schema DN and the
 * object classes to hide from results are read from Dsml2Schema once, when the class loads, and
 * are shared by all instances. Every other property set is read again on each call. Each process
 * method returns a SearchResponse that ends in a SearchResultDone carrying the result code.
 */
package com.ibm.itim.remoteservices.provider.dsml2.event;

import com.ibm.dsml2.filter.DSML2FilterFlattener;
import com.ibm.dsml2.filter.RFC2254Flattener;
import com.ibm.dsml2.parser.Attr;
import com.ibm.dsml2.parser.Filter;
import com.ibm.dsml2.parser.ResultCode;
import com.ibm.dsml2.parser.SearchResponse;
import com.ibm.dsml2.parser.SearchResultDone;
import com.ibm.dsml2.parser.SearchResultEntry;
import com.ibm.dsml2.parser.types.LDAPResultCodeType;
import com.ibm.dsml2.parser.types.SearchRequestTypeScopeType;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.schema.AttributeConstraint;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaClass;
import com.ibm.itim.remoteservices.ejb.mediation.DistinguishedNameParser;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.InitialPlatformContext;
import com.ibm.itim.remoteservices.provider.UnsolicitedEventProcessor;
import com.ibm.itim.remoteservices.provider.dsml2.AttributeEncoder;
import com.ibm.itim.util.AttributeSyntaxIdFactory;
import com.ibm.log.Level;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

/**
 * This class is responsible for handling SearchRequest objects.
 * 
 */
@SuppressWarnings("deprecation")
class SearchEventHandler
{
	public static com.ibm.log.PDLogger ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$__TRC;

	/**
	 * Passed as the exception message when no filter can be built from the request.
	 */
	private static final String UNABLE_TO_CONSTRUCT_FILTER = "com.ibm.itim.remoteservices.provider.dsml2.event.SearchEventHandler.UNABLE_TO_CONSTRUCT_FILTER";

	/**
	 * Passed as the exception message when the service has no naming attribute, or when the entry
	 * has no values for it.
	 */
	private static final String NAME_ATTRIBUTE_NOT_DEFINED = "com.ibm.itim.remoteservices.provider.dsml2.event.SearchEventHandler.NAME_ATTRIBUTE_NOT_DEFINED";

	/**
	 * Used as the root DSE DN, as the quick-schema matched DN, and as the sample value for
	 * syntaxes that have no mapping.
	 */
	private static final String EMPTY = "";

	private static final String ROOT_DSE_PROPS = "Dsml2RootDSE";

	private static final String SCHEMA_PROPS = "Dsml2Schema";

	private static final String SCHEMA_NAMINGCONTEXT = "schema.namingcontext.dn";

	/**
	 * Key of a comma-separated list of object class names whose schema is published. It is read on
	 * each schema search, not cached.
	 */
	private static final String SCHEMA_OBJECTCLASSES = "schema.namingcontext.publish";
	
	/**
	 * Key of a comma-separated list of object class values that are removed from the objectclass
	 * attribute of regular search results.
	 */
	private static final String EXCLUDE_OBJECTCLASSES = "schema.namingcontext.exclude";

	private static final String SUBSCHEMA_ATTRIBUTE = "subschemasubentry";

	/**
	 * Name of a property set whose keys are attribute names left out of regular search results.
	 * Only the keys are checked; the values are ignored.
	 */
	private static final String HIDDEN_ATTRIBUTES = "enrole.hiddenattributes";

	/**
	 * Service attribute whose string value names the entry attribute used to build the result DN.
	 */
	private static final String NAME_ATTR = "ernamingattribute";

	private static final String OBJECT_CLASS = "objectclass";

	private static final char EQUALS = '=';

	private static final char PLUS = '+';

	/**
	 * Filled only by the static initializer and only read afterwards. It stays empty if the
	 * exclude key is missing or the properties cannot be read.
	 */
	private static final Collection EXCLUDED_OBJECT_CLASSES = new ArrayList();

	static private final com.ibm.log.PDLogger traceLogger = com.ibm.itim.logging.JLogUtil
			.getTraceLogger(SearchEventHandler.class);

	private static final String CLASS_NAME = SearchEventHandler.class.getName();

	/**
	 * DN of the schema entry, read from the Dsml2Schema properties.
	 */
	private static String schemaNamingContext = null;

	/**
	 * Runs once, at class load. An IOException is only logged, which leaves schemaNamingContext
	 * null and the exclusion list empty. With a null naming context, isSchemaNamingContext returns
	 * false for every input, and the root DSE gets no subschemasubentry.
	 */
	static
	{
		try
		{
			Properties props = PropertiesManager.gInstance().getProperties(SCHEMA_PROPS);
			if (props.containsKey(SCHEMA_NAMINGCONTEXT))
			{
				schemaNamingContext = props.getProperty(SCHEMA_NAMINGCONTEXT);
			}
			
			// Fill the excluded object classes from the configured list
			if (props.containsKey(EXCLUDE_OBJECTCLASSES))
			{
				String objectClassList = props.getProperty(EXCLUDE_OBJECTCLASSES);
				// Each comma-separated token is trimmed, so "top, erAccount" adds "top" and
				// "erAccount".
				StringTokenizer tokens = new StringTokenizer(objectClassList, ",");
				while (tokens.hasMoreTokens())
				{
					EXCLUDED_OBJECT_CLASSES.add(tokens.nextToken().trim());
				}
			}
		}
		catch (IOException e)
		{
			traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "SearchEventHandler", e,
					e.getMessage());
		}
	}

	/**
	 * Get all the attributes in the entry that the user is allowed to see.
	 * 
	 * @param entry
	 *            the directory object entry
	 * @return
	 * @throws RemoteServicesException
	 */
	private AttributeValues getAttributes(DirectoryObject entry)
			throws RemoteServicesException
	{
		try
		{
			// get the hidden attributes
			Properties hiddenAttributes = PropertiesManager.gInstance().getProperties(
					HIDDEN_ATTRIBUTES);
			// Copies every attribute whose name is not a key of the hidden set. Names are matched
			// exactly, because Properties.containsKey is case-sensitive.
			AttributeValues attributes = entry.getAttributes();
			AttributeValues returnAttributes = new AttributeValues();
			AttributeValueIterator it = attributes.iterator();
			while (it.hasNext())
			{
				AttributeValue attribute = it.next();
				if (false == hiddenAttributes.containsKey(attribute.getName()))
				{
					returnAttributes.put(attribute);
				}
			}
			// leave out the object classes configured for exclusion
			AttributeValue objectClassAttr = entry.getAttribute(OBJECT_CLASS);
			// Object class values are compared by equals against the trimmed configured names. An
			// entry with objectclass values [top, erAccount] and "top" excluded keeps only
			// [erAccount].
			Collection returnObjectClasses = new ArrayList();
			Iterator ocIt = objectClassAttr.getValues().iterator();
			while (ocIt.hasNext())
			{
				Object objectClass = ocIt.next();
				if (false == EXCLUDED_OBJECT_CLASSES.contains(objectClass))
				{
					returnObjectClasses.add(objectClass);
				}
			}
			// The filtered objectclass is put into the result after the hidden-attribute pass, so
			// it is added whether or not objectclass is listed as hidden.
			AttributeValue returnObjectClass = new AttributeValue(OBJECT_CLASS, returnObjectClasses);
			returnAttributes.put(returnObjectClass);

			return returnAttributes;
		}
		catch (IOException e)
		{
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getAttributes", e.getMessage());
			throw new RemoteServicesException(e.getMessage(), e);
		}
	}

	/**
	 * Builds the entry's name only from the values of the naming attribute that the service
	 * declares. Nothing from the naming context is appended. It throws if the service declares no
	 * naming attribute, if the entry lacks that attribute, or if the attribute has no values.
	 */
	private String getEntryDN(Service service, DirectoryObject entry)
			throws RemoteServicesException
	{
		AttributeValue nameAttrDef = service.getAttribute(NAME_ATTR);
		if (nameAttrDef == null)
		{
			throw new RemoteServicesException(NAME_ATTRIBUTE_NOT_DEFINED);
		}
		String nameAttrDefValue = nameAttrDef.getString();
		AttributeValue nameAttr = entry.getAttribute(nameAttrDefValue);
		if (nameAttr == null)
		{
			throw new RemoteServicesException(NAME_ATTRIBUTE_NOT_DEFINED);
		}
		
		Collection nameValues = nameAttr.getValues();
		if (nameValues.isEmpty())
		{
			throw new RemoteServicesException(NAME_ATTRIBUTE_NOT_DEFINED);
		}
		StringBuffer sb = new StringBuffer();
		Iterator it = nameValues.iterator();
		while (it.hasNext())
		{
			// The first value starts the name and each further value is joined with '+'. With the
			// naming attribute uid and values [a, b], the result is "uid=a+uid=b".
			if (sb.length() == 0)
			{
				sb.append(new StringBuffer().append(nameAttrDefValue).append(EQUALS).append(
						it.next()).toString());
			}
			else
			{
				sb.append(new StringBuffer().append(PLUS).append(nameAttrDefValue).append(
						EQUALS).append(it.next()).toString());
			}
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getEntryDN", new StringBuffer().append(
				"dn: ").append(sb).toString());
		return sb.toString();
	}

	/**
	 * This method issues error message and return code to the Dsml client.
	 * 
	 * @param code
	 *            return code to the client
	 * @param codeDesc
	 *            result code description sent to the client
	 * @param message
	 *            User defined error message
	 */
	SearchResponse getErrorResponse(int code, LDAPResultCodeType codeDesc, String message)
	{

		// Builds a response with no entries, only a done element that carries the given code,
		// description and message.
		SearchResponse searchResponse = new SearchResponse();
		SearchResultDone done = new SearchResultDone();
		ResultCode rCode = new ResultCode();
		rCode.setCode(code);
		rCode.setDescr(codeDesc);
		done.setResultCode(rCode);
		done.setErrorMessage(message);
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getErrorResponse", new StringBuffer()
				.append("result code=").append(code).append(", Description: ").append(codeDesc)
				.append(", Message: ").append(message).toString());
		searchResponse.setSearchResultDone(done);
		return searchResponse;
	}

	/**
	 * Construct LDAP filter from search request parameters.
	 * 
	 * @param baseDN
	 * @param filter
	 * @param scope
	 * @return
	 */
	private String getFilter(String baseDN, Filter filter, SearchRequestTypeScopeType scope)
			throws RemoteServicesException
	{
		String filterString = null;
		// A null filter is rejected even for base-object scope, although that scope never reads
		// the filter.
		if (filter == null)
		{
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getFilter", "Null Filter parameter");
			throw new RemoteServicesException(UNABLE_TO_CONSTRUCT_FILTER);

		}
		else if (scope.equals(SearchRequestTypeScopeType.BASEOBJECT))
		{
			// Create filter from the base DN.
			filterString = DistinguishedNameParser.getFilter(baseDN);
		}
		else
		{
			// Other scopes flatten the DSML filter tree into an RFC 2254 string by walking it with
			// the flattener.
			RFC2254Flattener flattener = new RFC2254Flattener();
			DSML2FilterFlattener.process(filter, flattener);
			filterString = flattener.getFilterString();
		}
		// A null result from either path becomes the same exception, so the caller sees one
		// failure message.
		if (filterString == null)
		{
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getFilter", "Unable to construct filter");
			throw new RemoteServicesException(UNABLE_TO_CONSTRUCT_FILTER);
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getFilter", new StringBuffer().append(
				"Constructed filter string: ").append(filterString).toString());
		return filterString;
	}

	/**
	 * Prepare the attributes for the Root DSE search result.
	 * 
	 * @return List of attributes
	 * @throws IOException
	 *             on i/o error
	 * @throws FileNotFoundException
	 *             on file not found
	 */
	private Collection getRootDseProps() throws FileNotFoundException, IOException
	{
		// Each property becomes a single-valued attribute named by its key. Their order follows
		// the Properties key set, which is a hash order.
		Properties dseProps = PropertiesManager.gInstance().getProperties(ROOT_DSE_PROPS);
		Set keys = dseProps.keySet();
		Iterator it = keys.iterator();
		Collection attrCollection = new ArrayList();
		while (it.hasNext())
		{
			String key = (String) it.next();
			Attr attr = new Attr();
			attr.setName(key);
			attr.addValue(dseProps.getProperty(key));
			attrCollection.add(attr);
		}
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
		{
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getRootDseProps",
					"Returning property list from Dsml2RootDSE set");
		}
		return attrCollection;
	}

	/**
	 * Prepare the SubSchema attribute setting value to point to the sub schema element.
	 * 
	 * @return the subschemasubentry attribute
	 * @throws IOException
	 *             on i/o error
	 */
	private Attr getSubSchemaAttribute() throws IOException
	{
		// When no schema DN is configured, the attribute is returned with no name and no value
		// added, so the value-count check in processRootDSESearch leaves it out.
		Attr result = new Attr();
		if (schemaNamingContext != null)
		{
			result.setName(SUBSCHEMA_ATTRIBUTE);
			result.addValue(schemaNamingContext);
		}
		return result;
	}

	/**
	 * Prepare the attributeTypes attribute for the Schema search result.
	 * 
	 * @return the attributeTypes attribute
	 */
	@SuppressWarnings(
	{ "rawtypes", "unchecked" })
	private Attr getAttributeTypesAttribute(Map attributeTypes)
	{
		// Emits one description string per map entry. The OID is made up from the attribute name
		// plus "-OID". An attribute eruid with syntax S that is single-valued and read-only gives
		// "( eruid-OID NAME 'eruid' SYNTAX S SINGLE-VALUE NO-USER-MODIFICATION )". An empty map
		// yields the named attribute with no values.
		SchemaAttribute attributeDescriptor = null;

		Attr attributeTypesAttr = new Attr();
		attributeTypesAttr.setName("attributetypes");

		if (attributeTypes.size() > 0)
		{
			Iterator attributeNames = attributeTypes.keySet().iterator();
			while (attributeNames.hasNext())
			{
				String attributeName = (String) attributeNames.next();
				attributeDescriptor = (SchemaAttribute) attributeTypes.get(attributeName);

				String value = "( " + attributeDescriptor.getName() + "-OID";
				value += " NAME '" + attributeDescriptor.getName() + "'";

				if (attributeDescriptor.getSyntax() != null)
				{
					value += " SYNTAX " + attributeDescriptor.getSyntax();
				}

				if (attributeDescriptor.isSingleValued())
				{
					value += " SINGLE-VALUE";
				}

				AttributeConstraint contraint = attributeDescriptor.getConstraint();

				if (contraint != null)
				{
					if (contraint.isReadOnly())
					{
						value += " NO-USER-MODIFICATION";
					}
				}

				value += " )";

				attributeTypesAttr.addValue(value);
			}
		}

		return attributeTypesAttr;
	}

	/**
	 * Prepare the objectClasses attribute for the Schema search result.
	 * 
	 * @return the objectClasses attribute
	 */
	@SuppressWarnings(
	{ "rawtypes", "unchecked" })
	private Attr getObjectClassesAttribute(Map objectClasses)
	{
		// Builds one description per class. A MUST or MAY list with one name is written bare, and
		// a list with more names is put in parentheses and joined with " $ ". A class C with
		// superior top, required [uid] and optional [a, b] gives "( C-OID NAME 'C' SUP top MUST
		// uid MAY ( a $ b ) )".
		SchemaClass classDescriptor = null;

		Attr objectClassesAttr = new Attr();
		objectClassesAttr.setName("objectclasses");

		if (objectClasses.size() > 0)
		{
			Iterator objectClassNames = objectClasses.keySet().iterator();

			while (objectClassNames.hasNext())
			{
				String objectClassName = (String) objectClassNames.next();
				classDescriptor = (SchemaClass) objectClasses.get(objectClassName);

				String value = "( " + classDescriptor.getName() + "-OID";
				value += " NAME '" + classDescriptor.getName() + "'";

				if (classDescriptor.getSuperior() != null)
				{
					value += " SUP " + classDescriptor.getSuperior();
				}

				Iterator attributeNames = null;

				if (classDescriptor.getRequiredAttributes().size() > 0)
				{
					if (classDescriptor.getRequiredAttributes().size() > 1)
					{
						value += " MUST ( ";

						attributeNames = classDescriptor.getRequiredAttributes().iterator();

						while (attributeNames.hasNext())
						{
							value += (String) attributeNames.next();

							if (attributeNames.hasNext())
							{
								value += " $ ";
							}
						}

						value += " )";
					}
					else
					{
						value += " MUST "
								+ (String) classDescriptor.getRequiredAttributes().iterator()
										.next();
					}
				}

				if (classDescriptor.getOptionalAttributes().size() > 0)
				{
					if (classDescriptor.getOptionalAttributes().size() > 1)
					{
						value += " MAY ( ";

						attributeNames = classDescriptor.getOptionalAttributes().iterator();

						while (attributeNames.hasNext())
						{
							value += (String) attributeNames.next();

							if (attributeNames.hasNext())
							{
								value += " $ ";
							}
						}

						value += " )";
					}
					else
					{
						value += " MAY "
								+ (String) classDescriptor.getOptionalAttributes().iterator()
										.next();
					}
				}

				value += " )";

				objectClassesAttr.addValue(value);
			}
		}

		return objectClassesAttr;
	}

	/**
	 * Checks whether the naming context is the configured schema naming context.
	 * 
	 * @param namingContext
	 * @return
	 */
	boolean isSchemaNamingContext(String namingContext)
	{
		// equalsIgnoreCase returns false when the configured schema DN is null, so nothing matches
		// before one has been loaded.
		return namingContext.equalsIgnoreCase(schemaNamingContext);
	}

	/**
	 * Builds one search result entry with sample values per published schema class.
	 * 
	 * @return
	 * @throws RemoteServicesException
	 * @throws IOException
	 */
	SearchResponse processQuickSchemaSearch() throws java.io.IOException,
			RemoteServicesException
	{
		// An empty or missing schema still gives a success response, with no entries and only the
		// done element.
		SearchResponse response = new SearchResponse();

		// Retrieve the schema
		Collection schema = getSchema();

		if (schema == null || schema.isEmpty())
		{
			// Response contains nothing
		}
		else
		{
			SchemaClass schemaClass = null;
			String attributeName = null;
			Iterator schemaClasses = schema.iterator();
			Iterator attributeNames = null;

			while (schemaClasses.hasNext())
			{
				schemaClass = (SchemaClass) schemaClasses.next();

				// Each class becomes its own entry. Its DN is the bare class name, it has an
				// objectclass attribute with that name, and each of its attributes gets one
				// placeholder value.
				SearchResultEntry resultEntry = new SearchResultEntry();
				Attr attr = new Attr();
				attr.setName(OBJECT_CLASS);
				attr.setValue(new String[]
				{ schemaClass.getName() });
				resultEntry.addAttr(attr);

				attributeNames = schemaClass.getAttributes().iterator();

				while (attributeNames.hasNext())
				{
					attributeName = (String) attributeNames.next();

					String value;

					SchemaAttribute attributeDefinition = schemaClass
							.getAttributeDefinition(attributeName);

					String syntaxOID = attributeDefinition.getSyntax();

					// Set the values based on the syntax id of the attribute
					switch (AttributeSyntaxIdFactory.getSyntaxId(syntaxOID))
					{
					case AttributeSyntaxIdFactory.DN_SYNTAX_ID:
						value = "cn=dummy,ou=dummy";
						break;
					case AttributeSyntaxIdFactory.DIRECTORY_STRING_SYNTAX_ID:
					case AttributeSyntaxIdFactory.IA5_STRING_SYNTAX_ID:
						value = "String";
						break;
					case AttributeSyntaxIdFactory.INTEGER_SYNTAX_ID:
					case AttributeSyntaxIdFactory.NUMERIC_STRING_SYNTAX_ID:
						value = "123";
						break;
					default:
						value = EMPTY;
					}

					// Do we need to worry about too long strings ??

					attr = new Attr();
					attr.setName(attributeName);

					attr.setValue(new String[]
					{ value });

					resultEntry.addAttr(attr);
				}

				resultEntry.setDn(schemaClass.getName());
				response.addSearchResultEntry(resultEntry);
			}
		}

		ResultCode resultCode = new ResultCode();
		resultCode.setDescr(LDAPResultCodeType.SUCCESS);
		resultCode.setCode(0);

		SearchResultDone searchResultDone = new SearchResultDone();
		searchResultDone.setMatchedDN(EMPTY);
		searchResultDone.setResultCode(resultCode);

		response.setSearchResultDone(searchResultDone);

		return response;
	}

	/**
	 * Builds the schema entry with its attributeTypes and objectClasses attributes.
	 * 
	 * @return
	 * @throws RemoteServicesException
	 * @throws IOException
	 */
	SearchResponse processSchemaSearch() throws java.io.IOException,
			RemoteServicesException
	{
		// Unlike the quick search, this builds a single entry at the schema DN that holds every
		// published class and attribute.
		SearchResponse response = new SearchResponse();

		// Retrieve the schema
		Collection schema = getSchema();

		if (schema == null || schema.isEmpty())
		{
			// Response contains nothing
		}
		else
		{
			// Both maps are keyed by name, so an attribute shared by several classes is described
			// once, and the definition from the last class visited replaces earlier ones.
			Map attributeTypes = new HashMap();
			Map objectClasses = new HashMap();

			SchemaClass schemaClass = null;
			String attributeName = null;
			Iterator schemaClasses = schema.iterator();
			Iterator attributeNames = null;

			while (schemaClasses.hasNext())
			{
				schemaClass = (SchemaClass) schemaClasses.next();

				objectClasses.put(schemaClass.getName(), schemaClass);

				attributeNames = schemaClass.getAttributes().iterator();

				while (attributeNames.hasNext())
				{
					attributeName = (String) attributeNames.next();
					SchemaAttribute attributeDefinition = schemaClass
							.getAttributeDefinition(attributeName);

					attributeTypes.put(attributeName, attributeDefinition);
				}
			}

			SearchResultEntry resultEntry = new SearchResultEntry();
			resultEntry.addAttr(getAttributeTypesAttribute(attributeTypes));
			resultEntry.addAttr(getObjectClassesAttribute(objectClasses));
			// The entry DN and the matched DN both come from the static schema DN, which is null
			// when the configuration failed to load.
			resultEntry.setDn(schemaNamingContext);

			response.addSearchResultEntry(resultEntry);
		}

		ResultCode resultCode = new ResultCode();
		resultCode.setDescr(LDAPResultCodeType.SUCCESS);
		resultCode.setCode(0);

		SearchResultDone searchResultDone = new SearchResultDone();
		searchResultDone.setMatchedDN(schemaNamingContext);
		searchResultDone.setResultCode(resultCode);

		response.setSearchResultDone(searchResultDone);

		return response;
	}

	/**
	 * Retrieves the class schema of the object classes listed for publishing.
	 * 
	 * @return the schema classes, or null if none are configured
	 * @throws IOException
	 * @throws RemoteServicesException
	 */
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	private Collection getSchema() throws java.io.IOException, RemoteServicesException
	{
		// Returns null when the publish key is absent or its list has no tokens. Both process
		// methods treat that the same as an empty schema.
		Collection schema = null;

		Properties props = PropertiesManager.gInstance().getProperties(SCHEMA_PROPS);
		if (props.containsKey(SCHEMA_OBJECTCLASSES))
		{
			String objectClassList = props.getProperty(SCHEMA_OBJECTCLASSES);
			Collection objectClassNames = new ArrayList();
			StringTokenizer tokens = new StringTokenizer(objectClassList, ",");
			while (tokens.hasMoreTokens())
			{
				objectClassNames.add(tokens.nextToken().trim());
			}

			if (objectClassNames.size() > 0)
			{
				// The class schema is fetched through a platform context built on a new, empty
				// Subject, not the caller's subject.
				Subject subject = new Subject();
				InitialPlatformContext initialPlatformContext = new InitialPlatformContext(subject);

				// Get unsolicited event processor to access provisioning platform
				UnsolicitedEventProcessor processor = initialPlatformContext
						.getUnsolicitedEventProcessor();

				schema = processor.getClassSchema(objectClassNames);
			}
		}

		return schema;
	}

	/**
	 * The Root DSE search result form the repository and name of the LDAP server.
	 * 
	 * @return searchResponse the search response object to be sent back to the DSML client
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	SearchResponse processRootDSESearch() throws FileNotFoundException, IOException,
			RemoteServicesException
	{
		SearchResponse searchResponse = new SearchResponse();

		SearchResultEntry resultEntry = new SearchResultEntry();
		// The root DSE is served as one entry with the empty DN.
		resultEntry.setDn(EMPTY);

		Collection attrCollection = getRootDseProps();

		// The subschemasubentry attribute goes last, after the configured properties.
		attrCollection.add(getSubSchemaAttribute());

		Iterator it = attrCollection.iterator();
		while (it.hasNext())
		{
			Attr attribute = (Attr) it.next();
			// Attributes with no values are dropped, such as the unnamed subschema placeholder.
			// The traced count still includes them.
			if (attribute.getValueCount() > 0)
			{
				resultEntry.addAttr(attribute);
			}
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processRootDSESearch", new StringBuffer()
				.append("attributes.length = ").append(attrCollection.size()).toString());

		searchResponse.addSearchResultEntry(resultEntry);
		SearchResultDone done = new SearchResultDone();
		ResultCode rcode = new ResultCode();
		rcode.setDescr(LDAPResultCodeType.SUCCESS);
		rcode.setCode(0);

		done.setResultCode(rcode);
		searchResponse.setSearchResultDone(done);
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processRootDSESearch", "completed");
		return searchResponse;
	}

	/**
	 * Performing a regular search by finding user in the ITIM Repository.
	 * 
	 * @param subject
	 *            the subject
	 * @param namingContext
	 *            the naming context under which the user profile or group is located
	 * @param baseDN
	 *            the search base
	 * @param filter
	 *            the search filter
	 * @param scope
	 *            the scope
	 * @return searchResponse the search response object to be sent back to the DSML client
	 */
	SearchResponse processSearchRequest(
			Subject subject,
			String namingContext,
			String baseDN,
			Filter filter,
			SearchRequestTypeScopeType scope)
	{
		SearchResponse searchResponse = new SearchResponse();
		try
		{
			SearchResultEntry resultEntry = new SearchResultEntry();

			// The platform context uses the caller's subject, so the service lookup and the entry
			// lookup run as that caller.
			InitialPlatformContext initialPlatformContext = new InitialPlatformContext(subject);

			// Get unsolicited event processor to access provisioning platform
			UnsolicitedEventProcessor processor = initialPlatformContext
					.getUnsolicitedEventProcessor();

			// The filter is built before any lookup, so a bad or null filter ends the request with
			// the failure code and no entry.
			String filterString = getFilter(baseDN, filter, scope);

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processSearchRequest",
					new StringBuffer().append("namingContext: ").append(namingContext).append(
							", filterString: ").append(filterString).toString());

			// Find the service, in order to retrieve the name attribute.
			Service service = processor.findService(namingContext);

			// retrieve the entry with filter
			DirectoryObject directoryObject = processor.lookup(service, filterString);

			// The entry's attributes are read only after its DN is built, so a missing naming
			// attribute fails the request even when the entry was found.
			resultEntry.setDn(getEntryDN(service, directoryObject));

			AttributeValues attributes = getAttributes(directoryObject);
			AttributeValueIterator it = attributes.iterator();

			
			// One encoder, tied to the processor, converts each raw value by attribute name before
			// it goes into the DSML result.
			AttributeEncoder attributeEncoder = new AttributeEncoder(processor);
			
			
			while (it.hasNext())
			{
				AttributeValue attribute = it.next();

				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processSearchRequest",
						new StringBuffer().append(attribute.getName()).append(" : ").append(
								attribute.getValues()).toString());

				Attr attr = new Attr();
				attr.setName(attribute.getName());
				Iterator values = attribute.getValues().iterator();
				while (values.hasNext())
				{
					attr.addValue(attributeEncoder.encodeAttributeValue(attribute.getName(),
							values.next()));
				}
				resultEntry.addAttr(attr);
			}
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processSearchRequest",
					new StringBuffer().append("number of attributes = ").append(attributes.size())
							.toString());
			searchResponse.addSearchResultEntry(resultEntry);
			SearchResultDone done = new SearchResultDone();
			ResultCode rcode = new ResultCode();
			rcode.setDescr(LDAPResultCodeType.SUCCESS);
			rcode.setCode(0);
			done.setResultCode(rcode);
			searchResponse.setSearchResultDone(done);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processSearchRequest", "completed");
		}
		catch (ObjectNotFoundException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processSearchRequest", e, e
					.getMessage());
			SearchResultDone done = new SearchResultDone();
			ResultCode rcode = new ResultCode();
			rcode.setDescr(LDAPResultCodeType.NOSUCHOBJECT);
			rcode.setCode(20);
			done.setResultCode(rcode);
			searchResponse.setSearchResultDone(done);
		}
		catch (RemoteServicesException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processSearchRequest", e, e
					.getMessage());
			SearchResultDone done = new SearchResultDone();
			ResultCode rcode = new ResultCode();
			rcode.setDescr(LDAPResultCodeType.OTHER);
			rcode.setCode(38);
			done.setResultCode(rcode);
			searchResponse.setSearchResultDone(done);
		}

		return searchResponse;
	}

}
