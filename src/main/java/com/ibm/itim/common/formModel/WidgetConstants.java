/*
 * Shared constants for widget rendering: javascript call prefixes, button image names, layout and
 * hour labels, the user, group and other classes and the r, w, x permissions used by UMask, and
 * common attribute names.
 */
package com.ibm.itim.common.formModel;

public interface WidgetConstants
{
  public static final String JS = "javascript:";

  /**
   * Each prefix ends in "('" and is completed by a field name and JS_CLOSE; for example,
   * JS_SELECT_ALL plus "perm" plus "')" gives "javascript:selectAllElements('perm')".
   */
  public static final String JS_BIT_STRING = "javascript:createBitString('";

  public static final String JS_CLEAR_GRID = "javascript:clearGrid('";

  public static final String JS_SELECT_ALL = "javascript:selectAllElements('";

  public static final String JS_RESET = "javascript:resetWidgetForm('";

  public static final String JS_SET_VALUE = "javascript:setValue('";

  public static final String JS_DONE = "javascript:done('";
  
  /**
   * These two lack the "javascript:" prefix that the others carry.
   */
  public static final String JS_MOVE_ONDBLCLICK = "moveOnDblClick('";
  
  public static final String JS_REMOVE_ONDBLCLICK = "removeOnDblClick('";

  public static final String JS_CLOSE = "')";

  public static final String BUTTON_SELECT_ALL = "buttonselectall";

  public static final String BUTTON_CLEAR_ALL = "buttonclearall";

  public static final String BUTTON_RESET = "buttonreset";

  public static final String BUTTON_DONE = "buttondone";

  public static final String BUTTON_CANCEL = "buttoncancel";

  public static final String PORTRAIT = "portrait";

  public static final String LANDSCAPE = "landscape";

  public static final String ONE_HOUR = "onehour";

  public static final String MID_HOUR = "midhour";

  public static final String HOUR = ":00";

  public static final String HALF_HOUR = ":30";

  public static final String DASH = " - ";

  public static final int MIN_HOUR = 0;

  public static final int MAX_HOUR = 24;

  /**
   * These values double as label keys: UMask looks them up in the labels map and shows the key
   * itself when no label is found.
   */
  public static final String USER = "user";

  public static final String GROUP = "group";

  public static final String OTHER = "other";

  public static final String R = "r";

  public static final String W = "w";

  public static final String X = "x";

  public static final String DOT = ".";

  public static final String MOVER_BOX_SIZE = "7";

  public static final String LABEL = "label";

  public static final String VALUE = "value";

}
