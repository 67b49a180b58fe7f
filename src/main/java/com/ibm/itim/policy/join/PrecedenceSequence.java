package com.ibm.itim.policy.join;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.policy.EntitlementInProvisioningPolicy;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * This use case class is a join directive where you arrange a list of objects in a sequence of your
 * choice.
 * 
 * For example, you can specify that entitlements that assign the title "chief judge" have a higher
 * precedence than those that assign the title "judge," and those in turn have a higher precedence
 * over those that assign the title "defendant."
 * 
 * For excerpts from sample enterprise policies that illustrates the use of this join directive:
 * 
 * 
 * <PRE>
 *     &lt;policies version=&quot;1&quot;&gt;
 *       &lt;organization name=&quot;o=acme&quot;&gt;
 *         &lt;enterprise-policy name=&quot;ent policy&quot;&gt;
 *           &lt;joinDirective name=&quot;ent policy&quot; attribute=&quot;title&quot; joinType=&quot;precedence-sequence&quot;&gt;
 *             &lt;parameter value=&quot;chief judge&quot; /&gt;
 *             &lt;parameter value=&quot;judge&quot; /&gt;
 *             &lt;parameter value=&quot;defendant&quot; /&gt;
 *           &lt;/joinDirective&gt;
 *         &lt;/enterprise-policy&gt;
 *       &lt;/organization&gt;
 *     &lt;/policies&gt;
 * </PRE>
 * 
 * Results:
 * 
 * This list collapses to only one title attribute, the highest one in the predefined sequence. If
 * none of the entitlements that is part of the calculation assigns a title, then this join results
 * in no attribute assignment. For example, if your list was to merge the following list of
 * entitlements:
 * 
 * <CODE>
 *     [title=defendant;title=chief judge;category=990100;enforcement=2]
 *     [title=judge;category=990102;enforcement=2]
 * </CODE>
 * 
 * To interpret the use of this join, consider an entitlement list where one entitlement says an
 * employee's title is <I>chief judge</I>, while other entitlements say her title is <I>judge</I>.
 * This join tells you to ignore the <I>judge</I> value because the <I>chief judge</I> value holds
 * a higher precedence in the sequence. In <I> other</I> words, the <I>chief judge</I> value
 * overrides the judge value.
 * 
 */
public class PrecedenceSequence implements JoinInterface {
    /**
     * Acts as "no match yet": any index found in the sequence is below it, so the first listed
     * value always replaces it. A sequence of 1000 or more entries would let indexes at or above
     * it never win.
     */
    private static final int MAX_SEQUENCE_LENGTH = 1000;
    // trace logger, set by PrecedenceSequenceEntryExit
    public static PDLogger ajc$interField$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$__TRC;
    /**
     * Static join point descriptors, built once in the static block and reused on every call so
     * tracing does not rebuild method signatures.
     */
    private static final JoinPoint.StaticPart setContextStaticPart;
    private static final JoinPoint.StaticPart joinStaticPart;

