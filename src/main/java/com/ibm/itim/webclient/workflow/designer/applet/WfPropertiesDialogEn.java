package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Encapsulates the Workflow properties.
 */
 class WfPropertiesDialogEn extends WfPropertiesDialog
 {

     // ---------------------- DATA MEMBERS ----------------------

   
    /** parameters table dailog */
    private ParamsTablePanel m_inputParamsPanel;

    private ParamsTablePanel m_outputParamsPanel;

    //  ---------------------- CONSTRUCTORS ----------------------

    /**
     * Constructs a new instance with the specified parent. * 
     * @param applet the WfDesignerApplet instance
     */ 
    WfPropertiesDialogEn(WfDesignerApplet applet)
    {
        // The base applet constructor neither builds the components nor wires the listeners, so
        // this constructor must do both before laying out.
        super(applet);
        initComponents();     
        addListeners();
        addComponents();         
    } 
    
    /**
     * Constructs a new instance with the specified parent. * 
     * @param parent the parent frame
     */ 
    WfPropertiesDialogEn(Frame parent)
    {
        // The base Frame constructor has already run initComponents and addListeners. Running them
        // again here creates a second set of panels and buttons, and those later ones are the ones
        // laid out.
        super(parent);
        initComponents();    
        addListeners();
        addComponents();         
    } 
    
    //  ---------------------- OVERRIDDEN METHODS ----------------------

    void setProperties(ProcessDefinition pd)
    {              
        // The lists from the process definition are handed to the panels as returned; this method
        // makes no copy of them.
        List inputParams = pd.getInputParameters();
        List outputParams = pd.getOutputParameters();
        Collection relDataCol = pd.getRelevantData();
        
        m_inputParamsPanel.setParams(inputParams);
        m_outputParamsPanel.setParams(outputParams);
        m_relDataTablePanel.setRelDataCol(relDataCol);                    
    }
    
    /** 
     * Returns all RelevantDataDefinitions of $pd.
     * @param inputParams the input parameters (not used)
     * @param pd  the process definition
     * @return all RelevantDataDefinitions of $pd.
     */
    protected Vector getRelDataNotForInput(List inputParams, ProcessDefinition pd)
    {
        // Every relevant data definition of pd is copied into a new Vector. inputParams plays no
        // part here.
        Collection totalRelData = pd.getRelevantData();
        Vector v = new Vector();
        for (Iterator i=totalRelData.iterator(); i.hasNext();) {
           RelevantDataDefinition relData = (RelevantDataDefinition) i.next();
           v.add(relData);
        }        

        return v;    
    }
    
    /**
     * Called when the user presses the OK button.
     */    
    protected void doOk()
    {
        // The dialog closes only when apply succeeds. On a WfAppletException it stays open so the
        // user can correct the input.
        if (doApply())
        {
            setVisible(false);
        }
    }

    /**
     * Called when the user presses the apply button.
     */    
    protected boolean doApply()
    {
        List inputParams = null;
        List outputParams = null;
        List relDataVector = null;

        try 
        {
            // All three panel reads come before any change to the process definition, so a failure
            // on one of them leaves the definition untouched.
            inputParams = m_inputParamsPanel.getParams();
            outputParams = m_outputParamsPanel.getParams();
            relDataVector = m_relDataTablePanel.getRelDataVector();
        } 
        catch (WfAppletException e)
        {
            AppletUtil.takeCareWfAppletException(this, e);
            return false;
        }
               
        ProcessDefinition pd = WfDesignerApplet.getPD();
        pd.setInputParameters(inputParams);
        pd.setOutputParameters(outputParams);
        m_applet.getTool().setRelDataToPD(pd, relDataVector);
        
        m_applet.getTool().setWfDefModified(true);
        
        // Referential integrity is handled only after the new relevant data has been set on the
        // process definition, and it is skipped when the table reports no changes.
        Map changes = m_relDataTablePanel.getRelDataVectorChanges();
        if ( !changes.isEmpty() )
            m_relDataTablePanel.manageReferentialIntegrity(changes);
        return true;
    }

    /**
     * Returns true if $id is different from the ids of added RelevantDataDefinitions
     * @param id id to be verified
     * @return true if $id is different from the ids of added RelevantDataDefinitions
     */
    public boolean isUniqueRelDataId(String id)
    {
        return m_relDataTablePanel.isUniqueId(id);                
    }

    /**
     * Returns true if 'subject' RelevantDataDefinition has been added.
     * @return true if 'subject' RelevantDataDefinition has been added.
     */
    public boolean isSubjectRelDataAdded()
    {
        return m_relDataTablePanel.isSubjectAdded();
    }

    /**
     * Returns true if 'requestee' RelevantDataDefinition has been added.
     * @return true if 'requestee' RelevantDataDefinition has been added.
     */
    public boolean isRequesteeRelDataAdded()
    {
        return m_relDataTablePanel.isRequesteeAdded();
    }
    
    /**
     * Returns true if 'subject' or 'requestee' RelevantDataDefinition are added.
     * @return true if 'subject' or 'requestee' RelevantDataDefinition are added.
     */
    public boolean isBothRelDataAdded()
    {
        return m_relDataTablePanel.isBothAdded();
    }

    /**
     * Returns true if $relDataId is referenced by any parameter.
     * @param relDataId RelevantDataDefinition id
     * @return true if $relDataId is referenced by any parameter.
     */
    public boolean isRelDataReferencedByParam(String relDataId)
    {
        List relDataReferencedByInputParam = m_inputParamsPanel.getValues();
        List relDataReferencedByOutputParam = m_outputParamsPanel.getValues();
        
        // Both lists hold the relevant data ids that parameters refer to. A match in either list
        // counts as a reference.
        return (relDataReferencedByInputParam.contains(relDataId) || 
                    relDataReferencedByOutputParam.contains(relDataId));
    }

    //  ---------------------- COMPONENT CREATION ----------------------

    protected void initComponents()
    {
        super.initComponents();
        // The first argument is 0 for the input table and 1 for the output table, matching the
        // role of each table.
        m_inputParamsPanel = new ParamsTablePanel(0, true, false);
        m_outputParamsPanel = new ParamsTablePanel(1, true);
        m_relDataTablePanel = new RelDataTablePanel(AppletUtil.getI18NLabel("relevantData"), this); //$NON-NLS-1$
    }
    
    protected void addListeners()
    {
        super.addListeners();
    }    

    /**
     * Adds the dialog components
     */
    private void addComponents()
    {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        Container c = getContentPane();
        c.setLayout(gbl);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        
        int row = 0;

        gbc.weightx = 1.0;
        gbc.weighty = 1.0;        
        UIUtil.setInsets(gbc.insets, 5, 5, 5, 5);
        // The parameter tables and the relevant data table get weighty 1.0 and share extra height.
        // Separators and the button row get 0 and keep their natural height.
        UIUtil.add(m_inputParamsPanel, c, gbl, gbc, 0, row++, 1, 1);
        
        gbc.weighty = 0;
        UIUtil.setInsets(gbc.insets, 0, 5, 5, 5);
        UIUtil.add(getSeparator(), c, gbl, gbc, 0, row++, 1, 1);

        gbc.weighty = 1.0;
        UIUtil.add(m_outputParamsPanel, c, gbl, gbc, 0, row++, 1, 1);
        
        gbc.weighty = 0;
        UIUtil.add(getSeparator(), c, gbl, gbc, 0, row++, 1, 1);        

        gbc.weighty = 1.0;        
        UIUtil.add(m_relDataTablePanel, c, gbl, gbc, 0, row++, 1, 1);
        
        gbc.weighty = 0;
        UIUtil.add(getSeparator(), c, gbl, gbc, 0, row++, 1, 1);        
        
        //add buttons
        //
        UIUtil.setInsets(gbc.insets, 0, 5, 5, 5);
        UIUtil.add(createButtonsPanel(), c, gbl, gbc, 0, row++, 1, 1);
    }
          

    //  ---------------------- MAIN METHOD ----------------------

    /**
     * Main method used for unit testing.
     */
    public static void main(String[] args)
    {
        UIUtil.setLookAndFeelToSystem();
        JFrame f = new JFrame();
        f.setBounds(200, 200, 200, 200);
        f.setVisible(true);

        WfPropertiesDialogEn dialog = new WfPropertiesDialogEn(f);
        dialog.showThisDialog();
    }

}
