/*
 * Checks Activator's shared API in a running workbench: extension lookups with the test fragment's
 * contributions, credential storage and legacy authorization info, listener notification, platform
 * proxy selection, fonts, images and favicon fetching. Secure storage, authorization info and
 * registered listeners are changed for good, while proxy settings, created files and local HTTP
 * servers are restored or removed in finally blocks.
 */
package com.galroto.desktop.tests;

import com.galroto.desktop.Activator;
import com.galroto.desktop.GalroToCredentialsStore;
import com.galroto.desktop.GalroToSiteRoot;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.IGalroToSiteProvider;
import com.galroto.desktop.ITreeListener;
import com.galroto.desktop.Proxy;
import com.galroto.desktop.tests.Fixtures.TestCeeSiteFactory;
import com.galroto.desktop.tests.Fixtures.TestPostCloneHelperProvider;
import com.galroto.desktop.tests.Fixtures.TestTreeListener;
import com.galroto.desktop.views.GalroToSiteView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The provider, factory and listener lookups and the API that Activator offers to the other plug-ins. */
public class ApiTest {

	/**
	 * TEST_ID must appear among all providers and among the visible ones; HIDDEN_ID is contributed
	 * yet must stay out of the visible providers.
	 */
	private static final String TEST_ID = "com.galroto.desktop.tests.TestSiteProvider", HIDDEN_ID = "com.galroto.cee.CeeSiteProvider";

	private static List<String> ids(IGalroToSiteProvider[] providers) {
		return Arrays.stream(providers).map(IGalroToSiteProvider::getId).collect(Collectors.toList());
	}

	// extension points, with the test fragment's contributions

	@Test
	public void extensionPointsGiveTheContributions() throws Exception {
		assertTrue(ids(Activator.getSiteProviders()).containsAll(List.of(TEST_ID, HIDDEN_ID)));
		assertTrue(ids(Activator.getVisibleSiteProviders()).contains(TEST_ID));
		assertFalse(ids(Activator.getVisibleSiteProviders()).contains(HIDDEN_ID));
		assertEquals("Test Sites", Activator.getSiteProvider(TEST_ID).getText());
		// Site texts from getSites: "Test Sites" must show and "Hidden Sites" must not.
		List<String> sites = Arrays.stream(Activator.getSites()).map(IGalroToSite::getText).collect(Collectors.toList());
		assertTrue(sites.contains("Test Sites"));
		assertFalse(sites.contains("Hidden Sites"));
		assertTrue(Activator.getCeeSiteFactory() instanceof TestCeeSiteFactory);
		// The same instance comes back on each call, so the factory is created once and then
		// reused.
		assertSame(Activator.getCeeSiteFactory(), Activator.getCeeSiteFactory());
		assertTrue(Activator.getPostCloneHelperProviders()[0] instanceof TestPostCloneHelperProvider);
		ITreeListener listener = Activator.getTreeListeners()[0];
		assertTrue(listener instanceof TestTreeListener);
		// Showing the view registers the contributed tree listener as a MouseDown listener on the
		// view's tree.
		GalroToSiteView view = (GalroToSiteView) UI.showView(Activator.SITE_VIEW_ID);
		assertTrue(Arrays.asList(view.getTreeViewer().getTree().getListeners(SWT.MouseDown)).contains(listener));
	}

	// credentials store

	@Test
	public void credentialsStoreReadsBackFromSecureStorage() {
		String node = Activator.getAuthorizationNodeName("http://secure.example/", "ann");
		// Saved with true, the password is read back by a new store instance, so it comes from
		// secure storage and not from the first store.
		new GalroToCredentialsStore().setPassword(node, "secret", true);
		assertEquals("secret", new GalroToCredentialsStore().getPassword(node, true));
	}

	@Test
	public void credentialsStoreKeepsUnsavedPasswordInMemoryOnly() {
		String node = Activator.getAuthorizationNodeName("http://memory.example/", "bob");
		GalroToCredentialsStore store = new GalroToCredentialsStore();
		store.setPassword(node, "saved", true);
		// Setting the unsaved password leaves no password for fresh stores in either mode, while
		// this store keeps it in memory.
		store.setPassword(node, "secret", false);
		assertEquals("secret", store.getPassword(node, false));
		assertNull(new GalroToCredentialsStore().getPassword(node, false));
		assertNull(new GalroToCredentialsStore().getPassword(node, true));
		// With any secure entry removed, the lookup with true can only answer from this store's
		// memory.
		SecurePreferencesFactory.getDefault().node(node).remove("password");
		assertEquals("secret", store.getPassword(node, true));
	}

