package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.workflow.definition.Transition;
import com.nwoods.jgo.JGoArea;
import com.nwoods.jgo.JGoLabeledLink;
import com.nwoods.jgo.JGoPort;
import com.nwoods.jgo.JGoText;

import java.awt.Point;

/**
 * Class TransitionLink
 *
 */
class TransitionLink extends JGoLabeledLink implements ProcessDefObject {

    ////////////////////////////////////////////////////////////////
	private Transition m_transition;
	private boolean m_validity;

    ////////////////////////////////////////////////////////////////

	/**
	 * Constructor TransitionLink
	 *
	 *
	 */
	TransitionLink() {
		super();
	}

    ////////////////////////////////////////////////////////////////

	/**
	 * Constructor TransitionLink
	 *
	 *
	 * @param    fromPort            a  JGoPort
	 * @param    toPort              a  JGoPort
	 *
	 */
	TransitionLink( JGoPort fromPort, JGoPort toPort ) {
		super( fromPort, toPort );
	}

    ////////////////////////////////////////////////////////////////

	/**
	 * Method getDoc
	 *
	 *
	 */
	public ProcessDefDoc getDoc() {
		return (ProcessDefDoc)getDocument();
	}

    ////////////////////////////////////////////////////////////////

	/**
	 * Method getText
	 *
	 *
	 * @return                      a   String
	 *
	 */
	public String getText() {
		// Assumes the mid label is a JGoText; any other label type fails the cast, and no label
		// gives a null pointer.
		JGoText label = ( JGoText )getMidLabel();

		return label.getText();
	}

    ////////////////////////////////////////////////////////////////

	/**
	 * Method getArrowToAnchorPoint
	 *
	 *
	 * @return                      a   Point
	 *
	 */
	public Point getArrowToAnchorPoint() {
		// Despite its name, this holds the arrow end point; it is compared with the anchor below.
		Point arrowToStartPt = getArrowToEndPoint();

		Point arrowToAnchorPt = super.getArrowToAnchorPoint();

		// anchor coincides with the end point: use the point before the last segment instead
		if ( arrowToStartPt.equals( arrowToAnchorPt ) ) {
			// When the anchor equals the end point, the point before it is used instead, so the
			// arrowhead still has a direction. With 4 points this returns point 1. Fewer than 3
			// points gives a negative index.
			return getPoint( getNumPoints() - 3 );
		}

		return arrowToAnchorPt;
	}    // getArrowToAnchorPoint()

    ////////////////////////////////////////////////////////////////

	/**
	 * Method setText
	 *
	 *
	 * @param    s                   a  String
	 *
	 */
	public void setText( String s ) {
		JGoText label = ( JGoText )getMidLabel();

		label.setText( s );
	}

    ////////////////////////////////////////////////////////////////

	/**
	 * Method setTransition
	 *
	 *
	 * @param    transition          a  Transition
	 *
	 */
	void setTransition( Transition transition ) {
		m_transition = transition;
		// The pen depends on the transition, so it is recomputed whenever the transition is
		// replaced.
		updateLinkPen();
	}

    ////////////////////////////////////////////////////////////////

	/**
	 * Method update
	 *
	 *
	 * @param    transition          a  Transition
	 *
	 */
	private void update( Transition transition ) {
		// Never called from the shown code; a null name becomes an empty label rather than
		// failing.
		if ( transition == null ) {
			return;
		}

		/* text */
		String transitionName = transition.getName();
		if ( transitionName == null ) {
			transitionName = "";
		}

		setText( transitionName.trim() );
	}    // update( Transition )

    ////////////////////////////////////////////////////////////////

	/**
	 * Method getTransition
	 *
	 *
	 * @return                      a   Transition
	 *
	 */
	Transition getTransition() {
		return m_transition;
	}

    ////////////////////////////////////////////////////////////////

	/**
	 * Method updateLinkPen
	 *
	 *
	 */
	void updateLinkPen() {
		Transition trans = getTransition();
		// With no transition set the current pen is kept; this check also stops
		// checkAndGetValidity from throwing.
		if ( trans == null ) { return;
};

		if ( checkAndGetValidity() ) {
			// Loop begin and end transitions get their own pen; any other valid type gets the
			// normal pen.
			if ( trans.getTransitionType().equals( "LOOP_BEGIN" ) ||
				trans.getTransitionType().equals( "LOOP_END" ) ) {
				setPen( AppletUtil.TRANS_PEN_LOOP );
			} else {
				setPen( AppletUtil.TRANS_PEN_VALID );
			}

		} else {
			setPen( AppletUtil.TRANS_PEN_INVALID );
		}    // if it is not a valid transition
	}        // updateLinkPen()


    ////////////////////////////////////////////////////////////////

	/**
	 * Method checkAndGetValidity
	 *
	 *
	 * @return                      a   boolean
	 *
	 */
	boolean checkAndGetValidity() {
		// Throws if no transition is set; callers must set one first.
		Transition trans = getTransition();
		if ( trans == null ) { throw new RuntimeException( "transition is not set yet" );
}

		trans.getTransitionType();
		trans.getCondition();

		// Every set transition counts as valid; the type and condition are read but not checked.
		// The result is kept for getValidity.
		m_validity = true;

		return m_validity;
	}    // checkAndGetValidity()
		 
    ////////////////////////////////////////////////////////////////

	/**
	 * Method getValidity
	 *
	 *
	 * @return                      a   boolean
	 *
	 */
	boolean getValidity() {
		// Reports the last value from checkAndGetValidity; false until that has run.
		return m_validity;
	}

    ////////////////////////////////////////////////////////////////

	/**
	 * Method isPropertiesEditable
	 *
	 *
	 * @return                      a   boolean
	 *
	 */
	public boolean isPropertiesEditable() {
		// Both ports must be set, or these calls throw a null pointer.
		getFromPort().getParent();
		getToPort().getParent();

		// links attached to an ellipse port are not editable
		boolean editable = true;
		if ( getFromPort() instanceof EllipsePort ||
			getToPort() instanceof EllipsePort ) {
			editable = false;
		}

		return editable;
	}

    ////////////////////////////////////////////////////////////////

	/**
	 * Method isDeletable
	 *
	 *
	 * @return                      a   boolean
	 *
	 */
	public boolean isDeletable() {
		// Throws a null pointer if the link has no destination port.
		JGoArea toNode = getToPort().getParent();

		// Don't allow delete of a transition into the End Node
		boolean deletable = true;
		if ( toNode instanceof ActivityDefNodeEnd ) {
			deletable = false;
		}

		return deletable;
	}
}
