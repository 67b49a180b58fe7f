package com.ibm.itim.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.dataservices.model.policy.IdentityPolicyEntity;
import com.ibm.itim.dataservices.model.policy.IdentityPolicySearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Defines the IdentityPolicyAuthority.
 *
 */

public class IdentityPolicyAuthority
{
	// AspectJ
	// trace logger field introduced by IdentityPolicyAuthorityEntryExit
	public static PDLogger ajc$interField$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$__TRC;
	private static final JoinPoint.StaticPart generateUidEntitiesSJP;
	private static final JoinPoint.StaticPart generateUidAttributesSJP;
	private static final JoinPoint.StaticPart appendAttributesSJP;
	private static final JoinPoint.StaticPart findPolicyByUserClassSJP;
	private static final JoinPoint.StaticPart findPolicyByPersonSJP;
	private static final JoinPoint.StaticPart classForNameSJP;
	static {
		try {
			// The join point static parts must exist before any method runs, because each method
			// builds its entry join point from them.
			Factory factory = new Factory("IdentityPolicyAuthority.java", Class.forName("com.ibm.itim.policy.IdentityPolicyAuthority"));
			generateUidEntitiesSJP = factory.makeSJP("method-execution", factory.makeMethodSig("1-generateUID-com.ibm.itim.policy.IdentityPolicyAuthority-com.ibm.itim.dataservices.model.domain.PersonEntity:com.ibm.itim.dataservices.model.domain.ServiceEntity:-person:service:-com.ibm.itim.policy.PolicyNotFoundException:com.ibm.itim.script.ScriptEvaluatorException:com.ibm.itim.policy.PolicyAuthorityException:-java.lang.String-"), 83);
			generateUidAttributesSJP = factory.makeSJP("method-execution", factory.makeMethodSig("1-generateUID-com.ibm.itim.policy.IdentityPolicyAuthority-com.ibm.itim.dataservices.model.domain.Person:java.lang.String:com.ibm.itim.dataservices.model.domain.ServiceEntity:-person:userClass:service:-com.ibm.itim.policy.PolicyNotFoundException:com.ibm.itim.script.ScriptEvaluatorException:com.ibm.itim.policy.PolicyAuthorityException:-java.lang.String-"), 111);
			appendAttributesSJP = factory.makeSJP("method-execution", factory.makeMethodSig("2-appendAttributes-com.ibm.itim.policy.IdentityPolicyAuthority-java.lang.String:java.util.Map:java.util.HashMap:-attPrefix:attributes:allAttributes:--void-"), 135);
			findPolicyByUserClassSJP = factory.makeSJP("method-execution", factory.makeMethodSig("2-findGoverningPolicy-com.ibm.itim.policy.IdentityPolicyAuthority-java.lang.String:com.ibm.itim.dataservices.model.domain.ServiceEntity:-userClass:service:-com.ibm.itim.policy.PolicyAuthorityException:com.ibm.itim.policy.PolicyNotFoundException:-com.ibm.itim.dataservices.model.policy.IdentityPolicyEntity-"), 157);
			findPolicyByPersonSJP = factory.makeSJP("method-execution", factory.makeMethodSig("2-findGoverningPolicy-com.ibm.itim.policy.IdentityPolicyAuthority-com.ibm.itim.dataservices.model.domain.PersonEntity:com.ibm.itim.dataservices.model.domain.ServiceEntity:-person:service:-com.ibm.itim.policy.PolicyAuthorityException:com.ibm.itim.policy.PolicyNotFoundException:-com.ibm.itim.dataservices.model.policy.IdentityPolicyEntity-"), 223);
			classForNameSJP = factory.makeSJP("method-execution", factory.makeMethodSig("8-class$-com.ibm.itim.policy.IdentityPolicyAuthority-java.lang.String:-x0:--java.lang.Class-"), 66);
		} catch (Throwable t) {
			// Any failure here is rethrown unchanged, without checked-exception wrapping, and it
			// aborts class initialization.
			throw sneakyThrow(t);
		}
	}
	static {
		// Initializes the aspect's trace logger field on this class; it runs after the static
		// parts above have been built.
		IdentityPolicyAuthorityEntryExit.ajc$interFieldInit$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC();
	}

	/**
	 * Holds the Class object for this type once it has been loaded; it stays null until the first
	 * static initializer below needs it.
	 */
	static Class identityPolicyAuthorityClass;


