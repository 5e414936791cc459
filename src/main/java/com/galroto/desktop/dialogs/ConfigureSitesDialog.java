/*
 * Lists the stored search sites in a three-column table of tag, URL and scope, with add and remove
 * offered through buttons, a context menu and the Delete key. The searchSites array is the shared
 * state: it is loaded from SearchSite when the area is built, read by the content provider, and
 * reloaded by refresh after each add or remove. The dialog area creates both actions before the
 * menu and the listeners that call them.
 */
package com.galroto.desktop.dialogs;

import com.galroto.desktop.Messages;
import com.galroto.desktop.SearchSite;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Dialog for configuring the collection of SearchSites.
 */
public class ConfigureSitesDialog extends Dialog implements IMenuListener {

  private Table table;
  private TableViewer viewer;
  private Button removeButton;

  /**
   * Snapshot of the stored sites. The table shows this array rather than the store until refresh
   * reloads it.
   */
  private SearchSite[] searchSites;
  
  private String[] columnHeaders = { Messages.ConfigureSitesDialog_siteTag, "URL", Messages.ConfigureSitesDialog_scope}; //$NON-NLS-1$
  /**
   * Matched by index with columnHeaders. Each weight equals its minimum width, so of a total
   * weight of 525 the URL column gets 300.
   */
  private ColumnLayoutData columnLayouts[] = {
    new ColumnWeightData(75, 75, true),
    new ColumnWeightData(300, 300, true),
    new ColumnWeightData(150, 150, true) };
  
  private Action addSiteAction;
  private Action removeSiteAction;

  public ConfigureSitesDialog(Shell parent) {
    super(parent);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    addSiteAction = new AddSiteAction();
    addSiteAction.setText(Messages.ConfigureSitesDialog_addSearchSite);
    removeSiteAction = new RemoveSiteAction();
    removeSiteAction.setText(Messages.ConfigureSitesDialog_removeSearchSite);
    searchSites = SearchSite.getSearchSites();
    getShell().setText(Messages.ConfigureSitesDialog_title);
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    composite.setLayout(layout);
    GridData gd = new GridData(GridData.FILL_BOTH);
    composite.setLayoutData(gd);
    table = new Table(
      composite,
      SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
    table.setLinesVisible(true);
    gd = new GridData();
    gd.widthHint = 500;
    gd.heightHint = 200;
    table.setLayoutData(gd);
    TableLayout tableLayout = new TableLayout();
    table.setLayout(tableLayout);
    table.setHeaderVisible(true);
    viewer = new TableViewer(table);
    // The menu is emptied before each showing and rebuilt by menuAboutToShow, because this dialog
    // registers itself as the listener.
    MenuManager menuMgr = new MenuManager("#SearchSitesPopUp"); //$NON-NLS-1$
    Menu menu = menuMgr.createContextMenu(viewer.getControl());
    menuMgr.addMenuListener(this);
    menuMgr.setRemoveAllWhenShown(true);
    viewer.getControl().setMenu(menu);
    viewer.setContentProvider(new SearchSitesContentProvider());
    viewer.setLabelProvider(new SearchSitesLabelProvider());
    // Column data is added to the table layout in the same order the columns are created, so index
    // i lines up the weight, the header and the column position.
    for (int i = 0; i < columnHeaders.length; i++) {
      tableLayout.addColumnData(columnLayouts[i]);
      TableColumn tc = new TableColumn(table, SWT.NONE, i);
      tc.setResizable(columnLayouts[i].resizable);
      tc.setText(columnHeaders[i]);
    }
    // The content provider ignores this input and always returns the searchSites field.
    viewer.setInput(this);

    table.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        // Delete runs the remove action even when nothing is selected. With an empty selection it
        // only reloads the list.
        if (ke.keyCode == SWT.DEL) {
          removeSiteAction.run();
        }
      }
    });
    table.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        removeButton.setEnabled(table.getSelectionCount() > 0);
      }
    });
    Composite buttonGroup = new Composite(composite, SWT.NONE);
    GridLayout buttonLayout = new GridLayout();
    buttonLayout.numColumns = 2;
    buttonGroup.setLayout(buttonLayout);
    gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
    buttonGroup.setLayoutData(gd);
    Button addButton = new Button(buttonGroup, SWT.PUSH);
    addButton.setText(Messages.ConfigureSitesDialog_addSite);
    addButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        addSiteAction.run();
      }
    });
    removeButton = new Button(buttonGroup, SWT.PUSH);
    removeButton.setText(Messages.ConfigureSitesDialog_removeSite);
    // Starts disabled because the table opens with no row selected. The selection listener enables
    // it once a row is selected.
    removeButton.setEnabled(false);
    removeButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        removeSiteAction.run();
      }
    });

    gd = new GridData();
    // The add button gets the remove button's preferred width as its width hint, so the two
    // buttons line up.
    gd.widthHint = removeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
    addButton.setLayoutData(gd);
    return composite;
  }

  @Override
  public void menuAboutToShow(IMenuManager manager) {
    // Add is always offered, and remove appears only when at least one row is selected.
    manager.add(addSiteAction);
    IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
    if (!selection.isEmpty()) {
      manager.add(removeSiteAction);
    }
  }

  /**
   * Both steps are needed: reloading only the array does not redraw the table, and refreshing only
   * the viewer would show the old array again.
   */
  public void refresh() {
    searchSites = SearchSite.getSearchSites();
    viewer.refresh();
  }

  /**
   * Static because it uses nothing from the dialog. Column indexes follow the order of
   * columnHeaders, and any other index gives an empty string.
   */
  static class SearchSitesLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public String getColumnText(Object element, int columnIndex) {
      SearchSite searchSite = (SearchSite)element;
      switch (columnIndex) {
        case 0: {
          return searchSite.getTag();
        }
        case 1: {
          return searchSite.getUrl();
        }
        case 2: {
          return searchSite.getSearchScope();
        }
      }
      return ""; //$NON-NLS-1$
    }

    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

  }

  /**
   * An inner class, unlike the label provider, because it returns the dialog's current searchSites
   * array.
   */
  class SearchSitesContentProvider implements IStructuredContentProvider {

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    public Object[] getElements(Object obj) {
      return searchSites;
    }

  }

  class AddSiteAction extends Action {
  
    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
      // Opened on this dialog's shell. The list is reloaded only when the add dialog closes with
      // OK, because AddSiteDialog stores the new site itself before it closes.
      AddSiteDialog dialog = new AddSiteDialog(getShell());
      if (dialog.open() == Window.OK) {
        refresh();
      }
      removeButton.setEnabled(table.getSelectionCount() > 0);
    }
    
  }
  
  class RemoveSiteAction extends Action {
    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
      IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
      // Each selected row is removed from the store in turn, then one refresh redraws the table,
      // and the remove button is checked again against the selection left after the refresh.
      for (Iterator iter = selection.iterator(); iter.hasNext();) {
        SearchSite searchSite = (SearchSite) iter.next();
        searchSite.removeSite();
      }
      refresh();
      removeButton.setEnabled(table.getSelectionCount() > 0);
    }
    
  }
  
}
