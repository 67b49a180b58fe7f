package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * Determines the profile updates required to bring all profiles to full synchronization state, and initiates the synchronization.
 */
class SchemaSynchronizationController {

   private AuthenticationObject m_signedToken;

   /**
    * Constructs a <CODE> SchemaSynchronizationController </code>. @param signedToken - the authentication object passed on to the schema enforcer
    */
   public SchemaSynchronizationController(AuthenticationObject signedToken) {
      // Kept only to pass to SchemaEnforcer when synchronization starts.
      m_signedToken = signedToken;
   }

   /**
    * Determines and invokes the updates required on the schema.
    * 
    * @param forImplicitAttributes whether only implicitly mapped profiles are synchronized
    */
   public void startSynchronization(boolean forImplicitAttributes) throws SQLException, LdapException, NamingException,
         IOException, RemoteException, ProcessingErrorException, EnroleAuthorizationException,
         ModelCommunicationException, ApplicationException, ObjectNotFoundException, AdhocReportException {

      // Analysis finishes and closes its connection before any mapping is enforced.
      SchemaAnalyzer analyzer = new SchemaAnalyzer();
      // The analyzer defaults to the full scan. The same flag is also passed to enforceMappings,
      // so analysis and enforcement run in the same mode.
      if (forImplicitAttributes)
         analyzer.setImplicitOnly(true);
      Profiles pUpdates = analyzer.getProfileUpdates();

      SchemaEnforcer synchronizer = new SchemaEnforcer(m_signedToken);
      synchronizer.enforceMappings(pUpdates, forImplicitAttributes);
   }
}
