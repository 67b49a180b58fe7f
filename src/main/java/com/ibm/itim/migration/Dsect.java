/*
 * Describes one column by its name, start and end positions, and whether it is encrypted; the
 * constructor sets these values and the getters only read them.
 */
package com.ibm.itim.migration;

public class Dsect {

					private String dsctColName;
					private int dsctColStart;
					private int dsctColEnd;
					private boolean dsctEncryptSw;

					public Dsect () {
						dsctColName= null;
						dsctColStart= 0;
						dsctColEnd= 0;
						dsctEncryptSw= false;
					}

					public Dsect ( String name , int begPos , int endPos , String encryptSw ) {
						dsctColName= name;
						dsctColStart= begPos;
						dsctColEnd= endPos;
						// Only an exact match with RasLiteral.Y ("Y") turns encryption on, so any
						// other string leaves it off; a null encryptSw throws
						// NullPointerException.
						if( encryptSw.equals( RasLiteral.Y ) ) dsctEncryptSw= true;
						else dsctEncryptSw= false;
					}

					public String getDsctColName () {
						return dsctColName;
					}

					public int getDsctColStart () {
						return dsctColStart;
					}

					public int getDsctColEnd () {
						return dsctColEnd;
					}

					public boolean getDsctEncryptSw () {
						return dsctEncryptSw;
					}
}
