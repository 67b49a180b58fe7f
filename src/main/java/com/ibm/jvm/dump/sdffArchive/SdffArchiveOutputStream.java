/*
 * Writes an sdff archive as a jar. The constructor builds a manifest carrying the version, vendor,
 * format version 2, and the names and checksums of the header and original dump files, then opens
 * the jar with it. Each putFile call appends one file as an entry tagged with its content type,
 * checksum and size. The reader in this package expects the header first, then the original dump,
 * so callers must put files in that order before calling close.
 */
package com.ibm.jvm.dump.sdffArchive;

import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.sdff.SDFFClock;
import com.ibm.jvm.dump.sdff.Sdff;
import com.ibm.jvm.util.FileCRC32;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/*
 * SdffArchiveOutputStream
 * 
 * Class that handles the details of creating an sdff archive based on java.util.jar classes
 * Each part of the archive is saved as an entry in the jar, classified by its content type
 * 
 * Archive Classification
 * 
 * SDFF Header - the sdff dump header
 * Original Dump - the original dump file
 * Library - a library stored with the dump
 * 
 */
public class SdffArchiveOutputStream {
	
    private JarOutputStream jarOut;
    
    public SdffArchiveOutputStream(String archivePath, File SdffHeaderFile, File originalDumpFile) throws IOException {

    	Manifest manifest = new Manifest();
    	Attributes mainAttributes = manifest.getMainAttributes();
    	mainAttributes.put(Attributes.Name.MANIFEST_VERSION, "1");
    	mainAttributes.put(Attributes.Name.IMPLEMENTATION_VENDOR, "IBM JTC (Hursley Park, UK)");
    	// Format version 2 tells the reader that each entry's extra field carries a size as a
    	// third token.
    	mainAttributes.put( SdffArchive.FORMAT_VERSION, Integer.toString(2));
    	
    	mainAttributes.put(SdffArchive.SDFF_HEADER_NAME, SdffHeaderFile.getName());
    	// The checksum uses the same Sdff.HOW_MUCH_TO_CHECKSUM limit that the reader applies when
    	// checking version 2 archives.
    	FileCRC32 headerCrc = new FileCRC32(SdffHeaderFile, Sdff.HOW_MUCH_TO_CHECKSUM); 
    	mainAttributes.put(SdffArchive.SDFF_HEADER_CRC32, Long.toString(headerCrc.getValue()));
   	
    	mainAttributes.put(SdffArchive.ORIGINAL_DUMP_NAME,originalDumpFile.getName());
 
    	FileCRC32 dumpCrc = new FileCRC32(originalDumpFile, Sdff.HOW_MUCH_TO_CHECKSUM); 
    	mainAttributes.put(SdffArchive.ORIGINAL_DUMP_CRC32, Long.toString(dumpCrc.getValue()));
    	
    	jarOut = null;
    	try {
			// JarOutputStream writes the manifest at the start of the jar.
			this.jarOut = new JarOutputStream(
					new FileOutputStream(archivePath),
					manifest
					);
		} catch (IOException e2) {
			e2.printStackTrace();
			throw e2;
		}
    }
    
    static int PUT_BUFFER_SIZE = 32*1024;
    static int CLOCK_TICK = 10;
    
    public void putFile(File file , String contentType) throws IOException {
    	// The label reports 32768 * 10 = 327680 bytes per tick.
    	SDFFClock sdffClock = new SDFFClock("Dumping " + file.getName() + " (1 tick = " + (PUT_BUFFER_SIZE * CLOCK_TICK) + " bytes) ...", CLOCK_TICK);
    	// Only the bare file name is stored, which the reader compares against the manifest names.
    	JarEntry putEntry = new JarEntry(file.getName());
		long crcValue = new FileCRC32(file, Sdff.HOW_MUCH_TO_CHECKSUM).getValue(); 
    	// The extra field has the form contentType/crc/size, for example "Library/12345/4096". The
    	// reader splits it on "/", so contentType must not contain that character.
    	putEntry.setExtra((contentType + "/" + Long.toString(crcValue) + "/" + Long.toString(file.length())).getBytes());
    	DvUtils.writetoTrace( "Saving " + file.getName() + " as " +contentType + " crc " + crcValue + " (0x" + Long.toHexString(crcValue) + ")" + " size " + file.length());
    	try {
			this.jarOut.putNextEntry(putEntry);
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		}
    	
		byte[] buf = new byte[PUT_BUFFER_SIZE];
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file), buf.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		int len;
		try {
			// The bytes go into the entry opened above, and the last chunk may be shorter than the
			// buffer.
			while ((len = in.read(buf, 0, buf.length)) != -1) {
						    this.jarOut.write(buf, 0, len);
						    sdffClock.tick();
						}
		} catch (IOException e) {
			e.printStackTrace();
			in.close();
			throw e;
		}
		
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		sdffClock.end();
    }
    
    /**
     * The archive is complete only after this call.
     */
    public void close(){
    	try {
			jarOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
  
    
}