	/**
	 * CLASS_NAME and traceLogger share the cached Class in identityPolicyAuthorityClass; whichever
	 * initializer runs first loads it and the other reuses it.
	 */
	private static final String CLASS_NAME = (identityPolicyAuthorityClass == null
			? (identityPolicyAuthorityClass = classForName ("com.ibm.itim.policy.IdentityPolicyAuthority"))
			: identityPolicyAuthorityClass).getName ();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger (identityPolicyAuthorityClass == null
			? (identityPolicyAuthorityClass = classForName ("com.ibm.itim.policy.IdentityPolicyAuthority"))
			: identityPolicyAuthorityClass);

	private static final SystemLog messageLogger = SystemLog.getInstance ();

    /**
     * Generates a userID using the person and service entities.
     * Uses the person class to find the appropriate identity policy.
     * Uses the rules of that policy to construct a id.
     * @param person - person the id is for
     * @param service - service the id is for
     * @throws PolicyNotFoundException - no governing policy found
     * @throws ScriptEvaluatorException - error in script processing
     * @throws PolicyAuthorityException - processing error
     * @throws NullPointerException - if an argument is null
     */
    public String generateUID(PersonEntity person, ServiceEntity service)
        throws PolicyNotFoundException,
        ScriptEvaluatorException,
        PolicyAuthorityException
    {
      // entry trace
      JoinPoint point = Factory.makeJP (generateUidEntitiesSJP, this, this, person, service);
      IdentityPolicyAuthorityEntryExit.aspectOf ()
          .ajc$before$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$1$cd102c33 (point);

      IdentityPolicyEntity policyEnt;
      HashMap attributes;
      Map personAttributes, serviceAttributes;
      String js, userClass;
      String uid;

      // Looks up the policy before building any bindings, so a missing policy fails fast with
      // PolicyNotFoundException and no attribute copying is done.
      policyEnt = findGoverningPolicy (person, service);

      // Build the attribute map from person and service attributes
      attributes = new HashMap ();
      personAttributes = person.getDirectoryObject ().getRawAttributes().getMap ();
      appendAttributes ("person", personAttributes, attributes);

      serviceAttributes = service.getDirectoryObject ().getRawAttributes ().
      getMap ();
      // Service attributes go into the same map under the "service." prefix, so they cannot
      // collide with the "person." keys added above.
      appendAttributes ("service", serviceAttributes, attributes);


      //get rule and userClass from IdentityPolicy object
      IdentityPolicy policy = (IdentityPolicy) policyEnt.
      getDirectoryObject ();
      js = policy.getRule ();
      userClass = policy.getUserClass ();


      //generates the userID per the rule in the script
      IdentityPolicyScriptEvaluator ipsEval =
          new IdentityPolicyScriptEvaluator ();
        // This overload passes userClass before service and person; the other generateUID passes
        // it last. The two calls reach different evaluate signatures, so keep each argument order
        // as it is.
        uid = (String) ipsEval.evaluate (js, attributes, userClass, service, person);

      // exit trace
      if (IdentityPolicyAuthorityEntryExit.ajc$if_3040 ())
      {
        IdentityPolicyAuthorityEntryExit.aspectOf ()
            .ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$2$c29bdfb4 (uid, generateUidEntitiesSJP);
      }
      return uid;

    }


    public String generateUID(Person person, String userClass, ServiceEntity service)
        throws PolicyNotFoundException,
        ScriptEvaluatorException,
        PolicyAuthorityException
    {
      // entry trace
      JoinPoint point = Factory.makeJP (generateUidAttributesSJP, this, this,
          new Object[] {person, userClass, service});
      IdentityPolicyAuthorityEntryExit.aspectOf ()
          .ajc$before$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$1$cd102c33 (point);

      IdentityPolicyEntity policyEnt;
      HashMap attributes;
      Map personAttributes, serviceAttributes;
      String js;
      String uid;

      // The policy is chosen by the userClass argument, not by the person's profile, so the person
      // passed in does not need to be a stored entity.
      policyEnt = findGoverningPolicy(userClass, service);

      // Build the attribute map from person and service attributes
      attributes = new HashMap ();
      personAttributes = person.getRawAttributes().getMap ();
      appendAttributes ("person", personAttributes, attributes);

      serviceAttributes = service.getDirectoryObject ().getRawAttributes ().
      getMap ();
      appendAttributes ("service", serviceAttributes, attributes);


      //get rule and userClass from IdentityPolicy object
      IdentityPolicy policy = (IdentityPolicy) policyEnt.
      getDirectoryObject ();
      js = policy.getRule ();
      // The userClass argument is overwritten with the governing policy's own user class, so the
      // script sees the policy's value and the caller's value is used only to find the policy.
      userClass = policy.getUserClass ();


      //generates the userID per the rule in the script
      IdentityPolicyScriptEvaluator ipsEval =
          new IdentityPolicyScriptEvaluator ();
        // Here userClass is passed after service and person, unlike the PersonEntity overload;
        // keep this order to match the evaluate signature being called.
        uid = (String) ipsEval.evaluate (js, attributes, service, person, userClass);

      // exit trace
      if (IdentityPolicyAuthorityEntryExit.ajc$if_3040 ())
      {
        IdentityPolicyAuthorityEntryExit.aspectOf ()
            .ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$2$c29bdfb4 (uid, generateUidAttributesSJP);
      }
      return uid;

    }