    static {
        // The static block must run the trace logger setup last, after both static parts exist, so
        // that join and setContext find a logger on their first call.
        Factory factory = new Factory("PrecedenceSequence.java", PrecedenceSequence.class);
        setContextStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-setContext-com.ibm.itim.policy.join.PrecedenceSequence-java.util.Map:com.ibm.itim.dataservices.model.domain.ServiceEntity:com.ibm.itim.dataservices.model.domain.PersonEntity:-attributeValues:service:person:--void-"),
                54);
        joinStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-join-com.ibm.itim.policy.join.PrecedenceSequence-java.util.Collection:com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo:-policyEntitlementPairs:joinInfo:--com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter-"),
                63);
        PrecedenceSequenceEntryExit.ajc$interFieldInit$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC();
    }

    // nothing to set up apart from entry/exit tracing
    public void setContext(Map attributeValues, ServiceEntity service, PersonEntity person) {
        // Built on every call, even with tracing off, because the before advice decides whether to
        // log only after it has the join point.
        JoinPoint point = Factory.makeJP(setContextStaticPart, this, this,
                new Object[] {attributeValues, service, person});
        PrecedenceSequenceEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$1$cd102c33(point);
        // Exit tracing runs only if the before advice found tracing enabled, so entry and exit
        // records stay paired.
        if (PrecedenceSequenceEntryExit.ajc$if_2409()) {
            PrecedenceSequenceEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$11$96b80ff(setContextStaticPart);
        }
    }

    ;

    // implementation of method join
    public ServiceAttributeParameter join(Collection policyEntitlementPairs, JoinDirectiveInfo joinInfo) {
        // Join point built before any argument is used, so the entry record is logged even if a
        // null joinInfo or a bad pair then throws.
        JoinPoint point = Factory.makeJP(joinStaticPart, this, this, policyEntitlementPairs, joinInfo);
        PrecedenceSequenceEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$1$cd102c33(point);

        String attName = joinInfo.getAttributeName();
        // The cast requires the directive to hand back an ArrayList. Membership uses indexOf, so
        // values must match by equals, and a value of another type never matches.
        ArrayList precedenceSequence = (ArrayList) joinInfo.getPrecedenceSequence();

        int theindex = MAX_SEQUENCE_LENGTH; //This should be set high enough as to exclude any index generated from the actual precedence sequence
        String thevalue = null;
        Iterator iter = policyEntitlementPairs.iterator();

        // Two tallies are kept: one for entitlements that give a value, one for those that give
        // none. Only one of them ends up in the result.
        Enforcement enforcement = new Enforcement();
        Enforcement nullEnforcement = new Enforcement();
        boolean nullIsIgnored = false; //Flag to indicate whether or not a null value is ignored or not.

        while (iter.hasNext()) {

            // Every element must be an EntitlementInProvisioningPolicy, and every entitlement must
            // carry the attribute. A missing parameter makes sap null and the next call throws.
            EntitlementInProvisioningPolicy policyEntitlementPair = (EntitlementInProvisioningPolicy) iter
                    .next();
            //Get the entitlement from the policy/entitlement pair
            Entitlement pe = policyEntitlementPair.getEntitlement();
            //Get the list of attributes from the entitlement
            Map attributes = pe.getProvisioningParameters().getParameterMap();
            //Get the particular parameter that we're looking for
            ServiceAttributeParameter sap = (ServiceAttributeParameter) attributes.get(attName);

            //Get the enforcement
            int i = sap.getEnforcement();
            //Get the attribute value object
            AttributeValue av = sap.getAttributeValueObject();
            //Get the value.  Works cause there should
            // only be 1 value and 1 enforcement...
            Object newvalue = av.getSingleValue();

            //If no precedence directive value exists, we treat it as a value outside of the directive.  Just track its enforcement.
            if (newvalue == null) {
                // A null value still counts toward the enforcement used when no entitlement gives
                // a value. It never affects which value is chosen.
                nullEnforcement.check(i);
                continue;
            }

            //A value in this entitlement is relevant to the join, so we will need to track any special precedence directive but also the enforcement if a directive is not specified.
            enforcement.check(i);
            // Once any non-null value is seen, the result takes the chosen value and enforcement,
            // even if nothing matched and thevalue stays null.
            nullIsIgnored = true;
            String strValue = newvalue.toString();
            //Get the index in the list for the value
            int newindex = precedenceSequence.indexOf(newvalue);
            // If the index is not found, it returns -1
            if (newindex != -1 && newindex < theindex) {
                //I.E. If a lower index means a higher
                // precedence
                theindex = newindex;
                // Lower index wins. For the sequence [chief judge, judge, defendant], the values
                // judge then chief judge give index 1 and then 0, so chief judge is kept.
                thevalue = strValue;
                //Check to see if the index is 0. If it is, it
                // is by definition
                //the highest possible precedence
                if (newindex == 0) {
                    // Index 0 cannot be beaten, so the rest of the pairs are skipped. Their
                    // enforcements are then never tallied.
                    break;
                }
            }
        }

        ServiceAttributeParameter param = null;

        // If no non-null value is served as input to the directive, do not use it in result.
        if (!nullIsIgnored) {
            // No entitlement gave a value: the result has a null value and the enforcement
            // gathered from the null entries.
            ServiceAttributeParameter temp = new ServiceAttributeParameter(attName, null, nullEnforcement.get());
            param = temp;
        }
        else {
            // This AttributeValue is built but never used. The returned parameter is built from
            // thevalue directly.
            AttributeValue tempvalue = new AttributeValue(attName, thevalue);
            ServiceAttributeParameter temp = new ServiceAttributeParameter(attName, thevalue, enforcement.get());
            param = temp;
        }

        // Exit record with the result, logged only when the entry advice enabled tracing.
        if (PrecedenceSequenceEntryExit.ajc$if_2400()) {
            PrecedenceSequenceEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$2$c29bdfb4(param,
                    joinStaticPart);
        }
        return param;
    }
}
