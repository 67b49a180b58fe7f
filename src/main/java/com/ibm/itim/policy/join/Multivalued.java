package com.ibm.itim.policy.join;

import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.policy.EntitlementInProvisioningPolicy;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class defines methods used to join parameters of multi-valued attribute
 * type.
 *  
 */
public class Multivalued implements JoinInterface {

    /**
     * Set by each join call and then read by union and intersect. An instance therefore holds the
     * inputs of the latest call only.
     */
    private String m_attName = "";

    /**
     * Each element is cast to EntitlementInProvisioningPolicy when union or intersect reads it.
     */
    private Collection m_policyEntitlementPairs = null;

	/**
	 * Trace logger for entry and exit of methods in this class.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_policy_join_MultivaluedEntryExit$__TRC;

    private static final JoinPoint.StaticPart SET_CONTEXT_JP;

    private static final JoinPoint.StaticPart JOIN_JP;

    private static final JoinPoint.StaticPart UNION_JP;

    private static final JoinPoint.StaticPart INTERSECT_JP;

    private static final JoinPoint.StaticPart TO_SET_JP;

    // Join points for the entry/exit tracing done by MultivaluedEntryExit.
    static {
        try {
            // If this lookup fails, sneakyThrow rethrows the error unwrapped, so loading the class
            // fails.
            Factory factory = new Factory("Multivalued.java", Class.forName("com.ibm.itim.policy.join.Multivalued"));
            SET_CONTEXT_JP = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-setContext-com.ibm.itim.policy.join.Multivalued-java.util.Map:com.ibm.itim.dataservices.model.domain.ServiceEntity:com.ibm.itim.dataservices.model.domain.PersonEntity:-attributeValues:service:person:--void-"),
                    60);
            JOIN_JP = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-join-com.ibm.itim.policy.join.Multivalued-java.util.Collection:com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo:-policyEntitlementPairs:joinInfo:--com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter-"),
                    75);
            UNION_JP = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2-union-com.ibm.itim.policy.join.Multivalued-java.util.Set:-set:--void-"),
                    113);
            INTERSECT_JP = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2-intersect-com.ibm.itim.policy.join.Multivalued-java.util.Set:-set:--void-"),
                    129);
            TO_SET_JP = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2-toSet-com.ibm.itim.policy.join.Multivalued-com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter:-sap:--java.util.Set-"),
                    145);
            // The trace logger must be set before any method runs, because every before-advice
            // calls isLoggable on it.
            MultivaluedEntryExit.ajc$interFieldInit$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * This method sets the 'context' for the object. The context is not used
     * by this implementation.
     */
    @Override
	public void setContext(Map attributeValues, ServiceEntity service,
            PersonEntity person) {
        JoinPoint point = Factory.makeJP(SET_CONTEXT_JP, this, this,
                new Object[] { attributeValues, service, person });
        // The before-advice refreshes the shared loggable flag. The ajc$if_ check below reads that
        // flag to decide whether exit is traced.
        MultivaluedEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_MultivaluedEntryExit$1$cd102c33(point);
        if (MultivaluedEntryExit.ajc$if_2369()) {
            MultivaluedEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$11$96b80ff(SET_CONTEXT_JP);
        }
    }

    /**
     * Performing join operation. It returns a parameter holding unique
     * values (if the join is union or intersect).
     */	
    @Override
	public ServiceAttributeParameter join(Collection policyEntitlementPairs,
            JoinDirectiveInfo joinInfo) {
        // Builds the traced join point from the two arguments, so entry tracing logs both of them.
        JoinPoint point = Factory.makeJP(JOIN_JP, this, this, policyEntitlementPairs, joinInfo);
        MultivaluedEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_MultivaluedEntryExit$1$cd102c33(point);

        // Set policyEntitlementPairs and attName.
        m_policyEntitlementPairs = policyEntitlementPairs;
        // joinInfo must not be null. Its attribute name selects the parameter read from each pair.
        m_attName = joinInfo.getAttributeName();

        // Use a set to put in the set of elements that satisfy the join
        // operations.
        // Set automatically returns only unique elements.
        int directiveType = joinInfo.getDirectiveType();
        Set set = new HashSet();

        // Only types 3 and 4 fill the set. Any other type returns a parameter with no values.
        if (directiveType == 3) {
            union(set);
        } else if (directiveType == 4) {
            union(set);
            // The intersect must follow the union, because retainAll on an empty set keeps it
            // empty. After the union the set starts with every value, and each pair then narrows
            // it.
            intersect(set);
        }

        // Essentially after the above, we have set of elements that satisfy
        // the join directive. Put them in a collection and return.
        List values = new ArrayList(set.size());
        int[] enforcements = null;
        int[] expressionTypes = null;
        // If an intersect join leaves no elements, the result is a single
        // null value with enforcement 3 and expression type 10. Otherwise
        // the elements found are returned.
        if (set.size() == 0 && directiveType == 4) {
            // With type 4 and nothing in common, the result holds one null value, e.g. values
            // [null], enforcements [3], expression types [10]. Type 3 with nothing found returns
            // empty lists instead.
            values.add(null);
            enforcements = new int[] { 3 };
            expressionTypes = new int[] { 10 };
        } else {
            // The arrays are parallel to values. Their order follows the HashSet iteration, not
            // the order of the pairs.
            enforcements = new int[set.size()];
            expressionTypes = new int[set.size()];
            Iterator iter = set.iterator();
            int i = 0;
            while (iter.hasNext()) {
                ServiceAttributeParameter sap = (ServiceAttributeParameter) iter
                        .next();
                // Each element came from toSet, so it holds exactly one value.
                Object value = sap.getParameterValue();
                int enforcement = sap.getEnforcement();
                int expressionType = sap.getExpressionType();
                values.add(value);
                enforcements[i] = enforcement;
                expressionTypes[i] = expressionType;
                i++;
            }
        }
        ServiceAttributeParameter param = new ServiceAttributeParameter(m_attName,
                values, enforcements, expressionTypes);
        if (MultivaluedEntryExit.ajc$if_2360()) {
            MultivaluedEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$2$c29bdfb4(param, JOIN_JP);
        }
        return param;
    }

