package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.dsml2.parser.BatchRequest;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;

import java.io.IOException;
import java.io.Reader;

/**
 * Base interface for handling a DSML2 batch message.
 */
interface DSML2Message
{

    /**
     * Returns the DSML2 batch request for this message.
     * 
     * @return a DSML2 BatchRequest
     */
    public BatchRequest getBatchRequest() throws IOException, ModelCommunicationException, ObjectNotFoundException, PartialResultsException, RemoteServicesException;

    /**
     * Check if the DSML2 response represents a success or failure case.
     * @param response - reader over the DSML2 response.
     * @return the status of the request
     */
    public RequestStatus checkResponse(Reader response);
}
