package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.remoteservices.provider.RequestStatus;

/**
 * Request status for an add, which can also carry the DN of the added account.
 */
public class AddRequestStatus extends CombinedRequestStatus
{
    /** Distinguished name of the added account, if applicable. */
    private String accountDN = "";

    /**
     *
     * @param accountDN DN of the added account.
     */
    public AddRequestStatus(int status, String reasonMessage, String accountDN)
    {
        super(status, reasonMessage);
        this.accountDN = accountDN;
    }

    public AddRequestStatus(int status)
    {
        super(status);
    }

    /**
     * @param status The request status passed to CombinedRequestStatus
     */
    public AddRequestStatus(RequestStatus status)
    {
        super(status);
    }

    /**
     * @param status The request status passed to CombinedRequestStatus
     */
    public AddRequestStatus(RequestStatus status, String accountDN)
    {
        super(status);
        this.accountDN = accountDN;
    }

    /**
     * @return the DN of the added account
     */
    public String getAccountDN()
    {
        return accountDN;
    }

    public void setAccountDN(String accountDN)
    {
        this.accountDN = accountDN;
    }
}
