/*
 * Drives the sites view through its tree, toolbar, view menu, context menu, delete handler and
 * drag and drop. It uses web sites added straight to the web site provider, together with the Test
 * Sites root from the fixture provider. Every added site's description starts with PREFIX and ends
 * with the instance's id, so names from separate tests do not collide and forgetWebSites can
 * discard just those sites after each test. Dialogs are answered through answer, which records a
 * failure instead of throwing inside the UI callback; check must run after the triggering action
 * to rethrow it in the test thread. The URL display and sort preferences are reset in finally.
 */
package com.galroto.desktop.tests;

import com.galroto.desktop.Activator;
import com.galroto.desktop.DelegatingGalroToSiteProvider;
import com.galroto.desktop.GalroToWebSiteProvider;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.IGalroToSiteProvider;
import com.galroto.desktop.Messages;
import com.galroto.desktop.SiteDragSourceListener;
import com.galroto.desktop.SiteDropAdapter;
import com.galroto.desktop.SiteTransfer;
import com.galroto.desktop.actions.NewGalroToSiteAction;
import com.galroto.desktop.actions.RefreshGalroToSitesAction;
import com.galroto.desktop.views.GalroToSiteView;
import com.galroto.desktop.wizards.IClosableWizard;
import com.galroto.desktop.wizards.NewGalroToSiteWizardFirstPage;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.After;
import org.junit.Test;

