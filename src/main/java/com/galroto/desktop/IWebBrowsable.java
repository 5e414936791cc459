/*
 * Implemented by nodes that can open themselves in a web browser.
 */
package com.galroto.desktop;

public interface IWebBrowsable {

	void openWithWebBrowser();
	
}
