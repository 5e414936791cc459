/*
 * Action that reloads the GalroTo site view on demand.
 */
package com.galroto.desktop.actions;

import com.galroto.desktop.Activator;
import com.galroto.desktop.views.GalroToSiteView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Action for refreshing the GalroTo Site view.
 */
public class RefreshGalroToSitesAction extends Action {

  private GalroToSiteView galroToSiteView;

  /**
   * This form sets only the refresh icon and leaves the label unset; the other constructor takes
   * both label and image from the caller.
   */
  public RefreshGalroToSitesAction(GalroToSiteView galroToSiteView) {
    this.galroToSiteView = galroToSiteView;
    setImageDescriptor(Activator.getDefault().getImageDescriptor("refresh.gif")); //$NON-NLS-1$
  }

  public RefreshGalroToSitesAction(
    GalroToSiteView galroToSiteView, String text, ImageDescriptor image) {
    super(text, image);
    this.galroToSiteView = galroToSiteView;
  }

  public void run() {
    galroToSiteView.refresh();
  }
}
