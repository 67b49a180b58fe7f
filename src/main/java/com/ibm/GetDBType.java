/*
 * Reads database.db.type from data/enRoleDatabase.properties under ITIM_HOME and turns it into
 * three installer flags: IS_DB2, IS_ORACLE and IS_MSSQL. At most one of them is set to "1".
 * Matching ignores case, and an unrecognised type leaves all three at "0".
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class GetDBType extends CustomCodeActionBase
{
    private static final String INSTALL_MESSAGE = "Find the database type...";
    private static final String UNINSTALL_MESSAGE = "";
    
    public static final String DB2 = "DB2";
    public static final String ORACLE = "ORACLE";
    /**
     * Compared as the whole string with spaces; for example, "ms sql server" matches.
     */
    public static final String SQLSERVER = "MS SQL SERVER";
    
    private String lineSeparator = System.getProperty("line.separator");

    public void install(InstallerProxy ip) 
        throws InstallException
    {
        super.install( ip );
        
        String installDir = ip.substitute( (String) ip.getVariable( "ITIM_HOME" ) );
        System.out.println( "install Dir:" + installDir );
        
        String pathFile = installDir
                + File.separator
                + "data"
                + File.separator
                + "enRoleDatabase.properties";

        try
        {
            Properties props = new Properties();
            // If the file cannot be opened, the exception is printed and none of the three flags
            // are touched.
            props.load(new FileInputStream(pathFile));
            if (props != null) {
                // All flags are reset to "0" before matching, so only the type read now can be
                // "1".
                ip.setVariable("IS_DB2", "0");
                ip.setVariable("IS_ORACLE", "0");
                ip.setVariable("IS_MSSQL", "0");
                // A missing key gives null, and equalsIgnoreCase then throws NullPointerException.
                // That exception is caught below, after the flags were already reset to "0".
                String dbType = props.getProperty("database.db.type");
                if (dbType.equalsIgnoreCase(DB2)) {
                    ip.setVariable("IS_DB2", "1");
                } else if (dbType.equalsIgnoreCase(ORACLE)) {
                    ip.setVariable("IS_ORACLE", "1");
                } else if (dbType.equalsIgnoreCase(SQLSERVER)) {
                    ip.setVariable("IS_MSSQL", "1");
                }
                System.out.println("DB type: " + dbType);
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }
    
    public void uninstall(UninstallerProxy up) 
    {
    }

    public String getInstallStatusMessage() 
    {
        return INSTALL_MESSAGE;
    }

    public String getUninstallStatusMessage() 
    {
        return UNINSTALL_MESSAGE;
    }
}
