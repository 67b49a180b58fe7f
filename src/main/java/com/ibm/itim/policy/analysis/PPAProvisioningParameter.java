/*
 * Holds a provisioning parameter's name, its values and an int array of enforcement codes. Code
 * outside the package can only read these, because the setters and the constructor are
 * package-private. Each method builds a JoinPoint from a static descriptor, calls the tracing
 * aspect's before advice, does its work, then calls the after-returning advice only when the
 * aspect's guard returns true. The static initializer creates the descriptors and installs the
 * aspect's logger, and any failure there makes this class fail to load.
 */
package com.ibm.itim.policy.analysis;

import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PPAProvisioningParameter {
    /**
     * Enforcement codes from 0 (excluded) to 3 (mandatory). Nothing in this class checks the
     * enforcements array against them.
     */
    public static final int ENFORCEMENT_ALLOWED = 1;
    public static final int ENFORCEMENT_DEFAULT = 2;
    public static final int ENFORCEMENT_EXCLUDED = 0;
    public static final int ENFORCEMENT_MANDATORY = 3;
    private int[] enforcements = null;
    private String name = null;
    private Object[] values = null;
    /**
     * One descriptor per traced method, from the getters (0 to 2) to the setters (3 to 5), shared
     * by every call instead of being rebuilt each time.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;
    private static final JoinPoint.StaticPart ajc$tjp_2;
    private static final JoinPoint.StaticPart ajc$tjp_3;
    private static final JoinPoint.StaticPart ajc$tjp_4;
    private static final JoinPoint.StaticPart ajc$tjp_5;

    // Join point descriptors for the entry/exit tracing aspect.
    static {
        try {
            Factory factory = new Factory("PPAProvisioningParameter.java",
                    Class.forName("com.ibm.itim.policy.analysis.PPAProvisioningParameter"));
            // The leading digit of each signature string is the Java modifier mask, 1 for the
            // public getters and 0 for the package-private setters, followed by the method name,
            // declaring type, parameter types and names, and return type.
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-getEnforcements-com.ibm.itim.policy.analysis.PPAProvisioningParameter----[I-"),
                    101);
            ajc$tjp_1 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-getName-com.ibm.itim.policy.analysis.PPAProvisioningParameter----java.lang.String-"),
                    109);
            ajc$tjp_2 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-getValues-com.ibm.itim.policy.analysis.PPAProvisioningParameter----[Ljava.lang.Object;-"),
                    121);
            ajc$tjp_3 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("0-setEnforcements-com.ibm.itim.policy.analysis.PPAProvisioningParameter-[I:-enforcements:--void-"),
                    144);
            ajc$tjp_4 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("0-setName-com.ibm.itim.policy.analysis.PPAProvisioningParameter-java.lang.String:-name:--void-"),
                    152);
            ajc$tjp_5 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("0-setValues-com.ibm.itim.policy.analysis.PPAProvisioningParameter-[Ljava.lang.Object;:-values:--void-"),
                    163);
            // Must run before any traced method, because the aspect's advice logs through the
            // logger field declared at the bottom of this class.
            PPAProvisioningParameterEntryExit.ajc$interFieldInit$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningParameter$__TRC();
        } catch (Throwable e) {
            // The original throwable propagates unchanged and makes class initialization fail.
            throw rethrow(e);
        }
    }

    public int[] getEnforcements() {
        // This object is passed as both the executing object and the target, and there are no
        // arguments.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        PPAProvisioningParameterEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$1$cd102c33(point);
        // The field is read once, so the after advice logs exactly the value that is returned.
        int[] result = enforcements;
        // Getters use guard 2930 and the object-result exit advice, while setters use guard 2939
        // and the void exit advice.
        if (PPAProvisioningParameterEntryExit.ajc$if_2930()) {
            PPAProvisioningParameterEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$2$c29bdfb4(result,
                    ajc$tjp_0);
        }
        return result;
    }
    public String getName() {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        PPAProvisioningParameterEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$1$cd102c33(point);
        String result = name;
        if (PPAProvisioningParameterEntryExit.ajc$if_2930()) {
            PPAProvisioningParameterEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$2$c29bdfb4(result,
                    ajc$tjp_1);
        }
        return result;
    }
    public Object[] getValues() {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
        PPAProvisioningParameterEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$1$cd102c33(point);
        Object[] result = values;
        if (PPAProvisioningParameterEntryExit.ajc$if_2930()) {
            PPAProvisioningParameterEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$2$c29bdfb4(result,
                    ajc$tjp_2);
        }
        return result;

    }
    /**
     * Every field starts null until package code calls the setters.
     */
    PPAProvisioningParameter() {
    }
    void setEnforcements(int[] enforcements) {
        // The new array is passed as the join point argument, so the entry log shows it before it
        // is stored.
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, enforcements);
        PPAProvisioningParameterEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$1$cd102c33(point);
        this.enforcements = enforcements;
        if (PPAProvisioningParameterEntryExit.ajc$if_2939()) {
            PPAProvisioningParameterEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$11$96b80ff(ajc$tjp_3);
        }
    }
    void setName(String name) {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, name);
        PPAProvisioningParameterEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$1$cd102c33(point);
        // A null name is stored as null. Any other name is lowercased with the default locale, so
        // "AccountName" is stored and returned as "accountname".
        if(name != null) {
            name = name.toLowerCase();
        }
        this.name = name;
        if (PPAProvisioningParameterEntryExit.ajc$if_2939()) {
            PPAProvisioningParameterEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$11$96b80ff(ajc$tjp_4);
        }
    }
    void setValues(Object[] values) {
        // Pass the array as a single argument, not as the argument list.
        JoinPoint point = Factory.makeJP(ajc$tjp_5, (Object) this, (Object) this, (Object) values);
        PPAProvisioningParameterEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$1$cd102c33(point);
        // The caller's array is stored as given, so later changes to it show through getValues.
        this.values = values;
        if (PPAProvisioningParameterEntryExit.ajc$if_2939()) {
            PPAProvisioningParameterEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$11$96b80ff(ajc$tjp_5);
        }
    }

    // Rethrows any throwable unchecked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any throwable, checked ones included, is
        // thrown as is without being declared. The RuntimeException return type lets the caller
        // write throw rethrow(e).
        throw (T) thrown;
    }
    /**
     * Filled by PPAProvisioningParameterEntryExit's init method in the static initializer and read
     * by that aspect when it logs.
     */
    public static PDLogger ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC;
}
