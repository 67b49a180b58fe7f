/*
 * Decodes the Linux-specific notes of an ELF core file into a process and its threads. The
 * constructor picks a register decoder from the ELF machine number. readNote then dispatches on
 * each note type: a status note becomes a prStatus thread, whose constructor reads the common
 * fields and then passes the reader to that decoder; a process-info note becomes a PrPsInfo that
 * replaces the current process. Every other note is skipped by seeking to its end. Only the status
 * and process-info cases do not seek to maxPos, so they must consume exactly the note's bytes.
 */
package com.ibm.jvm.dump.extract;

import com.ibm.jvm.dump.format.DvUtils;

import java.io.IOException;

/**
 * This handles Linux specific notes.
 */
class ElfLinux extends ElfType
{
	static final int NT_PRSTATUS=1;
	static final int NT_PRFPREG=2;
	static final int NT_PRPSINFO=3;
	static final int NT_TASKSTRUCT=4;
	static final int NT_PRXFPREG=0x46e62b7f;

	int signal;
	/**
	 * Chosen once in the constructor and used by every prStatus thread, so all threads are decoded
	 * with one register layout.
	 */
	ElfRegister elfRegister;

	ElfLinux(Elf e,int e_machine) 
	{
		super(e);
		DvUtils.trace("Elf type Linux",2,false);
		// e_machine is the ELF header machine number; PPC and PPC64 share one decoder, and for any
		// other value only a message is printed.
		switch(e_machine) {
		case 3:		// x86
			elfRegister = new ElfNoteIA32();
			break;
		case 50:	// IA64
			elfRegister = new ElfNoteIA64();
			break;
		case 20:	// PPC
		case 21:	// PPC64
			elfRegister = new ElfNotePPC();
			break;
		case 22:	// S390
			elfRegister = new ElfNoteS390();
			break;
		default:
			System.err.println("JVMRAS011: Unsupported machine type "+e_machine+".");
		}
	}

	/**
	 * The constructor consumes the note in prstatus order, so it must start with the reader at the
	 * beginning of the note's data.
	 */
	class prStatus extends ExThread
	{
		prStatus() throws IOException
		{
			long cursig;
			long pending;
			long blocked;
			long ppid;
			long pgroup;
			long session;
			long utime_sec;
			long utime_usec;
			long stime_sec;
			long stime_usec;
			long cutime_sec;
			long cutime_usec;
			long cstime_sec;
			long cstime_usec;

			// Signal and pid go straight into the shared process, so with several status notes the
			// last one read wins.
			process.signalNumber=reader.readWord();
			long code=reader.readWord();
			long errno=reader.readWord();
			cursig=reader.readHalf();
			// Skips the half-word pad after cursig so the pending and blocked masks, read at
			// address width, line up.
			reader.readHalf();	// padding
			pending=reader.readAddress();
			blocked=reader.readAddress();
			process.pid=reader.readWord();
			ppid=reader.readWord();
			pgroup=reader.readWord();
			session=reader.readWord();
			// Each time is a seconds and microseconds pair traced as sec.usec, so 3 and 250 print
			// as 3.250.
			utime_sec=reader.readAddress();
			utime_usec=reader.readAddress();
			stime_sec=reader.readAddress();
			stime_usec=reader.readAddress();
			cutime_sec=reader.readAddress();
			cutime_usec=reader.readAddress();
			cstime_sec=reader.readAddress();
			cstime_usec=reader.readAddress();

			DvUtils.trace("signalNumber = "+process.signalNumber,2,false);
			DvUtils.trace("code = "+code,2,false);
			DvUtils.trace("errno = "+errno,2,false);
			DvUtils.trace("cursig = "+cursig,2,false);
			DvUtils.trace("pending = "+Long.toHexString(pending),2,false);
			DvUtils.trace("blocked = "+Long.toHexString(blocked),2,false);
			DvUtils.trace("pid = "+process.pid,2,false);
			DvUtils.trace("ppid = "+ppid,2,false);
			DvUtils.trace("pgroup = "+pgroup,2,false);
			DvUtils.trace("session = "+session,2,false);
			DvUtils.trace("utime = "+utime_sec+"."+utime_usec,2,false);
			DvUtils.trace("stime = "+stime_sec+"."+stime_usec,2,false);
			DvUtils.trace("cutime = "+cutime_sec+"."+cutime_usec,2,false);
			DvUtils.trace("cstime = "+cstime_sec+"."+cstime_usec,2,false);

			// The register set follows the times; the machine-specific decoder reads it and sets
			// this thread's registers and context.
			elfRegister.read(reader,this);
		}
	}

