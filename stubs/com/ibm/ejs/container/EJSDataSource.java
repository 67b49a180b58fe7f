// Stand-in for the application server's data source (not served by any registry): the database of
// the settings (enrole.database: database.jdbc.driver, database.jdbc.driverUrl, database.db.user,
// database.db.password), reached through the project's own DBDriverManagerConnectionFactory, which
// reads them, and the JDBC driver they name. Connections are not pooled.
package com.ibm.ejs.container;

import com.ibm.itim.util.DBDriverManagerConnectionFactory;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class EJSDataSource implements DataSource {
    private final DBDriverManagerConnectionFactory factory = new DBDriverManagerConnectionFactory();
    private PrintWriter logWriter;
    private int loginTimeout;

    public Connection getConnection() throws SQLException {
        return factory.createConnection();
    }

    /** The settings name the one database user. */
    public Connection getConnection(String username, String password) throws SQLException {
        throw new SQLFeatureNotSupportedException("The data source connects as the user of the settings");
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    /**
     * Only kept for getLoginTimeout; a JDBC data source waits at most this long to connect.
     */
    public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("No parent logger");
    }

    public Object unwrap(Class iface) throws SQLException {
        if (iface.isInstance(this))
            return this;
        throw new SQLException("Not a wrapper of " + iface.getName());
    }

    public boolean isWrapperFor(Class iface) {
        return iface.isInstance(this);
    }
}
