/*
 * Adapts DBConnectionManager to the DBConnectionFactory contract that newInstance uses by default,
 * returning a connection from the indirect datasource reference.
 */
package com.ibm.itim.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * Connection factory for J2EE environment.
 */
public class DBConnectionManagerFactory extends DBConnectionFactory
{
	/**
	 * @see com.ibm.itim.util.DBConnectionFactory#createConnection()
	 */
	public Connection createConnection() throws SQLException
    {
		Connection result = null;
		try
        {
			result = DBConnectionManager.getConnection();
		}
        catch (NamingException e)
        {
			// The signature allows only SQLException, so the naming failure's message is kept but
			// its stack trace is dropped.
			throw new SQLException(e.getMessage());
		}
		return result;
	}

}
