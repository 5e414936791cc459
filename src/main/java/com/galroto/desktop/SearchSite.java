package com.galroto.desktop;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * A site that the search view searches, kept in the instance preferences in the order it was added.
 */
public class SearchSite {

  public static String ALL_PROJECTS = "All Projects"; //$NON-NLS-1$
  public static String[] searchScopes = { ALL_PROJECTS, "My Projects" }; //$NON-NLS-1$

  private static final String NODE = "searchSites"; //$NON-NLS-1$

  private String tag;
  private String url;
  private int searchScope;

  public SearchSite(String tag, String url, int searchScope) {
    this.tag = tag;
    this.url = url;
    this.searchScope = searchScope;
  }

  public static SearchSite[] getSearchSites() {
    try {
      Preferences node = getNode();
      String[] names = node.childrenNames();
      Arrays.sort(names, (a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
      SearchSite[] sites = new SearchSite[names.length];
      for (int i = 0; i < names.length; i++) {
        Preferences site = node.node(names[i]);
        sites[i] = new SearchSite(site.get("tag", null), site.get("url", null), site.getInt("scope", 0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
      return sites;
    } catch (BackingStoreException e) {
      Activator.handleError(e);
      return new SearchSite[0];
    }
  }

  /**
   * Stores the site; a site whose tag is already stored is refused with a message to the user.
   */
  public boolean addSite() {
    int next = 0;
    try {
      Preferences node = getNode();
      for (String name : node.childrenNames()) {
        if (tag.equals(node.node(name).get("tag", null))) { //$NON-NLS-1$
          MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.SearchSite_duplicateTitle,
              NLS.bind(Messages.SearchSite_duplicate, tag));
          return false;
        }
        next = Math.max(next, Integer.parseInt(name) + 1);
      }
      Preferences site = node.node(String.valueOf(next));
      site.put("tag", tag); //$NON-NLS-1$
      site.put("url", url); //$NON-NLS-1$
      site.putInt("scope", searchScope); //$NON-NLS-1$
      node.flush();
      return true;
    } catch (BackingStoreException e) {
      Activator.handleError(e);
      return false;
    }
  }

  public void removeSite() {
    try {
      Preferences node = getNode();
      for (String name : node.childrenNames()) {
        if (tag.equals(node.node(name).get("tag", null))) { //$NON-NLS-1$
          node.node(name).removeNode();
        }
      }
      node.flush();
    } catch (BackingStoreException e) {
      Activator.handleError(e);
    }
  }

  /**
   * The site's URL with the URL-encoded search text and the scope as query parameters.
   */
  public String getSearchUrl(String text) {
    return url + (url.contains("?") ? "&" : "?") + "query=" + URLEncoder.encode(text, StandardCharsets.UTF_8) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        + "&scope=" + URLEncoder.encode(getSearchScope(), StandardCharsets.UTF_8); //$NON-NLS-1$
  }

  public String getTag() {
    return tag;
  }

  public String getUrl() {
    return url;
  }

  public String getSearchScope() {
    return searchScopes[searchScope];
  }

  private static Preferences getNode() {
    return Activator.getDefault().getInstancePreferences().node(NODE);
  }
}
