/*
 * Turns a notification message of directory operations into a reply message holding one response
 * per handled operation, in the same order. processOperations walks the operations, skips binds,
 * and sends add, modify and delete requests to a helper for each kind. Each helper builds a
 * platform context from the caller's Subject, gets an UnsolicitedEventProcessor, resolves the
 * service from the DN passed in, converts the directory data with AgentDataConverter and hands it
 * to the processor. translateRequestStatus maps the returned status onto a DSML result code, and
 * any exception becomes a failure or error response rather than ending the loop.
 */
package com.ibm.itim.remoteservices.provider.directory.notifications;

import com.ibm.daml.model.AddRequest;
import com.ibm.daml.model.BindRequest;
import com.ibm.daml.model.DeleteRequest;
import com.ibm.daml.model.Message;
import com.ibm.daml.model.ModifyRequest;
import com.ibm.daml.model.Response;
import com.ibm.directory.Attribute;
import com.ibm.directory.Entry;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.InitialPlatformContext;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.UnsolicitedEventProcessor;
import com.ibm.itim.remoteservices.provider.directory.AgentDataConverter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * Supplies the processOperations step for ResourceProviderNotificationHandler; it keeps no
 * instance fields, so each call works only from its arguments and the inherited getService and
 * getErrorResponse.
 */
public class UnsolicitedNotificationHandler extends ResourceProviderNotificationHandler {

    /**
     * Shared by all instances; every trace call here logs at a DEBUG level, so nothing is written
     * unless debug tracing is enabled.
     */
    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(UnsolicitedNotificationHandler.class);

    /**
     * Passed as the source class name in every trace call so log lines from all the methods carry
     * the same origin.
     */
    private final static String CLASS_NAME = UnsolicitedNotificationHandler.class.getName();

    /**
     * The reply can hold fewer operations than the request: for a message of Bind, Add and Modify,
     * the reply holds two responses, an AddResponse and then a ModifyResponse.
     */
    protected Message processOperations(Subject subject, Message message, String serviceDN) throws RemoteServicesException {
        // Create a reply message
        Message responseMsg = new Message();
        // Copying the request's ID into the reply lets the sender match the reply to its
        // notification.
        responseMsg.setID(message.getId());

        // Loop through each operation in the notification message and
        // process the requests.
        Iterator itor = message.getOperations().iterator();
        while (itor.hasNext()) {
            // Reset on every pass so a response from the previous operation is never added a
            // second time.
            Response opResp = null;
            // Elements come from a raw iterator, so their type is known only through the
            // instanceof checks below.
            Object op = itor.next();
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processOperations", "Next op: " + op);

            try {
                // The continue skips the null check below as well, so a bind adds nothing to the
                // reply.
                if (op instanceof BindRequest) {
                    // bind requests are ignored
                    continue;
                } else if (op instanceof AddRequest) {
                    // Process an AddRequest
                    opResp = processAddRequest(subject, (AddRequest) op, serviceDN);
                } else if (op instanceof ModifyRequest) {
                    // process the ModifyRequest
                    opResp = processModifyRequest(subject, (ModifyRequest) op, serviceDN);
                } else if (op instanceof DeleteRequest) {
                    // process the DeleteRequest
                    opResp = processDeleteRequest(subject, (DeleteRequest) op, serviceDN);
                }
                // other request types get no response
            } catch (RemoteServicesException e) {
                // indicate that an error occurred
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processOperations", e);
                // Catching per operation means one failing request yields an error response in its
                // slot and the loop goes on to the next operation.
                opResp = getErrorResponse(e);
            } catch (Exception e) {
                // indicate that an error occurred
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processOperations", e);
                // Unchecked exceptions that escape a helper land here, such as a
                // ClassCastException from the attribute loop in processAddRequest or a
                // NullPointerException from a null status.
                opResp = getErrorResponse(e);
            }
            // operations that are not handled leave the response null
            if (opResp != null) {
                // Operation types with no branch above leave opResp null and add nothing to the
                // reply.
                responseMsg.addOperation(opResp);
            }
        } // end loop through operations

        return responseMsg;
    }

