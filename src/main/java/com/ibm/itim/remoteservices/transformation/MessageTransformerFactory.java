/*
 * Builds a MessageTransformer from a class name held in the environment table: the class is loaded
 * and instantiated reflectively, then given the whole environment as its context, then the
 * transformation source. Checked reflection failures are wrapped in TransformationException.
 */
package com.ibm.itim.remoteservices.transformation;

import java.io.Reader;
import java.util.Hashtable;

/**
 * The message transformer factory. This factory will
 * instantiate the transformer class named in the
 * environment and configure it
 */

public class MessageTransformerFactory {

   // no instances of this class
   private MessageTransformerFactory() {}
   
   public static MessageTransformer createTransformer
      (Hashtable env, Reader transformationSource) 
         throws TransformationException {
      
      try {
         
         String xformerClass = (String) 
            env.get("com.ibm.itim.remoteservices.ResourceProperties.TRANSFORMER");
      
         // The named class needs an accessible no-argument constructor and must implement
         // MessageTransformer, or the cast throws ClassCastException, which is not caught here.
         MessageTransformer transformer = (MessageTransformer) 
            Class.forName(xformerClass).newInstance();
      
         transformer.setContext(env);
      
         // Context is set before transforms, so the transformer can use its properties while
         // reading the definition.
         transformer.setTransforms(transformationSource);
      
         return transformer;
         
      } catch (IllegalAccessException iae) {
         throw new TransformationException(iae.getMessage(), iae);
      } catch (InstantiationException ie) {
         throw new TransformationException(ie.getMessage(), ie);         
      } catch (ClassNotFoundException cnfe) {
         throw new TransformationException(cnfe.getMessage(), cnfe);
      }
   }
   
}