	// legacy authorization info

	@Test
	public void authorizationInfoFoundForTheUser() throws Exception {
		Map<String, String> info = Map.of("password", "for ann");
		// Stored under the URL with the user appended, the info is found when asked for that user.
		Platform.addAuthorizationInfo(Activator.getAuthorizationInfoUrl("http://auth.example/svn", "ann"), "", "", info);
		assertEquals(info, Activator.getAuthorizationInfo("http://auth.example/svn", "ann"));
	}

	@Test
	public void authorizationInfoFallsBackToThePlainUrl() throws Exception {
		Map<String, String> info = Map.of("password", "for all");
		// No entry exists for carl, so the lookup falls back to the info stored under the plain
		// URL.
		Platform.addAuthorizationInfo(new URL("http://plain.example/svn"), "", "", info);
		assertEquals(info, Activator.getAuthorizationInfo("http://plain.example/svn", "carl"));
	}

	@Test
	public void authorizationNamesJoinUrlAndUser() throws Exception {
		assertEquals(new URL("http://auth.example/svn_ann"), Activator.getAuthorizationInfoUrl("http://auth.example/svn", "ann"));
		// With no path, host and port are kept and the user alone becomes the file part.
		URL rebuilt = Activator.getAuthorizationInfoUrl("http://auth.example:8080", "ann");
		assertEquals("auth.example", rebuilt.getHost());
		assertEquals(8080, rebuilt.getPort());
		assertEquals("ann", rebuilt.getFile());
		assertEquals("ann_http___auth.example_svn", Activator.getAuthorizationNodeName("http://auth.example/svn", "ann"));
	}

	// credentials validation listeners

	@Test
	public void credentialsValidationListenersCalledInOrder() {
		// Listeners are called in registration order with the site and the validity flag;
		// RepoNode's text is "Repository".
		List<String> calls = new ArrayList<String>();
		Activator.addCredentialsValidationListener((site, valid) -> calls.add("first " + site.getText() + " " + valid));
		Activator.addCredentialsValidationListener((site, valid) -> calls.add("second " + site.getText() + " " + valid));
		Activator.notifyCredentialsValidationListeners(new Fixtures.RepoNode(), true);
		assertEquals(List.of("first Repository true", "second Repository true"), calls);
	}

	// platform proxy

	@Test
	public void platformProxyFollowsTheProxySettings() throws Exception {
		IProxyService service = Activator.getDefault().getProxyService();
		// The proxy service's settings are global, so the enabled flag and the data are saved here
		// and restored in finally.
		boolean enabled = service.isProxiesEnabled();
		IProxyData[] saved = service.getProxyData();
		try {
			IProxyData http = service.getProxyData(IProxyData.HTTP_PROXY_TYPE);
			http.setHost("proxy.example");
			http.setPort(3128);
			IProxyData https = service.getProxyData(IProxyData.HTTPS_PROXY_TYPE);
			https.setHost("secure-proxy.example");
			https.setPort(3129);
			// Both types are set together and then enabled; the URL's scheme selects which one
			// getPlatformProxy returns.
			service.setProxyData(new IProxyData[] { http, https });
			service.setProxiesEnabled(true);
			Proxy proxy = Activator.getPlatformProxy("http://site.example/feed");
			assertEquals("proxy.example:3128", proxy.getHost() + ":" + proxy.getPort());
			proxy = Activator.getPlatformProxy("https://site.example/feed");
			assertEquals("secure-proxy.example:3129", proxy.getHost() + ":" + proxy.getPort());
			service.setProxiesEnabled(false);
			assertNull(Activator.getPlatformProxy("http://site.example/feed"));
		} finally {
			service.setProxyData(saved);
			service.setProxiesEnabled(enabled);
		}
	}

	// fonts and images

