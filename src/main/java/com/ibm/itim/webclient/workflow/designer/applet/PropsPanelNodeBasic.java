package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.log.PDLogger;

import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Base implementation for other node GUIs
 */
abstract class PropsPanelNodeBasic extends PropsPanel {

    /*
     * GUI components
     */
    protected JTextField m_idTF;
    protected JTextField m_activityNameTF;
    protected JTextField m_descriptionTF;
    protected AndOrRButtons m_joinTypeRButtons;
    protected AndOrRButtons m_splitTypeRButtons;
    protected ScriptSP m_postScriptSP;

    protected JLabel m_idLabel;
    protected JLabel m_activityNameLabel;
    protected JLabel m_descriptionLabel;
    protected JLabel m_joinTypeLabel;
    protected JLabel m_splitTypeLabel;
    protected JLabel m_postScriptLabel;

    protected ActivityDefinition m_actDef;
    protected PropertiesDialog m_propsDialog;

    protected PDLogger traceLogger = JLogUtil.getTraceLogger(this);

    PropsPanelNodeBasic(PropertiesDialog propsDialog) {
        this.m_propsDialog = propsDialog;
    }

    protected void initComponents() {
        m_idTF = new JTextField(20);
        m_activityNameTF = new JTextField(20);
        m_descriptionTF = new JTextField();

        m_joinTypeRButtons = new AndOrRButtons();
        m_splitTypeRButtons = new AndOrRButtons();
        m_postScriptSP = new ScriptSP();

        m_idLabel = new JLabel(AppletUtil.getI18NLabelRequired("activityId")); //$NON-NLS-1$
        m_activityNameLabel = new JLabel(AppletUtil.getI18NLabel("activityName")); //$NON-NLS-1$
        m_descriptionLabel = new JLabel(AppletUtil.getI18NLabel("description")); //$NON-NLS-1$
        m_joinTypeLabel = new JLabel(AppletUtil.getI18NLabel("joinType")); //$NON-NLS-1$
        m_splitTypeLabel = new JLabel(AppletUtil.getI18NLabel("splitType")); //$NON-NLS-1$
        m_postScriptLabel = new JLabel(AppletUtil.getI18NLabel("postScript")); //$NON-NLS-1$
    }

    /**
     * Add GUI components to this panel Each subclass should override the
     * <code>createXXXPanel()</code> methods if it has to override the default
     * tab panel behavior
     */
    protected void addComponents() {
        // Tabbed panel
        JTabbedPane tPane = new JTabbedPane();

        // General tab
        JPanel generalPanel = createGeneralPanel();
        // A null from a create method means no tab is added, so subclasses choose their tabs by
        // overriding only the methods they need.
        if (generalPanel != null) {
            tPane.addTab(AppletUtil.getI18NLabel("generalTab"), //$NON-NLS-1$
                    generalPanel);
        }

        // Parameters tab
        JPanel paramsPanel = createParamsPanel();
        if (paramsPanel != null) {
            tPane.addTab(AppletUtil.getI18NLabel("parametersTab"), //$NON-NLS-1$
                    paramsPanel);
        }

        // Notification tab
        JPanel notificationPanel = createNotificationPanel();
        if (notificationPanel != null) {
            tPane.addTab(AppletUtil.getI18NLabel("notificationTab"), notificationPanel); //$NON-NLS-1$
        }

        // Action text tab
        JPanel actionTextPanel = createActionTextPanel();
        if (actionTextPanel != null) {
            tPane.addTab(AppletUtil.getI18NLabel("actionTextTab"), //$NON-NLS-1$
                    actionTextPanel);
        }

        // PostScript tab
        JPanel postscriptPanel = createPostScriptPanel();
        if (postscriptPanel != null) {
            tPane.addTab(AppletUtil.getI18NLabel("postscriptTab"), //$NON-NLS-1$
                    postscriptPanel);
        }

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(gbl);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        UIUtil.setInsets(gbc.insets, 5, 0, 0, 0);
        // The tabbed pane is the only child and takes all the space in both directions, with a 5
        // pixel top inset.
        UIUtil.add(tPane, this, gbl, gbc, 0, 0, 1, 1);
    }

    /**
     * Set property
     * 
     * @param property
     */
    void setProperty(Object property) {
        // The cast fails with ClassCastException unless the property is an ActivityDefinition, and
        // this panel keeps the object so getProperty can write the edited values back into it.
        m_actDef = (ActivityDefinition) property;

        // ID
        String id = m_actDef.getId();
        // A null id is shown as an empty field so the text field never holds null.
        m_idTF.setText((id == null) ? "" : id); //$NON-NLS-1$
        // START and END are fixed ids and cannot be edited; a null or any other id stays editable.
        if (id == null
                || (!id.equals("START") && !id.equals("END"))) { //$NON-NLS-1$ //$NON-NLS-2$
            m_idTF.setEditable(true);
        }
        else {
            m_idTF.setEditable(false);
        }

        // Name
        String name = m_actDef.getName();
        m_activityNameTF.setText((name == null) ? "" : name); //$NON-NLS-1$

        // Description
        String description = m_actDef.getDescription();
        m_descriptionTF.setText((description == null) ? "" : description); //$NON-NLS-1$

        // Join type
        String joinType = m_actDef.getJoinType();
        // A missing join type is shown as XOR so the radio buttons always have a selection to
        // display.
        if (joinType == null) {
            joinType = "XOR"; //$NON-NLS-1$
        }
        m_joinTypeRButtons.setJoinType(joinType);

        // Split type
        String splitType = m_actDef.getSplitType();
        // A missing split type also falls back to XOR, in the same way as the join type.
        if (splitType == null) {
            splitType = "XOR"; //$NON-NLS-1$
        }
        m_splitTypeRButtons.setSplitType(splitType);

        // Postscript
        String postscript = m_actDef.getOnCompleteScript();
        m_postScriptSP.setScript((postscript == null) ? "" : postscript); //$NON-NLS-1$
    }

