package com.ibm.itim.webclient.workflow.designer.applet;

import com.nwoods.jgo.JGoDocument;
import com.nwoods.jgo.JGoLink;
import com.nwoods.jgo.JGoListPosition;
import com.nwoods.jgo.JGoObject;
import com.nwoods.jgo.JGoPen;
import com.nwoods.jgo.JGoPort;

/** Document holding the activity nodes and transition links of a process definition. */
class ProcessDefDoc extends JGoDocument {
  
  /**
   * The pen for ordinary valid links.  
   */
  private JGoPen m_pen = AppletUtil.TRANS_PEN_VALID;
  /**
   * The pen for invalid links.   
   */
  private JGoPen m_invalidLinkPen = AppletUtil.TRANS_PEN_INVALID; 
  
  /**
   * The pen for the loop link.  
   */
  private JGoPen m_loopLinkPen = AppletUtil.TRANS_PEN_LOOP; 
  
  /** Whether links use orthogonal routing */
  private boolean m_orthoLinks = false;
  
  /** The name of the document */
  private String m_name = "";
  
  /** The location of the document */
  private String m_location = "";
  
  /** Transient flag for whether the document location is modifiable - not serialized */
  private transient boolean m_isLocationModifiable = true;
  
  /** Transient flag whether document is modified - not serialized */
  private transient boolean m_isModified = false;
  
  
  /** Gets the document name.
   * @return String representing document name
   */
  String getName() {
    return m_name;
  }
  
  /** Sets the document name.
   * @param newName the document name
   */
  void setName(String newName) {
    if( !getName().equals(newName) ) {
      m_name = newName;
    }
  }
  

  /** Determines if the document location is modifiable.
   * @return boolean indicating if location is modifiable
   */
  boolean isLocationModifiable() {
    // Because the field is transient, Java deserialization leaves it false rather than the initial
    // true.
    return m_isLocationModifiable;
  }
  
  
  /** When the document modifiable state changes, update the paper color
   */
  public void updatePaperColor() {
    if( isModifiable() ) {
     setPaperColor(java.awt.Color.white);
    } else {
      // Light gray marks a document that cannot be modified.
      setPaperColor(new java.awt.Color(221, 221, 221));
    }
  }
  

  /** Determines if the document has been modified.
   * @returns boolean value
   */
  public boolean isModified() {
    return m_isModified;
  }
  
  /** Sets the modified flag of the document.
   * @param b true if the document is modified
   */
  public void setModified(boolean b) {
    // Writes only on an actual change of state.
    if( isModified() != b )
      m_isModified = b;
  }
  
  
  /**
   * Creates a new activity definition node of the specified type and 
   * add it to the document.
   * 
   * @param actType Node type: 0 start, 1 end, 2 approval
   * @return ActivityDefNode The new ActivityDefNode that was created
   */  
  public ActivityDefNode newNode(int actType) {
    ActivityDefNode aNode = null;
    switch (actType) {
    // Only types 0, 1 and 2 produce a node; any other value leaves aNode null and null is
    // returned.
    case 0:
      aNode = new ActivityDefNodeStart();
      break;
    case 1:
      aNode = new ActivityDefNodeEnd();
      break;
    case 2:
      aNode = new ActivityDefNodeApproval();
      break;
    default:
      aNode = null; // unknown type.  No node is created
    }
    if( aNode != null) {
      // Init the name and the description of the node
      aNode.initialize();
    }
    addObjectAtTail(aNode);
    return aNode;
  }
  
  
  /**
   * Creates a new link between the specified ports and add it to the ProcessDefDoc.
   * @param fromPort - from port
   * @param toPort - to port
   * @return TransitionLink
   */
  public TransitionLink newLink(JGoPort fromPort, JGoPort toPort) {
      TransitionLink link = new TransitionLink(fromPort, toPort);
      // A link touching an ellipse port at either end uses the loop pen. Only a link into an
      // ellipse port gets its arrow head moved to the destination end.
      if( fromPort instanceof EllipsePort || toPort instanceof EllipsePort ) {
        link.setPen(getLoopLinkPen());
        if( toPort instanceof EllipsePort )
          link.setArrowHeads(false, true);  // arrow head at destination port only
      } else {
        link.setPen(getLinkPen());
      }
      addObjectAtTail(link);
      return link;
  }
  
  /** Gets the pen used for ordinary links.     
   * @return JGoPen the current link pen
   */
  public JGoPen getLinkPen() {
    return m_pen;
  }
  