    /**
     *
     * appends the attributes of both entities into a single HashMap
     * prepending an identifier to the name of the attribute
     * will be used as the 'bindings' for the script processing
     *
     * These bindings allow scripts to reference the attribute names
     * with their prefix as if it were a property of a javascript object,
     * i.e. person.uid, service.glber, etc
     *
     * @param attPrefix String prefix for the later reference calls
     * @param attributes Map the AttributeValue objects containing the attribute values
     * @param allAttributes HashMap the where the attributes gets put
     *
     *
     */
    private void appendAttributes(
    	String attPrefix,
    	Map attributes,
    	HashMap allAttributes)
    {
      // entry trace
      JoinPoint point = Factory.makeJP (appendAttributesSJP, this, this,
          new Object[] {attPrefix, attributes, allAttributes});
      IdentityPolicyAuthorityEntryExit.aspectOf ()
          .ajc$before$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$1$cd102c33 (point);

      // Iterates the map's values, not its keys; the key of each entry is built from the
      // AttributeValue's own name.
      Iterator iter = attributes.values ().iterator ();
        AttributeValue av;
        AttributeValue avnew;
        while(iter.hasNext())
        {
          av = (AttributeValue)iter.next();


          // copy the attribute value
          avnew = new AttributeValue(av.getName(), av.getValues ());

          //use the String literal here so that the map will contain the attprefix even if it was null
          allAttributes.put((attPrefix + "." + av.getName()).toLowerCase(),avnew);
        }

      // exit trace
      if (IdentityPolicyAuthorityEntryExit.ajc$if_3049 ())
      {
        IdentityPolicyAuthorityEntryExit.aspectOf ()
            .ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$11$96b80ff (appendAttributesSJP);
      }
    }


    /**
     * Finds the most proximate and senior identity-policy to the specified service entity for the specified user class.
     *
     * @param uclassName Name of the person's user class
     * @param service Service whose tree will be searched
     * @return IdentityPolicyEntity for the governing identity policy.
     * @throws PolicyAuthorityException is thrown if a processing error occurs.
     * @throws PolicyNotFoundException if no governing policies can be found.
     * @throws NullPointerException - if an argument is null
     */
    private IdentityPolicyEntity findGoverningPolicy (String uclassName,
                                                      ServiceEntity service) throws PolicyAuthorityException, PolicyNotFoundException
    {
      // entry trace
      JoinPoint point = Factory.makeJP (findPolicyByUserClassSJP, this, this, uclassName, service);
      IdentityPolicyAuthorityEntryExit.aspectOf ()
          .ajc$before$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$1$cd102c33 (point);

       IdentityPolicySearch identPolSearch = new IdentityPolicySearch();

      // Create the SearchParameters object.
      SearchParameters searchParams = new SearchParameters();
      // One-level scope searches only the direct children of each container that
      // ScopedPolicySearch visits, not the whole subtree below it.
      searchParams.setScope(SearchParameters.ONELEVEL_SCOPE);
      							
      //convert the ServiceEntity to a CompoundDN
      CompoundDN cdn = ScopedPolicySearch.createCompoundDN(service);
      
      Service dO = (Service)service.getDirectoryObject();
      // Set up the arguments to searchByUserClassAndService()
      Object[] args =
      {
        cdn, uclassName, dO, searchParams};
      ScopedPolicySearch sps =
          new ScopedPolicySearch (service, identPolSearch, "searchByUserClassAndService", args);
      Collection initialResult = sps.findGoverningPoliciesByProximityToTarget();

      // did we find multiple governing policies?
      // log a warning message if this level is enabled to warn
      if ((messageLogger.getPriorityLevel(this) > 5000)
    		 && (initialResult.size () > 1))
      {
        Iterator iter = initialResult.iterator();
        StringBuffer buff = new StringBuffer();
        while(iter.hasNext())
        {
          IdentityPolicyEntity policy = (IdentityPolicyEntity)iter.next();
          String pDN = policy.getDistinguishedName().toString();
          buff.append(pDN);
          // Each DN is followed by ";", so the warning token ends with a trailing separator, for
          // example "dn1;dn2;".
          buff.append(";");
        }
        String pDNs = buff.toString();
        Object[] tokens = {pDNs};
        messageLogger.logWarning(this, "findGoverningPolicy", "com.ibm.itim.policy.PolicyAuthority.MULTIPLE_POLICIES_FOUND", tokens);
      }
      
      // Takes only the first policy in proximity order; when there are several, the rest are
      // reported only in the warning above. An empty collection would make next() throw
      // NoSuchElementException, so the search is expected to throw PolicyNotFoundException rather
      // than return nothing.
      IdentityPolicyEntity result = (IdentityPolicyEntity) initialResult.iterator ().next ();

      // exit trace
      if (IdentityPolicyAuthorityEntryExit.ajc$if_3040 ())
      {
        IdentityPolicyAuthorityEntryExit.aspectOf ()
            .ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$2$c29bdfb4 (result, findPolicyByUserClassSJP);
      }
      return result;
    }



