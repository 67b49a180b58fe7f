/*
 * Holds one thread's registers as parallel name and value lists loaded from an SDFF register
 * section, and formats them as sorted name-plus-hex strings. loadFromFile reads a register count
 * and a per-register byte width from the section header, then reads that many pairs of an 8-byte
 * ASCII name and a long value. getStringArray and getStringValue index both lists up to count, so
 * they rely on count matching the list sizes. printSdff writes a register section with a zero
 * count.
 */
package com.ibm.jvm.dump.sdff;

import com.ibm.jvm.dump.format.DvAddress;
import com.ibm.jvm.dump.format.DvRegister;
import com.ibm.jvm.dump.format.DvUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Vector;

class SDFFRegister extends DvRegister {
   private Vector names = new Vector();
   private Vector values = new Vector();
   /**
    * Number of registers loaded; loadFromFile keeps it equal to the list sizes, including after
    * the cap of 64.
    */
   private long count;
   /**
    * Register width in bytes (4, 8 or 16); the hex values are padded to 2*size digits.
    */
   private long size;
   
   public DvAddress getAddressValue() {
      // not implemented ...
      return null;
   }
   
   public String[] getStringArray() {
      String[] regArray = new String[(int)count];
      Vector reg = new Vector();
      for (int i=0; i<count; i++) {
         String regvalue = Long.toHexString(((Long)values.get(i))).toString();
         // Pad the hex value with leading zeros to the register width
         while (regvalue.length()<2*size) {
            regvalue = "0" + regvalue;
         }
         reg.add(names.get(i)+regvalue);
      }
      //sort the registers in Alphabetic Order before putting in the array
      Collections.sort(reg);
      for (int i=0; i<count; i++)
         regArray[i] = (String)reg.get(i);
      return regArray;
   }
   public String getStringValue() {
      String regStr = "";
      Vector reg = new Vector();
      for (int i=0; i<count; i++) {
         String regvalue = Long.toHexString(((Long)values.get(i))).toString();
         // Pad the hex value with leading zeros to the register width
         while (regvalue.length()<2*size) {
            regvalue = "0" + regvalue;
         }
         reg.add(names.get(i)+regvalue);
      }
      
      Collections.sort(reg);
      for (int i=0; i<count; i++) {
         // A new indented line starts before every fourth entry, giving four registers per row.
         if (0 == i%4) {
            regStr = regStr+"\n   ";
         }
         regStr = regStr+(String)reg.get(i)+"   ";
      }
      // An empty result means count was zero.
      if (regStr.equals("")) {
         regStr = "\n  --- No register data for this thread --- \n";
      }
      return regStr;
   }
   public String description() {
      // not implemented
      return "";
   }
   
   public long getValue(int index) {
      return ((Long)values.get(index)).longValue();
   }

   public String getName(int index) {
      return (String)names.get(index);
      
   }
   
   public long getCount() {
      return count;
   }
   
   ///////////////////////////////
   void printSdff(Sdff f) throws IOException {
      long save = f.getFilePointer();
      // The zero at the start offset occupies the length slot, and that offset is passed to
      // printLength after the body.
      f.writeLong(0);
      f.writeBytes(new String("REGISTER"));
      // Count and size are written as zero, so loadFromFile reads no register pairs from this
      // section.
      f.writeLong(0);
      f.writeLong(0);
      f.writeLong(0);
      f.writeLong(0);
      // -1 marks that no metadata follows.
      f.writeLong(-1);//Metadata pointer
      f.printLength(save); 
   }

   ///////////////////////////////
   public static SDFFRegister loadFromFile(long _base, RandomAccessFile raf) {
      DvUtils.writetoTrace("Entry to SDFFRegister:loadFromFile...");
      final long base = _base;
      DvUtils.writetoTrace("  .... Loading SDFFRegister object from file :"+_base);
      SDFFRegister reg = new SDFFRegister();
      try {
         raf.seek(base);
         raf.readLong();   // length
         raf.skipBytes(8); // skip over the eyecatcher
         
         // read in the data
         reg.count = raf.readLong();
         reg.size = raf.readLong();
         DvUtils.writetoTrace("  .... count of registers in this section is:"+ (reg.count)+" with size "+(reg.size));
         // Make sure size is one of these ...
         if ((reg.size != 4) && (reg.size != 8) && (reg.size !=16)) {
            reg.count = reg.size = 0;
         }
         
         int cnt = (int)reg.count;
         // More than 64 registers are truncated to 64, and count is updated so the formatters stay
         // within the lists.
         if (cnt > 64) {
            DvUtils.trace( "\n*******************\n"+
                           " There were "+cnt+" registers for this thread\n"+
                           "found in the SDFF (which seems somewhat excessive!).\n"+
                           "This suggests a problem with jextract. Only 64 stored.\n"+
                           "*******************\n",0,true);
            cnt = 64;
            reg.count=cnt;
         }
         
         for (int i=0;i<cnt;i++) {
            // Each register entry is 16 bytes: an 8-byte name decoded as ASCII, then an 8-byte
            // value.
            byte nb[] = new byte[8];
            raf.read(nb);
            String name = new String(nb, "ASCII");
            long value = raf.readLong();
            reg.names.add(name);
            reg.values.add(new Long(value));
         }
         
      } catch (java.io.IOException e) {
         // On an IOException the register is still returned, holding whatever pairs were read
         // before the failure.
         DvUtils.errorMsg("IOException in SDFFThread: loadFromFile", 0);
      }
      DvUtils.writetoTrace("Exit from SDFFRegister:loadFromFile");
      return reg;
   }
}
