package com.ibm.jvm.dump.sdff;

import static org.junit.Assert.assertEquals;

import com.ibm.jvm.dump.format.DvJavaFrame;
import com.ibm.jvm.dump.format.DvNativeFrame;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;

public class SDFFStackTest {

	/** stack sections written by printSdff read back, frame by frame, at their base offset */
	@Test
	public void stackSectionsRoundTrip() throws Exception {
		DvJavaFrame run = new DvJavaFrame();
		run.setMb(0x100);
		run.setPc(0x104);
		run.setSp(0x2000);
		run.setArgs(0x2008);
		run.setVars(0x2010);
		run.setFrameType(2);
		run.setName("run".getBytes("ASCII"));
		DvJavaFrame main = new DvJavaFrame();
		main.setName("main".getBytes("ASCII"));
		DvNativeFrame foo = new DvNativeFrame();
		foo.setPc(0x4000);
		foo.setFrameType(3);
		foo.setName(" foo ".getBytes("ASCII"));

		File f = File.createTempFile("stack", ".sdff");
		f.deleteOnExit();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.writeLong(42); // something before the sections
		SDFFJavaStack js = new SDFFJavaStack(new DvJavaFrame[] { run, main });
		assertEquals(64 + 56 + 3 + 56 + 4, js.getLength());
		js.printSdff(raf);
		long nativeBase = raf.getFilePointer();
		assertEquals(8 + js.getLength(), nativeBase);
		new SDFFNativeStack(new DvNativeFrame[] { foo }).printSdff(raf);

		SDFFJavaStack jsIn = SDFFJavaStack.loadFromFile(8, raf);
		assertEquals(2, jsIn.getNumFrames());
		DvJavaFrame r = jsIn.getFrame(0);
		assertEquals("run", r.getName());
		assertEquals(0x2010, r.getVars());
		assertEquals(true, r.isJit());
		assertEquals("main", jsIn.getFrame(1).getName());
		SDFFNativeStack nsIn = SDFFNativeStack.loadFromFile(nativeBase, raf);
		assertEquals(1, nsIn.getNumFrames());
		assertEquals("foo", nsIn.getFrame(0).getName());
		assertEquals(0x4000, nsIn.getFrame(0).getPc());
		raf.close();
	}
}
