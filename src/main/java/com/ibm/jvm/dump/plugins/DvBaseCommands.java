/*
 * Serves the base console commands of a dump viewer. The commandsSupported table maps each verb,
 * verb abbreviation, modifier and modifier abbreviation to the name of a public method here. The
 * caller fills the inherited paramString, verbModifier and seperator fields and then invokes that
 * method. Most handlers collect lines in a Vector, pass them to cpr.output and set forcedEnd.
 * Handlers read the open dump from DvConsole.theDump and share the current ASID, PID, THREAD,
 * CURRJVM and FINDNEXT values through DvUtils.getValue and setValue, so a SET changes what later
 * display, find and whatis commands work on.
 */
package com.ibm.jvm.dump.plugins;

import com.ibm.jvm.dump.format.CTypeObject;
import com.ibm.jvm.dump.format.Dumpviewer;
import com.ibm.jvm.dump.format.DvAddress;
import com.ibm.jvm.dump.format.DvAddressException;
import com.ibm.jvm.dump.format.DvAddressSpace;
import com.ibm.jvm.dump.format.DvConsole;
import com.ibm.jvm.dump.format.DvDump;
import com.ibm.jvm.dump.format.DvLoaded;
import com.ibm.jvm.dump.format.DvMemRanges;
import com.ibm.jvm.dump.format.DvMemoryFind;
import com.ibm.jvm.dump.format.DvModule;
import com.ibm.jvm.dump.format.DvProcess;
import com.ibm.jvm.dump.format.DvRas;
import com.ibm.jvm.dump.format.DvRegister;
import com.ibm.jvm.dump.format.DvThread;
import com.ibm.jvm.dump.format.DvUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/*******************************************************************************
	This is the comand plugin for all supported comands.  As new comands
	are added the getSyntax() method must be updated.  The structure of this
	array is as follows:
	
	{"VERB","VERB ABBR","MOD","MOD ABBR","actual method to be invoked"}
	
	"actual method" is simply the name of the java method supporting the
	request.  It MUST be a public method in THIS class
	
	NOTE: Wildcard characters are :
			- to match any verb use a "?" in that location
			   . must be unique to base command support
			   . e.g. "getHelp" matches two wildcard
			   . will match only if no match to real verb
			     is found.
			- a "*" in verb forces a match with anything.
				  . no other verb will be examined
				  . cannot use with * for modifier
				  . command is invoked even if modifier not found
			- a "?" in modifier forces a match on anything.
				  . will match any modfier with supplied verb  
			- a "*" in modifier force a match on anything.
				  . will match any modfier with supplied verb,
				    even if no match on verb or verb abbrev.
				  . no other modifier will be examined  
				  . cannot use with * for verb
	Because multiple plugins can be added with different commands the method
	contained herein may be invoked directly by a non-base plugin.   In this
	case it is quite reasonable for the plugin to change the paramString.
	The rules are ....if you want the variable to be setup ....then set it up.
*******************************************************************************/
public class DvBaseCommands extends CommandPlugin
{

private static String thisName = "com.ibm.jvm.dump.plugins.DvBaseCommands";
static DvMemoryFind dvMemoryFind;

// remember the previous command
	private static String prevVerb = null;
	/**
	 * These static fields are shared by every instance, and reset() sets all four back to null
	 * together.
	 */
	private static String prevModifier = null;
	private static String prevParms = null;
	private static String prevSeperator = null;

/**
 * Creates the command plugin and registers it as the current instance
 */
public DvBaseCommands()
{
	super();

	// The static selfRef is overwritten by every construction, so it always refers to the most
	// recently created instance.
	selfRef = this;

	// Dumpviewer.savedDvbc receives this instance as well, but only when a GUI was requested.
	if (true == DvConsole.bGuiRequested)
	{
		Dumpviewer.savedDvbc = this;
	}

	return;
}

// concatenation of each verb/modifier combo
private static String commandsSupported[] = {

  "SET,S, , ,showSettings"
  ,
  "SET,S,?,?,doSetHelp"
  ,
  "SET,S,*,*,setValue"
  ,
  "SET,S,THREAD,THREAD,setThread,Y,N"
  ,
  "SET,S,ASID,ASID,setASID,Y,N"

  ,
  "SET,S,PID,PID,setPID,Y,N"

  ,
  "SET,S,CURRJVM,JVM,setCurrentJvm,Y,N"

  ,
  "DISPLAY,D,AS,A,displaySpaces,Y,N",
  "DISP,DIS,AS,A,displaySpaces,Y,N",

  "DISPLAY,D,SYSTEM,SYS,displaySystem,Y,N",

  "DISP,DIS,SYSTEM,SYS,displaySystem,Y,N",

  "DISPLAY,D,SYSTEM,S,displaySystem,Y,N",

  "DISP,DIS,SYSTEM,S,displaySystem,Y,N",

  "DISPLAY,D,MMAP,MM,displayMMAP,Y,N",

  "DISP,DIS,MMAP,MM,displayMMAP,Y,N",

  "DISPLAY,D,MEMORY,M,displayMemory,Y,N",

  "DISP,DIS,MEMORY,M,displayMemory,Y,N",
  "DISPLAY,D,MEMORY,MEM,displayMemory,Y,N",

  "DISP,DIS,MEMORY,MEM,displayMemory,Y,N",
  "DISPLAY,D,THREAD,T,displayThread,Y,N",
  "DISP,DIS,THREAD,T,displayThread,Y,N",

  "DISPLAY,D,THR,TH,displayThread,Y,N",
  "DISP,DIS,THR,TH,displayThread,Y,N",

  "DISPLAY,D,INT,I,displayInt,Y,N",
  "DISP,DIS,INT,I,displayInt,Y,N",

  "DISPLAY,D,LONG,L,displayLong,Y,N",
  "DISP,DIS,LONG,L,displayLong,Y,N",

  "DISPLAY,D,POINTER,P,displayPtr,Y,N",
  "DISP,DIS,POINTER,P,displayPtr,Y,N",

  "DISPLAY,D,POINTER,PTR,displayPtr,Y,N",
  "DISP,DIS,POINTER,PTR,displayPtr,Y,N",

  "DISPLAY,D,PROCESS,PROC,displayProcess,Y,N",
  "DISP,DIS,PROCESS,PROC,displayProcess,Y,N",

  "DISP,DIS,h,?,doDisplayHelp,N,N",
  "DISPLAY,D,h,?,doDisplayHelp,N,N",

  "HELP,?, , ,displayHelp",
  // want this to show overall help
  "HELP,H, , ,displayHelp",

  "HELP,?,*,*,displayHelp",
  "HELP,H,*,*,displayHelp",

  "FINDNEXT,FN, , ,findNext,Y,N",

  "FINDPTR,FP,*,*,findPointer,Y,N",

  "FIND,F,*,*,findInMemory,Y,N",

  "SANITYCHECK,SANCHK,*,*,doSanityCheck,Y,N",

  "WHATIS,W,*,*,whatIs,Y,N"
  ,
  "DIS,D,PLUGINS,PL,displayPlugins,N,N"
  ,
  "DISP,DISPLAY,PLUGINS,PL,displayPlugins,N,N"

  ,
  "DEL,DELETE,PLUGIN,PL,deletePlugin,N,N"
  ,
  "REM,REMOVE,PLUGIN,PL,deletePlugin,N,N"

  ,
  "ADD,ADD,PLUGIN,PL,addPlugin,N,N"
  };



/*******************************************************************************
	Pointer to myself
*******************************************************************************/
public static DvBaseCommands selfRef;


/**
 * Retrieve plugin name.  Normally a short description of
 * the plugin.
 *
 * @return name as String
 */
public String pluginName()
{
	// displayPlugins prints this text after the class name of each loaded plugin.
	return "Base Support commands Plugin";
}

/*******************************************************************************
	Sets the dump name.  Intended to facilitate resetting of DV without
	major re-opens since not all platform's dumps can be easily reopened.
*******************************************************************************/
private void setDump (String aDump, Vector outPut)
{
	// bWriteable decides whether the dump is opened at all. It becomes true only when an existing
	// index file is writable, or when a trial index file could be created and deleted.
	boolean bWriteable = false;

	// setWorkDir stores WorkDir with a trailing separator, so the index path below is built by
	// plain concatenation. With no WorkDir the index sits beside the dump, for example /dumps/core
	// is probed as /dumps/core.nidx.
	String wd = DvUtils.getValue("WorkDir");


	File f = new File(aDump);

	// A missing dump file ends with only an error line: bWriteable stays false and no state
	// changes.
	if (false == f.exists() )
	{
		outPut.add ("\nERROR - Dump file " + f + " does not exist");
		bWriteable = false;
	}
	else
	{

		String justDumpName = f.getName();

		// checking now for ability to write so it happens early
		File nibFile;

		if (null == wd)
		{
			nibFile = new File (aDump + ".nidx");
		}
		else
		{
			nibFile = new File (wd + justDumpName +".nidx");
		}

		// An index left by an earlier run is reused only if it can be written. A read-only one
		// stops the open with advice to use SET WORKDIR.
		if (nibFile.exists())
		{
			if (nibFile.canWrite())
			{
				outPut.add ("Existing names index file found.");
				bWriteable = true;
			}
			else
			{
				outPut.add ("\n*** ERROR - Existing names index is read-only.");
				outPut.add("File permissions do not permit opening of the dump.");
				outPut.add("The dump must be on a read-write drive and directory or");
				outPut.add(" \"Set Workdir\" can be used to direct index file output.");
				bWriteable = false;
			}


		}
		else
		{

			// A throwaway TEST file is written and then deleted, which proves the index location
			// accepts files before any dump plugin is asked to open the dump.
			try
			{
				PrintWriter pw =
					new PrintWriter(new BufferedWriter(new FileWriter(nibFile)));
				pw.println("TEST");
				pw.close ();
				nibFile.delete();
				bWriteable = true;
				outPut.add ("Confirmed that permissions allow names index file to be written.");
			}
			catch (IOException e)
			{
				bWriteable = false;

				outPut.add ("\n*** ERROR - Unable to write names index file " + nibFile);
				outPut.add("File permissions do not permit opening of the dump.");
				outPut.add("The dump must be on a read-write drive and directory or");
				outPut.add(" \"Set Workdir\" can be used to direct index file output.");

			}

		}
	}

	if (true == bWriteable)
	{
		// findDumpPlugin returns null when no dump plugin takes the file; in that case this method
		// leaves DvConsole's dump as it was.
		DvDump dump = DvUtils.findDumpPlugin(aDump);

		if (dump != null)
		{
			outPut.add( "Dump successfully opened\n\n");
			// The dump is installed and the DUMP setting recorded before DvUtils.getSuffix is
			// consulted.
			DvConsole.setTheDump(dump, outPut, aDump);
			DvUtils.setValue("DUMP", aDump);

			// The suffix names a supplemental properties file, for example suffix X leads to
			// DvX.properties.
			String suff = DvUtils.getSuffix();

			if (null != suff)
			{
				String propFileName = "Dv" + suff + ".properties";

				outPut.add("Suffix established as " + suff);
				outPut.add("   Will now attempt load of " + propFileName);
				outPut.add("   to find supplemental command plugins\n");

				{
					// If the supplemental file is not found, supplementalP is null and the plugins
					// loaded so far stay in effect.
					DvConsole.supplementalP =
						DvUtils.findPropertiesFile("Dv" + suff + ".properties");

					if (null != DvConsole.supplementalP)
					{
						// The plugin list is rebuilt with findCommandPlugins(true, ...) and the
						// command table refreshed only when the file defines CommandPlugins. A
						// file without that key changes nothing.
						String supplemental =
							DvUtils.getSuppProperty("CommandPlugins");
						outPut.add("\n" + propFileName + " found \n");
						if (null != supplemental)
						{
							// must be a reset so that set formatfile will
							// work!!!

							DvConsole.commandPlugins =
								DvUtils.findCommandPlugins(true, outPut);

							DvConsole.refreshCommands();
						}
					}
					else
					{
						outPut.add("\n !!! " + propFileName + " not found !!!" );
						outPut.add(" !!! Previously loaded plugins remain in place.\n" );

					}
				}
			}
			else
			{
				outPut.add(
					"Suffix was null - command plugins might need hand loading" );
				outPut.add(
					"   \"Dis pl verbose\" will show what plugins and commands available\n"
				 );
			}

			// adding these two lines in case a the fundamental structure of
			// the current dump has changed AND the converse also true
			dump.getAddressSpaces();
			// After getAddressSpaces, setTheDump and the DUMP value are applied a second time, so
			// the console state is set up again against the address spaces as read now.
			DvConsole.setTheDump(dump, outPut, aDump);
			DvUtils.setValue ("DUMP", aDump);
		}
		else
		{
			outPut.add("Dump open failure!!!!");
		}

	}

} // setDump


private void setOutput (String aOutput)
{
	// An argument of * restores the stream DvConsole saved and turns echo off. Any other argument
	// is taken as a file name, opened for appending with autoflush, and echo is turned on.
	if (aOutput.trim().equals("*")) // If parameter is '*'
    {
		System.setOut(DvConsole.getOriginal_output()); // Revert to System.out
		cpr.output(" Output stream redirected to original (System.out)"); // Display that message
		DvConsole.echoOn = false; // Disable echo

    }
    else{

		try
		{
			// Append mode keeps the existing contents of the file, so repeated runs that use the
			// same output file accumulate in it.
			FileOutputStream fos = new FileOutputStream(aOutput, true);
			PrintStream aOut = new PrintStream(fos,true);
			System.setOut(aOut);
			cpr.output(" Output stream: " + aOutput); // Display that message
			DvConsole.echoOn = true; // Enable echo

		}
		catch (FileNotFoundException e)
		{
			// If the open fails, System.out and the echo flag keep their previous values and only
			// a message is shown.
			cpr.output(" Invalid output stream: " + aOutput); // Display that message
		}
		catch (SecurityException e)
		{
			//Results from the lack of write permission preventing you from writing a (possibly dummy) file to the desired destination
			cpr.output(" Unable to write to: " + aOutput); // Display that message
		}
    }
}

private void setError (String aError)
{
	// Works like setOutput but for System.err, and leaves the echo flag untouched.
	if (aError.trim().equals("*")) // If parameter is '*'
    {
		System.setErr(DvConsole.getOriginal_error()); // Revert to System.err
		cpr.output(" Error stream redirected to original (System.err)"); // Display that message
    }
    else{

		try
		{
			FileOutputStream fos = new FileOutputStream(aError, true);
			PrintStream aOut = new PrintStream(fos,true);
			System.setErr(aOut);
			cpr.output(" Error stream: " + aError); // Display that message

		}
		catch (FileNotFoundException e)
		{
			cpr.output(" Invalid error stream: " + aError); // Display that message
		}
		catch (SecurityException e)
		{
			//Results from the lack of write permission preventing you from writing a (possibly dummy) file to the desired destination
			cpr.output(" Unable to write to: " + aError); // Display that message
		}

    }
}

/**
	Setup directory names (lib extract, WorkDir, DumpDir)
*/
private String setWorkDir(String aWorkDir, String dirDescription)
{
	// wd stays null unless every check passes. setValue then stores that null for the setting, so
	// an unusable directory clears the setting rather than keeping the bad path.
	String  wd = null;

	try
	{
        File wdFile;

		wdFile = new File (aWorkDir);

        if (wdFile.exists())
        {
			if (wdFile.isDirectory())
			{
				if (wdFile.canWrite())
				{
					try
					{
						// In addition to canWrite, a real temporary file with prefix DvC is
						// created in the directory. It is removed when the JVM exits, not
						// immediately.
						File tempFile =
							File.createTempFile(
								"DvC", null, wdFile);
						tempFile.deleteOnExit();

						wd = aWorkDir;

						// The separator is appended when missing so callers can add file names
						// directly, for example /tmp/work becomes /tmp/work/ where the separator
						// is a slash.
						String fs = System.getProperty("file.separator");

						if (false == wd.endsWith(fs))
						{
							wd = wd + fs;
						}

						cpr.output (" " + dirDescription + " set to: " + wd);

					} catch (IOException e2)
					{
						cpr.output (" !!!Error: " + aWorkDir +
							" is not a writeable directory");
					}
				}
				else
				{
					cpr.output (" !!!Error: " + aWorkDir +
						" is not a writeable directory");
				}
			}
			else
			{
				cpr.output (" !!!Error: " + aWorkDir + " is not a directory");
			}
		}
		else
		{
			cpr.output (" !!!Error: " + aWorkDir + " does not exist");
		}
	}
	catch (SecurityException eSecurity)
	{
		// A SecurityException from any of the File checks is reported separately. Every other
		// exception is reported with its text, and both leave wd null.
		cpr.output (" !!!Error: " + aWorkDir +
						" not accessible (SecurityException)");
	}
    catch (Exception e)
	{
        cpr.output (" !!!Error: " + aWorkDir +
                    " invalid ( " +
                    e.toString() + ")");
    }

    return wd;
}


private void setTrace(String traceAction)
{
	// A null action only reports the current state. ON and OFF are matched without regard to case,
	// so on or Off work, and anything else is echoed back as not understood.
	if (null == traceAction)
	{
		if (DvUtils.isTraceOn())
		{
			cpr.output ("Trace is curently ON");
		}
		else
		{
			cpr.output ("Trace is curently OFF");
		}
	}
	else
	if ( traceAction.toUpperCase().equals ("ON"))
	{
		cpr.output (" Setting trace ON");
		DvUtils.enableConsoleTrace (true);
	}
	else
	if ( traceAction.toUpperCase().equals ("OFF"))
	{
		cpr.output (" Setting trace OFF");
		DvUtils.enableConsoleTrace (false);
	}
	else
	{
		cpr.output (" What does \"" + traceAction + "\" mean?");
	}

}

/*******************************************************************************
		dis mmap

*******************************************************************************/
public void displayMMAP ()
{
	DvMemRanges memRange[];

	DvDump theDump = null;
	theDump = DvConsole.theDump;
	String stringToSend;

	stringToSend = "\nMemory Map Table\n================\n";

	// One string is built: a header per address space, then one line per memory range with its
	// start in hex and its length. An address space whose getMemRanges is null gets a single note
	// instead.
	DvAddressSpace[] as = theDump.getAddressSpaces();

	for (int y = 0; y < as.length; y++)
	{
		stringToSend += "\n\n AddressSpace: " + as[y].id() + "\n";
		memRange = as[y].getMemRanges();
		if (null != memRange)
		{
			String[] addressRangeArray = new String[memRange.length];
			DvAddress theDvAddress = null;
			long lengthOfMemory[] = new long[memRange.length];

			for (int z = 0; z < memRange.length; z++)
			{
				theDvAddress = memRange[z].addressStart();
				theDvAddress.convertToHex();

				stringToSend += "\nAddress:"
				  + memRange[z].addressStart().convertToHex() + "   "
				  + "Length :" + memRange[z].length();

			}

		}
		else
		{
			stringToSend += "No memory ranges known for this address space\n";

		}
	}

	cpr.output (stringToSend);
	// forcedEnd tells the caller the command has finished. formatMemory also reads it after each
	// page and stops when it is set.
	forcedEnd = true;
}


/*******************************************************************************
	Returns syntax for this plugin.
*******************************************************************************/
public String[] getSyntax()
{
	// The static table itself is returned, not a copy, so a change a caller makes to the array
	// affects dispatch for every instance.
	return commandsSupported;
}


public void displayProcess ()
{
	Vector output = new Vector();
	String processID = null;

	Vector aSignalText = new Vector();

	output.add( "\nProcess Information\n===================");

	try
	{
		// A null paramString throws NullPointerException here, which is caught, so processID stays
		// null and only the current PID is shown. A parameter of * shows every process. Any other
		// parameter matches no process, so only the headings appear.
		processID = new String(paramString.toUpperCase().trim());
	}
	catch (NullPointerException e)
	{
	}

	DvDump theDump = DvConsole.theDump;

	int aIntValue = theDump.getArchitecture();

	// An architecture code outside ARCHITECTURE_DESCRIPTION is caught and printed as a raw number
	// instead of a description.
	try
	{
	output.add( "Architecture: " +
				DvDump.ARCHITECTURE_DESCRIPTION[aIntValue]);
	}
	catch (ArrayIndexOutOfBoundsException e)
	{
		output.add ("Architecture: " + "Unexpected architecture value(" + aIntValue + ")");
	}

	DvAddressSpace[] as = theDump.getAddressSpaces();

	String currentPid = DvUtils.getValue("PID");

	// Every process in every address space is tested against the condition below, so * lists them
	// all.
	for (int x = 0; x < as.length; x++)
	{
		DvProcess[] p = as[x].getProcesses();

		for (int y = 0; y < p.length; y++)
		{
			// this shows that PROC or PROCESS matches
			// if the modifier had an *
			if (
				(null != processID && processID.equals("*"))
				||
					(null == processID &&
					 p[y].id().equals(currentPid))
			   )
			{
				output.add( "\n\nAddressSpace: " +
							as[x].id() +
							"   Process: " + p[y].id());

				output.add( "Signal      : " + p[y].getSignal() + "............\n");


				DvThread[] t = null;
				t = p[y].getThreads();



				for (int z = 0; z < t.length; z++)
				{
					if (false == t[z].isJava())
					{
						output.add( "Thread: " + t[z].id() + "  Not a java thread");
					}
					else
					{
						// Java thread ids are shown with a 0x prefix and padded by
						// DvUtils.rJustify to a width of 10, so the columns line up.
						String b = "0x"+t[z].id();
						String c = DvUtils.rJustify(b, 10);

						String b2 = t[z].eeAddress().convertToHex();

						b2 = "0x" + DvUtils.rJustifyZ(b2, 0);

						output.add(" Thread: " + c + "  ExecEnv: " + b2 + "  Thread name: " + t[z].getThreadName(as[x]));
					}
				}
				// Environment variables are read through the JVM RAS structure in this process's
				// address space.
				addEnvironment (theDump, as[x], output);

				DvLoaded loaded = null;

				// getLoaded can fail with an Error
				try {
					// An Error from getLoaded is swallowed so one unreadable process does not stop
					// the listing. loaded then stays null and the placeholder text is used.
					loaded = p[y].getLoaded();
				} catch (Error e) {}

				if (null != loaded)
				{
					output.add(loaded);
				}
				else
				{
					output.add(" ===================================================\n"
						+ " --- No loaded information for this process ---\n"
						+ " ===================================================");
				}
			}
		}
	}

	output.add("\n");
	cpr.output( output );
	forcedEnd = true;
}



private void addEnvironment (
            DvDump theDump, DvAddressSpace as, Vector output)
{

	// The outer catch swallows every exception, so a failure at any step just ends the list with
	// the lines already added.
	try {

		DvDump aDvDump = theDump;

		DvRas aRas = theDump.getRas();

		output.add("\nEnvironment Variables\n=====================\n");

		// The jvm_ras_t structure at aRas.jvmRas is overlaid as a typed object to reach
		// ras.data.envPtr. That field holds the address of an array of pointers, and each pointer
		// names one zero-terminated string.
		CTypeObject envCto = new CTypeObject("jvm_ras_t", aRas.jvmRas,  as);

		// struct ENVelement_s *
		DvAddress ctoAddr =
			new DvAddress(
				envCto.getField("ras.data.envPtr").getValue());
		DvAddress currentAddr = null;

		// struct ENVelement_s
		if (ctoAddr.getAddressAsLong() != 0)
		{
			currentAddr = as.readPointer(ctoAddr);
		}
		else
		{
			output.add ("\n    **** No environment variables found  ****");
		}

		// The walk ends at the first zero pointer in the array. With 8-byte pointers the entries
		// are read at envPtr, envPtr+8, envPtr+16 and so on.
		while (currentAddr != null && currentAddr.getAddressAsLong() != 0)
		{
			byte[] nextVar = as.readBytes(currentAddr, 1024);

			String env = DvUtils.getStringFromBytes(nextVar);

			// EBCDIC system: decode the zero-terminated bytes as Cp1047
			if (aDvDump.getSystemType( ) == 4)
			{
			// For system type 4, the block is read again and cut at the first zero byte, or kept
			// at all 1024 bytes if none is found, before decoding as Cp1047.
			byte[] nextBytes =  null;
			nextBytes = as.readBytes(currentAddr, 1024);
			int i;
			for (i = 0; i < 1024; i++)
			{
			  if (nextBytes[i] == 0)
			  {
				break;
			  }
			}

			byte[] envBytes = new byte[i];
			System.arraycopy(nextBytes, 0, envBytes, 0, i);

			env = new String(envBytes, "Cp1047");
			}

			// The cursor moves by one pointer width before the next array element is read, so the
			// read order matches the array layout.
			ctoAddr.offsetBy(as.pointerSize());

			output.add( env );

			currentAddr = as.readPointer(ctoAddr);
		}

	  } catch (Exception e) {
	}

}


public void displaySystem()
{
	// The no-argument form starts from an empty vector, while the Vector form lets a caller
	// prepend its own lines.
	displaySystem(new Vector());
}

public void displaySystem(Vector output)
{
	DvDump theDump = null;
	theDump = DvConsole.theDump;


	output.add("\n   System Summary\n   ==============\n");

	output.add("fullVersion: " + DvConsole.fullVersion);

	// An out-of-range architecture, system or subsystem code falls back to entry 0 of the matching
	// table, followed by the raw code. For example, system code 99 prints entry 0 then (99).
	int architectureInt = theDump.getArchitecture();

	try
	{
		output.add( "  " +
					DvDump.ARCHITECTURE_DESCRIPTION[architectureInt]	);
	}
	catch (ArrayIndexOutOfBoundsException e)
	{
		output.add (
			"  " +
			DvDump.ARCHITECTURE_DESCRIPTION[0] +
			" (" + architectureInt + ")");
	}

	DvAddressSpace[] as = theDump.getAddressSpaces();

	int noAs = as.length;

	output.add( "  Number of Address Spaces: " + noAs);

	int nProc = 0;
	// The process count is summed across all address spaces, for example 2 address spaces holding
	// 1 and 3 processes give 4.
	for (int x=0; x<noAs; x++)
	{
		DvProcess p[] = as[x].getProcesses();

		nProc += p.length;
	}

	output.add( "  Number of Processes     : " + nProc);

	int systemInt = theDump.getSystemType();

	try{
	output.add( "  System                  : " +
				DvDump.SYSTEM_DESCRIPTION[systemInt]   );
		}
	catch (ArrayIndexOutOfBoundsException e)
	{
		output.add (
			"  System                  : " +
			DvDump.SYSTEM_DESCRIPTION[0] +
			" (" + systemInt + ")");

	}

	int subsystemInt = theDump.getSubSystemType();

	try{
	output.add( "  SubSystem               : " +
				DvDump.SUBSYS_DESCRIPTION[subsystemInt] );
	}
	catch (ArrayIndexOutOfBoundsException e)
	{
		output.add (
			"  SubSystem               : " +
			DvDump.SUBSYS_DESCRIPTION[0] +
			" (" + subsystemInt + ")");
	}

	// The processor and current-process fields always print ? here.
	output.add( "  Processor (number)      : " +
				"?" + "(" + "?" + ")");
	output.add( "  Processor subtype       : " +
				"?" );

   output.add( "  Current process id      : " + "?");

	// The JVM count is the size of the list DvConsole.getJvmsInDump returns, the same list
	// setCurrentJvm searches.
	output.add( "  Number of JVMs found    : " + DvConsole.getJvmsInDump().size() );

	cpr.output( output );
	forcedEnd = true;
}


public void displayMemory()
{
	// The output vector is filled by displayMemory(Vector) and printed here, which lets
	// displayInt, displayLong and displayPtr reuse the same parsing.
	Vector output = new Vector();

	displayMemory(output);
	cpr.output( output );
	forcedEnd = true;
}

//     0123456789ABCDEF: 0123 4567 89AB CDEF 0123 4567 89AB CDEF 0123 4567 89AB CDEF 0123 4567 89AB CDEF 0123 4567 89ABC DEFG
public void displayMemory(Vector output)
{
	//converts storage dump to something usable

	DvUtils.writetoTrace( " Entry: displayMemory (" + paramString + ")" );

	String paramPassed = null;
	Vector splitParams = new Vector();

	try
	{
		// The parameter has the form address[,length[,format]] and is upper-cased, so format
		// letters and hex digits can be typed in either case.
		paramPassed = new String(paramString.toUpperCase().trim());
	}
	catch (NullPointerException e)
	{
	}

	// validateDisDump adds its own message and returns false for no parameter, for more than 3
	// tokens, or for a bad format letter. In that case nothing is read.
	if ( false ==
			validateDisDump(paramPassed, output))  // this puts out the error!!!!
	{
		forcedEnd = true;
		return;
	}

	StringTokenizer st = new StringTokenizer(paramPassed, ",");
	String mem;

	mem = null;

	// After validation there are between 1 and 3 tokens, so mem is set here.
	if (st.countTokens() != 0)
	{
		mem = st.nextToken();
	}

	if (null != mem)
	{
		splitParams.add(mem);

		while (st.hasMoreTokens())
		{
			splitParams.add(st.nextToken());
		}
	}

	// mem is there ... but we want to default len to 256 if not specified

	if (splitParams.size() == 1)
	{
		splitParams.add("256");
	}

	// mem will be either MEM or @MEM

	String theFormat = null;

	// the format is the third parameter: P, L, I, A or E

	if (splitParams.size() == 3)
	{
		// A third token is the format letter. Because the parameter was upper-cased, comparisons
		// below use capital letters.
		theFormat = (String) splitParams.elementAt( 2 );
	}


	// All reads use the address space that DvUtils.getAPT returns for A, not a value given in the
	// command.
	DvAddressSpace as = (DvAddressSpace) DvUtils.getAPT(DvConsole.theDump, "A");
	DvAddress a;


		// In the @ form, a pointer of the dump's width (8 bytes on 64-bit, 4 otherwise) is read at
		// the given address and its value replaces mem. For example, @1000 on a 32-bit
		// little-endian dump holding 78 56 34 12 at 0x1000 displays from 0x12345678.
		if ('@' == mem.charAt(0))
		{
			// indirect: read the pointer stored at the given address
			String indirect = mem.substring(1);
			long longAddress = 0;

			try
			{
				longAddress = DvUtils.hexToLong(indirect);
			}
			catch (NumberFormatException nfe)
			{
				output.add( "Invalid Address Specified");

				return;
			}

			DvDump theDump = DvConsole.theDump;

			DvAddress theAddress =
				as.createAddress( longAddress );

			byte[] addr = null;

			if (true == DvUtils.is64BitSystem( theDump.getArchitecture() ) )
			{
				try
				{
					addr = as.readBytes(theAddress, 8);
				}
				catch (DvAddressException dvae)
				{
				}

				if (addr != null && addr.length == 8)
				{
					// mem is replaced by the pointer read; on little-endian dumps the bytes are
					// reversed into big-endian hex first.
					if (false == DvUtils.isBigEndian( theDump.getArchitecture() ))
					{
						mem = DvUtils.bytesToHexString(DvUtils.convertToBigEndian(addr));
					}
					else
					{
						mem = DvUtils.bytesToHexString(addr);
					}
				}
			}
			else
			{
				try
				{
					addr = as.readBytes(theAddress, 4);
				}
				catch (DvAddressException dvae)
				{
				}

				if (addr != null && addr.length == 4)
				{
					if (false == DvUtils.isBigEndian( theDump.getArchitecture() ))
					{
						mem = DvUtils.bytesToHexString(DvUtils.convertToBigEndian(addr));
					}
					else
					{
						mem = DvUtils.bytesToHexString(addr);
					}
				}
			}

			// Only a failed pointer read leaves addr null and stops the command with this message.
			if (addr == null )
			{
				output.add( "Not a viewable address following @");
				return;
			}
		}

		// A 0x prefix is accepted and removed before the hex text is parsed.
		String hexAddress = DvUtils.remove0x(mem);

		long longAddress = 0;

		try
		{
			longAddress = DvUtils.hexToLong(hexAddress);
		}
		catch (NumberFormatException nfe)
		{
			output.add("Invalid Address Specified");

			return;
		}


        Integer maxLength;
        try
        {
		    // A length that is not a number falls back to 256, the same as an omitted length.
		    maxLength = new Integer((String) splitParams.elementAt(1));
        }
        catch (Exception e)
        {
            maxLength = new Integer(256);
        }

		int lengthInt256 = maxLength.intValue();

		a = as.createAddress(longAddress);

		byte[] memory = null;

		try
		{
			// readBytes may return fewer bytes than requested. The loop then asks for the rest at
			// the following address until enough bytes arrive, a read returns null, or a
			// DvAddressException ends it. For example, asking for 256 bytes and getting 100 leads
			// to a read of 156 bytes at address+100.
			memory = as.readBytes(a, lengthInt256);

			// short read: keep reading until the requested length is
			// reached or no more data is available
            if (memory != null && memory.length < lengthInt256)
       		{
				boolean bGotEnough = false;

				int newLength = lengthInt256 - memory.length;

				while (false == bGotEnough)
				{
					byte[] extra = null;
					try
					{
						// Each follow-up read starts right after the bytes gathered so far and
						// asks only for the bytes still missing.
						extra = as.readBytes(
								new DvAddress(longAddress+memory.length),
								newLength);
					}
					catch (DvAddressException dvae)
					{
						bGotEnough = true;
					}

	            	if (null != extra)
    	            {
    	        	    // now we have 2 lumps to glue back together
                        byte[] grand = new byte[memory.length + extra.length];

						int j;

						for (j = 0; j < memory.length; j++)
						{
							grand[j] = memory[j];
						}

						for (j=0; j<extra.length; j++)
						{
							grand[j+memory.length] = extra[j];
						}

						memory = grand;

						newLength = lengthInt256 - memory.length;

                		if (newLength<=0)
               	    	{
               		    	bGotEnough = true;
               			}
            		}
					else
					{
						bGotEnough = true;
					}

                }

            }
		}
		catch (DvAddressException e)
		{
			// A failure in the first read leaves memory null, which is reported below. Failures in
			// the follow-up reads are caught inside the loop and keep the bytes already gathered.
			DvUtils.writetoTrace(" Exception: " + e.toString());
		}

		if (memory == null)
		{
			output.add( "Not a viewable address "+
			   "\nNote: this might be a viewable address in a different address space"+
			   "\n      If multiple address spaces are present in this dump. Use dis mmap"+
			   "\n      to check whether there is a memory range covering this address");

			return;
		}
		else
		{
			// Only a read that produced data is recorded with DvConsole.setLastDisMem, using the
			// hex address and length as given.
			DvConsole.setLastDisMem( hexAddress, maxLength );
		}


		// Formats A and E produce the normal hex dump but force its character column to ASCII or
		// EBCDIC.
		if (theFormat != null &&
			( theFormat.equals("A") || theFormat.equals("E")))
		{
			Vector thisVector;

			thisVector = formatMemory(longAddress, memory,
					   4 == DvConsole.theDump.getSystemType(),
					   theFormat);

			if (null != thisVector)
			{
			   	output.add(thisVector);
			}
		}

		if (theFormat != null && theFormat.equals("I") )
		{
			int test = 0;

			try
			{
				test = as.readInt(a);
			}
			catch (DvAddressException e)
			{
			}

			output.add(" Memory as Integer: " + test);
		}

		if (theFormat != null && theFormat.equals("L"))
		{
			long template = 0;

			try
			{
				template = as.readLong(a);
			}
			catch (DvAddressException e)
			{
			}

			output.add(" Memory as Long: " + template);
		}

		DvDump theDump = DvConsole.theDump;

		if (theFormat != null && theFormat.equals("P"))
		{
			try
			{
				long longData;

				// The pointer width follows the dump's architecture: 8 bytes on 64-bit, otherwise
				// an int widened to long.
				if (true == DvUtils.is64BitSystem( theDump.getArchitecture() ) )
				{
					longData = as.readLong(a);
				}
				else
				{
					longData = (long) as.readInt(a);
				}

				output.add(" Memory as Pointer: " + Long.toHexString(longData));

			}
			catch (DvAddressException e)
			{
			}
		}

		// With no format, the character column follows the FORMATAS setting and the dump's system
		// type.
		if (null == theFormat)
		{
			Vector thisVector;

			thisVector = formatMemory(longAddress, memory,
					   4 == DvConsole.theDump.getSystemType(),
					   null);

			if (null != thisVector)
			{
			   	output.add(thisVector);
			}
		}


	DvUtils.writetoTrace(" Exit: displayMemory (" + paramString + ")");

}// end dismem


public void displayInt()
{
	String saveParamString = paramString;

	// Appends the length and format to the caller's text, so 1000 becomes 1000,4,I. paramString is
	// restored afterwards so a plugin that calls this directly sees its own value again.
	setParamString( paramString + "," + "4,I" );

	displayMemory();

	setParamString( saveParamString );
}


public void displayLong()
{
	String saveParamString = paramString;

	// The same pattern with 8 bytes and format L, so the value is read as a long.
	setParamString( paramString + "," + "8,L" );

	displayMemory();

	setParamString( saveParamString );
}


public void displayPtr()
{
	String saveParamString = paramString;

	// Eight bytes are fetched even on 32-bit dumps. The P branch of displayMemory still reads only
	// an int when the dump is not 64-bit.
	setParamString( paramString + "," + "8,P" );

	displayMemory();

	setParamString( saveParamString );
}


/***************************************************************
	General help for this plugin; none is provided here.
****************************************************************/
public String help()
{
	// Returns null; displayHelp reads this plugin's help text from DvBaseCommands.properties
	// instead.
	return null;
}

/***************************************************************
	Detailed help for a specific command; none is provided here.
****************************************************************/
public String help(String command)
{
	return null;
}

/***************************************************************
	Lines for a GUI pop-up help panel; none for this plugin.
****************************************************************/
public String[] guiPopupSyntax()
{
    return null;
}

/**
    Goes and invokes other command plugins help methods - will be
    merged into comprehensive help output.  This is normally only
    invoked when someone just enters HELP/? with no modifier
*/
public void displayHelp()
{
	Vector output = new Vector();

	String helpMethodName = null;

	// With no modifier the property key is GeneralHelp. Otherwise the modifier becomes the key,
	// with D, DISPLAY and DISP folded to DIS and S to SET, so h d reads DISHelp and h find reads
	// FINDHelp.
	if (null == verbModifier)
	{
		helpMethodName = new String("GeneralHelp");
	}
	else
	{
		String uVerbModifier = verbModifier.toUpperCase();

		// old global help so that "h d" works nicely and pulls
		// help from both sources
		if (uVerbModifier.equals("D") ||
			uVerbModifier.equals("DISPLAY") ||
			uVerbModifier.equals("DISP"))
		{
			uVerbModifier = new String("DIS");
		}

		// another global rationalization
		if (uVerbModifier.equals("S"))
		{
			uVerbModifier = new String("SET");
		}

		helpMethodName = new String(uVerbModifier.toUpperCase() + "Help");
	}

	// Every value stored under that key in DvBaseCommands.properties is collected, so one key can
	// supply several lines.
	output.add( DvUtils.getMultiplePropertyValues(helpMethodName, "DvBaseCommands.properties"));

	if ( null == verbModifier  )
	{
		// give every plugin a chance to add its generic help
		Vector plugins = DvConsole.getCommandPluginVector();

		// Only general help, with no modifier, also gathers getGenericHelp output from each loaded
		// plugin, in the plugin vector's order.
		for (int i = 0; i < plugins.size(); i++)
		{
			CommandPlugin cp = (CommandPlugin)plugins.get(i);

			Class aClass = cp.getClass();

			Method aMethod;

			try
			{
				// getMethod with null parameter types looks for a public no-argument
				// getGenericHelp, and invoke with a null target calls it as a static method. A
				// plugin without it, or whose call throws, adds nothing.
				aMethod = aClass.getMethod ("getGenericHelp", null);
				try
				{
					Object helpObject = aMethod.invoke (null, null);
					if (null!=helpObject)
					{
						output.add(helpObject);
					}
				} catch (InvocationTargetException iTe)
				{
				} catch (IllegalAccessException iAe)
				{
				}
			} catch (NoSuchMethodException nSme)
			{
			}
		}
	}

	cpr.output( output );
	forcedEnd = true;

}


public void setValue()
{
	Vector output = new Vector();

	// SET FORMATFILE= with nothing after the = becomes an empty string, so it goes through the
	// value branch and reaches loadFormatFile.
	if (null == paramString &&
		verbModifier.toUpperCase().equals("FORMATFILE") &&
		seperator.equals("="))
	{
		paramString = "";
	}

	// With no value: an = clears the setting to an empty string; SET TRACE reports the trace
	// state; a separator other than a blank is rejected; otherwise the current value is shown, for
	// example SET WORKDIR shows WORKDIR=value.
	if (null == paramString)
	{
		if (null != seperator && seperator.equals("="))
		{
			DvUtils.setValue(verbModifier, "");
		}
		else
		if (verbModifier.toUpperCase().equals("TRACE"))
		{
			setTrace(paramString);
		}
		else
		if (null != seperator && false == seperator.equals(" "))
		{
			output.add(
				"\n *** ERROR ***\n" +
				"Invalid seperator between verb and modifier (" +
				seperator + ")\n" +
				" *** ERROR ***\n\n");
		}
		else
		{
			output.add(" " + verbModifier + "=" + DvUtils.getValue(verbModifier));
		}
	}
	else
	{
		// The checks below are separate ifs, not a chain. Every matching branch runs, and the
		// setValue after them always stores paramString under verbModifier, including for DUMP,
		// OUTPUT and TRACE.
		if (verbModifier.toUpperCase().equals("DUMP"))
		{
			setDump (paramString, output);
		}

		// output can be re-directed to a file or *
      	if (verbModifier.toUpperCase().equals("OUTPUT") || verbModifier.toUpperCase().equals("OUT"))
    	{
			// OUT and ERR are renamed before storing, so the value always lands under OUTPUT or
			// ERROR.
			verbModifier = "OUTPUT";
			this.setOutput(paramString);
    	}

    	if (verbModifier.toUpperCase().equals("ERROR") || verbModifier.toUpperCase().equals("ERR"))
    	{
			verbModifier = "ERROR";
			this.setError(paramString);
    	}

    	if (verbModifier.toUpperCase().equals("TRACE"))
    	{
			this.setTrace(paramString);
    	}

   		if (verbModifier.toUpperCase().equals("FORCE"))
		{
			if (paramString.toUpperCase().equals("TRUE"))
			{
				DvUtils.setForce(true);
			}
			else
			if (paramString.toUpperCase().equals("FALSE"))
			{
				DvUtils.setForce(false);
			}
			else
			{
				output.add(
					"\n *** ERROR ***\n" +
					"FORCE must be TRUE or FALSE\n *** ERROR ***\n\n" );
			}
		}

		if (verbModifier.toUpperCase().equals("WORKDIR"))
		{
			// setWorkDir returns the path with a trailing separator, or null on any failure, and
			// that result becomes the value that is stored.
			paramString = setWorkDir(paramString, "working directory");
		}

		if (verbModifier.toUpperCase().equals("DUMPDIR"))
		{
			paramString = setWorkDir(paramString, "original dump directory");
		}

		if (verbModifier.toUpperCase().equals("SDFFDIR"))
		{
			paramString = setWorkDir(paramString, "SDFF header directory");
		}

		if (verbModifier.toUpperCase().equals("LIBDIR"))
		{
			paramString = setWorkDir(paramString, "library extract directory");
		}

		// The value is stored before FORMATFILE is handled because loadFormatFile is called with
		// only the output vector.
		DvUtils.setValue(verbModifier, paramString); // Load requested value

		if (verbModifier.toUpperCase().equals("FORMATFILE"))
		{
			// A format file that fails to load clears FORMATFILE again. A good one reruns every
			// plugin's sanity check, but only when a dump is open.
			if (false == DvUtils.loadFormatFile(output))
			{
				DvUtils.setValue(verbModifier, null);
			}
			else
			if (null != DvConsole.theDump)
			{
				output.add("\nSanity check being redriven for new formatfile\n");
				doSanityCheck (output, false);
			}

		}
	}
	cpr.output(output);
	forcedEnd = true;
}

public void showSettings()
{
	Vector thisVector = null;
	String stringToSend = "\nCurrent Settings\n";
	stringToSend     += "================";

	// Every property name DvUtils knows is listed with its current value, in the order the
	// enumeration returns them.
	Enumeration propertyNames = DvUtils.getPropertyNames();

	while (propertyNames.hasMoreElements())
	{
		String thisProperty = (String)propertyNames.nextElement();
		stringToSend += "\n" + thisProperty + " = " +
			  DvUtils.getValue(thisProperty);
	}

	cpr.output(stringToSend);
	forcedEnd = true;
}


public void displayThread()
{
	Vector output = new Vector();

	DvDump theDump = DvConsole.theDump;

	String threadString = DvUtils.getValue("THREAD");
	String asid = DvUtils.getValue("ASID");
	String pid = DvUtils.getValue("PID");

	// With no parameter, the THREAD setting is used and must be non-empty and not -1, the marker
	// setPID and setASID store when no thread is chosen. With a parameter, that text is the thread
	// id and * means every thread.
	if (null == paramString)
	{
		if ( null != threadString &&
			 false == threadString.equals("-1") &&
			 false == threadString.equals("") )
		{
			output.add(
				"\n    ASID: " + asid + " PROCESS: " + pid +
				" THREAD: " + threadString + "\n");
			// The heading is sent first because displayThread(String,String,String) writes its
			// lines straight to cpr.output.
			cpr.output(output);
			displayThread(asid, pid, threadString);
		}
		else
		{
			output.add( " THREAD value not good (use SET THREAD=)" );
		}

	}
	else
	{
		output.add( "\n    ASID: " + asid + " PROCESS: " + pid + " THREAD: All of them\n");
		cpr.output(output);
		displayThread(asid, pid, paramString);
	}

	output.add("\n");
	cpr.output(output);
	forcedEnd = true;
}

private void displayThread(String asid, String pid, String tid)
{
	Vector output = new Vector();

	// A single thread gets its own title here. For *, each recursive call writes its own title
	// instead.
	if (false == tid.equals("*"))
	{
		output.add(
			"\nInfo for thread - " + tid);
		output.add(
			"==============================================");
	}

	DvDump theDump = DvConsole.theDump;

	DvProcess theProcess = null;
	DvAddressSpace theAS = null;
	DvThread    theThread = null;

	// ASID and PID must both be set, non-empty and not -1. If findAsid or findProc finds nothing,
	// only the heading is printed.
	if ( null != asid && null != pid &&
		 false == asid.equals("-1") &&
		 false == pid.equals("-1") &&
		 false == asid.equals("") &&
		 false == pid.equals("") )
	{
		theAS = DvUtils.findAsid(theDump, asid);

		if (null != theAS)
		{
			theProcess = DvUtils.findProc(theDump, pid, theAS);

			if (null != theProcess)
			{
				// For *, the method recurses once per Java thread with that thread's id. Non-Java
				// threads get a short note instead.
				if (tid.equals("*"))
				{
					DvThread theThreads[] = theProcess.getThreads();

					if (null != theThreads)
					{
						for (int i = 0; i < theThreads.length; i++)
						{
							if (theThreads[i].isJava())
							{
								displayThread(asid, pid, theThreads[i].id());
							}
							else
							{
								output.add(
									"\n" + "Info for thread " + theThreads[i].id() + "\n" +
									"=======================================" +
									"\n    Not a java thread\n" +
									" --- nothing to report ---\n");
							}
						}
					}
				}
				else
				{
					theThread = DvUtils.findThread(theDump, tid, theAS, theProcess);

					if (null != theThread)
					{
						if (theThread.isJava())
						{
							output.add(
								"  Name   : " + theThread.getThreadName(theAS));
							output.add(
								"  Id     : " + theThread.id());
							output.add(
								"      Use \"dis ns\" and \"dis js\" to display stacks");
							output.add(
								"  ExecEnv: " + theThread.eeAddress().convertToHex());

                            // The JVM pointer is derived from the thread's execution environment
                            // address by DvUtils.jvmFromExecenv, the same way displaySpaces does.
                            long jvmp = DvUtils.jvmFromExecenv(theAS,theThread.eeAddress());
                            output.add(
                                "  jvmP   : 0x" + Long.toHexString(jvmp));


							DvRegister theRegister[] = null;

							// getRegisters can fail with an Error
							try {
								// An Error from getRegisters is swallowed, so a thread without
								// register data still shows its other fields.
								theRegister = theThread.getRegisters();
							} catch (Error e) {}

							if (null == theRegister)
							{
								output.add("\n  --- No register data for this thread --- \n");
							}
							else
							{
								for (int i = 0; i < theRegister.length; i++)
								{
									output.add(theRegister[i].getStringValue());
								}
							}

							byte metadata[] = theThread.getMetadata();

							if (null != metadata)
							{
								// Metadata bytes are decoded with the platform default charset.
								String mData = new String(metadata);
								output.add(
									"\n\tMetadata: " + mData + "\n");
							}
						}
						else
						{
							output.add(
								  "\n    Not a java thread\n" +
								  " --- nothing to report ---\n");
						}
					}
					else
					{
						output.add( " ASID/PROC/THREAD combination invalid. ("
							   + asid + " : " + pid + " : " + tid + " )");
					}
				}
			}
		}
	}
	else
	{
		output.add( " ASID/PID values not good (use SET ASID/PID=)" );
	}
	cpr.output(output);
}


private boolean validateDisDump(String inString, Vector output)
{
    boolean aGoodReturnCode = false;


	if (inString == null)
	{
		output.add ("No parameters passed");
	}
	else
	{
		Vector splitParams = new Vector();
		StringTokenizer st = new StringTokenizer(inString, ",");
		String mem;

		mem = null;

		if (st.countTokens() != 0)
		{
			mem = st.nextToken();
		}

		if (null != mem)
		{
			splitParams.add(mem);

			while (st.hasMoreTokens())
			{
				splitParams.add(st.nextToken());
			}
		}

		// Fewer than one token only happens for text made of commas alone. More than three tokens
		// is rejected.
		if (splitParams.size() < 1 || splitParams.size() > 3)
		{
			output.add ("Too few or too many parameters");
		}
		else if (splitParams.size() == 3)
		{
			String theFormat = (String) splitParams.elementAt( 2 );

			// A third token is accepted if it is P, L, A, E or I, in either case.
			if (!theFormat.toUpperCase().equals("P") &&
				!theFormat.toUpperCase().equals("L") &&
				!theFormat.toUpperCase().equals("A") &&
				!theFormat.toUpperCase().equals("E") &&
				!theFormat.toUpperCase().equals("I"))
			{
				output.add (
					"\nLast parameter is not P(ointer),L(ong),I(nteger),A(scii) or E(bcdic)\n");
			}
			else
			{
                    aGoodReturnCode = true;
			}
		}
		else
		{
			aGoodReturnCode = true;
		}
	}
	return (aGoodReturnCode);
}


/**
   Formats memory as lines of hex and characters.  When writing to the
   console the lines are output directly and null is returned, otherwise
   the lines are returned.
*/
private Vector formatMemory(long address, byte[] memory, boolean ebcdicSystem, String format)
{

	DvUtils.writetoTrace( " Entry: formatMemory" );

	String zeros = "0000000000000000";
	int i, j;
	String display16;

	boolean bEbcdicDeal = false;
	boolean bAsciiDeal = false;

	String aFmt = DvUtils.getValue ("FORMATAS");

	// The address column is zero-padded to 8 hex digits, or to 16 on 64-bit dumps, so 0x1a on a
	// 32-bit dump shows as 0000001a.
	int upperLow = 8; // width the displayed address is padded to

	if (true == DvUtils.is64BitSystem(DvConsole.theDump.getArchitecture() ) )
	{
		upperLow = 16;
	}

	// FORMATAS sets the default character set. An explicit A or E format passed in below overrides
	// it.
	if (null != aFmt)
	{
		aFmt = aFmt.toUpperCase();

		if (aFmt.startsWith("E"))
		{
			bEbcdicDeal = true;
		}
		if (aFmt.startsWith("A"))
		{
			bAsciiDeal = true;
		}
	}

	if (null != format)
	{
		if (format.equals("A"))
		{
			bAsciiDeal = true;
			bEbcdicDeal = false;

		}
		if (format.equals("E"))
		{
			bAsciiDeal = false;
			bEbcdicDeal = true;
		}

	}

	String tmpDisplay = "| ";

	Vector dumpLineToReturn = new Vector();

	// The first line starts with a newline, so the dump is separated from the lines before it.
	String dispAdd = Long.toHexString(address);

	if (dispAdd.length() < upperLow)
	{
		dispAdd = zeros.substring(0, upperLow - dispAdd.length()) + dispAdd;
	}

	display16 = (String)
		("\n" + dispAdd + ": ");

	// Outside console mode the width is 120 and linesBack is 0x7FFFFFFF, so in practice every line
	// is collected and returned. In console mode WIDTH and LINES come from the settings and the
	// output is paged.
	int thisDumpWidth = 120;
	int linesBack = 0x7FFFFFFF;

	boolean bConsole = DvUtils.isConsoleOutput();

	if (true == bConsole)
	{
		thisDumpWidth = DvUtils.getPropertyInt("WIDTH");
		linesBack = DvUtils.getPropertyInt("LINES");
	}

	// Lines hold 16 bytes, or 32 when the width is over 140 columns.
	int bytesPerLine = 16;

	if (thisDumpWidth > 140)
	{
		bytesPerLine = 32;
	}

	int lineCount = 0;

	i = 0;
	j = 1;

	while ( i < memory.length)
	{
		// Java bytes are signed, so -1 becomes 255 before it is used as an index. Its hex pair is
		// then taken from characters 510 and 511 of byteToHex.
		int val = memory[i];
		if (val < 0)
			val += 0x100;

		display16 += DvUtils.byteToHex.substring(val * 2, val * 2 + 2);

		// The character column uses ASCII unless the dump is EBCDIC or an EBCDIC format was
		// chosen. An ASCII choice wins over both.
		if (false == ebcdicSystem && false == bEbcdicDeal ||
			true == bAsciiDeal)
		{
			tmpDisplay = tmpDisplay +
					DvUtils.byteToAscii.substring(val, val + 1);
		}
		else
		{
			tmpDisplay = tmpDisplay +
					DvUtils.byteToEbcdic.substring(val, val + 1);
		}
		// A blank is added after every 4 bytes to group the hex into words.
		if (0 == j % 4)
		{
			display16 = display16 + " ";
		}
		// j counts bytes on the current line from 1. When it reaches bytesPerLine, the line is
		// closed, the next address computed and j reset.
		if (bytesPerLine == j)
		{
			display16 = display16 + tmpDisplay;
			tmpDisplay = "| ";
			j = 0;
			dumpLineToReturn.add(display16);
			lineCount++;
			address += bytesPerLine;
			dispAdd = Long.toHexString(address);

			if (dispAdd.length() < upperLow)
			{
				dispAdd = zeros.substring(0, upperLow - dispAdd.length()) + dispAdd;
			}

			display16 = (String) (dispAdd + ": ");
		}

		// In console mode each full page of LINES lines is printed and cleared. If forcedEnd is
		// true afterwards, the method returns null without the rest.
		if (lineCount == linesBack)
		{
			cpr.output(dumpLineToReturn);
			lineCount = 0;
			dumpLineToReturn.clear();

			if (true == forcedEnd)
			{
				return null;
			}
		}

		i++;
		j++;
	}

	// A final partial line of bytes is completed and added.
	if (1 != j)
	{
		display16 = display16 + tmpDisplay;
		dumpLineToReturn.add(display16);
	}

	// In console mode the lines left over are printed here and null is returned. Otherwise the
	// whole vector goes back to the caller.
	if (false == dumpLineToReturn.isEmpty() && true == bConsole)
	{
		cpr.output(dumpLineToReturn);
	}

	DvUtils.writetoTrace( " Exit: formatMemory");

	if (true == bConsole)
	{
		return null;
	}
	else
	{
		return dumpLineToReturn;
	}

}

public void findInMemory()
{
	// The plain FIND command searches for the given bytes or text. findPointer runs the same code
	// in pointer mode.
	findInMemory(false);
}


/**
	If passed in boolean is true then will do find pointer, if false
	then do simple find command
*/
public void findInMemory(boolean pointerSearch)
{
	// These defaults apply to every parameter that is left out: start 0, end -1, boundary 1, print
	// length 256 and limit 1.
	long findFromLong = 0;
	long findToLong = -1;
	boolean overlap = false;

	int findLength = 256;
	int findSearchMode = 1;
	int findSearchHex = 0;
	int findLimit = 1;  // maximum number of hits to report
	// findNextSuffix keeps the limit exactly as typed so it can be written back into FINDNEXT.
	String findNextSuffix = "1";  //so it can have an effect on the next find
	boolean errorPresent = false;

	Vector outputVector = new Vector();

	DvDump theDump = DvConsole.theDump;

	// With no modifier, only the find help text is produced.
	if (null == verbModifier)
	{
		boolean returnCode = true;
		doFindHelp(outputVector);
	}
	else
	{
		boolean actualData = false;
		// System type 4 makes text searches use Cp1047 by default and makes the hit dump show its
		// characters as EBCDIC.
		if (4 == theDump.getSystemType())
		{
			actualData = true;
		}

		String myAsid = DvUtils.getValue("ASID");

		// The search runs in the address space named by the ASID setting.
		DvAddressSpace as = DvUtils.findAsid(theDump, myAsid);

		String theRemainder = null;

		// When parameters follow, the caller-set verbModifierForFind replaces verbModifier.
		// findNext sets both to the saved FINDNEXT string.
		if (null != paramString)
		{	// the search string arrives in the verb modifier passed for find
			verbModifier = verbModifierForFind;
		}

		String findString = new String(verbModifier);
		String findFor = findString;

		if (null == verbModifier)
		{
			doFindHelp(outputVector);
		}
		else
		if (verbModifier.startsWith("\""))
		{
			// A quoted search takes the text between the first character and the last quote, and
			// whatever follows becomes the remainder. For example, "a,b",100 searches for a,b with
			// remainder ,100.
			int closeQuote = verbModifier.lastIndexOf("\"");
			if (0 == closeQuote)
			{
				outputVector.add("\nInvalid command structure: missing end quote\n");
				errorPresent = true;
			}
			else
			{
				if (closeQuote + 1 != verbModifier.length())
				{
					theRemainder = findString.substring(closeQuote + 1);
				}
				findFor = findString.substring(1, closeQuote);
			}
		}
		else
		{
			// An unquoted search splits at the first comma, so 0xCAFE,1000,2000 searches for
			// 0xCAFE with remainder ,1000,2000.
			int splitPoint = verbModifier.indexOf(",");
			if (-1 != splitPoint)
			{
				theRemainder = findString.substring(splitPoint);
				findFor = findString.substring(0, splitPoint);
			}
		}

//---------------------- start of bytes check ----------------------------
		if (false == errorPresent)
		{
			// A 0x prefix makes this a byte search. 0x on its own is rejected, and every remaining
			// character must be a hex digit.
			if (findFor.toUpperCase().startsWith("0X"))
			{
				if (2 < findFor.length())
				{
					findSearchHex = 1;
					findFor = DvUtils.remove0x(findFor);
					findFor.trim();

					int length = findFor.length();

					// An odd digit count is padded with a leading zero, so 0xABC becomes bytes 0A
					// BC.
					if (1 == length % 2)
					{
						findFor = "0"+findFor;
					}

					for (int i = 0; i < findFor.length(); i++)
					{
						char curChar = findFor.charAt(i);

						int convertedNumber = DvUtils.hexValue(curChar);

						if (convertedNumber == -1)
						{
							errorPresent = true;
						}
					}

					if (true == errorPresent)
					{
						outputVector.add("\nInvalid hex value: 0x" + findFor + "\n");

					}
				}
				else
				{
					outputVector.add("\nInvalid command structure:" + findFor + "\n");
					errorPresent = true;
				}
			}
		}

		// A pointer search always treats the text as hex, whether or not it had a 0x prefix.
		if (false == errorPresent && true == pointerSearch)
		{
			findSearchHex =1;

			for (int i = 0; i < findFor.length(); i++)
			{
				char curChar = findFor.charAt(i);

				int convertedNumber = DvUtils.hexValue(curChar);

				if (convertedNumber == -1)
				{
					errorPresent = true;
				}
			}

			if (true == errorPresent)
			{
				outputVector.add("\nInvalid hex value: 0x" + findFor + "\n");

			}

		}

// ---------------------- pad and byte-order the pointer -----------
		if (false == errorPresent && true == pointerSearch)
		{
			boolean bIs64Bit =
				DvUtils.is64BitSystem(theDump.getArchitecture());

			boolean bIsBigEndian =
				DvUtils.isBigEndian (theDump.getArchitecture());

			// The pointer is zero-padded to the dump's width, 16 digits on 64-bit and 8 otherwise.
			// Longer text is rejected.
			int left = findFor.length();

			// at this point we know its hex only
			if (bIs64Bit)
			{
				// 64 bit = 16 hex digits
				if (left > 16)
				{
					errorPresent = true;
				}

				if (left < 16)
				{
					for (int i = 0; i < 16 - left; i++)
					{
						findFor = "0" + findFor;
					}
				}
			}
			else
			{
				// 32 bit = 8 hex digits
				if (left > 8)
				{
					errorPresent = true;
				}

				if (left < 8)
				{
					for (int i = 0; i < 8 - left; i++)
					{
						findFor = "0" + findFor;
					}
				}
			}

			if (true == errorPresent)
			{
				outputVector.add("\nAddress is too long: " + findFor + "\n");
			}


			// On little-endian dumps the byte pairs are reversed so the pattern matches memory
			// order. For example, 1234 on 32-bit becomes 00001234 and then 34120000.
			if (false == errorPresent &&
					false == bIsBigEndian)
			{
				if (bIs64Bit)
				{
					String shorts[] = new String[8];
					for (int i=0; i<8; i++)
					{
						shorts[i] = findFor.substring(i*2, (i+1)*2);
					}

					findFor =
						shorts[7] +
						shorts[6] +
						shorts[5] +
						shorts[4] +
						shorts[3] +
						shorts[2] +
						shorts[1] +
						shorts[0];
				}
				else
				{
					String shorts[] = new String[4];

					for (int i=0; i<4; i++)
					{
						shorts[i] = findFor.substring(i*2, (i+1)*2);
					}

					findFor =
						shorts[3] +
						shorts[2] +
						shorts[1] +
						shorts[0];
				}
			}

		}


//-------------- Start of remaining parms section (len etc)
		Vector splitParams = new Vector();

		if (false == errorPresent && null != theRemainder)
		{
			// turn ",," into ", ," so empty parameters keep their position
			boolean bDone = false;

			// Each ,, becomes , , so empty parameters keep their position after tokenizing. For
			// example, 0xCAFE,,2000 leaves the start empty and sets the end to 2000.
			while (false == bDone)
			{
				int twoCommas = theRemainder.indexOf(",,");

				if (-1 == twoCommas)
				{
					bDone = true;
				}
				else
				{
					theRemainder =
						theRemainder.substring(0, twoCommas + 1) +
						" " +
						theRemainder.substring(twoCommas + 1);
				}
			}

			StringTokenizer st = new StringTokenizer(theRemainder, ",");
			int tokens = st.countTokens();

			if (0 != tokens)
			{
				for (int i=0; i<tokens; i++)
				{
					splitParams.add(st.nextToken().trim());
				}
			}

			// At most five parameters are allowed: start, end, boundary, print length and limit.
			if (tokens > 5)
			{
				outputVector.add(
					"\nInvalid command structure: too many parameters\n");
				errorPresent = true;
			}
		}

		if (false == errorPresent &&
		0 != splitParams.size())
		{
			// An empty parameter keeps its default. Start and end are read as hex.
			String firstToken =
				(String) splitParams.get(0);

			// we don't have to have a beginning value
			// but if its there make sure its valid

			if ( 0 != firstToken.length())
			{
				try
				{
					findFromLong = DvUtils.hexToLong(firstToken);
				}
				catch (NumberFormatException nfe)
				{
					errorPresent = true;
					outputVector.add("Invalid parameter:" + firstToken);
				}
			}

			if (1 < splitParams.size() )
			{
				String secondToken =
					(String) splitParams.get(1);

				if ( 0 != secondToken.length())
				{
					try
					{
						findToLong = DvUtils.hexToLong(secondToken);

						DvAddress tester = as.createAddress(findFromLong);
						DvAddress tester2 = as.createAddress(findToLong);
						// A compare result of 1 means the end lies below the start, and the search
						// is rejected.
						int result = tester2.compare(tester);

						if (1 == result )
						{
							//to address is less than from address
							errorPresent = true;
							outputVector.add("End address:" + secondToken + " is lower than start address:" + firstToken );
						}

					}
					catch (NumberFormatException nfe)
					{
						errorPresent = true;
						outputVector.add("Invalid parameter:" + secondToken);
					}
				}
			}

			if (2 < splitParams.size())
			{
				String thirdToken =
					(String) splitParams.get(2);

				if ( 0 != thirdToken.length())
				{
					try
					{
						// The boundary must be between 1 and 256. It is passed as the search mode
						// and is also the step past the last hit that FINDNEXT resumes from.
						findSearchMode = Integer.parseInt(thirdToken);

						if (1 > findSearchMode || 256 < findSearchMode)
						{
							errorPresent = true;
							outputVector.add("Invalid boundary parameter (between 1 and 256 are valid) :" + thirdToken);
						}
					}
					catch (NumberFormatException nfe)
					{
						errorPresent = true;
						outputVector.add("Invalid boundary parameter:" + thirdToken);
					}
				}
			}

			if (3 < splitParams.size())
			{
				String fourthToken =
					(String) splitParams.get(3);

				if ( 0 != fourthToken.length())
				{
					try
					{
						// The print length is how many bytes are dumped from the last hit, and
						// must be at least 16.
						findLength = Integer.parseInt(fourthToken);

						if (16 > findLength)
						{
							errorPresent = true;
							outputVector.add("Invalid print length parameter (less than 16) :" + fourthToken);
						}
					}
					catch (NumberFormatException nfe)
					{
						errorPresent = true;
						outputVector.add("Invalid print length parameter:" + fourthToken);
					}
				}
			}

			if (4 < splitParams.size())
			{
				// The limit must be between 1 and 100. It caps how many hits DvUtils.findInMemory
				// returns.
				findNextSuffix = (String) splitParams.get(4);

				if ( 0 != findNextSuffix.length())
				{
					try
					{
						findLimit = Integer.parseInt(findNextSuffix);

						if (findLimit > 100 || findLimit < 1)
						{
							errorPresent = true;
							outputVector.add("Invalid find limit (>100 or <1) :" + findNextSuffix);
						}
					}
					catch (NumberFormatException nfe)
					{
						errorPresent = true;
						outputVector.add("Invalid find limit:" + findNextSuffix);
					}
				}
			}

		} // if error not present and splitParams!=0

		boolean bFindModeVerbose = false;

		// check for verbose mode

		String sValue = DvUtils.getValue("FINDMODE");

		// A FINDMODE value starting with V makes every hit also get a whatis report.
		if ( null != sValue &&
			 true == sValue.toUpperCase().startsWith("V") )
		{
			bFindModeVerbose = true;
		}

		if (false == errorPresent)
		{
			byte[] searchString;

			if (1 == findSearchHex)
			{
				// Each hex pair becomes one signed byte, so FF becomes 255, then -1.
				searchString = new byte[findFor.length() / 2];


				for (int i = 0; i < searchString.length; i++)
				{
					int theValue = Integer.parseInt(findFor.substring(i * 2, i * 2 + 2), 16);

					if (theValue > 127)
					{
						theValue -= 256;
					}

					searchString[i] = Byte.parseByte(String.valueOf(theValue));
				}
			}
			else
			{
				searchString = new byte[findFor.length()];

				boolean bEbcdicDeal = false;
				boolean bAsciiDeal = false;

				String aFmt = DvUtils.getValue ("FORMATAS");

				if (null != aFmt)
				{
					aFmt = aFmt.toUpperCase();

					if (aFmt.startsWith("E"))
					{
						bEbcdicDeal = true;
					}
					if (aFmt.startsWith("A"))
					{
						bAsciiDeal = true;
					}
				}

				// Text is encoded as Cp1047 when the dump is system type 4 and FORMATAS is not
				// ASCII, or whenever FORMATAS is EBCDIC. Otherwise the platform default encoding
				// is used.
				if ( (true == actualData && false == bAsciiDeal) ||
					 (true == bEbcdicDeal)
				    )
				{
					try
					{
						searchString =
							findFor.getBytes("Cp1047");
					}
					catch
					  (UnsupportedEncodingException uee)
					{
						DvUtils.trace("Its an unsuported encodingCp1047",0,true);
					}
				}
				else
				{
					searchString = findFor.getBytes();
				}
			}

			DvAddress findFrom = as.createAddress(findFromLong);
			DvAddress findTo = as.createAddress(findToLong);

			// overlap is always false here, and findSearchMode and findLimit come from the parsed
			// parameters.
			Vector theHits = DvUtils.findInMemory(theDump, searchString, findFrom, findTo, findSearchMode, findLimit, overlap);

			// Reaching the limit exactly means more hits may exist beyond those reported.
			if (theHits.size() == findLimit)
			{
	            outputVector.add("  Note: your search result limit was " +
					findLimit + " ... there may be more results\n");
			}

			// The numbered list appears only for two or more hits. A single hit is shown only
			// through the dump below.
			if( 1 < theHits.size())
			{
				for (int i = 0; i < theHits.size(); i++)
				{
					DvAddress anAddress = (DvAddress) theHits.elementAt(i);

	                outputVector.add("#" + i + ": " + anAddress.convertToHex() );
				}
			}

			//***************************************************************
			//******    found something lets show results          ***********
			//***************************************************************

			if (0 != theHits.size())
			{
				// Only the last hit is dumped, and it is also the point FINDNEXT continues from.
				DvAddress theAddress = (DvAddress) theHits.elementAt(theHits.size() - 1);

				// remember the search so FINDNEXT can continue after the last hit
				String delimitFind = findFor;

				// Byte and pointer searches are saved with a 0x prefix. A later FINDNEXT therefore
				// runs as a plain hex search of the same already-ordered bytes.
				if (1 == findSearchHex)
				{
					delimitFind = "0x" + delimitFind;
				}
				// The resume point is the last hit plus the boundary. For example, a hit at 0x2000
				// with boundary 4 makes FINDNEXT start at 0x2004.
				findFromLong = theAddress.getAddressAsLong();
				findFrom = as.createAddress(findFromLong);

				try
				{
					findFrom.offsetBy(findSearchMode);
				}
				catch (DvAddressException dvae)
				{
				}

				// The saved string has the same layout the FIND parameters are parsed from:
				// search, start, end, boundary, length and limit.
				delimitFind += "," + findFrom.convertToHex() + ",";
				delimitFind += findTo.convertToHex() + "," + findSearchMode + ",";

				delimitFind += findLength + "," + findNextSuffix;
				DvUtils.setValue( "FINDNEXT", delimitFind );

				byte[] newStorage1 = null;
				try
				{
					// findLength bytes are read from the last hit. A failed read skips the dump
					// but still shows the tips.
					newStorage1 = as.readBytes(theAddress, findLength);
				}
				catch (DvAddressException dvae)
				{
				}

				Vector thisVector = null;

				if (null != newStorage1)
				{
					thisVector = formatMemory(theAddress.getAddressAsLong(), newStorage1,
							actualData,
							null);
				}

				if (null != thisVector)
				{
				   	outputVector.add(  thisVector  );
				}

				outputVector.add( "  Tip 1: Use FINDNEXT (FN) command to progress through them" );
				outputVector.add( "  Tip 2: Use \"SET FINDMODE=V\" to do automatic WHATIS\n" );

				if (true == bFindModeVerbose)
				{

					Vector whatCorrupt = new Vector();

					for (int i = 0; i < theHits.size(); i++)
					{
						DvAddress anAddress = (DvAddress) theHits.elementAt(i);

						outputVector.add( "whatis " + anAddress.convertToHex()
										 + " :");

						whatCorrupt.clear();

						// Each hit address is passed as the whatis argument through the wrapper
						// that swaps verbModifier temporarily.
						whatIs(whatCorrupt,
								anAddress.convertToHex());

						int iii = whatCorrupt.size();

						if ( iii > 0)
						{
							for (int ii = 0; ii < iii; ii++)
							{
								outputVector.add( whatCorrupt.get(ii));
							}
						}
					}
				}
			}
			else
			{
	            outputVector.add( " \n No occurrence of search string found. "+
					"\n Note: Check case. \"SET FORMATAS=A\" can be used to "+
					"\n force ASCII search on EBCDIC dump (and vice versa). "+
	                "\n Note: You can use \" SET FINDMODE=V\" to cause find to "+
					"\n issue a WHATIS against each found memory position.");
			}

			outputVector.add( " Find finished...\n");
		}
	}

	cpr.output(outputVector);
	forcedEnd = true;
}

private void  doFindHelp (Vector outputVector )
{
        Vector findHelpVector = null;

        // The FINDHelp values are added only when the key has at least one value.
        findHelpVector = DvUtils.getMultiplePropertyValues("FINDHelp", "DvBaseCommands.properties");

        if (findHelpVector.size() != 0)
        {
            outputVector.add(findHelpVector);
        }

}

// -----------------------------------------------------------


public void doSetHelp ()
{
	Vector output = null;

	// Shows every SETHelp value from DvBaseCommands.properties. The table uses this for SET with
	// an unrecognized modifier.
	output = DvUtils.getMultiplePropertyValues("SETHelp", "DvBaseCommands.properties");

	cpr.output( output  );
	forcedEnd = true;
}

// ------------------------------------------------------------

public void doDisplayHelp ()
{
	Vector output = null;

	// Shows every DISHelp value from DvBaseCommands.properties.
	output = DvUtils.getMultiplePropertyValues("DISHelp", "DvBaseCommands.properties");

	cpr.output( output  );
	forcedEnd = true;
}



public void findNext()
{
	// Replays the saved FINDNEXT line as if it had been typed after FIND. If no search has stored
	// one yet, the null value leads findInMemory to show find help.
	String findNext = DvUtils.getValue ("FINDNEXT");
	verbModifier = findNext;
	verbModifierForFind = findNext;
	findInMemory ();
}

public void findPointer()
{
	findInMemory(true);
}

public void displaySpaces()
{
	DvDump theDump = DvConsole.theDump;
	Vector output = new Vector();

	// Lists each address space, then its processes, then their threads. Java threads also show
	// their execution environment address, derived JVM pointer and name.
	DvAddressSpace[] addressSpaces = theDump.getAddressSpaces();

	output.add("\n\n");

    for (int x = 0; x < addressSpaces.length; x++)
    {
   		output.add("Address Space: " + addressSpaces[x].id());

    	DvProcess[] processes = addressSpaces[x].getProcesses();

    	for (int y = 0; y < processes.length; y++)
    	{
    		output.add(" Process: " + processes[y].id());

    		DvThread[] threads = processes[y].getThreads();

    		for (int z = 0; z < threads.length; z++)
    		{
    		   if (threads[z].isJava())
           {
   		   			output.add("  Thread (java): id=" + threads[z].id()
								+ " ee=0x" + Long.toHexString(threads[z].eeAddress().getAddressAsLong())
								+ " jvm=0x" + Long.toHexString(DvUtils.jvmFromExecenv(addressSpaces[x], threads[z].eeAddress()))
								+ " name=" + threads[z].getThreadName(addressSpaces[x]) );
           }
		   else
		   {
  				output.add("  Thread: " + threads[z].id() + " (non-java) ");
           }
    		}
		}
	}

	cpr.output( output  );
	forcedEnd = true;
}

// Thread ids containing blanks are not supported since the parameter
// is split on whitespace
public void setThread()
{
	if (null == paramString)
	{
		paramString = "";
	}

	DvUtils.writetoTrace(" Entry: setThread() " + paramString);

	// Only the first whitespace-separated token is used as the thread id.
	StringTokenizer st = new StringTokenizer(paramString);

	String threadID;

	threadID = null;

	if (st.countTokens() != 0)
	{
		threadID = st.nextToken();
	}

	if (null != threadID)
	{
		boolean bFound = false;
		String pid = DvUtils.getValue("PID");   // pid is the currentPid
		String asid = DvUtils.getValue("ASID");
		String t = DvUtils.getValue("THREAD");

		// A thread id equal to the current THREAD, ignoring case, changes nothing.
		if (t.toUpperCase().equals(threadID.toUpperCase()))
		{
			cpr.output("Thread is already \"" + t + "\"!");
		}
		else
		{
			cpr.output("Trying to change thread from \"" +
				  DvUtils.getValue("THREAD") + "\" to \"" + paramString + "\"");

			DvDump theDump = DvConsole.theDump;

			DvProcess theProcess = null;

			DvAddressSpace theAS = null;

			DvAddressSpace addr[] = theDump.getAddressSpaces();

			// The thread must belong to the process matching the current ASID and PID exactly. If
			// either is not found, the failure message is shown.
			for (int i = 0; i < addr.length && false == bFound ; i++)
			{
				if (asid.equals(addr[i].id()))
				{
					theAS = addr[i];
					DvProcess[] p = theAS.getProcesses();

					for (int j = 0; j < p.length && false == bFound ; j++)
					{
						if (p[j].id().equals(pid))
						{
							bFound = true;
							theProcess = p[j];
						}
					}
				}
			}

			if (true == bFound)
			{
				DvThread[] threads = theProcess.getThreads();

				// Only a Java thread is accepted. The new JVM is compared with the old one before
				// THREAD is overwritten.
				DvThread theThread = DvUtils.getThread(theProcess, threadID);

				if (null != theThread)
				{
					if (theThread.isJava())
					{
						// jvmSetChange is called before THREAD is updated, so the "from" thread it
						// reads is the previous thread.
						jvmSetChange(
							theAS, // current as
							theAS, // new as
							theProcess,
							theThread);

						DvUtils.setValue("THREAD", theThread.id());

						cpr.output("Changed thread to \"" + threadID + "\"");
					}
					else
					{
						cpr.output( " \"" + threadID + "\" is not a Java thread - request ignored\n"+
                                    "   Use \"dis as\" to show valid address " +
									"space/process combinations " );
					}

				}
				else
				{
					cpr.output( " \"" + threadID + "\" is not a valid " + "thread in current address space/process!\n" +
                                    "   Use \"dis as\" to show valid address space/process combinations " );

				}
			}
			else
			{
				cpr.output( "Failure trying to change thread from \"" +
					DvUtils.getValue("THREAD") + "\" to \"" + paramString + "\"");
			}
		}
	}
	forcedEnd = true;

	DvUtils.writetoTrace(" Exit: setThread() " );
}


// parms are the current address space, the new address space, and the
// process and thread being switched to
private void jvmSetChange(DvAddressSpace fromAS,
				   DvAddressSpace toAS,
				   DvProcess toProcess,
				   DvThread  toThread)
{
		// The old thread is looked up in toProcess under the current THREAD value, so this must
		// run before any caller updates THREAD.
		DvThread fromThread = DvUtils.getThread(toProcess, DvUtils.getValue("THREAD"));

		// When the old and new threads belong to different JVMs, DvObjectsCommands is told its
		// heaps need to be walked again.
		if ( false == DvUtils.sameJvm(
			fromAS, fromThread, toAS, toThread))
		{
			DvUtils.writetoTrace("   (jvmSetChange) ... changed to a " +
							"different jvm ");

			// need to reset either the heap(s) or the pointer to penultimate
			// or both
			DvObjectsCommands.heapsNeedRetraversal();
		}
		else
		{
			DvUtils.writetoTrace("   (jvmSetChange)... same jvm as previous thread");
		}
}


public void setCurrentJvm ()
{
	if (null == paramString)
	{
		paramString = "";
	}

	StringTokenizer st = new StringTokenizer(paramString);

	String jvmID = null;

	if (st.countTokens() != 0)
	{
		jvmID = st.nextToken();

		// An optional 0x is removed and the rest parsed as hex, so 0x7f00 and 7f00 both name
		// 32512.
		jvmID = DvUtils.remove0x(jvmID);

		boolean bFound = false;

		try
		{
			long jvmPar = Long.parseLong(jvmID, 16);

			String currentJvm = DvUtils.getValue("CURRJVM");
			long currentJvmLong = -1;

			// A missing CURRJVM, or a value of -1, means no current JVM, which is held as -1.
			if (null != currentJvm &&
				false == currentJvm.equals ("-1"))
			{
				currentJvmLong = DvUtils.hexToLong(currentJvm);
			}

			if (currentJvmLong == jvmPar) // base 16
			{
				cpr.output(" \"" + jvmID +
						   "\" is already the current jvm" +
						   "\nHint: can use \"SET\" to display available jvms");
			}
			else
			{
				Vector jvmsInDump = DvConsole.getJvmsInDump();

				// The value must equal one of the JVM addresses in DvConsole.getJvmsInDump. The
				// index found also selects that JVM's address space and first thread.
				for (int i = 0; i < jvmsInDump.size() && false == bFound; i++)
				{
					if ((jvmPar) == ((Long)
								jvmsInDump.get(i)).longValue())
					{
						// CURRJVM, ASID and PID are written before the Jvm structure is formatted,
						// so they keep the new values even when formatting fails and THREAD is
						// left alone.
						DvUtils.setValue("CURRJVM", Long.toHexString(jvmPar));
						bFound = true;

						DvAddressSpace theAs =
							DvConsole.getJvmsInDumpAs(i);

						DvUtils.setValue("ASID", theAs.id());

						DvUtils.setValue("PID", theAs.getCurrentProcess().id());

						DvThread thisThread =
							DvConsole.getFirstThreadForJVM(i);

						DvAddress aJvmAddress = new DvAddress(jvmPar);
						
						CTypeObject ctoJvm =
							DvUtils.formatAddrAsType(theAs, aJvmAddress,"Jvm");

						// After a successful format, THREAD, the JVM hints and the cached state of
						// the class, object and javacore plugins are all reset for the new JVM.
						if (null != ctoJvm)
						{
							DvUtils.setValue("THREAD", thisThread.id());
							DvUtils.setupJVMHints (ctoJvm, jvmPar, theAs);

						DvUtils.setValue("CURRJVM", Long.toHexString(jvmPar));

						// need to reset either the heap(s) or the pointer to penultimate
						// or both
						DvObjectsCommands.heapsNeedRetraversal();

						DvClassCommands.getCurrentInstance().reset();
						DvObjectsCommands.getCurrentInstance().reset();

						DvJavacorePlugin.reInitialize();

						}
						else
						{
							cpr.output(
								" Error: Unable to format Jvm!\n"  +
								" Definitely a glitch worthy of investigation\n" +
								" Jvm not changed !!");

						}
					}
				}

				if (false == bFound)
				{
					cpr.output(" \"" + jvmID +
							   "\" is not a known jvm" +
							   "\nHint: can use \"SET\" to display available jvms");
				}
			}
		}
		catch (NumberFormatException e)
		{
			// Either a non-hex argument or a CURRJVM setting that does not parse as hex ends up in
			// this message.
			cpr.output(" \"" + jvmID +
					   "\" is not a valid hex address" +
					   "\nHint: can use \"SET JVM=$JVM#x\" where x is the index");
		}

	}
	else
	{
		cpr.output (
			"Need to say what JVM required!" +
			"\nHint: can use \"SET JVM=$JVM#x\" where x is the index");
	}
	forcedEnd = true;
}


public void setPID()
{
	if (null == paramString)
	{
		paramString = "";
	}

	StringTokenizer st = new StringTokenizer(paramString);

	String processID;

	processID = null;

	if (st.countTokens() != 0)
	{
		// Only the first whitespace-separated token is taken as the process id.
		processID = st.nextToken();

		boolean bFound = false;
		String cPid = DvUtils.getValue("PID");   // cPid is the currentPid
		String ts = DvUtils.getValue("ASID");

		// A process id equal to the current PID, ignoring case, changes nothing.
		if (cPid.toUpperCase().equals(processID.toUpperCase()))
		{
			cpr.output("Process id is already \"" + cPid + "\"!");
		}
		else
		{
			cpr.output("Trying to change process id from \"" +
				  DvUtils.getValue("PID") + "\" to \"" + processID + "\"");
			DvDump theDump = DvConsole.theDump;

			DvProcess[] p1 = null;

			DvAddressSpace theAS = null;

			DvAddressSpace addr[] = theDump.getAddressSpaces();

			// The current address space is found by an exact match on ASID. Only its processes are
			// searched.
			for (int i = 0; i < addr.length && false == bFound ; i++)
			{
				if (ts.equals(addr[i].id()))
				{
					theAS = addr[i];
					p1 = theAS.getProcesses();
					bFound = true;
				}
			}

			if (null == p1)
			{
				cpr.output(
					" \"" + processID +
					"\" is not a valid process in current address space!\n" +
	                "   Use \"dis as\" to show valid address space/process combinations " );
			}

			else
			{
				bFound = false;

				for (int i = 0; i < p1.length && false == bFound; i++)
				{
				   // Process ids match without regard to case, but PID is stored in the spelling
				   // the dump uses.
				   if (processID.toUpperCase().equals(p1[i].id().toUpperCase()))
				   {
					   cpr.output("Changed process id to \"" + processID + "\"");
					   DvUtils.setValue("PID", p1[i].id());

					   // A process with no threads sets THREAD to -1. Otherwise its first thread
					   // is chosen, Java or not, and the JVM change check runs before THREAD is
					   // updated.
					   if (0 == p1[i].getThreads().length)
					   {
						   DvUtils.setValue("THREAD", "-1");
					   }
					   else
					   {


						   DvThread toThread = p1[i].getThreads()[0];

						   jvmSetChange(theAS,
										theAS,
										p1[i],
										toThread);

						   DvUtils.setValue("THREAD", p1[i].getThreads()[0].id());
					   }

					   bFound = true;
				   }
				}
				if (false == bFound)
				{
					  cpr.output(
						  " \"" + processID +
						  "\" is not a valid process in current address space!\n" +
						  "   Use \"dis as\" to show valid address space/process combinations " );
				}
			}
		}
	}
	else
	{
		cpr.output( "Need to say what process required!");
	}
	forcedEnd = true;
}


/*******************************************************************************
	command syntax is SET ASID=NNN
*******************************************************************************/
public void setASID()
{
	// As in setPID and setThread, a missing paramString is defaulted to an empty string.
	if (null == paramString)
	{
		paramString = "";
	}

	StringTokenizer st = new StringTokenizer(paramString);

	String asd;

	asd = null;

	if (st.countTokens() != 0)
	{
		// Only the first whitespace-separated token is used as the address space id.
		asd = st.nextToken();

		boolean bFound = false;
		String ts = DvUtils.getValue("ASID");

		// The current address space and process are captured before ASID changes, so jvmSetChange
		// receives them as the previous state.
		DvAddressSpace toApt = (DvAddressSpace) DvUtils.getAPT(DvConsole.theDump, "A");
		DvProcess toPapt = (DvProcess) DvUtils.getAPT(DvConsole.theDump, "P");

		if (ts.toUpperCase().equals(asd.toUpperCase()))
		{
			cpr.output("Address space is already \"" + ts + "\"!");
		}
		else
		{
			cpr.output("Trying to change address space id from \"" +
				  ts + "\" to \"" + asd + "\"");

			DvDump theDump = DvConsole.theDump;

			DvAddressSpace theAs = null;

			DvAddressSpace addr[] = theDump.getAddressSpaces();

			int changeThisOne = 0;

			for (int i = 0; i < addr.length && false == bFound ; i++)
			{
				// Address space ids match without regard to case, but ASID is stored in the dump's
				// own spelling.
				if (addr[i].id().toUpperCase().equals(asd.toUpperCase()))
				{
					bFound = true;
					theAs = addr[i];
					changeThisOne = i;
				}
			}

			if (false == bFound)
			{
				cpr.output(
					" \"" + asd + "\" is not a valid address space!\n" +
					"   Use \"dis as\" to show valid address spaces" );
			}
			else
			{
				DvUtils.setValue("ASID", addr[changeThisOne].id());

				cpr.output("Changed address space id to \"" + asd + "\"");

				// No processes sets both PID and THREAD to -1. Otherwise the first process with a
				// Java thread wins and that thread is selected. If no process has one, the first
				// process is used with THREAD -1.
				DvProcess[] p = addr[changeThisOne].getProcesses();

				if (0 == p.length)
				{
					DvUtils.setValue("PID", "-1");
					DvUtils.setValue("THREAD", "-1");
				}
				else
				{
					bFound = false;

					for (int i = 0; i < p.length && false == bFound; i++)
					{
						DvThread[] threads = p[i].getThreads();

						for (int z = 0; z < threads.length && false == bFound; z++)
						{
							if (threads[z].isJava())
							{
								bFound = true;

								DvUtils.setValue("PID", p[i].id());

								DvThread toThread =
									 threads[z];

								jvmSetChange(toApt,
											 theAs,
											 toPapt,
											 toThread);

								DvUtils.setValue("THREAD", threads[z].id());
							}
						}
					}

					if (false == bFound)
					{
						DvUtils.setValue("PID", p[0].id());
						DvUtils.setValue("THREAD", "-1");
					}
				}
			}
		}
	}
	else
	{
		cpr.output( "Need to say what address space required!");
	}
	forcedEnd = true;
}


public void reset()
{
	// Sets all four stored previous-command fields back to null.
	prevVerb = null;
	prevModifier = null;
	prevParms = null;
	prevSeperator = null;
}

//------------------ Start of what is section  -------------------

