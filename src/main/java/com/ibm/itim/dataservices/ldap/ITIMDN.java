/*
 * Wraps an LDAP distinguished name built by a parser from DNParserFactory. If the first parse
 * gives an empty DN and the input holds a double quote, it parses again with each quote
 * backslash-escaped and records that in a flag, so the string forms unescape the quotes again.
 * getParent, isDescendantOf and addRDN hand off to the wrapped DN or the parser, while several
 * other accessors return fixed values. Every method except the constructors and toString builds a
 * join point and calls the ITIMDNEntryExit aspect's before advice. Its after-returning advice runs
 * only when the matching aspect condition method returns true.
 */
package com.ibm.itim.dataservices.ldap;

import com.ibm.ldap.util.DN;
import com.ibm.ldap.util.DNParserFactory;
import com.ibm.ldap.util.DNParserInterface;
import com.ibm.ldap.util.RDN;
import com.ibm.log.PDLogger;

import java.util.Vector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Instances keep one mutable wrapped DN plus the escaped flag; the parser is fetched once per
 * instance and reused by addRDN and isDescendantOf.
 */
public class ITIMDN {

	/**
	 * Public static logger named for the ITIMDNEntryExit aspect; the static block calls the
	 * aspect's initializer for it only after every static join point part below exists.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$__TRC;

	/**
	 * One static join point part per traced method, indexed 0 to 13; each is passed to
	 * Factory.makeJP on entry and to the after-returning advice on exit of its method.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_0;
	private static final JoinPoint.StaticPart ajc$tjp_1;
	private static final JoinPoint.StaticPart ajc$tjp_2;
	private static final JoinPoint.StaticPart ajc$tjp_3;
	private static final JoinPoint.StaticPart ajc$tjp_4;
	private static final JoinPoint.StaticPart ajc$tjp_5;
	private static final JoinPoint.StaticPart ajc$tjp_6;
	private static final JoinPoint.StaticPart ajc$tjp_7;
	private static final JoinPoint.StaticPart ajc$tjp_8;
	private static final JoinPoint.StaticPart ajc$tjp_9;
	private static final JoinPoint.StaticPart ajc$tjp_10;
	private static final JoinPoint.StaticPart ajc$tjp_11;
	private static final JoinPoint.StaticPart ajc$tjp_12;
	private static final JoinPoint.StaticPart ajc$tjp_13;

	static  {
		// Class.forName throws a checked exception, so the whole setup sits in a try whose catch
		// rethrows the original throwable and fails class loading.
		try{
			Factory factory = new Factory("ITIMDN.java", Class.forName("com.ibm.itim.dataservices.ldap.ITIMDN"));
			// Each part records the kind "method-execution", an encoded signature of the method
			// and a position number; creation order differs from index order, which is harmless
			// since each goes to its own field.
			ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1-getDN-com.ibm.itim.dataservices.ldap.ITIMDN----com.ibm.ldap.util.DN-"), 81);
			ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1-addRDN-com.ibm.itim.dataservices.ldap.ITIMDN-com.ibm.ldap.util.RDN:-rdn:--void-"), 91);
			ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1-isDescendantOf-com.ibm.itim.dataservices.ldap.ITIMDN-com.ibm.itim.dataservices.ldap.ITIMDN:-dn:--boolean-"), 183);
			ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1-toRFCString-com.ibm.itim.dataservices.ldap.ITIMDN----java.lang.String-"), 231);
			ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("a-escapeQuote-com.ibm.itim.dataservices.ldap.ITIMDN-java.lang.String:-rdn:--java.lang.String-"), 251);
			ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("a-unescapeQuote-com.ibm.itim.dataservices.ldap.ITIMDN-java.lang.String:-rdn:--java.lang.String-"), 274);
			ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1-addRDNToBack-com.ibm.itim.dataservices.ldap.ITIMDN-com.ibm.ldap.util.RDN:-rdn:--void-"), 102);
			ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1-addRDNToFront-com.ibm.itim.dataservices.ldap.ITIMDN-com.ibm.ldap.util.RDN:-rdn:--void-"), 112);
			ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1-countRDNs-com.ibm.itim.dataservices.ldap.ITIMDN----int-"), 121);
			ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1-equals-com.ibm.itim.dataservices.ldap.ITIMDN-com.ibm.itim.dataservices.ldap.ITIMDN:-dn:--boolean-"), 135);
			ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1-explodeDN-com.ibm.itim.dataservices.ldap.ITIMDN-boolean:-noTypes:--[Ljava.lang.String;-"), 145);
			ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1-getDNType-com.ibm.itim.dataservices.ldap.ITIMDN----int-"), 155);
			ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1-getParent-com.ibm.itim.dataservices.ldap.ITIMDN----com.ibm.itim.dataservices.ldap.ITIMDN-"), 165);
			ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1-getRDNs-com.ibm.itim.dataservices.ldap.ITIMDN----java.util.Vector-"), 175);
			ITIMDNEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC();
		} catch (Throwable t) {
			// Written as a throw so the block is seen to end abruptly, which keeps the final
			// static fields from being reported as possibly unassigned.
			throw sneakyThrow(t);
		}
	}

    /**
     * The wrapped LDAP DN
     */
    private DN dn_ = null;
    
