/*
 * Exercises the migration managers end to end. ExportManager builds dependency graphs and writes
 * export files into bulk data storage. BulkDataServiceManager lists, reads, creates, writes and
 * deletes the stored files. ImportManager runs a difference and then an update against an uploaded
 * file. Exports and imports run asynchronously, so waitFor polls their status, the newest stored
 * file is picked by start time, and lastProcess polls enrole.PROCESS for the enforcement process
 * that an applied import starts.
 */
package com.ibm.itim.apps.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipInputStream;

import javax.sql.DataSource;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.ejb.migration.BulkDataDescriptor;
import com.ibm.itim.apps.ejb.migration.MigrationProcessStatus;
import com.ibm.itim.apps.provisioning.AccountManagerTest;
import com.ibm.itim.apps.provisioning.AccountRequestTest;
import com.ibm.itim.migration.ImportConflict;
import com.ibm.itim.sdo.impl.BasicDataGraph;
import com.ibm.itim.sdo.impl.BasicDataObject;
import com.ibm.itim.sdo.store.itim.model.ITIMLifecycleOperation;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyFactory;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.sdo.store.itim.model.ITIMProvisioningPolicy;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.InitialContextFactory;
import com.ibm.itim.webclient.migration.ExportDependenciesEvaluator;
import com.ibm.itim.webclient.migration.ExportItem;
import com.ibm.itim.webclient.migration.GraphSelectiveExport;
import com.ibm.itim.workflow.engine.WorkflowEngineTest;

import commonj.sdo.DataGraph;

/**
 * Export and import through ExportManager / ImportManager, logged in as the administrator.
 * Starts the test directory; needs MariaDB running.
 */
public class ExportManagerTest extends AdministratorSession {

	/** The graph of what a lifecycle operation depends on, as the export screen asks for it. */
	@Test
	public void dependenciesOfLifecycleOperation() throws Exception {
		ExportManager manager = new ExportManager(platform, subject);
		List operations = manager.getAllLifecycleOperations();
		assertFalse(operations.isEmpty());
		ITIMLifecycleOperation operation = (ITIMLifecycleOperation) operations.get(0);
		// Wraps the first lifecycle operation as a data object. The root of the returned graph
		// must carry the same actualName, which shows the operation itself heads the graph.
		DataGraph graph = manager.getDependencies(new BasicDataObject(operation));
		assertEquals(operation.getActualName(), graph.getRootObject().getString("actualName"));
	}

	/** A policy whose entitlement names a workflow: the workflow is among the policy's dependents and in the exported file. */
	@Test
	public void exportOfPolicyCarriesItsWorkflow() throws Exception {
		// Defines a workflow that only routes from START to END. The returned value is used as a
		// DN both for the directory change and for the entitlement.
		String workflow = WorkflowEngineTest.define("policyflow", "<PROCESSDEFINITION WORKFLOWID=\"EP\" NAME=\"policyflow\">"
				+ WorkflowEngineTest.route("START", null) + WorkflowEngineTest.route("END", null)
				+ WorkflowEngineTest.transition("START", "END") + "</PROCESSDEFINITION>");
		TestDirectory.start().modify("dn: " + workflow, "changetype: modify", "add: erparent", "erparent: " + AccountManagerTest.ROOT_ORG);
		// The entitlement targets the ITIM service with empty provisioning parameters and names
		// the workflow's DN.
		Entitlement entitlement = new Entitlement(0, new ServiceTarget(1, AccountRequestTest.ITIM_SERVICE), new ProvisioningParameters(),
				new DistinguishedName(workflow));
		// Creates the policy in the root organization with subtree scope and the one entitlement.
		// The DN it returns is looked up again, so the dependency graph is built from the stored
		// policy.
		DistinguishedName dn = new ProvisioningPolicyFactory().create(
				new OrganizationalContainerSearch().lookup(new DistinguishedName(AccountManagerTest.ROOT_ORG)),
				new ProvisioningPolicy("With flow", "With flow", "", "", true, ScopedPolicy.SUBTREE_SCOPE, 1,
						Collections.singletonList(new Membership(2, null)), Collections.singletonList(entitlement))).getDistinguishedName();
		ProvisioningPolicy policy = (ProvisioningPolicy) new ProvisioningPolicySearch().lookup(dn).getDirectoryObject();
		ExportManager export = new ExportManager(platform, subject);
		DataGraph graph = export.getDependencies(new BasicDataObject(new ITIMProvisioningPolicy(policy)));
		// the export screen lists the dependents of the selected policy
		ExportItem item = new ExportItem(dn.toString(), "With flow", "provisioningpolicy", "", null, false);
		List items = new ArrayList();
		items.add(item);
		// The evaluator adds the dependents found in the graph to items. The workflow must appear
		// with an empty DN, type workflowDefinition and its last flag true, as contains compares
		// them.
		new ExportDependenciesEvaluator(null, item, platform, subject).addDependencies(graph, items);
		assertTrue(items.toString(), items.contains(new ExportItem("", "policyflow", "workflowDefinition", null, null, true)));
		// the export of the list writes the workflow beside the policy
		export.export(new GraphSelectiveExport(items).getGraph());
		assertEquals(MigrationProcessStatus.COMPLETED_SUCCESS, waitFor(export, null));
		// read joins the entries of the newest stored file. ISO-8859-1 maps every byte to one
		// character, so the name elements can be found whatever bytes surround them.
		String file = new String(read(new BulkDataServiceManager(platform, subject)), "ISO-8859-1");
		assertTrue(file.indexOf("<name>With flow</name>") > 0 && file.indexOf("<name>policyflow</name>") > 0);
	}

