/*
 * Models one frame of a thread's Java stack read from a dump and finds its caller. Constructors
 * start a frame from a Dsa, from a frame address and Tcb, or from the Tcb's current execution
 * mode. fi_adjust_frame then settles the real frame type: it follows profiler links from
 * interpreted frames into JIT frames, turns JIT frames that sit in INVFXFER or INVFRMMI back into
 * interpreted frames, and switches to type 4 when an inlined record sf is found. previous() and
 * mb() cache the caller and the method block, taking a separate path when tcb.is141 is set.
 * description() and toString() build display text from these and cache it.
 */
package com.ibm.jvm.svcdump;

import com.ibm.jvm.dump.format.CType;
import com.ibm.jvm.dump.format.CTypeObject;
import com.ibm.jvm.dump.format.DvJavaFrame;
import com.ibm.jvm.dump.plugins.DvXeCommandsSov;

/*
 * parse a Java frame from a jvm core file
 *
 * frame types: 0 = native (dsa), 1 = interpreted Java, 2 = JIT compiled, 4 = inlined
 */
public class JavaFrame extends DvJavaFrame
{
	/*
	 * fields
	 */
	
	Dsa dsa;
	AddressSpace space;
	/**
	 * Caller frame, filled in by previous() so later calls return it without walking again.
	 */
	JavaFrame previous;
	/**
	 * Address of an inlined-frame record, or zero: its first word is the inlined method block and
	 * the word at +4 links to the next record.
	 */
	int sf;
	int address;
	/**
	 * Address of the interpreted JavaFrame that JIT frames carry along, so the walk can return to
	 * it through its prev link.
	 */
	int javaf;
	Tcb tcb;
	HeapMethod mb;
	String toString;
	String description;
	/**
	 * Return pc inside JIT code, used for the stack-map lookup and, on the slow path, to find the
	 * compiled method.
	 */
	int jitPC;
	
	/*
	 * constructors
	 */
	
	public JavaFrame(Dsa d, int ft) throws Exception {
		dsa = d;
		frameType = ft;
		space = dsa.space;
		tcb= dsa.tcb;
		// JIT frames search a table of 8-byte (fp, sf) entries for a key equal to register 14; the
		// search stops at the first larger key, so it relies on the table being in ascending
		// order, and sf stays zero on no match.
		if(frameType==2){
			int mdata = dsa.getMdata();
			int fp= dsa.reg(14) & 0x7fffffff;
			int i;
			int tbl;
			int n= space.readInt(mdata);
			// A method word of 0 or -1 means there is no method data to search.
			if(n==0||n==-1) { return; }
			tbl= space.readInt(mdata+0xc);
			if(tbl==0) { return; }
			// The table starts with a count word, so with n = 3 the entries sit at tbl+4, tbl+12
			// and tbl+20.
			n= space.readInt(tbl);
			tbl+=4;
			for(i=0;i<n;i++,tbl+=8){
				int fp2 = space.readInt(tbl);
				if(fp2==fp){
					sf= space.readInt(tbl+4);
					return;
				} else if(fp2>fp){
					return;
				}
			}
		}
	}
	
	/**
	 * Used by previous() to step to the next inlined record within the same Dsa.
	 */
	public JavaFrame(Dsa d, int ft, int _sf) throws Exception{
		dsa = d;
		frameType = ft;
		sf = _sf;
		space = dsa.space;
		tcb= dsa.tcb;
	}
	
	public JavaFrame(int addr, Tcb t){
		address = addr;
		javaf = address;
		tcb = t;
		space = tcb.space;
		frameType = 1;
	}
	
	/**
	 * The caller must set javaf itself, as previous141 does right after construction.
	 */
	public JavaFrame(int addr, Tcb t, int jpc){
		address = addr;
		tcb = t;
		jitPC = jpc;
		space = tcb.space;
		frameType = 2;
	}

	public JavaFrame(Tcb t) throws Exception{
		tcb = t;
		space = tcb.space;
		// Mode 0 starts at the current interpreted frame; mode 1 starts in JIT code, taking the
		// Dsa address from topJitDsa or else from the word 2048 bytes past the last frame, with
		// the JIT pc 12 bytes further on.
		switch(tcb.exec_mode()){
		case 0:
			frameType = 1;
			address = tcb.current_frame();
			javaf= address;
			break;
		case 1:
			int fp= tcb.last_frame();
			if(!tcb.IsLJITFSet()){
				throw new Error("jitf undefined!");
			}
			Dsa dsa= tcb.topJitDsa();
			if(dsa!=null) {
				address = dsa.address;
			} else {
				address = space.readInt(fp+2048);
			}
			jitPC = space.readInt(fp+2048+12);
			
			javaf= tcb.current_frame();
			frameType = 2;
			break;
		default:
			throw new Error("unkown exec_mode: " + tcb.exec_mode());
		}
		// The starting frame is settled the same way previous141 settles each caller.
		fi_adjust_frame();
	}
	
