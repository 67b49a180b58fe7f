package com.ibm.itim.webclient.workflow.designer.applet;

/**
 * Any class that holds application modification-state data that indicates
 * whether the last "thing" that happened in the application was an "error"
 * or not should extend this class.
 */
class ErrorObj {

}
