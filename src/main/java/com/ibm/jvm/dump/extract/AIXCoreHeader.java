package com.ibm.jvm.dump.extract;

import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.sdff.DvFileReader;
import com.ibm.jvm.dump.sdff.SDFFDump;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses the AIX core file header from the reader's current position and collects the fault thread
 * plus any further thread entries; it also sets the architecture and an AIX subsystem code.
 */
public class AIXCoreHeader extends SDFFDump
{
   DvFileReader		reader;

   long			c_signo;
   long			c_flag;
   final	static long	FULL_CORE	= 0x01;			/* Created by application executing a core() function call */
   final	static long	CORE_VERSION_1	= 0x02;			/* Support new core file header, currently used by 64-bit */
   final	static long	MSTS_VALID	= 0x04;			/* Machine State Save fields are valid */
   final	static long	CORE_BIGDATA	= 0x08;			/* Contains virtual data > 2Gb */
   final	static long	UBLOCK_VALID	= 0x10;			/* CORE_VERSION_1 - ublock data is valid */
   final	static long	USTACK_VALID	= 0x20;			/* CORE_VERSION_1 - ustack data is valid */
   final	static long	LE_VALID	= 0x40;			/* CORE_VERSION_1 - loader entry data is valid */
   final	static long	CORE_TRUNC	= 0x80;			/* Core file is truncated */

	/* c_version entries */
   long			c_entries;			/* Number of c_info entries to follow (version 0 data) */
	long			c_version;			/* Current version */
	long			c_fdsinfox;			/* Offset to first file descriptor info */
	long			c_loader;			/* Offset to loader section (version 0 data) */
	long			c_lsize;			/* Size of loader section (version 0 data) */
	long			c_n_thr;			/* Number of threads (version 1 data) */
	long			c_thr;				/* Offset of thread entry array (version 1 data) */
	long			c_segs;				/* Offset of segment entry array (version 1 data) */
	long			c_segregion;		/* Offset of segment regions (version 1 data) */
	long			c_stack;			/* Offset of ustack_t at process' stack top (version 1 data) */
	long			c_stackorg;			/* Process stack origin (version 1 data) */
	long			c_stacksize;		/* Process stack size (version 1 data) */
	long			c_stackend;			/* Process stack end */
	long			c_data;				/* Offset of data array (version 1 data) */
	long			c_dataorg;			/* Process heap origin (version 1 data)*/
	long			c_datasize;			/* Process heap size (version 1 data) */
	long			c_dataend;			/* Process heap end */
	long			c_sdorg;			/* Origin of shared data region (version 1 data) */
	long			c_sdsize;			/* Size of shared data region (version 1 data) */
	long			c_sdend;			/* Shared data region end */
	long			c_vmregions;		/* Offset of region array (version 1 data) */
	long			c_vmm;				/* Offset of VMM control block (version 1 data) */
	long			c_impl;				/* Processor implementation (version 1 data) */
	  static int POWER_RS1  =	0x01;			/* rs1 or rsc class processor */
	  static int POWER_RSC  =	0x02;			/* rsc class processor (see POWER_RS1) */
	  static int POWER_RS2  =	0x04;			/* rs2 or rs2c class processor */
	  static int POWER_601  =	0x08;			/* 601 class processor */
	  static int POWER_603  =	0x20;			/* 603 class processor */
	  static int POWER_604  =	0x10;			/* 604 class processor */
	  static int POWER_620  =	0x40;			/* 620 class processor */
	  static int POWER_630  =	0x80;			/* 630 class processor */
	  static int POWER_A35  =	0x100;			/* PowerPC A35 (pulsar)*/
	  static int POWER_RS64II = 0x200;		/* rs64 II (gp-rsc) */
	  static int POWER_RS64III = 0x400;	/* rs64 III (nstar) */
	  static int POWER_4    =	0x800;			/* POWER 4 */
	  static int POWER_MPC7450 =0x1000;		/* power PC 7450 */
      long			c_pad;				/* (alignment) */
	long			c_cprs;				/* System free frame pool size (version 1 data) */
    long []		c_reserved = new long[7];			/* Pad to full block size (version 1 data) */
	AIXThread		c_flt;				/* Machine State Save data - */
										   /* Valid if 'flags' has MSTS_VALID bit */
	AIXUserx		c_u;				/* Valid if 'flags' has UBLOCK_VALID bit */
	Vector		    threadVector;
	Vector		    sysThreadVector;

