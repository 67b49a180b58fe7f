/*
 * Models the link ports on a workflow node. An input port accepts links only as a destination and
 * an output port only as a source, and the attachment spots are swapped for right-to-left locales.
 * initialize styles the port, sets its direction flags, places it at the parent's top-left and
 * appends it to the parent. isInput and isOutput read those direction flags back instead of
 * keeping a separate field. validLink rejects links between ports of one parent and a second link
 * to the same destination.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.nwoods.jgo.JGoArea;
import com.nwoods.jgo.JGoBrush;
import com.nwoods.jgo.JGoLink;
import com.nwoods.jgo.JGoListPosition;
import com.nwoods.jgo.JGoPen;
import com.nwoods.jgo.JGoPort;

import java.awt.ComponentOrientation;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Vector;

public class NodePort extends JGoPort {
    
    /**
     * Initial 10x10 bounds for ports built with the two-argument constructor.
     */
    private static final Rectangle TRIANGLE_RECT = new Rectangle(0, 0, 10, 10);
    
    public NodePort() {
        super();
    }
    
    public NodePort(boolean input, JGoArea parentArea) {
        super(TRIANGLE_RECT);
        initialize(input, parentArea);
    }

    /**
     * Makes the port fixed in place (not selectable, draggable or resizable). It gives input ports
     * the XOR join style and output ports style 3, the same number used for an XOR split.
     */
    public void initialize(boolean input, JGoArea parentArea) {
        setSelectable(false);
        setDraggable(false);
        setResizable(false);
        setVisible(true);
        if (input)
            setJoinStyle("XOR");
        else  
            setStyle(3);

        setPen(JGoPen.darkGray);
        setBrush(JGoBrush.lightGray);

        boolean ltr = false;
        // ltr is true only when the locale's orientation is exactly left-to-right; any other
        // orientation swaps the spots below.
        if (ComponentOrientation.getOrientation(AppletUtil.getLocale()) == ComponentOrientation.LEFT_TO_RIGHT) {
            ltr = true;
        }    
        
        // allow links only from output ports to input ports, but not to self
        if (input) {
            // Left-to-right locales use spot 8 for incoming links and spot 4 for outgoing ones;
            // other orientations swap the two.
            setValidSource(false);
            setValidDestination(true);
            if (ltr) {
                setToSpot(8);
            } else {
                setToSpot(4);
            }    
        } else {
            setValidSource(true);
            setValidDestination(false);
            if (ltr) {
                setFromSpot(4);
            } else {
                setFromSpot(8);
            }    
        }

        // Note that the port reparenting will NOT move it automatically!
        setTopLeft(parentArea.getLeft(), parentArea.getTop());
        parentArea.addObjectAtTail(this);
    }

    /**
     * Whether the port is an input comes from its valid-destination flag, and whether it is an
     * output from its valid-source flag.
     */
    public final boolean isInput() {
        return isValidDestination();
    }
    
    public final boolean isOutput() {
        return isValidSource();
    }
    
    /**
     * All four checks must pass: different parent objects, this port an output, the target
     * accepting destinations, and no existing link to that target.
     */
    public boolean validLink (JGoPort to) {
        // the from port is always an output port
        // don't point to ourself, don't duplicate links, the destination is another valid node
        return (getParent() != to.getParent()) && (isOutput())
               && to.isValidDestination() && !alreadyLinked(to);
    }
    
    /**
     * Walks every link on this port and compares each link's to-port with dst by identity.
     */
    public boolean alreadyLinked (JGoPort dst) {
        JGoListPosition pos = getFirstLinkPos();
        while (pos != null) {
            JGoLink link = getLinkAtPos(pos);
            pos = getNextLinkPos(pos);
            if (link.getToPort() == dst) return true;
        }
        return false;
    }

    /**
     * Get the total links.  This method works for both inport and outport.
     */
    Collection getTotalLinks() {
        // Builds a new Vector presized to the link count, so changes to the returned collection do
        // not change the port's links.
        Vector v = new Vector(getNumLinks());
        for (JGoListPosition pos = getFirstLinkPos(); pos != null; pos = getNextLinkPos(pos)) {
            JGoLink link = getLinkAtPos(pos);
            v.add(link);
        }
        return v;
    }

    /**
     * Set the join style for an inport of a node. null means same as XOR.
     */
    void setJoinStyle(String joinType) {
        // Throws RuntimeException unless this is an input port. AND maps to style 2; XOR or null
        // maps to 3; any other string throws IllegalArgumentException.
        if (!isInput()) throw new RuntimeException("This method is for input port only");
        if (joinType == null) {
            setStyle(3);    
        } else if (joinType.equals("AND")) {
            setStyle(2);
        } else if (joinType.equals("XOR")) {
            setStyle(3);
        } else {
            throw new IllegalArgumentException("Invalid join type: " + joinType);
        }
    }
    
    void setSplitStyle(String splitType) {
        // Same mapping as setJoinStyle, but only allowed on output ports.
        if (!isOutput()) throw new RuntimeException("This method is for output port only.");
        if (splitType == null) {
            setStyle(3);
        } else if (splitType.equals("AND")) {
            setStyle(2);
        } else if (splitType.equals("XOR")) {
            setStyle(3);
        } else {
            throw new IllegalArgumentException("Invalid split type: " + splitType);
        }        
    }
}
