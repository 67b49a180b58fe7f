package com.ibm.jvm.dump.sdffArchive;

import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.sdff.SDFFClock;
import com.ibm.jvm.dump.sdff.Sdff;
import com.ibm.jvm.util.FileCRC32;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/*
 * SdffArchiveInputStream
 * 
 * Class that handles the details of opening an sdff archive based on java.util.jar classes
 * Each part of the archive is saved as an entry in the jar, classified by its content type
 * 
 * Archive Classification
 * 
 * SDFF Header - the sdff dump header
 * Original Dump - the original dump file
 * Library - a library stored with the dump
 * 
 */
public class SdffArchiveInputStream {
	/**
	 * The stream is opened in the constructor and reopened at its end, so callers always start
	 * reading from the first entry.
	 */
	private JarInputStream jarIn;
	private String extractSdffHeaderName;
	private String extractOriginalDumpName;
	private long sdffHeaderCrc32FromManifest;
	private long originalDumpCrc32FromManifest;
	private String sdffHeaderNameFromManifest;
	private String originalDumpNameFromManifest;
	private int newSdffFormatVersion;
	
    public SdffArchiveInputStream(String  sdffArchivePath) throws IOException{
   		DvUtils.writetoTrace("Entry to SdffArchiveInputStream constructor ("+ sdffArchivePath + ")");
        jarIn = null;
	        
        jarIn = new JarInputStream(new FileInputStream(sdffArchivePath));
        
        /*
         * Check that we are handling the right format
         */
        DvUtils.writetoTrace("SdffArchiveInputStream opened Jar, getting manifest (" + sdffArchivePath + ")"); 
		// A JarInputStream only finds the manifest if it is the first entry or the one after
		// META-INF/; a missing manifest makes this null and the next line throws
		// NullPointerException.
		Manifest manifest = jarIn.getManifest();
		DvUtils.writetoTrace("SdffArchiveInputStream got manifest (" + sdffArchivePath + ")");
		
		/*
		 * Read main attributes and do some checks
		 */
		Attributes mainAttributes = manifest.getMainAttributes();
		String version = mainAttributes.getValue(Attributes.Name.MANIFEST_VERSION);
		// Each required attribute is compared by calling equals on the value read, so an absent
		// attribute fails with NullPointerException rather than the message below.
		if (!version.equals("1")){
        	String errorMessage = "sdff manifest version is " + version + " but should be " + "1";
        	DvUtils.writetoTrace("SdffArchiveInputStream: " + errorMessage);
        	throw new RuntimeException(errorMessage);
		}
		DvUtils.writetoTrace("SdffArchiveInputStream manifest version OK for (" + sdffArchivePath + ")");
		
		String vendor = mainAttributes.getValue(Attributes.Name.IMPLEMENTATION_VENDOR);
		if (!vendor.equals("IBM JTC (Hursley Park, UK)")){
        	String errorMessage = "sdff manifest vendor is " + vendor + " but should be " + "IBM JTC (Hursley Park, UK)";
        	DvUtils.writetoTrace("SdffArchiveInputStream:" + errorMessage);
        	throw new RuntimeException(errorMessage);
		}
		DvUtils.writetoTrace("SdffArchiveInputStream manifest vendor OK for (" + sdffArchivePath + ")");
		
		/*
		 * Check the version of the sdff format
		 * 
		 * 1 - just the content type and the crc are saved in the entry extra
		 * 
		 * 2 - in addition to the above the length of the elements is saved in the entry extra 
		 */
		newSdffFormatVersion = Integer.parseInt(mainAttributes.getValue(SdffArchive.FORMAT_VERSION));
		// Versions 1 and 2 differ only in the extra field: version 2 adds the entry length as a
		// third token, and SdffArchiveData reads that token only when this field is 2.
		if (newSdffFormatVersion != 1 && newSdffFormatVersion != 2){
        	String errorMessage = "sdff format version is " + newSdffFormatVersion  + " but should be " + 1 + "or" + 2;
        	DvUtils.writetoTrace("SdffArchiveInputStream:" + errorMessage);
        	throw new RuntimeException(errorMessage);
        }
		DvUtils.writetoTrace("SdffArchiveInputStream format version OK for (" + sdffArchivePath + ")");
		
        sdffHeaderNameFromManifest = mainAttributes.getValue(SdffArchive.SDFF_HEADER_NAME);
        // The manifest CRCs are what checkedExtractFile compares against for the header and
        // original dump; a non-numeric value fails here with NumberFormatException.
        sdffHeaderCrc32FromManifest = Long.parseLong(mainAttributes.getValue(SdffArchive.SDFF_HEADER_CRC32));

        originalDumpNameFromManifest = mainAttributes.getValue(SdffArchive.ORIGINAL_DUMP_NAME);
        originalDumpCrc32FromManifest = Long.parseLong(mainAttributes.getValue(SdffArchive.ORIGINAL_DUMP_CRC32));

		SdffArchiveData sdffArchiveData = null;
		
		/*
		 * Read the header 
		 */
		try{
			DvUtils.writetoTrace("SdffArchiveInputStream getting SDFF header (" + sdffArchivePath + ")");
			
			// The writer must put the SDFF Header entry first and the Original Dump entry second;
			// order is checked here, not searched for.
			JarEntry headerEntry = jarIn.getNextJarEntry();
			sdffArchiveData = new SdffArchiveData(new String(headerEntry.getExtra()));
			if (sdffArchiveData.contentType == null || !sdffArchiveData.contentType.equals("SDFF Header")){
				DvUtils.writetoTrace("SdffArchiveInputStream:Did not find an sdff header");
				throw new IOException("Did not find an sdff header");
			}
			// Only the last path element of the entry name is kept, so it can match the plain file
			// name stored in the manifest.
			extractSdffHeaderName = new File(headerEntry.getName()).getName();
		}
		catch (Throwable t){
			t.printStackTrace();
			DvUtils.writetoTrace("SdffArchiveInputStream didn't get header for (" + sdffArchivePath + ")" + " expected content type '" + "SDFF Header" + "'" + " but found '" + (sdffArchiveData == null ? null : sdffArchiveData.contentType) + "'");
			
			throw new RuntimeException(t.toString());
		}

		if (!extractSdffHeaderName.equals(sdffHeaderNameFromManifest)){
			DvUtils.writetoTrace("SdffArchiveInputStream - Sdff header name " + extractSdffHeaderName + " differs from that in the manifest " + sdffHeaderNameFromManifest);
			throw new RuntimeException("Corrupted Sdff Archive - invalid sdff header name");
		}
		
		/*
		 * Read the header for the original dump 
		 */
		try{
			DvUtils.writetoTrace("SdffArchiveInputStream getting original dump (" + sdffArchivePath + ")");

			JarEntry originalDumpEntry = jarIn.getNextJarEntry();
			sdffArchiveData = new SdffArchiveData(new String(originalDumpEntry.getExtra()));
		
			if (sdffArchiveData.contentType == null || !sdffArchiveData.contentType.equals("Original Dump")){
				DvUtils.writetoTrace("SdffArchiveInputStream:Did not find the original dump");
				throw new IOException("Did not find the original dump");
			}
			extractOriginalDumpName = new File(originalDumpEntry.getName()).getName();
		}
		catch (Throwable t){
			t.printStackTrace();
			// sdffArchiveData still holds the header's data if building the dump's data failed, so
			// the content type logged may be "SDFF Header".
			DvUtils.writetoTrace("SdffArchiveInputStream didn't get original dump for (" + sdffArchivePath  + ")" + " expected content type '" + "Original Dump" + "'" + " but found '" + sdffArchiveData.contentType + "'");
			throw new RuntimeException(t.toString());
		}
		
		if (!extractOriginalDumpName.equals(originalDumpNameFromManifest)){
			DvUtils.writetoTrace("SdffArchiveInputStream - original dump name " + extractOriginalDumpName + " differs from that in the manifest " + originalDumpNameFromManifest);
			throw new RuntimeException("Corrupted Sdff Archive - invalid original dump name");
		}
		
		/*
		 * Position back to the beginning of the file, as some methods need to read from there
		 */
		close();
		jarIn = new JarInputStream(new FileInputStream(sdffArchivePath));
    }
	
