/*
 * Shows the site providers in a tree and records which provider, and optionally which
 * preconfigured site, the user picks. When any provider offers preconfigured sites, the tree has
 * two categories, one listing those sites and one listing the providers; otherwise the providers
 * are listed flat. A selection marks the page complete. It then fills the main page's type, URL
 * and description, and through the owning NewGalroToSiteWizard sets account URL, user, password
 * and properties on all provider pages. setMainPage must be called before the user selects, or the
 * choice is stored but not passed on.
 */
package com.galroto.desktop.wizards;

import com.galroto.desktop.Activator;
import com.galroto.desktop.IGalroToSiteProvider;
import com.galroto.desktop.Messages;
import com.galroto.desktop.PreconfiguredSite;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchContentProvider;

public class NewGalroToSiteWizardFirstPage extends NewGalroToSiteWizardPage {
	private IGalroToSiteProvider[] siteProviders;
	private IGalroToSiteProvider siteProvider;
	private PreconfiguredSite preconfiguredSite;
	private NewGalroToSiteWizardMainPage mainPage; 
	/**
	 * Decides the tree's shape in NewSiteContentProvider.getChildren and is set only by the
	 * four-argument constructor.
	 */
	private boolean hasPreconfiguredSites;
	
	private TreeViewer treeViewer;
		
	/**
	 * Creates a new instance of NewGalroToSiteWizardFirstPage.
	 * 
	 * @param pageName page name
	 * @param title page title
	 * @param titleImage page image
	 * @param providers site providers
	 */
	public NewGalroToSiteWizardFirstPage(String pageName, String title, ImageDescriptor titleImage, IGalroToSiteProvider[] providers) {
		super(pageName, title, titleImage);
		siteProviders = providers;
		// Stops at the first provider whose preconfigured-site array is non-null and non-empty;
		// one such provider is enough for the two-category tree.
		for (IGalroToSiteProvider siteProvider : providers) {
			PreconfiguredSite[] sites = siteProvider.getPreconfiguredSites();
			if (sites != null && sites.length > 0) {
				hasPreconfiguredSites = true;
				break;
			}
		}
		
		// Stays incomplete until a provider or site, not a category, is selected.
		setPageComplete(false);
	}
	
	/**
	 * Creates a new instance of NewGalroToSiteWizardFirstPage.
	 * 
	 * @param pageName page name
	 */
	public NewGalroToSiteWizardFirstPage(final String pageName) {
		super(pageName);
		setPageComplete(false);
	}

	/** {@inheritDoc} */
    @Override
	public Properties getProperties() {
		// This page adds nothing to the properties the wizard merges at finish.
		return null;
	}

