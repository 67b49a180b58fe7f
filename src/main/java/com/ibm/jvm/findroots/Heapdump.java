/*
 * Reads and writes the portable heap dump binary format: a UTF header string, an int version and
 * object, size and reference totals, followed by tagged records. When writing, the constructor
 * emits the header with zero totals, the record methods append records while accumulating the
 * totals, and close() reopens the file to overwrite those totals. When reading, the constructor
 * validates the header of a plain or gzip-compressed file, and parse() streams each record to a
 * HeapdumpListener. Records encode ids as deltas from the previous record's id held in lastId, so
 * reader and writer must process records in the same order.
 */
package com.ibm.jvm.findroots;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class Heapdump extends Base implements HeapdumpListener {

	/**
	 * Kept so close() can reopen the same file to rewrite the totals.
	 */
	String filename;

	/* used when we're reading the file */
	DataInputStream dis;

	/* used when writing the file */
	DataOutputStream dos;

	/* might be used when reading or writing the file */
	Vector strings = new Vector();

	/* true of we're writing the file */
	boolean output;

	/* state between objects ... */
	int lastId;

	/* summary info which is written to the beginning of the dump file ...
		TODO: it would be nice to write an additional file with all of this
		info plus some summary data broken down by object type ...
	*/
	public int totalObjects;
	public long totalSize;
	public int totalRefs;

	/**
	 * Set by checkHeader; stays 0 for a "binary heap dump" header, which skips the totals read.
	 */
	public int version;

	Heapdump() {
	}

	public Heapdump(String filename, boolean output) throws IOException {
		this.filename = filename;
		this.output = output;
		if (output) {
			try {
				FileOutputStream fos = new FileOutputStream(filename);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				dos = new DataOutputStream(bos);
				dos.writeUTF("portable heap dump");
				dos.writeInt(3); // version
				// The totals are still zero here; they occupy fixed positions right after the
				// version so close() can overwrite them in place.
				dos.writeInt(totalObjects);
				dos.writeLong(totalSize);
				dos.writeInt(totalRefs);
			} catch (Exception e) {
				throw new Error("unexpected error: " + e);
			}
		} else {
			// A random-access read is tried first; if the header does not match, the file is
			// reopened through a gzip decoder and checked again.
			DataInput di = new RandomAccessFile(filename, "r");
			if (!checkHeader(di)) {
				// Handle compressed header.
				FileInputStream fis = new FileInputStream(filename);
				di = new DataInputStream(new GZIPInputStream(fis));
				if (!checkHeader(di)) {
					throw new Error("invalid header - are you sure this is a .phd file?");
				}
			}
			if (version == 1) {
				throw new IOException("version 1 phd files no longer supported, please rerun Convert");
			}
			if (version > 1) {
				readTotals(di);
			}
		}
	}

	String className() {
		return "Heapdump";
	}

	/**
	 * Flushes and closes the record stream before reopening the file for random access, so every
	 * buffered record is on disk when the header is patched.
	 */
	public void close() {
		try {
			if (output) {
				dos.close();
				RandomAccessFile raf = new RandomAccessFile(filename, "rw");
				// Reading the header again moves the file pointer past the fixed-length UTF string
				// and version int, so the writes below land on the totals.
				checkHeader(raf);
				raf.writeInt(totalObjects);
				raf.writeLong(totalSize);
				raf.writeInt(totalRefs);
				raf.close();

				for (int i = 0; i < 256; i++) {
					if (counts[i] != 0) {
					}
				}
			}

		} catch (Exception e) {
			throw new Error("unexpected error while closing file" + e);
		}
	}


	/**
	 * Returns true only for a "portable heap dump" with a version from 1 to 3, or for a "binary
	 * heap dump"; any read failure returns false.
	 */
	boolean checkHeader(DataInput di) {
		try {
			String s = di.readUTF();
			if (s.equals("portable heap dump")) {
				version = di.readInt();
				return (version > 0 && version < 4);
			} else if (s.equals("binary heap dump")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	void readTotals(DataInput di) throws IOException {
		totalObjects = di.readInt();
		totalSize = di.readLong();
		totalRefs = di.readInt();
	}

	
	/**
	 * Decodes records in order until the stream ends, reporting strings, objects, classes, object
	 * arrays and primitive arrays to the listener with the id, class or primitive code, size and
	 * references.
	 */
	public void parse(String filename, HeapdumpListener hdl) {
		
		// Cache of reference arrays indexed by reference count, reused across records so that each
		// count allocates one array.
		int refArray[][] = new int[0][];

		try {
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename));
			dis = new DataInputStream(is);

			if (!checkHeader(dis)) {
				// Handle compressed header.
				is.close();
				is = new BufferedInputStream(new FileInputStream(filename));
				dis = new DataInputStream(new GZIPInputStream(is));
				if (!checkHeader(dis)) {
					throw new Error("invalid header - are you sure this is a .phd file?");
				}
			}
			if (version > 1) {
				readTotals(dis);
				if (version == 2) {
					// For version 2 the records after the uncompressed totals are read through a
					// new gzip decoder over the underlying stream.
					dis = new DataInputStream(new GZIPInputStream(is));
				}
			}

			// Only an EOFException ends this loop normally; it is caught below and treated as the
			// end of the dump.
			for (;;) {
				
				int type = dis.readByte();

				// The low four bits give the record kind and the high bits are encoding flags.
				switch (type&TAG_MASK) {

					case 1: // string
						String s = dis.readUTF();
						strings.addElement(s);			
						hdl.stringDump(s);
						break;
	
					case 2: // object
					case 3: // class
					case 4: // object array
					case 5: // primitive array
					{
						// TODO: I'm sure I can speed up this madly ...	
						int refs = 0;
						int size;
						int id;
						short classRef;	
				
						// with byte or short sizes the id is a delta from the previous id,
						// otherwise it is absolute; leaf entries carry no refs count
				
						if ((type & USE_BYTE_SIZES)!=0) {
							byte fields[] = new byte[1];
							dis.readFully(fields);
							// The byte is signed, so with lastId 0x1000 a delta byte of 0xF0 gives
							// id 0x0FF0, while size and refs are read unsigned.
							id = lastId + fields[0];
							dis.readFully(fields);
							size = fields[0] & 0xff;
							if ((type & IS_LEAF) == 0) {
								dis.readFully(fields);
								refs = fields[0] & 0xff;
							}
						} else if ((type & USE_SHORT_SIZES)!=0) {
							byte dstr[] = new byte[2];
							dis.readFully(dstr);
							// Built as a signed 16-bit delta: bytes 0xFF 0xF0 give -256 | 0xF0 =
							// -16.
							int dxl = dstr[0];
							dxl <<= 8;
							dxl |= (dstr[1] & 0xff);
							id = lastId + dxl;				
							dis.readFully(dstr);
							int dxs = dstr[0];
							dxs <<=8;
							dxs |= (dstr[1] & 0xff);
							size = dxs & 0xffff;
							if ((type & IS_LEAF) == 0) {
								dis.readFully(dstr);
								int dxr = dstr[0];
								dxr <<= 8;
								dxr |= (dstr[1] & 0xff);
								refs = dxr & 0xffff;
							}
						} else {					
							byte dstr[] = new byte[4];
	
							dis.readFully(dstr);
	
							// In the four-byte form the id is absolute rather than a delta.
							int dx = dstr[0];
							dx <<= 8;
							dx |= (dstr[1] & 0xff);
							dx <<= 8;
							dx |= (dstr[2] & 0xff);
							dx <<= 8;
							dx |= (dstr[3] & 0xff);
	
							id = dx;
	
							dis.readFully(dstr);
							dx = dstr[0];
							dx <<= 8;
							dx |= (dstr[1] & 0xff);
							dx <<= 8;
							dx |= (dstr[2] & 0xff);
							dx <<= 8;
							dx |= (dstr[3] & 0xff);
							size = dx;
	
							if ((type & IS_LEAF) == 0) {
								dis.readFully(dstr);
								dx = dstr[0];
								dx <<= 8;
								dx |= (dstr[1] & 0xff);
								dx <<= 8;
								dx |= (dstr[2] & 0xff);
								dx <<= 8;
								dx |= (dstr[3] & 0xff);
								refs = dx;
							}
						}
						
						// Every object record updates lastId so the next delta is relative to it;
						// string records leave it unchanged.
						lastId = id;
						
						/* used for primitive array type or class id */
						if ((type&TAG_MASK)==5) {
							/* in this case classRef is just the primitive type */
							classRef = dis.readByte();
						} else {
							// Class ids are stored as a signed short, primitive types as a single
							// byte.
							classRef = dis.readShort();
						}
	
						int refArr[] = null;
						
						// Grows the cache to refs+1 slots, copying the existing arrays across.
						if (refs >= refArray.length) {
							int[][] temp = new int[refs + 1][];
							for (int i = 0; i < refArray.length; i++) {
								temp[i] = refArray[i];
							}
							temp[refs] = new int[refs];
						    
							refArray = temp;
    						
						}
						// The returned array is shared with every later record having the same
						// count, so a listener must copy it if it keeps the references.
						refArr = refArray[refs];
    					
						if (refArr == null) {
							refArr = new int[refs];
							refArray[refs] = refArr;
						}
						
						for (int i = 0; i < refs; i++) {
							if ((type & USE_SHORT_REFS) == 0) {
								refArr[i] = dis.readInt();
							} else {								
								// A short reference is a signed offset from this record's id: id
								// 0x2000 and stored value 0x10 give 0x2010.
								refArr[i] = (int)dis.readShort() + id;
							}		
						}

	
						switch (type&TAG_MASK) {
	
							case 2:
								hdl.objectDump(id, classRef, 0, size, refArr);
								break;
							case 3:
								hdl.classDump(id, classRef, 0, size, refArr);
								break;
							case 4:
								hdl.objectArrayDump(id, classRef, 0, size, refArr);
								break;
							case 5:
								hdl.primitiveArrayDump(id, (int)classRef, 0, size);
								break;
	
							default:
								Assert(false);
						}
						break;
					}
					case 6: // summary info
						// could use this to preallocate arrays ...
						readTotals(dis);
						break;
					default:
						throw new Error("unknown type " + type);
				}
			}
		} catch (EOFException eofe) {
		} catch (Exception e) {
			e.printStackTrace();
			throw new Error("unexpected error: " + e);
		}
	}

	/****************************************************************
	*	all methods below here are for writing .phd files ...
	****************************************************************/
	static final int USE_BYTE_SIZES  = 0x80;
	/**
	 * Flag bits in the record tag byte: byte-sized or short-sized id delta, size and count
	 * (absolute ints when neither is set), short reference offsets, and leaf for records with no
	 * reference count; TAG_MASK extracts the record kind.
	 */
	static final int USE_SHORT_SIZES = 0x40;
	static final int USE_SHORT_REFS  = 0x20;

	static final int IS_LEAF = 0x10;
	static final int TAG_MASK = 0x0f;

	/**
	 * Always true, so the compact encoding below is always used.
	 */
	static final boolean optimize = true;

	/**
	 * Counts how often each tag byte is written, indexed by the full tag byte including its flags.
	 */
	int[] counts = new int[256];
	/**
	 * Statistics on id gaps between non-class records, recorded from the second object onwards;
	 * where holds the id just before the largest gap.
	 */
	int biggestGap;
	int totalGap;
	int where;

	/**
	 * String records use tag 1 and carry no id, so lastId is untouched.
	 */
	public void stringDump(String s) {
		try {
			dos.writeByte(1);
			dos.writeUTF(s);
		} catch (IOException e) {
			throw new Error("unexpected error " + e);
		}
	}

	/**
	 * Writes one record of the given kind, choosing the smallest field width that fits the id
	 * delta, size and reference count, and adding the record to the header totals.
	 */
	void instanceDump(int id, int type, int classType, int size, int[] refs) {
		totalObjects++;
		totalSize += size;
		if (refs != null)
			totalRefs += refs.length;
		try {
			int nrefs = (refs == null) ? 0 : refs.length;
			int idInt = (int) (id & 0xffffffffL);
			if (optimize) {
				/* first set the leaf and short reference flags */
				int smallid = 1;
				// A record with no references is marked as a leaf, so no count is written and the
				// reader assumes zero.
				if (nrefs == 0) {
					// no references, no problem ...
					type |= IS_LEAF;
				} else {
					// Short references are used only when every reference lies within
					// Short.MAX_VALUE of this id.
					for (int i = 0; i < nrefs; i++) {
						int diff = refs[i] - idInt;
						if (Math.abs(diff) > Short.MAX_VALUE) {
							smallid = 0;
						}
					}
					if (smallid != 0) {
						type |= USE_SHORT_REFS;
					}
				}
	
				/* onto what should be the quickest delta - try byte sized ones first */
				int diff = idInt - lastId;
				// lastId starts at 0, so the first record's delta is its full id; that first gap
				// is kept out of the statistics.
				if ((type&TAG_MASK) != 3 && diff > biggestGap && totalObjects > 1) {
					where = lastId;
					biggestGap = diff;
				}
				if ((type&TAG_MASK) != 3 && totalObjects > 1) {
					totalGap += diff;
				}
				// For example, lastId 0x1000, id 0x1018, size 24 and two nearby references give
				// tag 0x80|0x20|2 = 0xA2, then bytes 0x18, 0x18 and 0x02.
				if (Math.abs(diff) < 128 
					&& size < 256 
					&& nrefs < 256)
				{
					type |= USE_BYTE_SIZES;
					dos.writeByte(type);
					counts[type]++;
					dos.writeByte(diff);
					dos.writeByte(size);
					if ((type & IS_LEAF) == 0) {
						dos.writeByte(nrefs);
					}
				} else if (Math.abs(diff) < 32768 
					&& size < 65536 
					&& nrefs < 65536)
				{
					// Otherwise 16-bit fields are tried; if any value is still too large, the id
					// is written absolute with int-sized fields.
					type |= USE_SHORT_SIZES;
					dos.writeByte(type);
					counts[type]++;
					dos.writeShort(diff);
					dos.writeShort(size);
					if ((type & IS_LEAF) == 0) {
						dos.writeShort(nrefs);
					}				
				} else {
					// just write boring values out ...
					dos.writeByte(type);
					counts[type]++;
					dos.writeInt(idInt);
					dos.writeInt(size);
					if ((type & IS_LEAF) == 0) {
						dos.writeInt(nrefs);
					}				
				}
				if ((type&TAG_MASK)==5) {
					// primitive data types are encoded in type field
					dos.writeByte((byte)classType);
				} else {
					// For other kinds this is the class-name id handed out by the caller.
					dos.writeShort((short)classType);
				}
				for (int i = 0; i < nrefs; i++) {
					if ((type & USE_SHORT_REFS) == 0) {
						dos.writeInt(refs[i]);
					} else {
						// Each offset is measured from this record's id, matching the reader's
						// add-back of id.
						int d = refs[i] - idInt;
						dos.writeShort(d);
					}
				}
			}
			// Both reader and writer set lastId after every object record, so the delta chain
			// stays in step.
			lastId = idInt;
		} catch (IOException e) {
			throw new Error("unexpected error " + e);
		}
	}

	/**
	 * The extra argument is not written to the file.
	 */
	public void objectDump(int id, int type, int extra, int size, int[] refs) {
		instanceDump(id, 2, type, size, refs);
	}

	public void classDump(int id, int type, int extra, int size, int[] refs) {
		instanceDump(id, 3, type, size, refs);
	}

	public void objectArrayDump(int id, int type, int extra, int size, int[] refs) {
		instanceDump(id, 4, type, size, refs);
	}

	/**
	 * The flags argument is written as the primitive type byte; type and extra data are not
	 * stored.
	 */
	public void primitiveArrayDump(int id, int flags, int type, int size) {
		instanceDump(id, 5, flags, size, null);
	}

	
	/**
	 * Labels indexed by primitive type code 0 to 15; the labels give the meaning of each code.
	 */
	static String primitiveArrayName[] = 
	{	"unknown array type", "primitive array"
	,	"array of references"	,	"unknown array type"
	,	"array of boolean"	,	"array of char" 
	,	"array of float",	"array of double"
	,	"array of byte", 	"array of short"
	,	"array of int", 	"array of long"
	,	"unknown array type", "unknown array type"
	,	"unknown array type", "unknown array type"
	};	
	
	public static String primitiveArrayName(int i)
	{
		// Codes outside 0 to 15 throw ArrayIndexOutOfBoundsException.
		return primitiveArrayName[i];
	}

}
