/*
 * Runs the cluster configuration steps in a worker and exposes progress for polling as a step
 * counter, a total and the latest status message. setConfigInfo must be called before go, because
 * config reads the stored names, homes and credentials. go starts a worker whose construct builds
 * an ActualTask, and that constructor runs config. config raises current after each step, and a
 * poller compares it with the total through getCurrent and done.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.systemConfig.was.WasClusterConfigUtil;
import com.ibm.itim.util.ui.SwingWorker;

import java.util.Collection;

public class ClusterConfigurationTask {
	
	/**
	 * Steps the caller declares; config runs three on a fresh install and two on an upgrade, and
	 * done is true only once current reaches this value.
	 */
	private int lengthOfTask;
    private int current = 0;
    /**
     * Set before each step starts, so the poller shows the step now running.
     */
    private String statMessage;
    private boolean isUpgrade;
    private String serverGroupName;
    private String adminDBName;
    private String dbAdminUser;
    private String dbAdminPassword;
    private String itimHome;
    private String wasHome;
    private String jmsHome;
    private String db2Home;
    private String dbName;
    private String dbUser;
    private String dbPassword;
    
    private static final String CONFIGURING_DATA_SOURCE= "ClusterConfigurationTask.CONFIGURING_DATA_SOURCE";
    private static final String CONFIGURING_SERVER_GROUP= "ClusterConfigurationTask.CONFIGURING_SERVER_GROUP";
    private static final String UNDEPLOYING_ENROLE= "ClusterConfigurationTask.UNDEPLOYING_ENROLE";
    private static final String DEPLOYING_ENROLE= "ClusterConfigurationTask.DEPLOYING_ENROLE";
   
    /**
     * Create the actual task.
     */
    public ClusterConfigurationTask(int numTask) {
        lengthOfTask = numTask;
    }

    /**
     * Starts the task in a background worker.
     */
    void go() {
        // Resets progress so that a second go counts from zero.
        current = 0;
        // The configuration runs when the worker calls construct; the returned ActualTask carries
        // no result.
        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                return new ActualTask();
            }
        };
        worker.start();
    }

    /**
     * Returns how much work needs to be done.
     */
    int getLengthOfTask() {
        return lengthOfTask;
    }

    /**
     * Returns how much has been done.
     */
    int getCurrent() {
        return current;
    }

    /**
     * Jumps current to the total so done returns true; config is not interrupted and keeps
     * incrementing afterwards.
     */
    void stop() {
        current = lengthOfTask;
    }

    /**
     * Returns true if the task completed.
     */
    boolean done(){
    	// Uses >= because stop, or steps finishing after stop, can push current past the total.
    	if (current >= lengthOfTask) {
    		return true;	
    	}
    	else {
    		return false;
    	}
    }

    /**
     * Returns the most recent status message.
     */
    String getMessage() {
        return statMessage;
    }
    
    
    public void setConfigInfo(
    		String serverGroupName,
    		String adminDBName,
    		String dbAdminUser,
    		String dbAdminPassword,
    		boolean isUpgrade,
    		String itimHome,
    		String wasHome,
    		String jmsHome,
    		String db2Home,
    		String dbName,
    		String dbUser,
    		String dbPassword
    		)          
    {
    	this.serverGroupName = serverGroupName;
    	this.adminDBName = adminDBName;
    	this.dbAdminUser = dbAdminUser;
    	this.dbAdminPassword = dbAdminPassword;
    	this.isUpgrade = isUpgrade;
    	this.itimHome = itimHome;
    	this.wasHome = wasHome;
    	this.jmsHome = jmsHome;
    	this.db2Home = db2Home;
    	this.dbName = dbName;
        this.dbUser = dbUser;
        this.dbPassword = dbPassword;
    	
    } 
    
    
    private void config() {
    	
    	// Nodes and the admin node are looked up once from the admin database and shared by every
    	// step below.
    	Collection nodes = WasClusterConfigUtil.getNodes(adminDBName, dbAdminUser, dbAdminPassword);
    	String adminNode = WasClusterConfigUtil.getAdminNode(adminDBName, dbAdminUser, dbAdminPassword);
    	
    	// Fresh install only: create the data source, then the server group in the next block,
    	// each adding one to current.
    	if (!isUpgrade) {
    		statMessage = Config.getMessage(CONFIGURING_DATA_SOURCE );
    		// configure data source cluster scope.
            WasClusterConfigUtil.createDataSource(itimHome, wasHome, db2Home, dbName, 
            		dbAdminUser,dbAdminPassword, dbUser, dbPassword, nodes, adminNode);
            
            current++;
    	}
    	
    	if (!isUpgrade) {
    		statMessage = Config.getMessage(CONFIGURING_SERVER_GROUP );
    		// configure server groups
    		 WasClusterConfigUtil.createServerGroup(itimHome, wasHome, jmsHome, serverGroupName, 
    			adminDBName, dbAdminUser, dbAdminPassword, nodes, adminNode);
    		 
    		 current++;
    	}
    	
    	// Upgrade only: uninstall the deployed EAR before it is deployed again.
    	if (isUpgrade) {
    		statMessage = Config.getMessage(UNDEPLOYING_ENROLE);
    		// undeploy ear
    		 WasClusterConfigUtil.unInstallEar(itimHome, wasHome, adminNode);
    		 
    		 current++;
    	}

    	
		// Runs in both modes, so an upgrade ends with current at 2 and a fresh install at 3.
		statMessage = Config.getMessage(DEPLOYING_ENROLE );
		// deploy ear
		 WasClusterConfigUtil.createEar(itimHome, wasHome, serverGroupName, nodes, adminNode);
		 current++;
    	
    }
   
    /**
     * Constructing it performs the whole configuration; it holds no state.
     */
    class ActualTask { 
    	ActualTask() {
    		config();
        }
    }
}
