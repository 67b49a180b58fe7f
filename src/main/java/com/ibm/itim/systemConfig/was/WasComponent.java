package com.ibm.itim.systemConfig.was;

import com.ibm.dom.wrappers.DOMElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class represents a WebSphere Application Server configuration data component. In the configuration model, the structure of
 * component is similar to the XML element in Document Object Model (DOM).
 */

public class WasComponent extends DOMElement {

	protected static final String NAME_ATTR = "xmi:id";
	public static final String RESOURCEPROVIDERS_ELEMENT = "resourceProviders";
	public static final String FACTORIES_ELEMENT = "factories";
	public static final String NODES_ELEMENT = "nodes";
	public static final String SERVERS_ELEMENT = "servers";
	public static final String PROCESS_DEFINITION_ELEMENT = "processDefinition";
	public static final String JMS_SETTINGS_ELEMENT = "jvmSettings";
	public static final String INSTALLED_RESOURCE_PROVIDERS_ELEMENT = "installedResourceProviders";
	public static final String TRANSACTION_SERVICE_ELEMENT = "transactionService";

	private static final String TARGETS_DELIMITER = ","; //$NON-NLS-1
	static Class wasComponentClass;


	/**
	 *  Constructor for creating an empty node.
	 *
	 */
	public WasComponent() {
		super();
	}

	/**
	 * Constructor that creates an instance of WasComponent from a DOMElement.
	 *
	 * @param node
	 */
	public WasComponent(DOMElement node) {
		super(node.getNode());
		// Category is the package name of this class. The Class object is looked up once and
		// cached in the static field.
		setCategory((wasComponentClass == null ? wasComponentClass = loadClass("com.ibm.itim.systemConfig.was.WasComponent")
				: wasComponentClass).getPackage().getName());
	}

	/**
	 * return xmi:id attribute as the value for name of a WasComponent.
	 *
	 * @return attribute value of "xmi:id".
	 *
	 */
	public String getName() {
		return getAttribute(NAME_ATTR);
	}

	/**
	 * set attribute value "xmi:id" as the value for the name of a WasComponent.
	 *
	 * @param value
	 *            to be set as the "xmi:id".
	 *
	 */
	public void setName(String value) {
		setAttribute(NAME_ATTR, value);
	}

	/**
	 * return the child with the specific name of an elmentType.
	 *
	 * @param elementType,
	 *            the type of the element, such as "jmsProviders" @ return the WasComponent for the given element type and the name.
	 *            Return null if the elementType does not exist at all or can not find the name.
	 *
	 */

	public WasComponent getChild(String elementType, String name) {

		Collection col = getChild(elementType);
		if (col != null && !col.isEmpty()) {
			Iterator e = col.iterator();
			while (e.hasNext()) {
				Object obj = e.next();
				if (obj != null) {
					if (obj instanceof WasComponent) {
						WasComponent child = (WasComponent) obj;
						// Throws NullPointerException if a child has no name, depending on what
						// getAttribute returns for a missing attribute.
						if (child.getName().equals(name))
							return child;
					} else if (((DOMElement) obj).getAttribute(NAME_ATTR).equals(name))
						return new WasComponent((DOMElement) obj);

				}
			}
			// not find name
			return null;
		}
		return null;
	}

	public static String[] getTargetsFromString(String targetsString) {
		ArrayList targets = new ArrayList();
		// Empty entries are skipped, so "a,,b" gives {"a","b"}, and an empty string gives an empty
		// array. A null argument throws.
		StringTokenizer st = new StringTokenizer(targetsString, TARGETS_DELIMITER);
		while (st.hasMoreTokens()) {
			targets.add(st.nextToken());
		}
		return (String[]) targets.toArray(new String[targets.size()]);
	}

	public static String getTargetsString(String[] targets) {
		StringBuffer buffer = new StringBuffer();
		// This is the reverse of getTargetsFromString: {"a","b"} becomes "a,b", and an empty array
		// becomes "".
		for (int i = 0; i < targets.length; i++) {
			buffer.append(targets[i]);
			if (i != (targets.length - 1))
				buffer.append(TARGETS_DELIMITER);
		}
		return buffer.toString();
	}

	public String toString() {
		return getName();
	}

	/**
	 * This method performs a recusive merge operation on a WAS DOM tree that has this DOMElement node as root from a modified DOM
	 * tree that also has the same element root. The changes are brought into this tree from the modified tree. For example,
	 * the modified node could bring in some new elements or remove some elements from the root.
	 *
	 * @param node
	 */

