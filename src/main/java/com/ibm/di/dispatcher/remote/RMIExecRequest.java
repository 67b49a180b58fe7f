/*
 * Serializable request that asks the dispatcher to run an assembly line. It carries a
 * TaskCallBlock, the line name, an agent ID and a map from connector short names to connector pool
 * IDs. serialize writes the request to a file, deSerialize reads it back, and main prints such a
 * file through toString, which relies on dumpTCB for the call block.
 */
package com.ibm.di.dispatcher.remote;

import com.ibm.di.entry.Attribute;
import com.ibm.di.entry.Entry;
import com.ibm.di.server.TaskCallBlock;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public class RMIExecRequest implements DispatcherRequestInt {
	/**
	 * Fixed stream version: files written by serialize stay readable only while this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = -4895664598850943432L;
	public static final String CLASS_NAME = 
		RMIExecRequest.class.getName();
		
	/**
	 * The type tag is the fully qualified class name, unlike the load and shutdown requests, which
	 * use literal strings.
	 */
	public static final String RMI_EXEC_REQUEST = CLASS_NAME;	 			 
	private TaskCallBlock tcb;
	private String assemblyLineName;
	/**
	 * Defaults to empty so that toString prints "agentID: " followed by nothing instead of null.
	 */
	private String agentID = ""; 
	
	
	public void serialize() {
		try {			
			// Written to the working directory under the class name plus hashCode plus ".txt". Two
			// requests with equal hash codes write to the same file.
			FileOutputStream fos = new FileOutputStream(CLASS_NAME+this.hashCode()+".txt");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.flush();
			oos.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null if the file is missing or unreadable, or if the class cannot be found, so
	 * callers must check the result.
	 */
	public static RMIExecRequest deSerialize (String serFileName) {
		RMIExecRequest ri = null;
		try {
			FileInputStream fis = new FileInputStream(serFileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			ri=(RMIExecRequest) ois.readObject();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return ri;
	}
		
	public String toString () {
		StringBuffer sb = new StringBuffer();
		sb.append("agentID: "+getAgentID()+"\n");
		sb.append("assemblylineName: "+ getAssemblyLineName() + "\n");
		sb.append(dumpTCB(this.tcb));
		return (sb.toString());		
	}
	
	/**
	 * Builds a plain-text dump in sections: properties, initial work entry, connector parameters,
	 * then AL settings. A null block yields the empty string.
	 */
	public static String dumpTCB(TaskCallBlock tcb) {
		final String METHOD_NAME = "DumpTCB";
		if (tcb == null)
			return "";
		// Falls back to "\n" when the line.separator property is unset.
		String newline = java.lang.System.getProperty("line.separator", "\n");
		
		String out = "";			
		out += newline+"S_TCB"+newline;			
		
		// adding AL Name
		out+="S_ALNAME"+tcb.getAssemblyLineName()+newline;			
			
		// adding TCB properies
		out += newline+"S_TCBPROPERTIES"+newline;
		String[] name = tcb.getPropertyNames();
		// Names containing connectorparameters, alsettings or initialworkentry (in any case) are
		// skipped here because each gets its own section below.
		for (int i=0; i < name.length; i++ ) {
			// Skip connectorParameters, ALSettings and Initial WorkEntry	
			if (name[i].toLowerCase().indexOf("connectorparameters") == -1 &&
			    name[i].toLowerCase().indexOf("alsettings") == -1 &&
			    name[i].toLowerCase().indexOf("initialworkentry") == -1 ) {		
				Object value = tcb.getProperty(name[i]);   							
				out+="S_ATT"+name[i]+"S_VALUE"+value+newline;				 						
			}			   							
		}
			
		// adding Work Entry (initial)
		out+=newline+"S_WEATTR"+newline;					
		Entry entry = tcb.getInitialWorkEntry();
		if (entry != null) {
			name=entry.getAttributeNames();
			for (int i=0; i<name.length; i++) {
				Attribute att = entry.getAttribute(name[i]);
				out+=name[i]+":"+att.getOperation()+":";
				// The array is used only for its length; each value is then read by index.
				Object[] AVO = att.getValuesAV();
				for (int j=0; j<AVO.length; j++){
					out+=att.getValue(j)+":"+"S_OPCODE";					
					// Maps each value's operation code to a label: 1 gives ADD, 2 gives DELETE, 0
					// and -1 give their own labels, and any other code gives "?".
					switch(att.getValueOper(j)) {
						case 1: out += "ADD";break;
						case 2: out += "DELETE";break;
						case 0: out += "S_UNCHANGED";break;
						case -1: out += "S_UNDEFINED";break;								
						default: out += "?";break;
					}
					out += ", ";					
				}
				out+=newline;			
			}					
		}
			
		// starting connection parameters	
		out+=newline+"S_CONNPAR"+newline;
		Entry centry=tcb.getConnectorParameters();
		// Check null
		if (centry!=null) {
			name=centry.getAttributeNames();								
			String[] pname;
			for (int i=0; i<name.length; i++) {
				// Each top-level attribute name is treated as a connector name and used to fetch
				// that connector's own parameter Entry. Its attributes and then its properties are
				// printed.
				Entry pe = tcb.getConnectorParameters(name[i]);
				pname = pe.getAttributeNames();
				for (int j=0; j<pname.length; j++)
					out+="S_CONN <"+name[i]+">:"+"S_ATT <"+pname[j]+"> :"+": <"+pe.getAttribute(pname[j])+">"+newline;
				pname= pe.getPropertyNames();
				for (int j=0; j<pname.length; j++)
					out+="S_CONN"+name[i]+":"+"S_PROP"+pname[j]+":"+pe.getProperty(pname[j])+
					newline;
			}
		}
			
		// ALSETTINGS
		out+=newline+"S_ALSETTINGS"+newline;
		out+=tcb.getALSettings()+newline;
			
		return out;
	}
  
	public String getAgentID() {
		return agentID;
	}

	public void setAgentID(String id) {
		agentID = id;
	}

	public RMIExecRequest(TaskCallBlock t, String assemblyLineName) {
		super();		
		tcb = t;
		this.assemblyLineName = assemblyLineName;	
		// Starts empty; setConnectorPoolNames can later replace the whole table.
		connectorPoolIDX = new Hashtable();		
	}
	
	public Hashtable getConnectorPoolNames () {
		return connectorPoolIDX;
	}
	
	/**
	 * A repeated short name replaces the earlier pool ID. Hashtable throws NullPointerException
	 * for a null key or value.
	 */
	public void addNewConnector(String connectorShortName, String connectorPoolID) {
		connectorPoolIDX.put(connectorShortName, connectorPoolID);		
	}
	
	public TaskCallBlock getTaskCallBlock() {
		return tcb;
	}
	
	private Hashtable connectorPoolIDX; // <String (short-name>,String (connectorPoolID)>

	 
	public String getRequestType() {
		return RMI_EXEC_REQUEST;
	}	

	public String getAssemblyLineName() {
		return assemblyLineName;
	}
		
	public void setAssemblyLineName(String name) {
		assemblyLineName = name;
	}

	public void setConnectorPoolNames(Hashtable hastable) {
		this.connectorPoolIDX = hastable;
	}
	
	/**
	 * Given a file name as the first argument, prints the stored request, or "null" if reading
	 * failed. With no arguments it does nothing.
	 */
	public static void main(String argv[]) {
		if (argv.length != 0) {
			RMIExecRequest ri = deSerialize (argv[0]);
			System.out.println ("RMI EXECREQUSET: "+"\n"+ ri);
		}
	}


}
