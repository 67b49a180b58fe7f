// Part of the stand-in for the report engine's SDK (com.crystaldecisions; the engine is not
// rebuilt), which holds the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Base of the stand-in's report parts: serializable, so that clone(true) and saving a document copy them whole. */
public class SDKObject implements Serializable {

	/**
	 * The deep flag is ignored: this stub always copies the whole graph, unlike the SDK's shallow
	 * clone(false).
	 */
	public Object clone(boolean deep) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
