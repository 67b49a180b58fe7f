/*
 * Runs one DSML v2 search against a managed resource and fills a single DSML2SearchResults with
 * the outcome. run calls search, which either only reads a response (when the connection takes no
 * output) or first turns the criteria's LDAP filter string into a DSML Filter, wraps it in a
 * one-request BatchRequest, marshals it to the connection's writer and then reads the reply. The
 * reply is unmarshalled with a listener that receives the shared results object and the computed
 * base DN, and the batch's result code becomes a RequestStatus. Each caught failure is turned into
 * a status on that same results object, and the results are marked finished on every path.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import antlr.CommonAST;
import antlr.RecognitionException;
import antlr.TokenStreamException;

import com.ibm.dsml2.filter.DSML2FilterGenerator;
import com.ibm.dsml2.filter.LdapFilterLexer;
import com.ibm.dsml2.filter.LdapFilterParser;
import com.ibm.dsml2.net.DSML2Connection;
import com.ibm.dsml2.parser.BatchRequest;
import com.ibm.dsml2.parser.BatchRequestTypeChoice;
import com.ibm.dsml2.parser.BatchRequestTypeChoiceItem;
import com.ibm.dsml2.parser.BatchResponse;
import com.ibm.dsml2.parser.BatchResponseTypeChoice;
import com.ibm.dsml2.parser.BatchResponseTypeChoiceItem;
import com.ibm.dsml2.parser.Filter;
import com.ibm.dsml2.parser.FilterGroup;
import com.ibm.dsml2.parser.Present;
import com.ibm.dsml2.parser.ResultCode;
import com.ibm.dsml2.parser.SearchRequest;
import com.ibm.dsml2.parser.SearchResponse;
import com.ibm.dsml2.parser.SearchResultDone;
import com.ibm.dsml2.parser.types.SearchRequestTypeDerefAliasesType;
import com.ibm.dsml2.parser.types.SearchRequestTypeScopeType;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.SearchCriteria;
import com.ibm.itim.remoteservices.provider.SearchResults;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.UnmarshalListener;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

class SearchMessage implements Runnable {
	public static PDLogger ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$__TRC;
	
	/**
	 * Attribute name used by the match-all presence filter that getFilter builds when no filter
	 * string is given.
	 */
	private static final String OBJECTCLASS = "objectclass"; //$NON-NLS-1$

	private static final PDLogger traceLogger;
	private static final String CLASS_NAME;
	
	static {
		traceLogger = JLogUtil.getTraceLogger(SearchMessage.class);
		CLASS_NAME = SearchMessage.class.getName();
	}
	
	private final DSML2Connection connection;
	/**
	 * The one results object this message fills; getSearchResults hands out this same instance,
	 * and search sets its status and finished flag.
	 */
	private final DSML2SearchResults searchResults;
	private final String requestID;
	/**
	 * Appended after the criteria base in getSearchRequest to form the search DN.
	 */
	private final String namingContext;
	private final SearchCriteria searchCriteria;
	
	// used to construct the full DN.  DSML will return DNs relative to the naming
	// context, but the searchCriteria could be relative to that naming context (for
	// example to limit the search to a sub tree of the managed resource).
	private String base;

	SearchMessage(DSML2Connection connection, SearchCriteria searchCriteria, String namingContext, String requestID) {
		super();
		this.connection = connection;
		this.searchResults = new DSML2SearchResults(connection);
		this.namingContext = namingContext;
		this.requestID = requestID;
		this.searchCriteria = searchCriteria;
	}

	/**
	 * Returns the instance that search fills, so a caller can hold it before or while run
	 * executes; its status is only set once search reaches a status-setting step.
	 */
	SearchResults getSearchResults() throws RemoteServicesException {
		return this.searchResults;
	}

	public void run() {
		this.search();
	}

	private void search() {
		Writer rdr = null;
		Reader mrdr = null;

		try {
			// When the connection takes no output, nothing is marshalled and getSearchRequest
			// never runs, so base stays null and the unmarshal listener is given a null base.
			if (!this.connection.getDoOutput()) {

				// Read-only data source: nothing is sent, the response is only parsed
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "search", //$NON-NLS-1$
						"read only data source"); //$NON-NLS-1$

				mrdr = connection.getReader();
				parseSearchResults(mrdr, this.searchResults);

			} else {

				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "search", //$NON-NLS-1$
						"Entry"); //$NON-NLS-1$

				// The filter is parsed before the writer is obtained, so a malformed filter string
				// fails with a RecognitionException or TokenStreamException before anything is
				// written.
				Filter filter = getFilter(searchCriteria.getFilter());

				rdr = connection.getWriter();
				Marshaller mar = new Marshaller(rdr);

				BatchRequest batchRequest = getSearchRequest(filter);

				mar.marshal(batchRequest);

				// Flushing makes sure the marshalled request has left the writer's buffer before
				// the reply is read from the same connection.
				rdr.flush();

				mrdr = connection.getReader();

				// getSearchRequest has already set base at this point, and parseSearchResults
				// passes it to the listener.
				parseSearchResults(mrdr, this.searchResults);

				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "search", //$NON-NLS-1$
						"parsing search response"); //$NON-NLS-1$

			}
		} catch (IOException e) {			
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "search", e, //$NON-NLS-1$
					"Error communicating with managed resource, message: " //$NON-NLS-1$
							+ e.getMessage());
			
			// IO failures go through translateErrorMessage with 101 passed as the code, while the
			// other handlers use translateProcessingException with only a message key and the
			// exception text.
			RequestStatus requestStatus = ErrorMessageFormatter
					.translateErrorMessage(
							"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.IOEXCEPTION", //$NON-NLS-1$
							e.getMessage(), 101);

			this.searchResults.setRequestStatus(requestStatus);
			
		} catch (MarshalException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "search", e, //$NON-NLS-1$
					"Error marshalling response from managed resource, message: " //$NON-NLS-1$
							+ e.getMessage());

			RequestStatus requestStatus = ErrorMessageFormatter
					.translateProcessingException(
							"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.MARSHALERROR", //$NON-NLS-1$
							e.getMessage());
			this.searchResults.setRequestStatus(requestStatus);
			
		} catch (ValidationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "search", e, //$NON-NLS-1$
					"Error validating response from managed resource, message: " //$NON-NLS-1$
							+ e.getMessage());

			RequestStatus requestStatus = ErrorMessageFormatter
					.translateProcessingException(
							"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION", //$NON-NLS-1$
							e.getMessage());
			this.searchResults.setRequestStatus(requestStatus);
        } catch (RecognitionException e) {
          traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "search", e, //$NON-NLS-1$
                  "Error marshalling response from managed resource, message: " //$NON-NLS-1$
                          + e.getMessage());

          RequestStatus requestStatus = ErrorMessageFormatter
                  .translateProcessingException(
                          "com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.MARSHALERROR", //$NON-NLS-1$
                          e.getMessage());
          this.searchResults.setRequestStatus(requestStatus);
        } catch (TokenStreamException e) {
          traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "search", e, //$NON-NLS-1$
                  "Error marshalling response from managed resource, message: " //$NON-NLS-1$
                          + e.getMessage());

          RequestStatus requestStatus = ErrorMessageFormatter
                  .translateProcessingException(
                          "com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.MARSHALERROR", //$NON-NLS-1$
                          e.getMessage());  
          this.searchResults.setRequestStatus(requestStatus);
        } catch (RuntimeException e) {
          traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "search", e, //$NON-NLS-1$
                  "Error marshalling response from managed resource, message: " //$NON-NLS-1$
                          + e.getMessage());

          // Unchecked failures from parsing, marshalling or the listener are also turned into a
          // status here instead of escaping run.
          RequestStatus requestStatus = ErrorMessageFormatter
                .translateProcessingException(
                      "com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.RUNTIME_EXCEPTION", //$NON-NLS-1$
                      e.getMessage());  
          this.searchResults.setRequestStatus(requestStatus);
        } finally {
			// Runs on success and after each caught failure, before the streams are closed; close
			// errors are swallowed so they cannot replace the status already set.
			searchResults.setFinnished();
			if (rdr != null) {
				try {
					rdr.close();
				} catch (Throwable e) {
					// do nothing
				}
			}

			if (mrdr != null) {
				try {
					mrdr.close();
				} catch (Throwable e) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Walks batch response, choice, search response, searchResultDone and result code in that
	 * order, and any missing level yields a validation status with a null message.
	 */
	private RequestStatus checkResultCode(BatchResponse batchResponse) {

		RequestStatus returnStatus = null;

		BatchResponseTypeChoice[] batchResponseTypeChoice = batchResponse
				.getBatchResponseTypeChoice();

		// Exactly one choice is expected, matching the single search request that getSearchRequest
		// sends; a null array, an empty one or one with several choices all fail here.
		if (batchResponseTypeChoice == null
				|| batchResponseTypeChoice.length != 1) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "checkResultCode", //$NON-NLS-1$
					"Expected a batchResponseTypeChoice element"); //$NON-NLS-1$
			returnStatus = ErrorMessageFormatter
					.translateProcessingException(
							"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION", //$NON-NLS-1$
							null);
		} else {
			BatchResponseTypeChoiceItem batchResponseTypeChoiceItem = batchResponseTypeChoice[0]
					.getBatchResponseTypeChoiceItem();

			SearchResponse searchResponse = batchResponseTypeChoiceItem
					.getSearchResponse();
			if (searchResponse == null) {
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
						"checkResultCode", //$NON-NLS-1$
						"Expected a searchResponse element"); //$NON-NLS-1$
				returnStatus = ErrorMessageFormatter
						.translateProcessingException(
								"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION", //$NON-NLS-1$
								null);
			} else {

				SearchResultDone searchResultDone = searchResponse
						.getSearchResultDone();

				if (searchResultDone == null) {
					traceLogger
							.text(Level.DEBUG_MIN, CLASS_NAME,
									"checkResultCode", //$NON-NLS-1$
									"Expected a searchResultDone element"); //$NON-NLS-1$
					returnStatus = ErrorMessageFormatter
							.translateProcessingException(
									"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION", //$NON-NLS-1$
									null);
				} else {
					// ok look for the return code

					ResultCode resultCode = searchResultDone.getResultCode();
					if (resultCode == null) {
						traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
								"checkResultCode", //$NON-NLS-1$
								"Expected a resultCode element"); //$NON-NLS-1$
						returnStatus = ErrorMessageFormatter
								.translateProcessingException(
										"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION", //$NON-NLS-1$
										null);
					}

					else if (resultCode.getCode() == 0) {
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
								"checkResultCode", "search succeeded"); //$NON-NLS-1$ //$NON-NLS-2$
						returnStatus = new RequestStatus(RequestStatus.SUCCESSFUL);
					} else {
						
						// the error status is derived from the result code
						traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
								"checkResultCode", "search failed.  resultCode: " //$NON-NLS-1$ //$NON-NLS-2$
										+ resultCode.getCode()
										+ ", message: " //$NON-NLS-1$
										+ searchResultDone.getErrorMessage());
						returnStatus = ErrorMessageFormatter
								.translateErrorMessage(searchResultDone
										.getErrorMessage(), resultCode);
					}
				}
			}
		}

		return returnStatus;
	}

	/**
	 * Builds the batch that search marshals, and as a side effect stores the full search DN in
	 * base for later use by parseSearchResults.
	 */
	private BatchRequest getSearchRequest(Filter filter)
			throws MarshalException, ValidationException {

		// a batch request holding a single subtree search request
		BatchRequest batchRequest = new BatchRequest();

		batchRequest.setRequestID(this.requestID);
		SearchRequest searchRequest = new SearchRequest();

		// The DN is built by plain concatenation with no separator added: a criteria base of
		// "ou=staff," and a naming context of "o=corp" give "ou=staff,o=corp", and a null base
		// gives just "o=corp".
		this.base = this.searchCriteria.getBase();
		if (this.base == null) {
			this.base = "";
		}
		this.base = this.base + this.namingContext;

		searchRequest.setDn(this.base);
		
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                "getSearchRequest", "searchRequest DN: " //$NON-NLS-1$ //$NON-NLS-2
				+ searchRequest.getDn() + ", filter: " + filter);

		// Only a non-null filter is attached to the request.
		if (filter != null) {
			searchRequest.setFilter(filter);
		}
		// Searches the whole subtree under the DN and never dereferences aliases.
		searchRequest.setScope(SearchRequestTypeScopeType.WHOLESUBTREE);
		searchRequest
				.setDerefAliases(SearchRequestTypeDerefAliasesType.NEVERDEREFALIASES);

		// The search request is nested item inside choice inside batch, the shape checkResultCode
		// expects to find mirrored in the response.
		BatchRequestTypeChoice batchRequestTypeChoice = new BatchRequestTypeChoice();
		BatchRequestTypeChoiceItem batchRequestTypeChoiceItem = new BatchRequestTypeChoiceItem();
		batchRequestTypeChoiceItem.setSearchRequest(searchRequest);
		batchRequestTypeChoice.setBatchRequestTypeChoiceItem(batchRequestTypeChoiceItem);
		batchRequest.addBatchRequestTypeChoice(batchRequestTypeChoice);

		return batchRequest;
	}

	/**
	 * Turns an LDAP filter string into a DSML Filter by lexing, parsing to an AST and walking that
	 * tree; a null or empty string instead gives a presence test on objectclass, so every object
	 * is requested.
	 */
	private Filter getFilter(String filterString)
			throws MarshalException, ValidationException, RecognitionException,
			TokenStreamException {

		Filter filter = null;

		if (filterString != null && filterString.length() != 0) {

			StringReader filterStringReader = new StringReader(filterString);

			// Construct a filter Lexer for lexical analysis
			LdapFilterLexer lexer = new LdapFilterLexer(filterStringReader);

			// Construct a filter Parser for syntax analysis
			LdapFilterParser parser = new LdapFilterParser(lexer);

				// Parse errors propagate as RecognitionException or TokenStreamException to
				// search, which records them as a status.
				parser.filter();

				// Get the root node of the AST (Abstract Syntactic Tree)
				CommonAST t = (CommonAST) parser.getAST();

				// The isLoggable check avoids building the tree text when debug tracing is off.
				if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getFilter", //$NON-NLS-1$
							"parseFilter tree: " + t.toStringTree()); //$NON-NLS-1$
				}

				DSML2FilterGenerator treeWalker = new DSML2FilterGenerator();
				filter = treeWalker.filter(t);

		} else {
			// no filter was specified we need to request all the objects in the
			// data source build a wild card search, search for an objectclass

			filter = new Filter();

			Present present = new Present();
			present.setName(OBJECTCLASS);
			FilterGroup filterGroup = new FilterGroup();
			filterGroup.setPresent(present);
			filter.setFilterGroup(filterGroup);

		}
		return filter;
	}

	/**
	 * Unmarshals the whole BatchResponse from the reader, then sets the status derived from its
	 * result code on the given results object.
	 */
	private SearchResults parseSearchResults(Reader rdr,
			DSML2SearchResults searchResults) throws MarshalException, ValidationException {

		Unmarshaller mar = new Unmarshaller(BatchResponse.class);
		DSML2AttributeConverter converter = new DSML2AttributeConverter();
		
		// The listener is handed the results object, the converter and base; it is attached before
		// unmarshal so it runs while the response is read, whereas the status is only set after
		// the whole batch has been read and checked.
		UnmarshalListener listener = new DSMLUnmarshalListener(searchResults, converter, this.base);
		mar.setUnmarshalListener(listener);
			
		BatchResponse batchResponse = (BatchResponse) mar.unmarshal(rdr);

		RequestStatus requestStatus = this.checkResultCode(batchResponse);

		searchResults.setRequestStatus(requestStatus);

		// Returns the same object it was given; search ignores this return value.
		return searchResults;

	}

}
