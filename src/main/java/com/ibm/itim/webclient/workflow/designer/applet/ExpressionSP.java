package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.CustomJTextArea;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Scroll pane wrapping a small text area for entering an expression; empty text is treated as no
 * expression.
 */
class ExpressionSP extends JScrollPane {

    /////////////////////////////////////////////////////////////////
    // Data members (non static)
    /////////////////////////////////////////////////////////////////
    private JTextArea m_expressionTA;



    ExpressionSP() {

        m_expressionTA = new CustomJTextArea(2, 20);
        setViewportView(m_expressionTA);
    }



    /////////////////////////////////////////////////////////////////
    // Methods (non static)
    /////////////////////////////////////////////////////////////////
    void empty() {

        m_expressionTA.setText("");
    }



    /**
     * Gets the expression that is entered in the <code>JTextArea</code>
     * instance. If it is the empty string, return <code>null.</code>
     * 
     */
    String getExpression() {

        // Surrounding whitespace is trimmed, so whitespace-only input also reads as null.
        String exp = m_expressionTA.getText().trim();
        if (exp.equals("")) {
            exp = null;
        }

        return exp;
    }



    /**
     * Sets the specified expression in the <code>JTextArea</code>. If arg
     * <code>expression</code> is null, then it's converted into the empty
     * string.
     */
    void setExpression(String expression) {

        if (expression == null) {
            expression = "";
        }
        // Null and empty round-trip: setting null and then reading returns null again.
        m_expressionTA.setText(expression);
    }



    /////////////////////////////////////////////////////////////////
    // Overridden methods (non static)
    /////////////////////////////////////////////////////////////////
    @Override
    public void setEnabled(boolean enable) {

        super.setEnabled(enable);
        // Unlike the editor pane, this disables the text area itself rather than just making it
        // read-only.
        m_expressionTA.setEnabled(enable);
    }
}
