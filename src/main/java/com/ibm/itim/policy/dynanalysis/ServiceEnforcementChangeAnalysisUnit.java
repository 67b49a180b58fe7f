/*
 * Holds one analysis unit: the DN of a service, a ServiceEnforcementChange for it, and the DNs of
 * accounts. Every getter and setter is wrapped in entry and exit tracing. Each one builds a
 * JoinPoint from a StaticPart made once in the static block and passes it to the before hook of
 * ServiceEnforcementChangeAnalysisUnitEntryExit. It then does the field access and calls an
 * after-returning hook only when that class's ajc$if_2610 guard (for getters) or ajc$if_2619 guard
 * (for setters) returns true. toString formats all three values for display.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ServiceEnforcementChangeAnalysisUnit extends AnalysisUnit {
    /**
     * Null until setAccounts is called; toString reads its length directly, so it must be set
     * first.
     */
    private DistinguishedName[] accounts = null;
    private DistinguishedName serviceDN = null;
    private ServiceEnforcementChange serviceEnforcementChange = null;
    /**
     * Public static logger slot. Nothing in this class reads or writes it, so any value it holds
     * comes from outside.
     */
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$__TRC;
    /**
     * Static descriptions of each traced accessor, built once so that each call only creates the
     * per-call JoinPoint holding this object and any argument.
     */
    private static final JoinPoint.StaticPart getAccountsStaticPart;
    private static final JoinPoint.StaticPart setAccountsStaticPart;
    private static final JoinPoint.StaticPart getServiceEnforcementChangeStaticPart;
    private static final JoinPoint.StaticPart setServiceEnforcementChangeStaticPart;
    private static final JoinPoint.StaticPart getServiceDNStaticPart;
    private static final JoinPoint.StaticPart setServiceDNStaticPart;

    static {
        // The Factory is tied to this class's own name and Class object, and all six StaticParts
        // are built from it before the tracing init method runs.
        try {
            Factory factory = new Factory("ServiceEnforcementChangeAnalysisUnit.java", Class.forName("com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysisUnit"));
            getAccountsStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("0-getAccounts-com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysisUnit----[Lcom.ibm.itim.dataservices.model.DistinguishedName;-"), 43);
            setAccountsStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("0-setAccounts-com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysisUnit-[Lcom.ibm.itim.dataservices.model.DistinguishedName;:-accounts:--void-"), 51);
            getServiceEnforcementChangeStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1-getServiceEnforcementChange-com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysisUnit----com.ibm.itim.policy.dynanalysis.ServiceEnforcementChange-"), 87);
            setServiceEnforcementChangeStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1-setServiceEnforcementChange-com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysisUnit-com.ibm.itim.policy.dynanalysis.ServiceEnforcementChange:-serviceEnforcementChange:--void-"), 95);
            getServiceDNStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1-getServiceDN-com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysisUnit----com.ibm.itim.dataservices.model.DistinguishedName-"), 103);
            setServiceDNStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1-setServiceDN-com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysisUnit-com.ibm.itim.dataservices.model.DistinguishedName:-serviceDN:--void-"), 111);
            // Runs last, after every StaticPart is in place.
            ServiceEnforcementChangeAnalysisUnitEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC();
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException becomes ExceptionInInitializerError, so the class fails
            // to load and later uses of it get NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    DistinguishedName[] getAccounts() {
        // This object is passed as both the executing object and the target; the join point
        // carries no arguments.
        JoinPoint thisJoinPoint = Factory.makeJP(getAccountsStaticPart, this, this);
        ServiceEnforcementChangeAnalysisUnitEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$1$cd102c33(thisJoinPoint);
        // Returns the stored array itself, not a copy, so a caller that changes its elements
        // changes this unit.
        DistinguishedName[] result = this.accounts;
        // The exit hook receives the result only when the guard allows it, while the before hook
        // above runs unconditionally.
        if (ServiceEnforcementChangeAnalysisUnitEntryExit.ajc$if_2610()) {
            ServiceEnforcementChangeAnalysisUnitEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$2$c29bdfb4(result, getAccountsStaticPart);
        }
        return result;
    }

    void setAccounts(DistinguishedName[] accounts) {
        // The new value goes into the JoinPoint as its argument, so the entry hook can see what is
        // being set.
        JoinPoint thisJoinPoint = Factory.makeJP(setAccountsStaticPart, (Object) this, (Object) this, (Object) accounts);
        ServiceEnforcementChangeAnalysisUnitEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$1$cd102c33(thisJoinPoint);
        // Keeps the caller's array reference without copying it.
        this.accounts = accounts;
        // Setters use the void exit hook, which carries no value, and are gated by ajc$if_2619
        // rather than the getters' guard.
        if (ServiceEnforcementChangeAnalysisUnitEntryExit.ajc$if_2619()) {
            ServiceEnforcementChangeAnalysisUnitEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$11$96b80ff(setAccountsStaticPart);
        }
    }

    // Lists at most ten accounts
    public String toString() {
        // Worked example: with 25 accounts the header reads count:25, the first ten DNs are
        // printed on tab-indented lines, and two ellipsis lines follow. With 4 accounts
        // maxPrintLength drops to 4, all four are printed and no ellipsis is added.
        StringBuffer buff = new StringBuffer();
        buff.append("\nservice DN: ");
        // StringBuffer appends a null service DN or a null change as the text null.
        buff.append(this.serviceDN);
        buff.append("\nservice enforcement change: ");
        buff.append(this.serviceEnforcementChange);
        int maxPrintLength = 10;
        int accountsLength = this.accounts.length;
        // After this step, maxPrintLength is the smaller of ten and the array length.
        if (accountsLength < 10) {
            maxPrintLength = accountsLength;
        }
        buff.append("\naccounts [count:" + accountsLength + "]: ");
        for (int index = 0; index < maxPrintLength; index++) {
            buff.append("\n\t" + this.accounts[index]);
        }
        if (accountsLength > maxPrintLength) {
            buff.append("\n\t...");
            buff.append("\n\t...");
        }
        return buff.toString();
    }

    /**
     * Follows the same tracing sequence as getAccounts but is public, and returns the stored
     * reference.
     */
    public ServiceEnforcementChange getServiceEnforcementChange() {
        JoinPoint thisJoinPoint = Factory.makeJP(getServiceEnforcementChangeStaticPart, this, this);
        ServiceEnforcementChangeAnalysisUnitEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$1$cd102c33(thisJoinPoint);
        ServiceEnforcementChange result = this.serviceEnforcementChange;
        if (ServiceEnforcementChangeAnalysisUnitEntryExit.ajc$if_2610()) {
            ServiceEnforcementChangeAnalysisUnitEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$2$c29bdfb4(result, getServiceEnforcementChangeStaticPart);
        }
        return result;
    }

    /**
     * Traced like setAccounts: the new change is passed as the join point argument, then stored by
     * reference.
     */
    public void setServiceEnforcementChange(ServiceEnforcementChange serviceEnforcementChange) {
        JoinPoint thisJoinPoint = Factory.makeJP(setServiceEnforcementChangeStaticPart, this, this, serviceEnforcementChange);
        ServiceEnforcementChangeAnalysisUnitEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$1$cd102c33(thisJoinPoint);
        this.serviceEnforcementChange = serviceEnforcementChange;
        if (ServiceEnforcementChangeAnalysisUnitEntryExit.ajc$if_2619()) {
            ServiceEnforcementChangeAnalysisUnitEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$11$96b80ff(setServiceEnforcementChangeStaticPart);
        }
    }

    /**
     * Same pattern as the other getters, gated by ajc$if_2610 for the exit record.
     */
    public DistinguishedName getServiceDN() {
        JoinPoint thisJoinPoint = Factory.makeJP(getServiceDNStaticPart, this, this);
        ServiceEnforcementChangeAnalysisUnitEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$1$cd102c33(thisJoinPoint);
        DistinguishedName result = this.serviceDN;
        if (ServiceEnforcementChangeAnalysisUnitEntryExit.ajc$if_2610()) {
            ServiceEnforcementChangeAnalysisUnitEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$2$c29bdfb4(result, getServiceDNStaticPart);
        }
        return result;
    }

    /**
     * Same pattern as the other setters: the argument is traced on entry, and a void exit record
     * follows when ajc$if_2619 allows it.
     */
    public void setServiceDN(DistinguishedName serviceDN) {
        JoinPoint thisJoinPoint = Factory.makeJP(setServiceDNStaticPart, this, this, serviceDN);
        ServiceEnforcementChangeAnalysisUnitEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$1$cd102c33(thisJoinPoint);
        this.serviceDN = serviceDN;
        if (ServiceEnforcementChangeAnalysisUnitEntryExit.ajc$if_2619()) {
            ServiceEnforcementChangeAnalysisUnitEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$11$96b80ff(setServiceDNStaticPart);
        }
    }
}
