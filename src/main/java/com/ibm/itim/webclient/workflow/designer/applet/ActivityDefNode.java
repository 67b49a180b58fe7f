/*
 * Base for the diagram nodes of a workflow process designer: each node is a JGo area holding an
 * optional icon, a text label and up to three ports (input, output, loop), bound to one
 * ActivityDefinition bean. A subclass's initialize() calls initialize(int) with its type code,
 * which builds the children through the long initialize overload and then applies the subclass's
 * resetEditability. Size changes flow through setBoundingRect, geometryChange and layoutChildren,
 * which rescale the icon and reposition the label and ports. setActivityDef pushes bean data into
 * the label and port styles, and checkAndGetValidity inspects links and bean fields to set the
 * cached validity flag.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ActivityDefinitionApplication;
import com.ibm.itim.workflow.definition.ActivityDefinitionLoop;
import com.ibm.itim.workflow.definition.ActivityDefinitionOperation;
import com.ibm.itim.workflow.definition.ActivityDefinitionSubFlow;
import com.ibm.itim.workflow.definition.Application;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.Participant;
import com.nwoods.jgo.JGoArea;
import com.nwoods.jgo.JGoCopyEnvironment;
import com.nwoods.jgo.JGoDrawable;
import com.nwoods.jgo.JGoObject;
import com.nwoods.jgo.JGoPort;
import com.nwoods.jgo.JGoText;
import com.nwoods.jgo.JGoView;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;

/**
 * The ActivityDefNode is the base class of all classes representing Activity definitions nodes.
 */
public abstract class ActivityDefNode extends JGoArea implements ProcessDefObject
{

    /**
     * Refers to the AppletUtil.NODE_DIMENSION object itself, not a copy, so setStdSize changes
     * that shared Dimension for every user of it.
     */
    private static Dimension m_stdSize = AppletUtil.NODE_DIMENSION;

    // The standard location where the icons are drawn or dropped
    private static Point m_stdLoc = new Point();

    /**
     * Stays null when getLabelString returned null at initialization, which is why methods check
     * it before use.
     */
    protected JGoText m_label = null;

    /**
     * Icon child, first in the area's child list; its proportions drive the rescaling in
     * geometryChange.
     */
    protected JGoObject m_icon = null;

    /**
     * Absent on Start nodes (type 0); carries the join style.
     */
    protected NodePort m_inputPort = null;

    /**
     * Absent on End nodes (type 1); carries the split style.
     */
    protected NodePort m_outputPort = null;

    /**
     * Present only on Loop nodes (type 7); validity requires exactly two links on it.
     */
    protected EllipsePort m_loopPort = null;

    // Activity Type of node
    private int m_activityNodeType = -1;

    // Each node has a validity flag.
    protected boolean m_validity; // true if valid; false if not

    // Bean node refers to.
    private ActivityDefinition m_activityDef;

    /**
     * Builds an empty area; nothing is usable until initialize() builds the children.
     */
    public ActivityDefNode()
    {
    }

    /**
     * Each subclass implements this by calling initialize(int) with its own type code.
     */
    public abstract void initialize();

    /**
     * Sets whether the label can be edited; called at the end of initialize(int), after the label
     * exists.
     */
    public abstract void resetEditability();

    public void initialize(int nodetype)
    {
        setActivityNodeType(nodetype);
        // start nodes have no input port, end nodes no output port, only loop nodes have a loop port
        initialize(getStdLoc(), getStdSize(), getImageDrawn(nodetype), getLabelString(), nodetype != 0,
            nodetype != 1, nodetype == 7);
        // Runs after the children exist, since every shown resetEditability works on the label.
        resetEditability();
    }

