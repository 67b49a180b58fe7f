package com.ibm.itim.workflowextensions;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Custom wrapper class of {@link ProvisioningPolicy} that reports a
 * distinguished name supplied at construction time.
 */
public class ProvisioningPolicyWrapper extends ProvisioningPolicy {
	public static PDLogger traceLogger;

	// Static join point describing the execution of getDistinguishedName
	private static final JoinPoint.StaticPart getDistinguishedNameJoinPoint;

	static {
		try {
			Factory factory = new Factory("ProvisioningPolicyWrapper.java",
					Class.forName("com.ibm.itim.workflowextensions.ProvisioningPolicyWrapper"));
			getDistinguishedNameJoinPoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getDistinguishedName-com.ibm.itim.workflowextensions.ProvisioningPolicyWrapper----com.ibm.itim.dataservices.model.DistinguishedName-"),
					44);
			// Sets the static traceLogger before any instance exists, so getDistinguishedName
			// never reads a null logger.
			ProvisioningPolicyWrapperEntryExit.initTraceLogger();
		} catch (Throwable t) {
			// rethrow lets a checked Throwable, such as ClassNotFoundException, escape the static
			// block undeclared, so class loading fails.
			throw rethrow(t);
		}
	}

	private DistinguishedName policyDN = null;

	/**
	 * Constructs a new policy wrapper.
	 * @param pp
	 *            the policy to set attributes, tenant DN, and profile name
	 * @param policyDN
	 *            the DN of the policy, returned by
	 *            {@link #getDistinguishedName}
	 */
	public ProvisioningPolicyWrapper(
			final ProvisioningPolicy pp,
			final DistinguishedName policyDN) {
		super();
		// Only attributes, tenant DN and profile name are taken from pp; a null pp throws
		// NullPointerException here.
		this.setAttributes(pp.getAttributes());
		this.setTenantDN(pp.getTenantDN());
		this.setProfileName(pp.getProfileName());
		this.policyDN = policyDN;
	}

	/**
	 * The no-argument constructor leaves policyDN null, so getDistinguishedName returns null.
	 */
	public ProvisioningPolicyWrapper() {
		super();
	}

	/**
	 * Returns the DN of the policy that was provided in the constructor.
	 *
	 * @see com.ibm.itim.dataservices.model.policy.ProvisioningPolicy#getDistinguishedName
	 */
	@Override
	public DistinguishedName getDistinguishedName() {
		// logEntry runs on every call and refreshes the shared isLoggable flag that the exit check
		// below reads.
		JoinPoint joinPoint = Factory.makeJP(getDistinguishedNameJoinPoint, this, this);
		ProvisioningPolicyWrapperEntryExit.aspectOf().logEntry(joinPoint);
		DistinguishedName dn = this.policyDN;
		// Exit is traced only if entry found DEBUG_MAX enabled, so entry and exit lines stay
		// paired.
		if (ProvisioningPolicyWrapperEntryExit.isTracing1()) {
			ProvisioningPolicyWrapperEntryExit.aspectOf().logExit(dn, getDistinguishedNameJoinPoint);
		}
		return dn;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
