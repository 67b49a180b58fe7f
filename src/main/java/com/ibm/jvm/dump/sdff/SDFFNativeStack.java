/*
 * Writes and reads the native stack section of an SDFF dump with the same framing as the Java
 * stack section. The section holds a length, an eyecatcher, a frame count, per-frame records, 32
 * spare bytes and a trailing metadata-size long. Native frame records carry no args or vars
 * fields. The constructor computes the length that printSdff writes first, and loadFromFile uses
 * that length to locate the trailing metadata size before reading the frames from offset 16.
 */
package com.ibm.jvm.dump.sdff;

import com.ibm.jvm.dump.format.DvNativeFrame;
import com.ibm.jvm.dump.format.DvNativeStack;
import com.ibm.jvm.dump.format.DvUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SDFFNativeStack extends DvNativeStack {
   /**
    * Fixed 64 bytes: three header longs, 32 spare bytes and the trailing metadata-size long.
    */
   private long length = 64;
   private byte eyecatcher[] = { 0x4e, 0x53, 0x54, 0x41, 0x43, 0x4b, 0x54, 0x52};
   private byte spare[] = new byte[32];
   private long nullMetaData = -1L;
   private byte[] metadata;
   
   private DvNativeFrame[] nativeFrames;

   public SDFFNativeStack() {}

   public SDFFNativeStack(DvNativeFrame[] frames) {
      super(frames);

      // Spare bytes are filled with 0x7f; loadFromFile never reads them.
      for (int i=0; i<spare.length; i++)
         spare[i] = (byte) 0x7f;

      nativeFrames = frames;

      if (nativeFrames != null) {
         for (int i=0; i<nativeFrames.length; i++) {
            // Each native frame is five longs (mb, pc, sp, frame type, name length), 40 bytes,
            // plus its name bytes; two unnamed frames give 64 + 80 = 144.
            length += 40L;
            if (nativeFrames[i].getName() != null)
               length += nativeFrames[i].getName().getBytes().length;
         }
      }
   }

   public long getLength() {
      return length;
   }

   public void printSdff(RandomAccessFile raf) {
      try {
         raf.writeLong(this.length);
         raf.write(eyecatcher);
         raf.writeLong(nativeFrames == null ? 0 : nativeFrames.length);

         if (nativeFrames != null) {
            for (int i=0; i<nativeFrames.length; i++) {
               raf.writeLong(nativeFrames[i].getMb());
               raf.writeLong(nativeFrames[i].getPc());
               raf.writeLong(nativeFrames[i].getSp());
               raf.writeLong(nativeFrames[i].getFrameType());
               if (nativeFrames[i].getName() != null) {
                  byte[] nameBytes = nativeFrames[i].getName().getBytes();
                  long nl = nameBytes.length;
                  raf.writeLong(nl);
                  raf.write(nameBytes);
               }
               else
                  // No name: write a zero length
                  raf.writeLong(0L);
            }
         }
         
         raf.write(spare);
         raf.writeLong(nullMetaData);
         
      } catch (Exception e) {
         System.out.println("Error dumping NSTACKTR section");
      }
   }

   ///////////////////////////////
   public static SDFFNativeStack loadFromFile(long _base, RandomAccessFile raf) {
      DvUtils.writetoTrace("Entry to SDFFNativeStack:loadFromFile...");
      final long base = _base;
      DvUtils.writetoTrace("  .... Loading SDFFRegister object from file :"+ _base);
      SDFFNativeStack st = new SDFFNativeStack();
      try {
         raf.seek(base);
         long save = raf.readLong();
         raf.skipBytes(8); // skip over the (non-unique) eyecatcher ...
         // The last 8 bytes of the section hold the metadata size, so the stored length locates it
         // directly.
         raf.seek(base + save - 8L);
         long mb = raf.readLong();
         if (mb != -1L) {
            if (mb < 0L || mb > raf.length())
               throw new IOException("Invalid NSTACKTR metadata size: " + mb);
            st.metadata = new byte[(int) mb];
            // Metadata, when present, sits immediately before its size long.
            raf.seek(base + save - 8L - mb);
            raf.read(st.metadata);
            String temp = new String(st.metadata);
            System.out.println("nstackmd:"+temp);
         }
         // Offset 16 skips the length and eyecatcher, back to the frame count.
         raf.seek(base + 16L); // skip over the length and eyecatcher...
         long frameCount = raf.readLong(); // Number of frames
         // A frame needs at least 40 bytes, so a larger count than the remaining bytes allow is
         // rejected before allocation.
         if (frameCount < 0L || frameCount > (raf.length() - raf.getFilePointer()) / 40L)
            throw new IOException("Invalid NSTACKTR frame count: " + frameCount);
         int i = (int) frameCount;
         DvNativeFrame[] frames = new DvNativeFrame[i];
         if ((i == 0) || (frames == null))
            return st;

         for (int j=0; j<i; j++) {
            frames[j] = new DvNativeFrame();
            frames[j].setMb(raf.readLong());
            frames[j].setPc(raf.readLong());
            frames[j].setSp(raf.readLong());
            frames[j].setFrameType((int)raf.readLong());
            long nameLength = raf.readLong(); // Read Name Length
            // Bounds the name by the file's remaining bytes; a non-positive length reads nothing.
            if (nameLength > raf.length() - raf.getFilePointer())
               throw new IOException("Invalid NSTACKTR frame name length: " + nameLength);
            int nl = (int) nameLength;
            if (nl > 0) {
               byte [] name = new byte[nl];
               if (name != null) {
                  raf.read(name);
               }
               frames[j].setName(name);
            }
         }
         // Frames are set only after the whole loop, so an IOException midway returns a stack
         // without frames.
         st.setFrames(frames);
      } catch (java.io.IOException e) {
         DvUtils.errorMsg("IOException in SDFFNativeStack: loadFromFile", 0);
      }      
      DvUtils.writetoTrace("Exit from SDFFNativeStack:loadFromFile");
      return st;
   }

   }
