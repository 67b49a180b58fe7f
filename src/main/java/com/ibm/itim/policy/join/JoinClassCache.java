package com.ibm.itim.policy.join;

import com.ibm.log.PDLogger;

import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Implements a cache of JoinInterface objects that have already been called. This allows for
 * expression classes to maintain state during the life of an AspectJ advise class.
 * 
 */
class JoinClassCache {
	/**
	 * Maps class name to the one instance created for it, so repeated lookups return the same
	 * object and its state survives between calls.
	 */
	private HashMap classes = new HashMap ();
	public static PDLogger ajc$interField$com_ibm_itim_policy_join_JoinClassCacheEntryExit$__TRC;
	private static final JoinPoint.StaticPart ajc$tjp_0;

	// Join point descriptor used by the entry/exit trace aspect
	static {
		try {
			Factory factory = new Factory("JoinClassCache.java",
					Class.forName("com.ibm.itim.policy.join.JoinClassCache"));
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("0-getInstance-com.ibm.itim.policy.join.JoinClassCache-java.lang.String:-className:-java.lang.ClassNotFoundException:java.lang.InstantiationException:java.lang.IllegalAccessException:-com.ibm.itim.policy.join.JoinInterface-"),
					50);
			JoinClassCacheEntryExit.ajc$interFieldInit$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * returns an instance of a given class.
	 * 
	 * @param className the name of the class using the package localization
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	JoinInterface getInstance (String className) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, className);
		JoinClassCacheEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_JoinClassCacheEntryExit$1$cd102c33(point);
		JoinInterface joi = null;
		// A null name is never stored, so get() misses and Class.forName throws.
		Object obj = classes.get (className);
		if (obj == null) {
			// If loading or instantiation throws, nothing is cached and the exception propagates
			// without exit tracing; a later call retries.
			Class theClass = Class.forName (className);
			obj = theClass.newInstance ();
			// The object is stored before the cast below. A class that does not implement
			// JoinInterface is cached anyway and throws ClassCastException on every lookup.
			classes.put (className, obj);
		}
		joi = (JoinInterface) obj;
		// Exit tracing, which logs the returned instance, runs only if the entry advice found
		// DEBUG_MAX enabled.
		if (JoinClassCacheEntryExit.ajc$if_2380()) {
			JoinClassCacheEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_join_JoinClassCacheEntryExit$2$c29bdfb4(joi, ajc$tjp_0);
		}
		return joi;
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
