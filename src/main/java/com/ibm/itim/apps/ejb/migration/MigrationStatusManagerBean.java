/*
 * Serves remote status reads and deletes for migration processes stored in a Migration_Status
 * table under the configured database owner. getStatus and delete each verify the caller's signed
 * token, look up the caller as a system user and refuse anyone who is not an administrator. Each
 * then runs one prepared statement keyed by the process ID in the passed MigrationProcessInfo.
 * SQL, naming and model errors are logged and rewrapped as ApplicationException. Runtime
 * exceptions are logged and rethrown, and the finally block closes the JDBC resources.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.AuthenticationTimeoutException;
import com.ibm.itim.apps.ejb.home.InvalidSignatureException;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.home.UnableToVerifyException;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.StaticMethods;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

public class MigrationStatusManagerBean extends SessionBeanBase
{
    private static final String CLASS_NAME = MigrationStatusManagerBean.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( MigrationStatusManagerBean.class );
    /**
     * Schema-qualified table name, built once from DBConnectionManager.DBOWNER.
     */
    private static final String TABLE_NAME = DBConnectionManager.DBOWNER + ".Migration_Status";


    public MigrationStatusManagerBean()
    {

    }

    public void ejbCreate() throws RemoteException
    {

    }

    public MigrationProcessInfo getStatus( AuthenticationObject singedToken, MigrationProcessInfo info )
            throws RemoteException, AuthorizationException, ApplicationException
    {
        final String METHOD_NAME = "getStatus";

        // The signature is checked before any directory or database work, so a bad or expired
        // token ends the call with ApplicationException.
        verifySignature( singedToken );

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            SystemUserEntity user = lookupSystemUser( singedToken.getUserDN() );

            // Only system administrators may read status. The AuthorizationException is not caught
            // below, so it reaches the caller unwrapped.
            if ( !user.isSystemAdmin() )
            {
                throw new AuthorizationException( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
            }
            conn = getConnection();
            String sqlString = "SELECT PROCESSCOUNT,PROCESSSTATUS from " + TABLE_NAME + " where ID=?";
            pstmt = conn.prepareStatement( sqlString );
            // The key comes from the passed info, so the caller must send back the object whose ID
            // was set earlier.
            pstmt.setLong( 1, info.getProcessID() );
            pstmt.executeQuery();
            rs = pstmt.getResultSet();
            // Each matching row overwrites info, so with several matching rows the last one read
            // wins. With no match, info keeps the count and status it was sent with (IDLE for a
            // new instance).
            while ( rs.next() )
            {
                int count = rs.getInt( 1 );
                String status = rs.getString( 2 );
                // Only the processed count is refreshed here; the remaining count stays as the
                // caller sent it.
                info.setProcessCount( count );
                // The stored string becomes a new status object, and because equals compares
                // strings it still matches constants such as COMPLETED_SUCCESS.
                info.setStatus( new MigrationProcessStatus( status ) );
            }

        }
        catch ( SQLException e )
        {
            // Checked failures from JDBC, JNDI and the model layer are logged at DEBUG_MIN and
            // rewrapped with the original kept as the cause.
            traceLogger.exception( Level.DEBUG_MIN, this, METHOD_NAME, e );
            throw new ApplicationException( e.getMessage(), e );
        }
        catch ( NamingException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, METHOD_NAME, e );
            throw new ApplicationException( e.getMessage(), e );
        }
        catch ( ModelIntegrityException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, METHOD_NAME, e );
            throw new ApplicationException( e.getMessage(), e );
        }
        catch ( ModelCommunicationException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, METHOD_NAME, e );
            throw new ApplicationException( e.getMessage(), e );
        }
        catch ( RuntimeException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, METHOD_NAME, e );
            throw e;
        }
        finally
        {
            // Resources are closed in reverse order of opening: result set, then statement, then
            // connection.
            DBConnectionManager.safeClose( rs );
            DBConnectionManager.safeClose( pstmt );
            DBConnectionManager.safeClose( conn );
        }
        // Tracing runs after the resources are closed and only when DEBUG_MAX is enabled, so the
        // memory query is skipped otherwise.
        if ( traceLogger.isLoggable( Level.DEBUG_MAX ) )
        {
            // bytes to megabytes
            long usedMemory = StaticMethods.getUsedMemory() / 1048576L;
            // For example, 52428800 used bytes is logged as 50 mb; integer division drops any
            // remainder.
            traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "processed count=" + info.getProcessedCount()
                    + ", used memory=" + usedMemory + " mb" );
        }
        return info;
    }

    /**
     * A normal return from PlatformSigner.verify means the token passed. Each of the three
     * verification failures becomes an ApplicationException with the same message, without the
     * original exception attached as the cause.
     */
    private void verifySignature( AuthenticationObject authObj ) throws ApplicationException
    {
        try
        {
            PlatformSigner platformSigner = new PlatformSigner();
            platformSigner.verify( authObj );
            return;
        }
        catch ( InvalidSignatureException e )
        {
            throw new ApplicationException( e.getMessage() );
        }
        catch ( AuthenticationTimeoutException e )
        {
            throw new ApplicationException( e.getMessage() );
        }
        catch ( UnableToVerifyException e )
        {
            throw new ApplicationException( e.getMessage() );
        }
    }

    /**
     * Runs the same signature and administrator checks as getStatus, then deletes the rows whose
     * ID matches info's process ID. If no row matches, nothing is deleted and no error is raised,
     * because the update count is ignored.
     */
    public void delete( AuthenticationObject singedToken, MigrationProcessInfo info ) throws RemoteException,
            AuthorizationException, ApplicationException
    {
        verifySignature( singedToken );
        Connection conn = null;
        PreparedStatement pstmt = null;
        try
        {

            SystemUserEntity user = lookupSystemUser( singedToken.getUserDN() );

            if ( !user.isSystemAdmin() )
            {
                throw new AuthorizationException( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
            }

            conn = getConnection();
            String sqlString = "DELETE  from " + TABLE_NAME + " WHERE ID = ?";
            pstmt = conn.prepareStatement( sqlString );
            pstmt.setLong( 1, info.getProcessID() );
            pstmt.executeUpdate();

        }
        catch ( SQLException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, "delete", e );
            throw new ApplicationException( e.getMessage(), e );
        }
        catch ( NamingException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, "delete", e );
            throw new ApplicationException( e.getMessage(), e );
        }
        catch ( ModelIntegrityException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, "delete", e );
            throw new ApplicationException( e.getMessage(), e );
        }
        catch ( ModelCommunicationException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, "delete", e );
            throw new ApplicationException( e.getMessage(), e );
        }
        catch ( RuntimeException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, "delete", e );
            throw e;
        }
        finally
        {
            DBConnectionManager.safeClose( pstmt );
            DBConnectionManager.safeClose( conn );
        }
    }

    /**
     * Returns null after logging when the DN is not found or the directory cannot be reached,
     * instead of throwing.
     */
    private SystemUserEntity lookupSystemUser( DistinguishedName userDN )
    {
        SystemUserEntity entity = null;

        SystemUserSearch search = new SystemUserSearch();
        try
        {
            entity = search.lookup( userDN );
        }
        catch ( ModelCommunicationException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
        }
        catch ( ObjectNotFoundException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
        }
        return entity;
    }

    /**
     * The caller owns the returned connection and closes it in its finally block.
     */
    private Connection getConnection() throws NamingException, SQLException
    {
        Connection con = DBConnectionManager.getConnection();
        return con;
    }

    public void test() throws RemoteException, ApplicationException
    {

    }
}