    /**
     * Adds the icon at the head, then the label, input, output and loop ports at the tail;
     * copyChildren repeats this order.
     */
    public void initialize(Point loc, Dimension size, final JGoObject icon, String labeltext, boolean hasinport, boolean hasoutport, boolean hasLoopPort)
    {
        // The area itself is not selectable; setGrabChildSelection makes a click on a child select
        // the whole node instead.
        this.setSelectable(false);
        setGrabChildSelection(true);
        setDraggable(true);
        setResizable(false);
        set4ResizeHandles(true);

        m_icon = icon;
        if (m_icon != null)
        {
            m_icon.setSelectable(false);
            addObjectAtHead(m_icon);
        }

        if (labeltext != null)
        {
            m_label = new NodeLabel(labeltext, this);
            addObjectAtTail(m_label);
        }

        if (hasinport)
        {
            m_inputPort = new NodePort(true, this);
            addObjectAtTail(m_inputPort);
        }
        if (hasoutport)
        {
            m_outputPort = new NodePort(false, this);
            addObjectAtTail(m_outputPort);
        }
        if (hasLoopPort)
        {
            m_loopPort = new EllipsePort(this);
            addObjectAtTail(m_loopPort);
        }
        // Moving the area after the children are added carries them all to loc; from
        // initialize(int) that is the shared standard location.
        setTopLeft(loc);
    }

    // Make copies of subordinate objects too..
    public void copyChildren(JGoArea newarea, JGoCopyEnvironment env)
    {
        // The copy arrives without these children; each present part is copied through env and its
        // field re-pointed, so the new node's fields refer to its own copies rather than to this
        // node's children.
        ActivityDefNode newNode = (ActivityDefNode)newarea;

        // Make copies of subordinate objects...
        if (m_icon != null)
        {
            newNode.m_icon = m_icon.copyObject(env);
            newNode.addObjectAtHead(newNode.m_icon);
        }

        if (m_label != null)
        {
            newNode.m_label = (JGoText)m_label.copyObject(env);
            newNode.addObjectAtTail(newNode.m_label);
        }

        if (m_inputPort != null)
        {
            newNode.m_inputPort = (NodePort)m_inputPort.copyObject(env);
            newNode.addObjectAtTail(newNode.m_inputPort);
        }

        if (m_outputPort != null)
        {
            newNode.m_outputPort = (NodePort)m_outputPort.copyObject(env);
            newNode.addObjectAtTail(newNode.m_outputPort);
        }

        if (m_loopPort != null)
        {
            newNode.m_loopPort = (EllipsePort)m_loopPort.copyObject(env);
            newNode.addObjectAtTail(newNode.m_loopPort);
        }

    }

    /**
     * Returns true if the current locale is written left to right, such as English.
     */
    public boolean isLeftToRight()
    {
        // The locale comes from AppletUtil, not from the node's view or component.
        if (ComponentOrientation.getOrientation(AppletUtil.getLocale()) == ComponentOrientation.LEFT_TO_RIGHT)
        {
            return true;
        }
        return false;
    }

    public void layoutChildren()
    {
        // The icon is anchored to the node by spot, then centered vertically in the height not
        // taken by the label: a node 80 high with a 20-high label and a 40-high icon leaves 60, so
        // the icon moves down by 10.
        if (m_icon != null)
        {
            m_icon.setSpotLocation(2, this, 2);
            int iconspace = getHeight();
            if (m_label != null)
            {
                iconspace -= m_label.getHeight();
            }
            if (iconspace > m_icon.getHeight())
            {
                m_icon.setTop(m_icon.getTop() + (iconspace - m_icon.getHeight()) / 2);
            }
        }

        if (m_label != null)
        {
            if (m_icon != null)
            {
                // The label follows the icon, so it is placed only after the icon has been moved;
                // without an icon it is anchored to the node.
                m_label.setSpotLocation(2, m_icon, 6);
            }
            else
            {
                m_label.setSpotLocation(6, this, 6);
            }
        }

        // ports swap sides for right-to-left locales
        if (m_inputPort != null)
        {
            // Ports are placed relative to the icon when there is one, so they stay attached to it
            // after the icon is rescaled or recentered.
            if (m_icon != null)
            {
                if (isLeftToRight())
                {
                    m_inputPort.setSpotLocation(4, m_icon, 8);
                }
                else
                {
                    m_inputPort.setSpotLocation(8, m_icon, 4);
                }
            }
            else
            {
                if (isLeftToRight())
                {
                    m_inputPort.setSpotLocation(8, this, 8);
                }
                else
                {
                    m_inputPort.setSpotLocation(8, this, 4);
                }
            }
        }

        if (m_outputPort != null)
        {
            if (m_icon != null)
            {
                if (isLeftToRight())
                {
                    m_outputPort.setSpotLocation(8, m_icon, 4);
                }
                else
                {
                    m_outputPort.setSpotLocation(4, m_icon, 8);
                }
            }
            else
            {
                if (isLeftToRight())
                {
                    m_outputPort.setSpotLocation(4, this, 4);
                }
                else
                {
                    m_outputPort.setSpotLocation(4, this, 8);
                }
            }
        }

        if (m_loopPort != null)
        {
            if (m_icon != null)
            {
                m_loopPort.setSpotLocation(0, m_icon, 0);
            }
            else
            {
                m_loopPort.setSpotLocation(0, this, 0);
            }
        }

        // Notifies JGo that the area changed after its children were moved.
        update();
    }

