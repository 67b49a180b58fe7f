// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.BatchRequest: <batchRequest requestID="..">
// with its requests in order; read from XML by Castor (unmarshal).
package com.ibm.dsml2.parser;

import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class BatchRequest extends DsmlMessage {

    private Vector batchRequestTypeChoice = new Vector();

    public void addBatchRequestTypeChoice(BatchRequestTypeChoice choice) { batchRequestTypeChoice.add(choice); }
    public BatchRequestTypeChoice[] getBatchRequestTypeChoice() {
        return (BatchRequestTypeChoice[]) batchRequestTypeChoice.toArray(new BatchRequestTypeChoice[batchRequestTypeChoice.size()]);
    }
    public Enumeration enumerateBatchRequestTypeChoice() { return batchRequestTypeChoice.elements(); }

    public static BatchRequest unmarshal(Reader reader) throws MarshalException, ValidationException {
        return (BatchRequest) Unmarshaller.unmarshal(BatchRequest.class, reader);
    }
}
