/*
 * Records, for one person, the roles added, the roles removed and the role evaluation errors, each
 * kept in call order, and renders them as one XML Object element. Each of addRole, removeRole and
 * addError appends to its own list between an entry trace and an optional exit trace made through
 * RoleChangeLogEntryExit. The static initializer builds the join-point descriptors those traces
 * report and sets up the shared trace logger before any method can run. toXML, which toString also
 * returns, reads the three lists and emits one Attribute for each non-empty list.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.role.RoleError;
import com.ibm.itim.workflow.util.NameResolution;

import java.util.ArrayList;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RoleChangeLog
{

	/**
	 * Source of the Object name attribute; toXML calls getName on it, so it must be non-null by
	 * the time the log is rendered.
	 */
	private Person person = null;
	
	// ArrayList<Role>
	@SuppressWarnings("unchecked")
	private ArrayList addedRoles = null;
	
	// ArrayList<Role>
	@SuppressWarnings("unchecked")
	private ArrayList removedRoles = null;
	
	// ArrayList<RoleError>
	@SuppressWarnings("unchecked")
	private ArrayList errors = null;
	
	/**
	 * Shared by every instance; assigned through RoleChangeLogEntryExit.setTraceLogger during
	 * static initialization.
	 */
	public static com.ibm.log.PDLogger traceLogger;
	
	// static parts of the traced method executions
	private static final JoinPoint.StaticPart addRoleJoinPoint;
	private static final JoinPoint.StaticPart removeRoleJoinPoint;
	private static final JoinPoint.StaticPart addErrorJoinPoint;
	
	static
	{
		// Each descriptor names a traced method by its modifiers, name, declaring type, parameter
		// type and name, and void return, so entry and exit traces can report the method's class
		// and name.
		Factory factory = new Factory("RoleChangeLog.java", RoleChangeLog.class);
		addRoleJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-addRole-com.ibm.itim.workflowextensions.RoleChangeLog-com.ibm.itim.dataservices.model.domain.Role:-role:--void-"),
				54);
		removeRoleJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-removeRole-com.ibm.itim.workflowextensions.RoleChangeLog-com.ibm.itim.dataservices.model.domain.Role:-role:--void-"),
				62);
		addErrorJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-addError-com.ibm.itim.workflowextensions.RoleChangeLog-com.ibm.itim.role.RoleError:-err:--void-"),
				67);
		// Runs last, so the trace logger exists before any traced method's beforeEntry asks it for
		// its level.
		RoleChangeLogEntryExit.initTraceLogger_RoleChangeLog();
	}
	
	public RoleChangeLog(Person person)
	{
		this.person = person;
		// The lists start empty and accept duplicates and nulls in call order; toXML renders them
		// in that same order.
		this.addedRoles = new ArrayList();
		this.removedRoles = new ArrayList();
		this.errors = new ArrayList();
	}
	
	public void addRole(Role role)
	{
		// The runtime join point carries this object and the argument, so the entry trace can log
		// the role being added.
		JoinPoint point = Factory.makeJP(addRoleJoinPoint, this, this, role);
		RoleChangeLogEntryExit.aspectOf().beforeEntry(point);
		this.addedRoles.add(role);
		// The exit trace runs only if DEBUG_MAX was found loggable; that flag is static and
		// shared, so it holds the answer from the most recent beforeEntry call by any instance.
		if (RoleChangeLogEntryExit.loggingCheck9())
		{
			RoleChangeLogEntryExit.aspectOf().afterReturning(addRoleJoinPoint);
		}
	}
	
	public void removeRole(Role role)
	{
		JoinPoint point = Factory.makeJP(removeRoleJoinPoint, this, this, role);
		RoleChangeLogEntryExit.aspectOf().beforeEntry(point);
		this.removedRoles.add(role);
		if (RoleChangeLogEntryExit.loggingCheck9())
		{
			RoleChangeLogEntryExit.aspectOf().afterReturning(removeRoleJoinPoint);
		}
	}
	
	public void addError(RoleError err)
	{
		JoinPoint point = Factory.makeJP(addErrorJoinPoint, this, this, err);
		RoleChangeLogEntryExit.aspectOf().beforeEntry(point);
		this.errors.add(err);
		if (RoleChangeLogEntryExit.loggingCheck9())
		{
			RoleChangeLogEntryExit.aspectOf().afterReturning(addErrorJoinPoint);
		}
	}
	
	public String toString()
	{
		return this.toXML();
	}
	
	public String toXML()
	{
		// The buffer size is only an initial capacity; the buffer grows if the output is longer.
		StringBuffer xml = new StringBuffer(1952);
		String personName = person.getName();

		xml.append("<Object name=\"");
		xml.append(TextUtility.escapeSpecialCharacters(personName));
		xml.append("\">");

		// report new assignments
		if (this.addedRoles.size() > 0)
		{
			xml.append(
					"<Attribute name=\"role.changelog.new.dynamic.roles.assigned\" type=\"String\">");

			// For one added role named R, this yields an Attribute with name
			// role.changelog.new.dynamic.roles.assigned holding a single Scalar element containing
			// R.
			for (Iterator i = this.addedRoles.iterator(); i.hasNext();)
			{
				Role role = (Role) i.next();
				xml.append("<Scalar>");
				xml.append(TextUtility.escapeSpecialCharacters(role
						.getName()));
				xml.append("</Scalar>");
			}

			xml.append("</Attribute>");
		}

		// report removals
		if (this.removedRoles.size() > 0)
		{
			xml.append(
					"<Attribute name=\"role.changelog.dynamic.roles.removed\" type=\"String\">");

			for (Iterator i = this.removedRoles.iterator(); i.hasNext();)
			{
				Role role = (Role) i.next();
				xml.append("<Scalar>");
				xml.append(TextUtility.escapeSpecialCharacters(role
						.getName()));
				xml.append("</Scalar>");
			}

			xml.append("</Attribute>");
		}

		// report errors
		if (this.errors.size() > 0)
		{
			xml.append(
					"<Attribute name=\"role.changelog.failed.to.evaluate.roles\" type=\"String\">");

			for (Iterator i = this.errors.iterator(); i.hasNext();)
			{
				RoleError err = (RoleError) i.next();
				// The role name is resolved from the DN stored in the error; the name and the
				// exception message are escaped separately, so the colon between them stays a
				// literal separator.
				String roleName = NameResolution.getDynamicRoleName(err
						.getRoleDN());
				xml.append("<Scalar>");
				xml.append(TextUtility.escapeSpecialCharacters(roleName));
				xml.append(":");
				xml.append(TextUtility.escapeSpecialCharacters(err
						.getException().getMessage()));
				xml.append("</Scalar>");
			}

			xml.append("</Attribute>");
		}

		xml.append("</Object>");

		return xml.toString();
	}
	
}
