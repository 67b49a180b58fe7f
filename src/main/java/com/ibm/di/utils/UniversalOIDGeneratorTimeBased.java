package com.ibm.di.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Calendar;

/**
 * Object that handles the actual generation of time-based universal object
 * identity numbers (OIDs, also known as globally unique identifiers or GUIDs).
 * This OID is a 128-bit number built from the current time, a clock sequence
 * and a node value derived from the local host's IP address.
 *
 */
class UniversalOIDGeneratorTimeBased implements UniversalOIDGenerator {

	private final static int MILLISECONDS_PER_100NANOSECONDS = 10;
	private final static int MINUTES_PER_HOUR = 60;
	private final static int SECONDS_PER_MINUTE = 60;
	private final static int MILLISECONDS_PER_SECOND = 1000;
	private final static int MILLISECONDS_PER_HOUR = (MINUTES_PER_HOUR * SECONDS_PER_MINUTE * MILLISECONDS_PER_SECOND);

	/**
	 * Counted in 100-ns units, so it is added only after the milliseconds from currentTimeMillis
	 * have been multiplied by 10.
	 */
	private final static long OFFSET_BETWEEN_EPOCH_AND_GREGORIAN = 122192928000000000L; // Number of 100-ns intervals
	// from
	// 15 Oct 1582 (the date of
	// Gregorian reform to the
	// Christian calendar) and
	// 1 Jan 1970 (the "epoch"
	// start of GMT-based
	// computer time).

	private final static long OFFSET_FOR_TIMEZONE;
	private final static long UTC_OFFSET_IN_100NANOSECONDS;
	static {
		Calendar currentTime = Calendar.getInstance(); // gets the default locale and
		// timezone
		OFFSET_FOR_TIMEZONE = currentTime.get(Calendar.ZONE_OFFSET) * MILLISECONDS_PER_HOUR * MILLISECONDS_PER_100NANOSECONDS;
		UTC_OFFSET_IN_100NANOSECONDS = OFFSET_BETWEEN_EPOCH_AND_GREGORIAN + OFFSET_FOR_TIMEZONE;
	}

	/**
	 * These fields mirror lastOID; setLastOID keeps node, time and clock sequence in step with it.
	 */
	private volatile long lastNodeID = 0;
	private volatile char clockSequence = '\0'; // 16 bits
	private transient long lastTimeValue = 0;
	private SecureRandom _SecureRandomizer = null;
	volatile private UniversalOID lastOID;

	protected UniversalOIDGeneratorTimeBased() {
		super();
		_SecureRandomizer = new SecureRandom();

		/*
		 * Prime the remembered OID with a zero value as a place holder;
		 * initialize() then reads the real node and resets the clock sequence.
		 */
		setLastOID(new UniversalOID(0, '\0', 0));
		// This must run after setLastOID, which copied the zero node and clock sequence. It
		// replaces them with the host node and a random clock sequence, while the remembered time
		// stays 0.
		initialize();
	}

	/**
	 * Creates a time-based universal OID.
	 */
	private final synchronized UniversalOID createNewOID() {
		// The time must be taken before the clock sequence, because getNextClockSequence compares
		// it with the last remembered time.
		long time = generateTimeValue();
		char clock = getNextClockSequence(time);
		long node = getLastNodeID(); // set by initialize() or setLastOID()
		UniversalOID newOID = new UniversalOID(time, clock, node);
		return newOID;
	}

	public final synchronized UniversalOID createOID() {
		UniversalOID lastOID = getLastOID();
		UniversalOID newOID = createNewOID();
		// if time value went backwards or the node value changed
		if (newOID.getTime() < lastOID.getTime() || newOID.getNode() != lastOID.getNode()) {
			this.initialize();
			newOID = createNewOID();
		}
		// Remembering the new time lets a second call within the same millisecond bump the clock
		// sequence instead of repeating the OID.
		setLastOID(newOID);
		return newOID;
	}

	/**
	 * Get the IP address of the local host as a node value, or random bytes if
	 * the local host cannot be resolved.
	 *
	 * @return The unsigned number representing the machine node
	 */
	protected final long generateNode() {

		byte[] address = null;
		try {
			address = InetAddress.getLocalHost().getAddress();
		} catch (UnknownHostException uhe) {
			// If the host cannot be resolved, 4 random bytes stand in for an IPv4 address, so the
			// node varies between initializations.
			address = new byte[4]; // create a 4-byte array
			getSecureRandomizer().nextBytes(address);
		}

		/*
		 * Turn the address bytes into a long value, treating them as Big
		 * Endian.
		 */
		long ipNode = 0;
		for (int JJ = 0; JJ < address.length; JJ++) {
			ipNode |= (0x000000FF & address[JJ]);
			if (JJ + 1 < address.length) {
				ipNode <<= 8;
			}
		}

		return ipNode;
	}

