/*
 * A single call that produces a site URL string.
 */
package com.galroto.desktop;

public interface ISiteUrlLocator {
	public String locateSiteUrl();
}
