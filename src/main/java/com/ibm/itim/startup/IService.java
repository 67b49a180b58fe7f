/*
 * Contract every startup service meets: it is configured by init, then started, and later stopped.
 */
package com.ibm.itim.startup;

import java.util.Properties;

public interface IService {


    public void init(Properties props) throws ServiceException;

    public void start() throws ServiceException;

    public void stop() throws ServiceException;

}
