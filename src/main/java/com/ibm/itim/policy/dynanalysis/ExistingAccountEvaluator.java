/*
 * Decides what to do with one existing account of a person under one entitlement, and returns the
 * resulting action or recorded error in a PersonAccountActions. evaluate first asks
 * AccountAuthority.evaluateCompliance for the account's compliance. Unless that result reports an
 * error, or the account is the system-owned ITIM Manager account, it then asks
 * AccountAuthority.analyzeEnforcement for an enforcement action, using the service's compliance
 * alert setting and the account's current compliance value. Non-fatal PolicyAnalysisExceptions
 * become per-account errors so that other accounts can still be processed, while fatal ones
 * propagate. Entry and each normal return of evaluate and class$ are reported to the
 * ExistingAccountEvaluatorEntryExit tracing aspect.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Keeps the service and alert option fixed at construction; each evaluate call builds its own
 * result object and stores nothing back on the instance.
 */
class ExistingAccountEvaluator
{
	private IAccountAction accountAction = null;
	private ServiceEntity serviceEntity = null;
	private int alertOption = -1;

	/**
	 * Set by the first class$ lookup in the static initializer and reused by the second expression
	 * there.
	 */
	static Class existingAccountEvaluatorClass;

	// Trace logger field introduced by the ExistingAccountEvaluatorEntryExit aspect.
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$__TRC;

	// Join points passed to the entry/exit tracing aspect.
	private static final JoinPoint.StaticPart evaluateJoinPoint;
	private static final JoinPoint.StaticPart classForNameJoinPoint;

	private static final String CLASS_NAME;
    private static final PDLogger traceLogger;
    private static final SystemLog messageLogger;
	
