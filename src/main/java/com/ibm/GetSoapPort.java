/*
 * Finds the WebSphere SOAP connector port for this node and stores it in the installer variable
 * SOAP_PORT. install picks a server type and node from the installer variables. getCellName takes
 * the cell name from the first subdirectory under config/cells, and install then builds the path
 * to that node's serverindex.xml. getPort scans the lines that readFile loaded for the matching
 * server entry and its connector. SOAP_PORT is left as an empty string when the file is missing or
 * no entry matches.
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

public class GetSoapPort extends CustomCodeActionBase
{

    public GetSoapPort()
    {
    }

    public void install(InstallerProxy ip)
        throws InstallException
    {
        super.install(ip);
        String soapPort = "";
        String line = "";
        String serverName = "";
        String searchTarget = "";
        String fileSep = File.separator;
        String serverSearchTarget1 = "serverType=\"APPLICATION_SERVER\"";
        String serverSearchTarget2 = "serverType=\"DEPLOYMENT_MANAGER\"";
        String nodeName = "";
        // These variables are read raw, without substitution; a missing variable is null and fails
        // the "1" checks below.
        String isSingleServer = (String)ip.getVariable("IS_SINGLE_SERVER");
        String isClusterMember = (String)ip.getVariable("IS_CLUSTER_MEMBER");
        String isDMNode = (String)ip.getVariable("IS_DM_NODE");
        System.out.println("----- in GetSoapPort");
        // A single server looks for an application-server entry named by SERVER_NAME on NODE_NAME;
        // otherwise the deployment-manager entry on DM_NODE_NAME is used, and serverName stays "",
        // which matches any entry of that type.
        if(isSingleServer != null && isSingleServer.equals("1"))
        {
            searchTarget = serverSearchTarget1;
            serverName = (String)ip.getVariable("SERVER_NAME");
            nodeName = (String)ip.getVariable("NODE_NAME");
            if(serverName == null)
                serverName = "";
            System.out.println("----- is ITIM single server or cluster member only");
        } else
        {
            searchTarget = serverSearchTarget2;
            nodeName = (String)ip.getVariable("DM_NODE_NAME");
            System.out.println("----- is ITIM cluster");
        }
        String currentDir = "";
        // Only the exact value "1" selects WAS_DM_HOME as the WebSphere root; otherwise WAS_HOME
        // is used.
        if(isDMNode != null && isDMNode.equals("1"))
            currentDir = (String)ip.getVariable("WAS_DM_HOME");
        else
            currentDir = (String)ip.getVariable("WAS_HOME");
        System.out.println("----- Node name -- " + nodeName);
        System.out.println("----- server name is -> " + serverName);
        System.out.println("----- search target is -> " + searchTarget);
        System.out.println("----- WAS home is -> " + currentDir);
        String cellName = getCellName(currentDir);
        // For example /opt/WAS/config/cells/cell01/nodes/node01/serverindex.xml.
        currentDir = currentDir + fileSep + "config" + fileSep + "cells" + fileSep + cellName + fileSep + "nodes" + fileSep + nodeName + fileSep + "serverindex.xml";
        File fileToRead = new File(currentDir);
        // The existence check keeps getPort from reading a missing file, in which case SOAP_PORT
        // is set to "".
        if(!searchTarget.equals("") && fileToRead.exists())
            soapPort = getPort(currentDir, searchTarget, serverName);
        ip.setVariable("SOAP_PORT", soapPort);
        System.out.println("----- SOAP port is " + (String)ip.getVariable("SOAP_PORT"));
    }

    public void uninstall(UninstallerProxy uninstallerproxy)
        throws InstallException
    {
    }

    public String getInstallStatusMessage()
    {
        return "Get WebSphere Application Server SOAP port Action";
    }

    public String getUninstallStatusMessage()
    {
        return "My Action";
    }

    /**
     * A line-based text search rather than an XML parse: it takes the first line containing
     * serverType and, when serverName is non-empty, also serverName. From there it scans forward
     * to the first SOAP_CONNECTOR_ADDRESS line and reads the quoted port= value from the line
     * after it. The forward scan is not bounded by the server's own entry.
     */
    protected String getPort(String fileName, String serverType, String serverName)
    {
        Vector fileN = readFile(fileName);
        System.out.println("----- current file is " + fileName);
        String nodeName = "";
        String soapPort = "";
        boolean bSoapPortFound = false;
        for(int iLoop = 0; iLoop < fileN.size(); iLoop++)
        {
            String lineContent = (String)fileN.elementAt(iLoop);
            if(lineContent.indexOf(serverType) >= 0)
            {
                System.out.println("----- serverType line --> " + lineContent);
                // The name test is a substring match, so "server1" also matches a line naming
                // "server10".
                if(serverName.equals("") || lineContent.indexOf(serverName) >= 0)
                {
                    for(int jLoop = iLoop; jLoop < fileN.size(); jLoop++)
                    {
                        lineContent = (String)fileN.elementAt(jLoop);
                        if(lineContent.indexOf("SOAP_CONNECTOR_ADDRESS") >= 0)
                        {
                            System.out.println("----- soap connector line --> " + lineContent);
                            // the port attribute is on the line after the endpoint name
                            String pairToGet = (String)fileN.elementAt(jLoop + 1);
                            // For a next line like <endPoint host="*" port="8880"/>, i points at
                            // "port=", i + 6 skips past port=" to the first digit, ii is the
                            // closing quote, and the substring is "8880".
                            int i = pairToGet.indexOf("port=");
                            int ii = pairToGet.indexOf("\"", i + 6);
                            System.out.println("----- i and ii are --> " + i + " : " + ii);
                            soapPort = pairToGet.substring(i + 6, ii);
                            System.out.println("----- soap connector port number is --> " + soapPort);
                            bSoapPortFound = true;
                            break;
                        }
                    }

                }
                if(bSoapPortFound)
                    break;
            }
        }

        return soapPort;
    }

    /**
     * Returns the first entry under config/cells that is a directory; File.list gives no
     * guaranteed order, so with several cells the choice is not fixed. Returns "" when the cells
     * folder is missing or holds no subdirectory.
     */
    protected String getCellName(String wasHomeDir)
    {
        String fileSep = File.separator;
        String cellName = "";
        String cellsDir = wasHomeDir + fileSep + "config" + fileSep + "cells";
        try
        {
            File nodesFile = new File(cellsDir);
            if(nodesFile.isDirectory())
            {
                String list[] = nodesFile.list();
                int y = 0;
                do
                {
                    if(y >= list.length)
                        break;
                    System.out.println("----- file " + y + " in cell directory: " + list[y]);
                    nodesFile = new File(cellsDir + fileSep + list[y]);
                    if(nodesFile.isDirectory())
                    {
                        cellName = nodesFile.getName();
                        System.out.println("----- cell name is " + cellName);
                        break;
                    }
                    y++;
                } while(true);
            } else
            {
                System.out.println("----- " + cellsDir + " is not a directory !!");
            }
        }
        catch(Exception e)
        {
            System.out.println("----- Exception in getCellName");
            e.printStackTrace();
        }
        return cellName;
    }

    /**
     * Returns every line of the file as a String in order; on a read error it returns the lines
     * gathered so far, possibly none, and never null.
     */
    private Vector readFile(String sFileName)
    {
        Vector fileContent = new Vector();
        try
        {
            FileReader fileToRead = new FileReader(sFileName);
            LineNumberReader fileReader = new LineNumberReader(fileToRead);
            String singleLine = null;
            while((singleLine = fileReader.readLine()) != null) 
            {
                fileContent.addElement(singleLine);
            }
            fileReader.close();
            fileToRead.close();
        }
        catch(FileNotFoundException fnfe)
        {
            System.out.println("----- FileNotFoundException in readFile");
            fnfe.printStackTrace();
        }
        catch(Exception e)
        {
            System.out.println("----- Exception in readFile");
            e.printStackTrace();
        }
        return fileContent;
    }
}
