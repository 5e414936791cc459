/*
 * A workbench view loads a list of JSON news entries in a background job and shows each one as a
 * hyperlink, an author line and an excerpt; if loading fails it shows an error row with a details
 * link instead. createPartControl builds the scrolled form and the outer composite, then calls
 * refreshNewsFeed, which the toolbar refresh action also runs. The job writes the shared feeds and
 * feedException fields, then posts the rendering to the UI thread. That rendering replaces
 * feedComposite's children and puts back the run-in-background preference. A single listener opens
 * each link's tooltip text as a URL in the external browser.
 */
package com.galroto.desktop.views;

import com.galroto.desktop.Activator;
import com.galroto.desktop.Messages;
import com.galroto.desktop.dialogs.ExceptionDetailsErrorDialog;

import java.net.URL;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.internal.IPreferenceConstants;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.part.ViewPart;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * View that shows the entries of the news feed as links with author and excerpt.
 */

public class GalroToNewsView extends ViewPart {
	private FormToolkit toolkit;
	private ManagedForm managedForm;
	/**
	 * outerComposite lasts as long as the view and is the disposal check for late job results;
	 * feedComposite is created on the first render and reused afterwards, with only its children
	 * replaced on each refresh.
	 */
	private Composite outerComposite, feedComposite;
	private HyperlinkAdapter linkListener;
	/**
	 * True only when a feed panel already existed before this render, so the reused panel needs an
	 * explicit relayout and redraw.
	 */
	private boolean needsRedraw;
	/**
	 * Written on the job thread and read in the UI runnable; it is read only when feedException is
	 * null.
	 */
	private JSONArray feeds;
	private Exception feedException;
	
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.galroto.desktop.views.GalroToSearchView"; //$NON-NLS-1$

	public GalroToNewsView() {
	}