    public void geometryChange(Rectangle prevRect)
    {
        // Same width and height means a pure move, which JGoArea handles by moving the children;
        // only a real resize rescales the icon.
        if (getWidth() == prevRect.width && getHeight() == prevRect.height)
        {
            super.geometryChange(prevRect);
        }
        else
        {
            // Icon keeps proportions always; too wide -> resize like width, too tall -> resize like height
            if (m_icon != null)
            {
                // Worked case: node 100x80, input and output ports 10 wide each, label 20 high
                // leaves 80x60 (maxratio 0.75); a 40x40 icon has ratio 1.0, not below 0.75, so it
                // becomes 60 high and rint(60/1.0) = 60 wide.
                int oldw = m_icon.getWidth();
                int oldh = m_icon.getHeight();
                if (oldw <= 0)
                {
                    // A zero or negative width is treated as 1 so the ratio division cannot divide
                    // by zero.
                    oldw = 1;
                }
                double ratio = (double)oldh / (double)oldw;
                int iconw = getWidth();
                int iconh = getHeight();
                if (m_inputPort != null)
                {
                    iconw -= m_inputPort.getWidth();
                }
                if (m_outputPort != null)
                {
                    iconw -= m_outputPort.getWidth();
                }
                if (m_label != null)
                {
                    iconh -= m_label.getHeight();
                }
                double maxratio = (double)iconh / (double)iconw;
                if (ratio < maxratio)
                {
                    iconh = (int)Math.rint(ratio * iconw);
                }
                else
                {
                    iconw = (int)Math.rint(iconh / ratio);
                }
                m_icon.setSize(iconw, iconh);
            }
            // Children are repositioned after the icon gets its new size, since the label and port
            // placement depends on it.
            layoutChildren();
        }
    }

    public boolean geometryChangeChild(JGoObject child, Rectangle prevRect)
    {
        // JGo's own handling runs first; its result is returned unchanged.
        boolean retVal = super.geometryChangeChild(child, prevRect);
        Rectangle currentRect = child.getBoundingRect();
        // Only a size change of a NodeImageDrawn icon triggers relayout; moves of any child and
        // changes to other children do not.
        if (child instanceof NodeImageDrawn)
        {
            if (prevRect.width != currentRect.width || prevRect.height != currentRect.height)
            {
                layoutChildren();
            }
        }
        return retVal;
    }

    /**
     * Maps the type code to a fixed English name; codes 8, 9 and 10 used by Operation, Extension
     * and Script, and the initial -1, fall to Undefined.
     */
    private String getActNodeTypeLabel()
    {
        String nodeTypeLabel;
        switch (m_activityNodeType)
        {
            case 0:
                nodeTypeLabel = "Start";
                break;
            case 1:
                nodeTypeLabel = "End";
                break;
            case 2:
                nodeTypeLabel = "Approval";
                break;
            case 3:
                nodeTypeLabel = "RFI";
                break;
            case 4:
                nodeTypeLabel = "Approved";
                break;
            case 5:
                nodeTypeLabel = "Rejected";
                break;
            case 6:
                nodeTypeLabel = "Subflow";
                break;
            case 7:
                nodeTypeLabel = "Loop";
                break;
            default:
                nodeTypeLabel = "Undefined";
        }
        return nodeTypeLabel;
    }

