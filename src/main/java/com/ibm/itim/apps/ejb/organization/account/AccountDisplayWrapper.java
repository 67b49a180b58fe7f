package com.ibm.itim.apps.ejb.organization.account;

import com.ibm.itim.dataservices.model.domain.Account;

import java.io.Serializable;

/**
 * Serializable display holder pairing a service name with an account. The getters, apart from
 * getServiceName and getAccount, read through to the account, so a null account makes them throw
 * NullPointerException.
 */
public class AccountDisplayWrapper implements Serializable
{
    private String serviceName = "";
    private Account account = null;

    /**
     * Creates a new AccountDisplayWrapper.
     * @param service a String
     * @param account an Account
     */
    public AccountDisplayWrapper(final String service, final Account account)
    {
        this.serviceName = service;
        this.account = account;
    }

    /**
     * Gets the Service name.
     *
     * @return <code>String</code> this will be the service name
     */
    public String getServiceName()
    {
        return serviceName;
    }

    /**
     * Gets the Account's Login Name.
     *
     * @return <code>String</code> will be the login name
     */
    public String getLoginName()
    {
        return account.getUserId();
    }

    /**
     * Gets the Account's status.
     *
     * @return <code>int</code> will be the account's status, see Account constants
     */
    public int getStatus()
    {
        return account.getStatus();
    }

    /**
     * @return the distinguished name of the account
     */
    public String getDN()
    {
        // Throws NullPointerException if the account has no distinguished name.
        return account.getDistinguishedName().getAsString();
    }

    public int getAccountCompliance()
    {
        return account.getCompliance();
    }

    public Account getAccount()
    {
        return this.account;
    }
}
