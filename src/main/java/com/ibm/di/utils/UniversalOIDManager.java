package com.ibm.di.utils;

import java.security.SecureRandom;

/**
 * Singleton object that manages universal object identity numbers (OIDs). Every
 * OID that is surely unique across all network nodes is initially created here. This
 * manager allows swapable OID implementations, and currently defaults to a
 * time-based OID generator.
 */
public class UniversalOIDManager {

	private static final String REVISION_TAG = "$Revision: 1.2 $";

	/** a UUID version based upon time */
	public final static int DCE_TIME_BASED_VERSION = 1;
	/** a UUID version based on security id and efficiency */
	public final static int DCE_SECURITY_VERSION = 2;

	private final static long OFFSET_BETWEEN_EPOCH_AND_GREGORIAN = 122192928000000000L; // Number of 100-ns intervals
	// from
	// 15 Oct 1582 (the date of
	// Gregorian reform to the
	// Christian calendar) and
	// 1 Jan 1970 (the "epoch"
	// start of GMT-based
	// computer time).

	private final static int MINUTES_PER_HOUR = 60;
	private final static int SECONDS_PER_MINUTE = 60;
	private final static int MILLISECONDS_PER_SECOND = 1000;
	private final static int MILLISECONDS_PER_HOUR = (MINUTES_PER_HOUR * SECONDS_PER_MINUTE * MILLISECONDS_PER_SECOND);

	/**
	 * The singleton is created eagerly when the class loads, so the generator, with its host
	 * lookup and SecureRandom, is built on first use of the class.
	 */
	private static UniversalOIDManager singleton = new UniversalOIDManager();

	private volatile long lastNodeID = 0;
	private volatile char clockSequence = '\0'; // 16 bits
	private UniversalOIDGenerator generator;
	private SecureRandom secureRandomizer;
	volatile private UniversalOID lastOID;

	/**
	 * Construct a UniversalOIDManager, which is a singleton class, so this
	 * constructor is not available for public use.
	 */
	private UniversalOIDManager() {
		super();

		secureRandomizer = new SecureRandom();
		setGenerator(new UniversalOIDGeneratorTimeBased());
	}

	/**
	 * Create a universal OID number.
	 *
	 * @return a universal OID number
	 */
	public final UniversalOID createOID() {
		// All calls go to one generator whose createOID is synchronized, so OIDs from different
		// threads are serialized there.
		return getGenerator().createOID();
	}

	/**
	 * Create a universal OID as its equivalent string form.
	 *
	 * @return the string form of a new OID
	 */
	public final String createStringOID() {
		// Each call makes a new OID. Only its string form is returned, and the OID itself is not
		// kept.
		return getGenerator().createOID().toString();
	}

	public final UniversalOIDGenerator getGenerator() {
		return generator;
	}

	/**
	 * Returns the given OID string unchanged.
	 *
	 * @param oid
	 *            the string form of an OID
	 * @return the same string
	 */
	public String reInitialize(String oid) {
		// The string is not parsed or checked. Use the generator's reInitialize to get a
		// UniversalOID back.
		return oid;
	}

	private void setGenerator(UniversalOIDGenerator newGenerator) {
		generator = newGenerator;
	}

	public final static UniversalOIDManager singleton() {
		return singleton;
	}
}
