package com.galroto.desktop;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Helpers shared by the views and sites.
 */
public class Utils {

	/**
	 * Returns the workbench's external web browser.
	 */
	public static IWebBrowser createBrowser() throws PartInitException {
		return PlatformUI.getWorkbench().getBrowserSupport().createBrowser(
				IWorkbenchBrowserSupport.AS_EXTERNAL, Activator.PLUGIN_ID, null, null);
	}
}
