/*
 * Local business wrapper for PartitionManagerBean. Each call takes an EJSDeployedSupport from the
 * container, gets the bean from preInvoke and invokes the matching bean method. It then runs
 * postInvoke with the same number and hands the support object back in a nested finally. A checked
 * exception declared by the interface is recorded on d and rethrown; everything else is recorded
 * as an unchecked local exception.
 */
package com.ibm.itim.partition;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

import java.rmi.RemoteException;

public class EJSLocalStatelesswf_ejb_enroleejb_PartitionManage_8550cb24
                extends EJSLocalWrapper
                implements PartitionManagerLocal
{

    public long startPartitioning(IPartitionDataProvider provider, IPartitionDataHandler handler, int partitionSize) throws PartitionFailureException 
    {
        EJSDeployedSupport d = (EJSDeployedSupport)container.getEJSDeployedSupport(this);
        // Stays 0L when the bean fails with anything other than PartitionFailureException, since
        // those paths do not rethrow.
        long result = 0L;
        try {
            result = ((PartitionManagerBean)container.preInvoke(this, 0, d)).startPartitioning(provider, handler, partitionSize);
        } catch (PartitionFailureException e) {
            d.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            d.setUncheckedLocalException(e);
        } catch (Throwable e) {
            d.setUncheckedLocalException(e);
        } finally {
            try {
              container.postInvoke(this, 0, d);
            } catch (RemoteException e){
              d.setUncheckedLocalException(e);
            } finally {
              container.putEJSDeployedSupport(d);
            }
        }
        return result;
    }

    public void handleNextPartition(PartitionDispatchMessage message) 
    {
        EJSDeployedSupport d = (EJSDeployedSupport)container.getEJSDeployedSupport(this);
        try {
            ((PartitionManagerBean)container.preInvoke(this, 1, d)).handleNextPartition(message);
        } catch (RemoteException e) {
            d.setUncheckedLocalException(e);
        } catch (Throwable e) {
            d.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this, 1, d);
            } catch (RemoteException e){
                d.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(d);
            }
        }
    }
}
