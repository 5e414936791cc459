/*
 * Object action delegate that remembers the last structured selection and, when run, clones the
 * first element's repository by passing its HTTP clone URL to Activator.
 */
package com.galroto.desktop.actions;

import com.galroto.desktop.Activator;
import com.galroto.desktop.IGitRepository;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Clones the selected Git repository by its HTTP clone URL.
 */
public class CloneGitRepositoryAction extends ActionDelegate implements IObjectActionDelegate {

  private IStructuredSelection selection;

  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
  }

  public void selectionChanged(IAction action, ISelection selection) {
    // Any other kind of selection leaves the previous one in place.
    if (selection instanceof IStructuredSelection) {
      this.selection = (IStructuredSelection) selection;
    }
  }

  public void run(IAction action) {
    // Only the first selected element is cloned; the cast assumes it is an IGitRepository.
    IGitRepository repository = (IGitRepository) selection.getFirstElement();
    try {
      Activator.cloneGitRepository(getCloneUrl(repository));
    } catch (Exception e) {
      Activator.handleError(e);
    }
  }

  /**
   * run gets the URL through this public method, so a subclass overriding it changes which URL is
   * cloned.
   */
  public String getCloneUrl(IGitRepository repository) {
    return repository.getHttpCloneUrl();
  }
}
