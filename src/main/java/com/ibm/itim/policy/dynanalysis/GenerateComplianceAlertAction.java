/*
 * Holds a compliance-alert action on an account: an AttributeChanges of alert issues and an
 * optional ModifyAccount, with a reason derived from whether issues are present. Each public
 * accessor builds a JoinPoint, passes it to the before advice of the
 * GenerateComplianceAlertActionEntryExit singleton, and computes its value. It then calls the
 * matching after-returning advice only when that aspect's ajc$if_ check returns true. The static
 * initializer runs first: it prepares one static join-point descriptor per traced method and asks
 * the aspect to install the trace logger.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.AttributeChanges;
import com.ibm.log.PDLogger;

import java.io.Serializable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GenerateComplianceAlertAction implements IAccountAction,
		IEnforcementViolationReason, Serializable {

	/**
	 * Stays null until setAlertIssues is called, and getReason tests it to choose the reason.
	 */
	AttributeChanges alertIssues = null;
	ModifyAccount changes = null;

	// trace logger, set by GenerateComplianceAlertActionEntryExit
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$__TRC;

	/**
	 * Each descriptor names one traced method. It is shared by every call to that method and
	 * paired with the receiver and arguments per call in Factory.makeJP.
	 */
	private static final JoinPoint.StaticPart tjpGetActionType;
	private static final JoinPoint.StaticPart tjpSetAlertIssues;
	private static final JoinPoint.StaticPart tjpGetAlertIssues;
	private static final JoinPoint.StaticPart tjpSetChanges;
	private static final JoinPoint.StaticPart tjpGetChanges;
	private static final JoinPoint.StaticPart tjpGetReason;

	static {
		// Any failure, such as the class lookup or the logger install, is rethrown unchecked, so
		// class initialization fails rather than leaving the descriptors unset.
		try {
			Factory factory = new Factory("GenerateComplianceAlertAction.java",
					Class.forName("com.ibm.itim.policy.dynanalysis.GenerateComplianceAlertAction"));
			tjpGetActionType = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getActionType-com.ibm.itim.policy.dynanalysis.GenerateComplianceAlertAction----int-"),
					46);
			tjpSetAlertIssues = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-setAlertIssues-com.ibm.itim.policy.dynanalysis.GenerateComplianceAlertAction-com.ibm.itim.common.AttributeChanges:-attributeChanges:--void-"),
					55);
			tjpGetAlertIssues = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getAlertIssues-com.ibm.itim.policy.dynanalysis.GenerateComplianceAlertAction----com.ibm.itim.common.AttributeChanges-"),
					63);
			tjpSetChanges = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-setChanges-com.ibm.itim.policy.dynanalysis.GenerateComplianceAlertAction-com.ibm.itim.policy.dynanalysis.ModifyAccount:-modifyAccount:--void-"),
					73);
			tjpGetChanges = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getChanges-com.ibm.itim.policy.dynanalysis.GenerateComplianceAlertAction----com.ibm.itim.policy.dynanalysis.ModifyAccount-"),
					83);
			tjpGetReason = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getReason-com.ibm.itim.policy.dynanalysis.GenerateComplianceAlertAction----int-"),
					95);
			// Placed last, so the logger field is set only after every descriptor has been built.
			GenerateComplianceAlertActionEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Package-private, so only code in this package creates instances, and both fields start null.
	 */
	GenerateComplianceAlertAction() {
	}

	@Override
	public int getActionType() {
		// The join point carries this object as both this and target, with no arguments.
		JoinPoint point = Factory.makeJP(tjpGetActionType, this, this);
		GenerateComplianceAlertActionEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$1$cd102c33(point);
		int actionType = 6;
		// The value is returned even when the check is false; only the exit trace is skipped.
		if (GenerateComplianceAlertActionEntryExit.ajc$if_2726()) {
			GenerateComplianceAlertActionEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$8$17eb3104(actionType,
							tjpGetActionType);
		}
		return actionType;
	}

	/**
	 * @param attributeChanges
	 *            The attributeChanges to set.
	 */
	public void setAlertIssues(AttributeChanges attributeChanges) {
		// Unlike the getters, this join point includes the argument, so the entry trace can record
		// the value being set.
		JoinPoint point = Factory.makeJP(tjpSetAlertIssues, this, this, attributeChanges);
		GenerateComplianceAlertActionEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$1$cd102c33(point);
		alertIssues = attributeChanges;
		// This is a void method, so the after-returning advice gets only the static descriptor and
		// no result.
		if (GenerateComplianceAlertActionEntryExit.ajc$if_2729()) {
			GenerateComplianceAlertActionEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$11$96b80ff(tjpSetAlertIssues);
		}
	}

	public AttributeChanges getAlertIssues() {
		JoinPoint point = Factory.makeJP(tjpGetAlertIssues, this, this);
		GenerateComplianceAlertActionEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$1$cd102c33(point);
		AttributeChanges issues = alertIssues;
		if (GenerateComplianceAlertActionEntryExit.ajc$if_2720()) {
			GenerateComplianceAlertActionEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$2$c29bdfb4(issues,
							tjpGetAlertIssues);
		}
		return issues;
	}

	public void setChanges(ModifyAccount modifyAccount) {
		JoinPoint point = Factory.makeJP(tjpSetChanges, this, this, modifyAccount);
		GenerateComplianceAlertActionEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$1$cd102c33(point);
		this.changes = modifyAccount;
		if (GenerateComplianceAlertActionEntryExit.ajc$if_2729()) {
			GenerateComplianceAlertActionEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$11$96b80ff(tjpSetChanges);
		}
	}

	public ModifyAccount getChanges() {
		JoinPoint point = Factory.makeJP(tjpGetChanges, this, this);
		GenerateComplianceAlertActionEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$1$cd102c33(point);
		ModifyAccount account = changes;
		if (GenerateComplianceAlertActionEntryExit.ajc$if_2720()) {
			GenerateComplianceAlertActionEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$2$c29bdfb4(account,
							tjpGetChanges);
		}
		return account;
	}

	public int getReason() {
		JoinPoint point = Factory.makeJP(tjpGetReason, this, this);
		GenerateComplianceAlertActionEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$1$cd102c33(point);

		// The reason stays 0 when no alert issues were set. Any non-null AttributeChanges yields
		// NONCOMPLIANT, because only null is tested.
		int reason = 0;

		if (this.alertIssues != null)
			reason = IEnforcementViolationReason.NONCOMPLIANT;

		if (GenerateComplianceAlertActionEntryExit.ajc$if_2726()) {
			GenerateComplianceAlertActionEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$8$17eb3104(reason,
							tjpGetReason);
		}

		return reason;
	}

	/**
	 * Builds a multi-line description, and a null alertIssues is appended as the text null.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();

		ModifyAccount changes = null;

		buff.append("\nGenerate compliance alert action:");

		buff.append("\nalert issues: ");
		buff.append(this.alertIssues);

		if (changes != null) {
			buff.append("\nchanges: ");
			buff.append(changes);
		}

		return buff.toString();
	}

	// rethrows any throwable unchecked
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked Throwable escape without being declared. No
		// RuntimeException is ever returned; callers write throw rethrow(...) only to satisfy flow
		// analysis.
		throw (T) thrown;
	}
}
