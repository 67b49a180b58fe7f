/*
 * Search failure carrying an error code and a detail message.
 */
package com.ibm.itim.apps.ejb.organization;

public class SearchLimitException extends ProcessingErrorException {
	protected String errCode = "";
    protected String exMsg = "";

	public SearchLimitException(String errCode) {
		// Example: code "E1" gives the message "Search error (E1):null".
		this(errCode, null);
	}

	public SearchLimitException(String errCode, String exMsg) {
    	super("Search error (" + errCode + "):" + exMsg);
        this.errCode = errCode;
        this.exMsg = exMsg;
    }

    public String getErrorCode() {
        return errCode;
    }

    /**
     * The setters change only the fields, not the message already passed to super.
     */
    public void setErrorCode(String aErrCode) {
        errCode = aErrCode;
    }

    public String getErrorMsg() {
        return exMsg;
    }

    public void setErrorMsg(String aExMsg) {
        exMsg = aExMsg;
    }
}
