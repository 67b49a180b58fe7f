/*
 * Reads the thread layout offsets of the JVM's HPI layer from a dump and uses them to link JVM
 * threads to native AIX threads and collect their stack frames. populate must run first, because
 * it reads the list head address and the field offsets that populateThread later adds to each
 * thread address. populateThread walks the linked thread list and matches each entry to a native
 * thread by its stack range. It then traverses Java and native frames for every thread in the
 * process.
 */
package com.ibm.jvm.dump.extract;

import com.ibm.jvm.dump.format.DvJavaFrame;
import com.ibm.jvm.dump.format.DvNativeFrame;
import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.frame.FrameTraverser;
import com.ibm.jvm.dump.frame.JavaFrame;
import com.ibm.jvm.dump.frame.LoadMap;
import com.ibm.jvm.dump.frame.NativeFrame;
import com.ibm.jvm.dump.frame.ThreadContext;
import com.ibm.jvm.dump.sdff.DvFileReader;
import com.ibm.jvm.dump.sdff.Segment;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

class AIXHPIModule extends HPIModule
	{
	long			stackBaseOffset;
	long			stackSizeOffset;
	LoadMap[]		maps;
		
	AIXHPIModule() {}
	
	AIXHPIModule(Segment seg, long offset, LoadMap [] maps)
		{
		super(seg,offset);
		this.maps = maps;
		}

	/**
	 * Reads six values in sequence from fileOffset, so the order of the reads decides which field
	 * gets which value; the pid, tid and pfmData fields are set to -1 rather than read.
	 */
	boolean populate() throws IOException
		{
		DvUtils.trace("populate HPIModule", 0, false);
		((DvFileReader)reader).setPos(fileOffset);
		threadQueue = ((DvFileReader)reader).readAddress();
		threadNext = ((DvFileReader)reader).readAddress();
		execEnvOffset = ((DvFileReader)reader).readAddressOffset();
		pidOffset = -1;
		tidOffset = -1;
		pfmData = -1;
		stackBaseOffset = ((DvFileReader)reader).readAddressOffset();
		stackSizeOffset = ((DvFileReader)reader).readAddressOffset();
		spOffset = ((DvFileReader)reader).readAddressOffset();
		DvUtils.trace("threadQueue=" + Long.toHexString(threadQueue),2, false);
		DvUtils.trace("threadNext=" + Long.toHexString(threadNext),2, false);
		DvUtils.trace("execEnvOffset=" + Long.toHexString(execEnvOffset),2,false);
		DvUtils.trace("stackBaseOffset=" + Long.toHexString(stackBaseOffset),2,false);
		DvUtils.trace("stackSizeOffset=" + Long.toHexString(stackSizeOffset),2,false);
		DvUtils.trace("spOffset=" + Long.toHexString(spOffset),2,false);
		DvUtils.trace("tidOffset=" + Long.toHexString(tidOffset),2,false);
		DvUtils.trace("pfmData=" + Long.toHexString(pfmData),2,false);
		return true;
		}

	boolean populateThread(ExProcess process, HashMap segCache) throws IOException
		{
		long threadAddress, execEnv,stackBase,stackSize;
		AIXThread nativeThread;
		AIXProcess aixProcess = (AIXProcess) process;
		DvUtils.trace("populateThread: process=" + process + " reader=" + reader, 0, false);
		((DvFileReader)reader).setAddress(threadQueue);
		threadAddress = ((DvFileReader)reader).readAddress();
		DvUtils.trace("Thread: " + Long.toHexString(threadAddress),2, false);

		HPIModule.ExReader exReader = new HPIModule.ExReader((DvFileReader)reader);
		FrameTraverser traverser = new FrameTraverser(exReader,process.jvmData.jvmRas,maps,Extract.getExeName(),null);
		// Each pass reads fields at fixed offsets from the current thread address, and the walk
		// stops when the next-link read returns zero.
		while (threadAddress != 0)
			{
			execEnv = threadAddress + this.execEnvOffset;
			DvUtils.trace("thread="	+ threadAddress			+
					" execEnvOffset="	+ this.execEnvOffset		+
					" execEnv="		+ execEnv,1,false);
			DvUtils.trace("execEnv : " +  Long.toHexString(execEnv),2, false);
			((DvFileReader)reader).setAddress(threadAddress + stackBaseOffset);
			stackBase = ((DvFileReader)reader).readAddress();
			((DvFileReader)reader).setAddress(threadAddress + stackSizeOffset);
			// Adds 0x3E8 to the stored size before it is used as the range length; a size of
			// 0x10000 becomes 0x103E8.
			stackSize = ((DvFileReader)reader).readAddress() + 0x3E8;
			DvUtils.trace("stackbase address: " +  Long.toHexString(threadAddress) + " value = " + Long.toHexString(stackBase), 2, false);
			DvUtils.trace("Thread: " + Long.toHexString(threadAddress),2, false);
			nativeThread = aixProcess.getNativeThread(stackBase,stackSize);
			// When no native thread's stack pointer falls in the range, a new AIXThread is made
			// with its context's EE set to this execution environment address. It is appended to
			// the process thread vector, so the frame pass below also visits it.
			if (nativeThread == null)
				{
				DvUtils.trace("No native thread found", 2, false);
				nativeThread = new AIXThread();
				nativeThread.context.setEE(execEnv);
				process.thread.add(nativeThread);
				}
			nativeThread.attach(execEnv);
			((DvFileReader)reader).setAddress(threadAddress + threadNext);
			threadAddress = ((DvFileReader)reader).readAddress();
			DvUtils.trace("Thread: " + Long.toHexString(threadAddress),2, false);
			}
		// This second pass covers every thread in the process vector, including native threads
		// never matched to a JVM thread; when the traverser returns null, that frame array on the
		// thread stays null.
		Enumeration threads = process.thread.elements();
		while (threads.hasMoreElements())
			{
			ExThread t = (ExThread) threads.nextElement();
			ThreadContext context = t.getFrameContext();
			DvUtils.trace("Getting stacks for thread0x" + Long.toHexString(t.tid), 2, false);
			context.dump();
			JavaFrame[] jframes = traverser.getJavaFrames(context);
			if (jframes != null)
				{
				DvUtils.trace("Got " + jframes.length + " java frames", 2, false);
				t.javaFrames = new DvJavaFrame[jframes.length];
				for (int i = 0; i < jframes.length; i++)
					{
					t.javaFrames[i] = new DvJavaFrame(jframes[i]);
					}
				}
			else
				{
				DvUtils.trace("No java frames", 2, false);
				t.javaFrames = null;
				}
			NativeFrame[] nframes = traverser.getNativeFrames(context);
			if (nframes != null)
				{
				DvUtils.trace("Got " + nframes.length + " native frames", 2, false);
				t.nativeFrames = new DvNativeFrame[nframes.length];
				for (int i = 0; i < nframes.length; i++)
					{
					t.nativeFrames[i] = new DvNativeFrame(nframes[i]);
					}
				}
			else
				{
				DvUtils.trace("No native frames", 2, false);
				t.nativeFrames = null;
				}
			}
		return true;
		}
	}
