/*
 * Sends a DSML2 batch request to a managed resource over a DSML2Connection and turns the outcome
 * into a RequestStatus. The package-level execute reads the url, principal and credentials
 * properties, opens an authenticated connection and hands it to the private execute. That method
 * marshals the message's BatchRequest with Castor onto the connection writer, flushes, and lets
 * the message check the response read back. Expected failures are logged at DEBUG_MIN and mapped
 * to an error status through ErrorMessageFormatter instead of being thrown. Both methods close
 * what they opened in finally blocks.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.dsml2.net.DSML2Connection;
import com.ibm.dsml2.parser.BatchRequest;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * This class given a DSML2Message and the service provider information performs the following
 * 
 * <li> Send the pay load to the endpoint
 * <li> Analyze result from endpoint
 * <li> Return the result back as a RequestStatus object, which carries an error status if a failure happens
 *
 */
class MessageExecutor
{
    
    /**
     * Keys looked up in the service provider's properties. The password is read under the key
     * credentials.
     */
    private static final String URL = "url";
    private static final String PRINCIPAL = "principal";
    private static final String PASSWORD = "credentials";
    
    // ------------
    // CONSTRUCTORS
    // ------------
    MessageExecutor()
    {
       super();
        
    }

	/**
	 * One logger for the class, used by both execute methods; its DEBUG_MAX setting also decides
	 * whether outgoing requests are buffered and logged.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(MessageExecutor.class);
	private static final String CLASS_NAME=MessageExecutor.class.getName();

    /**
     * This is the gateway method that clients will invoke whenever they want to communicate with an endpoint
     * 
     * @param serviceProviderInfo
     * @param message
     * @return
     */
    RequestStatus execute(ServiceProviderInformation serviceProviderInfo, DSML2Message message)
	{
		// Declared outside the try so the finally block can close it. It stays null if the
		// constructor throws, which is why the close is guarded.
		DSML2Connection conn = null;			
		// location of remote server 
		String url = serviceProviderInfo.getProperties().getProperty(URL);
    	// Set either by the inner execute or by one of the catch blocks below before it is
    	// returned.
    	RequestStatus status = null;
		try
		{
			// initialize connection bean
			conn = new DSML2Connection(url);
			
			
			// The account and password are passed unchanged to setBasicAuthentication, including
			// when a property is absent and getProperty yields null.
			String account = serviceProviderInfo.getProperties().getProperty(PRINCIPAL);
			String password = serviceProviderInfo.getProperties().getProperty(PASSWORD);
			conn.setBasicAuthentication(account,password);
	
			// Initialize I/O streams for the connection
			conn.openConnection();
			
			// Resolves to the private two-argument overload. That overload turns its checked
			// failures into a status itself, so the catches here see connection-setup I/O errors
			// and runtime exceptions from either stage.
			status = execute(conn, message);
		}
		catch (IOException e)
		{
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"execute", e,
					"Error communicating with managed resource, message: "+e.getMessage());	
			// An I/O failure maps to the IOEXCEPTION message key with code 101.
			status = ErrorMessageFormatter.translateErrorMessage(
					"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.IOEXCEPTION", 
					e.getMessage(),
					101);
		}

