/*
 * Answers read and write checks from a map of attribute names to right strings. "r" or "rw" grants
 * read, "w" or "rw" grants write, and a null map, a missing entry or any other value denies.
 */
package com.ibm.itim.webclient.role;

import java.util.Map;

class Helper {
	public static boolean isReadAllow(Map attrRights, String attr) {
		// default is not allowed to read
		boolean ro = false;

		if (attrRights != null) {
			// The name is lower-cased before the lookup, so the keys in the map must be lower
			// case.
			String accessRight = (String) attrRights.get(attr.toLowerCase());
			if (accessRight != null) {
				if (accessRight.equals("r")) {
					ro = true;
				} else if (accessRight.equals("rw")) {
					ro = true;
				}
			}
		}
		return ro;
	}

	public static boolean isWriteAllow(Map attrRights, String attr) {
		// default is not allowed to write
		boolean ro = false;

		if (attrRights != null) {
			String accessRight = (String) attrRights.get(attr.toLowerCase());
			if (accessRight != null) {
				if (accessRight.equals("w")) {
					ro = true;
				} else if (accessRight.equals("rw")) {
					ro = true;
				}
			}
		}
		return ro;
	}
}
