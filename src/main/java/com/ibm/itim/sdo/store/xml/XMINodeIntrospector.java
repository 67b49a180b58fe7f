/*
 * Resolves property values read from a DOM-backed data graph so that sdo:ref links come back as
 * the DataObject elements they point to. getPropertyValue takes the value from the parent
 * introspector and hands each element that carries attributes to getReferenceObject. That method
 * looks the id up in a static map of deep-cloned DataObject elements and, on a miss, in partition
 * files on disk through getObjectFromXml. Every field is static, so all instances share this
 * state. setPartitioningInfo and setXMLFiles must be called before ids outside the current
 * document can be resolved, and cleanUp empties the map and deletes the registered files.
 */
package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMINodeIntrospector extends NodeIntrospector
{
    private static final String SDO_PREFIX="sdo";
    private static final String SDO_REF="sdo:ref";
    private static final String XMI_PREFIX="xmi";
    private static final String XMI_ID="xmi:id";
    /**
     * Maps a DataObject id to the number of the partition file that holds it; the number is used
     * as text in the file key built by getObjectFromXml.
     */
    private static Properties FileNoIdsProp = null;
    /**
     * Partition files keyed by file name; cleanUp deletes every File held here.
     */
    private static HashMap xmlFiles = null;
    /**
     * Cache of deep-cloned DataObject elements keyed by their id attribute; null means it has not
     * yet been built from a document.
     */
    private static HashMap refIds = null;

    private static String fileName = "";

    private static DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    /**
     * The Class object is looked up lazily through classForName because introspectorClass is still
     * null when these static initializers run.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( 
                                (XMINodeIntrospector.introspectorClass == null) ? (XMINodeIntrospector.introspectorClass = classForName("com.ibm.itim.sdo.store.xml.XMINodeIntrospector")) : XMINodeIntrospector.introspectorClass);

    private static final String CLASS_NAME = ((XMINodeIntrospector.introspectorClass == null) ? (XMINodeIntrospector.introspectorClass = classForName("com.ibm.itim.sdo.store.xml.XMINodeIntrospector")) : XMINodeIntrospector.introspectorClass).getName();
    static Class introspectorClass;
    
    /**
     * Post-processes the parent introspector's value. A single element with attributes is replaced
     * by the object its sdo:ref points to, and stays as it is when no reference resolves. A bare
     * element named itim, in any case, is replaced by a deep copy of the DataObject whose id is
     * id.0. A list keeps text nodes and attribute-less nodes, swaps every other node for its
     * referenced object and drops nodes whose reference does not resolve. Any other value is
     * returned unchanged.
     */
    public Object getPropertyValue(Object obj, String name)  
        throws SDOException
    {
        Object result = super.getPropertyValue(obj,name);
        if (result instanceof Node)
        {
            Node node=(Node)result;
            if(node.hasAttributes())
            {   
                Object refObj = getReferenceObject (node);
                if (refObj != null)
                    result=refObj;
            }
            else
            {
                if(node.getNodeName().equalsIgnoreCase("itim"))
                {
                    // The XPath is absolute, so it is evaluated from the root of the node's
                    // document rather than under the itim node itself.
                    String expression="/datagraph/itim/DataObject[@ id=\'id.0\']";
                    Node dataObject=null;
                    try {
                       dataObject = XPathAPI.selectSingleNode(node,expression);
                       } catch(TransformerException e) {
                            throw new SDOException(e.getMessage(),e);
                       }
                    // A deep clone gives a detached copy, so callers changing it do not alter the
                    // loaded document.
                    result=dataObject.cloneNode(true);
                }
            }
        }
        else if (result instanceof java.util.List)
        {
            ArrayList nodeList = new ArrayList();
            java.util.List resultList = (java.util.List)result;
            for (int i=0; i<resultList.size(); i++)
            {
                // Every element is cast to Node, so a list holding anything else fails with
                // ClassCastException.
                Node node = (Node)resultList.get(i);
                if (node.getNodeType() == org.w3c.dom.Node.TEXT_NODE || !node.hasAttributes())
                {
                    nodeList.add(node);
                }
                else
                {
                    Object refObj = getReferenceObject (node);
                    if (refObj != null)
                        nodeList.add(refObj);
                }
            }
            result = nodeList;
        }

        return result;
    }
    
    /**
     * Returns the element named by the node's sdo:ref attribute, or null when the attribute is
     * absent or no element with that id is found in memory or on disk.
     */
    private Object getReferenceObject (Node node)
    	throws SDOException
    {
        NamedNodeMap attrs=node.getAttributes();
        Node ref=attrs.getNamedItem(SDO_REF);
        Object result = null;
        if(ref!=null)
        {   
            String ID=ref.getNodeValue();
            // A fragment-style reference such as #id.7 is stripped to id.7 to match the plain id
            // attributes.
            if(ID.startsWith("#"))
                ID=ID.substring(1);
            
            // The map is built once, from the document of the first node resolved; later calls
            // reuse it until cleanUp resets it to null, even for nodes from other documents.
            if(refIds==null)
            {
                Node  child=null;
                
                Node root=node.getOwnerDocument().getDocumentElement();
                NodeList children=root.getChildNodes();
                for(int i=0;i<children.getLength();i++)
                {
                    child=children.item(i);
                    // Only the itim element under the document root holds DataObject elements; the
                    // break below stops after it.
                    if(!child.getNodeName().equals("itim"))
                        continue;
                    children=child.getChildNodes();
                    
                    // Sized to the itim element's child count, which also counts whitespace text
                    // nodes.
                    refIds=new HashMap(children.getLength());
                    for(int j=0;j<children.getLength();j++)
                    {
                        child=children.item(j);
                        NamedNodeMap childAttrs=child.getAttributes();
                        Node id=(childAttrs==null) ? null : childAttrs.getNamedItem("id");
                        // Children without attributes, such as whitespace text, return a null map
                        // from getAttributes and are skipped.
                        if(id!=null)
                            refIds.put(id.getNodeValue(),child.cloneNode(true));
                    }
                    break;
                }
                //no refIds means something wrong with the doc. set to empty hashmap
                if(refIds == null)
                    refIds = new HashMap ();
            } 
            // On a miss the id may live in another partition file, so the files on disk are
            // searched.
            result = refIds.get(ID);
            if (result == null)
            {
                result = getObjectFromXml(ID);
            }
        }
        return result;
    }
    
    /**
     * Loads the partition file that holds the id, adds all of its DataObject elements to the
     * shared map and returns the one requested. Any exception, including one from a missing file
     * or from an id absent from the partitioning properties, is logged at DEBUG_MIN and null is
     * returned.
     */
    public static  Object getObjectFromXml (String ID){
         
        Object result=null;
	try {
                             
                             String fileNo= FileNoIdsProp.getProperty(ID);
                             String expression="/datagraph/itim/DataObject[@ id=\'"+ID+"\']";
                             // With prefix graph and file number 3, the key looked up is
                             // graph3.xml.
                             File startingFile = (File) xmlFiles.get (fileName + fileNo + ".xml");
		             DocumentBuilder builder = builderFactory.newDocumentBuilder();
		             Document dom=builder.parse (startingFile);  
                             Node  child=null;
                
                            Node root=dom.getDocumentElement();
                            // Before the partition's elements are added, the shared map is emptied
                            // if it holds exactly 50 entries. At any other size the new elements
                            // join what it already holds, and an id seen before is overwritten.
                            NodeList children=root.getChildNodes();
                            // discard the refIds
                            if (refIds != null && refIds.size() == 50)
                                refIds.clear();
                            for(int i=0;i<children.getLength();i++)
                            {
                                child=children.item(i);
                                if(!child.getNodeName().equals("itim"))
                                    continue;
                                children=child.getChildNodes();
                    
                                for(int j=0;j<children.getLength();j++)
                                {
                                child=children.item(j);
                                NamedNodeMap childAttrs=child.getAttributes();
                                Node id=(childAttrs==null) ? null : childAttrs.getNamedItem("id");
                                if(id!=null)
                                 refIds.put(id.getNodeValue(),child.cloneNode(true));
                            
                                }
                                break;
                        }
                        // Null when the partition file does not contain the id after all.
                        result = refIds.get(ID);
                        root=null;
                        dom=null;
    
    
	}catch(Exception e){
                    traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getObjectFromXml", e); 
                }
     return result;
    }
    
    /**
     * Stores the caller's Properties object itself, so cleanUp later clears that same object.
     */
    public static void setPartitioningInfo (Properties prop) {
       FileNoIdsProp = prop;
       
    }
    /**
     * Both values feed the file key built in getObjectFromXml.
     */
    public static void setXMLFiles (HashMap xmlfiles, String filename){
        xmlFiles = xmlfiles;
        fileName = filename;
    }
    /**
     * Resets the shared state after a graph is processed: the next reference lookup rebuilds the
     * id map, and every registered partition file is deleted from disk, with the result of delete
     * ignored.
     */
    public static void cleanUp(){
        if(refIds!= null)
            refIds.clear();
        refIds = null;
        if(FileNoIdsProp!= null)
            FileNoIdsProp.clear();
        
        if(xmlFiles!= null){
            Iterator itr = xmlFiles.values().iterator();
    	    while (itr.hasNext()) {
                File file = (File) itr.next();
                file.delete();
                file = null;
            }
            xmlFiles.clear();
            xmlFiles = null;
        }
        
    }
    
    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
