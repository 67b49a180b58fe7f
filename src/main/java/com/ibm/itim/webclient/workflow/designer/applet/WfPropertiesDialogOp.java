package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.workflow.designer.template.OpWfTemplate;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Encapsulates the Workflow operation properties.
 */
 class WfPropertiesDialogOp extends WfPropertiesDialog
 {

     //  ---------------------- DATA MEMBERS ----------------------

    /** workflow service operation type (static or not)*/
    private WfOpTypeRButtons m_opTypeRButtons;
    
  	/** RelevantData used as input parameters */
    private RelDataTablePanel m_inputRelDataTablePanel;

    //  ---------------------- CONSTRUCTORS ----------------------

    /**
     * Constructs a new instance with the specified parent. 
     * @param applet the Applet instance
     */ 
    WfPropertiesDialogOp(WfDesignerApplet applet)
    {
        super(applet);
        initComponents();
        addListeners();        
        addComponents();         
    } 
    
    /**
     * Constructs a new instance with the specified parent. 
     * @param parent the parent frame
     */ 
    WfPropertiesDialogOp(Frame parent)
    {
        super(parent);
        initComponents();
        addListeners();
        addComponents();         
    } 
    
    //  ---------------------- BUSINESS LOGIC ----------------------
    
    private void makeNonStaticForPerson()
    {
    }
    
    /**
     * Updates the operation classication based on 
     * the selected radio button.
     */
    private void updateProcessClassification()
    {
        try 
        {
            String processClassification = m_opTypeRButtons.getOpType();
            AppletUtil.getPD().setClassification(processClassification);
        } 
        catch (WfAppletException e)
        {
            AppletUtil.takeCareWfAppletException(this, e);
        }
    }

    void setProperties(ProcessDefinition pd)
    {
        String classification = pd.getClassification();
        List inputParams = pd.getInputParameters();
        
        // For the EO classification, an implicit first input parameter that refers to "Entity"
        // relevant data is taken out before display. doApply adds it back, and cancel re-adds it
        // through resetInParam. Removing it here changes pd's own list when getInputParameters
        // returns that list itself.
        if ( classification.equals("EO") && inputParams.size() > 0 ) //$NON-NLS-1$
        {
            Parameter param = (Parameter) inputParams.get(0);
            String pRelDataId = param.getRelevantDataID();
            if ( pRelDataId != null && pRelDataId.equals("Entity") ) //$NON-NLS-1$
            {
               inputParams.remove(0);   
            }
        }
        
        pd.getRelevantData();
        // The two tables split the relevant data. Definitions referenced by an input parameter go
        // to the input table, and the rest go to the general table. With the Entity parameter
        // already removed, Entity data falls into the general table.
        Vector relDataForInput = getRelDataForInput(inputParams, pd);
        Vector relDataNotForInput = getRelDataNotForInput(inputParams, pd);        

        //populate UI controls
       
        m_opTypeRButtons.setOpType(classification);
        
        m_inputRelDataTablePanel.setRelDataCol(relDataForInput);
        m_relDataTablePanel.setRelDataCol(relDataNotForInput);                    
    }


    /** 
     * Returns the RelevantDataDefinitions of $pd that are referenced
     * by the input parameters in $inputParams.
     * @param inputParams the input parameters
     * @param pd  the process definition
     * @return the RelevantDataDefinitions of $pd referenced
     * by the input parameters in $inputParams.
     */
    private Vector getRelDataForInput(List inputParams, ProcessDefinition pd)
    {
        Vector v = new Vector();

        for (Iterator i=inputParams.iterator(); i.hasNext();) 
        {
            Parameter param = (Parameter) i.next();
            String relDataId = param.getRelevantDataID();
            // A parameter whose id has no matching definition in pd is skipped. The input table
            // can therefore have fewer rows than inputParams.
            RelevantDataDefinition relData = pd.getRelevantData(relDataId);
            
            if ( relData != null )
                v.add(relData);
        }
        return v;    
    }
    
    /** 
     * Returns RelevantDataDefinitions that are not used
     * in $pd as input parameters in $inputParams.
     * @param inputParams the input parameters
     * @param pd  the process definition
     * @return the RelevantDataDefinitions that are not used
     * in $pd as input parameters in $inputParams.
     */
    protected Vector getRelDataNotForInput(List inputParams, ProcessDefinition pd)
    {
        Collection totalRelData = pd.getRelevantData();
        Vector v = new Vector();
        for (Iterator i=totalRelData.iterator(); i.hasNext();) {
           RelevantDataDefinition relData = (RelevantDataDefinition) i.next();
           if ( !isRelDataUsedAsParams(relData, inputParams) )
               v.add(relData);
        }        

        return v;    
    }
     
    /**
     * Returns true if $relData.id is the same as the id or
     * the relevant data id of any Parameter in $params.
     * @param relData a RelevantDataDefinition 
     * @param params a List of Parameter
     * @return true if $relData.id is the same as the id or
     * the relevant data id of any Parameter in $params.
     */
    private boolean isRelDataUsedAsParams(RelevantDataDefinition relData, List params)
    {
        String relDataId = relData.getId();
        for (Iterator i=params.iterator(); i.hasNext();) 
        {
            Parameter p = (Parameter) i.next();
            String pId = p.getId();
            String pRelDataId = p.getRelevantDataID();
            // A definition counts as used when its id equals either the parameter's own id or the
            // parameter's relevant data id. Parameters built by createInParamFromRelData use the
            // same id for both.
            if ( (pId != null && pId.equals(relDataId)) ||
                 (pRelDataId != null && pRelDataId.equals(relDataId)) )
            {
                return true;
            }
        }
        return false;
    }
        
    private void staticOpSelected()
    {
        Vector relDataVector = m_relDataTablePanel.getRelDataVector();

        //if the selected dialog of operation type change
        //then remove Entity relevant data 
        Vector newRelDataVector = OpWfTemplate.removeEntityRelData(relDataVector);          
        // Switching to static removes Entity relevant data only from the general table. The input
        // table is left as it is.
        m_relDataTablePanel.setRelDataCol(newRelDataVector);
        
    }
    
    private void nonStaticOpSelected()
    {
        RelevantDataDefinition entityRelData = createEntityRelData();                

        Collection relDataVector1 = m_inputRelDataTablePanel.getRelDataVector();
        Collection relDataVector2 = m_relDataTablePanel.getRelDataVector();
        
        Vector newRelDataVector1 = null;
        Vector newRelDataVector2 = null;
        
        String entityType = m_applet.getEntityTypeName();
        // Person and BPPerson entity types drop requestee relevant data, and all other types drop
        // subject relevant data. In both cases a new Entity definition is placed at index 0 of the
        // general table.
        if (entityType.equals("Person") || //$NON-NLS-1$
            entityType.equals("BPPerson")) //$NON-NLS-1$
        {
            newRelDataVector1 = OpWfTemplate.clearRequesteeRelData(relDataVector1);
            newRelDataVector2 = OpWfTemplate.clearRequesteeRelData(relDataVector2);
            newRelDataVector2.add(0, entityRelData);
        }
        else
        {
            newRelDataVector1 = OpWfTemplate.clearSubjectRelData(relDataVector1);
            newRelDataVector2 = OpWfTemplate.clearSubjectRelData(relDataVector2);    
            newRelDataVector2.add(0, entityRelData);
        }
        
        m_inputRelDataTablePanel.setRelDataCol(newRelDataVector1);
        m_relDataTablePanel.setRelDataCol(newRelDataVector2);
    }
    
    //  ---------------------- OVERRIDDEN METHODS ----------------------
    
 
    /**
     * Called when the user presses the cancel button.
     */    
    protected void doCancel()
    {
        // Reset the param if operation type is EO.
        resetInParam();
        // Runs before hiding, so the Entity input parameter removed in setProperties is restored
        // when the user cancels.
        setVisible(false);
    }
    
    /**
     * If the opertaion type is EO, re-add the 
     * input param for Entity.
     */
    private void resetInParam()
    {
        ProcessDefinition pd = WfDesignerApplet.getPD();
        String classification = pd.getClassification();
        List inputParams = pd.getInputParameters();
        if ( classification.equals("EO") && (inputParams.isEmpty() || //$NON-NLS-1$
             !"Entity".equals(((Parameter) inputParams.get(0)).getRelevantDataID())) ) //$NON-NLS-1$
        {
            // This inserts only when the first parameter does not already refer to the "Entity"
            // relevant data, so the parameter that setProperties removed is restored once.
            inputParams.add(0, generateImplicitEntityInputParam());
        }    
    }

    /**
     * Called when the user presses the OK button.
     */    
    protected void doOk()
    {    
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
        Vector relDataForInput = m_inputRelDataTablePanel.getRelDataVector();
        Vector relDataNotForInput = m_relDataTablePanel.getRelDataVector();
                
        //create parameters from relData                
        Vector inputParams = generateParamsFromRelData(relDataForInput);
        
        //combine the 2 Vectors
        Vector relData = combineRelData(relDataForInput, relDataNotForInput);
        
        ProcessDefinition pd;
        try 
        {
           pd = WfDesignerApplet.getPD();
           
            //set classification
            //
            String classification = m_opTypeRButtons.getOpType();
            pd.setClassification(classification);
            
            //if EO add to inputPaprams the entity relDataId and relev data to the PD.
            //
            if ( classification.equals("EO") ) //$NON-NLS-1$
            {
                // Only the implicit Entity parameter is prepended. Its relevant data is not added
                // to relData here; it comes from whatever the tables already hold.
                inputParams.add(0, generateImplicitEntityInputParam());
            }
            
            //set input parameters, relevant data and outputparam no chnage
            //
            pd.setInputParameters(inputParams);
            m_applet.getTool().setRelDataToPD(pd, relData);       
            
            m_applet.getTool().setWfDefModified(true);
            
            Map changes = m_relDataTablePanel.getRelDataVectorChanges();
            if ( !changes.isEmpty() )
                m_relDataTablePanel.manageReferentialIntegrity(changes);
            
        } 
        catch (WfAppletException e)
        {
            AppletUtil.takeCareWfAppletException(this, e);
            return false;
        }
        
        return true;    
    }
    
    /**
     * Generate a vector of Parameter based on input
     * RelevantDataDefinition vector.
     * @param relDataForInput vector of input RelevantDataDefinition
     * @return vector of Parameter
     */
    private Vector generateParamsFromRelData(List relDataForInput)
    {
        Vector params = new Vector();
        for ( Iterator i=relDataForInput.iterator(); i.hasNext(); )
        {
            RelevantDataDefinition relD = (RelevantDataDefinition) i.next();
            Parameter param = createInParamFromRelData(relD);

            params.add(param);
        }
        return params;
    }
    
    /**
     * Creates a RelevantDataDefinition based on the entityType and entityId.
     * @return a RelevantDataDefinition
     */
    private RelevantDataDefinition createEntityRelData()
    {
        String entityType = m_applet.getEntityTypeName();
        String entity = m_applet.getEntityName();        
        RelevantDataDefinition entityRelData = OpWfTemplate.generateEntityRelData(entityType, entity);
        return entityRelData;
    }
    
    /**
     * Create a Parameter based on RelevantDataDefinition.
     * @param relData a RelevantDataDefinition
     * @return a Parameter based on RelevantDataDefinition.
     */
    private Parameter createInParamFromRelData(RelevantDataDefinition relData)
    {
        // The relevant data id is used for both the parameter id and its relevant data id. The two
        // boolean flags are always false.
        Parameter param = Parameter.createInputParameter(relData.getId(),
                relData.getDescription(),
                relData.getType(),
                relData.getCollectionType(),
                relData.getId(),
                false,                    
                false);
        return param;
    }
    
    /**
     * Generates implicit InputParameter based on the test 'Entity'
     * @return implicit InputParameter based on the test 'Entity'
     */
    private Parameter generateImplicitEntityInputParam()
    {
        RelevantDataDefinition entityRelData = createEntityRelData();
        Parameter param = createInParamFromRelData(entityRelData); 
        return param;
    }
    
    /**
     * Returns a Vector containing the RelevantDataDefinitions of relData1 and relData2
     * @param relData1 a list of RelevantDataDefinition
     * @param relData2 a list of RelevantDataDefinition
     * @return a Vector containing the RelevantDataDefinitions of relData1 and relData2
     */
    private Vector combineRelData(List relData1, List relData2)
    {
        // Sized to the sum of both lists so that it does not grow while copying. Element order is
        // relData1 followed by relData2.
        Vector relData = new Vector(relData1.size()+relData2.size());
        addListToList(relData1, relData);
        addListToList(relData2, relData);
        return relData;
    }
    
    /**
     * Adds items from $src to $target
     */
    private void addListToList(List src, List target)
    {
        for (Iterator i = src.iterator(); i.hasNext(); )
        {
            target.add(i.next());    
        }          
    }

   /**
     * Returns true if $id is different from the ids of added RelevantDataDefinitions
     * @param id id to be verified
     * @return true if $id is different from the ids of added RelevantDataDefinitions
     */
    public boolean isUniqueRelDataId(String id)
    {
        // An id must be unique in both tables, because doApply joins them into one set of relevant
        // data.
        return (m_inputRelDataTablePanel.isUniqueId(id) &&
                    m_relDataTablePanel.isUniqueId(id) );                
    }

    /**
     * Returns true if 'subject' RelevantDataDefinition has been added.
     * @return true if 'subject' RelevantDataDefinition has been added.
     */
    public boolean isSubjectRelDataAdded()
    {
        return (m_inputRelDataTablePanel.isSubjectAdded() || 
                    m_relDataTablePanel.isSubjectAdded());
    }

    /**
     * Returns true if 'requestee' RelevantDataDefinition has been added.
     * @return true if 'requestee' RelevantDataDefinition has been added.
     */
    public boolean isRequesteeRelDataAdded()
    {
        return (m_inputRelDataTablePanel.isRequesteeAdded() || 
                    m_relDataTablePanel.isRequesteeAdded());
    }

    public boolean isBothRelDataAdded()
    {
        return (m_inputRelDataTablePanel.isBothAdded() || 
                    m_relDataTablePanel.isBothAdded());
    }

    public boolean isRelDataReferencedByParam(String relDataId)
    {
        //this method is overridden for it has no usefulness for
        //operations.
        return false;    
    }

    //  ---------------------- COMPONENT CREATION ----------------------

    protected void initComponents()
    {
        super.initComponents();
        m_opTypeRButtons = new WfOpTypeRButtons();
        // The operation type is locked for system-defined and global operations. This reads
        // m_applet, which is null on the Frame constructor path.
        m_opTypeRButtons.setEnabled(!m_applet.isSystemDefinedOp() &&
                                        !m_applet.isGlobalOp());
        
        // The extra flag passes isSystemDefinedOp to the input table only. The general relevant
        // data table is built without it.
        m_inputRelDataTablePanel = new RelDataTablePanel(AppletUtil.getI18NLabel("inputParameters"), this, //$NON-NLS-1$
                m_applet.isSystemDefinedOp());
        m_relDataTablePanel = new RelDataTablePanel(AppletUtil.getI18NLabel("relevantData"), this); //$NON-NLS-1$
    }
    
    protected void addListeners()
    {
        super.addListeners();
        OpTypeListener opTypeListener  = new OpTypeListener();
        // Only the two radio buttons are listened to here. The classification itself is read from
        // them in doApply.
        m_opTypeRButtons.getStaticRB().addActionListener(opTypeListener);
        m_opTypeRButtons.getNonStaticRB().addActionListener(opTypeListener);
    }    

    /**
     * Adds the dialog components.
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
        
        JLabel label = new JLabel(AppletUtil.getI18NLabel("operationType")); //$NON-NLS-1$
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        UIUtil.setInsets(gbc.insets, 5, 5, 5, 5);
        UIUtil.add(label, c, gbl, gbc, 0, row, 1, 1);
        
        UIUtil.setInsets(gbc.insets, 5, 0, 5, 5);
        UIUtil.add(m_opTypeRButtons, c, gbl, gbc, 1, row++, 1, 1);
        
        gbc.weighty = 0;
        UIUtil.setInsets(gbc.insets, 0, 5, 5, 5);
        // Separators and the tables span both grid columns, under the label and radio button pair
        // on row 0.
        UIUtil.add(getSeparator(), c, gbl, gbc, 0, row++, 2, 1);  
        
        gbc.weightx = 1.0;
        gbc.weighty = 1;        
        UIUtil.add(m_inputRelDataTablePanel, c, gbl, gbc, 0, row++, 2, 1);
        
        gbc.weighty = 0;
        UIUtil.add(getSeparator(), c, gbl, gbc, 0, row++, 2, 1);        
        
        gbc.weighty = 1.0;        
        UIUtil.add(m_relDataTablePanel, c, gbl, gbc, 0, row++, 2, 1);
        
        gbc.weighty = 0;
        UIUtil.add(getSeparator(), c, gbl, gbc, 0, row++, 2, 1);        
        
        //add buttons
        //
        UIUtil.setInsets(gbc.insets, 0, 5, 5, 5);
        UIUtil.add(createButtonsPanel(), c, gbl, gbc, 0, row++, 2, 1);
    }

   //  ----------------------- NESTED CLASSES -----------------------
  
   /**
    * ActionListener for static and non-static radio buttons.
    */
    private class OpTypeListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            
            Object src = e.getSource();
        
            if (src == m_opTypeRButtons.getNonStaticRB())
            { 
                nonStaticOpSelected();
            }
            else if (src == m_opTypeRButtons.getStaticRB())
            {  
                staticOpSelected();
            }     
            
        }        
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

        // The Frame constructor path leaves m_applet null, and initComponents then calls
        // m_applet.isSystemDefinedOp.
        WfPropertiesDialogOp dialog = new WfPropertiesDialogOp(f);
        dialog.showThisDialog();
    }

}
