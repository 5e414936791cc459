/*
 * Deletes the sites selected in the GalroTo site view, either by handing off to a site-supplied
 * delete action or by discarding root sites after the user confirms. A selection that mixes sites
 * with and without a delete action, or holds delete actions of different classes, is dropped with
 * no message.
 */
package com.galroto.desktop.actions;

import com.galroto.desktop.GalroToSite;
import com.galroto.desktop.GalroToSiteRoot;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.Messages;
import com.galroto.desktop.views.GalroToSiteView;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionDelegate;

/**
 * Action to handle the deletion of GalroToSite objects.
 */
public class DiscardGalroToSiteAction extends Action {

  private GalroToSiteView galroToSiteView;
  private IActionDelegate deleteAction;

  public DiscardGalroToSiteAction(GalroToSiteView galroToSiteView) {
    this.galroToSiteView = galroToSiteView;
  }

  public DiscardGalroToSiteAction(
    GalroToSiteView galroToSiteView, String text, ImageDescriptor image) {
    super(text, image);
    this.galroToSiteView = galroToSiteView;
  }

  public void run() {
    // Reset so that a delete action found in an earlier run cannot carry over into this one.
    this.deleteAction = null;
    boolean defaultDeletion = false;
    ArrayList<Object> deletions = new ArrayList<Object>();
    Iterator<Object> iter = galroToSiteView.getSelection().iterator();
    while(iter.hasNext()) {
      Object obj = iter.next();
      if(obj instanceof GalroToSite) {
        GalroToSite galroToSite = (GalroToSite) obj;
        if(galroToSite.getDeleteAction() != null) {
          // Aborts if an earlier site needed default deletion or carried a delete action of
          // another class. Delete actions of equal classes are treated as one shared delete.
          if(defaultDeletion || deleteAction != null && !galroToSite.getDeleteAction().getClass().equals(deleteAction.getClass())) {
            return;
          }
          this.deleteAction = galroToSite.getDeleteAction();
        } else if (this.deleteAction != null) {
          return;
        } else {
          defaultDeletion = true;
        }
        // Only roots are queued, so a non-root site without its own delete action sets
        // defaultDeletion but is never discarded.
        if(galroToSite instanceof GalroToSiteRoot) {
          deletions.add(obj);
        }
      }
    }
    if(deleteAction != null) {
      // The delete action of the last site inspected runs once for the whole selection, with a
      // null action argument.
      deleteAction.run(null);
      return;
    }
    if(deletions.size() == 0) {
      // Nothing to delete
      return;
    }
    // Show a confirmation
    String message;
    // For one site the prompt names it. Otherwise the count sits between two messages, so three
    // roots give the multiple-confirm text, then "3", then the plural noun.
    if(deletions.size() == 1) {
      GalroToSite site = (GalroToSite) deletions.get(0);
      message = Messages.DiscardGalroToSiteAction_confirm + site.getText() + "?"; //$NON-NLS-1$
    } else {
      message = Messages.DiscardGalroToSiteAction_confirmMultiple + deletions.size() + Messages.DiscardGalroToSiteAction_galroToSites;
    }
    if(!MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), Messages.DiscardGalroToSiteAction_title, message)) {
      return;
    }
    // Each queued site is discarded first, and then all of them are removed from the tree viewer
    // in a single call.
    iter = deletions.iterator();
    while(iter.hasNext()) {
      IGalroToSite site = (IGalroToSite) iter.next();
      site.discard();
    }
    IGalroToSite[] deletedSites = new IGalroToSite[deletions.size()];
    deletions.toArray(deletedSites);
    galroToSiteView.getTreeViewer().remove(deletedSites);
  }
}