	/**
	 * Builds the form and starts loading the news feed.
	 */
	public void createPartControl(Composite parent) {
		managedForm = new ManagedForm(parent);
		ScrolledForm form = managedForm.getForm();
		
		toolkit = managedForm.getToolkit();

		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		layout.verticalSpacing = 10;
		form.getBody().setLayout(layout);
		
		outerComposite = toolkit.createComposite(form.getBody(), SWT.NONE);
		GridLayout outerLayout = new GridLayout();
		outerLayout.numColumns = 1;
		outerComposite.setLayout(outerLayout);
		outerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Applies the toolkit's colours and turns on focus and keyboard tracking for the outer
		// composite.
		toolkit.adapt(outerComposite, true, true);
		
		// The URL comes from the clicked link's tooltip text, so every link must carry its target
		// there; any failure to build the URL or open the browser is ignored.
		linkListener = new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				try {
					Hyperlink link = (Hyperlink) e.getSource();
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(link.getToolTipText()));
				} catch (Exception ex) {}
			}
		};
		
		// The job runs asynchronously, so the feed is drawn only after this method has returned.
		refreshNewsFeed();
		updateToolbar();
	}
	
	private void updateToolbar() {
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager toolbar = actionBars.getToolBarManager();

		// Each click starts a fresh load-and-render cycle through refreshNewsFeed.
		Action refreshFeedAction = new Action() {
			public void run() {
				refreshNewsFeed();
			}
		};
		refreshFeedAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("refresh.gif")); //$NON-NLS-1$
		refreshFeedAction.setToolTipText(Messages.GalroToNewsView_0);
		toolbar.add(refreshFeedAction);
	}
	
	public void setFocus() {}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		// The toolkit belongs to managedForm and is disposed before the part itself.
		toolkit.dispose();
		super.dispose();
	}
	
	public void refreshNewsFeed() {
		// The current run-in-background preference is saved for this refresh, then forced to true.
		// This lets the user job (see setUser below) run without a blocking progress dialog.
		final boolean runInBackground = WorkbenchPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceConstants.RUN_IN_BACKGROUND);
		WorkbenchPlugin.getDefault().getPreferenceStore().putValue(IPreferenceConstants.RUN_IN_BACKGROUND, "true"); //$NON-NLS-1$
		
		Job readFeedJob = new Job(Messages.GalroToNewsView_2) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Clearing the error first lets a successful load after an earlier failure show
				// the feed; if the call throws, feeds keeps its previous value but is not read.
				feedException = null;
				
				try {
					feeds = Activator.getRssFeed();
				} catch (Exception e) {
					 feedException = e;
				}
				
				// SWT widgets may only be touched on the UI thread, so rendering is posted with
				// asyncExec; the job returns OK straight away whatever the load outcome.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// The view was closed while the feed loaded: only the preference is put back.
						if (outerComposite.isDisposed()) {
							if (!runInBackground) {
								WorkbenchPlugin.getDefault().getPreferenceStore().putValue(IPreferenceConstants.RUN_IN_BACKGROUND, "false"); //$NON-NLS-1$
							}
							return;
						}
						// Example: on the first refresh feedComposite is null, so this is false
						// and a new panel is built; on the second it is true, the old children are
						// disposed, and the layout and redraw at the end are forced.
						needsRedraw = feedComposite != null;
						
						if (feedComposite != null && !feedComposite.isDisposed()) {
							for (Control c: feedComposite.getChildren()) {
								c.dispose();
							}
						} else {
							// Two columns let the header label and the blog link share the first
							// row; every entry widget below spans both columns.
							feedComposite = toolkit.createComposite(outerComposite, SWT.NONE);
							GridLayout layout = new GridLayout();
							layout.numColumns = 2;
							layout.marginTop = 5;
							layout.verticalSpacing = 0;
							feedComposite.setLayout(layout);
							feedComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
						}

						Label headerLabel = toolkit.createLabel(feedComposite, Messages.GalroToNewsView_3);
						headerLabel.setFont(JFaceResources.getHeaderFont());
						Hyperlink blogLink = toolkit.createHyperlink(feedComposite, "http://blogs.vendor.example/", SWT.NONE); //$NON-NLS-1$
						blogLink.setFont(JFaceResources.getHeaderFont());
						blogLink.setToolTipText("http://blogs.vendor.example/"); //$NON-NLS-1$
						blogLink.addHyperlinkListener(linkListener);
						
						if (feedException == null) {
							// Each entry needs title, permalink and excerpt keys, since calling
							// toString on a missing key throws; author is joined by string
							// concatenation, so a missing author shows as the text null.
							for (Object object: feeds) {
								JSONObject feed = (JSONObject)object;
								
								Hyperlink link = toolkit.createHyperlink(feedComposite, feed.get("title").toString(), SWT.NONE); //$NON-NLS-1$
								// The permalink is stored as the tooltip because linkListener
								// reads its URL from there.
								link.setToolTipText(feed.get("permalink").toString()); //$NON-NLS-1$
								link.addHyperlinkListener(linkListener);
								link.setFont(JFaceResources.getBannerFont());
								GridData gd = new GridData();
								gd.verticalIndent = 5;
								gd.horizontalSpan = 2;
								link.setLayoutData(gd);
								toolkit.adapt(link, true, true);
								
								Label authorLabel = toolkit.createLabel(feedComposite, Messages.GalroToNewsView_12 + feed.get("author"), SWT.NONE); //$NON-NLS-1$
								authorLabel.setFont(Activator.getDefault().getItalicFont());
								gd = new GridData();
								gd.horizontalSpan = 2;
								authorLabel.setLayoutData(gd);
								
								Label contentSnippet = toolkit.createLabel(feedComposite, feed.get("excerpt").toString(), SWT.NONE); //$NON-NLS-1$
								gd = new GridData();
								gd.verticalIndent = 5;
								gd.horizontalSpan = 2;
								contentSnippet.setLayoutData(gd);
							}
						} else {
							// The error row spans both panel columns, with its label and details
							// link side by side inside it.
							Composite errorComposite = new Composite(feedComposite, SWT.NONE);
							GridLayout layout = new GridLayout();
							layout.numColumns = 2;
							layout.marginHeight = 0;
							layout.marginWidth = 0;
							errorComposite.setLayout(layout);
							errorComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
							GridData data = new GridData(GridData.FILL_HORIZONTAL);
							data.horizontalSpan = 2;
							errorComposite.setLayoutData(data);
							Label errorLabel = toolkit.createLabel(errorComposite, Messages.GalroToNewsView_6);
							errorLabel.setFont(JFaceResources.getHeaderFont());
							ImageHyperlink exceptionDetailsLink = toolkit.createImageHyperlink(errorComposite, SWT.NONE);
							exceptionDetailsLink.setText(Messages.GalroToNewsView_7);

							exceptionDetailsLink.setImage(Activator.getImage("error.gif")); //$NON-NLS-1$
							exceptionDetailsLink.setFont(JFaceResources.getHeaderFont());
							exceptionDetailsLink.textSpacing = 0;
							// A later refresh resets the field, so the link keeps this load's exception.
							final Exception feedException = GalroToNewsView.this.feedException;
							exceptionDetailsLink.addHyperlinkListener(new HyperlinkAdapter() {
								public void linkActivated(HyperlinkEvent e) {
									String message;
									// An unknown host gets the fixed Messages.GalroToNewsView_8
									// text; any other exception shows its own message.
									if (feedException instanceof UnknownHostException) {
										message = Messages.GalroToNewsView_8;
									} else {
										message = feedException.getMessage();
									}
									ExceptionDetailsErrorDialog.openError(
											Display.getDefault().getActiveShell(),
											Messages.GalroToNewsView_9,
											message,
											new Status(
													IStatus.ERROR,
													Activator.PLUGIN_ID,
													feedException.getLocalizedMessage(), feedException));
								}
							});
						}
						
						if (needsRedraw) {
							feedComposite.layout(true);
							feedComposite.redraw();
						}
						
						managedForm.getForm().setAlwaysShowScrollBars(true);
						// Setting the minimum size to outerComposite's preferred size makes the
						// scrolled form scroll once the content outgrows the view; layout(true,
						// true) then reflows every descendant.
						managedForm.getForm().setMinSize(outerComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
						managedForm.getForm().setExpandHorizontal(true);
						managedForm.getForm().setExpandVertical(true);
						managedForm.getForm().layout(true, true);
						managedForm.getForm().redraw();
						toolkit.paintBordersFor(outerComposite);
	
						// The preference is set back to false only if it was false before this
						// refresh; if it was already true, nothing changes. The disposed-view
						// branch does the same, so both ways out of the runnable restore it.
						if (!runInBackground) {
							WorkbenchPlugin.getDefault().getPreferenceStore().putValue(IPreferenceConstants.RUN_IN_BACKGROUND, "false");			 //$NON-NLS-1$
						}
					}
				});
				
				
				return Status.OK_STATUS;
			}
		};

		// Marks the job as started by the user; because the preference was forced to true, it runs
		// in the background instead of behind a progress dialog.
		readFeedJob.setUser(true);
		readFeedJob.schedule();
	}
	
}