	AIXCore  layout;
	
	public AIXCoreHeader(AIXCore layout) throws IOException
		{
			this.layout = layout;
			reader = layout.getReader();
			
			// The header starts with one signal byte then one flag byte; the field order below
			// must match the file layout exactly, as each read advances the reader.
			c_signo			= reader.readByte();
			c_flag			= reader.readByte();
			
			// check that we can extract the dump
			if ((c_flag & CORE_TRUNC) != 0)
			{
			    // A truncated core is rejected before any other field is read, so no partial
			    // header is ever built.
			    throw new RuntimeException(
			            "Core file is truncated\n" +
			            "which means it cannot be successfully extracted\n" +
			            "Please check free space and user limits, then attempt to recreate the problem.\n" +
						"***This dump will NOT be adequate for problem determination.***");
			}
			
			c_entries		= reader.readHalf();
			c_version		= reader.readWord();
			c_fdsinfox		= reader.readLong();
			c_loader		= reader.readLong();
			c_lsize			= reader.readLong();
			c_n_thr			= reader.readWord();
			// Skips 4 bytes between the thread count and the thread offset so the following 8-byte
			// fields are read at the right position.
			skipBytes(4);
			c_thr			= reader.readLong();
			c_segs			= reader.readLong();
			c_segregion		= reader.readLong();
			c_stack			= reader.readLong();
			c_stackorg		= reader.readLong();
			c_stacksize		= reader.readLong();
			// Derived end is exclusive: an origin of 0x1000 with size 0x200 gives an end of
			// 0x1200. Overflow is not checked.
			c_stackend		= c_stackorg + c_stacksize;
			c_data			= reader.readLong();
			c_dataorg		= reader.readLong();
			c_datasize		= reader.readLong();
			c_dataend		= c_dataorg + c_datasize;
			c_sdorg			= reader.readLong();
			c_sdsize		= reader.readLong();
			c_sdend			= c_sdorg + c_sdsize;
			c_vmregions		= reader.readLong();
			c_vmm			= reader.readLong();
			c_impl			= reader.readWord();
			c_pad			= reader.readWord();
			c_cprs			= reader.readLong();

			// The seven reserved longs are read only to move the reader past them to the fault
			// thread data.
			for (int i = 0; i < c_reserved.length; i++)
			{
				 c_reserved[i] = reader.readLong();
			}
			// The fault thread and user block are read in this order straight after the reserved
			// fields; swapping them would misread both.
			c_flt = new AIXThread(layout);
			c_u				= new AIXUserx(layout);

			threadVector = new Vector();
			// The fault thread is always the first entry, so the vector holds one more thread than
			// c_n_thr when that count is positive.
			threadVector.add(c_flt);

			/* got this one above */
			if (c_n_thr > 0)
			{
				getThreadData(threadVector);
			}
			
			// Reader word length and byte order must already be known here, since every read above
			// depended on them.
			setArchitecture(reader.wordLength, reader.endType);
			system			= 2;
	        processor		= 2;
	        // Subsystem codes: major 4 gives 12, 5.1 gives 7, 5.2 gives 8, 5.3 gives 13; anything
	        // else leaves -1.
	        subsystem		= -1; // stays -1 if the AIX version is unknown

            // determine and set the correct AIX subsystem value.
            String versionLine = null;
            String versionFileName = "/usr/lpp/bos/aix_release.level";
            // The release level comes from the machine running the extraction, not from the core
            // file. The reader is never closed.
            try {
                File f = new File(versionFileName);
                BufferedReader br = new BufferedReader(new FileReader(f));
                versionLine = br.readLine();
            } catch (IOException ioe) {
                // A missing or unreadable version file is reported but does not stop extraction;
                // versionLine stays null and no further message follows.
                System.err.println("JVMRAS030: " +
                    "Could not read AIX version file '" + versionFileName +
                    "' - continuing to extract.");
            }
            
            if (versionLine != null) {
                StringTokenizer tokenizer = new StringTokenizer(versionLine, ".");
                if (tokenizer.hasMoreTokens()) {
                    String majorVersion = tokenizer.nextToken();
                    if (majorVersion.equals("4"))
                    {
                        subsystem = 12;
                    }
                    else if (majorVersion.equals("5"))
                    {
                        if (tokenizer.hasMoreTokens()) {
                            String minorVersion = tokenizer.nextToken();
                            if (minorVersion.equals("1"))
                            {
                                subsystem = 7;
                            } 
                            else if (minorVersion.equals("2"))
                            {
                                subsystem = 8;
                            }
                            else if (minorVersion.equals("3"))
                            {
                                subsystem = 13;
                            }
                        }
                    }
                }
                
                // Reported only when a line was read but matched no known version, including a
                // major of 5 with no minor part.
                if (subsystem == -1) {
                    System.err.println("JVMRAS031: " +
                        "Unexpected AIX version '" + versionLine +
                        "' found - continuing to extract.");                    
                }
            }
		}

