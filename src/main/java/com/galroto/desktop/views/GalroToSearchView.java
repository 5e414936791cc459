/*
 * Builds an Eclipse view with a search box, a read-only combo of search sites and a row of fixed
 * web links drawn over a gradient background. createPartControl lays out the form and wires the
 * listeners, and addSearchSites fills the combo from SearchSite.getSearchSites. When that list is
 * empty, addSearchSites seeds five default sites the first time, then reselects the last site
 * stored in the plugin's dialog settings. The combo's selection index is used directly as an index
 * into the searchSites array, so the combo and the array must always be refilled together. A
 * search builds a URL from the selected site and the trimmed text and opens it through
 * Utils.createBrowser, and any failure is logged and shown in an error dialog.
 */
package com.galroto.desktop.views;

import com.galroto.desktop.Activator;
import com.galroto.desktop.Messages;
import com.galroto.desktop.SearchSite;
import com.galroto.desktop.Utils;
import com.galroto.desktop.dialogs.ConfigureSitesDialog;

import java.net.URL;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.ViewPart;

/**
 * Workbench view part whose widgets exist only after createPartControl has run.
 */
public class GalroToSearchView extends ViewPart {

	private FormToolkit toolkit;
	private Text searchText;
	private Button goButton;
	private Combo siteCombo;
	/**
	 * Gradient drawn behind the link group, owned by this view; it is replaced on every resize and
	 * released in dispose.
	 */
	private Image bgImage;
	private ManagedForm mform;
	private Composite linkContainer;
	private HyperlinkGroup hyperlinkGroup;
	/**
	 * Plugin dialog settings that hold the "lastSiteSearched" tag and the flag that guards seeding
	 * the default sites.
	 */
	private IDialogSettings settings;
	/**
	 * Kept parallel to the combo items, so combo entry i is always searchSites[i].
	 */
	private SearchSite[] searchSites;
	private String lastSiteSearched;

	/**
	 * Each link constant serves as both the href and the tooltip of its hyperlink.
	 */
	private static final String LINK_FORUMS = "http://www.portal.example/forums.html"; //$NON-NLS-1$
	private static final String LINK_DOWNLOADS = "http://downloads.portal.example/"; //$NON-NLS-1$
	private static final String LINK_TRAINING = "http://www.portal.example/training/"; //$NON-NLS-1$
	private static final String LINK_NEWSLETTERS = "http://www.vendor.example/community/newsletter/"; //$NON-NLS-1$
	
	public static final String ID = "com.galroto.desktop.views.GalroToSearchView"; //$NON-NLS-1$

	/**
	 * Settings are loaded first because addSearchSites reads them, and siteCombo must exist before
	 * addSearchSites is called.
	 */
	public void createPartControl(Composite parent) {
		settings = Activator.getDefault().getDialogSettings(); // get IDialogSettings
		lastSiteSearched = settings.get ( "lastSiteSearched" ); // stores last searched site
		searchSites = SearchSite.getSearchSites ();

		toolkit = new FormToolkit(parent.getDisplay());
		ScrolledForm form = toolkit.createScrolledForm(parent);
		mform = new ManagedForm(toolkit, form);
		mform.getForm().setDelayedReflow(false);
		mform.getForm().setText(Messages.GalroToSearchView_search);
		mform.getForm().setImage(Activator.getImage("ocnsearch.gif")); //$NON-NLS-1$
		mform.getForm().getForm().setSeparatorVisible(false);

		Composite outerContainer = mform.getForm().getBody();
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		outerContainer.setLayout(layout);

		// create composite for text controls
		Composite searchGroup = toolkit.createComposite(outerContainer, SWT.NULL);
		GridLayout searchLayout = new GridLayout();
		searchLayout.numColumns = 2;
		searchGroup.setLayout(searchLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		searchGroup.setLayoutData(gd);

		// label for search text
		Label searchLabel = toolkit.createLabel(searchGroup, Messages.GalroToSearchView_searchFor);
		gd = new GridData();
		gd.horizontalSpan = 2;
		searchLabel.setLayoutData(gd);
		
		// search text box
		searchText = toolkit.createText(searchGroup, null, SWT.FLAT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		searchText.setLayoutData(gd);

		// search button
		goButton = toolkit.createButton(searchGroup, Messages
		        .GalroToSearchView_go, SWT.PUSH);
		// Starts disabled and is enabled only by the shared modify listener below.
		goButton.setEnabled(false);

		// label for search sites
		  Label siteLabel = toolkit.createLabel(searchGroup, Messages
		          .GalroToSearchView_searchSite);
		  gd = new GridData();
	      gd.horizontalSpan = 2;
		  siteLabel.setLayoutData(gd);
		  
		  // search sites combo
		  siteCombo = new Combo(searchGroup, SWT.FLAT | SWT.READ_ONLY);
		  gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		  siteCombo.setLayoutData(gd);
		
		  // configure button
		  Button configureButton = toolkit.createButton(searchGroup, Messages
		          .GalroToSearchView_configureSites, SWT.PUSH);
		  
		  // After the dialog closes, the site list is reloaded so that added or removed sites show
		  // up, and the selection is restored from settings.
		  configureButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
			  ConfigureSitesDialog dialog = new ConfigureSitesDialog (Display.getCurrent().getActiveShell());
              dialog.open();
			  addSearchSites ();
			}
		  });
		  
