/*
 * Builds a DSML v2 batch request that deletes one entry, and turns the managed resource's DSML
 * batch response into a RequestStatus. getBatchRequest wraps a single delRequest in a BatchRequest
 * tagged with the request ID; DSMLAttributeMap builds that request's DN from the entity DN and the
 * naming context. checkResponse parses the reply with a Castor Unmarshaller and accepts it only
 * when it holds exactly one delResponse whose result code is 0. Every method calls the
 * DeleteMessageEntryExit before advice on entry, and its after-returning advice on normal return
 * when the ajc$if_2130 guard is true. The static initializer prepares the join point descriptors
 * those calls pass in.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.dsml2.parser.BatchRequest;
import com.ibm.dsml2.parser.BatchRequestTypeChoice;
import com.ibm.dsml2.parser.BatchRequestTypeChoiceItem;
import com.ibm.dsml2.parser.BatchResponse;
import com.ibm.dsml2.parser.BatchResponseTypeChoice;
import com.ibm.dsml2.parser.BatchResponseTypeChoiceItem;
import com.ibm.dsml2.parser.DelRequest;
import com.ibm.dsml2.parser.DelResponse;
import com.ibm.dsml2.parser.ResultCode;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.log.PDLogger;

import java.io.Reader;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * This class creates a DSML2 delete request for batch processing.
 */
class DeleteMessage implements DSML2Message {

    /**
     * The DN of the entry to delete. It is combined with namingContext by DSMLAttributeMap to
     * produce the DN placed in the request.
     */
    private final String entityDN;

    private final String namingContext;

    /**
     * Copied onto the BatchRequest as its request ID.
     */
    private final String requestID;

    /**
     * Caches the BatchResponse class, filled on the first checkResponse call through loadClass.
     */
    static Class batchResponseClass;

    /**
     * Public static logger field; nothing in this class reads or writes it directly.
     */
    public static PDLogger ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$__TRC;

    /**
     * Static descriptors of checkResponse, getBatchRequest and loadClass. They are built once in
     * the static initializer and handed to the trace advice, so a call never rebuilds method
     * signatures.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;

    private static final JoinPoint.StaticPart ajc$tjp_1;

    private static final JoinPoint.StaticPart ajc$tjp_2;

/**
 * Perform a series of checks on the response to make sure the entity could be deleted.
 * 
 * @param reader
 * @return a successful request status, otherwise a failed request status
 */
    public RequestStatus checkResponse(Reader reader) {
        JoinPoint jpcp = jpcp = Factory.makeJP(ajc$tjp_0, this, this, reader );
        DeleteMessageEntryExit.aspectOf().ajc$before$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$1$cd102c33( jpcp );
        // Stays null until a failure is found. If it is still null at the end, no check failed and
        // the status becomes SUCCESSFUL.
        RequestStatus status = null;
        try {
            Unmarshaller unmarshaller = new Unmarshaller(batchResponseClass == null ? (batchResponseClass = loadClass( "com.ibm.dsml2.parser.BatchResponse" )) : batchResponseClass);
            BatchResponse response = (BatchResponse)unmarshaller.unmarshal(reader);
            // examine for errors
            BatchResponseTypeChoice[] batchResponseTypeChoices= response.getBatchResponseTypeChoice();
            // Exactly one response item is required. A null array, an empty array or a batch with
            // two items all produce a validation-error status.
            if(batchResponseTypeChoices==null||1!=batchResponseTypeChoices.length){
                //error
                SystemLog.getInstance().logWarning(this, "[checkResponse] Expected an delResponse element");
                status = ErrorMessageFormatter.translateProcessingException("com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION", null);
            } else {
                BatchResponseTypeChoiceItem batchResponseTypeChoiceItem = batchResponseTypeChoices[0].getBatchResponseTypeChoiceItem();
                // A choice item holding some other response type, or no item at all, leaves
                // delResponse null and is treated as a validation error.
                DelResponse delResponse = batchResponseTypeChoiceItem != null ? batchResponseTypeChoiceItem.getDelResponse() : null;
                if(delResponse==null){
                    //error
                    SystemLog.getInstance().logWarning(this, "[checkResponse] Expected a delResponse element");
                    status = ErrorMessageFormatter.translateProcessingException("com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION", null);
                } else {
                    ResultCode delResultCode= delResponse.getResultCode();
                    SystemLog.getInstance().logInformation(this,"[checkResponse] delResultCode: " + (delResultCode!=null? delResultCode.getCode()+"":"null"));
                    // Only code 0 counts as success. A missing code gives the generic validation
                    // error. A nonzero code, say 32, goes with the server's error message to
                    // translateErrorMessage, which builds the failed status.
                    if(delResultCode==null||delResultCode.getCode()!=0){
                        SystemLog.getInstance().logWarning(this,"[checkResponse] Delete Request error, message: "+delResponse.getErrorMessage());
                        if(delResultCode==null){
                            status = ErrorMessageFormatter.translateProcessingException("com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION", null);
                        }else{
                            status = ErrorMessageFormatter.translateErrorMessage(delResponse.getErrorMessage(), delResultCode);
                        }
                    }
                }
            }
            if(status==null){
                status = new RequestStatus(RequestStatus.SUCCESSFUL);
            }
        } catch (MarshalException e) {
            SystemLog.getInstance().logWarning(this, "Error marshalling response from managed resource message: " + e.getMessage(), e);
            status = ErrorMessageFormatter.translateProcessingException("com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.MARSHALERROR", e.getMessage());
        } catch (ValidationException e) {
            SystemLog.getInstance().logWarning(this, "Error validating response from managed resource message: " + e.getMessage(), e);
            status = ErrorMessageFormatter.translateProcessingException("com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION", e.getMessage());
        }
        // The exit trace runs only on normal return, and only when the guard allows it.
        if (DeleteMessageEntryExit.ajc$if_2130()) {
            DeleteMessageEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$2$c29bdfb4( status,  ajc$tjp_0 );
        }
        return status;
    }

/**
 * Creates the DSML2 request for a batch delete request
 * 
 * @return DSML2 request
 */
    public BatchRequest getBatchRequest() throws ModelCommunicationException, ObjectNotFoundException {
        JoinPoint jpcp = jpcp = Factory.makeJP(ajc$tjp_1, this, this);
        DeleteMessageEntryExit.aspectOf().ajc$before$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$1$cd102c33( jpcp );
        BatchRequest request = null;
        BatchRequest _req = new BatchRequest();
        _req.setRequestID(requestID);
        DelRequest _delReq = new DelRequest();
        DSMLAttributeMap delMap = new DSMLAttributeMap();
        // The DN sent is not entityDN as given: DSMLAttributeMap derives it from entityDN and
        // namingContext.
        _delReq.setDn(delMap.getDSML2EntityDN(entityDN, namingContext));
        BatchRequestTypeChoice _reqTypeChoice = new BatchRequestTypeChoice();
        BatchRequestTypeChoiceItem _reqTypeChoiceItem = new BatchRequestTypeChoiceItem();
        _reqTypeChoiceItem.setDelRequest(_delReq);
        _reqTypeChoice.setBatchRequestTypeChoiceItem(_reqTypeChoiceItem);
        // The batch carries exactly one choice, matching the single delResponse that checkResponse
        // expects back.
        _req.addBatchRequestTypeChoice(_reqTypeChoice);
        request = _req;
        if (DeleteMessageEntryExit.ajc$if_2130()) {
            DeleteMessageEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$2$c29bdfb4( request,  ajc$tjp_1 );
            return request;
        }
        return request;
    }

