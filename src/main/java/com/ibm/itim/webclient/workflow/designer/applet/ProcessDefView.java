/*
 * Shows the workflow process definition as an editable diagram on a grid and keeps the
 * ProcessDefinition in step with it. Key, mouse, drop and popup-menu input arrive through the
 * view's overrides. Document change events go to the applet's WfDesignerTool, so inserted or
 * removed nodes and links are added to or removed from the definition, and label edits rename
 * activities. The mouse handlers and documentChanged share m_isMouseDown and
 * m_movingTransitionLink, so a link removed and re-inserted while the mouse is down keeps its
 * name, description and condition. initialize must run before any events arrive, because most
 * handlers call into the applet it stores, and one PropertiesDialog is created on first use and
 * then reused.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.Transition;
import com.nwoods.jgo.JGoArea;
import com.nwoods.jgo.JGoCopyEnvironment;
import com.nwoods.jgo.JGoDocument;
import com.nwoods.jgo.JGoDocumentEvent;
import com.nwoods.jgo.JGoGridView;
import com.nwoods.jgo.JGoLink;
import com.nwoods.jgo.JGoListPosition;
import com.nwoods.jgo.JGoObject;
import com.nwoods.jgo.JGoPen;
import com.nwoods.jgo.JGoPort;
import com.nwoods.jgo.JGoSelection;
import com.nwoods.jgo.JGoView;
import com.nwoods.jgo.JGoViewEvent;
import com.nwoods.jgo.JGoViewListener;
import com.nwoods.jgo.layout.JGoForceDirectedAutoLayout;
import com.nwoods.jgo.layout.JGoLayeredDigraphAutoLayout;

import java.awt.ComponentOrientation;
import java.awt.Point;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.EtchedBorder;

/**
 * Contains the view of the JGoDocument contained in the process definition
 * model.
 */
class ProcessDefView extends JGoGridView implements JGoViewListener, FocusListener {
    /**
     * Set only by initialize; used for session timeout checks, for parenting dialogs and to reach
     * the workflow tool.
     */
    private WfDesignerApplet m_applet;
    /**
     * Null until showPropsDialog first creates it; after that the one dialog is retargeted to
     * whichever node or link is edited.
     */
    private PropertiesDialog m_propsDialog;
    /**
     * True from doMouseDown until doMouseUp; documentChanged reads it through isMouseDown to tell
     * a link being dragged from a link being deleted.
     */
    private boolean m_isMouseDown;
    /**
     * Link most recently removed while the mouse was down; documentChanged clears it on node
     * inserts and removes, on text changes and once it is matched, and doMouseDown clears it on
     * each press.
     */
    private TransitionLink m_movingTransitionLink;

    ProcessDefView () {
        setInternalMouseActions (2);
    }

    /**
     * Registers this view as its own view listener so viewChanged receives view events, then sets
     * a 10 by 10 grid with snapping on moves.
     */
    public void initialize (WfDesignerApplet applet) {
        m_applet = applet;

        addViewListener (this);

        setGridWidth (10);
        setGridHeight (10);
        setSnapMove (1);
        // showGrid toggles the grid style, so this one call depends on the grid starting hidden;
        // calling initialize a second time would hide it again.
        showGrid();

        setBorder (BorderFactory.createEtchedBorder());
    }

    // Create the document model used by this view
    public JGoDocument createDefaultModel() {
        return new ProcessDefDoc();
    }
    
    /**
     * The cast holds because createDefaultModel supplies a ProcessDefDoc; a document of another
     * type set on this view would throw ClassCastException here.
     */
    ProcessDefDoc getDoc() {
        return ((ProcessDefDoc)getDocument());
    }

    // Handles the arrow, Shift-F10 and Delete keys; other keys get the default handling
    protected void onKeyEvent (KeyEvent evt) {
        // Keys handled in the cases below never reach the superclass handler; only the default
        // case passes the event on.
        switch (evt.getKeyCode()) {

        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_UP:
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_DOWN:
            // Without Ctrl the arrows step the selection from object to object; with Ctrl they
            // nudge the selected objects by one grid cell.
            if (!evt.isControlDown())
                traverseJGoObjects(evt);
            else
                moveSelection(evt);
            break;

        case KeyEvent.VK_F10:
            // Shift-F10 - popup context menu
            // consume it so JMenuItem sees it
            if (evt.isShiftDown())
                evt.consume();
            break;

        case KeyEvent.VK_DELETE:
            // Delete does nothing on a read-only document; the session timeout check runs before
            // anything is removed.
            if (getDoc().isModifiable()) {
                m_applet.checkSessionTimeout();
                deleteSelection();
            }
            break;
        default:
            super.onKeyEvent (evt);
        }
    }

