/*
 * Checks that a DSML v2 connection works and that it serves the requested naming context. On a
 * read-only connection, `test` only reads the whole input through `testFileEncoding`. On a
 * writable connection, it marshals the search built by `getBatchRequest` with Castor and sends it.
 * It then unmarshals the reply and accepts it only if the search succeeded and the one returned
 * entry's `namingContexts` attribute lists the requested context. Each failure reaches the caller
 * as a `RemoteServicesException` carrying a message key or the cause's message, and the writer and
 * reader are closed in a `finally` block.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.dsml2.net.DSML2Connection;
import com.ibm.dsml2.parser.Attr;
import com.ibm.dsml2.parser.BatchRequest;
import com.ibm.dsml2.parser.BatchRequestTypeChoice;
import com.ibm.dsml2.parser.BatchRequestTypeChoiceItem;
import com.ibm.dsml2.parser.BatchResponse;
import com.ibm.dsml2.parser.BatchResponseTypeChoice;
import com.ibm.dsml2.parser.Filter;
import com.ibm.dsml2.parser.FilterGroup;
import com.ibm.dsml2.parser.Present;
import com.ibm.dsml2.parser.ResultCode;
import com.ibm.dsml2.parser.SearchRequest;
import com.ibm.dsml2.parser.SearchResponse;
import com.ibm.dsml2.parser.SearchResultDone;
import com.ibm.dsml2.parser.SearchResultEntry;
import com.ibm.dsml2.parser.types.SearchRequestTypeDerefAliasesType;
import com.ibm.dsml2.parser.types.SearchRequestTypeScopeType;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

class TestMessage {
    public static PDLogger ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$__TRC;
    // Java localized strings
    private static final String EXCPT_INVALID_RESPONSE = "com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION";
    /**
     * Message key used when the server returns a nonzero or absent result code; its arguments are
     * the code and the server's error message.
     */
    private static final String EXCPT_TEST_FAILED = "com.ibm.itim.remoteservices.provider.dsml2.TestMessage.TEST_FAILED";
    /**
     * Message key used when `namingContexts` does not list the requested context; its arguments
     * are that context and the quoted list of contexts the server reported.
     */
    private static final String EXCPT_INVALID_NAMINGCONTEXT = "com.ibm.itim.remoteservices.provider.dsml2.TestMessage.INVALID_NAMINGCONTEXT";

    // Service-specific options
    private static final String EMPTY_DN = "";
    /**
     * Attribute name for the presence filter, so the search matches any entry that has an
     * objectclass.
     */
    private static final String OBJECTCLASS = "objectclass";
    
    // Tracing
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(TestMessage.class);
    /**
     * Passed with each trace call as the class part of the log record.
     */
    private static final String CLASS_NAME = TestMessage.class.getName();

    /**
     * Perform the test and return true for success, or throw the appropriate exception if failure.
     * Translate resultCode, if present
     *
     * @param dsml2Conn
     * @param namingContext
     * @return true if test successful
     */
    boolean test(
            final DSML2Connection dsml2Conn,
            final String namingContext)
        throws RemoteServicesException {
        
        // Every path that reaches the return sets this to true first; every failure throws
        // instead.
        boolean result = false;

        // A connection that cannot be written to gets no request, so the only check possible is
        // reading its input.
        if (!dsml2Conn.getDoOutput()) {
            // if no write access, just check the file encoding
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "test", "read-only connection, just checking file encoding");
            testFileEncoding(dsml2Conn);
            result = true;
        }
        else {
            Writer writer = null;
            Reader inLine = null;
            try {
                // Generate request to marshal
                BatchRequest batchRequest = getBatchRequest();
    
                // Each write below goes to this writer, and the `finally` block closes it.
                writer = dsml2Conn.getWriter();
                // With maximum debug tracing, the request is marshalled into memory first so it
                // can be logged, then copied to the connection; otherwise Castor writes straight
                // to the connection.
                final boolean bDebug = traceLogger.isLoggable(Level.DEBUG_MAX);
                final Writer parseWriter;
                if (bDebug) {
                    parseWriter = new StringWriter(4000);
                }
                else {
                    parseWriter = writer;
                }
                
                final Marshaller marshaller = new Marshaller(parseWriter);
                marshaller.marshal(batchRequest);
                if (bDebug) {
                    final String requestStr = parseWriter.toString();
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "test", "NamingContext \"" + namingContext + "\". " + "Sending Root DSE search request\n" + requestStr);
                    writer.write(requestStr);
                }
                // Flushing pushes the request out before the response is read, since `getReader`
                // may wait on the reply.
                writer.flush();

                // print the response for debugging
                inLine = dsml2Conn.getReader();
                // With debug tracing on, the whole response is read into a string and logged. The
                // string is then wrapped in a new reader so the unmarshaller still gets the full
                // response; the original reader is fully consumed by this point.
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    final StringWriter sWrt = new StringWriter(4000);
                    final char[] buffer = new char[500];
                    // `read` returns -1 at end of stream, which ends the loop; each pass copies
                    // only the `len` chars actually read.
                    for (int len = inLine.read(buffer, 0, buffer.length); len > 0; len = inLine.read(buffer, 0, buffer.length)) {
                        sWrt.write(buffer, 0, len);
                    }
                    final String responseStr = sWrt.toString();
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "test", "Response:\n" + responseStr);
                    inLine = new StringReader(responseStr);
                }
    
                // Parse response to unmarshal
                final Unmarshaller unmarshaller = new Unmarshaller(BatchResponse.class);
                final BatchResponse batchResponse = (BatchResponse) unmarshaller.unmarshal(inLine);

                // Validate result: the returned namingContexts must contain the requested naming context.
                // The loop runs once; break leaves it with result still false.
                while (true) {
                    final BatchResponseTypeChoice[] batchResponseTypeChoice = batchResponse.getBatchResponseTypeChoice();
                    // One search was sent, so exactly one response element is expected; null or
                    // any other count is rejected as an invalid response.
                    if ((batchResponseTypeChoice == null) || (batchResponseTypeChoice.length != 1)) {
                        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "test", "expected a single BatchResponseTypeChoice" + " to be returned."
                                + "  Got " + ((batchResponseTypeChoice == null) ? "null" : ""+batchResponseTypeChoice.length));
                        throw new RemoteServicesException(EXCPT_INVALID_RESPONSE);
                    }
    
                    final SearchResponse searchResponse = batchResponseTypeChoice[0].getBatchResponseTypeChoiceItem().getSearchResponse();
                    if (searchResponse == null) {
                        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "test", "Expected a searchResponse element");
                        throw new RemoteServicesException(EXCPT_INVALID_RESPONSE);
                    }
                    
                    final SearchResultDone searchResultDone = searchResponse.getSearchResultDone();
                    final ResultCode resultCode = searchResultDone.getResultCode();
                    // A missing code counts as failure, as does any nonzero code; LDAP uses 0 for
                    // success.
                    if (!resultCode.hasCode() || (resultCode.getCode() != 0)) {
                        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "test", "Result code was not success: code=" + resultCode.getCode() + ", Message: " + searchResultDone.getErrorMessage());
                        // The server's message is passed through `ErrorMessageFormatter` with the
                        // result code before the generic test-failed exception is thrown.
                        ErrorMessageFormatter.translateErrorMessage(searchResultDone.getErrorMessage(), resultCode);
                        throw new RemoteServicesException(EXCPT_TEST_FAILED, new Object[] { Integer.toString(resultCode.getCode()), searchResultDone.getErrorMessage() });
                    }
                    
                    final int nResults = searchResponse.getSearchResultEntryCount();
                    // The base-level search on the empty DN should return only the root DSE entry.
                    // Zero or several entries leave the loop with `result` false, which the check
                    // after the loop turns into an invalid-response exception.
                    if (nResults != 1) {
                        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "test", "Expected one result, not " + nResults);
                        break;
                    }
                    
                    final SearchResultEntry searchResultEntry = searchResponse.getSearchResultEntry(0);
                    final int nAttrs = searchResultEntry.getAttrCount();
                    if (nAttrs != 1) {
                        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "test", "Expected one attribute, not " + nAttrs);
                        break;
                    }
                    
                    final Attr attr = searchResultEntry.getAttr(0);
                    final String attrName = attr.getName();
                    // The name is compared without regard to case, so `NAMINGCONTEXTS` is also
                    // accepted.
                    if (!attrName.equalsIgnoreCase("namingContexts")) {
                        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "test", "Expected attribute \"namingContexts\", not \"" + attrName + "\"");
                        break;
                    }
                    
                    boolean found = false;
                    final StringBuffer supported = new StringBuffer(256);
                    // Every value is visited even after a match, because the full list is needed
                    // for the error message. For example, values `o=ibm` and `dc=com` give the
                    // list `'o=ibm', 'dc=com'`. A requested context of `O=IBM` matches the first
                    // value, since the comparison ignores case.
                    for (Enumeration e = attr.enumerateValue(); e.hasMoreElements();) {
                        final String val = (String) e.nextElement();
                        if (namingContext.equalsIgnoreCase(val)) {
                            found = true;
                        }
                        
                        if (supported.length() > 0) {
                            supported.append(", ");
                        }
                        supported.append('\'').append(val).append('\'');
                    }
                    
                    if (!found) {
                        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "test", "Requested Naming Context \"" + namingContext + "\" invalid. Supported Contexts: " + supported);
                        throw new RemoteServicesException(EXCPT_INVALID_NAMINGCONTEXT, new Object[] { namingContext, supported });
                    }

                    result = true;
                    break;
                }
                
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "test", "result: " + (result ? "Success" : "failed"));
                // Covers each `break` taken before `result` was set.
                if (!result) {
                    throw new RemoteServicesException(EXCPT_INVALID_RESPONSE);
                }
            }
            catch (IOException e) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "test", e.getMessage());
                // The IOException is kept as the cause; the two Castor exception handlers below
                // keep only its message but log the stack trace first.
                throw new RemoteServicesException(e.getMessage(), e);
            }
            catch (MarshalException e) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "test", e.getMessage());
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "test", e, e.getMessage());
                throw new RemoteServicesException(e.getMessage());
            }
            catch (ValidationException e) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "test", e.getMessage());
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "test", e, e.getMessage());
                throw new RemoteServicesException(e.getMessage());
            }
            finally {
                // Close failures are swallowed, so a problem while closing cannot replace the
                // exception or result already produced.
                if (writer != null) {
                    try {
                        writer.close();
                    }
                    catch (Throwable t) {
                        // ignore
                    }
                }
                if (inLine != null) {
                    try {
                        inLine.close();
                    }
                    catch (Throwable t) {
                        // ignore
                    }
                }
            }
        }
        
        // Reached only with `true`; every failure leaves through an exception.
        return result;
    }

    /**
     *
     * @return a BatchRequest to do a base-level search of objects with objectclass
     */
    private BatchRequest getBatchRequest() {
        // Builds a one-operation batch: a search of the root DSE (empty DN, base-object scope)
        // that never dereferences aliases and filters on objectclass being present.
        BatchRequest batchRequest = new BatchRequest();
        
        final SearchRequest searchRequest = new SearchRequest();
        searchRequest.setDn(EMPTY_DN);
        searchRequest.setScope(SearchRequestTypeScopeType.BASEOBJECT);
        searchRequest.setDerefAliases(SearchRequestTypeDerefAliasesType.NEVERDEREFALIASES);

        final Filter filter = new Filter();
        final Present present = new Present();
        present.setName(OBJECTCLASS);
        final FilterGroup filterGroup = new FilterGroup();
        filterGroup.setPresent(present);
        filter.setFilterGroup(filterGroup);
        searchRequest.setFilter(filter);
        
        final BatchRequestTypeChoice batchRequestTypeChoice = new BatchRequestTypeChoice();
        final BatchRequestTypeChoiceItem batchRequestTypeChoiceItem = new BatchRequestTypeChoiceItem();
        batchRequestTypeChoiceItem.setSearchRequest(searchRequest);
        batchRequestTypeChoice.setBatchRequestTypeChoiceItem(batchRequestTypeChoiceItem);
        // The single choice added here is why the response must hold exactly one choice.
        batchRequest.addBatchRequestTypeChoice(batchRequestTypeChoice);

        return batchRequest;
    }
    
    /**
     * Verify that the file can be read with the connection's encoding
     * 
     * @param dsml2Conn
     */
    private void testFileEncoding(
            final DSML2Connection dsml2Conn)
        throws RemoteServicesException {
        
        // The input is read to its end so that any read or decoding failure shows up now rather
        // than during later use.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "testFileEncoding", "Checking file encoding");
        
        String line = null;
        int lineNo = 0;
        try {
            // read the whole file to verify its encoding
            final BufferedReader inLine = dsml2Conn.getReader();
            // `lineNo` ends up as the zero-based index of the line held in `line`. For example, if
            // reading the third line fails, the first line was read here and the loop read the
            // second, so the log shows lineNo 1 and the second line's text.
            line = inLine.readLine();
            while (line != null) {
                line = inLine.readLine();
                ++lineNo;
            }
        }
        catch (IOException e) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "testFileEncoding", "IOException, message: " + e.getMessage() +
                    ", lineNo " + lineNo + ", line " + line);
            // Only the message is passed on; the IOException itself is not attached as a cause.
            throw new RemoteServicesException(e.getMessage());
        }        
    }
}
