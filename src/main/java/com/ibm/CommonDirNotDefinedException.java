/*
 * Checked exception that CommonDirUtil throws when log.properties is missing or lacks a
 * tivoli_common_dir entry.
 */
package com.ibm;

public class CommonDirNotDefinedException extends Exception {
  
  public CommonDirNotDefinedException() {
    super();
  }
  public CommonDirNotDefinedException(String errorString) {
    super(errorString);
  }
}
