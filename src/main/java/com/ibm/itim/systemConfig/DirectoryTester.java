package com.ibm.itim.systemConfig;

import java.awt.Component;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.swing.JOptionPane;

/**
 *      DirectoryTester tests the connection to the ITIM Directory.<br>
 *
 *      DirectoryTester has two modes, default and silent. In default mode, it will pop up 
 *                              a info dialog when a test fails. In silent mode, it 
 *                              will print out an info message if a test fails.
 * <br><br>
 *      How to use: <br><br>
 *
 &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;	Hashtable env = new Hashtable();
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;	env.put(Context.INITIAL_CONTEXT_FACTORY,"com.ibm.jndi.LDAPCtxFactory");<br> 
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;	env.put(Context.SECURITY_AUTHENTICATION, "simple");<br> 
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;String ldapHost =  ITIMConfig.getDirectoryHost();<br>
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;String ldapPort =  ITIMConfig.getDirectoryPort();<br>
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;env.put(Context.PROVIDER_URL, "ldap://" + ldapHost + ":" + ldapPort);<br> 
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;String userDN=ITIMConfig.getDirectoryUsername();<br>
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;String passwd=ITIMConfig.getDirectoryPassword(); <br>
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;env.put(Context.SECURITY_PRINCIPAL, userDN);<br>
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;env.put(Context.SECURITY_CREDENTIALS, passwd);<br>
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<br>
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;    			DirectoryTester.DirectoryConnectionTest(env); <br><br>
 */
public class DirectoryTester {

	/**
	 * A connection to LDAP server failed, use DIR_CONNECTION_FAILED key
	 * to look up error message in external message file.
	 */
	private static final String DIR_CONNECTION_FAILED 	= "DirectoryTester.DIR_CONNECTION_FAILED";
	/**
	 * message title, use MESSAGE_TITLE key
	 * to look up title in external message file.
	 */		
	private static final String MESSAGE_TITLE 					= "MESSAGE_TITLE";

	/**
	 * Test a directory <i>Default</i> Connection.
	 * <br>It can be used with ITIMConfig.getDirectoryHost() and
	 * ITIMConfig.getDirectoryPort() defined in
	 * <br><tt>configuration.ldif</tt>
	 *
     * @param connectionEnv a hashtable containing environment properties used when 
     *                        creating the initial DirContext.
     *                        Each property in the hashtable, the key is a property name
     *                        and the value is the property value. Null means no
     *                        environment properties are used to create the initial
     *                        DirContext.
	 * @return true if the test passes; otherwise false if the test fails
	 */
	static public boolean DirectoryConnectionTest(Hashtable connectionEnv){
		return DirectoryConnectionTest(connectionEnv,false);
	}

	/**
	 * Test a directory <i>Default</i> Connection.
	 * <br>It can be used with ITIMConfig.getDirectoryHost() and
	 * ITIMConfig.getDirectoryPort() defined in
	 * <br><tt>configuration.ldif</tt>
	 *
     * @param connectionEnv a hashtable containing environment properties used when 
     *                        creating the initial DirContext.
     *                        Each property in the hashtable, the key is a property name
     *                        and the value is the property value. Null means no
     *                        environment properties are used to create the initial
     *                        DirContext.
     * @param isSilent - a silent test. If true, no message dialog will pop up, only
     *                         info messages will be printed out to System.out.
	 * @return true if the test passes; otherwise false if the test fails
	 */
	static public boolean DirectoryConnectionTest(Hashtable connectionEnv, boolean isSilent){
		boolean bRet = false;
		try {
			// InitialDirContext either returns an object or throws, so in practice this test is
			// true whenever no exception is thrown.
			DirContext ctx = new InitialDirContext(connectionEnv);	
			if(ctx != null) {
				bRet = true;
			}
		} catch (NamingException e) {
			// promt failure message
			String[] strArrayExceptionMsg = {e.getMessage()};
			String strMsg 
			= Config.getErrorMessage(DIR_CONNECTION_FAILED, strArrayExceptionMsg);							
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent,null,strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);	                                               
		} catch (NumberFormatException e) {
			String[] strArrayExceptionMsg = {e.getMessage()};
			String strMsg 
			= Config.getErrorMessage(DIR_CONNECTION_FAILED, strArrayExceptionMsg);							
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent,null,strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);	                                               
		}
		catch (Exception e) {
			String[] strArrayExceptionMsg = {e.getMessage()};
			String strMsg 
			= Config.getErrorMessage(DIR_CONNECTION_FAILED, strArrayExceptionMsg);							
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent,null,strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);	                                               
		} 
		return bRet;
	}

	/**
	 * @param isSilent - a silent test. If true, no message dialog will pop up, only
	 *                         info messages will be printed out to System.out.
	 * @param parent - A Component object which will be the parent of this message
	 *                          dialog. The dialog upon which this dialog should be
	 *                          position, if null, the dilog will be place in the center
	 *                          of the screen.
	 * @param message - The object which will be used in the message dialog                         
	 * @param title - The tilte of the dialog
	 * @param msgType - The type of this message dialog. Please see details in               
	 *                            javax.swing.JOptionPane 
	 */
	private static void promptMessage(boolean isSilent, 
	                                                    Component parent,
	                                                    Object message,
	                                                    String title,
	                                                    int msgType) {
	   // Silent mode drops parent, title and message type and prints only the message.
	   if(isSilent) {
	       System.out.println("---- " + message);     
	   } else {
	       JOptionPane.showMessageDialog(parent,
                                       message,
                                       title,
                                       msgType);	    
	   }
	}
}
