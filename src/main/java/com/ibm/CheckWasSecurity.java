/*
 * Reports whether security is switched on in the cell's security.xml, as two complementary
 * installer flags. install starts with the flags set to disabled and builds the file path from the
 * home and CELL_NAME; it uses the DM home when IS_DM_NODE is "1". findTarget then scans the lines
 * that readFile loaded. The flags flip to enabled only when the first line naming the security
 * element also contains enabled="true".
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

public class CheckWasSecurity
	extends CustomCodeActionBase
{


   public CheckWasSecurity()
   {

   } // constructor


 	public void install( InstallerProxy ip )
        throws InstallException
	{
	  super.install(ip);

          //
          // Read the security.xml file and set up variables
          // telling whether WAS security is enabled.
          //
          
	  String fileSeparator = File.separator;
	  String xmlFileName = "";
	  String CELL_NAME = "";
	  String WAS_HOME;

	  
     System.out.println("----- CheckWasSecurity");
          
	  // Defaults to disabled, so a missing or unreadable file leaves security reported as off.
	  ip.setVariable( "WAS_SECURITY_ENABLED" , "0" );
	  ip.setVariable( "WAS_SECURITY_DISABLED" , "1" );

      WAS_HOME = (String)ip.getVariable("WAS_HOME");
      CELL_NAME = (String)ip.getVariable("CELL_NAME");
          
     System.out.println("----- WAS_HOME = " + WAS_HOME);
     System.out.println("----- CELL_NAME = " + CELL_NAME);

                        
     //If we're using a DM, we're checking if WAS is using ND security
      String is_dm = (String)ip.getVariable("IS_DM_NODE");

      // Only the exact string "1" selects the DM home; null or any other value keeps WAS_HOME.
      if ( is_dm != null && is_dm.equals("1") )
      {
		WAS_HOME = (String)ip.getVariable( "WAS_DM_HOME" );
          System.out.println("----- WAS_HOME set to WAS_DM_HOME= " + WAS_HOME);
      }
                        
      // For example, home /opt/w and cell c1 give /opt/w/config/cells/c1/security.xml.
      xmlFileName = WAS_HOME + fileSeparator + "config" + fileSeparator + "cells" + fileSeparator 
                + CELL_NAME + fileSeparator + "security.xml";

      System.out.println("----- secFileName = " + xmlFileName);                                
                        
                            // find the security element	  
	  if ( findTarget(xmlFileName, "security:Security", "enabled=\"true\"") == true) 
	  {
	      System.out.println("----- WebSphere security is on");
    	  // The two flags always change together, so exactly one of them is "1".
    	  ip.setVariable("WAS_SECURITY_ENABLED", "1" ); 
    	  ip.setVariable("WAS_SECURITY_DISABLED", "0" ); 
      }
      else
      {
	      System.out.println("----- WebSphere security is off");
	  }                        
      
	}  // install




//  Is this a XMLElement we're looking for ?

  public boolean findTarget( String inFileName,
  		    		         String targetString,
  		    		         String secondTargetString )
  {
	  String fileContent       = "";
	  String currentFileLine   = "";
  	    
      // readFile never returns null; on any read error it returns the lines gathered so far, often
      // none, and the loop then finds nothing and returns false.
      Vector fileVector = readFile (inFileName);


     System.out.println("----- current file is " + inFileName);
 
      for ( int i=0; i<fileVector.size(); i++)
      {
	  	currentFileLine = (String) fileVector.elementAt(i);
  
                  
         System.out.println("----- " + currentFileLine);
  	   
                  
  	   // Only the first line containing the target is examined: if it lacks the second string, the
  	   // loop breaks and returns false, so an attribute on a later line is never seen.
  	   if ( currentFileLine.indexOf( targetString ) >= 0 )
       {
          System.out.println("----- serverType line --> " + currentFileLine);          

  	   	  if ( currentFileLine.indexOf( secondTargetString ) >= 0 )
         {
             return true;
         }

         break;

  	   }  
          
    }  // for

    return false;   
  }  // findTarget





			//*********************//
			//*       readFile      *//
			//*********************//

private Vector readFile (String filename)
{
   FileReader fileIn;
   LineNumberReader lineIn;
   Vector fileVector = new Vector();


   try
   {
       // Any exception ends reading early; the partial list is still returned rather than the
       // error being passed to the caller.
       fileIn = new FileReader(filename);
       lineIn = new LineNumberReader(fileIn);

       String fLineInput = null;

       while( (fLineInput = lineIn.readLine()) != null)
       {
            fileVector.addElement(fLineInput);
       }

       lineIn.close();
       fileIn.close();
   }
   catch(FileNotFoundException e)
   {
       System.out.println("----- FileNotFoundException in readFile");
       e.printStackTrace();
   }
   catch(Exception e)
   {
       System.out.println("----- Exception in readFile");
       e.printStackTrace();
   }

   return fileVector;

}  // readFile
                

	
	public void uninstall( UninstallerProxy uninstallerproxy )
        throws InstallException
	{
	}
	
	
	public String getInstallStatusMessage()
	{
	  return "Check the setting of WebSphere Security";
	}
	
	
	public String getUninstallStatusMessage()
	{
	  return "My Action";
	}

}
