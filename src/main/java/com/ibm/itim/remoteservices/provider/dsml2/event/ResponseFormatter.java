/*
 * Builds the DSML result code reported for a provider request outcome. A single static method
 * reads a RequestStatus and returns a new ResultCode holding a numeric code and the LDAP
 * descriptor paired with it.
 */
package com.ibm.itim.remoteservices.provider.dsml2.event;

import com.ibm.dsml2.parser.ResultCode;
import com.ibm.dsml2.parser.types.LDAPResultCodeType;
import com.ibm.itim.remoteservices.provider.RequestStatus;

class ResponseFormatter {

    /**
     * Returns a fresh ResultCode on each call. For example, a failed status equal to
     * NAME_NOT_FOUND_ERROR falls through four comparisons and yields code 20 with NOSUCHOBJECT.
     */
    static ResultCode getResultCode(final RequestStatus requestStatus) {
        final ResultCode resultCode = new ResultCode();
        // Success is tested before the status value, so a status reporting success always gets
        // code 0, whatever getStatus would return.
        if (requestStatus.succeeded()) {
            resultCode.setCode(0);
            resultCode.setDescr(LDAPResultCodeType.SUCCESS);
        } else {
            if (requestStatus.getStatus() == RequestStatus.AUTHENTICATION_ERROR) {
                resultCode.setCode(25);
                resultCode.setDescr(LDAPResultCodeType.INVALIDCREDENTIALS);
            } else if (requestStatus.getStatus() == RequestStatus.CONFIGURATION_ERROR) {
                // Configuration errors share code 38 and OTHER with processing errors and with
                // every failure status not compared here.
                resultCode.setCode(38);
                resultCode.setDescr(LDAPResultCodeType.OTHER);
            } else if (requestStatus.getStatus() == RequestStatus.NAME_INVALID_ERROR) {
                resultCode.setCode(22);
                resultCode.setDescr(LDAPResultCodeType.INVALIDDNSYNTAX);
            } else if (requestStatus.getStatus() == RequestStatus.NAME_NOT_FOUND_ERROR) {
                resultCode.setCode(20);
                resultCode.setDescr(LDAPResultCodeType.NOSUCHOBJECT);
            } else if (requestStatus.getStatus() == RequestStatus.NO_SUCH_ATTRIBUTE_ERROR) {
                resultCode.setCode(14);
                resultCode.setDescr(LDAPResultCodeType.NOSUCHATTRIBUTE);
            } else if (requestStatus.getStatus() == RequestStatus.OPERATION_NOT_SUPPORTED_ERROR) {
                resultCode.setCode(1);
                resultCode.setDescr(LDAPResultCodeType.OPERATIONSERROR);
            } else if (requestStatus.getStatus() == RequestStatus.PROCESSING_ERROR) {
                resultCode.setCode(38);
                resultCode.setDescr(LDAPResultCodeType.OTHER);
            } else if (requestStatus.getStatus() == RequestStatus.SIZE_LIMIT_EXCEEDED_ERROR) {
                resultCode.setCode(4);
                resultCode.setDescr(LDAPResultCodeType.SIZELIMITEXCEEDED);
            } else if (requestStatus.getStatus() == RequestStatus.TIME_LIMIT_EXCEEDED_ERROR) {
                resultCode.setCode(3);
                resultCode.setDescr(LDAPResultCodeType.TIMELIMITEXCEEDED);
            } else {
                // Any failure status that matched none of the comparisons above is reported as 38
                // with OTHER.
                resultCode.setCode(38);
                resultCode.setDescr(LDAPResultCodeType.OTHER);
            }
        }
        return resultCode;
    }

}
