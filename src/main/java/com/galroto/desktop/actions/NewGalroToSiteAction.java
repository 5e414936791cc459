/*
 * Opens the new-site wizard in a closable wizard dialog on the active workbench window's shell
 * and, when the user finishes, shows the result in the site view.
 */
package com.galroto.desktop.actions;

import com.galroto.desktop.Activator;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.views.GalroToSiteView;
import com.galroto.desktop.wizards.ClosableWizardDialog;
import com.galroto.desktop.wizards.NewGalroToSiteWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Action to handle the creation of a new GalroTo Site.
 */
public class NewGalroToSiteAction extends Action {

  private GalroToSiteView galroToSiteView;

  public NewGalroToSiteAction(GalroToSiteView galroToSiteView, String text) {
    super(text);
    setImageDescriptor(Activator.getDefault().getImageDescriptor("addsite.png")); //$NON-NLS-1$
    this.galroToSiteView = galroToSiteView;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.action.Action#run()
   */
  @Override
  public void run() {
    NewGalroToSiteWizard wizard = new NewGalroToSiteWizard();
    WizardDialog dialog = new ClosableWizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
    if(dialog.open() == Window.OK) {
      IGalroToSite newSite = wizard.getNewSite();
      // A finished wizard may still yield no site. The view is then refreshed instead, through the
      // static view accessor rather than the held reference. A cancelled dialog changes nothing.
      if(newSite != null) {
        galroToSiteView.addRootSite(newSite);
      } else {
        GalroToSiteView.getView().refresh();
      }
    }
  }
}
