/*
 * Rewrites a fixed set of LDAP setup files in one pass, driven entirely from the constructor. It
 * reads three LDIF files and one slapd.conf into per-file vectors of StringBuffer lines. It then
 * edits those lines in place, appends four include lines to the slapd.conf buffer, and writes
 * every buffer back over its source file. The boolReadFailed flag is set by any read error and
 * checked by the constructor before writing. If it is set, none of the four files is written.
 * Paths are built by plain string concatenation, so each directory argument needs its trailing
 * separator.
 */
package com.ibm.itim.systemConfig;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;

public class LdapDataFile
{
			 /**
			  * Key of the system property read once in the constructor; every written line ends
			  * with this separator, whatever line endings the source file had.
			  */
			 private final String  CONST_STRING_LINE_SEPARATOR = "line.separator"; 
			 private final String  CONST_ENROLE_LDIF_FILE      = "enrole.ldif"; 
			 private final String  CONST_ENROLEDATA_LDIF_FILE  = "enroledata.ldif";
			 private final String  CONST_CONSTRAINTS_LDIF_FILE = "constraints.ldif";
			 private final String  CONST_SLAPD_CONF_FILE       = "slapd.conf";
			 							
			 private final String  CONST_DC_COM      = "dc=com";
			 private final String  CONST_ACCESS360   = "Access360";
			 
			 /**
			  * These four lines are appended, in this order, after the last line read from
			  * slapd.conf.
			  */
			 private final String CONST_APPEND_1 = "include \"/enrole/config/ldap/iplanet/er-sys-at.conf\"";
			 private final String CONST_APPEND_2 = "include \"/enrole/config/ldap/iplanet/er-sys-oc.conf\"";
			 private final String CONST_APPEND_3 =	"include \"/enrole/data/remote_resources/iplanet/rs-at.conf\"";
			 private final String CONST_APPEND_4 = "include \"/enrole/data/remote_resources/iplanet/rs-oc.conf\"";

             // File line buffers and settings
			 Vector   vectorEnroleLdifFileBuffer     = new Vector();  
			 /**
			  * Each vector holds one StringBuffer per line, in file order, so later updates change
			  * the stored lines directly.
			  */
			 Vector   vectorEnroledataLdifFileBuffer  = new Vector();  
			 Vector   vectorConstraintsLdifFileBuffer = new Vector();
			 Vector   vectorSlapdConfFileBuffer       = new Vector();
			 
			 String   strEnroleHomePath;
			 String   strLdifFilePath;
			 String   strSlapdConfFilePath;
			 String   strOrganization;
			 String   strSuffix;
			 
			 String   strLineSeparator;
			 /**
			  * Shared between the four reads and the constructor's write check; it is never reset
			  * once set.
			  */
			 private boolean boolReadFailed = false;
	
			
				
public LdapDataFile(String  	strEnroleHomePath, 
					String  	strLdifFilePath, 
					String  	strSlapdConfFilePath,
					String  	strOrganization,
					String		strSuffix)
{
  // Set temp data
  this.strLineSeparator      = System.getProperty(CONST_STRING_LINE_SEPARATOR);		
  this.strEnroleHomePath     = strEnroleHomePath;
  this.strLdifFilePath       = strLdifFilePath;
  this.strSlapdConfFilePath  = strSlapdConfFilePath;
  this.strOrganization       = strOrganization;
  this.strSuffix             = strSuffix;

  // Read data from ldif files	
  readLdapDataFile(strLdifFilePath+CONST_ENROLE_LDIF_FILE,      vectorEnroleLdifFileBuffer      );	
  // The file names are appended directly to the given paths, for example "/x/ldif/" +
  // "enroledata.ldif".
  readLdapDataFile(strLdifFilePath+CONST_ENROLEDATA_LDIF_FILE,  vectorEnroledataLdifFileBuffer  );	
  readLdapDataFile(strLdifFilePath+CONST_CONSTRAINTS_LDIF_FILE, vectorConstraintsLdifFileBuffer );
  readLdapDataFile(strSlapdConfFilePath+CONST_SLAPD_CONF_FILE,  vectorSlapdConfFileBuffer       );
  
  // Update data in ldif files	
  UpdateLdapDataFile(vectorEnroleLdifFileBuffer, 		CONST_DC_COM, strSuffix);	
  // The suffix pass runs on all three LDIF buffers before the organization pass, which touches the
  // data file only.
  UpdateLdapDataFile(vectorEnroledataLdifFileBuffer, 	CONST_DC_COM, strSuffix);	
  UpdateLdapDataFile(vectorConstraintsLdifFileBuffer, 	CONST_DC_COM, strSuffix);

  
  UpdateLdapDataFile(vectorEnroledataLdifFileBuffer, 	CONST_ACCESS360, strOrganization);	

  //Slapd.conf - append 4 include files
  UpdateLdapSlapdFile();


  // Writing data into ldif files
  if (boolReadFailed)
  {
	  // Because every read happens before any write, one failed read leaves all four files
	  // untouched.
	  System.out.println("LdapDataFile: read failed, files not written");
	  return;
  }
  writeLdapDataFile(strLdifFilePath+CONST_ENROLE_LDIF_FILE, vectorEnroleLdifFileBuffer); 	
  writeLdapDataFile(strLdifFilePath+CONST_ENROLEDATA_LDIF_FILE, vectorEnroledataLdifFileBuffer); 	
  writeLdapDataFile(strLdifFilePath+CONST_CONSTRAINTS_LDIF_FILE, vectorConstraintsLdifFileBuffer);
  
  writeLdapDataFile(strSlapdConfFilePath+CONST_SLAPD_CONF_FILE, vectorSlapdConfFileBuffer);
  
}

