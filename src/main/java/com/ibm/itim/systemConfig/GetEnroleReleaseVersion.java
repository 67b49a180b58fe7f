package com.ibm.itim.systemConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * GetEnroleReleaseVersion gets the release version and the fix pack number from 
 *          the Messages.properties file under the input directory.<br><br>
 * This class can be used in a stand alone mode and in a package mode.
 *
 * <br><br><u><b>How to use in a stand alone mode</b></u><br>
 *
 * - java -cp <i>systemConfigClass</i> com.ibm.itim.systemConfig.GetEnroleReleaseVersion <i>inputDir</i><br><br>
 * <i>systemConfigClass</i> -- classes for systemConfig that is located in system config source<br> 
 * <i>inputDir</i> -- the input dir where the fix pack will be checked.<br><br>
 *
 * Upon successful return, it output two values:<br><br>
 * version: $version<br>
 * fix pack #: $fixPackNumber<br><br> 
 * <i>$version</i> is a number like 4.6<br>
 * <i>$fixPackNumber</i> is a integer<br><br>
 *
 * <br><br><u><b>How to use in a package mode</b></u><br>
 *
 &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;String strVersion = GetEnroleReleaseVersion.getVersion(<i>fileName</i>); <br>
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;int fixPackNumber = GetEnroleReleaseVersion.getFixPackNumber(<i>fileName</i>); <br><br>
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;float version = GetEnroleReleaseVersion.getVersionAsNumber(<i>fileName</i>); <br><br>
 */ 
public class GetEnroleReleaseVersion {

    /**
     * The product names are tried in this order; "enRole" is searched only when no line holds
     * "Tivoli Identity Manager" together with "Build".
     */
    private static final String ITIM = "Tivoli Identity Manager";
    private static final String ENROLE = "enRole";
    private static final String RELEASE = "Release";
    private static final String BUILD = "Build";
    private static final String VERSION = "VERSION";
    private static final String FIXPACK_PREFIX = "FP";
    