	/*  
	 * extractHeader - extracts the sdff header (and optionally the original dump) from the sdffArchive
	 * 			If a library directory is set, the libraries are extracted there as well
	 * 			
	 * 	parms - extractOriginalDump - if true the the original dump will also be extracted from the sdffArchive
	 *  
	 */
    public void extractHeader(boolean extractOriginalDump) throws IOException{
    	
		JarEntry headerEntry = jarIn.getNextJarEntry();
		File headerFile = new File(headerEntry.getName());
		SdffArchiveData headerArchiveData = new SdffArchiveData(new String(headerEntry.getExtra()));
		
		// The header is checked against the manifest CRC, not the CRC in its own extra field, and
		// is written under the name held in extractSdffHeaderName.
		checkedExtractFile(extractSdffHeaderName , sdffHeaderCrc32FromManifest, headerArchiveData.size, DvUtils.getValue("SdffDir"));
		
		
		if (extractOriginalDump){
	    	
			// When the dump is not extracted its entry is left unread, and the library loop below
			// skips it as not a Library.
			JarEntry originalDumpEntry = jarIn.getNextJarEntry();
			File originalDumpFile = new File(originalDumpEntry.getName());
			SdffArchiveData originalDumpArchiveData = new SdffArchiveData(new String(originalDumpEntry.getExtra()));
			checkedExtractFile(extractOriginalDumpName , this.originalDumpCrc32FromManifest, originalDumpArchiveData.size, DvUtils.getValue("DumpDir"));
		}
		
		
		/*
		 * Extract the libraries into the library directory, if one was specified
		 */
    	String libDir = DvUtils.getValue("LibDir");
    	if (libDir != null){
			DvUtils.writetoTrace("SdffArchiveInputStream: Extracting libraries to " + libDir);
			
			while (true){
				JarEntry archiveEntry = jarIn.getNextJarEntry();
				if (archiveEntry == null){
					break;
				}
				SdffArchiveData libraryArchiveData = new SdffArchiveData(new String(archiveEntry.getExtra()));
				// Libraries are checked against the CRC in their own extra field, as the manifest
				// holds none for them.
				if (libraryArchiveData.contentType.equals("Library")){
					checkedExtractFile(new File(archiveEntry.getName()).getName(), libraryArchiveData.crc, libraryArchiveData.size, libDir);
					}
			}
    	}
    	
    	
	}
	