    /**
     * The DN Parser.
     */
    private DNParserInterface dnParser;
    
    /**
     * Set when the dn could only be parsed with its quote(s) escaped
     */
    private boolean escaped=false;
                        

    /**
     * Create an empty ITIMDN instance.
     */
    public ITIMDN()
    {        
        dn_ = new DN();                
        // The parser is taken from the factory even for an empty DN so that later addRDN and
        // isDescendantOf calls have one.
        dnParser = DNParserFactory.getDNParser();
    }
    
    /**
     * Create the ITIMDN instance with the given DN.
     * 
     * @param dn
     */
    public ITIMDN(String dn)
    {           
        dnParser = DNParserFactory.getDNParser();
        // First attempt parses the input exactly as given; only the empty result checked next
        // triggers a second attempt.
        dn_ = dnParser.createDN(dn);                
        //if parsing gave an empty DN and the input has quote(s), try again with quote(s) escaped
        if(dn_.getDN().equals("") && dn!=null && !dn.equals("") &&
            (dn.indexOf("\"")>-1) ){
            // The flag is set before the retry and stays true even if the escaped parse is also
            // empty, so toString and toRFCString will always unescape for this instance.
            escaped = true;

            // For example the input a"b is reparsed as a\"b.
            String escapeDn=escapeQuote(dn);
            dn_ = dnParser.createDN(escapeDn);                
        }
    }

	/**
	 * @return The wrapped DN.
	 */
	public DN getDN()
	{
		// Returns the wrapped field itself rather than a copy, so changes made through the
		// returned DN alter this instance.
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_0, this, this);
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		DN tmp0;
		DN tmp1;
		// Both temporaries hold the same value; one goes to the after-returning advice and the
		// other is returned, a pattern every traced method repeats.
		tmp0 = tmp1 = dn_;
		