	public void whatIs()
	{
		Vector outPutVector = new Vector();

		// Results from every plugin's whatIs are gathered in one vector and printed together.
		whatIs(outPutVector);
		cpr.output(outPutVector);
		forcedEnd = true;
	}


	private void whatIs(Vector returnVector, String saveModifier)
	{
		// Lets a caller ask about an address without changing the command's own modifier.
		// verbModifier is restored after the call returns normally.
		String wideModifier = verbModifier;
		verbModifier = saveModifier;

		whatIs(returnVector);
		verbModifier = wideModifier;
	}

	public void whatIs(Vector returnVector)
	{
		DvAddress da = null;

		// With no argument, only the WhatIs help text from DvBaseCommands.properties is given.
		if (null == verbModifier)
		{
			returnVector.add(
				DvUtils.getMultiplePropertyValues("WhatIs",
				 "DvBaseCommands.properties"));
		}
		else
		{
			String currentAddress = verbModifier.toUpperCase();

			boolean bItsAddress = false;
			long lAClong = 0;

			if (verbModifier.toUpperCase().startsWith("0X"))
			{
				currentAddress = DvUtils.remove0x (currentAddress);
			}

			try
			{
				// The argument is tried as hex after removing an optional 0x, so 0x1f becomes 31.
				// Text that is not hex leaves da null, yet every plugin is still asked about it.
				lAClong = Long.parseLong(currentAddress, 16);
				bItsAddress = true;
			}
			catch (NumberFormatException e)
			{
			}

			if (true == bItsAddress)
			{
				returnVector.add(" Its an address");
				da = new DvAddress(lAClong);
			}

			DvDump theDvDump = DvConsole.theDump;

			Vector cVector = DvConsole.getCommandPluginVector();

			// Every loaded plugin, this one included, is asked in turn, and each non-null answer
			// is kept.
			for (int i = 0; i < cVector.size(); i++)
			{
				CommandPlugin cp = (CommandPlugin)cVector.get(i);
				String showString =
					cp.whatIs(da, verbModifier, theDvDump);

				if ( null != showString)
				{
					returnVector.add (showString);
				}
			}

		}
	}