  /**
   * Finds the appropriate IdentityPolicy to evaluate for a specified person and service.
   * Finds via the persons uerclass. 
   * @param person Person being searched for.
   * @param service Service whose hierarchy will be searched.
   * @return IdentityPolicyEntity for the governing policy.
   * @throws PolicyAuthorityException is thrown if a processing error is encountered.
   * @throws PolicyNotFoundException if no governing policies can be found.
   * @throws NullPointerException - if an argument is null
   */
  private IdentityPolicyEntity findGoverningPolicy(
		    PersonEntity person,
			ServiceEntity service) throws PolicyAuthorityException, PolicyNotFoundException 
    {
		      // entry trace
		      JoinPoint point = Factory.makeJP (findPolicyByPersonSJP, this, this, person, service);
		      IdentityPolicyAuthorityEntryExit.aspectOf ()
		          .ajc$before$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$1$cd102c33 (point);

		      // search on userclass column
		      String userClass = null;
		      try 
		      {
					ObjectProfile profile = person.getProfile();

			    userClass = profile.getName();
			} 
		      catch (ModelCommunicationException mce) 
		      {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findGoverningPolicy", mce);
				// Both lookup failures are wrapped as the same PROCESSING_ERROR, with the cause
				// kept, so callers only see the declared PolicyAuthorityException.
				throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[] {mce.getMessage()}, mce);

			} 
		      catch (ObjectNotFoundException onfe) 
		      {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findGoverningPolicy", onfe);
				throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[] {onfe.getMessage()}, onfe);

			}
		      
		      // Delegates to the user-class overload, using the profile name as the user class.
		      IdentityPolicyEntity result = findGoverningPolicy(userClass, service);

		      // exit trace
		      if (IdentityPolicyAuthorityEntryExit.ajc$if_3040 ())
		      {
		        IdentityPolicyAuthorityEntryExit.aspectOf ()
		            .ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$2$c29bdfb4 (result, findPolicyByPersonSJP);
		      }
		      return result;
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown from a static block that cannot
     * declare it. The RuntimeException return type exists only so callers can write "throw
     * sneakyThrow(t)"; this method never actually returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    	throw (T)t;
    }

	static Class classForName(String x0) {
		// entry trace
		JoinPoint point = Factory.makeJP(classForNameSJP, null, null, x0);
		IdentityPolicyAuthorityEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$1$cd102c33(point);
		Class c;
		try {
			c = Class.forName(x0);
		} catch (ClassNotFoundException x) {
			// A missing class is turned into NoClassDefFoundError, which carries only the message
			// and not the original exception.
			throw new NoClassDefFoundError(x.getMessage());
		}
		// exit trace
		if (IdentityPolicyAuthorityEntryExit.ajc$if_3040()) {
			IdentityPolicyAuthorityEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$2$c29bdfb4(c, classForNameSJP);
		}
		return c;
	}
}
