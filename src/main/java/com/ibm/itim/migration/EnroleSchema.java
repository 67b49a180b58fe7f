/*
 * Pairs a column name with an attribute name; only the constructor sets them.
 */
package com.ibm.itim.migration;

public class EnroleSchema {

		private String erCol;
		private String ldapAttr;   

		public EnroleSchema ( String col, String attr ) {
			erCol= col;
			ldapAttr= attr;
		}

		public String getErCol () {
			return erCol;
		}

		public String getLdapAttr () {
			return ldapAttr;
		}	
}
