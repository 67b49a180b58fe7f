/*
 * Holds the attribute values of the entry a filter is evaluated against, and the ComparableFactory
 * used to compare values. Every getter and setter is traced through
 * CommonEvaluationContextEntryExit. The static initializer builds one join point description per
 * accessor, then calls that class's interField init method. Each accessor makes a join point and
 * calls the before method, then does its read or write. It calls an after-returning method only
 * when the matching ajc$if_ check returns true.
 */
package com.ibm.itim.dataservices.ldap.filter;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.ldap.filter.compare.ComparableFactory;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Common implementation of an evaluation context.
 */
public class CommonEvaluationContext implements EvaluationContext {

    /** values loaded for the entry on which this filter is evaluated. */
    private AttributeValues attributeValues;

    /** a factory for creating objects for comparisons between values. */
    private ComparableFactory factory;
    
	/**
	 *  This pdLogger instance will be used for tracing
	 */
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$__TRC;

	// join point descriptions of the traced methods
	private static final JoinPoint.StaticPart getAttributeValuesPart;
	private static final JoinPoint.StaticPart setAttributeValuesPart;
	private static final JoinPoint.StaticPart getComparableFactoryPart;
	private static final JoinPoint.StaticPart setComparableFactoryPart;

	static {
		try {
			// Each signature string below names the accessor and its declaring class, plus the
			// parameter type and name (if any) and the return type, matching the method it
			// describes.
			Factory joinPointFactory = new Factory("CommonEvaluationContext.java",
					Class.forName("com.ibm.itim.dataservices.ldap.filter.CommonEvaluationContext"));
			getAttributeValuesPart = joinPointFactory.makeSJP("method-execution",
					joinPointFactory.makeMethodSig("1-getAttributeValues-com.ibm.itim.dataservices.ldap.filter.CommonEvaluationContext----com.ibm.itim.common.AttributeValues-"),
					66);
			setAttributeValuesPart = joinPointFactory.makeSJP("method-execution",
					joinPointFactory.makeMethodSig("1-setAttributeValues-com.ibm.itim.dataservices.ldap.filter.CommonEvaluationContext-com.ibm.itim.common.AttributeValues:-attributeValues:--void-"),
					73);
			getComparableFactoryPart = joinPointFactory.makeSJP("method-execution",
					joinPointFactory.makeMethodSig("1-getComparableFactory-com.ibm.itim.dataservices.ldap.filter.CommonEvaluationContext----com.ibm.itim.dataservices.ldap.filter.compare.ComparableFactory-"),
					80);
			setComparableFactoryPart = joinPointFactory.makeSJP("method-execution",
					joinPointFactory.makeMethodSig("1-setComparableFactory-com.ibm.itim.dataservices.ldap.filter.CommonEvaluationContext-com.ibm.itim.dataservices.ldap.filter.compare.ComparableFactory:-factory:--void-"),
					87);
			// Runs during class loading, so the tracing side in CommonEvaluationContextEntryExit
			// has been set up before any accessor below can call into it.
			CommonEvaluationContextEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC();
		} catch (Throwable e) {
			// sneakyThrow rethrows the original throwable without wrapping it here, including
			// checked ones such as ClassNotFoundException, so initialisation of this class fails.
			throw sneakyThrow(e);
		}
	}

		/**
		 * The field is read into a local between the before and after calls, so the object that is
		 * logged is the same one that is returned; getters gate the exit trace with ajc$if_1580.
		 */
		public AttributeValues getAttributeValues() {
			JoinPoint point = Factory.makeJP(getAttributeValuesPart, this, this);
			CommonEvaluationContextEntryExit.aspectOf()
					.ajc$before$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$1$cd102c33(point);
			AttributeValues values = attributeValues;
			if (CommonEvaluationContextEntryExit.ajc$if_1580()) {
				CommonEvaluationContextEntryExit.aspectOf()
						.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$2$c29bdfb4(values,
						getAttributeValuesPart);
			}
			return values;
		}
		/**
		 * The join point carries the new argument, so the entry trace shows it. Setters use the
		 * void after-returning method and gate it with ajc$if_1589, not the getters' ajc$if_1580.
		 */
		public void setAttributeValues(AttributeValues attributeValues) {
			JoinPoint point = Factory.makeJP(setAttributeValuesPart, this, this, attributeValues);
			CommonEvaluationContextEntryExit.aspectOf()
					.ajc$before$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$1$cd102c33(point);
			this.attributeValues = attributeValues;
			if (CommonEvaluationContextEntryExit.ajc$if_1589()) {
				CommonEvaluationContextEntryExit.aspectOf()
						.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$11$96b80ff(setAttributeValuesPart);
			}
		}
		public ComparableFactory getComparableFactory() {
			JoinPoint point = Factory.makeJP(getComparableFactoryPart, this, this);
			CommonEvaluationContextEntryExit.aspectOf()
					.ajc$before$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$1$cd102c33(point);
			ComparableFactory result = factory;
			if (CommonEvaluationContextEntryExit.ajc$if_1580()) {
				CommonEvaluationContextEntryExit.aspectOf()
						.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$2$c29bdfb4(result,
						getComparableFactoryPart);
			}
			return result;
		}
		public void setComparableFactory(ComparableFactory factory) {
			JoinPoint point = Factory.makeJP(setComparableFactoryPart, this, this, factory);
			CommonEvaluationContextEntryExit.aspectOf()
					.ajc$before$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$1$cd102c33(point);
			this.factory = factory;
			if (CommonEvaluationContextEntryExit.ajc$if_1589()) {
				CommonEvaluationContextEntryExit.aspectOf()
						.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$11$96b80ff(setComparableFactoryPart);
			}
		}

	public CommonEvaluationContext() {
	}

	/**
	 * Only the attribute values are set here; the comparable factory stays null until
	 * setComparableFactory is called.
	 */
	public CommonEvaluationContext(AttributeValues attributeValues) {
		this.attributeValues = attributeValues;
	}

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so the original throwable is thrown as it is, checked or
		// not. The RuntimeException return type is never produced; it only lets callers write
		// throw sneakyThrow(e).
		throw (T) thrown;
	}

}
