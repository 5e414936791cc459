/*
 * Plain holder of a preconfigured site's settings: the provider that handles it, a name, URL,
 * image, account details and a properties string, each set and read through its own accessor pair
 * with no checks.
 */
package com.galroto.desktop;

import org.eclipse.swt.graphics.Image;

/**
 * A site that a provider's extension declares in advance, offered by the new site wizard.
 */
public class PreconfiguredSite {

	/**
	 * Null until setSiteProvider is called; no constructor sets any field.
	 */
	private IGalroToSiteProvider siteProvider;
	private String name;
	private String url;
	/**
	 * The image is held by reference; this class never creates or disposes it.
	 */
	private Image image;
	private String user;
	private String password;
	private String accountUrl;
	/**
	 * Stored as one string; nothing here parses or splits it.
	 */
	private String properties;

	public IGalroToSiteProvider getSiteProvider() {
		return siteProvider;
	}

	public void setSiteProvider(IGalroToSiteProvider siteProvider) {
		this.siteProvider = siteProvider;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccountUrl() {
		return accountUrl;
	}

	public void setAccountUrl(String accountUrl) {
		this.accountUrl = accountUrl;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}
}
