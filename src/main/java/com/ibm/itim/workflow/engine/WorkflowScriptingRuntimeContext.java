/*
 * Gives workflow scripts read and write access to the running process through the wrapped
 * ExecutionContext: relevant data values, activity and process results, audit logging, loop counts
 * and pending provisioning requests. Setters follow a read, change and write-back pattern: they
 * fetch an info object from ctx, modify it, then pass it to the matching update call. Values
 * coming from the FESI script engine are unwrapped into plain Java objects or Object arrays by
 * checkforArray before they are stored. A static flag read once from the enrole properties decides
 * the answer of skipEntitlementWorkflow for account change processes.
 */
package com.ibm.itim.workflow.engine;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESObject;
import FESI.Data.JSWrapper;
import FESI.jslib.JSException;
import FESI.jslib.JSObject;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.fesiextensions.JSGlobalObjectFactory;
import com.ibm.itim.fesiextensions.wrapper.ObjectWrapper;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.workflow.apphelper.ProvisioningRequestManager;
import com.ibm.itim.workflow.apphelper.RequestKey;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.model.ProcessParticipant;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingException;

/**
 * The WorkflowScriptingRuntimeContext class provides a context for looking up
 * information about a workflow process that is currently in-flight.  This
 * allows access to current data values, activity states, etc.
 */
