/*
 * Shows the properties of a JavaScript activity node as one flat form instead of the base class's
 * tabbed pane: ID, name, description, join and split type, and a script area. The constructor
 * builds the inherited components and then lays them out. Reading and writing the activity is
 * inherited unchanged, so the script area edits the activity's on-complete script.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

/**
 * Implementation for JavaScript's node GUI
 */
class PropsPanelNodeJavascript extends PropsPanelNodeBasic {

	PropsPanelNodeJavascript(PropertiesDialog propsDialog) {
		super(propsDialog);

		// Components must exist before addComponents places them; swapping these two calls would
		// add null fields to the layout.
		initComponents();
		addComponents();
	}

	/**
	 * Replaces the base tabbed layout entirely, so none of the createXXXPanel hooks are called. It
	 * places the components straight on this panel in a four-column grid.
	 */
	protected void addComponents() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		setLayout(gbl);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;

		int row = 0;

		// General panel

		// Id and activity name
		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_idLabel, this, gbl, gbc, 0, row, 1, 1);

		gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_idTF, this, gbl, gbc, 1, row++, 3, 1);

		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_activityNameLabel, this, gbl, gbc, 0, row, 1, 1);

		gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_activityNameTF, this, gbl, gbc, 1, row++, 3, 1);

		// Description
		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_descriptionLabel, this, gbl, gbc, 0, row, 1, 1);

		gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_descriptionTF, this, gbl, gbc, 1, row++, 3, 1);

		// Join type and split type
		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);
		// Join and split share one row: label, buttons, label, buttons in columns 0 to 3.
		UIUtil.add(m_joinTypeLabel, this, gbl, gbc, 0, row, 1, 1);

		gbc.weightx = 1.0;
		UIUtil.add(m_joinTypeRButtons, this, gbl, gbc, 1, row, 1, 1);

		gbc.weightx = 0;
		UIUtil.add(m_splitTypeLabel, this, gbl, gbc, 2, row, 1, 1);

		gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
		UIUtil.add(m_splitTypeRButtons, this, gbl, gbc, 3, row++, 1, 1);

		// JavaScript field
		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		JLabel label = new JLabel(AppletUtil.getI18NLabel("javascript")); //$NON-NLS-1$
		UIUtil.add(label, this, gbl, gbc, 0, row++, 4, 1);

		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
		// The inherited post-script pane serves as the JavaScript body. It is the only component
		// with weighty 1, so it takes all spare vertical space.
		UIUtil.add(m_postScriptSP, this, gbl, gbc, 0, row++, 4, 1);
	}

	void setProperty(Object property) {
		super.setProperty(property);
	}

	Object getProperty() throws WfAppletException {
		return super.getProperty();
	}
}
