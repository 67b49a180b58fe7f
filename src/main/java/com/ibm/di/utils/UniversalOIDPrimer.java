package com.ibm.di.utils;

/**
 * Used to prime the OID generation lazy initializations, so that the
 * initialization (which happens on the first request) occurs as early as
 * possible.
 */
public class UniversalOIDPrimer {
	private static UniversalOIDPrimer instance = null;

	/**
	 * Creates a new instance of UniversalOIDPrimer.
	 */
	private UniversalOIDPrimer() {
		super();
	}

	/**
	 * This static method causes the singleton to be created and ensures that
	 * the first OID generation call of this class is a "priming" call.
	 */
	public static final void primeOIDGenerator() {
		// This check is not synchronized, so two threads starting together may both run the
		// priming call. Each such call only creates one extra OID.
		if (instance == null) {
			instance = new UniversalOIDPrimer();
			// The string result is discarded. The call exists to make the manager and generator
			// set themselves up now.
			UniversalOIDManager.singleton().createStringOID();
		}
	}
}