		  addSearchSites ();
		  
        // Pressing Enter in the text box (default selection) runs the same search as the Go
        // button.
        searchText.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent e) {
                search();
            }
        });
        goButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                search();
            }
        });
        // Shared by the text box and the combo: Go is enabled only when both trimmed values are
        // non-empty, so text of "  " trims to length 0 and keeps Go disabled.
        ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				goButton.setEnabled(searchText.getText().trim().length() > 0 && 
						siteCombo.getText().trim().length() > 0);
			}
		};
        searchText.addModifyListener (modifyListener);
        siteCombo.addModifyListener (modifyListener);
        // Storing the chosen tag lets the next addSearchSites call, or the next session, reselect
        // the same site.
        siteCombo.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
        	  settings.put ( "lastSiteSearched", siteCombo.getText() );
        	  setSiteToolTip ();
          }
      });

        mform.getToolkit().paintBordersFor(searchGroup);
		Composite sep = toolkit.createCompositeSeparator(outerContainer);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.heightHint = 1;
		sep.setLayoutData(gd);

        // create container for links
        final Composite linkGroup = toolkit.createComposite(outerContainer,
                SWT.NULL);
        // INHERIT_DEFAULT lets the label and links show the gradient image instead of painting
        // their own backgrounds.
        linkGroup.setBackgroundMode(SWT.INHERIT_DEFAULT);
        // The gradient is sized to the group's client area, so it is redrawn whenever the group is
        // resized.
        linkGroup.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                updateBackgroundImage(linkGroup);
            }
        });
        GridLayout linkLayout = new GridLayout();
        linkLayout.marginWidth = 0;
        linkLayout.verticalSpacing = 0;
        linkGroup.setLayout(linkLayout);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        // Aligning to the end pins the link group to the bottom of its grid cell.
        gd.verticalAlignment = SWT.END;
        linkGroup.setLayoutData(gd);
        
        // header for links
        Label gotoLabel = toolkit.createLabel(linkGroup, Messages
                .GalroToSearchView_goTo);
        gd = new GridData();
        gd.horizontalIndent = 5;
        gotoLabel.setLayoutData(gd);
        gotoLabel.setForeground(toolkit.getColors().getColor(
                IFormColors.TITLE));
        // A null background lets the inherited gradient show through behind the header.
        gotoLabel.setBackground(null);
        
        linkContainer = new Composite(linkGroup, SWT.NULL);
        linkContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
        RowLayout cLayout = new RowLayout();
        cLayout.marginWidth = 0;
        linkContainer.setLayout(cLayout);
        // A separate hyperlink group for these links, copying the toolkit's underline mode.
        hyperlinkGroup = new HyperlinkGroup(linkGroup.getDisplay());
        hyperlinkGroup.setHyperlinkUnderlineMode(toolkit
                .getHyperlinkGroup().getHyperlinkUnderlineMode());
        
        // links
	    addLinks();
		  
        mform.getToolkit().paintBordersFor(searchGroup);
	}

	/**
	 * A selection index of -1 means nothing is selected, and the tooltip is cleared; otherwise it
	 * shows the site's URL.
	 */
	private void setSiteToolTip () {
	  int index = siteCombo.getSelectionIndex ();
	  if ( index != -1 )
	    siteCombo.setToolTipText ( searchSites [ index ].getUrl () );
	  else
		siteCombo.setToolTipText ( null );
	}
	
	private void addSearchSites () {
	  searchSites = SearchSite.getSearchSites ();
	  // If the stored list is empty, defaults are seeded, but only once; after that, an empty list
	  // leaves the combo empty with nothing selected.
	  if ( searchSites.length == 0 )
		getDefaultSearchSites ();
	  siteCombo.removeAll ();
	  for ( int i = 0; i < searchSites.length; i++ )
		siteCombo.add ( searchSites [ i ].getTag () );
	  // Re-read here because getDefaultSearchSites may have just written "openGalroTo" as the last
	  // site.
	  lastSiteSearched = settings.get ( "lastSiteSearched" );
	  // If the stored tag is absent or no longer in the list (for example the site was removed),
	  // the first entry is selected, provided there is one.
	  if ( lastSiteSearched == null || siteCombo.indexOf ( lastSiteSearched ) == -1) {
		if ( searchSites.length > 0 )
		  siteCombo.select ( 0 );
	  }
	  else
		siteCombo.select ( siteCombo.indexOf ( lastSiteSearched ) );
	  setSiteToolTip ();
	}
	
	/**
	 * The flag makes seeding a one-time step: a missing key reads as false, so the five sites are
	 * created on the first empty load only.
	 */
	private void getDefaultSearchSites () {
	  boolean preferencesInitialized = settings.getBoolean ( "GalroToSiteSearchView.preferencesInitialized" );
	  if ( ! preferencesInitialized ) {
		  	settings.put ( "GalroToSiteSearchView.preferencesInitialized", true );
		  	searchSites = new SearchSite [ 5 ];
		  	SearchSite site = new SearchSite ( "openGalroTo", "http://www.portal.example/", 0 ); //$NON-NLS-1$
		  	searchSites [ 0 ] = site;
		  	site.addSite ();
		  	site = new SearchSite ( "tigris.org", "http://www.tigris.org/", 0 ); //$NON-NLS-1$
		  	searchSites [ 1 ] = site;
		  	site.addSite ();
		  	site = new SearchSite ( "java.net", "https://www.dev.java.net/", 0 ); //$NON-NLS-1$
		  	searchSites [ 2 ] = site;
		  	site.addSite ();
		  	site = new SearchSite ( "Dev2Dev", "https://www.projects.dev2dev.bea.com/", 0 ); //$NON-NLS-1$
		  	searchSites [ 3 ] = site;
		  	site.addSite ();
		  	site = new SearchSite ( "openoffice.org", "http://projects.openoffice.org/", 0 ); //$NON-NLS-1$
		  	searchSites [ 4 ] = site;
		  	site.addSite ();
		  	// Makes the first seeded site the preselected one when addSearchSites reads settings
		  	// back.
		  	settings.put ( "lastSiteSearched", "openGalroTo" );
	  }
	}
	public void setFocus() {
		searchText.setFocus();
	}

	/**
	 * Releases the toolkit, the gradient image this view created, and the managed form, then
	 * defers to the superclass.
	 */
	public void dispose() {
		toolkit.dispose();
		if (bgImage != null && !bgImage.isDisposed())
			bgImage.dispose();
		if (mform != null)
			mform.dispose();
		super.dispose();
	}

    /**
     * Any exception from building or opening the URL, including a malformed URL or an empty
     * selection, is logged and reported to the user rather than propagated.
     */
    private void search() {
        try {
            URL url = new URL(getUrl());
            Utils.createBrowser().openURL(url);
          } catch (Exception ex) {
              Activator.handleError(Messages.GalroToSearchView_searchError, ex);
              MessageDialog.openError(Display.getCurrent().getActiveShell(),
                      Messages
                              .GalroToSearchView_searchOpenGalroTo, ex.getLocalizedMessage());
          }
    }

    private String getUrl() {
    	// With no selection the index is -1, so this throws ArrayIndexOutOfBoundsException, which
    	// search catches and reports.
    	SearchSite searchSite = searchSites [ siteCombo.getSelectionIndex() ];
        return searchSite.getSearchUrl ( searchText.getText().trim() );
    }

    /**
     * Draws a vertical gradient in the form's colours at the group's size, replacing the previous
     * image.
     */
    private void updateBackgroundImage(Composite container) {
        Rectangle area = container.getClientArea();
        // A zero-size area, for example before the first layout, is skipped, because an SWT image
        // needs positive width and height.
        if (area.width <= 0 || area.height <= 0)
            return;
        // The old image is disposed only after the container points to the new one, so the
        // container never holds a disposed image.
        Image oldImage = bgImage;
        bgImage = new Image(container.getDisplay(), area.width, area.height);
        GC gc = new GC(bgImage);
        gc.setForeground(toolkit.getColors().getBackground());
        gc.setBackground(toolkit.getColors().getBorderColor());
        // The final argument true makes the gradient vertical, running from the background colour
        // at the top to the border colour at the bottom.
        gc.fillGradientRectangle(0, 0, area.width, area.height, true);
        gc.dispose();
        container.setBackgroundImage(bgImage);
        if (oldImage != null)
            oldImage.dispose();
    }

    private void addLinks() {
        // One listener serves all four links: it parses the link's href into a URL, and the link's
        // label goes into the error dialog title.
        IHyperlinkListener listener = new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                try {
                    URL url = new URL(e.getHref().toString());
                    Utils.createBrowser().openURL(url);
                  } catch (Exception ex) {
                      Activator.handleError(Messages.GalroToSearchView_searchError, ex);
                      MessageDialog.openError(Display.getCurrent().getActiveShell(),
                              Messages.GalroToSearchView_goTo2 + e.getLabel(), ex.getLocalizedMessage());
                  }
            }
        };
        
        // Each of the four links follows the same steps: adapt to the toolkit, set text, image and
        // href, clear the background so the gradient shows, attach the listener, join the
        // hyperlink group and use the URL as the tooltip.
        ImageHyperlink forumsLink = new ImageHyperlink(linkContainer,
                SWT.WRAP | toolkit.getOrientation());
        toolkit.adapt(forumsLink, true, true);
        forumsLink.setText(Messages.GalroToSearchView_forums);
        forumsLink.setImage(Activator.getImage("ocn_links/forums.gif")); //$NON-NLS-1$
        forumsLink.setHref(LINK_FORUMS);
        forumsLink.setBackground(null);
        forumsLink.addHyperlinkListener(listener);
        hyperlinkGroup.add(forumsLink);
        forumsLink.setToolTipText(LINK_FORUMS);

        ImageHyperlink newslettersLink = new ImageHyperlink(linkContainer,
                SWT.WRAP | toolkit.getOrientation());
        toolkit.adapt(newslettersLink, true, true);
        newslettersLink.setText(Messages.GalroToSearchView_newsletters);
        newslettersLink.setImage(Activator.getImage("ocn_links/newsletters.gif")); //$NON-NLS-1$
        newslettersLink.setHref(LINK_NEWSLETTERS);
        newslettersLink.setBackground(null);
        newslettersLink.addHyperlinkListener(listener);
        hyperlinkGroup.add(newslettersLink);
        newslettersLink.setToolTipText(LINK_NEWSLETTERS);

        ImageHyperlink trainingLink = new ImageHyperlink(linkContainer,
                SWT.WRAP | toolkit.getOrientation());
        toolkit.adapt(trainingLink, true, true);
        trainingLink.setText(Messages.GalroToSearchView_training);
        trainingLink.setImage(Activator.getImage("ocn_links/training.gif")); //$NON-NLS-1$
        trainingLink.setHref(LINK_TRAINING);
        trainingLink.setBackground(null);
        trainingLink.addHyperlinkListener(listener);
        hyperlinkGroup.add(trainingLink);
        trainingLink.setToolTipText(LINK_TRAINING);

        ImageHyperlink downloadsLink = new ImageHyperlink(linkContainer,
                SWT.WRAP | toolkit.getOrientation());
        toolkit.adapt(downloadsLink, true, true);
        downloadsLink.setText(Messages.GalroToSearchView_downloads);
        downloadsLink.setImage(Activator.getImage("ocn_links/downloads.gif")); //$NON-NLS-1$
        downloadsLink.setHref(LINK_DOWNLOADS);
        downloadsLink.setBackground(null);
        downloadsLink.addHyperlinkListener(listener);
        hyperlinkGroup.add(downloadsLink);
        downloadsLink.setToolTipText(LINK_DOWNLOADS);
    }
}
