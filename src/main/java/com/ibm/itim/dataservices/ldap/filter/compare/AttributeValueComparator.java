package com.ibm.itim.dataservices.ldap.filter.compare;

import com.ibm.itim.common.AttributeValue;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Used to compare two AttributeValue objects for sorting. Comparison is by size first, then either
 * a) lexicographically, or
 * b) via a Comparable implementation as determined via the ComparableFactory<BR>
 * Additionally a method is provided for testing equality between
 * AttributeValueComparator objects. Equality is defined as syntaxes are equal, and compare()==0
 *
 * @see ComparableFactory
 */
public class AttributeValueComparator implements Comparator, Serializable {

    // save one reference to bind the param, for poking and prodding
    public AttributeValue av1 = null;
    /**
     * An empty OID selects plain string comparison in compare; a null here would throw there.
     */
    public String syntaxOID = "";
    public String equality = "";

    /**
     * When set, compare replaces syntaxOID and equality from the second value's attribute name on
     * each call.
     */
    private ComparableFactory comparableFactory;

    public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$__TRC;
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;
    private static final JoinPoint.StaticPart ajc$tjp_2;
    private static final JoinPoint.StaticPart ajc$tjp_3;
    private static final JoinPoint.StaticPart ajc$tjp_4;

    static {
        Factory factory;
        try {
            // Builds the static join point descriptions once, for use by the entry and exit advice
            // in each method.
            factory = new Factory("AttributeValueComparator.java",
                    Class.forName("com.ibm.itim.dataservices.ldap.filter.compare.AttributeValueComparator"));
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-compare-com.ibm.itim.dataservices.ldap.filter.compare.AttributeValueComparator-java.lang.Object:java.lang.Object:-av1:av2:-java.lang.ClassCastException:-int-"),
                166);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-equals-com.ibm.itim.dataservices.ldap.filter.compare.AttributeValueComparator-com.ibm.itim.dataservices.ldap.filter.compare.AttributeValueComparator:-av2:--boolean-"),
                209);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2-compareSize-com.ibm.itim.dataservices.ldap.filter.compare.AttributeValueComparator-com.ibm.itim.common.AttributeValue:-b:--int-"),
                220);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2-compareAsString-com.ibm.itim.dataservices.ldap.filter.compare.AttributeValueComparator-com.ibm.itim.common.AttributeValue:-b:--int-"),
                234);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2-compareSyntax-com.ibm.itim.dataservices.ldap.filter.compare.AttributeValueComparator-com.ibm.itim.common.AttributeValue:-b:-java.lang.NoSuchMethodException:java.lang.InstantiationException:java.lang.IllegalAccessException:java.lang.reflect.InvocationTargetException:-int-"),
                274);
        // Installs the trace logger before any instance exists, since every traced method uses it.
        AttributeValueComparatorEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC();
    }
    
    public AttributeValueComparator(AttributeValue av) {
        av1 = av;
    }
    public AttributeValueComparator(String syntaxOID) {
        this.syntaxOID = syntaxOID;
    }

    public AttributeValueComparator(String syntaxOID, ComparableFactory comparableFactory) {
		this.syntaxOID = syntaxOID;
		this.comparableFactory = comparableFactory;
	}
    
    
    public AttributeValueComparator( ComparableFactory comparableFactory) {
		this. comparableFactory = comparableFactory;
	}

    public AttributeValueComparator(AttributeValue av, String syntaxOID) {
        this(syntaxOID);
        this.av1 = av;
    }

    /**
     * Compares its two arguments for order.  Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.<p>
     *
     * @param  av1 the first object to be compared.
     * @param  av2 the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the
     * 	       first argument is less than, equal to, or greater than the
     *             second.
     * @throws ClassCastException if the arguments' types prevent them from
     * 	       being compared by this Comparator.
     */
    public int compare(Object av1, Object av2) throws ClassCastException {
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, av1, av2);
        AttributeValueComparatorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$1$cd102c33(point);
        if (!(av1 instanceof AttributeValue) || !(av2 instanceof AttributeValue))
            throw new ClassCastException("Unexpected argument type(s): Expected common.AttributeValue.");
        // Overwrites the bound value, so a comparator is not safe to share between threads and
        // keeps the last first argument afterwards.
        this.av1 = (AttributeValue) av1;
        AttributeValue avv2 = (AttributeValue) av2;
        int ret;
        // Values with more entries always sort higher, whatever their content; e.g. {"z"} sorts
        // before {"a","b"}.
        int cS = compareSize(avv2);
		if (cS != 0)
			ret = cS;
		else {
			if(comparableFactory != null) {
				// These lookups change the comparator's own state, so later calls to equals see
				// the syntax of the last compared attribute.
				syntaxOID = comparableFactory.getSyntaxFromName(avv2.getName());
				equality = comparableFactory.getEqualityFromName(avv2.getName());
			}

			if( syntaxOID.equals(""))
				ret = compareAsString(avv2);
			else {
				try {
					ret = compareSyntax(avv2);
				}
				catch( Exception e) {
					// Any failure in the syntax comparison is reported to the caller, as the
					// values cannot be ordered by this comparator.
					ClassCastException cce = new ClassCastException(e.toString());
					cce.initCause(e);
					throw cce;
				}
			}
		}

		if (AttributeValueComparatorEntryExit.ajc$if_1596()) {
			AttributeValueComparatorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$8$17eb3104(ret,
					ajc$tjp_0);
		}
		return ret;
    }

    /**
     * Indicates whether another AttributeValueComparator is "equal to" this one:
     * both have the same syntax OID and their bound AttributeValue objects compare as equal.
     *
     * @param  av2 the comparator to compare with.
     * @return <code>true</code> if the syntaxes are equal and compare() returns 0.
     */
	public boolean equals(AttributeValueComparator av2) {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, av2);
        AttributeValueComparatorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$1$cd102c33(point);
        // Compares the values each comparator has bound; av1 must be non-null on both or compare
        // throws ClassCastException.
        boolean ret = ( syntaxOID.equals(av2.syntaxOID) && compare(av1, av2.av1) == 0);
        if (AttributeValueComparatorEntryExit.ajc$if_1591()) {
            AttributeValueComparatorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$3$8e3a0ceb(ret,
                    ajc$tjp_1);
        }
        return ret;
	}

    /**
     * Compares the number of values of two AttributeValue objects. The values are not
     * compared yet (see compareAsString(), compareSyntax()).
     * @param b the AttributeValue to compare
     * @return 0 if equality on size, 1 if this AttributeValue is greater than the
     * other, else -1
     */
    private int compareSize(AttributeValue b) {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, b);
        AttributeValueComparatorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$1$cd102c33(point);
	    int ret = -1;
           // Requires av1 to be bound first; compare sets it before calling this.
           int  sizeA = av1.getValues().size();
           int sizeB = b.getValues().size();
           if ( sizeA > sizeB )
            	ret = 1;
           if ( sizeA == sizeB )
			   ret = 0;
        if (AttributeValueComparatorEntryExit.ajc$if_1596()) {
            AttributeValueComparatorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$8$17eb3104(ret,
                    ajc$tjp_2);
        }
	    return ret;
    }

    /**
     * Compares the values of the AttributeValue objects as strings. The sorted values of
     * each AttributeValue are concatenated and the two results compared.
     * @param b the AttributeValue to compare
     * @return a negative integer, zero, or a positive integer as this AttributeValue is
     * less than, equal to, or greater than the other
     */
    private int compareAsString(AttributeValue b) {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, b);
        AttributeValueComparatorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$1$cd102c33(point);
    	int ret = -1;
    	// Sorting makes the result independent of the values' original order; duplicates are
    	// dropped by the set.
    	TreeSet vals1 = new TreeSet(decodeValues(av1.getValues()));
		TreeSet vals2 = new TreeSet(decodeValues(b.getValues()));
		
		
		String value1, value2;		
		StringBuffer buff1 = new StringBuffer();
		StringBuffer buff2 = new StringBuffer();
		{
			// Values are joined with no separator, so {"ab","c"} and {"a","bc"} both give "abc"
			// and compare equal.
			Iterator it = vals1.iterator();
			while( it.hasNext()) {
				String x = it.next().toString();
				buff1.append(x); 
			}
			it = vals2.iterator();
			while( it.hasNext()) {
				String y = it.next().toString();
				buff2.append(y); 
			}
			value1 = buff1.toString();
			value2 = buff2.toString();
		}
		
		/* case-insensitive equality rules, given by name or OID,
		 * compare ignoring case */
		if(equality.equalsIgnoreCase("caseIgnoreMatch") ||
		   equality.equals("2.5.13.2") ||
		   equality.equalsIgnoreCase("caseIgnoreIA5Match") ||
		   equality.equals("1.3.6.1.4.1.1466.109.114.2")
		   )
			ret = value1.compareToIgnoreCase(value2);		
		else
			ret = value1.compareTo(value2);
        if (AttributeValueComparatorEntryExit.ajc$if_1596()) {
            AttributeValueComparatorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$8$17eb3104(ret,
                    ajc$tjp_3);
        }
    	return ret;
    }

    
    private int compareSyntax(AttributeValue b)
	throws NoSuchMethodException,
               InstantiationException,
               IllegalAccessException,
    		   InvocationTargetException {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, b);
        AttributeValueComparatorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$1$cd102c33(point);
    	int ret = 0;
    	Class syntaxClass = null;
    	if( comparableFactory != null )
    		syntaxClass = comparableFactory.getComparableFromOIDAndEquality (syntaxOID, equality);
    	else
    		syntaxClass = String.class;
    	
    	if( syntaxClass != null) {
    		// Values are paired in sorted order and the first unequal pair decides; equal sizes
    		// are already guaranteed by compareSize.
    		TreeSet vals1 = new TreeSet(decodeValues(av1.getValues()));
    		TreeSet vals2 = new TreeSet(decodeValues(b.getValues()));
    		
			Iterator iterA = vals1.iterator();
			Iterator iterB = vals2.iterator();
			
    		while( iterA.hasNext() == true && iterB.hasNext() == true) {
    			
    			
				Class c[] = { String.class };
				Object a1 = iterA.next();
				Object b1 = iterB.next();
				
				// byte values are decoded as UTF-8 strings
				if (a1 instanceof byte[]) {
					try {
					a1 = (new String((byte[]) a1, "UTF-8")); } catch (UnsupportedEncodingException uee) { };
				}
				if (b1 instanceof byte[]) {
					try {
					b1 = (new String((byte[]) b1, "UTF-8")); } catch (UnsupportedEncodingException uee) { };
				}
				 
				Object [] a = {a1};
				Object [] b2 = {b1};
				try {
					// The syntax class must have a public String constructor and produce
					// Comparable instances; otherwise the raw values are compared directly.
					Constructor cnt = syntaxClass.getConstructor(c);
					Object ccomp = cnt.newInstance(a);
	    			Object ccomp2 = cnt.newInstance(b2);
					
					Comparable ctemp1 = (Comparable)ccomp;
					Comparable ctemp2 = (Comparable)ccomp2;
	    			
	    			ret = ctemp1.compareTo(ctemp2);
				}
				catch( Exception iae) {
					// Throws ClassCastException if the raw values are not Comparable; compare
					// passes that on to its caller.
					Comparable a1comp = (Comparable)a1;
					Comparable b1comp = (Comparable)b1;
					ret = a1comp.compareTo(b1comp);
				}
    			
    			// Stops at the first differing pair; if all pairs are equal the result stays 0.
    			if(ret != 0)
    				break;
    		}
    	}
        if (AttributeValueComparatorEntryExit.ajc$if_1596()) {
            AttributeValueComparatorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$8$17eb3104(ret,
                    ajc$tjp_4);
        }
		return ret;
	}

    private static Collection decodeValues(Collection values) {
        List list = new ArrayList();
        Iterator it = values.iterator();
        while (it.hasNext()) {
            Object v = it.next();
            if (v instanceof byte[]) {
                try {
                    v = new String((byte[]) v, "UTF-8");
                } catch (UnsupportedEncodingException uee) { }
            }
            list.add(v);
        }
        return list;
    }


}
