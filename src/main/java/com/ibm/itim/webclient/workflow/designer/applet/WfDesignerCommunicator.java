package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.dataservices.model.ObjectProfileCategoryConstant;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.webclient.applet.AppletCommunicator;
import com.ibm.itim.webclient.applet.I18NHashTable;
import com.ibm.itim.webclient.applet.ResultObj;
import com.ibm.itim.webclient.workflow.designer.ErrorObject;
import com.ibm.itim.webclient.workflow.designer.PassbackConfigValues;
import com.ibm.itim.workflow.definition.WorkflowExtensions;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.awt.Component;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Singleton Design Pattern communicate with the WebApplication server
 *
 */
public class WfDesignerCommunicator {

    private static final String SERVLET_NAME = "workflow_communicator";
    private static final String SERVLET_WF_LIST = "workflow_list";

    // Content type for input passed in to servlet
    private static final String UTF8 = "application/xml; charset=UTF-8";

    /**
     * The servlet code base URL. It is used as the base for the connections to the servlet.
     */
    private URL m_codeBase = AppletUtil.getServletCodeBase();

    /**
     * Hash table with list of supported data syntax names or null if all values have not been retrieved yet.
     */
    private Hashtable m_supportedDataSyntaxNames = null;

    /**
     * Data object containing workflow extensions.
     */
    private WorkflowExtensions m_workflowExtensions = null;

    private HashMap m_entityNamesMap;
	protected PDLogger traceLogger = JLogUtil.getTraceLogger(this);

    private PassbackConfigValues m_approvalConfigValues;
    private PassbackConfigValues m_rfiConfigValues;
    private PassbackConfigValues m_workOrderConfigValues;

    static String CATEGORY_PREFIX = "ObjectProfileCategory.";

    private static WfDesignerCommunicator m_communicator;

    /**
     * Get the WfDesignerCommunicator instance. If the instance is null, then it is assigned a new object.
     *
     * @return WfDesignerCommunicator
     */
    public static WfDesignerCommunicator getInstance() {
        if (m_communicator == null) {
            m_communicator = new WfDesignerCommunicator();
        }
        return m_communicator;
    }

    /**
     * Discards the current instance so that the next call to getInstance creates a new one.
     */
    static void resetCommunicator() {
        m_communicator = null;
    }

    // **************************************************************
    // Get xml string from server which will be load into work flow
    // designer.
    // **************************************************************
    Object getXMLString(String customProcessInfoDN) {
        Map params = new Hashtable();
        params.put("target", "getXML");
        params.put("customProcessDN", customProcessInfoDN);
        Object retVal = connectToServletGetObject(params);
        return retVal;
    }

    /**
     * Retrieves the operation XML representation from the server.
     *
     * @param tenantDN
     *            The distinguished name of the Org or ITIM Service profile associated with the WorkflowDefinition.
     * @param opName
     *            The name of the operation (must be unique with the given entity type and name).
     * @param entityTypeName
     *            The object category of the associated entity type.
     * @param entityName
     *            The profile name of the associated entity type. May be null if operation can apply to any entity of
     *            the given type.
     * @return String representing XML definition for the operation.
     */
    String getOperationXML(String tenantDN, String opName, String entityTypeName, String entityName) throws WfAppletException {
        Map params = new Hashtable();
        params.put("target", "getOpXml");
        params.put("tenantDN", tenantDN);
        params.put("opName", opName);
        params.put("entityTypeName", entityTypeName);
        if (entityName != null) {
            params.put("entityName", entityName);
        }
        Object retVal = connectToServletGetObject(params);
        takeCareErrorObject(retVal);
        return (String) retVal;
    }

    /**
     * Is this a system operation.
     *
     * @param opName
     *            Name of the operation.
     * @param tenantDN
     *            The organization or Tivoli Service profile DN.
     * @param entityTypeName
     *            The entity type or object category.
     * @param entityName
     *            The profile name of the associated entity type. May be null if operation can apply to any entity of
     *            the given type.
     * @return boolean indicating whether it is a system operation.
     */
    Boolean isSystemDefinedOp(String tenantDN, String opName, String entityTypeName, String entityName)
            throws WfAppletException {
        Map params = new Hashtable();
        params.put("target", "isSystemDefinedOp");
        params.put("tenantDN", tenantDN);
        params.put("opName", opName);
        params.put("entityTypeName", entityTypeName);
        if (entityName != null) {
            params.put("entityName", entityName);
        }
        Object retVal = connectToServletGetObject(params);
        takeCareErrorObject(retVal);
        return (Boolean) retVal;
    }

