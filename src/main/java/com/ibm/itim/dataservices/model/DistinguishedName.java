package com.ibm.itim.dataservices.model;

import com.ibm.ldap.util.DN;
import com.ibm.ldap.util.DNParserFactory;
import com.ibm.ldap.util.DNParserInterface;

import java.io.Serializable;

/**
 * Holds a DN normalized by the LDAP DN parser. Equality and hashing ignore case, so both stay
 * consistent with each other.
 */
public class DistinguishedName implements Serializable {

	// The distinguished name in its normalized string form
	private String rawDn;

	/**
	 * Creates a <code>DistinguishedName</code> object that represents the specified distinguished name.
	 * 
	 * @param rawDn
	 *            The raw distinguished name to store.
	 */
	public DistinguishedName(String rawDn) {
		if (rawDn != null) {
			DNParserInterface dnParser = DNParserFactory.getDNParser();
			DN dn = dnParser.createDN(rawDn);

			// The string is normalized once, when the object is built. Parser failures on a
			// malformed DN are not caught here.
			this.rawDn = dn.toString();
		} else {
			this.rawDn = rawDn;
		}
	}

	/**
	 * Gets the distinguished name for this object in its raw string representation.
	 * 
	 * @return the raw string version of this distinguished name.
	 * @see com.ibm.itim.dataservices.model.DistinguishedName#toString()
	 */
	public String getAsString() {
		return this.rawDn;
	}

	/**
	 * Determines when this <code>DistinguishedName</code> is equal to the given object.
	 * 
	 * Two DNs are equals when they represent the same raw string where "same"means case-insensitively matched.
	 * 
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object dn) {
		boolean isEquals = false;

		if (dn != null) {
			// Classes are compared by name, so a subclass instance never equals a
			// DistinguishedName.
			if (dn.getClass().getName().equals(this.getClass().getName())) {
				DistinguishedName safeDN = (DistinguishedName) dn;

				// A null DN equals nothing, not even another null DN, even though both hash to 0.
				if (rawDn != null && safeDN.rawDn != null) {
					isEquals = this.rawDn.toLowerCase().equals(safeDN.rawDn.toLowerCase());
				}
			}
		}

		return isEquals;
	}

	/**
	 * Returns the underlying hash code for the raw distinguished name after it's been converted to lower case.
	 * 
	 * @return the hash code for the string.
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return this.rawDn == null ? 0 : this.rawDn.toLowerCase().hashCode();
	}

	/**
	 * Returns the string form of this <code>DistinguishedName</code>.
	 * 
	 * This method is equivalent to calling "getAsString".
	 * 
	 * @return the string form of this object.
	 */
	public String toString() {
		return this.getAsString();
	}

	/**
	 * Return a boolean indicating whether the given name is a valid DN.
	 * 
	 * @param dn
	 *            the string to check against.
	 * @return true if the given string is a valid DN, false otherwise.
	 */
	public static boolean isDN(String dn) {
		if (dn == null || dn.length() == 0) {
			return false;
		}

		DNParserInterface dnParser = DNParserFactory.getDNParser();
		boolean isDn = dnParser.isDN(dn);
		// Only strings that contain a double quote are retried, with each quote escaped, for
		// example a"b becoming a\"b.
		if (!isDn && dn.indexOf("\"") > -1) {
			// retry with escaped quotes (" -> \")
			isDn = dnParser.isDN(escapeQuote(dn));
		}
		return isDn;
	}

	// add escape char ("\") before the quote characters ('"')
	private static String escapeQuote(String rdn) {
		if (rdn.indexOf("\"") != -1) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < rdn.length(); i++) {
				char nextChar = rdn.charAt(i);
				if (nextChar == '"') {
					// add escape character
					sb.append("\\");
					sb.append(nextChar);
				} else {
					sb.append(nextChar);
				}
			}
			return sb.toString();
		}
		return rdn;
	}

	// drop the character (the escape char in '\"') that precedes each double quote character
	private static String unescapeQuote(String rdn) {
		if (rdn.indexOf("\"") != -1) {
			StringBuffer sb = new StringBuffer();
			char currChar;
			char nextChar;
			int len = rdn.length();

			for (int i = 0; i < len; i++) {
				currChar = rdn.charAt(i);
				if (!((i + 1) < len && (nextChar = rdn.charAt(i + 1)) == '"')) {
					sb.append(currChar);
				}
			}
			return sb.toString();
		}
		return rdn;
	}

}
