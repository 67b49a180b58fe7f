/*
 * Shows one tab of a form being designed as a two-column, read-only table whose rows each pair a
 * label string with a Control, and turns those rows back into form model objects. Rows come in
 * through addControl and are read back by getForm and getTab, which copy each row's label onto its
 * FormElement. Selecting a row by mouse, arrow key or updateSelectedRow goes through rowSelect,
 * which remembers the row, fills the shared property and constraint panels and enables or disables
 * the move up/down menus and buttons. A single PopupMenuActionListener serves this tab's popup
 * items and is also registered on shared ComponentLibrary items and buttons; it acts only when
 * this tab is the EditPanel's selected tab. Controls taken off a tab are handed back to
 * ListControlPanel through pushBackControl.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.common.formModel.Form;
import com.ibm.itim.common.formModel.FormElement;
import com.ibm.itim.common.formModel.Mover;
import com.ibm.itim.common.formModel.SearchFilter;
import com.ibm.itim.common.formModel.Select;
import com.ibm.itim.common.formModel.Tab;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class FormTab extends JScrollPane {

	/**
	 * These texts are looked up once per instance when it is built and are used as dialog options
	 * and message text in the popup listener.
	 */
	private String SEARCH_FILTER = MessageLibrary.getLabelText("SEARCH_FILTER");
	private String CUSTOM_VALUES = MessageLibrary.getLabelText("CUSTOM_VALUES");
    private String SELECT_TYPE = MessageLibrary.getMessage("SELECT_TYPE");
    private String SELECT_OPTION = MessageLibrary.getMessage("SELECT_OPTION");
    private String REQUIRED_ATTRIBUTE = MessageLibrary.getMessage("REQUIRED_ATTRIBUTE");
    private String SELECT_ROW = MessageLibrary.getMessage("SELECT_ROW");
    
    
    /**
     * Field initializers run before the constructor body, so the table already exists when the
     * constructor reads its model.
     */
    private final JTable table = createTable();
    /**
     * Column 0 holds the label String and column 1 holds the Control; the row casts throughout
     * this class rely on that layout.
     */
    private DefaultTableModel tableModel;
    
	/**
	 * The component popup opens on a right click over a row; the rename popup opens on a mouse
	 * release when no row is found.
	 */
	private JPopupMenu componentTablePopup = new JPopupMenu();
	private JPopupMenu renameTabPopup = new JPopupMenu();
	private JMenuItem miRenameTab;
	private JMenuItem miEdit;
	private JMenuItem miDeleteAttribute;     
	private JMenuItem miMoveUpAttribute;    
	private JMenuItem miMoveDownAttribute;    
	private JMenu menuChangeTo;   
	private JMenu menuMoveToTab;
	private Vector uiPopupMenuVec;
    
    private FormDesignerPanel designer;
    private ComponentLibrary library;	
    private PopupMenuActionListener popupMenuListener;
    
    /**
     * Last row passed to rowSelect, or -1 after clearSelection; it can lag behind the table's own
     * selection, which the getSelected methods read instead.
     */
    private int selectedRow = -1;
    
    public FormTab() {   
     	designer = FormDesignerPanel.getInstance(); 
     	library = ComponentLibrary.getInstance(); 
     	
     	JPanel pTable = new JPanel(new BorderLayout());
     	pTable.add("Center", table);
		setViewportView(pTable);
     	
 		//Sets the scroll bar policy...
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
        // The cast holds because the JTable(int, int) constructor used in createTable builds a
        // DefaultTableModel.
        tableModel = (DefaultTableModel)table.getModel();
        
        table.addMouseListener(new RowSelectionListener(this));
        table.addKeyListener(new RowSelectionKeyListener(this));
        table.addKeyListener(new TableKeyListener(this));
        table.setRowHeight(0, 15);
        
		miRenameTab =  library.createMenuItem("renameTab");  
		miEdit =  library.createMenuItem("editAttribute");
		miDeleteAttribute =  library.createMenuItem("deleteAttribute");
		miMoveUpAttribute =  library.createMenuItem("moveUpAttribute");
		miMoveDownAttribute =  library.createMenuItem("moveDownAttribute");
		menuChangeTo =  library.createMenu("changeTo");
		menuMoveToTab  =  library.createMenu("moveToTab");		
		
		popupMenuListener = new PopupMenuActionListener();
					
		// Each widget becomes an item of the change-to submenu, and the same listener is
		// registered on the library's menu item and button of that name. The action command of
		// these events is passed to changeUITo in the listener's final branch.
		Collection widgets = WidgetSet.getInstance().getSortedWidgets();
		Iterator itr = widgets.iterator();
		while (itr.hasNext()){
			Widget widget = (Widget)itr.next();
			String name = widget.getName();
			JMenuItem mi = library.createMenuItem(name);
			menuChangeTo.add(mi);
			mi.addActionListener(popupMenuListener);
			library.addMenuItemListener(name, popupMenuListener);
			library.addButtonListener(name, popupMenuListener);
		}
		 
		renameTabPopup.add(miRenameTab);		
		componentTablePopup.add(menuChangeTo);
		componentTablePopup.add(menuMoveToTab);
		componentTablePopup.add(miEdit);
		componentTablePopup.add(miDeleteAttribute);
		componentTablePopup.add(miMoveUpAttribute);
		componentTablePopup.add(miMoveDownAttribute);
		
		// Popup items are laid out to match the session locale, so right-to-left locales get a
		// mirrored menu.
		componentTablePopup.applyComponentOrientation(ComponentOrientation.getOrientation(FormDesigner.getSessionLocale()));
						
		miRenameTab.addActionListener(popupMenuListener);	
		miEdit.addActionListener(popupMenuListener);
		miDeleteAttribute.addActionListener(popupMenuListener);
		miMoveUpAttribute.addActionListener(popupMenuListener);
		miMoveDownAttribute.addActionListener(popupMenuListener);
			
		// These shared library items exist once for the whole designer, so every FormTab receives
		// their events; the selected-tab check in actionPerformed keeps all other tabs from
		// acting.
		library.addMenuItemListener("moveUpAttribute", popupMenuListener);
		library.addMenuItemListener("moveDownAttribute", popupMenuListener);
		library.addMenuItemListener("deleteAttribute", popupMenuListener);
		library.addMenuItemListener("renameTab", popupMenuListener);
		library.addMenuItemListener("editAttribute", popupMenuListener);
		library.addButtonListener("deleteAttribute", popupMenuListener);
		library.addButtonListener("shiftUp", popupMenuListener);
		library.addButtonListener("shiftDown", popupMenuListener); 
		
        setMinimumSize(new Dimension(400, 360));
        setBorder(null);
    }

    /**
     * Starts with zero rows and two columns; isCellEditable always returns false, so labels change
     * only through setSelectedLabel and the property panel, never by typing in a cell.
     */
    private final JTable createTable() {     	
    	JTable table = new JTable(0, 2) {
                public boolean isCellEditable(int row, int column) {
                	return false;
                }
        };

        // the cells' class is Object: the labels and the Controls, whose widgets are drawn
        table.setDefaultRenderer(Object.class, new JComponentCellRenderer());
        table.setRowHeight(32);
        table.setRowMargin(5);
        // No header is shown, so the table reads as a plain list of labelled controls.
        table.setTableHeader(null);
        table.setShowGrid(false);
        table.getColumnModel().getColumn(0).setPreferredWidth(20);
        table.getColumnModel().getColumn(1).setPreferredWidth(200);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setOpaque(true);
  
        table.sizeColumnsToFit(0);
         
		table.applyComponentOrientation(ComponentOrientation.getOrientation(FormDesigner.getSessionLocale()));
                
        return table;    	
    }
    
    /**
     * A null control is ignored. When the element has no label, the control name with a "$" prefix
     * is shown instead, or an empty string when the name is also null; for example an unlabelled
     * control named cn appears as "$cn".
     */
    public void addControl(Control control){
    	if (control != null){
    		String label = control.getFormElement().getLabel();
    		if (label == null){
    			String name = control.getName();
    			if (name == null){
    				label = "";
    			}else{
    				label = "$" + name;
    			}
    		} 

    		Object[] objRow = { label, control };
    		tableModel.addRow(objRow);
    	}
    }
    
    /**
     * The given label wins unless it is null or empty; then the bare control name is used without
     * a "$" prefix. If the name is also null, the label stays as passed.
     */
    public void addControl(Control control, String label){
    	if (control != null){
    		String name = control.getName();
    		if (label == null || label.length() == 0){
    			if (name != null)
    				label = name;
    		} 
    		
    		Object[] objRow = { label, control };
    		tableModel.addRow(objRow);
    	}
    }
    
    /**
     * Writes into column 0 of the row last chosen through rowSelect; while that is -1 nothing
     * changes.
     */
    public void setSelectedLabel(String label){
    	if (selectedRow!=-1)
    		table.setValueAt(label, selectedRow, 0);
    }
            
    /**
     * The edit item is enabled only when the control's widget type maps to a widget that names a
     * dialog; an unknown type disables it.
     */
    public void setEditorMenu(Control control){
 	   Widget widget = WidgetSet.getInstance().getWidget(control.getWidgetType());
	   boolean enabled = false;
	   if (widget != null){
	   		if (widget.getDialog() != null)
    			enabled = true;
	   }
		ComponentLibrary.getInstance().getMenuItem("editAttribute").setEnabled(enabled);
    }
    
    /**
     * Row 0 disables up and the last row disables down, on the shared menu item, this tab's popup
     * item and the designer's buttons alike. With 3 rows and row 2, up is enabled and down
     * disabled; with a single row both are disabled.
     */
    public void setMoveAttributeMenu(int row){
		boolean upEnabled = true;
		if (row ==0)
			upEnabled = false;
		library.getMenuItem("moveUpAttribute").setEnabled(upEnabled);
		FormTab.this.miMoveUpAttribute.setEnabled(upEnabled);
		FormDesignerPanel.getInstance().setControlUpEnabled(upEnabled);
		
		boolean downEnabled = true;
		if (row == tableModel.getRowCount() -1)
			downEnabled= false;
		library.getMenuItem("moveDownAttribute").setEnabled(downEnabled);   
		FormTab.this.miMoveDownAttribute.setEnabled(downEnabled);   
		FormDesignerPanel.getInstance().setControlDownEnabled(downEnabled);		    
    }
    
    /**
     * Loads the dialog named by the control's widget, builds it through its (Frame, Control)
     * constructor and shows it as a JDialog. A null or empty dialog name does nothing, and
     * reflection failures are printed to standard output and not rethrown.
     */
    public void editControl(Control component){
		try{  
	    	String widgetName  = component.getWidgetType();
			Widget widget = WidgetSet.getInstance().getWidget(widgetName);
	    	String dialog = widget.getDialog();
	    		    	
	    	if (dialog != null && !dialog.equals("")){
	    		// The dialog name is resolved inside this package, so a widget dialog name X loads
	    		// com.ibm.itim.webclient.formdesigner.applet.X.
	    		Class aClass = Class.forName("com.ibm.itim.webclient.formdesigner.applet." + dialog);
	    		 
	    		Class[] argTypes = new Class[]{Class.forName("java.awt.Frame"),
				   Class.forName("com.ibm.itim.webclient.formdesigner.applet.Control")};

	    		Constructor aConstructor = aClass.getConstructor(argTypes);
	    		
	    		Object[] argValues = new Object[] {designer.getParentApplet().getParentFrame(), 
	    			component};

	    		Object commandEditor = aConstructor.newInstance(argValues);
	    		
	    		((JDialog)commandEditor).show();	
	    	}	
    	
    	} catch (NoSuchMethodException e){
			System.out.println("[FomrTab:editControl] " + e.getMessage());
			e.printStackTrace();
		} catch (ClassNotFoundException e){
			System.out.println("[FormTab:editControl] " + e.getMessage());
			e.printStackTrace();
		} catch (InstantiationException e){
			System.out.println("[FormTab:editControl] " + e.getMessage());
			e.printStackTrace();
		} catch (InvocationTargetException  e){
			System.out.println("[FormTab:editControl] " + e.getMessage());	
			e.printStackTrace();			 
		} catch (IllegalAccessException e){
			System.out.println("[FormTab:editControl] " + e.getMessage());	
			e.printStackTrace();
		}    
	   
    }
    
	/**
	 * Syncs the panels with the table's current selection; nothing happens when no row is
	 * selected.
	 */
	public void updateSelectedRow(){
		int row = table.getSelectedRow();			
		if (row != -1)
			rowSelect(row);
	}         

	/**
	 * Fills the panels only when column 1 holds a Control, but still records the row and updates
	 * the move menus for any row.
	 */
	public void rowSelect(int row){   
	    selectedRow = row;
		Object value = tableModel.getValueAt(row, 1);
		Control component = null;
		if (value instanceof  Control){
			component = (Control)value;
			
			setEditorMenu(component);  
			ControlPropertyPanel.getInstance().setProperties(component);
			ControlPropertyPanel.getInstance().setDataTypeLabel(
					FormTreeParser.getInstance().getAttributeLabel(component.getName()));
					
	   		String label = (String)table.getValueAt(row, 0);
	   		String size = component.getSize();
	   		String rows = component.getRows();
	   		String cols = component.getCols();
	   		String width = component.getWidth();
	   		String height = component.getHeight();
	   		String direction = component.getDirection();
			boolean readOnly = component.getReadOnlyOnModify();	 
			boolean hideOnModify = component.getHiddenOnModify();				
			
	   		// A trailing px is dropped only when the value is longer than two characters: "120px"
	   		// becomes "120", while "px" alone is kept.
	   		if (width.length() > 2 && width.substring(width.length() - 2).equalsIgnoreCase("px"))
				width = width.substring(0, width.length() - 2);
			if (height.length() > 2 && height.substring(height.length() - 2).equalsIgnoreCase("px"))
				height = height.substring(0, height.length() - 2);			
		
			ControlPropertyPanel.getInstance().setLabelValue(label);
			ControlPropertyPanel.getInstance().setSizeValue(size);
			ControlPropertyPanel.getInstance().setRowsValue(rows);
			ControlPropertyPanel.getInstance().setColsValue(cols);
			ControlPropertyPanel.getInstance().setWidth(width);
			ControlPropertyPanel.getInstance().setHeight(height);
			ControlPropertyPanel.getInstance().setReadOnlyOnModify(readOnly);	
			ControlPropertyPanel.getInstance().setDirection(direction);
					
			ConstraintEditingPanel.getInstance().loadConstraints(component);
			ControlPropertyPanel.getInstance().setHiddenOnModify(hideOnModify);				
		}

		// setMoveAttributeMenu already sets the designer's up and down state; the next two calls
		// apply the same conditions again.
		setMoveAttributeMenu(row);
		designer.setControlUpEnabled(row != 0);
		designer.setControlDownEnabled(row != tableModel.getRowCount() - 1);
     
    }                 

	/**
	 * Opens the select dialog for this control on the applet's parent frame.
	 */
	public void editSelect(Control control){
    	SelectDialog dialog = new SelectDialog(designer.getParentApplet().getParentFrame(), control);
    	dialog.show();      
    }  

	/**
	 * Opens the search filter dialog for this control on the applet's parent frame.
	 */
	public void editSearchFilter(Control control){
    	SearchFilterDialog dialog = new SearchFilterDialog(designer.getParentApplet().getParentFrame(), control);
    	dialog.show();    
 	} 

	/**
	 * Lets the inner listener compare this tab with the EditPanel's selected tab.
	 */
	public FormTab thisTab(){
		return this;
	}

	
	/**
	 * Reads the table's live selection rather than selectedRow, returning an empty string when no
	 * row is selected.
	 */
	public String getSelectedLabel(){	
		int index = table.getSelectedRow();
		if (index!= -1)
			return (String)table.getValueAt(index, 0);
		else
			return "";
	
	}
	
	/**
	 * Returns null when no row is selected; the cast expects column 1 to hold a Control.
	 */
	public Control getSelectedControl(){
		int index = table.getSelectedRow();
		if (index!= -1)
			return (Control)table.getValueAt(index, 1);
		else
			return null;
	} 

	public int getSelectedIndex(){
		return table.getSelectedRow();
	}

	
	/**
	 * Builds a fresh Form from the rows in table order, writing each row's label into its
	 * FormElement and marking it as a template first. Those elements are changed in place, and
	 * rows whose control has no element are left out.
	 */
	public Form getForm(){	  
		Form form = new Form();
		List formElements = new ArrayList();
		FormElement formElement =null;
		Control control = null;
		int row = table.getRowCount();
		for (int i =0; i < row; i++){
			control = (Control)table.getValueAt(i,1);
			formElement = control.getFormElement(); 
			if (formElement != null){                         
	 			formElement.setLabel((String)table.getValueAt(i,0));
				formElement.setIsTemplate(true);
	 			formElements.add(formElement);
	 		}
		}             
		
        form.setFormElements(formElements);

        return form; 	
	}	
	
	/**
	 * Same walk as getForm, but the elements are added to a new Tab instead of a Form.
	 */
	public Tab getTab(){	  
		Tab tab = new Tab();
		FormElement formElement =null;
		Control control = null;
		int row = table.getRowCount();
		for (int i =0; i < row; i++){			
			control = (Control)table.getValueAt(i,1);
			formElement = control.getFormElement(); 
			if (formElement != null){                         
	 			formElement.setLabel((String)table.getValueAt(i,0));
				formElement.setIsTemplate(true);
	 			tab.addFormElement(formElement);
	 		}           
		}              
		
        return tab; 	
	}
	
	public boolean hasItem(){
		return (table.getRowCount() > 0);
	}

	/**
	 * Unregisters the listener from the shared move up, move down and delete menu items only; its
	 * other library registrations made in the constructor stay in place.
	 */
	public  void dispose(){
		library.removeMenuItemListener("moveUpAttribute", popupMenuListener);
		library.removeMenuItemListener("moveDownAttribute", popupMenuListener);
		library.removeMenuItemListener("deleteAttribute", popupMenuListener);
	}
	
	/**
	 * Stops at the first row whose control is required either by the parsed attribute tree or by
	 * its own flag; an empty table returns false.
	 */
	public boolean hasRequiredControl(){
		Control control = null;
		for (int i = 0; i < table.getRowCount(); i++){
			control = (Control)tableModel.getValueAt(i, 1);                              
			if (control != null ){                            
				if (FormTreeParser.getInstance().isAttributeRequired(control.getName()) || control.isRequired()) 
					return true;
			}
		}
		return false;
	
	}
	
	/**
	 * Resets the remembered row, clears the table highlight and redraws it, then empties the
	 * property panel.
	 */
	public void clearSelection(){
		selectedRow = -1;
		table.clearSelection();
		table.updateUI();
		ControlPropertyPanel.getInstance().setProperties(null);
	
	}
	/**
	 * Overrides Container.removeAll, so no child components are removed. Each row's control is
	 * pushed back to ListControlPanel, and the rows stay in the table.
	 */
	public void removeAll(){
		Control control = null;
		for (int i = 0; i < table.getRowCount(); i++){
			control = (Control)table.getValueAt(i, 1);
			ListControlPanel.getInstance().pushBackControl(control);
		}                  
	}
	 
	/**
	 * Handles this tab's popup items and the shared library items and buttons registered in the
	 * constructor, dispatching on the event source.
	 */
	public class PopupMenuActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			// The session timeout check runs first on every event, even when this tab then ignores
			// the event.
			FormDesignerPanel.getInstance().getParentApplet().checkSessionTimeout();
			EditPanel editPanel = EditPanel.getInstance();
			// Every tab receives the shared events, so all but the visible tab return here.
			if (editPanel.getSelectedTab() != thisTab())
				return;			
			       
			int row = table.getSelectedRow();
			Object source = e.getSource();
			// Renaming is the only action that works without a selected row.
			if (source == miRenameTab || source == library.getMenuItem("renameTab")){
				EditPanel.getInstance().renameTab();
			}else{
				// Every other action needs a selected row, so the user is told to select one and
				// nothing else happens.
				if (row == -1){
					JOptionPane.showMessageDialog(designer, SELECT_ROW, "", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				Object value = tableModel.getValueAt(row, 1);
				Control component = null;
				if (value instanceof  Control){
					component = (Control)value;
				}else{
					return;
				}

			// The table uses single selection (set in createTable), so this array normally has one
			// entry and the start and end indices both equal the selected row.
			int[] indexArray = table.getSelectedRows();
			int startIndex = indexArray[0];
			int endIndex = indexArray[indexArray.length -1];				
				
				// For dropdown, list and mover widgets the content type picks the select or search
				// filter dialog, and a Mover picks by its filter flag. editControl then runs for
				// every type, opening the widget's own dialog if it names one.
				if (source == miEdit || source == library.getMenuItem("editAttribute")){ 	    	
					String type = component.getWidgetType();
					if (type.equalsIgnoreCase("dropdownbox") || type.equalsIgnoreCase("listbox") || type.equalsIgnoreCase("moverbox")){
						if (component.getFormElement().getFormContent() instanceof Select)
							editSelect(component);
						else if (component.getFormElement().getFormContent() instanceof SearchFilter)
							editSearchFilter(component);
						else if (component.getFormElement().getFormContent()  instanceof Mover){
							if (((Mover)component.getFormElement().getFormContent()).isFilterBased())
								editSearchFilter(component);
							else
								editSelect(component);
						}
					}
					editControl(component);

				}else if (source == miDeleteAttribute || source == library.getMenuItem("deleteAttribute")  || source == library.getButton("deleteAttribute")){
					// The property panel is emptied before any row is removed, because the removed
					// control may be the one it shows.
					if (indexArray.length > 0 ){
						ControlPropertyPanel.getInstance().setProperties(null);
						ControlPropertyPanel.getInstance().emptyPanel();
					}
					// Each pass pushes the control back and removes the row at indexArray[0], or,
					// when the required check on the selected component's name holds, shows a
					// warning naming the control. With one selected row this removes that row.
					for (int i = 0; i < indexArray.length; i++){
						if (ListControlPanel.getInstance() != null){
							Control control = (Control)tableModel.getValueAt(indexArray[i], 1);
							if ((control != null) && (!FormTreeParser.getInstance().isAttributeRequired(component.getName()))){
								ListControlPanel.getInstance().pushBackControl(control);
								tableModel.removeRow(indexArray[0]);
							}else{								
								JOptionPane.showMessageDialog(designer, "'" + control.getName() + "' " + REQUIRED_ATTRIBUTE, "", JOptionPane.WARNING_MESSAGE);
							}	
						}
					}	
				
				}else if ((source == miMoveUpAttribute || source == library.getMenuItem("moveUpAttribute") || source == library.getButton("shiftUp")) && row != 0){
					// Runs only when the selected row is not the first. A single row is moved one
					// place up and the selection follows it; for example row 3 of 5 moves to index
					// 2, and index 2 is selected.
					if (indexArray.length > 1)					
						tableModel.moveRow(startIndex, endIndex, startIndex - 1);					
					else
						tableModel.moveRow(row, row, row - 1);
					if (indexArray.length > 1)
						table.setRowSelectionInterval(startIndex - 1, endIndex - 1);
					else
						table.setRowSelectionInterval(row - 1, row - 1);
				}else if ((source == miMoveDownAttribute || source == library.getMenuItem("moveDownAttribute") || source == library.getButton("shiftDown")) && row != tableModel.getRowCount() - 1){
					// Runs only when the selected row is not the last. A single row swaps with the
					// one below; for example row 1 of 4 moves to index 2, and the selection
					// follows it.
					if (indexArray.length > 1)
						tableModel.moveRow(startIndex, endIndex, endIndex + 2);
					else
						tableModel.moveRow(row, row, row + 1);
					if (indexArray.length > 1)
						table.setRowSelectionInterval(startIndex + 1, endIndex +1);						
					else
						table.setRowSelectionInterval(row +1 , row + 1);					
				}else if (component != null && row != -1){
						// Only the change-to widget items reach this branch; the action command
						// names the new widget type.
						String command = e.getActionCommand();
					
														
							component.changeUITo(command);
									
							// Asks whether the dropdown takes its values from a search filter or
							// from custom values. Choice 0 makes single-valued search filter
							// content and choice 1 makes single-choice select content; closing the
							// dialog returns -1 and leaves the content as changeUITo set it.
							if (command.equalsIgnoreCase("dropdownbox")){
							
								Object[] options = {SEARCH_FILTER, CUSTOM_VALUES};

									int n = JOptionPane.showOptionDialog(
											FormDesignerPanel.getInstance(),
											SELECT_TYPE,
											"",
											JOptionPane.DEFAULT_OPTION,
											JOptionPane.QUESTION_MESSAGE,
											null,     //do not use a custom Icon
											options,  //the titles of buttons
											"Seach Filter"); //default button title

									if (n == 0){
										component.getFormElement().changeFormContent("searchFilter");
										((SearchFilter)component.getFormElement().getFormContent()).setMultiValued(false);
										editSearchFilter(component);
										
									}else if (n == 1){
										component.getFormElement().changeFormContent("select");
										((Select)component.getFormElement().getFormContent()).setMultiple(false);
										editSelect(component);
										
									}							
							}else if (command.equalsIgnoreCase("listbox")){
								// Same choice as for the dropdown, but both the search filter and
								// the select content are made multi-valued.
								Object[] options = {SEARCH_FILTER, CUSTOM_VALUES};

									int n = JOptionPane.showOptionDialog(
											FormDesignerPanel.getInstance(),
											SELECT_TYPE,
											"",
											JOptionPane.DEFAULT_OPTION,
											JOptionPane.QUESTION_MESSAGE,
											null,     //do not use a custom Icon
											options,  //the titles of buttons
											"Seach Filter"); //default button title

									if (n == 0){
										component.getFormElement().changeFormContent("searchFilter");
										((SearchFilter)component.getFormElement().getFormContent()).setMultiValued(true);
										editSearchFilter(component);
									}else if (n == 1){
										component.getFormElement().changeFormContent("select");
										((Select)component.getFormElement().getFormContent()).setMultiple(true);
										editSelect(component);
									}						
							}else if (command.equalsIgnoreCase("moverbox")){
								// Keeps the existing content and only sets its filter flag, so the
								// cast needs changeUITo to have left Mover content in place.
								Object[] options = {SEARCH_FILTER, CUSTOM_VALUES};

									int n = JOptionPane.showOptionDialog(
											FormDesignerPanel.getInstance(),
											SELECT_TYPE,
											"",
											JOptionPane.DEFAULT_OPTION,
											JOptionPane.QUESTION_MESSAGE,
											null,     //do not use a custom Icon
											options,  //the titles of buttons
											"Seach Filter"); //default button title

									if (n == 0){
										((Mover)component.getFormElement().getFormContent()).setIsFilterBased(true);
										editSearchFilter(component);
									}else if (n == 1){
										((Mover)component.getFormElement().getFormContent()).setIsFilterBased(false);
										editSelect(component);
									}																	
							}else{
								// Any other widget type opens its own dialog, if it has one,
								// through editControl.
								editControl(component);
							}
						// The control is written back into its cell so the model fires an update,
						// and the edit item is re-evaluated for the new widget type.
						tableModel.setValueAt(component, row, 1);
						setEditorMenu(component);
					}	
						// Runs after every branch that did not return early, so the move items
						// always reflect the final selection, including after a move.
						setMoveAttributeMenu(table.getSelectedRow());
						table.updateUI();		
					}										
			}
	}
	
	
	
   	/**
   	 * The Delete key removes the selected row and returns its control to ListControlPanel, then
   	 * clears the selection. A row whose attribute is required is kept without any message, unlike
   	 * the popup delete.
   	 */
   	public static class TableKeyListener extends KeyAdapter{
   		private final FormTab formTab;
   		
   		public TableKeyListener(FormTab tab){
   			formTab = tab;
   		}
	   	public void keyPressed(KeyEvent e) {
	   		if (e.getKeyCode() == KeyEvent.VK_DELETE){ 		
				int index = formTab.table.getSelectedRow();
				if (index != -1){	   			
		  			// The row is looked up through the table selection again, which still equals
		  			// index because nothing has changed it since.
		  			Control control = (Control)formTab.tableModel.getValueAt(formTab.table.getSelectedRow(), 1);  
					if ((control != null) && (!FormTreeParser.getInstance().isAttributeRequired(control.getName()))){
						ListControlPanel.getInstance().pushBackControl(control);
						formTab.tableModel.removeRow(formTab.table.getSelectedRow());
						formTab.clearSelection();
					}	
	   			}
	   		}	   			
	   	} 	
   	}
   	 
   	/**
   	 * The action command is the target tab's title, taken from the menu item text set when the
   	 * move-to-tab submenu is built.
   	 */
   	public class MoveToTabActionListener implements ActionListener {
   		
		public void actionPerformed(ActionEvent e) {
		  	EditPanel editPanel = EditPanel.getInstance();
		 	String tabTitle = e.getActionCommand();
		  	FormTab tab = editPanel.getTab(tabTitle);
		  	if (tab != null){
		  		if (getSelectedControl() != null){		   			
	  				Control control = getSelectedControl();	
	  				FormElement formElement = control.getFormElement();
		  			// The row label is copied into the element first because addControl(Control)
		  			// reads the label from the element and would otherwise lose a label changed in
		  			// this table.
		  			formElement.setLabel(getSelectedLabel());
					tab.addControl(control);
					tableModel.removeRow(table.getSelectedRow());
					clearSelection();

		  		} 
	  		}
	  		  
	  	}
   	}
 
	
	/**
	 * Handles mouse releases on the table: selection, the right-click popup menu, and double-click
	 * editing.
	 */
	static class RowSelectionListener extends MouseAdapter {
		private final FormTab formTab;
	
		RowSelectionListener(FormTab tab ) {
			formTab = tab;
			
		}
		public void mouseReleased(MouseEvent e) {
			int row = formTab.table.getSelectedRow();
		
			ListSelectionModel model = null; 
			int[] indexArray = formTab.table.getSelectedRows();
		
			// if right click, get the corresponding selection model
			if (e.getModifiers() == InputEvent.BUTTON3_MASK){
				model = formTab.table.getSelectionModel(); 
				row = formTab.table.rowAtPoint(new Point(e.getX(), e.getY()));
			}
			// A row of -1, from a left click with nothing selected or a right click outside all
			// rows, opens the rename popup instead.
			if (row != -1){
				Object value = formTab.tableModel.getValueAt(row, 1);
				Control component = null;
				if (value instanceof  Control){
					component = (Control)value;
				}
				formTab.rowSelect( row); // always row selection regardless of mouse clck
			
				// popup menu action          
				if (e.getModifiers() == InputEvent.BUTTON3_MASK){ 
					// If the right-clicked row is not already selected it becomes the selection,
					// because the popup actions act on the table's selected row.
					boolean selected = false;
					for (int i = 0; i < indexArray.length; i++){
						if (indexArray[i] == row)
							selected = true;
					}
					if (row != -1 && !selected)
						model.setSelectionInterval(row, row);
 					
					EditPanel editPanel = EditPanel.getInstance();
				  	// The submenu is rebuilt on every right click so it matches the current tabs;
				  	// the current tab's item is disabled so a control cannot be moved onto its own
				  	// tab.
				  	formTab.menuMoveToTab.removeAll();
				 	for (int i = 0; i <editPanel.getTabCount(); i++){
						JMenuItem menuItem = new JMenuItem(editPanel.getTabName(i));
						menuItem.setBackground(ComponentLibrary.NAV_COLOR);
						menuItem.setForeground(ComponentLibrary.HEADER_COLOR);						
						if (editPanel.getSelectedTabIndex() == i)
							menuItem.setEnabled(false);
						menuItem.addActionListener(formTab.new MoveToTabActionListener());
						formTab.menuMoveToTab.add(menuItem);
					}     
					int yPos = e.getY();
					
							                           		// Caps the popup's top so it ends 80 pixels above
							                           		// the designer's bottom edge; for example, with a
							                           		// designer 600 high and a popup 200 high the cap is
							                           		// 320, so a click at y 450 opens the popup at 320.
							                           		int maxY = FormDesignerPanel.getInstance().getHeight() - 80 - (int)formTab.componentTablePopup.getPreferredSize().getHeight();
								
							                                 		if (yPos > maxY)
							                                 		  yPos = maxY;
					formTab.componentTablePopup.show( formTab.table, e.getX(), yPos);
				}
			
				// A double click on a Control opens the same dialogs as Edit, except that
				// list-type widgets get only their select or search filter dialog and not
				// editControl as well.
				if (e.getClickCount() == 2 && component != null){
					String type = component.getWidgetType();
					if ((type.equalsIgnoreCase("dropdownbox")) || (type.equalsIgnoreCase("listbox")) || (type.equalsIgnoreCase("moverbox"))){
						if (component.getFormElement().getFormContent() instanceof Select)
							formTab.editSelect(component);
						else if (component.getFormElement().getFormContent() instanceof SearchFilter)
							formTab.editSearchFilter(component);
						else if (component.getFormElement().getFormContent()  instanceof Mover){
							if (((Mover)component.getFormElement().getFormContent()).isFilterBased())
								formTab.editSearchFilter(component);
							else
								formTab.editSelect(component);
						}
					}else{
						formTab.editControl(component);
					}
				}	
			}else{
				formTab.renameTabPopup.show(formTab.table, e.getX(), e.getY());
			}
		 }
	}

	/**
	 * Arrow keys only update the panels for the row that will be selected next; the table's own
	 * key handling moves the highlight.
	 */
	static class RowSelectionKeyListener extends KeyAdapter {
   		private final FormTab formTab;
		RowSelectionKeyListener(FormTab tab ) {
			formTab = tab;
		}
    	public void keyPressed(KeyEvent e) {
        	int row = 0;
         	// Up at row 0 and Down on the last row, or with nothing selected, call nothing,
         	// because there is no neighbouring row to select.
         	if (e.getKeyCode() == KeyEvent.VK_UP){
            	row = formTab.table.getSelectedRow();
              	if (row > 0)
               		formTab.rowSelect(row -1);
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN){
              	row = formTab.table.getSelectedRow();                
            	if (row != -1){
                 	if (row < formTab.table.getRowCount() -1)
                 		formTab.rowSelect(row + 1);
              	}
           }
       }
	}
}
