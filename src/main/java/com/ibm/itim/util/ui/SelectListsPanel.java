/*
 * Lets a user move items between an available list on the left and a selected list on the right,
 * using four arrow buttons for move selected and move all, in either direction. One shared action
 * listener routes each button to a helper. Each helper removes items from one list's model,
 * appends them to the other, sorts the target where needed, and selects the moved items there.
 * Callers must call setAvailableData before setSelectedData, because the first clears both lists
 * and the second pulls items out of the available list. getSelectedData returns the right list's
 * contents in display order.
 */
package com.ibm.itim.util.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public
class SelectListsPanel extends JPanel
{
	///////////////////////////////////////////////// FIELDS /////////////////////////////////////////////
	private MyJList m_availableDataJList = new MyJList(this);
	/**
	 * Both lists use the MyJList wrapper, so moves can use its bulk add, remove, select and sort
	 * helpers.
	 */
	private MyJList m_selectedDataJList = new MyJList(this);

	private JButton m_addButton;
	private JButton m_addAllButton;
	private JButton m_removeButton;
	private JButton m_removeAllButton;

	////////////////////////////////////////////// CONSTRUCTOR //////////////////////////////////////////////
	public
	SelectListsPanel(String add, String remove, String addAll, String removeAll, Locale locale)
	{
		// Left and right margins of 7 keep the short arrow labels from crowding the button edges.
		Insets margin = new Insets(1,7,1,7);

		// Each arrow points from the source list to the target list. Under a right-to-left locale
		// the glyphs are flipped, so ">" is the remove button there. The caller's words are passed
		// as the third argument.
		if (ComponentOrientation.getOrientation(locale) ==
												ComponentOrientation.LEFT_TO_RIGHT)
		{
			m_addButton = UIUtil.createJButton(">", margin, add);
			m_removeButton = UIUtil.createJButton("<", margin, remove);
			m_addAllButton = UIUtil.createJButton(">>", margin, addAll);
			m_removeAllButton = UIUtil.createJButton("<<", margin, removeAll);
		}
		else
		{
			m_addButton = UIUtil.createJButton("<", margin, add);
			m_removeButton = UIUtil.createJButton(">", margin, remove);
			m_addAllButton = UIUtil.createJButton("<<", margin, addAll);
			m_removeAllButton = UIUtil.createJButton(">>", margin, removeAll);

		}// end if

		// A single listener serves all four buttons and tells them apart by event source.
		ActionListener myActionListener = new MyActionListener();
		m_addButton.addActionListener(myActionListener);
		m_removeButton.addActionListener(myActionListener);
		m_addAllButton.addActionListener(myActionListener);
		m_removeAllButton.addActionListener(myActionListener);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(gbl);

		// The available list fills column 0 across all four button rows and takes all extra width
		// and height.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		gbc.weighty = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);
		JScrollPane sc;
		sc = new MyScrollPane(this, m_availableDataJList);
		UIUtil.add(sc, this, gbl, gbc, 0, 0, 1, 4);

		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// The add button has weighty 1 and is anchored SOUTH, and the remove-all button later has
		// weighty 1 and is anchored NORTH. The spare height therefore splits above and below the
		// button group, which keeps the group vertically centred beside the lists.
		gbc.anchor = GridBagConstraints.SOUTH;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_addButton, this, gbl, gbc, 1, 0, 1, 1);
		gbc.weighty = 0;
		UIUtil.add(m_removeButton, this, gbl, gbc, 1, 1, 1, 1);
		// A top inset of 10 separates the single-item pair from the move-all pair.
		UIUtil.setInsets(gbc.insets, 10, 0, 5, 5);
		UIUtil.add(m_addAllButton, this, gbl, gbc, 1, 2, 1, 1);
		gbc.weighty = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		UIUtil.add(m_removeAllButton, this, gbl, gbc, 1, 3, 1, 1);