	public void merge(WasComponent node) {

		String elementType = this.getType();
		// Merging happens only when both the xmi:id and the element type match. Otherwise the call
		// returns without doing anything.
		if (!getName().equals(node.getName()) || !this.getType().equals(node.getType()))
			return;

		// Attributes come first: values from node overwrite this tree's values, or are added when
		// they are new, as MergeRule allows.
		Map thisAttributeMap = this.getAttributes();
		Map attributeMap = node.getAttributes();
		Set keys = attributeMap.keySet();
		Iterator ite = keys.iterator();

		// merge the attributes, always using the tree from node.
		while (ite.hasNext()) {
			String attrName = (String) ite.next();
			// check whether this attribute is a modified attribute.
			boolean isContainsKey = thisAttributeMap.containsKey(attrName);
			if (isContainsKey == true && !MergeRule.isMergeAttribute(elementType, attrName))
				continue;
			if (isContainsKey == false && !MergeRule.isAddAttribute(elementType, attrName))
				continue;
			setAttribute(attrName, (String) attributeMap.get(attrName));
		}

		// process attribute removal condition, always use this tree as
		// baseline.
		keys = thisAttributeMap.keySet();
		ite = keys.iterator();
		while (ite.hasNext()) {
			String attrName = (String) ite.next();
			// check whether this attribute is a modified attribute.
			boolean isContainsKey = attributeMap.containsKey(attrName);
			// remove some attribute from this tree since the node does not
			// have yet
			if (isContainsKey == false && MergeRule.isRemoveAttribute(elementType, attrName)) {
				getNode().removeAttribute(attrName);// remove from DOM Node
			}
		}

		// merge on the children node

		Collection thisChildren = this.getChildren();
		Map thisChildrenMap = this.getChildrenMap();

		Collection children = node.getChildren();
		Map childrenMap = node.getChildrenMap();

		WasComponent child = null;
		if (children != null && children.size() > 0) {
			Iterator childIte = children.iterator();
			while (childIte.hasNext()) {
				Object obj = childIte.next();
				if (obj instanceof WasComponent)
					child = (WasComponent) obj;
				else
					child = new WasComponent((DOMElement) obj);
				elementType = child.getType();
				// Children are matched by "type:xmi:id", so two siblings with the same type and id
				// both map to the key kept last in getChildrenMap.
				String key = elementType + ":" + child.getName();
				System.out.println("child Key: "+key);
				boolean isContainKey = thisChildrenMap.containsKey(key);
				if (isContainKey == true) {
					// merge this node with modified node,
					if (MergeRule.isMergeElement(elementType)) {
						System.out.println("merging child: "+key);
						// merging child.
						((WasComponent) thisChildrenMap.get(key)).merge(child);
					}
				} else {// the child not in this tree, adding this child
					if (MergeRule.isAddElement(elementType)) {
						System.out.println("appending child: "+key);
						// The child node from the other tree is appended as it is. No import or
						// copy is made here.
						appendChild(child);
					}
				}
			}
		}

		// process element removal, always use
		// this tree (old tree) as baseline
		if (thisChildren != null && thisChildren.size() > 0) {
			Iterator childIte = thisChildren.iterator();
			while (childIte.hasNext()) {
				Object obj = childIte.next();
				if (obj instanceof WasComponent)
					child = (WasComponent) obj;
				else
					child = new WasComponent((DOMElement) obj);
				elementType = child.getType();
				String key = elementType + ":" + child.getName();
				boolean isContainKey = childrenMap.containsKey(key);
				if (isContainKey == false && MergeRule.isRemoveElement(elementType)) {
					// removing this child.
					removeChild(child);
				}
			}
		}
	}

	protected Map getChildrenMap() {
		// Keys have the form "type:name", for example "factories:F_1". A later duplicate key
		// replaces an earlier one.
		Map childrenMap = new HashMap(5);
		WasComponent child = null;
		Collection children = getChildren();
		Iterator ite = children.iterator();
		while (ite.hasNext()) {
			Object obj = ite.next();
			if (obj instanceof WasComponent)
				child = (WasComponent) obj;
			else
				child = new WasComponent((DOMElement) obj);
			childrenMap.put(child.getType() + ":" + child.getName(), child);
		}
		return childrenMap;
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error, so that class lookup inside static
	 * initializers and constructors needs no throws clause.
	 */
	static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
