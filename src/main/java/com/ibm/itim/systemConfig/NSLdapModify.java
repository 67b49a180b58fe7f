/*
 * Command-line entry point that updates a directory server through NSLdapConfig. With -I it adds
 * indexes from the named file, and with -R it adds referential-integrity arguments. Before
 * connecting it updates the system SSL properties, and it takes the connection settings from the
 * shared LDAP configuration.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.util.SSLHelper;

import java.util.Hashtable;

public class NSLdapModify
{
    public static void main(String args[])
    {
        // showUsage exits the JVM, so the lines below run only with exactly two arguments.
        if(args.length != 2) showUsage();
        String option = args[0];
        String fileName = args[1];

        testLdap(option, fileName);

    }
    private static void testLdap(String action, String file)
    {
        NSLdapConfig ldap = new NSLdapConfig();
        try{
            SSLHelper.updateSystemSSLProperties();
            Hashtable env = new Hashtable();
            env = (Hashtable)com.ibm.itim.dataservices.ldap.LdapConfig.getEnvironment();
            // When the connection fails, nothing is changed and the run goes straight to
            // disconnect.
            if(ldap.connect(env))
            {
                // Options match in any case, so -i and -r work too; any other option prints usage
                // and exits.
                if(action.equalsIgnoreCase("-I")) ldap.addIndex(file);
                else if(action.equalsIgnoreCase("-R")) ldap.addIntegrity(file);
                else showUsage();
            }
        }catch(Exception e){e.printStackTrace();}
        // Reached after any caught exception as well, so the context is always closed before
        // return.
        ldap.disconnect();
    }
    private static void showUsage()
    {
        System.out.println("NSLdapModify adds indexes or referential integrity attributes to Directory Server");
        System.out.println("Usage: ");
        System.out.println("java NSLdapModify option (-I for indexes, -R for referential) fileName");
        // Exits with status -1.
        System.exit(-1);

    }
}
