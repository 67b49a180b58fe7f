package com.ibm.dom.wrappers;

/**
 * This interface serializes a XML DOM 
 * tree.
 */
public interface DOMSerializerWrapper
{
    /**
     * The second argument is the path of the output file.
     */
    public void serialize(DOMElement doc, String outputURI);
}
