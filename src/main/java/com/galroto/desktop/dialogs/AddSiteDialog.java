/*
 * Collects a tag, a URL and a search scope, then registers them as a new search site. OK stays
 * disabled until both text fields hold non-blank text. A failed registration keeps the dialog open
 * so the input can be corrected.
 */
package com.galroto.desktop.dialogs;

import com.galroto.desktop.Messages;
import com.galroto.desktop.SearchSite;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddSiteDialog extends Dialog {

  private Text tagText;
  private Text urlText;
  private Combo scopeCombo;

  /**
   * Set in createButton when the button bar is built, which the base dialog does after
   * createDialogArea.
   */
  private Button okButton;

  public AddSiteDialog(Shell parentShell) {
    super(parentShell);
  }

  protected Control createDialogArea(Composite parent) {
    getShell().setText(Messages.AddSiteDialog_title);
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    composite.setLayout(layout);
    GridData data = new GridData(GridData.FILL_BOTH);
    composite.setLayoutData(data);
    Label tagLabel = new Label(composite, SWT.NONE);
    tagLabel.setText(Messages.AddSiteDialog_siteTag);
    tagText = new Text(composite, SWT.BORDER);
    GridData gd = new GridData();
    gd.widthHint = 300;
    tagText.setLayoutData(gd);
    Label urlLabel = new Label(composite, SWT.NONE);
    urlLabel.setText("&URL:"); //$NON-NLS-1$
    urlText = new Text(composite, SWT.BORDER);
    gd = new GridData();
    gd.widthHint = 300;
    urlText.setLayoutData(gd);
    Label scopeLabel = new Label(composite, SWT.NONE);
    scopeLabel.setText(Messages.AddSiteDialog_scope);
    scopeCombo = new Combo(composite, SWT.READ_ONLY);
    gd = new GridData();
    gd.widthHint = 300;
    scopeCombo.setLayoutData(gd);
    // Items are added in searchScopes order, so the combo's selection index also indexes that
    // array when okPressed builds the site.
    for (int i = 0; i < SearchSite.searchScopes.length; i++) {
      scopeCombo.add(SearchSite.searchScopes[i]);
    }
    scopeCombo.setText(SearchSite.ALL_PROJECTS);
    // One listener serves both text fields, so editing either one re-checks canFinish.
    ModifyListener modifyListener = new ModifyListener() {
      public void modifyText(ModifyEvent e)
      {
        okButton.setEnabled(canFinish());
      }
    };
    tagText.addModifyListener(modifyListener);
    urlText.addModifyListener(modifyListener);
    // Focusing a field selects all of its text for quick overwrite. Losing focus writes the
    // field's own text back into it.
    FocusListener focusListener = new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        ((Text)e.getSource()).selectAll();
      }
      public void focusLost(FocusEvent e) {
        ((Text)e.getSource()).setText(((Text)e.getSource()).getText());
      }
    };
    tagText.addFocusListener(focusListener);
    urlText.addFocusListener(focusListener);
    tagText.setFocus();
    return composite;
  }

  protected void okPressed() {
    // Tag and URL are trimmed, so surrounding spaces are not stored. If addSite returns false, the
    // method returns before super.okPressed and the dialog stays open.
    SearchSite searchSite = new SearchSite(tagText.getText().trim(), urlText.getText().trim(), scopeCombo.getSelectionIndex());
    if(!searchSite.addSite()) {
      return;
    }
    super.okPressed();
  }

  protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
    Button button = super.createButton(parent, id, label, defaultButton);
    if(id == IDialogConstants.OK_ID) {
      okButton = button;
      // Disabled at creation because both fields start empty.
      okButton.setEnabled(false);
    }
    return button;
  }
  
  /**
   * Whitespace counts as empty: a tag of "   " trims to length 0 and keeps OK disabled.
   */
  private boolean canFinish() {
    if(tagText.getText().trim().length() > 0 &&
       urlText.getText().trim().length() > 0) {
      return true;
    }
    return false;
  }

}
