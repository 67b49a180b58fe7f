package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.EntitlementNotFoundException;
import com.ibm.itim.policy.ParameterEvaluationException;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.ProvisioningPolicyAuthority;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *<p>
 *This class provides a set of public static methods for analyzing data for the
 *purpose of policy enforcement and for generating policy compliance data.
 *All methods nether require nor use any naming context.
 *</p>
 */
public class AccountAuthority {
	/** Trace logger used by AccountAuthorityEntryExit. */
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$__TRC = JLogUtil.getTraceLogger(AccountAuthority.class);


	private static final String CLASS_NAME = AccountAuthority.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AccountAuthority.class);
	private static final SystemLog messageLogger = SystemLog.getInstance();
	/**
	 * This method will analyze the provided account and determine the action
	 * that should be taken in order to ensure that the system
	 * reaches the rule-specified goal state.
	 * @param personEntity	the PersonEntity that owns the provided account. </br>
	 * 					This PersonEntity will be retrieved from the Account if it is null.
	 * @param serviceEntity the ServiceEntity that represents the service on which the account exists. </br>
	 * 					This ServiceEntity will be retrieved from the Account if it is null.  
	 * @param accountEntity the AccountEntity to be analyzed.
	 * @return an AccountEnforcement object describing the enforcement actions that should be taken.
	 * @throws PolicyAnalysisException
	 */
	public static AccountEnforcement analyzeEnforcement(	PersonEntity personEntity,
			ServiceEntity serviceEntity,
			AccountEntity accountEntity) 	throws ModelIntegrityException,PolicyAnalysisException 
 {
		final String methodName = "analyzeEnforcement";
		try	{
			// fetch the associated objects if they were not provided
			if (personEntity == null)
			{
				try	{
					personEntity = accountEntity.getOwner();
				}
				catch (ModelIntegrityException mie)	{
					EntityError error = new EntityError();
					error.setException(mie);
					error.setEntityErrorType(PolicyAnalysisDBConstants.ERROR_ERROR_TYPE.DATA_INTEGRITY_ERROR);
					error.setEntityType(PolicyAnalysisDBConstants.ERROR_ENTITY_TYPE.ACCOUNT);
					AccountEnforcement errorEnforcement = new AccountEnforcement();
					errorEnforcement.setError(error);
					traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, methodName,mie,error.toString());
					return errorEnforcement;
				}
			}
			if (serviceEntity == null)
			{
				try	{
					serviceEntity = accountEntity.getService();
				}
				catch (ObjectNotFoundException onfe)	{
					EntityError error = new EntityError();
					error.setEntityErrorType(0);
					error.setEntityType(1);
					AccountEnforcement errorEnforcement = new AccountEnforcement();
					errorEnforcement.setError(error);
					traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, methodName,onfe,error.toString());
					return errorEnforcement;
				}
			}
			// The compliance is evaluated before the service's action and the stored account state
			// are read. That evaluation may itself return state 3, which then maps to a
			// NullAction.
			AccountCompliance compliance =
				evaluateCompliance(serviceEntity,personEntity,accountEntity);
			// get the non compliance action for the serviceEntity
			Service svc = (Service)serviceEntity.getDirectoryObject();
			int action = StaticUtils.getNonComplianceAction(svc);
			Account acct = (Account)accountEntity.getDirectoryObject();
			// This is the compliance value already stored on the account, not the one just
			// evaluated. The factory needs both values to decide between unflag and modify.
			int currentComplianceState = acct.getCompliance();
			AccountEnforcement enforcement = 
				analyzeEnforcement(	action, 
						currentComplianceState, 
						compliance);
				return enforcement;
			}
			catch (ModelCommunicationException mce)	{
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, 
						methodName,mce);
				throw new PolicyAnalysisException(
						"com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR",
						new Object[]{mce.getLocalizedMessage()},
						null);
			}
		}
		
		/**
		 * analyzeEnforcement is a key method in the dynamic analysis interface.
		 * This method will analyze the compliance data from an AccountCompliance
		 * object and provide a single, authoritative response as to the actions
		 * that should be taken in response to this compliance data.
		 * @param complianceAction the non-compliance action of the service
		 * @param currentAccountComplianceState the compliance state currently stored on the account
		 * @param compliance the evaluated compliance of the account
		 * @return the AccountEnforcement describing the action to be taken.
		 */
		public static AccountEnforcement analyzeEnforcement(int complianceAction,
				int currentAccountComplianceState,
				AccountCompliance compliance) 
		throws PolicyAnalysisException
		{
			final String methodName = "analyzeEnforcement";

			AccountEnforcement enforcement =
				AccountEnforcementFactory.createEnforcement(
						complianceAction,
						currentAccountComplianceState,
						compliance);
			// The enforcement is formatted only when maximum debug tracing is on, to avoid
			// building the string otherwise.
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX,CLASS_NAME,methodName,"return:\n" + enforcement);

			return enforcement;
		}
		public static AccountCompliance evaluateCompliance(
				ServiceEntity service,
				PersonEntity person,
				AccountEntity account) throws ModelIntegrityException,PolicyAnalysisException
		{
			// Passing null for the policies leaves the choice of applicable policies to
			// ProvisioningPolicyAuthority.
			AccountCompliance compliance =
				evaluateCompliance(service,person,account,null);
			return compliance;
		}
		/**
		 * This method actually runs the compliance analysis, invoking all supporting methods
		 * for private policy-type dependent analysis.
		 * @param service
		 * @param person
		 * @param account
		 * @return the AccountCompliance describing the evaluated compliance.
		 * @throws PolicyAnalysisException
		 */
		public static AccountCompliance evaluateCompliance(
				ServiceEntity service,
				PersonEntity person,
				AccountEntity account,
				Set applicablePolicies
		) throws ModelIntegrityException,PolicyAnalysisException
		{
			final String methodName = "evaluateCompliance";

			AccountCompliance compliance = null;
			try {
				// Lookup failures for the owner or the service are reported as state 3 with an
				// EntityError, not thrown. Callers must check the analysis error on the result.
				if (person ==  null)
				{
					try	{
						person = account.getOwner();
					}
					catch (ModelIntegrityException mie)	{
						EntityError error = new EntityError();
						error.setException(mie);
						error.setEntityErrorType(1);
						error.setEntityType(0);
						compliance = new AccountCompliance();
						compliance.setAnalysisError(error);
						compliance.setComplianceState(AccountCompliance.COMPLIANCE_STATE.ERROR);
						traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, methodName,mie,error.toString());
						return compliance;
					}
				}
				if (service == null)
				{
					try	{
						service = account.getService();
					}
					catch (ObjectNotFoundException onfe)	{
						EntityError error = new EntityError();
						error.setEntityErrorType(0);
						error.setEntityType(1);
						compliance = new AccountCompliance();
						compliance.setAnalysisError(error);
						compliance.setComplianceState(AccountCompliance.COMPLIANCE_STATE.ERROR);
						traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, methodName,onfe,error.toString());
						return compliance;
					}
				}
				Account acct = (Account)account.getDirectoryObject();
				AttributeValues accountAttributes = acct.getAttributes();
				
				compliance =
					evaluateCompliance(
							service,
							person,
							accountAttributes,
							applicablePolicies);
				try {
					// This check runs after the full evaluation and replaces its result. An
					// account whose profile category is SystemUser and whose name is ITIM Manager,
					// both compared ignoring case, always ends up with state 0 and no analysis
					// error. If the profile cannot be found, this becomes a
					// PolicyAnalysisException instead of an error result.
					if (account.getProfile().getCategory().equalsIgnoreCase("SystemUser") && 
							account.getDirectoryObject().getName().equalsIgnoreCase("ITIM Manager")) {
						// The ITIM Manager system user is always treated as compliant.
						compliance = new AccountCompliance();
						compliance.setComplianceState(AccountCompliance.COMPLIANCE_STATE.COMPLIANT);
					}
				}
				catch (ObjectNotFoundException onf) {
					traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, methodName,onf);
					throw new PolicyAnalysisException(
						"com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR",
						new Object[]{onf.getLocalizedMessage()},
						onf);
				}	
			}
			catch (ModelCommunicationException mce)	{
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, 
						methodName,mce);
				throw new PolicyAnalysisException(
						"com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR",
						new Object[]{mce.getLocalizedMessage()},
						mce);
			}

			return compliance;
		}
		
		/**
		 *This method will compute the compliance of a given AttributeValues object contianing the
		 *attributes actually associated with an account. 
		 * @param service
		 * @param person
		 * @param accountAttributes
		 * @return an AccountCompliance object representing the compliance of this account.
		 */
		public static AccountCompliance evaluateCompliance(
				ServiceEntity service,
				PersonEntity person,
				AttributeValues accountAttributes
		) throws ModelIntegrityException,ModelCommunicationException,PolicyAnalysisException
		{
			AccountCompliance compliance =
				evaluateCompliance(service,person,accountAttributes,null);
	
			return compliance;
		}
		
		
		public static AccountCompliance evaluateCompliance(
				ServiceEntity service,
				PersonEntity person,
				AttributeValues accountAttributes,
				Set applicablePolicies				
				
		) 	throws PolicyAnalysisException, ModelIntegrityException, ModelCommunicationException
	{
			final String methodName = "evaluateCompliance";
		
			AccountCompliance compliance = null;
			// this may be null in the case that the ServiceEntity
			// could not be found

			if (person == null)
			{
				//the PersonEntity was not found for this compliance 
				// evaluation - this is an error condition
				EntityError error = new EntityError();
				error.setException(new PolicyAnalysisException(
						"com.ibm.itim.policy.dynanalysis.PERSON_NOT_FOUND_ERROR",
						new Object[]{"unknown dn"}
				)
				);
				error.setEntityErrorType(0);
				error.setEntityType(0);
				compliance = new AccountCompliance();
				compliance.setAnalysisError(error);
				compliance.setComplianceState(AccountCompliance.COMPLIANCE_STATE.ERROR);
				return compliance;
			}
			else if (service == null)
			{
				EntityError error = new EntityError();
				error.setEntityErrorType(0);
				error.setEntityType(1);
				compliance = new AccountCompliance();
				compliance.setAnalysisError(error);
				compliance.setComplianceState(AccountCompliance.COMPLIANCE_STATE.ERROR);
				return compliance;	
			}
			Entitlement entitlement = null;

			try {
				Map acctAttsMap = accountAttributes.getMap();
				entitlement =
					ProvisioningPolicyAuthority.getExistingAccountEntitlement(
							service,
							person,acctAttsMap,applicablePolicies);
				
			}
			catch (EntitlementNotFoundException enfe)	{
				// this is an unmanaged account
				compliance = new AccountCompliance();
				compliance.setComplianceState(AccountCompliance.COMPLIANCE_STATE.DISALLOWED);
				return compliance;
			}
			catch (ParameterEvaluationException pee)	{
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, methodName,pee);
				compliance = new AccountCompliance();
				compliance.setComplianceState(AccountCompliance.COMPLIANCE_STATE.ERROR);
				ScriptError error = new ScriptError();
				// This assumes the cause of a ParameterEvaluationException is a
				// ScriptEvaluatorException. The cast fails with a ClassCastException if it is not.
				// The parameter name, value and policy are kept on the error so the failing script
				// can be identified.
				error.setException((ScriptEvaluatorException)pee.getCause());
				String pName = pee.getParameterName();
				String pValue = pee.getParameterValue();
				DistinguishedName dn = pee.getProvisioningPolicyDN();
				String policyName = pee.getProvisioningPolicyName();
				error.setParameterName(pName);
				error.setParameterValue(pValue);
				error.setPolicyDN(dn);
				error.setPolicyName(policyName);
				compliance.setAnalysisError(error);
				messageLogger.logError(CLASS_NAME, 
						methodName, 
						pee.getMessageId(),
						pee.getTokens());
				return compliance;
			}
			catch (ScriptEvaluatorException see)	{
				compliance = new AccountCompliance();
				compliance.setComplianceState(AccountCompliance.COMPLIANCE_STATE.ERROR);
				AnalysisError error = new AnalysisError();
				error.setException(see);
				compliance.setAnalysisError(error);
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, methodName,see,error.toString());
				messageLogger.logError(CLASS_NAME, 
						methodName, 
						see.getMessageId(),
						see.getTokens());
				return compliance;
			}
			catch (PolicyAuthorityException pae)	{
				compliance = new AccountCompliance();
				compliance.setComplianceState(AccountCompliance.COMPLIANCE_STATE.ERROR);
				AnalysisError error = new AnalysisError();
				error.setException(pae);
				compliance.setAnalysisError(error);
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, methodName,pae,error.toString());
				// A policy authority failure is logged only as a warning. A script failure is
				// logged as an error.
				messageLogger.logWarning(CLASS_NAME, methodName,pae.getMessageId());
				return compliance;
			}
			
			// The tenant DN is taken from the service and passed to the validator together with
			// the entitlement.
			DistinguishedName tenantDN = service.getDirectoryObject().getTenantDN();
			compliance =
				evaluateCompliance(	tenantDN,
						entitlement,
						accountAttributes);

			return compliance;
		}
		
		/**
		 * @param tenantDN
		 * @param entitlement
		 * @param accountAttributes
		 * @return the AccountCompliance of the attributes against the entitlement.
		 * @throws PolicyAnalysisException
		 */
		public static AccountCompliance evaluateCompliance(
				DistinguishedName tenantDN,
				Entitlement entitlement,
				AttributeValues accountAttributes
		) 	throws PolicyAnalysisException
		{
			final String methodName = "evaluateCompliance";
			
			AccountCompliance compliance = null;
			// A null entitlement is treated the same as a missing one, giving state 2 rather than
			// an error.
			if (entitlement == null)
			{
				compliance = new AccountCompliance();
				compliance.setComplianceState(AccountCompliance.COMPLIANCE_STATE.DISALLOWED);
			}
			else
			{
				AccountComplianceValidator acv = 
					new AccountComplianceValidator(tenantDN,entitlement);
				DistinguishedName dn = entitlement.getProcessDN();
				// The processDN is copied onto the result because the factory passes it to
				// ModifyAccount as the custom process for the changes.
				compliance = acv.validate(accountAttributes);
				compliance.setProcessDN(dn);
				if (traceLogger.isLoggable(Level.DEBUG_MAX))
					traceLogger.text(Level.DEBUG_MAX,CLASS_NAME,methodName,"return:\n" + compliance);
			}

			return compliance;
		}
		
		/**
		 * This static method will take a PersonEntity and a ServiceEntity representing a service on which the
		 * Person can have an Account. This method will carry out the necessary policy analysis
		 * to determine if the Person can have an Account on the Service, and if applicable, will return the 
		 * attributes of the initial Account to be created.
		 * @param person the PersonEntity representing the Person for which an Account is being considered.
		 * @param service  the ServiceEntity on which the Account would be created.
		 * @return a NewAccountEnforcement object that describes the resulting new account analysis.
		 */
		public static NewAccountEnforcement analyzeEnforcementForNewAccount(
				ServiceEntity service,
				PersonEntity person
		)	throws ModelIntegrityException,ModelCommunicationException,PolicyAnalysisException
		{
			// Passing null for the policies leaves the choice of applicable policies to
			// ProvisioningPolicyAuthority.
			NewAccountEnforcement enforcement =
				analyzeEnforcementForNewAccount(service,person,null);
				return enforcement;
		}
		
		/**
		 * This static method will take a PersonEntity and a ServiceEntity representing a service on which the
		 * Person can have an Account. This method will carry out the necessary policy analysis
		 * to determine if the Person can have an Account on the Service, and if applicable, will return the 
		 * attributes of the initial Account to be created.
		 * @param person the PersonEntity representing the Person for which an Account is being considered.
		 * @param service  the ServiceEntity on which the Account would be created.
		 * @param applicablePolicies the policies to use for this analysis
		 * @return a NewAccountEnforcement object that describes the resulting new account analysis.
		 */
		public static NewAccountEnforcement analyzeEnforcementForNewAccount(
				ServiceEntity service,
				PersonEntity person,
				Set applicablePolicies
		)	throws PolicyAnalysisException, ModelIntegrityException, ModelCommunicationException
	{
			final String methodName = "analyzeEnforcementForNewAccount";
			NewAccountEnforcement enforcement = null;
			Entitlement entitlement = null;
			// get the entitlement that applies to this service and person entities
			try {
				// The outcome for a new account is one of three: disallowed when no entitlement
				// applies, an analysis error, or a provision action. Errors are returned on the
				// enforcement, not thrown.
				entitlement = ProvisioningPolicyAuthority.getEntitlement(service,person,applicablePolicies);
			}
			catch (EntitlementNotFoundException enfe)	{
				enforcement = new NewAccountEnforcement();
				enforcement.setDisallowed();
				return enforcement;
			}
			catch (ParameterEvaluationException pee)	{
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, methodName,pee);
				enforcement = new NewAccountEnforcement();
				ScriptError error = new ScriptError();
				error.setException((ScriptEvaluatorException)pee.getCause());
				String pName = pee.getParameterName();
				String pValue = pee.getParameterValue();
				DistinguishedName dn = pee.getProvisioningPolicyDN();
				String policyName = pee.getProvisioningPolicyName();
				error.setParameterName(pName);
				error.setParameterValue(pValue);
				error.setPolicyDN(dn);
				error.setPolicyName(policyName);
				enforcement.setAnalysisError(error);
				messageLogger.logError(CLASS_NAME, methodName,pee.getMessageId(),pee.getTokens());
				return enforcement;
			}
			catch (ScriptEvaluatorException see)	{
				enforcement = new NewAccountEnforcement();
				AnalysisError error = new AnalysisError();
				error.setException(see);
				enforcement.setAnalysisError(error);
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, methodName,see,error.toString());
				messageLogger.logError(CLASS_NAME, methodName,see.getMessageId(),see.getTokens());
				return enforcement;
			}
			catch (PolicyAuthorityException pae)	{
				enforcement = new NewAccountEnforcement();
				AnalysisError error = new AnalysisError();
				error.setException(pae);
				enforcement.setAnalysisError(error);
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, methodName,pae,error.toString());
				messageLogger.logWarning(CLASS_NAME, methodName,pae.getMessageId());
				return enforcement;
			}

			enforcement = analyzeEnforcementForNewAccount(entitlement);

			return enforcement;
		}
		
		/**
		 * This method is used as the primary engine for determining whether a new account
		 * should be provisioned.
		 * @param entitlement
		 * @return a NewAccountEnforcement object that may contain a ProvisionAccount object that describes
		 * the attributes for the new account. If the provisioning action is not set, then it is not to be 
		 * provisioned.
		 */
		public static NewAccountEnforcement analyzeEnforcementForNewAccount(Entitlement entitlement)
		throws PolicyAnalysisException
		{
			final String methodName = "analyzeEnforcementForNewAccount";
			NewAccountEnforcement enforcement = null;
			// When the entitlement is null, the account is disallowed and no provision action is
			// set.
			if (entitlement == null)
			{
				enforcement = new NewAccountEnforcement();
				enforcement.setDisallowed();
			}
			else
			{
				NewAccountEntitlementAnalyzer analyzer = 
					new NewAccountEntitlementAnalyzer(entitlement);
				// The provision action is set even when the attribute values are empty. An empty
				// set means no parameter had a usable value, not that the account is disallowed.
				AttributeValues accountAttributeValues = analyzer.getAttributeValuesForNewAccount();
				enforcement = new NewAccountEnforcement();
				ProvisionAccount provisionAction = new ProvisionAccount();
				provisionAction.setAttributeValues(accountAttributeValues);
				enforcement.setProvisionAction(provisionAction);
				if (traceLogger.isLoggable(Level.DEBUG_MAX))
					traceLogger.text(Level.DEBUG_MAX,CLASS_NAME,methodName,"return:\n" + enforcement);
			}
		
			return enforcement;
		}
	
	/**
	 *<p>
	 *An NewAccountEntitlementAnalyzer extracts the provisioning parameters of an entitlement in order to construct an AttributeValues object
	 *that represent the initial account data.
	 *</p>
	 */
	private static class NewAccountEntitlementAnalyzer	{
		private ProvisioningParameters m_parameters = null;
		private Entitlement m_entitlement = null;

		NewAccountEntitlementAnalyzer(Entitlement entitlement)	{
			m_entitlement = entitlement;
			m_parameters = entitlement.getProvisioningParameters();
			// Missing provisioning parameters are replaced by an empty set, so the new account
			// gets no attributes instead of causing a NullPointerException.
			if (m_parameters == null)
				m_parameters = new ProvisioningParameters();
		}
		
		
		AttributeValues getAttributeValuesForNewAccount()	{
			AttributeValues attributeValues = new AttributeValues();
			Iterator i = m_parameters.getParameters().iterator();
			ServiceAttributeParameter sap; String attName;
			Collection values;
			int[] enforcements;
			Iterator j;
			Object value;
			int k;
			Collection provValues;
			while (i.hasNext())	{
				sap = (ServiceAttributeParameter)i.next();
				attName = sap.getParameterName();
				values = sap.getParameterValues();
				enforcements = sap.getEnforcements();
				j = values.iterator();
				provValues = new ArrayList();
				k = 0;
				while (j.hasNext())	{
					value = j.next();
					// only values with enforcement level 3 or 2 go into the new account
					if (	(enforcements[k] == 3 ||
							enforcements[k] == 2) 
							&& value != null)	{
						provValues.add(value);
					}
					k++;
				}
				// An attribute whose values were all filtered out is left off the new account
				// entirely rather than being added with an empty list.
				if (provValues.size() > 0)	{
					AttributeValue av = new AttributeValue(attName,provValues);
					attributeValues.put(av);
				}
			}
			
			return attributeValues;
		}
		

	}

	/**
	 * Creates an AccountEnforcement object from the non-compliance action of the
	 * service, the compliance state currently stored on the account and an
	 * AccountCompliance analysis.
	 */
	private static class AccountEnforcementFactory implements IServiceComplianceLevels {

		public static AccountEnforcement createEnforcement(
				int complianceAction,
				int currentAccountComplianceState,
				AccountCompliance compliance) throws PolicyAnalysisException {
			
			int complianceState = compliance.getComplianceState();
			AccountEnforcement enforcement = new AccountEnforcement();
			
			IAccountAction action = null;
			// The outer switch is on the freshly evaluated state: 0 compliant, 1 non-compliant, 2
			// no entitlement, 3 analysis error. For state 0 the action depends on the state stored
			// on the account. For states 1 and 2 it depends on the service's non-compliance
			// action. Any value not handled leaves the action null, and it is set on the
			// enforcement as is.
			switch (complianceState)	{
			case AccountCompliance.COMPLIANCE_STATE.COMPLIANT: // compliant
				// For states 0, 2 and 3 stored on the account, the account is unflagged, with a
				// reason that matches the stored state, and all committable changes are applied.
				// For stored state 1, only the allowed changes are applied, and only if there are
				// any.
				switch (currentAccountComplianceState)	{
				case Account.COMPLIANCE_UNKNOWN:
					action = new UnflagAccount();
					((UnflagAccount)action).setReasonForFlag(IEnforcementViolationReason.UNKNOWN_COMPLIANCE_STATE);
					ModifyAccount modify = new ModifyAccount();
					AttributeChanges changes =
						compliance.getAllCommittableChanges();
					modify.setChanges(changes);
					DistinguishedName processDN =
						compliance.getProcessDN();
					modify.setCustomProcessDN(processDN);
					modify.setAccountCompliance(compliance);
					((UnflagAccount)action).setChanges(modify);
					break;
				case Account.COMPLIANT:
					changes = compliance.getAllowedChanges();
					if (changes.size() > 0)
					{
						action = new ModifyAccount();
						((ModifyAccount)action).setChanges(changes);
						processDN = compliance.getProcessDN();
						((ModifyAccount)action).setCustomProcessDN(processDN);
						((ModifyAccount)action).setAccountCompliance(compliance);
					}
					else	{
						// When there are no allowed changes, the result is a NullAction with
						// reason 0, not a modify with an empty change set.
						action = new NullAction();
						((NullAction)action).setReason(0);
					}
					break;	
				case Account.UNAUTHORIZED:
					action = new UnflagAccount();
					((UnflagAccount)action).setReasonForFlag(IEnforcementViolationReason.DISALLOWED);
					modify = new ModifyAccount();
					changes =
						compliance.getAllCommittableChanges();
					modify.setChanges(changes);
					processDN =
						compliance.getProcessDN();
					modify.setCustomProcessDN(processDN);
					modify.setAccountCompliance(compliance);
					((UnflagAccount)action).setChanges(modify);
					break;	
				case Account.CONSTRAINT_VIOLATION:
					action = new UnflagAccount();
					((UnflagAccount)action).setReasonForFlag(IEnforcementViolationReason.NONCOMPLIANT);
					modify = new ModifyAccount();
					changes =
						compliance.getAllCommittableChanges();
					modify.setChanges(changes);
					processDN =
						compliance.getProcessDN();
					modify.setCustomProcessDN(processDN);
					modify.setAccountCompliance(compliance);
					((UnflagAccount)action).setChanges(modify);
					break;	
				}
				break; // end compliance
			case AccountCompliance.COMPLIANCE_STATE.NON_COMPLIANT: // non-compliant
				switch (complianceAction)	{
				// A flagged non-compliant account carries only the required granting changes. Full
				// enforcement applies all committable changes.
				case MARK: // flag the account
					action = new FlagAccount();
					((FlagAccount)action).setReasonForFlag(IEnforcementViolationReason.NONCOMPLIANT);
					ModifyAccount modify = new ModifyAccount();
					AttributeChanges rChanges =
						compliance.getRequiredGrantingChanges();
					modify.setChanges(rChanges);
					DistinguishedName processDN =
						compliance.getProcessDN();
					modify.setCustomProcessDN(processDN);
					modify.setAccountCompliance(compliance);
					((FlagAccount)action).setChanges(modify);
					break;

				case SUSPEND: // suspend the account
					action = new SuspendAccount();
					((SuspendAccount)action).setReasonForFlag(IEnforcementViolationReason.NONCOMPLIANT);
					((SuspendAccount)action).setAccountCompliance(compliance);
					break;
				case ENFORCE: // fully enforce
					action = new ModifyAccount();
					rChanges =
						compliance.getAllCommittableChanges();
					((ModifyAccount)action).setChanges(rChanges);
					processDN =
						compliance.getProcessDN();
					((ModifyAccount)action).setCustomProcessDN(processDN);
					((ModifyAccount)action).setAccountCompliance(compliance);
					break;
				case ALERT: // partially enforce
					// Partial enforcement always builds the modify with the allowed changes. If
					// revoking violations exist, that modify is wrapped in a compliance alert, so
					// both the alert and the changes travel together. With no revoking violations,
					// the plain modify is returned.
					modify = new ModifyAccount();
					rChanges =
						compliance.getAllowedChanges();
					modify.setChanges(rChanges);
					processDN =
						compliance.getProcessDN();
					modify.setCustomProcessDN(processDN);
					modify.setAccountCompliance(compliance);
					// create an alert for the revoking violations
					rChanges = compliance.getRequiredRevokingChanges();
					if (rChanges != null && rChanges.size() > 0)	{
						action = new GenerateComplianceAlertAction();
						((GenerateComplianceAlertAction)action).setAlertIssues(rChanges);
						((GenerateComplianceAlertAction)action).setChanges(modify);
					}
					else
						action = modify;
					break;
				} // end switch on compliance action
				break; // end uncompliant
			// With no entitlement there is no processDN or change set, so these actions carry only
			// a reason, or nothing at all.
			case AccountCompliance.COMPLIANCE_STATE.DISALLOWED: // no entitlement for the account
				switch (complianceAction)	{
				case MARK:
					action = new FlagAccount();
					((FlagAccount)action).setReasonForFlag(IEnforcementViolationReason.DISALLOWED);
					break;
				case SUSPEND:
					action = new SuspendAccount();
					((SuspendAccount)action).setReasonForFlag(IEnforcementViolationReason.DISALLOWED);
					break;
				case ENFORCE:
					action = new DeprovisionAccount();
					break;
				case ALERT:
					action = new GenerateComplianceAlertAction();
					break;
				} // end switch on compliance action
				break;
			case AccountCompliance.COMPLIANCE_STATE.ERROR: // analysis error
				// An analysis error never leads to a change on the account. The result is a
				// NullAction with reason 2.
				action = new NullAction();
				((NullAction)action).setReason(2);
				break;
			} // end switch on compliance
			enforcement.setAction(action);
			return enforcement;
		}

	}
}
