package com.ibm.itim.apps.ejb.formdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Locale;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.EJBFactory;

/**
 * The form designer's calls of FormManager (FormManagerServlet): the first fetch of a profile's form
 * stores a default form template, a save replaces its XML. Starts the test directory; needs MariaDB running.
 */
public class FormManagerTest extends AdministratorSession {

	@Test
	public void fetchedTemplateIsStoredAndSaveReplacesIt() throws Exception {
		AuthenticationObject token = AuthenticationObjectExtractor.getAuthenticationObject(subject);
		FormManager manager = ((FormManagerHome) EJBFactory.getHome("enroleejb.FormManagerHome", FormManagerHome.class)).create();
		String template = manager.fetchFormTemplate(token, "Person", Locale.US);
		assertNotNull(template);
		assertNotNull(TestDirectory.start().getEntry("erformname=erPersonItem,ou=formTemplates,ou=itim,ou=enrole,dc=com"));
		String saved = template.replace("</page>", "<!-- saved --></page>");
		manager.saveFormTemplate(token, "Person", saved);
		assertEquals(saved, manager.fetchFormTemplate(token, "Person", Locale.US));
	}

	/** A save for a profile that has no stored template yet (business partner person) stores it. */
	@Test
	public void saveWithoutStoredTemplateStoresIt() throws Exception {
		AuthenticationObject token = AuthenticationObjectExtractor.getAuthenticationObject(subject);
		FormManager manager = ((FormManagerHome) EJBFactory.getHome("enroleejb.FormManagerHome", FormManagerHome.class)).create();
		String saved = "<page><body><!-- saved --></body></page>";
		manager.saveFormTemplate(token, "BPPerson", saved);
		assertEquals(saved, manager.fetchFormTemplate(token, "BPPerson", Locale.US));
	}
}
