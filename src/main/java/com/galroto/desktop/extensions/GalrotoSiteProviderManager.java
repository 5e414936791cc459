package com.galroto.desktop.extensions;

import com.galroto.desktop.Activator;
import com.galroto.desktop.DelegatingGalroToSiteProvider;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.IGalroToSiteProvider;
import com.galroto.desktop.Messages;
import com.galroto.desktop.PreconfiguredSite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Singleton that loads the providers declared on the
 * "com.galroto.desktop.galroToSiteProviders" extension point once, then serves them from
 * cached arrays.
 */
public class GalrotoSiteProviderManager {

	public static GalrotoSiteProviderManager INSTANCE = new GalrotoSiteProviderManager();

	public static final String ATT_PROVIDER_CLASS = "class",
			ATT_PROVIDER_ID = "id",
			ATT_PROVIDER_NAME = "name";

	/**
	 * Filled together with visibleProviders by initialize(), so both are null until the first load
	 * and both are set afterwards.
	 */
	private IGalroToSiteProvider[] providers = null;
	// visibleProviders contains those found in the extensions registry which
	// Activator.isVisible accepts
	private IGalroToSiteProvider[] visibleProviders = null;

	private GalrotoSiteProviderManager() {}

	/**
	 * Returns all GalrotoSiteProviders registered in the extension registry
	 */
	public IGalroToSiteProvider[] getGalrotoSiteProviders() {
		if (providers == null)
			initialize();

		return providers;
	}

	/**
	 * Returns all visible GalrotoSiteProviders found in the extension registry, as decided by
	 * Activator.isVisible
	 */
	public IGalroToSiteProvider[] getVisibleGalrotoSiteProviders() {
		if (visibleProviders == null)
			initialize();
		return visibleProviders;
	}

	/**
	 * Returns a particular GalrotoSiteProvider by its ID.  This method returns null if there is no provider with
	 * this ID found in the extension registry.
	 */
	public IGalroToSiteProvider getGalrotoSiteProvider(String id)
	{
		IGalroToSiteProvider result = null;
		// Only the first call loads the registry; later calls return the cached array. A null id
		// throws NullPointerException, and a provider whose id is null never matches.
		for (int i = 0; i < getGalrotoSiteProviders().length; i++)
		{
			IGalroToSiteProvider provider = getGalrotoSiteProviders()[i];
			if (id.equals(provider.getId()))
			{
				result = provider;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns all sites available in all the currently visible providers
	 */
	public IGalroToSite[] getAllSites()
	{
		ArrayList sites = new ArrayList();
		IGalroToSiteProvider[] initializedProviders = getVisibleGalrotoSiteProviders();
		for (int i = 0; i < initializedProviders.length; i++) {
			IGalroToSite[] providerSites = initializedProviders[i].getSites();
			for (int j = 0; j < providerSites.length; j++) {
				sites.add(providerSites[j]);
			}
		}

		IGalroToSite[] result = new IGalroToSite[sites.size()];
		sites.toArray(result);
		// Sites from all visible providers are merged with duplicates kept, then sorted by natural
		// order. IGalroToSite must therefore be Comparable, or a ClassCastException is thrown.
		Arrays.sort(result);
		return result;
	}

	private void initialize()
	{
		if (providers != null)
			return;
		
		// load up all the GalroToSiteProviders, determine visibility, then sort
		List siteProviderList = new ArrayList();
		List visibleSiteProviderList = new ArrayList();

		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IConfigurationElement[] configurationElements = extensionRegistry
		.getConfigurationElementsFor("com.galroto.desktop.galroToSiteProviders");

		for (int i = 0; i < configurationElements.length; i++)
		{
			IConfigurationElement configurationElement = configurationElements[i];

			// The descriptor reads only the id and name attributes here. The provider class is
			// instantiated later, in getDelegate.
			IGalroToSiteProvider siteProvider = new GalroToSiteProviderDescriptor(configurationElement);
			siteProviderList.add(siteProvider);
			// check visibility
			if (Activator.isVisible(siteProvider))
				visibleSiteProviderList.add(siteProvider);
		}

		providers = new IGalroToSiteProvider[siteProviderList.size()];
		siteProviderList.toArray(providers);
		// The full list and the visible list are sorted separately, and each needs Comparable
		// providers.
		Arrays.sort(providers);

		visibleProviders = new IGalroToSiteProvider[visibleSiteProviderList.size()];
		visibleSiteProviderList.toArray(visibleProviders);
		Arrays.sort(visibleProviders);
	}

	public class GalroToSiteProviderDescriptor extends DelegatingGalroToSiteProvider
	{
		private IConfigurationElement configElement;

		public GalroToSiteProviderDescriptor(IConfigurationElement element) {
			super(element.getAttribute(ATT_PROVIDER_ID), element.getAttribute(ATT_PROVIDER_NAME));
			this.configElement = element;
		}

		public IGalroToSiteProvider getDelegate()
		{
			if (delegate == null)
			{
				try {
					// Read from the descriptor before the delegate exists, then copied onto it so
					// the delegate reports the extension's id and name.
					String id = getId();
					String text = getText();
					// delegate is assigned only if this succeeds. A failure leaves it null, so the
					// next call tries again and throws again.
					delegate = (IGalroToSiteProvider) configElement.createExecutableExtension(ATT_PROVIDER_CLASS);
					delegate.setId(id);
					delegate.setText(text);

					List preconfiguredSiteList = new ArrayList();
					IConfigurationElement[] children = configElement.getChildren();
					for (IConfigurationElement element : children) {
						if (element.getName().equals("preconfiguredSite")) {
							boolean add = true;
							// Check if we depend on anything (for this specific site in the plugin)
							String bundleName = element.getAttribute("dependsOn");
							// A site without "dependsOn" is always added. A site with it is added
							// only when that bundle is installed.
							if (bundleName != null) {
								Bundle dependentBundle = Platform.getBundle(bundleName);
								if (dependentBundle == null) {
									// we aren't installed, don't add this site
									add = false;
								}
							}
							if (add) {
								PreconfiguredSite site = new PreconfiguredSite();

								site.setSiteProvider(delegate);
								site.setName(element.getAttribute("name"));
								site.setUrl(element.getAttribute("url"));
								// The icon is resolved through the delegate, so the delegate has
								// to exist before any site is built.
								site.setImage(delegate.getImage(element.getAttribute("icon")));
								site.setUser(element.getAttribute("user"));
								site.setPassword(element.getAttribute("password"));
								site.setAccountUrl(element.getAttribute("accountUrl"));
								site.setProperties(element.getAttribute("properties"));
								preconfiguredSiteList.add(site);
							}
						}
					}
					PreconfiguredSite[] preconfiguredSiteArray = new PreconfiguredSite[preconfiguredSiteList.size()];
					preconfiguredSiteList.toArray(preconfiguredSiteArray);
					// Set even when no sites qualify, in which case it gets an empty array rather
					// than null.
					delegate.setPreconfiguredSites(preconfiguredSiteArray);

				} catch (CoreException e) {
					String className = configElement.getAttribute(ATT_PROVIDER_CLASS);
					// The checked CoreException is rethrown unchecked, with the "class" attribute
					// in the message.
					throw new IllegalArgumentException("IGalrotoSiteProvider class [ " + className + Messages.GalrotoSiteProviderManager_cannotBeInstantiated); //$NON-NLS-1$
				}
			}
			return delegate;
		}

	}
}