	/*
	 * methods
	 */
	
	void fi_adjust_frame() throws Exception {
		// Rewrites frameType, address, jitPC, javaf and sf, recursing after each change of type
		// until no rule applies.
		switch(frameType){
		case 1:{
			int profiler_info = profiler_info();
			// An interpreted frame with no method and either low bit of profiler_info set links to
			// JIT code; the value with those bits cleared is a JIT frame record whose words at
			// +2048 and +2060 give the Dsa address and pc.
			if(current_method()==0 && (profiler_info&3)!=0){
				if(tcb.IsLJITFSet()){
					int jitf_fp= profiler_info&~3;
					if(jitf_fp==0) { break; }
					jitPC = space.readInt(jitf_fp+2048+12);
					address = space.readInt(jitf_fp+2048);
					frameType = 2;
					fi_adjust_frame();
				} else {
					throw new Error("to be completed");
				}
			}				
			break;
		}
		case 2:{
			// A JIT frame inside an invoker routine stands for an interpreted call, so the frame
			// becomes the prev of javaf and is settled again as type 1.
			if(is_invoker_jitf_frompc(address, jitPC)){
				Assert(javaf!=0);
				int javaf_prev = CType.offsetof("JavaFrame","prev",-1);
				javaf = space.readInt(javaf+javaf_prev);
				address= javaf;
				frameType= 1;
				fi_adjust_frame();
			} else {
				int mdata = tcb.GET_MDATA(address);
				int n = space.readInt(mdata);
				// The stack-map table is consulted only when the method data's word has a nonzero
				// word at +0x14; a hit makes this an inlined frame.
				if(n!=0&&n!=-1&&space.readInt(n+0x14)!=0){
					sf= tcb.stptbl_lookup(address, jitPC);
				}
				if(sf!=0){
					frameType = 4;
				}
			}
			break;
		}
		case 4:
			Assert(sf!=0);
			// A record whose +4 link is zero is the outermost level, so it becomes a plain
			// compiled frame; clearing sf matters because mb141 rejects type 2 with a nonzero sf.
			if(0==space.readInt(sf + 4)){
				frameType = 2;
				sf = 0;
			}
			break;
		default:
			throw new Error("unexpected frame type: " + frameType);
		}
	}
	
	/**
	 * Any failure building the Dsa or reading its function name counts as false.
	 */
	boolean is_invoker_jitf_frompc( int addr, int jitf_pc ){
		try {
			Dsa dsa = new Dsa(tcb, addr, true); 
			String fname= Dsa.function(space, dsa.entryPoint());
			if(fname.equals("INVFXFER")
					||fname.equals("INVFRMMI")){
				return true;
			}
		} catch (Exception e){
			// ignore
		}
		return false;
	}
	
	public boolean isPseudo() { return false; }

	public int profiler_info() throws Exception {
		int offset = CType.offsetof("JavaFrame","profiler_info",-1); 
		return space.readInt(address + offset);
	}
	
	static String hex(int x){return Integer.toHexString(x); }

	/**
	 * Type 1 follows the prev link, type 2 moves to the first earlier Dsa with the JIT pc of this
	 * one and the same javaf, and type 4 steps to the next inlined record in the same Dsa. A
	 * caller with no method is skipped by asking it for its own caller in turn.
	 */
	public JavaFrame previous141() throws Exception {
		switch(frameType) {
		case 1:{
			int offsetof = CType.offsetof("JavaFrame","prev",-1);
			int prev = space.readInt(this.address + offsetof);
			previous = prev==0? null : new JavaFrame(prev, tcb);
			break; 
		}
		case 2:{
			int sp, this_pc;
			sp = this_pc = -1;
			int dsa = this.address; 
			Assert(dsa!=0);
			if(tcb.IsLJITFSet()){
				this_pc = tcb.getJitPC(dsa);
			}
			sp= tcb.getFirstPrevDSA(dsa);
			if(sp!=0){
				previous = new JavaFrame(sp, tcb, this_pc);
				previous.javaf = javaf;
			}
			break;
		}case 4:{
			int n= space.readInt(this.sf+4);
			previous = new JavaFrame(this.address, tcb, jitPC);
			previous.frameType= 4;
			previous.sf = n;
			previous.javaf = javaf;
			break;
		}default:
			throw new Error("unexpected frame type: " + frameType);
		}
		if(previous!=null) {
			previous.fi_adjust_frame();
		}
		if(previous!=null&&previous.mb()==null) {
			previous = previous.previous();
		}
		return previous;
	}
	
