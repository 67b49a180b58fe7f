// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.BatchResponseTypeChoiceItem: the one response
// held by a BatchResponseTypeChoice.
package com.ibm.dsml2.parser;

/**
 * Holds no authResponse, unlike the real library, whose choice item also carries that DSML v2
 * response.
 */
public class BatchResponseTypeChoiceItem {

    private SearchResponse searchResponse;
    private ModifyResponse modifyResponse;
    private AddResponse addResponse;
    private DelResponse delResponse;
    private ModDNResponse modDNResponse;
    private CompareResponse compareResponse;
    private ExtendedResponse extendedResponse;
    private ErrorResponse errorResponse;

    public SearchResponse getSearchResponse() { return searchResponse; }
    public void setSearchResponse(SearchResponse r) { searchResponse = r; }
    public ModifyResponse getModifyResponse() { return modifyResponse; }
    public void setModifyResponse(ModifyResponse r) { modifyResponse = r; }
    public AddResponse getAddResponse() { return addResponse; }
    public void setAddResponse(AddResponse r) { addResponse = r; }
    public DelResponse getDelResponse() { return delResponse; }
    public void setDelResponse(DelResponse r) { delResponse = r; }
    public ModDNResponse getModDNResponse() { return modDNResponse; }
    public void setModDNResponse(ModDNResponse r) { modDNResponse = r; }
    public CompareResponse getCompareResponse() { return compareResponse; }
    public void setCompareResponse(CompareResponse r) { compareResponse = r; }
    public ExtendedResponse getExtendedResponse() { return extendedResponse; }
    public void setExtendedResponse(ExtendedResponse r) { extendedResponse = r; }
    public ErrorResponse getErrorResponse() { return errorResponse; }
    public void setErrorResponse(ErrorResponse r) { errorResponse = r; }
}
