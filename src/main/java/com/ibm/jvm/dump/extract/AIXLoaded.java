/*
 * Turns each loader entry into a Segment spanning its text origin and size, and adds it to the
 * inherited segment list in input order.
 */
package com.ibm.jvm.dump.extract;

import com.ibm.jvm.dump.sdff.Segment;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

class AIXLoaded extends ExLoaded
	{
	AIXLoaded(Vector ldinfo) throws IOException
		{
		Iterator it = ldinfo.iterator();
		while (it.hasNext())
			{
			AIXLdInfo li = (AIXLdInfo) it.next();
			Segment seg = new Segment(li.name(), li.textorg, li.textsize, 1);
			segment.add(seg);
			}
		}
	}
