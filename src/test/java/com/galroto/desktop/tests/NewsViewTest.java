/*
 * Tests the news view against a local feed server. setUp reads the server's port from a log in the
 * configuration area and routes HTTP through it as a manual proxy. The tests read the JSON file
 * named by the galroto.test.feed system property to know which entries to expect, and one test
 * rewrites that file and restores it afterwards. Another test switches proxies off so the feed
 * cannot be reached; tearDown turns them back on and closes the view so each test starts with a
 * fresh view.
 */
package com.galroto.desktop.tests;

import com.galroto.desktop.Activator;
import com.galroto.desktop.Messages;
import com.galroto.desktop.views.GalroToNewsView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.internal.IPreferenceConstants;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewsViewTest {

	private static final String VIEW_ID = "com.galroto.desktop.views.GalroToNewsView";
	/**
	 * Tooltip of the blog link shown above the entries; entryLinks uses it to leave that link out.
	 */
	private static final String BLOG_LINK = "http://blogs.vendor.example/";

	private IProxyService proxies;

	/** Points the platform's manual HTTP proxy at the feed stand-in, whose port run.sh logged. */
	@Before
	public void setUp() throws Exception {
		proxies = Activator.getDefault().getProxyService();
		Path log = Paths.get(Platform.getConfigurationLocation().getURL().getPath(), "feed-server.log");
		// The log must contain a line with listening on followed by a port number; the first match
		// is used.
		Matcher port = Pattern.compile("listening on (\\d+)").matcher(Files.readString(log));
		assertTrue(port.find());
		IProxyData http = proxies.getProxyData(IProxyData.HTTP_PROXY_TYPE);
		http.setHost("127.0.0.1");
		http.setPort(Integer.parseInt(port.group(1)));
		proxies.setProxyData(new IProxyData[] { http });
		// System proxies are disabled so the manual entry is the one in effect.
		proxies.setSystemProxiesEnabled(false);
		proxies.setProxiesEnabled(true);
		// Hiding the view first means the test's showView opens a new view instead of reusing one
		// left open.
		UI.hideView(VIEW_ID);
	}

	@After
	public void tearDown() throws Exception {
		proxies.setProxiesEnabled(true);
		UI.hideView(VIEW_ID);
	}

	@Test
	public void showsTheFirstTenEntriesThroughTheProxyAndOpensTheirLinks() throws Exception {
		JSONArray served = (JSONArray) new JSONParser().parse(Files.readString(feedFile()));
		// The served feed has twelve entries and the view shows ten, so only the first ten are
		// compared, in order.
		assertEquals(12, served.size());
		Composite view = openView();
		List<Hyperlink> links = entryLinks(view);
		List<String> labels = labelTexts(view);
		assertEquals(10, links.size());
		for (int i = 0; i < 10; i++) {
			JSONObject entry = (JSONObject) served.get(i);
			assertEquals(entry.get("title"), links.get(i).getText());
			assertEquals(entry.get("permalink"), links.get(i).getToolTipText());
			// Author and excerpt labels are checked only for presence, not for position.
			assertTrue(labels.contains("by " + entry.get("author")));
			assertTrue(labels.contains(entry.get("excerpt")));
		}
		Event enter = new Event();
		// A carriage return in a KeyDown event activates the hyperlink as the Enter key would, and
		// the third entry's permalink must then open in the browser.
		enter.character = '\r';
		links.get(2).notifyListeners(SWT.KeyDown, enter);
		UI.waitForBrowser((String) ((JSONObject) served.get(2)).get("permalink"));
	}

	@Test
	public void unknownFeedHostShowsTheErrorLineAndItsDetails() throws Exception {
		// With proxies off, the view's request for the feed fails and the view shows its error
		// line.
		proxies.setProxiesEnabled(false);
		Composite view = UI.viewControl(UI.showView(VIEW_ID));
		UI.waitFor("the error line", () -> labelTexts(view).contains(Messages.GalroToNewsView_6));
		assertEquals(0, entryLinks(view).size());
		ImageHyperlink details = UI.find(view, ImageHyperlink.class).get(0);
		assertEquals(Messages.GalroToNewsView_7, details.getText());
		List<String> shown = new ArrayList<String>();
		// Registered before the key event, because the details dialog opens while that event is
		// handled. The answer records the dialog's labels and closes it.
		UI.answerDialog(shell -> {
			shown.addAll(labelTexts(shell));
			shell.close();
		});
		Event enter = new Event();
		enter.character = '\r';
		details.notifyListeners(SWT.KeyDown, enter);
		// The collected texts form the failure message, so a mismatch shows what the dialog said.
		assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.startsWith(Messages.GalroToNewsView_8)));
	}

	@Test
	public void closingWhileTheFeedLoadsPutsTheRunInBackgroundPreferenceBack() throws Exception {
		IPreferenceStore prefs = WorkbenchPlugin.getDefault().getPreferenceStore();
		// Saved so the finally block can put back the value the test started with.
		String saved = prefs.getString(IPreferenceConstants.RUN_IN_BACKGROUND);
		try {
			prefs.putValue(IPreferenceConstants.RUN_IN_BACKGROUND, "false");
			UI.page().showView(VIEW_ID);
			// The preference is expected to read true while the feed loads; hiding the view during
			// the load must restore the false set above.
			assertTrue(prefs.getBoolean(IPreferenceConstants.RUN_IN_BACKGROUND));
			UI.hideView(VIEW_ID);
			UI.waitFor("the preference to be put back", () -> !prefs.getBoolean(IPreferenceConstants.RUN_IN_BACKGROUND));
		} finally {
			prefs.putValue(IPreferenceConstants.RUN_IN_BACKGROUND, saved);
		}
	}

	@Test
	public void refreshReloadsTheChangedFeed() throws Exception {
		Path feed = feedFile();
		String original = Files.readString(feed);
		try {
			Composite view = openView();
			// Two new entries replace the feed content; the original text is written back in
			// finally.
			Files.writeString(feed, "[" + entry("Fresh news") + "," + entry("More fresh news") + "]");
			IViewPart part = UI.page().findView(VIEW_ID);
			// Finds the refresh button by its tooltip and runs its action; every item that matches
			// is run.
			for (IContributionItem item : part.getViewSite().getActionBars().getToolBarManager().getItems()) {
				if (item instanceof ActionContributionItem
						&& Messages.GalroToNewsView_0.equals(((ActionContributionItem) item).getAction().getToolTipText())) {
					((ActionContributionItem) item).getAction().run();
				}
			}
			// Waits for the first new title, then compares the whole list, so any entry left over
			// from the old feed fails the check.
			UI.waitFor("the new entries", () -> titles(view).contains("Fresh news"));
			assertEquals(List.of("Fresh news", "More fresh news"), titles(view));
			assertTrue(labelTexts(view).contains("by Zoe Novak"));
		} finally {
			Files.writeString(feed, original);
		}
	}

	private static String entry(String title) {
		// Builds one JSON object with the given title and a fixed permalink, author and excerpt.
		// The title is not escaped, so it must not contain quotes.
		return "{\"title\": \"" + title + "\", \"permalink\": \"http://blogs.vendor.example/fresh\", "
				+ "\"author\": \"Zoe Novak\", \"excerpt\": \"Just in.\"}";
	}

	private static Path feedFile() {
		// Throws NullPointerException when the system property is not set.
		return Paths.get(System.getProperty("galroto.test.feed"));
	}

	private static Composite openView() throws Exception {
		IViewPart part = UI.showView(VIEW_ID);
		assertTrue(part instanceof GalroToNewsView);
		Composite view = UI.viewControl(part);
		// Returns once at least one entry link exists, because the entries appear only after the
		// feed has loaded.
		UI.waitFor("the feed entries", () -> entryLinks(view).size() > 0);
		return view;
	}

	/** The entry title links: every plain hyperlink but the blog link above them. */
	private static List<Hyperlink> entryLinks(Composite view) {
		List<Hyperlink> links = new ArrayList<Hyperlink>();
		for (Hyperlink link : UI.find(view, Hyperlink.class)) {
			// ImageHyperlink is a subclass of Hyperlink, so the error details link has to be
			// excluded explicitly.
			if (!(link instanceof ImageHyperlink) && !BLOG_LINK.equals(link.getToolTipText())) {
				links.add(link);
			}
		}
		return links;
	}

	private static List<String> titles(Composite view) {
		List<String> titles = new ArrayList<String>();
		for (Hyperlink link : entryLinks(view)) {
			titles.add(link.getText());
		}
		return titles;
	}

	private static List<String> labelTexts(Composite root) {
		List<String> texts = new ArrayList<String>();
		// Collects every Label under the root, in the order UI.find returns them.
		for (Label label : UI.find(root, Label.class)) {
			texts.add(label.getText());
		}
		return texts;
	}
}