	/**
	 * Moves the reader to the thread entry array and reads c_n_thr entries back to back, appending
	 * them after the fault thread.
	 */
	void getThreadData(Vector threadVector) throws java.io.IOException
		{
			reader.setPos(c_thr);
			for (int i = 0; i < c_n_thr; i++)
			{
				threadVector.add(new AIXThread(layout));
			}
		}

	/**
	 * Traces every header field at level 2 and then each thread, fault thread first.
	 */
	public void dump()
		{
			DvUtils.trace("Signal was " + c_signo, 2, false);
			DvUtils.trace("Flag is  0x" + Long.toHexString(c_flag), 2, false);

			DvUtils.trace((c_flag &FULL_CORE)!=0	?"FULL_CORE" 	:"not FULL_CORE",2, false);
			DvUtils.trace((c_flag &CORE_VERSION_1)!=0?"CORE_VERSION_1":"not CORE_VERSION_1",2, false);
			DvUtils.trace((c_flag &MSTS_VALID)!=0 	?"MSTS_VALID" 	:"not MSTS_VALID",2, false);
			DvUtils.trace((c_flag &CORE_BIGDATA)!=0	?"CORE_BIGDATA" :"not CORE_BIGDATA",2, false);
			DvUtils.trace((c_flag &UBLOCK_VALID)!=0	?"UBLOCK_VALID" :"not UBLOCK_VALID",2, false);
			DvUtils.trace((c_flag &USTACK_VALID)!=0	?"USTACK_VALID" :"not USTACK_VALID",2, false);
			DvUtils.trace((c_flag &LE_VALID)!=0		?"LE_VALID" 	:"not LE_VALID",2, false);
			DvUtils.trace((c_flag &CORE_TRUNC)!=0	?"CORE_TRUNC" 	:"not CORE_TRUNC",2, false);

			DvUtils.trace("c_entries = 0x" +  Long.toHexString(c_entries), 2, false);
			// A nonzero c_entries means version 0 data; the check is made only here, after the
			// constructor has already read the header.
			if (c_entries != 0) throw new RuntimeException("Old format core file - not supported");
			DvUtils.trace("c_version = 0x" +  Long.toHexString(c_version), 2, false);
			DvUtils.trace("c_fdsinfox = 0x" +  Long.toHexString(c_fdsinfox), 2, false);
			DvUtils.trace("c_loader = 0x" +  Long.toHexString(c_loader), 2, false);
			DvUtils.trace("c_lsize = 0x" +  Long.toHexString(c_lsize), 2, false);
			DvUtils.trace("c_n_thr = 0x" +  Long.toHexString(c_n_thr), 2, false);
			DvUtils.trace("c_thr = 0x" +  Long.toHexString(c_thr), 2, false);
			DvUtils.trace("c_segs = 0x" +  Long.toHexString(c_segs), 2, false);
			DvUtils.trace("c_segregion = 0x" +  Long.toHexString(c_segregion), 2, false);

			DvUtils.trace("c_stack = 0x" +  Long.toHexString(c_stack), 2, false);
			DvUtils.trace("c_stackorg = 0x" +  Long.toHexString(c_stackorg), 2, false);
			DvUtils.trace("c_size = 0x" +  Long.toHexString(c_stacksize), 2, false);
			DvUtils.trace("c_stackend = 0x" +  Long.toHexString(c_stackend), 2, false);
			DvUtils.trace("c_data = 0x" +  Long.toHexString(c_data), 2, false);
			DvUtils.trace("c_dataorg = 0x" +  Long.toHexString(c_dataorg), 2, false);
			DvUtils.trace("c_datasize = 0x" +  Long.toHexString(c_datasize), 2, false);
			DvUtils.trace("c_dataend = 0x" +  Long.toHexString(c_dataend), 2, false);
			DvUtils.trace("c_sdorg = 0x" +  Long.toHexString(c_sdorg), 2, false);
			DvUtils.trace("c_sdsize = 0x" +  Long.toHexString(c_sdsize), 2, false);
			DvUtils.trace("c_sdend = 0x" +  Long.toHexString(c_sdend), 2, false);
			DvUtils.trace("c_vmregions = 0x" +  Long.toHexString(c_vmregions), 2, false);
			DvUtils.trace("c_vmm = 0x" +  Long.toHexString(c_vmm), 2, false);
			DvUtils.trace("c_impl = 0x" +  Long.toHexString(c_impl), 2, false);
			// c_impl is tested bit by bit, so more than one CPU class line may be traced.
			if ((c_impl & POWER_RS1) != 0)
			{
		      DvUtils.trace("\tRS1 class CPU",2, false);
			}
			if ((c_impl & POWER_RSC) != 0)
			{
		     DvUtils.trace("\tRSC class CPU",2, false);
			}
			if ((c_impl & POWER_RS2) != 0)
			{
		     DvUtils.trace("\tRS2 class CPU",2, false);
			}
			if ((c_impl & POWER_601) != 0)
			{
		     DvUtils.trace("\t601 class CPU",2, false);
			}
			if ((c_impl & POWER_603) != 0)
			{
		     DvUtils.trace("\t603 class CPU",2, false);
			}
			if ((c_impl & POWER_604) != 0)
			{
		     DvUtils.trace("\t604 class CPU",2, false);
			}
			if ((c_impl & POWER_620) != 0)
			{
		     DvUtils.trace("\t620 class CPU",2, false);
			}
			if ((c_impl & POWER_630) != 0)
			{
		     DvUtils.trace("\t630 class CPU",2, false);
			}
			if ((c_impl & POWER_A35) != 0)
			{
		     DvUtils.trace("\tA35 class CPU",2, false);
			}
			if ((c_impl & POWER_RS64II) != 0)
			{
		     DvUtils.trace("\tRS64-II class CPU",2, false);
			}
			if ((c_impl & POWER_RS64III) != 0)
			{
		     DvUtils.trace("\tRS64-III class CPU",2, false);
			}
			if ((c_impl & POWER_4) != 0)
			{
		     DvUtils.trace("\t4 class CPU",2, false);
			}
			if ((c_impl & POWER_MPC7450) != 0)
			{
		     DvUtils.trace("\tMPC7450 class CPU",2, false);
			}
			DvUtils.trace("c_cprs = 0x" +  Long.toHexString(c_cprs), 2, false);

			c_flt.dump();
			c_u.dump();
			DvUtils.trace("Threads:", 2, false);
			for(Iterator it = threadVector.iterator(); it.hasNext();)
			{
				AIXThread thread = (AIXThread) it.next();
				thread.dump();
			}
			
		}
	
