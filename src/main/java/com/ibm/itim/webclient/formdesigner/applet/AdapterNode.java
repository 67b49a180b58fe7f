package com.ibm.itim.webclient.formdesigner.applet;

import java.util.Properties;
import java.util.Vector;

import javax.swing.Icon;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps a class information node that contains
 * attributes of a class.
 *
 */
public class AdapterNode
{
    private Node    domNode;
    protected Icon	icon;
    private String	name;
    private String 	type;
    private String 	value;
    private static final String NAME = "name";    
    private static final String PROFILE = "profile";
    private static final String RESOURCE = "resource";
    private static final String VALUE_TYPE = "uri";
    private static final String FORMTREE = "formTree";
    private static final String CATEGORY = "category";
    private static final String CLASS = "class";
    private static final String ATTRIBUTE = "attribute";
    private static final String ROLE = "Role";
    private static final String SYSTEM_ROLE = "SystemRole";
    
    // to "compress" non-tree display elements and skip them as individual
    // results.
    private boolean compress = true;  
    
    /**
     * Element names counted as visible tree children; matching ignores case.
     */
    private static String[] treeElementNames = {FORMTREE, CATEGORY, CLASS, ATTRIBUTE};
    
    // see if this element should be considered in node counts.  class,
    // category, formTree and attribute elements are the only ones considered, 
    // others are skipped.
    private boolean treeElement(String elementName) {
    	boolean treeElement = false;
    	int i=0;
    	for (i=0;i<treeElementNames.length;i++) {
    		if (elementName.equalsIgnoreCase(treeElementNames[i])) {
    			treeElement = true;
    			break;
    		}
 		}
    	return treeElement;
    }
    
    /**
     * Sets the wrapped node
     */
    public AdapterNode(Node node)
    {    	
        // The name and type are read once here, so later changes to the DOM node do not update
        // them.
        domNode = node;
        // obtain the display name
        name = getNameAttribute(domNode); 
        // obtain the node type (e.g., class, category or attribute)
        type = getNodeType(domNode);
        // remove any "Role" or "SystemRole" attributes.
        removeRoleNodes();
    }
    
    /** 
     * Removes any nodes with names "Role" or "SystemRole".
     */
    private void removeRoleNodes() {
    	NodeList nodeList = domNode.getChildNodes();
        Node attNode = null;
    	String childName = "";
    	Vector index = new Vector();
        // Child nodes without attributes, such as text nodes, return null here and are skipped.
        for (int i=0; i<nodeList.getLength(); i++) {
        	NamedNodeMap attributes  = nodeList.item(i).getAttributes();
        	if (attributes != null) {
        		attNode = null;
        		attNode = attributes.getNamedItem(NAME);
        		if (attNode != null) {
        			childName = attNode.getNodeValue();
        			// The match is case-sensitive, unlike the tree element checks.
        			if (childName.equals(ROLE) || childName.equals(SYSTEM_ROLE)) {
        				index.addElement(new Integer(i));
        			}
        		}	        		        	
        	}
        }
        
    	// remove from the last index down so earlier removals don't shift the rest
    	for (int j=index.size()-1;j>=0;j--) {
    		// Removing from the last index down keeps the earlier indexes valid. Example: with
    		// matches at 2 and 5, removing 5 first leaves 2 pointing at the same child.
    		domNode.removeChild(nodeList.item(((Integer)index.elementAt(j)).intValue()));
    	}
    }

    /**
     * Returns the wrapped node
     */
    public Node getDomNode()
    {
        return domNode;
    }
    
    /**
     * Sets the icon of the node
     */
    public void setIcon(Icon icon)
    {
    	this.icon = icon;
    }
    
    /**
     * Returns the icon of the node
     */
    public Icon getIcon()
    {
    	return this.icon;
    }

    /**
     * Retrieves properties of the current adapter node
     */
    public Properties getProperty()
    {
    	Properties property = new Properties();
    	// Only resource elements have properties; other nodes return an empty set.
    	if (RESOURCE.equalsIgnoreCase(domNode.getNodeName()))
    	{
			NodeList nodeList = domNode.getChildNodes();
            for (int i=0; i<nodeList.getLength(); i++)
            {
            	Node n = nodeList.item(i);
            	// Names starting with '#' are DOM pseudo-nodes such as #text and #comment, so
            	// those are skipped.
            	if (!n.getNodeName().startsWith("#"))
	            	property.put(n.getNodeName(), getTextValue(n));
            	
            }
		}
		return property;
	}

	/**
	 * Retrieve the tool tip text
	 */
	public String getToolTipText()
	{
    	return toString();
	}
	
    /**
     * Returns the user-displayed name
     */
    public String toString()
    {
        try
        {
        	// A child element called name takes priority over the profile and name attributes.
        	NodeList nodeList = domNode.getChildNodes();
            for (int i=0; i<nodeList.getLength(); i++)
            {
            	Node n = nodeList.item(i);
            	if (NAME.equalsIgnoreCase(n.getNodeName()))
	            	return getTextValue(n);
            	
            }
            NamedNodeMap attributes  = domNode.getAttributes();
            if (attributes != null)
            {
            	Node node = null;
                		 	
            	// check the first for a profile name
		        node = attributes.getNamedItem(PROFILE);
		        if (node == null) {
		        	//looks for a name
		        	node = attributes.getNamedItem(NAME);
		        }

            	// if we have one, return name            	
            	if (node != null)
            	{
            		String val = node.getNodeValue();
            		String value = val;
            		
            		// Category nodes display the names looked up here.
            		if (isCategory()) {
            			// Returns null if the category value is not a key in the name map.
            			String name = (String) FormTreeParser.getInstance().getCategoryNames().get(val);
            			value = name;
            		}
            		
            		return value;
            	}
            	// Falls back to the element name when the node has neither a profile nor a name
            	// attribute.
            	return domNode.getNodeName();
            }
       	}
        catch (Exception e)
        {
        	System.out.println("Adapter Node toString err: " + e.toString());
        }
        // Also returned for nodes that have no attributes, such as document or text nodes.
        return "";
    }
    
