package com.ibm.itim.remoteservices.transformation;

import com.ibm.itim.util.xml.Tag;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Representation of an operation in a Service Definition structure: its cn, the operation names
 * it serves, its inputs, parameters and connectors, and the location of its assembly line.
 * toXML gives the operation element that is stored with the operation entry and read back when
 * the operation is run.
 */
public class ServiceDefOperation
implements ServiceDefConstants {

    String name;
    String description;
    String assemblyLineLocation;
    /**
     * Operation names in the order added; each is written as its own name element.
     */
    Collection operations = new Vector(2);
    /** input name to source attribute, in the order added */
    Map inputs = new LinkedHashMap();
    Collection parameters = new Vector(5);
    Collection connectors = new Vector(2);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Adds a name of an operation this definition serves.
     */
    public void addOperation(String operationName) {
        operations.add(operationName);
    }

    public Collection getOperations() {
        return operations;
    }

    public void addInput(String inputName, String inputSource) {
        inputs.put(inputName, inputSource);
    }

    public void addParameter(ServiceDefParameter param) {
        parameters.add(param);
    }

    public String getAssemblyLineLocation() {
        return assemblyLineLocation;
    }

    public void setAssemblyLineLocation(String assemblyLineLocation) {
        this.assemblyLineLocation = assemblyLineLocation;
    }

    /**
     * Children are always written in this order: names, description, inputs, parameters,
     * connectors, then the assembly line. A null name, description or location leaves out that
     * attribute or element.
     */
    public String toXML() {
        StringBuffer buff = new StringBuffer();
        Tag operation = new Tag(OPERATION);
        if (name != null) {
            operation.addAttribute(CN, escape(name));
        }
        buff.append(operation.open());

        Iterator it = operations.iterator();
        while (it.hasNext()) {
            buff.append(new Tag(NAME, escape((String) it.next())).toString());
        }
        if (description != null) {
            buff.append(new Tag(DESCRIPTION, escape(description)).toString());
        }
        // Inputs come out in insertion order because the map is a LinkedHashMap. Adding an input
        // name again keeps its first position but takes the new source.
        it = inputs.keySet().iterator();
        while (it.hasNext()) {
            String inputName = (String) it.next();
            Tag input = new Tag(INPUT);
            input.addAttribute(NAME, escape(inputName));
            input.addAttribute(SOURCE, escape((String) inputs.get(inputName)));
            buff.append(input.toString());
        }
        it = parameters.iterator();
        while (it.hasNext()) {
            // Each parameter writes its whole element and escapes its own values.
            buff.append(((ServiceDefParameter) it.next()).toXML());
        }
        it = connectors.iterator();
        while (it.hasNext()) {
            buff.append(((ServiceDefConnector) it.next()).toXML());
        }
        if (assemblyLineLocation != null) {
            buff.append(new Tag(ASSEMBLY_LINE, escape(assemblyLineLocation)).toString());
        }
        buff.append(operation.close());
        return buff.toString();
    }

    /**
     * Replaces the characters that XML text and attribute values may not hold as they are.
     */
    static String escape(String text) {
        // Null becomes empty text, so an input with a null source is written with source="".
        if (text == null) {
            return "";
        }
        StringBuffer buff = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
            switch (c) {
            case '&': buff.append("&amp;"); break;
            case '<': buff.append("&lt;"); break;
            case '>': buff.append("&gt;"); break;
            case '"': buff.append("&quot;"); break;
            default: buff.append(c);
            }
        }
        return buff.toString();
    }
}
