package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

/**
 *	<P> Maintains information about the updated profile
 */
class UpdatedProfile extends Profile
{
	private ProfileOperation m_operation;
	
	public UpdatedProfile(String name, ProfileOperation op)
	{
		super(name);
		// The operation applies to the profile as a whole, stored alongside the name held by
		// Profile.
		m_operation = op;
	}
	
	/**
	 * Returns the operation for the supplied updated profile
	 * @return the profile operation
	 */
	public ProfileOperation getOperation()
	{
		return m_operation;
	}
}