	public String whatIs(DvAddress da, String boo, DvDump passedDump)
	{
		String addressCantFindThis = "";
		String returnString = null;

		if (null != da)
		{
			if (passedDump != null)
			{
				DvProcess  thisProcessAPT = (DvProcess) DvUtils.getAPT(passedDump, "P");

				{
					// The threads of the process from getAPT P are checked first. The text may
					// equal a thread id or match 0x plus the id, ignoring case.
					DvThread[] theThreads = thisProcessAPT.getThreads();

					int j = 0;
					boolean bFound = false;

					while (j < theThreads.length && false == bFound)
					{
						if ( boo.equals (theThreads[j].id()) ||
							boo.toUpperCase().equals(
								("0X"+theThreads[j].id()).toUpperCase()))
						{
							bFound = true;
							addressCantFindThis +=
								" Its a known thread id in Process " +
								thisProcessAPT.id() + "\n";
						}
						j++;
					}
					bFound = false;
					j = 0;

					try
					{
						// The same text is then compared, as hex, with each thread's execution
						// environment address.
						long ee = Long.parseLong (DvUtils.remove0x(boo), 16);

						while (j < theThreads.length && false == bFound)
						{
							if (ee ==
								theThreads[j].eeAddress().getAddressAsLong())
							{
								bFound = true;
								addressCantFindThis +=
									" Its a known execenv in Process " +
									thisProcessAPT.id() + "\n";
							}
							j++;
						}
					}
					catch (NumberFormatException nFe)
					{
					}
				}

			}


			if (passedDump != null )
			{
				DvAddressSpace anAsApt =
					(DvAddressSpace) DvUtils.getAPT(passedDump, "A");
				// Only an address covered by the dump is looked up among the loaded modules.
				if (true == DvUtils.checkAddressInDump(
								da, anAsApt))
				{
					returnString =
						addressCantFindThis + " Address \"" + boo +
						"\" is present in this dump";

					{
						DvProcess  thisProcessAPT = (DvProcess) DvUtils.getAPT(passedDump, "P");
if (null != thisProcessAPT)
{

						DvLoaded loaded = null;

						// getLoaded can fail with an Error
						try {
							loaded = thisProcessAPT.getLoaded();
						} catch (Error e) {}

						if (null != loaded)
						{
							DvModule modules[] = loaded.getModules();

							if (null != modules)
							{
								long daLong = da.getAddressAsLong();

								// Module ranges include both ends. A module at 0x1000 of size
								// 0x200 contains 0x1080 at offset 0x80, and the loop stops at the
								// first module that matches.
								for (int i = 0; i < modules.length; i++)
								{
									long theStartLong =
										modules[i].address().getAddressAsLong();
									long theEndLong =
										theStartLong + modules[i].size();

									if (daLong >= theStartLong &&
										 daLong <= theEndLong)
									{
										returnString += "\n\tand is offset 0x"+
											Long.toHexString(
												daLong - theStartLong) +
											" within module "+
											modules[i].name();

										// get out of the for loop now
										i = modules.length;
									}
								}
							}
						}
					}
				}
				}
				else
				{
					returnString =
						addressCantFindThis + " Address \"" + boo +
						"\" is not an address present in this dump";
				}

			}
			else
			{
				returnString =
					addressCantFindThis + " Cannot check address \"" + boo +
					"\" as no dump identified yet";
			}

		}
		else
		{
			returnString =
				"" + " Currently whatis only understands addresses" ;
		}
		return returnString;
	}

