package com.ibm.itim.remoteservices.installation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.zip.ZipFile;

/**
 * This class takes an InputStream of a JAR file and prepares it for access by
 * ServiceProfileLoader.  Therefore, the input stream is read once and stored.
 * Then when needed, the stored data is converted into a Reader to be parsed.
 */
public class ServiceProfileInputJar extends ServiceProfileInputSource {

	/** A fresh JAR file input stream that has not been read yet. */
	private JarInputStream stream = null;

	/** A JAR file created from a file copied on the local disk. */
	private JarFile jarFile = null;

	private final static String FWD_SLASH = "/"; //$NON-NLS-1$
	private final static String META_INF = "meta-inf"; //$NON-NLS-1$

	/**
	 * Trace output is logged under the ServiceProfileLoader logger.
	 */
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(ServiceProfileLoader.class);

	private Map entryBuffer = new HashMap();
	/**
	 * Entries are kept in the order they were read from the stream.
	 */
	private Collection jarEntryBuffer = new Vector(20);
	
	/**
	 * Instantiate a ServiceProfileInputJar and hold onto the inputStream that
	 * needs to be read.
   *
   * @param jarStream The JAR file input stream.
	 */
	public ServiceProfileInputJar(JarInputStream jarStream) {
		super();
		stream = jarStream;
	}
	
	/**
	 * Creates a new ServiceProfileInputJar for a local disk copy of a JAR file.
	 *
	 * @param fullPath The name of the jar file.
	 * 
	 * @throws IOException If cannot read the file data.
	 */
	public ServiceProfileInputJar(String fullPath) throws IOException {
		// The file is opened read-only and its signatures are not verified.
		jarFile = new JarFile(new File(fullPath), false, ZipFile.OPEN_READ);
	}
	/**
	 * Finds the named file in the input stream and reads it.
	 * @param profileName - the profile subdirectory that is being
   * read.
	 * @param fileName - the file that is being read.
	 * @return Reader - a Reader that has contains the contents of the file that 
	 * is being processed.
	 */
	public Reader getNamedEntry ( String profileName, String fileName ) {
		// If the entry is missing or cannot be read, the caller gets an empty Reader instead of
		// null.
		Reader result = new StringReader("");   //$NON-NLS-1$

		// For example, profile "Reader" and file "a.xml" give the entry name "Reader/a.xml".
		String name = profileName + FWD_SLASH + fileName;
		// Cache keys are the entry names exactly as stored in the JAR, so this lookup is
		// case-sensitive. The scans below compare names ignoring case.
		if (entryBuffer.containsKey(name)) {
		  result = new StringReader((String)entryBuffer.get(name));
		}
		else {
			try {
				JarEntry entry = null;
				// A fresh stream does not have a saved list of entries.
				// Therefore, we need to read the stream to find the file 
				// entries.
				// if the name the caller is calling for and add this entry 
				// and all of the other entries to the set.
				if (stream != null) {
					// The stream can only be read forward, so every entry in the stream, including
					// the requested one, has its contents cached in entryBuffer. Later calls can
					// then answer from the cache.
					while ((entry = stream.getNextJarEntry()) != null) {		
						if (!entry.isDirectory() && entry.getName().equalsIgnoreCase(name)) {
							// The matching entry is returned and also stored in entryBuffer, and
							// the remaining entries are read and cached as well.
							String text = readEntry(stream).toString();
							result = new StringReader(text);
							entryBuffer.put(entry.getName(), text);
							jarEntryBuffer.add(entry);
						}
						else {
							entryBuffer.put(entry.getName(), readEntry(stream).toString());
							jarEntryBuffer.add(entry);
						}
					}
				} else {
					// A stream that has been created from a copy on disk
					// Therefore, we can reused the stream repeatedly and
					// we can search the file for the entries directly.
					if (jarFile != null) {
						// A file on disk can be enumerated again on each call, so nothing is
						// cached on this path.
						for (Enumeration en = jarFile.entries(); en.hasMoreElements();) {
							entry = (JarEntry)en.nextElement();
							if (!entry.isDirectory() && entry.getName().equalsIgnoreCase(name)) {
								InputStream input = jarFile.getInputStream(entry);
								result = new StringReader(readEntry(input).toString());
								break;
							}
						}
					}
				} 
			} catch (IOException ioe) {
				// The data can not be loaded.
        traceLogger.exception( Level.DEBUG_MIN, ServiceProfileInputJar.class,  "readEntry",  ioe ); //$NON-NLS-1$
			} // end of IOException 
		} // end of other if

		return result;
	}