    /**
     * Perform a UNION on a set, based on collection of
     * policyEntitlementPairs.
     * 
     * @param set
     *            The set on which the UNION is performed. It is assumed that
     *            this set is EMPTY on entry.
     */
   private void union(Set set) {
        JoinPoint point = Factory.makeJP(UNION_JP, this, this, set);
        MultivaluedEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_MultivaluedEntryExit$1$cd102c33(point);
        Iterator iter = m_policyEntitlementPairs.iterator();
        while (iter.hasNext()) {
            EntitlementInProvisioningPolicy policyEntitlementPair = (EntitlementInProvisioningPolicy) iter
                    .next();
            Entitlement entitlement = policyEntitlementPair.getEntitlement();
            Map attributes = entitlement.getProvisioningParameters()
                    .getParameterMap();
            // Every pair must carry a parameter for m_attName. A null here fails in toSet.
            ServiceAttributeParameter sap = (ServiceAttributeParameter) attributes
                    .get(m_attName);
            Set saps = toSet(sap);

            // UNION set and sap. If sap has multiple values, each value is
            // added as an individual sap with its own enforcement and
            // expression type.
            set.addAll(saps);
        }
        if (MultivaluedEntryExit.ajc$if_2369()) {
            MultivaluedEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$11$96b80ff(UNION_JP);
        }
    }

    /**
     * Perform an intersect of [set] with the collection policyEntitlementPairs.
     * 
     * @param set
     *            The set on which the intersection is performed. It is assumed
     *            that this set has already gone through the UNION step
     *            (performed by the 'union' method).
     */
    private void intersect(Set set) {
        JoinPoint point = Factory.makeJP(INTERSECT_JP, this, this, set);
        MultivaluedEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_MultivaluedEntryExit$1$cd102c33(point);
        Iterator iter = m_policyEntitlementPairs.iterator();
        while (iter.hasNext()) {
            EntitlementInProvisioningPolicy policyEntitlementPair = (EntitlementInProvisioningPolicy) iter
                    .next();
            Entitlement entitlement = policyEntitlementPair.getEntitlement();
            Map attributes = entitlement.getProvisioningParameters()
                    .getParameterMap();
            ServiceAttributeParameter sap = (ServiceAttributeParameter) attributes
                    .get(m_attName);

            Set saps = toSet(sap);
            // Keep only the elements that are also present in this pair's
            // parameter values.
            set.retainAll(saps);
        }
        if (MultivaluedEntryExit.ajc$if_2369()) {
            MultivaluedEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$11$96b80ff(INTERSECT_JP);
        }
    }

    /**
     * Splits a multi-valued parameter into a set of single-valued parameters.
     */
    private Set toSet(ServiceAttributeParameter sap) {
        JoinPoint point = Factory.makeJP(TO_SET_JP, this, this, sap);
        MultivaluedEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_MultivaluedEntryExit$1$cd102c33(point);
        // The enforcement and expression-type arrays are read at the same index as the values, so
        // each must be at least count long. For example, values [a,b] with enforcements [1,2]
        // gives two parameters: (a,1) and (b,2).
        int count = sap.getParameterValues().size();
        Set ret = new HashSet();
        String name = sap.getParameterName();
        for (int i = 0; i < count; i++) {
            List value = new ArrayList(1);
            // Each value gets its own list, so the new parameter holds a single value.
            value.add((sap.getParameterValues().get(i)));
            ServiceAttributeParameter sap1 = new ServiceAttributeParameter(name,
                    value, new int[] { sap.getEnforcements()[i] },
                    new int[] { sap.getExpressionTypes()[i] });
            ret.add(sap1);
        }
        if (MultivaluedEntryExit.ajc$if_2360()) {
            MultivaluedEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$2$c29bdfb4(ret, TO_SET_JP);
        }
        return ret;
    }

    /**
     * Rethrows any throwable without wrapping it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so a checked Throwable passes through without being declared or
        // wrapped.
        throw (T) thrown;
    }

}