	/** A policy without entitlements: the export screen reads its dependencies as for any policy. */
	@Test
	public void dependenciesOfPolicyWithoutEntitlements() throws Exception {
		// Creates the policy with an empty entitlement list. The graph must still come back rooted
		// at the policy, with a matching name.
		DistinguishedName dn = new ProvisioningPolicyFactory().create(
				new OrganizationalContainerSearch().lookup(new DistinguishedName(AccountManagerTest.ROOT_ORG)),
				new ProvisioningPolicy("No entitlements", "No entitlements", "", "", true, ScopedPolicy.SUBTREE_SCOPE, 1,
						Collections.singletonList(new Membership(2, null)), new ArrayList())).getDistinguishedName();
		ProvisioningPolicy policy = (ProvisioningPolicy) new ProvisioningPolicySearch().lookup(dn).getDirectoryObject();
		DataGraph graph = new ExportManager(platform, subject).getDependencies(new BasicDataObject(new ITIMProvisioningPolicy(policy)));
		assertEquals("No entitlements", graph.getRootObject().getString("name"));
	}

	/** The entries of the latest export file, one after the other. */
	static byte[] read(BulkDataServiceManager bulk) throws Exception {
		// Keeps the descriptor with the latest start time. With >=, a later descriptor with an
		// equal start time wins, and with no stored files exported stays null.
		BulkDataDescriptor exported = null;
		for (Iterator it = bulk.getAvailable().iterator(); it.hasNext();) {
			BulkDataDescriptor d = (BulkDataDescriptor) it.next();
			if (exported == null || d.getStartTime().compareTo(exported.getStartTime()) >= 0)
				exported = d;
		}
		// Copies every zip entry byte by byte into one buffer. The result is the entries
		// concatenated with nothing between them.
		ZipInputStream zip = new ZipInputStream(bulk.read(exported));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		while (zip.getNextEntry() != null)
			for (int b; (b = zip.read()) != -1;)
				bytes.write(b);
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * Reads the export's status when export is non-null, otherwise the import's, so exactly one of
	 * the two must be given.
	 */
	static MigrationProcessStatus waitFor(ExportManager export, ImportManager imp) throws Exception {
		// Polls every 200 ms for at most 60 s while the status is SUBMITTED or PROCESSING. When
		// time runs out, the status is returned even if the process is still running.
		long end = System.currentTimeMillis() + 60000;
		MigrationProcessStatus status;
		do {
			Thread.sleep(200);
			status = (export != null ? export.getStatus() : imp.getStatus()).getStatus();
		} while ((status.equals(MigrationProcessStatus.SUBMITTED) || status.equals(MigrationProcessStatus.PROCESSING))
				&& System.currentTimeMillis() < end);
		return status;
	}

	/** ID, STATE and RESULT_SUMMARY of the latest process of the type; with wait, once a newer one than last has ended (or after 20 s). */
	static String[] lastProcess(String type, String[] last, boolean wait) throws Exception {
		DataSource dataSource = (DataSource) InitialContextFactory.getInitialContext().lookup("enroleDataSource");
		String[] row = null;
		// Sleeps 200 ms after each attempt until 20 s have passed. Without wait, the first query
		// returns at once.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			Connection c = dataSource.getConnection();
			try {
				PreparedStatement ps = c.prepareStatement("SELECT ID, STATE, RESULT_SUMMARY FROM enrole.PROCESS WHERE TYPE = ? ORDER BY ID DESC");
				ps.setString(1, type);
				ResultSet rs = ps.executeQuery();
				// With no process of the type, the row is three nulls, so a caller sees a null ID.
				row = rs.next() ? new String[] {rs.getString(1), rs.getString(2), rs.getString(3)} : new String[3];
				// With wait, a row counts only once its ID differs from last[0] and its STATE is
				// C. So last must be non-null when wait is true, but it may hold null entries.
				if (!wait || (row[0] != null && !row[0].equals(last[0]) && "C".equals(row[1])))
					return row;
			} finally {
				c.close();
			}
		}
		// Past the deadline, the last row read is returned even though it has not ended.
		return row;
	}

