/*
 * Bridges account operations to a directory-integration dispatcher reached over RMI. Each public
 * operation turns its input into an Entry of attribute changes. execAssemblyLine then asks getTCB
 * for a task call block built from the operation's stored configuration, copies the entry into it
 * and sends it through callItdiDispatcher, and buildRequestStatus turns the reply into a
 * RequestStatus. Parsed operation configurations are cached in an ItdiServiceTrans shared by every
 * instance with the same tenant and profile; when an operation is missing from that cache, its
 * configuration is re-read, re-parsed and its assembly line uploaded before use. The dispatcher
 * stub is resolved lazily and dropped on a connection failure, so the next call resolves it again.
 */
package com.ibm.itim.remoteservices.provider.itdiprovider;

import com.ibm.di.dispatcher.remote.AdapterExecStatus;
import com.ibm.di.dispatcher.remote.AdapterSearchStatus;
import com.ibm.di.dispatcher.remote.DispatcherInt;
import com.ibm.di.dispatcher.remote.DispatcherRequestInt;
import com.ibm.di.dispatcher.remote.RMIExecRequest;
import com.ibm.di.dispatcher.remote.RMILoadRequest;
import com.ibm.di.dispatcher.remote.RMISearchRequest;
import com.ibm.di.dispatcher.remote.exception.ALLoadException;
import com.ibm.di.dispatcher.remote.exception.ALNotFoundException;
import com.ibm.di.entry.Attribute;
import com.ibm.di.entry.Entry;
import com.ibm.di.exception.AdaptersException;
import com.ibm.di.server.TaskCallBlock;
import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.AgentOperation;
import com.ibm.itim.dataservices.model.domain.AgentOperationImpl;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.SearchCriteria;
import com.ibm.itim.remoteservices.provider.SearchResults;
import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.itim.remoteservices.provider.itdiprovider.servicedef.ItdiServiceTrans;
import com.ibm.itim.remoteservices.provider.itdiprovider.servicedef.ServiceTransException;
import com.ibm.itim.remoteservices.provider.itdiprovider.servicedef.ServiceXSD;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.net.MalformedURLException;
import java.rmi.ConnectIOException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.SSLException;

/**
 * This class implements Provider interface to ITDI
 */
public class ItdiServiceProvider implements ServiceProvider, ServiceXSD {

	// ITDI dispatcher location settings
	public static final String DEFAULT_RMI_URL = "rmi://localhost:16231/ITDIDispatcher";
	/**
	 * Prefix for the fallback dispatcher URL key. resolveDispatcher appends RMI_URL to it and
	 * reads the combined key only when the service property named by ERITDI_URL is absent.
	 */
	public static final String ITDI_PROPERTIES = "com.ibm.itim.itdi.properties.";
	public static final String RMI_URL = "RMI_URL";
	public static final String ERITDI_URL = "eritdiurl";

	// Message constants
	private static final String S_NEWTRANSHT = "New serviceTransHT";
	private static final String S_NEWSERVTRANS = "New serviceTrans Key:";
	private static final String S_OLDSERVTRANS = "Old serviceTrans Key:";
	private static final String S_REQUESTID = "requestID=";
	private static final String S_PROPS = "props: ";
	private static final String S_REQUESTSTATUSISNULL = "RequestStatus is null";
	private static final String S_SUCCESSFUL_WARNING = "SUCCESSFUL_WARNING:";
	private static final String S_UNSUCCESSFUL = "UNSUCCESSFUL:";
	private static final String S_TESTFAILD = "Test Failed";
	private static final String S_RESOLVINGDISPURL = "Resolving dispatcher on URL:";
	private static final String S_ERRORRESOLVDISP = "Error resolving dispather: ";
	private static final String S_ALNAMEISNULL = "AL Name is null";
	private static final String S_DISPNOTRESOLVED = "Dispatcher not resolved";
	private static final String S_ERRORDURINGALLOAD = "Error during loading assembly line: ";
	private static final String S_RECONTOITDI = "Reconnection to ITDI ...";
	private static final String S_REMOTEERRORONEXECAL = "RemoteException: Error during execute assembly line: ";
	private static final String S_ERRORONLOADAL = "Error during loading assembly line: ";
	private static final String S_FAILTORESOLVEDISP = "Failed to resolve ITDI Dispatcher URL";
	private static final String S_EXECUTEAL = "Execute AL";
	private static final String S_ERRORONEXECAL = "Error during executing assembly line, exception message: ";
	private static final String S_ERRORONEXECALRES = "Error during executing assembly line, Reason Code: ";
	private static final String S_REPARSINGOPXML = "Re-parsing operation XML: ";
	private static final String S_ERRORPARSINGXML = "Parsing error in operation XML: ";
	private static final String S_AL = "AssemblyLine";
	private static final String S_BEENUPLOAD = " been upload to ITDI";
	private static final String S_ACCNAME = "Account Name = ";
	private static final String S_ERRORGETTINGACCNAME = "Error during getting account name: ";
	private static final String S_ERRORGETTINGACCATT = "Error during getting account attributes: ";
	private static final String S_ACCATT = "ACCOUNT attributes:";
	private static final String S_OPERATT = "OPERATION attribute ";
	private static final String S_ERRORINVOPNUM1 = "Invalid number of AssemlyLine configuration. There is ";
	private static final String S_ERRORINVOPNUM2 = " of them!";
	private static final String S_AOATTRCONFIG = "get AO_ATTR_CONFIG";
	private static final String S_AOATTRASSEMBLYLINE = "get AO_ATTR_ASSEMBLY_LINE";
	private static final String S_AOATTRNAME = "get AO_ATTR_NAME";
	private static final String S_AOATTRINVALID = "Invalid argument:";
	private static final String S_ERRORGETTINGALCONF = "Error during getting AL configuration: ";
	private static final String S_STATUSCODEEMPTY = "Returned Status Code is empty";
	private static final String S_STATUSCODE = "Returned Status Code: ";
	private static final String S_REASONCODEEMPTY = "Returned Reason Code is empty";
	private static final String S_REASONCODE = "Returned Reason Code: ";
	private static final String S_ATTINREPLY = "Attributes in reply: ";
	private static final String S_RETURNED = "RETURNED";
	private static final String S_FAILTOCHANGE = "FAIL TO CHANGE";
	private static final String S_TCB = "*********** TCB **********";
	private static final String S_NULL = "null!";
	private static final String S_ALNAME = "Assembly Line Name: ";
	private static final String S_TCBPROPERTIES = "Tcb Properties:";
	private static final String S_ATT = "ATT:";
	private static final String S_VALUE = " Value:";
	private static final String S_WEATTR = "Working Entry Attributes:";
	private static final String S_CONNPAR =	"Connector parameters:";
	private static final String S_CONN = "CONN:";
	private static final String S_PROP = "PROP:";
	private static final String S_ALSETTINGS = "ALsettings:";
	private static final String S_SEPLINE = "******************************";
	private static final String S_OPCODE = " op-code:";
	private static final String S_UNCHANGED= "unchanged";
	private static final String S_UNDEFINED = "undefined";

