package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * Factory class to instantiate the RequestRecordDAO specific to a database.
 */
class RequestRecordDAOFactory {

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(RequestRecordDAOFactory.class);
    
    private static final String ORACLE9_IMPL_CLASS =
        "com.ibm.itim.remoteservices.ejb.mediation.RequestRecordDAOOracle";
        
        
    /**
     * Instantiates the RequestRecordDAO specific to a database.
     * The Oracle specific DAO is returned for Oracle
     * and a default one for any other database.
     */
        
    static RequestRecordDAO getRequestRecordDAO() {
        // Any failure loading the Oracle class leaves this null, which falls through to the
        // generic DAO below.
        RequestRecordDAO returnValue = null;
        String type = DBConnectionManager.getDatabaseType();
        // Exact, case-sensitive match; any other or null database type gets the generic DAO.
        if (type != null && type.equals ("ORACLE")) {
            try {
                // Loaded by name so the Oracle driver classes are needed only when the database is
                // Oracle.
                Class impl = Class.forName (ORACLE9_IMPL_CLASS);
                returnValue = (RequestRecordDAO) impl.newInstance ();
            } catch (Exception e) {
                traceLogger.exception (Level.DEBUG_MIN, RequestRecordDAOFactory.class, "getRequestRecordDAO", e);
            }
        }
        if (returnValue == null) {
            returnValue = new RequestRecordDAO();
        }
        return returnValue;
    }
}