    /**
     * Width is the two port widths plus the icon width, widened to the label if that is wider,
     * plus 8; height is icon plus label. Example: 10-wide ports, a 40x40 icon and a 60x15 label
     * give 68x55.
     */
    public Dimension getMinimumSize()
    {
        int w = 0;
        int h = 0;
        if (m_inputPort != null)
        {
            w += m_inputPort.getWidth();
        }
        if (m_outputPort != null)
        {
            w += m_outputPort.getWidth();
        }
        if (m_icon != null)
        {
            w += m_icon.getWidth();
            h += m_icon.getHeight();
        }
        if (m_label != null)
        {
            w = Math.max(w, m_label.getWidth());
            h += m_label.getHeight();
        }
        return new Dimension(w + 8, h);
    }

    /**
     * Sum of the input and output port widths, 0 when neither port exists.
     */
    int getPortsWidth()
    {
        int totalPortWidth = 0;
        if (m_inputPort != null)
        {
            totalPortWidth += m_inputPort.getWidth();
        }
        if (m_outputPort != null)
        {
            totalPortWidth += m_outputPort.getWidth();
        }
        return totalPortWidth;
    }


    /**
     * Keeps the bounds at least as large as the minimum size.
     */
    public void setBoundingRect(int left, int top, int width, int height)
    {
        // Every bounds change through this overload is clamped, so neither dimension can drop
        // below the current minimum size.
        Dimension minSize = getMinimumSize();
        super.setBoundingRect(left, top, Math.max(width, minSize.width), Math.max(height, minSize.height));
    }


    /**
     * Set the bean for this node and update the display from it.
     */
    void setActivityDef(ActivityDefinition activityDef)
    {
        // The bean is stored even when null, but a null bean leaves the display untouched.
        m_activityDef = activityDef;
        update(activityDef);
    }

    private void update(ActivityDefinition activityDef)
    {
        if (activityDef == null)
        {
            return;
        }
        // Without a label nothing is updated, not even the port styles.
        if (m_label == null)
        {
            return;
        }
        // The join type goes to the input port and the split type to the output port; either call
        // does nothing when that port does not exist.
        setJoinStyle(activityDef.getJoinType());
        setSplitStyle(activityDef.getSplitType());
        if ((this instanceof ActivityDefNodeStart) || (this instanceof ActivityDefNodeEnd) || (this instanceof ActivityDefNodeApproved)
            || (this instanceof ActivityDefNodeRejected))
        {
            // These nodes keep their type label instead of the activity id
        }
        else
        {
            if (m_label != null)
            {
                String activityDefId = activityDef.getId();
                // A null id is displayed as an empty label.
                if (activityDefId == null)
                {
                    activityDefId = "";
                }
                m_label.setText(activityDefId);
            }
        }
    }

    void setJoinStyle(String joinType)
    {
        if (m_inputPort == null)
        {
            return;
        }
        m_inputPort.setJoinStyle(joinType);
    }

    void setSplitStyle(String splitType)
    {
        if (m_outputPort == null)
        {
            return;
        }
        m_outputPort.setSplitStyle(splitType);
    }

    /**
     * Get the bean object for this node.
     */
    ActivityDefinition getActivityDef()
    {
        return m_activityDef;
    }

    // Utility accessors to bean
    Participant getParticipant()
    {
        ActivityDefinition actDef = getActivityDef();
        return (actDef == null) ? null : actDef.getParticipant();
    }

    String getLoopType()
    {
        // Casts without checking, so this is only for nodes whose bean is an
        // ActivityDefinitionLoop; a null bean gives null.
        ActivityDefinitionLoop actDef = (ActivityDefinitionLoop)getActivityDef();
        return (actDef == null) ? null : actDef.getLoopType();
    }

