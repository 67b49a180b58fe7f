package com.ibm.itim.util.ui;

import com.ibm.itim.webclient.policy.join.applet.JDTool;
import com.ibm.itim.webclient.util.SessionExtenderApplet;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This panel consists of four buttons, a text field and a list, which are for setting a precedence
 * sequence. The buttons are: delete, add, move up and move down. The text field is for inputing
 * the name of a new element. Names are case-sensitive, and that means "abc" and "ABC" are two
 * different names.
 * <p>
 * The caller classes just construct this panel and then call its public methods to get/set
 * precedence sequence.
 */
public
class PrecedenceSeqList extends JPanel implements ActionListener
{
	////////////////////////////////////// SYSTEM FIELDS /////////////////////////////////////////

	private static final Insets BUTTON_INSETS = new Insets(0, 2, 0, 2);

	private SessionExtenderApplet m_applet;

	private MyJList m_jList;

	private JButton m_moveUpButton;

	private JButton m_moveDownButton;

	private JButton m_addButton;

	private JButton m_deleteButton;

	private JTextField m_textField;

	//////////////////////////////////////// CONSTRUCTORS ////////////////////////////////////////

	/**
	 * Constructor without an applet.
	 *
	 * @param moveUpLabel The text of label for moveUpButton
	 * @param moveDownLabel The text of label fo moveDownButton
	 * @param addLabel The text of label for addButton
	 * @param deleteLabel The text of label for deleteButton
	 */
	public PrecedenceSeqList(String moveUpLabel, String moveDownLabel,
							 String addLabel, String deleteLabel)
	{
		this(null, moveUpLabel, moveDownLabel, addLabel, deleteLabel);

	}// end constructor


	/**
	 * Constructor with an applet as param.
	 *
	 * @param applet The applet whose session timeout is checked on each action; may be null
	 * @param moveUpLabel The text of label for moveUpButton
	 * @param moveDownLabel The text of label fo moveDownButton
	 * @param addLabel The text of label for addButton
	 * @param deleteLabel The text of label for deleteButton
	 */
	public PrecedenceSeqList(SessionExtenderApplet applet,
							 String moveUpLabel, String moveDownLabel,
							 String addLabel, String deleteLabel)
	{
		m_applet = applet;

		m_jList = new MyJList(this);
		m_moveUpButton = UIUtil.createJButton(moveUpLabel, BUTTON_INSETS);
		m_moveDownButton = UIUtil.createJButton(moveDownLabel, BUTTON_INSETS);
		m_addButton = UIUtil.createJButton(addLabel, BUTTON_INSETS);
		m_deleteButton = UIUtil.createJButton(deleteLabel, BUTTON_INSETS);
		m_textField = new CustomJTextField(10);

		addComponents();
		addListeners();

	}// end constructor


	///////////////////////////////////////// PUBLIC METHODS /////////////////////////////////////

	/**
	 * Overrides the parent's method. It enables/disables all accessible components.
	 * 
	 * @param enable If true, all accessible components will be enabled;
	 *               otherwise, accessible components will be disabled.
	 */
	public void setEnabled(boolean enable)
   	{
		m_jList.setEnabled(enable);
		m_moveUpButton.setEnabled(enable);
		m_moveDownButton.setEnabled(enable);
		m_addButton.setEnabled(enable);
		m_deleteButton.setEnabled(enable);
		m_textField.setEnabled(enable);
	}


	/**
	 * Gets a java.util.List with all elements in the precedence sequence
	 * in the precedence sequence list, and the elements in the list is in the order
	 * it is shown in the JList. If precedence sequence is empty, null will be
	 * returned.
	 *
	 * @return a java.util.List containing all elements of precedence sequence;
	 *         or null if the precedence list is empty
	 */
	public
	List getList()
	{
		// The copy is a fresh ArrayList each call, so callers may change it without touching the
		// displayed list; an empty model yields null rather than an empty list.
		Object[] elements = m_jList.getMyModel().toArray();
		if (elements.length == 0)
			return null;
		ArrayList arrayList = new ArrayList();
		for (int i=0; i<elements.length; i++)
		{
			// The right-to-left mark is for display only and is not part of the value.
			Object element = elements[i];
			if (element instanceof String)
			{
				while (((String)element).startsWith("\u200f"))
					element = ((String)element).substring(1);
			}// end if
			arrayList.add(element);
		}// end for
		return arrayList;

	}// end get


