/*
 * Reads an AIX core dump and turns it into a process description. The constructor reads a flags
 * word at offset 1276 to pick a 32- or 64-bit word length and builds a big-endian reader.
 * readCoreFile then parses the header and adds the stack, user data, anonymous and segment regions
 * to the memory map. It follows the chain of loader records, and scans library data for RAS eye
 * catchers to build the process. readCoreFile must run before getProcess, findLibrary or dumpLibs,
 * since it fills header, ldInfoVector, maps and process.
 */
package com.ibm.jvm.dump.extract;

import com.ibm.jvm.dump.format.BigEnd;
import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.frame.LoadMap;
import com.ibm.jvm.dump.sdff.DvFileReader;
import com.ibm.jvm.dump.sdff.SDFFDump;
import com.ibm.jvm.dump.sdff.WordLength;
import com.ibm.jvm.dump.sdffArchive.SdffArchiveOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class AIXCore implements AbstractLayout {
	AIXCoreHeader header;
	ExProcess process;
	DvFileReader reader;
	MemoryMap memoryMap;
	Vector ldInfoVector; // Vector of LdInfos
	/**
	 * One LoadMap per loader record, indexed like ldInfoVector; slot 0, the executable, stays
	 * null.
	 */
	LoadMap[] maps;

	final static byte[] HPIRAS_EYECATCHER = new String("HPIRAS").getBytes();
	final static byte[] JVMRAS_EYECATCHER = new String("JVMRAS").getBytes();
	final static byte[] JITRAS_EYECATCHER = new String("JITRAS").getBytes();

	final static int RAS_MINOR_VERSION = 1;
	final static int RAS_MAJOR_VERSION = 1;
	/**
	 * Major version in the high 16 bits and minor in the low 16, so with both at 1 the value is
	 * 0x10001.
	 */
	final static int RAS_VERSION = (((RAS_MAJOR_VERSION) << 16)
			+ RAS_MINOR_VERSION);

	final static int JVM_MINOR_VERSION = 1;
	final static int JVM_MAJOR_VERSION = 1;
	final static int JVM_VERSION = (((JVM_MAJOR_VERSION) << 16) + JVM_MINOR_VERSION);
	static final int S64BIT = 1;
	static final int NGPRS = 32;
	static final int NFPRS = 32;
	static final int RLIM_NLIMITS = 8;
	static final int NSIG = 64;
	static final int NSIG64 = 4 * NSIG;
	static final int MAXCOMLEN = 32;

	/**
	 * Seeks back to 0 after probing the flags, so the reader starts at the header.
	 */
	public AIXCore(RandomAccessFile ra) throws IOException {
		memoryMap = new MemoryMap();
		// The core header flags word tells us the word length
		ra.seek(1276);
		WordLength wordLength;
		int flags;
		flags = ra.readInt();
		// Bit 0 of the flags word set selects 64-bit words; clear selects 32-bit.
		if ((flags & S64BIT) != 0) {
			DvUtils.trace("64 bits", 2, false);
			wordLength = new WordLength(64);
		} else {
			DvUtils.trace("32 bits", 2, false);
			wordLength = new WordLength(32);
		}
		ra.seek(0);
		DvUtils.trace("Big end", 2, false);
		BigEnd be = new BigEnd();
		reader = new DvFileReader(ra, be, wordLength, 4);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.jvm.dump.extract.AbstractLayout#getFileReader(java.io.RandomAccessFile)
	 */
	public DvFileReader getFileReader(RandomAccessFile ra) throws IOException {
		// Ignores the argument and returns the reader built by the constructor.
		return reader;
	}

	public void readHeader() throws IOException {
		DvUtils.trace("Create AIX Core Header", 2, false);
		header = new AIXCoreHeader(this);
	}

	public MemoryMap getMemoryMap() {
		return memoryMap;
	}

	/**
	 * Needs readHeader first, as every origin, size and file offset comes from header fields.
	 */
	private void readSegments() throws IOException {
		DvUtils.trace("readSegments", 2, false);
		memoryMap.addSegment(reader, header.c_stacksize, header.c_stackorg,
				header.c_stack, "Stack");
		memoryMap.addSegment(reader, header.c_datasize, header.c_dataorg,
				header.c_data, "User data");

		// Walk the anonymous vm area...
		reader.setPos(header.c_vmm);
		// Each anonymous-area entry is three longs: origin, size, then file offset.
		for (int qq = 0; qq < header.c_vmregions; qq++) {
			long segOrg;
			long segSize;
			long segOffset;
			segOrg = reader.readLong();
			segSize = reader.readLong();
			segOffset = reader.readLong();
			memoryMap.addSegment(reader, segSize, segOrg, segOffset,
					"Anonymously mapped area");
		}

		// And the segments
		reader.setPos(header.c_segregion);
		for (int qq = 0; qq < header.c_segs; qq++) {
			long segOrg;
			long segSize;
			long segOffset;
			long flags;

			segOrg = reader.readLong();
			segSize = reader.readLong();
			segOffset = reader.readLong();
			// Segment entries carry a flags word and a padding word after the three longs.
			flags = reader.readWord();
			reader.readWord(); // Align to the next.
			// The label joins the names of set bits in bit order with no separator, e.g. flags 0x3
			// gives "SEG_SHAREDSEG_MAPPED".
			StringBuffer segRes = new StringBuffer();
			if ((flags & 0L) != 0) {
				segRes.append("SEG_AVAIL");
			}
			if ((flags & 0x1L) != 0) {
				segRes.append("SEG_SHARED");
			}
			if ((flags & 0x2L) != 0) {
				segRes.append("SEG_MAPPED");
			}
			if ((flags & 0x4L) != 0) {
				segRes.append("SEG_MRDWR");
			}
			if ((flags & 0x8L) != 0) {
				segRes.append("SEG_DEFER");
			}
			if ((flags & 0x10L) != 0) {
				segRes.append("SEG_MMAP");
			}
			if ((flags & 0x20L) != 0) {
				segRes.append("SEG_WORKING");
			}
			if ((flags & 0x40L) != 0) {
				segRes.append("SEG_RMMAP");
			}
			if ((flags & 0x80L) != 0) {
				segRes.append("SEG_OTHER");
			}
			if ((flags & 0x100L) != 0) {
				segRes.append("SEG_EXTSHM");
			}
			if ((flags & 0x200L) != 0) {
				segRes.append("SEG_TEXT ");
			}
			memoryMap.addSegment(reader, segSize, segOrg, segOffset, segRes
					.toString());
		}
	}

	public void readCoreFile() throws IOException {
		readHeader();
		header.dump();
		readSegments();
		memoryMap.dump();

		// read load info Data structures
		ldInfoVector = new Vector();

		// With no loader records the vector stays empty, and findLibrary below throws a
		// RuntimeException.
		if (header.c_loader != 0) {
			populateLdInfoData(ldInfoVector);
		}
		for (Iterator iter = ldInfoVector.iterator(); iter.hasNext();) {
			AIXLdInfo ldInfo = (AIXLdInfo) iter.next();
			ldInfo.dump();
		}

		// Now search for the RAS information...
		AIXLdInfo hpi = findLibrary("libhpi.a");
		long hpiRas = findRasStructure(HPIRAS_EYECATCHER, hpi);
		if (hpiRas == -1) {
			throw new RuntimeException("No HPIRAS - all is lost!");
		}
		DvUtils.trace("HPIRAS at 0x" + Long.toHexString(hpiRas),
				2, false);
		AIXHPIModule hpiRasStruct = new AIXHPIModule(
				memoryMap.getSegmentContaining(hpiRas),
				memoryMap.getOffset(hpiRas), maps);

		AIXLdInfo jvm = findLibrary("libjvm.a");
		long jvmRas = findRasStructure(JVMRAS_EYECATCHER, jvm);
		if (jvmRas == -1) {
			throw new RuntimeException("No JVMRAS - all is lost!");
		}
		DvUtils.trace("JVMRAS at 0x" + Long.toHexString(jvmRas),
				2, false);
		// The third argument is the eye catcher's own address: findRasStructure returns 24 bytes
		// past where the eye catcher starts.
		JVMModule jvmRasStruct = new JVMModule(memoryMap
				.getSegmentContaining(jvmRas), memoryMap.getOffset(jvmRas),
				jvmRas - 24);

		process = new AIXProcess(header.threadVector, ldInfoVector);
		process.pid = header.c_u.pi_pid;
		process.signalNumber = header.c_signo;

		// The first loader record is taken as the executable, which is also why the load maps skip
		// slot 0.
		AIXLdInfo exeInfo = (AIXLdInfo) ldInfoVector.elementAt(0);
		process.command = exeInfo.filename();

		// Cant find a command line - default to simple (note: Arg0 is java
		// path...)
		process.commandLine = process.command;

		// Need to find the java executable
		AIXLdInfo javaLib = findLibrary("libjava.a");
		// Rebuilds the executable's file from libjava.a's directory plus the executable's file
		// name, which dumpLibs later archives.
		exeInfo.library = new File(javaLib.directory() + '/'
				+ exeInfo.filename());

		process.executable = exeInfo.name();
		process.hpiData = hpiRasStruct;
		process.jvmData = jvmRasStruct;

		process.environment = new AIXEnvData(javaLib.directory());
	}

	/**
	 * Each record's next field is a byte offset from that record's start, and a value of 0 ends
	 * the chain. Every record's data area is also added to the memory map as SEG_LIBDATA.
	 */
	void populateLdInfoData(Vector ldInfos) throws IOException {
		reader.setPos(header.c_loader);
		while (true) {
			long currentLdInfo;

			currentLdInfo = reader.getPos();
			AIXLdInfo ldInfo = new AIXLdInfo(reader);
			ldInfos.add(ldInfo);
			memoryMap.addSegment(reader, ldInfo.datasize, ldInfo.dataorg,
					ldInfo.core_offset, "SEG_LIBDATA");

			if (ldInfo.next == 0) {
				// We are at the end - jump out
				int ldSize = ldInfos.size();
				// build maps
				maps = new LoadMap[ldSize];
				// populate maps
				// skip base executable (start at 1)
				for (int i = 1; i < ldSize; i++) {
					AIXLdInfo libInfo = (AIXLdInfo) ldInfos.elementAt(i);
					maps[i] = new LoadMap(libInfo.name(), libInfo.textorg,
							libInfo.textsize);
				}

				return;
			} else {
				// Returns to the record start, since building the AIXLdInfo moved the reader past
				// it.
				reader.setPos(currentLdInfo);
				skipBytes(ldInfo.next);
			}
		}
	}

	public SDFFDump getHeader() {
		return header;
	}

	public DvFileReader getReader() {
		return reader;
	}

	public ExProcess getProcess() {
		return process;
	}

	void goTo(long address) throws IOException {
		reader.setPos(addressToOffset(address));
	}

	void skipBytes(long bytes) throws IOException {
		reader.setPos(reader.getPos() + bytes);
	}

	long readLongAt(long address) throws IOException {
		goTo(address);
		return reader.readLong();
	}

	long readWordAt(long address) throws IOException {
		goTo(address);
		return reader.readWord();
	}

	long readAddressAt(long address) throws IOException {
		goTo(address);
		return reader.readAddress();
	}

	/**
	 * Example: with c_dataorg 0x20000000 and c_data 0x1000, address 0x20000010 maps to file offset
	 * 0x1010. Addresses outside the range give 0, so goTo lands at the start of the file.
	 */
	private long addressToOffset(long address) {
		// Only addresses in the data segment are mapped - anything else is dropped...
		if (address >= header.c_dataorg && address < header.c_dataend) {
			return header.c_data + (address - header.c_dataorg);
		}
		return 0;
	}

	/**
	 * Matches the file name ignoring case and returns the first match; it throws rather than
	 * returning null.
	 */
	AIXLdInfo findLibrary(String name) throws IOException {
		for (Iterator iter = ldInfoVector.iterator(); iter.hasNext();) {
			AIXLdInfo ldInfo = (AIXLdInfo) iter.next();
			if (ldInfo.filename().equalsIgnoreCase(name)) {
				return ldInfo;
			}
		}
		throw new RuntimeException("Can't find " + name);
	}

	/**
	 * Looks for the given RAS eye catcher, followed by the 0xAA55 pattern, in
	 * the data area of the library.
	 * 
	 * @return the address of the RAS structure, or -1 if it is not found
	 */
	long findRasStructure(byte[] eyeCatcher, AIXLdInfo ldInfo)
			throws IOException {
		reader.setPos(ldInfo.core_offset);

		DvUtils.trace("Looking for " + new String(eyeCatcher) + " "
				+ "Starting from 0x" + Long.toHexString(ldInfo.dataorg)
				+ " for 0x" + Long.toHexString(ldInfo.datasize) + " bytes "
				+ "at offset 0x " + Long.toHexString(reader.getPos()) + " in "
				+ "core", 2, false);

		// State 0 looks for the eye catcher at each 8-byte step. State 1 needs the 0xAA55 pattern
		// in the very next 8-byte slot, or falls back to 0.
		int state = 0;
		int pos = 0;

		byte[] bytes = new byte[512];
		int length = bytes.length;
		long base = ldInfo.dataorg;
		// Limit is the file offset where the library's data area ends.
		long limit = reader.getPos() + ldInfo.datasize;
		byte[] eyeCatcher1 = {
				(byte) 0xAA, 0x55, (byte) 0xAA, 0x55,
				(byte) 0xAA, 0x55, (byte) 0xAA, 0x55
		};

		reader.read(bytes);
outer:
	while (true) {
		for (; pos < length; pos += 8) {
			switch (state) {
			case 0:
				// With pos at most 504 and 8-byte patterns, compares stay inside the 512-byte
				// buffer.
				if (byteArrayEqual(bytes, pos, eyeCatcher, 0,
						eyeCatcher.length)) {
					state++;
				}
				break;

			case 1:
				if (byteArrayEqual(bytes, pos, eyeCatcher1, 0,
						eyeCatcher1.length)) {
					// Example: eye catcher at dataorg+0x40 puts the pattern at +0x48, so this
					// returns dataorg+0x58.
					return base + pos + eyeCatcher1.length
							+ 8;
				}
				state = 0;
				break;
			}
		}

		// State is kept across refills, so an eye catcher in a block's last slot still pairs with
		// a pattern at the start of the next block. base moves by the block size so base+pos stays
		// a memory address.
		if (reader.getPos() < limit) {
			reader.read(bytes);
			base += bytes.length;
			pos = 0;
		} else {
			break outer;
		}
	}
		return -1;
	}

	/**
	 * No bounds checks: callers must keep pos1+len and pos2+len within their arrays.
	 */
	boolean byteArrayEqual(byte[] array1, int pos1, byte[] array2, int pos2,
			int len) {
		for (int i = 0; i < len; i++) {
			if (array1[pos1 + i] != array2[pos2 + i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Dumps the libraries on the core dump to the given output stream.
	 * 
	 * @param zipfile
	 *            the archive to write the libraries to
	 * @throws IOException
	 */
	public void dumpLibs(SdffArchiveOutputStream zipfile) throws IOException {
		// The map serves as a set of path names; a path is recorded even when missing or
		// unreadable, so each path is handled and warned about only once.
		HashMap pathMap = null;

		Iterator keys = ldInfoVector.iterator();

		pathMap = new HashMap(ldInfoVector.size());
		while (keys.hasNext()) {
			AIXLdInfo libEntry = (AIXLdInfo) keys.next();

			// Keep track of the libraries we've added
			if (pathMap.containsKey(libEntry.pathname())) {
				continue;
			} else {
				File libfile = new File(libEntry.pathname());
				if (!libfile.exists()) {
					System.err.println("JVMRAS026: *Warning* library/executable " +
							libEntry.pathname() +
							" does not exist - skipping it");
				}
				else if (!libfile.canRead()) {
					System.err.println("JVMRAS027: *Warning* library/executable " +
							libEntry.pathname() +
							" cannot be read - skipping it");
				}
				else {
					// Existence and readability are checked on pathname(), but the File archived
					// is the library field.
					zipfile.putFile(libEntry.library, "Library");
				}

				pathMap.put(libEntry.pathname(), null); // Record this lib
			}
		}
	}

	/**
	 * Has an empty body, so calling it has no effect.
	 */
	public void getJVMLayout(ExProcess proc, MemoryMap memmap, DvFileReader rdr)
			throws IOException {
	}

}
