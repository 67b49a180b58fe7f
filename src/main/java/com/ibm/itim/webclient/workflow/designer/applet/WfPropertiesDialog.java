package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.CustomJDialog;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.ProcessDefinition;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Abstract class for common properties dialog behavior.
 */
abstract class WfPropertiesDialog extends CustomJDialog implements ActionListener, RelDataInterface
{
    //  ---------------------- DATA MEMBERS ----------------------

    /** WfDesignerApplet instance*/
    protected WfDesignerApplet m_applet;

    /** dailog ok button */
    protected JButton m_okButton;

    /** dailog cancel button */
    protected JButton m_cancelButton;

    /** dailog apply button */
    protected JButton m_applyButton;
    
    protected RelDataTablePanel m_relDataTablePanel;

    //  ---------------------- INTERFACE TO SUBCLASSES ----------------------

    /** 
     * Sets the dialog's properties
     * @param pd the process definition
     */
    abstract void setProperties(ProcessDefinition pd);
    
    /** 
     * Returns RelevantDataDefinitions that are not used
     * in $pd as input parameters in $inputParams.
     * @param inputParams the input parameters
     * @param pd  the process definition
     * @return the RelevantDataDefinitions that are not used
     * in $pd as input parameters in $inputParams.
     */
    abstract Vector getRelDataNotForInput(List inputParams, ProcessDefinition pd);

    /**
     * Called when the user presses the OK button.
     */    
    protected abstract void doOk();

    /**
     * Called when the user presses the apply button.
     */    
    protected abstract boolean doApply();
    
    //  ---------------------- CONSTRUCTORS ----------------------

    /**
     * Constructs a new instance with the specified parent. * 
     * @param applet the WfDesignerApplet instance
     */ 
    WfPropertiesDialog(WfDesignerApplet applet)
    {
        // Modal when owned by the applet. The subclass constructors call initComponents and
        // addListeners themselves after this returns, because the fields they fill are not set yet
        // here.
        super(applet, true);        
        m_applet = applet;
    }    
        
    /**
     * Constructs a new instance with the specified parent. * 
     * @param parent parent frame
     */ 
    WfPropertiesDialog(Frame parent)
    {
        // This path is non-modal and already builds the buttons and wires the listeners. Subclass
        // constructors on this path call initComponents and addListeners again, so the buttons are
        // replaced and the last set created is the one wired and shown. m_applet stays null.
        super(parent, false);        
        initComponents();
        addListeners();
    } 
    
    //  ---------------------- ACCESSOR METHODS ----------------------
    
   /**
     * Gets WfDesignerApplet instance
     */
    WfDesignerApplet getApplet()
    {
        return (m_applet);
    } 

    //  ---------------------- COMONENT CREATION ----------------------

    /**
     * Create the necessary components.
     */
    protected void initComponents()
    {
        //create dialog buttons
        //
        m_okButton = new JButton(AppletUtil.getI18NLabel("ok")); //$NON-NLS-1$
        m_cancelButton = new JButton(AppletUtil.getI18NLabel("cancel")); //$NON-NLS-1$
        m_applyButton = new JButton(AppletUtil.getI18NLabel("apply")); //$NON-NLS-1$
    }
    
    /**
     * Add the listeners.
     */
    protected void addListeners()
    {
        // The dialog itself handles all three buttons. actionPerformed tells them apart by
        // comparing the event source with these exact fields.
        m_okButton.addActionListener(this);
        m_cancelButton.addActionListener(this);
        m_applyButton.addActionListener(this);
    }    
    
    /**
     * Returns a horizontal separator.
     * @return a horizontal separator
     */
    protected JSeparator getSeparator()
    {
        return (new JSeparator(SwingConstants.HORIZONTAL));
    }    
    
    /**
     * Returns a panel containing the buttons.
     * @return a panel containing the buttons
     */
    protected JPanel createButtonsPanel()
    {
        JPanel panel = new JPanel();
     	panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
     	// Only OK and Cancel are placed. The apply button is created and wired but never added to
     	// this panel, so doApply runs only through doOk.
     	panel.add(m_okButton);
     	panel.add(m_cancelButton);
   
        return (panel);
    }

    //  ---------------------- ACTIONS ----------------------

     /**
      * When the user closes this dialog, then invoke the 
      * cancel method.
      */
     public void closeThisDialog()
     {
         // Closing the window goes through doCancel so that subclass overrides, such as the one
         // that restores the EO entity parameter, also run on close.
         doCancel();
     }

    /**
     * Called when the user presses the cancel button.
     */    
    protected void doCancel()
    {
        setVisible(false);
    }

    /**
     * ActionListener interface implementation for executing action
     * corresponding to a button click.
     *
     * @param e the ActionEvent indicating which button was clicked.
     **/
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();

        if (src == m_okButton)
        {
            doOk();
        }
        else if (src == m_applyButton)
        {
            doApply();
        }
        else if (src == m_cancelButton)
        {
            doCancel();
        }
    }
       
    //  ---------------------- OVERRIDDEN METHODS ----------------------

    /**
     * Positions the dialog relative to the applet, if not null,
     * or to the screen if no applet is provided
     * @return Location a Point representing the xy location of the dialog
     */
    public Point getPreferredLocation()
    {
        // A null m_applet, as after the Frame constructor, centres the dialog on the screen rather
        // than on the applet.
        return (m_applet == null) ? UIUtil.getCenterPointOnScreen(this) :
                                  UIUtil.getCenterPointOnComponent(this, m_applet);

    }
}