	/**
	 * Sets the precedence sequence with one in the <code>elements</code>.
	 *
	 * @param elements A java.util.List containing all elements of a precedence
	 *                 sequence; null is a valid value, which simply means precedence
	 *                 sequence is null.
	 */
	public
	void setList(List elements)
	{
		// For a right-to-left locale the field is seeded with U+200F (right-to-left mark) so
		// typing starts in that direction; otherwise it is emptied.
		if (ComponentOrientation.getOrientation(JDTool.getLocale()) ==
										ComponentOrientation.LEFT_TO_RIGHT)
		{
			m_textField.setText("");
		}
		else
		{
			// Because this mark stays in the text, doAdd trims only whitespace and will add the
			// mark as part of the typed value.
			m_textField.setText("\u200f");

		}// end if
		DefaultListModel listModel = m_jList.getMyModel();
		listModel.removeAllElements();

		// The model is cleared before this check, so passing null empties the list.
		if (elements == null)
			return;

		if (ComponentOrientation.getOrientation(JDTool.getLocale()) ==
										ComponentOrientation.LEFT_TO_RIGHT)
		{
			for (int i=0; i<elements.size(); i++)
				listModel.addElement(elements.get(i));
		}
		else
		{
			for (int i=0; i<elements.size(); i++)
				listModel.addElement("\u200f" + elements.get(i));

		}// end if

	}// end setList


	///////////////////////////////////////// PRIVATE METHODS /////////////////////////////////

	/*
	 * Put all the other components on "this" panel.
	 * 4 buttons, a text field and a JList.
	 */
	private
	void addComponents()
	{
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(gbl);
		gbc.anchor = GridBagConstraints.NORTHWEST;

		// the list
		int row = 0;
		JScrollPane scPane = new JScrollPane(m_jList);
		gbc.weightx = 1;
		gbc.weighty = 1;
		// need it to grow
		gbc.fill = GridBagConstraints.BOTH;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(scPane, this, gbl, gbc, 0, row, 1, 3);

		// the move buttons and the delete button
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_moveUpButton, this, gbl, gbc, 1, row++, 1, 1);
		UIUtil.add(m_moveDownButton, this, gbl, gbc, 1, row++, 1, 1);
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.weighty = 1;// last one grows to the list's length
		UIUtil.add(m_deleteButton, this, gbl, gbc, 1, row++, 1, 1);

