package com.ibm.itim.remoteservices.provider.dsml2.event;

import com.ibm.dsml2.parser.Modification;
import com.ibm.dsml2.parser.ModifyRequest;
import com.ibm.dsml2.parser.ModifyResponse;
import com.ibm.dsml2.parser.ResultCode;
import com.ibm.dsml2.parser.types.DsmlModificationOperationType;
import com.ibm.dsml2.parser.types.LDAPResultCodeType;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.InitialPlatformContext;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.UnsolicitedEventProcessor;
import com.ibm.itim.remoteservices.provider.dsml2.AttributeEncoder;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;

import javax.security.auth.Subject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Handles modify requests. Checks the added, removed and replace values
 * of attributes in the request and passes them to the UEP for processing.
 */
class ModifyEventHandler 
{
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ModifyEventHandler.class);
    private final static String CLASS_NAME = ModifyEventHandler.class.getName();

    /** Trace logger used by the entry/exit tracing in {@link ModifyEventHandlerEntryExit}. */
    public static PDLogger interFieldTraceLogger;

    private static final JoinPoint.StaticPart processRequestPart;
    private static final JoinPoint.StaticPart getErrorResponsePart;
    private static final JoinPoint.StaticPart getChangesPart;

    // join point descriptions used for entry/exit tracing
    static {
        Factory factory = new Factory("ModifyEventHandler.java", ModifyEventHandler.class);
        processRequestPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("0-processRequest-com.ibm.itim.remoteservices.provider.dsml2.event.ModifyEventHandler-javax.security.auth.Subject:java.lang.String:com.ibm.dsml2.parser.ModifyRequest:java.lang.String:-subject:namingContext:modifyRequest:entryDN:--com.ibm.dsml2.parser.ModifyResponse-"),
                62);
        getErrorResponsePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("0-getErrorResponse-com.ibm.itim.remoteservices.provider.dsml2.event.ModifyEventHandler-int:com.ibm.dsml2.parser.types.LDAPResultCodeType:java.lang.String:-code:codeDesc:message:--com.ibm.dsml2.parser.ModifyResponse-"),
                115);
        getChangesPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2-getChanges-com.ibm.itim.remoteservices.provider.dsml2.event.ModifyEventHandler-[Lcom.ibm.dsml2.parser.Modification;:com.ibm.itim.remoteservices.provider.UnsolicitedEventProcessor:-modification:processor:--com.ibm.itim.common.AttributeChanges-"),
                133);
        ModifyEventHandlerEntryExit.initInterFieldTraceLogger();
    }
    
    /**
     * Processes a ModifyRequest. Relies on {@link InitialPlatformContext} to
     * do the processing.
     * 
     * @param subject
     *            Principal making the request.
     * @param namingContext
     *            The naming context for this request.
     * @param modifyRequest
     *            the DSML modify request.
     * @param entryDN
     *            the DN to modify
     * @return the modify response.
     */
    ModifyResponse processRequest(Subject subject, String namingContext, 
                                  ModifyRequest modifyRequest, String entryDN) {
        ModifyEventHandlerEntryExit.aspectOf().before(Factory.makeJP(processRequestPart, this, this,
                new Object[] {subject, namingContext, modifyRequest, entryDN}));
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processRequest", 
                         "dn: \"" + entryDN + "\"");

        // Stays null until a ModifyResponse is built; the finally block uses that to tell that
        // nothing was produced, so no path returns null.
        ModifyResponse response = null;  // assume failure
        try {
            // Get the unsolicited event processor
            InitialPlatformContext context = new InitialPlatformContext( subject);
            UnsolicitedEventProcessor processor = context.getUnsolicitedEventProcessor();

            // Now make the AttributeChanges object out of the request
            AttributeChanges attrChanges = getChanges(modifyRequest.getModification(), processor);
            // Determine which service is to be used
            String filter = ServiceLookup.getServiceFilter(namingContext);            
            // The service is looked up after the changes are built, so an attribute value that
            // fails to decode aborts the request before any service lookup or modify is attempted.
            Service service = processor.findService(filter);
            // attempt to process the modify request
            RequestStatus requestStatus = processor.processModifyRequest(service, entryDN, attrChanges);
            response = new ModifyResponse();
            // The result code is set from the status whether or not it succeeded; only the error
            // message depends on success.
            response.setResultCode(ResponseFormatter.getResultCode(requestStatus));                              
            if ( !requestStatus.succeeded()){
                // failure, so set the error message
                String message = requestStatus.getReasonMessage();
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "processRequest", 
                                 "add unsuccessful, reason " + requestStatus.getReasonAsString() +
                                 ((message != null && message.length() > 0)? (", message: " + message) : ""));
                // The reason message is set even when it is null or empty; the trace line above
                // only omits it from the log text.
                response.setErrorMessage(requestStatus.getReasonMessage());                
            }
        } // end try

        catch (RemoteServicesException rse) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processRequest", rse);            
            // handle the error
            // set the error code to LDAPResultCode.OTHER
            response = getErrorResponse(38, 
                                        LDAPResultCodeType.OTHER, 
                                        rse.getMessage());
            } // end catch
        
        catch (RuntimeException re) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processRequest", re);
            // handle the runtime exception
            response = getErrorResponse(38, 
                                        LDAPResultCodeType.OTHER, 
                                        re.getMessage());
            } // end catch
        
        finally {
            // just to make sure.
            if (response == null) {
                // Reached only when an Error, or another Throwable not caught above, escapes the
                // try; the response is set here, but that throwable still propagates and the
                // return below is not reached.
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "processRequest", 
                                 "Failure in processing modify request.");   
                
                response = getErrorResponse(38, 
                                            LDAPResultCodeType.OTHER, 
                                            null);
            } // end if
        } // end finally

        // Exit tracing runs only when the entry trace found DEBUG_MAX enabled, so entry and exit
        // lines stay paired.
        if (ModifyEventHandlerEntryExit.loggingEnabled()) {
            ModifyEventHandlerEntryExit.aspectOf().afterReturning(response, processRequestPart);
        }
        return response;
    } // end processRequest

    /**
     * Builds an error modify response.
     * 
     * @param code
     *            the error code.
     * @param codeDesc
     *            the error code type.
     * @param message
     *            the error message.
     * @return a modify response with the resultCode and errorMessage set
     */
    ModifyResponse getErrorResponse(int code, LDAPResultCodeType codeDesc, 
                                    String message) {

        // Wrapping the int with Conversions.intObject is needed because the join point takes its
        // arguments as an Object array.
        ModifyEventHandlerEntryExit.aspectOf().before(Factory.makeJP(getErrorResponsePart, this, this,
                new Object[] {Conversions.intObject(code), codeDesc, message}));

        ModifyResponse response = new ModifyResponse();
        
        ResultCode resultCode = new ResultCode();
        resultCode.setCode(code);
        resultCode.setDescr(codeDesc);
        
        response.setResultCode(resultCode);
        response.setErrorMessage(message);
                
        if (ModifyEventHandlerEntryExit.loggingEnabled()) {
            ModifyEventHandlerEntryExit.aspectOf().afterReturning(response, getErrorResponsePart);
        }
        
        return response;
    } // end getErrorResponse

    /**
     * Build the Attribute Changes object from the protocol modify request. The
     * <code>AttributeChanges</code> instance that is returned should be passed
     * to <code>UnsolicitedEventProcessor.processModifyRequest</code>
     * method.
     * 
     * @param modification
     *            the protocol form of modify modification(s).
     * @param processor an UEP
     */
    private AttributeChanges getChanges(Modification[] modification, UnsolicitedEventProcessor processor) {
        ModifyEventHandlerEntryExit.aspectOf().before(Factory.makeJP(getChangesPart, this, this, modification, processor));
        
        // On a null modification array an empty AttributeChanges is returned, and the request is
        // still passed on to the processor.
        AttributeChanges changes = new AttributeChanges();
        // process each modification to an attribute
        if (modification != null) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getChanges", 
                             modification.length + " modification items");
            // get a helper to decode attribute values
            AttributeEncoder encoder = new AttributeEncoder(processor);
            for (int i = 0; i < modification.length; ++i) {
                // create a add/edit/remove modification action
                AttributeChangeOperation attrChange = new AttributeChangeOperation();
                DsmlModificationOperationType DsmlOp = modification[i].getOperation();
                // Only types 0, 1 and 2 are mapped; any other type leaves the action at the
                // AttributeChangeOperation default, and the change is still added.
                switch (DsmlOp.getType())
                {
                // Add stays 1, but delete becomes 3 and replace becomes 2, so the DSML codes and
                // the action codes are not in the same order.
                case 0 : attrChange.setModificationAction(AttributeChangeOperation.ADD_ACTION); // add
                         break;
                case 1 : attrChange.setModificationAction(AttributeChangeOperation.REMOVE_ACTION); // delete
                         break;
                case 2 : attrChange.setModificationAction(AttributeChangeOperation.REPLACE_ACTION); // replace
                         break;
                default: break;
                } // end switch

                // get attribute value
                String attrName = modification[i].getName();
                String values[] = modification[i].getValue();
                // We have to convert it to a collection
                Collection valCol = new ArrayList();

                // A modification with no values still yields an AttributeValue with an empty
                // collection, which lets a delete without values reach the processor.
                if (values != null) {
                    for (int j = 0; j < values.length; ++j) {
                        // Each string is decoded per attribute name through the processor-backed
                        // encoder, so values keep the order they had in the request.
                        valCol.add(encoder
                                   .decodeAttributeValue(attrName, values[j]));
                    } // end for j
                } // end if

                AttributeValue av = new AttributeValue(attrName, valCol);
                Collection avCol = new ArrayList();
                // Each operation carries exactly one AttributeValue, so one entry in changes
                // stands for one DSML modification.
                avCol.add(av);
                // add attribute values to the attribute changes
                attrChange.setChangeData(avCol);
                changes.add(attrChange);
            } // end for i
        } // end if

        if (ModifyEventHandlerEntryExit.loggingEnabled()) {
            ModifyEventHandlerEntryExit.aspectOf().afterReturning(changes, getChangesPart);
        }
        return changes;
    } // end getChanges
} // end class ModifyEventHandler
