package com.galroto.desktop.views;

import com.galroto.desktop.Activator;
import com.galroto.desktop.GalroToSiteRoot;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.ITreeListener;
import com.galroto.desktop.Messages;
import com.galroto.desktop.SiteDragSourceListener;
import com.galroto.desktop.SiteDropAdapter;
import com.galroto.desktop.SiteTransfer;
import com.galroto.desktop.actions.CopyDetailsAction;
import com.galroto.desktop.actions.DiscardGalroToSiteAction;
import com.galroto.desktop.actions.NewGalroToSiteAction;
import com.galroto.desktop.actions.RefreshGalroToSitesAction;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.ViewPart;

/**
 * This class is the view that contains the GalroTo sites.
 */
public class GalroToSiteView extends ViewPart {
    /** The one and only view */
    private static GalroToSiteView view;
    /** The viewer */
    private TreeViewer treeViewer;
    /** The drill down adapter */
    private DrillDownAdapter drillPart;
    /** The action that refreshes a node */
    private Action refreshAction;
    /** The action that closes/collapses the tree */
    private Action collapseAllAction;
    /** The action that removes a galroto site */
    private DiscardGalroToSiteAction discardAction;
    /** The label provider */
    private SiteViewLabelProvider labelProvider = new SiteViewLabelProvider();
    /** The sorter */
    private SiteViewSorter sorter = new SiteViewSorter();
    /** The node that was dragged */
    private IGalroToSite[] draggedSites;
    /** The window's post-selection listener that updates the status line */
    private ISelectionListener selectionListener;

    public GalroToSiteView() {
        // The last constructed view becomes the one that getView() returns; dispose() clears it
        // again.
        view = this;
    }

