package com.ibm.itim.webclient.formdesigner.applet;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Wraps a Class tree node.
 *
 */
public class ClassTreeNode extends DefaultMutableTreeNode
{

	/**
	 * Kept apart from the displayed label, so renaming the label does not change the class name.
	 */
	private String className;
	
	/**
	 * Constructor.
	 * @param className The class name of this Class Node.
	 * @param label The displayed label of this Class Node.
	 */
	public ClassTreeNode(String className, String label)
	{
		this.className = className;
		// The label is set as the user object, so a tree's default renderer shows it instead of
		// the class name.
		this.setUserObject(label);
	}
	
	/**
	 * Get the class name of this Class Node.
	 */
	public String getClassName()
	{
		return className;
	}
}