	public static String asidState()
	{
		// Builds the status line from the architecture and the DUMP, CURRJVM, THREAD, ASID and PID
		// settings. An architecture of -1 prints Unknown bitness.
		int i = DvConsole.theDump.getArchitecture();

		String leftBits = "";

		String showBits = null;

		if (-1 == i)
		{
			showBits = "Unknown bitness";
		}
		else
		{
			showBits = "arch= " +
				Dumpviewer.convertArchitecture(
						i) + "   ";
		}

		showBits += "dump=" + DvUtils.getValue("DUMP") + "   ";

		// setCurrentJvm stores CURRJVM as hex without a prefix, so the 0x is added here.
		showBits += "jvm=0x" + DvUtils.getValue("CURRJVM") + "  ";

		showBits += "thread=" + DvUtils.getValue("THREAD") + "  ";

		showBits += "as=" + DvUtils.getValue("ASID") + "  ";

		showBits += "proc=" + DvUtils.getValue("PID");

		return showBits;
	}


	public String r(String leftMe, int noTarget)
	{
		// Pads on the left with spaces up to noTarget characters, so r("ab", 5) gives three blanks
		// followed by ab. A string already that long is returned unchanged.
		if (noTarget > leftMe.length())
		{
			return "                            "
				.substring(0, noTarget - leftMe.length())
				+ leftMe;
		}
		return leftMe;
	}


//---------------------------------------------------------------------
	public void doSanityCheck()
	{
		boolean bVerbose = false;

		Vector returnVector = new Vector();

		if (verbModifier != null)
		{
			// Any piece of the word VERBOSE is accepted, such as V, VERB or BOSE. Anything else
			// only adds a note, and the check still runs in brief mode.
			if ("VERBOSE".indexOf(verbModifier.toUpperCase().trim()) != -1)
			{
				bVerbose = true;
			}
			else
			{
				returnVector.add(
					" SANCHK didn't understand the verb modidifier \"" +
					verbModifier + "\"");
			}

		}

		doSanityCheck (returnVector, bVerbose);
		cpr.output (returnVector);
		forcedEnd = true;
	}