	/**
	 * Stepping to the caller for dumps without is141; a null result means the stack bottom and is
	 * not cached.
	 */
	public JavaFrame previous() throws Exception {
		Assert(tcb!=null);
		if(previous!=null) {
			return previous;
		}
		if(tcb.is141) {
			return previous141();
		}

		if(frameType==2){
			int sf= this.sf;
			
			// A type 2 frame first works through its chain of inlined records, then moves to the
			// previous Dsa.
			if(sf!=0){
				sf= space.readInt(sf+4);
			}
			if(sf!=0){
				previous = new JavaFrame(dsa, frameType, sf);
			} else {
				Dsa prev = dsa.jitFramePrevious();
				if(prev.isJitFrame()) {
					previous = new JavaFrame(prev, 2);
				} else {
					previous = new JavaFrame(prev, 0);
				}
			}
		} else if(frameType==1){
			Assert(dsa==null);
			int offsetof = CType.offsetof("JavaFrame","prev",16);
			int profiler_info_offset = CType.offsetof("JavaFrame","profiler_info",36);
			int profiler_info = space.readInt(address + profiler_info_offset);
			int prev = space.readInt(this.address + offsetof);
			
			// prev is taken directly unless profiler_info points elsewhere; for example
			// profiler_info 0x1003 with prev 0x1000 matches after clearing the low two bits.
			if(prev==0 || profiler_info==0 || (profiler_info&~3)==prev){
				if(prev!=0){
					previous = new JavaFrame(prev, tcb);
				}
			} else {
				offsetof = CType.offsetof("JavaFrame","returnpc",4);
				int retpc = space.readInt(this.address+offsetof);
				// Otherwise the frame's return pc leads to the calling Dsa.
				Dsa dsa = new Dsa(tcb, retpc);
				if(dsa.isJitFrame()){
					previous = new JavaFrame(dsa, 2);
				} else {
					previous = new JavaFrame(dsa, 0);
				}
			}
		} else {
			Dsa prev = dsa.jitFramePrevious();
			// Native frames scan earlier Dsas until a JIT frame, or an MMI frame, which leads to
			// an interpreted frame or stays native when it has none.
			for(;;){
				if(prev.isMmiFrame()){
					int addr = prev.prevJavaFrame();
					if(addr!=0){
						previous = new JavaFrame(addr, tcb);
					} else {
						previous = new JavaFrame(prev, 0);
					}
					break;
				} else if(prev.isJitFrame()){
					previous = new JavaFrame(prev, 2);
					break;
				}
				prev = prev.jitFramePrevious();
			}
		}
		
		if(previous!=null && previous.mb() == null){
			// empty frames are not skipped here
		}
		return previous;
	}

	public int current_method() throws Exception {
		int offset = CType.offsetof("JavaFrame","current_method",-1);
		return space.readInt(address + offset);
	}

	/**
	 * Type 1 reads current_method, type 2 takes the entry word from the method data and the method
	 * table at +20, and type 4 reads the method from the inlined record; mb stays null when
	 * nothing is found.
	 */
	public HeapMethod mb141() throws Exception {
		switch(frameType) {
		case 1:{
			int mb= current_method();
			if(mb!=0) {
				this.mb = new HeapMethod(tcb.jvm, mb);
			}
			break;
		}
		case 2:{
			int mdata =    tcb.GET_MDATA(address);
			int mtable;
			int entrypoint;

			if(sf!=0) {
				throw new Error("to be completed");
			}

			entrypoint = space.readInt(mdata);
			if(entrypoint==-1){
				if(!tcb.IsLJITFSet()) {
					throw new Error("to be completed");
				}
				// slow path
				entrypoint= search_committed_code0(0x7fffffff&jitPC);
			}
			if(entrypoint==0) {
				break;
			}
			mtable = space.readInt(entrypoint + 20);
			if(mtable!=0){
				this.mb = new HeapMethod(tcb.jvm, mtable);
			}
			break;
		}case 4:{
			Assert(sf!=0);
			int mb = space.readInt(this.sf);
			this.mb = new HeapMethod(tcb.jvm, mb);
			break;
		}default:
			throw new Error("unexpected frame type: " + frameType);
		}
		return this.mb;
	}

