package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.domain.PersonEntity;

/**
 * Analyzes the accounts of a person whose data changed against every policy that governs
 * the person, in the person data change enforcement context.
 */
public class PersonDataChangeAnalysis {

	private PersonEntity personEntity = null;

	public PersonDataChangeAnalysis(PersonEntity personEntity) {
		this.personEntity = personEntity;
	}

	/**
	 * @return the account actions that bring the accounts of the person into line with the
	 *         policies.
	 */
	public PersonAccountActions analyze() throws ModelIntegrityException, ModelCommunicationException,
			PolicyAnalysisException {
		// A new analysis is made on each call, so repeated calls share no state.
		PolicyChangeAnalysisForPerson personAnalysis = new PolicyChangeAnalysisForPerson();
		// The context is set before analyze, so the analysis runs as person data change
		// enforcement.
		personAnalysis.setAnalysisContext(IPolicyAnalysisContext.PERSON_DATA_CHANGE_ENFORCEMENT);
		return personAnalysis.analyze(personEntity);
	}
}
