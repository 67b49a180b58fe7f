/*
 * Gathers statistics over a heap dump walk from callbacks for each object, class, object array and
 * primitive array, and estimates the bytes two record layouts would need. calcOldSize prices each
 * record in one layout and adds it to oldsize; each callback prices it again in a smaller layout
 * into newsize, using gapSize and refsSize to pick 1-, 2- or 4-byte fields. Both depend on lastid,
 * the address of the previous record, which each callback sets at its end, so records must arrive
 * in dump order. Counters sort records by gap, reference spread, reference count and class cache
 * hits.
 */
package com.ibm.jvm.svcdump;

import com.ibm.jvm.findroots.HeapdumpContentHandler;

class StatHandler implements HeapdumpContentHandler 
{
	AddressSpace space;

	int strings;
	int objects;
	int classes;
	int objectarrays;
	int primarrays;

	int lastid;

	int smallrefs;
	int mediumrefs;
	int largerefs;
	int smallid;
	int mediumid;
	int largeid;

	int smallsize;
	int mediumsize;
	int largesize;

	/**
	 * Histogram of reference counts: buckets 0 to 6 hold one count each and the last bucket holds
	 * every object with 7 or more.
	 */
	int[] refcounts = new int[8];

	int cachehits;
	int cachemisses;
	int fithits;
	int fitmisses;

	int oldsize;
	int newsize;

	int hashed;


	StatHandler(AddressSpace space){
		this.space = space;
	}

	/**
	 * The three most recent cache-missing class names, replaced in turn through cacheidx.
	 */
	String[] classcache = new String[]{"", "", ""};
	int cacheidx;

	/*
	 * calculate the amount of memory that the dump would require
	 * if it stored the actual data as currently stored by VM
	 */
	int calcOldSize(int addr, int type, int[] refs, int size)
	{
		int oldsize = 0;

		int refcount = refs==null ? 0 : refs.length;

		addr = (int)(addr&0xffffffffL);

		int extraheader = 0;

		// Flag 0x10 marks no refs and 0x20 marks every ref within 0x7fff of addr, which lets refs
		// take 2 bytes instead of 4.
		if(refcount==0){
			extraheader |= 0x10; // no refs flag
		} else {
			boolean fits15bitdelta = true;
			for(int i=0; i<refcount; i++){
				int refdiff = Math.abs(refs[i]-addr);
				if(refdiff > 0x7fff){
					fits15bitdelta = false;
				}
			}
			if(fits15bitdelta){
				extraheader |= 0x20; // fits in 15 bit flag
			}
		}
		int addrdiff = addr - lastid;
		// Header fields take 1, 2 or 4 bytes each by gap, size and ref count, with no count field
		// when there are no refs; a gap of 40, size 100 and 2 close refs costs 4 header bytes, 2
		// for the type and 2 per ref, 10 in all.
		if(Math.abs(addrdiff)<128 && size <256 && refcount<256 ){
			extraheader |= 0x80;
			oldsize += 1;
			oldsize += 1;
			oldsize += 1;
			if((extraheader&0x10)==0) {
				oldsize += 1;
			}
		} else if(Math.abs(addrdiff)<0x8000 && size < 65536 && refcount<65536){
			extraheader |= 0x40;
			oldsize += 1;
			oldsize += 2;
			oldsize += 2;
			if((extraheader&0x10)==0) {
				oldsize += 2;
			}
		} else {
			oldsize += 1;
			oldsize += 4;
			oldsize += 4;
			if((extraheader&0x10)==0) {
				oldsize += 4;
			}
		}
		if((type&0xf)==5){
			oldsize += 1;
		} else {
			oldsize += 2;
		}
		for(int i=0; i<refcount; i++){
			if((extraheader & 0x20) == 0){
				oldsize += 4;
			} else {
				oldsize += 2;
			}
		}
		
		return oldsize;
	}


	/**
	 * Width per ref from the largest distance to addr divided by 8: under 128 is 1 byte, under
	 * 0x8000 is 2, else 4; a distance of 0x400 gives 128 and so 2 bytes, and no refs gives 1.
	 */
	int refsSize(int addr, int[] refs) 
	{
		int maxdiff = 0;
		for(int i=0; i<refs.length; i++){
			if(Math.abs(refs[i]-addr) > maxdiff){
				maxdiff = Math.abs(refs[i]-addr);
			}
		}
		if((maxdiff>>3) < 128) {
			return 1;
		} else if((maxdiff>>3) < 0x8000){
			return 2;
		} else return 4;
	}

	/**
	 * Unlike refsSize, the distance from lastid is not divided by 8.
	 */
	int gapSize(int addr)
	{
		int absgap = Math.abs(addr-lastid);
		if(absgap < 128) {
			return 1;
		} else if(absgap < 0x8000){
			return 2;
		} else return 4;
	}

	/**
	 * A failed read is priced as a 4-byte hashcode.
	 */
	int hashcodeLength(int addr)
	{
		try {
		return ((space.readInt(addr +4)&4)==4) ? 4 : 0;
		} catch(Exception e){
		}
		return 4;
	}


