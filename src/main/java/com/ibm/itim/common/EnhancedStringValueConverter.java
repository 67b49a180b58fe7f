/*
 * Rewrites a display string when it holds recognised content and otherwise returns it unchanged.
 * convert() tries each detector in the shared static list in order, and the first whose is()
 * accepts the value produces the result through process(). The XML detector parses the string with
 * a pooled SAX reader wrapped in GenericSAXParser and pulls out the TARGET text of an ENTITLEMENT
 * document. That text is then handed to the DN detector, which replaces a distinguished name with
 * the name of the directory object it points to.
 */
package com.ibm.itim.common;

import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.util.XMLParserPool;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An processor to perform any additional content detections.
 */
   public class EnhancedStringValueConverter
{
   /**
    * Filled once by the static block and only read afterwards, so every call shares the same
    * detector instances.
    */
   private static Collection detectors = new ArrayList(4); //list of ContentDetectorInterface s

   /**
    * Insertion order sets priority: a string that both contains an XML declaration and looks like
    * a DN is handled as XML.
    */
   static
   {
      detectors.add(new XMLDetector());
      detectors.add(new DNDetector());
   }


   /**
    * Formats the given String if it contains an identifiable substring
    *
    * @param value            the String to convert
    * @return The formatted value, or if none was found, the original value unaltered.
    */
   public static String convert(String value)
   {
      // Only the first matching detector runs; its result is returned even when it equals the
      // input.
      for (Iterator iter = detectors.iterator(); iter.hasNext();)
      {
         ContentDetectorInterface detector = (ContentDetectorInterface) iter.next();
         if (detector.is(value))
         {
            String retValue = detector.process(value);
            return retValue;
         }
      }
      return value;
   }


   private interface ContentDetectorInterface
   {
      public boolean is(String value);


      public String process(String value);
   }


   private static final class XMLDetector implements ContentDetectorInterface
   {

      /**
       * Matches "<?xml" anywhere in the trimmed text, not only at its start.
       */
      public boolean is(String value)
      {
         return (value != null && value.trim().indexOf("<?xml") >= 0 ? true : false);
      }


      public String process(String value)
      {
         GenericSAXParser parser = null;
         try
         {
            parser = new GenericSAXParser();
            parser.parse(value);
            // The first parse only fills the root element name; elementName is still null here, so
            // no element data is collected.
            String rootElement = parser.getRootElementName();
            //handle only ENTITLEMENT root elements
            if (rootElement != null && rootElement.equalsIgnoreCase("ENTITLEMENT"))
            {
               // Parses the document a second time, now capturing the text of the last TARGET
               // element; this is null if there is none.
               String elementData = parser.getElementData(value, "TARGET");
               //if target element contains a DN, convert it
               DNDetector dnDetector = new DNDetector();
               if (dnDetector.is(elementData))
                  elementData = dnDetector.process(elementData);
               // A document whose root is ENTITLEMENT but which has no TARGET element keeps its
               // original XML text.
               return elementData != null ? elementData : value;
            }
            return value;
         }
         finally
         {
            // The pooled reader goes back to the pool on every path, including runtime exceptions
            // raised by the parse or the lookup.
            if (parser != null)
               parser.release();
         }
      }
   }


   private static final class DNDetector implements ContentDetectorInterface
   {

      /**
       * Only strings containing "erglobalid" are tested as DNs, so any other DN passes through
       * unconverted.
       */
      public boolean is(String value)
      {
         // no DNs containing this value OOB, filter
         if (value != null && value.indexOf("erglobalid") != -1)
            return (DistinguishedName.isDN(value) ? true : false);
         else
            return false;
      }


