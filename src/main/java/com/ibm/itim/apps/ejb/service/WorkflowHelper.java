/*
 * Builds, stores and reads back the single-activity compliance alert workflow, either for one
 * service or globally for a tenant. getCustomProcess turns a ComplianceAlertWorkflow into process
 * definition XML held in a CustomProcess, and reuses the existing process when its DN resolves.
 * getObjectProfileOperation parses that XML back into an operation whose parameters come from the
 * process input parameters. getComplianceAlertWorkflow and getGlobalComplianceAlertWorkflow go the
 * other way: they walk from service lifecycle or tenant category, to custom process, to parsed
 * definition, to its activity, and return a default from buildDefaultComplianceAlertWorkflow when
 * a piece is missing or a lookup fails with a caught exception. Escalation periods are converted
 * between days and milliseconds with the same 86400000 factor in both directions.
 */
package com.ibm.itim.apps.ejb.service;

import com.ibm.dom.wrappers.ParserException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.EntityLifecycleProfile;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.dataservices.model.OperationParameter;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.domain.WorkflowConfigurationEntity;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.dataservices.model.workflow.CustomProcessEntity;
import com.ibm.itim.dataservices.model.workflow.CustomProcessSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.workflow.definition.ActivityDefinitionManual;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualCA;
import com.ibm.itim.workflow.definition.InvalidDefinitionFormat;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinitionParser;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;
import com.ibm.itim.workflow.definition.Transition;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Stateless helper made only of static methods and constants; the only shared state is the trace
 * logger, so calls need no particular order beyond building a CustomProcess before turning it into
 * an operation.
 */
public class WorkflowHelper
{
    /**
     * Name of the properties group passed to PropertiesManager when reading the default tenant id.
     */
    private static final String ENROLE_PROPERTIES = "enrole"; //$NON-NLS-1$

    /**
     * Key inside that properties group whose value is parsed into a tenant DN when
     * getGlobalComplianceAlertWorkflow gets no tenant.
     */
    private static final String DEFAULT_TENANT_PROPERTY = "enrole.defaulttenant.id"; //$NON-NLS-1$

    /**
     * Used both as the trace logger name and as the source class in every log call below.
     */
    public static final String CLASS_NAME = WorkflowHelper.class.getName();

    /**
     * One name shared by the lifecycle or category operation, the activity id set in
     * getCustomProcess, the activity the readers ask for, and the name of a newly created custom
     * process.
     */
    public static final String CA_OPERATION_NAME = "ComplianceAlert"; //$NON-NLS-1$

    public static final String CA_CUE = "Compliance Alert"; //$NON-NLS-1$

    /**
     * Process name given to every default workflow built by buildDefaultComplianceAlertWorkflow.
     */
    public static final String CA_PROCESS_NAME = "complianceAlert"; //$NON-NLS-1$

    /**
     * Activity name used for the default workflow at tenant level, that is for any type other than
     * 0.
     */
    public static final String CA_GLOBAL_NAME = "activityNameGlobalDefaultText"; //$NON-NLS-1$

    /**
     * Activity name used for the default workflow of a single service, type 0.
     */
    public static final String CA_SERVICE_NAME = "activityNameServiceDefaultText"; //$NON-NLS-1$

    /**
     * Trace logger shared by all static methods; DEBUG_MAX carries the generated XML and DEBUG_MIN
     * the fallbacks and exceptions.
     */
    private static final PDLogger traceLogger = JLogUtil
        .getTraceLogger(CLASS_NAME);

    /**
     * Message key of the ApplicationException thrown when the built definition cannot be
     * serialized to XML.
     */
    public static final String FAIL_CREATE_PROCESS_DEFINITION = "com.ibm.itim.apps.ejb.service.FAIL_CREATE_PROCESS_DEFINITION"; //$NON-NLS-1$

    /**
     * Message key of the ApplicationException thrown when stored XML cannot be parsed or parses to
     * null.
     */
    public static final String INVALID_PROCESS_DEFINITION = "com.ibm.itim.apps.ejb.service.INVALID_PROCESS_DEFINITION"; //$NON-NLS-1$

    /**
     * Passed as is to the process definition limit in getCustomProcess; the activity limit is set
     * separately from the escalation period.
     */
    private static final int PDEF_LIMIT = -1;

