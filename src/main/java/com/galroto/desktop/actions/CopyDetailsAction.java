/*
 * Copies details of the sites selected in the GalroTo site view to the system clipboard as plain
 * text. The type fixed at construction picks both the menu label and the content: URL copies only
 * site URLs, and SUMMARY_AND_URL copies each site's text followed by its URL.
 */
package com.galroto.desktop.actions;

import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.Messages;
import com.galroto.desktop.views.GalroToSiteView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Copy action that is common to GalroTo Sites.
 */
public class CopyDetailsAction extends Action {

  public static final int URL = 0;
  public static final int SUMMARY_AND_URL = 1;

  private GalroToSiteView galroToSiteView;
  private int type;

  public CopyDetailsAction(GalroToSiteView galroToSiteView, int type) {
    this.galroToSiteView = galroToSiteView;
    this.type = type;
  }

  /**
   * Any type other than URL gets the second label.
   */
  public String getText() {
    switch (type) {
      case URL:
        return Messages.CopyDetailsAction_0;
      default:
        return Messages.CopyDetailsAction_1;
    }
  }

  /**
   * Builds newline-separated text from selected sites, skipping objects that are not
   * IGalroToSite and null fields, and copies it as plain text.
   */
  public void run() {
    StringBuffer details = new StringBuffer();
    IStructuredSelection selection = galroToSiteView.getSelection();
    for (Object selectedObject : selection.toList()) {
      if (selectedObject instanceof IGalroToSite) {
        IGalroToSite site = (IGalroToSite) selectedObject;
        // A site contributes only if it has a URL, or has text while in summary mode, so in URL
        // mode a site with text but no URL adds nothing.
        if (site.getSiteUrl() != null ||
            (site.getText() != null &&
             type == SUMMARY_AND_URL)) {
          if (type == SUMMARY_AND_URL &&
            site.getText() != null) {
            // A newline goes before every entry except the first, so there is no trailing newline:
            // a site with text "A" and URL "u", then a site with only URL "v", gives "A\nu\nv".
            if (details.length() > 0) {
              details.append("\n");
            }
            details.append(site.getText());
          }
          if (site.getSiteUrl() != null) {
            if (details.length() > 0) {
              details.append("\n");
            }
            details.append(site.getSiteUrl());
          }
        }
      }
    }
    // Empty output leaves the clipboard untouched. The Clipboard wraps a native resource, so it is
    // disposed as soon as its contents are set.
    if (details.length() > 0) {
      TextTransfer plainTextTransfer = TextTransfer.getInstance();
      Clipboard clipboard = new Clipboard(Display.getDefault());
      clipboard.setContents(
        new String[] { details.toString() },
        new Transfer[] { plainTextTransfer });
      clipboard.dispose();
    }
  }

}
