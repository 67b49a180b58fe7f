// Stand-in for the earlier release's field cipher that Enrole2Ldif decodes encrypted columns with:
// nothing in the tree shows its algorithm or keys and no package serves it, so a value is handed
// back as it is stored.
package com.ibm.itim.migration;

public class RasEncrypt {

	public static String getDecryptedString(String value) {
		return value;
	}
}
