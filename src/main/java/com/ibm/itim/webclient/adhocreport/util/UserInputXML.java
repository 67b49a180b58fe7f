/*
 * Builds the form-control markup, as tag strings, that lets a user enter values for a report's
 * run-time conditions, and records in the HTTP session which entity, attribute and operator each
 * control feeds. The public getXML overloads pick a builder: fixed layouts for report IDs 14, 20
 * and 21, a parsed saved query for any other ID, or the parameter fields of a Crystal report
 * document. Each builder names its controls UserInput0, UserInput1 and so on, stores a matching
 * Vector of {entity, column, operator, value} arrays and the conditions in the session, and ends
 * with a hidden userInputCount input. Per-control helpers choose a widget through
 * UserInputUtil.getWidget, and several read request parameters posted earlier so a re-rendered
 * form keeps the user's choices. The request must already have a session, because every builder
 * calls getSession(false) and then writes to it.
 */
package com.ibm.itim.webclient.adhocreport.util;

import com.crystaldecisions.sdk.occa.report.application.DataDefController;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.data.DataDefinition;
import com.crystaldecisions.sdk.occa.report.data.Field;
import com.crystaldecisions.sdk.occa.report.data.FieldKind;
import com.crystaldecisions.sdk.occa.report.data.FieldRangeFilterItem;
import com.crystaldecisions.sdk.occa.report.data.Filter;
import com.crystaldecisions.sdk.occa.report.data.FilterItem;
import com.crystaldecisions.sdk.occa.report.data.FilterItems;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.data.SelectionOperation;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.AdhocReportTemplate;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.InvalidReportColumnException;
import com.ibm.itim.adhocreport.QueryParser;
import com.ibm.itim.adhocreport.ReportNotFoundException;
import com.ibm.itim.adhocreport.crystal.NotSupportedException;
import com.ibm.itim.adhocreport.crystal.ReportDocumentCR;
import com.ibm.itim.adhocreport.crystal.ReportDocumentCRNotInitializedException;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ACIManager;
import com.ibm.itim.apps.ejb.organization.ACIManagerHome;
import com.ibm.itim.apps.util.CategoryClassOperations;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.xml.sax.SAXException;

/**
 * This class generates XML from the user input controls.
 */
public class UserInputXML {
	/**
	 * Report identifier; getXML compares it with fixed IDs to choose a builder, helpers compare it
	 * to change defaults and pre-filled DNs, and it is passed to UserInputUtil for labels and
	 * range values.
	 */
	private int reportID;
	/**
	 * Compared with "Crystal" in getDateControl and getTextBox; for that type, operators arrive as
	 * SelectionOperation names from the Crystal SDK rather than as symbols such as "=" or ">".
	 */
	private String reportType;
	private String reportSubType;
	/**
	 * Request of the current render; it supplies the locale, the session and the form values
	 * posted before, which several controls reuse as their preselection.
	 */
	private HttpServletRequest req;

	private final static String CLASS_NAME = "com.ibm.itim.webclient.adhocreport.util.UserInputXML";

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(UserInputXML.class);

	/**
	 * Prefix of every control name; the numeric suffix is the control's position, e.g. the third
	 * control is UserInput2. Helpers look up UserInput0, UserInput1, UserInput3,
	 * display.UserInput2 and display.UserInput4 by these fixed names, so builders must keep their
	 * order of controls.
	 */
	public static final String USER_INPUT_CONTROL = "UserInput";

	/**
	 * Session key for a Vector of Object[4] arrays {entity, column, operator, value}; the array at
	 * index i belongs to control UserInput i.
	 */
	public static final String USER_INPUT_VALUES = "userInputValues";
	/**
	 * Session key for the conditions; the template and fixed builders store a Vector of condition
	 * strings, while the Crystal builder stores a HashMap, so code reading this key sees either
	 * type.
	 */
	public static final String USER_INPUT_CONDITIONS = "userInputConditions";
	/**
	 * onChange handler of the audit event category dropdown; its '21' literal equals the ID that
	 * getXML routes to the audit event builder.
	 */
	private static final String JAVASCRIPT_UPDATEACTIONDROPDOWN = "javascript:updateActionDropdown(document.forms['body'],'21');";
	
	/**
	 * onChange handler of the ACI category dropdown, attached only when the posted operation
	 * parameter is 14, the ID getXML routes to the ACI builder.
	 */
	private static final String JAVASCRIPT_ACITARGETDROPDOWN = "javascript:updateACITargetDropdown(document.forms['body'],'14');";


	public static final String USER_INPUT_SUMMARY = "userInputSummary";

	/**
	 * Constructor
	 */
	public UserInputXML(int reportID, String reportType, String reportSubType,
			HttpServletRequest req) {
		// Stores the arguments only; nothing is looked up until getXML runs, and every later step
		// reads this request.
		this.reportID = reportID;
		this.reportType = reportType;
		this.reportSubType = reportSubType;
		this.req = req;
	}

	// The user inputs of the ACI report are fixed
	private String getXMLForACIReport(AuthenticationObject signedToken)
	throws ModelCommunicationException, ObjectNotFoundException, Exception {

		// Emits five controls in a fixed order: name box UserInput0, category UserInput1, target
		// UserInput2, scope UserInput3 and container DN search UserInput4. The category dropdown
		// and target class list read UserInput1, the scope dropdown reads UserInput3 and the
		// search control reads display.UserInput4, so moving these blocks breaks those lookups.
		StringBuffer xml = new StringBuffer("");                
		//Create the Vector which has the user input conds and values
		Vector userInputValues = new Vector();
		Vector userInputConditions = new Vector();
		int userInputCount = 0;
		String cond = null;
		Object[] nameValues = null;        
		// Input box for  "aci.name"
		cond = "ACI.NAME Like";
		// The condition and its values array are inserted at the same index as the control's
		// suffix, which keeps both session Vectors aligned with the control names.
		userInputConditions.add(userInputCount, cond);
		// The fourth slot, the value, stays null here; only entity, column and operator describe
		// the control.
		nameValues = new Object[]{"aci", "name", "like", null};
		userInputValues.add(userInputCount, nameValues);      
		// The name box is built directly rather than through the widget lookup; concatenating with
		// "" turns each Object slot into a String.
		String xmlForInput  = getACINameTextBox(nameValues[0]+"", nameValues[1]+"", nameValues[2]+"", USER_INPUT_CONTROL + userInputCount);
		// A null result only adds no markup; the count still advances so numbering stays aligned
		// with the session Vectors.
		if (xmlForInput != null) {
			xml.append(xmlForInput);
		}
		userInputCount++;             
		// Dropdown box for  "aci.category"
		cond = "ACI.category =";
		userInputConditions.add(userInputCount, cond);
		Object[] categoryValues = new Object[]{"aci", "category", "=", null};
		userInputValues.add(userInputCount, categoryValues);
		// Category and target go through getXMLForUserInput, so the widget table in UserInputUtil
		// decides which control each one gets.
		xmlForInput  = getXMLForUserInput(signedToken, categoryValues[0]+"", categoryValues[1]+"", categoryValues[2]+"", USER_INPUT_CONTROL + userInputCount);
		if (xmlForInput != null) {
			xml.append(xmlForInput);
		}    
		userInputCount++;      
		// Dropdown box for  "aci.target"
		cond = "ACI.target =";
		userInputConditions.add(userInputCount, cond);
		Object[] targetValues = new Object[]{"aci", "target", "=", null};
		userInputValues.add(userInputCount, targetValues);
		xmlForInput  = getXMLForUserInput(signedToken, targetValues[0]+"", targetValues[1]+"", targetValues[2]+"", USER_INPUT_CONTROL + userInputCount);
		if (xmlForInput != null) {
			xml.append(xmlForInput);
		} 
		userInputCount++;            
		// Dropdown box for  "aci.scope"
		cond = "ACI.scope =";
		userInputConditions.add(userInputCount, cond);
		Object[] scopeValues = new Object[]{"aci", "scope", "=", null};
		userInputValues.add(userInputCount, scopeValues);
		// Scope has its own builder, which reads the posted UserInput3 to keep the user's last
		// choice selected.
		xmlForInput  = getACIScopeDropdownControl(scopeValues[0]+"", scopeValues[1]+"", scopeValues[2]+"", USER_INPUT_CONTROL + userInputCount, signedToken.getTenantDN());
		if (xmlForInput != null) {
			xml.append(xmlForInput);
		} 
		userInputCount++;     
		// Search box for  "organizationalcontainer.DN"
		cond = "organizationalcontainer.DN =";
		userInputConditions.add(userInputCount, cond);
		Object[] dnValues= new Object[]{"organizationalcontainer", "dn", "=", null};
		userInputValues.add(userInputCount, dnValues);
		// This search control takes display text from the posted display.UserInput4 when operation
		// is 14, so its shown selection survives a re-render.
		xmlForInput  = getXMLForUserInput(signedToken, dnValues[0]+"", dnValues[1]+"", dnValues[2]+"", USER_INPUT_CONTROL + userInputCount);
		if (xmlForInput != null) {
			xml.append(xmlForInput);
		} 
		userInputCount++;  

		// getSession(false) returns null when no session exists, so the caller must have created
		// one before this render.
		HttpSession thisSession = req.getSession(false);
		// setAttribute replaces whatever an earlier render stored under these keys; only the
		// latest form's mapping remains in the session.
		thisSession.setAttribute(USER_INPUT_VALUES, userInputValues); 
		thisSession.setAttribute(USER_INPUT_CONDITIONS, userInputConditions);             
		// Hidden count tells the submit side how many UserInputN fields to read; after five
		// increments it is 5 here.
		Tag input = new Tag("input");
		input.addAttribute("type", "hidden");
		input.addAttribute("name", "userInputCount");
		input.addAttribute("value", userInputCount+"");
		xml.append(input.toString());  

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getXMLForACIReport"," xml ="+xml.toString());

		return xml.toString();        
	}  


	// The user input of the reconciliation report is fixed
	private String getXMLForReconReport(AuthenticationObject signedToken) throws Exception {
		// Single control UserInput0 for the service DN; getXMLForUserInput starts the service
		// search at NONE instead of ANY when reportID is 20, the ID routed here.
		StringBuffer xml = new StringBuffer("");                
		//Create the Vector which has the user input conds and values
		Vector userInputValues = new Vector();
		Vector userInputConditions = new Vector();
		int userInputCount = 0;
		String cond = null;
		Object[] userInputValuesArr = null;
		// Search box for  "service dn"
		cond = "Service.dn Like";
		userInputConditions.add(userInputCount, cond);
		userInputValuesArr = new Object[]{"Service", "dn", "=", null};
		userInputValues.add(userInputCount, userInputValuesArr);      
		String xmlForInput  = getXMLForUserInput(signedToken, userInputValuesArr[0]+"", userInputValuesArr[1]+"", userInputValuesArr[2]+"", USER_INPUT_CONTROL + userInputCount);
		if (xmlForInput != null) {
			xml.append(xmlForInput);
		}    
		userInputCount++;
		// Same session keys as the other builders; the Vectors hold one entry each.
		HttpSession thisSession = req.getSession(false);
		thisSession.setAttribute(USER_INPUT_VALUES, userInputValues); 
		thisSession.setAttribute(USER_INPUT_CONDITIONS, userInputConditions);
		// Hidden count ends at 1 for this form.
		Tag input = new Tag("input");
		input.addAttribute("type", "hidden");
		input.addAttribute("name", "userInputCount");
		input.addAttribute("value", userInputCount+"");
		xml.append(input.toString());
		return xml.toString();
	}             

