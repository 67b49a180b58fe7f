package com.ibm.itim.transaction.was;

import com.ibm.ws.spi.txhelper.TransactionHelper;
import com.ibm.ws.spi.txhelper.TransactionHelperFactory;

/**
 * This class is the WAS implementation of the transaction factory.
 * 
 * It returns the Application Server's local transaction ID, or null
 * when there is none.
 */
public class TransactionFactory
    implements com.ibm.itim.transaction.TransactionFactory
{

    /**
     * Shared by every instance and filled lazily on first use; stays null until
     * getTransactionHelper runs.
     */
    private static TransactionHelper transactionHelper = null;
    
    /**
     * Utility method to create transaction helper (and initialize
     * if needed).
     */
    private TransactionHelper getTransactionHelper()
    {
        // cache
        if (transactionHelper == null)
        {
            // Double-checked locking on this class object; the class literal is loaded once and
            // cached in transactionFactoryClass, which is then the lock for every caller.
            synchronized (transactionFactoryClass != null ? transactionFactoryClass
                                                         : (transactionFactoryClass = loadClass("com.ibm.itim.transaction.was.TransactionFactory")))
            {
                // Checked again inside the lock so that two threads racing past the outer test
                // obtain the helper only once.
                if (transactionHelper == null)
                    transactionHelper = TransactionHelperFactory
                        .getTransactionHelper();

            }
        }
        return transactionHelper;
    }

    /**
     * @see com.ibm.itim.transaction.TransactionFactory#currentTransaction()
     */
    public Object currentTransaction()
    {
        TransactionHelper helper = getTransactionHelper();
        // A negative local id means no unit of work is assigned, so this
        // transaction factory returns null in that case.
        int txId = helper.getLocalId();
        // Any negative local id is reported as null, so callers see null rather than a sentinel
        // number.
        if (txId < 0)
            return null;
        return new Integer(txId);
    }
    
    /**
     * Loads a class, mapping ClassNotFoundException to NoClassDefFoundError.
     *
     * @param string the fully qualified class name
     * @return the loaded class
     */
    static Class loadClass(final String string) {
        try {
            // A missing class surfaces as NoClassDefFoundError, an Error, so callers need not
            // declare ClassNotFoundException.
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class transactionFactoryClass;

}
