/*
 * Sends SAX errors, fatal errors and warnings alike to one private printException method.
 */
package com.ibm.itim.dataservices.model;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class SampleErrorHandler implements ErrorHandler {

   public void error(SAXParseException ex) throws SAXException {
      this.printException(ex);
   }

   public void fatalError(SAXParseException ex) throws SAXException {
      this.printException(ex);
   }

   public void warning(SAXParseException ex) throws SAXException {
      this.printException(ex);
   }

   /**
    * The body is empty and nothing is rethrown, so each callback returns normally.
    */
   private void printException(SAXParseException ex) {
   }
}
