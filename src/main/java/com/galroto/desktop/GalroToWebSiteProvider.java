/*
 * Keeps plain web sites as numbered child nodes of a "webSites" node in the plug-in's instance
 * preferences, each node holding a url key and a description key. Adding a site picks the next
 * free number, writes both keys and flushes. Listing wraps every child node in an inner
 * GalroToWebSite, whose discard removes its own node and flushes the parent. Backing-store
 * failures go to Activator.handleError and come back as null, an empty array or false.
 */
package com.galroto.desktop;

import com.galroto.desktop.wizards.NewGalroToSiteWizardPage;

import java.util.Properties;

import org.eclipse.swt.graphics.Image;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The plug-in's own provider of plain web sites: a URL and a description, kept in the instance
 * preferences.
 */
public class GalroToWebSiteProvider implements IGalroToSiteProvider2 {

	private static final String NODE = "webSites"; //$NON-NLS-1$
	private static final String IMAGE = "galroto16.png"; //$NON-NLS-1$

	private String id;
	private String text;
	private PreconfiguredSite[] preconfiguredSites;

	public IGalroToSite addSite2(Properties properties) {
		try {
			Preferences node = getNode();
			// The new child's name is one past the largest existing name, so children "0" and "2"
			// give "3" and no children give "0". Child names must parse as integers, because a
			// NumberFormatException is not caught here.
			int next = 0;
			for (String name : node.childrenNames()) {
				next = Math.max(next, Integer.parseInt(name) + 1);
			}
			Preferences siteNode = node.node(String.valueOf(next));
			siteNode.put("url", properties.getProperty("url")); //$NON-NLS-1$ //$NON-NLS-2$
			siteNode.put("description", properties.getProperty("description")); //$NON-NLS-1$ //$NON-NLS-2$
			// Flushing the parent node writes the new child and its two keys to the backing store.
			node.flush();
			return new GalroToWebSite(siteNode);
		} catch (BackingStoreException e) {
			Activator.handleError(e);
			return null;
		}
	}

	/**
	 * False only when addSite2 hit a backing-store error and returned null.
	 */
	public boolean addSite(Properties properties) {
		return addSite2(properties) != null;
	}

	public IGalroToSite[] getSites() {
		try {
			// Sites come in the order childrenNames gives them, with no sorting.
			String[] names = getNode().childrenNames();
			IGalroToSite[] sites = new IGalroToSite[names.length];
			for (int i = 0; i < names.length; i++) {
				sites[i] = new GalroToWebSite(getNode().node(names[i]));
			}
			return sites;
		} catch (BackingStoreException e) {
			Activator.handleError(e);
			return new IGalroToSite[0];
		}
	}

	public NewGalroToSiteWizardPage[] getNewSiteWizardPages() {
		return null;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public PreconfiguredSite[] getPreconfiguredSites() {
		return preconfiguredSites;
	}

	public void setPreconfiguredSites(PreconfiguredSite[] preconfiguredSites) {
		this.preconfiguredSites = preconfiguredSites;
	}

	public Image getImage() {
		return Activator.getImage(IMAGE);
	}

	public Image getImage(String imageKey) {
		return Activator.getImage(imageKey == null ? IMAGE : imageKey);
	}

	public ISiteUrlLocator getSiteUrlLocator() {
		return null;
	}

	/**
	 * Orders providers by display text; the argument must be an IGalroToSiteProvider, or the cast
	 * throws ClassCastException.
	 */
	public int compareTo(Object object) {
		return getText().compareTo(((IGalroToSiteProvider) object).getText());
	}

	private Preferences getNode() {
		return Activator.getDefault().getInstancePreferences().node(NODE);
	}

	/**
	 * A stored web site, opened in the web browser on a double-click.
	 */
	class GalroToWebSite extends GalroToSiteRoot {
		private Preferences node;

		GalroToWebSite(Preferences node) {
			this.node = node;
			setSiteUrl(node.get("url", null)); //$NON-NLS-1$
			setText(node.get("description", null)); //$NON-NLS-1$
		}

		public String getType() {
			return GalroToWebSiteProvider.this.getText();
		}

		public Image getImage() {
			return GalroToWebSiteProvider.this.getImage();
		}

		public void checkCredentials() {
		}

		public boolean discard() {
			try {
				// The parent is taken before removeNode, because a removed node rejects further
				// calls such as parent() with IllegalStateException; flushing the parent then
				// persists the removal.
				Preferences parent = node.parent();
				node.removeNode();
				parent.flush();
				return true;
			} catch (BackingStoreException e) {
				Activator.handleError(e);
				return false;
			}
		}
	}
}
