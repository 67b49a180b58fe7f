/*
 * Upgrades the schema as one JDBC transaction built from the URL, user name and password kept by
 * the constructor. upgrade() hands the connection to WorkitemMigration, commits on success and
 * rolls back on any exception. It rethrows a SQLException unchanged and wraps any other exception
 * in SysConfigProcessingException.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.systemConfig.exception.SysConfigProcessingException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * DBUpgradeTo46 performs scripts for upgrading 
 * database schema to ITIM4.6.
 *
 */
public class DBUpgradeTo46 {

	/**
	 *  DB URL to connect to
	 */
	 private String DBUrl;
	 
	/**
	 *  DB UserName
	 */
	 private String DBUserName;
	 
	/**
	 *  DB User Password
	 */
	 private String DBUserPwd;

	/**
	 * Creates an upgrader for the given database connection settings.
	 */
	public DBUpgradeTo46(String url, String userName, String userPwd) {
		DBUrl = url;
		DBUserName = userName;
		DBUserPwd = userPwd;
	}
	
	/**
	 * Upgrade database schema.
	 */
	public void upgrade() throws SQLException, SysConfigProcessingException {
		
		Connection conn=null;

		try{
			conn = DriverManager.getConnection( DBUrl, DBUserName, DBUserPwd );
			// Auto-commit is off so the migration's changes appear only at the commit below, and a
			// failure partway leaves none of them after the rollback.
			conn.setAutoCommit(false);

			System.out.println(" Testing: upgrade method of DBUpgradeTo46 ");

			WorkitemMigration WorkitemMigration1=new WorkitemMigration();
			WorkitemMigration1.normalizeAndUpdateTables(conn);

			conn.commit();
			conn.close();
		} catch (Exception e) {
			try{
				if(conn!=null) {
					conn.rollback();
				}
			} catch(SQLException se){
				System.out.println
					(" DBUpgradeTo46 : Rollbak Exception : "+ se.getMessage());
			}
			if ( e instanceof SQLException ) {
				throw (SQLException) e;
				
			} else {
				throw new SysConfigProcessingException(
						e.getMessage(), e);							            	
			}
		}
		finally{
			// Runs on every path, including after a thrown exception, so the connection is closed
			// whether or not commit succeeded.
			try{
				if(conn!=null) {
					conn.close();
				}
			} catch(Exception e){
				System.out.println
					(" DBUpgradeTo46 : SQLException closing connection : "
							+ e.getMessage());
			}
		}
	}

}
