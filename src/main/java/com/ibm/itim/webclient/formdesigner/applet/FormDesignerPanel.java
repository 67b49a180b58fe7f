/*
 * Builds the form designer's main Swing panel. The menu bar and toolbar are made from components
 * that ComponentLibrary hands out by name, and a split pane holds the form tree, the edit panel
 * and an east panel for the list-control and property panels. A single instance lives in a static
 * field: create binds it to the applet, while getInstance builds one without an applet if none
 * exists. Menu and toolbar events go to inner listeners, which first call the applet's session
 * check and then dispatch to EditPanel, FormTreePanel or the applet. Other classes flip enabled
 * states through the set...Enabled methods as the open form changes.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;

public class FormDesignerPanel extends JPanel {
	
	/**
	 * These labels are read from MessageLibrary once per instance, at construction time, so later
	 * changes to the library's text don't reach an existing panel.
	 */
	private String OPEN = MessageLibrary.getLabelText("OPEN");
	private String OPEN_FORMTEMPLATE = MessageLibrary.getLabelText("OPEN_FORMTEMPLATE");
	private String PROPERTIES = MessageLibrary.getLabelText("PROPERTIES");
	private String YOUR_CHANGES_WILL_BE_LOST = MessageLibrary.getMessage("YOUR_CHANGES_WILL_BE_LOST");
	private String RESET_FORM_TEMPLATE_CONFIRMATION = MessageLibrary.getMessage("RESET_FORM_TEMPLATE_CONFIRMATION");
	private String EMPTY_FORM_TO_SAVE = MessageLibrary.getMessage("EMPTY_FORM_TO_SAVE");

	private static FormDesignerPanel instance=null;
	/**
	 * Only showMessage reads this; error and confirm dialogs ignore it.
	 */
	private boolean messageVisible=true;
	
	/**
	 * Stays null when getInstance built the panel, yet both listeners dereference it through
	 * getParentApplet, so create must run before any action event fires.
	 */
	private FormDesigner parentApplet = null;
	private static ComponentLibrary library = null;
	private JPanel panel = new JPanel(new BorderLayout());
	private JPanel eastPanel = new JPanel(new BorderLayout());
	private static JMenuBar menuBar = null;
	private static JToolBar toolBar = null;
	
	private final static Color NAV_COLOR = new Color(16,61,118);
	private final static Color HEADER_COLOR = new Color(204,204,153);
	private final static Color PAGE_COLOR = new Color(231,231,207);
	
	/**
	 * Maps each name passed to createMenu or createMenuItem to its component for setMenuEnabled.
	 * It is static, so a rebuilt panel overwrites entries that share a name.
	 */
	private static Hashtable uiTable = new Hashtable();
	private static Hashtable uiImageTable = new Hashtable();
	private Properties properties=null;

	//Buttons
	private static JButton bOpen;
	/**
	 * The button and menu fields are static and reassigned by every init, so the listeners'
	 * identity checks compare against the most recently built set.
	 */
	private static JButton bSave;
	private static JButton bPreview;
	private static JButton bDeleteAttribute;
	private static JButton bShiftUp;
	private static JButton bShiftDown;
	private static JButton bTab;
	private static JButton bDeleteTab;
	private static JButton bLeft;
	private static JButton bRight;
	private static JButton bFloatAttributeList;
	private static JButton bFloatProperty;
	private static JButton bViewSource;
	
	//Menu
	private static JMenu menuForm;
	private static JMenuItem miOpenForm;
	private static JMenuItem miSaveForm;
	private static JMenuItem miPreviewForm;
	private static JMenuItem miResetForm;
	private static JMenuItem miLoadDefaultForm;
	private static JMenuItem miExit;
	
	private static JMenu menuTab;
	private static JMenuItem miAddTab;
	private static JMenuItem miRenameTab;
	private static JMenuItem miShiftTabLeft;
	private static JMenuItem miShiftTabRight;
	private static JMenuItem miDeleteTab;
	
	private JMenu menuAttribute;
	private JMenuItem miMoveUpAttribute;
	private JMenuItem miMoveDownAttribute;
	private JMenuItem miDeleteAttribute;
	private JMenuItem miEditAttribute;
	private static JMenu menuChangeTo;
	
	private static JMenu menuView;
	private static JMenuItem miAttributeList;
	private static JMenuItem miProperty;
	private static JMenuItem miSource;
	
	private static JMenu menuHelp;
	private static JMenuItem miAbout;
	
	private static Vector uiMenuVec;
	private static Vector uiButtonVec;
	/**
	 * Record whether each floating dialog has already been placed once. init resets both, so a
	 * freshly built panel positions its dialogs again.
	 */
	private static boolean listControlShown=false;
	private static boolean propertyShown=false;		
		
	/**
	 * Private constructors force callers through create or getInstance. Each constructor fetches
	 * the component library before init, because init's setup steps call into it.
	 */
	private FormDesignerPanel ( ) {
		library = ComponentLibrary.getInstance();
		init();
	}
	
	private FormDesignerPanel ( FormDesigner applet ) {
		parentApplet = applet;
		library = ComponentLibrary.getInstance();
		init();
	}
	
	/**
	 * Replaces any existing instance unconditionally, building a new panel bound to the applet.
	 */
	public static void create(FormDesigner applet){
		instance = new FormDesignerPanel(applet);
	}

	/**
	 * Builds an instance lazily when none exists; that instance has no parent applet.
	 */
	public static FormDesignerPanel getInstance(){
		if(instance==null){
			instance = new FormDesignerPanel();
		}
		return instance;
	}
	
    public FormDesigner getParentApplet(){
    	return parentApplet;
    }
	
	/**
	 * Registers the component in uiTable under the same name, so setMenuEnabled can later reach it
	 * by name.
	 */
	public JMenu createMenu(String name){
		JMenu menu = library.getMenu(name);
		uiTable.put(name, menu);
		return menu;
	}
	
	public JMenuItem createMenuItem(String name){
		JMenuItem menuItem = library.getMenuItem(name);
		uiTable.put(name, menuItem);
		return menuItem;
	}
	
	/**
	 * Enables or disables the menu or menu item that createMenu or createMenuItem made under the
	 * name. Throws a NullPointerException if the name is not a key of uiTable.
	 */
	public void setMenuEnabled(String name,boolean setting) {
		((JComponent)uiTable.get(name)).setEnabled(setting);
	} 
	
	/**
	 * Unlike the menu factories, buttons are not put in uiTable, so setMenuEnabled cannot toggle
	 * them.
	 */
	public JButton createButton(String name){
		return library.getButton(name);
	}
	
	/**
	 * Order matters: setupLF sets colors before any component is built, and setupToolbar installs
	 * this panel's BorderLayout before setupPanel adds the split pane to CENTER.
	 */
	public void init(){
		listControlShown=false;
		propertyShown=false;
		setupLF();
		setupMenu();		
		setupToolbar();
		setupPanel();
	}
	
	private void setupMenu() {
		
		//Create Form menu
		menuForm = createMenu("form");
		miOpenForm = createMenuItem("openForm");
		miSaveForm = createMenuItem("saveForm");
		miPreviewForm = createMenuItem("previewForm");
		miResetForm = createMenuItem("resetForm");
		miLoadDefaultForm = createMenuItem("loadDefaultForm");
		miExit = createMenuItem("exit");

		//Create Tab menu
		menuTab = createMenu("tab");
		miAddTab = createMenuItem("addTab");
		miRenameTab = createMenuItem("renameTab");
		miShiftTabLeft = createMenuItem("shiftTabLeft");
		miShiftTabRight = createMenuItem("shiftTabRight");
		miDeleteTab = createMenuItem("deleteTab");
		
		//Create Attribute menu
		menuAttribute = createMenu("attribute");
		miMoveUpAttribute = createMenuItem("moveUpAttribute");
		miMoveDownAttribute = createMenuItem("moveDownAttribute");
		miDeleteAttribute = createMenuItem("deleteAttribute");
		miEditAttribute = createMenuItem("editAttribute");
		menuChangeTo = createMenu("changeTo");
		
		// The "changeTo" submenu gets one item per widget, in sorted order, each named after its
		// widget. No listener is attached to these items here.
		Collection widgets = WidgetSet.getInstance().getSortedWidgets();
		Iterator itr = widgets.iterator();
		while(itr.hasNext()){
			Widget widget = (Widget)itr.next();
			JMenuItem mi = createMenuItem(widget.getName());
			menuChangeTo.add(mi);
		}
		
		// Create View menu
		menuView = createMenu("view");
		miAttributeList = createMenuItem("floatAttributeList");
		miProperty = createMenuItem("floatProperty");
		miSource = createMenuItem("viewSource");			
		
		// Create Help menu
		menuHelp = createMenu("help");
		miAbout = createMenuItem("about");

	
		// Setup Listener for each Menu/Toolbar Item		
		HelpActionListener helpListener = new HelpActionListener();
		library.addMenuItemListener("about",helpListener);
		
		ToolbarActionListener toolbarListener = new ToolbarActionListener();
		library.addMenuItemListener("openForm",toolbarListener);
		library.addMenuItemListener("saveForm",toolbarListener);
		library.addMenuItemListener("previewForm",toolbarListener);
		library.addMenuItemListener("resetForm",toolbarListener);
		library.addMenuItemListener("exit",toolbarListener);
		library.addMenuItemListener("addTab",toolbarListener);
		library.addMenuItemListener("shiftTabLeft",toolbarListener);
		library.addMenuItemListener("shiftTabRight",toolbarListener);
		library.addMenuItemListener("deleteTab",toolbarListener);		
		library.addMenuItemListener("about",toolbarListener);
		
		// Construct JMenuBar using the menu items created
		JMenuBar menuBar = new JMenuBar();
		
		menuForm.add(miOpenForm);
		menuForm.add(miSaveForm);
		menuForm.add(miResetForm);
		menuForm.add(miExit);

		menuTab.add(miAddTab);
		menuTab.add(miRenameTab);
		menuTab.add(miShiftTabLeft);
		menuTab.add(miShiftTabRight);
		menuTab.add(miDeleteTab);

		menuAttribute.add(miEditAttribute);
		menuAttribute.add(miDeleteAttribute);
		menuAttribute.add(miMoveUpAttribute);
		menuAttribute.add(miMoveDownAttribute);
		menuAttribute.add(menuChangeTo);
		
		menuView.add(miAttributeList);
		menuView.add(miProperty);
		menuView.add(miSource);
		
		menuHelp.add(miAbout);
		
		// Only the Form, Tab, Attribute and View menus are placed on the bar.
		menuBar.add(menuForm);
		menuBar.add(menuTab);
		menuBar.add(menuAttribute);
		menuBar.add(menuView);

		menuBar.setBackground(NAV_COLOR);
		FormDesignerPanel.menuBar = menuBar;
	}
	
	public JMenuBar getMenuBar() {
		return menuBar;
	}
	
	/**
	 * Besides building the toolbar, this sets this panel's BorderLayout and adds the toolbar at
	 * NORTH. setLayout has to precede the constrained add calls here and in setupPanel.
	 */
	private void setupToolbar(){
		bOpen = createButton("openForm");
		bSave = createButton("saveForm");
		bPreview = createButton("previewForm");
		bDeleteAttribute = createButton("deleteAttribute");
		bShiftUp = createButton("shiftUp");
		bShiftDown = createButton("shiftDown");
		bTab = createButton("newTab");
		bDeleteTab = createButton("deleteTab");
		bLeft = createButton("shiftTabLeft");
		bRight = createButton("shiftTabRight");
		bFloatAttributeList = createButton("floatAttributeList");
		bFloatProperty = createButton("floatProperty");
		bViewSource = createButton("viewSource");
		
		JToolBar toolbar = new JToolBar();
		toolbar.add(bOpen);
		toolbar.add(bSave);
	
		toolbar.addSeparator();
	
		// Adds one button per widget in its original order, placed between the file buttons and
		// the attribute buttons.
		Collection widgets = WidgetSet.getInstance().getOriginalWidgets();
		Iterator itr = widgets.iterator();
		while(itr.hasNext()){
			Widget widget = (Widget)itr.next();
			JButton button = createButton(widget.getName());
			toolbar.add(button);
		}
		
		toolbar.add(bDeleteAttribute);
		toolbar.add(bShiftUp);
		toolbar.add(bShiftDown);
	
		toolbar.addSeparator();
	
		toolbar.add(bTab);
		toolbar.add(bDeleteTab);
		toolbar.add(bLeft);
		toolbar.add(bRight);
		toolbar.addSeparator();
		toolbar.add(bFloatAttributeList);
		toolbar.add(bFloatProperty);
		toolbar.add(bViewSource);

		toolbar.setFloatable(false);
		// Pins the height at 25 pixels and keeps the width the layout computed.
		toolbar.setPreferredSize(new Dimension(toolbar.getPreferredSize().width,25));
	
		ToolbarActionListener toolbarListener = new ToolbarActionListener();
		library.addButtonListener("openForm",toolbarListener);
		library.addButtonListener("saveForm",toolbarListener);
		library.addButtonListener("previewForm",toolbarListener);
		library.addButtonListener("newTab",toolbarListener);
		library.addButtonListener("deleteTab",toolbarListener);
		library.addButtonListener("shiftTabLeft",toolbarListener);
		library.addButtonListener("shiftTabRight",toolbarListener);
		library.addButtonListener("delete",toolbarListener);
	
		ViewListener viewListener = new ViewListener();
		library.addButtonListener("floatAttributeList",viewListener);
		library.addMenuItemListener("floatAttributeList",viewListener);
		library.addButtonListener("floatProperty",viewListener);
		library.addMenuItemListener("floatProperty",viewListener);
		library.addButtonListener("viewSource",viewListener);
		library.addMenuItemListener("viewSource",viewListener);
	
		// Starts with opening, saving, tab and source controls disabled until a form is chosen.
		// setOpenFormEnabled and setFormMenuEnabled turn them back on.
		bOpen.setEnabled(false);
		miOpenForm.setEnabled(false);
		bSave.setEnabled(false);
		miSaveForm.setEnabled(false);
		miResetForm.setEnabled(false);
		miLoadDefaultForm.setEnabled(false);
		bLeft.setEnabled(false);
		miShiftTabLeft.setEnabled(false);
		bRight.setEnabled(false);
		miShiftTabRight.setEnabled(false);
		bTab.setEnabled(false);
		bDeleteTab.setEnabled(false);
		bLeft.setEnabled(false);
		bRight.setEnabled(false);
		bViewSource.setEnabled(false);

		toolBar=toolbar;
		
		setLayout(new BorderLayout());
		add(toolbar,BorderLayout.NORTH);
	}

	/**
	 * Derives direction from the session locale through ComponentOrientation. For example, an
	 * Arabic or Hebrew locale yields RIGHT_TO_LEFT, so this returns false and callers mirror
	 * layout and tab moves.
	 */
	public static boolean isLeftToRight() {
		boolean ltr;
		ComponentOrientation orientation = ComponentOrientation.getOrientation(FormDesigner.getSessionLocale());
		if (orientation == ComponentOrientation.LEFT_TO_RIGHT) {
			ltr = true;
		} else {
			ltr = false;
		}
		return ltr;
	}
	
	/**
	 * The edit panel fills the center, and the east panel sits at LINE_END, which BorderLayout
	 * resolves against component orientation. The east panel starts empty; the dock methods fill
	 * it.
	 */
	public void setupPanel(){
		panel.add(EditPanel.getInstance(),BorderLayout.CENTER);

		eastPanel.setLayout(new BorderLayout());
		// Both side panels get a 200x200 preferred size, whether they are docked or shown in their
		// floating dialogs.
		ListControlPanel.getInstance().setPreferredSize(new Dimension(200,200));
		ControlPropertyPanel.getInstance().setPreferredSize(new Dimension(200,200));

		panel.add(eastPanel,BorderLayout.LINE_END);

		JSplitPane splitPane;
		if (isLeftToRight()) {
			// In left-to-right locales the form tree sits on the left of the split, otherwise on
			// the right.
			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,FormTreePanel.getInstance(),panel);
		} else {
			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				panel, FormTreePanel.getInstance());
		}
		splitPane.setOneTouchExpandable(true);
		add(splitPane,BorderLayout.CENTER);		
		
		ControlPropertyPanel.getInstance().setBorder(new TitledBorder(PROPERTIES));
		
		// Re-reads the UIManager defaults set in setupLF for this panel.
		updateUI();
		
	}
	
	/**
	 * BorderLayout holds one component per region. A docked list panel is therefore moved to NORTH
	 * so the property panel can take CENTER.
	 */
	public void dockPropertyPanel(){
		if (eastPanel.isAncestorOf(ListControlPanel.getInstance())){
			eastPanel.remove(ListControlPanel.getInstance());
			eastPanel.add(ListControlPanel.getInstance(),BorderLayout.NORTH);
		}
		eastPanel.add(ControlPropertyPanel.getInstance(),BorderLayout.CENTER);
		eastPanel.updateUI();
		
	}

	/**
	 * Undocks the property panel. A docked list panel moves to CENTER to fill the freed space. On
	 * the first float only, the dialog is placed beside this panel, e.g. panel at screen x 100
	 * with width 800 gives x 900. Later floats keep wherever the user left it.
	 */
	public void floatPropertyPanel(){
		eastPanel.remove(ControlPropertyPanel.getInstance());
		if (eastPanel.isAncestorOf(ListControlPanel.getInstance())){
			eastPanel.remove(ListControlPanel.getInstance());
			eastPanel.add(ListControlPanel.getInstance(),BorderLayout.CENTER);
		}
		eastPanel.updateUI();
		if (!propertyShown){
			int x, y;
			if (isLeftToRight()) {
				x = getInstance().getLocationOnScreen().x + getInstance().getWidth();
			} else {
				// In right-to-left layout the dialog goes left of the panel, offset by the
				// property panel's current width.
				x = getInstance().getLocationOnScreen().x - ControlPropertyPanel.getInstance().getWidth();
			}
			y = getInstance().getLocationOnScreen().y;
			// Stacks below the list dialog when that one is already showing, so the two don't
			// overlap.
			if (ListControlDialog.getInstance().isVisible())
				y+=ListControlDialog.getInstance().getHeight();
			ControlPropertyDialog.getInstance().setLocation(x,y);
			propertyShown=true;
		}
		ControlPropertyDialog.getInstance().showDialog();
	}

	/**
	 * Always docks at NORTH, leaving CENTER for a docked property panel.
	 */
	public void dockListControlPanel(){
		eastPanel.add(ListControlPanel.getInstance(),BorderLayout.NORTH);
		eastPanel.updateUI();
	}
	
	/**
	 * Mirrors floatPropertyPanel: a docked property panel moves to CENTER, and the first float
	 * positions the dialog. The right-to-left offset also uses the property panel's width.
	 */
	public void floatListControlPanel(){
		eastPanel.remove(ListControlPanel.getInstance());
		if (eastPanel.isAncestorOf(ControlPropertyPanel.getInstance())){
			eastPanel.remove(ControlPropertyPanel.getInstance());
			eastPanel.add(ControlPropertyPanel.getInstance(),BorderLayout.CENTER);
		}
		eastPanel.updateUI();
		if (!listControlShown){
			int x, y;
			if (isLeftToRight()) {
				x = getInstance().getLocationOnScreen().x + getInstance().getWidth();
			} else {
				x = getInstance().getLocationOnScreen().x - ControlPropertyPanel.getInstance().getWidth();
			}
			y = getInstance().getLocationOnScreen().y;
			if (ControlPropertyDialog.getInstance().isVisible())
				y+=ControlPropertyDialog.getInstance().getHeight();
			ListControlDialog.getInstance().setLocation(x,y);
			listControlShown=true;
		}
		ListControlDialog.getInstance().showDialog();
	}
	
	public JToolBar getToolBar(){
		return toolBar;
	}
		
	/**
	 * UIManager defaults are global to the Swing look and feel, so these colors affect every
	 * component created afterward, not just this panel. "ToolTip.background" is set twice; the
	 * later NAV_COLOR value is the one that holds.
	 */
	private void setupLF(){
		UIManager.put("ToolBar.background",NAV_COLOR);
		UIManager.put("Tree.textBackground",PAGE_COLOR);
		UIManager.put("Tree.background",PAGE_COLOR);
		UIManager.put("Tree.selectionBackground",HEADER_COLOR);
		UIManager.put("Table.selectionBackground",HEADER_COLOR);
		UIManager.put("Table.focusCellBackground",HEADER_COLOR);
		UIManager.put("Table.background",PAGE_COLOR);
		UIManager.put("TabbedPane.selected",PAGE_COLOR);
		UIManager.put("ToolTip.background",PAGE_COLOR);
		UIManager.put("Button.foreground",NAV_COLOR);
		UIManager.put("List.background",PAGE_COLOR);
		UIManager.put("List.selectionBackground",HEADER_COLOR);
		
		UIManager.put("Menu.selectionBackground",HEADER_COLOR);
		UIManager.put("MenuItem.selectionForeground",HEADER_COLOR);
		UIManager.put("PopupMenu.background",NAV_COLOR);
		UIManager.put("PopupMenu.foreground",NAV_COLOR);
		
		UIManager.put("ScrollBar.background",HEADER_COLOR);
		UIManager.put("ScrollBar.thumb",NAV_COLOR);

		UIManager.put("Panel.background",PAGE_COLOR);
		
		UIManager.put("ToolTip.background",NAV_COLOR);
		UIManager.put("ToolTip.foreground",HEADER_COLOR);
		
		UIManager.put("CheckBox.foreground",NAV_COLOR);
		UIManager.put("RadioButton.foreground",NAV_COLOR);
		UIManager.put("ToggleButton.select",HEADER_COLOR);
		UIManager.put("ToggleButton.focus",NAV_COLOR);
	
	}
	
	/**
	 * When enabled, labels read the OPEN text plus the form name, e.g. formName "Person" gives
	 * "<OPEN> Person". When disabled, they fall back to the generic template label.
	 */
	public void setOpenFormEnabled(boolean setting,String formName){
		miOpenForm.setEnabled(setting);
		miLoadDefaultForm.setEnabled(setting);
		bOpen.setEnabled(setting);
		if(setting){
			miOpenForm.setText(OPEN+" "+formName);
			bOpen.setToolTipText(OPEN+" "+formName);
		} else {
			miOpenForm.setText(OPEN_FORMTEMPLATE);
			bOpen.setToolTipText(OPEN_FORMTEMPLATE);
		}
	}
	
	/**
	 * Toggles the controls that need an open form as a group. Attribute up/down and tab-shift
	 * buttons have their own setters because their state depends on the current selection.
	 */
	public void setFormMenuEnabled(boolean setting){
		miSaveForm.setEnabled(setting);
		miResetForm.setEnabled(setting);
		bSave.setEnabled(setting);
		bDeleteAttribute.setEnabled(setting);
		bTab.setEnabled(setting);
		bDeleteTab.setEnabled(setting);
		bFloatAttributeList.setEnabled(setting);
		bFloatProperty.setEnabled(setting);
		bViewSource.setEnabled(setting);
	}
	
	public void setControlUpEnabled(boolean setting){
		miMoveUpAttribute.setEnabled(setting);
		bShiftUp.setEnabled(setting);
	}
	
	public void setControlDownEnabled(boolean setting){
		miMoveDownAttribute.setEnabled(setting);
		bShiftDown.setEnabled(setting);
	}	
	
	public void setShiftTabLeftEnabled(boolean setting){
		miShiftTabLeft.setEnabled(setting);
		bLeft.setEnabled(setting);
	}	
	
	public void setShiftTabRightEnabled(boolean setting){
		miShiftTabRight.setEnabled(setting);
		bRight.setEnabled(setting);
	}	
	
	/**
	 * Branches are tested in order and the first match wins. Each compares the event source with
	 * the button field, the menu item field, and the library's item under the name, so a match
	 * works whichever copy fired.
	 */
	public class ToolbarActionListener implements ActionListener{
		public void actionPerformed(ActionEvent event){
			FormDesignerPanel.getInstance().getParentApplet().checkSessionTimeout();
			EditPanel editPanel = EditPanel.getInstance();
			Object source = event.getSource();
			if(source==bTab||source==miAddTab||source==library.getMenuItem("addTab")){ 
				editPanel.createTab();
			} else
			if(source==miRenameTab||source==library.getMenuItem("renameTab")){ 
				EditPanel.getInstance().renameTab();
			} else
			if(source==bDeleteTab||source==miDeleteTab||source==library.getMenuItem("deleteTab")){
				editPanel.deleteTab();
			} else
			if(source==bLeft||source==miShiftTabLeft||source==library.getMenuItem("shiftTabLeft")){
				// Tab moves are visual, so right-to-left layouts call the Bidi variants to move
				// the tab the way it appears on screen.
				if (isLeftToRight()) {
					editPanel.shiftTabLeft();
				} else {
					editPanel.shiftTabLeftBidi();
				}
			} else
			if(source==bRight||source==miShiftTabRight||source==library.getMenuItem("shiftTabRight")){ 
				if (isLeftToRight()) {
					editPanel.shiftTabRight();
				} else {
					editPanel.shiftTabRightBidi();
				}
			} else
			if(source==bOpen||source==library.getMenuItem("openForm")){ 
				FormTreePanel.getInstance().openSelectedNode();
			} else
			if(source==bSave||source==library.getMenuItem("saveForm")){
				// Saving an empty form only shows a notice; nothing is sent to the applet.
				if(!editPanel.hasItem())
					showMessage(EMPTY_FORM_TO_SAVE);
				else
					saveTemplate();
			} else
			if(source==library.getMenuItem("resetForm")){
				// These UIManager keys are global, so localized Yes/No/Cancel texts stay in effect
				// for every later option pane too.
				UIManager.put("OptionPane.yesButtonText",MessageLibrary.getLabelText("YES"));
				UIManager.put("OptionPane.noButtonText",MessageLibrary.getLabelText("NO"));
				UIManager.put("OptionPane.cancelButtonText",MessageLibrary.getLabelText("CANCEL"));
				int confirmResult = JOptionPane.showConfirmDialog(null, YOUR_CHANGES_WILL_BE_LOST, "", JOptionPane.YES_NO_OPTION);
				if (confirmResult ==  JOptionPane.YES_OPTION)
					EditPanel.getInstance().resetForm();
			} else
			if(source==library.getMenuItem("loadDefaultForm")){
				// The applet may return null, in which case the current form is left untouched.
				// Otherwise the panel is cleared before loading so the default form doesn't merge
				// with old items.
				Document defaultForm = parentApplet.getDefaultForm(editPanel.getFormName());
				
				if(defaultForm!=null){
					EditPanel.getInstance().clearPanel();
					EditPanel.getInstance().load(defaultForm);
					FormDesignerPanel.getInstance().setFormMenuEnabled(true);
				}
			} else
			if(source==bPreview||source==library.getMenuItem("previewForm")) {
			
				if (editPanel.hasItem()){
					parentApplet.previewForm(EditPanel.getInstance().getPreviewXML());
				} else {
					showMessage("no form to preview"); 
				}
			}else
			if(source==library.getMenuItem("exit")){
				parentApplet.exitDesigner();
			}else
			if(source==library.getMenuItem("about")){
				AboutDialog.getInstance().show();
			}
		}
	}

	/**
	 * The form name is URL-encoded with the platform default charset, e.g. "My Form" becomes
	 * "My+Form". The XML goes as is. saveCurrentForm runs only after saveForm returns.
	 */
	public void saveTemplate(){
		parentApplet.saveForm(URLEncoder.encode(EditPanel.getInstance().getFormName()),
			EditPanel.getInstance().getTemplateXML());
		EditPanel.getInstance().saveCurrentForm();
	}
	
	/**
	 * Float actions toggle docking. View-source refreshes the dialog, then centers it over the
	 * panel: with the applet at screen x 0, panel width 1000 and dialog width 600, x = 0 +
	 * (1000-600)/2 = 200.
	 */
	public class ViewListener implements ActionListener{
		public void actionPerformed(ActionEvent event){
			FormDesignerPanel.getInstance().getParentApplet().checkSessionTimeout();
			Object source = event.getSource();
			if (source==bFloatAttributeList||source==library.getMenuItem("floatAttributeList")){
				floatListControlPanel();
			} else if (source==bFloatProperty||source==library.getMenuItem("floatProperty")){
				floatPropertyPanel();
			} else if (source==bViewSource||source==library.getMenuItem("viewSource")){
				// Refreshing before measuring and showing ensures the dialog displays the current
				// template.
				ViewSourceDialog.getInstance().update();
				ViewSourceDialog.getInstance().setLocation(((int)FormDesignerPanel.getInstance().getParentApplet().getLocationOnScreen().getX())+(FormDesignerPanel.getInstance().getWidth()-ViewSourceDialog.getInstance().getWidth())/2, ((int)FormDesignerPanel.getInstance().getParentApplet().getLocationOnScreen().getY())+(FormDesignerPanel.getInstance().getHeight()-ViewSourceDialog.getInstance().getHeight())/2);
				ViewSourceDialog.getInstance().setVisible(true);
			
			}
		}
	}
	
	public class HelpActionListener implements ActionListener{
		public void actionPerformed(ActionEvent event){
			Object source = event.getSource();
		}
	}

	/**
	 * Builds a new non-modal dialog on each call, rendering the content as HTML in a read-only
	 * pane at a fixed 200x400 size. Any exception is printed to standard output instead of being
	 * thrown.
	 */
	public void openPreviewDialog(String content){
		try {
			JEditorPane htmlPane;
			JDialog _dialog = new JDialog(FormDesigner.getParentFrame(this), "Preview Form Template", false);

			htmlPane = new JEditorPane();
			htmlPane.setContentType("text/html");
			htmlPane.setText(content);
			htmlPane.setEditable(false);
			_dialog.getContentPane().setLayout(new BorderLayout());
			_dialog.getContentPane().add("Center",htmlPane);
			_dialog.getContentPane().add("South",new JButton("Close"));
			_dialog.setSize(200,400);
			_dialog.show();
		}catch(Exception e){
			System.out.println("Preview error: " + e.toString());
		}
	}
	
	 /**
	  * Suppressed entirely when messageVisible is false.
	  */
	 public void showMessage(String message){
		 if (messageVisible) JOptionPane.showMessageDialog(this,message,"",JOptionPane.INFORMATION_MESSAGE);
	 }
	 
	 public void showErrorMessage(String message){
		 JOptionPane.showMessageDialog(this,message,"",JOptionPane.ERROR_MESSAGE);
	 }
	 
	 /**
	  * Returns JOptionPane's result: YES_OPTION (0), NO_OPTION (1), CANCEL_OPTION (2), or
	  * CLOSED_OPTION (-1) if the dialog is dismissed.
	  */
	 public int showConfirmMessage(String message){ return
		 JOptionPane.showConfirmDialog(this,message,"",JOptionPane.YES_NO_CANCEL_OPTION);
	 }

	 /**
	  * Clears only the instance reference, so the next getInstance builds a fresh panel. The
	  * static menus, buttons and uiTable keep their old components until that panel's init
	  * reassigns them.
	  */
	 public static void destroy(){
		 instance = null;
	 }

}
