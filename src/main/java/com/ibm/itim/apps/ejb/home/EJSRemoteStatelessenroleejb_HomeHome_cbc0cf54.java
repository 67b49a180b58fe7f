/*
 * Forwards each call of the Home interface (authentication, system role category lookup, remaining
 * attempts, secret questions, and challenge-response reads and writes) through the EJB container
 * to a HomeBean. Each method takes a support object through getDeployedSupport and asks preInvoke
 * for the bean using the method's own index, from 0 to 10. It calls the same method with the same
 * arguments, and in a nested finally it calls postInvoke with that index and then
 * putDeployedSupport. Exceptions named in the throws clause, other than RemoteException, are
 * recorded as checked and rethrown as is; any other throwable is recorded as unchecked and wrapped
 * in a RemoteException.
 */
package com.ibm.itim.apps.ejb.home;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ITIMCredentialExpiredException;
import com.ibm.itim.apps.ITIMFailedLoginException;
import com.ibm.itim.authentication.Credentials;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Because this class implements Home, each public method must match a Home signature. If a checked
 * exception is added to a Home method and the bean throws it, it needs its own catch here, or it
 * falls into the Throwable branch and is wrapped as unchecked.
 */
public class EJSRemoteStatelessenroleejb_HomeHome_cbc0cf54 extends EJSWrapper implements Home {

   /**
    * Every one of the eleven forwarding methods takes its support object through this helper and
    * returns it through putDeployedSupport, so changing either affects them all.
    */
   public EJSDeployedSupport getDeployedSupport() {
        return (EJSDeployedSupport) container.getEJSDeployedSupport(this);
   }

   public void putDeployedSupport(EJSDeployedSupport s) {
        container.putEJSDeployedSupport(s);
   }

   public EJSRemoteStatelessenroleejb_HomeHome_cbc0cf54() throws RemoteException  {
   }

   /**
    * Index 0 for the one-argument authenticate; the overloads use 1 and 2, and each index must be
    * the same in preInvoke and postInvoke. All three checked exceptions in the throws clause get
    * their own branch, which records and rethrows without wrapping.
    */
   public AuthenticationObject authenticate(Credentials credentials)
           throws com.ibm.itim.apps.ITIMFailedLoginException, 
		com.ibm.itim.apps.ITIMCredentialExpiredException, 
			RemoteException, com.ibm.itim.apps.exception.AppProcessingException {

        EJSDeployedSupport s = getDeployedSupport();
        AuthenticationObject __result = null;
        try {
            // The cast to HomeBean sits inside the try, so a failing preInvoke or a failed cast is
            // recorded and wrapped like any other unchecked throwable, and postInvoke and
            // putDeployedSupport still run.
            __result = ((HomeBean)container.preInvoke(this, 0, s)).authenticate(credentials);
        } 
	catch(ITIMFailedLoginException embedded_ex) {
                s.setCheckedException(embedded_ex);
                throw embedded_ex;
        }
	catch(ITIMCredentialExpiredException embedded_ex) {
                s.setCheckedException(embedded_ex);
                throw embedded_ex;
        }
	catch(RemoteException embedded_ex) {
                s.setUncheckedException(embedded_ex);
        }
	catch(com.ibm.itim.apps.exception.AppProcessingException embedded_ex) {
                s.setCheckedException(embedded_ex);
                throw embedded_ex;
        }
	catch(Throwable ex) {
                s.setUncheckedException(ex);
                // Wrapping keeps the original as the cause, so a caller of this remote method sees
                // only the declared exceptions plus RemoteException.
                throw new RemoteException("bean method raised unchecked exception", ex);
        } 
	finally {
                // putDeployedSupport sits in the inner finally so that it runs even if postInvoke
                // throws, and the support object taken at the top is handed back on every path.
                try {
                    container.postInvoke(this, 0, s);
                } finally {
                    putDeployedSupport(s);
                }
        }
        return __result;
   }

    /**
     * Index 1; enforceRestrictedAuthorization is passed to the bean unchanged, and the same three
     * checked exceptions as the one-argument form pass through.
     */
    public AuthenticationObject authenticate(Credentials criterias, boolean enforceRestrictedAuthorization)
            throws com.ibm.itim.apps.ITIMFailedLoginException, 
		com.ibm.itim.apps.ITIMCredentialExpiredException, 
			RemoteException, com.ibm.itim.apps.exception.AppProcessingException {

        EJSDeployedSupport s = getDeployedSupport();
        AuthenticationObject __result = null;
        try {
            __result = ((HomeBean)container.preInvoke(this, 1, s)).authenticate(criterias, enforceRestrictedAuthorization);
        } 
	catch(ITIMFailedLoginException embedded_ex) {
                s.setCheckedException(embedded_ex);
                throw embedded_ex;
        }
	catch(ITIMCredentialExpiredException embedded_ex) {
                s.setCheckedException(embedded_ex);
                throw embedded_ex;
        }
	catch(RemoteException embedded_ex) {
                s.setUncheckedException(embedded_ex);
        }
	catch(com.ibm.itim.apps.exception.AppProcessingException embedded_ex) {
                s.setCheckedException(embedded_ex);
                throw embedded_ex;
        }
	catch(Throwable ex) {
                s.setUncheckedException(ex);
                throw new RemoteException("bean method raised unchecked exception", ex);
        } 
	finally {
                try {
                    container.postInvoke(this, 1, s);
                } finally {
                    putDeployedSupport(s);
                }
        }
        return __result;
   }