    /**
     * Left and Down select the next top-level object after the first selected one, and Up and
     * Right select the previous one, wrapping at either end; with nothing selected they start at
     * the first or last object. For example, with objects A, B and C and B selected, Down selects
     * C and a second Down wraps to A.
     */
    private void traverseJGoObjects (KeyEvent evt) {
        JGoSelection selection = getSelection();
        JGoDocument doc = getDocument();
        JGoObject obj;
        JGoListPosition pos;

        switch (evt.getKeyCode()) {

        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_DOWN:
            if (selection.isEmpty()) {
                pos = doc.getFirstObjectPos();
                obj = doc.getObjectAtPos (pos);
            } else {
                pos = selection.getFirstObjectPos();
                obj = selection.getObjectAtPos (pos);
                // A selection position cannot be used to walk the document list, so the selected
                // object is first looked up to find its position in the document.
                pos = doc.findObject (obj);
                pos = doc.getNextObjectPosAtTop (pos);
                // Null means the walk ran past the last object, so it wraps to the first.
                if (pos == null) {
                    pos = doc.getFirstObjectPos();
                }
                obj = doc.getObjectAtPos (pos);
            }
            selection.selectObject (obj);
            break;

        case KeyEvent.VK_UP:
        case KeyEvent.VK_RIGHT:
            if (selection.isEmpty()) {
                pos = doc.getLastObjectPos();
                obj = doc.getObjectAtPos (pos);
            } else {
                pos = selection.getFirstObjectPos();
                obj = selection.getObjectAtPos (pos);
                pos = doc.findObject (obj);
                pos = doc.getPrevObjectPos (pos);
                if (pos == null) {
                    pos = doc.getLastObjectPos();
                }
                obj = doc.getObjectAtPos (pos);
            }
            selection.selectObject (obj);
            break;

        }
    }

    /**
     * Converts the arrow into a one-cell offset using the current grid size; with the 10-unit
     * grid, Ctrl+Left gives offsetX -10 and Ctrl+Down gives offsetY 10.
     */
    private void moveSelection (KeyEvent evt) {
        int offsetX = 0;
        int offsetY = 0;

        switch (evt.getKeyCode()) {

        case KeyEvent.VK_LEFT:
            offsetX = -1 * getGridWidth();
            break;

        case KeyEvent.VK_UP:
            offsetY = -1 * getGridHeight();
            break;

        case KeyEvent.VK_RIGHT:
            offsetX = getGridWidth();
            break;

        case KeyEvent.VK_DOWN:
            offsetY = getGridHeight();
            break;

        default:
            return;
        }

        // Hands the offsets to the inherited moveSelection overload, which moves every selected
        // object.
        moveSelection (getSelection(), 0, offsetX, offsetY, 0);
    }

    // The look and feel does not change the border of this view on focus
    // changes, so the etched border is switched manually.
    public void focusGained (FocusEvent e) {
        setBorder (BorderFactory.createEtchedBorder (EtchedBorder.RAISED));
    }

    public void focusLost (FocusEvent e) {
        setBorder (BorderFactory.createEtchedBorder());
    }


