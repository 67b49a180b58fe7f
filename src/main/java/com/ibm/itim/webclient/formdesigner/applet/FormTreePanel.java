/*
 * Shows a lazily filled tree of categories and classes and opens a chosen class's form template in
 * the editor. openRootNode fetches the categories document, has FormTreeParser parse it, and
 * loadCategories builds one node per category label, each with a placeholder child so it can be
 * expanded. A double click or Enter calls openSelectedNode: for a category it fetches and parses
 * the classes and replaces the placeholder, and for a class it offers to save unsaved edits before
 * openForm loads the attributes and the template. The panel is a lazy singleton, and a static path
 * lets a cancelled save prompt restore the previous selection.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;

public class FormTreePanel extends JPanel
{
  /**
   * Created on the first getInstance call and cleared by destroy, so the next getInstance call
   * builds a new panel with a new tree.
   */
  private static FormTreePanel instance = null;
  /**
   * These message strings are looked up once, when the panel is constructed, not each time a
   * dialog is shown.
   */
  private String DO_YOU_WANT_TO_SAVE_CURRENT_FORM = MessageLibrary.getMessage( "DO_YOU_WANT_TO_SAVE_CURRENT_FORM" );
  private String OPEN_FORM_TEMPLATE_CONFIRMATION = MessageLibrary.getMessage( "OPEN_FORM_TEMPLATE_CONFIRMATION" );
  private String EMPTY_FORM_NODE                 = MessageLibrary.getMessage( "EMPTY_FORM_NODE" );
  private String INVALID_FORM_NODE               = MessageLibrary.getMessage( "INVALID_FORM_NODE" );
  private String NULL_FORM                       = MessageLibrary.getMessage( "NULL_FORM" );
  private String FORM_LOAD_SUCCESSFUL            = MessageLibrary.getMessage( "FORM_LOAD_SUCCESSFUL" );


  /**
   * Size of the scroll pane; the panel's preferred size adds 2 pixels in each direction.
   */
  private static final int windowHeight = 460;
  private static final int windowWidth = 180;

  private String LOADING = MessageLibrary.getLabelText( "loading" );
  private String EMPTY   = MessageLibrary.getMessage( "EMPTY" );

  /**
   * The "Home" label is never displayed because the root is hidden; its children are the category
   * nodes or one placeholder node.
   */
  DefaultMutableTreeNode root = new DefaultMutableTreeNode("Home");
  DefaultTreeModel model = new DefaultTreeModel(root);
  JTree tree = new JTree(model);
  /**
   * Path of the class whose form was last opened. It is static, so destroy does not clear it, and
   * it is used to put the selection back when the save prompt is cancelled.
   */
  private static TreePath lastSelectedPath = null;

  public static FormTreePanel getInstance() {
  if ( instance == null )	{
  	instance = new FormTreePanel();
  	}
  return instance;      
  }
    

  private FormTreePanel() 
  {
    // Enter and a double click both go to openSelectedNode. A plain selection only enables Open
    // Form for class nodes and never disables it again.
    tree.addKeyListener( new TreeKeyListener(this) );
    tree.addMouseListener( new TreeMouseListener(this) );
    tree.addTreeSelectionListener( new TreeSelectionListener()
    {
      public void valueChanged( TreeSelectionEvent e )
      {
        // The new lead path is null when the selection is cleared, and nothing happens in that
        // case.
        TreePath p = e.getNewLeadSelectionPath();
        if ( p != null )
        {
          FormDesignerPanel.getInstance().getParentApplet().checkSessionTimeout();
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) p.getLastPathComponent();
          if ( node instanceof ClassTreeNode )
          {
              FormDesignerPanel.getInstance().setOpenFormEnabled( true, ((ClassTreeNode)node).getClassName() );
          }
        }
      }
    } );

    // A non-null tooltip text registers the tree with Swing's ToolTipManager, so the tree can show
    // per-cell tooltips.
    tree.setToolTipText("");
    tree.setRootVisible(false);
    tree.putClientProperty("JTree.icons", makeIcons());
    tree.setCellRenderer( new IconNodeRenderer() );

    tree.putClientProperty("JTree.lineStyle", "Angled");

    JScrollPane treeView = new JScrollPane(tree);
    treeView.setPreferredSize(new Dimension(windowWidth, windowHeight));

    treeView.setMinimumSize(new Dimension(windowWidth, windowHeight));
    treeView.setPreferredSize(new Dimension(windowWidth, windowHeight));

    setPreferredSize(new Dimension(windowWidth+2, windowHeight+2));
    setLayout(new BorderLayout());
    add("Center", treeView);
  }         
    
  private Hashtable makeIcons() 
  {
    Hashtable icons = new Hashtable();
    ComponentLibrary.getInstance();
    icons.put( "category", new ImageIcon( ComponentLibrary.getImage( "categoryFull" ) ) );
    ComponentLibrary.getInstance();
    icons.put( "categoryempty",  new ImageIcon( ComponentLibrary.getImage( "categoryEmpty" ) ) );
    ComponentLibrary.getInstance();
    icons.put( "class", new ImageIcon( ComponentLibrary.getImage( "classFull" ) ) );
    ComponentLibrary.getInstance();
    icons.put( "classempty", new ImageIcon( ComponentLibrary.getImage( "classEmpty" ) ) );

    return icons;
  }

  /**
   * cats maps a display label to a short category name, as produced by
   * FormTreeParser.getShortCategoryNames. A null or empty map leaves a single EMPTY child under
   * the root.
   */
  public void loadCategories( Map cats )
  {
    // Replaces any existing categories with a single "loading" entry until the new nodes are
    // built.
    setSingleChildNode( root, LOADING );

    if ( cats != null && cats.size() > 0 )
    {
      root.removeAllChildren();
      // A TreeSet orders the labels in natural String order, so the labels {"Users", "Accounts"}
      // are added as Accounts and then Users.
      TreeSet keys = new TreeSet( cats.keySet() );
      Iterator itr = keys.iterator();
      while ( itr.hasNext() )
      {
        String name = (String)itr.next();
        CategoryTreeNode catNode = new CategoryTreeNode( ((String)cats.get(name)), name );
        // The placeholder gives each category a child, so the tree shows it as expandable before
        // its classes are fetched.
        catNode.add( new DefaultMutableTreeNode( LOADING ) );
        root.add( catNode );    
      }
      // updateUI rebuilds the tree's UI so the structural changes become visible; the model is not
      // sent a change event.
      tree.updateUI(); 
    }
    else
    {
      setSingleChildNode( root, EMPTY );
    }
  }

  //---------------------------------------------------------------------------------------------------
  
  public void loadClasses( Map classes, DefaultMutableTreeNode parentNode )
  {
    // Builds sorted class nodes under parentNode from a map of label to profile name. The class
    // nodes get no placeholder, so they are leaves. A null or empty map replaces the children with
    // one EMPTY entry.
    if ( classes != null && classes.size() > 0 )
    {
      parentNode.removeAllChildren();
      TreeSet keys = new TreeSet( classes.keySet() );
      Iterator itr = keys.iterator();
      while ( itr.hasNext() )    
      {
        String name = (String)itr.next();
        ClassTreeNode classNode = new ClassTreeNode( ((String)classes.get(name)), name );
        parentNode.add( classNode );
      }          
      tree.updateUI();
    }
    else
    {
      setSingleChildNode( parentNode, EMPTY );
    }
  }

  //---------------------------------------------------------------------------------------------------

  private CategoryTreeNode getCategoryNode( String cat )
  {
    // Linear scan of the root's children that returns null when no name matches. Every child is
    // cast to CategoryTreeNode, so the root must not hold a LOADING or EMPTY placeholder when this
    // is called.
    Enumeration e = root.children();
    while( e.hasMoreElements() )
    {
      CategoryTreeNode node = (CategoryTreeNode)e.nextElement();
      if ( node.getName().equals(cat) )
        return node;
    }
    return null;
  }

  //---------------------------------------------------------------------------------------------------
			
  private class FormTreeWillExpandListener implements TreeWillExpandListener

  {

	public void treeWillCollapse(TreeExpansionEvent event) {
	}

	/**
	 * Opens the lead selection, not the path carried by the event, so what opens is whichever node
	 * is currently selected.
	 */
	public void treeWillExpand(TreeExpansionEvent event) {
		openSelectedNode();
	}

  }

  public static class TreeMouseListener extends MouseAdapter
  {
    private final FormTreePanel formTreePanel;

    public TreeMouseListener(FormTreePanel formTreePanel) {
      this.formTreePanel = formTreePanel;
    }

    public void mouseClicked(MouseEvent e) {
      // Only a double click opens a node; a single click just changes the selection. The session
      // check runs before openSelectedNode makes any server request.
      if ( e.getClickCount() == 2 ) {
        FormDesignerPanel.getInstance().getParentApplet().checkSessionTimeout();
        formTreePanel.openSelectedNode();
      }
    }
  }

  //---------------------------------------------------------------------------------------------------

  public static class TreeKeyListener extends KeyAdapter
  {
    private final FormTreePanel formTreePanel;

    public TreeKeyListener(FormTreePanel formTreePanel) {
      this.formTreePanel = formTreePanel;
    }

    public void keyPressed(KeyEvent e) {
      if ( e.getKeyCode() == KeyEvent.VK_ENTER )
        {
          FormDesignerPanel.getInstance().getParentApplet().checkSessionTimeout();
          formTreePanel.openSelectedNode();
        }
    }
  }

  //---------------------------------------------------------------------------------------------------

  public void openRootNode()
  {
    // Shows "loading" first. If the applet returns no categories document, that entry is replaced
    // by EMPTY.
    setSingleChildNode( root, LOADING );
        
    Document doc = FormDesignerPanel.getInstance().getParentApplet().getCategories();
    if ( doc != null )
    {
      FormTreeParser.getInstance().parseCategories( doc );
      // The short-name table leaves out the Role and SystemRole categories, so those never appear
      // in this tree.
      loadCategories( FormTreeParser.getInstance().getShortCategoryNames() );
      // the root is hidden: its categories show once it is expanded
      tree.expandPath( new TreePath( root ) );
    }
    else
    {
      setSingleChildNode( root, EMPTY );
    }
  }

  //---------------------------------------------------------------------------------------------------

  private void setSingleChildNode( DefaultMutableTreeNode node, String label )
  {
    // Discards every existing child, including real category or class nodes, before adding the
    // single label node.
    node.removeAllChildren();
    node.add( new DefaultMutableTreeNode( label ) ); 
    tree.updateUI();
  }
  //---------------------------------------------------------------------------------------------------
  public void openSelectedNode()
  {
    TreePath path = tree.getLeadSelectionPath();

    if ( path != null )
    {
      TreeNode node = (TreeNode) path.getLastPathComponent();
      // The root is hidden, so it is rarely selected, but selecting it reloads the whole category
      // list.
      if ( node.equals( root ) )
      {
        // opening root node
        openRootNode();
      }
      else if ( node instanceof CategoryTreeNode )
      {
        // opening a category node
        String category = ((CategoryTreeNode)node).getName();
        // The classes are fetched again each time a category is opened, so a reopened category
        // shows fresh data.
        Document doc = FormDesignerPanel.getInstance().getParentApplet().getClasses( category );
        if ( doc != null )
        {
          FormTreeParser.getInstance().parseClasses( doc );
          // Because parseClasses has just filled profileMap for this category, getClassNames does
          // not fetch the classes a second time; it returns a map of label to profile name.
          loadClasses( FormTreeParser.getInstance().getClassNames( category ), (DefaultMutableTreeNode)node);
        }
        else
        {
          setSingleChildNode( (DefaultMutableTreeNode)node, EMPTY );
        }
      }
      else if ( node instanceof ClassTreeNode )
      {
        // opening a class node        
        String profile = ((ClassTreeNode)node).getClassName();
        // if there is an open template, check if changes have been made
        if ( EditPanel.getInstance().hasItem() && !EditPanel.getInstance().isSameFormLoaded() )
        { 
          int option;
          //--------------------------------------------------------------------
          // a template is open, has it been saved?  use a yes/no/cancel dialog
          //--------------------------------------------------------------------
          UIManager.put("OptionPane.yesButtonText", MessageLibrary.getLabelText( "YES" ));
          UIManager.put("OptionPane.noButtonText",  MessageLibrary.getLabelText( "NO" ));
          UIManager.put("OptionPane.cancelButtonText", MessageLibrary.getLabelText( "CANCEL" ));
          if ( FormDesignerPanel.isLeftToRight() )
          {
            option = JOptionPane.showConfirmDialog( null, DO_YOU_WANT_TO_SAVE_CURRENT_FORM + ": " + EditPanel.getInstance().getFormName() + "?", "", JOptionPane.YES_NO_CANCEL_OPTION );
          }
          else
          {
            // For right-to-left layouts, a temporary right-to-left panel serves as the dialog's
            // parent so that the dialog takes that orientation; the panel is removed once the
            // dialog returns.
            JPanel bidiPanel = new JPanel();
            bidiPanel.applyComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
            add( bidiPanel );
            option = JOptionPane.showConfirmDialog( bidiPanel, DO_YOU_WANT_TO_SAVE_CURRENT_FORM + ": " + EditPanel.getInstance().getFormName() + "?", "", JOptionPane.YES_NO_CANCEL_OPTION );
            remove( bidiPanel );
          }
          // YES saves and then opens the new form; NO opens without saving. Closing the dialog
          // returns CLOSED_OPTION, which also falls through and opens the form, just like NO.
          if ( option == JOptionPane.YES_OPTION )
          {
            // save the current template
            FormDesignerPanel.getInstance().saveTemplate();
          }
          else if ( option == JOptionPane.CANCEL_OPTION )
          {
            // Before any form has been opened this path is null, and the clicked node stays
            // selected even though nothing is opened.
            if ( lastSelectedPath != null )
            {
              tree.setSelectionPath( lastSelectedPath );
            }
            return;
          }
        }
        // The path is recorded before openForm runs, so it is kept even when the template cannot
        // be loaded.
        lastSelectedPath = tree.getLeadSelectionPath();
        openForm( profile );
      }
    }
  }
  //---------------------------------------------------------------------------------------------------
  
  public void openForm( String profile )
  {
    // If no attributes document comes back, nothing changes and no message is shown. Parsing it
    // refills FormTreeParser's attribute and constraint tables before the list control panel is
    // rebuilt from them.
    Document attributesDoc = FormDesignerPanel.getInstance().getParentApplet().getAttributes( profile );
    if ( attributesDoc != null )
    {
      FormTreeParser.getInstance().parseAttributes( attributesDoc );

      // rebuild the attribute list for this profile
      ListControlPanel listControlPanel = ListControlPanel.getInstance();
      listControlPanel.createList( profile );

      // the template may not be available; report an error in that case

      Document form = FormDesignerPanel.getInstance().getParentApplet().getFormTemplate( profile );
      if ( form != null )
      {
        // The form menu stays disabled while the old form's panels are cleared and the new
        // template loads; it is re-enabled only after load returns.
        FormDesignerPanel.getInstance().setFormMenuEnabled( false );
        ControlPropertyPanel.getInstance().emptyPanel();
        ConstraintEditingPanel.getInstance().emptyPanel();
        EditPanel.getInstance().clearPanel();

        // The name is set before load because FormTreeParser.isAttributeRequired builds its lookup
        // key from EditPanel's form name, for example "Person" plus "cn" gives "Person.cn".
        EditPanel.getInstance().setFormName( profile );

        EditPanel.getInstance().load(form);
        FormDesignerPanel.getInstance().setFormMenuEnabled( true );
        FormDesignerPanel.getInstance().updateUI();
      }
      else
      {
        // This error appears only when the attributes were found but the template was not.
        FormDesignerPanel.getInstance().showErrorMessage( NULL_FORM );
      }
    }
  }
	
  
  //---------------------------------------------------------------------------------------------------
  
  public static void destroy()
  {
    instance = null;
  }
}
