package com.ibm.jvm.dump.format;

/**
 * An address in a dump.
 */
public class DvAddress {
	/**
	 * Kept as a long so 64-bit addresses fit.
	 */
	protected long address;

	public DvAddress(long address) {
		this.address = address;
	}

	public long getAddressAsLong() {
		return address;
	}
}
