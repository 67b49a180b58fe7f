// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.BatchResponseTypeChoice: one response of a batch.
package com.ibm.dsml2.parser;

public class BatchResponseTypeChoice {

    private BatchResponseTypeChoiceItem batchResponseTypeChoiceItem;

    public BatchResponseTypeChoiceItem getBatchResponseTypeChoiceItem() { return batchResponseTypeChoiceItem; }
    public void setBatchResponseTypeChoiceItem(BatchResponseTypeChoiceItem item) { batchResponseTypeChoiceItem = item; }
}
