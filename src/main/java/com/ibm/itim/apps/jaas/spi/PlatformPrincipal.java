package com.ibm.itim.apps.jaas.spi;

import java.io.Serializable;
import java.security.Principal;

 /** 
 * <n>This class implements the Principal class used to identify a
 * user within the platform. It features a getName method that returns the user entry's <i>dn</i> and an
 * <i>equals</i> method that compares two Principal objects based on the their names.</n>
 */
public final class PlatformPrincipal
        implements Principal, Serializable
{
 	private com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationToken;
 	
 	PlatformPrincipal(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationToken)
	{
 		this.authenticationToken = authenticationToken;
	}
	
	public String getName()
	{
		// Name and hash code both come from the user DN, which keeps equals and hashCode
		// consistent.
		return authenticationToken.getUserDN().getAsString();
	}
	
	public String getTenantId()
	{
		return authenticationToken.getTenantId();
	}
	
	public String getUserId()
	{
		return authenticationToken.getUserId();
	}
	
	public String toString()
	{
		return authenticationToken.getUserDN().toString();
	}
	
	public com.ibm.itim.apps.ejb.home.AuthenticationObject getAuthenticationObject() {
		
		return authenticationToken;
	}
	
	public boolean equals(Object o) 
	{   
		if (o == null) {
			return false;
		}
		if (this == o) {
			return true;
		}
        if (!(o instanceof PlatformPrincipal)) {
			return false;
		}
        PlatformPrincipal that = (PlatformPrincipal)o;
        // Equality is by DN only; principals for the same DN from different tokens or tenants
        // compare equal.
        if (this.getName().equals(that.getName())) {
			return true;
		}
        return false;
    }

	public int hashCode() {
		return authenticationToken.getUserDN().hashCode();
	}

	public static PlatformPrincipal getPrincipal( javax.security.auth.Subject subject ) {
      
		PlatformPrincipal pp = null;
        java.util.Set principals = subject.getPrincipals();
        java.util.Iterator iter = principals.iterator();
        while (iter.hasNext()) 
        {
            java.security.Principal pr = (java.security.Principal) iter.next();
            // If several platform principals are present, the last one the iterator returns wins;
            // null when there are none.
            if ( pr instanceof PlatformPrincipal )
            {
            	pp = (PlatformPrincipal)pr;
            }
        }
		return pp;
	}

}