	public boolean doSanityCheck(Vector returnVector, boolean bVerbose)
	{
		DvUtils.writetoTrace("DvBaseCommands:doSanityCheck (Vector, boolean) entry");

		String normalPass =
			": Sanity check passed";
		String normalFail =
			": Sanity check failed - details follow ...";

		// The overall result is true only if every plugin's sanityCheck returns true.
		boolean bGoodReturn = true;


		Vector cVector = DvConsole.getCommandPluginVector();

		returnVector.add("\n Sanchk calls each loaded plugin that has implemented the");
		returnVector.add(" sanitycheck method - if the sanity check fails then details");
		returnVector.add(" are shown. To force detail use \"sanchk verbose\".\n");

		for (int i = 0; i < cVector.size(); i++)
		{
			CommandPlugin cp = (CommandPlugin)cVector.get(i);

			Vector anotherVector = new Vector();

			boolean bGood = cp.sanityCheck(anotherVector);
			String classDescription = cp.getClass().getName();

			if (false == bGood)
			{
				bGoodReturn = false;
			}

			// A passing plugin is named only when it returned details, and the details are shown
			// only in verbose mode. A failing plugin is always named with its details.
			if (bGood && 0 != anotherVector.size())
			{
				returnVector.add(classDescription + normalPass);
				if (bVerbose)
				{
					returnVector.add(  anotherVector  );
					returnVector.add("\n");
				}
			} // bGood and extra data
			else // failed or just high level summary
			{
				if (!bGood)
				{
					returnVector.add(classDescription + normalFail);
					returnVector.add(  anotherVector  );
					returnVector.add("\n");
				}
			} // failed or simple message
		} // get classes

		DvUtils.writetoTrace("DvBaseCommands:doSanityCheck (Vector, boolean) exit");
		return bGoodReturn;
    } // sanity check




/**
    Goes and displays information about the currently loaded plugins

*/


