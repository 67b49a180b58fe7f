package com.ibm.itim.sdo.store;

import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.TraversalCriteria;

import commonj.sdo.DataGraph;

import java.util.Properties;

/**
* This interface acts as PLUGIN to the Store component. If there is an entity
* such as TIM which wants to store its TIM data in the Store component ( basically for the non-ITIM entries) then it needs to implement this
* interface
* 
* @see #init(Properties)
*/
public interface Store
{
	/**
	 * This method is used to initialise the plugin with user specified
	 * configuration parameters.
	 */
	public void init(Properties configParams) throws SDOException;

	/**
	 * This method is used to close any open connections to the DB or streams
	 * etc.
	 */
	public void close() throws SDOException;

	/**
	 * This method is used to update the backend store (XML, SQL ..etc) with the
	 * source DG object. The difference operation should be performed with the
	 * store , and then the delta can be updated in the backend store.
	 * 
	 * @param store
	 *            Optional input type depending on the client implementation
	 *            strategy, used to reference the data of sdo object.
	 * @param objects
	 *            DataGraph Latest changes supplied in delta form to the plugin
	 * @return DataGraph If successful else throws an exception
	 *         <p>
	 *         <b>Note</b> it is upto the plugin to explicitly serialise back
	 *         the object into the Storage Device. As can be seen as per store
	 *         model , client can close the DG object right after getting the
	 *         reference returned by store( NO On-going Updates of the Source DG
	 *         ! )
	 */
	public DataGraph create(String store, DataGraph objects )
			throws SDOException;
	
	    /**
	     * Same as create(String, DataGraph) but limited to the objects selected by the filter.
	     */
	    public DataGraph create(String store, DataGraph objects, TraversalCriteria filter )
	    	throws SDOException;
	
	    /**
	     * Creates an empty data graph with no backing store reference.
	     */
	    public DataGraph create()
	    	throws SDOException;


	/**
	 * Reads the whole data graph held under the given store reference.
	 */
	public DataGraph read(String store) throws SDOException ;

	/**
	 * Reads only the part of the store that matches the filter.
	 */
	public DataGraph traverse(String store, TraversalCriteria filter) throws SDOException ;

	/**
	 * This method is used to update the backend store (XML, SQL ..etc) with the
	 * source DG object. The difference operation should be performed with the
	 * store , and then the delta can be updated in the backend store.
	 * 
	 * @param store
	 *            Optional input type depending on the client implementation
	 *            strategy, used to reference the data of sdo object.
	 * @param objects
	 *            DataGraph Latest changes supplied in delta form to the plugin
	 * @return DataGraph If successful else throws an exception
	 *         <p>
	 *         <b>Note</b> it is upto the plugin to explicitly serialise back
	 *         the object into the Storage Device. As can be seen as per store
	 *         model , client can close the DG object right after getting the
	 *         reference returned by store( NO On-going Updates of the Source DG
	 *         ! )
	 */
	public DataGraph update(String store, DataGraph objects) throws SDOException ;


	/**
	 * Registered listeners receive progress events and may abort the operation through their
	 * returned action.
	 */
	public void addEventListener(StoreEventListener listener)
		throws SDOException;

	/**
	 * Removing a listener that was never added has no effect.
	 */
	public void removeEventListener(StoreEventListener listener)
			throws SDOException;

} // end of interface Store
