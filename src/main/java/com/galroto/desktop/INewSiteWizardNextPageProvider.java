/*
 * Chooses the wizard page that follows the given current page.
 */
package com.galroto.desktop;

import org.eclipse.jface.wizard.IWizardPage;

public interface INewSiteWizardNextPageProvider {
	
	IWizardPage getNextPage(IWizardPage currentPage);
}
