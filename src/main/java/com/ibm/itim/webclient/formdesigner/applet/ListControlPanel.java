/*
 * Shows a titled, scrollable list of attribute names that the user picks from to place fields on
 * the form being edited. The list is filled either from the named children of a DOM node or from a
 * profile's attribute names supplied by FormTreeParser, and the createList methods sort it
 * ascending once it is filled. Picking an entry by double-click, Enter or the add button removes
 * it from the model and hands it to EditPanel. It goes back as a control held earlier by
 * pushBackControl, or else as a new text field with the constraint stored under
 * formName.attributeName. The control and constraint maps are static and shared, while getInstance
 * keeps one panel until destroy clears it.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.common.formModel.FieldName;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ListControlPanel extends JPanel
{
	/**
	 * Label texts are looked up when the panel is built, so they follow whatever locale
	 * MessageLibrary has loaded at that moment; with no bundles loaded, the keys themselves are
	 * shown.
	 */
	private String TITLE = MessageLibrary.getLabelText("ATTRIBUTE_LIST");
	private static final String SORT_ASCENDING = MessageLibrary.getLabelText("SORT_ASCENDING");
	private String SORT_DESCENDING = MessageLibrary.getLabelText("SORT_DESCENDING");
	private String OBJECT_PROFILE = MessageLibrary.getLabelText("OBJECT_PROFILE");
	private static ListControlPanel instance = null;
	/**
	 * Number of rows the list asks room for before it scrolls.
	 */
	private static final int LIST_ROW = 8;
	private JPanel mainPanel = new JPanel(new BorderLayout());
	private JList controlList = new JList();
	/**
	 * Each fill and sort replaces this model rather than clearing it, and the list is pointed at
	 * the new model each time, so a reference held to an older model no longer reflects the list.
	 */
	private DefaultListModel controlListModel;
	private JButton bAdd = ComponentLibrary.getInstance().getButton("addrow");
	private JButton bSortAscending = ComponentLibrary.getInstance().getButton(
			"sortAscending");
	private JButton bSortDescending = ComponentLibrary.getInstance().getButton(
			"sortDescending");
	private JScrollPane sp;
	private String name;
	/**
	 * Controls returned by pushBackControl, keyed by control name; static, so entries outlive
	 * destroy and a new instance.
	 */
	private static HashMap controlMap = new HashMap();
	/**
	 * Constraint properties keyed by "formName.attributeName"; the constructor replaces this with
	 * the parser's map.
	 */
	private static HashMap constraintMap = new HashMap();
	private FormTreeParser parser;

	/**
	 * Listeners are wired first and createListUI runs last, so the panel already has its layout
	 * before any list is loaded.
	 */
	private ListControlPanel()
	{
		controlList.setBackground(ComponentLibrary.PAGE_COLOR);
		controlList.setVisibleRowCount(LIST_ROW);
		controlList.addKeyListener(new ListKeyListener(this));
		ButtonActionListener buttonListener = new ButtonActionListener();
		bAdd.addActionListener(buttonListener);
		bSortAscending.addActionListener(buttonListener);
		bSortDescending.addActionListener(buttonListener);
		controlList.addMouseListener(new ListSelectListener(this));
		parser = FormTreeParser.getInstance();
		constraintMap = parser.getConstraintMap();
		createListUI();
	}

	/**
	 * Builds the panel on first call and returns the same one until destroy resets it.
	 */
	public static ListControlPanel getInstance()
	{
		if (instance == null)
		{
			instance = new ListControlPanel();
		}
		return instance;
	}

	/**
	 * A null node only shows a message and leaves the current list as it is.
	 */
	public void createList(AdapterNode node)
	{
		if (node != null)
		{
			name = node.getName();
			getControlList(node.getDomNode());
			createListUI();
			sortList(true);
		}
		else
		{
			JOptionPane.showMessageDialog(EditPanel.getInstance(), "No node to create list");
		}
	}

	/**
	 * A null or empty profile, or a profile with no attribute names, leaves a fresh empty model
	 * set on the list, so the old entries are cleared.
	 */
	public void createList(String profile)
	{
		controlListModel = new DefaultListModel();
		controlList.setModel(controlListModel);
		if (profile != null && profile.length() > 0)
		{
			// When the parser has no attributes for the profile, the list stays empty and no
			// layout rebuild or sort happens.
			Vector attributes = FormTreeParser.getInstance().getAttributeNames(profile);
			if (attributes != null)
			{
				Iterator itr = attributes.iterator();
				while (itr.hasNext())
				{
					controlListModel.addElement((String) (itr.next()));
				}
				controlList.setModel(controlListModel);
				createListUI();
				sortList(true);
			}
		}
	}

	/**
	 * Empties mainPanel and rebuilds it on every call: the three buttons go north in one row, laid
	 * out in the session locale's direction, and a new scroll pane wrapping the list fills the
	 * centre.
	 */
	public void createListUI()
	{
		try
		{
			mainPanel.removeAll();
			JPanel p1 = new JPanel(new BorderLayout());
			JPanel pSort = new JPanel();
			pSort.add(bSortAscending);
			pSort.add(bSortDescending);
			pSort.add(bAdd);
			pSort.applyComponentOrientation(ComponentOrientation.getOrientation(FormDesigner
					.getSessionLocale()));
			p1.add(pSort, BorderLayout.SOUTH);
			mainPanel.add(pSort, BorderLayout.NORTH);
			mainPanel.setBorder(new TitledBorder(TITLE));
			if (controlList != null)
			{
				controlList.setSelectionBackground(ComponentLibrary.NAV_COLOR);
				controlList.setSelectionForeground(ComponentLibrary.HEADER_COLOR);
				sp = new JScrollPane(controlList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
						JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				mainPanel.add(sp, BorderLayout.CENTER);
			}
			// Repeated on every rebuild; because mainPanel is the same object each time, Swing
			// moves it within this panel rather than adding a second copy.
			this.setLayout(new BorderLayout());
			this.add(mainPanel, BorderLayout.CENTER);
			this.setSize(mainPanel.getPreferredSize());
			mainPanel.updateUI();
			this.repaint();
		}
		catch (Exception e)
		{
			// Any failure during the rebuild is shown in an error dialog over EditPanel instead of
			// being thrown.
			JOptionPane.showMessageDialog(EditPanel.getInstance(), "err " + e.toString(), "",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Collects the name attribute of each element child of node. DOM gives text and comment nodes
	 * names starting with "#", so those are skipped, as are elements without a name attribute;
	 * duplicates are kept. For example, children <a name="cn"/>, whitespace text and <b/> give
	 * [cn].
	 */
	public void getControlList(Node node)
	{

		controlListModel = new DefaultListModel();
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node n = nodeList.item(i);
			if (n != null && n.getNodeName() != null && !n.getNodeName().startsWith("#"))
			{
				NamedNodeMap attributes = n.getAttributes();
				Node nameNode = attributes.getNamedItem("name");
				if (nameNode != null)
				{
					String name = nameNode.getNodeValue();
					controlListModel.addElement(name);
				}
			}
		}
		controlList.setModel(controlListModel);
	}

	/**
	 * The name is appended unsorted at the end, and the control is remembered so that picking this
	 * name again re-adds this same control.
	 */
	public void pushBackControl(Control control)
	{
		controlMap.put(control.getName(), control);
		controlListModel.addElement(control.getName());
	}

	/**
	 * The name comes from the selected value but removal uses the index passed in, so callers pass
	 * the selected index; with no selection nothing happens. A held control is re-added and
	 * dropped from controlMap; otherwise a "textfield" named by FieldName.prefix of the attribute
	 * is added with the constraint for formName.attributeName, which may be null.
	 */
	public void pickAttribute(int index)
	{
		String selectedName = (String) controlList.getSelectedValue();
		ControlProperty prop = (ControlProperty) constraintMap.get(EditPanel.getInstance().getFormName() + "."
				+ selectedName);
		if (selectedName != null)
		{
			controlListModel.removeElementAt(index);
			if (!controlMap.isEmpty())
			{
				Control control = (Control) controlMap.get(selectedName);
				if (control != null)
				{
					EditPanel.getInstance().addControl(control);
					controlMap.remove(selectedName);
				}
				else
				{
					EditPanel.getInstance().addField("textfield",
							FieldName.prefix(selectedName), prop);
				}
			}
			else
			{
				EditPanel.getInstance()
						.addField("textfield", FieldName.prefix(selectedName), prop);
			}
		}
	}

	/**
	 * Removes name from the list if present, so it is no longer offered for picking, and returns
	 * its constraint. Returns null for a null or empty name, or when no constraint is stored.
	 */
	public ControlProperty retrieveAttribute(String formName, String name)
	{
		if (name != null && name.length() > 0)
		{
			if (controlListModel.indexOf(name) != -1)
				controlListModel.remove(controlListModel.indexOf(name));
			// For form "account" and name "cn" the key is "account.cn".
			Object obj = constraintMap.get(formName + "." + name);
			if (obj != null)
			{
				ControlProperty prop = (ControlProperty) obj;
				if (prop != null)
					return prop;
			}
		}
		return null;

	}

	/**
	 * This method sorts the list either in ascending or descending order and
	 * updates the list model
	 */
	public void sortList(boolean isAscending)
	{
		if (controlListModel != null)
		{
			// Uses natural ordering, so every element must be a String; the descending branch
			// reads the ascending array backwards. For [b, a, c], ascending gives [a, b, c] and
			// descending gives [c, b, a].
			Object[] array = controlListModel.toArray();
			Arrays.sort(array);
			controlListModel = new DefaultListModel();
			if (isAscending)
			{
				for (int i = 0; i < array.length; i++)
					controlListModel.addElement((String) array[i]);
			}
			else
			{
				for (int i = array.length - 1; i >= 0; i--)
					controlListModel.addElement((String) array[i]);
			}
			controlList.setModel(controlListModel);
		}
	}
	/**
	 * Only a double click picks the selected entry; a single click just selects it.
	 */
	public static class ListSelectListener extends MouseAdapter
	{
		private final ListControlPanel panel;

		public ListSelectListener(ListControlPanel panel)
		{
			this.panel = panel;
		}

		public void mouseClicked(MouseEvent e)
		{
			if (e.getClickCount() == 2)
			{
				panel.pickAttribute(panel.controlList.getSelectedIndex());
			}
		}
	}

	/**
	 * Shared by the three buttons and dispatched on the event source; each press first has the
	 * parent applet check the session timeout.
	 */
	public class ButtonActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			FormDesignerPanel.getInstance().getParentApplet().checkSessionTimeout();
			Object source = event.getSource();
			if (source == bAdd)
			{
				pickAttribute(controlList.getSelectedIndex());
			}
			else if (source == bSortAscending)
			{
				sortList(true);
			}
			else if (source == bSortDescending)
			{
				sortList(false);
			}
		}
	}

	/**
	 * Enter on the list picks the selected entry, the same as a double click.
	 */
	public static class ListKeyListener extends KeyAdapter
	{
		private final ListControlPanel panel;

		public ListKeyListener(ListControlPanel panel)
		{
			this.panel = panel;
		}

		public void keyPressed(KeyEvent e)
		{
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				panel.pickAttribute(panel.controlList.getSelectedIndex());
			}
		}
	}

	public FormTreeParser getFormTreeParser()
	{
		return parser;
	}
	
	/**
	 * The next getInstance builds a new panel; the static controlMap is not cleared.
	 */
	public static void destroy()
	{
		instance = null;
	}
}