	public void displayPlugins()
	{
		boolean bVerbose = false;

		Vector outPutVector = new Vector();

		if (null != paramString)
		{
			// V or VERBOSE, in any case, adds each plugin's syntax table to the listing.
			if (paramString.toUpperCase().equals("V") ||
				paramString.toUpperCase().equals("VERBOSE"))
			{
				bVerbose = true;
			}
		}

		displayPlugins(outPutVector, bVerbose);

		cpr.output( outPutVector  );
		forcedEnd = true;
	}

	public void displayPlugins(Vector outPutVector, boolean bVerbose)
	{
		Vector cVector = DvConsole.getCommandPluginVector();

		for (int i = 0; i < cVector.size(); i++)
		{
			CommandPlugin cp = (CommandPlugin)cVector.get(i);

			Class myClass = cp.getClass();

			outPutVector.add( "\n" + myClass.getName() + " : " + cp.pluginName());

			// Each syntax entry is checked against the methods of that plugin's class.
			String syntax[] = cp.getSyntax();

			if (true == bVerbose)
			{
				for (int j = 0; j < syntax.length; j++)
				{
					String notAMethod = "";

					// syntax entry: verb, verb abbr, mod, mod abbr, method to invoke
					StringTokenizer st = new StringTokenizer(syntax[j], ",");
					String method2Launch = "";

					// The fifth comma-separated field is the method name. For example, SET,S, ,
					// ,showSettings gives showSettings, because the blank fields still count as
					// tokens.
					for (int k = 0; k < 5; k++)
					{
						method2Launch = st.nextToken();
					}

					try
					{
						// getDeclaredMethod finds only no-argument methods declared in that class
						// itself. Any failure marks the entry as having no method.
						myClass.getDeclaredMethod(method2Launch);
					} catch (Exception e)
					{
						// meth to launch not found!
						notAMethod =
							"  *** \"public void "+method2Launch+"()\" was not found in class!";
					}

					outPutVector.add( syntax[j] + notAMethod );
				} // syntax loop
			} // verbose check
		} // get classes


	}


