/*
 * Home bean that builds ListStoreManager instances: it obtains a BeanO, runs ejbCreate with the
 * list id and returns the wrapper from postCreate. Two flags record whether preEjbCreate asked for
 * post-create completion and whether any step failed. The finally uses them to call either
 * afterPostCreateCompletion or createFailure, never both.
 */
package com.ibm.itim.workflow.admin.ejb;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

public class EJSStatefulwf_ejb_enroleejb_ListStoreManageHomeBean_f3d91f71
extends EJSHome
{

public EJSStatefulwf_ejb_enroleejb_ListStoreManageHomeBean_f3d91f71()
throws java.rmi.RemoteException 
{
super();
}

public ListStoreManager create(long listid_1)
throws javax.ejb.CreateException, java.rmi.RemoteException
{
BeanO beanO = null;
Object primaryKey = null;

boolean createFailure = false;

boolean postCreateCalled = false;

try {
beanO = (BeanO) super.createBeanO();
ListStoreManagerBean bean = (ListStoreManagerBean) (Object) beanO.getEnterpriseBean();
postCreateCalled = super.preEjbCreate(beanO);
// Runs between preEjbCreate and postCreate. Any failure sets createFailure, so the finally calls
// createFailure with the BeanO taken above.
bean.ejbCreate(listid_1);
return (ListStoreManager) super.postCreate(beanO);
}
catch (javax.ejb.CreateException createEx) {
createFailure = true;
throw createEx;
}
catch (java.rmi.RemoteException remoteEx) {
createFailure = true;
throw remoteEx;
}
catch (Throwable ex) {
createFailure = true;
// Failures that are neither CreateException nor RemoteException are wrapped in
// CreateFailureException.
throw new CreateFailureException(ex);
}
finally {
if (postCreateCalled && !createFailure)
super.afterPostCreateCompletion(beanO);

// Let the home clean up after a failed create.
if (createFailure)
super.createFailure(beanO);
}
}

} // EJSHome class
