package com.ibm.itim.apps.ejb.policy.simulation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDAO;

/**
 * The preview's analysis handler over the analysis table (needs MariaDB running): a preview whose
 * policy changes nothing (the analysis finds insignificant changes) ends complete, so its page stops
 * reloading and shows the result.
 */
public class PPPreviewAccountActionsHandlerTest {

	@Test
	public void previewWithoutChangesIsComplete() throws Exception {
		String id = PolicyAnalysisDAO.createSession(2, 0, 0);
		PPPreviewAccountActionsHandler handler = new PPPreviewAccountActionsHandler();
		handler.setAnalysisId(id);
		// Even with nothing significant to preview, the handler must move the summary to its final
		// status.
		handler.handleInsignificantChanges();
		assertEquals(4, new PPPreviewDAO().getSummary(id).getStatus());
	}
}
