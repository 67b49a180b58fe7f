package com.ibm.itim.webclient.workflow.designer.applet;

import javax.swing.JPanel;

/**
 * The properties panel is added to the Properties Dialog
 * It allows property management for an ActivityDefinition of
 * some type or a Transition
 */
abstract class PropsPanel extends JPanel {

    // Sets the given property to be manipulated.
    // For example, a PropsPanelNodeApproval
    // would set Join Type and other props.
    abstract void setProperty(Object property);

    // In the event the user hits Ok, retrieve the resulting
    // properties and return it to the PropertiesDialog
    abstract Object getProperty() throws WfAppletException;
}
