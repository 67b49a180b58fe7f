/*
 * Resolves one fixed system ID by opening a stream to that same URL. Any other entity gets null,
 * which under SAX tells the parser to use its default resolution.
 */
package com.ibm.itim.dataservices.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class SampleEntityResolver implements EntityResolver {

   public InputSource resolveEntity(String publicID, String systemID)
         throws SAXException, IOException {
      String desiredID = "http://www.sample-store.example/examples/src/ejava/xmlch31/XMLDocument.xml";
      // A null systemID throws NullPointerException here.
      if (systemID.equals(desiredID)) {
         URL url = new URL(desiredID);
         InputStream is = url.openStream();
         InputSource source = new InputSource(is);
         return source;
      } else {
         return null;
      }
   }
}
