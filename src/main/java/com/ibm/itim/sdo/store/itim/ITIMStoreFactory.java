/*
 * Builds the object that ITIMStore mounts under a configured root path.
 */
package com.ibm.itim.sdo.store.itim;

import com.ibm.itim.sdo.SDOException;

import java.util.Properties;

public interface ITIMStoreFactory {

	Object create(Properties props) throws SDOException;
}