		// The selected list mirrors the available list in column 2 and has no outer inset on the
		// right edge.
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
		sc = new MyScrollPane(this, m_selectedDataJList);
		UIUtil.add(sc, this, gbl, gbc, 2, 0, 1, 4);

	}// end constructor


	////////////////////////////////////////// METHODS //////////////////////////////////////////
	public
	void setAvailableData(Collection availableData)
	{
		// Clear the data in the two lists first
		m_availableDataJList.removeAllElements();
		// The selected list is cleared too, because new available data makes any earlier selection
		// meaningless.
		m_selectedDataJList.removeAllElements();
		if (availableData != null)
		{
			Iterator i = availableData.iterator();
			while (i.hasNext())
			{
				Object obj = i.next();
				m_availableDataJList.getMyModel().addElement(obj);

			}// end while
			// Sorting uses natural ordering, so the elements must be mutually comparable.
			m_availableDataJList.sort();

		}// end if

	}// end setAvailableData


	public
	void setSelectedData(Collection selectedData)
	{
		// Clear the data in the "selected list"
		m_selectedDataJList.removeAllElements();
		if (selectedData != null)
		{
			Iterator i = selectedData.iterator();
			while (i.hasNext())
			{
			   Object obj = i.next();
				// removeElement drops only the first equal item and does nothing if none is
				// present. An item missing from the available list is still added to the selected
				// list, in the caller's order and without sorting.
				m_availableDataJList.getMyModel().removeElement(obj);
				m_selectedDataJList.getMyModel().addElement(obj);

			}// end while

		}// end if

	}// end setSelectedData


	public
	Collection getSelectedData()
	{
		// Returns null rather than an empty collection when nothing is selected.
		return m_selectedDataJList.getAllObjectsCollection();

	}// end getSelectedData


	////////////////////////////////////////////// INNER CLASSES /////////////////////////////////////////////////////
	/**
	 * Keep it simple. Don't need to track the selection of the list
	 */
	private static
	class MyJList extends JList
	{
		private final SelectListsPanel panel;

		private MyJList(SelectListsPanel panel)
		{
			this.panel = panel;
			// The model is set after JList's no-argument constructor, so getMyModel's cast to
			// DefaultListModel always holds.
			setModel(new DefaultListModel());
			// Multiple-interval selection lets doAdd and doRemove move several non-adjacent items
			// at once.
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		}// end constructor


		DefaultListModel getMyModel()
		{
			return (DefaultListModel)getModel();

		}// end getMyModel

		/**
		 * Appends through the model directly, so no duplicate check is done here.
		 */
		void addObjects(Object[] objects)
		{
			for (int i=0; i<objects.length; i++)
			{
				getMyModel().addElement(objects[i]);

			}// end for

		}// end addObjects

		void removeObjects(Object[] objects)
		{
			for (int i=0; i<objects.length; i++)
			{
				getMyModel().removeElement(objects[i]);

			}// end for

		}// end removeObjects

		void selectObjects(Object[] objects)
		{
			// Each object is mapped to its current model index through indexOf, which compares
			// with equals.
			int[] indices = new int[objects.length];
			DefaultListModel model = getMyModel();
			int index;
			int counter = 0;
			for (int i=0; i<objects.length; i++)
			{
				index = model.indexOf(objects[i]);
				if (index != -1)
				{
					indices[counter++] = index;

				}// end if

			}// end for

			// If none of the objects are found, the existing selection is left unchanged.
			if (counter != 0)
			{
				setSelectedIndices(indices);
				ensureIndexIsVisible(indices[indices.length-1]);

			}// end if

		}// end selectObjects

		void sort()
		{
			// getAllObjectsCollection returns null for an empty list, and otherwise a fresh
			// ArrayList, so the cast succeeds.
			ArrayList list = (ArrayList)getAllObjectsCollection();
			// There is no object
			if (list == null)
				return;

			// This uses natural string order, which puts uppercase before lowercase. For example,
			// "WWW" sorts ahead of "aaa". Non-comparable elements make Collections.sort throw
			// ClassCastException.
			Collections.sort(list);
			removeAllElements();
			addObjects(list.toArray());

		}// end sort

		Object[] getAllObjects()
		{
			return getMyModel().toArray();

		}// end getAllObjects


		/**
		 * Copies the model into a new list, so callers can change the result without changing the
		 * model.
		 */
		Collection getAllObjectsCollection()
		{
			Object[] allObjects = getMyModel().toArray();
			if (allObjects == null || allObjects.length == 0)
			{
				return null;
			}
			else
			{
				ArrayList arrayList = new ArrayList();
				for (int i=0; i<allObjects.length; i++)
				{
					arrayList.add(allObjects[i]);

				}// end for
				return arrayList;

			}// end if

		}// end getAllObjectsCollection

		void removeAllElements()
		{
			getMyModel().removeAllElements();

		}// end removeAllElements

		// Adds an element unless it is already in the list. Avoid duplicated elements
		public
		void addElement(Object obj)
		{
			// contains compares with equals, so an equal object that is already present is
			// skipped.
			if (getMyModel().contains(obj))
				return;
			getMyModel().addElement(obj);

		}// end addElement

	}// end MyJList


	// Set a preferred width. The default one is way too small.
	private static
	class MyScrollPane extends JScrollPane
	{
		private final SelectListsPanel panel;

		MyScrollPane(SelectListsPanel panel, Component viewportView)
		{
			super(viewportView);
			this.panel = panel;

		}// end constructor


		public
		Dimension getPreferredSize()
		{
			Dimension d = super.getPreferredSize();
			// Only the width is fixed at 200 pixels, and the height stays whatever the viewport
			// prefers.
			return new Dimension(200, d.height);
		}// end getPreferredSize

	}// end MyScrollPane


	private
	class MyActionListener implements ActionListener
	{
		/**
		 * This inner class is non-static so it can compare the event source against the enclosing
		 * panel's buttons.
		 */
		public void actionPerformed(ActionEvent e)
		{
			Object src = e.getSource();
			if (src == m_addButton)
				doAdd();
			else if (src == m_removeButton)
				doRemove();
			else if (src == m_addAllButton)
				doAddAll();
			else if (src == m_removeAllButton)
				doRemoveAll();
			else
				throw new RuntimeException("ActionEvent from the invalid src: " + src);

		}// end actionPerformed

	}// end MyActionListener


	/////////////////////////////////////////////// HELPER METHODS /////////////////////////////////////////////////
	// Get objects from left list and put them in right list.
	private
	void doAdd()
	{
		// Returns when nothing is selected, so an empty press changes neither list.
		Object[] selectedObjects = m_availableDataJList.getSelectedValues();
		if (selectedObjects == null || selectedObjects.length == 0)
			return;

		m_availableDataJList.removeObjects(selectedObjects);
		m_selectedDataJList.addObjects(selectedObjects);
		// Moved items are appended to the right list unsorted, then selected and scrolled into
		// view.
		m_selectedDataJList.selectObjects(selectedObjects);

	}// end doAdd


	// Get objects from right list and put them in left list.
	private
	void doRemove()
	{
		Object[] selectedObjects = m_selectedDataJList.getSelectedValues();
		if (selectedObjects == null || selectedObjects.length == 0)
		   return;

		m_selectedDataJList.removeObjects(selectedObjects);
		m_availableDataJList.addObjects(selectedObjects);
		// Returned items are re-sorted into the available list before being selected, so their
		// original positions come back.
		m_availableDataJList.sort();
		m_availableDataJList.selectObjects(selectedObjects);

	}// end doRemove


	// Add all objects into the right list.
	private
	void doAddAll()
	{
		Object[] allAvaliableObjects = m_availableDataJList.getAllObjects();
		if (allAvaliableObjects == null || allAvaliableObjects.length == 0)
			return;

		// All items are moved at once, and the selected list is sorted afterwards so that earlier
		// picks and new ones interleave in order.
		m_availableDataJList.removeAllElements();
		m_selectedDataJList.addObjects(allAvaliableObjects);
		m_selectedDataJList.sort();
		m_selectedDataJList.selectObjects(allAvaliableObjects);

	}// end doAddAll


	private
	void doRemoveAll()
	{
		Object[] allSeletedObjects = m_selectedDataJList.getAllObjects();
		if (allSeletedObjects == null || allSeletedObjects.length == 0)
			return;

		m_selectedDataJList.removeAllElements();
		m_availableDataJList.addObjects(allSeletedObjects);
		m_availableDataJList.sort();
		m_availableDataJList.selectObjects(allSeletedObjects);

	}// end doRemoveAll


	////////////////////////////////////////////// TESTING METHODS //////////////////////////////////////////
	public static
	void main(String[] args)
	{
		JFrame f = new JFrame();

		SelectListsPanel slp =
				new SelectListsPanel(
						"Add", "Remove", "Add all", "Remove all",
						Locale.getDefault());
		f.getContentPane().add(slp, BorderLayout.CENTER);
		f.pack();

		ArrayList list = new ArrayList();
		list.add("aaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
		list.add("bbbbbbbbbbbbbbbbbbbbbbbbb");
		list.add("cccccccccccccccccccc");
		list.add("ddddddddddddddddddddddd");
		list.add("eeeeeeeeeeeeeeeeeeeeeee");
		list.add("ffffffffffffffffffffffffffffffff");
		list.add("gggggggggggggggggggg");
		list.add("hhhhhhhhhhhhhhhh");
		list.add("iiiiiiiiiiiiiiiiiiiiii");
		list.add("jjjjjjjjjjjjjjjj");
		list.add("kkkkkkkkkkkkkkkk");
		list.add("llllllllll");
		list.add("mmmmm");
		list.add("oooooooooooo");
		list.add("ppppppppp");
		list.add("qqqqqqqq");
		list.add("rrrrrrrrrr");
		list.add("ssssssss");
		list.add("tttttttt");
		list.add("uuuuuuuuuuuuuuuuuuu");
		list.add("vvvv");
		list.add("xxxxx");
		list.add("yyyyyyyyyyyyy");
		list.add("zzzzzzzzzzzzzzzzzzzzzzz");
		// The uppercase entry sorts to the top when setAvailableData runs, which shows that
		// sorting is case-sensitive.
		list.add("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

		// The data is set after pack, so the list heights come from the empty lists while each
		// width is fixed by MyScrollPane.
		slp.setAvailableData(list);
		f.setVisible(true);

	}// end main


}// end SelectListsPanel