	/** Exports the whole system, then imports the file as a client uploads it and runs the difference. */
	@Test
	public void exportedSystemImportsAsConflicts() throws Exception {
		AccountManagerTest.grantEveryone("ITIM for all", AccountRequestTest.ITIM_SERVICE);
		ExportManager export = new ExportManager(platform, subject);
		// Exports the whole system by passing a graph built from an empty map, which selects no
		// particular objects.
		export.export(new BasicDataGraph(new BasicDataObject(new HashMap())));
		assertEquals(MigrationProcessStatus.COMPLETED_SUCCESS, waitFor(export, null));
		BulkDataServiceManager bulk = new BulkDataServiceManager(platform, subject);
		BulkDataDescriptor exported = null;
		// Picks the newest file by start time, as read does, but copies the raw stored bytes
		// without unzipping them.
		for (Iterator it = bulk.getAvailable().iterator(); it.hasNext();) {
			BulkDataDescriptor d = (BulkDataDescriptor) it.next();
			if (exported == null || d.getStartTime().compareTo(exported.getStartTime()) >= 0)
				exported = d;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = bulk.read(exported);
		for (int b; (b = in.read()) != -1;)
			bytes.write(b);
		in.close();
		// The exported file is deleted once its bytes are in memory. The same bytes are stored
		// again below as a new upload.
		bulk.delete(exported);
		assertTrue(bytes.size() > 0);

		Date now = new Date();
		// The upload descriptor gives the name import.jar, the jar content type and the exact byte
		// count. The descriptor create returns is the one write fills.
		BulkDataDescriptor upload = bulk.create(new BulkDataDescriptor("import.jar", now, now, "application/x-jar", bytes.size()));
		OutputStream out = bulk.write(upload);
		out.write(bytes.toByteArray());
		out.close();
		ImportManager imp = new ImportManager(platform, subject);
		// The difference compares the uploaded file with the directory, and its conflicts are read
		// from the status only after it completes.
		imp.executeDifference(upload);
		assertEquals(MigrationProcessStatus.COMPLETED_SUCCESS, waitFor(null, imp));
		// every exported object stands in the directory already: each comes back as a conflict to resolve
		Collection names = new ArrayList();
		for (Iterator it = imp.getStatus().getConflicts().values().iterator(); it.hasNext();)
			names.add(((ImportConflict) it.next()).getObjectName());
		// The conflict names must include the ITIM service and an object named "add".
		assertTrue(names.toString(), names.contains("ITIM Service") && names.contains("add"));
		// applying the import starts the policy enforcement after an import (system process PE)
		String[] last = lastProcess("PE", null, false);
		// Applies the import with an empty map passed to executeUpdate.
		imp.executeUpdate(new HashMap());
		assertEquals(MigrationProcessStatus.COMPLETED_SUCCESS, waitFor(null, imp));
		String[] enforcement = lastProcess("PE", last, true);
		// The new process must end with STATE C and RESULT_SUMMARY SS, joined here into one
		// string.
		assertEquals("C SS", enforcement[1] + " " + enforcement[2]);
		// Removes the import's working data and the uploaded file. A leftover upload would
		// otherwise be among the files the newest-by-start-time loops choose from.
		imp.cleanUp();
		bulk.delete(upload);
	}
}
