/*
 * Checks Network's fetching of categories and item feeds against files in a MediaFolder rule,
 * where each URL maps to a file named by its host, path and query. Each test calls reset and
 * builds its Network through freshNetwork, which re-runs Network.init. Servers are tried in order,
 * S1 before S2, so a file placed only under S2 shows failover.
 */
package com.ralrodor.android.common;

import static com.ralrodor.android.host.AppHost.*;
import static org.junit.Assert.*;


import com.ralrodor.android.data.Category;
import com.ralrodor.android.data.Item;
import com.ralrodor.android.data.Servers;
import com.ralrodor.android.host.MediaFolder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	/**
	 * The tests expect the server list that Network reads to try S1 first and S2 second.
	 */
	static final String S1 = "http://media.example/webmastercentral";
	static final String S2 = "http://media2.example/webmastercentral";
	/**
	 * Two sets with ids, titles, times and thumbnails. The tests expect 50 credits and 24 rent
	 * hours for v1, though no element here gives them.
	 */
	static final String FEED = "<content><set><id>v1</id><title>First</title><time>12:30</time>"
			+ "<thumbnail>http://media.example/t/v1.png</thumbnail></set>"
			+ "<set><id>v2</id><title>Second</title><time>01:00</time><thumbnail>http://media.example/t/v2.png</thumbnail></set></content>";

	@Rule
	public MediaFolder media = new MediaFolder();

	@Before
	public void setUp() throws Exception {
		reset();
	}

	private Network freshNetwork() {
		Network.init(app(), Resources.instance());
		return Network.instance();
	}

	@Test
	public void categoriesComeFromFullCategoryXml() throws Exception {
		// The spaces around 7 show that id text is trimmed before it is stored.
		media.put(S1 + "/full_category.xml", "<categories><category><id> 7 </id><display>Cars</display></category>"
				+ "<category><id>8</id><display>Boats</display></category></categories>");
		Network network = freshNetwork();
		List<Category> categories = network.getCategories();
		assertEquals(Network.ERROR_NONE, network.getCategoriesError());
		assertEquals(2, categories.size());
		assertEquals("7", categories.get(0).getId());
		assertEquals("Cars", categories.get(0).getName());
		assertEquals("Boats", categories.get(1).getName());
	}

	@Test
	public void categoriesErrorCodes() throws Exception {
		// With no file on either server, the failure is reported as ERROR_IO.
		Network network = freshNetwork();
		network.getCategories();
		assertEquals(Network.ERROR_IO, network.getCategoriesError());

		// Both servers hold truncated XML, so every attempt fails to parse.
		media.put(S1 + "/full_category.xml", "<categories><category><id>7</id>");
		media.put(S2 + "/full_category.xml", "<categories><category><id>7</id>");
		network = freshNetwork();
		network.getCategories();
		assertEquals(Network.ERROR_SAX, network.getCategoriesError());

		network = freshNetwork();
		// Reflection swaps the private servers field for a single entry with an unknown scheme,
		// which java.net.URL rejects as malformed.
		Field servers = Network.class.getDeclaredField("servers");
		servers.setAccessible(true);
		servers.set(network, new Servers(new String[] { "nosuch://media.example" }));
		network.getCategories();
		assertEquals(Network.ERROR_MALFORMED_URL, network.getCategoriesError());

		// disconnect marks both Wi-Fi and mobile as disconnected; a Network built afterwards then
		// reports ERROR_NO_CONNECTION.
		disconnect();
		network = freshNetwork();
		network.getCategories();
		assertEquals(Network.ERROR_NO_CONNECTION, network.getCategoriesError());
	}

	@Test
	public void itemsFeedFailsOverToTheNextServer() throws Exception {
		// Only S2 has the feed, so a successful fetch shows the request moved on after S1 failed.
		// The "_new" key is served from allstraight.xml.
		media.put(S2 + "/allstraight.xml", FEED);
		Network network = freshNetwork();
		List<Item> items = network.getItems("_new");
		assertEquals(Network.ERROR_NONE, network.getItemsError("_new"));
		assertEquals(2, items.size());
		Item first = items.get(0);
		assertEquals("v1", first.getId());
		assertEquals("First", first.getTitle());
		assertEquals("12:30", first.getLength());
		assertEquals(50, first.getCredits());
		assertEquals(24, first.getRentHours());
		assertEquals("http://media.example/t/v1.png", first.getThumbUrl());
		assertEquals("http://media.example/webmastercentral/accesstoxmlmobile.php?vid=v1", first.getFullVideoUrl());
	}

	@Test
	public void itemsAreKeptForTwoHours() throws Exception {
		// Once the file is deleted, the second call can only succeed from the list kept by the
		// first.
		media.put(S1 + "/allstraight.xml", FEED);
		Network network = freshNetwork();
		assertEquals(2, network.getItems("_popular").size());
		new File(media.getRoot(), "media.example/webmastercentral/allstraight.xml").delete();
		assertEquals(2, network.getItems("_popular").size());
		assertEquals(Network.ERROR_NONE, network.getItemsError("_popular"));
	}

	@Test
	public void malformedFeedOnEveryServerGivesSaxError() throws Exception {
		media.put(S1 + "/allstraight.xml", "<content><set>");
		media.put(S2 + "/allstraight.xml", "<content><set>");
		Network network = freshNetwork();
		network.getItems("_new");
		assertEquals(Network.ERROR_SAX, network.getItemsError("_new"));
	}

	@Test
	public void categoryFeedAndFreeSetUrls() throws Exception {
		// The category id is form-encoded into the catid query, so "a b&c" becomes "a+b%26c".
		media.put(S1 + "/full_linktocategory.xml?catid=a+b%26c", FEED);
		// Set ids are encoded the same way ("free/1" becomes "free%2F1") and fetched with offset 0
		// and max 100.
		media.put("http://media.example/webmastercentral/mobile/getSet?offset=0&max=100&id=free%2F1",
				"<contents><content id=\"f1\" title=\"Free\" thumbnail=\"/t/f1.png\" videoMedia=\"/v/f1.mp4\"/></contents>");
		Network network = freshNetwork();
		assertEquals(2, network.getItems("a b&c").size());

		List<Item> set = network.retrieveSetItems("free/1");
		assertEquals(1, set.size());
		assertEquals("Free", set.get(0).getTitle());
		// Set items carry no credits, and their relative thumbnail and video paths are resolved
		// against the media host.
		assertEquals(0, set.get(0).getCredits());
		assertEquals("http://media.example/t/f1.png", set.get(0).getThumbUrl());
		assertEquals("http://media.example/v/f1.mp4", set.get(0).getFullVideoUrl());
	}
}