    /**
     * Save operation definition.
     *
     * @param tenantDN
     *            The Org or Tivoli Service DN. Required.
     * @param xmlString
     *            The XML definition of the operation.
     * @param oldOpName
     *            The old operation name.
     * @param entityTypeName
     *            The type of entity (the object category). Optional.
     * @param entityName
     *            The profile name of the associated entity type. Optional (operation can apply to all entities of the
     *            given entityType).
     */
    String saveOperation(String tenantDN, String oldOpName, String xmlString, String entityTypeName, String entityName)
            throws WfAppletException {
        Map params = new Hashtable();
        params.put("target", "saveOperation");
        params.put("tenantDN", tenantDN);
        params.put("entityTypeName", entityTypeName);
        if (entityName != null) {
            params.put("entityName", entityName);
        }

        String passInVal = new StringBuffer().append(oldOpName).append("tivoli_360").append(xmlString)
                .toString();

        Object result = connectToServletGetObject(params, passInVal);
        takeCareErrorObject(result);
        return (String) result;
    }

    /**
     * Get workflow configuration from server.
     */
    PassbackConfigValues getConfigValues(Component parentComponent, String templateName) {
        PassbackConfigValues pcv = null;

        // without enum type in Java, we do it old way
        final int approval = 1;
        final int rfi = 2;
        final int workOrder = 3;

        int templateType = 0;
        if (templateName.equals("ManualActivityApproval")) {
            templateType = approval;
        } else if (templateName.equals("ManualActivityRFI")) {
            templateType = rfi;
        } else if (templateName.equals("ManualActivityWorkOrder")) {
            templateType = workOrder;
        }

        switch (templateType) {
        case approval:
            if (m_approvalConfigValues == null) {
                m_approvalConfigValues = getConfigValuesFromServer(parentComponent, templateName);
            }
            pcv = m_approvalConfigValues;
            break;
        case rfi:
            if (m_rfiConfigValues == null) {
                m_rfiConfigValues = getConfigValuesFromServer(parentComponent, templateName);
            }
            pcv = m_rfiConfigValues;
            break;
        case workOrder:
            if (m_workOrderConfigValues == null) {
                m_workOrderConfigValues = getConfigValuesFromServer(parentComponent, templateName);
            }
            pcv = m_workOrderConfigValues;
            break;
        default:
        }

        return pcv;
    }

    /**
     * Helper method to get the pass back values from the server.
     */
    PassbackConfigValues getConfigValuesFromServer(Component parentComponent, String templateName) {
        PassbackConfigValues pcv = null;
        try {
            pcv = WfDesignerCommunicator.getInstance().getWorkflowConfig(templateName);
        } catch (WfAppletException e) {
            AppletUtil.takeCareWfAppletException(parentComponent, e);
        }

        return pcv;
    }

    // **************************************************************
    // Invoke this method to save changes done in the work flow designer.
    // **************************************************************
    String save(String customProcessInfoDN, String xmlString, String workflowName, String serviceProfileName)
            throws WfAppletException {
        if (customProcessInfoDN == null) {
            customProcessInfoDN = "null";
        }
        if (serviceProfileName == null) {
            serviceProfileName = "";
        }

        Map params = new Hashtable();
        params.put("target", "saveXML");
        params.put("customProcessDN", customProcessInfoDN);
        params.put("serviceProfileName", serviceProfileName);

        String passInVal = new StringBuffer().append(workflowName).append("tivoli_360").append(xmlString)
                .toString();

        Object result = connectToServletGetObject(params, passInVal);
        takeCareErrorObject(result);
        return (String) result;
    }

    // **************************************************************
    // Get account schema attributes value from server
    // **************************************************************
    Object getAccountSchemaAttributes(String serviceProfileName) {
        if (serviceProfileName == null) {
            serviceProfileName = "null";
        }

        Map params = new Hashtable();
        params.put("target", "accountSchema");
        params.put("serviceProfile", serviceProfileName);

        return connectToServletGetObject(params);
    }

    /**
     * Return form field names and labels.
     */
    Object getFormFieldNamesAndLabels(String serviceProfileName) {
        if (serviceProfileName == null) {
            serviceProfileName = "null";
        }

        Map params = new Hashtable();
        params.put("target", "getFormFieldNamesAndLabels");
        params.put("serviceProfile", serviceProfileName);

        return connectToServletGetObject(params);
    }