public class WorkflowScriptingRuntimeContext 
	extends WorkflowRuntimeContext
	implements WorkflowScriptingContext
{
    private final static String CLASS_NAME = WorkflowScriptingRuntimeContext.class.getName();
    private final static PDLogger TRC        = JLogUtil.getTraceLogger(WorkflowScriptingRuntimeContext.class);
	/**
	 * Defaults to true and keeps that value when the property is absent or the properties fail to
	 * load.
	 */
	private static boolean skipWorkflowForNonCompliantAccount = true;
	
	static {
		try {
			// The value is parsed with Boolean, so only "true" in any letter case gives true; any
			// other non-null text, such as "yes", gives false.
			String prop = PropertiesManager.gInstance().getProperty ("enrole", "enrole.workflow.skipfornoncompliantaccount");
			if (prop != null) {
				Boolean bObj = new Boolean (prop);
				skipWorkflowForNonCompliantAccount = bObj.booleanValue();
			}			
		}
		catch (IOException e) 
		{
			// Load failure is only traced at debug level; class initialisation continues with the
			// default.
			TRC.exception( Level.DEBUG_MIN, CLASS_NAME, "", e, "Failed to load enrole.properties." ) ;
		}		
	}
	
    /**
     * Construct a new WorkflowScriptingRuntimeContext for the given execution context.
     * @param ctx the execution context
     */
    public WorkflowScriptingRuntimeContext(ExecutionContext ctx)
    {
        super(ctx);
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getDataValue(java.lang.String)
     */
    public Object getDataValue(String id)
    {
        // Returns null both when no relevant data item has this ID and when the item holds a null
        // value, so callers cannot tell the two apart.
        RelevantDataInfo data = ctx.getRelevantData(id);
        if (data != null)
            return data.getValue();
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#setDataValue(java.lang.String, java.lang.Object)
     */
    public void setDataValue(String id, Object value)
    {
        // The item is not checked; an unknown ID leaves data null and the later setValue call
        // throws NullPointerException.
        RelevantDataInfo data = ctx.getRelevantData(id);
        
		try
		{
			// Script values such as FESI wrappers and arrays are turned into Java objects first;
			// any exception escaping the conversion is traced and the value is stored unconverted.
			value = checkforArray(value);
		}
		catch (Exception e1)
		{
		    TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "", e1, e1.getMessage());
		}
        data.setValue(value);
        // Writes the changed item back through the execution context.
        ctx.updateRelevantData(data);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getIntDataValue(java.lang.String)
     */
    public int getIntDataValue(String id) {
        // The stored value must be a String; a missing item gives 0, "42" gives 42, and
        // non-numeric text throws NumberFormatException.
        String value = (String)getDataValue(id);
        if (value != null)
            return Integer.parseInt(value); 
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getBooleanDataValue(java.lang.String)
     */
    public boolean getBooleanDataValue(String id) {
        // Only "true" in any case gives true; "yes", other text and a missing item all give false.
        String value = (String)getDataValue(id);
        if (value != null)
            return value.equalsIgnoreCase("true");
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getStringDataValue(java.lang.String)
     */
    public String getStringDataValue(String id) {
        // Plain cast; a stored value of another type throws ClassCastException.
        return (String)getDataValue(id);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getCollectionDataValue(java.lang.String)
     */
    public Collection getCollectionDataValue(String id) {
        // Plain cast of the stored value; a missing item gives null.
        return (Collection) getDataValue(id);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getMapDataValue(java.lang.String)
     */
    public Map getMapDataValue(String id) {
        // Plain cast of the stored value; a missing item gives null.
        return (Map) getDataValue(id);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getAccountAttributeValue(java.lang.String)
     */
    public String getAccountAttributeValue(String attrName) {
        // Reads the account from the execution context; an absent attribute map or an absent
        // attribute both give null.
        Account acct = ctx.getAccount();
        Map acctData = acct.getAttributes().getMap();
        if (acctData == null)
            return null;

        AttributeValue value = (AttributeValue) acctData.get(attrName);
        if (value == null) 
            return null;

    	if (TRC.isLoggable(Level.DEBUG_MAX))
    	{
    		TRC.text(Level.DEBUG_MAX, this, "getAccountAttributeValue", "In getAccountAttributeValue returning " + value.getValueString());
    	}
        return value.getValueString();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#appendData(java.lang.String, java.util.Collection)
     */
    public void appendData(String id, Collection newData) {
        // A null collection or an unknown data ID returns without any change or update.
        if (newData == null)  
            return;
        
        RelevantDataInfo data = ctx.getRelevantData(id);

        if (data == null)  
            return;
                
        Object dataValue = data.getValue();
        Collection value;
        
        // Appends when the current value is a Collection; a null value is set to the new entries,
        // and any other type leaves the data unchanged.
        if (dataValue == null || dataValue instanceof Collection) {
            value = (Collection) dataValue;            
        }
        else {
            return;
        }

        if (value == null) {
            data.setValue(newData);
        }
        else {
            // addAll changes the existing collection object in place before it is set back and
            // written through ctx.
            value.addAll(newData);
            data.setValue(value); 
        }
        // Reached only on the two branches that changed the value.
        ctx.updateRelevantData(data);
    }


    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#mergeData(java.lang.String, java.util.Map)
     */
    public void mergeData(String id, Map newData) {
        // A null map is ignored silently, while an unknown ID is logged as a warning below.
        if (newData == null) {
            return;
        }
        RelevantDataInfo data = ctx.getRelevantData(id);

        if (data == null) {
            SystemLog.getInstance().logWarning(this, "mergeData", "com.ibm.itim.workflow.MERGE_WITH_NULL", new Object[] { id });
            return;
        }
        
        // The current value must be a Map or null; any other type throws ClassCastException.
        Map value = (Map) data.getValue();
        
        if (value == null) {
            data.setValue(newData);
        }
        else {
            String key;
            Object newValue;
            // Keys must be Strings; each new entry overwrites an existing one with the same key
            // and is logged. Example: {a=1, b=2} merged with {b=3} gives {a=1, b=3}.
            for (Iterator e = newData.keySet().iterator(); e.hasNext();) {
                key = (String) e.next();
                newValue = newData.get(key);
                SystemLog.getInstance().logInformation(this, "mergeData", "com.ibm.itim.workflow.MERGE_RELEVANT_DATA", new Object[] { key, newValue, id });
                value.put(key, newData.get(key));
            }
            data.setValue(value); 
        }		
        ctx.updateRelevantData(data);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getActivityResult()
     */
    public String getActivityResult() {
        // Reads the current activity from ctx; no null check is made on it.
        return ctx.getActivity().getResult();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#setActivityResult(java.lang.String)
     */
    public void setActivityResult(String result) {
        // The current activity is changed and then written back through updateActivity.
        ActivityInfo actinfo = ctx.getActivity();
        actinfo.setResult(result);
        ctx.updateActivity(actinfo);        
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getActivityResult(java.lang.String)
     */
    public String getActivityResult(String actDefId) {
        // Index 0 of the named activity; null when the lookup finds no activity.
        ActivityInfo actinfo = ctx.getActivity(actDefId, 0);
        if (actinfo != null) { 
            return actinfo.getResult();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#setActivityResult(java.lang.String, java.lang.String)
     */
    public void setActivityResult(String actDefId, String result) {
        // Delegates to the indexed form with index 0, matching the getter above.
        setActivityResult(actDefId, 0, result);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getActivityResultDetail()
     */
    public String getActivityResultDetail() {
        return ctx.getActivity().getResultDetail();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#setActivityResultDetail(java.lang.String)
     */
    public void setActivityResultDetail(String msg) {
        ActivityInfo actinfo = ctx.getActivity();
        actinfo.setResultDetail(msg);
        ctx.updateActivity(actinfo);        
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getActivityResultDetail(java.lang.String)
     */
    public String getActivityResultDetail(String actDefId) {
        ActivityInfo actinfo = ctx.getActivity(actDefId, 0);
        if (actinfo != null) { 
            return actinfo.getResultDetail();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#setActivityResultDetail(java.lang.String, java.lang.String)
     */
    public void setActivityResultDetail(String actDefId, String msg) {
        // Delegates to the indexed form with index 0.
        setActivityResultDetail(actDefId, 0, msg);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getActivityResult(java.lang.String, int)
     */
    public String getActivityResult(String actDefId, int index) {
        ActivityInfo actinfo = ctx.getActivity(actDefId, index);
        if (actinfo != null) { 
            return actinfo.getResult();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#setActivityResult(java.lang.String, int, java.lang.String)
     */
    public void setActivityResult(String actDefId, int index, String result) {
        // If no activity matches, the result is not set, but updateActivity is still called with
        // the null lookup result.
        ActivityInfo actInfo = ctx.getActivity(actDefId, index);
        if (actInfo != null) {
            actInfo.setResult(result);
        }
        ctx.updateActivity(actInfo);        
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getActivityResultDetail(java.lang.String, int)
     */
    public String getActivityResultDetail(String actDefId, int index) {
        ActivityInfo actinfo = ctx.getActivity(actDefId, index);
        if (actinfo != null) { 
            return actinfo.getResultDetail();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#setActivityResultDetail(java.lang.String, int, java.lang.String)
     */
    public void setActivityResultDetail(String actDefId, int index, String msg) {
        // No null check: an unknown activity or index throws NullPointerException at
        // setResultDetail.
        ActivityInfo actInfo = ctx.getActivity(actDefId, index);
        actInfo.setResultDetail(msg);
        ctx.updateActivity(actInfo);        
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getProcessResult()
     */
    public String getProcessResult() {
        return ctx.getProcessInfo().getResult();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#setProcessResult(java.lang.String)
     */
    public void setProcessResult(String result) {
        // Same read, change and write-back pattern as the activity setters, applied to the process
        // info.
        ProcessInfo processInfo = ctx.getProcessInfo();
        processInfo.setResult(result);
        ctx.updateProcess(processInfo);        
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getProcessResultDetail()
     */
    public String getProcessResultDetail() {
        return ctx.getProcessInfo().getResultDetail();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#setProcessResultDetail(java.lang.String)
     */
    public void setProcessResultDetail(String msg) {
        ProcessInfo processInfo = ctx.getProcessInfo();
        processInfo.setResultDetail(msg);
        ctx.updateProcess(processInfo);        
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#appendProcessResultDetail(java.lang.String)
     */
    public void appendProcessResultDetail(String msg) {
        String oldMsg = ctx.getProcessInfo().getResultDetail();
        // Joins the details with a newline: old "a" and msg "b" give "a\nb"; a null old detail
        // becomes the text "null" by Java string concatenation.
        String newMsg = oldMsg + "\n" + msg; 
        setProcessResultDetail(newMsg);        
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#logActivityData(java.lang.String, boolean)
     */
    public void logActivityData(String dataId, boolean isIndexed) {
        // Audits the named data item through the execution context for the current activity.
        ctx.auditActivityData(dataId, isIndexed);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#logActivityData(java.lang.String, java.lang.String, boolean)
     */
    public void logActivityData(String actDefId, String dataId, boolean isIndexed) {
        logActivityData(actDefId, 0, dataId, isIndexed);        
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#logActivityData(java.lang.String, int, java.lang.String, boolean)
     */
    public void logActivityData(String actDefId, int index, String dataId, boolean isIndexed) {
        // The activity lookup only decides whether to audit; auditActivityData receives no
        // activity, so when the activity exists this makes the same call as the two-argument form.
        ActivityInfo actinfo = ctx.getActivity(actDefId, index);
        if (actinfo != null) {
            ctx.auditActivityData(dataId, isIndexed);        
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getLoopCount()
     */
    public int getLoopCount() {
        return ctx.getActivity().getLoopCount();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getLoopCount(java.lang.String)
     */
    public int getLoopCount(String actDefId) {
        // Index 0 of the named activity; an activity that is not found reports a loop count of 0.
        ActivityInfo actinfo = ctx.getActivity(actDefId, 0);
        if (actinfo != null) {
            return actinfo.getLoopCount();
        }
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#setRequesteeData(java.lang.Object)
     */
    public void setRequesteeData(Object requesteeData)
    {
        ctx.setRequesteeData(requesteeData);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#setSubjectData(java.lang.Object)
     */
    public void setSubjectData(Object subjectData)
    {
        ctx.setSubjectData(subjectData);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.WorkflowScriptingContext#getProcessDef()
     */
    public ProcessDefinition getProcessDef()
    {
        return ctx.getProcessDef();
    }

    /**
     * Begin a provisioning request.  This operation creates a pending request
     * that is completed when the provisioning action is completed.
     * @param ownerID the relevant data ID of the requestee
     * @param serviceID the relevant data ID of the service for provisioning
     * @param requestKeyID the relevant data ID for storing the request key
     * @throws NamingException if a JNDI error occurs
     * @throws SQLException if an error occurs interacting with the database
     */
    public void startRequest(String ownerID, String serviceID, String requestKeyID)
        throws NamingException, SQLException
    {
        // The owner and service relevant data items must hold a Person and a Service; either item
        // being missing gives a NullPointerException when its distinguished name is read.
        Person person = (Person)getDataValue (ownerID);
        Service service = (Service)getDataValue (serviceID);
        // The pending request is created through ctx for this process and stored under
        // requestKeyID, where completeRequest later reads it, so startRequest must run first.
        RequestKey key = ctx.createPending(getProcess(), person.getDistinguishedName(), service.getDistinguishedName());
        // A RequestKey is not a wrapper or an array, so setDataValue stores it unchanged.
        setDataValue (requestKeyID, key);
    }

    /**
     * Complete a provisioning request.  This operation sets the pending request
     * to completed.
     * @param requestKeyID the relevant data ID holding the request key
     * @throws NamingException if a JNDI error occurs
     * @throws SQLException if an error occurs interacting with the database
     */
    public void completeRequest(String requestKeyID)
        throws NamingException, SQLException
    {
        RequestKey key = (RequestKey)getDataValue (requestKeyID);
        // A missing key item gives null here, which is passed straight to completePending.
        ProvisioningRequestManager.completePending(key);
    }
	
	/**
	 * @return the configured skip setting for an account change process whose
	 * requester is not of type "U"; false otherwise.
	 */
	public boolean skipEntitlementWorkflow () {
		WorkflowProcess wp = getProcess();
		// Process type and requester type are compared ignoring case. Example: type "ac" with
		// requester type "S" returns the configured flag; requester "u" returns false.
		if (wp.getProcessType().equalsIgnoreCase("AC")) {
			ProcessParticipant requester = wp.getRequester();
			if (requester.getType().equalsIgnoreCase("U")) {
				return false;
			}
			return skipWorkflowForNonCompliantAccount;
		}
		//for other process types return false
		return false;
	}
	
	/*
	 * recursive function to check if the input object is an array
	 * and convert to java array if the input is an array
	 *
	 */
	
	private static Object checkforArray(Object ret)
	{
		// temp and result are shared by both conversion paths; numElements stays -1 unless an
		// array was found.
		Object temp = null;
		Object [] result = null;
		int numElements = -1;
		
		try
		{
		// A wrapped FESI array becomes a Java Object array and is then walked element by element
		// below; any other wrapped object is unwrapped only when it converts to an ObjectWrapper,
		// otherwise the JSWrapper itself falls through and is returned.
		if (ret instanceof JSWrapper) 
		{	JSWrapper jswrapper = (JSWrapper) ret;
		
        	ESObject esobj =  jswrapper.getESObject();
			if (esobj instanceof ArrayPrototype)
			{
			    ArrayPrototype arrproto = (ArrayPrototype) esobj;
				ret = arrproto.toJavaArray(Object.class);
				
                numElements = arrproto.size();
			}
			else
			{
				temp = esobj.toJavaObject();
				if (temp instanceof ObjectWrapper)
				{
					ObjectWrapper objWrapper = (ObjectWrapper) esobj.toJavaObject();
					return objWrapper.getJavaObject();
				}
			}
		}
		else if (ret instanceof ObjectWrapper)
		{
			ObjectWrapper objWrapper = (ObjectWrapper) ret;
			return objWrapper.getJavaObject();
		}
		else if (ret.getClass().isArray())  // if input is a java array
		{
			// A Java array of any component type is copied into a new Object array; Array.get
			// boxes primitives, so int[]{1, 2} becomes Object[]{1, 2}.
			numElements = Array.getLength(ret);
		}
		
		// Arrays with zero elements skip the copy and are returned as they are: the converted Java
		// array for a script array, or the original for a Java array.
		if (numElements > 0)
		{
		    result = new Object[numElements];
		    
		    for (int i=0; i < numElements; i++)
		    {
		    	temp = Array.get(ret, i);
				
		    	if (temp instanceof ObjectWrapper)
		    	{
		    		ObjectWrapper objWrapper = (ObjectWrapper) temp;
		    		temp = objWrapper.getJavaObject();
		    	}
				else if (temp instanceof JSWrapper)
				{
					// Nested script values are converted by recursion, so a script array of arrays
					// becomes nested Object arrays.
					temp = checkforArray(temp);
				}
				else if (temp instanceof JSObject)
				{
					// Other script objects go through the FESI object factory, which returns the
					// object itself if it cannot convert it.
					temp = convertToJavaObject((JSObject) temp);
				}
		    	result[i] = temp;
		    }
		}
    }
	catch (Exception e)
	{
        // A null input reaches ret.getClass() and is caught here, so null is returned unchanged; a
        // failure after toJavaArray returns the partly converted array.
        TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "", e, e.getMessage());
		return ret;
	}
	
	if (result != null) 
	{
		return result;
	}
	return ret;
  }

  private static Object convertToJavaObject(JSObject o)
  {
      try 
      {
		  JSGlobalObjectFactory factory = new JSGlobalObjectFactory();
		
		  // A new factory is built on each call and passed null as its first argument.
		  return factory.createJavaObject(null, o);
	  }
      catch (JSException ex)
      {
		TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "", ex, ex.getMessage());		
      }

	  // Returns the original script object when conversion throws JSException.
	  return o;
  }

}
