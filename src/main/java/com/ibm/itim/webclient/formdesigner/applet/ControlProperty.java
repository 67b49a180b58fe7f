package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.common.formModel.Constraint;
import com.ibm.itim.common.formModel.constraints.ConstraintCodes;

import java.util.Vector;

/**
 * The constraints that the schema puts on an attribute, which a control for
 * the attribute takes over. isRequired tells whether one of them makes the
 * attribute required.
 */
public class ControlProperty
{
  public boolean isRequired = false;

  private Vector constraints = new Vector();

  public void addConstraint( Constraint constraint )
  {
    constraints.add( constraint );
    // The flag only ever turns on: once a required constraint is added, nothing here clears it.
    if ( constraint.getType() == ConstraintCodes.REQUIRED )
      isRequired = true;
  }

  /**
   * The number of constraints.
   */
  public int getSize()
  {
    return constraints.size();
  }

  public Vector getConstraints()
  {
    return constraints;
  }
}