    /**
     * Works through the selection, re-reading the first position after every step, because both
     * clearing and removing change the selection list. Start, End, Approved and Rejected nodes,
     * and links leaving an Approved or Rejected node, are refused with an error message and
     * deselected. Every other object is deselected and removed. The loop ends when the selection
     * is empty. For example, with a Start node and a task node selected, the Start node produces
     * an error and is dropped from the selection, and then the task node is removed.
     */
    public void deleteSelection() {
        JGoSelection sel = getSelection();
        JGoListPosition pos = sel.getFirstObjectPos();
        while (pos != null) {
            JGoObject obj = sel.getObjectAtPos (pos);

            if (obj instanceof ActivityDefNodeStart) {
                UIUtil.showErrorMsgDialog (getApplet(), AppletUtil.getI18NErrorMessage ("canNotRemoveStartNode"), AppletUtil.getLocale());
                sel.clearSelection (obj);
                pos = sel.getFirstObjectPos();
                continue;
            }

            if (obj instanceof ActivityDefNodeEnd) {
                UIUtil.showErrorMsgDialog (getApplet(), AppletUtil.getI18NErrorMessage ("canNotRemoveEndNode"), AppletUtil.getLocale());
                sel.clearSelection (obj);
                pos = sel.getFirstObjectPos();
                continue;
            }

            if (obj instanceof ActivityDefNodeApproved) {
                UIUtil.showErrorMsgDialog (getApplet(), AppletUtil.getI18NErrorMessage ("canNotRemoveApprovedNode"), AppletUtil.getLocale());
                sel.clearSelection (obj);
                pos = sel.getFirstObjectPos();
                continue;
            }

            if (obj instanceof ActivityDefNodeRejected) {
                UIUtil.showErrorMsgDialog (getApplet(), AppletUtil.getI18NErrorMessage ("canNotRemoveRejectedNode"), AppletUtil.getLocale());
                sel.clearSelection (obj);
                pos = sel.getFirstObjectPos();
                continue;
            }

            if (obj instanceof TransitionLink) {
                JGoLink link = (JGoLink)obj;

                JGoPort fromPort = link.getFromPort();
                JGoArea fromArea = fromPort.getParent();
                if (fromArea instanceof ActivityDefNodeApproved) {
                    UIUtil.showErrorMsgDialog (getApplet(), AppletUtil.getI18NErrorMessage ("canNotRemoveLinkFromApprovedToEndNode"), AppletUtil.getLocale());
                    sel.clearSelection (obj);
                    pos = sel.getFirstObjectPos();
                    continue;
                }

                if (fromArea instanceof ActivityDefNodeRejected) {
                    UIUtil.showErrorMsgDialog (getApplet(), AppletUtil.getI18NErrorMessage ("canNotRemoveLinkFromRejectedToEndNode"), AppletUtil.getLocale());
                    sel.clearSelection (obj);
                    pos = sel.getFirstObjectPos();
                    continue;
                }
            }

            // Deselecting before removal keeps a removed object out of the selection, so the
            // restart at the first position cannot return to it.
            sel.clearSelection (obj);			

            // A selected part such as a port or a label is replaced by its top-level node or link,
            // so the whole object is removed.
            if (obj.getParent() != null)
                obj = obj.getTopLevelObject();
            if (obj.getLayer() != null)
                obj.getLayer().removeObject (obj);
            else if (obj.getView() != null)
                obj.getView().removeObject (obj);

            pos = sel.getFirstObjectPos();
        }
    }

    /**
     * Some platforms report the popup trigger on mouse press and others on release, so both
     * doMouseDown and doMouseUp check for it. When it fires over an object, that object becomes
     * the selection and the menu is shown instead of the inherited press handling.
     */
    public boolean doMouseDown(int modifiers, Point docCoords, Point viewCoords) {
        m_isMouseDown = true;
        m_movingTransitionLink = null;

        JGoObject objUnderMouse = pickDocObject (docCoords, true);

        // The current mouse event tells whether this event triggers a popup menu.
        // No popup menu if the mouse position is not over an object
        MouseEvent currentMouseEvent = getCurrentMouseEvent();
        if ((objUnderMouse != null) && (currentMouseEvent != null) && (currentMouseEvent.isPopupTrigger())) {
           // because for ProcessDefView, we always allow right-click on selected object only, so select the object
            // that would pop up context menu.
            selectObject (objUnderMouse);
            return doPopupMenu (modifiers, docCoords, viewCoords);        	
        }

        return super.doMouseDown (modifiers, docCoords, viewCoords);
    }

    public boolean doMouseUp(int modifiers, Point docCoords, Point viewCoords) {
        // Clears the flag before any other work, so removals that happen during the inherited
        // release handling count as deletions rather than link moves.
        m_isMouseDown = false;

        JGoObject objUnderMouse = pickDocObject (docCoords, true);

        // The current mouse event tells whether this event triggers a popup menu.
        // No popup menu if the mouse position is not over an object
        MouseEvent currentMouseEvent = getCurrentMouseEvent();
        if ((objUnderMouse != null) && (currentMouseEvent != null) && (currentMouseEvent.isPopupTrigger())) {
           // because for ProcessDefView, we always allow right-click on selected object only, so select the object
            // that would pop up context menu.
            selectObject (objUnderMouse);
            return doPopupMenu (modifiers, docCoords, viewCoords);        	
        }

        return super.doMouseUp (modifiers, docCoords, viewCoords);
    }