  /** Get the pen to be used for the loop link
   * @return JGoPen - the pen to be used for the loop link.
   */
  public JGoPen getLoopLinkPen() {
    return m_loopLinkPen;
  }
  /** Gets the pen used for invalid links.
   * @return JGoPen - the current invalid link pen
   */
  public JGoPen getInvalidLinkPen() {
    return m_invalidLinkPen;
  }
  /** Sets the link pen and applies it to all links of the document.
   * @param p JGoPen the new link pen
   */
  public void setLinkPen(JGoPen p) {    
    // Skips the walk over all links when the pen is unchanged.
    if( getLinkPen().equals(p)) 
      return;
    
    m_pen = p;
    
    // update all links
    JGoListPosition pos = getFirstObjectPos();
    while( pos != null ) {
      JGoObject obj = getObjectAtPos(pos);
      // The position is advanced before the link is touched, and only top-level objects are
      // visited.
      pos = getNextObjectPosAtTop(pos);
      if (obj instanceof JGoLink) {
        JGoLink link = (JGoLink) obj;
        // Every top-level link gets the new pen, loop links included.
        link.setPen(p);
      }
    }
  }  

  /**
   * Return whether the links should be orthagonal or not.
   * @return true if the flows are orthagonal, false otherwise
   */
  public boolean isOrthogonalFlows() {
    return m_orthoLinks;
  }
  
  /**
   * Set the value for using orthagonal flows.
   * @param b true for orthagonal flows, false for non-orthagonal flows
   */
  void setOrthogonalFlows(boolean b) {
    // Skips the walk over all links when the routing mode is unchanged.
    if (isOrthogonalFlows() == b)
      return;
    
    m_orthoLinks = b;
    
    // update all links
    JGoListPosition pos = getFirstObjectPos();
    while( pos != null ) {
      JGoObject obj = getObjectAtPos(pos);
      pos = getNextObjectPosAtTop(pos);
      if (obj instanceof JGoLink) {
        JGoLink link = (JGoLink) obj;
        // Existing links are rerouted so they match the document setting.
        link.setOrthogonal(b);
      }
    }  
  }
  
  
  /**
   * Gets the list of ActivityDefNode(s)
   * @return java.util.List of ActivityDefNode(s)
   */
  java.util.List getActivityDefNodes() {
    java.util.ArrayList activityNodeList = new java.util.ArrayList();
    JGoListPosition pos = getFirstObjectPos();
    while (pos != null) {
      JGoObject obj = getObjectAtPos(pos);
      if (obj instanceof ActivityDefNode) {
        activityNodeList.add(obj);
      }
      // Advancing only at the top level keeps objects nested inside other objects out of the list.
      pos = getNextObjectPosAtTop(pos);
    }
    return activityNodeList;
  }
  
  
  /**
   * Gets the list of transition link(s)
   * @return java.util.List of TransitionLinks(s)
   */
  java.util.List getTransitionLinks() {
    java.util.ArrayList linkList = new java.util.ArrayList();
    JGoListPosition pos = getFirstObjectPos();
    while (pos != null) {
      JGoObject obj = getObjectAtPos(pos);
      if (obj instanceof TransitionLink) {
        linkList.add(obj);
      }
      pos = getNextObjectPosAtTop(pos);
    }
    
    return linkList;
  }
  
  /** Checks if the document has valid link(s) and valid node(s). 
   * @return boolean - true if the document is valid, otherwise false
   */
  boolean checkValidity() {
    
    // run through all the nodes to check if they are valid
    java.util.List nodesList = getActivityDefNodes();
    // Nodes are checked before links, and the first invalid one ends the check. A document with no
    // nodes and no links counts as valid.
    java.util.Iterator i = nodesList.iterator();
    while ( i.hasNext() ) {
      ActivityDefNode node = (ActivityDefNode) i.next();
      if ( !node.getValidity() ) {
        return false;
      }
    }
    
    // run through all the links to check if they are valid
    java.util.List linkList = getTransitionLinks();
    java.util.Iterator linkIt = linkList.iterator();
    while ( linkIt.hasNext() ) {
      TransitionLink link = (TransitionLink) linkIt.next();
      if ( !link.getValidity() ) {
        return false;
      }
    }
    
    return true;
  }  
  
  
  /** Document update handler: refreshes the paper color on hint 8 and
   * marks the document modified on any hint other than 6.
   */
  public void fireUpdate(int hint, int flags, Object object) {
    
    // Only hint 8 refreshes the paper color, and it does not mark the document modified; hint 6
    // changes neither. Every other hint sets the modified flag.
    if( hint == 8 ) {
      updatePaperColor();
    } else if ( hint != 6 ) {
      setModified(true);
    }
    
    // The flag is updated before the base class notifies listeners, so they already see the new
    // modified state.
    super.fireUpdate(hint, flags, object);
  } 
    
}
