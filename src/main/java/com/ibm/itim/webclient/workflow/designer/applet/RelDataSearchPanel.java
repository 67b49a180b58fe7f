package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.CustomJTextArea;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This class is for creating a panel that shows the ID of the selected relevant data and a button
 * for launching Search Relevant Data dialog so that a user may change the relevant data.
 */
class RelDataSearchPanel extends JPanel {

    private JTextArea m_relDataTF;

    private JButton m_searchButton;

    private RelevantDataDefinition m_relData = null;

    private String m_data;


    /**
     * Default constructor
     */
    RelDataSearchPanel() {
        m_relDataTF = new CustomJTextArea(1, 10);
        m_relDataTF.setEditable(false);
        m_searchButton = UIUtil.createJButton("...", AppletUtil.SMALL_BUTTON_MARGIN);//$NON-NLS-1$
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        this.setLayout(gbl);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;

        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);
        UIUtil.add(new JScrollPane(m_relDataTF), this, gbl, gbc, 0, 0, 1, 1);

        gbc.weightx = 0.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(m_searchButton, this, gbl, gbc, 1, 0, 1, 1);
    }


    /**
     * Returns the search relevant data button.
     */
    JButton getSearchButton() {
        return m_searchButton;
    }


    /**
     * Empties the data field.
     */
    void empty() {
        m_relDataTF.setText("");
    }


    /**
     * Returns the selected relevant data ID.
     */
    String getData() {
        // Blank or whitespace-only text is returned as null.
        m_data = m_relDataTF.getText().trim();
        if (m_data.equals("")) {//$NON-NLS-1$
            m_data = null;
        }
        return m_data;
    }


    /**
     * Sets the given string as the relevant data in the text field.
     */
    void setData(String data) {
        m_data = data;
        // Whether or not the data is a relevant data ID of the process definition,
        // the text field displays it as given.
        if (data == null) {
            m_relDataTF.setText("");
            return;
        } else {
            boolean isRelDataId = AppletUtil.isRelDataId(AppletUtil.getPD(), data);
            // Both branches display the data unchanged. The relevant-data check does not alter
            // what is shown.
            if (isRelDataId) {

                String id = data;
                m_relDataTF.setText(id);
            } else {
                m_relDataTF.setText(data);
            }
        }

    }


    /**
     * Sets the enable state of this panel
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        m_relDataTF.setEnabled(enable);
        m_searchButton.setEnabled(enable);
    }

}