    public boolean isMouseDown () {
        return m_isMouseDown;
    }

    /**
     * A double-click on a node or link opens properties for everything in the current selection,
     * not only the clicked object; the node's label is then made non-editable before the inherited
     * double-click handling runs.
     */
    public boolean doMouseDblClick(int modifiers, Point docCoords, Point viewCoords) {
        JGoObject objUnderMouse = pickDocObject (docCoords, true);
        if (objUnderMouse != null) {
            if (objUnderMouse instanceof ActivityDefNode || objUnderMouse instanceof TransitionLink) {
                m_applet.checkSessionTimeout();	
                editObjectProperties();
                if (objUnderMouse instanceof ActivityDefNode) {
                    ((ActivityDefNode)objUnderMouse).m_label.setEditable(false);	
                }
            }
        }

        return super.doMouseDblClick (modifiers, docCoords, viewCoords);
    }

    /**
     * Returns true even when no menu is built, so the click is treated as handled either way.
     */
    private boolean doPopupMenu (int modifiers, Point docCoords, Point viewCoords) {
        JGoObject objUnderMouse = pickDocObject (docCoords, true);

        JPopupMenu popup = getPopupMenu (objUnderMouse);
        if (popup == null)
            return true;

        popup.show (this, viewCoords.x, viewCoords.y);

        return true;
    }


    /**
     * This callback method must create and return a pop-up menu that will be
     * shown next to the clicked object.
     */
    public JPopupMenu getPopupMenu (JGoObject objUnderMouse) {
        // Objects that are not ProcessDefObjects, and a null argument, get no menu: the method
        // returns null and doPopupMenu then shows nothing. Delete is offered for every
        // ProcessDefObject, while Properties is offered only when that object reports editable
        // properties.
        JPopupMenu popup = new JPopupMenu();
        boolean empty = true;
        if (objUnderMouse instanceof ProcessDefObject) {                
            if (((ProcessDefObject)objUnderMouse).isPropertiesEditable()) {
                popup.add (new PropertiesMI (this));
                empty = false;
            }
            popup.add (new DeleteMI (this));
            empty = false;  
        }

        if (empty) 
            popup = null;

        if (popup != null)
            popup.applyComponentOrientation(ComponentOrientation.getOrientation(AppletUtil.getLocale()));
        return popup;
    }

    /**
     * Only hint 5 is acted on: while the properties dialog is showing, it is retargeted to the
     * object named by the event.
     */
    public void viewChanged(JGoViewEvent e) {
        JGoObject  jgoObj = e.getJGoObject();
        JGoView jgoView = (JGoView)e.getSource();
        switch (e.getHint()) {
            case 5: {
                // we don't care whether object is un-selected or failed-selected.
                // if properties dialog is open, then correponding document object
                // should be always selected.
                if ((m_propsDialog != null) && (m_propsDialog.isVisible() == true)) {
                    // update 'selected' indicator and properties in PrpertiesDialog
                    showPropsDialog (jgoObj);
                }
                break;
            }
        }

    }
    
