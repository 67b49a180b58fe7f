/*
 * Creates SearchAuthority instances for the container: create() makes a new bean object, runs the
 * pre-create hook, calls the bean's ejbCreate, and returns what postCreate yields. Afterwards the
 * finally block either completes the post-create step or reports the failure.
 */
package com.ibm.itim.apps.ejb.search;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

public class EJSStatefulenroleejb_SearchAuthorityHomeHomeBean_68d23b4c extends EJSHome
{
 
    public EJSStatefulenroleejb_SearchAuthorityHomeHomeBean_68d23b4c() throws java.rmi.RemoteException
    {
        super();
    }
    
    public SearchAuthority create() throws java.rmi.RemoteException, javax.ejb.CreateException
    {
        BeanO beanO = null;
        boolean createFailed = false;
        boolean preCreateDone = false;
        try {
            beanO = createBeanO();
            com.ibm.itim.apps.ejb.search.SearchAuthorityBean enterpriseBean = (com.ibm.itim.apps.ejb.search.SearchAuthorityBean)beanO.getEnterpriseBean();

            preCreateDone = super.preEjbCreate(beanO);

            enterpriseBean.ejbCreate();
            return (SearchAuthority)postCreate(beanO);
        }
        catch (java.rmi.RemoteException e) {
            createFailed = true;
           
            throw e;
        }
        catch (javax.ejb.CreateException e) {
            createFailed = true;
          
            throw e;
        }
        catch (Throwable e) {
            createFailed = true;

            throw new CreateFailureException(e);
        }
        finally {
            // afterPostCreateCompletion runs only when preEjbCreate returned true and no catch
            // ran; for example, if ejbCreate throws a CreateException, createFailed is true, so
            // only createFailure runs.
            if (preCreateDone && !createFailed) {
                afterPostCreateCompletion(beanO);
            }
            if (createFailed)
                super.createFailure(beanO);
        }
    }    
}
