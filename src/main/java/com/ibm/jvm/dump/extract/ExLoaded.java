package com.ibm.jvm.dump.extract;

import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.sdff.DvFileReader;
import com.ibm.jvm.dump.sdff.Sdff;
import com.ibm.jvm.dump.sdff.Segment;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This reads the loaded library list
 */
class ExLoaded
{
	/**
	 * DT_NULL ends the dynamic array. The value of the DT_DEBUG tag points at the debugger
	 * rendezvous structure.
	 */
	static final long DT_NULL=0;
	static final long DT_DEBUG=21;

	/**
	 * The segments found. This stays empty when there is no executable or no DT_DEBUG entry.
	 */
	Vector segment = new Vector();
	ExLoaded() {}

	/**
	 * Finds PT_DYNAMIC in the executable's program headers. It then follows dynamic tags,
	 * DT_DEBUG, r_debug and the link_map chain through the dump's memory, recording one segment
	 * per library.
	 */
	ExLoaded(DvFileReader file,Executable executable,MemoryMap m) throws IOException
	{
		long loadedePtr=0;
		long addr;
		long size;
		long type;
		long offset;
		//If there is no executable then return the empty loaded segment
		if (executable == null)
		{
			return;
		}
		ElfHeader header=(ElfHeader)executable.header;
		executable.reader.setPos(header.programHeaderOffset);	//goto the program header

		for(int programHeaderNo=0;programHeaderNo<header.numProgramHeaders;programHeaderNo++)
		{
			// Each header is located from its index, so fields that are not read do not shift the
			// next entry.
			executable.reader.setPos(header.programHeaderOffset+programHeaderNo*header.programHeaderEntrySize);

			// ELF64 places p_flags second and uses 8-byte sizes. ELF32 puts p_flags after p_memsz.
			if(executable.reader.wordLength.size==8)
			{
				long pType=executable.reader.readWord();	     //segment type
				long flags=executable.reader.readWord();     //segment flags
				offset=executable.reader.readAddress();		//segment file offset
				addr=executable.reader.readAddress();		//virtual address
				long physical=executable.reader.readAddress();	//physical address
				size=executable.reader.readLong();		//number of bytes in file
				long memorySize=executable.reader.readLong();	//number of bytes in memory
				long align=executable.reader.readLong();		//address alignment
				type=pType;
			}
			else
			{
				long pType=executable.reader.readWord();	      //segment type
				offset=executable.reader.readAddress();	      //segment file offset
				addr=executable.reader.readAddress();		//virtual address
				long physel=executable.reader.readAddress();	//physical address
				size=executable.reader.readWord();		//number of bytes in file
				long memorySize=executable.reader.readWord();	//number of bytes in memory
				long flags=executable.reader.readWord();      //segment flags
				long align=executable.reader.readWord();		//address alignment
				type=pType;
			}

			DvUtils.trace("segment type = "+type,2,false);
			if(type==2)	      //PT_DYNAMIC: we want to read this segment
			{
				loadedePtr=addr;

				DvUtils.trace("LoadedePtr="+Long.toHexString(loadedePtr),2,false);
				// The address is a virtual address in the dump, so setAddress is used here and not
				// a file offset.
				file.setAddress(loadedePtr);

				//loop through the tag value pairs
				while((type=file.readAddress())!=DT_NULL)	//read the tag d_tag;
				{
					DvUtils.trace("tag="+Long.toHexString(type),2,false);
					if(type==DT_DEBUG)
					{
						file.setAddress(file.readAddress());
						type=file.readWord();		      //save r_version

						if(file.wordLength.size==8)
						{
							// On 64-bit the int r_version is followed by 4 bytes of padding before
							// the pointer.
							long pad=file.readWord();	      //align for pointer
						}

						addr=file.readAddress();
						while(addr!=0)
						{
							file.setAddress(addr);
							// The load base. Entries whose base is zero are not recorded.
							addr=file.readAddress();
							DvUtils.trace("Pos1 = "+file.getPos(),2,false);
							String name=file.readStringPtr();
							DvUtils.trace("Pos2 = "+file.getPos(),2,false);
							long prev=file.readAddress();
							// The size is unknown here, so a new segment gets 0.
							size = 0;
							DvUtils.trace("Address "+Long.toHexString(addr)+" Size "+Long.toHexString(size)+" <"+name+">"+" section = "+Long.toHexString(prev),2,false);
							if(addr!=0)
							{
							  // A segment already in the memory map is reused and given the
							  // library name.
							  Segment segment = m.getSegment(addr);
							  if(segment != null){
							    DvUtils.trace("Segment size is "+segment.moduleSize, 2, false);
							    segment.moduleName=name;
							  } else {
							    DvUtils.trace("Segment not found", 2, false);
							    segment = new Segment(name, addr, size, 1);
							  }

								this.segment.add(segment);
							}
							addr=file.readAddress();
							DvUtils.trace("Next "+Long.toHexString(addr),2,false);
						}
						// Returns after the first DT_DEBUG chain without reading the other program
						// headers.
						return;
					}
					else
					{
						// Consumes the tag's value so that the next read lands on the next tag.
						addr=file.readAddress();
						DvUtils.trace("address="+Long.toHexString(addr),2,false);
					}
				}//while
				// Only the first PT_DYNAMIC segment is processed.
				break;
			}
		}
	}

	/**
	 * Writes the LOADED record: the tag, then address, size, name length and name for each
	 * segment, and -1 to end the list. pos marks the record start for printLength.
	 */
	void printSdff(Sdff sdsFile) throws IOException
	{
		long pos;

		DvUtils.trace("Printing Loaded",2,false);
		sdsFile.align(4);
		pos=sdsFile.getFilePointer();
		sdsFile.writeLong(0);
		sdsFile.writeBytes(new String("LOADED  "));
		Enumeration e = segment.elements();
		while (e.hasMoreElements()) {
			Segment segment = (Segment)e.nextElement();
			sdsFile.writeLong(segment.moduleAddress.getAddressAsLong());
			sdsFile.writeLong(segment.moduleSize);
			sdsFile.writeLong(segment.moduleName.length());
			sdsFile.writeBytes(segment.moduleName);
			if(segment.moduleName.length()%8!=0)
			{
				// Pads each name to a multiple of 8. A 13-byte name gets 3 zero bytes, making 16.
				byte[] padding=new byte[(8-segment.moduleName.length()%8)];
				sdsFile.write(padding);
			}
		}
		sdsFile.writeLong(-1);
		sdsFile.printLength(pos);
	}
}