    /**
     * Get pass-back values from server.
     */
    public PassbackConfigValues getWorkflowConfig(String templateName) throws WfAppletException {
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "itemStateChanged()", new StringBuffer().append("templateName = ").append(templateName).toString());

        if (templateName == null) {
            templateName = "null";
        }

        Map params = new Hashtable();
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger
					.text(Level.DEBUG_MAX, this, "itemStateChanged()", "WfDesignerConstants.TARGET = target\n"
							+ "WfDesignerConstants.TARGET_VAL_GET_WF_CONFIG = getWorkflowConfig");
        params.put("target", "getWorkflowConfig");
        params.put("xttlTemplateName", templateName);
        Object retVal = connectToServletGetObject(params);
        takeCareErrorObject(retVal);

        if (retVal == null) {
            throw new WfAppletException(
                    new StringBuffer().append("Could not find default XTTL template, ").append(templateName).append(
                            ", on the server!").toString());
        }
        return (PassbackConfigValues) retVal;
    }

    /**
     * Get participant list from server.
     */
    Object searchAndGetParticipants(String type, String objectProfileName, String filter, boolean forWorkOrder) {
        Map params = new Hashtable();
        params.put("target", "searchAndGet");
        params.put("objectProfileName", objectProfileName);
        params.put("filter", filter);
        params.put("type", type);
        params.put("forWorkOrder", new StringBuffer().append("").append(forWorkOrder).toString());

        return connectToServletGetObject(params);
    }

    /**
     * Get next batch of participant list from server.
     */
    Object searchNextAndGetParticipants(String type, boolean forWorkOrder) {
        Map params = new Hashtable();
        params.put("target", "searchNextAndGet");
        params.put("type", type);
        params.put("forWorkOrder", new StringBuffer().append("").append(forWorkOrder).toString());

        return connectToServletGetObject(params);
    }

    /**
     * Get all the entity names by the entity type.
     */
    ArrayList getEntityNamesByEntityType(String tenantDN, String entityTypeName) throws WfAppletException {
        ArrayList entityNames = null;
        if (m_entityNamesMap == null) {
            m_entityNamesMap = new HashMap();
        } else {
            entityNames = (ArrayList) m_entityNamesMap.get(entityTypeName);
            // If the names are already saved, return them from the HashMap. Otherwise, get them
            // from the
            // server.
            if (entityNames != null && entityNames.size() != 0) {
                return entityNames;
            }
        }

        Map params = new Hashtable();
        params.put("target", "getEntityNamesByEntityType");
        if (tenantDN != null) {
            params.put("tenantDN", tenantDN);
        }
        params.put("category", entityTypeName);

        Object retVal = connectToServletGetObject(params);
        takeCareErrorObject(retVal);

        entityNames = (ArrayList) retVal;
        if (entityNames != null && entityNames.size() != 0) {
            m_entityNamesMap.put(entityTypeName, entityNames);
        }

        return entityNames;
    }

    /**
     * Get attributes.
     */
    Object getAttributes(String objectProfileName) {
        Map params = new Hashtable();
        params.put("target", "getAttributes");

        params.put("objectProfileName", objectProfileName);

        return connectToServletGetObject(params);
    }

    /**
     * Get sub flow list.
     */
    Object getSubFlowList(String customProcessDN, String serviceProfileName) {
        if (customProcessDN == null) {
            customProcessDN = "null";
        }

        if (serviceProfileName == null) {
            serviceProfileName = "";
        }

        Map params = new Hashtable();
        params.put("target", "getSubProcesses");
        params.put("customProcessDN", customProcessDN);
        params.put("serviceProfile", serviceProfileName);

        return connectToServletGetObject(params);
    }

    /**
     * Get sub flow name from dn.
     */
    String getSubFlowName(String customProcessDN) throws WfAppletException {
        if (customProcessDN == null) {
            return null;
        }

        Map params = new Hashtable();
        params.put("target", "getSubProcessesName");
        params.put("customProcessDN", customProcessDN);

        Object retVal = connectToServletGetObject(params);
        takeCareErrorObject(retVal);
        return (String) retVal;
    }

    /**
     * Get the operations from the server.
     *
     * @param entityTypeName
     *            the type the operations should apply to.
     * @param entityName
     *            an optional profile name. If not supplied - returns operations that can apply to any entity with the
     *            given type.
     * @param isStatic
     *            if true - filter returned operations to only return static
     * @return Vector a Vector of WorkflowOperationDefinition
     */
    Vector getOperations(String entityTypeName, String entityName, boolean isStatic) throws WfAppletException {
        Map params = new Hashtable();
        params.put("target", "getOperations");
        params.put("category", entityTypeName);
        if (entityName != null) {
            params.put("objectProfileName", entityName);
        }
        params.put("isStatic", new StringBuffer().append("").append(isStatic).toString());

        Object retVal = connectToServletGetObject(params);
        takeCareErrorObject(retVal);
        return (Vector) retVal;
    }

    // ********************************************************************
    // Get the list of data syntax names supported by the workflow
    // ********************************************************************
    Hashtable getSupportedDataSyntaxNames() throws WfAppletException {

        Object retVal = null;

        if (m_supportedDataSyntaxNames == null) {
            Map params = new Hashtable();
            params.put("target", "getWfDataSyntax");
            retVal = connectToServletGetObject(params);
            if (retVal instanceof ErrorObject) {
                throw new WfAppletException(((ErrorObject) retVal).getErrorMsg());
            }
            m_supportedDataSyntaxNames = (Hashtable) retVal;
        }
        return m_supportedDataSyntaxNames;
    }

    /**
     * Get the profile cache timeout
     */
    String getProfileCacheTimeout() throws WfAppletException {
        Map params = new Hashtable();
        params.put("target", "getCacheTimeout");

        Object retVal = connectToServletGetObject(params);
        if (retVal instanceof ErrorObject) {
            throw new WfAppletException(((ErrorObject) retVal).getErrorMsg());
        }
        return (String) retVal;
    }

    /**
     * checks if the operation is new.
     *
     * @param tenantDN
     *            The Org or Tivoli Service DN. Required.
     * @param entityTypeName
     *            The type of entity (the object category). Optional.
     * @param entityName
     *            The profile name of the associated entity type. Optional (operation can apply to all entities of the
     *            given entityType).
     * @param opName
     *            The operation name.
     * @return a boolean indicating whether it is new operation.
     */
    boolean isNewOperation(String tenantDN, String opName, String entityTypeName, String entityName)
            throws WfAppletException {
        Map params = new Hashtable();
        params.put("target", "isNewOperation");
        params.put("tenantDN", tenantDN);
        params.put("entityTypeName", entityTypeName);
        if (entityName != null) {
            params.put("entityName", entityName);
        }
        params.put("opName", opName);

        // The server passes back an ErrorObject to indicate exceptions on the server side.
        Object result = connectToServletGetObject(params);
        if (result instanceof ErrorObject) {
            throw new WfAppletException(((ErrorObject) result).getErrorMsg());
        }
        Boolean isNewOperation = (Boolean) result;
        return isNewOperation.booleanValue();
    }

    private void takeCareErrorObject(Object retVal) throws WfAppletException {
        if (retVal instanceof ErrorObject) {
            throw new WfAppletException(((ErrorObject) retVal).getErrorMsg());
        }
    }

    // **************************************************************
    // Make the connection to the http servlet.
    // **************************************************************
    private Object connectToServletGetObject(Map paramsMap) {
        Object response = null;
        try {
            // Add the session ID as a parameter
            paramsMap.put("WebLogicSession", AppletUtil.getSessionID());

            // Make the connection to the servlet
            URL url = new URL(m_codeBase, SERVLET_NAME);

            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Pass the parameters to the servlet
            DataOutputStream dataOutStream = new DataOutputStream(connection.getOutputStream());
            Writer out = new OutputStreamWriter(dataOutStream, "UTF8");

            // Add parameters to the request
            StringBuffer sb = new StringBuffer();
            Set keySet = paramsMap.keySet();
            Iterator i = keySet.iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                String val = URLEncoder.encode((String) paramsMap.get(key));
                char ch;
                if (i.hasNext()) {
                    ch = '&';
                } else {
                    ch = '\n';
                }
                sb.append(new StringBuffer().append(key).append("=").append(URLEncoder.encode(val)).append(ch)
                        .toString());
            }
            out.write(sb.toString());
            out.flush();
            out.close();

            // Now get the output from the servlet.
            InputStream in = connection.getInputStream();
            ObjectInputStream os = new ObjectInputStream(in);
            response = os.readObject();
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            // a failed connection or answer reaches the caller as an error, as the servlet's own errors do
            response = new ErrorObject(e.toString(), false);
        }
        return response;
    }

    // Same as above, but pass in a XML string in put string style, not in
    // parameter style
    private Object connectToServletGetObject(Map paramsMap, String passInVal) {
        Object response = null;
        try {
            // Build the query string from the parameters
            StringBuffer sb = new StringBuffer();
            Set keySet = paramsMap.keySet();
            Iterator i = keySet.iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                String val = URLEncoder.encode((String) paramsMap.get(key));
                char ch;
                if (i.hasNext()) {
                    ch = '&';
                } else {
                    ch = '\n';
                }
                sb.append(new StringBuffer().append(key).append("=").append(URLEncoder.encode(val)).append(ch)
                        .toString());
            }

            URL url = new URL(m_codeBase, new StringBuffer().append(SERVLET_NAME).append("?").append(sb.toString())
                    .toString());

            // Add the session ID as a parameter
            paramsMap.put("WebLogicSession", AppletUtil.getSessionID());

            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-type", UTF8);

            // Pass the input to the servlet
            DataOutputStream dataOutStream = new DataOutputStream(connection.getOutputStream());
            Writer out = new OutputStreamWriter(dataOutStream, "UTF8");

            out.write(passInVal);
            out.flush();
            out.close();

            // Now get the output from the servlet.
            InputStream in = connection.getInputStream();
            ObjectInputStream os = new ObjectInputStream(in);
            response = os.readObject();
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            // a failed connection or answer reaches the caller as an error, as the servlet's own errors do
            response = new ErrorObject(e.toString(), false);
        }
        return response;
    }

	/**
	 * Returns a ResultObj containing an I18NHashTable of custom (non-framework)
	 * labels for the specified custom label keys.
	 * 
	 * @param keysCol
	 *            a Collection of String custom label keys
	 * @return a ResultObj containing an I18NHashTable of the requested labels.
	 */
    ResultObj getCustomLabelsHashTable(Collection keysCol) {
        AppletCommunicator appletCommunicator = new AppletCommunicator();

        return appletCommunicator.getI18NHashTable(m_codeBase, "CustomLabels", new ArrayList(keysCol));
    }

	/**
	 * Returns an I18NHashTable for the available entity types for the Workflow
	 * Translation.
	 * 
	 * @return an I18NHashTable for the available entity types for the Workflow
	 *         Translation.
	 */
    I18NHashTable getAvailableEntityTypes() throws WfAppletException {
        ArrayList keyCol = new ArrayList(ObjectProfileCategoryConstant.CATEGORIES_FOR_LIFE_CYCLE_MGT.length);
        for (int i = 0; i < ObjectProfileCategoryConstant.CATEGORIES_FOR_LIFE_CYCLE_MGT.length; i++) {
            keyCol.add(new StringBuffer().append(CATEGORY_PREFIX).append(
                    ObjectProfileCategoryConstant.CATEGORIES_FOR_LIFE_CYCLE_MGT[i]).toString());
        }

		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "getAvailableEntityTypes()", "Requesting I18NHashTable from Labels");

        ResultObj resultObj = new AppletCommunicator().getI18NHashTable(m_codeBase, "Labels", keyCol);

		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "getAvailableEntityTypes()", new StringBuffer().append(
					"resultObj = ").append(resultObj.toString()).toString());

		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "getAvailableEntityTypes()", new StringBuffer().append(
					"returnValue = ").append(resultObj.getReturnValue())
					.toString());

        if (resultObj.isError()) {
			traceLogger.text(Level.DEBUG_MAX, this, "getAvailableEntityTypes()", "resultObj was an error.");
            throw new WfAppletException(resultObj.getMessage());
        }
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "getAvailableEntityTypes()", "EXITED WfDesignerCommunicator" + ".getAvailableEntityTypes()");
        return (I18NHashTable) resultObj.getReturnValue();
    }

    // ********************************************************************
    // Get the workflow extensions
    // ********************************************************************
    WorkflowExtensions getWorkflowExtension() throws WfAppletException {
        if (m_workflowExtensions == null) {
            Map params = new Hashtable();
            params.put("target", "getWfExtensions");
            Object result = connectToServletGetObject(params);
            if (result instanceof ErrorObject) {
                throw new WfAppletException(((ErrorObject) result).getErrorMsg());
            }
            m_workflowExtensions = (WorkflowExtensions) result;
        }
        return m_workflowExtensions;
    }

}