	class PrPsInfo extends ExProcess
	{
		PrPsInfo(ExProcess process) throws IOException
		{
			long state;
			long sname;
			long zombie;
			long nice;
			long flags;
			long uid;
			long gid;
			long pid;
			long ppid;
			long pgrp;
			long sid;
			String command;
			String commandLine;

			// Null when no status note came first; then nothing is copied.
			if (process != null) {
				DvUtils.trace("Copy over values from the embryonic process",2,false);
				this.pid = process.pid;
				this.signalNumber = process.signalNumber;
				this.thread = process.thread;
			}

			// Only the first four bytes are used, as state, sname, zombie and nice; on an 8-byte
			// word the other four are skipped before flags.
			byte[] buffer = new byte[reader.wordLength.size];
			reader.readBuffer(buffer);
			// Bytes widen with sign extension, so a byte of 0xFF becomes -1.
			state = (long)buffer[0];
			sname = (long)buffer[1];
			zombie = (long)buffer[2];
			nice = (long)buffer[3];
			flags=reader.readAddress();
			uid=reader.readUid();
			gid=reader.readUid();
			// pid and ppid here are the locals declared above, so they are only traced and
			// this.pid keeps the copied value.
			pid=(long)reader.readWord();
			ppid=(long)reader.readWord();
			pgrp=(long)reader.readWord();
			sid=(long)reader.readWord();
			// Fixed fields of 16 and 80 bytes; trim drops surrounding characters up to space, NULs
			// included.
			command=reader.readString(16).trim();
			commandLine=reader.readString(80).trim();
			generateExecutable(command,commandLine);
			DvUtils.trace("state = "+Long.toHexString(state),2,false);
			DvUtils.trace("sname = "+Long.toHexString(sname),2,false);
			DvUtils.trace("zombie = "+Long.toHexString(zombie),2,false);
			DvUtils.trace("nice = "+Long.toHexString(nice),2,false);
			DvUtils.trace("flags = "+Long.toHexString(flags),2,false);
			DvUtils.trace("uid = "+uid,2,false);
			DvUtils.trace("gid = "+gid,2,false);
			DvUtils.trace("pid = "+pid,2,false);
			DvUtils.trace("ppid = "+ppid,2,false);
			DvUtils.trace("pgrp = "+Long.toHexString(pgrp),2,false);
			DvUtils.trace("sid = "+Long.toHexString(sid),2,false);
			DvUtils.trace("command = "+command,2,false);
			DvUtils.trace("executable = "+executable,2,false);
			DvUtils.trace("commandLine = "+commandLine,2,false);
		}
	}

	/**
	 * maxPos is the reader position just past this note's data.
	 */
	void readNote(int type, long maxPos) throws IOException			//Read notes type for Linux
	{
		switch(type) {
		case NT_PRSTATUS:
			// Status notes may come before the process-info note, so a plain process collects
			// threads until PrPsInfo replaces it.
			if(process == null) {
				process = new ExProcess();
			}
			process.thread.add(new prStatus());	//create a thread object and add to list
			break;
		case NT_PRPSINFO:
			process = new PrPsInfo(process);
			break;
		// Floating point, task and extended FP notes are not decoded and are skipped whole.
		case NT_PRFPREG:
			reader.setPos(maxPos);
			break;
		case NT_TASKSTRUCT:
			reader.setPos(maxPos);
			break;
		case NT_PRXFPREG:
			reader.setPos(maxPos); //struct user_xfpregs_struct
			break;
		// Unknown types are reported but still skipped, so the next note is read from the right
		// place.
		default:
			System.err.println("JVMRAS012: Unexpected note type "+type+" found in "+"core file - ignored.");
			reader.setPos(maxPos);
		}
	}
}
