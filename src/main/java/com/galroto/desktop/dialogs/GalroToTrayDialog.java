/*
 * TrayDialog that can be built from either a shell or a shell provider and always reports that no
 * help is available.
 */
package com.galroto.desktop.dialogs;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;

public class GalroToTrayDialog extends TrayDialog {

  public GalroToTrayDialog(Shell shell) {
    super(shell);
  }

  public GalroToTrayDialog(IShellProvider parentShell) {
    super(parentShell);
  }
  
  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#isHelpAvailable()
   */
  public boolean isHelpAvailable() {
    return false;
  }
}
