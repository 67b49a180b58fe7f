/*
 * Wraps each method of NewAccountEvaluator, including the private getEntitlement, in entry and
 * exit tracing by NewAccountEvaluatorEntryExit. The static block builds one static join-point
 * description per method and then sets the trace logger field. Each method builds a JoinPoint and
 * calls the entry advice. It then fixes its result and calls the matching after-returning advice
 * only when an ajc$if_ method of the same aspect returns true.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/*
 * This class evaluates a new account.
 * Entry and exit of its methods are traced through NewAccountEvaluatorEntryExit.
 */
@SuppressWarnings("unchecked")
class NewAccountEvaluator 
{   
	/**
	 * Holds the trace logger; the aspect's interFieldInit sets it at the end of the static block
	 * below.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$__TRC;

	// join points of the traced methods
	private static final JoinPoint.StaticPart ajc$tjp_0;
	private static final JoinPoint.StaticPart ajc$tjp_1;
	private static final JoinPoint.StaticPart ajc$tjp_2;
	private static final JoinPoint.StaticPart ajc$tjp_3;
	private static final JoinPoint.StaticPart ajc$tjp_4;

	static {
		// The Factory is given the source file name and this class, so every static part made from
		// it describes a method of NewAccountEvaluator.
		Factory factory = new Factory("NewAccountEvaluator.java", NewAccountEvaluator.class);
		// The signature string holds dash-separated fields: the modifier flag 1 (public), the
		// name, the declaring type, parameter types and names, and the return type, so evaluate's
		// Account parameter shows with its name acc.
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-evaluate-com.ibm.itim.policy.dynanalysis.NewAccountEvaluator-com.ibm.itim.dataservices.model.domain.Account:-acc:--void-"),
				35);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-isError-com.ibm.itim.policy.dynanalysis.NewAccountEvaluator----boolean-"),
				38);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-getError-com.ibm.itim.policy.dynanalysis.NewAccountEvaluator----com.ibm.itim.policy.dynanalysis.AnalysisError-"),
				42);
		ajc$tjp_3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-getProvisionAction-com.ibm.itim.policy.dynanalysis.NewAccountEvaluator----com.ibm.itim.policy.dynanalysis.ProvisionAccount-"),
				46);
		// Modifier flag 2 marks getEntitlement as private.
		ajc$tjp_4 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2-getEntitlement-com.ibm.itim.policy.dynanalysis.NewAccountEvaluator----com.ibm.itim.dataservices.model.policy.Entitlement-"),
				50);
		// Runs after all static parts exist, so the logger field is set by the time class loading
		// finishes.
		NewAccountEvaluatorEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_NewAccountEvaluator$__TRC();
	}

	/**
    * Constructs the NewAccountEvaluator instance.
    * 
    * @param context the evaluation context
    */
   public NewAccountEvaluator(int context) 
   {   }

   /**
    * Evaluates the new account.
    * 
    * @param account the account to evaluate
    */
   public void evaluate(Account account) 
   {
	   // The account is the single argument, so the entry trace can record it; this fills both the
	   // this-object and target slots.
	   JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, account);
	   NewAccountEvaluatorEntryExit.aspectOf()
			   .ajc$before$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$1$cd102c33(point);
	   // The void exit advice gets only the static part, because there is no return value to log.
	   if (NewAccountEvaluatorEntryExit.ajc$if_2779()) {
		   NewAccountEvaluatorEntryExit.aspectOf()
				   .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$11$96b80ff(ajc$tjp_0);
	   }
   }
    
   /**
	 * Returns whether the evaluation resulted in an error.
	 * 
	 * @return boolean
	 */
	public boolean isError() 
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
		NewAccountEvaluatorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$1$cd102c33(point);
		// The same value is traced and returned, so the logged exit value matches what the caller
		// receives.
		boolean result = false;
		// This method pairs ajc$if_2771 with the boolean overload, while the object-returning
		// methods below pair ajc$if_2770 with the object overload.
		if (NewAccountEvaluatorEntryExit.ajc$if_2771()) {
			NewAccountEvaluatorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$3$8e3a0ceb(result,
					ajc$tjp_1);
		}
		return result;
	}

	/**
     * Returns the AnalysisError of the evaluation.
     * 
     * @return AnalysisError
     */
	public AnalysisError getError() 
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
		NewAccountEvaluatorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$1$cd102c33(point);
		// A null result is passed to the object overload as it is.
		AnalysisError result = null;
		if (NewAccountEvaluatorEntryExit.ajc$if_2770()) {
			NewAccountEvaluatorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$2$c29bdfb4(result,
					ajc$tjp_2);
		}
		return result;
	}

    /**
     * Returns the ProvisionAccount object carrying the enforcement action.
     * 
     * @return ProvisionAccount
     */
	public ProvisionAccount getProvisionAction() 
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
		NewAccountEvaluatorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$1$cd102c33(point);
		ProvisionAccount result = null;
		if (NewAccountEvaluatorEntryExit.ajc$if_2770()) {
			NewAccountEvaluatorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$2$c29bdfb4(result,
					ajc$tjp_3);
		}
        return result;
	}

	/**
     * Returns the Entitlement of the account.
     * 
     * @return Entitlement
     */
	private Entitlement getEntitlement() 
	{
		// Private methods are traced in the same way as public ones.
		JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this);
		NewAccountEvaluatorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$1$cd102c33(point);
		Entitlement result = null;
		if (NewAccountEvaluatorEntryExit.ajc$if_2770()) {
			NewAccountEvaluatorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$2$c29bdfb4(result,
					ajc$tjp_4);
		}
		return result;
	}
	

}