    /**
     * Resolves a class by name and is traced like the other methods. A missing class becomes
     * NoClassDefFoundError, so callers need not handle ClassNotFoundException.
     */
    static Class loadClass(java.lang.String className) {
        JoinPoint jpcp = jpcp = Factory.makeJP(ajc$tjp_2, null, null, className );
        DeleteMessageEntryExit.aspectOf().ajc$before$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$1$cd102c33( jpcp );
        Class loadedClass = null;
        try {
            loadedClass = Class.forName(className);
        } catch (java.lang.ClassNotFoundException x1) {
            throw new java.lang.NoClassDefFoundError(x1.getMessage());
        }
        if (DeleteMessageEntryExit.ajc$if_2130()) {
            DeleteMessageEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$2$c29bdfb4( loadedClass,  ajc$tjp_2 );
            return loadedClass;
        }
        return loadedClass;
    }

    /**
     * All three values are fixed at construction, so an instance always describes the same delete.
     */
    DeleteMessage(String entityDN, String namingContext, String requestID) {
        super();
        this.entityDN = entityDN;
        this.namingContext = namingContext;
        this.requestID = requestID;
    }

    static {
        Factory factory;
        try {
            // The descriptors must exist before any method runs, because each method passes its
            // descriptor to the advice on entry.
            ajc$tjp_0 = (factory = new Factory( "DeleteMessage.java", Class.forName( "com.ibm.itim.remoteservices.provider.dsml2.DeleteMessage" ) )).makeSJP( "method-execution", factory.makeMethodSig( "1-checkResponse-com.ibm.itim.remoteservices.provider.dsml2.DeleteMessage-java.io.Reader:-reader:--com.ibm.itim.remoteservices.provider.RequestStatus-" ), 69 );
            ajc$tjp_1 = factory.makeSJP( "method-execution", factory.makeMethodSig( "1-getBatchRequest-com.ibm.itim.remoteservices.provider.dsml2.DeleteMessage---com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-com.ibm.dsml2.parser.BatchRequest-" ), 145 );
            ajc$tjp_2 = factory.makeSJP( "method-execution", factory.makeMethodSig( "8-class$-com.ibm.itim.remoteservices.provider.dsml2.DeleteMessage-java.lang.String:-x0:--java.lang.Class-" ), 73 );
            // Runs DeleteMessageEntryExit's initializer for the trace logger field, after all
            // three descriptors are set.
            DeleteMessageEntryExit.ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC();
        }catch(java.lang.Throwable ex) {
            // Class.forName throws a checked exception, which a static initializer may not let
            // escape. rethrow lets the compiler see an unchecked throw while the original
            // throwable is what actually propagates. The JVM then reports it as an
            // ExceptionInInitializerError unless it is an Error.
            throw rethrow(ex);
        }
    }

    // Rethrows any throwable unchanged, bypassing checked exception rules.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