    /**
     * Check if all in/out links are present and the mandatory properties and parameters of the
     * activity are set.
     */
    boolean checkAndGetValidity()
    {
        // Recomputed from scratch on each call and cached for getValidity.
        m_validity = true; // default
        // Any port that exists but has no links fails the node at once, before the bean is looked
        // at; absent ports are not checked.
        if ((m_inputPort != null && m_inputPort.hasNoLinks()) || (m_outputPort != null && m_outputPort.hasNoLinks()))
        {
            m_validity = false; // if incoming or outgoing links invalid, return false
            return m_validity;
        }

        ActivityDefinition actDef = getActivityDef();
        if ((actDef == null) || (actDef.getId() == null))
        {
            m_validity = false;
        }
        else
        {
            // links are valid; check for validity of data integrity
            if (this instanceof ActivityDefNodeApproval || this instanceof ActivityDefNodeRFI || this instanceof ActivityDefNodeWorkOrder)
            {
                // Approval, RFI and work-order nodes need a participant, and then all their
                // parameters are checked as well.
                if (getParticipant() == null)
                    m_validity = false;

                invalidateNodeForRefIntegrity(actDef);
            }
            else if (this instanceof ActivityDefNodeSubFlow)
            {
                // A subflow is valid with either a definition id or an expression.
                if (actDef == null || (((ActivityDefinitionSubFlow)actDef).getDefID() == null && ((ActivityDefinitionSubFlow)actDef).getExpression() == null))
                    m_validity = false;
                invalidateNodeForRefIntegrity(actDef);

            }
            else if (this instanceof ActivityDefNodeLoop)
            {
                // A loop needs a condition and exactly two links on its loop port; one or three
                // links fail.
                if (((ActivityDefinitionLoop)actDef).getLoopCondition() == null)
                {
                    m_validity = false;
                }
                else
                {
                    if (getLoopPort() == null || getLoopPort().getNumLinks() != 2)
                        m_validity = false;
                }

            }
            else if (this instanceof ActivityDefNodeOperation)
            {

                // An operation needs an operation name.
                if ((((ActivityDefinitionOperation)actDef).getOperationName() == null))
                {
                    m_validity = false;
                }
                else
                    m_validity = true;
                invalidateNodeForRefIntegrity(actDef);

            }
            else if (this instanceof ActivityDefNodeExtension)
            {

                // An extension needs an application class name.
                Application application = ((ActivityDefinitionApplication)actDef).getApplication();
                if (application.getClassName() == null)
                {
                    m_validity = false;
                }
                else
                    m_validity = true;

                invalidateNodeForRefIntegrity(actDef);
            }
        }


        // Start, End, Approved, Rejected and Script nodes, and any other kind not tested above,
        // pass once their links and the bean id are present.
        return m_validity;
    }

    /**
     * Can only lower the flag, never raise it: any input or output parameter with an empty
     * relevant-data id marks the node invalid, and the loops keep going after a hit.
     */
    private void invalidateNodeForRefIntegrity(ActivityDefinition actDef)
    {
        List inputParams = actDef.getInputParameters();
        Iterator inParamIter = inputParams.iterator();
        while (inParamIter.hasNext())
        {
            Parameter param = (Parameter)inParamIter.next();
            String rDataId = param.getRelevantDataID();
            if (rDataId.equals(""))
            {
                m_validity = false;
            }
        }

        List outputParams = actDef.getOutputParameters();
        Iterator outParamIter = outputParams.iterator();
        while (outParamIter.hasNext())
        {
            Parameter param = (Parameter)outParamIter.next();
            String rDataId = param.getRelevantDataID();
            if (rDataId.equals(""))
            {
                m_validity = false;
            }
        }

        return;
    }

    /** returns the validity flag set by the last check
     */
    boolean getValidity()
    {
        // Returns the result of the last checkAndGetValidity; before any check it is false, the
        // field's default.
        return m_validity;
    }

