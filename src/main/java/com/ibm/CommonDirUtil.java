package com.ibm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * This class is used to define a Tivoli common directory for
 * your products. 
 */

public class CommonDirUtil {
  /**
   * Static cache: the first base directory found is reused by every instance for the rest of the
   * run.
   */
  private static File base = null;
  private static final String PROP_FILE_NAME = "log.properties";
  private static final String BASE_DIR_PROP = "tivoli_common_dir";
  private static final String CFG= "cfg";
  private static final String ETC= "etc";
  private static final String LOG_SUBDIR="logs";
  private static final String FFDC_SUBDIR="ffdc";
  private static final String SCRIPT_SUBDIR="scripts";
  private static final String IBM_TIVOLI_COMMON="/ibm/tivoli/common";
  
  public static final String DEF_UNIX_BASE_DIR="/var" + IBM_TIVOLI_COMMON;
  public static final String DEF_WIN32_BASE_DIR= 
    "C:/Program Files" + IBM_TIVOLI_COMMON;
  private String programFilesDirWin = "C:/Program Files";
  
  public CommonDirUtil() {   
  }

  public CommonDirUtil(String programFilesDir) {
    programFilesDirWin = programFilesDir;
  }
  /**
   * Reads tivoli_common_dir from log.properties and makes sure the directory exists; this throws
   * rather than returning null.
   */
  private File lookupBase() throws IOException, 
    FileNotFoundException, CommonDirNotDefinedException,
    UnableToCreateDirException {
    if(base == null) {
      File f = new File(lookupPropFileLoc(), PROP_FILE_NAME);
      if(!f.exists()) {
          throw new CommonDirNotDefinedException();
      }
      
      Properties lp = new Properties();

      // The stream is never closed here.
      FileInputStream fis = new FileInputStream(f);
      lp.load(fis);
      String result = lp.getProperty(BASE_DIR_PROP);
      if(result == null) {
          throw new CommonDirNotDefinedException();
      }
      base = new File(result);
      if(!createDirIfNotThere(base)) {
          throw new UnableToCreateDirException(base.getCanonicalPath());
      }
    }
    return base;
  }
 
 
/**
 * This method will return the Windows program files directory.
 */
private String getProgramFilesDirWin()
  {
      return programFilesDirWin; 
  }
  
  /**
   * This method will return default common directory automatically chosen.
   *<p>
   */
  public File getDefaultCommonDir() {
		if(isWin()) {
	        return new File(getProgramFilesDirWin() + File.separator 
                            + IBM_TIVOLI_COMMON);
		}else {
        	return  new File(DEF_UNIX_BASE_DIR);
        }
  }

  /**
   * On Windows this lives under Program Files\ibm\tivoli\common\cfg; elsewhere it is
   * /etc/ibm/tivoli/common/cfg.
   */
  private File lookupPropFileLoc() {
    if(isWin()) {

        return new File(getProgramFilesDirWin() + File.separator 
                        + IBM_TIVOLI_COMMON
                        +File.separator +CFG);
    }
    else {
        return new File(File.separator +ETC +File.separator 
                        + IBM_TIVOLI_COMMON
                        +File.separator +CFG);
    }
  }
  /**
   * The path is built as base/product/subDirType/group, for example base/CTGIM/logs; null parts
   * are skipped.
   */
  public File getSubDir(String productName, String groupName, String subDirType) 
    throws IOException, CommonDirNotDefinedException, UnableToCreateDirException {
    String basePath = lookupBase() 
      +File.separator +productName;
    if(subDirType != null) {
      basePath =   basePath + File.separator + subDirType;
    }
    if(groupName != null) {
      basePath = basePath + File.separator + groupName;
    }
    File f = new File(basePath);
    if(!createDirIfNotThere(f)) {
        throw new UnableToCreateDirException(f.getCanonicalPath());
    }
    return f;
  }
  private String getFFDCDateString() {
      SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
      return f.format(new java.util.Date());
  }
  