	/**
	 * Builds five controls through getXMLForAuditEventUserInput: category dropdown UserInput0,
	 * action dropdown UserInput1, person search UserInput2, and timestamp dates UserInput3 (after)
	 * and UserInput4 (before). The dropdown and search helpers test the control name and read the
	 * posted UserInput0 and display.UserInput2, so this order must be kept.
	 */
	private String getXMLForAuditEventReport(AuthenticationObject signedToken) throws InvalidReportColumnException, CreateException, 
	NamingException, RemoteException, SQLException, SAXException, FileNotFoundException, IOException, Exception {
		
		StringBuffer xml = new StringBuffer("");
		Locale locale = getLocale(req);
		//Create the Vector which has the user input conds and values
		Vector userInputValues = new Vector();
		Vector userInputConditions = new Vector();      
		int userInputCount = 0;
		String cond = null;
		Object[] eventCategoryValues = null;
		Object[] actionValues = null;       
		// Dropdown box for  "audit_event.itim_event_category"
		cond = "Audit_event.itim_event_category =";
		userInputConditions.add(userInputCount, cond);
		eventCategoryValues = new Object[]{"Audit_event", "itim_event_category", "=", null};
		userInputValues.add(userInputCount, eventCategoryValues);       
		// The first dropdown becomes UserInput0, which the dropdown helper recognises by name to
		// list the categories and attach the onChange script.
		String xmlForInput  = getXMLForAuditEventUserInput(signedToken, eventCategoryValues[0]+"", eventCategoryValues[1]+"", eventCategoryValues[2]+"", USER_INPUT_CONTROL + userInputCount);
		if (xmlForInput != null) {
			xml.append(xmlForInput);
		}    
		userInputCount++;      
		// Dropdown box for  "audit_event.action"
		cond = "Audit_event.action =";
		userInputConditions.add(userInputCount, cond);
		actionValues = new Object[]{"Audit_event", "action", "=", null};
		userInputValues.add(userInputCount, actionValues);       
		// UserInput1 is the action dropdown; its options depend on the category posted as
		// UserInput0.
		xmlForInput  = getXMLForAuditEventUserInput(signedToken, actionValues[0]+"", actionValues[1]+"", actionValues[2]+"", USER_INPUT_CONTROL + userInputCount);
		if (xmlForInput != null) {
			xml.append(xmlForInput);
		}    
		userInputCount++;      
		// Box for  "person.dn"
		cond = "person.dn = ";
		userInputConditions.add(userInputCount, cond);
		Object[] personValues = new Object[]{"Person", "dn", "=", null};
		userInputValues.add(userInputCount, personValues);       
		// If getWidget maps this pair to anything other than searchPerson, date or dropdown, the
		// helper returns null and the slot gets no markup while its condition is still stored.
		xmlForInput  = getXMLForAuditEventUserInput(signedToken, personValues[0]+"", personValues[1]+"", personValues[2]+"", USER_INPUT_CONTROL + userInputCount);
		if (xmlForInput != null) {
			xml.append(xmlForInput);
		}   
		userInputCount++;
		// Create date box for timestamp >
		cond = "Audit_event.timestamp >";
		userInputConditions.add(userInputCount, cond);
		// Operator ">" makes getDateControlForAuditEvent default the date with rollBy -1; the "<"
		// box below keeps rollBy 0.
		Object[] timestampAfterValues = new Object[]{"Audit_event", "timestamp", ">", null};
		userInputValues.add(userInputCount, timestampAfterValues);       
		xmlForInput  = getXMLForAuditEventUserInput(signedToken, timestampAfterValues[0]+"", timestampAfterValues[1]+"", timestampAfterValues[2]+"", USER_INPUT_CONTROL + userInputCount);
		if (xmlForInput != null) {
			xml.append(xmlForInput);
		}
		userInputCount++;
		// Create date box for timestamp <
		cond = "Audit_event.timestamp <";
		userInputConditions.add(userInputCount, cond);
		Object[] timestampBeforeValues = new Object[]{"Audit_event", "timestamp", "<", null};
		userInputValues.add(userInputCount, timestampBeforeValues);       
		xmlForInput  = getXMLForAuditEventUserInput(signedToken, timestampBeforeValues[0]+"", timestampBeforeValues[1]+"", timestampBeforeValues[2]+"", USER_INPUT_CONTROL + userInputCount);
		if (xmlForInput != null) {
			xml.append(xmlForInput);
		}

		userInputCount++;

		// Stores the five conditions and value arrays under the shared session keys.
		HttpSession thisSession = req.getSession(false);
		thisSession.setAttribute(USER_INPUT_VALUES, userInputValues); 
		thisSession.setAttribute(USER_INPUT_CONDITIONS, userInputConditions);             
		Tag input = new Tag("input");
		input.addAttribute("type", "hidden");
		input.addAttribute("name", "userInputCount");
		// Hidden count is 5 for this form.
		input.addAttribute("value", userInputCount+"");
		xml.append(input.toString());  

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getXMLForAuditEventReport"," xml ="+xml.toString());
		return xml.toString();     
	}


	/**
	 * Derives controls from the saved report template: parses its query, keeps only conditions
	 * that carry the '_USERINPUT_' marker and builds one control per such condition through
	 * getXMLForUserInput. Only marked conditions are numbered, so UserInputN counts marked
	 * conditions, not all conditions of the query.
	 */
	private String getXMLForCustomReport(AuthenticationObject signedToken, Locale locale) throws AdhocReportException, 
	InvalidReportColumnException, ModelCommunicationException, ObjectNotFoundException, CreateException, 
	NamingException, RemoteException, SQLException, FileNotFoundException, IOException, Exception {

		StringBuffer xml = new StringBuffer("");   
		// Looks up the report manager home by its JNDI name and loads the template for reportID
		// under the caller's token.
		AdhocReportManagerHome reportManagerHome = (AdhocReportManagerHome)EJBFactory.getHome("wf_ejb.enroleejb.AdhocReportManagerHome", AdhocReportManagerHome.class);
		AdhocReportManager reportManager = reportManagerHome.create();
		AdhocReportTemplate reportTemplate = reportManager.getReportTemplate(signedToken, reportID);
		QueryParser qp = null;

		//Retriving conditions and their values individually from reportTemplate
		qp =  new QueryParser(reportTemplate.getReportXML().getQuery().toString());
		// Conditions come out of the QueryParser as strings, one per clause of the saved query.
		Collection conds = qp.getConditions();
		Iterator itrConds = conds.iterator();
		int i = 0;
		int userInputCount = 0;
		String cond = null;
		//Create the Vector which has the user input conds and values
		Vector userInputValues = new Vector();
		Vector userInputConditions = new Vector();

		//Columns used to resolve the entity and attribute of each condition
		AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class);
		AdhocSchemaManager schemaMgr = schemaManagerHome.create(locale);
		// Column map from the schema manager; getClauseComponents hands it to
		// Helper.getEntityAttrib to turn the query's names into the entity and attribute keys the
		// widget lookup expects.
		HashMap columnsMap = schemaMgr.getColumns(signedToken, true);

		while (itrConds.hasNext()) {  

			cond = (String) itrConds.next();

			//conditions without a user input marker are skipped
			if (cond.indexOf("'_USERINPUT_'") == -1) {                  
				continue;
			}

			//else we need to remove the "'_USERINPUT_'" string from the condition
			//before building XML
			int idx = cond.indexOf("'_USERINPUT_'");                
			// Cuts the condition before the marker and also drops the character just before it;
			// e.g. "person.name = '_USERINPUT_'" has the marker at index 14, so substring(0, 13)
			// gives "person.name =" without the trailing space.
			cond = cond.substring(0, idx-1);            
			// The stripped condition is what the session keeps, at the same index as the control.
			userInputConditions.add(userInputCount, cond); 

			// Eight slots filled by getClauseComponents: function1, entity1, field1, operator,
			// function2, entity2, field2 and condition, each "-1" when not found; only slots 1 to
			// 3 are used below.
			String [] clauseComponents = {"-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1"};  

			getClauseComponents(cond, clauseComponents, columnsMap);    

			// Resolved left-hand entity, field and operator become the stored values; the value
			// slot stays null.
			Object[] conditionValues = new Object[]{clauseComponents[1], clauseComponents[2], clauseComponents[3], null};
			userInputValues.add(userInputCount, conditionValues);    

			// The same three components choose the widget, so the control and its session entry
			// always describe the same column.
			String xmlForInput  = getXMLForUserInput(signedToken, clauseComponents[1], clauseComponents[2], clauseComponents[3], USER_INPUT_CONTROL + userInputCount);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getXMLForCustomReport"," xmlForInput: ="+xmlForInput);
			if (xmlForInput != null) {                    
				xml.append(xmlForInput);                    
			}
			i++;
			userInputCount++;
		}

		// Conditions and values are stored only after the loop, so a failure while parsing leaves
		// the session keys from any earlier render.
		HttpSession thisSession = req.getSession(false);
		thisSession.setAttribute(USER_INPUT_VALUES, userInputValues); 
		thisSession.setAttribute(USER_INPUT_CONDITIONS, userInputConditions);             
		Tag input = new Tag("input");
		input.addAttribute("type", "hidden");
		input.addAttribute("name", "userInputCount");
		input.addAttribute("value", userInputCount+"");
		// Hidden count equals the number of marked conditions; a query with no marker yields only
		// this input with value 0.
		xml.append(input.toString());  

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getXMLForCustomReport"," Returning from getXMLForCustomReport : XMl = "+xml.toString());

