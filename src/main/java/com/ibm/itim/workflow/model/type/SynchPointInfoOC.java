/*
 * Stores a synchronization point's process id, activity, wait count and enabled flag in an
 * OptimisticVOHelper, keyed by the SynchPointInfoOCFields indexes. Setters box primitives and pass
 * them to setValue. Getters cast and unbox, so each slot must hold a non-null Long, Integer or
 * Boolean that matches its getter.
 */
package com.ibm.itim.workflow.model.type;

public class SynchPointInfoOC
   implements SynchPointInfo,
              SynchPointInfoOCFields, OptimisticVO, WorkflowItem
{
	private OptimisticVOHelper helper = new OptimisticVOHelper( this, SynchPointInfoOCFields.FIELD_CATEGORIES, SynchPointInfoOCFields.FIELD_NAMES );

	/**
	 * Seeds all five fields through setValueNoMod so that no getter unboxes null.
	 */
	public SynchPointInfoOC() {
		helper.setValueNoMod( PROCESS_ID, new Long( 0L ) );
		helper.setValueNoMod( ACTIVITY_DEF_ID, "" );
		helper.setValueNoMod( ACTIVITY_INDEX, new Integer( 0 ) );
		helper.setValueNoMod( WAIT_COUNT, new Integer( 0 ) );
		helper.setValueNoMod( ENABLED, new Boolean( false ) );
	}

	public SynchPointInfoOC( long processId, String activityDefId, int activityIndex, int waitCount ) {
		helper.setValueNoMod( PROCESS_ID, new Long( processId ) );
		// A null activityDefId is stored as given and later returned by getActivityDefId.
		helper.setValueNoMod( ACTIVITY_DEF_ID, activityDefId );
		helper.setValueNoMod( ACTIVITY_INDEX, new Integer( activityIndex ) );
		helper.setValueNoMod( WAIT_COUNT, new Integer( waitCount ) );
		helper.setValueNoMod( ENABLED, new Boolean( false ) );
	}


	public void setProcessId( long newVal ) {
		helper.setValue( PROCESS_ID, new Long( newVal ) );
	}

	public long getProcessId() {
		return ((Long)helper.getValue( PROCESS_ID )).longValue();
	}

	public void setActivityDefId( String newVal ) {
		helper.setValue( ACTIVITY_DEF_ID, newVal );
	}

	public String getActivityDefId() {
		return (String)helper.getValue( ACTIVITY_DEF_ID );
	}

	public void setActivityIndex( int newVal ) {
		helper.setValue( ACTIVITY_INDEX, new Integer( newVal ) );
	}

	public int getActivityIndex() {
		return ((Integer)helper.getValue( ACTIVITY_INDEX )).intValue();
	}

	public void setWaitCount( int newVal ) {
		helper.setValue( WAIT_COUNT, new Integer( newVal ) );
	}

	public int getWaitCount() {
		return ((Integer)helper.getValue( WAIT_COUNT )).intValue();
	}

	/**
	 * There is no lower bound: a wait count of 1 decremented by 2 becomes -1.
	 */
	public void decrementWaitCount( int num ) {
		setWaitCount( getWaitCount() - num );
	}

	public void setEnabled( boolean newVal ) {
		helper.setValue( ENABLED, new Boolean( newVal ) );
	}

	public boolean getEnabled() {
		return ((Boolean)helper.getValue( ENABLED )).booleanValue();
	}

	public OptimisticVOHelper getVOHelper() { return helper; }

	// Overrides of Object
	public Object clone() {
		try {
			// super.clone copies only the helper reference, so the copy gets its own helper clone
			// tied to it and the two objects do not share field storage.
			SynchPointInfoOC synchInfo = (SynchPointInfoOC) super.clone();
			synchInfo.helper = (OptimisticVOHelper)helper.clone( synchInfo );
			return synchInfo;
		}
		catch( CloneNotSupportedException e ) {
			// Rethrown unchecked so that clone declares no checked exception.
			throw new IllegalStateException( e.getMessage() );
		}
	}
}