	public void error(String s)
	{
	}

	public void log(String s)
	{
	}

	public void instanceDump(int addr, java.lang.String className, int[] refs, int size) 
	{
		// fits stays true only for unhashed objects within 0x8000 of lastid with at most three
		// refs that are Strings or hit the class cache; these cost 1 byte plus gap plus refs.
		boolean fits = true;
		int estsize = calcOldSize(addr, 1, refs, size);

		try {
			int classid = space.readInt(addr + 4);
			if((classid&4)==4) {
				fits = false;
				hashed++;
			} else if(space.readInt(addr + (-4)) < 0){
				fits = false;
				hashed++;
			}
		} catch(Exception e){
			System.out.println("unexpected exception: " + e);
		}

		oldsize += estsize;
		objects++;

		int gap = gapSize(addr);
		if(gap==1){
			smallid++;
		} else if(gap==2){
			mediumid++;
		} else {
			largeid++;
			fits = false;
		}


		if(refs.length < refcounts.length-1){
			refcounts[refs.length]++;
			if(refs.length > 0){
				int refsize = refsSize(addr, refs);
				if(refsize==1){
					smallrefs++;
				} else if(refsize==2){
					mediumrefs++;
				} else {
					largerefs++;
				}
			}
		} else refcounts[refcounts.length-1]++;

		if(refs.length > 3){
			fits = false;
		}

		if(!className.equals("java/lang/String")){
			// check for cache hit
			boolean hit = false;
			for(int i=0; i<3; i++){
				if(classcache[i]==className){
					hit = true;
					break;
				}
			}
			if(hit){
				cachehits++;
			} else {
				cachemisses++;
				classcache[cacheidx++%3] = className;
				fits = false;
			}
		} else {
			strings++;
		}

		// new size

		if(fits){
			fithits++;
			newsize += 1 + gap + refsSize(addr, refs)*refs.length;
		} else {
			fitmisses++;

			// Other objects take a 1-byte header and 4-byte size when the gap fits 2 bytes, refs
			// number under 8 and there is no hashcode; otherwise a 2-byte header plus hashcode and
			// a 2-byte ref count.
			if(gap<=2 && refs.length<8 && hashcodeLength(addr)==0){
				newsize += 1 /*xttes*/
					+ gap /*id*/
					+ 4 /*size*/
					+ refsSize(addr, refs)*refs.length /*refs*/;
			} else {
				newsize += 2 /*xttes*/
					+ gap /*id*/ + 4 /*size*/ + hashcodeLength(addr) /*hashcode*/
					+ 2 /*refcount*/ + refsSize(addr, refs)*refs.length /*refs*/;
			}
		}

		lastid = addr;
	}
	
	public void classDump(int addr, java.lang.String className, int[] refs, int size) 
	{
		int estsize = calcOldSize(addr, 2, refs, size);

		oldsize += estsize;
		oldsize += className.length() + 2; // add numclassrefs(short)

		newsize ++; // xttes
		newsize ++; // xttes2
		newsize += gapSize(addr); // id
		newsize += 4; // size(long)
		newsize += className.length() + 1; // classnamelen(short)
		newsize += refsSize(addr,refs)*refs.length; // refs

		classes++;

		lastid = addr;
	}

	public void objectArrayDump(int addr, java.lang.String className, int[] refs, int size) 
	{
		int estsize = calcOldSize(addr, 3, refs, size);
		oldsize += estsize;
		
		newsize ++; // xttes
		newsize ++; // xttes2
		newsize += gapSize(addr); // id
		newsize += 4; // size(long)
		newsize += hashcodeLength(addr); // hashcode(long)
		newsize += 2; // componenttype(short)
		newsize += refsSize(addr,refs)*refs.length; // refs
		
		objectarrays++;

		lastid = addr;
	}

	public void primitiveArrayDump(int addr, int type, int size) 
	{
		int estsize = calcOldSize(addr, 5, null, size);
		oldsize += estsize;
	
		primarrays++;

		int gap = gapSize(addr);
		// Primitive arrays cost 3, 5 or 9 bytes by gap and size tier, since they have no refs.
		if(gap==1 && size<256){
			smallsize++;
			newsize += 3;
		} else if(gap<=2 && size<65536){
			mediumsize++;
			newsize += 5;
		} else {
			largesize++;
			newsize += 9;
		}

		lastid = addr;
	}

	public void addEdge(int src, int dst)
	{
	}

	static int totalstrings;
	static int totalobjects;
	static int totalclasses;
	static int totalobjectarrays;
	static int totalprimarrays;

	static int totalsmallrefs;
	static int totalmediumrefs;
	static int totallargerefs;
	static int totalsmallid;
	static int totalmediumid;
	static int totallargeid;

	static int totalsmallsize;
	static int totalmediumsize;
	static int totallargesize;

	static int[] totalrefcounts = new int[8];

	static int totalcachehits;
	static int totalcachemisses;
	static int totalfithits;
	static int totalfitmisses;

	static int totaloldsize;
	static int totalnewsize;

	static int totalhashed;
}
