package com.ibm.itim.startup;

import com.ibm.daml.util.SecureRandom;

import java.util.Properties;

/**
 * Initializes the random number generator service.<br>
 * This is to make sure the generated object will at instantiate itself at
 * startup time.
 */
public class RandomNumberInitializer implements IService {

    public RandomNumberInitializer() {
    }

    public void init(Properties props) throws ServiceException {
    }

    public void start() throws ServiceException {
        try {
            // The generator is created on its own thread so start() returns without waiting for
            // it; failures inside run() are not caught here.
            Thread randomNumberInitThread = new Thread() {
                public void run() {
                    SecureRandom.getInstance();
                }
            };
            randomNumberInitThread.start();
        } catch (Throwable t) {
            // Only thread creation or start can fail here; errors from getInstance() happen later
            // on the new thread.
            throw new ServiceException("Random Number initializer failed to startup", t);
        }
    }

    public void stop() throws ServiceException {
    }
}
