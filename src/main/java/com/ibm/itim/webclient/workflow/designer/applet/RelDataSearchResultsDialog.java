package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.CustomJDialog;
import com.ibm.itim.util.ui.CustomJTextArea;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Dialog with inputs for specifying Relevant Data or Expression (
 * either one has to be specified. User has to choose which one it is
 * by a Radiobutton).
 * These inputs are used to specify the destination of the result
 * of the Workflow Extention 
 */
class RelDataSearchResultsDialog
    extends CustomJDialog
    implements ActionListener, RelDataInterface
{
    static final String RELDATA = "entity_reldata";
    static final String EXPRESSION = "entity_expression";

    private EntityTypeRBs m_entityTypeRBs;
    private CustomJTextArea m_expressionTA;
    private RelDataTablePanel m_relDataTablePanel;
    
    private JPanel m_cardPanel;
    
    /**
     *  OK button
     */
    private JButton m_okButton;
    
    /**
     *  Cancel button
     */
    private JButton m_cancelButton;
    
    private Dialog m_parent;
    
    /**
     * The Relevant Daat that was selected
     */
    private RelevantDataDefinition m_selectedRelData;
    
    private String m_expression;
    
    /**
     * True if the destination of output data
     * can be Expression
     */
    private boolean m_canBeExp;
    
    /**
     *  Expected Relevant Data Types
     * The selected relevant data Type has to be one of these
     */
    private String[] m_expectedRelDataTypes;

    
    /**
     * Constructor
     * @param parent
     * @param canBeExp
     */
    RelDataSearchResultsDialog(Dialog parent, boolean canBeExp)
    {
        super(parent, true);
        setTitle(AppletUtil.getI18NLabel("title.relDataSearch"));
        
        m_parent = parent;
        
        // can the destination be Expression
        m_canBeExp = canBeExp;
        
        
        // initComponents must run before addComponents, because the layout code adds the fields
        // that initComponents creates.
        initComponents();
        addComponents();
        // Orientation is applied after every component has been added, so the whole tree follows
        // the applet locale, including right-to-left.
        applyComponentOrientation(ComponentOrientation.getOrientation(
                                                                  AppletUtil.getLocale()));
    }

    
    void setRelDataCol(Collection relDataCol)
    {
        m_relDataTablePanel.setRelDataCol(relDataCol);
    }
    
    /**
     *@return the selected entity type, <code>RELDATA</code> or <code>EXPRESSION</code>
     */
    String getType_2()
    {
        return m_entityTypeRBs.getType();
    }

    void setType(String type)
    {
        m_entityTypeRBs.setType(type);
    }
    

    /** 
     * 
     * @return the Relevant Data definition that was picked
     */
    RelevantDataDefinition getSelectedRelData()
    {
        return m_selectedRelData;
    }
    
    
    /**
     * @return the expression string that was filled in.
     */
    String getExpression()
    {
        return m_expression;
    }

    void setExpression(String exp)
    {
        m_expressionTA.setText(exp);
    }
    

    /**
     * 
     * @param expectedRelDataTypes - Types of Relevant Data expected
     * If this is not null, the selected Relevant Data's type
     * has to match one of the type in the array.
     */
    void setExpectedRelDataTypes(String[] expectedRelDataTypes)
    {
        m_expectedRelDataTypes = expectedRelDataTypes;
    }
    
    
    // ===================================================
    // implements RelDataInterface
    // ===================================================
    
    /**
     * @return true if specified id is the workflow unique among
     * relevant data.
     */
    public boolean isUniqueRelDataId(String id)
    {
        return m_relDataTablePanel.isUniqueId(id);
    }
    
    /**
     *@return true if the <code>RelevantData</code> for <code>Subject</code> 
     * has been already added
     */
    public boolean isSubjectRelDataAdded()
    {
        return m_relDataTablePanel.isSubjectAdded();
    }

    /**
     *@return true if the <code>RelevantData</code> for <code>Requestee</code> 
     * has been already added
     */
    public boolean isRequesteeRelDataAdded()
    {
        return m_relDataTablePanel.isRequesteeAdded();
    }

    /**
     *@return true if the <code>RelevantData</code> for <code>both</code>
     * has been already added
     */
    public boolean isBothRelDataAdded()
    {
        return m_relDataTablePanel.isBothAdded();
    }


    /**
     * 
     * @param relDataId
     * @return true if the id of the specified Relevant Data is referenced by
     *         by at least one Parameter.
     */
    public boolean isRelDataReferencedByParam(String relDataId)
    {
        // check input param
        List inputParams = AppletUtil.getPD().getInputParameters();   
        if( inputParams != null)
        {
            Iterator i = inputParams.iterator();
            while(i.hasNext())
            {
                Parameter param = (Parameter)i.next();
                String paramRelId = param.getId();
                // Ids are compared without regard to case, and input parameters are checked before
                // output parameters.
                if( (paramRelId != null) && (paramRelId.equalsIgnoreCase(relDataId)) )
                {
                    // relevant data id is referenced by a parameter
                    return true;
                }
            }
        }
        
        // check output param
        List outputParams = AppletUtil.getPD().getOutputParameters();
        if( outputParams != null)
        {
            Iterator i = outputParams.iterator();
            while(i.hasNext())
            {
                Parameter param = (Parameter)i.next();
                String paramRelId = param.getId();
                if( (paramRelId != null) && (paramRelId.equalsIgnoreCase(relDataId)) )
                {
                    // relevant data id is referenced by a parameter
                    return true;
                }
            }
        }
        
        return false;
    }
    


    
    
    
    /**
     * The name has to be RELDATA or EXPRESSION, the keys the two cards were added under in
     * createCardPanel.
     */
    private void showCard(String which)
    {
        CardLayout cardLayout = (CardLayout)(m_cardPanel.getLayout());
        cardLayout.show(m_cardPanel, which);
    }
    
    


// ================================================
// ActionListener
// ================================================

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        
        if ( src == m_okButton )
        {
            doOk();
        }
        else if ( src == m_cancelButton )
        {
            doCancel();
        }
    }

