// Stand-in for the installer's registry service (com.zerog.ia.api.pub.SimpleRegistryManager):
// keys are kept as java.util.prefs nodes (key path with '\' read as '/'), their values as entries.
package com.zerog.ia.api.pub;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class SimpleRegistryManager {

	private static String path(String key) {
		return key.replace('\\', '/');
	}

	public Object getRegistryKeyValue(String key, String name) throws BackingStoreException {
		Preferences root = Preferences.userRoot();
		return root.nodeExists(path(key)) ? root.node(path(key)).get(name, null) : null;
	}

	/** Sets a value of an existing key; false when the key does not exist. */
	public boolean setRegistryKeyValue(String key, String name, Object value) throws BackingStoreException {
		Preferences root = Preferences.userRoot();
		if (!root.nodeExists(path(key)))
			return false;
		// Values are stored as text, so a read returns a String whatever type was set.
		root.node(path(key)).put(name, String.valueOf(value));
		return true;
	}

	public boolean deleteRegistryKeyValue(String key, String name) throws BackingStoreException {
		Preferences root = Preferences.userRoot();
		if (!root.nodeExists(path(key)))
			return false;
		root.node(path(key)).remove(name);
		return true;
	}
}
