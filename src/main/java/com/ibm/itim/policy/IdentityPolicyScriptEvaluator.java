/*
 * Runs identity policy scripts through a FESI script evaluator, with entry and exit tracing routed
 * through IdentityPolicyScriptEvaluatorEntryExit. The static initializer builds one join point
 * static part for each evaluate overload and then initializes the trace logger; the constructor
 * creates the evaluator. Each evaluate call logs its entry and loads the attributes, user class
 * name, service and person into the evaluator. It then runs the script and returns the result as a
 * String, logging the exit only when the guard allows it.
 */
package com.ibm.itim.policy;

import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.fesiextensions.FESIScriptEvaluator;
import com.ibm.itim.fesiextensions.IdentityPolicyRuntimeContext;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.script.ScriptEvaluatorInterface;
import com.ibm.log.PDLogger;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class IdentityPolicyScriptEvaluator implements IdentityPolicyRuntimeContext {

   private static final String FESI_EXTENSION_PREFIX_IDENTITY_POLICY = "fesi.extension.IdentityPolicy";

   public static final String FESIEXTENSIONS_PROPERTIES = "fesiextensions.properties";

   /**
    * Created once per instance and reused across calls. Each evaluate call overwrites the same
    * context items and script objects, so the values from one call replace those of the previous
    * call.
    */
   private ScriptEvaluatorInterface m_evaluator = null;

   /**
    * Trace logger that IdentityPolicyScriptEvaluatorEntryExit reads and writes; it is set during
    * static initialization.
    */
   public static PDLogger ajc$interField$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$__TRC;

   // Static join points used for entry/exit tracing of the two evaluate methods
   private static final JoinPoint.StaticPart EVALUATE_PERSON_ENTITY_JP;

   private static final JoinPoint.StaticPart EVALUATE_PERSON_JP;

   static {
      try {
         // Each signature string has to match its overload's parameter types, names and order so
         // that the trace names the right method.
         Factory factory = new Factory("IdentityPolicyScriptEvaluator.java",
                  Class.forName("com.ibm.itim.policy.IdentityPolicyScriptEvaluator"));
         EVALUATE_PERSON_ENTITY_JP = factory.makeSJP("method-execution",
                  factory.makeMethodSig("0-evaluate-com.ibm.itim.policy.IdentityPolicyScriptEvaluator-java.lang.String:java.util.Map:java.lang.String:com.ibm.itim.dataservices.model.domain.ServiceEntity:com.ibm.itim.dataservices.model.domain.PersonEntity:-str:allAttributes:userClassName:service:person:-com.ibm.itim.script.ScriptEvaluatorException:-java.lang.Object-"),
                  48);
         EVALUATE_PERSON_JP = factory.makeSJP("method-execution",
                  factory.makeMethodSig("0-evaluate-com.ibm.itim.policy.IdentityPolicyScriptEvaluator-java.lang.String:java.util.Map:com.ibm.itim.dataservices.model.domain.ServiceEntity:com.ibm.itim.dataservices.model.domain.Person:java.lang.String:-str:allAttributes:service:person:userClassName:-com.ibm.itim.script.ScriptEvaluatorException:-java.lang.Object-"),
                  75);
         // Runs after both static parts exist, so the logger is in place before the first evaluate
         // call can reach the advice.
         IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldInit$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC();
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   public IdentityPolicyScriptEvaluator() throws ScriptEvaluatorException {
      // If creating the evaluator throws ScriptEvaluatorException, the constructor propagates it
      // and no instance is made.
      m_evaluator = new FESIScriptEvaluator(FESIEXTENSIONS_PROPERTIES,
               FESI_EXTENSION_PREFIX_IDENTITY_POLICY);
   }

   Object evaluate(String str, Map allAttributes, String userClassName, ServiceEntity service,
            PersonEntity person) throws ScriptEvaluatorException {
      // This instance serves as both the executing object and the target. The arguments are
      // recorded in declaration order for the entry trace.
      JoinPoint entryPoint = Factory.makeJP(EVALUATE_PERSON_ENTITY_JP, this, this,
               new Object[] { str, allAttributes, userClassName, service, person });
      // aspectOf throws NoAspectBoundException if the tracing aspect failed to initialize;
      // evaluation then never starts.
      IdentityPolicyScriptEvaluatorEntryExit.aspectOf()
               .ajc$before$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$1$cd102c33(entryPoint);
      // All four context items and both script objects must be set before evaluate runs the
      // script.
      m_evaluator.setContextItem("ATTRIBUTES", allAttributes);
      m_evaluator.setContextItem("USER_CLASS_NAME", userClassName);
      m_evaluator.setContextItem("SERVICE", service);
      m_evaluator.setContextItem("PERSON", person);
      m_evaluator.createScriptObject("subject", person);
      m_evaluator.createScriptObject("service", service);
      // A non-String result throws ClassCastException here, while a null result passes through
      // unchanged. Any exception skips the exit trace, because only normal returns are traced.
      String result = (String) m_evaluator.evaluate(str, true);
      if (IdentityPolicyScriptEvaluatorEntryExit.ajc$if_2880()) {
         IdentityPolicyScriptEvaluatorEntryExit.aspectOf()
                  .ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$2$c29bdfb4(result,
                  EVALUATE_PERSON_ENTITY_JP);
      }
      return result;
   }

   /**
    * Follows the same steps as the PersonEntity overload, but takes a Person and puts
    * userClassName last. It passes its own static part so that traces show this signature.
    */
   Object evaluate(String str, Map allAttributes, ServiceEntity service, Person person,
            String userClassName) throws ScriptEvaluatorException {
      JoinPoint entryPoint = Factory.makeJP(EVALUATE_PERSON_JP, this, this,
               new Object[] { str, allAttributes, service, person, userClassName });
      IdentityPolicyScriptEvaluatorEntryExit.aspectOf()
               .ajc$before$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$1$cd102c33(entryPoint);
      m_evaluator.setContextItem("ATTRIBUTES", allAttributes);
      m_evaluator.setContextItem("USER_CLASS_NAME", userClassName);
      m_evaluator.setContextItem("SERVICE", service);
      m_evaluator.setContextItem("PERSON", person);
      m_evaluator.createScriptObject("subject", person);
      m_evaluator.createScriptObject("service", service);
      String result = (String) m_evaluator.evaluate(str, true);
      if (IdentityPolicyScriptEvaluatorEntryExit.ajc$if_2880()) {
         IdentityPolicyScriptEvaluatorEntryExit.aspectOf()
                  .ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$2$c29bdfb4(result,
                  EVALUATE_PERSON_JP);
      }
      return result;
   }

}
