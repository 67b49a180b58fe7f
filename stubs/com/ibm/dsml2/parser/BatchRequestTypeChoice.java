// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.BatchRequestTypeChoice: one request of a batch.
package com.ibm.dsml2.parser;

public class BatchRequestTypeChoice {

    private BatchRequestTypeChoiceItem batchRequestTypeChoiceItem;

    public BatchRequestTypeChoiceItem getBatchRequestTypeChoiceItem() { return batchRequestTypeChoiceItem; }
    public void setBatchRequestTypeChoiceItem(BatchRequestTypeChoiceItem item) { batchRequestTypeChoiceItem = item; }
}