	/*****************************************************************************************
	 *** Loggers and tracing join points ***
	 *****************************************************************************************/
	static
	{
		// The join points must be built before class$ runs for CLASS_NAME, since class$ passes
		// classForNameJoinPoint to Factory.makeJP. Any Throwable is rethrown unchanged through
		// sneakyThrow, and because the catch always ends in a throw, the final fields count as
		// definitely assigned.
		try
		{
			Factory factory = new Factory("ExistingAccountEvaluator.java",
					Class.forName("com.ibm.itim.policy.dynanalysis.ExistingAccountEvaluator"));
			evaluateJoinPoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-evaluate-com.ibm.itim.policy.dynanalysis.ExistingAccountEvaluator-com.ibm.itim.dataservices.model.domain.AccountEntity:com.ibm.itim.dataservices.model.domain.PersonEntity:com.ibm.itim.dataservices.model.policy.Entitlement:-accountEntity:personEntity:entitlement:-com.ibm.itim.policy.dynanalysis.PolicyAnalysisException:-com.ibm.itim.policy.dynanalysis.PersonAccountActions-"),
					52);
			classForNameJoinPoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("8-class$-com.ibm.itim.policy.dynanalysis.ExistingAccountEvaluator-java.lang.String:-x0:--java.lang.Class-"),
					35);
			ExistingAccountEvaluatorEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC();
			CLASS_NAME = (existingAccountEvaluatorClass == null
					? (existingAccountEvaluatorClass = class$("com.ibm.itim.policy.dynanalysis.ExistingAccountEvaluator"))
					: existingAccountEvaluatorClass).getName();
			traceLogger = JLogUtil.getTraceLogger(existingAccountEvaluatorClass == null
					? (existingAccountEvaluatorClass = class$("com.ibm.itim.policy.dynanalysis.ExistingAccountEvaluator"))
					: existingAccountEvaluatorClass);
			messageLogger = SystemLog.getInstance();
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * serviceEntity must wrap a Service directory object, since evaluate casts
	 * getDirectoryObject() to Service; alertOption is passed unchanged to
	 * ComplianceAlertOption.getComplianceAlertSetting.
	 */
	public ExistingAccountEvaluator(ServiceEntity serviceEntity, int alertOption)
	{
		this.serviceEntity = serviceEntity;
		this.alertOption = alertOption;
	}
	public PersonAccountActions evaluate( AccountEntity accountEntity
									    , PersonEntity personEntity
								        , Entitlement entitlement) 
									    throws PolicyAnalysisException
    {
		final String METHOD_NAME = "evaluate";
		
		// Reports entry with the three arguments to the tracing aspect; each return below makes
		// its own after-returning report, only when ajc$if_2620 returns true.
		JoinPoint entryPoint = Factory.makeJP(evaluateJoinPoint, this, this, new Object[] {accountEntity, personEntity, entitlement});
		ExistingAccountEvaluatorEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$1$cd102c33(entryPoint);
		PersonAccountActions personAccountActions = new PersonAccountActions();
		
		// The account description built here is attached to whatever action or error gets
		// recorded, with its owner set to the person's distinguished name.
		Account account = (Account)accountEntity.getDirectoryObject();
		AccountDescription acctDesc = StaticUtils.getAccountDescription(account, serviceEntity, personEntity);
		acctDesc.setOwnerDN(personEntity.getDistinguishedName());
		AttributeValues avs = account.getAttributes();
		DistinguishedName tenantDN = accountEntity.getDirectoryObject().getTenantDN();
		
		AccountCompliance accountCompliance = null;
		
		try {
		    accountCompliance = AccountAuthority.evaluateCompliance( tenantDN
														, entitlement
														, avs);
		} catch (PolicyAnalysisException pae) {
				// If it is fatal, trace it and rethrow.
				if (pae.isFatal()) {
				    traceLogger.exception( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, pae);
					throw pae;
				}
				// If it isn't fatal, just record it so that the admin
				// knows that the other accounts will still be looked at.
				else {
				    // The non-fatal exception is wrapped in a fresh AnalysisError so it is
				    // reported like other account errors, and a warning with its message id goes
				    // to the system log; the method then returns with only that error and no
				    // enforcement action.
				    AccountAnalysisError accAE = new AccountAnalysisError();
					AnalysisError ae = new AnalysisError();
					ae.setException(pae);
					accAE.setAccountError(ae);
					accAE.setAccountDescription(acctDesc);
					personAccountActions.addAccountError(accAE);
					traceLogger.exception( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, pae, accAE.toString());
					// will add this to the message logger
					messageLogger.logWarning( CLASS_NAME, METHOD_NAME, pae.getMessageId() );
					if ( ExistingAccountEvaluatorEntryExit.ajc$if_2620() ) ExistingAccountEvaluatorEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$2$c29bdfb4(personAccountActions, evaluateJoinPoint);
					return personAccountActions;
				}
		}
		
		///////////////////////////////////////////////////////////////////
		// Analyze the compliance and record the result.
		///////////////////////////////////////////////////////////////////
		if (accountCompliance.getComplianceState() == 3)
		{
			// No enforcement is analyzed here; the recorded error comes from the compliance result
			// itself rather than from an exception.
			AnalysisError ae = accountCompliance.getAnalysisError();
			
			// Account compliance state is an error.  Do not take any action
			// on the account.
			AccountAnalysisError accAE = new AccountAnalysisError();
			accAE.setAccountError(ae);
			accAE.setAccountDescription(acctDesc);
			personAccountActions.addAccountError(accAE);
		}
		else
		{
		    AccountEnforcement accountEnforcementAction = null;
			AccountEnforcementAction acctEnfAction = null;
			
			boolean isSystemOwned = false;
			boolean isITIMManager = false;
			try
			{
				// Both comparisons ignore case, and because of && the account name is only
				// compared when the profile category is SystemUser. Lookup failures here are
				// always fatal, wrapped as COMMUNICATION_ERROR or UNEXPECTED_ERROR exceptions with
				// the cause attached.
				isSystemOwned = accountEntity.getProfile().getCategory().equalsIgnoreCase("SystemUser");
				isITIMManager = isSystemOwned && account.getName().equalsIgnoreCase("ITIM Manager");
			}
			catch (ModelCommunicationException mce)
			{
				traceLogger.exception( Level.DEBUG_MAX, CLASS_NAME, "evaluateCompliance", mce);
			    
				throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR", 
							new Object[] {mce.getLocalizedMessage()}, mce );
			} catch (ObjectNotFoundException e) {
			    traceLogger.exception( Level.DEBUG_MAX, CLASS_NAME, "evaluateCompliance", e);
				throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR"
							, new Object[]{e.getLocalizedMessage()}, e);
			}
			if ((isSystemOwned) && (isITIMManager))
			{
				// The system account of the ITIM Manager is never enforced.
				acctEnfAction = new AccountEnforcementAction();								
				// A NullAction is recorded in place of any computed enforcement, and the method
				// returns before analyzeEnforcement is called.
				acctEnfAction.setAccountAction(new NullAction());
				acctEnfAction.setAccountDescription(acctDesc);
				personAccountActions.addSingleAccountAction(acctEnfAction);
				if ( ExistingAccountEvaluatorEntryExit.ajc$if_2620() ) ExistingAccountEvaluatorEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$2$c29bdfb4(personAccountActions, evaluateJoinPoint);
				return personAccountActions;
			}
			else
			
