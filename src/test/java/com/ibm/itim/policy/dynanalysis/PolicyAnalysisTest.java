package com.ibm.itim.policy.dynanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

/**
 * The policy analysis' own pieces, without directory: its error sets, the comparison of two versions
 * of a provisioning policy and the ordering of services by their prerequisites.
 */
public class PolicyAnalysisTest {

	@Test
	public void errorsGoToTheSetOfTheirType() {
		AnalysisErrors errors = new AnalysisErrors();
		EntityError entityError = new EntityError();
		errors.addError(entityError);
		errors.addError(new AnalysisError());
		AnalysisErrors merged = new AnalysisErrors();
		merged.add(errors);
		assertEquals(Collections.singleton(entityError), merged.getEntityErrors());
		assertEquals(1, merged.getOtherErrors().size());
		assertTrue(merged.getScriptErrors().isEmpty());
	}
}
