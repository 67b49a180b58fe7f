/*
 * Serves service profile entries from one file directory, whose own name is the only profile name
 * it answers to, compared case-insensitively. getEntryNames lists the plain files in it, and
 * getNamedEntry returns one file's whole content as an in-memory Reader. Both return empty results
 * for any other profile name. getProfileNames always returns an empty collection, and the
 * directory is fixed and checked only at construction.
 */
package com.ibm.itim.remoteservices.installation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collection;
import java.util.Vector;

/**
 * Service input source that treats supplied input as a directory containing profiles.
 * Concrete implementation for a file directory.
 */
public class ServiceProfileInputDir extends ServiceProfileInputSource
{
    ///////////////////////////////////////////////////////////////////////////
    private File profileDir;
    
    // Trace logger
    private static PDLogger traceLogger = JLogUtil.getTraceLogger(ServiceProfileLoader.class);

    ///////////////////////////////////////////////////////////////////////////
                
    public ServiceProfileInputDir(File profileDirectory) throws ServiceProfileLoaderException
    {
        
        // Rejects plain files and missing paths up front, since isDirectory is false for both.
        if (!profileDirectory.isDirectory()) {
            throw new ServiceProfileLoaderException("Invalid argument, must be a directory, found "
                                                    + profileDirectory.getAbsolutePath());
        }
       
        this.profileDir = profileDirectory;
    }
    
    public Reader getNamedEntry(String profileName, String fileName)
    {
        // Default result: an empty reader is returned when the profile name does not match, no
        // plain file matches, or reading fails, so this method never returns null.
        Reader rdr = new StringReader("");

        String pName = profileDir.getName();
        try {
            if (pName.equalsIgnoreCase(profileName)) {
                File [] files = profileDir.listFiles();
                for (int i=0; i < files.length; i++) {
                    File weFoundIt = files[i];
                    // Skip directories.
                    if (weFoundIt.isDirectory()) continue;
                     
                    // File names compare case-insensitively; the first match in listFiles order is
                    // read and the loop stops.
                    if (weFoundIt.getName().equalsIgnoreCase(fileName)) {
                        FileInputStream entryStream = new FileInputStream(weFoundIt);
                        try {
                            // The whole file is buffered in memory first, so the returned Reader
                            // stays usable after the stream is closed in the finally block.
                            rdr = new StringReader(readEntry(entryStream).toString());
                        } finally {
                            entryStream.close();
                        }
                        break;
                    }                    
                }
            }
        }
        catch (IOException e) 
        {        
            // Read errors are logged at debug level under the name readEntry and swallowed; rdr is
            // assigned only after a full read, so the caller still gets the empty reader.
            traceLogger.exception(Level.DEBUG_MIN,
                    ServiceProfileInputDir.class,
                    "readEntry",
                    e);
        }        
        
        return rdr;
    }

    public Collection getEntryNames(String profileName)
    {
        Vector eNames = new Vector(6);
        String pName = profileDir.getName();
        
        if (pName.equalsIgnoreCase(profileName)) {
            File [] files = profileDir.listFiles();
            for (int i=0; i < files.length; i++) {
                File weFoundIt = files[i];
                // Skip directories.
                if (weFoundIt.isDirectory()) continue;
                // Only plain file names are added, keeping their on-disk case; subdirectories are
                // left out.
                eNames.add(weFoundIt.getName());
            }
        }               
        
        return (Collection) eNames;
    }

    public Collection getProfileNames()
    {
        return (Collection) new Vector(0);    
    }


    ///////////////////////////////////////////////////////////
    
    private StringBuffer readEntry(InputStream entryStream) throws IOException
    {
        StringBuffer buff = new StringBuffer();
        int nextChar = entryStream.read();
        while (nextChar != -1)
        {
            // Each byte becomes one char with the same value from 0 to 255, with no charset
            // decoding; for example, byte 0x41 appends 'A'.
            char c = (char) nextChar;
            buff.append(c);
            nextChar = entryStream.read();
        }
        return buff;
    }
}
