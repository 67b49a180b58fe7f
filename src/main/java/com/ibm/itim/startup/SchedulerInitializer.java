/*
 * Starts and stops the static ScheduleManager along with the service lifecycle. Any Throwable is
 * wrapped in a ServiceException that names the step, and init ignores its properties.
 */
package com.ibm.itim.startup;

import com.ibm.itim.scheduling.ScheduleManager;

import java.util.Properties;

public class SchedulerInitializer implements IService {

    public SchedulerInitializer() {
    }

    public void init(Properties props) throws ServiceException {
    }

    public void start() throws ServiceException {
        // Catching Throwable also wraps Errors raised while the scheduler starts.
        try {
            ScheduleManager.start();
        } catch (Throwable t) {
            throw new ServiceException("Scheduler failed to startup", t);
        }
    }

    public void stop() throws ServiceException {
        try {
            ScheduleManager.stop();
        } catch (Throwable t) {
            throw new ServiceException("Scheduler failed to stop", t);
        }
    }

}
