/*
 * Part of the stand-in for the app's server: loads what has no writer in the app (the banner, the
 * school-cloud feed, organisations and their notices, the help topics) from the data file
 * stubs/server/seed.json.
 */
package com.galnorix.schoolink.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

class Seed {

	static final String DIR = "stubs/server/";

	static void load(Store store) {
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "seed.json")), StandardCharsets.UTF_8));
			JSONObject banner = seed.getJSONObject("Banner");
			store.bannerImage = "files/" + store.addFile("image/png", Files.readAllBytes(Paths.get(DIR + banner.getString("ImageFile"))));
			store.bannerUrl = banner.getString("Page");
			store.bannerTitle = banner.getString("Title");
			store.bannerText = banner.getString("Text");
			JSONArray feed = seed.getJSONArray("Feed");
			for (int i = 0; i < feed.length(); i++) {
				JSONObject o = feed.getJSONObject(i);
				Store.FeedCard card = new Store.FeedCard();
				card.id = store.nextId();
				card.type = o.getInt("Type");
				card.title = o.getString("Title");
				card.time = o.getString("Time");
				JSONArray items = o.getJSONArray("List");
				for (int j = 0; j < items.length(); j++) {
					card.items.add(new String[] { items.getJSONObject(j).getString("Title"), items.getJSONObject(j).getString("Content") });
				}
				store.feed.add(card);
			}
			JSONArray orgs = seed.getJSONArray("Orgs");
			for (int i = 0; i < orgs.length(); i++) {
				JSONObject o = orgs.getJSONObject(i);
				Store.Org org = new Store.Org();
				org.id = store.nextId();
				org.name = o.getString("Name");
				org.intro = o.getString("Intro");
				org.type = o.getInt("Type");
				org.isAuth = o.getInt("IsAuth");
				JSONArray notices = o.getJSONArray("Notices");
				for (int j = 0; j < notices.length(); j++) {
					Store.OrgNotice n = new Store.OrgNotice();
					n.id = store.nextId();
					n.title = notices.getJSONObject(j).getString("Title");
					n.content = notices.getJSONObject(j).getString("Content");
					n.time = notices.getJSONObject(j).getString("Time");
					org.notices.add(n);
				}
				store.orgs.put(org.id, org);
			}
			JSONArray help = seed.getJSONArray("Help");
			for (int i = 0; i < help.length(); i++) {
				store.help.add(new String[] { help.getJSONObject(i).getString("Title"), help.getJSONObject(i).getString("Text") });
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the seed data", e);
		}
	}
}
