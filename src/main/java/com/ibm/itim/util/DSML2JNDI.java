package com.ibm.itim.util;

import com.ibm.dsml2.parser.AddRequest;
import com.ibm.dsml2.parser.Attr;
import com.ibm.dsml2.parser.BatchRequest;
import com.ibm.dsml2.parser.BatchRequestTypeChoice;
import com.ibm.dsml2.parser.BatchRequestTypeChoiceItem;
import com.ibm.dsml2.parser.DelRequest;
import com.ibm.dsml2.parser.Modification;
import com.ibm.dsml2.parser.ModifyRequest;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.systemConfig.TemplateManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

public class DSML2JNDI {

	private DirContext ctx = null;
	private Collection fileNames = null;
	private Properties templateProps = null;
	private static String fileName_ = null;

	// private to prevent use of default constructor
	private DSML2JNDI() {
	}

	/**
	 * Constructor
	 * 
	 * @param ctx LDAP context
	 * @param fileNames Collection of DSML file names.
	 * @param templateProps template properties, or null to read the files directly
	 */

	public DSML2JNDI(Context ctx, Collection fileNames, Properties templateProps) {

		// The cast means the context passed in must be a DirContext; any other Context fails here
		// with a ClassCastException, not later.
		this.ctx = (DirContext) ctx;
		this.fileNames = fileNames;
		this.templateProps = templateProps;

	}

	/**
	 * Overloaded constructor
	 * 
	 * @param ctx LDAP context
	 * @param fileNames Collection of DSML file names.
	 */

	public DSML2JNDI(final Context ctx, final Collection fileNames)
	{
		this(ctx, fileNames, null);
	}

	/**
	 * Processes DSML files.
	 * 
	 * @throws Exception
	 */

	public void processData() throws NamingException, Exception {

		long start = System.currentTimeMillis();
		processFiles();

		long end = System.currentTimeMillis();
		long time = end - start;
		SystemLog.getInstance().logDebug(this, "Total time (milliseconds) taken to process all the files: " + time);

	}

	/**
	 * Processes Files by reading the local files, parsing them and using JNDI to update the
	 * directory.
	 * 
	 * @throws Exception
	 */

	private void processFiles() throws Exception {

		// Files are processed in the collection's iteration order, and each file's requests are
		// applied before the next file is read, so later files can depend on entries created by
		// earlier ones.
		Iterator e = fileNames.iterator();
		while (e.hasNext()) {
			String fileName = (String) e.next();
			String content = null;

			// read the string filling in the template data if applicable
			if (templateProps != null) {
				// read content through a template
				TemplateManager mgr = new TemplateManager(new File(fileName));
				// With template properties the file is read through the template manager, so
				// tokens are substituted before parsing; without them the raw bytes are parsed.
				content = mgr.createDocument(templateProps);
			} else {
				// read file directly, no need to substitute any tokens
				content = readFile(fileName);
			}

			// parse the content (into memory) and process; create new stream
			// from content String
			parseAndProcessDSML(new ByteArrayInputStream(content.getBytes()));
		}

	}

	/**
	 * Reads local DSML files into a string
	 * 
	 * @param fileName the name of the DSML file
	 * @return a String object
	 * @throws Exception
	 */
	public static String readFile(String fileName) throws Exception {

		// The name is kept in a static field only so the error message in parseAndProcessDSML can
		// name the file; it is shared by all instances, and template reads never set it.
		fileName_ = fileName;

		File file = new File(fileName);
		if (file != null && file.exists()) {
			FileInputStream fis = new FileInputStream(fileName);
			// available() is taken as the whole file size and a single read() is assumed to fill
			// the buffer.
			int size = fis.available();
			byte[] b = new byte[size];
			fis.read(b, 0, size);

			String content = new String(b);
			fis.close();
			return content;
		}

		// A missing file yields null, and processFiles then fails on content.getBytes() with a
		// NullPointerException.
		return null;
	}

	/**
	 * Parses DSML file and updates LDAP by using JNDI.
	 * 
	 * @param in input stream
	 * 
	 * @throws Exception
	 */

