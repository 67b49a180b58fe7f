// Part of the stand-in for the report server's SDK (com.crystaldecisions; the server is not rebuilt): a store in memory whose queries select objects by "Where PROP = value and ..." conditions.
package com.crystaldecisions.sdk.occa.infostore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginInfo;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginMgr;

public class InfoStore {

	private final List objects = new ArrayList();
	private final Map userIDs = new HashMap();
	private int lastID;

	public synchronized int userID(String user) {
		Integer id = (Integer)userIDs.get(user);
		if (id == null) {
			id = Integer.valueOf(++lastID);
			userIDs.put(user, id);
		}
		return id.intValue();
	}

	/** The store as the given user sees it: objects the user adds are the user's. */
	public IInfoStore forUser(final int userID) {
		return new IInfoStore() {
			public IInfoObjects query(String query) {
				return select(query);
			}

			public void commit(IInfoObjects changed) {
				InfoStore.this.commit((InfoObjects)changed);
			}

			public IInfoObjects newInfoObjectCollection() {
				return new InfoObjects(userID);
			}

			public IPluginMgr getPluginMgr() {
				return new IPluginMgr() {
					public IPluginInfo getPluginInfo(final String progID) {
						return new IPluginInfo() {
							public String getProgID() {
								return progID;
							}
						};
					}
				};
			}
		};
	}

	/**
	 * This stub reads only equality conditions after WHERE, joined by AND, and ignores the SELECT
	 * list and FROM, so every stored object that matches them is returned; the real query language
	 * also takes OR, LIKE, IN and ORDER BY.
	 */
	synchronized IInfoObjects select(String query) {
		Map conditions = new HashMap();
		int where = query.toLowerCase().indexOf(" where ");
		if (where >= 0) {
			String[] parts = query.substring(where + 7).split("(?i) and ");
			for (int i = 0; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				String value = parts[i].substring(eq + 1).trim();
				if (value.startsWith("'"))
					value = value.substring(1, value.length() - 1).replaceAll("''", "'");
				conditions.put(parts[i].substring(0, eq).trim().toUpperCase(), value);
			}
		}
		InfoObjects found = new InfoObjects(0);
		for (int i = 0; i < objects.size(); i++) {
			InfoObject object = (InfoObject)objects.get(i);
			boolean match = true;
			for (Iterator it = conditions.keySet().iterator(); match && it.hasNext();) {
				Object name = it.next();
				match = conditions.get(name).equals(object.properties.get(name));
			}
			if (match)
				found.add(object);
		}
		return found;
	}

	synchronized void commit(InfoObjects changed) {
		for (int i = 0; i < changed.size(); i++) {
			InfoObject object = (InfoObject)changed.get(i);
			if (object.getID() == 0) {
				object.properties.put("SI_ID", String.valueOf(++lastID));
				objects.add(object);
			}
		}
		objects.removeAll(changed.deleted);
		changed.deleted.clear();
	}
}
