/*
 * Extends the provider contract with an add call that returns the created site.
 */
package com.galroto.desktop;

import java.util.Properties;

public interface IGalroToSiteProvider2 extends IGalroToSiteProvider {

	public IGalroToSite addSite2(Properties properties);
	
}
