/*
 * Turns objects into XML element trees and back by handing the work to SerializedObject, and
 * renames classes that older stream versions recorded before rebuilding anything. Deserialization
 * parses the element into a SerializedObject tree, rewrites names across that whole tree, then
 * reconstructs the result, optionally into an object the caller supplies.
 */
package com.ibm.itim.util.xml.objectstream;

import com.ibm.itim.util.xml.stream.XMLElement;

public class DefaultXMLSerializer implements XMLSerializer
{
  /**
   * @see com.ibm.itim.util.xml.objectstream.XMLSerializer#serialize(java.lang.Object)
   */
  public XMLElement serialize(Object object) throws XMLObjectStreamException
  {
    return SerializedObject.serializeObject(object);
  }

  /**
   * @see com.ibm.itim.util.xml.objectstream.XMLSerializer#deserialize(com.ibm.itim.util.xml.stream.XMLElement)
   */
  public Object deserialize(XMLElement xmlElement) throws XMLObjectStreamException,
    ClassNotFoundException
  {
    // A null target asks the SerializedObject tree to build the result itself instead of filling
    // an existing object.
    return deserialize(xmlElement, null);
  }

  /**
   * @see com.ibm.itim.util.xml.objectstream.XMLSerializer#deserialize(com.ibm.itim.util.xml.stream.XMLElement,
   *      java.lang.Object)
   */
  public Object deserialize(XMLElement xmlElement, Object object)
    throws XMLObjectStreamException, ClassNotFoundException
  {
    SerializedObject serialObject = SerializedObject.createInstance(xmlElement);
    // Renaming must come before deserializeObject, because reconstruction looks classes up by the
    // recorded names.
    updateClassNames(serialObject);

    return serialObject.deserializeObject(object);
  }

  /**
   * Renames classes recorded by older serialization versions to their current names.
   * @param serialObject SerializedObject whose class names are updated.
   */
  public void updateClassNames(SerializedObject serialObject)
  {
    String releaseVersion = serialObject.getReleaseVersion();
    // The version comes from the root's version attribute; validateXMLSchema rejects a root
    // without one, so it is never null here.
    if (releaseVersion.equals("1.0"))
    {
      serialObject.changeClassName("com.ibm.itim.workflowextensions.RequestKey",
                                   "com.ibm.itim.workflow.apphelper.RequestKey", true);
    }
    // A "1.0" stream gets both renames, "451" only this one, and "460" none; true walks every
    // child, and each name has only its first match replaced.
    if (releaseVersion.equals("1.0") || releaseVersion.equals("451"))
    {
      serialObject.changeClassName("com.ibm.itim.workflow.model.type.RelevantDataInfo",
                                   "com.ibm.itim.workflow.model.type.RelevantDataInfoVO",
                                   true);
    }
  }
}
