/*
 * Holds an organization's directory name and code, its supervisor's employee number and name once
 * they are set, and a private list of element strings that setSupervisorInfo extends.
 */
package com.ibm.itim.migration;

import java.util.Vector;

public class OrgInfo	{
					
					private String orgDn;
					private String orgCode;
					private String orgSupEmpNum;
					private String orgSupDn;
					private Vector vOrgElem;

					public OrgInfo ( String dn, String org, Vector elements	)	{

						orgDn= dn;						// org's dn
						orgCode= org;					// org's code
						// Both supervisor fields stay null until setSupervisorInfo runs.
						orgSupEmpNum= null;				// org's supervisor emp number
						orgSupDn= null;					// org's supervisor dn
						vOrgElem= (Vector)(elements.clone());		// org's elements
					}

					public String getOrgDn () {
						return orgDn;
					}

					public String getOrgCode () {
						return orgCode;
					}

					public String getOrgSupEmpNum () {
						return orgSupEmpNum;
					}

					public String getOrgElement ( int index ) {
						return (String) vOrgElem.elementAt( index );
					}

					public int getElementCount () {
						return vOrgElem.size();
					}

					public boolean checkOrgCode( String code ) {
					  return getOrgCode().equals( code );
					}

					public void setSupervisorInfo ( String empNum, String attr, String dn ) {
						orgSupEmpNum= empNum;
						orgSupDn= dn;
                        // attr is not stored; it only builds the appended line, so attr manager
                        // and dn uid=a add "manager: uid=a" plus a newline, and each call appends
                        // one more line.
                        vOrgElem.addElement( attr + ": " + dn + "\n" );
					}

					public void removeOrgElement () {
						vOrgElem.removeAllElements ();
					}
	}
