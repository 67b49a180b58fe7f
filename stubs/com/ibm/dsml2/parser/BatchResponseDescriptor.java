// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.BatchResponse: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class BatchResponseDescriptor extends DsmlDescriptor {
    public BatchResponseDescriptor() {
        // Maps no requestID attribute, unlike the real library, which reads and writes it on
        // batchResponse.
        super(BatchResponse.class, "batchResponse", new String[] {
                "searchResponse:batchResponseTypeChoice/batchResponseTypeChoiceItem.searchResponse:SearchResponse",
                "modifyResponse:batchResponseTypeChoice/batchResponseTypeChoiceItem.modifyResponse:ModifyResponse",
                "addResponse:batchResponseTypeChoice/batchResponseTypeChoiceItem.addResponse:AddResponse",
                "delResponse:batchResponseTypeChoice/batchResponseTypeChoiceItem.delResponse:DelResponse",
                "modDNResponse:batchResponseTypeChoice/batchResponseTypeChoiceItem.modDNResponse:ModDNResponse",
                "compareResponse:batchResponseTypeChoice/batchResponseTypeChoiceItem.compareResponse:CompareResponse",
                "extendedResponse:batchResponseTypeChoice/batchResponseTypeChoiceItem.extendedResponse:ExtendedResponse",
                "errorResponse:batchResponseTypeChoice/batchResponseTypeChoiceItem.errorResponse:ErrorResponse"});
    }
}
