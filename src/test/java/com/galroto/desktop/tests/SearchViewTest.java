/*
 * Tests the search view's site combo, its Go button and its site configuration dialog, with the
 * list of search sites stored through SearchSite. Methods run in ascending name order, and the
 * seeding test expects the view not to have been opened before it. Later tests expect the five
 * defaults to still be the stored list, so a test that adds or removes sites puts the list back.
 * Dialog tests register an answer with UI.answerDialog before the click that opens the dialog, and
 * close the dialog in finally so a failed check does not leave the test waiting.
 */
package com.galroto.desktop.tests;

import com.galroto.desktop.Messages;
import com.galroto.desktop.SearchSite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchViewTest {

	private static final String VIEW_ID = "com.galroto.desktop.views.GalroToSearchView";
	/**
	 * The seeded site tags in combo order; later tests compare the stored sites against this list.
	 */
	private static final String[] DEFAULTS = { "openGalroTo", "tigris.org", "java.net", "Dev2Dev", "openoffice.org" };

	@After
	public void tearDown() {
		UI.hideView(VIEW_ID);
	}

	/** Runs first: the default sites are seeded on the view's first opening only. */
	@Test
	public void a_firstOpeningSeedsTheDefaultSitesOnce() throws Exception {
		Combo sites = UI.find(openView(), Combo.class).get(0);
		assertArrayEquals(DEFAULTS, sites.getItems());
		// On the first opening the first default is the selected site.
		assertEquals("openGalroTo", sites.getText());
		UI.hideView(VIEW_ID);
		// Reopening shows the same five items, so the defaults were not added a second time.
		assertArrayEquals(DEFAULTS, UI.find(openView(), Combo.class).get(0).getItems());
		assertEquals(5, SearchSite.getSearchSites().length);
	}

	@Test
	public void searchOpensTheSelectedSiteWithTheWordsEncodedAndRemembersTheSite() throws Exception {
		Composite view = openView();
		Combo sites = UI.find(view, Combo.class).get(0);
		sites.select(sites.indexOf("java.net"));
		// select alone sends no event, so Selection is sent by hand to make the view take the
		// choice as the user's.
		sites.notifyListeners(SWT.Selection, new Event());
		UI.find(view, Text.class).get(0).setText("two words");
		UI.click(UI.button(view, Messages.GalroToSearchView_go));
		// The space in the query comes out as a plus sign, as URL form encoding writes it.
		UI.waitForBrowser("https://www.dev.java.net/?query=two+words&scope=All+Projects");
		UI.hideView(VIEW_ID);
		// After reopening, the site used last is selected again.
		assertEquals("java.net", UI.find(openView(), Combo.class).get(0).getText());
	}

	@Test
	public void goNeedsBothSearchTextAndSite() throws Exception {
		Composite view = openView();
		Text text = UI.find(view, Text.class).get(0);
		Button go = UI.button(view, Messages.GalroToSearchView_go);
		// Go is off with empty text, on with text, and off again when the text is only spaces.
		assertFalse(go.getEnabled());
		text.setText("svn");
		assertTrue(go.getEnabled());
		text.setText("   ");
		assertFalse(go.getEnabled());
		UI.hideView(VIEW_ID);
		// With every site removed the defaults are not seeded again and the combo stays empty.
		SearchSite[] saved = SearchSite.getSearchSites();
		for (SearchSite site : saved) {
			site.removeSite();
		}
		try {
			view = openView();
			assertEquals(0, UI.find(view, Combo.class).get(0).getItemCount());
			assertEquals(0, SearchSite.getSearchSites().length);
			UI.find(view, Text.class).get(0).setText("svn");
			assertFalse(UI.button(view, Messages.GalroToSearchView_go).getEnabled());
		} finally {
			UI.hideView(VIEW_ID);
			// Any sites present at this point are removed first, so the restore leaves exactly the
			// saved list.
			for (SearchSite site : SearchSite.getSearchSites()) {
				site.removeSite();
			}
			for (SearchSite site : saved) {
				site.addSite();
			}
		}
	}

	@Test
	public void sitesAddedAndRemovedInTheDialogLastAcrossAReload() throws Exception {
		// Records whether OK was enabled with no fields filled, with only a name, and with both
		// name and URL.
		boolean[] ok = new boolean[3];
		List<String> rows = configure(dialog -> {
			// The Add dialog opens over the configuration dialog, so its answer is registered
			// before Add... is clicked.
			UI.answerDialog(add -> {
				try {
					Button okButton = UI.button(add, "OK");
					List<Text> texts = UI.find(add, Text.class);
					ok[0] = okButton.getEnabled();
					texts.get(0).setText("Test Search");
					ok[1] = okButton.getEnabled();
					texts.get(1).setText("http://search.example/find");
					ok[2] = okButton.getEnabled();
					UI.click(okButton);
				} finally {
					close(add);
				}
			});
			UI.click(UI.button(dialog, "Add..."));
		});
		assertArrayEquals(new boolean[] { false, false, true }, ok);
		assertTrue(rows.contains("Test Search"));
		assertTrue(siteTags().contains("Test Search"));
		UI.hideView(VIEW_ID);
		// The new site survives hiding and reopening the view, both in the combo and in the stored
		// list.
		assertTrue(Arrays.asList(UI.find(openView(), Combo.class).get(0).getItems()).contains("Test Search"));
		assertTrue(tags(SearchSite.getSearchSites()).contains("Test Search"));

		rows = configure(dialog -> {
			Table table = UI.find(dialog, Table.class).get(0);
			table.setSelection(rowTexts(table).indexOf("Test Search"));
			// setSelection sends no event, so Selection is sent for the dialog to see the chosen
			// row.
			table.notifyListeners(SWT.Selection, new Event());
			UI.click(UI.button(dialog, "Remove"));
		});
		assertFalse(rows.contains("Test Search"));
		// After the removal the list is back to exactly the defaults, in their order.
		assertEquals(Arrays.asList(DEFAULTS), siteTags());
		UI.hideView(VIEW_ID);
		assertArrayEquals(DEFAULTS, UI.find(openView(), Combo.class).get(0).getItems());
		assertEquals(Arrays.asList(DEFAULTS), tags(SearchSite.getSearchSites()));
	}

	@Test
	public void aUsedTagIsRefusedAndTheAddDialogStaysOpen() throws Exception {
		List<String> error = new ArrayList<String>();
		// A one-element array lets the lambda record its result.
		boolean[] stayedOpen = new boolean[1];
		configure(dialog -> {
			UI.answerDialog(add -> {
				try {
					List<Text> texts = UI.find(add, Text.class);
					texts.get(0).setText("openGalroTo");
					texts.get(1).setText("http://other.example/");
					// The error box opens during the OK click, so its answer is registered first;
					// the answer collects the box's labels and closes it.
					UI.answerDialog(shell -> {
						for (Label label : UI.find(shell, Label.class)) {
							error.add(label.getText());
						}
						shell.close();
					});
					UI.click(UI.button(add, "OK"));
					// The Add dialog must still be open after the refused OK.
					stayedOpen[0] = !add.isDisposed() && add.isVisible();
				} finally {
					close(add);
				}
			});
			UI.click(UI.button(dialog, "Add..."));
		});
		// The expected text is the duplicate message bound to the refused tag.
		assertTrue(error.toString(), error.contains(NLS.bind(Messages.SearchSite_duplicate, "openGalroTo")));
		assertTrue(stayedOpen[0]);
		assertEquals(Arrays.asList(DEFAULTS), tags(SearchSite.getSearchSites()));
	}

	@Test
	public void linkGroupBackgroundFollowsItsSize() throws Exception {
		Composite group = null;
		// The last composite with INHERIT_DEFAULT background mode is taken as the link group.
		for (Composite composite : UI.find(openView(), Composite.class)) {
			if (composite.getBackgroundMode() == SWT.INHERIT_DEFAULT) {
				group = composite;
			}
		}
		assertNotNull(group);
		Image first = group.getBackgroundImage();
		// Shrinks the width by 10 and grows the height by 5, so 200 by 100 becomes 190 by 105. The
		// old background image must then be disposed and the new one must match the client area.
		group.setSize(group.getSize().x - 10, group.getSize().y + 5);
		UI.spin(100);
		assertTrue(first.isDisposed());
		assertEquals(group.getClientArea().width, group.getBackgroundImage().getBounds().width);
		assertEquals(group.getClientArea().height, group.getBackgroundImage().getBounds().height);
	}

	@Test
	public void quickLinkOpensItsPage() throws Exception {
		// Activates only the link whose text is the forums label, by sending Enter as a KeyDown
		// event.
		for (ImageHyperlink link : UI.find(openView(), ImageHyperlink.class)) {
			if (link.getText().equals(Messages.GalroToSearchView_forums)) {
				Event enter = new Event();
				enter.character = '\r';
				link.notifyListeners(SWT.KeyDown, enter);
			}
		}
		UI.waitForBrowser("http://www.portal.example/forums.html");
	}

	/**
	 * Opens the view, presses Configure Sites..., lets the action work in the dialog, closes it
	 * with OK and returns the rows that the dialog listed last.
	 */
	private static List<String> configure(Consumer<Shell> action) throws Exception {
		Composite view = openView();
		List<String> rows = new ArrayList<String>();
		// The answer is queued before Configure Sites... is clicked, and the click returns only
		// once the dialog has closed, so rows is filled by the time it is returned.
		UI.answerDialog(dialog -> {
			try {
				action.accept(dialog);
				// Rows are read after the action and before OK, so they show the dialog's final
				// list.
				rows.addAll(rowTexts(UI.find(dialog, Table.class).get(0)));
				UI.click(UI.button(dialog, "OK"));
			} finally {
				close(dialog);
			}
		});
		UI.click(UI.button(view, Messages.GalroToSearchView_configureSites));
		return rows;
	}

	/** Closes a dialog that a failed check left open, so that the test fails instead of waiting. */
	private static void close(Shell dialog) {
		if (!dialog.isDisposed()) {
			dialog.close();
		}
	}

	/** The tags in the view's combo. */
	private static List<String> siteTags() throws Exception {
		// Opens the view, or brings it up, and reads the combo's items.
		return Arrays.asList(UI.find(openView(), Combo.class).get(0).getItems());
	}

	private static List<String> tags(SearchSite[] sites) {
		List<String> tags = new ArrayList<String>();
		for (SearchSite site : sites) {
			tags.add(site.getTag());
		}
		return tags;
	}

	private static List<String> rowTexts(Table table) {
		List<String> rows = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			// Takes only the first column of each row.
			rows.add(item.getText(0));
		}
		return rows;
	}

	private static Composite openView() throws Exception {
		return UI.viewControl(UI.showView(VIEW_ID));
	}
}
