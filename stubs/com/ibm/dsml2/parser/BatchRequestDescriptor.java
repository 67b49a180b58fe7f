// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.BatchRequest: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class BatchRequestDescriptor extends DsmlDescriptor {
    public BatchRequestDescriptor() {
        // Maps only requestID, unlike the real library, which also reads processing,
        // responseOrder, onError and authRequest.
        super(BatchRequest.class, "batchRequest", new String[] {"@requestID:requestID",
                "searchRequest:batchRequestTypeChoice/batchRequestTypeChoiceItem.searchRequest:SearchRequest",
                "modifyRequest:batchRequestTypeChoice/batchRequestTypeChoiceItem.modifyRequest:ModifyRequest",
                "addRequest:batchRequestTypeChoice/batchRequestTypeChoiceItem.addRequest:AddRequest",
                "delRequest:batchRequestTypeChoice/batchRequestTypeChoiceItem.delRequest:DelRequest",
                "modDNRequest:batchRequestTypeChoice/batchRequestTypeChoiceItem.modDNRequest:ModDNRequest",
                "compareRequest:batchRequestTypeChoice/batchRequestTypeChoiceItem.compareRequest:CompareRequest",
                "abandonRequest:batchRequestTypeChoice/batchRequestTypeChoiceItem.abandonRequest:AbandonRequest",
                "extendedRequest:batchRequestTypeChoice/batchRequestTypeChoiceItem.extendedRequest:ExtendedRequest"});
    }
}