    /**
     * This is a callback that will allow us to create the viewer and
     * initialize.
     */
    public void createPartControl(Composite parent) {
        //Control the Layout
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.verticalSpacing = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 2;
        parent.setLayout(layout);

        //Create the tree viewer
        treeViewer = new TreeViewer(parent);
        // The sort order comes from the stored preference and is set before the sorter is
        // attached, so the first fill is already in that order.
        sorter.setSortOrder(getSortOrder());
        treeViewer.setSorter(sorter);

        labelProvider.setShowUrl(Activator.getDefault().getPreferenceStore()
            .getBoolean("pref_show_url")); //$NON-NLS-1$
        // This reads the order back from the sorter just set, so the URL-first label style always
        // matches a URL sort.
        labelProvider.setSortByUrl(sorter.getSortOrder() == SiteViewSorter.URL);

        treeViewer.setLabelProvider(labelProvider);
        treeViewer.setContentProvider(new SiteViewContentProvider());
        // Hash lookup maps elements to tree items through equals/hashCode, so site objects must
        // keep both stable while they are shown.
        treeViewer.setUseHashlookup(true);

        //Layout the tree
        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.grabExcessVerticalSpace = true;
        layoutData.horizontalAlignment = GridData.FILL;
        layoutData.verticalAlignment = GridData.FILL;
        treeViewer.getControl().setLayoutData(layoutData);
        // The view itself is the input. The content provider answers a GalroToSiteView parent
        // with the top-level sites, and addRootSite adds under this same parent.
        treeViewer.setInput(this);

        // This must exist before createToolbar(), which adds its navigation actions to the tool
        // bar.
        drillPart = new DrillDownAdapter(treeViewer);

        //Make the context menu
        createMenus();
        createToolbar();

        treeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent e) {
                handleDoubleClick(e);
            }
        });

        //Add the drag and drop support
        Transfer[] dragTypes = new Transfer[] { SiteTransfer.getInstance(),
                LocalSelectionTransfer.getTransfer() };
        Transfer[] dropTypes = new Transfer[] { SiteTransfer.getInstance(),
                TextTransfer.getInstance(), FileTransfer.getInstance(),
                RTFTransfer.getInstance() };
        // Drags offer only sites and the local selection, while drops also accept text, files and
        // RTF for the drop adapter to turn into sites.
        treeViewer.addDragSupport(DND.DROP_COPY | DND.DROP_DEFAULT, dragTypes,
            new SiteDragSourceListener(treeViewer));
        treeViewer.addDropSupport(DND.DROP_COPY | DND.DROP_DEFAULT, dropTypes, new SiteDropAdapter(
            treeViewer));

        // A failing listener source is reported and does not stop the view from being built.
        // Listeners added before the failure stay attached.
        try {
            //Add the listeners
            ITreeListener[] listeners = Activator.getTreeListeners();
            //loop through the listeners
            for (ITreeListener listener : listeners) {
                // Only listeners that report themselves as needed are hooked to the tree, each for
                // its own SWT event type.
                if (listener.isNeeded())
                    treeViewer
                        .getTree()
                        .addListener(listener.getListenerType(), listener);
            }
        } catch (Exception e1) {
            Activator.handleError(e1);
        }

        getSite().setSelectionProvider(treeViewer);
        // This is a window-wide post-selection listener, so this view's status line follows the
        // selection of whatever part is active.
        getSite().getWorkbenchWindow().getSelectionService()
            .addPostSelectionListener(selectionListener = new ISelectionListener() {
                public void selectionChanged(IWorkbenchPart part,
                        ISelection selection) {
                    getViewSite().getActionBars().getStatusLineManager()
                        .setMessage(getStatusLineMessage(selection));
                }
            });
    }

    private String getStatusLineMessage(ISelection selection) {
        // A non-structured or empty selection clears the status line.
        if (selection == null || !(selection instanceof IStructuredSelection) ||
                selection.isEmpty())
            return ""; //$NON-NLS-1$
        
        IStructuredSelection s = (IStructuredSelection) selection;
        // A single site shows its own text, and a single other element shows a fixed message.
        if (s.size() == 1)
            if (s.getFirstElement() instanceof IGalroToSite)
                return ((IGalroToSite) s.getFirstElement()).getText();
            else
                return Messages.GalroToSiteView_1; 
        // For several elements the count comes first, e.g. three selected elements give "3"
        // followed by the message.
        return "" + s.size() + Messages.GalroToSiteView_2; //$NON-NLS-1$
    }

    /**
     * This method will create the menus for the view
     */
    private void createMenus() {
        //Create the actions
        refreshAction = new Action(Messages.General_refresh, Activator.getDefault().
            getImageDescriptor("refresh.gif")) { //$NON-NLS-1$
            public void run() {
                refreshViewerNode();
            }
        };
        discardAction = new DiscardGalroToSiteAction(this, Messages.GalroToSiteView_discard,
            Activator.getDefault().getImageDescriptor("delete.gif")); //$NON-NLS-1$

        //Register the global action handlers
        IActionBars bars = getViewSite().getActionBars();
        // Delete and Refresh from the workbench menus act on this view through these handlers.
        bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), discardAction);
        bars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);

        //Create the pop-up menu
        MenuManager menuMgr = new MenuManager(
            "#GalroToSitesPopupMenu"); //$NON-NLS-1$
        // The menu is emptied and rebuilt by fillContextMenu on every opening, so
        // selection-dependent items always match the current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
        treeViewer.getControl().setMenu(menu);
        // Registering the menu lets other plug-ins contribute into the named groups that
        // fillContextMenu adds.
        getSite().registerContextMenu(menuMgr, treeViewer);

        //Create the view menu
        IMenuManager barMenuManager = getViewSite().getActionBars()
            .getMenuManager();
        
        // The view menu is rebuilt on each opening so the check marks reflect the current
        // preference and sort order.
        barMenuManager.setRemoveAllWhenShown(true);
        barMenuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager menu) {
                //Add the add site action
                menu.add(new NewGalroToSiteAction(
                    GalroToSiteView.this, Messages.GalroToSiteView_add)); 
                menu.add(new Separator());
                
                //Add the show URL
                Action showUrlAction = new Action(Messages.GalroToSiteView_showUrl, Action.AS_CHECK_BOX) { 
                    public void run() {
                        // The toggle inverts the stored preference rather than reading the
                        // action's checked state, so the preference is the only source of truth.
                        boolean showUrl = !Activator.getDefault().getPreferenceStore().getBoolean("pref_show_url"); //$NON-NLS-1$
                        Activator.getDefault().getPreferenceStore().setValue("pref_show_url", showUrl); //$NON-NLS-1$
                        labelProvider.setShowUrl(showUrl);
                        // A full refresh relabels every root with or without its URL while keeping
                        // expansion.
                        refresh();
                    }
                };
                showUrlAction.setChecked(Activator.getDefault().getPreferenceStore().getBoolean("pref_show_url")); //$NON-NLS-1$
                menu.add(showUrlAction);
                menu.add(new Separator());
                
                //Add the sort site action
                MenuManager sortMenu = new MenuManager(Messages.GalroToSiteView_sortBy); 
                GalroToSiteViewSortAction descriptionSortAction = new GalroToSiteViewSortAction(Messages.General_description, Action.AS_CHECK_BOX, SiteViewSorter.DESCRIPTION); 
                GalroToSiteViewSortAction typeSortAction = new GalroToSiteViewSortAction(Messages.GalroToSiteView_type, Action.AS_CHECK_BOX, SiteViewSorter.TYPE); 
                GalroToSiteViewSortAction urlSortAction = new GalroToSiteViewSortAction("&URL", Action.AS_CHECK_BOX, SiteViewSorter.URL); //$NON-NLS-1$
                sortMenu.add(descriptionSortAction);
                sortMenu.add(typeSortAction);
                sortMenu.add(urlSortAction);
                // Exactly one sort entry is checked. A stored order outside the three constants
                // leaves none checked.
                switch (sorter.getSortOrder()) {
                case SiteViewSorter.DESCRIPTION:
                    descriptionSortAction.setChecked(true);
                    break;
                    
                case SiteViewSorter.TYPE:
                    typeSortAction.setChecked(true);
                    break;
                    
                case SiteViewSorter.URL:
                    urlSortAction.setChecked(true);
                    break;
                }
                menu.add(sortMenu);
            } 
        }); 
        barMenuManager.add(new NewGalroToSiteAction(this, Messages.GalroToSiteView_newSite)); 
    }

    /**
     * This method will fill in the context menu
     * 
     * @param manager The manager to dynamically fill the menu
     */
    private void fillContextMenu(IMenuManager manager) {
        boolean siteSelected = false;

        // The discard action is offered only if at least one selected element is a site root.
        Iterator iter = getSelection().iterator();
        while (iter.hasNext()) {
            if (iter.next() instanceof GalroToSiteRoot) {
                siteSelected = true;
                break;
            }
        }

        //Add the new menu
        MenuManager sub = new MenuManager(
            "&New", "group.add"); //$NON-NLS-1$ //$NON-NLS-2$
        NewGalroToSiteAction newGalroToSiteAction = new NewGalroToSiteAction(
            this, Messages.GalroToSiteView_galroToSite); 
        sub.add(newGalroToSiteAction);
        // The "additions" marker inside the New submenu gives contributions a place to go.
        sub.add(new Separator("additions")); //$NON-NLS-1$
        manager.add(sub);

        // Copy Details is offered only when something is selected.
        if (!getSelection().isEmpty()) {
            MenuManager detailsSub = new MenuManager(
                    Messages.GalroToSiteView_0,
                    "group.add"); //$NON-NLS-1$
            detailsSub.add(new CopyDetailsAction(this, CopyDetailsAction.URL));
            detailsSub.add(new CopyDetailsAction(this, CopyDetailsAction.SUMMARY_AND_URL));

            manager.add(detailsSub);
        }

        //Add the other groups
        manager.add(new Separator("group.file")); //$NON-NLS-1$
        manager.add(new Separator("historyGroup")); //$NON-NLS-1$
        manager.add(new Separator("checkoutGroup")); //$NON-NLS-1$
        manager.add(new Separator("exportImportGroup")); //$NON-NLS-1$
        manager.add(new Separator("miscGroup")); //$NON-NLS-1$
        manager.add(new Separator("additions")); //$NON-NLS-1$
        manager.add(refreshAction);

        manager.add(new Separator("discardGroup")); //$NON-NLS-1$
        // Discarding applies only to root sites, never to nodes inside a site.
        if (siteSelected)
            manager.add(discardAction);

        //Add the properties menu
        manager.add(new Separator("propertiesGroup")); //$NON-NLS-1$
    }

    /**
     * This method will refresh the viewer
     * 
     * @param object The node to refresh
     */
    public void refresh(Object object) {
        treeViewer.refresh(object);
    }

    /**
     * This method will refresh the selected nodes in the tree
     */
    private void refreshViewerNode() {
        // Sites first reload their own model, and then the viewer re-reads every selected element,
        // sites or not.
        IStructuredSelection selection = (IStructuredSelection) treeViewer
            .getSelection();
        Iterator iter = selection.iterator();
        while (iter.hasNext()) {
            Object object = iter.next();
            if (object instanceof IGalroToSite) {
                ((IGalroToSite) object).refresh();
            }
            treeViewer.refresh(object);
        }
    }
    
    /**
     * Closes the tree
     */
    private void collapseAll() {
        // This guards a call made before the part control exists.
        if (treeViewer == null)
            return;
        // Redraw is suspended so collapsing many nodes repaints once instead of per node.
        treeViewer.getControl().setRedraw(false);
        treeViewer.collapseToLevel(treeViewer.getInput(), AbstractTreeViewer.ALL_LEVELS);
        treeViewer.getControl().setRedraw(true);
    }

    /**
     * This method will handle a double-click event by passing it to the
     * first selected site
     * 
     * @param e The event that was to be handled
     */
    private void handleDoubleClick(DoubleClickEvent e) {
        // Only the first site in the selection receives the double-click, and non-site elements
        // are skipped.
        IStructuredSelection selection = getSelection();
        Iterator iter = selection.iterator();
        while (iter.hasNext()) {
            Object object = iter.next();
            if (object instanceof IGalroToSite) { 
                ((IGalroToSite) object).doubleClick(treeViewer);
                break;
            }
        }
    }

    /**
     * This method will add a root site to the tree
     * 
     * @param site The site to add
     */
    public void addRootSite(IGalroToSite site) {
        // The parent must be the viewer input, this view, for the site to appear at top level.
        treeViewer.add(this, site);
    }

    /**
     * This method will set the focus for the view
     */
    public void setFocus() {
        treeViewer.getControl().setFocus();
    }

    /**
     * Refreshes the tree
     */
    public void refresh() {
        // A plain refresh may collapse rebuilt nodes, so expansion is captured first and restored
        // afterwards.
        Object[] expandedElements = treeViewer.getExpandedElements();
        treeViewer.refresh();
        treeViewer.setExpandedElements(expandedElements);       
    }

    /**
     * This method will get the current selection
     * from the tree
     * 
     * @return the current selection
     */
    public IStructuredSelection getSelection() {
        // A TreeViewer is a structured viewer, so this cast holds.
        return (IStructuredSelection) treeViewer.getSelection();
    }

    /**
     * This method will create the top tool bar
     */
    private void createToolbar() {
	IToolBarManager toolbarManager  = getViewSite().getActionBars().getToolBarManager();
	
        // Drill-down navigation actions come first in the tool bar.
        drillPart.addNavigationActions(toolbarManager);

        //-- Refresh GalroTo sites
        RefreshGalroToSitesAction refreshGalroToSitesAction = new RefreshGalroToSitesAction(this);
        refreshGalroToSitesAction.setToolTipText(Messages.General_refreshView);
        toolbarManager.add(refreshGalroToSitesAction);

        //-- Collapse tree
	toolbarManager.add(new Separator());
        this.collapseAllAction = new Action(Messages.General_collapseAll,
                Activator.getDefault().getImageDescriptor("collapseall.gif")) { //$NON-NLS-1$
            public void run() {
                collapseAll();
            }
        };
        collapseAllAction.setToolTipText(Messages.General_collapseAll);
        toolbarManager.add(collapseAllAction);

        //-- Add a GalroTo site
	toolbarManager.add(new Separator());
        NewGalroToSiteAction newGalroToSiteAction = new NewGalroToSiteAction(
                GalroToSiteView.this, Messages.GalroToSiteView_add); 
        newGalroToSiteAction.setToolTipText(Messages.GalroToSiteView_add2); 
        toolbarManager.add(newGalroToSiteAction);
    }

    public void dispose() {
        // Clearing the static reference makes getView() return null once the view is closed.
        view = null;
        
        // Without it the window keeps this closed view alive and updates its status line.
        if (selectionListener != null)
            getSite().getWorkbenchWindow().getSelectionService()
                .removePostSelectionListener(selectionListener);
        super.dispose();
    }

    /**
     * This method will return the sort order stored in the settings
     * 
     * @return the current sort order
     */
    private int getSortOrder() {
        // With no stored value the preference store yields 0, which is SiteViewSorter.DESCRIPTION.
        return Activator.getDefault().getPreferenceStore().getInt("pref_site_seq"); //$NON-NLS-1$
    }

    /**
     * This method will return this view
     * 
     * @return the one and only view
     */
    public static GalroToSiteView getView() {
        // This is null before a view is constructed and after it is disposed.
        return view;
    }

    /**
     * This class is the sort action
     */
    class GalroToSiteViewSortAction extends Action {    
        private int order;
        
        public GalroToSiteViewSortAction(String text, int style, int order) {
            super(text, style);
            
            this.order = order;
        }
        
        /**
         * The sorter and label style are updated before saving and refreshing, so the redraw uses
         * the new order and the choice persists.
         */
        public void run() {
            sorter.setSortOrder(order);
            labelProvider.setSortByUrl(order == SiteViewSorter.URL);
            Activator.getDefault().getPreferenceStore().setValue("pref_site_seq", order); //$NON-NLS-1$
            refresh();
        }
    }
    
    /**
     * This method will set the dragged sites
     * 
     * @param draggedSites The dragged sites
     */
    public void setDraggedSites(IGalroToSite[] draggedSites) {
        // The array is kept as passed, not copied.
        this.draggedSites = draggedSites;
    }
    
    /**
     * This method will get the dragged sites
     * 
     * @return The dragged nodes
     */
    public IGalroToSite[] getDraggedSites() {
        return draggedSites;
    }
    
    public TreeViewer getTreeViewer () {
    return treeViewer;
    }
}