    /**
     * Update displayed label for node.
     */
    void setLabelText(String s)
    {
        if (m_label == null)
        {
            return;
        }
        m_label.setText(s);
    }


    // Special resize logic follows
    protected Rectangle handleResize(Graphics2D g, JGoView view, Rectangle prevRect, Point newPoint, int whichHandle, int event, int minWidth, int minHeight)
    {
        // The node's own minimum size replaces the minWidth and minHeight passed in.
        Dimension minSize = getMinimumSize();
        Rectangle newRect = super.handleResize(g, view, prevRect, newPoint, whichHandle, event, minSize.width, minSize.height);
        // The new bounds are applied only when event is 2; for other event codes nothing changes
        // here.
        if (event == 2)
        {
            setBoundingRect(newRect);
        }
        return null; // do not draw dragging rect; we updated the bounds
    }


    /**
     * Has to override this to allow label editing.
     */
    public boolean doMouseClick(int modifiers, Point dc, Point vc, JGoView view)
    {
        JGoText lab = getLabel();
        // Starts editing only if the label is editable on single click, the picked document object
        // is that label itself, and its layer is modifiable.
        if (lab != null && lab.isEditable() && lab.isEditOnSingleClick())
        {
            JGoObject obj = view.pickDocObject(dc, false);
            if (obj == lab && obj.getLayer() != null && obj.getLayer().isModifiable())
            {
                lab.doStartEdit(view, vc);
                return true;
            }
        }
        return false; // this click does nothing
    }

    public ProcessDefDoc getDoc()
    {
        // Casts, so the node is expected to sit in a ProcessDefDoc.
        return (ProcessDefDoc)getDocument();
    }

    public ProcessDefView getProcessDefView()
    {
        return (ProcessDefView)super.getView();
    }

    public int getActivityNodeType()
    {
        return m_activityNodeType;
    }

    public void setActivityNodeType(int activityType)
    {
        m_activityNodeType = activityType;
    }

    public static Dimension getStdSize()
    {
        return m_stdSize;
    }

    // set standard size of all nodes in process def
    public static void setStdSize(int w, int h)
    {
        // Writes into the shared Dimension held by m_stdSize, so later getStdSize calls and any
        // holder of AppletUtil.NODE_DIMENSION see the new size.
        m_stdSize.width = w;
        m_stdSize.height = h;
    }

    public static Point getStdLoc()
    {
        // Returns the shared Point itself; initialize(int) uses it as each new node's top-left,
        // (0,0) unless a caller changes it.
        return m_stdLoc;
    }

    public JGoText getLabel()
    {
        return m_label;
    }

    public JGoObject getIcon()
    {
        return m_icon;
    }

    public JGoPort getInputPort()
    {
        return m_inputPort;
    }

    public JGoPort getOutputPort()
    {
        return m_outputPort;
    }

    public JGoPort getLoopPort()
    {
        return m_loopPort;
    }

    public String getLabelString()
    {
        // Three spaces keep the label non-null for subclasses that do not override this, so a
        // label is created and update can later write the activity id into it.
        return "   ";
    }

    protected JGoDrawable getImageDrawn(int activityNodeType)
    {
        // The icon is built from the node type code; geometryChangeChild relies on icons being
        // NodeImageDrawn to relayout when they resize.
        JGoDrawable image = new NodeImageDrawn(activityNodeType);

        return image;
    }

    public boolean isPropertiesEditable()
    {
        // Always true in this class.
        boolean isEditable = true;
        // editable by default
        return isEditable;
    }

    public boolean isDeletable()
    {
        boolean isDeletable = true;

        // The same four fixed node kinds that keep their type label in update are the ones that
        // cannot be deleted.
        if ((this instanceof ActivityDefNodeStart) || (this instanceof ActivityDefNodeEnd) || (this instanceof ActivityDefNodeApproved)
            || (this instanceof ActivityDefNodeRejected))
        {
            isDeletable = false;
        }
        return isDeletable;
    }
}
