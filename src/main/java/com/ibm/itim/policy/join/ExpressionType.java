package com.ibm.itim.policy.join;

import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Utility class to keep track of the winning (highest numerical value) constraint in an expression
 * 
 */
public class ExpressionType {
	/**
	 * -1 means no expression has been checked yet, so get() returns -1 until check() is called at
	 * least once.
	 */
	private int m_winningExpressionType = -1;
	public static PDLogger ajc$interField$com_ibm_itim_policy_join_ExpressionTypeEntryExit$__TRC;
	private static final JoinPoint.StaticPart ajc$tjp_0;
	private static final JoinPoint.StaticPart ajc$tjp_1;

	// Join point descriptors used by the entry/exit trace aspect
	static {
		try {
			// Any failure while building the trace descriptors or the logger is rethrown
			// unchecked, so the class fails to initialise rather than running without a trace
			// logger.
			Factory factory = new Factory("ExpressionType.java",
					Class.forName("com.ibm.itim.policy.join.ExpressionType"));
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-check-com.ibm.itim.policy.join.ExpressionType-int:-expressionType:--void-"),
					37);
			ajc$tjp_1 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-get-com.ibm.itim.policy.join.ExpressionType----int-"), 49);
			// The trace logger must be set here, before any instance exists, because the entry
			// advice in both methods reads it on every call.
			ExpressionTypeEntryExit.ajc$interFieldInit$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Notify the holding class that at least one expression of the given value has been found
	 * 
	 * @param expressionType The type of an expression in the rule
	 */
	public void check (int expressionType){
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, Conversions.intObject(expressionType));
		ExpressionTypeEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_ExpressionTypeEntryExit$1$cd102c33(point);
		// The first value is taken whatever it is. After that, only a strictly greater value
		// replaces it, so duplicates and lower values leave the winner unchanged. Example:
		// check(2), check(5), check(3) leaves 5.
		if (m_winningExpressionType == -1){
			m_winningExpressionType = expressionType;
		}
		else {
			if (expressionType > m_winningExpressionType){
				m_winningExpressionType = expressionType;
			}	
		}
		// Exit tracing runs only if the entry advice found DEBUG_MAX enabled.
		if (ExpressionTypeEntryExit.ajc$if_2349()) {
			ExpressionTypeEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_join_ExpressionTypeEntryExit$11$96b80ff(ajc$tjp_0);
		}
	}
	
	/**
	 * Find out what the highest numerical expression value of an expression in the rule is
	 * 
	 * @return The highest numerical expression value
	 */
	public int get (){
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
		ExpressionTypeEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_ExpressionTypeEntryExit$1$cd102c33(point);
		int winningType = m_winningExpressionType;
		if (ExpressionTypeEntryExit.ajc$if_2346()) {
			ExpressionTypeEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_join_ExpressionTypeEntryExit$8$17eb3104(winningType, ajc$tjp_1);
		}
		return winningType;
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