	/**
	 * @return The 60-bit time value, rearranged into time_low, time_mid and
	 *         time_high plus version, as a long integer.
	 */
	protected final long generateTimeValue() {

		long timeValue = System.currentTimeMillis();
		timeValue *= MILLISECONDS_PER_100NANOSECONDS; // convert from
		// milliseconds to
		// intervals of
		// 100-nanoseconds
		timeValue += UTC_OFFSET_IN_100NANOSECONDS;

		// The low 32 bits become time_low, the next 16 bits time_mid and the
		// top 12 bits time_high, which is combined with the version number.
		long time = 0;
		// Layout: time_low goes in bits 32-63, time_mid in bits 16-31, and time_high in bits 0-11.
		// Bits 12-15 hold the version, and 0x1000 sets version 1. Ordering comparisons on this
		// value therefore rank time_low first.
		time = (timeValue & 0x00000000FFFFFFFFL) << 32; // time_low
		time |= ((timeValue >> 32) & 0x000000000000FFFFL) << 16; // time_mid
		time |= ((timeValue >> 48) & 0x0000000000000FFFL) | 0x1000;// time_high
		// plus
		// version
		return time;
	}

	protected final static long getCalendarOffset() {
		return OFFSET_BETWEEN_EPOCH_AND_GREGORIAN;
	}

	protected char getCurrentClockSequence() {
		return clockSequence;
	}

	/**
	 * @return The last node ID on which an OID was generated.
	 */
	protected final long getLastNodeID() {
		return lastNodeID;
	}

	protected final UniversalOID getLastOID() {
		return lastOID;
	}

	/**
	 * @return The last value of the time portion of the OID that was created.
	 */
	private final long getLastTimeValue() {
		return lastTimeValue;
	}

	/**
	 * @param newTimeValue
	 *            the time value of the OID about to be created
	 * @return A valid clock sequence value to use given a new candidate time
	 *         value. Although this value is guaranteed to be unique on this
	 *         machine, it is not guaranteed to be unique across multiple
	 *         machines.
	 */
	protected final char getNextClockSequence(long newTimeValue) {
		char clockSequence = getCurrentClockSequence();

		/*
		 * If completely new time stamp then just use clock sequence since
		 * millisecond time differences will make it unique. If the time is the
		 * same as the last time then just increment the clock sequence.
		 */
		if (newTimeValue == getLastTimeValue()) {
			// A char wraps from 0xFFFF to 0. Storing the value back makes each further OID in the
			// same tick increment it again.
			clockSequence++;
			clockSequence = setCurrentClockSequence(clockSequence);
		}
		return clockSequence;
	}

	protected SecureRandom getSecureRandomizer() {
		return _SecureRandomizer;
	}

	/**
	 * Initialize (or re-initialize) this time-based specific OID number
	 * generator. This method need only be invoked in unusual situations, such
	 * as when the current clock was set back manually and needs to be reset for
	 * proper functioning.
	 * <P>
	 * This method is guaranteed to be thread-safe and may be invoked on a
	 * globally-accessible object.
	 */
	protected synchronized void initialize() {
		setLastNodeID(generateNode());
		/*
		 * Reset the clock sequence to a different value, which would be
		 * recommended if the system clock was reset backwards.
		 */
		resetClockSequence();
	}

	public UniversalOID reInitialize(String oid) {
		return new UniversalOID(oid);
	}

	protected final char resetClockSequence() {
		byte[] seed = new byte[2];
		getSecureRandomizer().nextBytes(seed);
		// Two random bytes are combined big endian into the 16-bit sequence, so seed {0x12, 0x34}
		// gives 0x1234.
		return setCurrentClockSequence((char) (((0xFF & seed[0]) << 8) | (0xFF & seed[1])));
	}

	protected char setCurrentClockSequence(char clockSequence) {
		this.clockSequence = clockSequence;
		return clockSequence;
	}

	/**
	 * This method is intended for use by subclasses to set the last node ID on
	 * which an OID was generated.
	 */
	protected final void setLastNodeID(long newLastNodeID) {
		lastNodeID = newLastNodeID;
	}

	/**
	 * This method is intended for use by subclasses to set the last OID on
	 * which a set of values was generated. Also updates the remembered node,
	 * time value and clock sequence.
	 */
	protected final void setLastOID(UniversalOID newLastOID) {
		lastOID = newLastOID;
		setLastNodeID(newLastOID.getNode());
		setLastTimeValue(newLastOID.getTime());
		setCurrentClockSequence(newLastOID.getClockSequence());
	}

	private final void setLastTimeValue(long lastTimeValue) {
		this.lastTimeValue = lastTimeValue;
	}

	protected void setSecureRandomizer(SecureRandom newSecureRandomizer) {
		_SecureRandomizer = newSecureRandomizer;
	}
}