// ================================================
/**
 * validate the input of the currently selected radio button and close the dialog
 */
    private void doOk()
    {
        // entity = ([RelData]|[Expression])
        final String type = m_entityTypeRBs.getType();

        // getType throws a RuntimeException when neither radio button is selected, so setType must
        // have been called before OK is pressed.
        if ( type.equals(RELDATA) )
        {
            // "Relevant Data" radio button is selected: a row of the table has to be selected
            RelevantDataDefinition relData = m_relDataTablePanel.getTable().getSelectedRelData();
            if( relData == null )
            {
                UIUtil.showErrorMsgDialog(this, AppletUtil.getI18NErrorMessage("relDataHasToBeSelectedFirst"), AppletUtil.getLocale());
                return;
            }

            // only a relData with a type that matches expected one can be used
            if( !isValidRelDataType(relData) )
                return;
            
            
            //------------------------------------------------
            // The relevant data can be selected
            // Now try to update the PD
            //------------------------------------------------
            
            // set new relevant data
            AppletUtil.getApplet().getTool().setRelDataToPD(AppletUtil.getPD(), m_relDataTablePanel.getRelDataVector());
            // The process definition is written before m_selectedRelData is set and the
            // referential-integrity pass runs, so any references are rewritten against relevant
            // data that is already in the definition.
            AppletUtil.getApplet().getTool().setWfDefModified(true);

            // relevant data was successfully set to PD
            m_selectedRelData = relData;
            
           // change references in Workflow Definition, if any 
           Map changes = m_relDataTablePanel.getRelDataVectorChanges();
            // The changes map is read before the dialog hides; it maps each original id to its
            // current id, with null for unchanged and "" for removed entries.
            if (!changes.isEmpty()) 
            {
                  m_relDataTablePanel.manageReferentialIntegrity(changes);
            }
        }
        else if ( type.equals(EXPRESSION) )
        {
            // Surrounding whitespace is trimmed before the empty check, so an expression of only
            // spaces or newlines is rejected, and the trimmed text is what gets stored.
            String expression = m_expressionTA.getText().trim();
            if( expression.equals(""))
            {
                UIUtil.showErrorMsgDialog(this, AppletUtil.getI18NErrorMessage("missingExpression"), AppletUtil.getLocale());
                return;
            }
            
            m_expression = expression;
            
            // m_expression was successfully set
        }
        
        // The dialog closes only after validation passes; each failed check returns early and
        // leaves it open with the user's input intact.
        this.setVisible(false);
        
    }

    /**
     * 
     * @param relData
     * @return true if the type of the specified Relevant Data matches one of
     * the expeected Relevant Data Types
     */
    private boolean isValidRelDataType(RelevantDataDefinition relData)
    {
        // A null expected-type array accepts any relevant data type, but an empty array rejects
        // every type.
        if( m_expectedRelDataTypes == null )
            return true;
        
        String selectedRelDataType = relData.getType();
        final String SPACE = "  ";
        
        // type is valid only if it matches one of types in the array
        boolean isValid = false;
        // Builds the list of expected types for the error message, for example "[Person] [String]
        // ", and it keeps growing until a match breaks the loop.
        String expectedRelDataTypes = "";
        for(int i=0; i < m_expectedRelDataTypes.length; i++)
        {
            expectedRelDataTypes = expectedRelDataTypes + "[" + m_expectedRelDataTypes[i] + "] ";
            
            // Person and BPPerson count as the same type in both directions, and matching is
            // case-insensitive, so an expected "person" accepts a selected "BPPerson".
            if( m_expectedRelDataTypes[i].equalsIgnoreCase("Person") ||
                    m_expectedRelDataTypes[i].equalsIgnoreCase("BPPerson") )
            {
                // Person and BPPerson are INTERCHANGEABLE
                if( selectedRelDataType.equalsIgnoreCase("Person") ||
                        selectedRelDataType.equalsIgnoreCase("BPPerson") )
                {
                    // match
                    isValid = true;
                    break;
                }
            }
            else
            {
                if( selectedRelDataType.equalsIgnoreCase(m_expectedRelDataTypes[i]) )
                {
                    // match
                    isValid = true;   
                    break;
                }
            }
        }
        
        // With one expected type, the mismatch message names the parameter type; with several,
        // only the list of allowed types is shown.
        if( !isValid )
        {
            // display error - expected Relevant Data type parameter doesn't match
            if( m_expectedRelDataTypes.length == 1 )
            {
                // Only the same type as parameter type is allowed
                String msg = AppletUtil.getI18NErrorMessage("relDataTypeDoesNotMatchParamType")+ "\n   "
                + AppletUtil.getI18NErrorMessage("expectedRelDataType") + SPACE + expectedRelDataTypes;
                UIUtil.showErrorMsgDialog(this, msg, AppletUtil.getLocale());
            }
            else
            {
                // Several types are allowed, but the selected one matches none of them
                // So just show the list of allowed types
                String msg = AppletUtil.getI18NErrorMessage("expectedRelDataType") + SPACE + expectedRelDataTypes;
                UIUtil.showErrorMsgDialog(this, msg, AppletUtil.getLocale());
            }
        }
        
        return isValid;
        
    }

    
    /**
     *  Cancel
     */
    private void doCancel()
    {
        // Both results are cleared on cancel, so a caller reading getSelectedRelData or
        // getExpression afterwards sees null, even if OK had succeeded on an earlier showing.
        m_selectedRelData = null;
        m_expression = null;
        
        this.setVisible(false);
    }

    /**
     * Closes this dialog as if Cancel was pushed.
     */
    public void closeThisDialog()
    {
        doCancel();
    }
    
    
    
    /**
     * Create each component
     */
    private void initComponents()
    {
        m_entityTypeRBs = new EntityTypeRBs(this);

        m_relDataTablePanel = new RelDataTablePanel(AppletUtil.getI18NLabel("relevantData"), this);
        
        m_expressionTA = new CustomJTextArea(10, 10);
         
        m_cardPanel = createCardPanel();
        
        m_okButton = new JButton(AppletUtil.getI18NLabel("ok"));
        m_cancelButton = new JButton(AppletUtil.getI18NLabel("cancel"));
        m_okButton.addActionListener(this);
        m_cancelButton.addActionListener(this);

    }
    
    /**
     * Add each component
     */
    private void addComponents()
    {
        

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        Container c = getContentPane();
        c.setLayout(gbl);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        
        int row = 0;
        

        //======== ROW ========
        // Label: Data

        if (m_canBeExp == true) {
            JLabel label = new JLabel(AppletUtil.getI18NLabel("entity"));

            gbc.weightx = 0.;
            gbc.weighty = 0.;
            UIUtil.setInsets(gbc.insets, 5, 5, 5, 5);
            UIUtil.add(label, c, gbl, gbc, 0, row, 1, 1);

            gbc.weightx = 1.;
            UIUtil.setInsets(gbc.insets, 5, 0, 5, 5);
            UIUtil.add(m_entityTypeRBs, c, gbl, gbc, 1, row++, 1, 1);

            UIUtil.setInsets(gbc.insets, 0, 5, 5, 5);
        }
        else {
            UIUtil.setInsets(gbc.insets, 5, 5, 5, 5);
        }


        //======== ROW ========
        // Panel: Data/Expression cards

        gbc.weightx = 1.;
        gbc.weighty = 1.;
        UIUtil.add(m_cardPanel, c, gbl, gbc, 0, row++, 2, 1);

        //======== ROW ========
        // Separator

        gbc.weightx = 1.;
        gbc.weighty = 0.;
        UIUtil.setInsets(gbc.insets, 0, 5, 5, 5);
        UIUtil.add(new JSeparator(SwingConstants.HORIZONTAL), c, gbl, gbc, 0, row++, 2, 1);

        //======== ROW ========
        // Panel: Buttons

        gbc.weightx = 1.;
        UIUtil.add(createButtonsPanel(), c, gbl, gbc, 0, row++, 2, 1);
    }

    /**
     * The Data card panel: composite of any components laid out in the Data entry field
     */
    private JPanel createCardPanel()
    {
        JPanel panel = new JPanel();
        CardLayout cl = new CardLayout(0, 0);
        panel.setLayout(cl);
        
        // First Card : Relevant Data
        panel.add(m_relDataTablePanel, RELDATA);
        
        // Second Card: Expression
        panel.add(createExpressionSP(), EXPRESSION);
        
        return panel;
    }
    
    private JPanel createExpressionSP()
    {
        JPanel panel = new JPanel(new BorderLayout(0,0));
        panel.add(new JScrollPane(m_expressionTA), BorderLayout.CENTER);
        return panel;
    }

    private JPanel createButtonsPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        panel.add(m_okButton);
        panel.add(m_cancelButton);
        return panel;
    }


    static private class EntityTypeRBs extends JPanel implements ActionListener
    {
        private JRadioButton m_relDataRB;
        private JRadioButton m_expressionRB;
        
        private final RelDataSearchResultsDialog dialog;

        private EntityTypeRBs(RelDataSearchResultsDialog dialog)
        {
            this.dialog = dialog;
            ButtonGroup buttonGroup = new ButtonGroup();
            
            Insets inset = new Insets(0, 0, 0, 0);
            m_relDataRB = UIUtil.createJRadioButton(AppletUtil.getI18NLabel("relevantData"), inset);
            m_expressionRB = UIUtil.createJRadioButton(AppletUtil.getI18NLabel("expression"), inset);
            
            buttonGroup.add(m_relDataRB);
            buttonGroup.add(m_expressionRB);
            
            m_relDataRB.addActionListener(this);
            m_expressionRB.addActionListener(this);

            /* layout stuff */
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            setLayout(gbl);
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.;
            gbc.weighty = 0.;
            
            // row - 1
            UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);
            UIUtil.add(m_relDataRB, this, gbl, gbc, 0, 0, 1, 1);
            
            gbc.weightx = 1.;
            UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
            UIUtil.add(m_expressionRB, this, gbl, gbc, 1, 0, 1, 1);
        }

        /**
         * sets current Radio Button type
         */
        private void setType(String type)
        {
            // The card is switched before the button is selected, because setSelected does not
            // fire action events and so would not switch it.
            dialog.showCard(type);
            
            if ( type.equals(RELDATA) )
            {
                m_relDataRB.setSelected(true);
            }
            else if ( type.equals(EXPRESSION) )
            {
                m_expressionRB.setSelected(true);
            }
        }

        /**
         * returns current Radio Button type
         * @throws RuntimeException
         *             if type is not set
         */
        private String getType()
        {
            String s;
            if ( m_relDataRB.isSelected() )
            {
                s = RELDATA;
            }
            else if ( m_expressionRB.isSelected() )
            {
                s = EXPRESSION;
            }
            else
            {
                throw new RuntimeException("type is not set yet");
            }
            return s;
        }

        public void actionPerformed(ActionEvent e)
        {
            Object src = e.getSource();
            if ( src == m_relDataRB )
            {
                dialog.showCard(RELDATA);
            }
            else if ( src == m_expressionRB )
            {
                dialog.showCard(EXPRESSION);
            }
        }
    }
    
     /**
     * If center point of invoking panel is available - use it.
     */
    public Point getPreferredLocation()
    {
        // With no parent, the dialog is centred on the screen; otherwise it is centred on the
        // parent.
        return m_parent == null ? 
                                   UIUtil.getCenterPointOnScreen(this) :
                                   UIUtil.getCenterPointOnComponent(this, m_parent);
    }
    
    /**
     * Returns a hashtable with the structural changes done on RelevantData definitions
     * contained in the inner vector
     * 
     * @return hash table with changes able to keep the integrity of references in
     * parameters
     */
    protected Map getRelDataVectorChanges() 
   {
        return m_relDataTablePanel.getRelDataVectorChanges();
   }
    
}
