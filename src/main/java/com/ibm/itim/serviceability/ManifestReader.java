/*
 * Prints, for each jar path argument, its name, its entry count and the attributes of every
 * manifest section whose name contains "Serviceability". Each jar is handled in its own try, so
 * one bad file does not stop the rest. The finally block prints a separator after every argument,
 * whether it succeeded or failed.
 */
package com.ibm.itim.serviceability;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A simple utility to check jar manifests for serviceability information.
 * 
 */
public class ManifestReader {
	public static void main(String[] args) {
		ManifestReader readerCtx = new ManifestReader();
		readerCtx.run(args);
	}
	
	public void run(String[] args) {
		for (int i = 0; i < args.length; i++) {
			try {
				System.out.println("File Name: " + args[i]);
				JarFile jf = new JarFile(new File(args[i]));
				
				System.out.println("Entries:   " + jf.size());
				
				// getManifest returns null for a jar without a manifest. The NullPointerException
				// this causes on the next line is what the catch below reports as having no
				// serviceability information.
				Manifest mft = jf.getManifest();
				Iterator sections = mft.getEntries().keySet().iterator();
				while (sections.hasNext()) {
					String sectionName = sections.next().toString();
					
					// This is a plain substring match, so any section whose name contains the word
					// anywhere is listed with all of its attributes.
					if (sectionName.indexOf("Serviceability") != -1) {
						System.out.println(" " + sectionName);
						Iterator attr = mft.getAttributes(sectionName).entrySet().iterator();
						while (attr.hasNext()) {
							System.out.println("  " + attr.next());
						}						
					}
				}
				
			} catch (IOException e) {
				System.err.println( "Error Reading Jar File: " + e.getMessage() );
			} catch (NullPointerException ne) {
				System.out.println("  No Serviceability Information.\n");
			} finally {
				System.out.println("\n -------------- \n");
			}
		}
	}
}
