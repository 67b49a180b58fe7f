/*
 * Runs a modal search dialog in which the user looks up a person or role participant, pages
 * through the matches and picks one to hand back to a ParticipantPanel. The constructor builds,
 * wires and lays out the widgets and then calls setParticipantAndType, which loads the profile
 * names for the type and, through setProfileAttributesCB, that profile's attributes. A search
 * builds a filter from the attribute, operator and input text, asks WfDesignerCommunicator for
 * name/DN pairs and shows only the names in a sortable one-column table. Picking a row rebuilds a
 * Participant from its name plus the DN kept in a shared identity map. OK pushes that participant
 * to the panel, while Cancel or closing the window clears it.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.ui.CustomJDialog;
import com.ibm.itim.util.ui.CustomJTextField;
import com.ibm.itim.util.ui.TableSorter;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.applet.I18NHashTable;
import com.ibm.itim.webclient.applet.ResultObj;
import com.ibm.itim.webclient.util.SearchFilterUtil;
import com.ibm.itim.webclient.workflow.designer.ErrorObject;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class SelectParticipantDialog extends CustomJDialog implements ActionListener {

	protected static PDLogger traceLogger = JLogUtil.getTraceLogger(
			SelectParticipantDialog.class.getName());

	/**
	 * Operator labels, in this order; the chosen index plus one is what createFilterString passes
	 * as the operation, so reordering the array changes the meaning of each choice.
	 */
	private final static String[] EXP_CONST = new String[] {
		AppletUtil.getI18NLabel("contains"),
		AppletUtil.getI18NLabel("notContains"),
		AppletUtil.getI18NLabel("equals"),
		AppletUtil.getI18NLabel("lessThan"),
		AppletUtil.getI18NLabel("greaterThan")};

	private PropertiesDialog m_propsDialog;
	private ParticipantPanel m_participantPanel;

	private JTextField m_nameTF;

	private JComboBox m_profilesCB;
	private JComboBox m_profileAttributesCB;
	private JComboBox m_expressionsCB;
	private JTextField m_searchInputTF;
	private JButton m_searchButton;
	private JButton m_searchNextButton;
	private JButton m_okButton;
	private JButton m_cancelButton;

	private SearchResultsTable m_searchResultsTable;

	private Participant m_participant; // the participant selected in the table

	private String m_searchType; // participant type being searched ("P" or "R")

	/**
	 * Picks the escalation form of the title and is passed into every Participant this dialog
	 * creates.
	 */
	private boolean m_forEscalation;

	/**
	 * Attribute key/label table for the selected profile: get(key) yields the shown label, and
	 * getKey(label) maps a combo choice back to the attribute key.
	 */
	private I18NHashTable m_customLabelsHashTable;
	/**
	 * Same key/label mapping, but for profile names, used to fill and read the profile combo.
	 */
	private I18NHashTable m_customLabelsHashTableForProfile;
    
    /**
     * Display name to DN for the rows now in the table; replaced by each new search and added to
     * by each Next page.
     */
    private IdentityHashMap m_participantName_DnHashtable;

	/**
	 * Order matters: initComponents must create the fields before listeners are attached and the
	 * layout is built, and setParticipantAndType then needs m_nameTF and m_participantPanel
	 * already set.
	 */
	SelectParticipantDialog(PropertiesDialog propsDialog,
							ParticipantPanel participantPanel,
							Participant p,
							String type,
							boolean forEscalation) {
		super(propsDialog, true);
		m_propsDialog = propsDialog;
		m_participantPanel = participantPanel;
		m_forEscalation = forEscalation;

		initComponents();
		addListeners();
		addComponents();

		setParticipantAndType(p, type);

		applyComponentOrientation(ComponentOrientation.getOrientation(
				AppletUtil.getLocale()));
	}

	/**
	 * Resets the dialog for a new participant type and reloads its profiles; it is safe to call
	 * again on a reused dialog because it clears the results table first.
	 */
	void setParticipantAndType(Participant p, String type) {
		setParticipant(p);
		m_searchType = type;
		String title = (m_forEscalation) ? AppletUtil.getI18NLabel(
				"participantTitleEsc") : AppletUtil.getI18NLabel("participantTitle");
        // Adds a separating space only when the label lacks one, e.g. "Select" becomes "Select "
        // before the type label is appended.
        title = title + (title.endsWith(" ") ? "" : " ");
		title = title + m_participantPanel.getLabelByType(type);
		setTitle(title);

        clearSearchInputs();
        
        // Any type other than P or R leaves the category null for the profile lookup.
        String category = null;
    	if (type.equalsIgnoreCase("P")) {
    		category = "Person";
    	} else if (type.equalsIgnoreCase("R")) {
    		category = "Role";
    	}		
		try {
			ArrayList profiles = WfDesignerCommunicator.getInstance().getEntityNamesByEntityType(null, category);

			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, this, "setParticipantAndType()", "profiles = " + profiles);
			}

			// With no profile list the profile and attribute combos keep their previous contents.
			if (profiles != null)	{			
				ResultObj resultObj = WfDesignerCommunicator.getInstance().getCustomLabelsHashTable(profiles);
				m_customLabelsHashTableForProfile = (I18NHashTable)resultObj.getReturnValue();
				if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
					traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()", "m_customLabelsHashTable == " + m_customLabelsHashTable);
				}

				// The combo shows labels, not profile keys; setProfileAttributesCB is called
				// directly so the attribute list matches the profile that ends up selected.
				setComboBox(m_profilesCB, m_customLabelsHashTableForProfile.getSortedValues());
				setProfileAttributesCB();
			}
		}
		catch (WfAppletException wfe) {
			AppletUtil.takeCareWfAppletException(this, wfe);
		}
	}

	/**
	 * Shows the participant's description in the read-only name field; null clears it.
	 */
	final void setParticipant(Participant p) {
		m_participant = p;
		if (p == null) {
			m_nameTF.setText("");
		}
		else {
			m_nameTF.setText(p.getDescription());
		}
	}

	Participant getParticipant() {
		return m_participant;
	}

	/**
	 * OK is refused while nothing is selected; otherwise the selection goes to the panel and the
	 * dialog hides but is not disposed.
	 */
	private void doOk() {
		if (m_participant == null) {
			UIUtil.showErrorMsgDialog(this,
									  AppletUtil.getI18NErrorMessage(
					"selectParticipantFirst"), AppletUtil.getLocale());
			return;
		}
		m_participantPanel.setParticipant(getParticipant());
		m_participantPanel.setEnableBrowseButton(true);
		m_participantPanel.setEnableTypeCB(true);
		// Next is disabled so that a reopened dialog can only page after a fresh search.
		m_searchNextButton.setEnabled(false);
		setVisible(false);
	}

	/**
	 * Clearing m_participant makes getParticipant return null after a cancel.
	 */
	private void doCancel() {
		m_participant = null;
		m_participantPanel.setEnableBrowseButton(true);
		m_participantPanel.setEnableTypeCB(true);
		m_searchNextButton.setEnabled(false);
		setVisible(false);
	}

	/**
	 * An empty or blank input is rejected; the default "*" passes. The profile label is mapped
	 * back to its key, and an empty filter is sent as null.
	 */
	private void doSearch() {

		// check if should alert to missing search input text
		if (m_searchInputTF.getText().trim().equals("")) {
			UIUtil.showErrorMsgDialog(this,
									  AppletUtil.getI18NErrorMessage(
					"missingSearchFilter") + "\n   " + AppletUtil.getI18NErrorMessage(
					"wildCharInfo"), AppletUtil.getLocale());
			return;
		}
		String filterString = createFilterString();

		String objectProfileName = m_customLabelsHashTableForProfile.getKey(m_profilesCB.getSelectedItem().toString());

		Object participantNameDNList = WfDesignerCommunicator.getInstance().
			searchAndGetParticipants(m_searchType,
										 objectProfileName,
									 (filterString.equals("")) ? null :
									 filterString,
									 forWorkOrder());

		// check if error retrieving participants
		if (participantNameDNList instanceof ErrorObject) {
			// check if session timed out
			if (!AppletUtil.checkSessionTimedOut(this,
												 (ErrorObject)
												 participantNameDNList)) {
				UIUtil.showErrorMsgDialog(this,
										  ( (ErrorObject)
										   participantNameDNList).getErrorMsg(),
										  AppletUtil.getLocale());
			}
			return;
		}
		// The reply is an ErrorObject, null, the text "null", or a collection of String[] name/DN
		// pairs; the first three end the search without changing Next.
		if ((participantNameDNList == null) || participantNameDNList.equals(
				"null") || (((Collection) participantNameDNList).size() == 0)) {
			UIUtil.showMsgDialog(this,
								 AppletUtil.getI18NMessage("noResultsWereFound"),
								 AppletUtil.getLocale());
			m_searchResultsTable.setParticipants(null);
		}
		else {
            // A new map per search, so DNs from earlier searches do not stay behind.
            m_participantName_DnHashtable = new IdentityHashMap();
			ArrayList participantsList = getParticipantArrayList( (Collection)
				participantNameDNList);
			m_searchResultsTable.setParticipants(participantsList);
			m_searchNextButton.setEnabled(true);
		}
	}

	/**
	 * Only the type and work-order flag are sent here; the profile and filter of the last doSearch
	 * are not passed again. Rows and map entries are appended, and an empty page disables Next.
	 */
	private void doSearchNext() {

        Object participantNameDNList = WfDesignerCommunicator.getInstance().searchNextAndGetParticipants(m_searchType, forWorkOrder());

		// check if error retrieving participants
		if (participantNameDNList instanceof ErrorObject) {
			// check if session timed out
			if (!AppletUtil.checkSessionTimedOut(this,
												 (ErrorObject)
												 participantNameDNList)) {
				UIUtil.showErrorMsgDialog(this,
										  ( (ErrorObject)
										   participantNameDNList).getErrorMsg(),
										  AppletUtil.getLocale());
			}
			return;
		}
		if ((participantNameDNList == null) || participantNameDNList.equals(
				"null") || (((Collection) participantNameDNList).size() == 0)) {
			UIUtil.showMsgDialog(this,
								 AppletUtil.getI18NMessage(
					"noMoreResultsWereFound"), AppletUtil.getLocale());
			m_searchNextButton.setEnabled(false);
		}
		else {
			ArrayList participantsList = getParticipantArrayList( (Collection)
				participantNameDNList);
			m_searchResultsTable.addParticipants(participantsList);
		}
	}

	/**
	 * Each element is a String[] holding the display name at index 0 and the DN at index 1; the
	 * map entries are added as a side effect.
	 */
	private ArrayList getParticipantArrayList(Collection participantNameDNList) {
		ArrayList participantsList = new ArrayList();
		Participant participant = null;
		for (Iterator i = participantNameDNList.iterator(); i.hasNext(); ) {
            String[] participantResult = (String[])i.next();
            String participantName = new String(participantResult[0]);
            String participantDN = participantResult[1];
            // Rows hold only the display name, so this map is how a selected row gets back its DN.
            // Each row's name is a String of its own and the map compares keys by identity, so two
            // results with the same name keep their own DNs.
            m_participantName_DnHashtable.put(participantName, participantDN);
            participant = Participant.create(null,
									participantDN,
									participantName,
									m_searchType,
									m_forEscalation);			
			participantsList.add(participant);
		}
		return participantsList;
	}

	/**
	 * Builds the search filter from the attribute key, the 1-based operator index and the trimmed
	 * input, e.g. "equals" at index 2 gives operation 3; it returns null when no attribute is
	 * selected.
	 */
	private String createFilterString() {
		String filter = "";
		Object selectedObj = m_profileAttributesCB.getSelectedItem();
		if (selectedObj == null)
			return null;
		String selectedAttr = m_customLabelsHashTable.getKey(selectedObj.toString());
		String value = m_searchInputTF.getText().trim();
		int operationIndex = m_expressionsCB.getSelectedIndex() + 1;

		filter = SearchFilterUtil.createFilter(selectedAttr, operationIndex, value);

		// if we are in the work order and this is a person search and the search 
		// was not specifically by mail attribute
		if (m_searchType.equals("P") &&
			!selectedAttr.equals("mail") &&
			forWorkOrder()) {
			// For a person search in a work order, a result F from createFilter becomes
			// "(&(mail=*)F)", so only entries that have a mail value match, unless the search is
			// already on mail.
			String mailFilter = "(mail=*)";
			filter = "(&" + mailFilter + filter + ")";
		}

		return filter;
	}

	/**
	 * A DefaultComboBoxModel built from a non-empty array starts with its first item selected, so
	 * the old selection is dropped.
	 */
	private void setComboBox(JComboBox cb, Collection values) {
		cb.setModel(new DefaultComboBoxModel(values.toArray()));
    }

    /**
     * True while the properties dialog is showing a work-order node; this changes both the filter
     * and the search calls.
     */
    private boolean forWorkOrder() {
        return m_propsDialog.getSelectedPropsPanel() instanceof
            PropsPanelNodeWorkOrder;
    }

	private void initComponents() {
		m_nameTF = new CustomJTextField(10);

		m_profilesCB = new JComboBox();
		m_profileAttributesCB = new JComboBox();
		m_expressionsCB = new JComboBox(EXP_CONST);
		// The search input starts as "*", so a search with no typing is allowed.
		m_searchInputTF = new CustomJTextField("*");

		setComboRenderer(m_profilesCB);
		setComboRenderer(m_profileAttributesCB);
		setComboRenderer(m_expressionsCB);

		m_searchButton = UIUtil.createJButton(AppletUtil.getI18NLabel("search"),
											  AppletUtil.SMALL_BUTTON_MARGIN);
		m_searchNextButton = UIUtil.createJButton(AppletUtil.getI18NLabel("next"),
			AppletUtil.SMALL_BUTTON_MARGIN);
		m_searchNextButton.setEnabled(false);

		m_okButton = UIUtil.createJButton(AppletUtil.getI18NLabel("ok"),
										  AppletUtil.BIG_BUTTON_MARGIN);
		m_cancelButton = UIUtil.createJButton(AppletUtil.getI18NLabel("cancel"),
			AppletUtil.BIG_BUTTON_MARGIN);
		m_searchButton.setToolTipText(AppletUtil.getI18NLabel("search"));
		m_searchNextButton.setToolTipText(AppletUtil.getI18NLabel("searchNext"));

		// The table is wrapped in a TableSorter, which is why getMyModel has to unwrap it to reach
		// the row data.
		TableSorter tableSorter = new TableSorter(new SearchResultsTableModel(
				this));
		m_searchResultsTable = new SearchResultsTable(this, tableSorter);
		tableSorter.addMouseListenerToHeaderInTable(m_searchResultsTable);

		m_nameTF.setEditable(false);

		// set tab moving
		m_expressionsCB.setNextFocusableComponent(m_searchInputTF);
		// Tab order runs from the operator combo through the input, Search, Next, OK and Cancel,
		// then wraps back to the profile combo.
		m_searchInputTF.setNextFocusableComponent(m_searchButton);
		m_searchButton.setNextFocusableComponent(m_searchNextButton);
		m_searchNextButton.setNextFocusableComponent(m_okButton);
		m_okButton.setNextFocusableComponent(m_cancelButton);
		m_cancelButton.setNextFocusableComponent(m_profilesCB);
	}
	
	/**
	 * Gives each combo a renderer that copies the list's component orientation onto every item, so
	 * right-to-left locales lay out entries to match the popup.
	 */
	public void setComboRenderer (JComboBox combobox) {
		combobox.setRenderer(new DefaultListCellRenderer() {
	        public Component getListCellRendererComponent(
                JList list,
                Object value,
	                int index,
	                boolean isSelected,
	                boolean cellHasFocus) {
	            Component rendComp = super.getListCellRendererComponent(
					list, value, index, isSelected, cellHasFocus);	        
			rendComp.setComponentOrientation(list.getComponentOrientation());
	            return rendComp;
	    }
	});
	}

	private void addListeners() {
		m_okButton.addActionListener(this);
		m_cancelButton.addActionListener(this);
		m_searchButton.addActionListener(this);
		m_searchNextButton.addActionListener(this);
		// The profile combo is listened to so that choosing another profile reloads its attribute
		// list.
		m_profilesCB.addActionListener(this);
	}

	/**
	 * Lays out nine grid rows: name, separator, profile, attribute, operator with Search, input
	 * with Next, results, separator and buttons; the row counter advances after the last cell of
	 * each row.
	 */
	private void addComponents() {
		int row = 0;
		Container c = getContentPane();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		c.setLayout(gbl);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;

		JLabel label = new JLabel(AppletUtil.getI18NLabel("name"));
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 0);
		UIUtil.add(label, c, gbl, gbc, 0, row, 1, 1);

		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 5);
		UIUtil.add(m_nameTF, c, gbl, gbc, 1, row++, 2, 1);

		UIUtil.setInsets(gbc.insets, 5, 5, 0, 5);
		gbc.weightx = 1;
		UIUtil.add(new JSeparator(), c, gbl, gbc, 0, row++, 3, 1);

		gbc.weightx = 0;
		label = new JLabel(AppletUtil.getI18NLabel("searchBy"));
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 0);
		UIUtil.add(label, c, gbl, gbc, 0, row, 1, 1);

		gbc.weightx = 1;
		UIUtil.add(m_profilesCB, c, gbl, gbc, 1, row++, 1, 1);

		gbc.weightx = 0;
		label = new JLabel(AppletUtil.getI18NLabel("where"));
		UIUtil.add(label, c, gbl, gbc, 0, row, 1, 1);

		gbc.weightx = 1;
		UIUtil.add(m_profileAttributesCB, c, gbl, gbc, 1, row++, 1, 1);

		UIUtil.add(m_expressionsCB, c, gbl, gbc, 1, row, 1, 1);

		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 5);
		UIUtil.add(m_searchButton, c, gbl, gbc, 2, row++, 1, 1);

		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 0);
		UIUtil.add(m_searchInputTF, c, gbl, gbc, 1, row, 1, 1);

		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 5);
		UIUtil.add(m_searchNextButton, c, gbl, gbc, 2, row++, 1, 1);
		gbc.fill = GridBagConstraints.BOTH;

		gbc.anchor = GridBagConstraints.WEST;
		// Only the results scroll pane gets vertical weight, so it takes all extra height when the
		// dialog grows.
		gbc.weighty = 1;
		JScrollPane sc = new JScrollPane(m_searchResultsTable);
		UIUtil.add(sc, c, gbl, gbc, 0, row++, 3, 1);

		gbc.weighty = 0;
		UIUtil.add(new JSeparator(), c, gbl, gbc, 0, row++, 3, 1);

		UIUtil.setInsets(gbc.insets, 5, 5, 5, 5);
		UIUtil.add(createOkCancelPanel(), c, gbl, gbc, 0, row++, 3, 1);
	}

	/**
	 * Dispatches on the event source by identity; only the five components registered in
	 * addListeners should get here, and any other source throws.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()", "src == " + src);
		}

		if (src == m_okButton) {
			traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()", "src == m_okButton");
			doOk();
		}
		else if (src == m_cancelButton) {
			traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()", "src == m_cancelButton");
			doCancel();
		}
		else if (src == m_searchButton) {
			traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()", "src == m_searchButton");
			doSearch();
		}
		else if (src == m_searchNextButton) {
			traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()", "src == m_searchNextButton");
			doSearchNext();
		}
		else if (src == m_profilesCB) {
			traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()", "src == m_profilesCB");
			setProfileAttributesCB();
		}
		else
			throw new RuntimeException("ActionEvent from invalid src: " + src);
	}


	/**
	 * Fetches the attributes for the selected profile's key, and a null reply leaves the current
	 * attribute list as it is.
	 */
	private void setProfileAttributesCB() {
		Object selectedProfile = m_profilesCB.getSelectedItem();
		if (selectedProfile == null)
			return;
		String selectedProfileKey = m_customLabelsHashTableForProfile.getKey(selectedProfile.toString());
		Object profileAttributes = WfDesignerCommunicator.getInstance().getAttributes(selectedProfileKey);

		if (profileAttributes != null) {
			if (profileAttributes instanceof ErrorObject) {
				if (!AppletUtil.checkSessionTimedOut(this, (ErrorObject) profileAttributes)) {
					// A timed-out session is handled by checkSessionTimedOut; any other error
					// message is shown here.
					UIUtil.showErrorMsgDialog(this,
						((ErrorObject) profileAttributes).getErrorMsg(), AppletUtil.getLocale());
				}
			} else {
				ResultObj resultObj = WfDesignerCommunicator.getInstance().getCustomLabelsHashTable((Collection)profileAttributes);
				m_customLabelsHashTable = (I18NHashTable)resultObj.getReturnValue();
				if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
					traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()", "m_customLabelsHashTable == " + m_customLabelsHashTable);
				}
				setComboBox(m_profileAttributesCB, m_customLabelsHashTable.getSortedValues());
				// After the combo is refilled, the default attribute is the label for "cn" for
				// persons or "errolename" for roles; if that label is missing, the first sorted
				// label stays selected.
				Object fullName;
				Object name;
				if (m_searchType.equals("P")) {
					fullName = m_customLabelsHashTable.get("cn");
					if((fullName != null) && !fullName.equals(""))
						m_profileAttributesCB.setSelectedItem(fullName);
				} else if (m_searchType.equals("R")) {
					name = m_customLabelsHashTable.get("errolename");
					if((name != null) && !name.equals(""))
						m_profileAttributesCB.setSelectedItem(name);
				}
			}
		}
	}

	public void showThisDialog() {
		super.showThisDialog();
	}

	/**
	 * Closing the window has the same effect as Cancel, including clearing the selected
	 * participant.
	 */
	public void closeThisDialog() {
		// closing the dialog acts as a cancel
		doCancel();
	}

	/**
	 * Centers on the properties dialog when there is one, else on the screen.
	 */
	public Point getPreferredLocation() {
		return (m_propsDialog == null) ? UIUtil.getCenterPointOnScreen(this) :
			UIUtil.getCenterPointOnComponent(this, m_propsDialog);
	}

	/**
	 * Only the results are cleared; the input text, operator and combos keep their values.
	 */
	private void clearSearchInputs() {
		m_searchResultsTable.setParticipants(null);
	}

	private JPanel createOkCancelPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panel.add(m_okButton);
		panel.add(m_cancelButton);
		return panel;
	}

	/**
	 * Holds one column of display names; names are the only data kept in rows, so DNs come from
	 * the dialog's map.
	 */
	private static class SearchResultsTableModel extends DefaultTableModel {
		private final String[] columnNames;
		private final SelectParticipantDialog dialog;

		private SearchResultsTableModel(SelectParticipantDialog dialog) {
			this.dialog = dialog;
			columnNames = new String[] {AppletUtil.getI18NLabel("name")};
			setColumnIdentifiers(columnNames);
		}

		//makes cells non editable
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		/**
		 * Removes rows from last to first so each index stays valid while earlier rows remain;
		 * null then adds nothing, which clears the table.
		 */
		private void setParticipants(Collection participants) {
			for (int i = getRowCount() - 1; i >= 0; i--) {
				removeRow(i);
			}
			addParticipants(participants);
		}

		private void addParticipants(Collection participants) {
			if (participants == null) {
				return;
			}
			for (Iterator i = participants.iterator(); i.hasNext(); ) {
				Participant p = (Participant) i.next();
				String[] dataArray = new String[] {p.getDescription()};
				addRow(dataArray);
			}
		}

	}

	/**
	 * Single-row selection table that tells the dialog about each new selection and applies its
	 * own component orientation to renderers and editors.
	 */
	static class SearchResultsTable extends JTable {
		final SelectParticipantDialog dialog;

		private SearchResultsTable(SelectParticipantDialog dialog,
								   TableModel model) {
			super(model);
			this.dialog = dialog;
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setPreferredScrollableViewportSize(new Dimension(500, 100));
			setCellSelectionEnabled(false);

			ListSelectionModel rowSM = getSelectionModel();
			rowSM.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// bypass multiple callbacks.
					if (e.getValueIsAdjusting()) {
						// Ignores the interim events fired while a selection is still changing, so
						// the dialog is only updated once per selection.
						return;
					}
					// ignore cleared selections
					ListSelectionModel lsm = (ListSelectionModel) e.getSource();
					// Cleared selections are ignored, so emptying the table, such as for a new
					// search, keeps the earlier chosen participant in the dialog until another row
					// is picked.
					if (lsm.isSelectionEmpty()) {
						return;
					}
					SearchResultsTable.this.dialog.setParticipant(getSelectedParticipant());
				}
			});

		}

		/**
		 * Builds the editor as JTable does, then sends the editor's Tab focus back to the table
		 * when none is set and applies the table's orientation.
		 */
		public Component prepareEditor(TableCellEditor editor, int row,
									   int column) {
			Object value = getValueAt(row, column);
			boolean isSelected = isCellSelected(row, column);
			Component comp = editor.getTableCellEditorComponent(this, value,
				isSelected, row, column);
			if (comp instanceof JComponent) {
				JComponent jComp = (JComponent) comp;
				if (jComp.getNextFocusableComponent() == null) {
					jComp.setNextFocusableComponent(this);
				}
			}
			comp.setComponentOrientation(getComponentOrientation());
			return comp;
		}

		public Component prepareRenderer(TableCellRenderer renderer, int row,
										 int column) {

			Object value = getValueAt(row, column);
			boolean isSelected = isCellSelected(row, column);
			// The cell counts as focused only at the row and column anchors together and only
			// while the table owns focus.
			boolean rowIsAnchor = (selectionModel.getAnchorSelectionIndex() ==
								   row);
			boolean colIsAnchor = (columnModel.getSelectionModel().
								   getAnchorSelectionIndex() == column);
			boolean hasFocus = (rowIsAnchor && colIsAnchor) && isFocusOwner();
			Component rendComp = renderer.getTableCellRendererComponent(this,
				value, isSelected, hasFocus, row, column);
			rendComp.setComponentOrientation(getComponentOrientation());
			return rendComp;
		}

		/**
		 * Assumes the model is the TableSorter built in initComponents, and unwraps it to reach
		 * the row data.
		 */
		SearchResultsTableModel getMyModel() {
			TableSorter tableSorter = (TableSorter) getModel();
			return (SearchResultsTableModel) tableSorter.getModel();
		}

		void addParticipants(Collection participants) {
			SearchResultsTableModel model = getMyModel();
			model.addParticipants(participants);
		}

		void setParticipants(Collection participants) {
			SearchResultsTableModel model = getMyModel();
			model.setParticipants(participants);
		}

		/**
		 * Reads the name through the table's own model at the view row, then takes the DN from the
		 * dialog's name map; a new Participant is built on every call.
		 */
		Participant getSelectedParticipant() {
			int selectedRow = getSelectedRow();
			if (selectedRow == -1) {
				return null;
			}
			else {
				TableModel model = getModel();
				String participantName = (String) model.getValueAt(selectedRow,
					0);
				Participant p = Participant.create(null,
					(String)dialog.m_participantName_DnHashtable.get(participantName),
					participantName,
					dialog.m_searchType,
					dialog.m_forEscalation);

				return p;
			}
		}

		void removeAllParticipants() {
			setParticipants(null);
		}

	}

}