	@Test
	public void fontsHaveTheirStyles() {
		Activator plugin = Activator.getDefault();
		assertEquals(SWT.BOLD, plugin.getBoldFont().getFontData()[0].getStyle());
		assertEquals(SWT.BOLD | SWT.ITALIC, plugin.getDirtyFont().getFontData()[0].getStyle());
		assertEquals(SWT.ITALIC, plugin.getItalicFont().getFontData()[0].getStyle());
		// Off win32 no strikethrough font exists and hasStrikethrough is false; on win32 these
		// checks are skipped.
		if (!"win32".equals(SWT.getPlatform())) {
			assertNull(plugin.getStrikethroughFont());
			assertFalse(plugin.hasStrikethrough());
		}
	}

	@Test
	public void imagesOfTheRegistryAreFound() {
		// Keys include sub-folder paths such as ocn_links/forums.gif; each key is also the
		// assertion message, naming a missing image.
		for (String key : new String[] { "galroto16.png", "svn16.gif", "cubit16.gif", "windows_host.gif", "linux_host.gif",
				"unix_host.gif", "error.gif", "ocn_links/downloads.gif", "ocn_links/forums.gif", "ocn_links/training.gif",
				"ocn_links/newsletters.gif", "ocnsearch.gif", "newsite_wizban.png", "delete.gif", "checkmark.png", "save.gif" }) {
			assertNotNull(key, Activator.getImage(key));
		}
	}

	@Test
	public void imageFileNameIsTheFirstFreeOne() throws Exception {
		Activator.getImageFileName();
		File first = new File(Activator.getImageFileLocation(), "favIcon1");
		File second = new File(Activator.getImageFileLocation(), "favIcon2");
		try {
			// createNewFile returns false when the file already exists, so leftovers fail here;
			// with favIcon1 and favIcon2 present, the first free name is favIcon3.
			assertTrue(first.createNewFile() && second.createNewFile());
			assertEquals("favIcon3", Activator.getImageFileName());
		} finally {
			first.delete();
			second.delete();
		}
	}

	// favicons

	@Test
	public void faviconIsScaledAndCached() throws Exception {
		ImageLoader loader = new ImageLoader();
		// A 32 by 32 image with 24-bit direct colour and its red, green and blue masks, encoded as
		// PNG into memory.
		loader.data = new ImageData[] { new ImageData(32, 32, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		loader.save(png, SWT.IMAGE_PNG);
		// requests[0] counts hits on the server with an icon, requests[1] hits on the one without.
		int[] requests = new int[2];
		HttpServer withIcon = server(png.toByteArray(), requests, 0);
		HttpServer without = server(null, requests, 1);
		try {
			// Only /favicon.ico is served, so a non-null icon for "/some/path" shows that the icon
			// is asked for at the host root.
			String url = "http://127.0.0.1:" + withIcon.getAddress().getPort() + "/some/path";
			Image icon = GalroToSiteRoot.getFaviconForUrl(url);
			assertEquals(16, icon.getBounds().width);
			assertEquals(16, icon.getBounds().height);
			int served = requests[0];
			// A second call returns the same Image, and the final array check shows it made no
			// further request.
			assertSame(icon, GalroToSiteRoot.getFaviconForUrl(url));
			url = "http://127.0.0.1:" + without.getAddress().getPort() + "/some/path";
			assertNull(GalroToSiteRoot.getFaviconForUrl(url));
			int missed = requests[1];
			// A missing icon is cached as well: the repeated null lookup adds no request to
			// requests[1].
			assertNull(GalroToSiteRoot.getFaviconForUrl(url));
			assertArrayEquals(new int[] { served, missed }, requests);
			assertTrue(served > 0 && missed > 0);
		} finally {
			withIcon.stop(0);
			without.stop(0);
		}
	}

	/** Serves the icon at /favicon.ico (404 when null), counting the requests in requests[index]. */
	private static HttpServer server(byte[] icon, int[] requests, int index) throws Exception {
		// Port 0 binds a free port, which is read back through getAddress; backlog 0 takes the
		// system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests[index]++;
			boolean found = icon != null && exchange.getRequestURI().getPath().equals("/favicon.ico");
			// A length of -1 sends no body, so a 404 has empty content, and writing an empty array
			// then adds nothing.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? icon.length : -1);
			exchange.getResponseBody().write(found ? icon : new byte[0]);
			exchange.close();
		});
		server.start();
		return server;
	}
}
