/*
 * Simplified Chinese ListResourceBundle for the install script, found by ResourceBundle.getBundle
 * through the _zh_CN class name suffix and keyed exactly like the other locale bundles.
 */
package com.ibm.I10N;

import java.util.ListResourceBundle;

public class InstallMessages_zh_CN extends ListResourceBundle {
  /**
   * Rows are {key, text} pairs, and each key is a unique String as ListResourceBundle requires.
   */
  static final Object[][] contents = {
    {"installWAS.err1", ""},
    {"installWAS.err2", ""},
    {"installWAS.err3", ""},
    {"installWAS.err4", ""},
    {"installWAS.err5", ""},
    {"installWAS.err6", ""},
    {"installWAS.err7", ""},

    {"installITIM.err1", ""},
    {"installITIM.err2", ""},
    {"installITIM.err3", ""},
    {"installITIM.err4", ""},
    {"installITIM.err5", ""},
    {"installITIM.err6", ""},
    {"installITIM.err7", ""},

    {"startStopWAS.err1", ""},
    {"startStopWAS.err2", ""},
    {"startStopWAS.err3", ""},

    {"startStopIHS.err1", ""},
    {"startStopIHS.err2", ""}
  };

  /**
   *
   * The getContents method, required for subclassing ResourceBundles
   */
  public Object[][] getContents() {
    // Hands the rows to ListResourceBundle, which turns them into its lookup table on first use.
    return contents;
  }

}
