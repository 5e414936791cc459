/*
 * Informational dialog that shows a wrapped message on its own row, then a label beside a
 * hyperlink. Activating the link opens the eGitUrl address in the workbench's external browser.
 */
package com.galroto.desktop.dialogs;

import com.galroto.desktop.Messages;

import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class EgitInfoDialog extends Dialog {

  /**
   * Used both as the visible link text and as the address that is opened, so what the user sees is
   * what gets opened.
   */
  private static final String eGitUrl = "http://eclipse.org/egit"; //$NON-NLS-1$

  public EgitInfoDialog(Shell parentShell) {
    super(parentShell);
  }

  protected Control createDialogArea(Composite parent) {
    getShell().setText(Messages.EgitInfoDialog_1);
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    composite.setLayout(layout);
    GridData data = new GridData(GridData.FILL_BOTH);
    composite.setLayoutData(data);
    Label infoLabel = new Label(composite, SWT.WRAP);
    infoLabel.setText(Messages.EgitInfoDialog_2);
    data = new GridData();
    // Spanning both columns puts the message on its own row above the label and link pair.
    data.horizontalSpan = 2;
    infoLabel.setLayoutData(data);
    Label visitLabel = new Label(composite, SWT.NONE);
    visitLabel.setText(Messages.EgitInfoDialog_3);
    Hyperlink link = new Hyperlink(composite, SWT.NONE);
    link.setText(eGitUrl);
    link.setUnderlined(true);
    link.addHyperlinkListener(new HyperlinkAdapter() {
      public void linkActivated(HyperlinkEvent evt) {
        try {
          // Nothing is opened until the link is activated, and the browser comes from the
          // workbench's browser support.
          PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(eGitUrl));
        } catch (Exception e) {}
      }
    });
    return composite;
  }

}