	/**
	 * Looks up the pc with DvXeCommandsSov.findJitMethod from the dump's AVL tree root and returns
	 * the match address, or 0 when none.
	 */
	int search_committed_code0(int jitf_pc) throws Exception {
		CTypeObject match = DvXeCommandsSov.findJitMethod(DvXeCommandsSov.findAvlTreeRoot(space, space.dump), jitf_pc);
		return match==null ? 0 : (int) match.getAddr();
	}

	/**
	 * A null result is not cached, so it is computed again on the next call.
	 */
	public HeapMethod mb() throws Exception {
		if(mb==null){
			if(tcb.is141) {
				return mb141();
			}
			int method;
			if(frameType==2) {
				int mdata = dsa.getMdata();
				// Method data more than 256 bytes past the entry point is not taken as this
				// code's; with entry 0x5000, mdata 0x5200 gives null.
				if(mdata<dsa.entryPoint() || mdata>dsa.entryPoint()+256) {
					return null;
				}
				if(sf!=0){
					int inlinedMethod = space.readInt(sf);
					mb = new HeapMethod(tcb.jvm, inlinedMethod);
				} else {
					method = space.readInt(mdata);
					if(method==-1) {
						return null ;
					}
					mb = new HeapMethod(tcb.jvm, method);
				}
			} else if(frameType==0) {
				mb = dsa.mb();
			} else if(frameType==1) {
				method = current_method();
				if(method!=0){
					mb = new HeapMethod(tcb.jvm, method);
				}
			} else {
				Assert(false);
			}
		}
		return mb;
	}
	
	String sourceName(HeapClass hc) throws Exception {
		String fname = hc.cbSourceName();
		// Keeps the text from the last '/' onward, so "a/b/Foo.java" gives "/Foo.java".
		int idx = fname.lastIndexOf('/');
		if(idx>=0){
			fname = fname.substring(idx);
		}
		return fname;
	}
	
	String sourceName() throws Exception {
		return sourceName(mb().classclass);
	}

	/**
	 * Only native and interpreted frames have a last pc; other types throw.
	 */
	int lastpc() throws Exception {
		if(frameType==0) {
			return dsa.last_pc();
		} else if(frameType==1) {
			int offset = CType.offsetof("JavaFrame","lastpc",28);
			return space.readInt(address + offset);
		}
		throw new Error("uh oh");
	}
	
	public String description(){
		if(description!=null) { return description; }
		
		// Types 0 and 1 give source:line, falling back to the bare source name when the bytecode
		// or line lookup throws; any other exception becomes an Error.
		try {
			if(mb()==null) {
				description = "";
			} else if(mb().mbIsNative()) {
				description = "Native Method";
			} else if(frameType==0||frameType==1) {
				try {
					mb().mbByteCode();
					int line = mb().pc2LineNumber(lastpc());
					description = sourceName() + ":" + line;
				} catch(Exception e){
					description = sourceName();
				}
			} else if(frameType==2) {
				// A type 2 frame whose record still links further is labelled as inlined.
				if(sf!=0 && space.readInt(sf+4)!=0) {
					description = sourceName() + "(Inlined Compiled Code)";
				} else {
					description = sourceName() + "(Compiled Code)";
				}
			} else if(frameType==4){
				description = sourceName() + "(Inlined Compiled Code)";
			} else throw new Error("unknown frame type: " + frameType);
		} catch(Exception e){
			e.printStackTrace();
			throw new Error("Unexpected exception: " + e);
		}
		return description;
	}

	public String fullname(){
		try {
			if(mb()==null) {
				return "empty frame";
			}

			return mb().fullnameNoSig();
		} catch(Exception e){
			e.printStackTrace();
			throw new Error("Unexpected exception: " + e);
		}
	}

	public String toString(){
		if(toString!=null) {
			return toString;
		}
		try {
			// "empty frame" is returned without being cached.
			if(mb()==null) {
				return "empty frame";
			}
			toString = mb().fullnameNoSig() + "(" + description() + ")";
		} catch(Exception e){
			e.printStackTrace();
			throw new Error("Unexpected exception: " + e);
		}
		return toString;
	}
	
	/**
	 * Always checked, whether or not Java assertions are enabled.
	 */
	static void Assert(boolean a) {
		if(!a) { throw new Error("assert failed!"); }
	}

	
}
