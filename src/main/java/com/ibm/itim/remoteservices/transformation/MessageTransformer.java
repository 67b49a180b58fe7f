package com.ibm.itim.remoteservices.transformation;

import com.ibm.daml.model.AddRequest;
import com.ibm.daml.model.DeleteRequest;
import com.ibm.daml.model.Message;
import com.ibm.daml.model.ModifyRequest;
import com.ibm.directory.Entry;

import java.io.Reader;
import java.util.Hashtable;

/**
 * Implementations are created by reflection in MessageTransformerFactory, so they need a public
 * no-argument constructor. setContext and setTransforms are called once each, in that order,
 * before any transform method.
 */
public interface MessageTransformer {

   /**
    * Set property bag
    * 
    * @param ctx a hashtable containing the context properties for transformation
    */
   void setContext(Hashtable ctx);

   /**
    * Set the definition of the transformation to be used
    * 
    * @param file a reader to a file containing the transformations definition
    */
   void setTransforms(Reader file);
   
   /**
    * Returns a transformed ADD request
    * 
    * @param request the original (untransformed) ADD request
    * @return the DAML AddRequest message
    * 
    */
   Message transformAddRequest(Message request) 
      throws TransformationException;

   /**
    * Returns a transformed MOD request
    * 
    * @param request the original (untransformed) MOD request
    * @return the DAML ModifyRequest message
    * 
    */
   Message transformModifyRequest
      (Message request) throws TransformationException;
   
   /**
    * Returns a transformed SEARCH request
    * 
    * @param request the original (untransformed) SEARCH request
    * @return the DAML SearchRequest message
    * 
    */   
   Message transformSearchRequest(Message request) 
      throws TransformationException;
   
   /**
    * Returns a transformed SEARCH response
    * 
    * @param response the single response from a results set
    * @return the transformed response entry
    * 
    */
   Entry transformSearchResponseEntry(Entry response) 
      throws TransformationException;
   
   /**
    * Returns a suspend account request
    * 
    * @param acctName account name
    * @param acctLocation account location
    * @return a DAML ModifyRequest updating 'suspended' attribute
    * 
    */
   Message createSuspendRequest(String acctName, String acctLocation) 
      throws TransformationException;
   
   /**
    * Returns a restore account request
    * 
    * @param acctName account name
    * @param value containing seqNum, UUID and RDNs needed for restore operation
    * @param acctLocation account location
    * @return a DAML ModifyRequest updating 'suspended' attribute
    * 
    */
   Message createRestoreRequest
      (String acctName, byte[] value, String acctLocation) 
         throws TransformationException;

   /**
    * Returns a changePassword request for a local PW change
    * 
    * @param acctName account name
    * @param oldPW old password
    * @param newPW new password
    * @return the DAML ChangePasswordRequest message
    * 
    */
   Message createChangePasswordRequest
      (String acctName, String oldPW, String newPW) 
         throws TransformationException;   
   
   /**
    * Returns a delete account request
    * 
    * @param acctName account name
    * @param acctLocation account location
    * @return the DAML DeleteRequest message
    * 
    */
   Message createDeleteRequest(String acctName, String acctLocation) 
      throws TransformationException;
   
   /**
    * Transforms filter into something useful to the remote resource
    * 
    * @param filter the filter supplied in the original DirectoryMessage
    * @return a string that applies to the remote resource, or null if no
    *         transformation is necessary
    * 
    */
   String transformFilter(String filter)
      throws TransformationException;

   /**
    * Transforms dn into something useful to the remote resource
    * 
    * @param dn the distinguished name supplied in the original DirectoryMessage
    * @return a string that applies to the remote resource
    * 
    */
   String transformDN(String dn) 
      throws TransformationException;
   
   /**
    * Transforms dn into something acceptable to the dr plugin (reverse of
    * transformDN)
    * 
    * @param dn the distinguished name supplied by a dr plugin message
    * @return a string that applies to the dr plugin
    *  
    */
   String transformDNReverse(String dn)
      throws TransformationException;

   /**
    * Transforms dn into something usable by a compare request
    * 
    * @param dn the distinguished name supplied by a dr plugin message
    * @return a string that applies to the dr plugin
    *  
    */
   String transformCompareDN(String dn) 
      throws TransformationException;
   
   /**
    * Transforms an add notification from the ResourceAdapter to something
    * suitable for dispatching to the server.
    * 
    * @param req the AddRequest created by the target resource
    * @return the AddRequest that will be sent to the remote server
    * 
    */
   AddRequest transformAddNotification(AddRequest req) 
      throws TransformationException;
   
   /**
    * Transforms a modify notification from the ResourceAdapter to something
    * suitable for dispatching to the server.
    * 
    * @param req the ModifyRequest created by the target resource
    * @return the ModifyRequest that will be sent to the remote server
    * 
    */
   ModifyRequest transformModifyNotification(ModifyRequest req) 
      throws TransformationException;
   
   /**
    * Transforms a delete notification from the ResourceAdapter to something
    * suitable for dispatching to the server.
    * 
    * @param req the DeleteRequest created by the target resource
    * @return the DeleteRequest that will be sent to the remote server
    * 
    */
   DeleteRequest transformDelNotification(DeleteRequest req) 
      throws TransformationException;

}