    /**
     * Builds the new entry's attributes from the request and passes them, together with the
     * entry's DN and object classes, to the processor's add handling under the given service.
     */
    private Response processAddRequest(Subject subject, AddRequest request, String pseudoServiceDN) throws RemoteServicesException {

        UnsolicitedEventProcessor processor;
        Response response = null;
        try {
            // create a UnsolicitedEventProcessor instance
            InitialPlatformContext context = new InitialPlatformContext(subject);
            processor = context.getUnsolicitedEventProcessor();

            // get the service specified by the pseudoServiceDN
            Service service = getService(subject, pseudoServiceDN);

            // grab the entry from the message
            Entry entry = request.getEntry();

            // get the set of HPD attributes from the Entry
            @SuppressWarnings("rawtypes")
            Collection jndiAttributes = entry.getAttributes();

            // create an AgentDataConverter instance
            AgentDataConverter converter = new AgentDataConverter();

            // create a AttributeValues object
            AttributeValues attributes = new AttributeValues();

            // With no attributes on the entry, an empty AttributeValues is passed, so the add
            // still reaches the processor with only its DN and object classes.
            if (jndiAttributes != null) {

                // convert the HPD attributes into ITIM attributes
                @SuppressWarnings("rawtypes")
                Iterator it = jndiAttributes.iterator();
                while (it.hasNext()) {
                    // Each element is cast to Attribute; an element of another type throws a
                    // ClassCastException that this method's catch does not handle, so
                    // processOperations turns it into an error response.
                    Attribute jndiAttribute = (Attribute) it.next();

                    // convert jndiAttribute
                    AttributeValue attribute = converter.createModelAttribute(jndiAttribute);

                    // add to the ITIM attributes
                    attributes.put(attribute);
                }
            }

            // process the unsolicited notification
            RequestStatus status =
                processor.processAddRequest(service, entry.getDN(), entry.getObjectClasses(), attributes);
            // create a response to the request
            response = translateRequestStatus(status, "AddResponse");

        } catch (RemoteServicesException e) {
            // A RemoteServicesException from context creation, service lookup or the processor
            // becomes a failure AddResponse carrying the exception's message.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processAddRequest", e);
            response = new Response();
            response.setResponseType("AddResponse");
            response.setResultCode("failure");
            response.setErrMessage(e.getMessage());
        } finally {
            if (response == null) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "processAddRequest",
                    "error processing unsolicited event");
                response = new Response();
                response.setResponseType("AddResponse");
                response.setResultCode("failure");
            }
        }

        // On the normal path this is the translated status; on a caught RemoteServicesException it
        // is the failure response built in the catch.
        return response;
    }

    /**
     * Same steps as processAddRequest, except the modification items are converted as one
     * collection into AttributeChanges and the target DN comes from the request itself.
     */
    private Response processModifyRequest(Subject subject, ModifyRequest request, String pseudoServiceDN)
            throws RemoteServicesException {

        UnsolicitedEventProcessor processor;
        Response response = null;
        try {
            // create a UnsolicitedEventProcessor instance
            InitialPlatformContext context = new InitialPlatformContext(subject);
            processor = context.getUnsolicitedEventProcessor();

            // get the service specified by the pseudoServiceDN
            Service service = getService(subject, pseudoServiceDN);

            // get the set of ModificationItems from the ModifyRequest
            @SuppressWarnings("rawtypes")
            Collection modifications = request.getModifications();

            // create an AgentDataConverter instance
            AgentDataConverter converter = new AgentDataConverter();

            // convert the HPD modification items into ITIM Attribute Changes
            AttributeChanges changes = converter.createAttributeChanges(modifications);

            // process the unsolicited notification
            RequestStatus status = processor.processModifyRequest(service, request.getDN(), changes);

            // create a response to the request
            response = translateRequestStatus(status, "ModifyResponse");

        } catch (RemoteServicesException e) {
            // Failure here carries the exception message under the ModifyResponse type, so the
            // sender can tell which kind of operation failed.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processModifyRequest", e);
            response = new Response();
            response.setResponseType("ModifyResponse");
            response.setResultCode("failure");
            response.setErrMessage(e.getMessage());
        } finally {
            if (response == null) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "processModifyRequest",
                    "error processing unsolicited event");
                response = new Response();
                response.setResponseType("ModifyResponse");
                response.setResultCode("failure");
            }
        }

        return response;
    }

    /**
     * Needs no data conversion: only the service and the request's DN reach the processor.
     */
    private Response processDeleteRequest(Subject subject, DeleteRequest request, String pseudoServiceDN)
            throws RemoteServicesException {

        UnsolicitedEventProcessor processor;
        Response response = null;
        try {
            // create a UnsolicitedEventProcessor instance
            InitialPlatformContext context = new InitialPlatformContext(subject);
            processor = context.getUnsolicitedEventProcessor();

            // get the service specified by the pseudoServiceDN
            Service service = getService(subject, pseudoServiceDN);

            // process the unsolicited notification
            RequestStatus status = processor.processDeleteRequest(service, request.getDN());

            // create a response to the request
            response = translateRequestStatus(status, "DeleteResponse");

        } catch (RemoteServicesException e) {
            // Same failure shape as the other helpers, typed as DeleteResponse.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest", e);
            response = new Response();
            response.setResponseType("DeleteResponse");
            response.setResultCode("failure");
            response.setErrMessage(e.getMessage());
        } finally {
            if (response == null) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest",
                    "error processing unsolicited event");
                response = new Response();
                response.setResponseType("DeleteResponse");
                response.setResultCode("failure");
            }
        }

        return response;
    }

    /**
     * Builds a new Response of the given type; on success only the type and "success" are set, and
     * on failure the status's reason message is copied before the result code is chosen.
     */
    private Response translateRequestStatus(RequestStatus status, String respType) {
        Response response = new Response();
        response.setResponseType(respType);

        // A null status would throw a NullPointerException here, which the calling helper does not
        // catch and processOperations reports as an error response.
        if (status.succeeded()) {
            response.setResultCode("success");
        } else {
            response.setErrMessage(status.getReasonMessage());

            // map the request status reason onto a DSML result code
            switch (status.getReason()) {
                // These three reasons have no more specific DSML code, so they share the generic
                // "failure".
                case RequestStatus.PROCESSING_ERROR:
                case RequestStatus.COMMUNICATION_ERROR:
                case RequestStatus.CONFIGURATION_ERROR:
                    response.setResultCode("failure");
                    break;
                case RequestStatus.AUTHENTICATION_ERROR:
                    response.setResultCode("invalidCredentials");
                    break;
                case RequestStatus.NAME_INVALID_ERROR:
                    response.setResultCode("invalidDNSyntax");
                    break;
                case RequestStatus.OPERATION_NOT_SUPPORTED_ERROR:
                    response.setResultCode("operationNotSupported");
                    break;
                case RequestStatus.NO_SUCH_ATTRIBUTE_ERROR:
                    response.setResultCode("noSuchAttribute");
                    break;
                case RequestStatus.NAME_NOT_FOUND_ERROR:
                    response.setResultCode("noSuchObject");
                    break;
                case RequestStatus.INVALID_SEARCH_FILTER_ERROR:
                    response.setResultCode("invalidSearchFilter");
                    break;
                case RequestStatus.SIZE_LIMIT_EXCEEDED_ERROR:
                    response.setResultCode("sizeLimitExceeded");
                    break;
                case RequestStatus.TIME_LIMIT_EXCEEDED_ERROR:
                    response.setResultCode("timeLimitExceeded");
                    break;
                case RequestStatus.NAME_ALREADY_BOUND_ERROR:
                    response.setResultCode("nameAlreadyBound");
                    break;
                case RequestStatus.INVALID_SEARCH_CONTROLS_ERROR:
                    response.setResultCode("invalidSearchControls");
                    break;
                // An unlisted reason is logged and still gets "failure", so every failed status
                // ends with a result code set.
                default:
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "translateRequestStatus",
                        "Unrecognized status reason=" + status.getReason());
                    response.setResultCode("failure");
            }
            // Logged only on the failure path; successful responses are returned without a trace.
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "translateRequestStatus", "Returning Response Type="
                    + response.getResponseType() + ", ResultCode=" + response.getResultCode() + ", ErrMessage="
                    + response.getErrMessage());
        }
        return response;
    }
}
