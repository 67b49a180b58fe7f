/*
 * Keeps parsed operation definitions in a table keyed by each operation name, trimmed and
 * lower-cased, and turns a named operation into a TaskCallBlock. parse() registers one definition
 * under every name it declares, so several keys can share one definition object; clear() removes
 * all of those keys together, and exists() and buildTCB() look names up with the same
 * normalization. buildTCB() resolves every field mapping of the definition and its connectors
 * against the service, account and operation attribute maps through the two mapAttribute
 * overloads. It fills the initial work entry, assembly-line settings, connector parameters, a
 * pool-id table and properties. filterPassword() masks sensitive values in all trace output.
 */
package com.ibm.itim.remoteservices.provider.itdiprovider.servicedef;

import com.ibm.di.entry.Attribute;
import com.ibm.di.entry.Entry;
import com.ibm.di.server.TaskCallBlock;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ItdiServiceTrans {

	public static final String CLASS_NAME = ItdiServiceTrans.class.getName();
        
	public static final String version =
	"$Id: ItdiServiceTrans.java,v 1.7 2005/10/27 01:08:59 devuser Exp $";
	       
        private static final PDLogger traceLogger = JLogUtil.getTraceLogger( CLASS_NAME );                
	
        public static final String POOLIDTABLE = "POOLIDTABLE";
        
        private static final String    S_PARSINGSUCESS = "Parsing success=";
        
        private static final String S_OPR = "opr=";
        private static final String S_NORMLIZED = ", normalized=";
        private static final String S_OPERATION = ", Operation=";
        private static final String S_REMOVINGOPERATION = "Removing operation=";
        private static final String S_FOUND = " found=";
        private static final String S_OPERNOTFOUND = "operation name not found:";
        private static final String S_MAPPING = "mapping=";
        private static final String S_MAPPEDOATT = "mapped Operation attribute=";
        private static final String S_MAPPEDAATT = "mapped Account attribute=";
        private static final String S_OVERRIDEAATT = "override Account attribute=";
        private static final String S_MAPPEDATT = "mapped attribute=";
        private static final String         S_OPERINPVSIZE = "operation/inputV size=";
        private static final String        S_OPERPARVSIZE = "operation/parameterV size=";
        private static final String S_OPERDISVSIZE = "operation/dispatcherParameterV size=";
        private static final String        S_OPERCONVSIZE = "operation/connectorV size=";
        private static final String        S_CONINPVSIZE = "connector/cInputV size=";
        private static final String        S_CONPARVSIZE = "connector/cParameterV size=";
        private static final String        S_CONNAME = "conn_name=";
        private static final String S_CONDISPVSIZE = "connector/cDispatcherParameterV size=";
        private static final String        S_FOUNDPOOLID = "Found POOLID=";
        private static final String S_SETTINGCONPAR = "Setting connectorParameter dispatcherParam";
        private static final String        S_IWE = "IWE=";
        private static final String        S_POOLIDTABLESIZE = "PoolIDTable.size()=";

        private static final String             S_PARSED = "parsed=";
        private static final String S_SETTINGEVAL = "setting eval=";
        private static final String        S_ATTR = "attribute=";
        
        private static final String         S_MISSINGSOURCEANDDEFAULT = "Neither source or default is specified";
        private static final String       S_MISSINGPARSEDEF = "ParedDefault missing";
        private static final String       S_INVALIDOBJECTCODE = "Invalid Object code (neither of OO, AO, SO) in default entry: ";

        /**
         * Substrings matched against lower-cased attribute names in filterPassword; a name such as
         * "userPassword" contains "pass" and is masked.
         */
        static private final String[] PWD_Strings={"pwd","pass","paswd"};

        /**
         * Maps a normalized operation name to its OperationDefinitionType; aliases of one
         * definition point to the same object.
         */
        Hashtable operationTable=null;

	public ItdiServiceTrans(){
		operationTable = new Hashtable();
	}

	/**
	 * Names are registered even when odt.parse returns false, so the result must be checked by the
	 * caller; a name already present is simply replaced by the new definition under that key.
	 */
	public boolean parse(String XML) throws ServiceTransException{
	    final String METHOD_NAME="parse";
		boolean ret = false;
		OperationDefinitionType odt = new OperationDefinitionType();
		ret=odt.parse(XML);
		
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
		                S_PARSINGSUCESS + ret);
				
		SearchableVector name = odt.getName();
		for(int i=0;i<name.size();i++)
		{
			String operationName =(String)name.get(i);
			// Trim and lower-case make " AddUser " and "adduser" the same key, matching the
			// lookups in clear, exists and buildTCB.
			String normOperationName=operationName.trim().toLowerCase();
			operationTable.put(normOperationName,odt);
		}
		return ret;
	}

	/**
	 * Returns false when the name is unknown; otherwise removes the name together with every other
	 * name of the same definition, so its aliases stop resolving too.
	 */
	public boolean clear(String operationName)
	{
	     final String METHOD_NAME="clear";              
		boolean ret=false;
		// A null operationName throws NullPointerException here, as it does in exists and
		// buildTCB.
		String normOpertionName=operationName.trim().toLowerCase();
	
		OperationDefinitionType odt=(OperationDefinitionType)operationTable.get(normOpertionName);
		
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                        S_OPR + operationName + S_NORMLIZED + normOpertionName +
                        S_OPERATION + odt);
		
		if(odt==null)
		{
			ret=false;
		}
		else
		{
			ret=true;
			SearchableVector operations=odt.getName();
			for(int i=0;i<operations.size();i++)
			{
				String oprName=(String)operations.get(i);
			String normOprName=oprName.trim().toLowerCase();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
			                S_REMOVINGOPERATION + normOprName);			
			operationTable.remove(normOprName);
		    }
		}
		return ret;
	}
	
	public boolean exists(String operationName)
	{
	     final String METHOD_NAME="exists";              
		boolean ret=false;
		String normOpertionName=operationName.trim().toLowerCase();
	
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                        S_OPR + operationName + S_NORMLIZED + normOpertionName);		
		ret= operationTable.containsKey(normOpertionName);
		return ret;
	}

	/**
	 * Steps run in a fixed order: input mappings into the work entry, parameters into the work
	 * entry, dispatcher parameters into assembly-line settings, then each connector, then the
	 * pool-id table, properties and the work entry itself.
	 */
	public TaskCallBlock buildTCB(Properties serviceAttrib, Hashtable accountAttrib, Hashtable operationAttrib, String operationName) throws ServiceTransException{
	        final String  METHOD_NAME="buildTCB";
		TaskCallBlock tcb=new TaskCallBlock();
		Entry iwe=new Entry();
		Hashtable poolIDTable= new Hashtable();
		ServiceTransException ste=null;
		
		String normOpertionName=operationName.trim().toLowerCase();
		boolean ret= operationTable.containsKey(normOpertionName);
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
		        normOpertionName + S_FOUND + ret);
		// An operation that was never parsed, or was cleared, fails with type
		// OPERATION_NOT_LOADED.
		if(!ret) {
			ste=new ServiceTransException(normOpertionName,null);
			ste.setType("OPERATION_NOT_LOADED");
	   		throw ste;
		}
		
		OperationDefinitionType operationDefinition = (OperationDefinitionType)operationTable.get(normOpertionName);
		
		SearchableVector names = operationDefinition.getName();
		// A second check: the definition stored under the key must also answer to that key through
		// its own name list, otherwise the call fails with type OPERATION_TABLE_INCONSISTENT.
		if( names.get(normOpertionName)== null) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
			        normOpertionName + S_OPERNOTFOUND + normOpertionName);
			ste=new ServiceTransException(normOpertionName,null);
			ste.setType("OPERATION_TABLE_INCONSISTENT");
			throw ste;			
		}
		SearchableVector inputV=operationDefinition.getInput();
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,                
                      S_OPERINPVSIZE + inputV.size());
		MappedFieldDefinitionType mapping;
		Attribute attribute;
		// Each input mapping is resolved first against operationAttrib and always set; the account
		// result then replaces it only when its value is non-null and non-empty. Example:
		// operation gives "x" and account gives "", so "x" stays.
		for(int i=0;i<inputV.size();i++)
		{
			mapping=(MappedFieldDefinitionType)inputV.get(i);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
			        S_MAPPING + mapping);
			attribute=mapAttribute(mapping,operationAttrib);
	                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_MAPPEDOATT +
		                        attribute.getName() + ":" + filterPassword(attribute.getName(),attribute.getValue()));
				
			iwe.setAttribute(attribute);
			
		        attribute=mapAttribute(mapping,accountAttrib);
      	                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                                S_MAPPEDAATT + attribute.getName() + ":" + filterPassword(attribute.getName(),attribute.getValue()));

			if(attribute.getValue()!=null&&attribute.getValue().length()!=0){
			   traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                                                S_OVERRIDEAATT +
			                        attribute.getName() + ":" + filterPassword(attribute.getName(),attribute.getValue()));

			   iwe.setAttribute(attribute);
			}
		}

		SearchableVector parameterV=operationDefinition.getParameter();
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
		                        S_OPERPARVSIZE + parameterV.size());
		// Parameters come only from serviceAttrib; Properties is a Hashtable, so the two-argument
		// overload applies.
		for(int i=0;i<parameterV.size();i++)
		{
			mapping=(MappedFieldDefinitionType)parameterV.get(i);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
			        S_MAPPING + mapping);
			attribute=mapAttribute(mapping,serviceAttrib);
	                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_MAPPEDATT +
		                        attribute.getName() + ":" + filterPassword(attribute.getName(),attribute.getValue()));
		        iwe.setAttribute(attribute);
		}

		SearchableVector dispatcherParameterV=operationDefinition.getDispatcherParameter();
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
		                                S_OPERDISVSIZE + dispatcherParameterV.size());
		// Dispatcher parameters use the four-argument overload, which can evaluate defaults, and
		// only the first value is stored as an assembly-line setting under the mapping name.
		for(int i=0;i<dispatcherParameterV.size();i++)
                {
                        mapping=(MappedFieldDefinitionType)dispatcherParameterV.get(i);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
			S_MAPPING + mapping);
                        attribute=mapAttribute(mapping,serviceAttrib,accountAttrib,operationAttrib);
	                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_MAPPEDATT +
		                        attribute.getName() + ":" + filterPassword(attribute.getName(),attribute.getValue()));

                        tcb.setALSetting(mapping.getName(), attribute.getValue(0));
		}
		

		SearchableVector connectorV=operationDefinition.getConnector();
		
		
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
		        S_OPERCONVSIZE + connectorV.size());
		ConnectorType connector;
                 
		// For each connector, input mappings come from accountAttrib and parameter mappings from
		// serviceAttrib, each stored as a connector parameter under the connector's name.
		for(int i=0;i<connectorV.size();i++)
		{
			connector=(ConnectorType)connectorV.get(i);
			SearchableVector cInputV=connector.getInput();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_CONINPVSIZE + cInputV.size());
			for(int j=0;j<cInputV.size();j++)
			{
				mapping=(MappedFieldDefinitionType)cInputV.get(j);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
				        S_MAPPING + mapping);
				attribute=mapAttribute(mapping,accountAttrib);
		                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_MAPPEDATT +
			                        attribute.getName() + ":" + filterPassword(attribute.getName(),attribute.getValue()));
				tcb.setConnectorParameter(connector.getName(),mapping.getName(),attribute.getValue(0));
			}
			

			SearchableVector cParameterV=connector.getParameter();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
			        S_CONPARVSIZE + cParameterV.size());
			for(int j=0;j<cParameterV.size();j++)
			{
				mapping=(MappedFieldDefinitionType)cParameterV.get(j);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
				                              S_MAPPING + mapping);
				attribute=mapAttribute(mapping,serviceAttrib);

		                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_CONNAME +
				                connector.getName() + ","+
						S_MAPPEDATT +
			                        attribute.getName() + ":" + filterPassword(attribute.getName(),attribute.getValue()));

				tcb.setConnectorParameter(connector.getName(),mapping.getName(),attribute.getValue(0));
			}
			
			SearchableVector cDispatcherParameterV=connector.getDispatcherParameter();
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
			        S_CONDISPVSIZE + cDispatcherParameterV.size());
			// need a dispatcher parameter to dispatch to operations
                        Entry dispatcherParameter=new Entry();
			for(int j=0; j<cDispatcherParameterV.size();j++)
			{
				mapping=(MappedFieldDefinitionType)cDispatcherParameterV.get(j);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
				                S_MAPPING + mapping);
                                attribute=mapAttribute(mapping,serviceAttrib,accountAttrib,operationAttrib);
		                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
			                S_MAPPEDATT +
		                        attribute.getName() + ":" + filterPassword(attribute.getName(),attribute.getValue()));

                // A dispatcher parameter named POOLID, in any case, goes into the pool-id table
                // under the connector name instead of becoming a connector parameter; a later
                // POOLID for the same connector name overwrites the earlier one.
                if(attribute.getName().equalsIgnoreCase("POOLID")){
                       traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                       S_FOUNDPOOLID + attribute.getValue());

                        poolIDTable.put(connector.getName(), attribute.getValue());
		}
                               else {
		       // Every other dispatcher parameter is stored twice: as a single-valued connector
		       // parameter, and in full in the connector's dispatcher entry.
		       tcb.setConnectorParameter(connector.getName(),attribute.getName(),attribute.getValue(0));
		       dispatcherParameter.set(attribute);
		}
		                
			}
                      traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_SETTINGCONPAR + dispatcherParameter);
		       // Set for every connector, even when the entry is empty because it had no
		       // dispatcher parameters or only POOLID.
		       tcb.setConnectorParameter(connector.getName(),"DISPATCHERPARAMETER",dispatcherParameter);
		}

                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                        S_IWE + iwe);
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,  S_POOLIDTABLESIZE + 
                        poolIDTable.size());

		// Always set, even when no connector had a POOLID and the table is empty.
		tcb.setALSetting("INTERNAL_POOL_ID_TABLE", poolIDTable);
		
		// need to set the properties from the operationAttrib.
	        Enumeration en=operationAttrib.keys();
		while(en.hasMoreElements()) { 
		      Object key= en.nextElement();
		      Object value=operationAttrib.get(key);
		      tcb.setProperty(key, value);
		 }	
		tcb.setInitialWorkEntry(iwe);
		return tcb;
	}

	// map from the service attributes, falling back to the evaluated default
	static Attribute mapAttribute(MappedFieldDefinitionType mapping, Properties serviceAttrib, Hashtable accountAttrib, Hashtable operationAttrib){

	       // Returns the service value found under the lower-cased source name as is. Otherwise it
	       // evaluates the default. With no default, the attribute is returned with no value set,
	       // unlike the two-argument overload, which always sets one.
	       final String METHOD_NAME="mapAttribute";	        
	       Attribute attribute=new Attribute(mapping.getName());
	       attribute.setOper('u');
	       Object att;

	       if(mapping.getSource()!=null)
			if((att=serviceAttrib.get(mapping.getSource().toLowerCase()))!=null){
		 		attribute.setValue(att);
				return attribute;
	       		}
	       String def=mapping.get_default();
	       if(def==null){
		 traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
		      S_MISSINGSOURCEANDDEFAULT );
	       return attribute;
	       }

	       // the parsed default holds literal parts and [object code, attribute] references
               StringBuffer eval=new StringBuffer();
        
               // mapping.parse(false) runs while the trace message is being built, so the parse
               // happens at every trace level; removing this line also drops the parse that
               // getParsedDefault relies on.
               traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_PARSED +mapping.parse(false));

               Vector mapV=mapping.getParsedDefault();
               if(mapV==null) {
	              traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
		            S_MISSINGPARSEDEF);
		    return attribute;
            }

            // Each parsed part is either a literal, appended as is, or a two-element Vector of
            // object code and attribute name looked up without lower-casing. Example: parts "cn=",
            // [AO, uid], ",ou=x" with account uid "jdoe" give "cn=jdoe,ou=x". A missing key
            // appends the text "null", as StringBuffer.append does with a null Object.
            for(int i=0;i<mapV.size();i++){
		Object valTemp=mapV.get(i);
                Object val=null;
		if(valTemp instanceof Vector){
		String oc=(String)((Vector)valTemp).get(0);
                String at=(String)((Vector)valTemp).get(1);
		if(oc.equalsIgnoreCase("AO")) val=accountAttrib.get(at);
		else if(oc.equalsIgnoreCase("SO")) val=serviceAttrib.get(at);
		else if(oc.equalsIgnoreCase("OO")) val=operationAttrib.get(at);
		else { 
                   traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
		      S_INVALIDOBJECTCODE+ oc);
		   // An unknown object code contributes an empty string, and evaluation goes on with the
		   // next part.
		   val="";
			}
	 	        eval.append(val);
		}
		else {
		       eval.append(valTemp);
		}
	   }
           traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
	              S_SETTINGEVAL+ eval);
           attribute.setValue(eval.toString());
	   return attribute;
	}

    // map to attribute list
    static Attribute mapAttribute(MappedFieldDefinitionType mapping,Hashtable attribList){    
        // Looks up the lower-cased source name in attribList. Otherwise it falls back to the
        // default text taken literally, without evaluating references, and then to "". So the
        // returned attribute always has a value.
        final String METHOD_NAME="mapAttribute";
        Attribute attribute=new Attribute(mapping.getName());
        attribute.setOper('u');
        Object att=null;
        if(mapping.getSource()!=null && (att=attribList.get(mapping.getSource().toLowerCase()))!=null) attribute.setValue(att);
        else
        {
          String def=mapping.get_default();
          Object val="";
          if(def!=null) val=def;
          attribute.setValue(val);
        }
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                  S_ATTR + 
                          attribute.getName() + ":" + filterPassword(attribute.getName(),attribute.getValue()));                                
    
        return attribute;
    }


    /**
     * Every pattern is checked, and any match masks the value; a null name throws
     * NullPointerException. Example: "Password" lower-cases to "password", which contains "pass",
     * so "*******" is returned instead of the value.
     */
    public static Object filterPassword(String name, Object o) {
        final String METHOD_NAME = "filterPassword";
        boolean display = true;
        for (int i = 0; i < PWD_Strings.length; i++) {
            if (name.toLowerCase().indexOf(PWD_Strings[i]) != -1) {
                display = false;
            }
        }
        if (display) {
            return o;
        } else {
            return "*******";
        }
    }


    public static void lex(final Exception ex, final Object msg)
    {
    }
}
