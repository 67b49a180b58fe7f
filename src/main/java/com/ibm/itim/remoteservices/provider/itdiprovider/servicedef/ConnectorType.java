/*
 * Holds one connector's name and its four lists of field mappings: input, output, parameter and
 * dispatcher parameter. ItdiServiceTrans reads the input, parameter and dispatcher-parameter lists
 * of each connector when it builds a task call block.
 */
package com.ibm.itim.remoteservices.provider.itdiprovider.servicedef;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

/**
 * Describes the data structure for connector objects belonging to a single operation object.
 */
public class ConnectorType {
    
   public static final String version =
  "$Id: ConnectorType.java,v 1.3 2005/10/27 01:08:59 devuser Exp $";


    public static final String  CLASS_NAME = ConnectorType.class.getName();
    
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( CLASS_NAME );        
    
    String name;
    SearchableVector input, output, parameter, dispatcherParameter; 

    
    public SearchableVector getDispatcherParameter() {
        return dispatcherParameter;
    }
    public SearchableVector getInput() {
        return input;
    }
    public String getName() {
        return name;
    }
    public SearchableVector getOutput() {
        return output;
    }
    public SearchableVector getParameter() {
        return parameter;
    }
	
	/**
	 * Creates all four lists empty, so a new connector returns empty lists rather than null until
	 * the lists are filled.
	 */
	public ConnectorType(String name){
		this.name=name;
		input = new SearchableVector();
		output = new SearchableVector();
		parameter = new SearchableVector();
		dispatcherParameter = new SearchableVector();
	}
	
	/**
	 * Only the name is followed by a newline; the four lists are appended back to back with no
	 * separator between them.
	 */
	public String toString(){
	    StringBuffer sb = new StringBuffer();
	    sb.append(CLASS_NAME+"{");
	    sb.append("name="+name+"\n");
	    sb.append("input="+input);
	    sb.append("output="+output);
	    sb.append("parameter="+parameter);
	    sb.append("dispatcherParameter="+dispatcherParameter);
	    sb.append("}\n");
	   return sb.toString();
	}
}
