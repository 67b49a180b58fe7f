/*
 * Wraps a DOM element of a WebLogic configuration tree. It exposes the element's Name attribute
 * and converts comma-separated target lists to and from string arrays. merge reconciles this
 * element with another of the same type and name: attributes and children are added, overwritten
 * or removed according to MergeRule decisions keyed by element type, and children matching on both
 * sides are merged recursively. Children are matched through getChildrenMap, which keys each child
 * by type, a colon, then name, so two children with the same name but different types never match.
 */
package com.ibm.itim.systemConfig.weblogic;

import com.ibm.dom.wrappers.DOMElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class WeblogicComponent extends DOMElement {

	/**
	 * Identifying attribute of a component; merge and getChildrenMap both match elements on it
	 * together with the element type.
	 */
	protected static final String NAME_ATTR = "Name";
	
	private static final String TARGETS_DELIMITER = ",";
	
	public WeblogicComponent ( )
	{
		super ( );
	}
	
	public WeblogicComponent ( DOMElement node )
	{
		super ( node.getNode() );
		// The category is this package's name, the same string WeblogicConfig passes as the
		// category when parsing.
		setCategory ( WeblogicComponent.class.getPackage().getName());
	}		
	
	
	public String getName ()
	{
		return getAttribute(NAME_ATTR);
	}
	
	public void setName( String name )
	{
		setAttribute (NAME_ATTR, name );
	}
	

	// Helper methods for handling Targets attribute
	
	public static String[] getTargetsFromString( String targetsString )
	{		
		// StringTokenizer skips empty tokens and keeps spaces: "a,,b" gives {"a","b"}, "a, b"
		// gives {"a"," b"}, and a string with no tokens gives an empty array.
		ArrayList targets = new ArrayList ( );
		
		StringTokenizer st = new StringTokenizer( targetsString,TARGETS_DELIMITER );
		while ( st.hasMoreTokens())
		{
			targets.add( st.nextToken( ));
		}
		return (String [])targets.toArray( new String[targets.size()]);
	}
	
	
	/**
	 * Does the reverse of getTargetsFromString: {"a","b"} becomes "a,b", and an empty array gives
	 * a zero-length string.
	 */
	public static String getTargetsString( String[] targets )
	{
		StringBuffer buffer = new StringBuffer ();
	
		for ( int i=0; i< targets.length; i++ )
		{
			buffer.append( targets[i]);
			// The delimiter goes only between elements, so no trailing comma is written.
			if( i != targets.length-1 )
				buffer.append( TARGETS_DELIMITER);
		}
		return buffer.toString();
	}
	
	public String toString ()
	{
		return getName();
	}

	/**
	 * Does nothing unless both name and type match. An attribute from the other node is copied
	 * when this node already has it and MergeRule allows merging it, or when this node lacks it
	 * and MergeRule allows adding it; afterwards, attributes only this node has are removed where
	 * MergeRule allows removal.
	 */
	public void merge ( WeblogicComponent node ){
		// Captured before the child loops reassign elementType to each child's type, so the
		// attribute rules use this element's own type.
		String elementType = getType();
        if (getName().equals(node.getName()) && getType().equals(node.getType())){
			Map thisAttributeMap = getAttributes();
			Map attributeMap = node.getAttributes();
			Set keys = attributeMap.keySet();
			Iterator ite = keys.iterator();
			while (ite.hasNext()){
				String attrName = (String)ite.next(); 
				boolean isContainsKey = thisAttributeMap.containsKey(attrName);
				if ((isContainsKey && MergeRule.isMergeAttribute(elementType, attrName))
				     || (!isContainsKey && MergeRule.isAddAttribute(elementType, attrName))){
			      setAttribute(attrName, (String)attributeMap.get(attrName));
				}
			} 

			// drop attributes the other node lacks, where the merge rules allow removal
			keys = thisAttributeMap.keySet();
			ite = keys.iterator();
			while (ite.hasNext()){
				String attrName = (String)ite.next(); 
				boolean isContainsKey = attributeMap.containsKey(attrName);
				if (!isContainsKey && MergeRule.isRemoveAttribute(elementType, attrName)){
			      getNode().removeAttribute(attrName);
				}
			} 

			// Children of both nodes are keyed as type:name; for example a Server named s1 has the
			// key "Server:s1".
			Collection thisChildren = getChildren();
			Map thisChildrenMap = getChildrenMap();
			Collection children = node.getChildren();
			Map childrenMap = node.getChildrenMap();
			WeblogicComponent child = null;
			
			if (children != null && children.size() > 0){
				Iterator childIte = children.iterator();
				while (childIte.hasNext()){
					Object obj = childIte.next();
					// Plain DOMElement entries are wrapped so getType and getName can be called on
					// them.
					if (obj instanceof WeblogicComponent){
					    child = (WeblogicComponent)obj;
					}else{
						child = new WeblogicComponent((DOMElement)obj);
					}										
					elementType = child.getType();
					String key = elementType + ":" + child.getName();
					System.out.println("child Key: " + key);
					// A child on both sides is merged recursively when MergeRule allows merging
					// for its type; a child only on the other node is appended when MergeRule
					// allows adding it.
					boolean isContainKey = thisChildrenMap.containsKey(key);
					if (isContainKey){
						if (MergeRule.isMergeElement(elementType)){
							System.out.println("merging child: " + key);
							((WeblogicComponent)thisChildrenMap.get(key)).merge(child);
						}
					}else{
						if (MergeRule.isAddElement(elementType)){
							System.out.println("appending child: " + key);
							appendChild(child);
						}
					}
				}
			}

			// drop children the other node lacks, where the merge rules allow removal
			if (thisChildren != null && thisChildren.size() > 0){
				Iterator childIte = thisChildren.iterator();
				while (childIte.hasNext()){
					Object obj = childIte.next();
					if (obj instanceof WeblogicComponent){
					    child = (WeblogicComponent)obj;
					}else{
						child = new WeblogicComponent((DOMElement)obj);
					}										
					elementType = child.getType();
					String key = elementType + ":" + child.getName();
					// A child of this node with no matching key in the other node is removed only
					// when MergeRule allows removal for its type.
					boolean isContainKey = childrenMap.containsKey(key);
					if (!isContainKey){
						if (MergeRule.isRemoveElement(elementType)){
							removeChild(child);
						}
					}
				}
			}
		}
	}
	
	/**
	 * If two children share both type and name, the later one replaces the earlier in the map, so
	 * only it takes part in merge matching.
	 */
	protected Map getChildrenMap( ){
		Map childrenMap = new HashMap(5);
		WeblogicComponent child = null;
		Collection children = getChildren();
		Iterator ite = children.iterator();
		while (ite.hasNext()){
			Object obj = ite.next();
			if (obj instanceof WeblogicComponent){
				child = (WeblogicComponent)obj;
			}else{
				child = new WeblogicComponent((DOMElement)obj);
			}
			childrenMap.put(child.getType() + ":" + child.getName(), child);
		}
		return childrenMap;
	}

} // end of class WeblogicComponent
