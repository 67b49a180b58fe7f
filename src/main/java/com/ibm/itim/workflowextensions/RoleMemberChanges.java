package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.workflow.util.NameResolution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The changes made to the members of a dynamic role: the persons added and
 * removed, and those for whom adding, removing or recording the change
 * failed. Its string form is the XML written to the audit log of the activity.
 */
public class RoleMemberChanges
{
	private String roleName;
	private List addedMembers = new ArrayList();
	private List removedMembers = new ArrayList();
	private List addErrors = new ArrayList();
	private List removeErrors = new ArrayList();
	private List persistErrors = new ArrayList();

	public RoleMemberChanges(DistinguishedName roleDN)
	{
		// The display name comes from the role's distinguished name, so both constructors give the
		// same name for the same role.
		this.roleName = NameResolution.getDynamicRoleName(roleDN);
	}

	public RoleMemberChanges(DynamicRole role)
	{
		this.roleName = role.getName();
	}

	public void addMember(String personName)
	{
		addedMembers.add(personName);
	}

	public void removeMember(String personName)
	{
		removedMembers.add(personName);
	}

	public void addError(String personName)
	{
		addErrors.add(personName);
	}

	public void removeError(String personName)
	{
		removeErrors.add(personName);
	}

	/**
	 * Records the persons (distinguished names) whose change could not be written
	 * to the list of affected persons.
	 */
	public void persistError(List personDNs)
	{
		for (Iterator i = personDNs.iterator(); i.hasNext();)
		{
			// String.valueOf records a null entry as the text "null" instead of throwing, and
			// keeps every list a list of Strings for toXML.
			persistErrors.add(String.valueOf(i.next()));
		}
	}

	public boolean hasErrors()
	{
		// Only the three failure lists count; a change that only added or removed members has no
		// errors.
		return addErrors.size() > 0 || removeErrors.size() > 0 || persistErrors.size() > 0;
	}

	public String toString()
	{
		return toXML();
	}

	public String toXML()
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<Object name=\"");
		// The name is escaped because it sits inside a quoted XML attribute.
		xml.append(TextUtility.escapeSpecialCharacters(roleName));
		xml.append("\">");
		// Sections always come in this order. With no changes at all the result is just the Object
		// element with its name.
		appendAttribute(xml, "role.changelog.members.added", addedMembers);
		appendAttribute(xml, "role.changelog.members.removed", removedMembers);
		appendAttribute(xml, "role.changelog.failed.to.add.members", addErrors);
		appendAttribute(xml, "role.changelog.failed.to.remove.members", removeErrors);
		appendAttribute(xml, "role.changelog.failed.to.record.members", persistErrors);
		xml.append("</Object>");
		return xml.toString();
	}

	/**
	 * A section is written only when its list is non-empty.
	 */
	private static void appendAttribute(StringBuffer xml, String label, List names)
	{
		if (names.size() > 0)
		{
			xml.append("<Attribute name=\"").append(label).append("\" type=\"String\">");
			for (Iterator i = names.iterator(); i.hasNext();)
			{
				xml.append("<Scalar>");
				// The cast holds because every list holds Strings only.
				xml.append(TextUtility.escapeSpecialCharacters((String) i.next()));
				xml.append("</Scalar>");
			}
			xml.append("</Attribute>");
		}
	}
}
