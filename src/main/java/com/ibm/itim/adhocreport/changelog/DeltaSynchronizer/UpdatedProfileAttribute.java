package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

/**
 *	<P> Maintains information about the updated profil attribute
 */
class UpdatedProfileAttribute extends ProfileAttribute
{	
		private ProfileAttributeOperation m_operation;
		
		public UpdatedProfileAttribute(String name, String colName, String tableName, boolean mValued, ProfileAttributeOperation op)
		{
			super(name, colName, tableName, mValued);
			// The operation describes what happened to this attribute definition; the column,
			// table and multi-valued settings are passed to ProfileAttribute.
			m_operation = op;
		}
		
		/**
		 * Returns ProfileAttribute Operation
		 * @return the profile attribute operation
		 */
		public ProfileAttributeOperation getOperation()
		{
			return m_operation;
		}
}
