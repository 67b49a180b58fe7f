package com.ibm.itim.webclient.formdesigner.applet;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Wraps a Category tree node.
 *
 */
public class CategoryTreeNode extends DefaultMutableTreeNode
{

	/**
	 * The internal name is kept apart from the user object, which holds only the displayed label.
	 */
	private String name;
	
	/**
	 * Constructor.
	 * @param name The name of this Category Node.
	 * @param label The displayed label of this Category Node.
	 */
	public CategoryTreeNode(String name, String label)
	{
		this.name = name;
		// The label is set as the user object, so a tree's default renderer shows the label, not
		// the name.
		this.setUserObject(label);
	}
	
	/**
	 * Get the name of this Category Node.
	 */
	public String getName()
	{
		return name;
	}
}