    /**
     * Get the value of the "name" attribute
     */
    public String getNameAttribute(Node n) {
    	NamedNodeMap attributes  = n.getAttributes();      
        if (attributes != null)
        {
        	Node node = null;

        	// check the first for a profile name
	        node = attributes.getNamedItem(PROFILE);
	        if (node == null) {
	        	//looks for a name
	        	node = attributes.getNamedItem(NAME);
	        }
        	// if we have one, return name            	
        	if (node != null)
	    		  return node.getNodeValue();
        }
        // Returns an empty string, never null, when the node has no attributes or neither
        // attribute is set.
        return "";
    }
    
    /**
     * Gets the name property 
     */
    public String getName() {
    	if (name==null) { 
    		name = getNameAttribute(domNode);
    	}
    	return name;
    }
    
    /**
     * Gets the type of the current admin node 
     */
    public String getNodeType(Node node) {
    	// Uses the wrapped node; the argument is ignored.
    	return domNode.getNodeName();
    }

    /**
     * Determines whether the current node is a category
     */
    public boolean isCategory() {
    	return CATEGORY.equalsIgnoreCase(type);
    }
    
    
    /**
     * Determines whether the current node is a class
     */
    public boolean isClass() {
    	return CLASS.equalsIgnoreCase(type);
    }
    
    /**
     * Determines whether the current node has a child
     */
    public boolean isEmpty() {
    	// Counts all DOM children, including whitespace text nodes, so this can return false even
    	// when childCount() is 0.
    	return domNode.getChildNodes().getLength()==0;
    }
    
    /**
     * Returns the type of the current node
     */
    public String getType()
    {
    	return type;
    }
    
    /**
     * Returns the value of the current node.
     */
    public String getValue()
    {
    	// Builds a dotted path from the named ancestors, outermost first, and leaves out this
    	// node's own name. Example: ancestors named a and then b above this node give "a.b".
    	Node n = domNode;
    	String value = "";
    	String name = "";
        // Ancestors that have an empty name are skipped. The loop stops at the node whose parent
        // is null.
        do {
        	n = n.getParentNode();
        	name = getNameAttribute(n);
        	if ((name!=null) && (!name.equalsIgnoreCase(""))) {
        		if ((value!=null) && (!value.equalsIgnoreCase("")))
        			value = name + "." + value;
        		else
        			value = name;
        	}
        }
        while (n.getParentNode()!=null);


        return value;
    }
    
    /**
     * Retrieves the value of a text node
     */
    public static String getTextValue(Node n) 
    {
        if (n == null)
            return null;
        StringBuffer sb = new StringBuffer();
        NodeList list = n.getChildNodes();
        for (int j=0; j<list.getLength(); j++)
        {
            Node textNode = list.item(j);
            sb.append(textNode.getNodeValue());
        }
        return sb.toString();
    }
    
    /**
     * Returns the index of an admin node from its list of child nodes, 
     * taking compression into account
     */
    public int index(AdapterNode child)
    {
        // Compares by DOM node identity, because child() returns a new wrapper on every call.
        // Returns -1 when there is no match.
        int count = childCount();
        for (int i=0; i<count; i++)
        {
            AdapterNode n = this.child(i);
            if (child.domNode == n.domNode)
                return i;
        }
        return -1;
    }

    /**
     * Retrieves all child nodes from the admin node and compress
     * if specified
     */
    public AdapterNode child(int searchIndex)
    {
        //Note: JTree index is zero-based.
        AdapterNode node = null;
        // Without compression, the search index is the raw DOM child index.
        Node n = domNode.getChildNodes().item(searchIndex);
        
		if (compress) {
			String nName = "";
			// the node is a number (for a compressed child node), find the node
			// order.
			int elementNodeIndex = 0;
			// With compression, searchIndex counts only tree elements. If it is out of range, the
			// loop ends and the last DOM child is wrapped instead.
			for (int i=0; i<domNode.getChildNodes().getLength(); i++)
			{		
				n = domNode.getChildNodes().item(i);
				nName = n.getNodeName();
				// just counting the number of element types (i.e., those 
				// elements considered relevant as a tree node).							
				if (treeElement(nName)) {
					// if this node is the child we're looking for, break out
					if (elementNodeIndex++ == searchIndex)
						break;
				}			
			}			   
		}
        // Every call builds a new wrapper, and building one strips Role and SystemRole children
        // from that node.
        node = new AdapterNode(n);
        return node;
    }
    
    /**
     * Retrieves a total count of retrievable child nodes from an admin 
     * node, taking compression into account
     * @return number of child nodes
     */
    public int childCount()
    {
    	// Class nodes always report zero children, so they show as tree leaves.
    	if (!CLASS.equalsIgnoreCase(domNode.getNodeName())) 
    		// no children on class nodes	
    	{	
    		if (!compress) {
    			// Raw count that includes text and other non-element nodes.
    			int count = domNode.getChildNodes().getLength();
    			return count;
    		} else {
    			int count = 0;
    			String nName = "";
    			for (int i=0; i<domNode.getChildNodes().getLength(); i++)
    			{		
    				Node n = domNode.getChildNodes().item(i);
    				nName = n.getNodeName();
    				// counting the number of element types (i.e., those elements 
    				// considered relevant as a tree node).
    				if (treeElement(nName))
    					count++;
    			}
    			return count;
    		}
    	}
    	else
    		return 0;
    }
    
}
