/*
 * Home bean whose create_Local builds the local XMLDataRepository wrapper. It passes
 * CreateException and RemoteException through, turns any other throwable into a
 * CreateFailureException, and calls createFailure in every failing case.
 */
package com.ibm.itim.sdo.store.xml.ejb;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import javax.ejb.CreateException;

public class EJSStatelesswf_ejb_enroleejb_XMLDataRepositoHomeBean_6036b496 extends EJSHome

{
    public EJSStatelesswf_ejb_enroleejb_XMLDataRepositoHomeBean_6036b496()
            throws java.rmi.RemoteException

    {
        super();
    }

    public XMLDataRepositoryLocal create_Local()
            throws CreateException, java.rmi.RemoteException

    {
        // Set only in the catch blocks, so a successful return skips createFailure in the finally
        // block.
        boolean createFailure = false;
        BeanO beanO = null;

        try {
            // The container builds the wrapper from a null argument.
            return (XMLDataRepositoryLocal) super.createWrapper_Local(null);
        } catch (CreateException ex) {
            createFailure = true;
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            createFailure = true;
            throw ex;
        } catch (Throwable ex) {
            createFailure = true;
            throw new CreateFailureException(ex);
        } finally {
            // let the container clean up after a failed create
            if (createFailure) {
                super.createFailure(beanO);
            }
        }
    }
}