  /**
   * Get the directories for log files under this given product group name.
   *<p>
   * @param productName the product name
   * @param groupName the product group name
   * @return the directories for log file
     * @exception java.io.IOException
     * @exception com.ibm.CommonDirNotDefinedException
     * @exception com.ibm.UnableToCreateDirException

   */
  public File getLogDir(String productName, String groupName)
    throws IOException, CommonDirNotDefinedException, UnableToCreateDirException {
    return  getSubDir(productName, groupName,LOG_SUBDIR);
  }
    /**
   * Get the directories for script file under this given product group name.
   *<p>
   * @param productName the product name
   * @param groupName the product group name
   * @return the directories for script file
     * @exception java.io.IOException
     * @exception com.ibm.CommonDirNotDefinedException
     * @exception com.ibm.UnableToCreateDirException
   */
  public File getScriptDir(String productName, String groupName)
    throws IOException, CommonDirNotDefinedException, UnableToCreateDirException {
    return  getSubDir(productName, groupName,SCRIPT_SUBDIR);
  }
    /**
  * Get the ffdc file directory under this given product group name.
  *<p>
  * @param productName the product name
  * @param groupName the product group name
  * @returns the directory
    * @exception java.io.IOException
    * @exception com.ibm.CommonDirNotDefinedException
    * @exception com.ibm.UnableToCreateDirException

  */
  public File getFFDCDir(String productName, String groupName)
    throws IOException, CommonDirNotDefinedException, UnableToCreateDirException {
    // FFDC folders are split by day, for example ffdc/20240131 in yyyyMMdd form.
    return  getSubDir(productName, groupName,
                      FFDC_SUBDIR +File.separator +getFFDCDateString());

  }
 /**
  * Get the common base directory.
  *<p>
  * @returns the common base directory.
    * @exception java.io.IOException
    * @exception com.ibm.CommonDirNotDefinedException
    * @exception com.ibm.UnableToCreateDirException

  */
public File getCommonDir()
  throws IOException,  CommonDirNotDefinedException, UnableToCreateDirException {
  return lookupBase();
}    
/**
 * Tests if this is a Windows system.
 * @return true if it is.
 */
  public boolean isWin() {
      boolean state= false;
      if(System.getProperty("os.name").startsWith("Windows")) {
          state = true;
      }
      return state;
  }

  private boolean createDirIfNotThere(File baseDir) {
    if(baseDir.exists()) {
        return true;
    }
    // mkdirs also creates any missing parent directories; it returns false if any of them could
    // not be made.
    return baseDir.mkdirs();
  }
  private void createNewConfig(File f) 
    throws IOException, FileNotFoundException, UnableToCreateDirException {

      File parent = lookupPropFileLoc();
      if(!createDirIfNotThere(parent)) {
          throw new UnableToCreateDirException(parent.getCanonicalPath());
      }
      
      lookupPropFileLoc().getCanonicalPath();
      
      File tivolicommon = new File(lookupPropFileLoc(), PROP_FILE_NAME);
      PrintWriter pw = new PrintWriter(new FileOutputStream(tivolicommon));
        
      // Backslashes are turned into forward slashes, because Properties.load reads a backslash as
      // an escape.
      pw.println(BASE_DIR_PROP +"="+  f.getCanonicalPath().replace('\\','/'));     
      pw.close();

      if(!isWin()) {		  
        // 664 lets the owner and group rewrite the file, while others can only read it.
        exec(new String [] { "chmod", "664", tivolicommon.getPath()});		
      }
  }
/**
 * Determine if the directory has been defined using defineCommonDir.
 * @returns true if the directory was defined. 
 *
 */
  public boolean isCommonDirDefined() {
    File f = new File(lookupPropFileLoc(), PROP_FILE_NAME);
    if(!f.exists()) {
        return false;
    }
    Properties lp = new Properties();
    try {
        FileInputStream fis = new FileInputStream(f);
        lp.load(fis);
    } catch (Exception e) {
      return false;
    }
        
    if(lp.getProperty(BASE_DIR_PROP) == null) {
      return false;
    }
    return true;
  }
  /**
   * Record the directory indicated by the File instance as the common
   * directory, unless one is already defined.
   *<p>
   * @return false if a common directory was already defined
   * @exception java.io.IOException
   * @exception java.io.FileNotFoundException
   * @exception com.ibm.UnableToCreateDirException
   */
  
  public boolean defineCommonDir(File f) throws IOException, 
      UnableToCreateDirException
  {
	  // Never overwrites a config already on record; callers find out from the false result.
	  if (isCommonDirDefined()) return false;
      createNewConfig(f);
      return true;
  }
  
  public static void exec(String[] commands) {
        System.out.println("Executing: ");
		for (int i=0; i<commands.length; i++) {
		  System.out.println(commands[i]);
		}
		try {
			Process pr = Runtime.getRuntime().exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(pr.getInputStream()));		
			
			String nextLine;
			String errmsg = new String();
			// The output is read until the end so the child cannot block before waitFor; the text
			// is collected but never printed.
			while ((nextLine = stdInput.readLine()) != null) {
			    errmsg = errmsg + nextLine + "\n";			    
			}
			int ret = pr.waitFor();
			// A non-zero exit code is only logged; callers cannot see it.
			if (ret != 0) {			
				System.out.println("Failed to exec commands:" + commands[0]);
			}
		} catch (Exception e) {
		    e.printStackTrace();
		    System.out.println(e);
		}
		
	}
}
