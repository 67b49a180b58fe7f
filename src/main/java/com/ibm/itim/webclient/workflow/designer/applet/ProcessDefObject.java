package com.ibm.itim.webclient.workflow.designer.applet;

/**
 * ProcessDefObject
 *
 * Simple interface to help identify the enabledness of the
 * components in the process definition document.
 */
public interface ProcessDefObject {

  /**
   * Is the properties of this object editable.
   * @return true if it is
   */
  boolean isPropertiesEditable();

  /**
   * Is this object deletable.
   * @return true if it is
   */
  boolean isDeletable();
}
