/*
 * Part of the stand-in for the app's server: organisations (Org/...).
 */
package com.galnorix.schoolink.server;

import com.galnorix.schoolink.server.Store.User;

import org.json.JSONObject;

class Orgs {

	static void register(StubServer server, final Store store) {
		// 1 when an organisation the user follows has a notice the user has not read.
		server.route("Org/GetNewsType.ashx", r -> {
			User u = store.user(r);
			int bubble = 0;
			if (u != null) {
				for (Store.Org o : store.orgs.values()) {
					if (o.followers.contains(u.id)) {
						for (Store.OrgNotice n : o.notices) {
							bubble = n.readers.contains(u.id) ? bubble : 1;
						}
					}
				}
			}
			return new JSONObject().put("IsBubble", bubble);
		});
	}
}