		// The before advice always ran; the after-returning advice runs only when this aspect
		// condition returns true.
		if (ITIMDNEntryExit.ajc$if_1670())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$2$c29bdfb4(tmp1, ajc$tjp_0);
		}
		return tmp0;
	}

	/**
	 * Add a RDN to the DN using the DN parser.
	 * 
	 * @param rdn
	 */
	public void addRDN(RDN rdn)
	{
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_1, this, this, rdn);
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		// Replaces the wrapped DN with whatever the parser returns; the escaped flag is left as
		// is, so if it was set, toString still unescapes the whole string including the new RDN.
		dn_ = dnParser.addRDNtoDN(rdn, dn_);
		
		// Void methods use an advice that receives only the static part, with no return value.
		if (ITIMDNEntryExit.ajc$if_1679())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$11$96b80ff(ajc$tjp_1);
		}
	}

	/**
	 * Not implemented; the DN is left unchanged.
	 * 
	 * @param rdn
	 */
	public void addRDNToBack(RDN rdn)
	{
		// Only the entry and exit advice run; the rdn argument is recorded in the join point but
		// never applied.
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_2, this, this, rdn);
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		if (ITIMDNEntryExit.ajc$if_1679())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$11$96b80ff(ajc$tjp_2);
		}
	}

	/**
	 * Not implemented; the DN is left unchanged.
	 * 
	 * @param rdn
	 */
	public void addRDNToFront(RDN rdn)
	{
		// Same as addRDNToBack: advice only, the wrapped DN and flag are untouched.
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_3, this, this, rdn);
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		if (ITIMDNEntryExit.ajc$if_1679())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$11$96b80ff(ajc$tjp_3);
		}
	}

	/**
	 * Not implemented.
	 * 
	 * @return int - always 0.
	 */
	public int countRDNs()
	{
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_4, this, this);
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		int tmp0;
		int tmp1;
		// Fixed result, independent of the wrapped DN.
		tmp0 = tmp1 = 0;
		
		if (ITIMDNEntryExit.ajc$if_1676())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$8$17eb3104(tmp1, ajc$tjp_4);
		}
		return tmp0;
	}

	/**
	 * Not implemented.
	 * 
	 * @param dn
	 * @return boolean	-	always false.
	 */
	public boolean equals(ITIMDN dn)
	{
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_5, this, this, dn);
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		boolean tmp0;
		boolean tmp1;
		// Fixed result whatever the argument, including null; this overload takes ITIMDN, so it
		// does not override Object.equals.
		tmp0 = tmp1 = false;
		
		if (ITIMDNEntryExit.ajc$if_1671())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$3$8e3a0ceb(tmp1, ajc$tjp_5);
		}
		return tmp0;
	}

	/**
	 * Not implemented.
	 * 
	 * @param noTypes
	 * @return   - always null
	 */
	public String[] explodeDN(boolean noTypes)
	{
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_6, this, this, Conversions.booleanObject(noTypes));
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		String as[];
		String as1[];
		as = as1 = null;
		
		// Same condition method as the object-returning accessors, so the null result passes
		// through the same advice as a DN or String.
		if (ITIMDNEntryExit.ajc$if_1670())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$2$c29bdfb4(as1, ajc$tjp_6);
		}
		
		return as;
	}

	/**
	 * Not implemented.
	 * @return always 0.
	 */
	public int getDNType()
	{
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_7, this, this);
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		int tmp0;
		int tmp1;
		tmp0 = tmp1 = 0;
		
		if (ITIMDNEntryExit.ajc$if_1676())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$8$17eb3104(tmp1, ajc$tjp_7);
		}
		return tmp0;
	}

	/**
	 * Returns the parent of this DN as a new ITIMDN, built from the
	 * string form of the wrapped DN's parent.
	 * 
	 * @return  The parent distinguished name.
	 */
	public ITIMDN getParent()
	{
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_8, this, this);
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		ITIMDN itimdn;
		ITIMDN itimdn1;
		// The parent is rebuilt from its string form through the String constructor, so it gets
		// its own parse and quote retry; this instance's escaped flag is not copied.
		itimdn = itimdn1 = new ITIMDN(dn_.getParent().toString());
		
		if (ITIMDNEntryExit.ajc$if_1670())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$2$c29bdfb4(itimdn1, ajc$tjp_8);
		}
		return itimdn;
	}

	/**
	 * Not implemented.
	 * 
	 * @return always null.
	 */
	public Vector getRDNs()
	{
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_9, this, this);
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		Vector vector;
		Vector vector1;
		vector = vector1 = null;
		
		if (ITIMDNEntryExit.ajc$if_1670())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$2$c29bdfb4(vector1, ajc$tjp_9);
		}
		return vector;
	}

	/**
	 * Check if this DN is a descendant of the given DN.
	 * 
	 * @param dn
	 * @return true if this DN is a descendant of the param.
	 */
	public boolean isDescendantOf(ITIMDN dn)
	{
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_10, this, this, dn);
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		boolean flag;
		boolean flag1;
		// This DN is passed first and the argument's DN second; a null argument throws
		// NullPointerException at dn.getDN() after the before advice has run.
		flag = flag1 = dnParser.isDescendant(dn_, dn.getDN());
		
		if (ITIMDNEntryExit.ajc$if_1671())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$3$8e3a0ceb(flag1, ajc$tjp_10);
		}
		return flag;
	}

	/**
	 * Returns a string representation of the underlying DN, with any
	 * escaped quote(s) unescaped.
	 * 
	 * @return The string representation.
	 */
	public String toRFCString()
	{
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_11, this, this);
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		String s;
		String s1;
		// Unescapes only when the constructor had to retry with escaped quotes; otherwise the
		// parser's string form is returned unchanged.
		s = s1 = escaped ? unescapeQuote(dn_.toString()) : dn_.toString();
		
		if (ITIMDNEntryExit.ajc$if_1670())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$2$c29bdfb4(s1, ajc$tjp_11);
		}
		return s;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Gives the same string as toRFCString but calls no aspect advice.
		return escaped ? unescapeQuote(dn_.toString()) : dn_.toString();
	}

	/**
	 * This is to escape the quote in the dn input by putting a backslash
	 * in front of each quote.
	 * @param rdn
	 * @return the escaped quote string
	 */
	private static String escapeQuote(String rdn) {
		// Static method, so the join point has no this or target object; the constructor calls it
		// only with a non-null input that contains a quote.
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_12, null, null, rdn);
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		String s;		
		String s1;
		
		s = s1 = rdn;
		
		// Input without a double quote is returned unchanged, so the loop runs only when there is
		// something to escape.
		if(rdn.indexOf("\"") != -1){	
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<rdn.length(); i++) {
		         char nextChar = rdn.charAt(i);
		         if (nextChar == '"') {
		            // Each quote gets one backslash before it and every other character is copied,
		            // so a"b becomes a\"b and the length grows by one per quote.
		            sb.append("\\");
		            sb.append(nextChar);
		         }else
		            sb.append(nextChar);
		    }
		    
		    s = s1 = sb.toString();
		}				
		
		if (ITIMDNEntryExit.ajc$if_1670())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$2$c29bdfb4(s1, ajc$tjp_12);
		}
		return s;		
	}
	
	/**
	 * This is to unescape the escaped string by dropping the character
	 * in front of each quote.
	 * @param rdn
	 * @return the unescaped string
	 */
	private static String unescapeQuote(String rdn) {
		JoinPoint joinpoint = Factory.makeJP(ajc$tjp_13, null, null ,rdn);
		  
		ITIMDNEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(joinpoint);
		
		String s;		
		String s1;
		
		s = s1 = rdn;
		
		// Without a quote the string is returned as is, even if it contains backslashes.
		if (rdn.indexOf("\"") != -1) {
	        StringBuffer sb = new StringBuffer();
	        int len = rdn.length();
	        for (int i=0; i<len; i++) {
	            char currChar = rdn.charAt(i);
	            // A character is kept unless the next one is a quote, and the last character is
	            // always kept; tracing a\"b, the backslash is skipped because a quote follows it,
	            // giving a"b. Whatever character precedes a quote is dropped, and a quote at index
	            // 0 has nothing before it to drop.
	            if (i+1<len) {
	                char nextChar = rdn.charAt(i+1);
	                if (nextChar=='\"') {
	                   continue;
	                } else {
	                   sb.append(currChar);
	                }
	            } else {
	               sb.append(currChar);
	            }
	         }
	         s = s1 = sb.toString();	                         
		}
		
		if (ITIMDNEntryExit.ajc$if_1670())
		{
			ITIMDNEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$2$c29bdfb4(s1, ajc$tjp_13);
		}
		return s;		
	}
	
	/**
	 * T is inferred as RuntimeException at the call site, so a checked throwable can be thrown
	 * without a throws clause; the unchecked cast has no effect at run time, so the original
	 * throwable propagates and nothing is ever returned.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T{
		throw (T) t;
	}
}
