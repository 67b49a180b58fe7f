package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.Participant;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Chooses the participant (or escalation participant) of a manual activity:
 * a combo box of participant types and, for a person or a role, a browse
 * button that opens a SelectParticipantDialog to search for one. The first
 * entry of the combo box stands for no participant.
 */
class ParticipantPanel extends JPanel implements ActionListener {

    // participant types offered, in the order of the combo box after the empty entry
    private static final String[] TYPES = {
        Participant.TYPE_PERSON,
        Participant.TYPE_ROLE,
        Participant.TYPE_REQUESTOR,
        Participant.TYPE_REQUESTEE,
        Participant.TYPE_SPONSOR,
        Participant.TYPE_SUPERVISOR,
        Participant.TYPE_SYSADMIN,
        Participant.TYPE_DOMAINADMIN,
        Participant.TYPE_SERVICE_OWNER,
        Participant.TYPE_SYSTEM,
    };

    private PropertiesDialog m_propsDialog;
    private boolean m_forEscalation;
    private Participant m_participant;

    private JComboBox m_typeCB;
    private JTextField m_nameTF;
    private JButton m_browseButton;
    private SelectParticipantDialog m_selectDialog;

    ParticipantPanel(PropertiesDialog propsDialog, boolean forEscalation) {
        // By default the panel is not for a work order.
        this(propsDialog, forEscalation, false);
    }

    /**
     * @param forWorkOrder whether the panel is for a work order; the select
     *            dialog asks its properties dialog for this itself
     */
    ParticipantPanel(PropertiesDialog propsDialog, boolean forEscalation, boolean forWorkOrder) {
        m_propsDialog = propsDialog;
        m_forEscalation = forEscalation;

        m_typeCB = new JComboBox();
        // Index 0 is the empty entry, meaning no participant. TYPES[i] sits at index i + 1.
        m_typeCB.addItem(""); //$NON-NLS-1$
        for (int i = 0; i < TYPES.length; i++) {
            m_typeCB.addItem(getLabelByType(TYPES[i]));
        }
        m_nameTF = new JTextField(15);
        // The name is read-only. It changes only through setParticipant and the type choice.
        m_nameTF.setEditable(false);
        m_browseButton = UIUtil.createJButton(AppletUtil.getI18NLabel("browse"), AppletUtil.SMALL_BUTTON_MARGIN); //$NON-NLS-1$

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);
        UIUtil.add(m_typeCB, this, gbl, gbc, 0, 0, 1, 1);
        gbc.weightx = 1;
        UIUtil.add(m_nameTF, this, gbl, gbc, 1, 0, 1, 1);
        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(m_browseButton, this, gbl, gbc, 2, 0, 1, 1);

        // setParticipant registers the type combo box's listener (once)
        setParticipant(null);
        m_browseButton.addActionListener(this);
    }

    /**
     * Returns the label shown for a participant type.
     */
    static String getLabelByType(String type) {
        if (type == null) {
            return ""; //$NON-NLS-1$
        }
        return AppletUtil.getI18NLabel("participantType" + type); //$NON-NLS-1$
    }

    /**
     * Returns the text that shows a participant: the name of a person or role,
     * else the label of its type.
     */
    static String getDisplayStringForParticipant(Participant participant) {
        String type = participant.getType();
        if (Participant.TYPE_PERSON.equals(type) || Participant.TYPE_ROLE.equals(type)) {
            String description = participant.getDescription();
            // The description is shown in preference to the name.
            return (description == null) ? participant.getName() : description;
        }
        return getLabelByType(type);
    }

    Participant getParticipant() {
        return m_participant;
    }

    void setParticipant(Participant participant) {
        m_participant = participant;
        String type = (participant == null) ? null : participant.getType();
        // A null or unknown type gives -1, so the empty entry at index 0 is selected.
        int index = indexOfType(type);
        // The listener is taken off while selecting. Otherwise actionPerformed would replace the
        // given participant with a new one of that type. Removing a listener that is not
        // registered does nothing, which is why the first call works.
        m_typeCB.removeActionListener(this);
        m_typeCB.setSelectedIndex(index + 1);
        m_typeCB.addActionListener(this);
        m_nameTF.setText((participant == null) ? "" : getDisplayStringForParticipant(participant)); //$NON-NLS-1$
        // Browsing is offered only for a person or a role.
        m_browseButton.setEnabled(isSearchType(type));
    }

    void setEnableBrowseButton(boolean enable) {
        m_browseButton.setEnabled(enable && isSearchType(getSelectedType()));
    }

    void setEnableTypeCB(boolean enable) {
        m_typeCB.setEnabled(enable);
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == m_typeCB) {
            String type = getSelectedType();
            if (type == null) {
                setParticipant(null);
            } else if (isSearchType(type)) {
                // a person or a role has to be searched for
                m_participant = null;
                m_nameTF.setText(""); //$NON-NLS-1$
                m_browseButton.setEnabled(true);
            } else {
                // The other types need no search. The participant is built from the type alone,
                // with null identifiers.
                setParticipant(Participant.create(null, null, null, type, m_forEscalation));
            }
        } else if (src == m_browseButton) {
            doBrowse();
        }
    }

    private void doBrowse() {
        String type = getSelectedType();
        // The browse button is enabled only for a person or a role, so type is set here. The
        // current participant is passed on only if it has the same type.
        Participant current = (m_participant != null && type.equals(m_participant.getType())) ? m_participant : null;
        // Both controls are disabled so the type cannot change while the select dialog is in use.
        setEnableBrowseButton(false);
        setEnableTypeCB(false);
        // The dialog is created once and reused, given the new participant and type.
        if (m_selectDialog == null) {
            m_selectDialog = new SelectParticipantDialog(m_propsDialog, this, current, type, m_forEscalation);
        } else {
            m_selectDialog.setParticipantAndType(current, type);
        }
        m_selectDialog.showThisDialog();
    }

    private String getSelectedType() {
        int index = m_typeCB.getSelectedIndex();
        // Both the empty entry (0) and no selection (-1) give null.
        return (index <= 0) ? null : TYPES[index - 1];
    }

    private static int indexOfType(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSearchType(String type) {
        return Participant.TYPE_PERSON.equals(type) || Participant.TYPE_ROLE.equals(type);
    }
}
