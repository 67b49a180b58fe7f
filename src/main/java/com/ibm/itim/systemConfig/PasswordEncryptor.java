/*
 * Encrypts or decrypts its single command-line argument with the shared EncryptionManager and
 * prints the result, and the ACTION system property chooses the direction, with ENCRYPT as the
 * default.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.util.EncryptionManager;

/**
 * Interface to the encryption classes.
 */
public class PasswordEncryptor
{
    
    public static final String ENCRYPT = "ENCRYPT";   
    public static final String DECRYPT = "DECRYPT"; 
    public static final String ACTION = "ACTION";
        
    /**
     * main method.
     * @param args the command line arguments.
     */
    public static void main(String args[])
    {

        // Any argument count other than one prints only the usage line, and the exit status is 0
        // in both cases.
        if (args.length != 1)
        {
            System.out.println("Usage: java " + (new PasswordEncryptor()).getClass().getName() + " password");
        }
        else
        {  
            EncryptionManager eManager = EncryptionManager.getInstance();

            String passwd = null;
            String action = System.getProperty(ACTION);
            if (null == action)
            {
                action = ENCRYPT;
            }

            // The match ignores case, and an ACTION value that is neither ENCRYPT nor DECRYPT
            // prints nothing.
            if (action.equalsIgnoreCase(ENCRYPT))
            {
                passwd = eManager.encrypt(args[0]);
                System.out.println(passwd);
            }
            else if (action.equalsIgnoreCase(DECRYPT))
            {

                passwd = eManager.decrypt(args[0]);
                System.out.println(passwd);
            }
        }
        System.exit(0);
    }
}