	public static void main(String[] args) {
	    try {
	        if(args.length==1) {
	            String strEnroleHome = args[0];
	            // Messages.bak is checked first; when it exists nothing is printed at all, and
	            // only when it is missing is Messages.properties read.
	            String strFile 
	            = args[0] + File.separator + "data" 
	              + File.separator + "Messages.bak";
	            File file = new File(strFile);
	            if(!file.exists()) {
		            strFile 
		            = args[0] + File.separator + "data" 
		              + File.separator + "Messages.properties";
		            file = new File(strFile);
		            if(file.exists()) {
		            	System.out.println("version: " + 
		                              getVersionAsNumber(strFile));
		            	System.out.println("fix pack #: " + 
		                              getFixPackNumber(strFile));  
		            } else {
		                System.out.println(strFile + " Does not exist.");     
		            }
	            }
	        } 
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		// The JVM exits with status 0 even after an exception or with a wrong number of arguments.
		System.exit(0);
	}
    
    /**
     * Get the fix pack number from the given resource file.
     * <br>The number is the text between <tt>FP</tt> and <tt>Build</tt>
     * on the release line of the file.
     * @param fileName the resource file name which contains the email 
     *                                       Message info. that is located under the input 
     *                                       directory.
     * @return -1 if the file cannot be read or contains no fix pack information,
     *         otherwise the fix pack number
     */
    public static int getFixPackNumber(String fileName) {
        Vector vectorFileBuffer = readFile(fileName);   
    	int fixPackNumber = getFixPackNumber(ITIM,vectorFileBuffer);
    	if(fixPackNumber < 0) 
    		fixPackNumber = getFixPackNumber(ENROLE,vectorFileBuffer);
    	// the shipped release line names no product: "Release 4.6 Build {0}"
    	if(fixPackNumber < 0) 
    		fixPackNumber = getFixPackNumber(RELEASE,vectorFileBuffer);
    	return fixPackNumber;
    }

    
    /**
     * Get the release version as a number from the resource file. It is located 
     * under the input directory
     * @param fileName the resource file name which contains the email 
     *                                       Message info. that is located under the input 
     *                                       directory.
     * @return 0 no valid version can be located on this directory
     *         1.0 1.0 version
     *         2.0 2.0 version
     *         4.6 4.6 version
     *         ...
     */
    public static float getVersionAsNumber(String fileName) {
        // When no version is found, getVersion returns null and this returns 0.
        return convertStringToFloat(getVersion(fileName));
    }

    /**
     * Convert a string into float.
     * @param strVersion the input string 
     * @return 1.0.0 -> 1.0
     *         2.3.4.5 -> 2.345
     * 
     */
    public static float convertStringToFloat(String strVersion) {
        // A non-numeric token makes parseInt throw NumberFormatException, which is not caught
        // here.
        if(strVersion == null) return 0;
        
        int version = 0;
        StringTokenizer textToken = new StringTokenizer(strVersion , ".");
        int countToken = textToken.countTokens();
        while (textToken.hasMoreTokens()) {
            String token = textToken.nextToken().trim();
            // Tokens are joined as decimal digits, so each token above 9 shifts the result: "4.10"
            // gives 410/10 = 41.0, not 4.10.
            version = version*10 + Integer.parseInt(token);
        }
        return (float)(version/Math.pow(10, countToken-1));
    }
    
    /**
     * Get the release version as a string from the resource file. It is located 
     * under the input directory
     * @param fileName the resource file name which contains the email 
     *                                       Message info. that is located under the input 
     *                                       directory.
     * @return null no valid version can be located on this directory
     *         1.0 1.0 version
     *         2.0 2.0 version
     *         ...
     */
    public static String getVersion(String fileName) {
        Vector vectorFileBufferBak = readFile(fileName);
        return getEnroleVersion(vectorFileBufferBak);
    }

    /**
     * read in the resource file buffer into a string buffer
     * @param strFileIn the input resource file name
     * @return vector of string buffer that has the read in file info,
     *         or null if the file cannot be read.
     */
    private static Vector readFile(String strFileIn) {
        Vector vectorFileBuffer = new Vector();
        try {
            // When readLine throws, the reader is not closed before null is returned.
            FileReader fr = new FileReader(strFileIn);
            LineNumberReader lr = new LineNumberReader(fr);
            String line = null;
            while ((line = lr.readLine()) != null) {
                vectorFileBuffer.add(new StringBuffer(line));
            }
            lr.close();
            fr.close();

            return vectorFileBuffer;
        } catch (FileNotFoundException e) {
            System.out.println("File not found: " + strFileIn);
        } catch (Exception e) {
            System.out.println("File reading exception: " + strFileIn);
        }
        return null;
    }
    
    /**
     * @param vectorFileBuffer the vector of StringBuffer, each element in the 
     *                                          vector contains only one line of string of the 
     *                                          resource file
     * @return null if the version is not found, otherwise
     *         <i>Version</i> like the following 
     *         1.0.0 1.0.0 version
     *         2.0.0 2.0.0 version
     */
    private static String getEnroleVersion(Vector vectorFileBuffer) {
	    if ((vectorFileBuffer == null) || (vectorFileBuffer.isEmpty())) {
	    	return null;
	    }
	    String strEnroleVersion = getVersion(ITIM,vectorFileBuffer);
	    if(strEnroleVersion == null) 
	    	strEnroleVersion = getVersion(ENROLE,vectorFileBuffer);
	    // the shipped release line names no product: "Release 4.6 Build {0}"
	    if(strEnroleVersion == null) 
	    	strEnroleVersion = getVersion(RELEASE,vectorFileBuffer);
	    return strEnroleVersion;
    }

    /**
     * @return null if the version is not found, otherwise
     *         <i>Version</i> like the following 
     *         1.0 1.0  version
     *         2.0 2.0 version
     */
    private static String getVersion(String productName, Vector vectorFileBuffer) {
        StringBuffer strBuf;
        String strVersion = null;
        try {
	        for (int i = 0; i < vectorFileBuffer.size(); i++) {
	            strBuf = (StringBuffer) vectorFileBuffer.elementAt(i);
	            String strBufStr = strBuf.toString();
	            // Only the first line that holds both the product name and "Build" is used.
	            int idxEnrole = strBufStr.indexOf(productName);
	            if (idxEnrole >= 0) {
	            	idxEnrole += productName.length();
		            int idxBuild = strBufStr.indexOf(BUILD);
		            if (idxBuild >= 0) {
		                System.out.println("Release information: " + strBufStr);
		                // Throws when "Build" appears before the product name on the line; the
		                // catch then prints the trace and null is returned.
		                strVersion = strBufStr.substring(idxEnrole,idxBuild).trim();
		                // Only the first word after the product name is kept, so "4.6 FP2 Build"
		                // yields "4.6".
		                int idxSpace = strVersion.indexOf(' ');
		                if(idxSpace >= 0) {
		            		strVersion = strVersion.substring(0,idxSpace).trim();
		                }
		                System.out.println("The version is: " + strVersion);
		                return strVersion;    
		            }
	            }
	        }
        } catch (Exception e) {
    		e.printStackTrace();
        }
        return strVersion;
    }

    /**
     * @return -1 the info cannot be located,
     *         otherwise the fix pack number
     */
    private static int getFixPackNumber(String productName, Vector vectorFileBuffer) {
        // No empty-list check is needed here because an empty list just skips the loop and returns
        // -1.
        if (vectorFileBuffer == null) {
            return -1;
        }
        StringBuffer strBuf;
        for (int i = 0; i < vectorFileBuffer.size(); i++) {
            strBuf = (StringBuffer) vectorFileBuffer.elementAt(i);
            String strBufStr = strBuf.toString();
            int idxEnrole = strBufStr.indexOf(productName);
            if (idxEnrole >= 0) {
            	idxEnrole += productName.length();
	            int idxBuild = strBufStr.indexOf(BUILD);
	            if (idxBuild >= 0) {
	                System.out.println("Release information: " + strBufStr);
		            int idxF = strBufStr.indexOf
		                                   (FIXPACK_PREFIX,idxEnrole);
		            if (idxF >= 0) {
		            	String strFixPack 
		            	= strBufStr.substring(idxF+FIXPACK_PREFIX.length(),idxBuild).trim();
		                System.out.println("Fix Pack #: " + strFixPack);
	    	            return new Integer(strFixPack).intValue();    
		            }
	            }
            }
        }
        return -1;
    }
    
    private static void createUpgradeFile(String strFileCreate, String strFileText) {
	    try {
	        FileWriter fw = new FileWriter(strFileCreate);
	        fw.write(strFileText, 0, strFileText.length());
	        fw.close();
	    } catch (Exception e) {
    		e.printStackTrace();
	    }
    }
}
