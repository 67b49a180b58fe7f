/*
 * Holds a dumped process's native threads and loaded modules, and finds which native thread owns a
 * given stack.
 */
package com.ibm.jvm.dump.extract;

import com.ibm.jvm.dump.format.DvUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

class AIXProcess extends ExProcess
	{
	AIXProcess(Vector thread, Vector ldinfo) throws IOException
		{
		loaded = new AIXLoaded(ldinfo);
		this.thread = thread;
		}
		
	AIXThread getNativeThread(long stackBase, long stackSize)
		{
		DvUtils.trace("getNativeThread stack base = 0x" + Long.toHexString(stackBase) + " , stackSize =" + "0x" + Long.toHexString(stackSize), 2, false);
		AIXThread found = null;
		// The stack is taken to lie below stackBase, so the accepted range runs from stackBase -
		// stackSize up to stackBase inclusive. For base 0x20000 and size 0x1000, any SP from
		// 0x1F000 to 0x20000 matches. The first match in vector order wins.
		long stackTop = stackBase - stackSize;
		Iterator it = thread.iterator();
		long sp;
		DvUtils.trace("There are " + thread.size() + "threads in the vector", 2, false);
		while (it.hasNext())
			{
			AIXThread t = (AIXThread) it.next();
			sp = t.context.getSp();
			DvUtils.trace("got a thread with SP = 0x" + Long.toHexString(sp), 2, false);
			if ((sp >= stackTop) && (sp <= stackBase))
				{
				found = t;
				break;
				}
			}
		DvUtils.trace("found - native thread " + found, 2, false);
		return found;
		}
	}
