/*
 * Stands between remote callers and SearchAuthorityBean: each SearchAuthority method borrows an
 * EJSDeployedSupport, asks container.preInvoke with that method's index for the bean instance,
 * forwards the caller's arguments unchanged, and then runs postInvoke with the same index before
 * returning the support object in a nested finally. The ten methods use indices 0 through 9 in the
 * order they appear. ApplicationException is recorded as checked and passed on; any other
 * throwable is recorded as unchecked and becomes a RemoteException. The AuthenticationObject that
 * most calls take is handed to the bean without being read here.
 */
package com.ibm.itim.apps.ejb.search;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;

import java.rmi.RemoteException;
import java.util.Collection;

public class EJSRemoteStatefulenroleejb_SearchAuthorityHome_68d23b4c extends EJSWrapper
    implements SearchAuthority
{


    public EJSRemoteStatefulenroleejb_SearchAuthorityHome_68d23b4c() throws RemoteException {
        super();
    }


    /**
     * Takes a support object from the container for this wrapper; every business method below
     * calls this once at entry and returns the object through putDeployedSupport in its finally
     * block.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        EJSDeployedSupport wrapper = null;

        wrapper = container.getEJSDeployedSupport(this);

        
        return wrapper;

            
    }

    /**
     * Gives a support object back to the container; the methods below reach it from an inner
     * finally, so it runs even when postInvoke throws.
     */
    public void putDeployedSupport(EJSDeployedSupport wrapper)
    {
        
        
        container.putEJSDeployedSupport(wrapper);
       
            
    }
    
    /**
     * Index 0: hands authObj to the bean's getSearchRequest and returns that SearchRequest.
     * ___result starts as null and is assigned only when the bean call returns normally; the two
     * rethrowing branches leave before the return.
     */
    public SearchRequest getSearchRequest(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj )
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        SearchRequest ___result = null;
        
        try
        {
            // call method implementation.
            ___result = ((SearchAuthorityBean)container.preInvoke( this, 0, s)).getSearchRequest(authObj);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
           
        }
        
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            //ApplicationException , throw as is.
            s.setCheckedException(ex);
           
            throw ex;
        }
        catch (Throwable ex)
        {
            // SystemException , Throw RemoteException
            s.setUncheckedException(ex);
           
            // Catch clauses are tried in order, so a bean throwable is matched as RemoteException,
            // then ApplicationException, then anything else; for example a NullPointerException
            // from the bean falls through to here and the caller gets a RemoteException carrying
            // it as cause.
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
          
          // The inner try/finally makes putDeployedSupport run even if postInvoke throws, so the
          // support object borrowed at entry goes back to the container on every exit path.
          try
          {
            // postInvoke receives the same index 0 as preInvoke above, and runs whether the bean
            // returned or threw.
            container.postInvoke(this, 0 , s);
          } 
          finally
          {
            putDeployedSupport(s);
            
          }
        }
        return ___result;
    }
    /**
     * Index 1 is the one-argument getPageCount; the overload below that also takes a page size is
     * index 2, so the two overloads stay distinct in the pre- and postInvoke calls.
     */
    public java.lang.Integer getPageCount(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj )
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
       Integer ___result = null;
        
        try
        {
            // call method implementation.
            ___result = ((SearchAuthorityBean)container.preInvoke( this, 1, s)).getPageCount(authObj);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
           
        }
        
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            //ApplicationException , throw as is.
            s.setCheckedException(ex);
           
            throw ex;
        }
        catch (Throwable ex)
        {
            // SystemException , Throw RemoteException
            s.setUncheckedException(ex);
           
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
          
          try
          {
            container.postInvoke(this, 1 , s);
          } 
          finally
          {
            putDeployedSupport(s);
            
          }
        }
        return ___result;
    }
    /**
     * Index 2: newPageSize goes to the bean as given, null included; this wrapper makes no check
     * on its value and returns the bean's Integer unchanged.
     */
    public java.lang.Integer getPageCount(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj  , java.lang.Integer newPageSize )
        throws RemoteException, ApplicationException
    {
        // As in every method here, s is taken before the try so the finally block can always pass
        // it to postInvoke and putDeployedSupport.
        EJSDeployedSupport s = getDeployedSupport();
       Integer ___result = null;
        
        try
        {
            // call method implementation.
            ___result = ((SearchAuthorityBean)container.preInvoke( this, 2, s)).getPageCount(authObj  , newPageSize );
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
           
        }
        
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            //ApplicationException , throw as is.
            s.setCheckedException(ex);
           
            throw ex;
        }
        catch (Throwable ex)
        {
            // SystemException , Throw RemoteException
            s.setUncheckedException(ex);
           
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
          
          try
          {
            container.postInvoke(this, 2 , s);
          } 
          finally
          {
            putDeployedSupport(s);
            
          }
        }
        return ___result;
    }
    /**
     * Index 3: returns the Collection the bean's getAll produces for authObj; this method hands it
     * straight back without wrapping or filtering it.
     */
    public java.util.Collection getAll(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj )
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
       Collection ___result = null;
        
        try
        {
            // call method implementation.
            ___result = ((SearchAuthorityBean)container.preInvoke( this, 3, s)).getAll(authObj);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
           
        }
        
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            //ApplicationException , throw as is.
            s.setCheckedException(ex);
           
            throw ex;
        }
        catch (Throwable ex)
        {
            // SystemException , Throw RemoteException
            s.setUncheckedException(ex);
           
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
          
          try
          {
            container.postInvoke(this, 3 , s);
          } 
          finally
          {
            putDeployedSupport(s);
            
          }
        }
        return ___result;
    }
    /**
     * Index 4: newPageNumber is forwarded unchanged to the bean's getPage, null included, and its
     * range and numbering are not checked in this wrapper.
     */
    public java.util.Collection getPage(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj  , java.lang.Integer newPageNumber )
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
       Collection ___result = null;
        
        try
        {
            // call method implementation.
            ___result = ((SearchAuthorityBean)container.preInvoke( this, 4, s)).getPage(authObj  , newPageNumber );
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
           
        }
        
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            //ApplicationException , throw as is.
            s.setCheckedException(ex);
           
            throw ex;
        }
        catch (Throwable ex)
        {
            // SystemException , Throw RemoteException
            s.setUncheckedException(ex);
           
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
          
          try
          {
            container.postInvoke(this, 4 , s);
          } 
          finally
          {
            putDeployedSupport(s);
            
          }
        }
        return ___result;
    }
    /**
     * Index 5: passes authObj and the caller's SearchRequest to the bean's search and returns the
     * resulting Collection as it comes back.
     */
    public java.util.Collection search(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj  , SearchRequest searchParms )
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
       Collection ___result = null;
        
        try
        {
            // call method implementation.
            ___result = ((SearchAuthorityBean)container.preInvoke( this, 5, s)).search(authObj  , searchParms );
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
           
        }
        
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            //ApplicationException , throw as is.
            s.setCheckedException(ex);
           
            throw ex;
        }
        catch (Throwable ex)
        {
            // SystemException , Throw RemoteException
            s.setUncheckedException(ex);
           
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
          
          try
          {
            container.postInvoke(this, 5 , s);
          } 
          finally
          {
            putDeployedSupport(s);
            
          }
        }
        return ___result;
    }
    /**
     * Index 6 declares only RemoteException, so it has no ApplicationException branch: any other
     * bean throwable is recorded as unchecked and thrown as RemoteException. It is the one method
     * here that takes no AuthenticationObject.
     */
    public void dummyTest()
        throws RemoteException
    {
        EJSDeployedSupport s = getDeployedSupport();
        
        try
        {
            // call method implementation.
            ((SearchAuthorityBean)container.preInvoke( this, 6, s)).dummyTest();
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
           
        }
        catch (Throwable ex)
        {
            // SystemException , Throw RemoteException
            s.setUncheckedException(ex);
           
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
          
          try
          {
            container.postInvoke(this, 6 , s);
          } 
          finally
          {
            putDeployedSupport(s);
            
          }
        }
        
    }
    /**
     * Index 7: newSortField and newSortOrder reach the bean's reSort as given, with no check on
     * the field name or order value in this wrapper.
     */
    public void reSort(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj  , java.lang.String newSortField  , java.lang.Integer newSortOrder )
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        
        try
        {
            // call method implementation.
            ((SearchAuthorityBean)container.preInvoke( this, 7, s)).reSort(authObj  , newSortField  , newSortOrder );
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
           
        }
        
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            //ApplicationException , throw as is.
            s.setCheckedException(ex);
           
            throw ex;
        }
        catch (Throwable ex)
        {
            // SystemException , Throw RemoteException
            s.setUncheckedException(ex);
           
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
          
          try
          {
            container.postInvoke(this, 7 , s);
          } 
          finally
          {
            putDeployedSupport(s);
            
          }
        }
        
    }
    /**
     * Index 8: forwards authObj alone to reverseSearchResults; as a void method it has no
     * ___result and ends after the finally block.
     */
    public void reverseSearchResults(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj )
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        
        try
        {
            // call method implementation.
            ((SearchAuthorityBean)container.preInvoke( this, 8, s)).reverseSearchResults(authObj );
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
           
        }
        
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            //ApplicationException , throw as is.
            s.setCheckedException(ex);
           
            throw ex;
        }
        catch (Throwable ex)
        {
            // SystemException , Throw RemoteException
            s.setUncheckedException(ex);
           
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
          
          try
          {
            container.postInvoke(this, 8 , s);
          } 
          finally
          {
            putDeployedSupport(s);
            
          }
        }
        
    }
    /**
     * Index 9: the caller's searchResult Collection and SearchRequest are handed to the bean's
     * setSearchResults as they are, together with authObj, and nothing is returned.
     */
    public void setSearchResults(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj  , java.util.Collection searchResult  , SearchRequest request )
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        
        try
        {
            // call method implementation.
            ((SearchAuthorityBean)container.preInvoke( this, 9, s)).setSearchResults(authObj  , searchResult  , request );
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
           
        }
        
        catch (com.ibm.itim.apps.ApplicationException ex)
        {
            //ApplicationException , throw as is.
            s.setCheckedException(ex);
           
            throw ex;
        }
        catch (Throwable ex)
        {
            // SystemException , Throw RemoteException
            s.setUncheckedException(ex);
           
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
          
          try
          {
            container.postInvoke(this, 9 , s);
          } 
          finally
          {
            putDeployedSupport(s);
            
          }
        }
        
    }
}