	/**
	 * With these values one clock tick stands for 32768 * 10 = 327680 bytes, which is what the
	 * progress message shows.
	 */
	static int BUFFER_SIZE = 32*1024;
	static int CLOCK_TICK = 10;
	
	private void checkedExtractFile(String extractFilename, long extractCrc, long extractSize, String extractDirectory) throws IOException{
		
		DvUtils.writetoTrace("SdffArchiveInputStream.checkedExtractFile "
									+ " File is " + extractFilename 
									+ " Extract directory is " + extractDirectory
									+ " expectedChecksum is " + extractCrc + " (0x" + Long.toHexString(extractCrc) + ")"
									+ " expectedSize is " + extractSize);
		
		String extractFilePath;
		// Target directory precedence: the given directory, then the WorkDir property, then the
		// current directory.
		if (extractDirectory != null){
			extractFilePath = extractDirectory + File.separator + extractFilename;
		}
		else{
			
			String workDir = DvUtils.getProperty("WorkDir");
			if(workDir != null){
				extractFilePath = workDir + File.separator + extractFilename;
			}
			else{
				extractFilePath = extractFilename;
			}
		}
		File extractFile = new File(extractFilePath);
		
		
		// An existing file is kept if it already matches; a mismatch is overwritten only with the
		// force option, otherwise extraction stops.
		if (!extractFile.exists()){
			doExtract(extractFile, extractCrc, extractSize);
		}
		else{
			try{
				checkExtractedFile(extractFile, extractCrc, extractSize);
				DvUtils.writetoTrace(extractFile.getPath() + " already exists with correct checksum and size - will not extract");
				return;
			}
			catch (RuntimeException e){
				if (DvUtils.isForce()){
					DvUtils.writetoTrace(extractFile.getPath() + " already exists but with the wrong checksum or size -" + " as force is set, will extract over it");
					doExtract(extractFile, extractCrc, extractSize);
				}
				else{
					DvUtils.writetoTrace(extractFile.getPath() + " already exists but with the wrong checksum or size - cannot extract without force option");
					throw new RuntimeException(extractFile.getPath() + " already exists but with the wrong checksum or size - cannot extract without force option");
				}
			}
		}
	}
	
