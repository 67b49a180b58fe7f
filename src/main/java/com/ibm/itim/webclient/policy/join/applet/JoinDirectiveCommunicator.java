/*
 * Sends the join directive applet's requests to the server and returns each reply as a ResultObj.
 * Every request puts a "target" parameter naming the operation into a parameter map. Read requests
 * go to the join_directive_communicator servlet through the private helper, modifyJoinDirective
 * sends a PassbackPolicyData object to the modify_join_directive servlet, and custom label lookups
 * go through getI18NHashTable. All of them use the servlet URL taken from JDTool when the
 * communicator is constructed.
 */
package com.ibm.itim.webclient.policy.join.applet;

import com.ibm.itim.webclient.applet.AppletCommunicator;
import com.ibm.itim.webclient.applet.ResultObj;
import com.ibm.itim.webclient.policy.join.PassbackPolicyData;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

class JoinDirectiveCommunicator extends AppletCommunicator {

	/** name of the web application */
	private static final String WEBAPP_PATH = "enrole";
	private static final String SERVLET_COMMUNICATOR = "join_directive_communicator";
	private static final String SERVLET_MODIFY_JD = "modify_join_directive";

	/**
	 * Read once at construction, so JDTool's applet code base must be set before any communicator
	 * is created, or getServletCodeBase throws.
	 */
	private URL m_servletCodeBase = JDTool.getServletCodeBase();


	ResultObj getServiceTypes( ) {

		Map paramsMap = new Hashtable();

		paramsMap.put("target", "getServiceTypes");

		ResultObj resultVal = connectToServletGetObject(paramsMap);


		return resultVal;
	}

	ResultObj getAllJoinDirectives( ) {

		// Passing null leaves the serviceType parameter out of the request.
		return getAllJoinDirectives(null);
	}

	ResultObj getAllJoinDirectives( String serviceType ) {

		Map paramsMap = new HashMap();

		paramsMap.put("target", "getAll");

		if (serviceType != null) {
		  paramsMap.put("serviceType", serviceType);
		}

		ResultObj resultVal = connectToServletGetObject(paramsMap);

		return resultVal;
	}

	ResultObj getAllowableValues(String attributeName ) {

		Map paramsMap = new HashMap();

		paramsMap.put("target", "getAllowableValuesMap");

	  paramsMap.put("attributeName", attributeName);

		ResultObj resultVal = connectToServletGetObject(paramsMap);

		return resultVal;
	}

	ResultObj modifyJoinDirective(
      PassbackPolicyData passbackPolicyInfo
  ){

		Map paramsMap = new Hashtable();

		paramsMap.put("target", "modifyJoinDirective");

		ResultObj resultVal = sendObjectToServletAndGetObject(
																		m_servletCodeBase,
																		SERVLET_MODIFY_JD,
																		paramsMap,
																		passbackPolicyInfo);

    return resultVal;
  }

  ResultObj getCustomLabelsHashTable(Collection keysCol) {

  	// Copies the keys into an ArrayList and asks for their translations under the name
  	// CustomLabels.
  	return getI18NHashTable(m_servletCodeBase, "CustomLabels", new ArrayList(keysCol));
  }

	private ResultObj connectToServletGetObject(Map paramsMap ) {
		return connectToServletGetObject(m_servletCodeBase, SERVLET_COMMUNICATOR, paramsMap);
	}
}