    /**
     * Stub for the remote dispatcher. It stays null until resolveDispatcher succeeds and is set
     * back to null when a call fails with a connection error, which makes the next call look it up
     * again.
     */
    private DispatcherInt itimDispatcher = null;
    /**
     * Static, so one table serves every provider instance. Keys are the tenant DN's string form, a
     * space and the profile name, and only the constructor adds to it.
     */
    private static Hashtable<String,ItdiServiceTrans> serviceTransHT = null; // HT to hold serviceTrans per the same tenantDN & profileName
    /**
     * Operation cache for this instance's tenant and profile. getTCB reads and fills it, and the
     * ALNotFoundException retry paths clear single operations from it so they are reloaded.
     */
    private ItdiServiceTrans serviceTrans = null;
    private final ServiceProviderInformation serviceProviderInfo;

    /**
     * The class object comes from classForName and is kept in itdiServiceProviderClass. Because
     * that static field has no initializer, the value stored here is not reset when its
     * declaration is reached later in static initialization.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( ItdiServiceProvider.itdiServiceProviderClass == null ? ItdiServiceProvider.itdiServiceProviderClass = classForName( "com.ibm.itim.remoteservices.provider.itdiprovider.ItdiServiceProvider" ) : ItdiServiceProvider.itdiServiceProviderClass);
    private static final String CLASS_NAME = (ItdiServiceProvider.itdiServiceProviderClass == null ? ItdiServiceProvider.itdiServiceProviderClass = classForName( "com.ibm.itim.remoteservices.provider.itdiprovider.ItdiServiceProvider" ) : ItdiServiceProvider.itdiServiceProviderClass).getName();

    /**
     * Agent-operation lookup scoped to this provider's tenant and profile; getConfigFromLDAP
     * queries it for the single configuration object of an operation.
     */
    private AgentOperationImpl AgentOperImp = null;

    // ==================================================================================================
    /**
     * Constructor, it initializes the service translator for the tenant and profile
     */
    public ItdiServiceProvider(ServiceProviderInformation serviceProviderInfo) {

		final String METHOD_NAME = "ItdiServiceProvider";

		traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "");

		this.serviceProviderInfo = serviceProviderInfo;

		String profileName = serviceProviderInfo.getServiceProfileName();
		// The tenant DN comes from the service properties and scopes both the agent-operation
		// lookups and the cache key below.
		String tenantName = serviceProviderInfo.getProperties().getProperty("com.ibm.itim.remoteservices.ResourceProperties.TENANT_DN");
		DistinguishedName tenantDN = new DistinguishedName(tenantName);
		AgentOperImp = new AgentOperationImpl(tenantDN, profileName);