	private void doExtract(File extractFile, long extractCrc, long extractSize){
		SDFFClock sdffClock = new SDFFClock("Extracting " + extractFile.getPath() + " (1 tick = " + (BUFFER_SIZE * CLOCK_TICK) + " bytes) ...", CLOCK_TICK);
		byte[] buf = new byte[BUFFER_SIZE];
		
		
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(extractFile), buf.length);
		} catch (IOException e) {
			DvUtils.writetoTrace("SdffArchiveInputStream.doExtract: " + e);
			e.printStackTrace();
			throw new RuntimeException("Cannot create " + extractFile.getPath() + ": " + e);
		}
		
		int len;
		try {
			// jarIn.read returns -1 at the end of the current entry, so this copies exactly one
			// entry's data.
			while((len = jarIn.read(buf, 0, buf.length)) != -1) {
			  out.write(buf, 0, len);
			  sdffClock.tick();
			}
		} catch (IOException e) {
			DvUtils.writetoTrace("SdffArchiveInputStream.doExtract: " + e);
			e.printStackTrace();
		}

		sdffClock.end();
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
				
		/*
		 * Check that the checksum is OK
		 */
		checkExtractedFile(extractFile, extractCrc, extractSize);
	}
	
	private void checkExtractedFile(File extractFile, long extractCrc, long extractSize){
		long calculatedCrc;


		/*
		 * sdff format version 1 - checksum over the whole file
		 * sdff format version 2 - the size is recorded too, so check it, then checksum
		 *                         the amount given by Sdff.HOW_MUCH_TO_CHECKSUM
		 */
		
		if (newSdffFormatVersion == 1) {
			calculatedCrc = new FileCRC32(extractFile).getValue();
		}
		else {
			// For version 2 the size is checked first, so a truncated file is reported as
			// truncated rather than as a checksum mismatch.
			if (extractFile.length() != extractSize){
				DvUtils.writetoTrace("SdffArchiveInputStream.doExtract: Length for " + extractFile.getName() + " is " + extractFile.length() + " but was expected to be " + extractSize );
				throw new RuntimeException("Truncated SDFF Archive - invalid size for "+extractFile.getName());
			}
			
			
			// Only a leading part of the file, as far as Sdff.HOW_MUCH_TO_CHECKSUM, is
			// checksummed, matching how the writer computed the CRC.
			calculatedCrc = new FileCRC32(extractFile, Sdff.HOW_MUCH_TO_CHECKSUM).getValue();
		}
		
		if (calculatedCrc != extractCrc) {
			DvUtils.writetoTrace("SdffArchiveInputStream.doExtract: Checksum for " + extractFile.getName() + " is calculated as " + calculatedCrc + " but was expected to be " + extractCrc );
			throw new RuntimeException("Corrupt SDFF Archive - invalid checksum for "+extractFile.getName());
		}

		
	}
	
	
	
	
	
	/*
	 * close - closes the jar file that is open
	 */
	public void close(){
		try {
			jarIn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * setExtractSdffHeaderName - sets the name that will be used to save the sdff header
	 *			
	 */
	public void setExtractSdffHeaderName(String extractSdffHeaderName){
		this.extractSdffHeaderName = extractSdffHeaderName;
	}
	
	
	/*
	 * getExtractSdffHeaderName - returns the saved name of the sdff header
	 *			
	 */
	public String getExtractSdffHeaderName(){
		return extractSdffHeaderName;
	}
	
	/*
	 * setExtractOriginalDumpName - sets the name that will be used to save the original dump
	 *			
	 */
	public void setExtractOriginalDumpName(String extractOriginalDumpName){
		this.extractOriginalDumpName = extractOriginalDumpName;
	}
	
	
	/*
	 * getExtractOriginalDumpName - returns the saved name of the original dump
	 *			
	 */
	public String getExtractOriginalDumpName(){
		return extractOriginalDumpName;
	}
		
	
	/*
	 * Class SdffArchiveData
	 * Is used to decompose the archive data held in the entry extra field
	 */
	private class SdffArchiveData{
		String contentType;
		long crc;
		long size;
		
		
		SdffArchiveData(String sdffArchiveData){
			StringTokenizer st = new StringTokenizer(sdffArchiveData,"/");
			this.contentType = st.nextToken();
			this.crc = Long.parseLong(st.nextToken());				
			if (newSdffFormatVersion == 1)
				this.size = 0;
			else
				this.size = Long.parseLong(st.nextToken());
		}
	}
}
