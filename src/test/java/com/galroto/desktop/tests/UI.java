/*
 * Lets tests act on the workbench as a user would: open and hide views, search widget trees by
 * type or label, and send Show, Selection and Expand events straight to menus, trees and buttons.
 * spin and waitFor keep the event loop dispatching while a test waits, so posted work, timers and
 * dialogs make progress. Callers must be on the UI thread, since SWT widgets and
 * Display.getCurrent work only there.
 */
package com.galroto.desktop.tests;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import static org.junit.Assert.assertTrue;

/**
 * Drives the workbench's widgets from the tests, on the UI thread.
 */
public class UI {

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static IViewPart showView(String id) throws Exception {
		IViewPart view = page().showView(id);
		// Dispatches events for 200 ms so that work the new view posts runs before the caller
		// inspects it.
		spin(200);
		return view;
	}

	/** The view's own composite: the widget of the site's model part. */
	public static Composite viewControl(IViewPart part) throws Exception {
		// Both methods are looked up by name on the runtime classes, so this fails with
		// NoSuchMethodException where either class lacks that public method.
		Object model = part.getSite().getClass().getMethod("getModel").invoke(part.getSite());
		return (Composite) model.getClass().getMethod("getWidget").invoke(model);
	}

	public static void hideView(String id) {
		IViewPart part = page().findView(id);
		if (part != null) {
			page().hideView(part);
		}
	}

	/** Runs the event loop until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// A condition that already holds returns at once; the deadline is checked only after a
		// false result.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			spin(50);
		}
	}

	public static void spin(long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// readAndDispatch is false when nothing is pending; the 10 ms sleep then avoids
			// busy-waiting. An interrupt ends the spin early.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Hands the next dialog shell that opens to the answer, from inside its modal loop. */
	public static void answerDialog(Consumer<Shell> answer) {
		Display display = Display.getCurrent();
		// Shells open now are ignored, so only a shell created later counts as the dialog.
		List<Shell> before = Arrays.asList(display.getShells());
		// One-element arrays let the lambda reschedule itself and count its tries, since captured
		// locals must be effectively final.
		Runnable[] poll = new Runnable[1];
		int[] tries = { 0 };
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (!before.contains(shell) && shell.isVisible()) {
					answer.accept(shell);
					return;
				}
			}
			// Polls run with tries 0 to 100, so at most 101 polls over about ten seconds; after
			// that it gives up without failing.
			if (tries[0]++ < 100) {
				display.timerExec(100, poll[0]);
			}
		};
		// Call this before the action that opens the dialog, since opening a modal dialog blocks
		// until it closes.
		display.timerExec(100, poll[0]);
	}

	/**
	 * Depth first, parents before their children; a matching composite is still searched, and root
	 * itself is never included.
	 */
	public static <T> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	public static void click(Menu menu, String... path) {
		for (String text : path) {
			// Show lets menus that fill themselves in a show listener create their items before
			// the search.
			menu.notifyListeners(SWT.Show, new Event());
			// Mnemonic ampersands are stripped, so "&File" matches "File".
			MenuItem found = Arrays.stream(menu.getItems()).filter(i -> i.getText().replace("&", "").equals(text)).findFirst()
					.orElseThrow(() -> new AssertionError("no menu item " + text));
			// Only a leaf is selected, with its selection toggled first as a real click would; if
			// a leaf is not the last step, menu becomes null and the next step fails.
			if (found.getMenu() == null) {
				found.setSelection(!found.getSelection());
				found.notifyListeners(SWT.Selection, new Event());
			}
			menu = found.getMenu();
		}
	}

	public static TreeItem find(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			// Pre-order search: the first match wins, and null means none.
			TreeItem found = text.equals(item.getText()) ? item : find(item.getItems(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static TreeItem expand(Tree tree, String text) {
		TreeItem item = find(tree.getItems(), text);
		Event event = new Event();
		event.item = item;
		// Expand goes first so that children added by an expand listener exist; a missing text
		// leaves item null, and setExpanded then throws.
		tree.notifyListeners(SWT.Expand, event);
		item.setExpanded(true);
		return item;
	}

	public static void select(Tree tree, TreeItem... items) {
		// setSelection notifies no listeners, so Selection is sent by hand, naming the first item;
		// items must not be empty.
		tree.setSelection(items);
		Event event = new Event();
		event.item = items[0];
		tree.notifyListeners(SWT.Selection, event);
	}

	public static Button button(Composite root, String text) {
		for (Button button : find(root, Button.class)) {
			if (button.getText().replace("&", "").equals(text)) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static void click(Button button) {
		// The button's own selected state is left unchanged.
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The URLs that the browser stand-in was asked to open, from the file run.sh names. */
	public static List<String> browserLog() throws IOException {
		Path log = Paths.get(System.getenv("GALROTO_BROWSER_LOG"));
		// A missing log means no URL was opened yet.
		return Files.exists(log) ? Files.readAllLines(log) : new ArrayList<String>();
	}

	public static void waitForBrowser(String url) {
		waitFor("the browser to open " + url, () -> {
			try {
				return browserLog().contains(url);
			} catch (IOException e) {
				// A read error counts as not yet, so waitFor keeps polling until its deadline.
				return false;
			}
		});
	}
}
