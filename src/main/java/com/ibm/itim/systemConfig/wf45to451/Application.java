/*
 * Holds an application reference (id, class, method, description and tool name) and converts it to
 * and from the APPLICATION element, one attribute per field. The Node constructor and
 * createElement use the same attribute names. A parse followed by createElement therefore
 * reproduces the attributes that were present, while absent ones stay null and are left off.
 * isSystemApplication tests the tool name against SYSTEM.
 */
package com.ibm.itim.systemConfig.wf45to451;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The application component of a workflow process definition, read from and written to the
 * APPLICATION element.
 */
public class Application implements Serializable {
  /**
   * the java class corresponding to this application
   */
  private String className = null;

  /**
   * description of this application
   */
  private String description = null;

  /**
   * Compared ignoring case, so "system" and "System" both mark a system application.
   */
  static final String TOOLNAME_SYSTEM = "SYSTEM";

  /**
   * Fixed stream identifier; it must stay unchanged for serialized instances to keep
   * deserializing.
   */
  private static final long serialVersionUID = 1584264165271648639L;

  public static final String IMPLEMENTATION = "APPLICATION";

  /**
   * the method of className to execute
   */
  private String methodName = null;

  /**
   * id of the application
   */
  private String id = null;

  /**
   * the name of the tool associated with the application. The name SYSTEM marks a system
   * application.
   */
  private String toolName = null;

  Application(String id, String className, String methodName, String description, String toolName) {
    this.id = id;
    this.className = className;
    this.methodName = methodName;
    this.description = description;
    this.toolName = toolName;
  }

  /**
   * Every attribute is optional here: a missing one leaves its field null instead of failing.
   */
  Application(final Node implementation) {
    NamedNodeMap attrs = implementation.getAttributes();
    id = DOMHelper.getAttrString(attrs.getNamedItem("APPLICATIONID"));
    className = DOMHelper.getAttrString(attrs.getNamedItem("CLASS_NAME"));
    methodName = DOMHelper.getAttrString(attrs.getNamedItem("METHOD_NAME"));
    description = DOMHelper.getAttrString(attrs.getNamedItem("DESCRIPTION"));
    toolName = DOMHelper.getAttrString(attrs.getNamedItem("TOOLNAME"));
  }

  /**
   * Null fields produce no attribute because setAttrString skips null values.
   */
  Element createElement(final Document doc) {
    Element implementation = doc.createElement(IMPLEMENTATION);
    DOMHelper.setAttrString(implementation, "APPLICATIONID", id);
    DOMHelper.setAttrString(implementation, "CLASS_NAME", className);
    DOMHelper.setAttrString(implementation, "METHOD_NAME", methodName);
    DOMHelper.setAttrString(implementation, "DESCRIPTION", description);
    DOMHelper.setAttrString(implementation, "TOOLNAME", toolName);
    return implementation;
  }

  boolean isSystemApplication() {
    // The null check comes first, so a missing tool name gives false instead of an exception.
    return (toolName != null) && toolName.equalsIgnoreCase(TOOLNAME_SYSTEM);
  }

  public String getID() {
    return id;
  }

  protected void setID(final String id) {
    this.id = id;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(final String className) {
    this.className = className;
  }

  public String getMethodName() {
    return methodName;
  }

  public void setMethodName(final String methodName) {
    this.methodName = methodName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public String getToolName() {
    return toolName;
  }

  public void setToolName(final String toolName) {
    this.toolName = toolName;
  }
}