			{
				try
				{
					Service service = (Service)serviceEntity.getDirectoryObject();
					// The effective alert setting combines the service with the alertOption given
					// at construction; analyzeEnforcement weighs it against the compliance value
					// stored on the account and the newly computed compliance.
					int complianceAlertSetting = 
						ComplianceAlertOption.getComplianceAlertSetting(service, alertOption);
					int currentAccountComplianceState = account.getCompliance();
					accountEnforcementAction = 
				AccountAuthority.analyzeEnforcement( complianceAlertSetting
								     ,currentAccountComplianceState
								     , accountCompliance);
				}
				catch(PolicyAnalysisException e)
				{
				    // Unlike the compliance catch above, tracing happens before the fatal check,
				    // so fatal exceptions are traced too; non-fatal ones become a recorded account
				    // error and an early return.
				    traceLogger.exception( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, e);
					if (e.isFatal()) {
						throw e;
					}
					AccountAnalysisError accAE = new AccountAnalysisError();
					AnalysisError ae = new AnalysisError();
					ae.setException(e);
					accAE.setAccountError(ae);
					accAE.setAccountDescription(acctDesc);
					personAccountActions.addAccountError(accAE);
					messageLogger.logWarning(CLASS_NAME, METHOD_NAME, e.getMessageId());
					if ( ExistingAccountEvaluatorEntryExit.ajc$if_2620() ) ExistingAccountEvaluatorEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$2$c29bdfb4(personAccountActions, evaluateJoinPoint);
					return personAccountActions;
				}
			}
		
			// Reached only when analyzeEnforcement returned normally; exactly one of its action or
			// its error is recorded for the account.
			if (!accountEnforcementAction.isError())
			{
				acctEnfAction = new AccountEnforcementAction();								
				acctEnfAction.setAccountAction( accountEnforcementAction.getAction());
				acctEnfAction.setAccountDescription(acctDesc);
				personAccountActions.addSingleAccountAction(acctEnfAction);
			}
			else
			{
				AccountAnalysisError accAE = new AccountAnalysisError();
				accAE.setAccountError(accountEnforcementAction.getError());
				accAE.setAccountDescription(acctDesc);
				personAccountActions.addAccountError(accAE);
			}
		}
				
		if ( ExistingAccountEvaluatorEntryExit.ajc$if_2620() ) ExistingAccountEvaluatorEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$2$c29bdfb4(personAccountActions, evaluateJoinPoint);
		return personAccountActions;
	}

	/**
	 * Resolves a class by name for the static initializer, turning ClassNotFoundException into
	 * NoClassDefFoundError and reporting entry and return to the tracing aspect.
	 */
	static Class class$(String className)
	{
		JoinPoint entryPoint = Factory.makeJP(classForNameJoinPoint, null, null, className);
		ExistingAccountEvaluatorEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$1$cd102c33(entryPoint);
		Class result;
		try
		{
			result = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
		if ( ExistingAccountEvaluatorEntryExit.ajc$if_2620() ) ExistingAccountEvaluatorEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$2$c29bdfb4(result, classForNameJoinPoint);
		return result;
	}

	// Rethrows any throwable unchanged without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the original throwable is thrown as is and the
		// declared RuntimeException is never returned.
		throw (T) thrown;
	}
}
