/*
 * Holds one employee's directory name, organization code, number, name and login, plus a private
 * list of element strings that can be read by index, counted or cleared; the check methods compare
 * a stored field with a given value.
 */
package com.ibm.itim.migration;

import java.util.Vector;

public class EmpInfo	{
					
					private String empDn;
					private String empOrgCode;
					private String empNum;
					private String empName;
					private String empLogin;
					private Vector vEmpElem;

					public EmpInfo (		String dn, 
										String orgCode, 
										String num,
										String name, 
										String login, 
										Vector elements	)	{

						empDn= dn;					// employee's dn
						empOrgCode= orgCode;		// employee's org code
						empNum= num;				// employee's number
						empName= name;				// employee's name
						empLogin= login;			// employee's login
						// The caller's Vector is cloned, so later changes to it do not reach this
						// list; a null elements argument throws NullPointerException.
						vEmpElem= (Vector)(elements.clone());		// employee's elements
					}

					public String getEmpDn () {
						return empDn;
					}

					public String getEmpOrgCode () {
						return empOrgCode;
					}

					public String getEmpNum () {
						return empNum;
					}

					public String getEmpName () {
						return empName;
					}

					public String getEmpLogin () {
						return empLogin;
					}

					public String getEmpElement ( int index ) {
						// The index must lie between 0 and getEmpElementCnt() - 1, or elementAt
						// throws.
						return (String) vEmpElem.elementAt( index );
					}

					public int getEmpElementCnt () {
						return vEmpElem.size();
					}

					public void removeEmpElement () {
						vEmpElem.removeAllElements ();
					}

					/**
					 * equals is called on the stored value, so a null argument simply gives false.
					 */
					public boolean checkEmpOrgCode( String orgCode ) {
					  return getEmpOrgCode().equals( orgCode );
					}

					public boolean checkEmpNum( String num ) {
					  return getEmpNum().equals( num );
					}

					public boolean checkEmpLogin( String login ) {
					  return getEmpLogin().equals( login );
					}
	}
