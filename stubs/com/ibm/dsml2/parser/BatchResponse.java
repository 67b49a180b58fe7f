// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.BatchResponse: <batchResponse requestID="..">
// with its responses in order.
package com.ibm.dsml2.parser;

import java.util.Vector;

public class BatchResponse extends DsmlMessage {

    private Vector batchResponseTypeChoice = new Vector();

    public void addBatchResponseTypeChoice(BatchResponseTypeChoice choice) { batchResponseTypeChoice.add(choice); }
    public BatchResponseTypeChoice[] getBatchResponseTypeChoice() {
        return (BatchResponseTypeChoice[]) batchResponseTypeChoice.toArray(new BatchResponseTypeChoice[batchResponseTypeChoice.size()]);
    }
}
