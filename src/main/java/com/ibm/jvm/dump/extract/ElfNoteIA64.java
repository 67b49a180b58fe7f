/*
 * Decodes one thread's IA-64 register set from a Linux status note and stores it in the thread's
 * register cache. read takes, in order, 32 general registers, nat and pr, 8 branch registers and
 * thirteen specials. It then skips 584 bytes and reads fpvalid, 1032 bytes in all. General and
 * branch registers are stored as banks "r" and "b", and fourteen specials go into a map, all with
 * an 8-byte width. The thread's context is built with no arguments, so none of these values are
 * passed to it.
 */
package com.ibm.jvm.dump.extract;

import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.frame.ThreadContext;
import com.ibm.jvm.dump.sdff.DvFileReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

class ElfNoteIA64 implements ElfRegister
{
	/**
	 * Every value is read with readLong whatever the reader's word length, so the layout assumes
	 * 8-byte fields.
	 */
	public void read(DvFileReader reader,ExThread thread) throws IOException {
		// Hashmap for the special registers
		@SuppressWarnings("unchecked")
		HashMap<String,Long> map = new HashMap<String,Long>();

		// Create registers
		Vector<Long> r32 = new Vector<Long>(32);
		@SuppressWarnings("unchecked")
		Vector<Long> b8 = new Vector<Long>(8);
		// setSize fills the slots with null so setElementAt can index them; on an empty Vector
		// setElementAt would throw ArrayIndexOutOfBoundsException.
		r32.setSize(32);
		b8.setSize(8);
		
		// r0 - r31 are stored individually
		for (int i = 0; i < 32; i++) {
			Long r = new Long(reader.readLong());
			r32.setElementAt(r, i);
		}

		// Retrieve each register value
		long nat = reader.readLong();
		long pr = reader.readLong();
		
		// b0 - b7 into the branch register vector
		for (int i = 0; i < 8; i++) {
			Long b = new Long(reader.readLong());
			b8.setElementAt(b, i);
		}
		
		// Specials in note order; the locals bfp and csv hold rnat and ccv.
		long ip = reader.readLong();
		long cfm = reader.readLong();
		long psr = reader.readLong();
		long rsc = reader.readLong();
		long bsp = reader.readLong();
		long bspstore = reader.readLong();
		long bfp = reader.readLong(); // rnat
		// ccv is only traced and never goes into the specials map.
		long csv = reader.readLong(); // ccv
		long unat = reader.readLong();
		long fpsr = reader.readLong();
		long pfs = reader.readLong();
		long lc = reader.readLong();
		long ec = reader.readLong();
		// Ignore the remaining registers in elf for now
		reader.readBuffer(new byte[584]);
		// fpvalid follows the skipped block and is only traced.
		long fpvalid = reader.readLong();

		// Add the specials to a temp hashmap
		// The keys are 8 character strings:
		// register name padded with spaces
		map.put("nat     ", new Long(nat));
		map.put("pr      ", new Long(pr));
		map.put("ip      ", new Long(ip));
		map.put("cfm     ", new Long(cfm));
		map.put("psr     ", new Long(psr));
		map.put("rsc     ", new Long(rsc));
		map.put("bsp     ", new Long(bsp));
		map.put("bspstore", new Long(bspstore));
		map.put("rnat    ", new Long(bfp));
		map.put("unat    ", new Long(unat));
		map.put("fpsr    ", new Long(fpsr));
		map.put("pfs     ", new Long(pfs));
		map.put("lc      ", new Long(lc));
		map.put("ec      ", new Long(ec));

		// Set all elements in each  array
		thread.register.setBank("r", r32, 8); // 8 byte registers
		thread.register.setBank("b", b8, 8);
		// The map leaves out ccv and fpvalid.
		thread.register.setSpecial(map, 8);

		DvUtils.trace("nat " + Long.toHexString(nat), 2, false);
		DvUtils.trace("pr " + Long.toHexString(pr), 2, false);
		DvUtils.trace("ip = " + Long.toHexString(ip), 2, false);
		DvUtils.trace("cfm " + Long.toHexString(cfm), 2, false);
		DvUtils.trace("psr " + Long.toHexString(psr), 2, false);
		DvUtils.trace("rsc = " + Long.toHexString(rsc), 2, false);
		DvUtils.trace("bsp " + Long.toHexString(bsp), 2, false);
		DvUtils.trace("bspstore = " + Long.toHexString(bspstore), 2, false);
		DvUtils.trace("rnat = " + Long.toHexString(bfp), 2, false);
		DvUtils.trace("ccv = " + Long.toHexString(csv), 2, false);
		DvUtils.trace("unat = " + Long.toHexString(unat), 2, false);
		DvUtils.trace("fpsr = " + Long.toHexString(fpsr), 2, false);
		DvUtils.trace("pfs = " + Long.toHexString(pfs), 2, false);
		DvUtils.trace("lc = " + Long.toHexString(lc), 2, false);
		DvUtils.trace("ec = " + Long.toHexString(ec), 2, false);
		DvUtils.trace("fpvalid = " + Long.toHexString(fpvalid), 2, false);

		// Display register values
		for (int i = 0; i < r32.size(); i++) {
			// Every slot was filled above, so this check never skips a register.
			if( r32.elementAt(i) != null ) {
				DvUtils.trace("r" + i + " = " + Long.toHexString(
						((Long)r32.elementAt(i)).longValue()), 2, false);
			}
		}
		for (int i = 0; i < b8.size(); i++) {
			if( b8.elementAt(i) != null ) {
				DvUtils.trace("b" + i + " = " + Long.toHexString(
					((Long)b8.elementAt(i)).longValue()), 2, false);
			}
		}

		// Set thread context for stack walking.
		thread.context = new ThreadContext();
	}
}
