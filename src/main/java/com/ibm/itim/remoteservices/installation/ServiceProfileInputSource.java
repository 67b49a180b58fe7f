package com.ibm.itim.remoteservices.installation;

import java.io.Reader;
import java.util.Collection;

/**
 * Where the files of service profiles are read from (a directory or a JAR file): the profile
 * names, the file names of each profile, and a reader over one file.
 */
public abstract class ServiceProfileInputSource {

	/**
	 * Returns a reader over the named file of the profile, empty if there is none.
	 */
	public abstract Reader getNamedEntry(String profileName, String fileName);

	/**
	 * File names of the profile, each usable as fileName in getNamedEntry.
	 */
	public abstract Collection getEntryNames(String profileName);

	/**
	 * Each name is usable as profileName in the other methods.
	 */
	public abstract Collection getProfileNames();
}