	/** {@inheritDoc} */
    public void createControl(Composite parent) {
		Composite outerContainer = new Composite(parent, SWT.NONE);
		outerContainer.setLayout(new GridLayout());
		outerContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite treeGroup = new Composite(outerContainer, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		treeGroup.setLayout(layout);		
		treeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
		treeViewer = new TreeViewer(treeGroup);
		treeViewer.setLabelProvider(new NewSiteLabelProvider());
		treeViewer.setContentProvider(new NewSiteContentProvider());
		treeViewer.setUseHashlookup(true);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.minimumHeight = 300;
		data.minimumWidth = 300;
		treeViewer.getControl().setLayoutData(data);
		// The provider array is the tree root; getElements turns it into the two categories or the
		// flat provider list.
		treeViewer.setInput(siteProviders);
		// Expands categories so their sites and providers are visible without clicking.
		treeViewer.expandAll();
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
				setSiteProvider();
			}
		});

		setMessage(Messages.NewGalroToSiteWizardFirstPage_select);
		setControl(outerContainer);
	}

	private void setSiteProvider() {
		IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();
		Object objectSelected = selection.getFirstElement();
		// Categories only group entries, so selecting one, or clearing the selection, leaves no
		// valid choice.
		if (objectSelected == null || objectSelected instanceof NewSiteCategory) {
			setPageComplete(false);
			return;
		}
		
		setPageComplete(true);
		
		if (objectSelected instanceof IGalroToSiteProvider) {
			siteProvider = (IGalroToSiteProvider)objectSelected;
		}
		// A preconfigured site gives its own provider; it is kept as the chosen site only when it
		// has a URL, so a site with a null URL acts like choosing its provider directly.
		if (objectSelected instanceof PreconfiguredSite) {
			siteProvider = ((PreconfiguredSite)objectSelected).getSiteProvider();
			if (((PreconfiguredSite)objectSelected).getUrl() != null) {
				preconfiguredSite = (PreconfiguredSite)objectSelected;
			} else {
				preconfiguredSite = null;
			}
		} else {
			preconfiguredSite = null;
		}

		if (mainPage == null) {
			return;
		}

		mainPage.setType(getSiteProvider().getText());
		// A chosen site with a URL copies its URL and name into the main page and its account URL,
		// user, password and properties into every provider page.
		if (getPreconfiguredSite() != null && getPreconfiguredSite().getUrl() != null) {
			mainPage.setUrl(getPreconfiguredSite().getUrl());
			mainPage.setDescription(getPreconfiguredSite().getName());
			((NewGalroToSiteWizard)getWizard()).setAccountUrl(getPreconfiguredSite().getAccountUrl());
			((NewGalroToSiteWizard)getWizard()).setUser(getPreconfiguredSite().getUser());
			((NewGalroToSiteWizard)getWizard()).setPassword(getPreconfiguredSite().getPassword());
			((NewGalroToSiteWizard)getWizard()).setProperties(getPreconfiguredSite().getProperties());
		} else {
			// When the provider needs no URL, its display text becomes the default description;
			// otherwise the description is blanked for the user to fill.
			if (!mainPage.isUrlNeeded()) {
				mainPage.setDescription(getSiteProvider().getText());
			} else {
				mainPage.setDescription(""); //$NON-NLS-1$
			}
			// The values of an earlier preconfigured choice are cleared from the provider pages.
			mainPage.setUrl(""); //$NON-NLS-1$
			((NewGalroToSiteWizard)getWizard()).setAccountUrl(null);
			((NewGalroToSiteWizard)getWizard()).setUser(null);
			((NewGalroToSiteWizard)getWizard()).setPassword(null);
			((NewGalroToSiteWizard)getWizard()).setProperties(null);
		}
	}

	/**
	 * @return the selected site provider
	 */
	public IGalroToSiteProvider getSiteProvider() {
		return siteProvider;
	}
	
	/**
	 * @return the selected preconfigured site
	 */
	public PreconfiguredSite getPreconfiguredSite() {
		return preconfiguredSite;
	}

	class NewSiteLabelProvider extends LabelProvider {
        @Override
		public Image getImage(Object objectSelected) {
			if (objectSelected instanceof NewSiteCategory) {
				return Activator.getImage("addsite.png"); //$NON-NLS-1$
			}

			if (objectSelected instanceof IGalroToSiteProvider) {
				return ((IGalroToSiteProvider)objectSelected).getImage();
			}
			if (objectSelected instanceof PreconfiguredSite) {
				return ((PreconfiguredSite)objectSelected).getImage();
			}
			
			return null;
		}

        @Override
		public String getText(Object objectSelected) {
			if (objectSelected instanceof NewSiteCategory) {
				return objectSelected.toString();
			}
			if (objectSelected instanceof IGalroToSiteProvider) {
				return ((IGalroToSiteProvider)objectSelected).getText();
			}
			if (objectSelected instanceof PreconfiguredSite) {
				// A site with a URL is shown as name plus URL in brackets, e.g. name "Demo" and
				// URL "u" give "Demo [u]".
				if (((PreconfiguredSite)objectSelected).getUrl() == null) {
					return ((PreconfiguredSite)objectSelected).getName();
				} else {
					return ((PreconfiguredSite)objectSelected).getName() + " [" + ((PreconfiguredSite)objectSelected).getUrl() + "]"; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				}
			}
			
			return null;
		}
	}
	
	class NewSiteContentProvider extends WorkbenchContentProvider {
        @Override
		public boolean hasChildren(Object objectSelected) {
			// Only the root array and the categories can expand; providers and sites are leaves.
			if (objectSelected instanceof IGalroToSiteProvider[] || objectSelected instanceof NewSiteCategory) {
				return true;
			}
			return false;
		}

        @Override
		public Object[] getChildren(Object objectSelected) {
			// In flat mode (no preconfigured sites anywhere) the root is treated like the
			// non-preconfigured category, so the providers become the top-level entries.
			if (objectSelected instanceof NewSiteCategory || !hasPreconfiguredSites) {
				NewSiteCategory category;
				if (objectSelected instanceof NewSiteCategory) {
					category = (NewSiteCategory)objectSelected;
				} else {
					category = new NewSiteCategory(false);
				}
				if (category.isPreconfiguredSites()) {
					List<PreconfiguredSite> children = new ArrayList<PreconfiguredSite>();
					// Sites are gathered in provider order, then in each provider's own array
					// order.
					for (IGalroToSiteProvider provider : siteProviders) {
						// As in the constructor, a provider may return null for its preconfigured
						// sites.
						if (provider.getPreconfiguredSites() == null) {
							continue;
						}
						for (PreconfiguredSite site : provider.getPreconfiguredSites()) {
							children.add(site);
						}
					}
					return children.toArray();
				} else {
					return siteProviders;
				}
			} else if (objectSelected instanceof IGalroToSiteProvider[]) {
				// With preconfigured sites present, the root shows the preconfigured category
				// first and the new-site category second.
				NewSiteCategory category = new NewSiteCategory(true); 
				NewSiteCategory otherCategory = new NewSiteCategory(false); 
				NewSiteCategory[] categories = new NewSiteCategory[] {
						category, otherCategory
				};
				return categories;
			}
			return super.getChildren(objectSelected);
		}

        @Override
		public Object[] getElements(Object objectSelected) {
			// The root input is handled by the same branches as getChildren, so the array itself
			// gives the top-level entries.
			return getChildren(objectSelected);
		}
	}
	
	/**
	 * Grouping node whose flag selects both its label and which children getChildren returns; new
	 * instances are made on every call for the root.
	 */
	class NewSiteCategory {
		private boolean preconfiguredSites;
		
		public NewSiteCategory(boolean preconfiguredSites) {
			this.preconfiguredSites = preconfiguredSites;
		}
		
        @Override
		public String toString() {
			if (preconfiguredSites) {
				return Messages.NewGalroToSiteWizardFirstPage_addPreconfigured;
			} else {
				return Messages.NewGalroToSiteWizardFirstPage_addNew;
			}
		}
		
		public boolean isPreconfiguredSites() {
			return preconfiguredSites;
		}
	}

	/**
	 * Sets the main page to use for this page.
	 * 
	 * @param page main page
	 */
	public void setMainPage(NewGalroToSiteWizardMainPage page) {
		// NewGalroToSiteWizard sets this right after creating the main page; until then selections
		// do not reach the main page.
		mainPage = page;
	}
}