    /**
     * Writes the field values back into the definition passed to setProperty and returns that same
     * object, so setProperty must have been called first. The id checks run in order: empty,
     * duplicate, then not a valid JavaScript variable name, and each failure throws with its own
     * message key.
     */
    Object getProperty() throws WfAppletException {
        // Id
        String id = m_idTF.getText().trim();

        // Remove the right-to-left marker U+200F from the id
        if (id.startsWith("\u200F")) {
            // The marker is stripped before validation so it neither makes the id look non-empty
            // nor fails the JavaScript variable check.
            id = id.substring(1, id.length());
        }

        if (id.equals("")) { //$NON-NLS-1$
            throw new WfAppletException("missingId"); //$NON-NLS-1$
        }
        else if (doesSameIdExist(id)) {
            throw new WfAppletException("selectDifferentId"); //$NON-NLS-1$
        }
        else if (!AppletUtil.isJavaScriptVariable(id)) {
            throw new WfAppletException("invalidId"); //$NON-NLS-1$
        }
        else {
            // Include the marker U+200F for ids in right-to-left locales
            if (ComponentOrientation.getOrientation(AppletUtil.getLocale()) == ComponentOrientation.RIGHT_TO_LEFT) {
                m_actDef.setId("\u200F" + id);
            }
            else {
                m_actDef.setId(id);
            }
        }
        // Name
        String name = m_activityNameTF.getText().trim();
        // Blank text, after trimming, is stored as null rather than as an empty string.
        m_actDef.setName((name.equals("")) ? null : name); //$NON-NLS-1$

        // Description
        String description = m_descriptionTF.getText().trim();
        m_actDef.setDescription((description.equals("")) ? null //$NON-NLS-1$
                : description);

        // Join type
        m_actDef.setJoinType(m_joinTypeRButtons.getJoinType());

        // Split type
        m_actDef.setSplitType(m_splitTypeRButtons.getSplitType());

        // Postscript
        String postscript = m_postScriptSP.getScript().trim();
        // An empty postscript is stored as null, matching the way setProperty shows null as an
        // empty field.
        m_actDef.setOnCompleteScript((postscript.equals("")) ? null //$NON-NLS-1$
                : postscript);

        return m_actDef;
    }

    /**
     * Return true if there already exists an activity with the given id
     * 
     * @param id
     * @return true if there already exists an activity with the given id
     */
    private boolean doesSameIdExist(String id) {
        // The activity's own current id is not a clash, so saving without renaming passes; with no
        // current id every existing id counts.
        String currentId = stripRtlMarker(m_actDef.getId());
        if (currentId != null && !currentId.equals("")) { //$NON-NLS-1$
            if (currentId.equals(id)) {
                return false;
            }
        }

        m_propsDialog.getApplet();
        ProcessDefinition pd = WfDesignerApplet.getPD();
        Collection activites = pd.getActivities();

        for (Iterator i = activites.iterator(); i.hasNext();) {
            ActivityDefinition actDef = (ActivityDefinition) i.next();
            String actId = stripRtlMarker(actDef.getId());
            // This assumes every activity in the process has a non-null id, otherwise it throws
            // NullPointerException.
            if (actId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static String stripRtlMarker(String s) {
        return (s != null && s.startsWith("\u200F")) ? s.substring(1) : s;
    }

    /**
     * Method for creating the general panel
     * 
     * @return the general panel
     */
    protected JPanel createGeneralPanel() {
        // The default is no General tab; subclasses that need one override this method.
        return null;
    }

    /**
     * Method for creating the parameter panel
     * 
     * @return the parameters panel
     */
    protected JPanel createParamsPanel() {
        return null;
    }

    /**
     * Method for creating the notification panel
     * 
     * @return the notification panel
     */
    protected JPanel createNotificationPanel() {
        return null;
    }

    /**
     * Method for creating the action text panel
     * 
     * @return the action text panel
     */
    protected JPanel createActionTextPanel() {
        return null;
    }

    /**
     * Method for creating the post script panel
     * 
     * @return the postscript panel
     */
    protected JPanel createPostScriptPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(AppletUtil.EMPTY_BORDER);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;

        int row = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_postScriptLabel, panel, gbl, gbc, 0, row++, 1, 1);

        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        // The script pane stretches in both directions and fills the rest of the panel, below its
        // label.
        UIUtil.add(m_postScriptSP, panel, gbl, gbc, 0, row++, 1, 2);
        row++;

        return panel;
    }
}
