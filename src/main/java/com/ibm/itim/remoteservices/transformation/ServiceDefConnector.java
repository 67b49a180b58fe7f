package com.ibm.itim.remoteservices.transformation;

import com.ibm.itim.util.xml.Tag;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Representation of a Connector in a Service Definition structure. 
 */
public class ServiceDefConnector
implements ServiceDefConstants {

    /**
     * When null, the connector element is written without a name attribute.
     */
    String name;
    /**
     * Kept in the order added, and toXML writes the parameters in that order.
     */
    Collection parameters = new Vector(5);
	
    /**
     * Adds a parameter to this connector
     */
    public void addParameter(ServiceDefParameter param) {
        parameters.add(param);
    }

    /**
     * Return the parameter collection of this connector
     */
    public Collection getParameters() {
        // Returns the live collection, so callers can change this connector's parameters through
        // it.
        return this.parameters;
    }
	
    /**
     * Each parameter's XML is nested between the opening and closing connector tags, in insertion
     * order.
     */
    public String toXML() {
        StringBuffer buff = new StringBuffer();
        Tag connector = new Tag(CONNECTOR);

        if (name != null) {
            connector.addAttribute("name", name);
        }
        buff.append(connector.open());
		
        Iterator params = parameters.iterator();
        while(params.hasNext()) {
            ServiceDefParameter p = (ServiceDefParameter)params.next();
            buff.append(p.toXML());
        }
        buff.append(connector.close());
        return buff.toString();
    }
}
