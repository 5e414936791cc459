/*
 * Wraps a site provider obtained through the abstract getDelegate and forwards site creation, site
 * listing, wizard pages, images and the URL locator to it. The id, name and preconfigured sites
 * are kept in local fields and also pushed to the delegate field whenever that field is non-null;
 * their getters answer from the local fields until it is set. addSite and addSite2 translate
 * between delegates that implement only IGalroToSiteProvider and those that implement
 * IGalroToSiteProvider2.
 */
package com.galroto.desktop;

import com.galroto.desktop.wizards.NewGalroToSiteWizardPage;

import java.util.Properties;

import org.eclipse.swt.graphics.Image;

public abstract class DelegatingGalroToSiteProvider implements IGalroToSiteProvider2 {

	protected IGalroToSiteProvider delegate;
	protected String name;
	protected String id;
	protected PreconfiguredSite[] preconfiguredSites;
	
	/**
	 * The delegate field is still null while this constructor runs, so setId and setText only
	 * record the values locally.
	 */
	public DelegatingGalroToSiteProvider(String id, String name) {
		setId(id);
		setText(name);
	}
	
	/**
	 * With an IGalroToSiteProvider2 delegate, success means addSite2 returned a site.
	 */
	public boolean addSite(Properties properties) {
		if (getDelegate() instanceof IGalroToSiteProvider2) {
			if (((IGalroToSiteProvider2)getDelegate()).addSite2(properties) != null) {
				return true;
			} else {
				return false;
			}
		}
		
		return getDelegate().addSite(properties);		
	}
	
	/**
	 * With a delegate that implements only IGalroToSiteProvider, the site is still added but null
	 * is returned whatever addSite reports.
	 */
	public IGalroToSite addSite2(Properties properties) {
		if (getDelegate() instanceof IGalroToSiteProvider2) {
			return ((IGalroToSiteProvider2)getDelegate()).addSite2(properties);
		
		}
		getDelegate().addSite(properties);
		return null;
	}
	
	public NewGalroToSiteWizardPage[] getNewSiteWizardPages() {
		return getDelegate().getNewSiteWizardPages();
	}

	public IGalroToSite[] getSites() {
		return getDelegate().getSites();
	}

	/**
	 * Stores the name locally and also passes it on when the delegate field is set, so a later
	 * getText with a delegate reads the delegate's copy.
	 */
	public void setText(String text) {
		name = text;
		if (delegate != null) {
			delegate.setText(text);
		}
	}
	
	public String getText() {
		if (delegate == null) {
			return name;
		} else {
			return getDelegate().getText();
		}
	}
	
	public void setId(String id) {
		this.id = id;
		if (delegate != null) {
			delegate.setId(id);
		}		
	}

	public String getId() {
		if (delegate == null) {
			return id;
		} else {
			return getDelegate().getId();
		}
	}

	/**
	 * Two delegating providers are ordered by display text, e.g. "Alpha" before "Beta". Against
	 * any other object with no delegate field set, a provider is ordered by id and anything else
	 * compares as 0. Otherwise the delegate decides.
	 */
	public int compareTo(Object object) {
		if (object instanceof DelegatingGalroToSiteProvider) {
			return getText().compareTo(((DelegatingGalroToSiteProvider)object).getText());
		} else {
			if (delegate == null) {
				if (object instanceof IGalroToSiteProvider) {
					IGalroToSiteProvider compareToProvider = (IGalroToSiteProvider)object;
					return getId().compareTo(compareToProvider.getId());
				} else {
					return 0;
				}
			} else {
				return getDelegate().compareTo(object);
			}
		}
	}
	
	/**
	 * The forwarding methods call this rather than reading the field, while getText, getId and
	 * getPreconfiguredSites first test the field itself.
	 */
	public abstract IGalroToSiteProvider getDelegate();

	public PreconfiguredSite[] getPreconfiguredSites() {
		if (delegate == null) {
			return preconfiguredSites;
		} else {
			return delegate.getPreconfiguredSites();
		}
	}

	public void setPreconfiguredSites(PreconfiguredSite[] preconfiguredSites) {
		this.preconfiguredSites = preconfiguredSites;
		if (delegate != null) {
			delegate.setPreconfiguredSites(preconfiguredSites);
		}
	}

	public Image getImage() {
		return getDelegate().getImage();
	}

	public Image getImage(String imageKey) {
		return getDelegate().getImage(imageKey);
	}
	
	public ISiteUrlLocator getSiteUrlLocator() {
		return getDelegate().getSiteUrlLocator();
	}
}