		// Two providers built for the same tenant DN and profile name produce the same key and so
		// share one ItdiServiceTrans and its parsed operations.
		String stKey = tenantDN + " " + profileName;
		// The first instance ever constructed creates the shared table; later ones reuse the
		// translator already stored for their key or add a new one.
		if (serviceTransHT == null)
		{
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_NEWTRANSHT);
			serviceTransHT = new Hashtable<String,ItdiServiceTrans>();
			serviceTrans = new ItdiServiceTrans();
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_NEWSERVTRANS + stKey);
			serviceTransHT.put(stKey, serviceTrans);
		}
		else
		{
			serviceTrans = serviceTransHT.get(stKey);
			if (serviceTrans == null)
			{
				serviceTrans = new ItdiServiceTrans();
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_NEWSERVTRANS + stKey);
				serviceTransHT.put(stKey, serviceTrans);
			}
			else
			{
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_OLDSERVTRANS + stKey);
			}
		}
	} // end ItdiServiceProvider

    // ==================================================================================================
    /**
     * add a new user
     */
	public RequestStatus add(String objectclass, AttributeValues attValues, String requestID) {

		final String METHOD_NAME = "add";

		// Properties are traced through filterPasswordProp so every value passes through
		// ItdiServiceTrans.filterPassword before it reaches the log.
		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, S_REQUESTID + requestID + ',' + S_PROPS + filterPasswordProp( serviceProviderInfo.getProperties() ));

		// Every incoming attribute becomes an Attribute marked 'a' whose values all carry value
		// op-code 1, the code dumpTCB prints as "add".
		Entry entry = new Entry();
		// Working Copy of attValues
		AttributeValueIterator iAtt = attValues.iterator();
		while (iAtt.hasNext())
		{
			AttributeValue att = iAtt.next();
			String att_name = att.getName();
			Attribute itdiAtt = new Attribute(att_name);
			itdiAtt.setOper('a');
			Iterator<?> icatt = att.getValues().iterator();
			while (icatt.hasNext())
			{
				Object oatt = icatt.next();
				// Convert byte[] values to String
				if (oatt.getClass() == (byteArrayClass == null ? byteArrayClass = classForName( "[B" ) : byteArrayClass))
				{
					itdiAtt.addValue(new String((byte[])oatt), 1);
				}
				else
				{
					itdiAtt.addValue(oatt, 1);
				}
			}
			entry.setAttribute(itdiAtt);
		}
		// No entity DN is passed, so execAssemblyLine sends an empty account table and only the
		// new attribute values describe the account.
		return (execAssemblyLine("add", null, requestID, entry));
	} // end add

    // ==================================================================================================
    /**
     * changePassword
     */
	public RequestStatus changePassword(String entityDN, byte[] newpassword, String requestID) {

		final String METHOD_NAME = "changePassword";

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, S_REQUESTID + requestID + ',' + S_PROPS + filterPasswordProp( serviceProviderInfo.getProperties() ));

		Entry entry = new Entry();

		try
		{
			// getAccountName resolves the account's eruid value, which is sent as entryDN marked
			// 'u'; the new password is sent marked 'r'. If the account cannot be resolved, the
			// dispatcher is never contacted and an UNSUCCESSFUL status naming this operation is
			// returned.
			entry.setAttribute("entryDN", getAccountName(entityDN));
			entry.getAttribute("entryDN").setOper('u');
			entry.setAttribute("erpassword", new String(newpassword));
			entry.getAttribute("erpassword").setOper('r');
			return (execAssemblyLine("changePassword", entityDN, requestID, entry));
		}
		catch (ItdiProviderException e)
		{
			return (buildRequestStatus("changePassword", e));
		}
	} // end changePassword

    // ==================================================================================================
    /**
     * verifyPassword
     */
	public RequestStatus verifyPassword(String entityDN, byte[] password, String requestID) {

		final String METHOD_NAME = "verifyPassword";

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, S_REQUESTID + requestID + ',' + S_PROPS + filterPasswordProp( serviceProviderInfo.getProperties() ));

		Entry entry = new Entry();

		try
		{
			// Uses the same account lookup as changePassword; the supplied password is sent as
			// erpassword, last set as a String, and the dispatcher reply becomes the returned
			// status.
			entry.setAttribute("entryDN", getAccountName(entityDN));
			entry.getAttribute("entryDN").setOper('u');
			entry.setAttribute("erpassword", password);
			entry.setAttribute("erpassword", new String(password));
			return (execAssemblyLine("verifyPassword", entityDN, requestID, entry));
		}
		catch (ItdiProviderException e)
		{
			return (buildRequestStatus("verifyPassword", e));
		}
	} // end verifyPassword

    // ==================================================================================================
    /**
     * delete an account
     */
	public RequestStatus delete(String entityDN, String requestID) {

		final String METHOD_NAME = "delete";

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, S_REQUESTID + requestID + ',' + S_PROPS + filterPasswordProp( serviceProviderInfo.getProperties() ));

		Entry entry = new Entry();
		try
		{
			// Only the account's naming value is sent, marked 'u'. Anything else the assembly line
			// uses comes from the account attributes that execAssemblyLine reads for entityDN.
			entry.setAttribute("entryDN", getAccountName(entityDN));
			entry.getAttribute("entryDN").setOper('u');
			return (execAssemblyLine("delete", entityDN, requestID, entry));
		}
		catch (ItdiProviderException e)
		{
			return (buildRequestStatus("delete", e));
		}
	} // end delete

    // ==================================================================================================
    /**
	 * Returns the basic information of this service provider.
	 */
    public ServiceProviderInformation getServiceProviderInfo(){
    	return (serviceProviderInfo);
    }

    // ==================================================================================================
    /**
     * modify account
     */
	public RequestStatus modify(String entityDN, AttributeChanges attributeChanges, String requestID) {

		final String METHOD_NAME = "modify";

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, S_REQUESTID + requestID + ',' + S_PROPS + filterPasswordProp( serviceProviderInfo.getProperties() ));

		Entry entry = new Entry();

		try
		{
			// Starts from entryDN marked 'u' and then folds each attribute change into the same
			// Entry.
			entry.setAttribute("entryDN", getAccountName(entityDN));
			entry.getAttribute("entryDN").setOper('u');
			// change holds the action of the current change operation; oper is the per-value
			// op-code and operAtt the attribute-level operation derived from it.
			int change = 0;
			int oper = 0;
			char operAtt = 'u';
			AttributeChangeIterator acIterator = attributeChanges.iterator();
			while (acIterator.hasNext())
			{
				AttributeChangeOperation aco = acIterator.next();
				change = aco.getModificationAction();
				// Translate oper
				if (change == AttributeChangeOperation.ADD_ACTION)
				{
					oper = 1;
					operAtt = 'a';
				}
				else if (change == AttributeChangeOperation.REMOVE_ACTION)
				{
					oper = 2;
					operAtt = 'd';
				}
				else 
				{
					oper = -1;
					operAtt = 'r';
				}
				Collection<?> attValueCollection = aco.getChangeData();
				Iterator<?> avIterator = attValueCollection.iterator();
				while (avIterator.hasNext())
				{
					AttributeValue av = (AttributeValue)avIterator.next();
					String attrName = av.getName();
					// An attribute already in the entry keeps the operation set at its first
					// occurrence. Example: an add of "x" followed by a remove of "y" on mail
					// leaves one mail attribute marked 'a' with values x (code 1) and y (code 2).
					Attribute itdiAtt = entry.getAttribute(attrName);
					// If att undefined - first occurrence
					if (itdiAtt == null)
					{
						itdiAtt = new Attribute(attrName);
						itdiAtt.setOper(operAtt);
					}
					Iterator<?> icatt = av.getValues().iterator();
					while (icatt.hasNext())
					{
						Object oatt = icatt.next();
						// Convert byte[] values to String
						if (oatt.getClass() == (byteArrayClass == null ? byteArrayClass = classForName( "[B" ) : byteArrayClass))
						{
							itdiAtt.addValue(new String((byte[])oatt), oper);
						}
						else
						{
							itdiAtt.addValue(oatt, oper);
						}
					}
					// The attribute is stored back under its name on every pass, so a newly
					// created one is added and an existing one is kept.
					entry.setAttribute(itdiAtt);
				}
			}
			// An empty change set still runs the modify assembly line, with entryDN as the only
			// attribute.
			return (execAssemblyLine("modify", entityDN, requestID, entry));
		}
		catch (ItdiProviderException e)
		{
			return (buildRequestStatus("modify", e));
		}
	} // end modify

    // ==================================================================================================
    /**
     * suspend account
     */
	public RequestStatus suspend(String entityDN, String requestID) {

		final String METHOD_NAME = "suspend";

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, S_REQUESTID + requestID + ',' + S_PROPS + filterPasswordProp( serviceProviderInfo.getProperties() ));

		Entry entry = new Entry();
		try
		{
			// Has the same shape as delete: only entryDN, marked 'u', is sent.
			entry.setAttribute("entryDN", getAccountName(entityDN));
			entry.getAttribute("entryDN").setOper('u');
			return (execAssemblyLine("suspend", entityDN, requestID, entry));
		}
		catch (ItdiProviderException e)
		{
			return (buildRequestStatus("suspend", e));
		}
	} // end suspend

    // ==================================================================================================
    /**
     * restore account
     */
	public RequestStatus restore(String entityDN, byte[] newPassword, String requestID) {

		final String METHOD_NAME = "restore";

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, S_REQUESTID + requestID + ',' + S_PROPS + filterPasswordProp( serviceProviderInfo.getProperties() ));

		Entry entry = new Entry();
		try
		{
			entry.setAttribute("entryDN", getAccountName(entityDN));
			entry.getAttribute("entryDN").setOper('u');
			// A null password leaves erpassword out entirely, so the assembly line sees only the
			// account reference; otherwise the password is sent marked 'r'.
			if (newPassword != null)
			{
				entry.setAttribute("erpassword", new String(newPassword));
				entry.getAttribute("erpassword").setOper('r');
			}
			return (execAssemblyLine("restore", entityDN, requestID, entry));
		}
		catch (ItdiProviderException e)
		{
			return (buildRequestStatus("restore", e));
		}
	} // end restore

    // ==================================================================================================
    /**
     * search account(s)
     */
	public SearchResults search(SearchCriteria searchCriteria, String requestID) {

		final String METHOD_NAME = "search";

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, S_REQUESTID + requestID + ',' + S_PROPS + filterPasswordProp( serviceProviderInfo.getProperties() ));

		ItdiSearchResults searchResults = null;
		boolean repeat = false;
		int numberOfTry = 0;
		AdapterSearchStatus adapterSearchStatus = null; 

		TaskCallBlock tcb = null;

		// Input for operationXML
		Hashtable<String, Object> operationAtt = new Hashtable<String, Object>();
		
		String sFilter = searchCriteria.getFilter();
		String sBase = searchCriteria.getBase();
		// Keys are lowercased to match getOperationAtt, which lowercases every attribute name. A
		// missing filter or base is sent as an empty string.
		operationAtt.put("searchFilter".toLowerCase(), (sFilter == null ? "" : sFilter));
		operationAtt.put("searchBase".toLowerCase(), (sBase == null ? "" : sBase));

		try
		{
			// The first ALNotFoundException clears the cached search configuration, so getTCB
			// re-parses it and uploads the assembly line again. A second miss leaves
			// adapterSearchStatus null, which below becomes a COMMUNICATION_ERROR result.
			do
			{
				// An empty account table is passed because a search is not tied to one account.
				tcb = getTCB("search", requestID, new Hashtable<String, Object>(), operationAtt);

				// The pool table is taken out of the AL settings and cleared there, then handed to
				// the request through its own setter.
				Hashtable<?,?> poolIDTable = (Hashtable<?, ?>) tcb.getALSetting("INTERNAL_POOL_ID_TABLE");
				tcb.setALSetting("INTERNAL_POOL_ID_TABLE", null);

				RMISearchRequest sRequest = new RMISearchRequest(tcb, tcb.getAssemblyLineName());

				sRequest.setConnectorPoolNames(poolIDTable);

				// The agent ID is this service's erservicename property.
				sRequest.setAgentID(serviceProviderInfo.getProperties().getProperty("erservicename"));
				dumpTCB(tcb);
				try
				{
					// callItdiDispatcher hands the search status back through its
					// AdapterExecStatus return type, and it is cast back here.
					adapterSearchStatus = (AdapterSearchStatus) (Object) callItdiDispatcher(sRequest);
					repeat = false;
				}
				catch (ALNotFoundException e)
				{
					if (numberOfTry++ == 0)
					{
						repeat = true;
						serviceTrans.clear("search");
					}
					else
					{
						repeat = false;
					}
				}
			} while (repeat);
			if (adapterSearchStatus != null)
			{
				searchResults = new ItdiSearchResults(adapterSearchStatus, new RequestStatus(RequestStatus.SUCCESSFUL), itimDispatcher);
			}
			else
			{
				searchResults = new ItdiSearchResults(null, new RequestStatus(RequestStatus.COMMUNICATION_ERROR), itimDispatcher);
			}
		}
		catch (ItdiProviderException e)
		{
			traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, e, e.getMessage());
			// Configuration, parsing and connection failures become an UNSUCCESSFUL result with
			// COMMUNICATION_ERROR as the reason, whatever reason the exception carries, and the
			// result holds no dispatcher.
			RequestStatus rs = new RequestStatus(RequestStatus.UNSUCCESSFUL, RequestStatus.COMMUNICATION_ERROR, e.getType());
			rs.addReasonMessageArg("search");
			searchResults = new ItdiSearchResults(null, rs, null);
		}
		return (searchResults);
	} // end search

    /**
	 * Tests the connection by executing the test assembly line
	 */
    public boolean test() throws RemoteServicesException{

		final String METHOD_NAME = "test";

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, S_PROPS + filterPasswordProp( serviceProviderInfo.getProperties() ));

		// Runs the test assembly line with no account and no entry, so only the service properties
		// and the operation name reach the TCB.
		RequestStatus rs = execAssemblyLine("test", null, "test-no-requestid", null);
		if (rs == null)
		{
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_REQUESTSTATUSISNULL);
			return false;
		}
		// Any status other than UNSUCCESSFUL counts as a pass; SUCCESSFUL_WARNING is also a pass
		// and is only traced.
		if (rs.getStatus() != RequestStatus.UNSUCCESSFUL)
		{
			if (rs.getStatus() == RequestStatus.SUCCESSFUL_WARNING)
			{
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_SUCCESSFUL_WARNING + rs.getReasonMessage());
			}
			return true;
		}
		else
		{
    		traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_UNSUCCESSFUL + rs.getReasonMessage());
			// A failed test is reported as an exception carrying the status reason message and its
			// arguments. false is returned only when the status is null.
			RemoteServicesException e = new RemoteServicesException(rs.getReasonMessage(), rs.getReasonMessageArgs(), new Exception(S_TESTFAILD));
			throw e;
		}
	} // end test

    // ==================================================================================================
    /**
     * Create new Properties without PASSWORD information.
     * This function DOESN'T (and shouldn't) change the original properties.
     * Used for trace log only.
     *
     * @param orgProps - Original properties
     * @return - New properties without any sensitive information
     */
	private Properties filterPasswordProp(Properties orgProps) {

		final String METHOD_NAME = "filterPassword";

		// Each name's value is passed through ItdiServiceTrans.filterPassword and stored in a
		// fresh Properties object, so the caller's object is not modified.
		Properties filteredProps = new Properties();
		Enumeration<?> en = orgProps.propertyNames();
		while (en.hasMoreElements())
		{
			String name = en.nextElement().toString();
			filteredProps.put(name, ItdiServiceTrans.filterPassword(name, orgProps.get(name)));
		}
		return filteredProps;
	} // end filterPasswordProp

    // ==================================================================================================
	/**
	 * Resolve ITDI dispatcher RMI URL
	 */
	private void resolveDispatcher() throws ItdiProviderException {

		final String METHOD_NAME = "resolveDispatcher";

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, "");
		// Get RMI URL to resolve ITDI
		Properties properties = serviceProviderInfo.getProperties();
		// The URL is taken first from the eritdiurl service property, then from the key formed
		// from ITDI_PROPERTIES and RMI_URL, and finally from DEFAULT_RMI_URL.
		String url = properties.getProperty(ERITDI_URL);
		// If not found use default or value taken from resource.properties file
		if (url == null)
		{
			url = properties.getProperty(ITDI_PROPERTIES + RMI_URL);
			if (url == null)
			{
				url = DEFAULT_RMI_URL;
			}
		}
		String rmiName = url;
		try
		{
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_RESOLVINGDISPURL + rmiName);
			// On success the method returns at once; every failure path below ends in an
			// exception.
			itimDispatcher = (DispatcherInt) Naming.lookup(rmiName);
			return;
		}
		catch (ConnectIOException cie)
		{
			// ConnectIOException must be caught before RemoteException, its superclass, so an SSL
			// cause can be reported with its own FAIL_CONNECT_SSL_ITDI key. Any other cause falls
			// through to the generic failure.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, cie, S_ERRORRESOLVDISP + cie.getMessage());
			Throwable t = cie.getCause();
			// If ITDI doesn't accept connection over SSL
			if(t instanceof SSLException)
			{
				SSLException sslEx = (SSLException) t;
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, sslEx, S_ERRORRESOLVDISP + sslEx.getMessage());
				throw(new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_CONNECT_SSL_ITDI", 101));
			}
		}
		catch (MalformedURLException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_ERRORRESOLVDISP + e.getMessage());
		}
		catch (RemoteException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_ERRORRESOLVDISP + e.getMessage());
		}
		catch (NotBoundException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_ERRORRESOLVDISP + e.getMessage());
		}
		// Reached for malformed URLs, remote errors, unbound names and non-SSL connect errors, all
		// of which are reported as FAIL_CONNECT_ITDI.
		throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_CONNECT_ITDI", 101));
	} // end resolveDispatcher

    // ==================================================================================================
	/**
	 * Dump TCB to trace file.
	 */
	private void dumpTCB(TaskCallBlock tcb)
	{
		final String METHOD_NAME = "DumpTCB";

		// Builds one multi-line string and writes it with a single trace call at the end.
		String newline = System.getProperty("line.separator");
		String out = newline + S_TCB + newline;
		if (tcb == null)
		{
			out = out + S_NULL;
		}
		else
		{
			out = out + S_ALNAME + tcb.getAssemblyLineName() + newline;
			out = out + newline + S_TCBPROPERTIES + newline;
			String name[] = tcb.getPropertyNames();
			// Property names containing connectorparameters, alsettings or initialworkentry, in
			// any letter case, are skipped here; those parts are printed in their own sections
			// below.
			for (int i = 0; i < name.length; i++)
			{
				// Hide connectors parameters (including password), assembly line settings and initial work entry
				if ((name[i].toLowerCase().indexOf("connectorparameters") == -1) && 
					(name[i].toLowerCase().indexOf("alsettings") == -1) &&
					(name[i].toLowerCase().indexOf("initialworkentry") == -1))
				{ 
					out = out + S_ATT + name[i] + S_VALUE + ItdiServiceTrans.filterPassword(name[i], tcb.getProperty(name[i])) + newline;
				}
			}
			out = out + newline + S_WEATTR + newline;
			Entry entry = tcb.getInitialWorkEntry();
			// A null work entry is treated as having no attributes.
			name = (entry == null) ? new String[0] : entry.getAttributeNames();
			for (int i = 0; i < name.length; i++)
			{
				Attribute  att = entry.getAttribute(name[i]);
				// Each attribute is printed as its name, its operation character and then every
				// value followed by its op-code label, for example "mail:a:x: op-code:add, ".
				out = out + name[i] + ":" + att.getOperation() + ":";
				Object AVO[] = att.getValuesAV();
				for (int j = 0; j < AVO.length; j++)
				{
					out = out + ItdiServiceTrans.filterPassword(name[i], att.getValue(j)) + ":" + S_OPCODE;
					// The op-codes match those set by add and modify: 1 is add, 2 delete, -1
					// undefined and 0 unchanged; any other code prints "?".
					switch (att.getValueOper(j))
					{
						case -1:
							out = out +  S_UNDEFINED;
							break;
						
						case 0:
							out = out + S_UNCHANGED;
							break;

						case 1:
							out = out + "add";
							break;

						case 2:
							out = out + "delete";
							break;

						default:
							out = out + "?";
					}
					out = out + ", ";
				}
				out = out + newline;
			}
			out = out + newline + S_CONNPAR + newline;
			// Each attribute name of the connector-parameter entry names a connector. That
			// connector's own parameter entry is then fetched and printed attribute by attribute
			// and property by property, with every value filtered.
			Entry centry = tcb.getConnectorParameters();
			if (centry != null)
			{
				name = centry.getAttributeNames();
				for (int i = 0; i < name.length; i++)
				{
					Entry pe = tcb.getConnectorParameters(name[i]);
					String pname[] = pe.getAttributeNames();
					for (int j = 0; j < pname.length; j++)
					{
						out = out + S_CONN + name[i] + ":" + S_ATT + pname[j] + ":" + ":" + ItdiServiceTrans.filterPassword(pname[j], pe.getAttribute(pname[j])) + newline;
					}
					pname = pe.getPropertyNames();
					for (int j = 0; j < pname.length; j++)
					{
						out = out + S_CONN + name[i] + ":" + S_PROP + pname[j] + ":" +  ItdiServiceTrans.filterPassword(pname[j], pe.getProperty(pname[j])) + newline;
					}
				}
			}
			out = out + newline + S_ALSETTINGS + newline;
			// AL settings are printed in their own toString form.
			out = out + tcb.getALSettings() + newline;
			out = out + S_SEPLINE + newline;
		}
		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, out);
	} // end dumpTCB

    // ==================================================================================================
	/**
	 * Execute assembly line
	 */
	private RequestStatus execAssemblyLine(String operation, String entityDN, String requestID, Entry opEntry)
	{
		final String METHOD_NAME = "execAssemblyLine";

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, "[" + operation + "]");
		RequestStatus rs = null;
		boolean repeat = false;
		int numberOfTry = 0;
		try
		{
			// Account and operation attributes are gathered once, outside the retry loop. A failed
			// account lookup throws ItdiProviderException, which ends the call with an
			// UNSUCCESSFUL status before the dispatcher is contacted.
			Hashtable<String, Object> accountAtt = getAccountAtt(entityDN);
			Hashtable<String, Object> operationAtt = getOperationAtt(opEntry);

			TaskCallBlock tcb = null;
			do
			{
				// The TCB is rebuilt on every pass because a retry follows a cache clear, after
				// which getTCB re-parses the configuration and uploads the assembly line again.
				tcb = getTCB(operation, requestID, accountAtt, operationAtt);

				// As in search, the pool table moves from the AL settings onto the request.
				Hashtable<?,?> poolIDTable = (Hashtable<?, ?>) tcb.getALSetting("INTERNAL_POOL_ID_TABLE");
				tcb.setALSetting("INTERNAL_POOL_ID_TABLE", null);

				// opEntry attributes are copied over the initial work entry built from the
				// configuration and replace any attribute of the same name. When neither exists,
				// the TCB keeps a null work entry.
				Entry entry = tcb.getInitialWorkEntry();
				if (entry == null && opEntry != null)
				{
					entry = new Entry();
				}
				// Copy opEntry to TCB
				if (opEntry != null)
				{
					String names[] = opEntry.getAttributeNames();
					for (int i = 0; i < names.length; i++)
					{
						entry.setAttribute(opEntry.getAttribute(names[i]));
					}
				}
				tcb.setInitialWorkEntry(entry);
				// If there is no AL itself - misconfiguration
				if (tcb.getAssemblyLineName() == null)
				{
					// A configuration whose cn value is null yields a CONFIGURATION_ERROR status,
					// and no request is sent.
					return(new RequestStatus(RequestStatus.UNSUCCESSFUL, RequestStatus.CONFIGURATION_ERROR, S_ALNAMEISNULL));
				}
	
				dumpTCB(tcb);
	
				RMIExecRequest sRequest = new RMIExecRequest(tcb, tcb.getAssemblyLineName());
	
				sRequest.setConnectorPoolNames(poolIDTable);
	
				sRequest.setAgentID(serviceProviderInfo.getProperties().getProperty("erservicename"));
	
				try
				{
					// If the reply carries a status or reason code that is not a number, parseInt
					// throws; the generic catch below then reports the call as
					// COMMUNICATION_ERROR.
					rs = buildRequestStatus(callItdiDispatcher(sRequest));
					repeat = false;
				}
				catch (ALNotFoundException e)
				{
					// Only the first ALNotFoundException retries: the cached operation is cleared
					// so getTCB re-parses and re-uploads the AL. A second miss is reported as
					// FAIL_TO_FIND_AL.
					if (numberOfTry++ == 0)
					{
						repeat = true;
						serviceTrans.clear(operation);
					}
					else
					{
						throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_TO_FIND_AL", 101));
					}
				}
			} while (repeat);
		}
		catch (ItdiProviderException e)
		{
			// Provider errors keep their own reason and message key, with the operation name as
			// the message argument.
			rs = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getReason(), e.getType());
			rs.addReasonMessageArg(operation);
		}
		catch (Exception e)
		{
			traceLogger.exception( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, e);
			// Any other exception becomes COMMUNICATION_ERROR, with the exception's message as the
			// reason text.
			rs = new RequestStatus(RequestStatus.UNSUCCESSFUL, RequestStatus.COMMUNICATION_ERROR, e.getMessage());
		}
		return (rs);
	} // end execAssemblyLine

    // ==================================================================================================
	/**
	 * Translate ITDI AdapterExecStatus object to ITIM RequestStatus object.
	 * This function used on operation not in error status.
	 *
	 * @param adapterExecStatus - AdapterExecStatus - returned object from ITDI
	 * @return RequestStatus
	 */
	private RequestStatus buildRequestStatus(AdapterExecStatus adapterExecStatus) {

		final String METHOD_NAME = "buildRequestStatus";

		int iStatus = 0;
		int iReason = 0;

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, "adapterExecStatus");

		// An empty status code defaults to 2 and an empty reason code to 100; otherwise both
		// strings are parsed as integers. Example: status "0" with an empty reason gives
		// RequestStatus(0, 100, message).
		if (adapterExecStatus.getStatusCode().toString().length() == 0)
		{
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_STATUSCODEEMPTY);
			iStatus = 2;
		}
		else
		{
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_STATUSCODE + adapterExecStatus.getStatusCode().toString());
			iStatus = Integer.parseInt(adapterExecStatus.getStatusCode().toString());
		}
		if (adapterExecStatus.getReasonCode().toString().length() == 0)
		{
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_REASONCODEEMPTY);
			iReason = 100;
		}
		else
		{
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_REASONCODE + adapterExecStatus.getReasonCode().toString());
			iReason = Integer.parseInt(adapterExecStatus.getReasonCode().toString());
		}
		RequestStatus requestStatus = new RequestStatus(iStatus, iReason, adapterExecStatus.getReasonMessage());
		requestStatus.setReasonMessageArgs(adapterExecStatus.getReasonMessageArgs());

		AttributeValues returnedAtt = new AttributeValues();
		// Check if working copy of entry attributes changed
		Entry entry = adapterExecStatus.getEntry();
		// Reply attributes still marked 'u' are reported as not changed, and every other attribute
		// goes into the returned attributes.
		String attNames[] = entry.getAttributeNames();
		String newline = System.getProperty("line.separator");
		String out = newline + S_ATTINREPLY + newline;
		for (int i = 0; i < attNames.length; i++)
		{
			Attribute  att = entry.getAttribute(attNames[i]);

			// Copy values to new AttributeValue		
			Vector<?> attValues = att.getValuesVector();
			AttributeValue itimAttValue = new AttributeValue(attNames[i], attValues);
			if (att.getOper() == 'u')
			{
				requestStatus.addNotChangedAttributes(itimAttValue);
				out = out + attNames[i] + ":" + S_FAILTOCHANGE + ":" + ItdiServiceTrans.filterPassword(attNames[i], attValues) + newline;
			}
			// Add attribute to return attributes if had been changed
			else 
			{
				returnedAtt.put(itimAttValue);
				out = out + attNames[i] + ":" + S_RETURNED + ":" + ItdiServiceTrans.filterPassword(attNames[i], attValues) + newline;
			}
		}
		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, out + newline);
		// Return attributes are set only when at least one was collected, so a reply that holds
		// only 'u' attributes leaves them unset.
		if (returnedAtt.size() > 0)
		{
			requestStatus.setReturnAttributes(returnedAtt);
		}
		return (requestStatus);
	} // end buildRequestStatus

    // ==================================================================================================
	/**
	 * Build RequestStatus for ERROR state.
	 * Used to pass ItdiProviderException information.
	 *
	 * @param operation - Executed operation.
	 * @param e - ItdiProviderException.
	 * @return RequestStatus with ERROR state.
	 */
	private RequestStatus buildRequestStatus(String operation, ItdiProviderException e)
	{
		final String METHOD_NAME = "buildRequestStatus";

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, "operation + ItdiProviderException");

		// The exception's type becomes the message key and its reason the reason code; the
		// operation name is the only message argument.
		String pgmKey = e.getType();
		RequestStatus rs = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getReason(), pgmKey);
		rs.addReasonMessageArg(operation);

		return (rs);
	} // end buildRequestStatus

    // ==================================================================================================
	/**
	 * Load assembly to ITDI
	 *
	 * Input:
	 * @param ALname - AL name (also known as "key")
	 * @param ALconfig - AL configuration in XML (binary format)
	 */
	private boolean loadALconfig(String ALname, byte ALconfig[]) throws ItdiProviderException
	{
		final String METHOD_NAME = "loadALconfig";

		boolean repeat = false;
		int numberOfTry = 0;

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, ALname);
		traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, ALconfig.toString());

		// If null parameters
		if ((ALname == null) || (ALconfig == null))
		{
			// If either argument is null, the method returns false, which getTCB turns into
			// FAIL_TO_LOAD_AL.
			return false;
		}
		if (itimDispatcher == null)
		{
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_DISPNOTRESOLVED);
			resolveDispatcher();
		}
		if (itimDispatcher != null)
		{
			RMILoadRequest lRequest = new RMILoadRequest(ALname, ALconfig);
			try
			{
				// The dispatcher's boolean result is returned unchanged; false also leads getTCB
				// to FAIL_TO_LOAD_AL.
				return (itimDispatcher.loadAL(lRequest));
			}
			catch (ALLoadException e)
			{
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_ERRORDURINGALLOAD + e.getMessage());
			}
			catch (RemoteException e)
			{
				// Connection loss is detected by the name of the cause's class. The stub is
				// dropped so the next dispatcher call resolves it again, and control then reaches
				// the FAIL_TO_LOAD_AL throw after the catches.
				if (e.getCause() != null && e.getCause().getClass().getName() == (connectExceptionClass == null ? connectExceptionClass = classForName( "java.net.ConnectException" ) : connectExceptionClass).getName())
				{
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, S_RECONTOITDI);
					itimDispatcher = null;
					if (numberOfTry++ != 0)
					{
						throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_CONNECT_ITDI", 101));
					}
					else
					{
						repeat = true;
					}
				}
				else
				{
					// Other remote errors are reported as FAIL_TO_EXECUTE_AL.
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_REMOTEERRORONEXECAL + e.getMessage());
					throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_TO_EXECUTE_AL", 101));
				}
			}
			catch (AdaptersException e)
			{
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_ERRORONLOADAL + e.getMessage());
			}
			// Load errors and adapter errors are only traced here and are then reported as
			// FAIL_TO_LOAD_AL.
			throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_TO_LOAD_AL", 101));
		}
		else
		{
			traceLogger.text(Level.ERROR, CLASS_NAME, METHOD_NAME, S_FAILTORESOLVEDISP);
			throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_CONNECT_ITDI", 101));
		}
	} // end loadALconfig

    // ==================================================================================================
	/**
	 * Execute assembly line
	 */
	private AdapterExecStatus callItdiDispatcher(DispatcherRequestInt RMIrequest) throws ItdiProviderException, ALNotFoundException {

		final String METHOD_NAME = "callItdiDispatcher";

		Entry entry = null;
		boolean ALnotFound = false;
		boolean repeat = false;
		int numberOfTry = 0;

		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, "");
		// The loop runs at most twice. A first RemoteException caused by a ConnectException drops
		// the stub and loops to re-resolve it, a second one throws FAIL_CONNECT_ITDI, and every
		// other path returns or throws on its pass.
		while (true) 
		{        
			if (itimDispatcher == null)
			{
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_DISPNOTRESOLVED);
				resolveDispatcher();
			}
			if (itimDispatcher != null)
			{
				AdapterExecStatus aeStatus = null;
				try
				{
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_EXECUTEAL);
					// Exec requests go to executeALRequest; any other request type is treated as a
					// search and started with executeALSearchStart.
					if (RMIrequest.getRequestType() == RMIExecRequest.RMI_EXEC_REQUEST)
					{
						aeStatus = itimDispatcher.executeALRequest((RMIExecRequest)RMIrequest);
					}
					else
					{
						AdapterSearchStatus asStatus = itimDispatcher.executeALSearchStart((RMISearchRequest)RMIrequest);
						aeStatus = (AdapterExecStatus)(Object)asStatus;
					}		
					return aeStatus;
				}
				catch (ALNotFoundException eALNotFound)
				{
					traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, eALNotFound, S_ERRORONEXECAL);
					// ALNotFoundException is rethrown unchanged, so execAssemblyLine and search
					// can clear the cached operation and retry once.
					throw eALNotFound;
				}
				catch (RemoteException e)
				{
					if (e.getCause() != null && e.getCause().getClass().getName() == (connectExceptionClass == null ? connectExceptionClass = classForName( "java.net.ConnectException" ) : connectExceptionClass).getName())
					{
						traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, S_RECONTOITDI);
						itimDispatcher = null;
						if (numberOfTry++ == 0)
							repeat = true;
						else
							throw(new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_CONNECT_ITDI", 101));
					}
					else
					{
						traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_REMOTEERRORONEXECAL + e.getMessage());
						throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_TO_EXECUTE_AL", 101));
					}
				}
				catch (AdaptersException e)
				{
					// Adapter errors are traced with their reason code and reported as
					// FAIL_TO_EXECUTE_AL, as is any other exception below.
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_ERRORONEXECALRES + e.getReasonCode());
					throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_TO_EXECUTE_AL", 101));
				}
				catch (Exception e)
				{
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_ERRORONEXECAL + e.getMessage());
					throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_TO_EXECUTE_AL", 101));
				}
			}
			else
			{
				traceLogger.text(Level.ERROR, CLASS_NAME, METHOD_NAME, S_FAILTORESOLVEDISP);
				throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_CONNECT_ITDI", 101));
			}
		} // end while (true)
	} // end callItdiDispatcher

    // ==================================================================================================
	/**
	 * Generates TCB to ITDI (TaskCallBlock) and update ITDI
	 *
	 * Input:
	 * @param operation - operation name
	 * @return TaskCallBlock object
	 */
	private TaskCallBlock getTCB(String operation, String requestID, Hashtable<String, Object> accountAtt, Hashtable<String, Object> operationAtt) throws ItdiProviderException {

		final String METHOD_NAME = "getTCB";

		boolean newConfig = false;
		
		traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, "sync");
	   	// Get AL configuration from ERAGENTOPERATION
	   	try
		{
			// An operation missing from the cache is re-read from its erALConfig value and parsed.
			// newConfig then makes this call upload the assembly line as well, so clearing the
			// cache leads to a fresh upload.
			if (serviceTrans.exists(operation) == false)
			{
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_REPARSINGOPXML);
				if (serviceTrans.parse(getConfigFromLDAP(operation, "erALConfig")) == false)
				{
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, S_ERRORPARSINGXML);
					throw (new ItdiProviderException("com.ibm.itim.itdiProvider.OPERATION_PARSING_ERROR", 102));
				}
				newConfig = true;
			}

			Properties properties = serviceProviderInfo.getProperties();
			
			// Extract and convert agent password from byte[] format
			Object opwd = serviceProviderInfo.getProperties().get("erservicepassword");
			if (opwd != null && operation != "test")
			{
				if (opwd.getClass() == (byteArrayClass == null ? byteArrayClass = classForName( "[B" ) : byteArrayClass))
				{
					new String((byte[])opwd);
				}
				else if (opwd.getClass() == (stringClass == null ? stringClass = classForName( "java.lang.String" ) : stringClass))
				{
					byte[] bc = opwd.toString().getBytes();
					new String(bc, 3, bc.length - 3);
				}
			}
			// The operation name is added to the caller's operation table, which buildTCB then
			// sees alongside the service properties and account attributes.
			operationAtt.put("operation", operation);
			
			TaskCallBlock tcb = serviceTrans.buildTCB(properties, accountAtt, operationAtt, operation);

			// The request ID goes in as a TCB property, and the assembly line name is the
			// operation's cn value.
			tcb.setProperty("requestID", requestID);
			tcb.setAssemblyLineName(getConfigFromLDAP(operation, "cn"));

			if (newConfig)
			{
				// The assembly line text is sent as bytes in the platform default charset, under
				// the same name the TCB carries.
				String ALConfigString = getConfigFromLDAP(operation, "erAssemblyLine");

				byte[] ALConfig = ALConfigString.getBytes();

				if (loadALconfig(tcb.getAssemblyLineName(), ALConfig) == false)
				{
					throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_TO_LOAD_AL", 101));
				}

				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_AL + tcb.getAssemblyLineName() + S_BEENUPLOAD);
			}
			return (tcb);
		}
		catch (ServiceTransException e)
		{
			// Parsing or building errors from the translator become OPERATION_PARSING_ERROR.
			throw (new ItdiProviderException("com.ibm.itim.itdiProvider.OPERATION_PARSING_ERROR", 102));
		}
	} // end getTCB

    // ==================================================================================================
	/**
	 * Translate entityDN to account uid value.
	 *
	 * @param entityDN
	 * @return String uid value
	 * @throws ItdiProviderException
	 */
	private String getAccountName(String entityDN) throws ItdiProviderException
	{
		final String METHOD_NAME = "getAccountName";

		String namingAttributeName;

		traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "[" + entityDN + "]");
		// A null DN, a failed lookup or an account without eruid all end in FAIL_TO_FIND_ACCNAME.
		// A missing eruid gives a null attribute whose getString throws, and the generic catch
		// absorbs that.
		if (entityDN != null)
		{
			DirectoryObjectSearch search = new DirectoryObjectSearch();
			try
			{
				DirectoryObjectEntity entity = search.lookup(new DistinguishedName(entityDN));
		
				// Now, get identity object
				DirectoryObject directoryObject = entity.getDirectoryObject();
				
				namingAttributeName = "eruid";
				AttributeValues attributes = directoryObject.getAttributes();
				AttributeValue attribute = attributes.get(namingAttributeName);
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_ACCNAME + attribute.getString());
				return attribute.getString();
			} catch (ObjectNotFoundException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_ERRORGETTINGACCNAME + e.getMessage());
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_ERRORGETTINGACCNAME + e.getMessage());
			}
			catch (Exception e)
			{
				traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, e, e.getMessage());
			}
		}
		throw(new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_TO_FIND_ACCNAME", 104));
	} // end getAccountName

    // ==================================================================================================
	/**
	 * Get account attributes.
	 * 
	 * @param entityDN
	 * @return Hashtable object
	 * @throws ItdiProviderException
	 */
	private Hashtable<String, Object> getAccountAtt(String entityDN) throws ItdiProviderException
	{
		final String METHOD_NAME = "getAccountAtt";

		Hashtable<String, Object> account_att = new Hashtable<String, Object>();

		traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "[" + entityDN + "]");
		// A null DN, as passed by add and test, returns an empty table without any lookup.
		if (entityDN != null)
		{
			DirectoryObjectSearch search = new DirectoryObjectSearch();
			try
			{
				DirectoryObjectEntity entity = search.lookup(new DistinguishedName(entityDN));
		
				// Now, get identity object
				DirectoryObject directoryObject = entity.getDirectoryObject();
				
				AttributeValues attributes = directoryObject.getAttributes();
				AttributeValueIterator iAttributes = attributes.iterator();
				while (iAttributes.hasNext())
				{
					AttributeValue attAndValues = iAttributes.next();
					Collection<?> attValues = attAndValues.getValues();
					traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_ACCATT + attAndValues.getName() + ItdiServiceTrans.filterPassword(attAndValues.getName(), attValues));
					// Multi-valued attributes are stored as their value collection and
					// single-valued ones as the lone value, under lowercased names. For example,
					// two mail values give a collection, while one eruid value gives just that
					// value.
					if (attValues.size() > 1)
					{
						account_att.put(attAndValues.getName().toLowerCase(), attAndValues.getValues());
					}
					else
					{
						account_att.put(attAndValues.getName().toLowerCase(), attAndValues.getSingleValue());	
					}
				}
				return (account_att);
			} catch (ObjectNotFoundException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_ERRORGETTINGACCATT + e.getMessage());
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_ERRORGETTINGACCATT + e.getMessage());
			}
			catch (Exception e)
			{
				traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, e, e.getMessage());
			}
			// Any lookup failure ends as FAIL_TO_FIND_ACC_ATT.
			throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_TO_FIND_ACC_ATT", 107));
		}
		return (account_att);
	} // end getAccountAtt

    // ==================================================================================================
	/**
	 * Get operation attributes
	 *
	 * @param opEntry - operation Entry
	 * @return Hashtable object
	 */
	private Hashtable<String, Object> getOperationAtt(Entry opEntry)
	{
		final String METHOD_NAME = "getOperationAtt";

		Hashtable<String, Object> operationAtt = new Hashtable<String, Object>();
		traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "");
		if (opEntry != null)
		{
			String names[] = opEntry.getAttributeNames();
			for (int i = 0; i < names.length; i++)
			{
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_OPERATT + names[i] + ":" + 
					ItdiServiceTrans.filterPassword(names[i], opEntry.getAttribute(names[i]).getValuesVector().toString()));
				Object att = null;
				// Follows the same shape as getAccountAtt: an attribute with more than one value
				// is stored as its values vector, otherwise as its single value, and null values
				// are left out. Example: entryDN with one value "u1" becomes key "entrydn" mapped
				// to "u1".
				if (opEntry.getAttribute(names[i]).size() > 1)
				{
					att = opEntry.getAttribute(names[i]).getValuesVector();
				}
				else
				{
					att =  opEntry.getAttribute(names[i]).getValue();
				}
				if (att != null)
				{
					operationAtt.put(names[i].toLowerCase(), att);
				}
			}
		}
		return (operationAtt);
	} // end getOperationAtt

    // ==================================================================================================
	/**
	 * Get configuration data from LDAP - ERAGENTOPERATION object
	 */
	private String getConfigFromLDAP(String operation, String what) throws ItdiProviderException
	{
		final String METHOD_NAME = "getConfigFromLDAP";

		traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "");

		try
	    {
			// Example: the operation "modify" gives the filter erOperationNames=modify.
			String filter = new StringBuffer().append("erOperationNames=").append(operation).toString();
			Collection<?> agentOperationCol = AgentOperImp.getAgentOperation(filter);
			// Should be only ONE operation
			if (agentOperationCol.size() != 1)
			{
				// Exactly one matching agent operation is required; zero or several matches end in
				// FAIL_TO_FIND_AL_CONF.
				traceLogger.text( Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, S_ERRORINVOPNUM1 + agentOperationCol.size() + S_ERRORINVOPNUM2);
				throw(new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_TO_FIND_AL_CONF", 102));
			}
			AgentOperation aOper = (AgentOperation) agentOperationCol.iterator().next();

			String ret = null;

			// what selects the value returned: erALConfig gives the configuration, erAssemblyLine
			// the assembly line and cn the name; any other value fails.
			if (what == "erALConfig")
			{
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_AOATTRCONFIG);
				ret = aOper.getConfiguration();
				return ret;
			}
			else if (what == "erAssemblyLine")
			{
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_AOATTRASSEMBLYLINE);
				ret = aOper.getAssemblyLine();
				return ret;
			}
			else if (what == "cn")
			{
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_AOATTRNAME);
				ret = aOper.getName();
				return ret;
			}
			else
			{
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_AOATTRINVALID + what);
				throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_TO_FIND_AL_CONF", 102));
			}
    	}
    	catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, e, S_ERRORGETTINGALCONF + e.getMessage());
		}
		catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_ERRORGETTINGALCONF + e.getMessage());
		}
		catch (NoSuchElementException e) {
			// If NO ONE ERAGENTOPERATION of this operation found
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, S_ERRORGETTINGALCONF + e.getMessage());
		}
		catch (Exception e) {
			// The ItdiProviderExceptions thrown inside the try also land in this generic catch, so
			// every failure leaves through the single FAIL_TO_FIND_AL_CONF throw below.
			traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e.getMessage());
		}
		throw (new ItdiProviderException("com.ibm.itim.itdiProvider.FAIL_TO_FIND_AL_CONF", 102));
	} // end getConfigFromLDAP

    /**
     * Lazily filled class caches used for type checks and logger setup; each is set on first use
     * through classForName.
     */
    static Class byteArrayClass;
    static Class connectExceptionClass;
    static Class itdiServiceProviderClass;
    static Class stringClass;

    // ---------------------------------------------------------------------------------
    static Class classForName( String className )
    {
        try {
            // A missing class is rethrown as NoClassDefFoundError, an Error, so callers need no
            // checked-exception handling.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
