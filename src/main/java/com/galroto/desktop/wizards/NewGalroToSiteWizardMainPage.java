/*
 * Shows a wizard page where the user picks a site provider type, a URL and a description, and
 * turns them into "url" and "description" properties. createControl builds the widgets and fills
 * them from the url, description and type values, which the setters store when called before the
 * widgets exist. Whenever the description, URL or type changes, a shared modify listener re-checks
 * canFinish and updates page completion. Changing the type also reports the new provider index to
 * the wizard, and shows or hides the URL widgets depending on isUrlNeeded.
 */
package com.galroto.desktop.wizards;

import com.galroto.desktop.Activator;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.IGalroToSiteProvider;
import com.galroto.desktop.Messages;
import com.galroto.desktop.NoUrlGalroToSiteProvider;
import com.galroto.desktop.extensions.GalrotoSiteProviderManager;

import java.util.Arrays;
import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewGalroToSiteWizardMainPage extends NewGalroToSiteWizardPage {

    /**
     * Values given through the setters before createControl runs, so the new widgets can be filled
     * from them.
     */
    private String description;
    private String url;
    private Button browseButton;
    private String type;
    Text descriptionText;
    Combo typeCombo;
    Label urlLabel;
    Combo urlCombo;
    /**
     * Kept in the same order as the typeCombo items, so getSiteProvider can use the combo's
     * selection index as an index into this array.
     */
    private IGalroToSiteProvider[] siteProviders;

    public NewGalroToSiteWizardMainPage(String pageName, String title,
	    ImageDescriptor titleImage, IGalroToSiteProvider[] siteProviders) {
	super(pageName, title, titleImage);
	this.siteProviders = siteProviders;
	// The page starts incomplete, and canFinish decides when it becomes complete.
	setPageComplete(false);
    }

    public void createControl(Composite parent) {
	Composite outerContainer = new Composite(parent, SWT.NONE);
	outerContainer.setLayout(new GridLayout());
	outerContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	final Composite descriptionGroup = new Composite(outerContainer,
		SWT.NONE);
	GridLayout descriptionLayout = new GridLayout();
	// Three columns: a label, a field, and a third cell that holds the browse button on the URL
	// row and the spacer on the description row.
	descriptionLayout.numColumns = 3;
	descriptionGroup.setLayout(descriptionLayout);
	descriptionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	urlLabel = new Label(descriptionGroup, SWT.NONE);
	urlLabel.setText("&URL:");

	urlCombo = new Combo(descriptionGroup, SWT.BORDER);

	GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	urlCombo.setLayoutData(gd);
	// The URLs of the known sites are sorted and offered as choices, but the combo stays editable
	// so any other URL can be typed in.
	IGalroToSite[] sites = Activator.getSites();
	String[] siteUrls = new String[sites.length];
	for (int i = 0; i < sites.length; i++) {
	    siteUrls[i] = sites[i].getSiteUrl();
	}
	Arrays.sort(siteUrls);
	for (int i = 0; i < siteUrls.length; i++) {
	    urlCombo.add(siteUrls[i]);
	}
	if (url != null) {
	    urlCombo.setText(url);
	}

	browseButton = new Button(descriptionGroup, SWT.PUSH);
	browseButton.setText(Messages.NewGalroToSiteWizardMainPage_0);
	browseButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		// Asks the selected provider's locator for a URL; the URL text and page completion change
		// only when it returns a non-null value.
		String url = getSiteProvider().getSiteUrlLocator()
			.locateSiteUrl();
		if (url != null) {
		    urlCombo.setText(url);
		    setPageComplete(canFinish());
		}
	    }
	});

	Label descriptionLabel = new Label(descriptionGroup, SWT.NONE);
	descriptionLabel.setText(Messages.NewGalroToSiteWizardMainPage_description);
	descriptionText = new Text(descriptionGroup, SWT.BORDER);
	gd = new GridData(GridData.FILL_HORIZONTAL);
	descriptionText.setLayoutData(gd);
	if (description != null) {
	    descriptionText.setText(description);
	}
	// Fills the third cell of the description row so the type label starts on a new row.
	@SuppressWarnings("unused")
	Label spacer = new Label(descriptionGroup, SWT.NONE);

	Label typeLabel = new Label(descriptionGroup, SWT.NONE);
	typeLabel.setText(Messages.NewGalroToSiteWizardMainPage_type);
	typeCombo = new Combo(descriptionGroup, SWT.READ_ONLY);
	gd = new GridData();
	gd.widthHint = 300;
	typeCombo.setLayoutData(gd);
	// Fills the type combo and selects a type, and this decides whether the URL widgets and browse
	// button are visible.
	getSiteTypes();

	FocusListener focusListener = new FocusAdapter() {
	    public void focusGained(FocusEvent e) {
		((Text) e.getSource()).selectAll();
	    }

	    // Setting the same text again raises a modify event, so the completion check runs again.
	    public void focusLost(FocusEvent e) {
		// re-set the text to propagate text changes
		((Text) e.getSource()).setText(((Text) e.getSource())
			.getText());
	    }
	};
	descriptionText.addFocusListener(focusListener);

	if ((siteProviders.length == 1) && (!isUrlNeeded())) {
	    setMessage(Messages.NewGalroToSiteWizardMainPage_1);
	} else {
	    setMessage(Messages.NewGalroToSiteWizardMainPage_text);
	}

	ModifyListener modifyListener = new ModifyListener() {
	    public void modifyText(ModifyEvent e) {
		// A type change sends the new selection index to the wizard before the completion check.
		if (e.getSource() == typeCombo) {
		    ((NewGalroToSiteWizard) getWizard())
			    .setSelectedProviderIndex(typeCombo
				    .getSelectionIndex());
		    setPageComplete(false);
		}
		setPageComplete(canFinish());
	    }
	};
	// Uses the provider's name as the default description only when none was preset and no URL is
	// needed; this runs before the listeners are attached.
	if ((description == null) && (!isUrlNeeded())) {
	    descriptionText.setText(getSiteProvider().getText());
	}
	descriptionText.addModifyListener(modifyListener);
	urlCombo.addModifyListener(modifyListener);
	typeCombo.addModifyListener(modifyListener);
	typeCombo.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		urlCombo.setVisible(isUrlNeeded());
		urlLabel.setVisible(isUrlNeeded());
		browseButton.setVisible(urlCombo.isVisible()
			&& hasSiteUrlLocator());
	    }
	});

	setControl(outerContainer);
    }

    public void setVisible(boolean visible) {
	super.setVisible(visible);
	if (visible) {
	    // If a URL is already filled in but the description is empty, the cursor goes to the
	    // description field.
	    if (((urlCombo.getText().trim()).length() > 0)
		    && (descriptionText.getText().trim().length() == 0)) {
		descriptionText.setFocus();
	    }
	    browseButton.setVisible(hasSiteUrlLocator());
	}
    }

    private void getSiteTypes() {
	for (int i = 0; i < siteProviders.length; i++) {
	    typeCombo.add(siteProviders[i].getText());
	}
	if (siteProviders.length > 0) {
	    // The preset type is matched by its display text; if it is null or not in the list, the
	    // first provider is selected.
	    if (type != null && typeCombo.indexOf(type) != -1) {
		typeCombo.select(typeCombo.indexOf(type));
	    } else {
		typeCombo.select(0);
	    }
	    if (urlCombo != null) {
		urlCombo.setVisible(isUrlNeeded());
		urlLabel.setVisible(isUrlNeeded());
	    }
	    // The browse button is shown only when the URL field is visible and the provider has a URL
	    // locator.
	    browseButton.setVisible(urlCombo != null && urlCombo.isVisible()
		    && hasSiteUrlLocator());
	}
    }

    private boolean canFinish() {
	if (typeCombo.getSelectionIndex() == -1) {
	    return false;
	} else if (isUrlNeeded()) {
	    if ((urlCombo.getText().trim().length() > 0)
		    && (!urlCombo.getText().trim().equals("/"))) {
		return true;
	    } else {
		return false;
	    }
	} else {
	    return true;
	}
    }

    public Properties getProperties() {
	Properties properties = new Properties();
	if (urlCombo.getText().trim().endsWith("/")) {
	    properties.setProperty("url",
		    (urlCombo.getText().trim()).substring(0,
			    (urlCombo.getText().trim()).length() - 1));
	} else {
	    properties.setProperty("url", urlCombo.getText().trim());
	}
	String description = descriptionText.getText().trim();
	if (description.length() == 0) {
	    description = properties.getProperty("url");
	}
	if ((description == null) || (description.length() == 0)) {
	    description = getSiteProvider().getText();
	}
	description = description.replaceAll("/", "%slash%");
	properties.setProperty("description", description);
	return properties;
    }

    public IGalroToSiteProvider getSiteProvider() {
	// Returns null when no type is selected, and callers such as isUrlNeeded handle that case.
	if (typeCombo.getSelectionIndex() != -1) {
	    return siteProviders[typeCombo.getSelectionIndex()];
	} else {
	    return null;
	}
    }

    public String getUrl() {
	return urlCombo.getText();
    }

    public void setUrl(String url) {
	this.url = url;
	// The value is always stored, and it is written into the widget only when the widget already
	// exists.
	if (urlCombo != null && url != null) {
	    urlCombo.setText(url);
	}
    }

    public void setType(String type) {
	this.type = type;
	if (typeCombo != null && type != null) {
	    // Finds the type by its display text and sends the same index to the wizard.
	    typeCombo.select(typeCombo.indexOf(type));
	    ((NewGalroToSiteWizard) getWizard())
		    .setSelectedProviderIndex(typeCombo.indexOf(type));
	    if (urlCombo != null) {
		urlCombo.setVisible(isUrlNeeded());
		urlLabel.setVisible(isUrlNeeded());
	    }
	}
    }

    public void setDescription(String description) {
	this.description = description;
	if (descriptionText != null && description != null) {
	    descriptionText.setText(description);
	}
    }

    private boolean hasSiteUrlLocator() {
	IGalroToSiteProvider siteProvider = getSiteProvider();
	if (siteProvider != null && siteProvider.getSiteUrlLocator() != null) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * With no provider selected, a URL is treated as needed. A provider descriptor is checked by
     * its delegate, and only a NoUrlGalroToSiteProvider means no URL is needed.
     */
    public boolean isUrlNeeded() {
	IGalroToSiteProvider siteProvider = getSiteProvider();
	if (siteProvider == null) {
	    return true;
	}
	if (siteProvider instanceof GalrotoSiteProviderManager.GalroToSiteProviderDescriptor) {
	    siteProvider = ((GalrotoSiteProviderManager.GalroToSiteProviderDescriptor) siteProvider)
		    .getDelegate();
	}
	return !(siteProvider instanceof NoUrlGalroToSiteProvider);
    }
}