	/**
	 * Find all of the file names under the given profile that the client
	 * can access.
	 * @param profile - the profile subdirectory that is being
   * read.
   * @return a Collection of file names.
	 */
	public Collection getEntryNames(String profile) {
		Vector names = new Vector(6);

		// Once any method has scanned the stream, it cannot be rewound. The cached entries are the
		// only source from then on.
		if (!jarEntryBuffer.isEmpty()) {
      Iterator iter = jarEntryBuffer.iterator();
      while (iter.hasNext()) {
        JarEntry entry = (JarEntry)iter.next();
        if (entry != null) {
            addName(names, profile, entry);
        }
        else {
          break;
        }
      }
    } else if (stream != null) {
			// A fresh stream does not have a saved list of entries.
			// Therefore, we need to read the stream to find the file 
			// entries.
      // if the name the caller is calling for and add this entry 
			// and all of the other entries to the set.
			try {
				while (true) {
					JarEntry entry = stream.getNextJarEntry();
					if (entry != null) {
						addName(names, profile, entry);
						// Reading the entry data advances the stream. The text is cached so
						// getNamedEntry can still return it later.
						entryBuffer.put(entry.getName(), readEntry(stream).toString());
						jarEntryBuffer.add(entry);
					}
					else {
						break;
					}
				} // end of enumeration
			} catch (IOException ioe) {// do nothing
      }// end of trying
    } else {// else embedded if
      if (jarFile != null) {
        for (Enumeration en = jarFile.entries(); en.hasMoreElements();) {
				  JarEntry entry = (JarEntry)en.nextElement();
				  addName(names, profile, entry);
			  }// end of enumeration
      }
    } // end of all if

   return names; 
	}

  private void addName( Vector names, String profileName, JarEntry entry ) {

    // Before updating the name-space, verify that this jar entry is from the 
    // correct configuration subdirectory.
    String fileName = entry.getName(); 

    // An entry matches when the profile name appears anywhere in its path.
    if ((!entry.isDirectory()) && (fileName.indexOf(profileName) != -1)) {
      // Strip off the configuration subdirectory name.
      int index = fileName.indexOf(FWD_SLASH);
      fileName = new String(fileName.substring(index+1, fileName.length()));

      // add the resource or configuration file name to the set.
      names.add(fileName);
    }
  }
		
	/**
	 * Find all of the subdirectories that the client can access.  For 
	 * example, if the Reader and Adapters subdirectories existed, this
	 * function would return those names.
	 * @return Collection - a Collection of subdirectory names.
	 */
	public Collection getProfileNames() {
		Vector names = new Vector(20);

		if (!jarEntryBuffer.isEmpty()) {
      Iterator iter = jarEntryBuffer.iterator();
      while (iter.hasNext()) {
        JarEntry entry = (JarEntry)iter.next();
        if (entry != null) {
            addName(names, entry);
        }
        else {
          break;
        }
      }
    } else if (stream != null) {
		// A fresh stream does not have a saved list of entries.
		// Therefore, we need to read the stream to find the file 
		// entries.
		// if the name the caller is calling for and add this entry 
		// and all of the other entries to the set.
			try {
				JarEntry entry = null;
				// This loop reads the stream to its end and caches every entry, so later calls use
				// the buffers.
				while((entry = stream.getNextJarEntry()) != null) {		
					addName(names, entry);
					entryBuffer.put(entry.getName(), readEntry(stream).toString());
					jarEntryBuffer.add(entry);
				} // end of enumeration of all entries
			} catch (IOException ioe) {// do nothing
			}// end of trying 
		}
		else if (jarFile != null) {
			for (Enumeration en = jarFile.entries(); en.hasMoreElements();) {
				JarEntry entry = (JarEntry)en.nextElement();
				addName(names, entry);
			}// end of enumeration
		}

		return names;
	}

	private void addName( Vector names, JarEntry entry) {
		if (entry.isDirectory() && !entry.getName().equalsIgnoreCase(META_INF)) {
			String dirName = entry.getName();
			// JAR directory names end with a slash, so "Reader/" is returned as "Reader".
			if ( dirName.endsWith( FWD_SLASH ) ) {
				dirName = dirName.substring( 0, entry.getName().length() - 1 );
			}
			names.add(dirName);
		}
  }
		
	/**
	 * Read an entry, the bits of a file and return them as a StringBuffer.
	 * @param entryStream the stream positioned at the entry data
	 * @return StringBuffer entryBits
	 *
	 * @throws IOException The file could not be read. 
	 */
	private StringBuffer readEntry(InputStream entryStream) throws IOException {
    StringBuffer buff = null;

		int b = -1;
		buff = new StringBuffer();
		// Create a String buffer of the bytes.
		while ((b = entryStream.read()) != -1) {
			// Each byte becomes one char with the same value, so byte 0xE9 becomes U+00E9.
			// Multi-byte encodings such as UTF-8 are not decoded here.
			buff.append((char)b);
		} // end of while

		return buff;
	}
}
