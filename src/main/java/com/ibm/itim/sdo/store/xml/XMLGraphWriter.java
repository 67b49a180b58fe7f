package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.TraversalCriteria;

import commonj.sdo.DataGraph;

import org.w3c.dom.Node;

/**
 * Defines the contract for writing a datagraph to XML format.
 */

public interface XMLGraphWriter {
    
    /**
    * Writes the DataGraph to XML
    *
    *@param graph    the DataGraph to write to XML
    *@param parent   the Element to write the graph to
    */
    public boolean write(   DataGraph graph, 
                            Node parent, 
                            TraversalCriteria criteria )
        throws SDOException;


}