	public void parseAndProcessDSML(InputStream in) throws Exception {

		// Requests run in document order, and a failure partway stops the batch with the earlier
		// changes already in the directory.
		BatchRequest request = BatchRequest.unmarshal(new InputStreamReader(in));

		Enumeration choices = request.enumerateBatchRequestTypeChoice();

		while (choices.hasMoreElements()) {

			BatchRequestTypeChoice choice = (BatchRequestTypeChoice) choices.nextElement();
			BatchRequestTypeChoiceItem item = choice.getBatchRequestTypeChoiceItem();

			if (item.getAddRequest() != null) {

				addToDirectory(item.getAddRequest());

			} else if (item.getModifyRequest() != null) {

				modifyDirectory(item.getModifyRequest());

			} else if (item.getDelRequest() != null) {

				deleteFromDirectory(item.getDelRequest());

			} else {
				// Any other request kind aborts the whole file, not just that item.
				throw new Exception("INVALID ENTRY IN " + fileName_ + ". ONLY AddRequest, ModifyRequest AND DeleteRequest ARE ALLOWED.");
			}
		} // while

	} // end method parseAndProcessDSML()

	/**
	 * Adds an Entry to the Directory
	 * 
	 * @param addReq DSML add request
	 * @throws NamingException
	 */
	private void addToDirectory(AddRequest addReq) throws NamingException {

		BasicAttributes allAttrs = new BasicAttributes();

		Attr attrs[] = addReq.getAttr();

		for (int i = 0; i < attrs.length; i++) {

			// The second argument makes the attribute ordered, so values keep the order they have
			// in the DSML.
			BasicAttribute attr = new BasicAttribute(attrs[i].getName(), true);

			Enumeration vals = attrs[i].enumerateValue();

			while (vals.hasMoreElements()) {
				attr.add((String) vals.nextElement());
			}
			allAttrs.put(attr);
		}
		try {
			SystemLog.getInstance().logDebug(this, "adding " + addReq.getDn() + ":" + allAttrs);
			ctx.createSubcontext(addReq.getDn(), allAttrs);
		} catch (NameAlreadyBoundException nabe) {
			// An entry that already exists is logged and skipped; its attributes are not changed.
			SystemLog.getInstance().logError(this, null, nabe);
		}
	}

	/**
	 * Deletes object from the directory
	 * 
	 * @param delReq DSML delete request
	 * @throws NamingException
	 */

	private void deleteFromDirectory(DelRequest delReq) throws NamingException {

		try {
			SystemLog.getInstance().logDebug(this, "deleting " + delReq.getDn());
			ctx.destroySubcontext(delReq.getDn());
		} catch (NameNotFoundException nnfe) {
			// Deleting an entry that is not there is logged and ignored, so a delete file can be
			// run more than once.
			SystemLog.getInstance().logError(this, null, nnfe);
		}

	}

	private void modifyDirectory(ModifyRequest modReq) throws NamingException {

		Modification mods[] = modReq.getModification();

		ModificationItem modItems[] = new ModificationItem[mods.length];

		for (int i = 0; i < mods.length; i++) {

			int modCount = mods[i].getValueCount();

			BasicAttribute modAttr = new BasicAttribute(mods[i].getName());
			for (int j = 0; j < modCount; j++)
				modAttr.add(mods[i].getValue(j));

			int modOp = mods[i].getOperation().getType();

			// map the DSML operation type to the JNDI modification operation
			int op = -1;
			// DSML type 0 maps to ADD_ATTRIBUTE, 1 to REMOVE_ATTRIBUTE and 2 to REPLACE_ATTRIBUTE;
			// any other type leaves op at -1 for the ModificationItem.
			if (modOp == 0)
				op = DirContext.ADD_ATTRIBUTE;
			else if (modOp == 1)
				op = DirContext.REMOVE_ATTRIBUTE;
			else if (modOp == 2)
				op = DirContext.REPLACE_ATTRIBUTE;

			modItems[i] = new ModificationItem(op, modAttr);
		}

		try {
			SystemLog.getInstance().logDebug(this, "modifying " + modReq.getDn());
			// All modifications for one DN go in a single call; an AttributeInUseException is
			// logged and the rest of the batch still runs.
			ctx.modifyAttributes(modReq.getDn(), modItems);
		} catch (AttributeInUseException aiue) {
			SystemLog.getInstance().logError(this, null, aiue);
		}
	}

}