		// runtime failures are reported with their own status code
		catch (RuntimeException e)
		{
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"execute", e,
					"Runtime error communicating with managed resource, message: "+e.getMessage());	
     		// Reuses the IOEXCEPTION message key; only the code, 100 instead of 101, tells this
     		// case apart from an I/O failure.
     		status = ErrorMessageFormatter.translateErrorMessage(
					"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.IOEXCEPTION", 
					e.getMessage(),
					100);

		}
		finally {
			// close connection
			if (conn != null) {
				// Runs on success and failure alike, after the inner method has already closed its
				// writer and reader.
				conn.close();
			}
		}
		return status;
	}


    /**
     * Marshals the request, sends it, and returns the status the message derives from the
     * response. The connection must already be open.
     */
    private RequestStatus execute(DSML2Connection conn, DSML2Message message) 
	{
    	Writer writer = null;
    	Reader reader = null;
         RequestStatus status = null;
    	try
    	{
    		/* get the connection stream writer, if we are debugging then write out to a string buffer first */
    		writer = conn.getWriter();		
    		// With DEBUG_MAX on, the request is first marshalled into a StringWriter so it can be
    		// logged and then written to the connection in one piece. Otherwise Castor writes
    		// straight to the connection writer.
    		boolean bDebug = traceLogger.isLoggable(Level.DEBUG_MAX);
    		Writer parseWriter = null;
    		if (bDebug) {
    			// 4000 is only the starting capacity; the StringWriter grows for larger requests.
    			parseWriter = new StringWriter(4000);
    		}else {parseWriter = writer;};
              
            // pay load
    		Marshaller marshaller = new Marshaller(parseWriter);
            BatchRequest batchRequest = message.getBatchRequest();        
            marshaller.marshal(batchRequest);
            				
			if (bDebug)
			{				
				// The buffered request text is logged and then copied to the connection writer, so
				// the endpoint receives the same text as on the non-debug path.
				String responseStr = parseWriter.toString();					
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "execute", "Sending message:\n"+ responseStr);
				writer.write(responseStr);
			}

            // flush
            writer.flush();
            
            // Expect response
            reader = conn.getReader();

            // check response
            status = message.checkResponse(reader);            

		}
		catch (MarshalException e)
		{
			// Each catch here logs at DEBUG_MIN and returns a status built from a message key and
			// the exception text. No checked exception leaves this method.
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"execute", e,
					"Error marshalling response to managed resource, MarshalException message: "+e.getMessage());	
            status = ErrorMessageFormatter.translateProcessingException(
            		"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.MARSHALERROR", 
            		e.getMessage());
		}
		catch (ModelCommunicationException e)
		{
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"execute", e,
					"Error communicating with data store, message: "+e.getMessage());	
	            status = ErrorMessageFormatter.translateProcessingException(
	            		"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.MODEL_COMMUNICATION_ERROR", 
	            		e.getMessage());
		}
		catch (ObjectNotFoundException e)
		{
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"execute", e,
					"Error looking up object in data store, message: "+e.getMessage());	
	            status = ErrorMessageFormatter.translateProcessingException(
	            		"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.OBJECT_NOT_FOUND", 
	            		e.getMessage());
		}
		catch (IOException exc)
		{
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"execute", exc,
					"Error comminucating with managed resource message: "+exc.getMessage());	
            // Same key and code 101 as the outer I/O handler, so an I/O failure reports alike
            // whether it arose while opening the connection or during the exchange.
            status = ErrorMessageFormatter.translateErrorMessage(
            		"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.IOEXCEPTION", 
            		exc.getMessage(),
            		101);
		}
		catch (ValidationException e)
		{
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"execute", e,
					"Error validating dsml2 message, message: "+e.getMessage());	
            status = ErrorMessageFormatter.translateProcessingException(
            		"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION", 
                    e.getMessage());
		}
		catch (PartialResultsException prex) { 
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"execute", prex,
					"PartialResultsException message, message: "+prex.getMessage());	
            // Partial results share the MARSHALERROR key with Castor marshalling failures.
            status = ErrorMessageFormatter.translateProcessingException(
            		"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.MARSHALERROR", prex.getMessage());
		}
		catch (RemoteServicesException rsex) {
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"execute", rsex,
					"RemoteServicesException message, message: "+rsex.getMessage());	
            // RemoteServicesException shares the VALIDATION_EXCEPTION key with Castor validation
            // failures.
            status = ErrorMessageFormatter.translateProcessingException(
            		"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION", 
                    rsex.getMessage());
		}finally {
			if (writer != null) {
				// Close failures are swallowed so they cannot replace the status already chosen.
				// The writer is closed before the reader.
				try {writer.close();} catch (Throwable ignore) {}
			}
			if (reader != null) {
				try {reader.close();} catch (Throwable ignore) {}
			}
		}
        // Null only if checkResponse itself returned null; every catch above assigns a status.
        return status;
	}
}
