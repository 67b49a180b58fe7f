/*
 * Builds the environment record for an extracted dump from the JVM library directory and writes it
 * to an Sdff stream. The constructor pads both paths to a multiple of four characters. printSdff
 * then writes a zero slot, an "ENVDATA " tag, the version bytes, each path with its length,
 * padding and a -1 marker, and then calls printLength with the record's start offset.
 */
package com.ibm.jvm.dump.extract;

import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.sdff.Sdff;

import java.io.File;
import java.io.IOException;

public class AIXEnvData extends ExEnvData
	{
	byte []		javaVersion = new byte[32];
	StringBuffer   	javaDLLDir;
    StringBuffer   	javaHome;
    static String 	threeSpaces = "   ";

	AIXEnvData(String dllDir)
		{
		javaDLLDir = new StringBuffer(dllDir);
		// Pads with one to three spaces so the path ends on a four-byte boundary; a 10-character
		// path gets 2 spaces, giving 12.
		if ((dllDir.length() % 4) != 0)
			{
			javaDLLDir.append(threeSpaces.substring(0,(4 - (dllDir.length() % 4))));
			}
		javaHome = new StringBuffer(new File(dllDir).getParent());
		if ((javaHome.length() % 4) != 0)
			{
			javaHome.append(threeSpaces.substring(0,(4 - (javaHome.length() % 4))));
			}
		javaVersion = ("-|java-version|--|java-version|-").getBytes();
		}

	void printSdff(Sdff sdff) throws IOException
		{
		DvUtils.trace("Printing Environment",2, false);
		DvUtils.trace("java version is " + new String(javaVersion) + "\njavaHome is " + javaHome + "\njavaDLLDir is " +  javaDLLDir, 2, false);
		long eStart = sdff.getFilePointer();
		sdff.writeLong(0);
		sdff.writeBytes("ENVDATA ");
		sdff.write(javaVersion);
		sdff.writeInt(javaHome.length());
	    sdff.writeBytes(javaHome.toString());
	    sdff.writeInt(javaDLLDir.length());
	    sdff.writeBytes(javaDLLDir.toString());
	    sdff.align(4);
	    for (int i = 1; i <= 2; i++)
	    	{
	    	sdff.writeInt(0);
	    	}
		sdff.writeLong(-1);
		sdff.printLength(eStart);
		sdff.align(8);
		DvUtils.trace("Environment: wrote " + (sdff.getFilePointer() - eStart) + "bytes", 2, false);
		}
	}
