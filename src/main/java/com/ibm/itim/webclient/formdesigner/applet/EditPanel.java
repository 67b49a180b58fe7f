package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.common.formModel.Body;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.Form;
import com.ibm.itim.common.formModel.FormContent;
import com.ibm.itim.common.formModel.FormElement;
import com.ibm.itim.common.formModel.FormInterface;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.OptionalDateInput;
import com.ibm.itim.common.formModel.Page;
import com.ibm.itim.common.formModel.SearchFilter;
import com.ibm.itim.common.formModel.Select;
import com.ibm.itim.common.formModel.Tab;
import com.ibm.itim.common.formModel.TabbedForm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;

/**
 * Representation of the edit panel where forms are created and modified
 */
public class EditPanel
extends JPanel
{
    //Message Literals
    private String UNABLE_TO_DELETE_TAB_WITH_REQUIRED_ATTRIBUTES = MessageLibrary.getErrorMessage("UNABLE_TO_DELETE_TAB_WITH_REQUIRED_ATTRIBUTES");
    private String ENTER_NEW_TAB_NAME = MessageLibrary.getMessage("ENTER_NEW_TAB_NAME");
    private static EditPanel instance = null;
    
    private Document form = null;
    private String currentForm = null;
    
    private TitledBorder titledBorder;
    private JTabbedPane tabbedPane;
    
    private String formName = "";
    
    private EditPanel ()
    {
    	this.tabbedPane = null;
    	this.titledBorder = new TitledBorder("");
        	
    	this.init();
    }
    
    /**
     * Gets the instance of the edit panel
     * Methods are static to ensure only one instance is created
     * @return the instance of the panel
     */
    public static EditPanel getInstance()
    {
    	if (instance == null)
    		instance = new EditPanel();
    	
    	return instance;
    }
        
    /**
     * Initializes the edit panel
     */
    public void init()
    {
    	try
    	{
    		setLayout(new BorderLayout());
 
            tabbedPane = new JTabbedPane();
            tabbedPane.setMinimumSize(new Dimension(400, 360));
            tabbedPane.addChangeListener(new TabChangeListener());
            add(tabbedPane, BorderLayout.CENTER);
            
    		titledBorder.setTitleJustification(TitledBorder.CENTER);
    		setBorder(titledBorder);
    	}
    	catch(Exception e)
    	{
    		System.out.println("setup ep problem");
    	}
    }
    
    
    /**
     * Resets the current form to it's origional state
     */
    public void resetForm()
    {
    	ListControlPanel clp = ListControlPanel.getInstance();
    	clp.createList(formName);
    	
    	clearPanel();
		load(form);
    }
    
    public int getTabCount()
    {
    	return tabbedPane.getTabCount();
    }
    
    /**
     * Launches a dialog window allowing the user to change the name of the selected tab
     */
    public void renameTab()
    {
    	String newTabName = JOptionPane.showInputDialog(this, ENTER_NEW_TAB_NAME, "", JOptionPane.INFORMATION_MESSAGE);
    	if (newTabName != null && newTabName.length() > 0)
    		setTabTitle(newTabName);
    }
    
    public String getTabName(int index)
    {
    	return tabbedPane.getTitleAt(index);
    }
    
    /**
     * Initialize the display name used in the titled border
     * @param name name to display
     */
    public void setFormName(String name)
    {
		formName = name;
		titledBorder.setTitle(name);
        updateUI();
    }
    
    /**
     * The name of the form currently loaded
     * @return the name of the current form
     */
    public String getFormName()
    {
    	return formName;
    }
    
    /**
     * Gets the index of the currently selected tab
     * @return index of selected tab
     */
    public int getSelectedTabIndex()
    {
    	return tabbedPane.getSelectedIndex();
    }
    
    
    /**
     * Creates a control and adds it to the currently selected tab
     * @param tag the widget type
     * @param label the name of the control
     * @param properties the control properties
     */
    public void addField (String tag, String label, ControlProperty properties)
	{
		try
		{
			ControlFactory cf = new ControlFactory();
			Control c = null;
			
			if (label == null)
			{
				System.out.println("no name");
			}
			else
			{
				c = cf.create(tag, label, properties);
				
				if (c != null)
				{
					addControl(c);
				}
			}			
		}
		catch (Exception e)
		{
			System.out.println("add Field: " + e.toString());
		}
	}
    
    /**
     * Retreives the currently selected tab
     * @return a FormTab of the currently selected tab
     */
    public FormTab getSelectedTab()
    {
    	return (FormTab)tabbedPane.getSelectedComponent();
    }
    
    public void setTabTitle(String title)
    {
    	if (FormDesignerPanel.isLeftToRight())
    	{
    		// left to right
    		tabbedPane.setTitleAt(tabbedPane.getSelectedIndex(),title);
    	}
    	else
    	{
    		// right to left: prefix the title with a right-to-left mark
    		tabbedPane.setTitleAt(tabbedPane.getSelectedIndex(), ("\u200F" + title));
    	}
    }
    
    public void setSelectedLabel(String label)
    {
    	((FormTab)tabbedPane.getSelectedComponent()).setSelectedLabel(label);
    }


    /**
     * Shows a control in the currently selected tab
     * @param c the control to show
     */
    public void addControl(Control c)
    {
		getSelectedTab().addControl(c);
    	
    }
   
    
    public FormTab getTab(String inTitle)
    {
    	String title;
    	
    	for (int i = 0; i < tabbedPane.getTabCount(); i++)
    	{
    		title = tabbedPane.getTitleAt(i);
    		
    		if (inTitle.equals(title))
    			return (FormTab)tabbedPane.getComponentAt(i);
    	}
    	
    	return null;
    }
    
    
    public void createTab()
    {
    	if (FormDesignerPanel.getInstance() != null)
    	{
    		// With at least one existing tab, the tab added next sits to its right, so shifting
    		// right becomes possible.
    		if (tabbedPane.getTabCount() > 0)
    			FormDesignerPanel.getInstance().setShiftTabRightEnabled(true);
    	}
    	
    	FormTab tab = new FormTab();
    	int i = tabbedPane.getTabCount();
    	// Numbering starts at count+1 and increments until unused, so with three tabs where "Tab
    	// 4" already exists after a rename, the new tab becomes "Tab 5".
    	String newTabName = "Tab " + ++i;
    	
    	// indexOfTab matches the exact title, so a right-to-left title carrying the leading mark
    	// never collides with a plain "Tab n" name.
    	while (tabbedPane.indexOfTab(newTabName) != -1)
    		newTabName = "Tab " + ++i;
    	
    	tabbedPane.add(newTabName, tab);
    	
    	
    	
    	// This runs before the new tab is selected, so it clears the selection of the previously
    	// selected tab; with no tabs yet, getSelectedTab returns null and this call throws.
    	getSelectedTab().clearSelection();				
    	ControlPropertyPanel.getInstance().setProperties(null);
				
		// Selecting the new tab fires TabChangeListener, which clears every tab's selection and
		// recomputes the shift buttons; the explicit updates below repeat that for the final
		// selection.
		tabbedPane.setSelectedComponent(tab);
		
		if (!FormDesignerPanel.isLeftToRight())
		{
    		// In right-to-left orientation the visual left is the higher index, so "shift left" is
    		// enabled when the tab is not the last one.
    		FormDesignerPanel.getInstance().setShiftTabLeftEnabled((tabbedPane.getSelectedIndex() < tabbedPane.getTabCount() - 1));
			FormDesignerPanel.getInstance().setShiftTabRightEnabled((tabbedPane.getSelectedIndex() > 0));
		}
		else
		{
    		FormDesignerPanel.getInstance().setShiftTabLeftEnabled((tabbedPane.getSelectedIndex() > 0));
			FormDesignerPanel.getInstance().setShiftTabRightEnabled((tabbedPane.getSelectedIndex() < tabbedPane.getTabCount() - 1));
		}
    }

    
    public void deleteTab()
    {
		// The last remaining tab is never deleted; with one tab this method does nothing.
		if (tabbedPane.getTabCount() > 1)
		{
			FormTab selectedTab = (FormTab) tabbedPane.getSelectedComponent();
			// Tabs holding a required control cannot be removed, so required attributes always
			// stay on the form.
			if (!(selectedTab.hasRequiredControl()))
			{
				selectedTab.removeAll();
				selectedTab.dispose();
				tabbedPane.remove(tabbedPane.getSelectedComponent());
		    	
				if (!FormDesignerPanel.isLeftToRight())
				{
		    		FormDesignerPanel.getInstance().setShiftTabLeftEnabled((tabbedPane.getSelectedIndex() < tabbedPane.getTabCount() - 1));
					FormDesignerPanel.getInstance().setShiftTabRightEnabled((tabbedPane.getSelectedIndex() > 0));
				}
				else
				{
		    		FormDesignerPanel.getInstance().setShiftTabLeftEnabled((tabbedPane.getSelectedIndex() > 0));
					FormDesignerPanel.getInstance().setShiftTabRightEnabled((tabbedPane.getSelectedIndex() < tabbedPane.getTabCount() - 1));
				}

				
				// A single remaining tab takes the form name as its title, matching how load names
				// a plain single-tab form.
				if (tabbedPane.getTabCount() == 1)
					setTabTitle(formName);
			}
			else
				JOptionPane.showMessageDialog(this, UNABLE_TO_DELETE_TAB_WITH_REQUIRED_ATTRIBUTES, "", JOptionPane.WARNING_MESSAGE);
		}
    }
    
    
    /**
     * Removes all controls from the panel
     */
    public void clearPanel()
    {
    	FormTab tab = null;
		
		// Tabs are disposed before removeAll so each FormTab releases its own resources; removeAll
		// alone only detaches them.
		for (int i = 0; i < tabbedPane.getComponentCount(); i++)
		{
	    	tab = (FormTab)tabbedPane.getComponentAt(i);
			tab.dispose();
		}
	
		tabbedPane.removeAll();
    }
    
    /**
     * Shifts current tab left
     */
    public void shiftTabLeft()
    {
    	// get index of selected tab
    	int index = tabbedPane.getSelectedIndex();
    	
    	// if the tab is not the first one
    	if ((index != -1) && (index > 0))
    	{
			// save the previous tab
			String previousTabName = tabbedPane.getTitleAt(index - 1);
			// The neighbour's title and component are captured first because the following
			// setComponentAt replaces them in place.
			JComponent previousTabContents = (JComponent)tabbedPane.getComponentAt(index - 1);
			
			// change previous tab to current tab
			tabbedPane.setTitleAt(index - 1, tabbedPane.getTitleAt(index));
			// setComponentAt moves the selected component into the neighbour's slot, which removes
			// it from its old slot; insertTab then puts the saved neighbour back at the original
			// index, so the two tabs swap.
			tabbedPane.setComponentAt(index - 1, tabbedPane.getComponentAt(index));
			
			// change current tab to previous tab
			tabbedPane.insertTab(previousTabName, null, previousTabContents, null, index);
			
			// After the swap the moved tab is at index - 1, so it is reselected there to keep the
			// same tab selected.
			updateUI();
				
			tabbedPane.setSelectedIndex(index - 1);
    	}
    }
    		
    /**
     * Shifts current tab right
     */
    public void shiftTabRight()
    {
    	int index = tabbedPane.getSelectedIndex();
    	
    	if ((index != -1) && (index < (tabbedPane.getTabCount() - 1)))
    	{
			// save the next tab
			String nextTabName = tabbedPane.getTitleAt(index + 1);
			// Same swap as shiftTabLeft, mirrored toward the higher index; the selection follows
			// the moved tab to index + 1.
			JComponent nextTabContents = (JComponent)tabbedPane.getComponentAt(index + 1);
			
			// change next tab to current tab
			tabbedPane.setTitleAt(index + 1, tabbedPane.getTitleAt(index));
			tabbedPane.setComponentAt(index + 1, tabbedPane.getComponentAt(index));
			
			// change current tab to next tab
			tabbedPane.insertTab(nextTabName, null, nextTabContents, null, index);
			
			updateUI();
				
			tabbedPane.setSelectedIndex(index + 1);
    	}
    }
    
    
    /**
     * Shifts current tab left under right to left orientation
     */
    public void shiftTabLeftBidi()
    {
    	int index = tabbedPane.getSelectedIndex();
    	
    	if ((index != -1) && (index < (tabbedPane.getTabCount() - 1)))
    	{
			// save the next tab
			String nextTabName = tabbedPane.getTitleAt(index + 1);
			// In right-to-left layout the visual left is the higher index, so this is the same
			// swap as shiftTabRight.
			JComponent nextTabContents = (JComponent)tabbedPane.getComponentAt(index + 1);
			
			// change next tab to current tab
			tabbedPane.setTitleAt(index + 1, tabbedPane.getTitleAt(index));
			tabbedPane.setComponentAt(index + 1, tabbedPane.getComponentAt(index));
			
			// change current tab to next tab
			tabbedPane.insertTab(nextTabName, null, nextTabContents, null, index);
			
			updateUI();
				
			tabbedPane.setSelectedIndex(index + 1);
    	}
    	
    	
    }
    
    /**
     * Shifts current tab right under right to left orientation
     */
    public void shiftTabRightBidi()
    {
    	int index = tabbedPane.getSelectedIndex();
    	
    	if ((index != -1) && (index > 0))
    	{
			// save the previous tab
			String previousTabName = tabbedPane.getTitleAt(index - 1);
			// In right-to-left layout the visual right is the lower index, so this is the same
			// swap as shiftTabLeft.
			JComponent previousTabContents = (JComponent)tabbedPane.getComponentAt(index - 1);
			
			// change previous tab to current tab
			tabbedPane.setTitleAt(index - 1, tabbedPane.getTitleAt(index));
			tabbedPane.setComponentAt(index - 1, tabbedPane.getComponentAt(index));
			
			// change current tab to previous tab
			tabbedPane.insertTab(previousTabName, null, previousTabContents, null, index);
			
			updateUI();
				
			tabbedPane.setSelectedIndex(index - 1);
    	}
    }
    
    /**
	 * Listens for a change of the selected tab in the JTabbedPane.
	 */
	public class TabChangeListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent evt)
		{       		
			// check that the session is still valid
			FormDesignerPanel dp = FormDesignerPanel.getInstance();
			// Every tab switch, including the ones made by createTab, deleteTab and the shift
			// methods, passes through the session timeout check.
			dp.getParentApplet().checkSessionTimeout();
			
			// the tabbed pane must have tabs, be selected
			if ((tabbedPane.getTabCount() > 0) && (tabbedPane.getSelectedIndex() > -1))
			{
				ControlPropertyPanel.getInstance().setProperties(null);
			
				for (int i = 0; i < tabbedPane.getTabCount(); i++)
				{
					FormTab tab = (FormTab)tabbedPane.getComponentAt(i);
					tab.clearSelection();
				}
			}
	    	
			if (FormDesignerPanel.isLeftToRight())
			{
		    	// The button states are recomputed even with no selection; an index of -1 disables
		    	// "left" and, when there are tabs, enables "right".
		    	dp.setShiftTabLeftEnabled((tabbedPane.getSelectedIndex() > 0));
		    	dp.setShiftTabRightEnabled((tabbedPane.getSelectedIndex() < (tabbedPane.getTabCount() - 1)));
			}
			else
			{
				dp.setShiftTabLeftEnabled((tabbedPane.getSelectedIndex() < (tabbedPane.getTabCount() - 1)));
				dp.setShiftTabRightEnabled((tabbedPane.getSelectedIndex() > 0));
			}
		}
	}
	
	
	
	/**
	 * Tabs are appended, so callers clear the panel first, as resetForm does. The document is kept
	 * so resetForm can reload it.
	 */
	public void load(Document doc)
	{
	    form = doc;
	    doc.getDocumentElement();
	    Page page = new Page();
	    page.load(doc);
	    Body body = new Body();
	    body = page.getBody();
		
	    List formElements = null;
	    FormTab tab = null;
	    // This local variable shadows the Document field named form; from here on, form refers to
	    // the form model.
	    FormInterface form = body.getForm();
	    
	    form.setIsCustomForm(false);
	    
	    // body can contain a form or a tabbedform
	    if (form instanceof Form)
	    {
	        formElements = ((Form)form).getFormElements();
		    tab = new FormTab();
		    loadFormElements(formElements, tab);
		    String tabName = "Tab 1";
		    
		    // A plain form becomes a single tab named after the form; "Tab 1" is used only when
		    // formName is null.
		    if (formName != null)
		    	tabName = formName;
	        
		    tabbedPane.add(tabName, tab);
		    
		    // Elements are marked as template only after their controls are built, so the creation
		    // of controls in loadFormElements sees them unmarked.
		    for (Iterator itr = formElements.iterator(); itr.hasNext();)
		    {
		    	((FormElement)itr.next()).setIsTemplate(true);
		    }
	    }
	    else
	    {
		    if (body.getForm() instanceof TabbedForm)
		    {
		        TabbedForm tabbedForm = (TabbedForm)form;
		        List tabs = tabbedForm.getTabs();
		        ListIterator lit = tabs.listIterator();
		        int i = 0;
		        while (lit.hasNext())
		        {
		            Tab tabtest = (Tab) lit.next();
			        tab = new FormTab();
		            
		            loadFormElements(tabtest.getFormElements(), tab);
		            tabbedPane.add(tabtest.getTitle(), tab);
		            
		    	    List elementList = tabtest.getFormElements();
			    	
		    	    for (Iterator elementItr = elementList.iterator(); elementItr.hasNext();)
		    	    {
		    	    	((FormElement)elementItr.next()).setIsTemplate(true);
		    	    }
		        }
		    }
	    }
	    
	    // The template string of the freshly loaded page is the baseline that isSameFormLoaded
	    // compares against.
	    currentForm = page.getTemplateString();
	}
	
	public void saveCurrentForm()
	{
		currentForm = getTemplateXML();
	}
	
	public boolean isSameFormLoaded()
	{
		String xml = getTemplateXML();
		System.out.println("current form:\n" + currentForm + "----");
		System.out.println("new form:\n" + xml + "----");
		// currentForm is null until load or saveCurrentForm has run; calling this before then
		// throws. The template XML is rebuilt here and is not taken from xml.
		return currentForm.equals(getTemplateXML());
	}
	
	public void loadFormElements(List formElements, FormTab tab)
	{
	    try
	    {
			FormElement formElement = null;
			
			if (formElements != null)
			{
				// for each form element in the form definition, we form the
				// corresponding control in the design panel
				for (int i = 0; i < formElements.size(); i++)
				{
				    formElement = (FormElement)formElements.get(i);
				    if (formElement.getFormContent() instanceof FormContent)
				    {
						String name;
						String label;
						FormContent content = formElement.getFormContent();
						
						name = content.getName();
						if (name == null)
						    name = "";
						
						label = content.getLabel();
						if (label == null)
						    label = "";
						// The prefix is removed so the name matches the keys used by
						// ListControlPanel.retrieveAttribute.
						name = FieldName.unPrefix(name);
						
						// get the stored properties of the attribute
						ControlProperty property = ListControlPanel.getInstance().retrieveAttribute(formName, name); 
						   
						// no such attribute found: use a property with empty values
						if (property == null)
						    property = new ControlProperty();
						
						// The default control type is the simple class name, for example "Input"
						// from a fully qualified class name; the branches below override it for
						// known content types.
						String controlType = content.getClass().getName();
						
						StringTokenizer st = new StringTokenizer(controlType, ".");
						while (st.hasMoreTokens())
						{
						    controlType = (String)st.nextElement();
						}
							
						// figure out the control type from the form content
						if (content instanceof Input)
						{
						    String inputType = ((Input)content).getType();
						    // Input types other than text, checkbox and password keep the class
						    // name, which ControlFactory may not recognise; if create returns null
						    // the element is skipped.
						    if ("text".equalsIgnoreCase(inputType))
								controlType = "textfield";
						    else if ("checkbox".equalsIgnoreCase(inputType))
						    		controlType = "checkbox";
	        			    else if ("password".equalsIgnoreCase(inputType))
							      controlType = "password";
						}
						else if (content instanceof Select)
						{
						    if (((Select)content).isMultipleAllowed())
						        controlType = "listbox";
						    else
						        controlType = "dropdownbox";
	

						}
						else if (content instanceof SearchFilter)
						{
						    // A multi-valued search filter maps to a list box, the same as a
						    // Select that allows multiple values.
						    if (((SearchFilter)content).isMultiValued())
						        controlType = "listbox";
						    else
						        controlType = "dropdownbox"; 
						 
						}
						else if (content instanceof OptionalDateInput)
						{
						    controlType = "dateinput";
						}
						
						ControlFactory cf = new ControlFactory();
						Control c = cf.create(controlType);
						
						if (c != null)
						{
						    c.setFormElement(formElement);
						    boolean isCustomRequired = formElement.hasRequiredConstraint();
						    c.setName(formElement.getName());
						    if (isCustomRequired)
						    {
						    	c.setRequired("true");
						    }
						    tab.addControl(c, label);
						}
				    }
				}
			}
	    }
	    catch ( Exception e )
	    {
	        // Any failure stops loading the remaining elements of this tab, but the tab is still
	        // added by the caller.
	        e.printStackTrace(System.out);
	    }
	}
	
	public FormInterface getForm()
	{
		// One tab is saved as a plain form and two or more as a TabbedForm, so a single-tab form
		// loaded as tabbed is saved back as plain.
		if (tabbedPane.getTabCount() == 1)
		{
			FormTab formTab = (FormTab)tabbedPane.getComponentAt(0);
			
			return formTab.getForm();
		}
		else
		{
			TabbedForm form = new TabbedForm();
			FormTab formTab = null;
			Tab tab = null;
			
			for (int i = 0; i < tabbedPane.getTabCount(); i++)
			{
				formTab = (FormTab)tabbedPane.getComponentAt(i);
				tab = formTab.getTab();
				// Titles and indices are copied from the pane, so renames and shifts made in the
				// designer reach the saved model.
				tab.updateTitle(tabbedPane.getTitleAt(i));
				tab.setIndex(i);
				form.addTab(tab);
			}
			
			// The saved form always opens on its first tab, whichever tab is selected in the
			// designer.
			form.switchTabTo(0);
			
			return form;
		}
	}
	
	public boolean hasItem()
	{
		FormTab formTab = null;
		TabbedForm couponForm = new TabbedForm();
		// have at least one tab has at least one component to show in preview model
		for (int i = 0; i < tabbedPane.getTabCount(); i++)
		{
    	    formTab = (FormTab)tabbedPane.getComponentAt(i);
    	    // True as soon as any tab has at least one item; with no tabs the result is false.
    	    if (formTab.hasItem())
    	    {
    	    	
    	    	return true;
    	    }
		}
		return false;

	}
	
	/**
	 * Clearing the singleton makes the next getInstance build a fresh panel; the old panel is not
	 * detached here.
	 */
	public static void destory()
	{
		instance = null;
	}
	
	public String getTemplateXML()
	{
		Page page = new Page();
		Body body = new Body();
		body.setForm(getForm());
		page.setBody(body);
		// The template string is the form compared for change detection; getPreviewXML builds the
		// same page but returns toString.
		return page.getTemplateString();
	}
	
	public String getPreviewXML()
	{
		Page page = new Page();
		Body body = new Body();
		body.setForm(getForm());
		page.setBody(body);
		return page.toString();
				
	}
}