		// the bottom row with text field and "Add" button
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.BOTH;
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);
		UIUtil.add(m_textField, this, gbl, gbc, 0, row, 1, 1);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
		UIUtil.add(m_addButton, this, gbl, gbc, 1, row++, 1, 1);

	}// end addComponents


	// Add action listener to all buttons
	private
	void addListeners()
	{
		m_moveUpButton.addActionListener(this);
		m_moveDownButton.addActionListener(this);
		m_addButton.addActionListener(this);
		m_deleteButton.addActionListener(this);

	}// end addListeners


	// Call backs after an action is performed.
	public
	void actionPerformed(ActionEvent e)
	{		
		// The session timeout check runs before every button action, whichever button fired; the
		// check is skipped when the panel was built without an applet.
		if (null != m_applet) {
			m_applet.checkSessionTimeout();
		}
		
		Object src = e.getSource();
		if (src == m_moveUpButton)
			moveSelectedObjUp();
		else if (src == m_moveDownButton)
			moveSelectedObjDown();
		else if (src == m_addButton)
			doAdd();
		else if (src == m_deleteButton)
			doDelete();
		else
			throw new RuntimeException("ActionEvent from the wrong src: " + src);

	}// end actionPerformed


	// Move the selected object up one place.
	private
	void moveSelectedObjUp()
	{
		int selectedIndex = m_jList.getSelectedIndex();
		// Index 0 is already at the top and -1 means nothing is selected; both leave the list
		// unchanged.
		if (selectedIndex <= 0)
			return;

		DefaultListModel listModel = m_jList.getMyModel();
		Object selectedObj = listModel.getElementAt(selectedIndex);
		listModel.removeElementAt(selectedIndex);
		int targetIndex = selectedIndex - 1;
		// After the remove, inserting at selectedIndex - 1 swaps the element with its predecessor;
		// for example moving index 3 removes it and reinserts it at 2.
		listModel.insertElementAt(selectedObj, targetIndex);

		// Reselecting keeps the moved item highlighted, so repeated clicks keep moving the same
		// element.
		m_jList.setSelectedIndex(targetIndex);
		m_jList.ensureIndexIsVisible(targetIndex);

	}// end moveSelectedObjUp


	// Move the selected object down one place.
	private
	void moveSelectedObjDown()
	{
		int selectedIndex = m_jList.getSelectedIndex();
		// Nothing selected, or the last element selected, means there is no place to move down to.
		if ((selectedIndex == -1) ||
			(selectedIndex == m_jList.getMyModel().getSize() - 1))
		{
			return;
		}// end if
		DefaultListModel listModel = m_jList.getMyModel();
		Object selectedObj = listModel.getElementAt(selectedIndex);
		listModel.removeElementAt(selectedIndex);
		int targetIndex = selectedIndex + 1;
		// After removal the list is one shorter, so selectedIndex + 1 is at most the new size and
		// insertion at that index is valid.
		listModel.insertElementAt(selectedObj, targetIndex);

		m_jList.setSelectedIndex(targetIndex);
		 m_jList.ensureIndexIsVisible(targetIndex);

	}// end moveSelectedObjDown


	// Add something into the list if it is not a repetition.
	private
	void doAdd()
	{
		DefaultListModel listModel = m_jList.getMyModel();
		m_jList.getSelectedIndex();

		// Remove leading and trailing whitespaces if any
		String value = m_textField.getText().trim();
		// Blank or whitespace-only input is ignored; the text field is not cleared after a
		// successful add.
		if (value.equals(""))
		{
			return;
		}
		else if (listModel.contains(value))
		{
			System.out.println("The value already exists.");
			return;
		}
		else
		{
			listModel.addElement(value);
			int addedIndex = listModel.size() - 1;
			m_jList.setSelectedIndex(addedIndex);
			m_jList.ensureIndexIsVisible(addedIndex);
		}// end if

	}// end doAdd


	// Delete a selected object.
	private
	void doDelete()
	{
		DefaultListModel listModel = m_jList.getMyModel();
		int selectedIndex = m_jList.getSelectedIndex();
		if (selectedIndex == -1)
			return;

		listModel.removeElementAt(selectedIndex);
		int size = listModel.size();
		// the list is empty.
		if (size == 0)
			return;

		// Selection stays at the same index (the element that slid up), or moves to the previous
		// one when the deleted element was last.
		int targetIndex = -1;
		try
		{
			// On a DefaultListModel, get past the end throws ArrayIndexOutOfBoundsException, which
			// is used here to detect that the last element was removed.
			listModel.get(selectedIndex);
			targetIndex = selectedIndex;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			targetIndex = selectedIndex - 1;

		}// end try
		if (targetIndex < 0)
			return;

		m_jList.setSelectedIndex(targetIndex);
		m_jList.ensureIndexIsVisible(targetIndex);

	}// end doDelete

	// Enable and disable move up and down buttons
	private
	void setEnableMoveButtons(boolean enable)
	{
		// Only the move buttons follow the selection; add and delete stay enabled regardless.
		m_moveUpButton.setEnabled(enable);
		m_moveDownButton.setEnabled(enable);

	}// end setEnableMoveButtons


	/////////////////////////////////// INNER CLASS /////////////////////////////////////////

	// Single-selection list that enables the move buttons only while something is selected
	private static
	class MyJList extends JList implements ListSelectionListener
	{
		private final PrecedenceSeqList panel;

		private
		MyJList(PrecedenceSeqList panel)
		{
			super(new DefaultListModel());
			this.panel = panel;
			// Single selection is required because the move and delete actions work on one index
			// only.
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setVisibleRowCount(4);
			addListSelectionListener(this);

		}// end constructor


		// Call backs after selected index is changed.
		public void valueChanged(ListSelectionEvent e)
		{
			// Waits for the final event of a drag so the buttons are toggled once per selection
			// change.
			if (e.getValueIsAdjusting())
				return;

			JList theList = (JList)e.getSource();
			if (theList.isSelectionEmpty())
			{
				// The move buttons are disabled whenever nothing is selected, matching the -1
				// checks in the move methods.
				panel.setEnableMoveButtons(false);
			}
			else
			{
				panel.setEnableMoveButtons(true);
			}// end if

		}// end valueChanged


		// Gets the model of the list; for the sake of convenience
		public DefaultListModel getMyModel()
		{
			return (DefaultListModel)getModel();

		}// end getMyModel

	}// end MyJList


	//////////////////// TESTING ///////////////////////
	private void verbose(Object msg)
	{
		System.out.println("\n\n" + msg + "\n\n");
	}

	public static void main(String[] args)
	{
		// the locale that the applet sets from its page
		JDTool.create(java.util.Locale.getDefault(), null, null);
		JFrame f = new JFrame();
		Container c = f.getContentPane();
		final PrecedenceSeqList pl = new PrecedenceSeqList("Move Up","Move Down", "Add", "Delete");
		ArrayList al = new ArrayList();
		al.add("aaa");
		al.add("bbb");
		al.add("ccc");
		al.add("ddd");
		al.add("eee");
		al.add("fff");
		al.add("ggg");
		pl.setList(al);

		JButton printListButton = new JButton("Print List");
		printListButton.addActionListener(new ActionListener()
				{
					public
					void actionPerformed(ActionEvent e)
					{
						System.out.println("Current precedence sequence: " + pl.getList());
					}
				});

		c.add(pl, BorderLayout.CENTER);
		c.add(printListButton, BorderLayout.SOUTH);

		f.pack();
		f.setVisible(true);

	}// end main


}// end PrecedenceSeqList