    /**
     * Index 2; this overload declares no credential-expired exception, so only
     * AppProcessingException and ITIMFailedLoginException are rethrown unwrapped, and any
     * throwable reaching the last catch is wrapped.
     */
    public AuthenticationObject authenticate(String protocol, String authenticateForDN, 
			Map criteria, Locale locale) throws java.rmi.RemoteException, 
				com.ibm.itim.apps.exception.AppProcessingException, 
					com.ibm.itim.apps.ITIMFailedLoginException	{
        EJSDeployedSupport s = getDeployedSupport();
        AuthenticationObject __result = null;
        try {
            __result = ((HomeBean)container.preInvoke(this, 2, s)).authenticate(protocol, authenticateForDN, criteria, locale);
        } 
	catch(RemoteException embedded_ex) {
                s.setUncheckedException(embedded_ex);
        }
	catch(com.ibm.itim.apps.exception.AppProcessingException embedded_ex) {
                s.setCheckedException(embedded_ex);
                throw embedded_ex;
        }
	catch(com.ibm.itim.apps.ITIMFailedLoginException embedded_ex) {
                s.setCheckedException(embedded_ex);
                throw embedded_ex;
        }
	catch(Throwable ex) {
                s.setUncheckedException(ex);
                throw new RemoteException("bean method raised unchecked exception", ex);
        } 
	finally {
                try {
                    container.postInvoke(this, 2, s);
                } finally {
                    putDeployedSupport(s);
                }
        }
        return __result;
   }

   /**
    * Index 3; the bean's int result is returned as a primitive, and only AppProcessingException
    * passes through unwrapped.
    */
   public int getSystemRoleCategory(DistinguishedName roleDn) 
	 throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException {
        EJSDeployedSupport s = getDeployedSupport();
        int __result = 0;
        try {
            __result = ((HomeBean)container.preInvoke(this, 3, s)).getSystemRoleCategory(roleDn);
        }
	catch(RemoteException embedded_ex) {
                s.setUncheckedException(embedded_ex);
        }
	catch(com.ibm.itim.apps.exception.AppProcessingException embedded_ex) 	{
                s.setCheckedException(embedded_ex);
                throw embedded_ex;
        }
	catch(Throwable ex) {
                s.setUncheckedException(ex);
                throw new RemoteException("bean method raised unchecked exception", ex);
        }
	finally {
                try {
                    container.postInvoke(this, 3, s);
                } finally {
                    putDeployedSupport(s);
                }
        }
        return __result;
   }

	/**
	 * Index 4; here ApplicationException is caught before RemoteException, recorded as checked and
	 * rethrown, and the bean's Boolean is returned to the caller.
	 */
	public Boolean isChallengeResponseChangeRequired(AuthenticationObject authentication) 
		 throws ApplicationException,RemoteException{
		 
		EJSDeployedSupport s = getDeployedSupport();
		Boolean __result = null;
		try {
			__result = ((HomeBean)container.preInvoke(this, 4, s)).isChallengeResponseChangeRequired(authentication);
		}
		catch(ApplicationException embedded_ex) {
				s.setCheckedException(embedded_ex);
				throw embedded_ex;
		}
		catch(RemoteException embedded_ex) {
				s.setUncheckedException(embedded_ex);
		}
		catch(Throwable ex) {
				s.setUncheckedException(ex);
				throw new RemoteException("bean method raised unchecked exception", ex);
		}
		finally {
				try {
				container.postInvoke(this, 4, s);
				} 
				finally {
				putDeployedSupport(s);
				}
		}
		return __result;
	}
	
	/**
	 * Index 5; userId and realm go to the bean unchanged and its Integer is returned, with
	 * ApplicationException as the one checked type passed through.
	 */
	public Integer getRemainingAttempts(String userId, String realm) 
		throws ApplicationException,RemoteException {
		
		EJSDeployedSupport s = getDeployedSupport();
		Integer __result = null;
		 
		try {
			__result = ((HomeBean)container.preInvoke(this, 5, s)).getRemainingAttempts(userId, realm);
		} 
		catch(ApplicationException embedded_ex) {
			s.setCheckedException(embedded_ex);
			throw embedded_ex;
		}
		catch(RemoteException embedded_ex) {
			s.setUncheckedException(embedded_ex);
		}
		catch(Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception", ex);
		}
		finally {
			try {
					container.postInvoke(this, 5, s);
			} finally {
					putDeployedSupport(s);
				}
		}
		return __result;
	}
	
