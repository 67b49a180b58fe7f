/*
 * Shows one template node per activity kind in a single-column view. init fills the view's
 * document, adding the subflow node only for entitlement workflows. On the first paint where the
 * nodes have real width, layoutNodesEvenly stacks them one grid row apart at a shared x offset.
 * That offset calculation also moves the applet's split-pane divider so the palette fits. Arrow
 * keys move the selection through the nodes with wraparound, Enter is swallowed, and gaining or
 * losing focus swaps the etched border style.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.nwoods.jgo.JGoDocument;
import com.nwoods.jgo.JGoGridView;
import com.nwoods.jgo.JGoListPosition;
import com.nwoods.jgo.JGoObject;
import com.nwoods.jgo.JGoSelection;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JScrollBar;
import javax.swing.border.Border;

// Custom JGoGridView that supports a focusListener for its border
// Autoscrolling is disabled.

class NodesPalette extends JGoGridView implements FocusListener {
	/**
	 * Applet whose split pane divider getPreferredNodeLocationX repositions.
	 */
	private WfDesignerApplet m_applet;
	NodesPalette(WfDesignerApplet applet) {
		m_applet = applet;
		setBorder(BorderFactory.createEtchedBorder());
		// Rows are 43 pixels apart; layoutNodesEvenly steps y by this grid height.
		setGridHeight (43);
	}
	
	void init () {
		getDocument().setModifiable(false);
		Point p = new Point();

		addNode(new ActivityDefNodeApproval(), false);
		addNode(new ActivityDefNodeRFI(), false);

		addNode(new ActivityDefNodeOperation(), false);
		addNode(new ActivityDefNodeLoop(), false);				
		addNode(new ActivityDefNodeExtension(), false);	
		addNode(new ActivityDefNodeScript(), false);
		addNode(new ActivityDefNodeWorkOrder(), false);
		if(AppletUtil.isEntitlementWf())
			addNode(new ActivityDefNodeSubFlow(), false);
	}

	/**
	 * Initializes the node, sets whether its label can be edited and appends it. Document order,
	 * and so palette order, therefore follows the call order in init.
	 */
	private void addNode(ActivityDefNode node, boolean editableLabel) {
		node.initialize();
		node.getLabel().setEditable(editableLabel);
		getDocument().addObjectAtTail(node);
	}
    protected void paintDocumentObjects(Graphics2D g2, Rectangle clipRect) {
        // Runs before every paint, but it lays nodes out only until a layout succeeds.
        layoutNodesEvenly();
        super.paintDocumentObjects(g2, clipRect);
    }


    /**
     * Latches true after one complete layout and is never reset, so later resizes do not trigger a
     * new layout.
     */
    private boolean m_areNodesLayedOutEvenly = false;
    private void layoutNodesEvenly() {
        if (m_areNodesLayedOutEvenly) {
            return;
        }
        
        int yPos = 10;
        JGoListPosition pos = getDocument().getFirstObjectPos();
        JGoObject obj = getDocument().getObjectAtPos(pos);
        // A first node no wider than its ports plus 8 is treated as not yet sized; layout returns
        // and is retried on the next paint.
        int notValidNodeWidth = ((ActivityDefNode)obj).getPortsWidth() + 8;
        
        if (obj.getWidth() <= notValidNodeWidth)
            return;
            
        // The x offset is computed from the first node only and used for all of them.
        int preferredNodeLocationX = getPreferredNodeLocationX((ActivityDefNode)obj);
                    
        int i = 0;
        while (pos != null) {
            obj = getDocument().getObjectAtPos(pos);
            pos = getDocument().getNextObjectPosAtTop(pos);
            obj.setResizable(false);
            obj.setTopLeft(new Point(preferredNodeLocationX, yPos));
            // Nodes land at y = 10, 53, 96 and so on.
            yPos += getGridHeight();
        }
        
        m_areNodesLayedOutEvenly = true;
    }

    /**
     * Example: view width 150, scroll bar 17 and border insets 2+2 give an inner width of 129. A
     * node of width 80 counts as 88. In left-to-right locales the divider goes to 149 and x =
     * rint(20.5) - 2 = 20 - 2 = 18.
     */
    private int getPreferredNodeLocationX(ActivityDefNode obj) {
        int nodeWidth = obj.getWidth() + 8;
        
        // get jgoView's width
        double paletteWidth = getSize().getWidth();
        JScrollBar verticalScBar = getVerticalScrollBar ();
        if (verticalScBar != null)
            paletteWidth -= verticalScBar.getWidth();
            
        double orgPaletteWidth = paletteWidth;
                
        // get margins from the border of the jgo view         
        javax.swing.border.Border border = getBorder();
        Insets borderInsets = null;
        if (border != null) {
            borderInsets = border.getBorderInsets(this);
            paletteWidth = paletteWidth - borderInsets.left - borderInsets.right;
        }
                
        // When the node is wider than the inner width, the width becomes the node width plus both
        // border insets. For example, outer 133, inner 129 and node 140 give 144.
        if (nodeWidth > paletteWidth) {
            paletteWidth = orgPaletteWidth + nodeWidth - paletteWidth;
        }

        int preferredNodeLocationX;
        int tempDividerLoc = new Double(paletteWidth).intValue();
        // Right-to-left locales put nodes at x = 10 and the divider at width + 10; other locales
        // centre the nodes and place the divider at width + 20.
        if (ComponentOrientation.getOrientation(AppletUtil.getLocale()) == ComponentOrientation.RIGHT_TO_LEFT) {
            preferredNodeLocationX = 10; 
            m_applet.m_splitPane.setDividerLocation(tempDividerLoc+10);
        } else {
            m_applet.m_splitPane.setDividerLocation(tempDividerLoc+20);
            preferredNodeLocationX = (int)Math.rint((paletteWidth - nodeWidth ) / 2.0)
                - ((border == null) ? 0 : borderInsets.left);
        }
            
        return preferredNodeLocationX;
    }
            
	public Dimension getPreferredSize() {
		return new Dimension(120, 500); // want space for nodes and label
	}

	public Dimension getMinimumSize() {
		return new Dimension(120, 100); // want space for nodes and label
	}

	public void autoscroll(Point p) {
	}
	
	/**
	 * True if any selected object is an RFI node; false for a null or empty selection.
	 */
	boolean isRfiInTheSelection() {
		JGoSelection selection = getSelection();
		if (selection == null || selection.getNumObjects() == 0)
			return false;

        JGoListPosition position = selection.getFirstObjectPos();
		while ( position != null ){
			JGoObject obj = selection.getObjectAtPos(position);
			position = getNextObjectPosAtTop(position);
			if (obj instanceof ActivityDefNodeRFI)
				return true;
		}
		return false;
	}
	
	public void focusGained(FocusEvent e) {
		// Type 0 is a raised etched border; focusLost restores the default lowered one.
		setBorder(BorderFactory.createEtchedBorder(0));
	}
	
	public void focusLost(FocusEvent e) {
		setBorder(BorderFactory.createEtchedBorder());
	}
	
	// hitting the arrow keys should select the next or previous node in Palette
	protected void onKeyEvent(KeyEvent evt) {	
		switch (evt.getKeyCode()) {

			case KeyEvent.VK_ENTER:
				// Consumed here so Enter never reaches the superclass key handling.
				evt.consume();
				break;
				
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_RIGHT:		
			case KeyEvent.VK_DOWN:	
				traverseJGoObjects(evt);
				break;
			default:
				super.onKeyEvent(evt);
		}
	}

	private void traverseJGoObjects(KeyEvent evt) {
		JGoSelection selection = getSelection();
		JGoDocument doc = getDocument();
		switch (evt.getKeyCode()) {
				
			// Left and Down move forward in document order and wrap from the last node to the
			// first; an empty selection picks the first node. Only the first selected object
			// counts, and selectObject replaces the whole selection.
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_DOWN:
				JGoObject obj;
				JGoListPosition pos;
				if (selection.isEmpty()) {
					pos = doc.getFirstObjectPos();
					obj = doc.getObjectAtPos(pos);
				} else {
					pos = selection.getFirstObjectPos();			
					obj = selection.getObjectAtPos(pos);
					pos = doc.findObject(obj);
					pos = doc.getNextObjectPosAtTop(pos);
					if (pos == null)
						pos = doc.getFirstObjectPos();
					obj = doc.getObjectAtPos(pos);				
				}
				selection.selectObject(obj);
				break;
			// Up and Right move backward and wrap from the first node to the last; an empty
			// selection picks the last node.
			case KeyEvent.VK_UP:
			case KeyEvent.VK_RIGHT:	
				if (selection.isEmpty()) {
					pos = doc.getLastObjectPos();
					obj = doc.getObjectAtPos(pos);
				} else {
					pos = selection.getFirstObjectPos();
					obj = selection.getObjectAtPos(pos);
					pos = doc.findObject(obj);		
					pos = doc.getPrevObjectPos(pos); 
					if (pos == null)
						pos = doc.getLastObjectPos();
					obj = doc.getObjectAtPos(pos);
				}
				selection.selectObject(obj);
				break;
		}							
			
	}				
}
