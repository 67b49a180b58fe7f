package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of the form tree with the icons the tree holds under its
 * "JTree.icons" client property: "category" or "class" for a category or
 * object profile node with children, "categoryempty" or "classempty" for one
 * without.
 */
public class IconNodeRenderer extends DefaultTreeCellRenderer
{
  public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded,
                                                 boolean leaf, int row, boolean hasFocus )
  {
    // The superclass sets the text, colours and default icon first; the code below only replaces
    // the icon.
    super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );

    String key = null;
    if ( value instanceof CategoryTreeNode )
      key = "category";
    else if ( value instanceof ClassTreeNode )
      key = "class";

    Hashtable icons = (Hashtable) tree.getClientProperty( "JTree.icons" );
    if ( key != null && icons != null )
    {
      // The child count is read on every paint, so the icon follows children as they are added or
      // removed.
      if ( ( (DefaultMutableTreeNode) value ).getChildCount() == 0 )
        key = key + "empty";
      Icon icon = (Icon) icons.get( key );
      // A missing entry keeps the default icon the superclass chose.
      if ( icon != null )
        setIcon( icon );
    }
    return this;
  }
}