	/**
	 * Index 6; the exception handling matches the four-argument authenticate, with
	 * AppProcessingException and ITIMFailedLoginException rethrown unwrapped.
	 */
	public Collection getSecretQuestion(String user, String realm)
			throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, 
						com.ibm.itim.apps.ITIMFailedLoginException {

		EJSDeployedSupport s = getDeployedSupport();
		Collection __result = null;
		try {
			__result = ((HomeBean)container.preInvoke(this, 6, s)).getSecretQuestion(user, realm);
		}
		catch(RemoteException embedded_ex) {
				s.setUncheckedException(embedded_ex);
		}
		catch(com.ibm.itim.apps.exception.AppProcessingException embedded_ex) {
				s.setCheckedException(embedded_ex);
				throw embedded_ex;
		}
		catch(com.ibm.itim.apps.ITIMFailedLoginException embedded_ex) {
				s.setCheckedException(embedded_ex);
				throw embedded_ex;
		}
		catch(Throwable ex) {
				s.setUncheckedException(ex);
				throw new RemoteException("bean method raised unchecked exception", ex);
		}
		finally {
			try {
					container.postInvoke(this, 6, s);
			} finally {
					putDeployedSupport(s);
				}
		}
		return __result;
	}

    /**
     * Index 7; the fully qualified ApplicationException in the catch is the same imported type,
     * recorded as checked and rethrown.
     */
    public Map getChallengeResponseConfiguration(AuthenticationObject authentication, Locale locale) 
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Map __result = null;
        try {
                    __result = ((HomeBean)container.preInvoke(this, 7, s)).getChallengeResponseConfiguration(authentication, locale);
        } catch(RemoteException embedded_ex) {
                    s.setUncheckedException(embedded_ex);
        } catch(com.ibm.itim.apps.ApplicationException embedded_ex) {
                    s.setCheckedException(embedded_ex);
                    throw embedded_ex;
        } catch(Throwable ex) {
                    s.setUncheckedException(ex);
                    throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
                      try {
                            container.postInvoke(this, 7, s);
                          } finally {
                              putDeployedSupport(s);
                     }
        }
        return __result;
    }

    /**
     * Index 8; the Map the bean returns for the given authentication object is handed back to the
     * caller.
     */
    public Map getUserChallengesAndResponses(AuthenticationObject credentials) 
        throws com.ibm.itim.apps.ApplicationException, RemoteException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Map __result = null;

        try {
                     __result = ((HomeBean)container.preInvoke(this, 8, s)).getUserChallengesAndResponses(credentials);
        }
        catch(ApplicationException embedded_ex) {
                     s.setCheckedException(embedded_ex);
                     throw embedded_ex;
        }
        catch(RemoteException embedded_ex) {
                s.setUncheckedException(embedded_ex);
        }
        catch(Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 8, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Index 9; this is a void call, so the try holds only the bean invocation and nothing is
     * returned, with ApplicationException passing through.
     */
    public void setUserChallengesAndResponses(AuthenticationObject credentials, Map challengeList, Collection modifiedChallenges) 
        throws com.ibm.itim.apps.ApplicationException, RemoteException 
    {
        EJSDeployedSupport s = getDeployedSupport();
        try {
                   ((HomeBean)container.preInvoke(this, 9, s)).setUserChallengesAndResponses(credentials, challengeList, modifiedChallenges);
        } catch(ApplicationException embedded_ex) {
                   s.setCheckedException(embedded_ex);
                   throw embedded_ex;
        } catch(RemoteException embedded_ex) {
                   s.setUncheckedException(embedded_ex);
        }
        catch(Throwable ex) {
             s.setUncheckedException(ex);
             throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
           try {
                container.postInvoke(this, 9, s);
           } finally {
                putDeployedSupport(s);
            }
        }
    }

   /**
    * Index 10 for the overload that takes a Locale. It must stay distinct from the three-argument
    * form's 9, since both forward to the same-named bean method.
    */
   public void setUserChallengesAndResponses(AuthenticationObject credentials, Map challengeList, Collection modifiedChallenges, Locale locale) 
               throws com.ibm.itim.apps.ApplicationException, RemoteException
   {
     EJSDeployedSupport s = getDeployedSupport();
     try {
           ((HomeBean)container.preInvoke(this, 10, s)).setUserChallengesAndResponses(credentials, challengeList, modifiedChallenges, locale);
     } catch(ApplicationException embedded_ex) {
            s.setCheckedException(embedded_ex);
            throw embedded_ex;
     } catch(RemoteException embedded_ex) {
            s.setUncheckedException(embedded_ex);
     }
     catch(Throwable ex) {
        s.setUncheckedException(ex);
        throw new RemoteException("bean method raised unchecked exception", ex);
     } finally {
            try {
                container.postInvoke(this, 10, s);
            } finally {
                putDeployedSupport(s);
           }
       }
    }
}