    /**
     * Turns diagram changes into changes to the process definition through the workflow tool. The
     * early returns in the label case also skip the superclass call at the end.
     */
    public void documentChanged(JGoDocumentEvent evt) {
        int hint = evt.getHint();
        int subHint = evt.getFlags();
        JGoObject srcJGoObj = evt.getJGoObject();
        WfDesignerApplet wfD = getApplet();
        ProcessDefinition pd = WfDesignerApplet.getPD();
        WfDesignerTool tool = getApplet().getTool();

        switch (hint) {
            case 2:
                // Insert the stuctures into PD
                m_applet.checkSessionTimeout();
                if (srcJGoObj instanceof ActivityDefNode) {
                    m_movingTransitionLink = null;
                    tool.activityDefNodeInserted ((ActivityDefNode)srcJGoObj, pd);
                } else if (srcJGoObj instanceof TransitionLink) {
                    TransitionLink tranLink = (TransitionLink)srcJGoObj;
                    tool.transitionLinkInserted (tranLink, pd);

                    Transition transition = tranLink.getTransition ();
                    // Inserting a link whose transition type is LOOP_END redraws the whole view.
                    if (transition != null && transition.getTransitionType ().equals ("LOOP_END")) 
                        updateView();

                    // Treats this insert as the second half of a drag when the remembered link
                    // left from the same port. For example, if a link named approve from node B is
                    // dragged to a new target, the old link is removed while the mouse is down and
                    // the new one inherits the name approve, its description and its condition. If
                    // the ports differ, the remembered link stays set.
                    if (m_movingTransitionLink != null && m_movingTransitionLink.getFromPort() == tranLink.getFromPort()) {
                        Transition movingTransition = m_movingTransitionLink.getTransition ();
                        if (movingTransition != null && transition != null) {
                            transition.setName (movingTransition.getName ());
                            transition.setDescription (movingTransition.getDescription ());
                            transition.setCondition (movingTransition.getCondition ());
                        }
                        m_movingTransitionLink = null;
                    }
                }
                break;
            case 4:
                // Remove the structure from PD
                m_applet.checkSessionTimeout();
                if (srcJGoObj instanceof ActivityDefNode) {
                    m_movingTransitionLink = null;
                    tool.activityDefNodeRemoved ((ActivityDefNode)srcJGoObj, pd);
                } else if (srcJGoObj instanceof TransitionLink) {
                    // This remembers the link only; it is still removed from the definition below,
                    // and a matching insert later restores its details.
                    if (isMouseDown()) {
                        // If the mouse is down, user is moving the link, not deleting the link
                        m_movingTransitionLink = (TransitionLink) srcJGoObj;
                    } else {
                        m_movingTransitionLink = null;
                    }
                    tool.transitionLinkRemoved ((TransitionLink)srcJGoObj, pd);
                }
                // Runs for every removal, so a dialog left open on the removed object is hidden.
                closePropsDialog (srcJGoObj);
                break;
            case 3:
                // object changed; sub hint 501 is a text change
                if (subHint == 501) {
                    m_movingTransitionLink = null;
                    if (srcJGoObj instanceof NodeLabel) {
                        // Only a change to the label of the first selected node counts; text
                        // changes on any other label leave the definition untouched.
                        ActivityDefNode node = getFirstSelectedNode();
                        if (node == null || node.getLabel() != srcJGoObj)
                            return;
                        // Change in the Node Label is an event from the user, so need to update the workflow definition
                        ActivityDefinition actDef = node.getActivityDef();
                        if (actDef == null) 
                            return;
                        // The trimmed label becomes the activity id, so a label of "  Review "
                        // sets the id to "Review", and the workflow is then marked as modified.
                        String label = ((NodeLabel) srcJGoObj).getText().trim();	
                        actDef.setId (label);
                        getApplet().getTool().setWfDefModified (true);	
                    }
                }
                break;
        }
        super.documentChanged(evt);
    }

    /**
     * Returns the first ActivityDefNode in the selection, or null when the selection is empty or
     * holds only links and other objects.
     */
    ActivityDefNode getFirstSelectedNode() {
        JGoSelection selection  = getSelection();
        if (selection == null || (selection.getNumObjects() == 0))
            return null;
        JGoListPosition  position = selection.getFirstObjectPos();
        while (position != null) {
            JGoObject aNode = selection.getObjectAtPos(position);
            position = getNextObjectPosAtTop(position); // top-level only
            if (aNode instanceof ActivityDefNode)
                return (ActivityDefNode) aNode;
        }
        return null;
    }

    /**
     * A function to create the link and add it to the document view
     */
    public void newLink (JGoPort from, JGoPort to) {
        getDoc().newLink (from, to);
    }