		return xml.toString();     
	}


	/**
	 * Builds one control per Crystal parameter field by finding the record-filter item whose text
	 * mentions the parameter and resolving its database field to an entity and attribute. A
	 * parameter with no such item still takes a number and a values entry with null slots, but
	 * produces no markup. Conditions go into a HashMap rather than a Vector.
	 */
	private String getXMLForCrystalReport(AuthenticationObject signedToken, ReportDocumentCR reportDocumentCR) throws ModelCommunicationException, 
	ObjectNotFoundException, SQLException, NamingException, IOException, ReportSDKException, ReportDocumentCRNotInitializedException,
	NotSupportedException, CreateException, ApplicationException {
		Locale locale = getLocale(req);
		StringBuffer xml = new StringBuffer("");
		// retriving parameter fields from reportTemplate    
		Collection conds = reportDocumentCR.getParameterFields();
		ReportClientDocument crystalReportDocument = reportDocumentCR.getReportClientDocument();
		DataDefController dataDefController = crystalReportDocument.getDataDefController();
		DataDefinition dataDefinition = dataDefController.getDataDefinition();
		// Record filter of the report's data definition; its items are the formula filters
		// searched for each parameter.
		Filter filter = (Filter )dataDefinition.getRecordFilter();

		// Retriving all the formula filters
		FilterItems filterItems = filter.getFilterItems();
		//Create the Vector which has the user input conds and values
		Vector userInputValues = new Vector();
		HashMap userInputConditions = new HashMap();       
		Iterator itrConds = conds.iterator();
		int i = 0;

		while (itrConds.hasNext()) {
			ParameterField cond = (ParameterField)itrConds.next();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getXMLForCrystalReport"," Condition="+cond);    

			// Each ParameterField is also put as a key with a placeholder Object, next to the
			// UserInputN-to-field entry added after the lookup, so the map holds both kinds of
			// entries.
			userInputConditions.put(cond, new Object());          
			String entity = null;
			String attribute = null;
			String operator = null;
			// Returns {entity, attribute, operator}, or null when no even-indexed database-field
			// filter item mentions the parameter.
			String [] entityAndAttribute = getEntityAndAttributeInFilter(signedToken, reportDocumentCR, filterItems, cond, locale);
			if (entityAndAttribute != null) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getXMLForCrystalReport"," entity="+entityAndAttribute[0]+" column="+entityAndAttribute[1]+" operator="+ entityAndAttribute[2] );                
			}
			Object[] conditionValues = new Object[4];
			if (entityAndAttribute != null) {    
				entity = entityAndAttribute[0];                
				attribute = entityAndAttribute[1]; 
				operator = entityAndAttribute[2];
				conditionValues[0] = entity;
				conditionValues[1] = attribute;
				conditionValues[2] = operator;
				// Value slot gets a placeholder Object instead of null for matched parameters.
				conditionValues[3] = new Object();

				// The control name uses i, the position among all parameters, so it stays aligned
				// with the values Vector even when an earlier parameter produced no markup.
				String xmlForInput  = getXMLForUserInput(signedToken, entity, attribute, operator, USER_INPUT_CONTROL + i);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getXMLForCrystalReport"," xmlForInput: ="+xmlForInput);
				if (xmlForInput != null) {                    
					xml.append(xmlForInput);                    
				}
			}
			// Keyed by control name, e.g. UserInput0 maps to the first parameter field, for use
			// when the form is submitted.
			userInputConditions.put(USER_INPUT_CONTROL+i, cond);
			userInputValues.add(i, conditionValues);    
			i++;
		}
		HttpSession thisSession = req.getSession(false);
		thisSession.setAttribute(USER_INPUT_VALUES, userInputValues); 
		thisSession.setAttribute(USER_INPUT_CONDITIONS, userInputConditions);             
		Tag input = new Tag("input");
		input.addAttribute("type", "hidden");
		input.addAttribute("name", "userInputCount");
		// Count is the number of parameter fields, which equals the final i because every field
		// adds one Vector entry.
		input.addAttribute("value", conds.size()+"");
		xml.append(input.toString());  
		return xml.toString();
	}


	/**
	 * Creates a sub xml format of the user input xml.
	 * @return <code>String</code> that has the user input xml format.  
	 * @throws CreateException
	 * @throws NamingException
	 * @throws RemoteException
	 * @throws SQLException
	 * @throws SAXException
	 * @throws ReportSDKException
	 * @throws Exception
	 */
	public String getXML(AuthenticationObject signedToken, Locale locale) throws ReportNotFoundException, InvalidReportColumnException, 
	CreateException, NamingException, RemoteException, SQLException, SAXException, FileNotFoundException, IOException, ReportSDKException, Exception {
		// IDs 14, 20 and 21 have fixed forms; every other ID is treated as a template report whose
		// query carries '_USERINPUT_' markers. Only the template branch uses the locale argument;
		// the fixed forms take theirs from the request.
		if (reportID == 14) {
			return getXMLForACIReport(signedToken);
		} else {
			if (reportID == 20) {
				return getXMLForReconReport(signedToken);
			} else {
				if (reportID == 21) {
					return getXMLForAuditEventReport(signedToken);
				}  				
				return getXMLForCustomReport(signedToken, locale);  
			}
		}        
	}

	/**
	 * Crystal variant: all controls come from the parameter fields of the given document, while
	 * reportID still steers labels and defaults inside the helpers.
	 */
	public String getXML(AuthenticationObject signedToken, ReportDocumentCR reportDocument) throws CreateException, 
	NamingException, RemoteException, SQLException, FileNotFoundException, IOException, ReportSDKException, Exception {        

		return getXMLForCrystalReport(signedToken, reportDocument);
	} 

	/**
	 * Resolved from the request on each call, so every helper reads the locale afresh instead of
	 * sharing a cached value.
	 */
	private Locale getLocale(HttpServletRequest req) {
		return LocaleUtil.getLocale(req);
	}
	/**
	 * Looks a key up in the bundles Messages, Labels, CustomLabels and reportingLabels in that
	 * order and returns the first hit; if all four miss, the key itself is returned. Example: a
	 * key present only in CustomLabels fails the first two lookups and is returned from the third.
	 */
	private String getLabel(String key, Locale locale){
		String label = null;    
		ResourceBundle labels = ResourceBundle.getBundle("Messages", locale);
		try{
			label = labels.getString(key);      
		} catch (MissingResourceException mre){
			try{
				labels = ResourceBundle.getBundle("Labels", locale);
				label = labels.getString(key);    
			} catch (MissingResourceException e){                
				try{
					labels = ResourceBundle.getBundle("CustomLabels", locale);                    
					label = labels.getString(key);
				} catch (MissingResourceException ex){
					try{
						labels = ResourceBundle.getBundle("reportingLabels", locale);
						label = labels.getString(key);
					} catch(MissingResourceException exi){
						return key; 
					}

				}        
			}
		}
		// A null or empty label also falls back to the key, so the form never shows a blank label.
		if ((label == null ) || (label.equals(""))) {
			return key;
		} else {
			return label;
		}                
	}

	/**
	 * Gets an xml block as per the entity, column and operator specified
	 * @param entity
	 * @param column
	 * @param operator
	 * @param nameOfControl - will be used to set the name of the control.
	 * @return <code>String</code> which is the XML for the user input
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 * @throws ApplicationException 
	 */
	private String getXMLForUserInput(AuthenticationObject signedToken, String entity, String column, String operator, String nameOfControl) throws ModelCommunicationException,
	ObjectNotFoundException, ApplicationException {
		// Dispatches on the widget name from UserInputUtil.getWidget(entity, column); most names
		// are matched exactly, while searchIdentitymanageruser, searchAccount, searchServicetype,
		// aciCategoryDropdown and aciTargetDropdown are matched ignoring case. Any other name
		// falls through to a plain text box.
		Locale locale = getLocale(req);
		// Passed to the search controls to localise their starting value, such as the ANY
		// constant.
		I18NMessage labels = new I18NMessage(locale, "reportingLabels");

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getXMLForUserInput"," Calling UserInputUtil.getWidget for entity ="+ entity 
				+ " and column ="+column);

		String widget = UserInputUtil.getWidget(entity, column);
		String anyValue = UserInputUtil.ANY;        
		// Search widgets all go through getSearchControl, differing in the category string written
		// to the hidden category field for the search popup.
		if (widget.equals("searchPerson")) {                   
			return getSearchControl(signedToken, "input", nameOfControl, anyValue,"Person" ,"" ,"","" ,"true", 
					entity, column, operator, labels, anyValue, "statebutton", "personOrContainer");
		} else {
			if(widget.equals("searchService")){
				String defaultValue = anyValue;

				// Report 20, the ID routed to the fixed service form, starts the service search at
				// NONE instead of ANY.
				if (reportID == 20) {
					defaultValue = UserInputUtil.NONE;
				}

				return getSearchControl(signedToken, "input", nameOfControl, defaultValue ,"Service" ,"" ,"","" ,"true", 
						entity, column, operator, labels, defaultValue, "statebutton", "");
			} else {
				if (widget.equals("searchRole")){
					String defaultValue = anyValue;

					// Reports 2 and 27 start the role search at NONE; this branch is also the only
					// one that sets the hidden class field, to Role.
					if (reportID == 2 || reportID == 27) {
						defaultValue = UserInputUtil.NONE;
					}

					return getSearchControl(signedToken, "input", nameOfControl, defaultValue ,"Role" ,"" ,"Role","" ,"true", 
							entity, column, operator, labels, anyValue, "statebutton", "");
				} else {
					if (widget.equalsIgnoreCase("searchIdentitymanageruser")){
						return getSearchControl(signedToken, "input", nameOfControl, anyValue, "SystemUser", "", "", "", "true", 
								entity, column, operator, labels, anyValue, "statebutton", "");
					} else if (widget.equalsIgnoreCase("searchAccount")) {
						return getSearchControl(signedToken, "input", nameOfControl, anyValue, "Account", "", "", "", "true", 
								entity, column, operator, labels, anyValue, "statebutton", "");
					} else {                        
						if (widget.equals("searchBusinessunit")){

							// Business-unit search passes a comma-separated list of container
							// categories as its category.
							return getSearchControl(signedToken, "input", nameOfControl, anyValue,"SecurityDomain,BusinessPartnerOrganization,Location,Organization,OrganizationUnit", "" ,"","" ,"true", 
									entity, column, operator, labels, anyValue, "statebutton", "personOrContainer");
						} else {
							// Checked before the date branch and returns at once, so no other
							// widget test follows it.
							if (widget.equalsIgnoreCase("searchServicetype")) {
								return getServiceTypeControl(entity, column, operator, nameOfControl);
							}


							if (widget.equals("date")) {                        
								return getDateControl(entity, column, operator, nameOfControl);
							} else {                            
								if (widget.equals("numericText")) {
									return numericTextControl(entity, column, operator, nameOfControl);
								} else {
									if (widget.equals("dropdown")) {    
										return getDropDownControl(entity, column, operator, nameOfControl);
									} else {
										if (widget.equalsIgnoreCase("aciCategoryDropdown")) {
											return getACICategoryDropdownControl(entity, column, operator, nameOfControl);
										} else if (widget.equalsIgnoreCase("aciTargetDropdown")) {
											return getACITargetDropdownControl(entity, column, operator, nameOfControl,signedToken);
										} else {
											// Fallback for every widget name not matched above.
											return getTextBox(entity, column, operator, nameOfControl);
										}
									}
								}                              
							}                            
						}
					}
				}
			}
		}      
	}

	/**
	 * Renders a read-only display box with search and clear buttons, plus hidden fields that carry
	 * the popup settings and the selected DN under fieldName itself. For non-administrators the DN
	 * is pre-filled with the caller's own identity for process.requester, for process.requestee,
	 * and for person.dn on reports 7, 8, 9, 32, 33 and 34, with display text taken from eruid or
	 * cn.
	 */
	private String getSearchControl(AuthenticationObject signedToken, String controlType, String fieldName, String fieldValue,
			String category, String precludedClasses, String className, String base, String orgSubTreeSearch,
			String entity, String column, String operator, I18NMessage labels, String defaultValue, String buttonType, String script)
			throws ModelCommunicationException, ObjectNotFoundException, ApplicationException {        

		Tag input = null;
		Input hiddenField = null;
		String dnValue = fieldValue; 
		// Display text starts as the localised form of fieldValue, e.g. the ANY constant, while
		// dnValue starts as the raw constant.
		String displayValue = labels.getMessage(fieldValue); 

		// For process.requester the user's own DN is looked up as an account and its first eruid
		// value becomes the display text; when the attribute is absent the localised default text
		// stays.
		if (((entity+"."+column).equalsIgnoreCase("process.requester")) && !(SynchronizationHelper.isSystemAdministrator(signedToken.getUserDN()))) {
			dnValue = signedToken.getUserDN().getAsString();
			AccountSearch accountSearch = new AccountSearch();

			AccountEntity account = accountSearch.lookup(new DistinguishedName(dnValue));
			AttributeValue av = account.getDirectoryObject().getAttribute("eruid");
			if(av!=null) {
				Collection values = av.getValues();
				Iterator itrValues = values.iterator();

				if(itrValues.hasNext()){        
					Object objValue = itrValues.next();                    
					displayValue = (String)objValue;
				}    
			}	
		}

		// Person.dn pre-fill applies only to the listed report IDs; every other report keeps the
		// default value.
		if (((entity+"."+column).equalsIgnoreCase("person.dn")) && !(SynchronizationHelper.isSystemAdministrator(signedToken.getUserDN())) &&
				(reportID == 7 || reportID == 8 ||
						reportID == 9 || reportID == 32 || reportID == 34 ||
						reportID == 33)) {

			// getPersonDN maps the signed-in user's DN to a person DN, whose first cn value
			// becomes the display text.
			dnValue = SynchronizationHelper.getPersonDN(signedToken.getUserDN()).getAsString();
			PersonSearch personSearch = new PersonSearch();
			PersonEntity person = personSearch.lookup(new DistinguishedName(dnValue));
			AttributeValue av = person.getDirectoryObject().getAttribute("cn");
			if(av!=null) {
				Collection values = av.getValues();
				Iterator itrValues = values.iterator();
				if(itrValues.hasNext()){
					Object objValue = itrValues.next();
					displayValue = (String)objValue;
				}
			} 
		}

		// Same person lookup as for person.dn, but for every report ID.
		if (((entity+"."+column).equalsIgnoreCase("process.requestee")) && !(SynchronizationHelper.isSystemAdministrator(signedToken.getUserDN()))) {

			dnValue = SynchronizationHelper.getPersonDN(signedToken.getUserDN()).getAsString();
			PersonSearch personSearch = new PersonSearch();
			PersonEntity person = personSearch.lookup(new DistinguishedName(dnValue));
			AttributeValue av = person.getDirectoryObject().getAttribute("cn");
			if(av!=null) {
				Collection values = av.getValues();
				Iterator itrValues = values.iterator();
				if(itrValues.hasNext()){
					Object objValue = itrValues.next();
					displayValue = (String)objValue;
				}
			}
		}    

		Locale locale = getLocale(req);        
		String label = UserInputUtil.getUserInputLabel(reportID, entity, column, null, null, locale);
		StringBuffer sb = new StringBuffer();    
		Tag format = new Tag("formElement");
		format.addAttribute("label", label);
		sb.append(format.open());
		Tag searchControl = new Tag("searchControl");

		sb.append(searchControl.open());  
		Tag comboItem = new Tag("comboItem");
		sb.append(comboItem.open());
		// When the posted operation parameter is 14, the display text posted for UserInput4
		// replaces the computed one, so the ACI container search keeps its shown selection on
		// re-render.
		String reportId = req.getParameter("operation");
		if (reportId != null && Integer.parseInt(reportId) == 14){

			String tempdisplayValue = req.getParameter("display.UserInput4");           
			if(tempdisplayValue!=null)
				displayValue=tempdisplayValue;
		}                                

		input = new Tag("input");
		input.addAttribute("name", "display."+fieldName);
		// Display text is escaped with TextUtility before it is placed in the attribute.
		input.addAttribute("value", TextUtility.escapeSpecialCharacters(displayValue));
		input.addAttribute("size", "45");
		input.addAttribute("type", "text");
		input.addAttribute("readonly", "true");            
		sb.append(input.toString());
		// Both buttons name the field in their script calls; the hidden inputs below use the same
		// fieldName as suffix or as their full name.
		String linkSearch = "javascript:showSearchPopup('"+fieldName+"');";
		sb.append(getComboButton("buttonsearch", "add", "add", linkSearch, "search", fieldName, "searchimage."+fieldName));

		String linkClear = "javascript:setDefaultInputFieldValue('"+fieldName+"')";
		sb.append(getComboButton("buttonclear", "clear", "clear", linkClear, "clear", fieldName, "clearimage."+fieldName));

		hiddenField = new Input("hidden", "category."+fieldName, category);
		sb.append(hiddenField.toString());
		hiddenField = new Input("hidden", "precludedClasses."+fieldName, precludedClasses);
		sb.append(hiddenField.toString());

		hiddenField = new Input("hidden", "class."+fieldName, className);
		sb.append(hiddenField.toString());

		hiddenField = new Input("hidden", "type."+fieldName, controlType);
		sb.append(hiddenField.toString());

		hiddenField = new Input("hidden", "base."+fieldName, base);
		sb.append(hiddenField.toString());

		// The DN the form submits is this hidden input named exactly fieldName, e.g. UserInput4,
		// while the visible box is display.UserInput4.
		hiddenField = new Input("hidden", fieldName, dnValue);
		sb.append(hiddenField.toString());

		hiddenField = new Input("hidden", "orgSubTreeSearch."+fieldName, orgSubTreeSearch);
		sb.append(hiddenField.toString());

		// The starting DN and text are kept in defaultValue.* and localizeDefaultValue.* fields
		// alongside the clear button's setDefaultInputFieldValue call.
		hiddenField = new Input("hidden", "defaultValue."+fieldName, dnValue);            
		sb.append(hiddenField.toString());  

		hiddenField = new Input("hidden", "localizeDefaultValue."+fieldName, 
				TextUtility.escapeSpecialCharacters(displayValue));            
		sb.append(hiddenField.toString());  

		sb.append(comboItem.close());
		sb.append(searchControl.close());
		sb.append(format.close());

		return sb.toString();
	}

	/**
	 * Writes a comboButton element with nested type, name, url, image, method, imageName,
	 * userInput and command children; the name is buttonName.fieldName, e.g. search.UserInput2,
	 * and the type is always stateButton.
	 */
	private String getComboButton(String image, String method, String command, String link, String buttonName, String fieldName, String imageName) {
		StringBuffer sb = new StringBuffer();
		Tag comboButtonTag = new Tag("comboButton");
		sb.append(comboButtonTag.open());
		Tag buttonTag = new Tag("button");
		sb.append(buttonTag.open());
		Tag imageTypeTag = new Tag("type");
		sb.append(imageTypeTag.open());
		sb.append("stateButton");
		sb.append(imageTypeTag.close());
		String name = buttonName+"."+fieldName;

		Tag buttonNameTag = new Tag("name");
		sb.append(buttonNameTag.open());
		sb.append(name);
		sb.append(buttonNameTag.close());
		Tag urlTag = new Tag("url");
		sb.append(urlTag.open());
		sb.append(link);
		sb.append(urlTag.close());
		Tag imageTag = new Tag("image");
		sb.append(imageTag.open());
		sb.append(image);
		sb.append(imageTag.close());
		Tag methodTag = new Tag("method");
		sb.append(methodTag.open());
		sb.append(method);
		sb.append(methodTag.close());
		Tag imageNameTag = new Tag("imageName");
		sb.append(imageNameTag.open());
		sb.append(imageName);
		sb.append(imageNameTag.close());
		Tag userInputTag = new Tag("userInput");
		sb.append(userInputTag.open());
		sb.append(fieldName);
		sb.append(userInputTag.close());
		Tag commandTag = new Tag("command");
		sb.append(commandTag.open());
		sb.append(command);
		sb.append(commandTag.close());
		sb.append(buttonTag.close());
		sb.append(comboButtonTag.close());
		return sb.toString(); 
	}
	/**
	 * Builds the service type dropdown, listing the service profiles and "Any".
	 * @param entity
	 * @param column
	 * @param operator
	 * @param nameOfControl 
	 * @return the XML of the dropdown
	 * @throws ApplicationException 
	 */
	private String getServiceTypeControl(String entity, String column,
			String operator, String nameOfControl) throws ApplicationException {
		// One option per service profile, valued by profile name and labelled with its
		// CustomLabels text, then a preselected ANY option at the end of the list; the form label
		// is the Labels key serviceType.
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage custom_labels = new I18NMessage(locale, "CustomLabels");
		StringBuffer sb = new StringBuffer();
		String HEAD_TYPE = "serviceType";
		Tag formElement = new Tag("formElement");
		String label = labels.getMessage(HEAD_TYPE);
		formElement.addAttribute("label", label);
		sb.append(formElement.open());

		Tag select_box = new Tag("select");
		select_box.addAttribute("name", nameOfControl);
		// onChange passes this control's name to setServiceClass.
		select_box.addAttribute("onChange", "javascript:setServiceClass('"+nameOfControl+"')");
		sb.append(select_box.open());
		// Profiles are read for the tenant in the session's token, not from the signedToken the
		// builders receive.
		Collection profileNames = getServiceProfiles();
		Iterator it = profileNames.iterator();
		while(it.hasNext()){
			ObjectProfile srvProfile = (ObjectProfile)it.next();
			String profileName = srvProfile.getName();
			String customLabelsPrf = custom_labels.getMessage(profileName);
			Tag dropDownList = new Tag("option", customLabelsPrf);
			dropDownList.addAttribute("value", profileName);
			sb.append(dropDownList.toString());
		}
		Tag dropDownList = new Tag("option", getLabel(UserInputUtil.ANY, locale));
		dropDownList.addAttribute("value", UserInputUtil.ANY);	
		dropDownList.addAttribute("selected", "true");

		sb.append(dropDownList.toString());	

		sb.append(select_box.close());
		sb.append(formElement.close());
		return sb.toString();
	}
	/**
	 * This function returns the list of service profiles available in the environment	  
	 * @return
	 * @throws ApplicationException 
	 */
	private Collection getServiceProfiles() throws ApplicationException {   
		// Rebuilds the token from the session's subject attribute, so both the session and its
		// subject must be present when this runs.
		HttpSession session = req.getSession(false);        
		Subject subject = (Subject)session.getAttribute("subject");        
		AuthenticationObject signedToken =  AuthenticationObjectExtractor.getAuthenticationObject(subject);
		// Profiles are requested by tenant DN and the category Service.
		Collection profiles = ProfileLocator.getProfileByCategory(signedToken.getTenantDN(), "Service");
		if(traceLogger.isLoggable(Level.DEBUG_MAX)){
			traceLogger.text(Level.DEBUG_MAX,this, "getServiceProfiles()", "profiles = "+ profiles);
		}
		return profiles;
	}

	/**
	 * Category dropdown: ANY first, then one option per entity type from getEntityTypes, labelled
	 * through Helper.getLabel with the key ObjectProfileCategory.<type> and escaped. The option
	 * equal to the posted UserInput1, or ANY when none was posted, is marked selected, so the
	 * choice survives a re-render.
	 */
	private String getACICategoryDropdownControl(String entity, String column, String operator, String nameOfControl){  

		Locale locale = getLocale(req);      
		String ACICategory = req.getParameter("UserInput1");
		String reportId = req.getParameter("operation");
		// The onChange hook is attached only when the posted operation is 14.
		boolean isOutOfBox = false;
		if (reportId != null && Integer.parseInt(reportId) == 14)
			isOutOfBox = true;

		if(ACICategory==null){
			ACICategory = UserInputUtil.ANY;
		}
		I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
		StringBuffer sb = new StringBuffer();
		Tag  formElement  = new Tag("formElement");   
		String  label  = adhoclabels.getMessage("CONTEXT");          
		formElement.addAttribute("label", label);
		sb.append(formElement.open());     
		Tag select_box = new Tag("select");
		select_box.addAttribute("name", nameOfControl);
		if (isOutOfBox) {
			select_box.addAttribute("onChange", JAVASCRIPT_ACITARGETDROPDOWN);			
		}
		sb.append(select_box.open());

		// The types include the literal Report, so it is offered here as a category.
		Collection contexts = getEntityTypes();
		Iterator it = contexts.iterator();
		Tag  dropDownList  = new Tag("option", getLabel(UserInputUtil.ANY, locale));
		dropDownList.addAttribute("value", UserInputUtil.ANY); 
		if(UserInputUtil.ANY.equals(ACICategory)){
			dropDownList.addAttribute("selected", "true");
		}
		sb.append(dropDownList.toString());    

		while(it.hasNext()){
			String context = (String)it.next();            
			String customLabelsPrf  = Helper.getLabel("ObjectProfileCategory."+ context, locale);
			customLabelsPrf = TextUtility.escapeSpecialCharacters(customLabelsPrf);
			dropDownList  = new Tag("option", customLabelsPrf);

			// Comparison is exact, so only a posted value that matches a type string reselects it.
			if(context.equals(ACICategory)){
				dropDownList.addAttribute("selected", "true");
			}
			dropDownList.addAttribute("value", context);
			sb.append(dropDownList.toString());
		}    
		sb.append(select_box.close());
		sb.append(formElement.close());
		return sb.toString();
	}


	/**
	 * Target dropdown: options come from getTargetClasses, filtered by the posted UserInput1
	 * category; ANY is first and always selected and the Report entry is left out. Each option
	 * shows the custom label followed by the class name in brackets, e.g. "Label [className]".
	 */
	private String getACITargetDropdownControl(String entity, String column, String operator, String nameOfControl, AuthenticationObject signedToken){  

		Locale locale = getLocale(req);
		I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
		StringBuffer sb = new StringBuffer();
		Tag  formElement  = new Tag("formElement");  
		String  label  = adhoclabels.getMessage("customClass");
		formElement.addAttribute("label", label);
		sb.append(formElement.open());     
		//hidden field that signals an update of the target dropdown
		sb.append(addHiddenFieldForACITargetUpdates());
		Tag select_box = new Tag("select");
		select_box.addAttribute("name", nameOfControl);
		sb.append(select_box.open());
		// The list depends on the category posted as UserInput1, so a category change only takes
		// effect after the form is posted again.
		Collection targetClasses = getTargetClasses(signedToken);
		Iterator it = targetClasses.iterator();
		Tag  dropDownList  = new Tag("option", getLabel(UserInputUtil.ANY, locale));
		dropDownList.addAttribute("value", UserInputUtil.ANY); 
		dropDownList.addAttribute("selected", "true");               
		sb.append(dropDownList.toString());
		while(it.hasNext()){                        
			String targetClass = (String)it.next();
			// Report is removed here even though getTargetClasses adds it.
			if (!targetClass.equals("Report")) {                
				String customLabel = Helper.getCustomLabelForACITarget(signedToken, targetClass, locale);
				customLabel = TextUtility.escapeSpecialCharacters(customLabel);
				dropDownList  = new Tag("option", customLabel + " ["+ targetClass+"]");
				dropDownList.addAttribute("value", targetClass);
				sb.append(dropDownList.toString());
			}
		}    
		sb.append(select_box.close());
		sb.append(formElement.close());
		return sb.toString();
	}

	/**
	 * Scope dropdown: options come from UserInputUtil.getRangeValues for this report and are
	 * labelled by the lower-cased key entity.column.value, e.g. entity aci, column scope and value
	 * V give the key aci.scope.v; ANY uses its own label.
	 */
	private String getACIScopeDropdownControl(String entity, String column, String operator, String nameOfControl, DistinguishedName tenantDN){
		StringBuffer sb = new StringBuffer();
		Locale locale = getLocale(req);
		Tag formElement = new Tag("formElement");
		String label = "";
		label = UserInputUtil.getUserInputLabel(reportID, entity , column, null, null, locale);
		formElement.addAttribute("label", label);
		sb.append(formElement.open());
		Tag select = new Tag("select");        
		select.addAttribute("name", nameOfControl);
		sb.append(select.open());
		String defaultValue = req.getParameter("UserInput3");
		String tempDefaultValue  = UserInputUtil.getDefaultValue(entity, column);
		// A posted UserInput3 wins over the configured default, so the user's last choice stays
		// selected.
		if((defaultValue == null) && (tempDefaultValue != null)){
			defaultValue = tempDefaultValue;
		}  

		String[] rangeValues = UserInputUtil.getRangeValues(entity, column, reportID);
		Tag option = null;
		String value = "";
		String displayVal = "";
		// A null range yields an empty select element.
		if(rangeValues != null){
			for(int i=0; i< rangeValues.length; i++){ 
				value = rangeValues[i];  
				if(value.equals(UserInputUtil.ANY)){
					displayVal = getLabel(UserInputUtil.ANY, locale);
				}else{
					displayVal = getLabel((entity + "." + column + "." + value).toLowerCase(), locale);
				}
				option = new Tag("option", displayVal);
				option.addAttribute("value", value);                
				if(value.equals(defaultValue)){
					option.addAttribute("selected", "true");
				}
				sb.append(option.toString());
			}
		}
		sb.append(select.close());
		sb.append(formElement.close());
		return sb.toString();
	}

	/**
	 * Name box: the starting text is the value posted under this control's name, else the
	 * configured default, else "*".
	 */
	private String getACINameTextBox(String entity, String column, String operator, String nameOfControl){
		StringBuffer sb = new StringBuffer();
		Locale locale = getLocale(req);        
		Tag formElement = new Tag("formElement");
		String label = "";
		label = UserInputUtil.getUserInputLabel(reportID, entity, column, null, null, locale);
		
		String defaultValue = req.getParameter(nameOfControl);
		String tempDefaultValue = UserInputUtil.getDefaultValue(entity, column);

		if ( defaultValue == null ){
			if ( tempDefaultValue == null ) 
				defaultValue = "*";
			else
				defaultValue = tempDefaultValue;
		}

		formElement.addAttribute("label", label);
		sb.append(formElement.open());
		Tag text = new Tag("input");
		text.addAttribute("name", nameOfControl);
		text.addAttribute("size", "30");
		text.addAttribute("type", "text");
		// Escaped because the value may come straight from the posted form.
		text.addAttribute("value", TextUtility.escapeSpecialCharacters(defaultValue));
		sb.append(text.toString());
		sb.append(formElement.close());
		return sb.toString();
	}  

	/**
	 * My-organization categories first, then provisioning categories, then the literal Report;
	 * this order is the order of the category dropdown.
	 */
	private Collection getEntityTypes() {
		Collection entityTypes  = new Vector();  
		String [] provCats = CategoryClassOperations.getProvisioningCategories();
		String [] myOrgCats = CategoryClassOperations.getMyOrganizationCategories();
		entityTypes.addAll(Arrays.asList(myOrgCats));
		entityTypes.addAll(Arrays.asList(provCats));
		entityTypes.add("Report");
		return entityTypes;
	}

	/**
	 * With ANY, or no posted UserInput1, every entity type is expanded, otherwise only the posted
	 * one. Report maps to itself; every other type expands to the custom classes from the ACI
	 * manager plus its auxiliary class name.
	 */
	private Collection getTargetClasses(AuthenticationObject signedToken){
		Collection entities = null;
		Collection entityClasses= null;
		Vector results = new Vector();
		signedToken.getTenantDN();
		String ACICategory = req.getParameter("UserInput1");
		if(ACICategory==null){
			ACICategory = UserInputUtil.ANY;
		}
		if(ACICategory.equals(UserInputUtil.ANY)){
			entities = getEntityTypes();        
		}else{
			entities = new Vector();
			entities.add(ACICategory);
		}
		Iterator itrEntities = entities.iterator();
		Iterator itrEntityClasses = null;
		String entity = null;
		while(itrEntities.hasNext()){            
			entity = (String)itrEntities.next();
			// Report is added as is, without asking the ACI manager for classes.
			if (entity.equals("Report")) {            
				results.add("Report");
				continue;
			} 
			entityClasses = getEntityClasses(entity, signedToken);
			itrEntityClasses = entityClasses.iterator();
			while(itrEntityClasses.hasNext()){
				String entityClass = (String)itrEntityClasses.next();               
				results.add(entityClass);
			}
		}    

		return results;
	}

	/**
	 * Any exception, or a null manager, leaves the empty Vector; otherwise the manager's
	 * collection is used as a Vector and the auxiliary class name is appended when it is not
	 * empty.
	 */
	private Collection getEntityClasses(String entity, AuthenticationObject signedToken){
		Collection colCustomClasses = null;
		ACIManager aciManager = getACIManager();
		Vector names = new Vector();
		try{
			if(aciManager != null){
				colCustomClasses = aciManager.getCustomClasses(signedToken, 
						entity);
				names = (Vector)colCustomClasses;
				String auxClassName = CategoryClassOperations.getAuxiliaryClassName(entity);
				if (!auxClassName.equals(""))
					names.add(auxClassName);
			}
		}catch(Exception e){
			traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "getEntityClasses", e, e.getMessage());
		}
		return names;
	}

	/**
	 * Returns null when the lookup or create fails; the failure is only written to the trace log
	 * at DEBUG_MAX.
	 */
	private ACIManager getACIManager() {
		ACIManagerHome aciManagerHome = null;
		ACIManager  aciManager = null;
		try {
			aciManagerHome = (ACIManagerHome) EJBFactory.getHome("enroleejb.ACIManagerHome", ACIManagerHome.class);
			aciManager = aciManagerHome.create();
		} catch (CreateException e){
			traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "getACIManager", e,
					e.getMessage());
		} catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "getACIManager", e,
					e.getMessage());
		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "getACIManager", e,
					e.getMessage());
		}  
		return aciManager;
	}

	/**
	 * For Crystal reports the SDK names greaterThan and notLessThan map to ">" and lessThan and
	 * notGreaterThan to "<" for the label, and the greater-than forms default the date with rollBy
	 * -1. For other reports only the symbols ">" and ">=" set rollBy -1.
	 */
	private String getDateControl(String entity, String column, String operator, String nameOfControl){
		Locale locale = getLocale(req);
		StringBuffer sb = new StringBuffer();        
		Tag formElement = new Tag("formElement");
		String label = "";
		String operatorForLabel = operator;
		if(reportType.equals("Crystal")){
			if((operator.equals(SelectionOperation.greaterThan.toString()))||
					(operator.equals(SelectionOperation.notLessThan.toString()))){
				operatorForLabel = ">";
			}else if((operator.equals(SelectionOperation.lessThan.toString()))||
					(operator.equals(SelectionOperation.notGreaterThan.toString()))){
				operatorForLabel = "<";
			}
		}
		label = UserInputUtil.getUserInputLabel(reportID, entity, column, operatorForLabel, null, locale);        
		formElement.addAttribute("label", label);
		formElement.addAttribute("userInputType", "date");
		sb.append(formElement.open());        
		ClientDateInput dateInput =  new ClientDateInput(locale, req);
		int rollBy = 0;
		// Checked for every report type; a Crystal operator name never equals these symbols, so
		// only the block below applies to it.
		if((operator.equals(">")) || (operator.equals(">="))){ 
			rollBy = -1;  
		}
		if (reportType.equals("Crystal")){
			if ((operator.equals(SelectionOperation.greaterThan.toString())) || 
					(operator.equals(SelectionOperation.notLessThan.toString()))){
				rollBy = -1;
			}
		}
		// The starting date comes from DateFunctions.getClientDate for this request, shifted by
		// rollBy.
		dateInput.setValue(DateFunctions.getClientDate(req, rollBy));
		dateInput.setName(nameOfControl);
		String dateInputString = dateInput.toString();
		sb.append(dateInputString);
		sb.append(formElement.close());
		return sb.toString();
	}
	/**
	 * Emits a hidden isDormantPeriod flag before the form element, true only for
	 * account.erlastaccessdate matched ignoring case, then a text input with id numeric whose
	 * value is the configured default or empty.
	 */
	private String numericTextControl(String entity, String column, String operator, String nameOfControl){
		StringBuffer sb = new StringBuffer();
		Tag formElement = new Tag("formElement");
		Locale locale = getLocale(req);
		String label = "";
		label = UserInputUtil.getUserInputLabel(reportID, entity, column, null, null, locale);

		Tag checkMaxValue = new Tag("input");
		checkMaxValue.addAttribute("type", "hidden");
		checkMaxValue.addAttribute("name", "isDormantPeriod");

		if (entity.equalsIgnoreCase("account") && column.equalsIgnoreCase("erlastaccessdate")) {
			checkMaxValue.addAttribute("value", "true");

		} else {

			checkMaxValue.addAttribute("value", "false");
		}
		sb.append(checkMaxValue.toString());

		formElement.addAttribute("label", label);
		sb.append(formElement.open());
		String defaultValue = "";
		String tempDefaultValue = UserInputUtil.getDefaultValue(entity, column);
		if(tempDefaultValue != null){
			defaultValue = tempDefaultValue;
		}        
		Tag text = new Tag("input"); 
		text.addAttribute("type", "text");

		text.addAttribute("name", nameOfControl);
		text.addAttribute("value", defaultValue);
		text.addAttribute("size", "40");
		text.addAttribute("id", "numeric");
		sb.append(text.open(true));
		sb.append(formElement.close());        
		return sb.toString();
	}
	/**
	 * Like the scope dropdown but without reading any posted value: only the configured default is
	 * preselected, so the choice is not kept across a re-render.
	 */
	private String getDropDownControl(String entity, String column, String operator, String nameOfControl){        
		StringBuffer sb = new StringBuffer();
		Locale locale = getLocale(req);
		Tag formElement = new Tag("formElement");
		String label = "";
		label = UserInputUtil.getUserInputLabel(reportID, entity , column, null, null, locale);
		formElement.addAttribute("label", label);
		sb.append(formElement.open());    
		Tag select = new Tag("select");
		select.addAttribute("name", nameOfControl);
		sb.append(select.open());

		String defaultValue = "";
		String tempDefaultValue  = UserInputUtil.getDefaultValue(entity, column);
		if(tempDefaultValue != null){
			defaultValue = tempDefaultValue;
		}  

		// Range values depend on the report ID as well as on entity and column.
		String[] rangeValues = UserInputUtil.getRangeValues(entity, column, reportID);
		Tag option = null;
		String value = "";
		String displayVal = "";
		if(rangeValues != null){
			for(int i=0; i< rangeValues.length; i++){ 
				value = rangeValues[i];  
				if(value.equals(UserInputUtil.ANY)){
					displayVal = getLabel(UserInputUtil.ANY, locale);
				}else{
					displayVal = getLabel((entity + "." + column + "." + value).toLowerCase(), locale);
				}
				option = new Tag("option", displayVal);

				option.addAttribute("value", value);                
				if(value.equals(defaultValue)){
					option.addAttribute("selected", "true");
				}
				sb.append(option.toString());
			}
		}
		sb.append(select.close());
		sb.append(formElement.close());
		return sb.toString();
	}

	/**
	 * Starts at "*" except for equality operators, which start empty: "=" for template reports,
	 * the SelectionOperation.equal name for Crystal, matched ignoring case. A configured default
	 * overrides both.
	 */
	private String getTextBox(String entity, String column, String operator, String nameOfControl){
		StringBuffer sb = new StringBuffer();
		Locale locale = getLocale(req);
		Tag formElement = new Tag("formElement");
		String label = "";
		label = UserInputUtil.getUserInputLabel(reportID, entity, column, null, null,locale);
		String defaultValue = "*";
		if(reportType.equals("Crystal")){
			if(operator.equalsIgnoreCase(SelectionOperation.equal.toString())){
				defaultValue = "";
			}
		} else {
			if(operator.equals("=")){
				defaultValue = "";
			}
		}
		String tempDefaultValue = UserInputUtil.getDefaultValue(entity, column);
		if(tempDefaultValue != null){
			defaultValue = tempDefaultValue;
		} 
		formElement.addAttribute("label", label);
		sb.append(formElement.open());
		Tag text = new Tag("input");
		text.addAttribute("name", nameOfControl);
		text.addAttribute("size", "30");
		text.addAttribute("type", "text");
		text.addAttribute("value", defaultValue);
		sb.append(text.toString());
		sb.append(formElement.close());        
		return sb.toString();
	}

	/**
	 * This method gets the entity, attribute and operator associated to the formula filter containing the paramicter field cond
	 * filterItems contains all the formula filters 
	 */
	private String[] getEntityAndAttributeInFilter(AuthenticationObject signedToken, ReportDocumentCR reportDocumentCR, FilterItems filterItems, 
			ParameterField cond, Locale locale) throws ReportDocumentCRNotInitializedException, ReportSDKException, NotSupportedException, 
			SQLException, NamingException, CreateException, RemoteException, ApplicationException {
		// Scans the filter items in order for one whose text contains the parameter's formula
		// form; only even indices are read as range items, so a match at an odd index is passed
		// over and the scan continues.
		int size = filterItems.size();
		String paramName = cond.getFormulaForm();
		if(size != 0){
			for(int i=0; i< size; i++){
				FilterItem filterItem = (FilterItem)filterItems.get(i);
				//if i am the required parameter field
				if(filterItem.computeText().indexOf(paramName) != -1){
					//only items at even positions are taken as range filters
					if(i%2 == 0){
						FieldRangeFilterItem fieldRangeFilterItem = (FieldRangeFilterItem)filterItems.get(i);
						//this is something like audit_event.action                      
						Field rangeField = (Field)fieldRangeFilterItem.getRangeField();
						// Only database fields are resolved; a match on another field kind is
						// passed over and the scan continues.
						if(rangeField.getKind() == FieldKind.DBField){
							String dataSource = rangeField.getFormulaForm();
							// Splits a formula form such as "{audit.action}" on the first dot: the
							// braces at 0 and 13 and the dot at 6 give table audit and column
							// action.
							String tableName = dataSource.substring(dataSource.indexOf("{")+1, dataSource.indexOf("."));
							String columnName = dataSource.substring(dataSource.indexOf(".")+1, dataSource.indexOf("}"));

							// The table name from the formula goes through
							// reportDocumentCR.getOriginalTableName before the schema manager
							// resolves it.
							String originalTableName = reportDocumentCR.getOriginalTableName(tableName);
							//Construct a Manager to call Helper methods      
							AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class);
							AdhocSchemaManager schemaManager = schemaManagerHome.create(locale);

							// A null wrapper leaves entity and attribute null in the result, while
							// the operator is still the item's operation name.
							ColumnWrapper colWrapper = schemaManager.getResolvedEntityAttribute(signedToken, originalTableName, columnName);
							String entityName = null;
							String attributeName = null;
							if(colWrapper!=null){
								entityName = colWrapper.getEntityName();
								attributeName = colWrapper.getAttributeName();
							}
							// The operator is the SDK operation's toString, which getDateControl
							// and getTextBox compare with SelectionOperation names.
							String [] enttiyAndAttribute = {entityName, attributeName, fieldRangeFilterItem.getOperation().toString()};
							return enttiyAndAttribute;
						}
					}
				}
			}            
		}
		return null;
	}
	/**
	 * Handles only the searchPerson, date and dropdown widgets; any other name returns null, and
	 * the builder then adds no markup for that slot.
	 */
	private String getXMLForAuditEventUserInput(AuthenticationObject signedToken, String entity, String column, String operator, String nameOfControl) 
	throws ModelCommunicationException, ObjectNotFoundException, ApplicationException {
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "reportingLabels");

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getXMLForAuditEventUserInput"," Calling UserInputUtil.getWidget for entity ="+ entity 
				+ " and column ="+column);

		String widget = UserInputUtil.getWidget(entity, column);
		String anyValue = UserInputUtil.ANY;        
		if (widget.equals("searchPerson")) {                   
			return getSearchControlForAuditEventReport(signedToken, "input", nameOfControl, anyValue, "Person", "", "","" ,"true" , 
					entity, column, operator, labels, UserInputUtil.ANY, "statebutton", "personOrContainer");

		} else {                                        
			if (widget.equals("date")) {                        
				return getDateControlForAuditEvent(entity, column, operator, nameOfControl);
			} else {                            
				if (widget.equals("dropdown")) {    
					return getDropDownControlForAuditEvent(entity, column, operator, nameOfControl);
				} else {
					return null;
				}
			}                                 
		}
	}

	/**
	 * Non-administrators always get their own person DN and cn, whatever the field. The posted
	 * display.UserInput2 text is reused only when UserInput0 was posted and does not disable
	 * search; the hidden DN is the posted value, or the default when none was posted or search is
	 * disabled.
	 */
	private String getSearchControlForAuditEventReport(AuthenticationObject signedToken, String controlType, String fieldName, String fieldValue,
			String category, String precludedClasses, String className, String base, String orgSubTreeSearch,
			String entity, String column, String operator, I18NMessage labels, String defaultValue, String buttonType, String script)
			throws ModelCommunicationException, ObjectNotFoundException, ApplicationException {        

		Tag input = null;
		Input hiddenField = null;
		String displayValue = labels.getMessage(fieldValue); 
		String tempdisplayValue = null;
		String itimEventCategory = null; 
		String dnValue = fieldValue;

		if (!(SynchronizationHelper.isSystemAdministrator(signedToken.getUserDN()))) {
			dnValue = SynchronizationHelper.getPersonDN(signedToken.getUserDN()).getAsString();
			PersonSearch personSearch = new PersonSearch();
			PersonEntity person = personSearch.lookup(new DistinguishedName(dnValue));
			AttributeValue av = person.getDirectoryObject().getAttribute("cn");
			if(av!=null) {
				Collection values = av.getValues();
				Iterator itrValues = values.iterator();
				if(itrValues.hasNext()){
					Object objValue = itrValues.next();
					displayValue = (String)objValue;
					// defaultValue is replaced by the cn before it is passed through
					// labels.getMessage for the localizeDefaultValue field.
					defaultValue = displayValue;				
				}
			} 
		}
		Locale locale = getLocale(req);        
		String label = UserInputUtil.getUserInputLabel(reportID, entity, column, null, null, locale);
		StringBuffer sb = new StringBuffer();    
		Tag format = new Tag("formElement");
		format.addAttribute("label", label);
		sb.append(format.open());
		Tag searchControl = new Tag("searchControl");

		sb.append(searchControl.open());  
		Tag comboItem = new Tag("comboItem");
		sb.append(comboItem.open());
		// Names are fixed: the person search is UserInput2 and the category is UserInput0 in the
		// audit event form.
		tempdisplayValue = req.getParameter("display.UserInput2");
		itimEventCategory = req.getParameter("UserInput0");

		if (tempdisplayValue != null && (itimEventCategory != null && !(disableSearch(itimEventCategory)))){
			displayValue = tempdisplayValue;
		}

		input = new Tag("input");
		input.addAttribute("name", "display."+fieldName);
		input.addAttribute("value", TextUtility.escapeSpecialCharacters(displayValue));
		input.addAttribute("size", "45");
		input.addAttribute("type", "text");
		input.addAttribute("readonly", "true");            
		sb.append(input.toString());
		String linkSearch = "javascript:showSearchPopup('"+fieldName+"');";
		sb.append(getComboButtonForAuditEvent("buttonsearch", "add", "add", linkSearch, "search", fieldName, "searchimage."+fieldName));

		String linkClear = "javascript:setDefaultInputFieldValue('"+fieldName+"')";
		sb.append(getComboButtonForAuditEvent("buttonclear", "clear", "clear", linkClear, "clear", fieldName, "clearimage."+fieldName));

		hiddenField = new Input("hidden", "category."+fieldName, category);
		sb.append(hiddenField.toString());
		hiddenField = new Input("hidden", "precludedClasses."+fieldName, precludedClasses);
		sb.append(hiddenField.toString());

		hiddenField = new Input("hidden", "class."+fieldName, className);
		sb.append(hiddenField.toString());

		hiddenField = new Input("hidden", "type."+fieldName, controlType);
		sb.append(hiddenField.toString());

		hiddenField = new Input("hidden", "base."+fieldName, base);
		sb.append(hiddenField.toString());

		//this line is required for refreshing the selected value of dn

		String oldFieldValue = req.getParameter(fieldName);
		if(oldFieldValue == null){
			oldFieldValue = dnValue;
		}

		// With search disabled the posted DN is dropped and the default restored, so choosing
		// RuntimeEvent clears any chosen person.
		if (itimEventCategory != null && disableSearch(itimEventCategory)) {
			oldFieldValue = dnValue;
		}

		hiddenField = new Input("hidden", fieldName, oldFieldValue);
		sb.append(hiddenField.toString());

		hiddenField = new Input("hidden", "orgSubTreeSearch."+fieldName, orgSubTreeSearch);
		sb.append(hiddenField.toString());

		hiddenField = new Input("hidden", "defaultValue."+fieldName, dnValue);
		sb.append(hiddenField.toString());  

		hiddenField = new Input("hidden", "localizeDefaultValue."+fieldName, 
				TextUtility.escapeSpecialCharacters(labels.getMessage(defaultValue)));
		sb.append(hiddenField.toString());  

		sb.append(comboItem.close());
		sb.append(searchControl.close());
		sb.append(format.close());
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getSearchControlForAuditEventReport"," sb ="+sb.toString());
		return sb.toString();
	}

	/**
	 * Same structure as getComboButton, except that when the posted UserInput0 disables search the
	 * button carries disabled=true and has no type element.
	 */
	private String getComboButtonForAuditEvent(String image, String method, String command, String link, String buttonName, String fieldName, String imageName) {            
		StringBuffer sb = new StringBuffer();
		Tag comboButtonTag = new Tag("comboButton");
		sb.append(comboButtonTag.open());
		Tag buttonTag = new Tag("button");
		String itimEventCategory = req.getParameter("UserInput0");

		if (itimEventCategory != null && disableSearch(itimEventCategory)) {
			buttonTag.addAttribute("disabled", "true");
			sb.append(buttonTag.open());
		} else {
			sb.append(buttonTag.open());
			Tag imageTypeTag = new Tag("type");
			sb.append(imageTypeTag.open());
			sb.append("stateButton");
			sb.append(imageTypeTag.close());
		}
		String name = buttonName+"."+fieldName;

		Tag buttonNameTag = new Tag("name");
		sb.append(buttonNameTag.open());
		sb.append(name);
		sb.append(buttonNameTag.close());
		Tag urlTag = new Tag("url");
		sb.append(urlTag.open());
		sb.append(link);
		sb.append(urlTag.close());
		Tag imageTag = new Tag("image");
		sb.append(imageTag.open());
		sb.append(image);
		sb.append(imageTag.close());
		Tag methodTag = new Tag("method");
		sb.append(methodTag.open());
		sb.append(method);
		sb.append(methodTag.close());
		Tag imageNameTag = new Tag("imageName");
		sb.append(imageNameTag.open());
		sb.append(imageName);
		sb.append(imageNameTag.close());
		Tag userInputTag = new Tag("userInput");
		sb.append(userInputTag.open());
		sb.append(fieldName);
		sb.append(userInputTag.close());
		Tag commandTag = new Tag("command");
		sb.append(commandTag.open());
		sb.append(command);
		sb.append(commandTag.close());
		sb.append(buttonTag.close());
		sb.append(comboButtonTag.close());
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getComboButtonForAuditEvent"," sb ="+sb.toString());
		return sb.toString(); 
	}   

	/**
	 * When populateActionDropdown is posted as "true", the date is rebuilt from the posted fields
	 * so a re-render keeps the user's dates; otherwise the default client date is used, with
	 * rollBy -1 for ">" and ">=".
	 */
	private String getDateControlForAuditEvent(String entity, String column, String operator, String nameOfControl){
		Locale locale = getLocale(req);
		StringBuffer sb = new StringBuffer();        

		Tag formElement = new Tag("formElement");
		String label = "";
		String operatorForLabel = operator;

		label = UserInputUtil.getUserInputLabel(reportID, entity, column, operatorForLabel, null, locale);        
		formElement.addAttribute("label", label);
		formElement.addAttribute("userInputType", "date");
		sb.append(formElement.open());        

		ClientDateInput dateInput =  new ClientDateInput(locale, req);
		int rollBy = 0;

		if((operator.equals(">")) || (operator.equals(">="))){ 
			rollBy = -1;  
		}

		String populateActionDropdown = req.getParameter("populateActionDropdown"); 
		if (populateActionDropdown != null && populateActionDropdown.equals("true")){
			// Reads the posted date, day, month, year and time fields of this control by name.
			dateInput.setValue(getUserSelectedDateValueForAuditReport(nameOfControl));
		}else{
			dateInput.setValue(DateFunctions.getClientDate(req, rollBy));
		}
		dateInput.setName(nameOfControl);

		String dateInputString = dateInput.toString();
		sb.append(dateInputString);
		sb.append(formElement.close());
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getDateControlForAuditEvent"," sb ="+sb.toString());
		return sb.toString();
	}

	/**
	 * UserInput0 gets the category list and the onChange hook; UserInput1 gets the hidden
	 * populateActionDropdown field and the actions for the posted category. UserInput0 preselects
	 * the posted category, else the configured default; other controls use only the configured
	 * default.
	 */
	private String getDropDownControlForAuditEvent(String entity, String column, String operator, String nameOfControl) {

		StringBuffer sb = new StringBuffer();
		String itimEventCategory = null;
		Locale locale = getLocale(req);
		Tag formElement = new Tag("formElement");
		String label = "";
		label = UserInputUtil.getUserInputLabel(reportID, entity , column, null, null, locale);
		formElement.addAttribute("label", label);
		sb.append(formElement.open());    
		Tag select = new Tag("select");
		itimEventCategory = req.getParameter("UserInput0");

		if ((nameOfControl).equals("UserInput0")) {
			select.addAttribute("onChange", JAVASCRIPT_UPDATEACTIONDROPDOWN);
		}

		if ((nameOfControl).equals("UserInput1")) {
			// The hidden field sits before the select element inside the form element.
			sb.append(addHiddenFieldForActionUpdates());
		}

		select.addAttribute("name", nameOfControl);
		sb.append(select.open());

		String defaultValue = "";
		String tempDefaultValue = null;

		if ((nameOfControl).equals("UserInput0") && (itimEventCategory != null)) {
			tempDefaultValue = itimEventCategory;
		} else {
			tempDefaultValue = UserInputUtil.getDefaultValue(entity, column);	
		}

		if(tempDefaultValue != null){
			defaultValue = tempDefaultValue;           
		}

		String [] rangeValues = null;
		if ((nameOfControl).equals("UserInput0")) {
			rangeValues = getItimEventCategories();
		}
			
		if ((nameOfControl).equals("UserInput1")) {
				rangeValues = getCategorySpecificActionValues(itimEventCategory, entity);
		}

		// Options are labelled, sorted and topped with ANY by getSortedDisplayValues.
		sb.append(getSortedDisplayValues(entity, column, rangeValues, defaultValue));

		sb.append(select.close());
		sb.append(formElement.close());
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getDropDownControlForAuditEvent"," sb ="+sb.toString());
		return sb.toString();
	}
	/**
	 * Hidden populateActionDropdown input without a value; getDateControlForAuditEvent checks
	 * whether it comes back posted as "true".
	 */
	private StringBuffer addHiddenFieldForActionUpdates() {	
		StringBuffer hiddenFieldValue = new StringBuffer();
		Tag hidden = new Tag("input");
		hidden.addAttribute("name", "populateActionDropdown");        
		hidden.addAttribute("type", "hidden");
		hiddenFieldValue.append(hidden.toString());
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"addHiddenFieldForActionUpdates"," hiddenFieldValue ="+hiddenFieldValue.toString());
		return hiddenFieldValue;      	
	}       
	private GregorianCalendar getUserSelectedDateValueForAuditReport(String nameOfControl){
		// the month parameter is 1-based, GregorianCalendar expects 0-based
		String time = req.getParameter(nameOfControl+".date.time");
		int day = Integer.parseInt(req.getParameter(nameOfControl+".date.day"));
		int month = Integer.parseInt(req.getParameter(nameOfControl+".date.month"));
		int year = Integer.parseInt(req.getParameter(nameOfControl+".date.year"));
		// Time is split on the colon into hours and minutes, e.g. "14:30" gives 14 and 30; a
		// seconds token, if present, is not read.
		StringTokenizer st = new StringTokenizer(time,":");
		int hours = Integer.parseInt(st.nextToken());
		int mins = Integer.parseInt(st.nextToken());	        
		month--;      
		GregorianCalendar cal = new GregorianCalendar(year, month, day, hours,mins);
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getUserSelectedDateValueForAuditReport"," cal ="+cal.toString());
		return cal;
	}
	private String[] getItimEventCategories() {
		String [] auditITIMEventCategory = UserInputUtil.getRangeValues("audit_event", "itim_event_category");
		// The configured range is copied into a list so its first entry can be removed, then
		// copied back into a new array.
		ArrayList auditITIMEventCategoryList = new ArrayList(Arrays.asList(auditITIMEventCategory));      	
		auditITIMEventCategoryList.remove(0); //The first element is "Any", which we don't want for this purpose
		auditITIMEventCategory = new String[auditITIMEventCategoryList.size()];
		auditITIMEventCategoryList.toArray(auditITIMEventCategory);
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getItimEventCategories"," auditITIMEventCategory ="+auditITIMEventCategory.toString());
		return auditITIMEventCategory;            	
	}

	/**
	 * With no category or ANY, returns the configured action range minus its first entry; each
	 * listed category maps to a fixed list of action strings, compared exactly and
	 * case-sensitively.
	 */
	private String [] getCategorySpecificActionValues(String itimEventCategory, String entity) {

		// Only exact STRING values of event categories are used to populate "action" dropdown.

		String [] action = null;
		if ((itimEventCategory == null) || itimEventCategory.equals(UserInputUtil.ANY)){
			action = UserInputUtil.getRangeValues("audit_event", "action");
			ArrayList actionList = new ArrayList(Arrays.asList(action));
			actionList.remove(0);  // remove "Any" from the list
			action = new String[actionList.size()];
			actionList.toArray(action); 
		} else if (itimEventCategory.equals("AccountManagement")) {
			// Each fixed list is shown in the dropdown after sorting by label, so its order here
			// does not set the display order.
			action = new String[]{"Add","Adopt","ChangePassword","Delete","Modify","Orphan","PasswordPickup","Restore","Suspend","SynchronizePassword"};
		} else if (itimEventCategory.equals("ACIManagement")) {
			action = new String[]{"Add", "AddAuthorizationOwner","Delete","DeleteAuthorizationOwner","Modify"};
		} else if (itimEventCategory.equals("Authentication")) {
			action = new String[]{"Authenticate"};
		} else if (itimEventCategory.equals("ContainerManagement")){
			action = new String[]{"Add","Delete","Modify"};
		} else if (itimEventCategory.equals("DelegateAuthority")){
			action = new String[]{"Add","Delete","Modify"};
		} else if (itimEventCategory.equals("EntitlementWorkflowManagement")){
			action = new String[]{"Add","Delete","Modify"};
		} else if (itimEventCategory.equals("EntityOperationManagement")){
			action = new String[]{"Add","Delete","Modify"};
		} else if (itimEventCategory.equals("ITIMConfiguration")){
			action = new String[]{"Add","Delete","enforce","InstallProfile","Modify","UninstallProfile"};
		} else if (itimEventCategory.equals("ITIMGroupManagement")){
			action = new String[]{"Add","AddMember","Delete","Modify","RemoveMember"};
		} else if (itimEventCategory.equals("OrgRoleManagement")){
			action = new String[]{"Add","AddMember","Delete","Modify","RemoveMember"};
		} else if (itimEventCategory.equals("PersonManagement")){
			action = new String[]{"Add","Delete","Modify","Restore","SelfRegister","Suspend","Transfer"};
		} else if (itimEventCategory.equals("PolicyManagement")){
			action = new String[]{"Add","CommitDraft","Delete","EnforceEntirePolicy","Modify","SaveAsDraft"};
		} else if (itimEventCategory.equals("Reconciliation")){
			action = new String[]{"Run","SetReconUnit","SetServiceReconParameters"};
		} else if (itimEventCategory.equals("RuntimeEvent")){
			action = new String[]{"StartITIM","StopITIM"};
		} else if (itimEventCategory.equals("SelfPasswordChange")){
			action = new String[]{"ChangePassword","ResetPassword"};
		} else if (itimEventCategory.equals("ServiceManagement")){
			action = new String[]{"Add","AddAdoptionRule","Delete","DeleteAdoptionRule","Modify","ModifyAdoptionRule"};
		} else if (itimEventCategory.equals("ServicePolicyEnforcement")){
			action = new String[]{"CorrectNonCompliant","MarkNonCompliant","SuspendNonCompliant","UseGlobalSetting","UseWorkflowForNonCompliant"};
		} else if (itimEventCategory.equals("Migration")){
			action = new String[]{"StartImport","StopImport",
					"StartExport","StopExport","AgentProfileInstall"};		
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getCategorySpecificActionValues"," action ="+action.toString());
		return action;
	}


	/**
	 * Only RuntimeEvent disables the person search; the comparison is exact and case-sensitive.
	 */
	private boolean disableSearch(String itimEventCategory) {
		if (itimEventCategory.equals("RuntimeEvent")) {
			return true;
		}

		return false;
	}

	/**
	 * Labels each value, sorts by label and puts the ANY label first; defaultValue selects by raw
	 * value. Two values with the same label map to the later value, so both options carry it.
	 * Example: values [b, a] labelled Beta and Alpha give options ANY, Alpha (a), Beta (b).
	 */
	private String getSortedDisplayValues(String entity, String column, String [] rangeValues, String defaultValue) {

		StringBuffer sb = new StringBuffer();

		List sortedList = new Vector();
		HashMap map = new HashMap();

		String value = null;
		String displayValue = null;
		Locale locale = getLocale(req);

		//Put all the values and their respective display values in a List and Map 
		for( int index = 0; index < rangeValues.length; index ++ ) {
			value = rangeValues[index];
			// Labels use the lower-cased key entity.column.value, falling back to the key itself.
			displayValue = getLabel((entity + "." + column + "." + value).toLowerCase(), locale);
			sortedList.add(displayValue);
			map.put(displayValue, value);
		}

		Tag option = null;    

		//sort the values in alphabetical order
		Collections.sort(sortedList);    

		//add "Any" to the top of the list
		String anyDisplayValue = getLabel(UserInputUtil.ANY, locale);    
		// ANY is inserted after sorting so it stays first whatever its label.
		sortedList.add(0,anyDisplayValue);
		map.put(anyDisplayValue,UserInputUtil.ANY);

		//now create the tags using the sorted displays list and the
		//hashmap over the display and actual values 

		Iterator itr = sortedList.iterator();
		int i = 0;

		while(itr.hasNext()){
			displayValue = (String)itr.next();
			value = (String)map.get(displayValue);
			option = new Tag("option", displayValue);
			option.addAttribute("value", value);                
			// Selection compares the raw value, so defaultValue must be a range value or ANY, not
			// a label.
			if(defaultValue.equals(value)){
				option.addAttribute("selected", "true");
			}
			sb.append(option.toString());
			i++;
		}
		return sb.toString();

	}
	/**
	 * Hidden populateACITargetDropdown input without a value, written inside the target dropdown's
	 * form element.
	 */
	private StringBuffer addHiddenFieldForACITargetUpdates() {	
		StringBuffer hiddenFieldValue = new StringBuffer();
		Tag hidden = new Tag("input");
		hidden.addAttribute("name", "populateACITargetDropdown");        
		hidden.addAttribute("type", "hidden");
		hiddenFieldValue.append(hidden.toString());
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"addHiddenFieldForACITargetUpdates"," hiddenFieldValue ="+hiddenFieldValue.toString());
		return hiddenFieldValue;      	
	}       
	/**
	 * Splits a condition like "entity.field op value" or "func(entity.field) op value" into the
	 * eight slots, resolving each entity and field through Helper.getEntityAttrib. Example:
	 * "person.name =" gives entity1 person, field1 name and operator "=" before resolution, with
	 * "-1" in the other slots.
	 */
	private void getClauseComponents(String filterClause, String[] clauseComponents, HashMap columnsMap)  {

		String function1 = "-1"; //can also contain time function or other function now
		String function2 = "-1";
		String entity1 = "-1";
		String entity2 = "-1";
		String field1 = "-1";
		String field2 = "-1";
		String operator = "-1";
		String condition = "-1";
		String[] actualEntAttr = null;

		String workingOnClause = filterClause;
		int indexOfDot = -1;
		int indexOfFunction = -1;
		int indexOfSpace = -1;
		int indexOfBracket = -1;
		//get first thing
		indexOfDot = workingOnClause.indexOf(".");
		// The first dot must exist; the text before it is the entity, possibly preceded by a
		// function name and an opening bracket.
		workingOnClause = workingOnClause.substring(0,indexOfDot);
		indexOfFunction = workingOnClause.indexOf("(");
		boolean isEntity = true;
		if (indexOfFunction > -1){
			function1 = workingOnClause.substring(0, indexOfFunction);
			// Function case: "upper(person.name) like x" has the bracket at 5 and the dot at 12,
			// giving function1 upper, entity1 person and field1 name, up to the closing bracket.
			entity1 = workingOnClause.substring(indexOfFunction + 1,indexOfDot);
			workingOnClause = filterClause.substring(indexOfDot + 1);
			indexOfBracket = workingOnClause.indexOf(")");
			field1 = workingOnClause.substring(0, indexOfBracket);
			workingOnClause = workingOnClause.substring(indexOfBracket + 1);
			actualEntAttr = Helper.getEntityAttrib(entity1, field1, columnsMap);
			entity1 = actualEntAttr[0];
			field1 = actualEntAttr[1];            
		} else {
			entity1 = workingOnClause.substring(0,indexOfDot);
			workingOnClause = filterClause.substring(indexOfDot + 1);
			indexOfSpace = workingOnClause.indexOf(" ");
			// Without a function the field ends at the first space after the dot.
			field1 = workingOnClause.substring(0, indexOfSpace);
			workingOnClause = workingOnClause.substring(indexOfSpace + 1);
			actualEntAttr = Helper.getEntityAttrib(entity1, field1, columnsMap);
			entity1 = actualEntAttr[0];
			field1 = actualEntAttr[1];                        
		}

		workingOnClause = workingOnClause.trim();

		indexOfSpace = workingOnClause.indexOf(" ");
		// With no space after the operator, the whole rest is the operator and the right side
		// stays "-1"; user-input conditions reach here because the marker was cut off.
		if(indexOfSpace > -1){
			operator = workingOnClause.substring(0, indexOfSpace);
			workingOnClause = workingOnClause.substring(indexOfSpace + 1);
			indexOfDot = workingOnClause.indexOf(".");
			// A dotted right side is another entity.field, optionally wrapped in a function, and
			// is resolved like the left side.
			if(indexOfDot > -1){             
				indexOfFunction = workingOnClause.indexOf("(");
				if (indexOfFunction > -1){
					function2 = workingOnClause.substring(0, indexOfFunction);
					entity2 = workingOnClause.substring(indexOfFunction + 1,indexOfDot);
					workingOnClause = workingOnClause.substring(indexOfDot + 1);
					indexOfBracket = workingOnClause.indexOf(")");
					field2 = workingOnClause.substring(0, indexOfBracket);
					workingOnClause = workingOnClause.substring(indexOfBracket + 1);
				} else {
					entity2 = workingOnClause.substring(0,indexOfDot);
					workingOnClause = workingOnClause.substring(indexOfDot + 1);
					indexOfSpace = workingOnClause.indexOf(" ");                    
					if(indexOfSpace > -1){                                            
						field2 = workingOnClause.substring(0, indexOfSpace);
						workingOnClause = workingOnClause.substring(indexOfSpace + 1);
					} else {
						field2 = workingOnClause;
						workingOnClause = workingOnClause.substring(field2.length());
					}
				}   
				actualEntAttr = Helper.getEntityAttrib(entity2, field2, columnsMap);
				entity2 = actualEntAttr[0];
				field2 = actualEntAttr[1];                
			} else {
				// Right side without a dot: a bare word such as x lands in entity2 with field2
				// "-1" before resolution, and condition is then empty.
				indexOfFunction = workingOnClause.indexOf("(");
				if (indexOfFunction > -1){
					function2 = workingOnClause.substring(0, indexOfFunction);
					indexOfBracket = workingOnClause.indexOf(")");
					entity2 = workingOnClause.substring(indexOfFunction + 1, indexOfBracket);             
					workingOnClause = workingOnClause.substring(indexOfBracket + 1);
				} else {             
					indexOfSpace = workingOnClause.indexOf(" ");                    
					if(indexOfSpace > -1){                        
						entity2 = workingOnClause.substring(0, indexOfSpace);
						workingOnClause = workingOnClause.substring(indexOfSpace + 1);
					} else {
						entity2 = workingOnClause;
						workingOnClause = workingOnClause.substring(entity2.length());
					}
				}
				actualEntAttr = Helper.getEntityAttrib(entity2, field2, columnsMap);
				entity2 = actualEntAttr[0];
				field2 = actualEntAttr[1];
			}

			// Whatever follows the right-hand operand is kept as the condition slot.
			condition = workingOnClause.trim(); 
		} else {
			operator = workingOnClause.trim();
		}    

		// Results are written into the caller's array in place; nothing is returned.
		clauseComponents[0] = function1;
		clauseComponents[1] = entity1;
		clauseComponents[2] = field1;
		clauseComponents[3] = operator;
		clauseComponents[4] = function2;
		clauseComponents[5] = entity2;
		clauseComponents[6] = field2;
		clauseComponents[7] = condition;
	}
}
