package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.apps.ejb.home.AuthenticationObject;

import java.util.Locale;

/**
 *	<P> Factory to create ChangeSynchronizer array
 */
class SynchronizerFactory
{
    /** 
     * returns a ChangeSynchronizer array for the various synchronizers
     *
     * @param signedToken AuthenticationObject of authenticated user
     * @param locale Locale of the authenticated user
     * @return ChangeSynchronizer array
     */
	public static ChangeSynchronizer[] getChangeSynchronizers(AuthenticationObject signedToken,Locale locale)
	{
		// construct an array for the various kinds of change synchronizers and return it
		ChangeSynchronizer[] syncs = new ChangeSynchronizer[3];

		// ACI synchronizer
		ACISynchronizer syncAci = new ACISynchronizer((byte) 0, signedToken,locale);
		// Each synchronizer's index in the array matches the byte id passed to its constructor (0,
		// 1, 2); code that indexes by sync id relies on this match.
		syncs[0] = syncAci;
		
		// data synchronizer
		DataSynchronizer syncData = new DataSynchronizer((byte) 1);
		syncs[1] = syncData;

		// policy synchronizer
		PolicySynchronizer syncPolicy = new PolicySynchronizer((byte) 2);
		syncs[2] = syncPolicy;

		// The array length is fixed at 3, and it must not exceed
		// ChangeSynchronizationController.getSyncCount(), which sizes the per-sync flag arrays
		// indexed by these ids.
		return syncs;
	}
}