    /**
     * Checks whether a link between the two ports fits the workflow model.
     *
     * @param from The JGoPort that the link is coming from
     * @param to The JGoPort that the link is going to
     * @return true if the link is allowed
     */
    public boolean validLink (JGoPort from, JGoPort to) {
        // Starts from the inherited verdict, and the workflow rules below can only veto a link,
        // never allow one the superclass refused. Start may not link to an EllipsePort, and End
        // may never be a source. Approval, RFI, SubFlow and loop nodes, using a port other than
        // their EllipsePort, may reach a loop's EllipsePort only while that loop's end link is
        // unconnected. A loop's EllipsePort gives one link, which cannot go to another EllipsePort
        // or to End, Loop, Approved or Rejected nodes. Approved and Rejected may link only to End.
        boolean isValidLink = super.validLink (from, to);

        JGoArea parentFrom = from.getParent ();
        JGoArea parentTo = to.getParent ();

        if (parentFrom instanceof ActivityDefNodeStart) {

            if (to instanceof EllipsePort)
                return false;

        } else if (parentFrom instanceof ActivityDefNodeEnd) {

            return false;

        } else if (parentFrom instanceof ActivityDefNodeApproval
                || parentFrom instanceof ActivityDefNodeRFI
                || parentFrom instanceof ActivityDefNodeSubFlow
                || (parentFrom instanceof ActivityDefNodeLoop && !(from instanceof EllipsePort))) {
            if (to instanceof EllipsePort) {
                // The cast relies on the parent of an EllipsePort being an ActivityDefNodeLoop.
                if (((ActivityDefNodeLoop)parentTo).isLoopEndLinkConnected())
                    return false;
            }

        } else if (parentFrom instanceof ActivityDefNodeLoop && from instanceof EllipsePort) {
            if (((ActivityDefNodeLoop)parentFrom).isLoopBeginLinkConnected())
                return false;

            if ((to instanceof EllipsePort)
                || (parentTo instanceof ActivityDefNodeEnd)
                || (parentTo instanceof ActivityDefNodeLoop)
                || (parentTo instanceof ActivityDefNodeApproved)
                || (parentTo instanceof ActivityDefNodeRejected)
                    ) {
                return false;
            }

        } else if (parentFrom instanceof ActivityDefNodeApproved || parentFrom instanceof ActivityDefNodeRejected) {

            if (!(parentTo instanceof ActivityDefNodeEnd))
                return false;

        }

        return isValidLink;
    }

    /**
     * A read-only document, or a drop that JGo fails to complete, rejects the drop. After a
     * successful drop, each copied ActivityDefNode found in the copy environment has its
     * editability reset and is snapped to the grid, and other copied objects are left as dropped.
     */
    public void drop(DropTargetDropEvent e) {
        // Copy environment that maps the dropped objects to their copies
        JGoCopyEnvironment map = getDoc().createDefaultCopyEnvironment();

        // now do the drop, then snap the dropped nodes to the grid
        if ((getDoc().isModifiable() == false) || (doDrop(e, map) == false)) {
            e.rejectDrop();
        } else {
            m_applet.checkSessionTimeout();
            Iterator i = map.values().iterator();
            while (i.hasNext()) {
                Object dropped = i.next();
                if (dropped instanceof ActivityDefNode) {
                    ActivityDefNode aNode = (ActivityDefNode) dropped;
                    aNode.resetEditability();
                    snapObject(aNode);
                }

            }
        }
    }

    /**
     * Re-positions every node in the document using the layered-digraph layout.
     */
    void reLayout() {
        layoutLayeredDigraph();
    }


    private void layoutLayeredDigraph() {	
        // position all of the nodes; the direction follows the locale's orientation
        JGoLayeredDigraphAutoLayout l = new JGoLayeredDigraphAutoLayout(getDoc(), 10, 10,
				ComponentOrientation.getOrientation(AppletUtil.getLocale()) == ComponentOrientation.LEFT_TO_RIGHT ? 
						3 :
							2,
							1, 2, 1, 4, 1);
        l.performLayout();
    }

    /**
     * Force-directed alternative that lays out the whole document with the library's default
     * settings.
     */
    private void layoutForceDirected() {
        JGoForceDirectedAutoLayout forceL = new JGoForceDirectedAutoLayout(getDoc());
        forceL.performLayout();
    }
    /**
     * Bring up properties dialog associated with each object currently in doc's selection.
     */
    void editObjectProperties() {
        JGoSelection sel = getSelection();

        if (sel.isEmpty()) 
            return;

        JGoListPosition pos = sel.getFirstObjectPos();

        while (pos != null) {

            JGoObject obj = sel.getObjectAtPos(pos);
            // The next position is taken before the object is handled, so the continue below
            // cannot loop on the same entry.
            pos = sel.getNextObjectPos(pos);

            if (!obj.isTopLevel()) continue; // ignore ports, etc.

            // Each call retargets the one shared dialog, so with several objects selected the
            // dialog ends up showing the last node or link handled.
            if (obj instanceof ActivityDefNode)
                editActivity ((ActivityDefNode)obj);
            else if (obj instanceof TransitionLink)
                editTransition ((TransitionLink)obj);
        }
        // A single view update is fired after all selected objects are handled.
        fireUpdate  (1, 0, null);
    }

