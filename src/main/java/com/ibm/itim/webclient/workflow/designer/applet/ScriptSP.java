/*
 * A scroll pane around a 3-row, 35-column text area that gets and sets a script string; its
 * preferred width is fixed at 500 pixels, while the height still comes from the superclass.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class ScriptSP extends JScrollPane
{
    private JTextArea m_postScriptTA = new JTextArea(3,35);
    
    ScriptSP()
    {
        setViewportView(m_postScriptTA);
    }
    
    
    String getScript()
    {
        return m_postScriptTA.getText();
    }
    
    void setScript(String script)
    {
        m_postScriptTA.setText(script);
    }
    
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        return new Dimension(500, size.height);
    }

}
