/*
 * Runs a multi-page wizard that adds a site through a chosen site provider. addPages must run
 * first: it fills the pages table with each provider's own pages, one row per provider, and
 * creates the first page (provider choice) and the main page. selectedProviderIndex picks the one
 * row that canFinish, getNextPage and performFinish use. The first page calls the set methods
 * below on selection, which push values into the pages of every provider. performFinish merges the
 * main page's properties with those of the selected provider's pages and passes them to that
 * provider.
 */
package com.galroto.desktop.wizards;

import com.galroto.desktop.Activator;
import com.galroto.desktop.DelegatingGalroToSiteProvider;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.IGalroToSiteProvider;
import com.galroto.desktop.IGalroToSiteProvider2;
import com.galroto.desktop.INewSiteWizardNextPageProvider;
import com.galroto.desktop.Messages;
import com.galroto.desktop.extensions.GalrotoSiteProviderManager;

import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewGalroToSiteWizard extends Wizard implements INewWizard {
	private NewGalroToSiteWizardFirstPage firstPage;
	private NewGalroToSiteWizardMainPage mainPage;
	/**
	 * Indexed by provider position from Activator.getVisibleSiteProviders; a row is null when that
	 * provider supplies no wizard pages.
	 */
	private NewGalroToSiteWizardPage[][] pages;
	/**
	 * Defaults to 0, the first provider, until setSelectedProviderIndex is called.
	 */
	private int selectedProviderIndex;
	
	private IGalroToSite newSite;
	
	/** {@inheritDoc} */
    @Override
	public boolean performFinish() {
		// Main-page values are copied first and provider-page values after, so a key set on both
		// ends with the provider page's value: main "k"="a" and page "k"="b" give "b".
		Properties props = new Properties();
		Properties siteProperties = mainPage.getProperties();
		if (siteProperties != null) {
			Enumeration<?> siteEnum = siteProperties.keys();
			while (siteEnum.hasMoreElements()) {
				String key = (String)siteEnum.nextElement();
				String value = siteProperties.getProperty(key);
				props.put(key, value);
			}
		}		

		// Only the selected provider's pages contribute; pages of other providers are ignored even
		// though they were added to the wizard.
		NewGalroToSiteWizardPage[] wizardPages = pages[selectedProviderIndex];
		if (wizardPages != null) {
			for (int i = 0; i < wizardPages.length; i++) {
				NewGalroToSiteWizardPage page = wizardPages[i];
				siteProperties = page.getProperties();
				if (siteProperties == null) {
					continue;
				}
				
				Enumeration<?> siteEnum = siteProperties.keys();
				while (siteEnum.hasMoreElements()) {
					String key = (String)siteEnum.nextElement();
					String value = siteProperties.getProperty(key);
					props.put(key, value);
				}
			}
		}
		
		// A DelegatingGalroToSiteProvider is unwrapped so the instanceof check below tests the
		// real provider rather than the wrapper.
		IGalroToSiteProvider provider = mainPage.getSiteProvider();
		if (provider instanceof DelegatingGalroToSiteProvider) {
		    provider = ((DelegatingGalroToSiteProvider)provider).getDelegate(); 
		}
		// Providers implementing IGalroToSiteProvider2 return the created site, which getNewSite
		// exposes; others only report success, and newSite stays null.
		if (provider instanceof IGalroToSiteProvider2) {
		    newSite = ((IGalroToSiteProvider2)provider).addSite2(props);
		    if (newSite != null) {
		        return true;
		    } else {
		        return false;
		    }
		} else {
		    // Here addSite is called on the provider exactly as the main page returns it, not on
		    // the unwrapped delegate.
		    return mainPage.getSiteProvider().addSite(props);
		}
	}

	/** {@inheritDoc} */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/** {@inheritDoc} */
    @Override
	public void addPages() {
		super.addPages();
		
		// Starting with empty arrays lets page creation and the loops below still run when
		// provider lookup fails.
		IGalroToSiteProvider[] providers = new IGalroToSiteProvider[0];
		pages = new NewGalroToSiteWizardPage[0][];
		try {
			providers = Activator.getVisibleSiteProviders();
			// If getVisibleSiteProviders throws, the error is only reported and the wizard opens
			// with no providers.
			pages = new NewGalroToSiteWizardPage[providers.length][];
			for (int i = 0; i < providers.length; i++) {
				// A provider may return null here; every later loop over pages skips null rows.
				NewGalroToSiteWizardPage[] providerWizardPages = providers[i].getNewSiteWizardPages();
				pages[i] = providerWizardPages;
			}
		}
		catch (Exception e) {
			Activator.handleError(e);			
		}

		setWindowTitle(Messages.NewGalroToSiteWizard_addSite);
		firstPage = new NewGalroToSiteWizardFirstPage("first", Messages.NewGalroToSiteWizard_addAsite, null, providers); //$NON-NLS-1$
		addPage(firstPage);
		mainPage = new NewGalroToSiteWizardMainPage("main", Messages.NewGalroToSiteWizard_addAsite, null, providers); //$NON-NLS-1$
		// The first page writes type, URL and description into the main page when its selection
		// changes, so it needs this link.
		firstPage.setMainPage(mainPage);
		addPage(mainPage);
				
		// Pages of all providers are registered with the wizard, but getNextPage only walks the
		// selected provider's row.
		for (int i = 0; i < pages.length; i++) {
			NewGalroToSiteWizardPage[] providerWizardPages = pages[i];
			if (providerWizardPages == null) {
				continue;
			}

			for (int j = 0; j < providerWizardPages.length; j++) {
				addPage(providerWizardPages[j]);
			}
		}
	}

	/**
	 * Indicates whether the wizard can be finished
	 */
    @Override
	public boolean canFinish() {
		if (!firstPage.isPageComplete()) {
			return false;
		}
		
		if (!mainPage.isPageComplete()) {
			return false;
		}
		
		// A null row means the selected provider has no extra pages, so the wizard can finish once
		// the first and main pages are complete.
		NewGalroToSiteWizardPage[] wizardPages = pages[selectedProviderIndex];
		if (wizardPages == null) {
			return true;
		}

		for (int i = 0; i < wizardPages.length; i++) {
			NewGalroToSiteWizardPage page = wizardPages[i];
			if (!page.isPageComplete()) {
				return false;
			}
		}
		
		return true;
	}

	/** {@inheritDoc} */
    @Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Order is first page, then main page, then the selected provider's pages.
		if (page instanceof NewGalroToSiteWizardFirstPage) {
			return mainPage;
		}
		if (page instanceof NewGalroToSiteWizardMainPage) {
			// From the main page, a provider without pages ends the sequence, so null is returned
			// and Next is unavailable.
			NewGalroToSiteWizardPage[] wizardPages = pages[selectedProviderIndex];
			if (wizardPages == null) {
				return null;
			}
			
			return wizardPages[0];
		}
		
		// For any other page, the row containing it is found by identity; the provider may then
		// choose the next page through INewSiteWizardNextPageProvider, otherwise the next page in
		// the row follows and the last one returns null.
		for (int i = 0; i < pages.length; i++) {
			NewGalroToSiteWizardPage[] wizardPages = pages[i];

			if (wizardPages == null || wizardPages.length == 0) {
				continue;
			}

			for (int j = 0; j < wizardPages.length; j++) {
				if (wizardPages[j] == page) {
					IGalroToSiteProvider provider = mainPage.getSiteProvider();
					// Only a GalroToSiteProviderDescriptor is unwrapped here, so the next-page
					// check sees its delegate.
					if (provider instanceof GalrotoSiteProviderManager.GalroToSiteProviderDescriptor) {
						provider = ((GalrotoSiteProviderManager.GalroToSiteProviderDescriptor)provider).getDelegate();
					}
					
					if (provider instanceof INewSiteWizardNextPageProvider) {
						return ((INewSiteWizardNextPageProvider)provider).getNextPage(page);
					}

					if (j == wizardPages.length - 1) {
						return null;
					}
					
					return wizardPages[j + 1];
				}
			}
		}
		
		// A page found in no row has no successor.
		return null;
	}
	
	/**
     * @return the site that was created or <code>null</code> if no site was created.
	 */
	public IGalroToSite getNewSite() {
	    return newSite;
	}
	
	/**
	 * @return the site URL entered on the main page
	 */
	public String getUrl() {
		return mainPage.getUrl();
	}

	/**
	 * Sets the index of the selected site provider.
	 * 
	 * @param index index of the site provider to select.
	 */
	public void setSelectedProviderIndex(int index) {
		selectedProviderIndex = index;
	}

	/**
	 * Sets the account URL on all provider pages.
	 * 
	 * @param accountUrl the account URL.
	 */
	public void setAccountUrl(String accountUrl) {
		// Every provider's pages get the value, not only the selected provider's; null rows are
		// skipped.
		for (NewGalroToSiteWizardPage[] wizardPages : pages) {
			if (wizardPages == null) {
				continue;
			}
			
			for (NewGalroToSiteWizardPage page : wizardPages) {
				page.setAccountUrl(accountUrl);
			}
		}
	}
	
	/**
	 * Sets the user on all provider pages.
	 * 
	 * @param user the user name.
	 */
	public void setUser(String user) {
		for (NewGalroToSiteWizardPage[] wizardPages : pages) {
			if (wizardPages == null) {
				continue;
			}
			
			for (NewGalroToSiteWizardPage page : wizardPages) {
				page.setUser(user);
			}
		}
	}

	/**
	 * Sets the password on all provider pages.
	 * 
	 * @param password the password.
	 */
	public void setPassword(String password) {
		for (NewGalroToSiteWizardPage[] wizardPages : pages) {
			if (wizardPages == null) {
				continue;
			}
			
			for (NewGalroToSiteWizardPage page : wizardPages) {
				page.setPassword(password);
			}
		}
	}

	/**
	 * Sets the additional properties on all provider pages.
	 * 
	 * @param properties string of properties for the site provider.
	 */
	public void setProperties(String properties) {
		for (NewGalroToSiteWizardPage[] wizardPages : pages) {
			if (wizardPages == null) {
				continue;
			}
			
			for (NewGalroToSiteWizardPage page : wizardPages) {
				page.setProperties(properties);
			}
		}
	}
}
