/*
 * Writes and reads the Java stack section of an SDFF dump file. The section is a byte-length long,
 * an 8-byte eyecatcher, a frame count, one record per frame, 32 spare bytes and a trailing
 * metadata-size long. The frame-array constructor works out the section length up front, so
 * getLength can report it before printSdff writes that same layout to a RandomAccessFile. The
 * static loadFromFile reads it back from a base offset, using the stored length to find the
 * trailing metadata size. It then rereads the count and the frames from just past the eyecatcher.
 */
package com.ibm.jvm.dump.sdff;

import com.ibm.jvm.dump.format.DvJavaFrame;
import com.ibm.jvm.dump.format.DvJavaStack;
import com.ibm.jvm.dump.format.DvUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SDFFJavaStack extends DvJavaStack {
   /**
    * Starts at the 64 fixed bytes (length, eyecatcher and count longs, 32 spare bytes and the
    * metadata-size long); the constructor adds each frame's record size.
    */
   private long length = 64L;
   private byte eyecatcher[] = { 0x4a, 0x53, 0x54, 0x41, 0x43, 0x4b, 0x54, 0x52};  
   private byte spare[] = new byte[32]; 
   /**
    * Written as the trailing metadata size; -1 tells loadFromFile that no metadata bytes precede
    * it.
    */
   private long nullMetaData = -1L;
   /**
    * Set only by loadFromFile, and only when the trailing size is not -1.
    */
   private byte[] metadata;
   
   private DvJavaFrame[] javaFrames;

   public SDFFJavaStack() {}

   public SDFFJavaStack(DvJavaFrame[] frames) {
      super(frames);
      javaFrames = frames;
      
      for (int i=0; i<spare.length; i++)
         spare[i] = (byte) 0x7f;
      
      if (javaFrames != null) {
         for (int i=0; i<javaFrames.length; i++) {
            // Each frame record is seven longs (mb, pc, sp, args, vars, frame type, name length),
            // 56 bytes, plus the name bytes; e.g. one frame named "main" gives 64 + 56 + 4 = 124.
            length += 56L;
            if (javaFrames[i].getName() != null)
               length += javaFrames[i].getName().getBytes().length;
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
         // A null frame array is written as a zero count, which matches the 64-byte length the
         // constructor leaves.
         raf.writeLong(javaFrames == null ? 0 : javaFrames.length);
         
         if (javaFrames != null) {
            for (int i=0; i<javaFrames.length; i++) {
               raf.writeLong(javaFrames[i].getMb());
               raf.writeLong(javaFrames[i].getPc());
               raf.writeLong(javaFrames[i].getSp());
               raf.writeLong(javaFrames[i].getArgs());
               raf.writeLong(javaFrames[i].getVars());
               raf.writeLong(javaFrames[i].getFrameType());
               // Write the name length followed by the name itself
               if (javaFrames[i].getName() != null) {
                  byte[] nameBytes = javaFrames[i].getName().getBytes();
                  raf.writeLong(nameBytes.length);
                  // The length written above is the byte count in the default charset, so it
                  // matches the bytes written for the name.
                  raf.write(nameBytes);
               }
               else
                  // No name: write a zero length
                  raf.writeLong(0);
            }
         }
         
         raf.write(spare);
         raf.writeLong(nullMetaData);
         
      } catch (Exception e) {
         System.out.println("Error dumping JSTACKTR section");
      }
   }

   ///////////////////////////////
   public static SDFFJavaStack loadFromFile(final long _base, final RandomAccessFile raf) {
      DvUtils.writetoTrace("Entry to SDFFJavaStack:loadFromFile...");
      final long base = _base;
      DvUtils.writetoTrace("  .... Loading SDFFRegister object from file :"+ _base);
      SDFFJavaStack st = new SDFFJavaStack();
      try {
         raf.seek(base);
         long save = raf.readLong();
         raf.skipBytes(8); // skip over the (non-unique) eyecatcher ...
         // The metadata-size long is the section's last 8 bytes, so base plus length minus 8
         // reaches it whatever the frame count.
         raf.seek(base + save - 8L);
         long mb = raf.readLong();
         if (mb != -1L) {
            if (mb < 0L || mb > raf.length())
               throw new IOException("Invalid JSTACKTR metadata size: " + mb);
            st.metadata = new byte[(int) mb];
            // The metadata bytes end exactly where the size long begins.
            raf.seek(base + save - 8L - mb);
            raf.read(st.metadata);
            String temp = new String(st.metadata);
            System.out.println("jstackmd:"+temp);
         }
         raf.seek(base + 16L); // skip over the length and eyecatcher...
         long frameCount = raf.readLong();
         // Every frame record takes at least 56 bytes, so a count above the remaining bytes
         // divided by 56 is rejected before the array is allocated.
         if (frameCount < 0L || frameCount > (raf.length() - raf.getFilePointer()) / 56L)
            throw new IOException("Invalid JSTACKTR frame count: " + frameCount);
         int i = (int) frameCount;
         // With zero frames the stack is returned without setFrames being called.
         if ( i == 0)
         	return st;
         DvJavaFrame[] frames = new DvJavaFrame[i];
         if ( frames == null )
         	return st;
         	
         for (int j=0; j<i; j++) {
            frames[j] = new DvJavaFrame();
            frames[j].setMb(raf.readLong());
            frames[j].setPc(raf.readLong());
            frames[j].setSp(raf.readLong());
            frames[j].setArgs(raf.readLong());
            frames[j].setVars(raf.readLong());
            frames[j].setFrameType((int)raf.readLong());
            long nameLength = raf.readLong(); // Read name length
            // A name cannot be longer than the bytes left in the file; zero or negative lengths
            // read no name.
            if (nameLength > raf.length() - raf.getFilePointer())
               throw new IOException("Invalid JSTACKTR frame name length: " + nameLength);
            int nl = (int)nameLength;
            if (nl>0) {
            	byte [] name = new byte[nl];
            	// Read in the name
            	if ( name != null) {
            		raf.read(name);
            	}
            	frames[j].setName(name);
            }
         }
         // Frames are attached only after every record is read, so an IOException leaves the
         // returned stack without frames.
         st.setFrames(frames);
      } catch (java.io.IOException e) {
         DvUtils.errorMsg("IOException in SDFFJavaStack: loadFromFile", 0);
      }
      DvUtils.writetoTrace("Exit from SDFFJavaStack:loadFromFile");
      return st;
   }

   }
