/*
 * Lays out a participant editor with an Add button on its first row, and a scrollable
 * single-selection list with a Delete button below it, using GridBagLayout. The constructor builds
 * the components, registers this panel as the buttons' listener, then places them. actionPerformed
 * sends each button to its handler by comparing the event source. main shows the panel alone in a
 * frame that exits the JVM when closed.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ParticipantsPanel extends JPanel implements ActionListener {

	private ParticipantsJList m_participantsJL;
	private JButton m_addButton;
	private JButton m_deleteButton;
	private ParticipantPanel m_participantPanel;
	
	ParticipantsPanel ()  {
		initComponents();
		addListeners();
		addComponents();
	}
	
	
	private void initComponents() {
		// The list keeps a reference back to this panel.
		m_participantsJL = new ParticipantsJList(this);
		m_addButton = UIUtil.createJButton(AppletUtil.getI18NLabel("add"), AppletUtil.SMALL_BUTTON_MARGIN);
		m_deleteButton = UIUtil.createJButton(AppletUtil.getI18NLabel("delete"), AppletUtil.SMALL_BUTTON_MARGIN);
	
		m_participantPanel = new ParticipantPanel(null, false);
	}
	

	private void addListeners() {
		m_addButton.addActionListener(this);
		m_deleteButton.addActionListener(this);
	}
	

	private void addComponents() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;

		// row is advanced after the Add button and after the Delete button, so Delete lands in row
		// 1 next to the top of the list.
		int row = 0;
		
		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_participantPanel, this, gbl, gbc, 0, row, 1, 1);

		// Weight 0 keeps the button column at its natural width, so the editor and list take any
		// extra horizontal space.
		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_addButton, this, gbl, gbc, 1, row++, 1, 1);
		
		gbc.weightx = 1;
		gbc.weighty = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);		
		JScrollPane scPane = new JScrollPane(m_participantsJL);	
		// The list spans three rows in column 0 with both weights 1, so it absorbs extra space in
		// both directions.
		UIUtil.add( scPane, this, gbl, gbc, 0, row, 1, 3);
		
		gbc.weightx = 0;
		gbc.weighty = 0;

		UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
		UIUtil.add(m_deleteButton, this, gbl, gbc, 1, row++, 1, 1);
	}
	

	public void actionPerformed (ActionEvent e) {
		Object src = e.getSource();
		if (src == m_addButton) {
			doAdd();
		} else if (src == m_deleteButton) {
			doDelete();
		}
	}
	

	private void doAdd () {
	}
	

	private void doDelete() {
	}
	
	
	/**
	 * A static nested class, so it reaches the panel only through the field set in its
	 * constructor.
	 */
	private static class ParticipantsJList extends JList implements ListSelectionListener {
		
		private final ParticipantsPanel participantsPanel;
		
		private ParticipantsJList(ParticipantsPanel participantsPanel) {
			super(new DefaultListModel());
			this.participantsPanel = participantsPanel;
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setVisibleRowCount(4);
			addListSelectionListener(this);
		}
		
		public void valueChanged(ListSelectionEvent e) {
			// This method seems to get called twice, once when you click on the item in the list and once after.
			// The goal here is to only call it the one time.
			if (e.getValueIsAdjusting()) {
				return;
			}
			JList theList = (JList)e.getSource();
			if (theList.isSelectionEmpty()) {
				// nothing selected
			}
		}
		

		/**
		 * The cast depends on the DefaultListModel installed by the constructor.
		 */
		public DefaultListModel getMyModel() {
			return (DefaultListModel)getModel();
		}
		
	}
	
	
	/**
	 * Standalone launcher: shows the panel packed in a frame at (300, 300) and calls System.exit
	 * when the window closes.
	 */
	public static void main(String[] args) {
		
		JFrame f = new JFrame();
		f.getContentPane().add(new ParticipantsPanel());
		f.pack();
		f.setLocation(300, 300);
		f.setVisible(true);
		f.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {System.exit(0);}
			});
	}
}