	public void deletePlugin()
	{
		Vector outPutVector = new Vector();

		if (null == paramString)
		{
			outPutVector.add( " No plugin name specified");
		}
		else
		{
			// Names are matched without regard to case, either as the full class name or as a
			// trailing part after a dot.
			String longName = validPlugin(paramString.toUpperCase());

			// Any name containing DVBASECOMMANDS is refused, so this plugin can never be removed.
			if (null == longName ||
				-1 != paramString.toUpperCase().indexOf("DVBASECOMMANDS"))
			{
				outPutVector.add( " Plugin name invalid or un-deletable");
			}
			else
			{
				// remove it from the loaded plugins
				DvConsole.getCommandPluginVector().remove(getPluginIndex(longName));
				// The command table is rebuilt so the removed plugin's verbs stop being
				// dispatched.
				DvConsole.refreshCommands();
				outPutVector.add( "\n Plugin \"" + longName  + "\" deleted successfully\n");
			}
		}

		cpr.output( outPutVector  );
		forcedEnd = true;
	}

	public void addPlugin()
	{
		Vector outPutVector = new Vector();

		if (null == paramString)
		{
			outPutVector.add( " No plugin name specified");
		}
		else
		{
			// only checks that the name is not already loaded; the name
			// should be the full class name
			String longName = validPlugin(paramString.toUpperCase());

			if ( null != longName)
			{
				outPutVector.add( " Plugin already exists");
			}
			else
			{
				// findCommandClasses needs the exact class name in its correct case. Only its
				// first result is added.
				Vector properSpelling =
					DvUtils.findCommandClasses(paramString, outPutVector);

				if (0 == properSpelling.size())
				{
					outPutVector.add( "\n Unable to add \"" +
											 paramString + "\"" +
											 "\n     - must be full class name and correct case\n");
				}
				else
				{
				   // The new plugin goes at the end of the vector, and the command table is
				   // rebuilt so its verbs can be used.
				   DvConsole.getCommandPluginVector().add(properSpelling.get(0));
				   DvConsole.refreshCommands();
				   outPutVector.add( "\n Plugin \"" + paramString + "\" successfully added\n");
				}
			}
		}

		cpr.output( outPutVector  );
		forcedEnd = true;
	}


