/*
 * Supplies simple implementations of the plug-in's extension interfaces for the UI tests to find
 * in the views. These are a site provider whose single root lists four kinds of child nodes, a Git
 * repository node, a tree listener, a site factory and a post-clone helper provider. Several
 * classes keep public static fields (dropped, deletes, events, httpUrl, sshUrl) that tests read or
 * overwrite to observe or steer behaviour. Because these fields are static, every test in the run
 * shares them, so tests compare against the value read before an action rather than against zero.
 */
package com.galroto.desktop.tests;

import com.galroto.desktop.ExceptionSite;
import com.galroto.desktop.GalroToSite;
import com.galroto.desktop.GalroToSiteRoot;
import com.galroto.desktop.ICeeSiteFactory;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.IGalroToSiteProvider;
import com.galroto.desktop.IGitRepository;
import com.galroto.desktop.IPostCloneHelper;
import com.galroto.desktop.IPostCloneHelperProvider;
import com.galroto.desktop.ISiteUrlLocator;
import com.galroto.desktop.ITreeListener;
import com.galroto.desktop.PreconfiguredSite;
import com.galroto.desktop.wizards.NewGalroToSiteWizardPage;

import java.util.Properties;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * What other plug-ins contribute through the extension points, as the test fragment's fragment.xml
 * registers it.
 */
public class Fixtures {

	/**
	 * Most members only store a value or return null or false; getSites and compareTo are the ones
	 * with logic.
	 */
	public static class TestSiteProvider implements IGalroToSiteProvider {
		private String id, text;
		private PreconfiguredSite[] preconfiguredSites;

		public IGalroToSite[] getSites() {
			// The URL is derived from the text with spaces turned into hyphens, so the text Test
			// Sites gives the host Test-Sites.example. The site view tests expect that URL when
			// copying details and sorting.
			return new IGalroToSite[] { new TestRoot(text, "http://" + text.replace(' ', '-') + ".example/") };
		}
		public boolean addSite(Properties properties) { return false; }
		public NewGalroToSiteWizardPage[] getNewSiteWizardPages() { return null; }
		public void setText(String text) { this.text = text; }
		public String getText() { return text; }
		public void setId(String id) { this.id = id; }
		public String getId() { return id; }
		public PreconfiguredSite[] getPreconfiguredSites() { return preconfiguredSites; }
		public void setPreconfiguredSites(PreconfiguredSite[] sites) { preconfiguredSites = sites; }
		public Image getImage() { return null; }
		public Image getImage(String imageKey) { return null; }
		public ISiteUrlLocator getSiteUrlLocator() { return null; }
		/**
		 * Orders providers by text. The argument must be a provider, or the cast throws
		 * ClassCastException, and text must be set, or a NullPointerException is thrown.
		 */
		public int compareTo(Object o) { return text.compareTo(((IGalroToSiteProvider) o).getText()); }
	}

	/**
	 * A root whose children are an error node, a node that accepts drops, a Git repository and a
	 * node with its own delete action.
	 */
	public static class TestRoot extends GalroToSiteRoot {
		public TestRoot(String text, String url) {
			setText(text);
			setSiteUrl(url);
		}
		public String getType() { return "Test"; }
		public void checkCredentials() { }
		public boolean hasChildren() { return true; }
		/**
		 * Creates fresh child objects on each call and makes this root their parent.
		 */
		protected IGalroToSite[] getChildSites() {
			// The site view test looks up the error node by its exception's message, broken node.
			IGalroToSite[] children = { new ExceptionSite(new IllegalStateException("broken node")), new DropNode(), new RepoNode(), new OwnDeleteNode() };
			for (IGalroToSite child : children) {
				child.setParent(this);
			}
			return children;
		}
	}

	public static class DropNode extends GalroToSite {
		/**
		 * Holds the last event passed to drop, so a test can clear it and then check that its own
		 * drop reached this node.
		 */
		public static DropTargetEvent dropped;
		public DropNode() { setText("Drop Here"); }
		/**
		 * Accepts every drop, whatever the event carries.
		 */
		public boolean canDrop(DropTargetEvent event) { return true; }
		public void drop(DropTargetEvent event) { dropped = event; }
	}

	/** Counts the runs of its own delete action. */
	public static class OwnDeleteNode extends GalroToSite {
		/**
		 * Only ever incremented; tests read it before and after an action to count the runs.
		 */
		public static int deletes;
		public OwnDeleteNode() { setText("Own Delete"); }
		public IActionDelegate getDeleteAction() {
			// A new delegate is returned on each call, and each run adds one to deletes.
			return new ActionDelegate() {
				public void run(IAction action) { deletes++; }
			};
		}
	}

	public static class RepoNode extends GalroToSite implements IGitRepository {
		/**
		 * Static, so a test can redirect every RepoNode to a local repository by assigning these
		 * fields.
		 */
		public static String httpUrl = "http://git.example/none.git", sshUrl = "ssh://git.example/none.git";
		public RepoNode() { setText("Repository"); }
		public String getHttpCloneUrl() { return httpUrl; }
		public String getSshCloneUrl() { return sshUrl; }
		public String getName() { return "Repository"; }
		public String getEmail() { return null; }
	}

	public static class TestCeeSiteFactory implements ICeeSiteFactory {
		/**
		 * Every method returns null.
		 */
		public IGalroToSite createCeeSite(String string, String serverUrl, String userName) { return null; }
		public IGalroToSite createProjectTrackerSite() { return null; }
		public IGalroToSite createPtProject(String ptTrackerToUse, IGalroToSite parent) { return null; }
		public IGalroToSite createQueriesSite() { return null; }
	}

	public static class TestTreeListener implements ITreeListener {
		public static int events;
		/**
		 * Asks for SWT.MouseDown events; each handled event adds one to the shared counter.
		 */
		public int getListenerType() { return SWT.MouseDown; }
		public boolean isNeeded() { return true; }
		public void handleEvent(Event event) { events++; }
	}

	public static class TestPostCloneHelperProvider implements IPostCloneHelperProvider {
		/**
		 * Returns null whatever the arguments.
		 */
		public IPostCloneHelper getPostCloneHelper(IGitRepository gitRepository, String parentUrl, String projectId, String projectName) {
			return null;
		}
	}
}