    WfDesignerApplet getApplet() {
        return m_applet;
    }

    private void editActivity (ActivityDefNode node) {
        if (node instanceof ActivityDefNode) {
            // Rejected nodes have no properties, so the user gets a message instead of the dialog.
            if (node instanceof ActivityDefNodeRejected)  {
                UIUtil.showMsgDialog (getApplet(), AppletUtil.getI18NMessage ("noPropsForRejectedNode"), AppletUtil.getLocale());
            } else{
                showPropsDialog (node);
            }
        } else {
            throw new RuntimeException ("showPropsDialog () is called on invalid node: " + node) ;
        }
    }


    private void editTransition (TransitionLink link) {
        // Links that report their properties as not editable show a message instead of the dialog.
        if (link.isPropertiesEditable() == false) {
            UIUtil.showMsgDialog (getApplet(), AppletUtil.getI18NMessage ("noPropsOnThisTransition"), AppletUtil.getLocale());
        } else {
            showPropsDialog (link);
        }
    }

    /**
     * Document updates are suspended while the dialog is created, retargeted and shown, and
     * resumed afterward. A dialog that is already visible is brought to the front rather than
     * shown again. viewChanged also calls this method to keep the dialog on the current object.
     */
    void showPropsDialog (JGoObject jgoObj) {
        getDoc().setSuspendUpdates(true);
        if (m_propsDialog == null) {
            m_propsDialog = new PropertiesDialog (getApplet());
        }

        m_propsDialog.setJGoObject (jgoObj);

        if (m_propsDialog.isVisible())
            m_propsDialog.toFront ();
        else 
            m_propsDialog.showThisDialog();
        m_propsDialog.repaint ();
        getDoc().setSuspendUpdates(false);
    }

    /**
     * this method close current properties dialog only if it's now associate with the given
     * document JGoObject.
     */
    void closePropsDialog (JGoObject jgoObj) {
        if (m_propsDialog == null) 
            return;

        JGoObject propJGoObj = m_propsDialog.getJGoObj();

        if (propJGoObj == null) 
            return;

        // Compares by identity and only hides the dialog, keeping it for reuse, so removing some
        // other object leaves an open dialog alone.
        if (propJGoObj == jgoObj) {
            m_propsDialog.setVisible (false);
        }
    }

    /**
     * Turn the grid on and off.
     */
    void showGrid() {
        // Toggles the grid: style 0 means hidden, so it becomes 1 with a black pen, and any other
        // style is set back to 0.
        int style = getGridStyle();
        if (style == 0) {
            // grid is hidden, show it
            style = 1;
            setGridPen (JGoPen.black);
        } else {
            style = 0;
        }
        
        setGridStyle(style);
    }

    /**
     * Menu item that checks the session timeout and then opens properties for the current
     * selection, which the popup handling has just set to the clicked object. As a static nested
     * class it reaches the view's private applet field through the stored reference.
     */
    private static class PropertiesMI extends JMenuItem implements ActionListener {
        private final ProcessDefView view;

        private PropertiesMI (ProcessDefView view) {
            super (AppletUtil.getI18NLabel ("properties"));
            this.view = view;
            addActionListener (this);
        }

        public void actionPerformed (ActionEvent e) {
            view.m_applet.checkSessionTimeout();
            view.editObjectProperties();
        }
    }

    /**
     * Menu item that deletes the whole selection when the document is modifiable and does nothing
     * otherwise.
     */
    private static class DeleteMI extends JMenuItem implements ActionListener {
        private final ProcessDefView view;

        private DeleteMI (ProcessDefView view) {
            super (AppletUtil.getI18NLabel ("delete"));
            this.view = view;
            addActionListener (this);
        }

        public void actionPerformed (ActionEvent e) {
            if (view.getDoc().isModifiable()) {
                view.deleteSelection();
            }
        }
    }
}
