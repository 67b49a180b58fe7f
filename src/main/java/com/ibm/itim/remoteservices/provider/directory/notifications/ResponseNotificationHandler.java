/*
 * Handles posted DAML messages whose operations report the outcome of earlier provisioning
 * requests. The base class doPost parses and authenticates the message, then calls
 * processOperations only when it holds more than one operation. Each Response operation is passed
 * to the platform Notifier as an asynchronous response keyed by the incoming message ID. An
 * acknowledgement for each one is collected into a reply message that doPost writes back.
 */
package com.ibm.itim.remoteservices.provider.directory.notifications;

import com.ibm.daml.model.Message;
import com.ibm.daml.model.Response;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.AsynchronousResponse;
import com.ibm.itim.remoteservices.provider.InitialPlatformContext;
import com.ibm.itim.remoteservices.provider.Notifier;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * This servlet handles HTTP POSTs carrying responses to provisioning requests.
 */
public class ResponseNotificationHandler
    extends ResourceProviderNotificationHandler
{
    private static final PDLogger traceLogger = JLogUtil
        .getTraceLogger(ResponseNotificationHandler.class);

    protected Message processOperations(final Subject subject, final Message message,
        final String serviceDN) throws RemoteServicesException
    {
        final Message respMsg = new Message();
        // Echoing the incoming ID lets the sender match this reply to its message.
        respMsg.setID(message.getId());
        for (final Iterator itor = message.getOperations().iterator(); itor.hasNext();)
        {
            Response opResp = null;
            final Object op = itor.next();
            ResponseNotificationHandler.traceLogger.text(Level.DEBUG_MAX, this,
                "processOperations", "next op: " + op);
            try
            {
                if (op instanceof Response)
                {
                    // Every response in one message is reported under the enclosing message's ID,
                    // not a per-operation ID.
                    opResp = processResponse(subject, (Response) op, message.getId());
                }
            }
            catch (final Exception e)
            {
                // An exception escaping processResponse becomes a failure entry built by
                // getErrorResponse, typed BindResponse, and the loop goes on with the next
                // operation.
                opResp = getErrorResponse(e);
            }

            if (opResp != null)
            {
                // operations that are not responses produce no entry
                respMsg.addOperation(opResp);
            }
        }
        return respMsg;
    }

    /*
     * Processes a provisioning response
     */
    protected Response processResponse(final Subject subject,
        final Response responseRequest, final String messageID)
    {
        final Response response = new Response();
        response.setResponseType("ResponseResponse");

        try
        {
            final InitialPlatformContext context = new InitialPlatformContext(subject);
            final Notifier notifier = context.getNotifier();

            RequestStatus result = null;
            // Result codes are compared case-insensitively: "success" gives SUCCESSFUL, "warning"
            // gives SUCCESSFUL_WARNING with the error text, and anything else, such as "failure",
            // gives UNSUCCESSFUL. A null code throws and is caught below.
            if (responseRequest.getResultCode().equalsIgnoreCase("success"))
            {
                result = new RequestStatus(RequestStatus.SUCCESSFUL);
            }
            else
                if (responseRequest.getResultCode().equalsIgnoreCase("warning"))
                {
                    result = new RequestStatus(RequestStatus.SUCCESSFUL_WARNING, responseRequest
                        .getErrMessage());
                }
                else
                {
                    result = new RequestStatus(RequestStatus.UNSUCCESSFUL, responseRequest
                        .getErrMessage());
                }

            notifier.notifyOfAsynchronousResponse(new AsynchronousResponse(messageID, result));

            // This only acknowledges that the notifier accepted the result, so an UNSUCCESSFUL
            // outcome is still acknowledged with "success".
            response.setResultCode("success");
        }
        catch (final Exception e)
        {
            ResponseNotificationHandler.traceLogger.exception(Level.DEBUG_MIN, this,
                "processResponse", e);
            response.setResultCode("failure");
            response.setErrMessage(e.getMessage());
        }
        return response;
    }
}