      /**
       * For a DN naming an existing directory object, the result is that object's name; when the
       * object is missing or the directory cannot be reached, the DN itself is returned.
       */
      public String process(String value)
      {
         String retValue = null;
         try
         {
            DirectoryObjectSearch dSearch = new DirectoryObjectSearch();
            retValue = dSearch
                  .lookup(
                        new DistinguishedName(value))
                  .getDirectoryObject()
                  .getName();
         }
         catch (ObjectNotFoundException onfe)
         {
         }
         catch (ModelCommunicationException mce)
         {
         }
         if (retValue != null)
            return retValue;
         else
            return value;
      }
   }


   /**
    * Acts as its own content and error handler, collecting the root element's name and attribute
    * and the text of one chosen element.
    */
   private static final class GenericSAXParser extends DefaultHandler
   {
      private String rootElementName = null;
      private String nameAttributeValue = null;
      private boolean isError = false;
      private String elementData = null;
      private String elementName = null; //the element to get data for
      private StringBuffer cData = null;

      /**
       * One pool for the class; each instance holds one acquired reader from construction until
       * release().
       */
      private static final XMLParserPool parserPool = new XMLParserPool();

      private static final String encoding = "UTF-8";
      private XMLReader parser = null;


      /**
       * If acquiring a reader fails, the reader stays null and the error flag is set.
       */
      GenericSAXParser()
      {
         try
         {
            parser = parserPool.acquire();
         }
         catch (Exception e)
         {
            isError = true;
         }
      }


      void parse(String value)
      {
         // Clears earlier results so a second parse on the same instance starts fresh; elementName
         // is kept on purpose.
         reset();
         boolean setValidation = false;
         try
         {
            Reader reader = new StringReader(value);

            // Every parse switches off validation and external entity loading before reading.
            parser.setFeature("http://xml.org/sax/features/validation", setValidation);
            // do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setContentHandler(this);
            parser.setErrorHandler(this);
            parser.parse(new InputSource(reader));
         }
         catch (Exception e)
         {
            isError = true;
         }
      }


      String getRootElementName()
      {
         return rootElementName;
      }


      String getNameAtributeValue()
      {
         return nameAttributeValue;
      }


      boolean isError()
      {
         return isError;
      }


      /**
       * Gets the character data of the named element.
       * @param xml             the document to parse
       * @param elementName     the element to get data for
       */
      String getElementData(String xml, String elementName)
      {
         this.elementName = elementName;
         parse(xml);
         return elementData;
      }


      public void startDocument()
      {
      }


      public void startElement(String uri, String local, String raw, Attributes attrs)
      {
         // Only the first element seen, the root, sets the name and its name attribute.
         if (rootElementName == null)
         {
            rootElementName = local;
            //save name atribute value
            //support both uppercase and lowercase "NAME"
            nameAttributeValue = attrs.getValue("name");
            if (nameAttributeValue == null)
               nameAttributeValue = attrs.getValue("NAME");
         }
         // Starting a fresh buffer at each matching element means that, with several matches,
         // endElement keeps only the last one's text.
         if (local.equalsIgnoreCase(elementName))
            cData = new StringBuffer();
      }


      public void endElement(String uri, String local, String raw)
      {
         if (local.equalsIgnoreCase(elementName))
         {
            elementData = cData.toString();
            cData = null;
         }
      }


      /**
       * Text is collected only while inside the chosen element.
       */
      public void characters(char[] ch, int start, int length)
      {
         if (cData != null)
            cData.append(ch, start, length);
      }


      public void ignorableWhitespace(char[] ch, int start, int length)
      {
      }


      public void processingInstruction(String target, String data)
      {
      }


      public void warning(SAXParseException ex)
      {
      }


      public void error(SAXParseException ex)
      {
      }


      /**
       * Stays empty, so a malformed document does not end the parse through this handler, and
       * fields already set stay readable.
       */
      public void fatalError(SAXParseException ex) throws SAXException
      {
      }


      private void reset()
      {
         rootElementName = null;
         nameAttributeValue = null;
         isError = false;
         elementData = null;
         cData = null;
      }


      private void release()
      {
         parserPool.release(parser);
      }
   }
}
