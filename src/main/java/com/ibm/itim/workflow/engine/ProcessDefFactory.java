package com.ibm.itim.workflow.engine;

import com.ibm.dom.wrappers.ParserException;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.dataservices.model.workflow.CustomProcessEntity;
import com.ibm.itim.dataservices.model.workflow.CustomProcessSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.workflow.definition.InvalidDefinitionFormat;
import com.ibm.itim.workflow.definition.MissingProcessDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinitionParser;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * This factory loads the ProcessDefinition for a process id.
 * The id is either a DN of a process entry in the directory or a plain id,
 * which may also be mapped to a system process definition file.
 */
public class ProcessDefFactory {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$__TRC;

    private String processID = null;

	private String activeProcessID = null;

	private int processLocation = LOCATION_DIRECTORY; // 1 = dir, 2 = file

	private String processFileName = null;

	private ProcessDefinition processDef = null;

	private static boolean cacheEnabled = true;

    private DistinguishedName tenantDN = null;

	private static final int LOCATION_DIRECTORY = 1;
	private static final int LOCATION_FILE = 2;

	private static final String CLASS_NAME = ProcessDefFactory.class.getName();

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ProcessDefFactory.class);

	/**
	 * Keys are active process ids. This class never removes entries, so each cached factory lives
	 * as long as the class.
	 */
	private static Hashtable map = new Hashtable();

	// caching of factories can be switched off by the enrole property
	static
	{
		try
		{
			String prop = PropertiesManager.gInstance().getProperty("enrole", "enrole.workflow.definitioncaching");
			// A missing or empty property keeps caching on. Any other value than "true", ignoring
			// case, switches it off.
			if (prop != null && prop.length() > 0)
			{
				cacheEnabled = Boolean.valueOf(prop).booleanValue();
			}
		}
		catch (IOException ex)
		{
			// If the properties cannot be read, caching stays enabled.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "", ex, "Failed to load enrole.workflow.definitioncaching attribute");
		}
	}

	/**
	 * Constructor.
	 * @param tenantDN The Tenant DN
	 * @param processID The id of the process (either a DN or a string)
	 * @throws WorkflowDefinitionException 
	 */
	private ProcessDefFactory(DistinguishedName tenantDN, String processID) throws WorkflowDefinitionException
	{
		this.processID = processID;
		this.tenantDN = tenantDN;

		resolveProcess();
	}

	/**
	 * Get the instance of this class for a given process id
	 * @return ProcessDefFactory 
	 * @throws WorkflowDefinitionException 
	 */
	public static ProcessDefFactory getInstance(DistinguishedName tenantDN, String processID) throws WorkflowDefinitionException {
		ProcessDefFactory df = null;

		// Only a plain id can match here, because entries are stored under the active id. A DN id
		// never matches, so a new factory is built and then matched by its version id below.
		if (map.containsKey(processID))
		{
				df = (ProcessDefFactory)map.get(processID);
		}
		else
		{
			ProcessDefFactory tdf = new ProcessDefFactory(tenantDN, processID);
            
			if (cacheEnabled)
			{
				String activeProcessID = tdf.getActiveProcessID();
            
				synchronized (map)
				{
					// If an earlier call already stored this active id, that instance is returned
					// and the new one is dropped. Callers then share one lazily loaded definition.
					if (map.containsKey(activeProcessID))
					{
						df = (ProcessDefFactory)map.get(activeProcessID);
					}
					else
					{
						map.put(activeProcessID, tdf);
						df = tdf;
					}
				}
			}
			else
			{
				df = tdf;
			}
		}
		return df;
	}

	/**
	 * Get the id which was used to load the definition. If a DN was used then the returned value is
	 * the version id of the process entry.
	 * @return The id
	 */
	public String getActiveProcessID() {
		return activeProcessID;
	}

    /**
     * @return the process definition, loaded on first use
     * @throws WorkflowDefinitionException
     */
    public synchronized ProcessDefinition getProcessDefinition() throws WorkflowDefinitionException
    {
        // A failed load leaves processDef null, so the next call tries again. Synchronizing limits
        // loading to one thread per instance.
        if (this.processDef == null)
        {
            loadProcessDefinition();
        }

        return this.processDef;
    }

    /**
     * @throws WorkflowDefinitionException 
     */
    private void resolveProcess() throws WorkflowDefinitionException
    {
        // The file mapping is checked first, so a property for the id wins over a directory
        // lookup, even when the id is a DN.
        if (!loadProcessFromFile())
        {
            if (DistinguishedName.isDN(this.processID))
            {
                if (!loadProcessFromDirectory())
                {
                    throw new MissingProcessDefinition(this.processID);
                }
            }
            else
            {
                // use the actual process id is not a dn 
                this.activeProcessID = this.processID;
            }
        }
    }

    /**
     * @return true if the process is mapped to a definition file
     */
    private boolean loadProcessFromFile() {

        boolean result = false;
        
        try
        {
			// For processID "X" the key read is "enrole.workflow.X". A read failure is only logged
			// and counts as no mapping.
			String processDefFile = PropertiesManager.gInstance().getProperty("enrole.workflow", "enrole.workflow." + this.processID);
			
			if (processDefFile != null && !processDefFile.equals(""))
			{
				// With data dir "/opt/data", separator "/" and value "p.xml", the file is
				// "/opt/data/workflow_systemprocess/p.xml".
				this.processFileName = getDataDirBase() + processDefFile;
				this.processLocation = LOCATION_FILE;
				this.activeProcessID = this.processID;
				
				if (traceLogger.isLoggable(Level.DEBUG_MAX))
				{
					traceLogger.text (Level.DEBUG_MAX, this, "loadProcessFromFile", "Process defintion located in file " + this.processFileName);
				}
				
				result = true;
			}
        }
        catch (IOException ex)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadProcessFromFile", ex, "Failed to load property file enrole workflow");
        }
        
        return result;
    }

    /**
     * @return true when the process was resolved in the directory
     * @throws WorkflowDefinitionException 
     */
    private boolean loadProcessFromDirectory() throws WorkflowDefinitionException {

        boolean result = false;
        
        try
        {
            CustomProcessSearch pSearch = new CustomProcessSearch();

            // The first call for a DN only turns it into its version id and leaves processDef
            // null. The later lazy load runs this method again, takes the else branch with that
            // id, and parses the definition.
            if (this.activeProcessID == null && DistinguishedName.isDN(this.processID))
            {
                // first lookup process entry to get versioned id
                CustomProcessEntity pEntity = pSearch.lookup(new DistinguishedName(processID));
                CustomProcess pInfo = (CustomProcess)pEntity.getDirectoryObject();
                
                this.activeProcessID = pInfo.getVersionID();
            }
            else
            {
                // actual process id is not a dn 
                if (this.activeProcessID == null)
                {
                    this.activeProcessID = this.processID;
                }
                
                CompoundDN tenantCompoundDN = new CompoundDN(this.tenantDN);

                // process id is actual id of process with version info
                CustomProcessEntity pEntity = pSearch.searchByVersionID(tenantCompoundDN, this.activeProcessID);
                CustomProcess pInfo = (CustomProcess)pEntity.getDirectoryObject();
                
                this.processDef = ProcessDefinitionParser.parse(pInfo.getProcessDefinition(), true);
    
                if (traceLogger.isLoggable(Level.DEBUG_MAX))
                {
                    traceLogger.text (Level.DEBUG_MAX, this, "loadProcessFromDirectory", "Loaded Proces Definition: " + this.activeProcessID + "\n" + this.processDef.toXML());
                }
            }
            
            // Set on both branches, including the one that has only resolved the version id.
            this.processLocation = LOCATION_DIRECTORY;
			
			result = true;
        }
        catch (ModelCommunicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadProcessFromDirectory", e);
            // Directory communication failures reach the caller as a workflow exception rather
            // than being swallowed.
            throw RemoteServiceFailure.wrapException(null, e);
        }
        catch (ObjectNotFoundException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadProcessFromDirectory", e);
            // The error names the id the caller passed, not the resolved version id.
            throw new com.ibm.itim.workflow.definition.MissingProcessDefinition(this.processID);
        }
        catch (ParserException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadProcessFromDirectory", e);
            throw new com.ibm.itim.workflow.definition.InvalidDefinitionFormat("com.ibm.itim.workflow.definition.processDefinitionMalformed", new Object[]{e}, e);
        }
        
        return result;
    }

    /**
     * Currently always returns null
     * @return The object's DN
     */
    private DistinguishedName searchProcess()
    {
        return null;
    }

    /**
     * @throws WorkflowDefinitionException
     */
    private void loadProcessDefinition() throws WorkflowDefinitionException
    {
        if (this.processLocation == LOCATION_DIRECTORY)
        {
            loadProcessFromDirectory();
        }
        else if (this.processLocation == LOCATION_FILE)
        {
            // This location is only set when a file mapping was found in loadProcessFromFile.
            loadProcessDefinitionFromFile();
        }
    }

    /**
     * @throws WorkflowDefinitionException
     */
    private void loadProcessDefinitionFromFile() throws WorkflowDefinitionException
    {
        try
        {
            this.processDef = ProcessDefinitionParser.parse(readInput(this.processFileName), true);

            if (traceLogger.isLoggable(Level.DEBUG_MAX))
            {
                traceLogger.text (Level.DEBUG_MAX, this, "loadProcessDefinitionFromFile", "Loaded Proces Definition: " + this.processFileName + "\n" + this.processDef.toXML());
            }
        }
        catch (ParserException e)
        {
            throw new com.ibm.itim.workflow.definition.InvalidDefinitionFormat("com.ibm.itim.workflow.definition.processDefinitionMalformed", new Object[]{e}, e);
        }
    }

    private String getDataDirBase()
    {
        String dataDir = null;

        try
        {
            String dataDirBase = new String();
            dataDirBase = PropertiesManager.gInstance().findDataDir() +  System.getProperty("file.separator") +
                "workflow_systemprocess" + System.getProperty("file.separator");
        
            dataDir = dataDirBase;
        }
        catch (Exception ex)
        {
            // Only the message of the cause is kept.
            throw new IllegalStateException(ex.getMessage());
        }
    
        return dataDir;
    }

    /**
     * @param ipURI path of the definition file
     * @return the file content read as UTF-8
     */
    private String readInput(String ipURI) throws MissingProcessDefinition
    {
        StringBuffer result = new StringBuffer();
        try
        {
            FileInputStream fin = new FileInputStream(ipURI);
            InputStreamReader isr = new InputStreamReader(fin, "UTF8");
            Reader in = new BufferedReader(isr);
    
            int ch;
    
            while ((ch = in.read()) > -1)
            {
                result.append((char) ch);
            }
            in.close();
            
            return result.toString();
        }
        catch (IOException ex)
        {
            // Any I/O failure, including one during reading, is reported as a missing definition.
            throw new MissingProcessDefinition("System process definition, " + ipURI +
                ", does not exist.");
                
        }
    }

}
