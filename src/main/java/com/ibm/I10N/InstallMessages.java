/*
 * Default message table for the ITIM install tool and the WebSphere and IBM HTTP Server start and
 * stop tools, held as a ListResourceBundle. ResourceBundle.getBundle loads it under the base name
 * InstallMessages and makes it the parent of each suffixed locale bundle, so a key that a locale
 * table lacks is resolved from here.
 */
package com.ibm.I10N;

import java.util.ListResourceBundle;

/**
 * This is the default list of messages.
 */
public class InstallMessages extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this to build its key lookup; every key and value must be non-null,
   * or that build throws NullPointerException.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Rows are {key, text} pairs. {0} marks one MessageFormat-style argument slot and stays literal
   * unless a caller formats the text; an embedded newline splits the message over two lines.
   */
  static final Object[][] contents =
  {
    {"installITIM.err1",     "One argument is required: start or stop."},
    {"installITIM.err2",     "Error in deploying Tivoli Identity Manager with return code: "},
    {"installITIM.err3",     "Error in generating plugin configuration with return code: "},
    {"installITIM.err4",     "Error in starting Tivoli Identity Manager with return code: "},
    {"installITIM.err5",     "Error in stopping Tivoli Identity Manager with return code: "},
    {"installITIM.err6",     "Uninstall Application Tivoli Identity Manager returned with return code: "},
    {"installITIM.err7",     "Unknown Tivoli Identity Manager Workflow Cluster name, \nor the Workflow Cluster name is not specified: "},
    {"installITIM.err8",     "Timeout in deploying Tivoli Identity Manager.  Please check."},
    {"installITIM.err9",     "Timeout in removing Tivoli Identity Manager.  Please check."},
    {"installITIM.err10",    "Deployment of Tivoli Identity Manager might fail.  \nExamine the log file {0} for more information."},
    {"installITIM.err11",    "Removal of Tivoli Identity Manager from WebSphere application server might fail.  \nExamine the log file {0} for more information."},
    {"startStopWAS.err1",    "Two arguments are required: start or stop, and the server name."},
    {"startStopWAS.err2",    "Error in starting WebSphere Application Server {0} with return code: "},
    {"startStopWAS.err3",    "Error in stopping WebSphere Application Server {0} with return code: "},
    {"startStopWAS.err4",    "Timeout in starting WebSphere Application Server {0}.  Please check."},
    {"startStopWAS.err5",    "Timeout in stopping WebSphere Application Server {0}.  Please check."},
    {"startStopIHS.err1",    "Error in starting IBM HTTP Server with return code: "},
    {"startStopIHS.err2",    "Error in stopping IBM HTTP Server with return code: "},
    {"startStopIHS.err3",    "Timeout in starting IBM HTTP Server.  Please make sure that IBM HTTP Server is started."},
  };
}
