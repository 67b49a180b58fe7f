package com.ibm.itim.webclient.policy.join.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.ibm.itim.apps.ejb.policy.PrivilegeRuleInfo;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.test.TestWebApp;
import com.ibm.itim.webclient.applet.ResultObj;
import com.ibm.itim.webclient.policy.join.PassbackPolicyData;

/**
 * The join directive editor's save, posted as the applet posts it to the running web application
 * ({@link TestWebApp}).
 */
public class ModifyJoinDirectiveServletTest {

	static boolean read;

	/** Any object other than the editor's policy data. */
	static class Note implements Serializable {
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			read = true;
		}
	}

	static HttpURLConnection post(Object object) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestWebApp.start() + "modify_join_directive").openConnection();
		c.setDoOutput(true);
		ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream());
		out.writeObject(object);
		out.close();
		return c;
	}

	/**
	 * The editor's policy data is read (and, with no session, answered as timed out); an object of
	 * another class is not read at all.
	 */
	@Test
	public void onlyThePolicyDataIsRead() throws Exception {
		JoinDirectiveInfo jdInfo = new JoinDirectiveInfo();
		jdInfo.setDN(new DistinguishedName("erglobalid=1,ou=policies,erglobalid=00000000000000000000,ou=enrole,dc=com"));
		jdInfo.setPrecedenceSequence(new ArrayList(Arrays.asList(new String[] {"a", "b"})));
		PassbackPolicyData data = new PassbackPolicyData();
		data.setJdInfo(jdInfo);
		data.setPrInfo(new PrivilegeRuleInfo());
		ResultObj result = (ResultObj) new ObjectInputStream(post(data).getInputStream()).readObject();
		assertEquals("sessionTimedOut", result.getMessage());

		post(new Note()).getResponseCode();
		assertFalse(read);
	}
}
