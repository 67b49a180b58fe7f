package com.ibm.itim.remoteservices.provider.dsml2.event;

import com.ibm.dsml2.parser.DelResponse;
import com.ibm.dsml2.parser.ResultCode;
import com.ibm.dsml2.parser.types.LDAPResultCodeType;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.InitialPlatformContext;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.UnsolicitedEventProcessor;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import javax.security.auth.Subject;

/**
 * Handles delete requests: passes the entry to the UEP of the service that the naming context
 * selects and turns the status into a DSML delete response.
 */
class DeleteEventHandler
{
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(DeleteEventHandler.class);
    private final static String CLASS_NAME = DeleteEventHandler.class.getName();

    /**
     * Processes a delete request. Relies on {@link InitialPlatformContext} to
     * do the processing.
     * 
     * @param subject
     *            Principal making the request.
     * @param namingContext
     *            The naming context for this request.
     * @param entryDN
     *            the DN to delete
     * @return the delete response.
     */
    DelResponse processRequest(Subject subject, String namingContext, String entryDN) {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processRequest", 
                         "dn: \"" + entryDN + "\"");

        DelResponse response = null;
        try {
            // The platform context is built from the requesting subject on every call.
            InitialPlatformContext context = new InitialPlatformContext(subject);
            UnsolicitedEventProcessor processor = context.getUnsolicitedEventProcessor();
            // The naming context of the request selects the service through its filter.
            String filter = ServiceLookup.getServiceFilter(namingContext);
            Service service = processor.findService(filter);
            RequestStatus requestStatus = processor.processDeleteRequest(service, entryDN);
            response = new DelResponse();
            // The result code comes from the status; the error message is added only when the
            // delete did not succeed.
            response.setResultCode(ResponseFormatter.getResultCode(requestStatus));
            if (!requestStatus.succeeded()) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "processRequest", 
                                 "delete unsuccessful, reason " + requestStatus.getReasonAsString());
                response.setErrorMessage(requestStatus.getReasonMessage());
            }
        }
        catch (RemoteServicesException rse) {
            // Both checked and runtime failures become an error response, so the caller gets a
            // response instead of an exception.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processRequest", rse);
            response = getErrorResponse(38, LDAPResultCodeType.OTHER, rse.getMessage());
        }
        catch (RuntimeException re) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processRequest", re);
            response = getErrorResponse(38, LDAPResultCodeType.OTHER, re.getMessage());
        }
        // Never null here: every path that reaches this line has set response.
        return response;
    }

    /**
     * Builds an error delete response.
     * 
     * @param code
     *            the error code.
     * @param codeDesc
     *            the error code type.
     * @param message
     *            the error message.
     * @return a delete response with the resultCode and errorMessage set
     */
    DelResponse getErrorResponse(int code, LDAPResultCodeType codeDesc, String message) {
        // Each call makes a new ResultCode, so responses share no state.
        DelResponse response = new DelResponse();
        ResultCode resultCode = new ResultCode();
        resultCode.setCode(code);
        resultCode.setDescr(codeDesc);
        response.setResultCode(resultCode);
        response.setErrorMessage(message);
        return response;
    }
}