    /**
     * Builds a complete process definition (five relevant data entries, matching input parameters,
     * one manual compliance activity, and transitions START to activity to END), serializes it to
     * XML, then returns a CustomProcess holding that XML. When the workflow carries a custom
     * process DN that resolves, the existing object gets the new XML; when the DN is null or not
     * found, a new CustomProcess is created. Serialization failures and directory communication
     * failures surface as ApplicationException.
     */
    public static CustomProcess getCustomProcess(
            ComplianceAlertWorkflow complianceAlertWorkflow)
            throws ApplicationException
    {
        final String METHOD_NAME = "getCustomProcess"; //$NON-NLS-1$

        CustomProcess custProcess = null;

        // Create the process definition object
        ProcessDefinition def = ProcessDefinition.create("CP"); //$NON-NLS-1$
        // The definition name comes from the workflow, while a newly created CustomProcess below
        // is named CA_OPERATION_NAME instead.
        def.setName(complianceAlertWorkflow.getCustomProcessName());
        def.setClassification("EP"); //$NON-NLS-1$
        def.setLimit(PDEF_LIMIT);
        // Create the pdef relevant data
        def.addRelevantData(RelevantDataDefinition.create("Account", "Account", //$NON-NLS-1$ //$NON-NLS-2$
            "Account", null, //$NON-NLS-1$
            "The Account object for which there are compliance issues", "", //$NON-NLS-1$ //$NON-NLS-2$
            "Subject")); //$NON-NLS-1$
        // These entries, with Account above, use the same ids and types as the five parameters
        // from buildDefaultInputParams: Account, ComplianceIssues, service, owner and CA_ID; keep
        // both lists in step when one is changed.
        def.addRelevantData(RelevantDataDefinition.create("ComplianceIssues", //$NON-NLS-1$
            "ComplianceIssues", "List", null, //$NON-NLS-1$ //$NON-NLS-2$
            "List of ComplianceIssues that describe the compliance of the account", //$NON-NLS-1$
            "", null)); //$NON-NLS-1$
        def.addRelevantData(RelevantDataDefinition.create("service", "service", //$NON-NLS-1$ //$NON-NLS-2$
            "Service", null, null, null, null)); //$NON-NLS-1$ //$NON-NLS-2$
        def.addRelevantData(RelevantDataDefinition.create("owner", "owner", //$NON-NLS-1$ //$NON-NLS-2$ 
            "Person", null, null, null, "Requestee")); //$NON-NLS-1$ //$NON-NLS-2$
        def.addRelevantData(RelevantDataDefinition.create("CA_ID", //$NON-NLS-1$ 
            "CA_ID", "String", //$NON-NLS-1$ //$NON-NLS-2$
            null,
            "The unique ID that is used for this compliance alert", //$NON-NLS-1$
            null, null));

        // add all the input parameters to be all the relevant data
        def.setInputParameters(buildDefaultInputParams());

        // Create the activity definition
        ActivityDefinitionManual actDef = ActivityDefinitionManualCA.create(
            complianceAlertWorkflow.getActivityName(), def);
        // The deferral limit from the workflow is narrowed to int by the cast, so a fractional or
        // very large value is truncated before it reaches the activity.
        actDef.setDeferralLimit(
            (int)complianceAlertWorkflow.getDeferralLimit());
        actDef.setCue(complianceAlertWorkflow.getActivityName());
        actDef.setUseDefaultTemplate(
            complianceAlertWorkflow.isDefaultTemplate());

        // Subject and bodies are copied only for a custom template; with the default flag set they
        // stay unset here, and the readers later substitute the tenant's "Compliance" template
        // from getDefaultNotificationTemplate.
        if (!complianceAlertWorkflow.isDefaultTemplate())
        {
            actDef.setSubject(
                complianceAlertWorkflow.getNotificationTemplate().getSubject());
            actDef.setMessageHTML(complianceAlertWorkflow
                .getNotificationTemplate().getHTMLBody());
            actDef.setMessageText(complianceAlertWorkflow
                .getNotificationTemplate().getTextBody());
        }

        actDef.setEscalationParticipant(
            complianceAlertWorkflow.getEscalationParticipant());
        // The escalation limit set just below multiplies days by 86400000, so for example 3 days
        // become 259200000 ms; the readers divide by the same factor to get 3 back.
        actDef.setParticipant(complianceAlertWorkflow.getParticipant());
        // escalation period is given in days, the limit in milliseconds
        actDef.setLimit(complianceAlertWorkflow.getEscalationPeriod()
            * 86400000L);
        // Each call to buildDefaultInputParams returns a fresh Vector, so the activity and the
        // process definition do not share one list object.
        actDef.setInputParameters(buildDefaultInputParams());
        actDef.setDescription("<CAMessage />"); //$NON-NLS-1$
        // The id must be set before the transitions read actDef.getId(), and both readers call
        // getActivity with this same constant to find the activity again.
        actDef.setId(CA_OPERATION_NAME);
        // A new GUID is drawn on every call, so every rebuild of the workflow gets a different
        // group email topic.
        actDef.setGrpEmailTopic(GUIDGenerator.gInstance().guidString());
        actDef.setGrpEmail(true);

        // Create the transitions
        Transition startTrans = Transition.create();
        // The start transition links the fixed START node to the activity id set above; the end
        // transition mirrors it towards END.
        startTrans.setName("startTransition"); //$NON-NLS-1$
        startTrans.setToActivity(actDef.getId());
        startTrans.setFromActivity("START"); //$NON-NLS-1$
        startTrans.setTransitionType("REGULAR"); //$NON-NLS-1$

        Transition endTrans = Transition.create();
        endTrans.setName("endTransition"); //$NON-NLS-1$
        endTrans.setFromActivity(actDef.getId());
        endTrans.setToActivity("END"); //$NON-NLS-1$
        endTrans.setTransitionType("REGULAR"); //$NON-NLS-1$

        // Add the components back into the defintion in the
        // right order. Start Transition --> Activity -->
        // End Transition
        def.addTransition(startTrans);
        def.addActivity(actDef);
        def.addTransition(endTrans);

        // xml is needed by both branches below, new process or existing one, so serialization
        // happens before the directory lookup.
        String xml = null;
        try
        {
            // toXML checks the definition as it serializes; on InvalidDefinitionFormat the error
            // is logged and wrapped in FAIL_CREATE_PROCESS_DEFINITION, so no CustomProcess is
            // returned.
            xml = def.toXML();
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                "generated process definition xml:\n"//$NON-NLS-1$
                    + xml); 
        }
        catch (InvalidDefinitionFormat e)
        {
            SystemLog.getInstance().logError(CLASS_NAME, METHOD_NAME,
                e.getMessageId(), e.getTokens()); 
            traceLogger.exception(Level.DEBUG_MIN, METHOD_NAME, 
                "process definition is invalid!", e); //$NON-NLS-1$

            throw new ApplicationException(FAIL_CREATE_PROCESS_DEFINITION, e);
        }
        DistinguishedName customProcessDN = complianceAlertWorkflow
            .getCustomProcessDN();
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
            "customProcessDN: " + customProcessDN); //$NON-NLS-1$
        // A null DN means no process was saved before, so the lookup is skipped and a new
        // CustomProcess is built further down.
        if (customProcessDN != null)
        {

            // The CustomProcess object is already defined for the service, fetch
            // it and modify its data.
            CustomProcessSearch cpSearch = new CustomProcessSearch();
            CustomProcessEntity cpEntity = null;

            try
            {
                cpEntity = cpSearch.lookup(customProcessDN);
                custProcess = (CustomProcess)cpEntity.getDirectoryObject();

            }
            catch (ObjectNotFoundException e)
            {
                // On ObjectNotFoundException custProcess stays null, so the code below builds a
                // new process rather than failing.
                SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                    e.getMessageId(), e.getTokens());
                traceLogger.exception(Level.DEBUG_MIN, METHOD_NAME,
                    "customprocess not found in dataservices, will generate a default one to return", //$NON-NLS-1$ 
                    e);
            }
            catch (ModelCommunicationException e)
            {
                // A communication failure is not treated like a missing object: it is rethrown as
                // an ApplicationException with the original message id and tokens, so no process
                // is returned.
                traceLogger.exception(Level.DEBUG_MIN, METHOD_NAME,
                    "model communication exception from dataservices looking for customprocess, will generate a default one to return", //$NON-NLS-1$
                    e);

                throw new ApplicationException(e.getMessageId(), e.getTokens(),
                    e);
            }
        }

        // Reached with null both when no DN was given and when the lookup found nothing.
        if (custProcess == null)
        {
            // create a new custom process
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                "custProcess not found, making a new one"); //$NON-NLS-1$ 

            // create the custom process
            AttributeValues attrVals = new AttributeValues();

            // The new process carries only two attributes, the name CA_OPERATION_NAME and the
            // definition XML; it has no DN of its own in this method.
            attrVals.put(
                new AttributeValue(CustomProcess.CUSTOM_PROCESS_ATTR_NAME,
                    CA_OPERATION_NAME));

            attrVals.put(new AttributeValue(
                CustomProcess.CUSTOM_PROCESS_ATTR_DEFINITION, xml));
            custProcess = new CustomProcess(attrVals);
        }
        else
        {
            // modify the xml
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                "custProcess found, modifying it"); //$NON-NLS-1$

            // The found object keeps its identity; only its process definition XML is replaced
            // with the one just generated.
            custProcess.setProcessDefinition(xml);
        }

        return custProcess;
    }

    /**
     * Parses the XML stored in a CustomProcess and wraps its input parameters in an
     * ObjectProfileOperation named after the process. Both parser exceptions and a null parse
     * result raise an ApplicationException with INVALID_PROCESS_DEFINITION, so the caller either
     * gets a usable operation or an exception.
     */
    public static ObjectProfileOperation getObjectProfileOperation(
            CustomProcess customProcess) throws ApplicationException
    {
        final String METHOD_NAME = "getObjectProfileOperation"; //$NON-NLS-1$
        ObjectProfileOperation operation = null;

        // parse the process definition
        ProcessDefinition pd = null;

        try
        {
            // Parsing validates the stored XML; InvalidDefinitionFormat and ParserException are
            // both logged and mapped to the same message key.
            pd = ProcessDefinitionParser.parse(customProcess
                .getProcessDefinition());
        }
        catch (InvalidDefinitionFormat e)
        {
            SystemLog.getInstance().logError(CLASS_NAME, METHOD_NAME,
                e.getMessageId(), e.getTokens());
            traceLogger.exception(Level.DEBUG_MIN, METHOD_NAME,
                "the processdefinition provided is invalid", e); //$NON-NLS-1$ 

            throw new ApplicationException(INVALID_PROCESS_DEFINITION, e);
        }
        catch (ParserException e)
        {
            SystemLog.getInstance().logError(CLASS_NAME, "getCustomProcess", //$NON-NLS-1$
                e.getMessage());
            traceLogger.exception(Level.DEBUG_MIN, METHOD_NAME,
                "parse exception parsing the process definition", //$NON-NLS-1$
                e);

            throw new ApplicationException(INVALID_PROCESS_DEFINITION, e);
        }

        // The parser may return null without throwing, which is treated the same as invalid XML.
        if (pd == null)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME,
                "the processdefinition provided is null"); //$NON-NLS-1$ 

            throw new ApplicationException(INVALID_PROCESS_DEFINITION);
        }

        // The operation name is the custom process name, so a process created by getCustomProcess
        // yields an operation named CA_OPERATION_NAME.
        String opName = customProcess.getName();
        List inputParams = pd.getInputParameters();
        // With no input parameters the conversion returns null, not an empty array, and that null
        // is what the operation receives.
        OperationParameter[] inParams = convertParamsToOpParams(inputParams);

        // The custom process DN is passed in so the operation refers back to the process that
        // holds the XML; the readers follow getDefinitionDN from the stored operation to find it.
        operation = new ObjectProfileOperation(opName, true, true, inParams,
            customProcess.getDistinguishedName());

        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
            "operation xml: \n" + operation.toXML()); //$NON-NLS-1$ 

        return operation;
    }

    /**
     * Reads the service-level compliance alert workflow for one service. It follows service,
     * lifecycle, ComplianceAlert operation, custom process, XML, parsed definition and CA activity
     * in that order, and at the first missing piece or caught directory or parse exception returns
     * a default of type 0 for that service. It does not throw for these cases, so callers always
     * get a workflow object on those paths.
     */
    public static ComplianceAlertWorkflow getComplianceAlertWorkflow(
            DistinguishedName serviceDN)
    {
        final String METHOD_NAME = "getComplianceAlertWorkflow"; //$NON-NLS-1$

        // With no service DN the default is built with a null DN; getTenantDN then returns null,
        // so the default has no tenant either.
        if (serviceDN == null)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME,
                "serviceDN not provided, building default compliance alert workflow"); //$NON-NLS-1$ 

            return buildDefaultComplianceAlertWorkflow(
                0, serviceDN);
        }

        ObjectProfileOperation operation = null;
        DistinguishedName definitionDN = null;
        CustomProcess custProcess = null;

        ActivityDefinitionManualCA adef = null;
        ProcessDefinition pdef = null;

        EntityLifecycleProfile lcp = null;
        // read service level CA from directory (either no lifecycle, no
        // operation, activity is default or an activity that isn't there, if
        // any of these are the case, instantiate this element to the default
        try
        {
            // A ServiceSearch lookup that does not find the DN throws ObjectNotFoundException,
            // which the catch below turns into a default workflow.
            ServiceSearch srvSearch = new ServiceSearch();
            ServiceEntity entity = srvSearch
                .lookup(serviceDN);

            Service service = (Service)entity.getDirectoryObject();

            // The lifecycle flag is checked first; a service without one never has its lifecycle
            // profile read.
            if (!service.isLifecycleDefined())
            {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                    "lifecycle does not exist for service, building default compliance alert workflow"); //$NON-NLS-1$ 

                return buildDefaultComplianceAlertWorkflow(
                    0, serviceDN);
            }

            lcp = entity.getLifecycle();
            if (lcp == null)
            {
                // didn't have the lifecycle set, return the defaults
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                    "entity lifecycle profile is null, building default compliance alert workflow"); //$NON-NLS-1$

                return buildDefaultComplianceAlertWorkflow(
                    0, serviceDN);
            }

            // The operation is found by CA_OPERATION_NAME, the same name getCustomProcess gives
            // the activity.
            operation = entity.getLifecycle().getOperation(
                CA_OPERATION_NAME);

            if (operation == null)
            {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                    "there is no compliance alert definition for this service dn (" //$NON-NLS-1$
                        + serviceDN
                        + "), building default compliance alert workflow"); //$NON-NLS-1$ 

                return buildDefaultComplianceAlertWorkflow(
                    0, serviceDN);
            }
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                "got a compliance alert operation"); //$NON-NLS-1$ 

            // The operation's definition DN points at the CustomProcess that holds the XML;
            // without it there is nothing to read.
            definitionDN = operation.getDefinitionDN(); // get the custom
            // process dn from the
            // custom operation

            // if this is null, there is nothing that could be saved anyway
            if (definitionDN == null)
            {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                    "definitionDN for service level compliance alert is null, building default compliance alert workflow"); //$NON-NLS-1$ 

                return buildDefaultComplianceAlertWorkflow(
                    0, serviceDN);
            }

            // Get the customProcess associated to this operation if it exists

            CustomProcessSearch cps = new CustomProcessSearch();
            // The custom process lookup can throw ObjectNotFoundException or
            // ModelCommunicationException, both handled by the catches below with a default.
            CustomProcessEntity customProcessEntity = cps
                .lookup(definitionDN);
            custProcess = (CustomProcess)customProcessEntity
                .getDirectoryObject();

            if (custProcess == null)
            {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME,
                    "custom process as read from directory is null, building default compliance alert workflow"); //$NON-NLS-1$ 

                return buildDefaultComplianceAlertWorkflow(
                    0, serviceDN);
            }

            String xml = custProcess.getProcessDefinition();
            // Null, empty or whitespace-only XML, for example "  ", gives the default instead of
            // being handed to the parser.
            if (xml == null || xml.trim().length() <= 0)
            {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                    "the parsed xml for the process definition is null, building default compliance alert workflow"); //$NON-NLS-1$ 

                return buildDefaultComplianceAlertWorkflow(
                    0, serviceDN);
            }

            // Parse errors here are caught below as InvalidDefinitionFormat or ParserException and
            // also lead to the default.
            pdef = ProcessDefinitionParser.parse(xml);

            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                "process definition xml: \n" + pdef.toXML()); //$NON-NLS-1$ 

            // The activity is asked for by CA_OPERATION_NAME, the id getCustomProcess sets, and
            // cast to the compliance alert activity type so its template and escalation fields can
            // be read.
            adef = (ActivityDefinitionManualCA)pdef
                .getActivity(WorkflowHelper.CA_OPERATION_NAME);

            if (adef == null)
            {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                    "activity definition for CA is null, building default compliance alert workflow"); //$NON-NLS-1$

                return buildDefaultComplianceAlertWorkflow(
                    0, serviceDN);
            }

            // The template is built from the activity's own subject and bodies and named
            // CA_OPERATION_NAME; it is kept when the activity does not use the default template.
            NotificationTemplate template = new NotificationTemplate(
                CA_OPERATION_NAME, adef.getSubject(), adef.getMessageText(),
                adef.getMessageHTML());

            // With the default flag set, the template is replaced by the tenant's "Compliance"
            // template, and the tenant is looked up from the service DN; that lookup may return
            // null.
            if (adef.isUseDefaultTemplate())
            {
                template = WorkflowHelper
                    .getDefaultNotificationTemplate(getTenantDN(serviceDN));
            }

            // getLimit() / 86400000L turns milliseconds back into whole days, e.g. 259200000 gives
            // 3; the integer division drops a partial day, so 90000000 ms reads back as 1.
            return new ComplianceAlertWorkflow(
                0, definitionDN,
                custProcess.getName(), adef.getName(), adef.getParticipant(),
                adef.getLimit() / 86400000L,
                adef.getEscalationParticipant(), adef.getDeferralLimit(), adef.isUseDefaultTemplate(), template);
        }
        catch (ModelCommunicationException e)
        {
            // Each catch from here on logs a warning with the exception's message id and trace
            // output, then returns the service-level default instead of propagating.
            SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                e.getMessageId(), e.getTokens());
            traceLogger
                .exception(Level.DEBUG_MIN, METHOD_NAME,
                    "model communication exception looking up serviceDN, building default compliance alert workflow", //$NON-NLS-1$
                    e);

            return buildDefaultComplianceAlertWorkflow(
                0, serviceDN);
        }
        catch (ObjectNotFoundException e)
        {
            SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                e.getMessageId(), e.getTokens());
            traceLogger
                .exception(Level.DEBUG_MIN, METHOD_NAME,
                    "serviceDN not found, building default compliance alert workflow", //$NON-NLS-1$
                    e);

            return buildDefaultComplianceAlertWorkflow(
                0, serviceDN);
        }
        catch (ModelIntegrityException e)
        {
            SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                e.getMessageId(), e.getTokens());
            traceLogger
                .exception(Level.DEBUG_MIN, METHOD_NAME,
                    "model integrity exception while getting lifecycle operation, building default compliance alert workflow", //$NON-NLS-1$ 
                    e);

            return buildDefaultComplianceAlertWorkflow(
                0, serviceDN);
        }
        catch (InvalidDefinitionFormat e)
        {
            SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                e.getMessageId(), e.getTokens());
            traceLogger
                .exception(
                    Level.DEBUG_MIN,
                    METHOD_NAME,
                    "the process definition provided is invalid, building default compliance alert workflow", //$NON-NLS-1$
                    e);

            return buildDefaultComplianceAlertWorkflow(
                0, serviceDN);
        }
        catch (ParserException e)
        {
            SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                e.getMessage());
            traceLogger
                .exception(Level.DEBUG_MIN, METHOD_NAME,
                    "parse exception parsing the process definition, building default compliance alert workflow", //$NON-NLS-1$
                    e);

            return buildDefaultComplianceAlertWorkflow(
                0, serviceDN);
        }
    }

    /**
     * Reads the tenant-wide compliance alert workflow from the Service category of the tenant's
     * CategoryTable. When no tenant DN is given it is taken from the default tenant property, and
     * when that is absent too a type 1 default with a null DN is returned. The steps after that
     * mirror the service-level reader: operation, definition DN, custom process, XML, parse, CA
     * activity and template, each falling back to a type 1 default.
     */
    public static ComplianceAlertWorkflow getGlobalComplianceAlertWorkflow(
            DistinguishedName tenantDN)
    {
        final String METHOD_NAME = "getGlobalComplianceAlertWorkflow"; //$NON-NLS-1$

        // A null tenant is resolved from the enrole properties; the DN is then built from that
        // string.
        if (tenantDN == null)
        {
            String tenantID = getTenantIDName();
            if (tenantID == null)
            {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME,
                    "tenant not provided, can't lookup values, building default compliance alert workflow"); //$NON-NLS-1$

                // tenantDN is still null here, so the default workflow carries no tenant.
                return buildDefaultComplianceAlertWorkflow(
                    1, tenantDN);
            }
            else
            {
                tenantDN = new DistinguishedName(tenantID);
            }
        }

        CategoryTable categoryTable = null;
        ObjectProfileCategory serviceProfile = null;
        ObjectProfileOperation operation = null;
        DistinguishedName definitionDN = null;
        CustomProcess custProcess = null;

        try
        {
            // The category table is per tenant, and the operation is read from its "Service"
            // category by CA_OPERATION_NAME.
            categoryTable = CategoryTable.getInstance(tenantDN);
            serviceProfile = categoryTable
                .getCategory("Service"); //$NON-NLS-1$
            operation = serviceProfile
                .getOperation(CA_OPERATION_NAME);

            // A missing operation means no tenant-wide workflow was saved, so the default is
            // returned.
            if (operation == null)
            {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                    "couldn't find the compliance alert objectProfileOperation, building default compliance alert workflow"); //$NON-NLS-1$ 

                return buildDefaultComplianceAlertWorkflow(
                    1, tenantDN);
            }
        }
        catch (ModelIntegrityException e)
        {
            SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                e.getMessageId(), e.getTokens());
            traceLogger
                .exception(Level.DEBUG_MIN, METHOD_NAME,
                    "model integrity exception dealing with dataservices, building default compliance alert workflow", //$NON-NLS-1$
                    e);

            return buildDefaultComplianceAlertWorkflow(
                1, tenantDN);
        }
        catch (ObjectNotFoundException e)
        {
            SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                e.getMessageId(), e.getTokens());
            traceLogger
                .exception(Level.DEBUG_MIN, METHOD_NAME,
                    "object not found exception dealing with dataservices, building default compliance alert workflow", //$NON-NLS-1$ 
                    e);

            return buildDefaultComplianceAlertWorkflow(
                1, tenantDN);
        }

        // get the custom process dn from the custom operation
        definitionDN = operation.getDefinitionDN();

        // if this is null, there is nothing that could be saved anyway
        if (definitionDN == null)
        {
            // Without a definition DN there is no custom process to read, so the default is
            // returned.
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                "definitionDN for global compliance alert is null, building default compliance alert workflow"); //$NON-NLS-1$

            return buildDefaultComplianceAlertWorkflow(
                1, tenantDN);
        }

        try
        {
            // Lookup failures of the custom process, communication or not found, are caught below
            // and lead to the default.
            CustomProcessSearch cps = new CustomProcessSearch();
            CustomProcessEntity customProcessEntity = cps
                .lookup(definitionDN);
            custProcess = (CustomProcess)customProcessEntity
                .getDirectoryObject();
        }
        catch (ModelCommunicationException e)
        {
            SystemLog.getInstance().logWarning(CLASS_NAME, "getComplianceAlertWorkflow", //$NON-NLS-1$
                e.getMessageId(), e.getTokens());
            traceLogger
                .exception(Level.DEBUG_MIN, "getComplianceAlertWorkflow", //$NON-NLS-1$
                    "model communication exception looking up definitionDN, building default compliance alert workflow", //$NON-NLS-1$
                    e);

            return buildDefaultComplianceAlertWorkflow(
                1, tenantDN);
        }
        catch (ObjectNotFoundException e)
        {
            SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                e.getMessageId(), e.getTokens());
            traceLogger
                .exception(Level.DEBUG_MIN, METHOD_NAME,
                    "object not found exception dealing with dataservices, building default compliance alert workflow", //$NON-NLS-1$ 
                    e);

            return buildDefaultComplianceAlertWorkflow(
                1, tenantDN);
        }

        // A found entity whose directory object is null is handled like a missing process.
        if (custProcess == null)
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                "custom process as read from directory is null, building default compliance alert workflow"); //$NON-NLS-1$ 

            return buildDefaultComplianceAlertWorkflow(
                1, tenantDN);
        }

        // parse the process definition
        ProcessDefinition pdef = null;
        try
        {
            String xml = custProcess.getProcessDefinition();
            // Null, empty or whitespace-only XML gives the default before the parser is called.
            if (xml == null || xml.trim().length() <= 0)
            {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                    "the parsed xml for the process definition is null, building default compliance alert workflow"); //$NON-NLS-1$ 

                return buildDefaultComplianceAlertWorkflow(
                    1, tenantDN);
            }

            // getProcessDefinition is read again here; the XML checked above is not reused, so
            // both reads must give the same value for the blank check to apply.
            pdef = ProcessDefinitionParser.parse(custProcess
                .getProcessDefinition());

            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                "process definition xml: \n" + pdef.toXML()); //$NON-NLS-1$ 
        }
        catch (InvalidDefinitionFormat e)
        {
            SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                e.getMessageId(), e.getTokens());
            traceLogger
                .exception(Level.DEBUG_MIN, METHOD_NAME,
                    "the processdefinition provided is invalid, building default compliance alert workflow", //$NON-NLS-1$ 
                    e);

            return buildDefaultComplianceAlertWorkflow(
                1, tenantDN);
        }
        catch (ParserException e)
        {
            SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                e.getMessage());
            traceLogger
                .exception(Level.DEBUG_MIN, METHOD_NAME,
                    "parse exception parsing the process definition, building default compliance alert workflow", //$NON-NLS-1$
                    e);

            return buildDefaultComplianceAlertWorkflow(
                1, tenantDN);
        }

        // The activity is looked up by CA_OPERATION_NAME and cast to the compliance alert activity
        // type to reach its template and escalation fields.
        ActivityDefinitionManualCA adef = (ActivityDefinitionManualCA)pdef
            .getActivity(CA_OPERATION_NAME);

        if (adef == null)
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                "activity definition for CA is null, building default compliance alert workflow");//$NON-NLS-1$
            return buildDefaultComplianceAlertWorkflow(
                1, tenantDN);
        }

        NotificationTemplate template = new NotificationTemplate(CA_OPERATION_NAME, adef.getSubject(),
            adef.getMessageText(), adef.getMessageHTML());

        // With the default flag set, the tenant's "Compliance" template replaces the one built
        // from the activity; it may be null.
        if (adef.isUseDefaultTemplate())
        {
            template = WorkflowHelper
                .getDefaultNotificationTemplate(tenantDN);
        }
        // Type 1 marks the tenant-wide workflow; the escalation limit is converted back to days
        // with the same integer division as the service-level reader.
        return new ComplianceAlertWorkflow(
            1, definitionDN,
            custProcess.getName(), adef.getName(), adef.getParticipant(),
            adef.getLimit() / 86400000L,
            adef.getEscalationParticipant(), adef.getDeferralLimit(), adef.isUseDefaultTemplate(), template);
    }

    /**
     * Finds the compliance notification template of the given tenant, or of
     * the default tenant when none is given.
     * 
     * @param tenantDN The DN of the tenant.
     * @return The notification template, or null if not found.
     */
    public static NotificationTemplate getDefaultNotificationTemplate(
            DistinguishedName tenantDN)
    {
        final String METHOD_NAME = "getDefaultNotificationTemplate"; //$NON-NLS-1$

        DirectorySystemSearch dirSysSearch = null;
        DirectorySystemEntity dirSystemEntity = null;
        WorkflowConfigurationEntity wfConfigEntity = null;
        Collection templates = null;

        // One search object serves both the default-tenant and the named-tenant branch.
        dirSysSearch = new DirectorySystemSearch();

        // Without a tenant DN the directory system's default entry supplies the workflow
        // configuration and its templates.
        if (tenantDN == null)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME,
                "tenant not provided, using default tenant"); //$NON-NLS-1$

            try
            {
                wfConfigEntity = dirSysSearch.lookupDefault()
                    .getWorkflowConfigurationEntity();

                templates = wfConfigEntity
                    .getNotificationTemplates();
            }
            catch (ObjectNotFoundException e)
            {
                SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                    e.getMessageId(), e.getTokens());
                traceLogger.exception(Level.DEBUG_MIN, METHOD_NAME,
                    "object not found exception from dataservices looking for default tenant, returning null", //$NON-NLS-1$
                    e);

                return null;
            }
            catch (ModelCommunicationException e)
            {
                SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                    e.getMessageId(), e.getTokens());
                traceLogger.exception(Level.DEBUG_MIN, METHOD_NAME,
                    "model communication exception from dataservices looking for default tenant, returning null", //$NON-NLS-1$
                    e);

                return null;
            }
        }
        else
        {
            // For a named tenant the directory system entry of that DN is looked up and its
            // workflow configuration supplies the templates.
            try
            {
                dirSystemEntity = dirSysSearch.lookup(tenantDN);
                wfConfigEntity = dirSystemEntity
                    .getWorkflowConfigurationEntity();
                templates = wfConfigEntity.getNotificationTemplates();
            }
            catch (ObjectNotFoundException e)
            {
                SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                    e.getMessageId(), e.getTokens());
                traceLogger.exception(Level.DEBUG_MIN, METHOD_NAME,
                    "object not found exception from dataservices looking for template, returning null", //$NON-NLS-1$
                    e);

                return null;
            }
            catch (ModelCommunicationException e)
            {
                // This branch does not return; templates stays null, so the null check below
                // returns null.
                SystemLog.getInstance().logWarning(CLASS_NAME, METHOD_NAME,
                    e.getMessageId(), e.getTokens());
                traceLogger.exception(Level.DEBUG_MIN, METHOD_NAME,
                    "model communication exception from dataservices looking for template, returning null", //$NON-NLS-1$
                    e);
            }
        }

        // Reached with null when the configuration has no template collection or after the
        // communication failure above.
        if (templates == null)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME,
                "default templates not found, returning null"); //$NON-NLS-1$

            return null;
        }

        Iterator i = templates.iterator();
        
        // The first template whose name equals "Compliance" exactly wins; the comparison is
        // case-sensitive and ignores CA_OPERATION_NAME.
        while (i.hasNext())
        {
            NotificationTemplate nt = (NotificationTemplate) i.next();
            
            if (nt.getName().equals("Compliance")) //$NON-NLS-1$
            {
                return nt;
            }
        }

        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
            "no compliance alert template found, returning null"); //$NON-NLS-1$
        return null;
    }

    /**
     * Maps each workflow Parameter to an OperationParameter with its id, type and attribute
     * description, keeping list order, so the five default parameters become an array of five in
     * the same order. Elements must be Parameter instances or the cast fails.
     */
    private static OperationParameter[] convertParamsToOpParams(List inputParams)
    {
        // Null and empty lists both give null rather than an empty array.
        if (inputParams == null || inputParams.size() == 0)
            return null;
        OperationParameter[] opParams = new OperationParameter[inputParams
            .size()];
        int index = 0;
        Iterator i = inputParams.iterator();
        while (i.hasNext())
        {
            Parameter p = (Parameter)i.next();
            OperationParameter opP = new OperationParameter(p.getId(),
                p.getType(), p.getAttDescription());
            opParams[index++] = opP;
        }
        return opParams;
    }

    /**
     * Builds the fallback workflow used whenever stored data cannot be read. Type 0 marks a
     * service-level workflow: the given DN is a service DN and its tenant is looked up with
     * getTenantDN. Any other type treats the DN as the tenant itself. The process name is always
     * CA_PROCESS_NAME and the activity name depends on the type.
     */
    private static ComplianceAlertWorkflow buildDefaultComplianceAlertWorkflow(
            int type, DistinguishedName dn)
    {
        String activityName = null;
        
        DistinguishedName tenantDN = dn;
        // type 0 is a service level workflow, any other a global one
        if (type == 0)
        {
            // getTenantDN returns null when the DN is null, missing or unreachable, so the default
            // may carry no tenant.
            tenantDN = getTenantDN(dn);
            activityName = WorkflowHelper.CA_SERVICE_NAME;
        } else {
            activityName = WorkflowHelper.CA_GLOBAL_NAME;
        }
        
        // Unlike the readers, this uses the shorter constructor with a tenant DN and null as the
        // third argument.
        return new ComplianceAlertWorkflow(tenantDN,
            type, null,
            WorkflowHelper.CA_PROCESS_NAME, activityName);
    }

    /**
     * Returns a new list of the five input parameters Account, ComplianceIssues, service, owner
     * and CA_ID, each with its type and description; each call builds new objects, so callers may
     * hold the lists independently.
     */
    private static List buildDefaultInputParams()
    {
        // A Vector grows as elements are added, so the initial capacity of 4 only sizes its first
        // allocation and the fifth add still succeeds.
        Vector paramList = new Vector(4);
        Parameter param = Parameter
            .createInputParameter(
                "Account", //$NON-NLS-1$
                "The Account object for which there are compliance issues", //$NON-NLS-1$
                "Account", null, "Account", false, false); //$NON-NLS-1$ //$NON-NLS-2$

        paramList.add(param);
        param = Parameter
            .createInputParameter(
                "ComplianceIssues", //$NON-NLS-1$
                "List of ComplianceIssues that describe the compliance of the account", //$NON-NLS-1$
                "List", null, "ComplianceIssues", false, false); //$NON-NLS-1$ //$NON-NLS-2$

        paramList.add(param);

        param = Parameter.createInputParameter(
            "service", "service", "Service", null, "service", false, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        paramList.add(param);

        param = Parameter.createInputParameter("owner", "owner", "Person", null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "owner", false, false); //$NON-NLS-1$

        paramList.add(param);

        param = Parameter
            .createInputParameter(
                "CA_ID", //$NON-NLS-1$
                "The unique ID that is used for this compliance alert", //$NON-NLS-1$
                "String", //$NON-NLS-1$
                null, "CA_ID", false, false); //$NON-NLS-1$


        paramList.add(param);

        return paramList;
    }
    /**
     * Looks up any directory object by DN and returns the tenant DN it reports. A null DN, a
     * missing object or a communication failure all give null, and the two failures are only
     * traced.
     */
    private static DistinguishedName getTenantDN(DistinguishedName dn)
    {
        if (dn != null)
        {
            try
            {
                DirectoryObjectSearch dos = new DirectoryObjectSearch();
                DirectoryObjectEntity dirObjectEntity = dos.lookup(dn);
                DirectoryObject dirObject = dirObjectEntity.getDirectoryObject();
                return dirObject.getTenantDN();
            }
            catch (ObjectNotFoundException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getTenantDN", e, "couldn't find dn"); //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }
            catch (ModelCommunicationException e)
            {
                // No return here; control falls through to the final return null.
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getTenantDN", e, "couldn't find dn"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        return null;
    }
    
    /**
     * Reads the default tenant id string from the enrole properties; an IOException is traced and
     * leaves the result null.
     */
    private static String getTenantIDName()
    {     
        String tenantName = null;
        
        try
        {
            tenantName = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES, DEFAULT_TENANT_PROPERTY);
        }
        catch (IOException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, "getTenantIDName", "problem retrieving the default tenant dn", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
            
        // Non-blank values are trimmed, for example " ou=a " becomes "ou=a"; null stays null,
        // which is what getGlobalComplianceAlertWorkflow treats as no tenant.
        if (tenantName != null && !tenantName.trim().equals("")) //$NON-NLS-1$
            tenantName = tenantName.trim();
        
        return tenantName;
    }
}
