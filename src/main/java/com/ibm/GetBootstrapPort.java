/*
 * Looks up the bootstrap port for either a named application server (single-server setup) or the
 * node agent (cluster member), depending on installer flags. It builds the path to the node's
 * serverindex.xml under the cell directory that getCellName picks from WAS_HOME/config/cells.
 * readFile loads that file as a Vector of lines, and getPort scans the lines for the server-type
 * marker and then for the following BOOTSTRAP_ADDRESS entry. The result is stored in
 * BOOTSTRAP_PORT, or an empty string when nothing matched.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Vector;

public class GetBootstrapPort extends CustomCodeActionBase {

  public void install(InstallerProxy ip) throws InstallException  {
	  super.install(ip);

	  String bootStrapPort        = "";
	  String targetStr            = "";
	  String svrName              = "";
	  String fileSeparator        = File.separator;
	  
	  final String APP_SERVER     = "serverType=\"APPLICATION_SERVER\"";
	  final String NODE_AGENT     = "serverType=\"NODE_AGENT\"";
	  
	  final String WAS_HOME        = (String)ip.getVariable("WAS_HOME");
	  final String NODE_NAME       = (String)ip.getVariable("NODE_NAME");	  
	  final String IS_SINGLE_SERVER = (String)ip.getVariable("IS_SINGLE_SERVER");
	  final String IS_CLUSTER_MEMBER = (String)ip.getVariable("IS_CLUSTER_MEMBER");
	  System.out.println("----- in GetBootstrapPort");
	  System.out.println("----- Node name -- " + NODE_NAME);

	  
	  // Single-server takes precedence when both flags are "1". When neither flag is "1",
	  // targetStr stays empty and the port search below is skipped.
	  if( IS_SINGLE_SERVER != null && IS_SINGLE_SERVER.equals("1") )  {
		  targetStr      = APP_SERVER;
		  svrName        = (String)ip.getVariable("SERVER_NAME");
		  // An empty name makes getPort accept the first application-server line it meets.
		  if( svrName == null ) svrName = "";
	}
	else if( (IS_CLUSTER_MEMBER != null) && (IS_CLUSTER_MEMBER.equals("1"))) {
		targetStr      = NODE_AGENT;
	}
	  
	  
	System.out.println("----- server name is -> " + svrName);
	System.out.println("----- search target is -> " + targetStr);
   	String cell_name           = getCellName(WAS_HOME);
    String serverIndexFile     = WAS_HOME + fileSeparator + "config" + fileSeparator + "cells" + fileSeparator + cell_name + fileSeparator + "nodes" + fileSeparator + NODE_NAME + fileSeparator + "serverindex.xml";
    // BOOTSTRAP_PORT is set in every case, to "" when no target was chosen or no port was found.
    if( !(targetStr.equals("")) ) {
    	bootStrapPort = getPort(serverIndexFile, targetStr, svrName);
    }
    
	

    ip.setVariable( "BOOTSTRAP_PORT", bootStrapPort );		
    System.out.println("----- BootStrap port is " + (String)ip.getVariable("BOOTSTRAP_PORT"));

  }

  /**
   * Finds the first line containing targetStr, plus pSvrName when that is non-empty. From that
   * line it takes the first BOOTSTRAP_ADDRESS line at or below it and returns the quoted value
   * after port= on the following line. Returns "" when no such sequence exists.
   */
  protected String getPort ( String serverIdxFile, String targetStr, String pSvrName )
  {
	  Vector myData           = readFile( serverIdxFile );
	  boolean found           = false;
	  String  tmpStr          = "";
	  String  bootstrap_port  = "";


	  System.out.println("----- current file is " + serverIdxFile );
	  for ( int k = 0; k < myData.size(); k++) {
	      tmpStr = (String) myData.elementAt(k);


	      // This is a plain substring match, so a server name contained in a longer name on the
	      // same line also matches.
	      if( tmpStr.indexOf(targetStr) >= 0 ) {
	    	  System.out.println("----- serverType line --> " + tmpStr);
	    	  
	    	  if( (pSvrName.equals("")) || (tmpStr.indexOf(pSvrName) >= 0) ) {
	    		  // The inner scan starts at the matching line and is not bounded by the next
	    		  // server entry. It takes the first BOOTSTRAP_ADDRESS found anywhere below.
	    		  for ( int m = k; m < myData.size(); m++ ) {
	    			 tmpStr = (String) myData.elementAt(m);
	    			 if( tmpStr.indexOf("BOOTSTRAP_ADDRESS") >= 0 ) {
	    				 System.out.println("----- bootstrape line --> " + tmpStr);
	    		    	 
	    				 found = true;
	    		    	 String portStr      = "port=";
	    		    	 
	    		    	 // The port must sit on the line directly after the BOOTSTRAP_ADDRESS
	    		    	 // line. If that line is the last line of the file, elementAt(m+1) throws.
	    		    	 tmpStr = (String) myData.elementAt(m+1);
	    		    	 int portIndex       = tmpStr.indexOf(portStr);
	    		    	 // The offset of 6 skips the five characters of port= plus the opening
	    		    	 // quote. For example, with port="2809" starting at index 10, this is
	    		    	 // substring(16, index of the closing quote), which yields 2809.
	    		    	 bootstrap_port = tmpStr.substring(portIndex+6, tmpStr.indexOf("\"", portIndex+6));
	    		    	 System.out.println("----- bootstrap port number is --> " + bootstrap_port);
	    		    	 break;
	    			 }
	    		  }
	    	  }
  
	      }
	      // Stops only after a port was read. A target line without a following bootstrap entry
	      // lets the outer loop move on to later target lines.
	      if( found )  break;
	  }

	  return bootstrap_port;
  }

  /**
   * Lists WAS_HOME/config/cells and returns the name of the first subdirectory in File.list order.
   * Returns "" when the path is not a directory, has no subdirectory, or an exception is printed.
   */
  protected String getCellName( String WAS_HOME )
  {
    String my_separator = File.separator;
    String cell_name    = "";
    
    String cells_dir_name = WAS_HOME + my_separator + "config" + my_separator + "cells"; 
    
    try {
	    File cells_dir = new File( cells_dir_name );
	    
		// read the cells directory entries
		if( cells_dir.isDirectory() )  {
		      String[] file_list = cells_dir.list();
			  
			  for( int i = 0; i < file_list.length; i++ ) {
			    	System.out.println("----- file " + i + " in cell directory: " + file_list[i]);
			    	
			    	File aFile = new File( cells_dir_name + my_separator + file_list[i]);
			    	if( aFile.isDirectory() ) {
			    		cell_name =      aFile.getName();
			    		System.out.println("----- cell name is " + cell_name);
			    		
			    		break;   // assume there is only one directory under cells directory
			    	}  
			  }		
		}
		else {
	    	System.out.println("----- " + cells_dir_name +  " is not a directory !!" );
		}
    }
	catch( Exception e )
	{
		System.out.println("----- Exception in getCellName");
	    e.printStackTrace();
	   }

	  return cell_name;
  } // getCellName
  
  
  /**
   * Returns the file's lines in order. A missing file yields an empty Vector, and a read failure
   * yields the lines read so far; getPort treats both as no match.
   */
  private Vector readFile( String fileName ) {
	  Vector data = new Vector();
	  
	  try {
		  FileReader fReader = new FileReader(fileName);
		  LineNumberReader lReader = new LineNumberReader( fReader );
		  
		  String line = null;
		  while((line = lReader.readLine()) != null) {
			  data.addElement(line);
		  }
		  
		  lReader.close();
		  fReader.close();
		  }
	  	catch (FileNotFoundException fnfe) {
	  		System.out.println("----- FileNotFoundException in readFile");
	  		fnfe.printStackTrace();
	  	}
	  catch(Exception e) {
		  System.out.println("----- Exception in readFile");
		  e.printStackTrace();
	  }
		  return data;
	  }  // readFile

  
  public void uninstall(UninstallerProxy up)
    throws InstallException
  {
    // Called by uninstaller
  }

  public String getInstallStatusMessage()
  {
    // Status text shown by the installer while this action runs.
    return "Find and set WAS cell name Action";
  }

  public  String getUninstallStatusMessage()
  {
    return "My Action";
  }
}
