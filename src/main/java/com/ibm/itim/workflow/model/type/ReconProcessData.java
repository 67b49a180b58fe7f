package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;

public class ReconProcessData extends SystemProcessData
{
  /**
   * Constructs a reconciliation ProcessData object.
   * 
   * @param tenantDN Tenant distinguished name.
   * @param targetSvcDN Target service distinguished name.
   * @param reconUnit Reconciliation unit to process.
   */
  public ReconProcessData(
      DistinguishedName tenantDN,
      DistinguishedName targetSvcDN,
      ReconciliationUnit reconUnit)
  {
    // "RC" is passed to SystemProcessData unchanged.
    super( tenantDN, "RC" );
    // The input data is added in a fixed order: the service DN first, then the reconciliation
    // unit. Code that reads the input data by position depends on this order.
    addInputData( targetSvcDN );
    addInputData( reconUnit );
  }

}
