/*
 * Decodes one thread's S/390 register set from a Linux status note at the reader's word width.
 * read takes the mask and address words, 16 general registers, 16 access registers, orig_gpr2 and
 * trap, then old_ilc only on 31-bit, then fpvalid. General and access registers are stored as
 * banks on the thread's register cache. The address word and general register 15 become the pc and
 * sp of the thread's ThreadContext.
 */
package com.ibm.jvm.dump.extract;

import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.frame.ThreadContext;
import com.ibm.jvm.dump.sdff.DvFileReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

class ElfNoteS390 implements ElfRegister {
    /**
     * Set during read: pc from the address word, sp from general register 15.
     */
    private long pc, sp;
    
    Vector GeneralPurposeRegister = new Vector(16);
    Vector ACRegister = new Vector(16);
    HashMap registerMap = new HashMap();

    public void read(DvFileReader reader, ExThread thread) throws IOException {
        long mask = reader.readAddress();
        long addr = reader.readAddress();
        pc = addr;
        
        DvUtils.trace("mask= " + Long.toHexString(mask), 2, false);
        DvUtils.trace("addr = " + Long.toHexString(addr), 2, false);
       
        String gprName = "    ";
        // First 16 registers are general purpose registers
        for (int i = 0; i < 16; i++) {
            long result = reader.readAddress();

            DvUtils.trace("gpr" + i + ": " + Long.toHexString(result), 2, false); 
            GeneralPurposeRegister.add( new Long(result) );
        }
        // Register 15 is the stack pointer in the S/390 Linux ABI.
        sp = ((Long) GeneralPurposeRegister.get(15)).longValue();
        
        // Next are the access registers
        for (int i = 0; i < 16; i++) {
            long result = reader.readWord();

            DvUtils.trace("acr" + i + ": " + Long.toHexString(result), 2, false); 
            ACRegister.add( new Long(result) );
        }
        
        long origgpr2 = reader.readAddress();
        long trap = reader.readWord();
        
        registerMap.put("origgpr2", new Long(origgpr2));
        registerMap.put("trap    ", new Long(trap));
        //put all the special written registers to the register cache
        thread.register.setBank("gpr     ", GeneralPurposeRegister, reader.wordLength.size);
        // General registers use the reader's word length, but access registers are stored with a
        // width of 4.
        thread.register.setBank("ac      ", ACRegister, 4);
       
        DvUtils.trace("origgpr2 = " + Long.toHexString(origgpr2), 2, false);
        DvUtils.trace("trap = " + Long.toHexString(trap), 2, false);
        // A 31-bit note has old_ilc after trap; without this read, fpvalid would be taken from the
        // wrong offset.
        if (reader.wordLength.size == 4) {  //if 31 bit then there is one more field
            long old_ilc = reader.readWord();
            registerMap.put("old_ilc ",  new Long(old_ilc));
            DvUtils.trace("old_ilc = " + Long.toHexString(old_ilc), 2, false);
        }
        // fpvalid is the last field read and is only traced.
        long fpvalid = reader.readWord();
        DvUtils.trace("fpvalid" + fpvalid, 2, false);
     
        thread.context = new ThreadContext(0, pc, 0, sp, 0);
    }
}