 private void readLdapDataFile(String strLdapDataFile, Vector vectorBuffer)	
{
	 System.out.println("readLdapDataFile() - " + strLdapDataFile);
	
		try
	  { 
		  // A missing file raises FileNotFoundException, which is caught below; the buffer then
		  // stays empty.
		  FileReader fr = new FileReader( strLdapDataFile );
		  LineNumberReader lr = new LineNumberReader(fr);
		  
		  String theLine = null;
		  while((theLine = lr.readLine()) != null) 
		  {
			  // readLine strips the line terminator, so writeLdapDataFile adds strLineSeparator
			  // back to each line.
			  vectorBuffer.add(new StringBuffer(theLine));
		  }
		  lr.close();
		  fr.close();
  
	  } //end try
	   catch( FileNotFoundException e )
	   {System.out.println("readLdapDataFile: FileNotFoundException"); boolReadFailed = true;}

	   catch( IOException e )        
	   {System.out.println("readLdapDataFile: IOException"); boolReadFailed = true;}	  	  

	   catch( Exception e )
	   {System.out.println("readLdapDataFile: Exception"); boolReadFailed = true;}
	   
	   System.out.println("==================================================");
}
	


 public void writeLdapDataFile(String strLdapDataFile, Vector vectorBuffer)
 {
	 System.out.println("writeLdapDataFile() - " + strLdapDataFile);	
	try 
	  {
		// FileWriter truncates the existing file and uses the platform default encoding.
		FileWriter fw = new FileWriter(strLdapDataFile);
	    for(int i=0;i<vectorBuffer.size();i++)
	    {	    	
	      StringBuffer line = ((StringBuffer)vectorBuffer.elementAt(i));
	      String lineOut = line.toString()+strLineSeparator;
	      
	      // Only lines bound for slapd.conf are echoed to standard output.
	      if (strLdapDataFile.equals(strSlapdConfFilePath+CONST_SLAPD_CONF_FILE))
	      {
	    	  System.out.println(lineOut);  
	      }
	      fw.write(lineOut,0,lineOut.length());	      
	    }
	    fw.close(); 
	    
	  }//end try            
	catch(IOException e) 
	{System.out.println("writeLdapDataFile: IOException");}
	catch(Exception e) 
	{System.out.println("writeLdapDataFile: Exception");}	
	
	 System.out.println("==================================================");
  }     


/**
 * Replaces only the first match on each line. For example, "dc=x,dc=com,dc=com" with strNew "o=y"
 * becomes "dc=x,o=y,dc=com". An empty strOriginal matches at index 0 on every line, so strNew is
 * prefixed to each line.
 */
public void UpdateLdapDataFile(Vector vectorBuffer, String strOriginal, String strNew)
{
	
	 System.out.println("UpdateLdapDataFile() - " + strOriginal + " to " + strNew);
			      
    for(int i=0; i<vectorBuffer.size(); i++)
    {
      StringBuffer strBufLine = (StringBuffer)vectorBuffer.elementAt(i);
      String propStr = strBufLine.toString();
      
      int indexOriginal = propStr.indexOf(strOriginal);
      
      if (indexOriginal > -1)
      {
          String strTmp_1 = propStr.substring(0,indexOriginal);
          String strTmp_2 = propStr.substring(indexOriginal+strOriginal.length());
          
          // Truncating to the prefix and appending reuses the same StringBuffer, so the vector
          // element changes without being replaced.
          strBufLine.setLength(strTmp_1.length());
          
          strBufLine.append(strNew);
          strBufLine.append(strTmp_2); 
      }
      
    }
    System.out.println("==================================================");   
}  



/**
 * Adds the four include lines every time it is called, after whatever lines the read stored, even
 * when that read failed.
 */
public void UpdateLdapSlapdFile()
{
	
	 System.out.println("UpdateLdapDataFile() - Slapd.conf - size = " + vectorSlapdConfFileBuffer.size());
	
	 System.out.println("CONST_APPEND_1 = " + CONST_APPEND_1);	
	 System.out.println("CONST_APPEND_2 = " + CONST_APPEND_2);	
     System.out.println("CONST_APPEND_3 = " + CONST_APPEND_3);	
     System.out.println("CONST_APPEND_4 = " + CONST_APPEND_4);	

     vectorSlapdConfFileBuffer.add(new StringBuffer(CONST_APPEND_1));
     vectorSlapdConfFileBuffer.add(new StringBuffer(CONST_APPEND_2));
     vectorSlapdConfFileBuffer.add(new StringBuffer(CONST_APPEND_3));
     vectorSlapdConfFileBuffer.add(new StringBuffer(CONST_APPEND_4));

     System.out.println("UpdateLdapDataFile() - Slapd.conf - size = " + vectorSlapdConfFileBuffer.size());    
     System.out.println("==================================================");     
}



 
}//end class