	/**
	 * Shared buffer: strings longer than 1024 bytes are cut at 1024, and concurrent callers would
	 * overwrite each other.
	 */
	byte[] CStringBuf = new byte[1024];

	/**
	 * Reads a NUL-terminated string; stops at NUL, end of file or a full buffer. An empty string,
	 * or EOF before any byte, gives null.
	 */
	String readCString() throws IOException
		{
			int i = 0;
			while (i < CStringBuf.length)
			{
				try
				{
					long l = reader.readByte();
					if (l == 0) break;
					CStringBuf[i++] = (byte) l;
				}
				catch (EOFException eofe)
				{
					break;
				}
			}
			return (i>0?new String(CStringBuf, 0, i):null);
		}
		
	void goTo(long address) throws IOException
		{
			reader.setPos(addressToOffset(address));
		}

	void skipBytes(long n) throws IOException
		{
			reader.setPos(reader.getPos() + n);
		}

	long readLongAt(long address) throws IOException
		{
			goTo(address);
			return reader.readLong();
		}

	long readWordAt(long address) throws IOException
		{
			goTo(address);
			return reader.readWord();
		}
		
	long readAddressAt(long address) throws IOException
		{
			goTo(address);
			return reader.readAddress();
		}

	/**
	 * Only addresses in the heap range [c_dataorg, c_dataend) map to a file offset: with origin
	 * 0x2000 and c_data 0x500, address 0x2010 gives 0x510. Any other address gives offset 0.
	 */
	long addressToOffset(long address)
		{
			if ((address >= c_dataorg) && (address < c_dataend))
			{
				return c_data + (address - c_dataorg);
			}
			else
			{
				return 0;
			}
		}
}
