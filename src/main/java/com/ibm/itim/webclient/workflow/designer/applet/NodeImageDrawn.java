/*
 * Draws the coloured, raised-rectangle body of a workflow activity node, with an optional
 * localized label centred in it. A node type number picks the label, the fill brush and whether
 * the node uses the fixed small-square size. On each paint, the parent node's validity decides
 * between an invalid-node brush and the type's own brush. The object then grows to its preferred
 * size if needed, and the shape is drawn. The rectangle size comes from the widest of all
 * rectangle labels and is cached in a static field shared by every instance, so all rectangle
 * nodes get the same size.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.nwoods.jgo.JGoBrush;
import com.nwoods.jgo.JGoCopyEnvironment;
import com.nwoods.jgo.JGoDrawable;
import com.nwoods.jgo.JGoObject;
import com.nwoods.jgo.JGoView;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

public class NodeImageDrawn extends JGoDrawable{

	/**
	 * Padding added to the widest label's width, and to the label height, when computing the
	 * cached rectangle size.
	 */
	private static final double INSET_X = 4.0;
	private static final double INSET_Y = 8.0;
	
	private int m_nodeType;
	private String m_nodeLabel;
	private JGoBrush m_defaultBrush;
	/**
	 * Set true only in setNodeType, for the start, end, approved and rejected types; it is never
	 * reset to false.
	 */
	private boolean m_isSquareShape = false;
	
	/**
	 * Leaves label and default brush null and the type at 0; copyObject fills in the type-derived
	 * state on copies through setNodeType.
	 */
	public NodeImageDrawn () {
		super();
	}

	public NodeImageDrawn(int nodeType) {
		super();
		setNodeType(nodeType);
	}

	/**
	 * An unlisted type number leaves label, brush and square flag unchanged. Loop (7) has no label
	 * but keeps the rectangle size rule, unlike the other label-less types.
	 */
	private void setNodeType (int nodeType) {
		m_nodeType = nodeType;
		switch (m_nodeType) {
			case 0: // start
				m_nodeLabel = null;
				m_isSquareShape = true;
				m_defaultBrush = JGoBrush.makeStockBrush(AppletUtil.NODE_COLOR_START);
				break;
			case 1: // end
				m_nodeLabel = null;
				m_isSquareShape = true;
				m_defaultBrush = JGoBrush.makeStockBrush(AppletUtil.NODE_COLOR_END);
				break;
			case 2: // approval
				m_nodeLabel = AppletUtil.getI18NLabel("approval");
				m_defaultBrush = JGoBrush.makeStockBrush(AppletUtil.NODE_COLOR_APPROVAL);
				break;
			case 3: // rfi
				m_nodeLabel = AppletUtil.getI18NLabel("rfi");
				m_defaultBrush = JGoBrush.makeStockBrush(AppletUtil.NODE_COLOR_RFI);
				break;
			case 4: // approved
				m_nodeLabel = null;
				m_isSquareShape = true;
				m_defaultBrush = JGoBrush.makeStockBrush(AppletUtil.NODE_COLOR_APPROVED);
				break;
			case 5: // rejected
				m_nodeLabel = null;
				m_isSquareShape = true;
				m_defaultBrush = JGoBrush.makeStockBrush(AppletUtil.NODE_COLOR_REJECTED);
				break;
			case 6: // subprocess
				m_nodeLabel = AppletUtil.getI18NLabel("subflow");
				m_defaultBrush = JGoBrush.makeStockBrush(AppletUtil.NODE_COLOR_SUBPROCESS);
				break;
			case 7: // loop
				m_nodeLabel = null;
				m_defaultBrush = JGoBrush.makeStockBrush(AppletUtil.NODE_COLOR_LOOP);
				break;
			case 8: // operation
				m_nodeLabel = AppletUtil.getI18NLabel("operation");
				m_defaultBrush = JGoBrush.makeStockBrush(AppletUtil.NODE_COLOR_OPERATION);
				break;
			case 9: // extension
				m_nodeLabel = AppletUtil.getI18NLabel("extension");
				m_defaultBrush = JGoBrush.makeStockBrush(AppletUtil.NODE_COLOR_EXTENSION);
				break;
			case 10: // script
				m_nodeLabel = AppletUtil.getI18NLabel("script");
				m_defaultBrush = JGoBrush.makeStockBrush(AppletUtil.NODE_COLOR_SCRIPT);
				break;    	
			case 11: // work order
                m_nodeLabel = AppletUtil.getI18NLabel("workOrder");
                m_defaultBrush = JGoBrush.makeStockBrush(AppletUtil.NODE_COLOR_EMAIL);
                break;     
		}
	}

	// the label need to be centered
	public void paint(java.awt.Graphics2D g, com.nwoods.jgo.JGoView view) {
		// Setting the font on g also means the first call to getPreferredRecImageSize measures
		// labels at this 10-point size.
		int shrunkFontSize = 10;
		Font font = g.getFont().deriveFont((float)shrunkFontSize);
		g.setFont(font);

		ActivityDefNode parentNode = (ActivityDefNode)getParent();
		// The invalid brush applies only when there is a parent, it fails its check and it sits in
		// a ProcessDefDoc. Otherwise the default brush is set again on every paint, so a node that
		// becomes valid gets its colour back.
		if (parentNode != null && !parentNode.checkAndGetValidity() && parentNode.getDocument() instanceof ProcessDefDoc)
		{
			setBrush(AppletUtil.INVALID_NODE_BRUSH);
		}
		else
		{
			setBrush(m_defaultBrush);
		}

		// Do sanity check to see if the size of the object is big enough for the text to be drawn
		Dimension size = getSize();
		Dimension preferredSize = getPreferredSize(g);
		// If either dimension is short, both are replaced by the preferred size. For example, a
		// 100x20 node with a preferred size of 90x26 becomes 90x26, so its width can shrink.
		if (size.getWidth() < preferredSize.getWidth() || size.getHeight() < preferredSize.getHeight()) {
			setSize(preferredSize);
		}

		drawNodeImage(g);
	}


	private void drawNodeImage (Graphics2D g) {
		// Draw the 3d rect in (x, y) based on the width and height
		Rectangle bounds = getBoundingRect();
		// The final true draws the rectangle raised.
		draw3DRect(g, bounds.x, bounds.y, bounds.width, bounds.height, true);

		// For nodes without a label, just return, no text will be drawn.
		if (m_nodeLabel == null)
			return;

		// Set the display text
		Font font = g.getFont();
		FontRenderContext frc = g.getFontRenderContext();
		Rectangle2D strBounds = font.getStringBounds(m_nodeLabel, frc);
		LineMetrics lineMetrics = font.getLineMetrics(m_nodeLabel, frc);
		float strWidth = (float)strBounds.getWidth();
		float strHeight = lineMetrics.getHeight();

		// (x, y) is the starting position of the string, using top-left corner of the node as origin.
		float baseX = (float)bounds.x + (bounds.width - strWidth)/2;
		float baseY = (float)bounds.y + (bounds.height - strHeight)/2 + lineMetrics.getAscent() + 0.5f;
		
		g.drawString(m_nodeLabel, baseX, baseY);
	}

	private Dimension getPreferredSize (Graphics2D g) {
		Dimension preferredSize = getPreferredRecImageSize(g);

		if (m_isSquareShape) { 	// override the preferred size with the square shapes
			preferredSize = AppletUtil.NODE_SIZE_SMALL_SQUARE;
		}

		return preferredSize;
	}

	/**
	 * Shared by all instances and filled with whatever font the first caller's Graphics2D had;
	 * later font changes do not refresh it.
	 */
	private static Dimension m_preferredRecImageSize;
	private static Dimension getPreferredRecImageSize (Graphics2D g) {
    	// Look up the cache
    	if (m_preferredRecImageSize != null && m_preferredRecImageSize.getWidth() != 0 && m_preferredRecImageSize.getHeight() != 0)
    		return m_preferredRecImageSize;
    		
    	// Find the maximum width of the string to draw
    	String[] nodeLabels = {
    			AppletUtil.getI18NLabel("approval"),
    			AppletUtil.getI18NLabel("rfi"),
    			AppletUtil.getI18NLabel("subflow"),
    			AppletUtil.getI18NLabel("operation"),
    			AppletUtil.getI18NLabel("extension"),
    			AppletUtil.getI18NLabel("script"),
    			AppletUtil.getI18NLabel("workOrder")
    			};

    	Font font = g.getFont();
        FontRenderContext frc = g.getFontRenderContext();
        Rectangle2D labelSize = null;
        double maxWidth=0;
        // Only the width is maximised; labelSize ends up holding the bounds of the last label
        // measured.
        for (int i=0; i<nodeLabels.length; i++) {
        	labelSize = font.getStringBounds(nodeLabels[i], frc);
        	double labelWidth = labelSize.getWidth();
        	if (labelWidth > maxWidth)
        		maxWidth = labelWidth;
        }

        m_preferredRecImageSize = new Dimension();
        // Height uses the last label's bounds, not the tallest one. For example, max width 57.3
        // and height 12.8 give ceil(61.3)=62 by ceil(20.8)=21.
        m_preferredRecImageSize.setSize((int)Math.ceil(maxWidth+INSET_X), (int)Math.ceil(labelSize.getHeight() + INSET_Y));
        return m_preferredRecImageSize;
	}

    public JGoObject
    copyObject(JGoCopyEnvironment env)
    {
        // The superclass copy does not carry the type-derived fields, so setNodeType rebuilds
        // label, brush and shape flag from the copied type number.
        NodeImageDrawn newobj = (NodeImageDrawn) super.copyObject(env);
        if (newobj != null) {
            newobj.setNodeType(this.m_nodeType);
        }
        return newobj;
    }
}
