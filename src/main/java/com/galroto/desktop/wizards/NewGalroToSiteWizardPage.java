package com.galroto.desktop.wizards;

import com.galroto.desktop.Activator;

import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

/**
 * The abstract superclass representing a generic wizard page for GalroTo
 */

public abstract class NewGalroToSiteWizardPage extends WizardPage {

    public NewGalroToSiteWizardPage(String pageName) {
	super(pageName);
    }

    public NewGalroToSiteWizardPage(String pageName, String title,
	    ImageDescriptor titleImage) {
	super(pageName, title, titleImage);
	// When no banner image is passed, the plugin's default new-site image is used instead.
	if (titleImage == null) {
	    titleImage = Activator.getDefault().getImageDescriptor(
		    "newsite_wizban.png"); //$NON-NLS-1$
	    setImageDescriptor(titleImage);
	}
    }

    /**
     * Return the properties which are represented by this page.
     */
    public abstract Properties getProperties();

    /**
     * These setters do nothing here, so subclasses can override only the values they accept.
     */
    public void setUser(String user) {
    }

    public void setPassword(String password) {
    }

    public void setAccountUrl(String accountUrl) {
    }

    public void setProperties(String properties) {
    }
}