	private String validPlugin(String testMe)
	{
		// Returns the real class name of the first loaded plugin whose upper-cased name equals
		// testMe or ends with a dot followed by testMe. For example, DVCLASSCOMMANDS matches
		// com.ibm.jvm.dump.plugins.DvClassCommands.
		Vector cVector = DvConsole.getCommandPluginVector();

		for (int i = 0; i < cVector.size(); i++)
		{
			CommandPlugin cp = (CommandPlugin)cVector.get(i);

			Class myClass = cp.getClass();

			String cantPlugin = myClass.getName().toUpperCase();

			// Only the first occurrence in each name is examined. A hit at position 0 that is not
			// the whole name ends the search at once with null.
			int whereIsIt =  cantPlugin.indexOf(testMe);

			if (-1 != whereIsIt)
			{
				// see if its at the start either a . in the correct place
				if (0 == whereIsIt)
				{
					// must be at start
					if (cantPlugin.equals(testMe))
					{
						return new String(myClass.getName());
					}
					else
					{
						return null;
					}
				}
				else
				{
					// A hit inside the name counts only when a dot comes right before it and it
					// runs to the end of the name.
					if (cantPlugin.charAt(whereIsIt-1) == '.')
					{
						if ((whereIsIt + testMe.length()) == (cantPlugin.length()))
						{
							return new String(myClass.getName());
						}
					}
				}
			}
		}

		return null;
	}


	private int getPluginIndex(String plugin2Match)
	{
		// Compares exact class names, so it expects the real spelling that validPlugin returns. It
		// gives -1 when nothing matches.
		int classIndex = -1;

		Vector cVector = DvConsole.getCommandPluginVector();

		for (int i = 0; i < cVector.size(); i++)
		{
			CommandPlugin cp = (CommandPlugin)cVector.get(i);

			Class myClass = cp.getClass();

			if (myClass.getName().equals(plugin2Match))
			{
				return i;
			}
		}
		return classIndex;
	}

} // class
