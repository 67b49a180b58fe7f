/*
 * Accepts SAX notation and unparsed-entity declarations from a DTD and keeps nothing from them,
 * since both callbacks have empty bodies.
 */
package com.ibm.itim.dataservices.model;

import org.xml.sax.DTDHandler;
import org.xml.sax.SAXException;

class SampleDTDHandler implements DTDHandler {
   public void notationDecl(String name, String publicID, String systemID)
         throws SAXException {
   }

   public void unparsedEntityDecl(String name, String publicID,
         String systemID, String notationName) throws SAXException {
   }
}
