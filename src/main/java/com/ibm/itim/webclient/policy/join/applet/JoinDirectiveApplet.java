/*
 * Lists join directives in a read-only table, filtered by a service type combo box, and opens an
 * editor dialog on the selected row. init fetches every directive and privilege rule once into two
 * maps. Changing the combo only refilters those maps locally, though the custom labels of the
 * shown attributes are fetched from the server each time. Selecting a row fills the shared editor
 * panel and shows a single editor dialog that is created on first use and then reused.
 * updateJdInfo rewrites the matching rows in place.
 */
package com.ibm.itim.webclient.policy.join.applet;

import com.ibm.itim.apps.ejb.policy.PrivilegeRuleInfo;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.applet.I18NHashTable;
import com.ibm.itim.webclient.applet.ResultObj;
import com.ibm.itim.webclient.policy.join.PassbackPolicyData;
import com.ibm.itim.webclient.util.SessionExtenderApplet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * The join directive applet: a table of the join directives of all service
 * types, or of the one chosen, with their privilege rules. Selecting a row
 * opens the editor dialog on that directive.
 */
public class JoinDirectiveApplet extends SessionExtenderApplet
		implements ItemListener, ListSelectionListener {

	/** background of the pages of the web client */
	public static final Color COLOR_PAGE = new Color(231, 231, 207);

	private JoinDirectiveCommunicator m_communicator;
	private EditorDialogPanel m_editorDialogPanel;
	private EditorDialog m_editorDialog;
	private JComboBox m_serviceTypeCB;
	private JDTable m_table;

	/** the join directives and privilege rules of all service types */
	private Map m_jdInfoMap;
	private Map m_prInfoMap;

	public void init() {
		super.init(getParameter("sessionId"));

		Locale locale = getLocaleFromParam();
		setLocale(locale);
		// JDTool is set up before the combo box and table, whose captions come from its instance.
		JDTool.create(locale, getAppletContext(), getCodeBase());

		m_communicator = new JoinDirectiveCommunicator();
		m_editorDialogPanel = new EditorDialogPanel(this);
		m_table = new JDTable();
		m_table.getSelectionModel().addListSelectionListener(this);

		m_serviceTypeCB = new JComboBox();
		// Index 0 is the all-services entry, which showJoinDirectives treats as no filter.
		m_serviceTypeCB.addItem(JDTool.getInstance().ALL_SERVICES);
		ResultObj resultObj = m_communicator.getServiceTypes();
		// A failed fetch leaves only the all-services entry.
		if (!showError(resultObj) && resultObj.getReturnValue() != null) {
			for (Iterator i = ((Collection) resultObj.getReturnValue()).iterator(); i.hasNext();) {
				m_serviceTypeCB.addItem(i.next());
			}
		}
		// The listener is added after the items. Adding the first item to an empty combo box
		// selects it and fires an item event, which would otherwise call showJoinDirectives before
		// the maps are loaded.
		m_serviceTypeCB.addItemListener(this);

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEADING));
		top.setBackground(COLOR_PAGE);
		top.add(new JLabel(JDTool.getInstance().SERVICE_TYPE));
		top.add(m_serviceTypeCB);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(COLOR_PAGE);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(m_table), BorderLayout.CENTER);
		getRootPane().applyComponentOrientation(ComponentOrientation.getOrientation(locale));

		// Runs last, once the table and combo box it reads exist.
		loadJoinDirectives();
	}

	JoinDirectiveCommunicator getCommunicator() {
		return m_communicator;
	}

	EditorDialogPanel getEditorDialogPanel() {
		return m_editorDialogPanel;
	}

	JDTable getTable() {
		return m_table;
	}

	void showErrorMsgEmptyCustomData() {
		UIUtil.showErrorMsgDialog(this, JDTool.getI18NErrorMessage("emptyCustomData"), JDTool.getLocale());
	}

	void showErrorMsgEmptyPrecedenceSeq() {
		UIUtil.showErrorMsgDialog(this, JDTool.getI18NErrorMessage("emptyPrecedenceSeq"), JDTool.getLocale());
	}

	/**
	 * Fetches the join directives and privilege rules of all service types and
	 * shows those of the chosen one.
	 */
	private void loadJoinDirectives() {
		ResultObj resultObj = m_communicator.getAllJoinDirectives();
		// On failure both maps stay null and the table stays empty.
		if (showError(resultObj)) {
			return;
		}
		PassbackPolicyData data = (PassbackPolicyData) resultObj.getReturnValue();
		m_jdInfoMap = data.getJdInfoMap();
		m_prInfoMap = data.getPrInfoMap();
		showJoinDirectives();
	}

	private void showJoinDirectives() {
		Map jdInfos = m_jdInfoMap;
		if (m_serviceTypeCB.getSelectedIndex() > 0) {
			// Any index above 0 holds a service type name returned by the server.
			jdInfos = JDTool.getJoinDirectives(m_jdInfoMap, (String) m_serviceTypeCB.getSelectedItem());
		}
		List rows = new ArrayList();
		List attributeNames = new ArrayList();
		if (jdInfos != null) {
			for (Iterator i = jdInfos.values().iterator(); i.hasNext();) {
				JoinDirectiveInfo jdInfo = (JoinDirectiveInfo) i.next();
				rows.add(new JDInfoWrapper(jdInfo, getPrivilegeRule(jdInfo.getAttributeName())));
				attributeNames.add(jdInfo.getAttributeName());
			}
		}
		// Labels stay null when nothing is shown or the label request fails; setRows then shows
		// the attribute name as its own label.
		I18NHashTable labels = null;
		if (!attributeNames.isEmpty()) {
			ResultObj resultObj = m_communicator.getCustomLabelsHashTable(attributeNames);
			if (!resultObj.isError()) {
				labels = (I18NHashTable) resultObj.getReturnValue();
			}
		}
		m_table.setRows(rows, labels);
	}

	// the privilege rule of the attribute, or null
	private PrivilegeRuleInfo getPrivilegeRule(String attributeName) {
		// Scans every rule and returns the first one with the same attribute name. The service
		// type is not compared, and a null name matches nothing.
		if (m_prInfoMap == null) {
			return null;
		}
		for (Iterator i = m_prInfoMap.values().iterator(); i.hasNext();) {
			PrivilegeRuleInfo prInfo = (PrivilegeRuleInfo) i.next();
			if (prInfo != null && attributeName != null && attributeName.equals(prInfo.getAttributeName())) {
				return prInfo;
			}
		}
		return null;
	}

	/**
	 * Shows the error of a failed request, unless the session timed out;
	 * returns whether the request failed.
	 */
	private boolean showError(ResultObj resultObj) {
		if (!resultObj.isError()) {
			return false;
		}
		// Every error returns true, but the dialog appears only when the session has not timed out
		// and the result asks to be shown.
		if (!JDTool.isSessionTimedOut(this, resultObj) && resultObj.showError()) {
			UIUtil.showErrorMsgDialog(this, resultObj.getMessage(), JDTool.getLocale());
		}
		return true;
	}

	public void itemStateChanged(ItemEvent e) {
		// A new selection also fires a DESELECTED event for the old item. Only SELECTED redraws,
		// so the table is rebuilt once per change.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			checkSessionTimeout();
			showJoinDirectives();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// Waits for the last event of a selection change. A cleared selection, as when setRows
		// empties the model, gives no wrapper, so nothing opens.
		if (e.getValueIsAdjusting()) {
			return;
		}
		JDInfoWrapper wrapper = m_table.getSelectedJDInfo();
		if (wrapper == null) {
			return;
		}
		checkSessionTimeout();
		m_editorDialogPanel.setJoinDirectiveInfo(wrapper.getJDInfo(), wrapper.getPRInfo());
		m_editorDialogPanel.setEnabled(true);
		// Created once and reused for later selections.
		if (m_editorDialog == null) {
			m_editorDialog = new EditorDialog(this);
		}
		m_editorDialog.showThisDialog();
	}

	private Locale getLocaleFromParam() {
		String localeString = getParameter("locale");
		if (localeString == null || localeString.length() == 0) {
			return Locale.getDefault();
		}
		// For "en_US" this gives language en and country US; for "fr" the country is empty.
		StringTokenizer st = new StringTokenizer(localeString, "_");
		String language = st.nextToken();
		return new Locale(language, st.hasMoreTokens() ? st.nextToken() : "");
	}

	/**
	 * The table of join directives: attribute name, its label, the join
	 * directive and its description.
	 */
	class JDTable extends JTable {

		/**
		 * Model index of the column that holds the JDInfoWrapper; the description is in the column
		 * after it.
		 */
		private static final int COL_DIRECTIVE = 2;

		private DefaultTableModel m_model;

		JDTable() {
			m_model = new DefaultTableModel(new Object[] { JDTool.getInstance().ATTRIBUTE_NAME,
					JDTool.getInstance().LABEL, JDTool.getInstance().JOIN_DIRECTIVE,
					JDTool.getInstance().DESCRIPTION }, 0) {
				// No cell can be edited in place; selecting a row opens the editor instead.
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};
			setModel(m_model);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			getTableHeader().setReorderingAllowed(false);
		}

		void setRows(List wrappers, Map labels) {
			// Clears every row first, which also clears the selection.
			m_model.setRowCount(0);
			for (Iterator i = wrappers.iterator(); i.hasNext();) {
				JDInfoWrapper wrapper = (JDInfoWrapper) i.next();
				String attributeName = wrapper.getJDInfo().getAttributeName();
				Object label = (labels == null) ? null : labels.get(attributeName);
				m_model.addRow(new Object[] { attributeName, (label == null) ? attributeName : label,
						wrapper, wrapper.getJDInfo().getDescription() });
			}
		}

		JDInfoWrapper getSelectedJDInfo() {
			// No sorter is set, so the selected view row is also the model row.
			int row = getSelectedRow();
			return (row == -1) ? null : (JDInfoWrapper) m_model.getValueAt(row, COL_DIRECTIVE);
		}

		/**
		 * Shows the saved join directive and privilege rule in the row of the
		 * same attribute and service type.
		 */
		void updateJdInfo(JoinDirectiveInfo jdInfo, PrivilegeRuleInfo prInfo) {
			for (int row = 0; row < m_model.getRowCount(); row++) {
				JDInfoWrapper wrapper = (JDInfoWrapper) m_model.getValueAt(row, COL_DIRECTIVE);
				JoinDirectiveInfo rowInfo = wrapper.getJDInfo();
				// Service profile names go through String.valueOf, so two null names match each
				// other. Every matching row is updated, not only the first.
				if (rowInfo.getAttributeName().equals(jdInfo.getAttributeName())
						&& String.valueOf(rowInfo.getServiceProfileName()).equals(
								String.valueOf(jdInfo.getServiceProfileName()))) {
					wrapper.setJDInfo(jdInfo);
					wrapper.setPRInfo(prInfo);
					// Setting the same wrapper again fires a cell update, so the table repaints
					// the changed directive.
					m_model.setValueAt(wrapper, row, COL_DIRECTIVE);
					m_model.setValueAt(jdInfo.getDescription(), row, COL_DIRECTIVE + 1);
				}
			}
		}
	}
}
