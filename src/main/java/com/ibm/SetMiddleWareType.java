/*
 * Turns the IS_DB2, IS_ORACLE and IS_MSSQL flags into the DB_TYPE and JDBC_DRIVER_TYPE installer
 * variables.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class SetMiddleWareType extends CustomCodeActionBase{

	public void uninstall(UninstallerProxy uninstallerproxy) throws InstallException{
	}
 
	public void install(InstallerProxy proxy) throws InstallException{
		super.install(proxy);

		String ibmDB= (String) proxy.getVariable("IS_DB2");
		String oracleDB= (String) proxy.getVariable("IS_ORACLE");
		String msDB= (String) proxy.getVariable("IS_MSSQL");
		// Defaults keep the equals calls below from failing on unset flags; IS_DB2 may stay null
		// and is compared via "1".equals instead.
		if (oracleDB == null) oracleDB = "0";
		if (msDB == null) msDB = "0";

		System.out.println("----- value of ibmDB is --> " + ibmDB);
		System.out.println("----- value of oracleDB is --> " + oracleDB);
		System.out.println("----- value of msDB is  --> " + msDB);



		// Cleared first so only the IBM_DB branch leaves a non-empty driver type.
		proxy.setVariable( "JDBC_DRIVER_TYPE" , "");

		// Precedence follows the order: with several flags "1", IBM_DB wins over ORACLE_DB; with
		// none, DB_TYPE keeps whatever value it had.
		if("1".equals(ibmDB) ){
			proxy.setVariable( "DB_TYPE" , "IBM_DB");
			proxy.setVariable( "JDBC_DRIVER_TYPE" , "OCI");
		}else if(oracleDB.equals("1")){
			proxy.setVariable( "DB_TYPE" , "ORACLE_DB");
		}else if(msDB.equals("1")){
			proxy.setVariable( "DB_TYPE" , "MS_DB");
		}
		System.out.println("----- Database type is --> " + (String) proxy.getVariable("DB_TYPE"));
		System.out.println("----- JDBC type is --> " + (String) proxy.getVariable("JDBC_DRIVER_TYPE"));
	}
 
	/**
	 * I use this method to say something at the outset of installation
	*/ 
	public String getInstallStatusMessage(){
		return "Set database and directory Action";
	}
 
	/**
	 * I use this method to say something at the outset of uninstallation
	*/ 
	public String getUninstallStatusMessage(){
		return "My Action";
	}
}
