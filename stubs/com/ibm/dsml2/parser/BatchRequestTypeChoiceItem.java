// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.BatchRequestTypeChoiceItem: the one request
// held by a BatchRequestTypeChoice.
package com.ibm.dsml2.parser;

public class BatchRequestTypeChoiceItem {

    private SearchRequest searchRequest;
    private ModifyRequest modifyRequest;
    private AddRequest addRequest;
    private DelRequest delRequest;
    private ModDNRequest modDNRequest;
    private CompareRequest compareRequest;
    private AbandonRequest abandonRequest;
    private ExtendedRequest extendedRequest;

    public SearchRequest getSearchRequest() { return searchRequest; }
    public void setSearchRequest(SearchRequest r) { searchRequest = r; }
    public ModifyRequest getModifyRequest() { return modifyRequest; }
    public void setModifyRequest(ModifyRequest r) { modifyRequest = r; }
    public AddRequest getAddRequest() { return addRequest; }
    public void setAddRequest(AddRequest r) { addRequest = r; }
    public DelRequest getDelRequest() { return delRequest; }
    public void setDelRequest(DelRequest r) { delRequest = r; }
    public ModDNRequest getModDNRequest() { return modDNRequest; }
    public void setModDNRequest(ModDNRequest r) { modDNRequest = r; }
    public CompareRequest getCompareRequest() { return compareRequest; }
    public void setCompareRequest(CompareRequest r) { compareRequest = r; }
    public AbandonRequest getAbandonRequest() { return abandonRequest; }
    public void setAbandonRequest(AbandonRequest r) { abandonRequest = r; }
    public ExtendedRequest getExtendedRequest() { return extendedRequest; }
    public void setExtendedRequest(ExtendedRequest r) { extendedRequest = r; }
}