import static com.galroto.desktop.tests.UI.click;
import static com.galroto.desktop.tests.UI.expand;
import static com.galroto.desktop.tests.UI.find;
import static com.galroto.desktop.tests.UI.select;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SiteViewTest {

	private static final String PREFIX = "SiteViewTest ";
	/**
	 * The current nanosecond time in base 36. JUnit makes a new instance for each test method, so
	 * every test gets its own id to keep its site names apart from others in the same workspace.
	 */
	private final String id = Long.toString(System.nanoTime(), 36);

	@After
	public void forgetWebSites() {
		// Discards every provider site whose text starts with PREFIX, including sites left behind
		// by an earlier failed run.
		for (IGalroToSite site : web().getSites()) {
			if (site.getText().startsWith(PREFIX)) {
				site.discard();
			}
		}
		// Refreshes the view only if it is open, so the discarded sites drop out of the tree.
		if (GalroToSiteView.getView() != null) {
			GalroToSiteView.getView().refresh();
		}
	}

	@Test
	public void listsSitesOfVisibleProvidersSorted() throws Exception {
		add("B", "http://b-" + id + ".example/");
		add("A", "http://a-" + id + ".example/");
		// Hiding the view and showing it again builds the tree anew, so the two added sites appear
		// without a refresh.
		UI.page().hideView(view());
		Tree tree = view().getTreeViewer().getTree();
		List<String> texts = texts(tree.getItems());
		assertTrue(texts.containsAll(Arrays.asList("Test Sites", PREFIX + "A " + id, PREFIX + "B " + id)));
		assertFalse(texts.contains("Hidden Sites"));
		List<String> sorted = new ArrayList<String>(texts);
		// The top-level items must already be in the locale's collation order.
		sorted.sort(Collator.getInstance());
		assertEquals(sorted, texts);
		int events = Fixtures.TestTreeListener.events;
		// The fixture tree listener counts mouse-down events, so exactly one is added.
		tree.notifyListeners(SWT.MouseDown, new Event());
		assertEquals(events + 1, Fixtures.TestTreeListener.events);
	}

	@Test
	public void closedViewLeavesNoSelectionListenerOnTheWindow() throws Exception {
		UI.hideView(Activator.SITE_VIEW_ID);
		ISelectionService service = UI.page().getWorkbenchWindow().getSelectionService();
		// Reads the selection service's private post-selection listener list by reflection, which
		// depends on the implementation class having a field of that name.
		java.lang.reflect.Field field = service.getClass().getDeclaredField("postSelectionListeners");
		field.setAccessible(true);
		ListenerList<?> listeners = (ListenerList<?>) field.get(service);
		int before = listeners.size();
		view();
		// Opening the view adds one listener, and hiding it removes that one again.
		assertEquals(before + 1, listeners.size());
		UI.hideView(Activator.SITE_VIEW_ID);
		assertEquals(before, listeners.size());
	}

	@Test
	public void wizardListsPreconfiguredSitesBesideAProviderWithNone() throws Exception {
		Fixtures.TestSiteProvider none = new Fixtures.TestSiteProvider();
		none.setText("No Preconfigured Sites");
		Shell shell = new Shell();
		try {
			// Builds the wizard's first page in a bare shell, with the web provider and a provider
			// whose getPreconfiguredSites returns null.
			new NewGalroToSiteWizardFirstPage("first", "", null, new IGalroToSiteProvider[] {
					Activator.getSiteProvider("com.galroto.desktop.GalroToWebSiteProvider"), none }).createControl(shell);
			TreeItem[] items = UI.find(shell, Tree.class).get(0).getItems();
			// A preconfigured site is listed by its name followed by its URL in brackets.
			assertNotNull(find(items, "GalroTo Portal [http://www.portal.example/]"));
			assertNotNull(find(items, "No Preconfigured Sites"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void wizardAddsSiteThroughProvider() throws Exception {
		GalroToSiteView view = view();
		Throwable[] failure = new Throwable[1];
		// This answer goes to the new site wizard, which opens when the toolbar action runs below.
		answer(failure, shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			Tree types = UI.find(shell, Tree.class).get(0);
			select(types, find(types.getItems(), "Web Site"));
			assertTrue(UI.button(shell, "Next >").isEnabled());
			UI.click(UI.button(shell, "Next >"));
			Composite page = (Composite) dialog.getCurrentPage().getControl();
			UI.find(page, Combo.class).get(0).setText("http://wizard-" + id + ".example/");
			UI.find(page, Text.class).get(0).setText(PREFIX + "Wizard " + id);
			assertTrue(UI.button(shell, "Finish").isEnabled());
			((IClosableWizard) dialog).finishAndClose();
		});
		((NewGalroToSiteAction) toolBar(view, a -> a instanceof NewGalroToSiteAction)).run();
		check(failure);
		assertNotNull(find(view.getTreeViewer().getTree().getItems(), PREFIX + "Wizard " + id));
		// The URL was typed with a trailing slash, and the stored site is expected to keep it
		// without that slash.
		assertEquals("http://wizard-" + id + ".example", stored(PREFIX + "Wizard " + id).getSiteUrl());
	}

	@Test
	public void deleteAsksAndDiscards() throws Exception {
		GalroToSiteView view = viewWith("Discard", "http://discard-" + id + ".example/");
		Tree tree = view.getTreeViewer().getTree();
		select(tree, find(tree.getItems(), PREFIX + "Discard " + id));
		Throwable[] failure = new Throwable[1];
		// OK confirms the delete question.
		answer(failure, shell -> UI.click(UI.button(shell, "OK")));
		delete(view);
		check(failure);
		assertNull(find(tree.getItems(), PREFIX + "Discard " + id));
		assertNull(stored(PREFIX + "Discard " + id));
	}

	@Test
	public void deleteLeavesAMixOfDefaultAndOwnDeletionAlone() throws Exception {
		GalroToSiteView view = viewWith("Mixed", "http://mixed-" + id + ".example/");
		Tree tree = view.getTreeViewer().getTree();
		TreeItem own = find(expand(tree, "Test Sites").getItems(), "Own Delete");
		// The web site and the own-delete node are selected together; the delete must neither run
		// the node's own action nor discard the web site.
		select(tree, find(tree.getItems(), PREFIX + "Mixed " + id), own);
		int deletes = Fixtures.OwnDeleteNode.deletes;
		delete(view);
		assertEquals(deletes, Fixtures.OwnDeleteNode.deletes);
		assertNotNull(stored(PREFIX + "Mixed " + id));
		// With the own-delete node selected alone, the delete runs its action exactly once.
		select(tree, own);
		delete(view);
		assertEquals(deletes + 1, Fixtures.OwnDeleteNode.deletes);
	}

	@Test
	public void copyDetailsOfTwoSites() throws Exception {
		Tree tree = viewWith("Copy", "http://copy-" + id + ".example/").getTreeViewer().getTree();
		// Two sites are selected with the added one first, and each copy command writes their
		// details one per line in that order.
		select(tree, find(tree.getItems(), PREFIX + "Copy " + id), find(tree.getItems(), "Test Sites"));
		Clipboard clipboard = new Clipboard(tree.getDisplay());
		try {
			click(tree.getMenu(), "Copy Details", "Copy URL");
			// Copy URL joins the URLs with a newline; the second URL is the one TestSiteProvider
			// derives from the text Test Sites.
			assertEquals("http://copy-" + id + ".example/\nhttp://Test-Sites.example/", clipboard.getContents(TextTransfer.getInstance()));
			click(tree.getMenu(), "Copy Details", "Copy Summary and URL");
			assertEquals(PREFIX + "Copy " + id + "\nhttp://copy-" + id + ".example/\nTest Sites\nhttp://Test-Sites.example/",
					clipboard.getContents(TextTransfer.getInstance()));
		} finally {
			clipboard.dispose();
		}
	}

	@Test
	public void refreshShowsNewSiteAndCollapseAllCloses() throws Exception {
		GalroToSiteView view = view();
		Tree tree = view.getTreeViewer().getTree();
		add("Refresh", "http://refresh-" + id + ".example/");
		// The site was added through the provider only, so the open view does not show it until
		// Refresh runs.
		assertNull(find(tree.getItems(), PREFIX + "Refresh " + id));
		toolBar(view, a -> a instanceof RefreshGalroToSitesAction).run();
		assertNotNull(find(tree.getItems(), PREFIX + "Refresh " + id));
		TreeItem testSites = expand(tree, "Test Sites");
		assertTrue(testSites.getExpanded());
		// Collapse All is found by its text, not by its class.
		toolBar(view, a -> "Collapse All".equals(a.getText())).run();
		assertFalse(testSites.getExpanded());
	}

	@Test
	public void viewMenuShowsUrlAndSortsKeptInPreferences() throws Exception {
		// The URLs are chosen so that sorting by URL reverses A and B: B's host starts with a and
		// A's with z.
		String a = PREFIX + "A " + id, b = PREFIX + "B " + id, urlA = "http://z-" + id + ".example/", urlB = "http://a-" + id + ".example/";
		add("A", urlA);
		add("B", urlB);
		IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
		try {
			view().refresh();
			viewMenu("Show URL");
			assertTrue(prefs.getBoolean("pref_show_url"));
			// Show URL adds each site's URL in brackets after its label.
			assertOrder(a + " [" + urlA + "]", b + " [" + urlB + "]", "Test Sites [http://Test-Sites.example/]");
			viewMenu("Sort By", "Type");
			// As the assertions show, pref_site_seq holds the sort order: 0 for description, 1 for
			// type, 2 for URL.
			assertEquals(1, prefs.getInt("pref_site_seq"));
			assertOrder("Test Sites [http://Test-Sites.example/]", a + " [" + urlA + "]", b + " [" + urlB + "]");
			viewMenu("Sort By", "URL");
			assertEquals(2, prefs.getInt("pref_site_seq"));
			// Reopening the view must keep the URL sort from the preferences, and with that sort
			// the URL comes first in each label.
			UI.page().hideView(view());
			assertOrder("[" + urlB + "] " + b, "[http://Test-Sites.example/] Test Sites", "[" + urlA + "] " + a);
			viewMenu("Show URL");
			assertFalse(prefs.getBoolean("pref_show_url"));
			assertOrder(b, "Test Sites", a);
			viewMenu("Sort By", "Description");
			assertEquals(0, prefs.getInt("pref_site_seq"));
			assertOrder(a, b, "Test Sites");
		} finally {
			// Puts the defaults back even when a check fails, then hides the view so its next
			// opening reads them.
			prefs.setValue("pref_show_url", false);
			prefs.setValue("pref_site_seq", 0);
			UI.page().hideView(view());
		}
	}

	@Test
	public void doubleClickOpensUrlOrErrorDetails() throws Exception {
		Tree tree = viewWith("Open", "http://open-" + id + ".example/").getTreeViewer().getTree();
		// Double-clicking a web site opens its URL in the browser.
		doubleClick(tree, find(tree.getItems(), PREFIX + "Open " + id));
		UI.waitForBrowser("http://open-" + id + ".example/");
		TreeItem error = find(expand(tree, "Test Sites").getItems(), "broken node");
		String[] title = new String[1];
		Throwable[] failure = new Throwable[1];
		answer(failure, shell -> {
			title[0] = shell.getText();
			UI.click(UI.button(shell, "OK"));
		});
		// Double-clicking the error node opens an error details dialog, whose title the answer
		// records.
		doubleClick(tree, error);
		check(failure);
		assertEquals(Messages.ExceptionSite_errorDetails, title[0]);
	}

	@Test
	public void dropReachesAcceptingNodeAndDragHandsOverSites() throws Exception {
		GalroToSiteView view = view();
		Tree tree = view.getTreeViewer().getTree();
		TreeItem node = find(expand(tree, "Test Sites").getItems(), "Drop Here");
		// Picks the plug-in's drop adapter out of all the listeners on the tree's DropTarget.
		DropTargetListener adapter = Arrays.stream(((DropTarget) tree.getData(DND.DROP_TARGET_KEY)).getDropListeners())
				.filter(l -> l instanceof SiteDropAdapter).findFirst().get();
		DropTargetEvent drop = event(DropTargetEvent.class, tree);
		Rectangle bounds = node.getBounds();
		// Drop coordinates are display coordinates, so the centre of the node is converted from
		// tree coordinates.
		Point at = tree.toDisplay(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		drop.item = node;
		drop.x = at.x;
		drop.y = at.y;
		// Copy is both offered and chosen; dragOver must leave DROP_COPY as the chosen operation,
		// since the node accepts any drop.
		drop.detail = drop.operations = DND.DROP_COPY;
		drop.dataTypes = SiteTransfer.getInstance().getSupportedTypes();
		drop.currentDataType = drop.dataTypes[0];
		// An empty array of sites is enough, because DropNode only records the event.
		drop.data = new IGalroToSite[0];
		// Cleared so that the same-event check below passes only if this drop reached the node.
		Fixtures.DropNode.dropped = null;
		adapter.dragEnter(drop);
		adapter.dragOver(drop);
		assertEquals(DND.DROP_COPY, drop.detail);
		adapter.dropAccept(drop);
		adapter.drop(drop);
		assertSame(drop, Fixtures.DropNode.dropped);

		// The root and one of its children are dragged together.
		TreeItem[] dragged = { find(tree.getItems(), "Test Sites"), node };
		select(tree, dragged);
		DragSourceListener source = Arrays.stream(((DragSource) tree.getData(DND.DRAG_SOURCE_KEY)).getDragListeners())
				.filter(l -> l instanceof SiteDragSourceListener).findFirst().get();
		DragSourceEvent drag = event(DragSourceEvent.class, tree);
		drag.doit = true;
		source.dragStart(drag);
		assertTrue(drag.doit);
		// dragStart must keep doit true and record the selected sites as the view's dragged sites,
		// root first.
		assertArrayEquals(new Object[] { dragged[0].getData(), node.getData() }, GalroToSiteView.getView().getDraggedSites());
		drag.dataType = SiteTransfer.getInstance().getSupportedTypes()[0];
		source.dragSetData(drag);
		// dragSetData hands over the same sites as the event data.
		assertArrayEquals(GalroToSiteView.getView().getDraggedSites(), (Object[]) drag.data);
	}

	private static GalroToWebSiteProvider web() {
		// The registered provider is a delegating wrapper, and the web site provider is its
		// delegate.
		return (GalroToWebSiteProvider) ((DelegatingGalroToSiteProvider) Activator
				.getSiteProvider("com.galroto.desktop.GalroToWebSiteProvider")).getDelegate();
	}

	private void add(String name, String url) {
		Properties properties = new Properties();
		properties.setProperty("url", url);
		properties.setProperty("description", PREFIX + name + " " + id);
		// The result of addSite2 must not be null.
		assertNotNull(web().addSite2(properties));
	}

	/** Adds a web site and shows it in the refreshed view. */
	private GalroToSiteView viewWith(String name, String url) throws Exception {
		add(name, url);
		GalroToSiteView view = view();
		view.refresh();
		return view;
	}

	/** Runs the view's Delete action, as the Delete key does. */
	private static void delete(GalroToSiteView view) {
		// Runs the global delete handler directly, so no key event is needed.
		view.getViewSite().getActionBars().getGlobalActionHandler(ActionFactory.DELETE.getId()).run();
	}

	private static IGalroToSite stored(String text) {
		// Looks up a stored site by its text and gives null when none matches.
		return Arrays.stream(web().getSites()).filter(s -> text.equals(s.getText())).findFirst().orElse(null);
	}

	private static GalroToSiteView view() throws Exception {
		return (GalroToSiteView) UI.showView(Activator.SITE_VIEW_ID);
	}

	private static IAction toolBar(GalroToSiteView view, Predicate<IAction> which) {
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && which.test(((ActionContributionItem) item).getAction())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		// If no toolbar action matches, the test fails.
		throw new AssertionError("no tool bar action");
	}

	/** Opens the view menu as its drop-down does and selects the entry along the path. */
	private static void viewMenu(String... path) throws Exception {
		GalroToSiteView view = view();
		MenuManager manager = (MenuManager) view.getViewSite().getActionBars().getMenuManager();
		// Builds a menu on the tree from the view menu manager and clicks through the path, for
		// example Sort By and then Type.
		click(manager.createContextMenu(view.getTreeViewer().getTree()), path);
	}

	private static void assertOrder(String... labels) throws Exception {
		List<String> texts = texts(view().getTreeViewer().getTree().getItems());
		for (int i = 0; i < labels.length; i++) {
			assertTrue(labels[i] + " in " + texts, texts.contains(labels[i]));
			// Each label must be present and must come after the previous one; other items may sit
			// between them.
			assertTrue(texts.toString(), i == 0 || texts.indexOf(labels[i - 1]) < texts.indexOf(labels[i]));
		}
	}

	private static List<String> texts(TreeItem[] items) {
		List<String> texts = new ArrayList<String>();
		for (TreeItem item : items) {
			texts.add(item.getText());
		}
		return texts;
	}

	private static void doubleClick(Tree tree, TreeItem item) {
		select(tree, item);
		Event event = new Event();
		event.item = item;
		// DefaultSelection is the event SWT sends on a double-click, so the tree's listeners take
		// this as one.
		tree.notifyListeners(SWT.DefaultSelection, event);
	}

	/** Answers the next dialog; a failing answer closes it and is kept for check(). */
	private static void answer(Throwable[] failure, Consumer<Shell> answer) {
		UI.answerDialog(shell -> {
			try {
				answer.accept(shell);
				// A dialog still open after the answer also counts as a failure.
				assertTrue("the dialog is still open", shell.isDisposed());
			} catch (Throwable t) {
				failure[0] = t;
				// Closing the dialog lets the blocked call in the test return, so check can then
				// report the failure.
				shell.close();
			}
		});
	}

	private static void check(Throwable[] failure) {
		if (failure[0] != null) {
			// Wraps the recorded failure so the test fails with it as the cause.
			throw new AssertionError(failure[0]);
		}
	}

	/** DND events are built from SWT's package-private DNDEvent, as SWT itself does. */
	private static <T> T event(Class<T> type, Widget widget) throws Exception {
		// The event type's first public constructor takes the package-private DNDEvent; that
		// class's no-argument constructor is made accessible to build one.
		Class<?> dndEvent = type.getConstructors()[0].getParameterTypes()[0];
		java.lang.reflect.Constructor<?> constructor = dndEvent.getDeclaredConstructor();
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance();
		event.widget = widget;
		event.display = widget.getDisplay();
		// The widget and display are set on the raw event before it is wrapped, because the typed
		// event copies its fields from that event.
		return type.getConstructor(dndEvent).newInstance(event);
	}
}
