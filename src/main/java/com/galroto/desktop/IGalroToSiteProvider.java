/*
 * Contract for a named source of sites with an id. It lists and adds sites and supplies new-site
 * wizard pages, preconfigured sites, images and a URL locator. It extends the raw Comparable, so
 * providers can be sorted.
 */
package com.galroto.desktop;

import com.galroto.desktop.wizards.NewGalroToSiteWizardPage;

import java.util.Properties;

import org.eclipse.swt.graphics.Image;

public interface IGalroToSiteProvider extends Comparable {

	void setText(String text);

	String getText();
	
	void setId(String id);

	String getId();
	
	IGalroToSite[] getSites();
	
	/**
	 * Returns only a flag; IGalroToSiteProvider2 adds a call that returns the site.
	 */
	boolean addSite(Properties properties);
	
	NewGalroToSiteWizardPage[] getNewSiteWizardPages();
	
	PreconfiguredSite[] getPreconfiguredSites();
	
	public void setPreconfiguredSites(PreconfiguredSite[] preconfiguredSites);
	
	public Image getImage();
	
	public Image getImage(String imageKey);
	
	public ISiteUrlLocator getSiteUrlLocator();
	
}
