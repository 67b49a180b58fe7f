/*
 * Home bean whose create builds a Form wrapper through createWrapper, using a BeanId with a null
 * key, and reports failures to the container through createFailure.
 */
package com.ibm.itim.apps.ejb.formViewer;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;

public class EJSStatelessenroleejb_FormHomeHomeBean_0c42882d
   extends com.ibm.ejs.container.EJSHome
{

   public EJSStatelessenroleejb_FormHomeHomeBean_0c42882d() throws java.rmi.RemoteException { super(); }


   public Form create() throws java.rmi.RemoteException, javax.ejb.CreateException { 
        BeanO bean = null;
        Form result = null;
        // Each catch sets this flag, so the finally calls createFailure only when create did not
        // return; any Throwable other than the two declared types becomes a
        // CreateFailureException.
        boolean createFailure = false;

        try
        { 
            result = (Form) super.createWrapper(new BeanId(this, null));
            
            return result;
        }
        catch (javax.ejb.CreateException ex)
        {
            createFailure = true;
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            createFailure = true;
            throw ex;
        }
        catch (Throwable ex)
        {
            createFailure = true;
            throw new com.ibm.ejs.container.CreateFailureException(ex);
        }
        finally
        {
            if (createFailure)
                super.createFailure(bean);
        }

    } 


}
