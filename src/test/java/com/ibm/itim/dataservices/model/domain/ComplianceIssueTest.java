package com.ibm.itim.dataservices.model.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Collections;

import org.junit.Test;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeValue;

public class ComplianceIssueTest {

	/** The issue stores the change under its own attributes; the operation keeps naming the changed attribute. */
	@Test
	public void operationKeepsItsAttributeName() {
		AttributeValue mail = new AttributeValue("mail", "ann@example.com");
		AttributeChangeOperation op = new AttributeChangeOperation();
		op.setModificationAction(AttributeChangeOperation.ADD_ACTION);
		op.setChangeData(Collections.singletonList(mail));
		ComplianceIssue issue = new ComplianceIssue(op);
		assertEquals("mail", mail.getName());
		assertEquals("mail", ((AttributeValue) issue.getOperation().getChangeData().iterator().next()).getName());
		assertEquals("mail", issue.getAttribute("erAttributeName").getString());
		assertEquals("ann@example.com", issue.getAttribute("erCustomData").getString());
	}

	/** An issue of a change and one without an operation (the account's generic issue) are not equal. */
	@Test
	public void issueWithoutOperationIsNotEqual() {
		AttributeChangeOperation op = new AttributeChangeOperation();
		op.setModificationAction(AttributeChangeOperation.ADD_ACTION);
		op.setChangeData(Collections.singletonList(new AttributeValue("mail", "ann@example.com")));
		ComplianceIssue issue = new ComplianceIssue(op);
		assertFalse(issue.equals(new ComplianceIssue()));
		assertFalse(new ComplianceIssue().equals(issue));
	}

	/** A disallowed issue and an allowed one of the same change are unequal both ways. */
	@Test
	public void disallowedIssueEqualsOnlyDisallowedOnes() {
		AttributeChangeOperation op = new AttributeChangeOperation();
		op.setModificationAction(AttributeChangeOperation.ADD_ACTION);
		op.setChangeData(Collections.singletonList(new AttributeValue("mail", "ann@example.com")));
		ComplianceIssue disallowed = new ComplianceIssue(op);
		disallowed.setIsDisallowed(true);
		assertFalse(disallowed.equals(new ComplianceIssue(op)));
		assertFalse(new ComplianceIssue(op).equals(disallowed));
	}
}
